/*
 * Frame layout that passes the touches going through it to two optional listeners without
 * consuming them. The drag listener sees every event dispatched to the layout, and the touch-up
 * listener sees only ACTION_UP.
 */
package com.nh.tadu.widgets;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.nh.LogManager;

public class MapWrapperLayout extends FrameLayout {

    private onTouchMapListener touchUpListener;
    private OnDragMapListener dragListener;

    public interface OnDragMapListener
    {
        void onDrag(MotionEvent event);
    }

    public interface onTouchMapListener
    {
        void onTouchUp(MotionEvent event);
    }

    public MapWrapperLayout(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        if(dragListener!= null)
        {
            dragListener.onDrag(event);
        }
        if(event.getAction() == MotionEvent.ACTION_DOWN)
        {
            LogManager.v(this, "Action down");
        }
        if(event.getAction() == MotionEvent.ACTION_UP)
        {
            LogManager.v(this, "Action up");
            if(touchUpListener!= null)
            {
                touchUpListener.onTouchUp(event);
            }
        }

        // The event still goes on to the children afterwards, so the listeners can only observe a
        // touch and cannot block or consume it.
        return super.dispatchTouchEvent(event);
    }

    public void setOnDragListener(OnDragMapListener onMapDragListener)
    {
        dragListener=onMapDragListener;
    }

    public void setOnTouchUpListener(onTouchMapListener onTouchUpListener)
    {
        touchUpListener=onTouchUpListener;
    }
}
