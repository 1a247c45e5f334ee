/*
 * Stands in for pjsip's pjsua2 native library (not served here): one part of a multipart message body.
 */
package org.pjsip.pjsua2;

public class SipMultipartPart {
    private SipHeaderVector headers = new SipHeaderVector();

    public void setHeaders(SipHeaderVector value) {
        headers = value;
    }
}
