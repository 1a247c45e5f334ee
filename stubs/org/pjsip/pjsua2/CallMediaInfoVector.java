/*
 * Stands in for pjsip's pjsua2 native library (not served here): a list of a call's media.
 */
package org.pjsip.pjsua2;

public class CallMediaInfoVector extends PjVector<CallMediaInfo> {
}
