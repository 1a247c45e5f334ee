/*
 * Receives each fling step's offset and a call when it stops.
 */
package com.nh.tadu.gestureimage;

public interface FlingAnimationListener {

    void onMove(float deltaX, float deltaY);
    void onComplete();
}
