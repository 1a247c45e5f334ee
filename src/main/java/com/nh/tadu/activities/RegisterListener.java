/*
 * Receives registration status callbacks and copies each status and message into its LoginTask,
 * whose onExecute loop polls them.
 */
package com.nh.tadu.activities;

import com.nh.tadu.listeners.RegisterStateChangeListener;

import org.pjsip.pjsua2.pjsip_status_code;

class RegisterListener implements RegisterStateChangeListener {

    final LoginTask task;
    RegisterListener(LoginTask task) {
        this.task = task;
    }

    @Override
    public void onStateChange(pjsip_status_code status, String message) {
        task.status = status;
        task.errorMessage = message;
    }
}
