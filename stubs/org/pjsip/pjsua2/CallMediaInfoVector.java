/*
 * Stands in for pjsip's pjsua2 native library (not served here): a list of a call's media.
 */
package org.pjsip.pjsua2;

import java.util.ArrayList;

public class CallMediaInfoVector {
    private final ArrayList<CallMediaInfo> items = new ArrayList<CallMediaInfo>();

    public CallMediaInfoVector() {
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

    public void add(CallMediaInfo x) {
        items.add(x);
    }

    public CallMediaInfo get(int i) {
        return items.get(i);
    }
}
