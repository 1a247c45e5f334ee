/*
 * Stands in for pjsip's pjsua2 native library (not served here): the settings of a SIP transport.
 */
package org.pjsip.pjsua2;

public class TransportConfig {
}
