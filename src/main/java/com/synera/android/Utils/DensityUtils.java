package com.synera.android.Utils;

import android.content.res.Resources;

/**
 * Converts density-independent pixels to the screen's pixels.
 */
public class DensityUtils {

    public static int getPxFromDp(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
