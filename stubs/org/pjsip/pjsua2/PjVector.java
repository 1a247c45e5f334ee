/*
 * Stands in for pjsip's pjsua2 native library (not served here): the list behind the vector classes.
 */
package org.pjsip.pjsua2;

import java.util.ArrayList;

public class PjVector<T> {
    private final ArrayList<T> items = new ArrayList<T>();

    public PjVector() {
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

    public void add(T x) {
        items.add(x);
    }

    public T get(int i) {
        return items.get(i);
    }
}
