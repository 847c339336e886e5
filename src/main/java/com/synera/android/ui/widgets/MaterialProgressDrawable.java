package com.synera.android.ui.widgets;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.CircularProgressDrawable;
import android.view.View;

import com.synera.android.R;

/**
 * The spinning material progress circle in the app's colour, started as soon as it is made; the
 * parent is the view that shows it.
 */
public class MaterialProgressDrawable extends CircularProgressDrawable {

    public MaterialProgressDrawable(Context context, View parent) {
        super(context);
        setStyle(DEFAULT);
        setColorSchemeColors(ContextCompat.getColor(context, R.color.progress_wheel_color));
        setCallback(parent);
        start();
    }
}
