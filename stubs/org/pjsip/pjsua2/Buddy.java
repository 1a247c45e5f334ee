/*
 * Stands in for pjsip's pjsua2 native library (not served here): a presence buddy; the app overrides onBuddyState.
 */
package org.pjsip.pjsua2;

public class Buddy {
    public Buddy() {
    }

    public void onBuddyState() {
    }
}
