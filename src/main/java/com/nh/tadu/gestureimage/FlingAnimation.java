/*
 * Moves a view using fling velocities that decay over time. Each update turns the elapsed time
 * into offsets: for example, 50 ms at 2000 px/s gives an offset of 100. It then multiplies both
 * velocities by factor.
 */
package com.nh.tadu.gestureimage;

public class FlingAnimation implements Animation {

    private float velocityX, velocityY;
    private float factor = 0.95f;
    private float threshold = 10f;
    private FlingAnimationListener listener;

    public void setFactor(float factor) {
        this.factor = factor;
    }

    public void setListener(FlingAnimationListener listener) {
        this.listener = listener;
    }

    public void setVelocityX(float velocityX) {
        this.velocityX = velocityX;
    }

    public void setVelocityY(float velocityY) {
        this.velocityY = velocityY;
    }

    @Override
    public boolean update(GestureImageView view, long deltaTimeMs) {
        float offsetX = (deltaTimeMs / 1000f) * velocityX;
        float offsetY = (deltaTimeMs / 1000f) * velocityY;
        velocityX *= factor;
        velocityY *= factor;
        // Stops once either axis speed drops to 10 or below; with factor 0.95, a speed of 2000
        // needs about 104 steps, and the listener gets onComplete on that last step.
        boolean active = Math.abs(velocityX) > threshold && Math.abs(velocityY) > threshold;
        if (listener != null) {
            listener.onMove(offsetX, offsetY);

            if (!active) {
                listener.onComplete();
            }
        }

        return active;
    }
}
