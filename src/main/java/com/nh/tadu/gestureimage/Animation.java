/*
 * Contract for one animation step, returning whether to continue.
 */
package com.nh.tadu.gestureimage;

public interface Animation {
	boolean update(GestureImageView view, long deltaTimeMs);
}
