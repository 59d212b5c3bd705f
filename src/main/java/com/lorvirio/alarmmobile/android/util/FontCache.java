/*
 * Keeps one Typeface per asset file name in a static table shared by the whole process, loading
 * each font on its first request.
 */
package com.lorvirio.alarmmobile.android.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;
import java.util.logging.Logger;

/**
 * Loads typefaces from the app's assets (for example "Roboto-Light.ttf") and keeps each one, so
 * every view shares a single Typeface per font file.
 */
public class FontCache {
    private static final Logger log = Logger.getLogger(FontCache.class.getCanonicalName());

    /**
     * Hashtable synchronizes each get and put; entries are never removed.
     */
    private static final Hashtable<String, Typeface> sFontCache = new Hashtable<String, Typeface>();

    /**
     * Returns null when the asset cannot be loaded; TextView.setTypeface(null) then uses the
     * default typeface.
     */
    public static Typeface getFont(String assetFileName, Context context) {
        Typeface typeface = sFontCache.get(assetFileName);

        if (typeface == null) {
            try {
                // createFromAsset throws a RuntimeException when the asset is missing or is not a
                // font.
                typeface = Typeface.createFromAsset(context.getAssets(), assetFileName);
            } catch (RuntimeException e) {
                log.warning("Could not load font asset " + assetFileName + ": " + e.getMessage());
                // Failed loads are not stored, so the next call for the same name tries again.
                return null;
            }

            sFontCache.put(assetFileName, typeface);
        }

        return typeface;
    }
}
