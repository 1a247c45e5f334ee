/*
 * Stands in for pjsip's pjsua2 native library (not served here): a list of multipart body parts.
 */
package org.pjsip.pjsua2;

import java.util.ArrayList;

public class SipMultipartPartVector {
    private final ArrayList<SipMultipartPart> items = new ArrayList<SipMultipartPart>();

    public SipMultipartPartVector() {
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

    public void add(SipMultipartPart x) {
        items.add(x);
    }

    public SipMultipartPart get(int i) {
        return items.get(i);
    }
}
