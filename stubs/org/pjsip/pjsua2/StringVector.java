/*
 * Stands in for pjsip's pjsua2 native library (not served here): a list of strings.
 */
package org.pjsip.pjsua2;

public class StringVector extends PjVector<String> {
}
