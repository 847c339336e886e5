// Stand-in for the InfiniteViewPager widget (not served): a plain ViewPager; the app's adapter supplies
// the looping pages.
package com.zanlabs.widget.infiniteviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class InfiniteViewPager extends ViewPager {
    public InfiniteViewPager(Context context) {
        super(context);
    }

    public InfiniteViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** This pager never pages by itself, so there is no automatic paging to stop. */
    public void stopAutoScroll() {
    }
}
