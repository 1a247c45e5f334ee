/*
 * ViewPager whose swiping can be switched off. While swipeEnabled is false it neither intercepts
 * nor handles touches, so they stay with its children or go unclaimed.
 */
package com.nh.tadu.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class MyViewPager extends ViewPager {
    boolean swipeEnabled = true;

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyViewPager(Context context) {
        super(context);
    }

    public boolean getenable() {
        return swipeEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (swipeEnabled) {
            // An exception thrown by the pager's own intercept or touch handling is printed and
            // swallowed, and the event is then reported as not handled.
            try
            {
                return super.onInterceptTouchEvent(event);
            } catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.swipeEnabled) {
            try
            {
                return super.onTouchEvent(event);
            } catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        return false;
    }

    /**
     * The change applies from the next touch event onward and does not move the current page.
     */
    public void setenable(boolean enable) {
        swipeEnabled = enable;
    }
}
