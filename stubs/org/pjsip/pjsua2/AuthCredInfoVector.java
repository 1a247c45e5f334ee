/*
 * Stands in for pjsip's pjsua2 native library (not served here): a list of authentication credentials.
 */
package org.pjsip.pjsua2;

public class AuthCredInfoVector extends PjVector<AuthCredInfo> {
}
