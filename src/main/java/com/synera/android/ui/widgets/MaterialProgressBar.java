/*
 * Shows a CircularProgressDrawable as this ImageView's image, colours it from colour resource ids,
 * and runs its animation only while the view is attached: onAttachedToWindow starts it if it is
 * still the shown image, and onDetachedFromWindow stops it.
 */
package com.synera.android.ui.widgets;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.CircularProgressDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view that shows a spinning material progress circle, optionally on a white disc.
 */
public class MaterialProgressBar extends ImageView {
    private final CircularProgressDrawable mProgressDrawable;

    public MaterialProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mProgressDrawable = new CircularProgressDrawable(context);
        mProgressDrawable.setStyle(CircularProgressDrawable.DEFAULT);
        setImageDrawable(mProgressDrawable);
    }

    /**
     * Each resource id is resolved against this view's context into a colour int, keeping the
     * given order, and the drawable gets the whole array.
     */
    public void setColorSchemeResources(int... colorResIds) {
        int[] colors = new int[colorResIds.length];
        for (int i = 0; i < colorResIds.length; i++) {
            colors[i] = ContextCompat.getColor(getContext(), colorResIds[i]);
        }
        mProgressDrawable.setColorSchemeColors(colors);
    }

    public void setCircleBackgroundEnabled(boolean enabled) {
        if (enabled) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            // Opaque white disc behind the wheel; false removes any background.
            circle.setColor(0xFFFFFFFF);
            setBackground(circle);
        } else {
            setBackground(null);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // If another image has replaced the wheel, it is not started.
        if (getDrawable() == mProgressDrawable) {
            mProgressDrawable.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopped before super, so the wheel does not keep animating while off screen.
        mProgressDrawable.stop();
        super.onDetachedFromWindow();
    }
}
