/*
 * Integer tags for event kinds, named after the six MyAppObserver callbacks.
 */
package com.nh.tadu.pjsip;

public class MSG_TYPE
{
	public final static int INCOMING_CALL = 1;
	public final static int CALL_STATE = 2;
	public final static int REG_STATE = 3;
	public final static int BUDDY_STATE = 4;
	public final static int CALL_MEDIA_STATE = 5;
	public final static int CHANGE_NETWORK = 6;
}
