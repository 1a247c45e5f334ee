package com.nh.tadu;

/**
 * Call screen opened by TaldazoActivity.startHotlineActivity for a call to the hotline. It is the
 * in-call screen itself.
 */
public class CallingHotlineActivity extends InCallActivity {
}
