package com.synera.android.Utils;

import android.content.Context;
import android.graphics.Typeface;

import com.synera.android.sharedresources.Logger;

import java.lang.reflect.Field;

/**
 * Replaces one of the platform's default typefaces (DEFAULT, SERIF, ...) with a font from the
 * app's assets, so every view that uses it shows the app's font.
 */
public class FontsOverride {

    public static void setDefaultFont(Context context, String staticTypefaceFieldName, String fontAssetName) {
        Typeface regular = Typeface.createFromAsset(context.getAssets(), fontAssetName);
        try {
            Field staticField = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            staticField.setAccessible(true);
            staticField.set(null, regular);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            Logger.e("FontsOverride", e.toString());
        }
    }
}
