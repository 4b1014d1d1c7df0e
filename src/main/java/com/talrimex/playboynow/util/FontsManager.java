/*
 * Maps a numeric font id to an asset file, creates the Typeface on first request and caches it in
 * a SparseArray, so each known font is loaded from assets at most once per process.
 */
package com.talrimex.playboynow.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseArray;

/**
 * Loads the app fonts from assets/fonts by id and keeps each one once loaded.
 */
public class FontsManager {
    private static FontsManager instance;
    private Context context;

    /**
     * Keyed by the same ids as the switch in getTypeface; ids without a case are never stored.
     */
    private SparseArray<Typeface> typefaces;

    public FontsManager(Context context) {
        this.context = context;
        this.typefaces = new SparseArray<Typeface>();
    }

    /**
     * Keeps the first caller's context.
     */
    public static FontsManager getInstance(Context context) {
        if (instance == null) {
            instance = new FontsManager(context);
        }

        return instance;
    }

    /**
     * Unknown ids give Typeface.DEFAULT.
     */
    public Typeface getTypeface(int id) {
        Typeface typeface = typefaces.get(id);

        // A hit returns at once without touching assets; only a miss reaches the switch.
        if (typeface == null) {
            String fileName = null;

            switch (id) {
                case 0: fileName = "LatoRegular.ttf"; break;
                case 2: fileName = "LatoBold.ttf"; break;
                case 22: fileName = "ProximaNovaRegular.otf"; break;
                case 26: fileName = "ProximaNovaLight.otf"; break;
                case 30: fileName = "ProximaNovaSemiBold.otf"; break;
                case 31: fileName = "FuturaMedium.ttf"; break;
                case 33: fileName = "AlrightSansMedium.otf"; break;
                case 34: fileName = "AlrightSansRegular.otf"; break;
                case 35: fileName = "RabbitSlabMedium.otf"; break;
                case 36: fileName = "AlrightSansBold.otf"; break;
                case 37: fileName = "RabbitSlabMediumItalic.otf"; break;
                case 41: fileName = "FuturaBoldCondensed.ttf"; break;
            }

            // Ids without a case are not cached, so every call with such an id runs the switch
            // again; id 1, for example, has no case.
            if (fileName == null) {
                return Typeface.DEFAULT;
            }

            // The path is relative to the assets folder; createFromAsset throws if the file is not
            // there.
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fileName);
            typefaces.put(id, typeface);
        }

        return typeface;
    }
}
