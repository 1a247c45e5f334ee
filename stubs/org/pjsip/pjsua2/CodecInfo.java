/*
 * Stands in for pjsip's pjsua2 native library (not served here): one codec and its priority (0 means disabled).
 */
package org.pjsip.pjsua2;

public class CodecInfo {
    private final String codecId;
    private final short priority;
    private final String desc;

    CodecInfo(String codecId, short priority, String desc) {
        this.codecId = codecId;
        this.priority = priority;
        this.desc = desc;
    }

    /**
     * Name/clock rate/channels, e.g. "PCMU/8000/1".
     */
    public String getCodecId() {
        return codecId;
    }

    public short getPriority() {
        return priority;
    }

    public String getDesc() {
        return desc;
    }
}
