package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.facebook.drawee.interfaces.DraweeController;

/**
 * Stand-in for Fresco's image view: an ImageView that loads the controller's image with Volley
 * (one shared request queue and a small in-memory cache). A GIF shows its first frame.
 */
public class SimpleDraweeView extends ImageView {

    private static ImageLoader imageLoader;

    private ImageLoader.ImageContainer request;

    public SimpleDraweeView(Context context) {
        super(context);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setController(DraweeController controller) {
        if (request != null) {
            request.cancelRequest();
        }
        setImageDrawable(null);
        request = getImageLoader(getContext()).get(controller.getUri().toString(), new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null) {
                    setImageBitmap(response.getBitmap());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Only logs; Fresco would show the hierarchy's failure image when one is set.
                Log.d("SimpleDraweeView", "load failed " + error);
            }
        });
    }

    private static synchronized ImageLoader getImageLoader(Context context) {
        if (imageLoader == null) {
            imageLoader = new ImageLoader(Volley.newRequestQueue(context.getApplicationContext()), new ImageLoader.ImageCache() {
                // Without a sizeOf override LruCache counts entries, so this keeps 20 bitmaps of
                // any size; Fresco bounds its cache by bytes.
                private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);

                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return imageLoader;
    }
}
