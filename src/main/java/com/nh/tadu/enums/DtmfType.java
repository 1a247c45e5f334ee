/*
 * Lists the DTMF sending modes, each tied to an int code. A map filled once when the enum loads
 * turns a code back into its mode.
 */
package com.nh.tadu.enums;

import java.util.LinkedHashMap;
import java.util.Map;

public enum DtmfType {
    RFC2833(1),
    SIP_INFO(0),
    DISABLE(-1);


    public int intValue;

    DtmfType(int intValue) {
        this.intValue = intValue;
    }

    private static final Map<Integer, DtmfType> valuesByCode = new LinkedHashMap();

    static {
        for (DtmfType type : values()) {
            valuesByCode.put(type.intValue, type);
        }
    }

    public static DtmfType forCode(int code) {
        // Returns null for any code other than 1, 0 and -1.
        return valuesByCode.get(code);
    }

}
