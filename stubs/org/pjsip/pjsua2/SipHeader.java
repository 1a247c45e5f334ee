/*
 * Stands in for pjsip's pjsua2 native library (not served here): one SIP header (name and value).
 */
package org.pjsip.pjsua2;

public class SipHeader {
    private String hName = "";
    private String hValue = "";

    public void setHName(String value) {
        hName = value;
    }

    public String getHName() {
        return hName;
    }

    public void setHValue(String value) {
        hValue = value;
    }

    public String getHValue() {
        return hValue;
    }
}
