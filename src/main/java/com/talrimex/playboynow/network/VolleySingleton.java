/*
 * Lazily builds the queue and an image loader that shares it. The cache is keyed by the URL
 * strings ImageLoader passes in, and the least recently used entries are dropped first.
 */
package com.talrimex.playboynow.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * One request queue and one image loader for the whole app. Images are cached in memory only.
 */
public class VolleySingleton {
    private static VolleySingleton instance;

    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    public VolleySingleton(Context context) {
        // The application context keeps the queue from holding on to whichever activity first
        // asked for it.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());

        // Holds up to 100 bitmaps.
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            // LruCache counts entries here, not bytes, since sizeOf is not overridden, so a large
            // bitmap takes the same share of the limit as a small one.
            private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(100);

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

    /**
     * Keeps the queue built from the first caller's application context.
     */
    public static VolleySingleton getInstance(Context context) {
        if (instance == null) {
            instance = new VolleySingleton(context);
        }

        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
