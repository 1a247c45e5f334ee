/*
 * Stands in for pjsip's pjsua2 native library (not served here): a list of SIP headers.
 */
package org.pjsip.pjsua2;

public class SipHeaderVector extends PjVector<SipHeader> {
}
