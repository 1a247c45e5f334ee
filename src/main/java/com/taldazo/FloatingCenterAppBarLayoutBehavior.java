/*
 * Keeps a child view of a CoordinatorLayout horizontally centred just below an AppBarLayout as the
 * app bar scrolls. CoordinatorLayout calls layoutDependsOn to pick the app bar as the dependency,
 * then calls onDependentViewChanged after each change to it.
 */
package com.taldazo;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.nh.tadu.R;

public class FloatingCenterAppBarLayoutBehavior extends CoordinatorLayout.Behavior {
    public FloatingCenterAppBarLayoutBehavior(Context context, AttributeSet attr) {

    }

    public FloatingCenterAppBarLayoutBehavior() {
        super();
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        AppBarLayout appBarLayout = (AppBarLayout) dependency;

        final int totalScrollRange = appBarLayout.getTotalScrollRange();
        // Share of the scroll range collapsed, used only in the log line. With a range of 200 and
        // the bar at y = -50 it is 0.25. Because the division is in float, a zero range gives NaN
        // or infinity, not an exception.
        final float collapsedPercent = -appBarLayout.getY() / totalScrollRange;
        Log.d("factor", "factor:" + collapsedPercent);

        // Keep the child horizontally centred and directly below the app bar
        child.setX(appBarLayout.getWidth() / 2 - child.getWidth() / 2);
        child.setY(appBarLayout.getHeight() + appBarLayout.getY());

        parent.findViewById(R.id.avatar);

        return false;
    }
}
