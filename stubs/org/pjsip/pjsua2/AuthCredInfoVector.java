/*
 * Stands in for pjsip's pjsua2 native library (not served here): a list of authentication credentials.
 */
package org.pjsip.pjsua2;

import java.util.ArrayList;

public class AuthCredInfoVector {
    private final ArrayList<AuthCredInfo> items = new ArrayList<AuthCredInfo>();

    public AuthCredInfoVector() {
    }

    public long size() {
        return items.size();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public void clear() {
        items.clear();
    }

    public void add(AuthCredInfo x) {
        items.add(x);
    }

    public AuthCredInfo get(int i) {
        return items.get(i);
    }
}
