/*
 * Stands in for pjsip's pjsua2 native library (not served here): constants of the library.
 */
package org.pjsip.pjsua2;

public interface pjsua2Constants {
    /**
     * Id of no call, window or device.
     */
    int INVALID_ID = -1;
}
