/*
 * Stands in for pjsip's pjsua2 native library (not served here): a list of SIP headers.
 */
package org.pjsip.pjsua2;

import java.util.ArrayList;

public class SipHeaderVector {
    private final ArrayList<SipHeader> items = new ArrayList<SipHeader>();

    public SipHeaderVector() {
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

    public void add(SipHeader x) {
        items.add(x);
    }

    public SipHeader get(int i) {
        return items.get(i);
    }
}
