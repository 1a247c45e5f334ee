package com.nh.tadu;

/**
 * Codec priority bounds of pjsua: 0 disables a codec, PRIORITY_MAX is the highest it takes.
 */
public class CodecPriority {
    public static final int PRIORITY_MAX = 255;
}
