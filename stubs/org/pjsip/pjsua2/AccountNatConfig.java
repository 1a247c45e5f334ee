/*
 * Stands in for pjsip's pjsua2 native library (not served here): the NAT settings of an account (ICE, address rewriting).
 */
package org.pjsip.pjsua2;

public class AccountNatConfig {
    private boolean iceEnabled;
    private int contactRewriteUse = 1;
    private int contactRewriteMethod = 1;
    private int contactUseSrcPort = 1;
    private int viaRewriteUse = 1;

    public void setIceEnabled(boolean value) {
        iceEnabled = value;
    }

    public boolean getIceEnabled() {
        return iceEnabled;
    }

    public void setContactRewriteUse(int value) {
        contactRewriteUse = value;
    }

    public int getContactRewriteUse() {
        return contactRewriteUse;
    }

    public void setContactRewriteMethod(int value) {
        contactRewriteMethod = value;
    }

    public int getContactRewriteMethod() {
        return contactRewriteMethod;
    }

    public void setContactUseSrcPort(int value) {
        contactUseSrcPort = value;
    }

    public int getContactUseSrcPort() {
        return contactUseSrcPort;
    }

    public void setViaRewriteUse(int value) {
        viaRewriteUse = value;
    }

    public int getViaRewriteUse() {
        return viaRewriteUse;
    }
}
