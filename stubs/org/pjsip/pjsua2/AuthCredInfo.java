/*
 * Stands in for pjsip's pjsua2 native library (not served here): one digest credential of an account.
 */
package org.pjsip.pjsua2;

public class AuthCredInfo {
    private String scheme = "";
    private String realm = "";
    private String username = "";
    private int dataType;
    private String data = "";

    /**
     * dataType 0 means data is the plain text password.
     */
    public AuthCredInfo(String scheme, String realm, String username, int dataType, String data) {
        this.scheme = scheme;
        this.realm = realm;
        this.username = username;
        this.dataType = dataType;
        this.data = data;
    }

    public String getScheme() {
        return scheme;
    }

    public String getRealm() {
        return realm;
    }

    public String getUsername() {
        return username;
    }

    public int getDataType() {
        return dataType;
    }

    public String getData() {
        return data;
    }
}
