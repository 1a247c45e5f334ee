/*
 * Touch listener that feeds every touch event to a GestureDetector. An inner listener forwards
 * down, double tap, fling and confirmed single tap to overridable hooks that are empty by default.
 * Fling, confirmed single tap and show press are also logged. Each gesture callback returns the
 * default SimpleOnGestureListener result.
 */
package com.nh.tadu;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.nh.LogManager;

public class OnDoubleTapListener implements View.OnTouchListener {

    private GestureDetector gestureDetector;

    public OnDoubleTapListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    /**
     * referrer and id are not stored or used; this builds the same detector as the one-argument
     * constructor.
     */
    public OnDoubleTapListener(Context context, String referrer, String id) {
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector's result decides whether the view consumes the event.
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Subclasses override these hooks; each runs before the default gesture handling.
     */
    public void onDoubleTap(MotionEvent event) {
    }
    public void onActionSingleTapConfirm(){

    }

    public void onActionDown(MotionEvent event){

    }
    public void onActionFling(){

    }

    /**
     * Inner class, so each callback can reach the enclosing listener's hooks.
     */
    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {

            OnDoubleTapListener.this.onActionDown(e);

            return super.onDown(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            OnDoubleTapListener.this.onDoubleTap(e);

            return super.onDoubleTap(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            OnDoubleTapListener.this.onActionFling();
            LogManager.i("Fling","fling");
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            LogManager.i("onSingleTapConfirmed", "onSingleTapConfirmed");
            OnDoubleTapListener.this.onActionSingleTapConfirm();
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public void onShowPress(MotionEvent e) {
            LogManager.i("onShowPress", "onShowPress");
            super.onShowPress(e);
        }
    }
}
