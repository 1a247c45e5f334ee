/*
 * Stands in for pjsip's pjsua2 native library (not served here): a list of multipart body parts.
 */
package org.pjsip.pjsua2;

public class SipMultipartPartVector extends PjVector<SipMultipartPart> {
}
