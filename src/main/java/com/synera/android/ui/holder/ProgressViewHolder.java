package com.synera.android.ui.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.andexert.library.RippleView;
import com.synera.android.R;
import com.synera.android.ui.widgets.MaterialProgressBar;

/**
 * The footer row of a paged list (layout include_no_internet): the loading wheel of the next page
 * and the retry button shown when it could not load. The adapter wires the retry listener.
 */
public class ProgressViewHolder extends RecyclerView.ViewHolder {
    public LinearLayout progressWheelBottomLL;
    public MaterialProgressBar progressWheelBottom;
    public RippleView retryButtonRippleView;

    public ProgressViewHolder(View itemView) {
        super(itemView);
        progressWheelBottomLL = (LinearLayout) itemView.findViewById(R.id.progressWheelLL);
        progressWheelBottom = (MaterialProgressBar) itemView.findViewById(R.id.progressWheel);
        progressWheelBottom.setColorSchemeResources(R.color.progress_wheel_color);
        retryButtonRippleView = (RippleView) itemView.findViewById(R.id.retry_button_ripple_container);
    }
}
