/*
 * Stands in for pjsip's pjsua2 native library (not served here): a list of codecs.
 */
package org.pjsip.pjsua2;

import java.util.ArrayList;

public class CodecInfoVector {
    private final ArrayList<CodecInfo> items = new ArrayList<CodecInfo>();

    public CodecInfoVector() {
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

    public void add(CodecInfo x) {
        items.add(x);
    }

    public CodecInfo get(int i) {
        return items.get(i);
    }
}
