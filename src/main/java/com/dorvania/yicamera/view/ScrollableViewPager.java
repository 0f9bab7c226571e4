/*
 * Both touch overrides short-circuit. With scrolling off they return false without calling the
 * ViewPager's handlers, so the pager neither takes touches from its pages nor drags.
 */
package com.dorvania.yicamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping between pages can be turned off (setScrollable(false)); pages still
 * change through setCurrentItem.
 */
public class ScrollableViewPager extends ViewPager {
    /**
     * Starts true, so the pager swipes as usual until setScrollable(false) is called.
     */
    private boolean scrollable = true;

    public ScrollableViewPager(Context context) {
        super(context);
    }

    public ScrollableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false here leaves the touch to the page's children.
        return scrollable && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return scrollable && super.onTouchEvent(event);
    }
}
