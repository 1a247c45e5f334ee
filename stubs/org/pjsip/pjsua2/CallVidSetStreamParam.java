/*
 * Stands in for pjsip's pjsua2 native library (not served here): the parameters of a video stream operation.
 */
package org.pjsip.pjsua2;

public class CallVidSetStreamParam {
}
