/*
 * Screen callback for a registration result: pjsip status code and message.
 */
package com.nh.tadu.listeners;

import org.pjsip.pjsua2.pjsip_status_code;

public interface RegisterStateChangeListener extends BaseUIListener {

    void onStateChange(pjsip_status_code status,String statusMessage);
}
