/*
 * Callback that receives each scale step from the detector wrapper.
 */
package com.nh.tadu.compatibility;

public interface CompatibilityScaleGestureListener {
	boolean onScale(CompatibilityScaleGestureDetector detector);
}
