package com.nh.tadu.gestureimage;

/**
 * Worker thread that runs one Animation at a time and sleeps on its own monitor between
 * animations.
 */
public class Animator extends Thread {

    private GestureImageView view;
    private Animation animation;
    private boolean running = false;
    private boolean active = false;
    private long lastTime = -1;

    public Animator(GestureImageView view, String name) {
        super(name);
        this.view = view;
    }

    public synchronized void activate() {
        // Resetting lastTime keeps idle time out of the first frame's delta.
        lastTime = System.currentTimeMillis();
        active = true;
        notifyAll();
    }

    public void cancel() {
        active = false;
    }

    public synchronized void finish() {
        running = false;
        active = false;
        notifyAll();
    }

    /**
     * Replaces any running animation; the loop reads the field each pass.
     */
    public void play(Animation animation) {
        if (active) cancel();
        this.animation = animation;
        activate();
    }

    @Override
    public void run() {
        running = true;

        while (running) {
            while (active && animation != null) {
                long now = System.currentTimeMillis();
                active = animation.update(view, now - lastTime);
                view.redraw();
                lastTime = now;

                // Waits in 32 ms slices until the view has drawn; an interrupt ends the animation.
                while (active) {
                    try {
                        if (view.waitForDraw(32)) break;
                    } catch (InterruptedException e) {
                        active = false;
                    }
                }
            }

            // Sleep until the next animation is played or the thread is finished
            synchronized (this) {
                // running and active are rechecked under the lock so a finish() or play() that
                // already ran does not leave the thread waiting.
                if (running && !active) try {
                    wait();
                } catch (InterruptedException ignored) {
                }
            }
        }
    }
}
