/*
 * Stands in for pjsip's pjsua2 native library (not served here): the parameters of a request sent inside a call.
 */
package org.pjsip.pjsua2;

public class CallSendRequestParam {
}
