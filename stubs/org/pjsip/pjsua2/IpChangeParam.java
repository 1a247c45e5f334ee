/*
 * Stands in for pjsip's pjsua2 native library (not served here): the parameters of the network change handling.
 */
package org.pjsip.pjsua2;

public class IpChangeParam {
}
