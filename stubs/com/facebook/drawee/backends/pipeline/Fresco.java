package com.facebook.drawee.backends.pipeline;

import android.content.Context;
import android.net.Uri;

import com.facebook.drawee.interfaces.DraweeController;

/**
 * Stand-in for the Fresco image library's entry point. SimpleDraweeView makes its Volley image
 * loader on first use, so initialize has nothing to set up.
 */
public class Fresco {

    public static void initialize(Context context) {
    }

    public static ControllerBuilder newDraweeControllerBuilder() {
        return new ControllerBuilder();
    }

    public static class ControllerBuilder {

        private Uri uri;

        public ControllerBuilder setUri(Uri uri) {
            this.uri = uri;
            return this;
        }

        /** Accepted and ignored: a GIF shows its first frame. */
        public ControllerBuilder setAutoPlayAnimations(boolean autoPlay) {
            return this;
        }

        public DraweeController build() {
            // Fresco's controller fetches the image; this one only carries the URI for
            // SimpleDraweeView.
            return new DraweeController(uri);
        }
    }
}
