/*
 * Captures the velocities of the most recent fling gesture so they can be read afterwards;
 * returning true marks the fling as consumed.
 */
package com.nh.tadu.gestureimage;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class FlingListener extends GestureDetector.SimpleOnGestureListener {

    private float velocityX,velocityY;

    public float getVelocityX() {
        return velocityX;
    }

    public float getVelocityY() {
        return velocityY;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        this.velocityX = velocityX;
        this.velocityY = velocityY;
        return true;
    }
}
