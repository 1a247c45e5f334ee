/*
 * Stands in for pjsip's pjsua2 native library (not served here): a list of strings.
 */
package org.pjsip.pjsua2;

import java.util.ArrayList;

public class StringVector {
    private final ArrayList<String> items = new ArrayList<String>();

    public StringVector() {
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

    public void add(String x) {
        items.add(x);
    }

    public String get(int i) {
        return items.get(i);
    }
}
