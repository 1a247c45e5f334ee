/*
 * Builds float PropertyValuesHolder objects for a view's rotation, scale and translation
 * properties by passing a property-name constant and the given values to
 * PropertyValuesHolder.ofFloat. The private constructor keeps it a static-only holder.
 */
package com.nh.tadu.contacts;

import android.animation.PropertyValuesHolder;

public class AnimatorUtils {

	private AnimatorUtils() {
	}

	/**
	 * The strings match View property names, which lets an ObjectAnimator find the matching
	 * setter, such as setRotation for rotation.
	 */
	public static final String ROTATION = "rotation";
	public static final String TRANSLATION_X = "translationX";
	public static final String TRANSLATION_Y = "translationY";
	public static final String SCALE_X = "scaleX";
	public static final String SCALE_Y = "scaleY";

	/**
	 * The values are keyframes. For example, rotation(0f, 180f) animates from 0 to 180 degrees.
	 */
	public static PropertyValuesHolder rotation(float... values) {
		return PropertyValuesHolder.ofFloat(ROTATION, values);
	}

	public static PropertyValuesHolder scaleX(float... values) {
		return PropertyValuesHolder.ofFloat(SCALE_X, values);
	}

	public static PropertyValuesHolder scaleY(float... values) {
		return PropertyValuesHolder.ofFloat(SCALE_Y, values);
	}

	public static PropertyValuesHolder translationX(float... values) {
		return PropertyValuesHolder.ofFloat(TRANSLATION_X, values);
	}

	public static PropertyValuesHolder translationY(float... values) {
		return PropertyValuesHolder.ofFloat(TRANSLATION_Y, values);
	}

}
