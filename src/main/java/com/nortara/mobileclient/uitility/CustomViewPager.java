/*
 * Subclasses ViewPager and gates both touch entry points behind one flag.
 */
package com.nortara.mobileclient.uitility;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that ignores swipes while paging is locked, so they reach the page's content.
 */
public class CustomViewPager extends ViewPager {

    /**
     * Defaults to false, so paging works until setPagingLocked(true) is called.
     */
    private boolean pagingLocked;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingLocked(boolean pagingLocked) {
        this.pagingLocked = pagingLocked;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The && short-circuits, so while locked the pager never sees the event, and returning
        // false leaves it unhandled by the pager.
        return !pagingLocked && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false here keeps the gesture with the child views instead of letting the pager
        // take it.
        return !pagingLocked && super.onInterceptTouchEvent(event);
    }
}
