/*
 * Stands in for pjsip's pjsua2 native library (not served here): a list of codecs.
 */
package org.pjsip.pjsua2;

public class CodecInfoVector extends PjVector<CodecInfo> {
}
