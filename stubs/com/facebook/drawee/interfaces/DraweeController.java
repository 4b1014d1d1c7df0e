package com.facebook.drawee.interfaces;

import android.net.Uri;

/**
 * Stand-in for Fresco's controller: holds the address of the image to show.
 */
public class DraweeController {

    private final Uri uri;

    /**
     * A public constructor on a class here; Fresco declares DraweeController as an interface.
     */
    public DraweeController(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }
}
