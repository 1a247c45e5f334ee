/*
 * Frame layout that is its own touch listener, so it can be dragged inside its parent and snapped
 * to an edge when released. ACTION_DOWN records the raw finger position and the offset to the
 * view's corner. ACTION_MOVE places the view at the finger plus that offset, clamped to the
 * parent. ACTION_UP treats a short movement as a click or animates the view to the nearest edge,
 * inside a margin.
 */
package com.nh.tadu.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.nh.LogManager;

public class MovableFloatingLayout extends FrameLayout  implements View.OnTouchListener {

    private float downX;
    private float downY;
    private float offsetX;
    private float offsetY;
    /**
     * Movement in pixels on each axis below which a release counts as a tap rather than a drag.
     */
    private float touchSlop = 10;

    public MovableFloatingLayout(Context context) {
        super(context);
        initTouchListener();

    }

    public MovableFloatingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchListener();
    }

    public MovableFloatingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTouchListener();
    }

    public MovableFloatingLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initTouchListener();
    }

    /**
     * Each constructor calls this, so the layout always handles its own touches through onTouch.
     */
    private void initTouchListener()
    {
        setOnTouchListener(this);
    }
    @Override
    public boolean onTouch(View view, MotionEvent event) {

        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:

                LogManager.d("MovableFAB", "ACTION_DOWN");

                downX = event.getRawX();
                downY = event.getRawY();
                // The offset keeps the grabbed point under the finger: a view at x 200 with the
                // finger at raw 250 gives -50, so moving the finger to raw 400 puts the view at
                // 350.
                offsetX = view.getX() - downX;
                offsetY = view.getY() - downY;
                return true;
            case MotionEvent.ACTION_MOVE:

                int viewWidth = view.getWidth();
                int viewHeight = view.getHeight();

                View viewParent = (View)view.getParent();
                int parentWidth = viewParent.getWidth();
                int parentHeight = viewParent.getHeight();

                // Both axes are clamped between 0 and the parent size minus the view size, so the
                // view stays inside the parent while it is dragged.
                float newX = event.getRawX() + offsetX;
                newX = Math.max(0, newX); // Don't allow the FAB past the left hand side of the parent
                newX = Math.min(parentWidth - viewWidth, newX); // Don't allow the FAB past the right hand side of the parent

                float newY = event.getRawY() + offsetY;
                newY = Math.max(0, newY); // Don't allow the FAB past the top of the parent
                newY = Math.min(parentHeight - viewHeight, newY); // Don't allow the FAB past the bottom of the parent

                // A zero-length animation moves the view at once, so it follows the finger.
                view.animate()
                        .x(newX)
                        .y(newY)
                        .setDuration(0)
                        .start();
                return true;
            case MotionEvent.ACTION_UP:

                float upRawX = event.getRawX();
                float upRawY = event.getRawY();

                float upDX = upRawX - downX;
                float upDY = upRawY - downY;

                // A release within touchSlop of the down point on both axes is a tap. The method
                // stops here only when performClick on this layout reports a handled click;
                // otherwise the view still snaps to an edge.
                if (Math.abs(upDX) < touchSlop && Math.abs(upDY) < touchSlop && performClick()) {
                    return true;
                }

                View parent = (View) view.getParent(); //get view group

                float newXUp = view.getX();
                float newYUp = view.getY();

                // Gap in pixels kept between the snapped view and the parent edge.
                int marginOfFloatingAction=15;

                // nearestVertical is the nearer vertical distance and nearestHorizontal the nearer
                // horizontal one. If nearestVertical is smaller the view snaps to the top or bottom,
                // otherwise to the left or right.
                // The view's x and y are within the parent, so the parent's edges are 0 and its
                // width and height.
                float distanceTop = view.getY();
                float distanceBottom = parent.getHeight() - view.getY();
                float nearestVertical = Math.min(distanceTop, distanceBottom);
                float distanceLeft = view.getX();
                float distanceRight = parent.getWidth() - view.getX();
                float nearestHorizontal = Math.min(distanceLeft, distanceRight);

                // Example: with a 1000 by 2000 parent and a 100 by 100 view at (50, 900),
                // nearestHorizontal 50 is not greater than nearestVertical 900. The else branch
                // then moves x to 15 and y stays 900.
                if (nearestHorizontal > nearestVertical) {
                    //animate to top or bottom
                    if (view.getY() > parent.getHeight() / 2) {
                        newYUp = parent.getHeight() - view.getHeight() - marginOfFloatingAction;
                    } else {
                        newYUp = marginOfFloatingAction;
                    }

                    // The other axis keeps its position unless the view lies within the margin of
                    // an edge, in which case it is pulled in to the margin.
                    if (view.getX() < marginOfFloatingAction) {
                        newXUp = marginOfFloatingAction;
                    }
                    if (parent.getWidth() - view.getX() - view.getWidth() < marginOfFloatingAction) {
                        newXUp = parent.getWidth() - view.getWidth() - marginOfFloatingAction;
                    }
                } else {
                    //animate to left or right
                    if (view.getX() > parent.getWidth() / 2) {
                        newXUp = Math.max(0, parent.getWidth() - view.getWidth()) - marginOfFloatingAction;
                    } else {
                        newXUp = Math.min(parent.getWidth() - view.getWidth(), 0) + marginOfFloatingAction;
                    }

                    if (view.getY() < marginOfFloatingAction) {
                        newYUp = marginOfFloatingAction;
                    }
                    if (parent.getHeight() - view.getY() - view.getHeight() < marginOfFloatingAction) {
                        newYUp = parent.getHeight() - view.getHeight() - marginOfFloatingAction;
                    }
                }

                view.animate()
                        .x(newXUp)
                        .y(newYUp)
                        .setDuration(400)
                        .start();

                LogManager.d("MovableFAB", "ACTION_UP");
                // After a drag, or a tap that no click handler took, the up event is reported as
                // not consumed.
                return false;

            default:
                // Other actions, such as cancel, go to the layout's own touch handling.
                return super.onTouchEvent(event);
        }

    }
}
