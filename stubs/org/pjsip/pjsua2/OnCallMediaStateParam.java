/*
 * Stands in for pjsip's pjsua2 native library (not served here): the parameters of the call media state callback.
 */
package org.pjsip.pjsua2;

public class OnCallMediaStateParam {
}
