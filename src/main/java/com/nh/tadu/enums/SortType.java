/*
 * Sort orders for a list, each with a display label, an int code and a drawable icon. Codes map
 * back to constants through a static map, and next steps through the orders in a fixed loop.
 */
package com.nh.tadu.enums;

import com.nh.tadu.R;

import java.util.LinkedHashMap;
import java.util.Map;

public enum SortType {
    NAME_AZ("Tên từ a-z", 1, R.drawable.ic_sort_az),
    NAME_ZA("Tên từ z-a", -1, R.drawable.ic_sort_za),
    NUM_09("Số tăng dần", 2, R.drawable.ic_sort_19),
    /**
     * The codes are distinct, so the lookup map holds exactly one entry per constant.
     */
    NUM_90("Số giảm dần", -2, R.drawable.ic_sort_91);

    private int intValue;
    private String label;
    private int icon;

    SortType(String label, int value, int icon) {
        this.label = label;
        this.intValue = value;
        this.icon = icon;
    }

    private static final Map<Integer, SortType> valuesByIntValue = new LinkedHashMap();

    static {
        for (SortType type : values()) {
            valuesByIntValue.put(type.intValue, type);
        }
    }

    public static SortType forCode(int code) {
        // Returns null for codes other than 1, -1, 2 and -2.
        return valuesByIntValue.get(code);
    }

    public int getIcon() {
        return icon;
    }

    public int getIntValue() {
        return intValue;
    }

    /**
     * Cycles NAME_AZ, NAME_ZA, NUM_09, NUM_90 and back to NAME_AZ, so calling next four times from
     * NAME_AZ returns to NAME_AZ.
     */
    public SortType next() {
        SortType sortType;
        switch (this) {
            case NAME_AZ:
                sortType = NAME_ZA;
                break;
            case NAME_ZA:
                sortType = NUM_09;
                break;
            case NUM_09:
                sortType = NUM_90;
                break;
            case NUM_90:
                sortType = NAME_AZ;
                break;
            // Runs only for a constant not listed above; none of the four current constants
            // reaches it.
            default:
                sortType = NAME_AZ;
        }
        return sortType;
    }

    @Override
    public String toString() {
        // Returns the label rather than the constant name.
        return label;
    }
}
