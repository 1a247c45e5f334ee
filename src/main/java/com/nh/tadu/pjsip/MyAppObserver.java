/*
 * Callbacks for registration state, incoming calls, call state, call media, buddy state and
 * network changes.
 */
package com.nh.tadu.pjsip;

import org.pjsip.pjsua2.pjsip_status_code;

public interface MyAppObserver
{
    void notifyRegState(pjsip_status_code code, String reason, int expiration);
    void notifyIncomingCall(MyCall call);
    void notifyCallState(MyCall call);
    void notifyCallMediaState(MyCall call);
    void notifyBuddyState(MyBuddy buddy);
    void notifyChangeNetwork();
}
