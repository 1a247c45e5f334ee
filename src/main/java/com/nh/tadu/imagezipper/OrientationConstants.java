/*
 * Angles in degrees for the three non-upright image orientations.
 */
package com.nh.tadu.imagezipper;

public class OrientationConstants {
    public static final int ORIENTATION_270 = 270;
    public static final int ORIENTATION_90 = 90;
    public static final int ORIENTATION_180 = 180;
}
