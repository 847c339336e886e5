package com.synera.android.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

/**
 * A SearchableSpinner that records in isSearchableSpinnerDialogOpen when a tap opens its search
 * dialog; the screen clears the flag once an item is picked.
 */
public class CustomSearchableSpinner extends SearchableSpinner {
    public static boolean isSearchableSpinnerDialogOpen = false;

    public CustomSearchableSpinner(Context context) {
        super(context);
    }

    public CustomSearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && isEnabled() && getAdapter() != null) {
            isSearchableSpinnerDialogOpen = true;
        }
        return super.onTouch(v, event);
    }
}
