/*
 * Screen callback for pjsua2 call state changes and media state changes.
 */
package com.nh.tadu.listeners;

import org.pjsip.pjsua2.CallInfo;

public interface CallStateChangeUIListener extends BaseUIListener {

    void onCallStateChange(CallInfo callInfo);

    void onMediaStateChange();
}
