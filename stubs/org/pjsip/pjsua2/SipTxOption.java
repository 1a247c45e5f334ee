/*
 * Stands in for pjsip's pjsua2 native library (not served here): extra headers and body parts sent with a request.
 */
package org.pjsip.pjsua2;

public class SipTxOption {
    private SipHeaderVector headers = new SipHeaderVector();
    private final SipMultipartPartVector multipartParts = new SipMultipartPartVector();

    public void setHeaders(SipHeaderVector value) {
        headers = value;
    }

    public SipMultipartPartVector getMultipartParts() {
        return multipartParts;
    }
}
