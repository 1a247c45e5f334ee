/*
 * Two drawing styles, FILL and STROKE, with no fields or methods.
 */
package com.nh.tadu.pjsip;

public enum RippleStyle {
    FILL,
    STROKE
}
