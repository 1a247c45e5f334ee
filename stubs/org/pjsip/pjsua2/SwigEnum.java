/*
 * Stands in for pjsip's pjsua2 native library (not served here): what the enum classes of the older
 * binding share, one object per value, compared with ==, with swigValue() and the name as text.
 */
package org.pjsip.pjsua2;

public class SwigEnum {
    private final String name;
    private final int value;

    SwigEnum(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public final int swigValue() {
        return value;
    }

    public String toString() {
        return name;
    }
}
