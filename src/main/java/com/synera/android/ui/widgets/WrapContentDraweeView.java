/*
 * Loads each URI through a Fresco controller whose listener, once the final image is set, sets the
 * view's aspect ratio to the image's width over its height, so the view's height follows the image
 * for a given width. A load failure is handed to CrashReportManager with mCallingClass.
 */
package com.synera.android.ui.widgets;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.util.AttributeSet;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.synera.android.managers.CrashReportManager;

/**
 * A drawee view whose height follows the loaded image's proportions; a failed image is reported
 * under the name of the screen that set it (setCallingClass).
 */
public class WrapContentDraweeView extends SimpleDraweeView {
    /**
     * Default report name until setCallingClass is called; the listener reads the field when the
     * failure happens, so the latest value is used.
     */
    private String mCallingClass = WrapContentDraweeView.class.getSimpleName();

    public WrapContentDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallingClass(String callingClass) {
        mCallingClass = callingClass;
    }

    @Override
    public void setImageURI(Uri uri, Object callerContext) {
        // setOldController passes the current controller to the builder, so each new URI is built
        // on top of it rather than on nothing.
        setController(Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setCallerContext(callerContext)
                .setOldController(getController())
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                        // A zero height would divide by zero, so no ratio is set then. Example: a
                        // 800x400 image gives 2.0, and a view 360 px wide becomes 180 px high.
                        if (imageInfo != null && imageInfo.getHeight() > 0) {
                            setAspectRatio((float) imageInfo.getWidth() / imageInfo.getHeight());
                        }
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        CrashReportManager.logFrescoImageFail(mCallingClass, throwable);
                    }
                })
                .build());
    }
}
