/*
 * Fresco helpers for image views. One builds a controller that loads a URI and reports load
 * failures to crash reporting under the caller's tag. Another returns circular rounding settings,
 * and a third drops the decoded images the pipeline holds in memory.
 */
package com.synera.android.Utils;

import android.graphics.drawable.Animatable;
import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.synera.android.managers.CrashReportManager;

/**
 * Fresco helpers: controllers that report failed images, round images, and freeing memory.
 */
public class FrescoUtils {

    public static void clearMemoryCaches() {
        // getImagePipeline needs Fresco to be initialized, so before that the call is skipped and
        // nothing is cleared.
        if (Fresco.hasBeenInitialized()) {
            Fresco.getImagePipeline().clearMemoryCaches();
        }
    }

    /** Loads uri into the view, reporting a failed image under tag. */
    public static DraweeController getDraweeController(SimpleDraweeView draweeView, Uri uri, final String tag) {
        // Passing the view's current controller lets Fresco reuse it instead of making a new one
        // each time the view is bound again.
        return Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setOldController(draweeView.getController())
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        // Only failures are reported; successful loads go through the listener's
                        // empty default methods.
                        CrashReportManager.logFrescoImageFail(tag, throwable);
                    }
                })
                .build();
    }

    public static RoundingParams getRoundingParams() {
        return RoundingParams.asCircle();
    }
}
