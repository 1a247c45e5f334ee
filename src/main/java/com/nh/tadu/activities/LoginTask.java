/*
 * Runs a login. It saves the domain, port and username to the default preferences, registers a
 * listener and asks LoginActivity to add the SIP account. It then polls the status that
 * RegisterListener writes into this task until a final answer comes or 20 seconds pass. A 2xx
 * status returns true and leads to onLoginSuccess; anything else throws, and onException shows a
 * failure toast and clears and saves the account.
 */
package com.nh.tadu.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;

import com.nh.LoadingDialog;
import com.nh.tadu.Application;
import com.nh.tadu.R;
import com.nh.tadu.helper.SimpleTask;
import com.nh.tadu.listeners.RegisterStateChangeListener;
import com.nh.tadu.utils.TaldazoStringUtils;
import com.nh.tadu.utils.ToastHelper;

import org.pjsip.pjsua2.pjsip_status_code;

class LoginTask extends SimpleTask<Boolean> {

    final LoginActivity activity;
    LoadingDialog loadingDialog;
    LoginTask(final LoginActivity activity) {
        this.activity = activity;
        loadingDialog = new LoadingDialog(activity.getActivity());
    }

    @Override
    protected Boolean onExecute(Context context, Bundle data) throws Throwable {
        String domain = data.getString("domain");
        // A port after the last colon is split off: pbx:5080 gives domain pbx and port 5080, and
        // without a colon the port is 5060.
        int port = 0;
        if (domain.contains(":")) {
            String portText = domain.substring(domain.lastIndexOf(":") + 1);
            port = TaldazoStringUtils.tryParseToInt(portText);
            domain = domain.substring(0, domain.lastIndexOf(":"));
        } else {
            port = 5060;
        }
        String sipacc = data.getString("sipacc");
        String password = data.getString("password");

        SharedPreferences.Editor edit = Application.getInstance().getPref().edit();
        edit.putString(activity.getString(R.string.pref_domain_key), domain);
        edit.putString(activity.getString(R.string.pref_sip_port_key), String.valueOf(port));
        edit.putString(activity.getString(R.string.pref_username_key), sipacc);
        edit.apply();

        // The listener is added before registerAccount, so a status reported while the account is
        // being added still reaches this task.
        RegisterListener listener = new RegisterListener(this);
        Application.getInstance().addUIListener(RegisterStateChangeListener.class, listener);
        activity.registerAccount(sipacc, password, domain, port);
        // Wait up to 20 seconds for a final registration status
        long startTime = System.currentTimeMillis();
        // Polls every 200 ms, about 100 times at most; a null or progress status keeps waiting,
        // and any other status stops the wait.
        while (System.currentTimeMillis() - startTime < 20000) {
            if (status != null && status != pjsip_status_code.PJSIP_SC_PROGRESS) {
                break;
            }
            SystemClock.sleep(200);
        }

        if (status != null) {
            // Dividing the SIP code by 100 gives its class, so 200 gives 2; a status still at
            // progress counts as a timeout, and any other status uses the listener's message.
            if ((status.swigValue() / 100) == 2) {
                return true;
            } else if (status == pjsip_status_code.PJSIP_SC_PROGRESS) {
                throw new RuntimeException("Time out!");
            } else {
                throw new RuntimeException(errorMessage);
            }
        }
        throw new RuntimeException("Time out!");
    }

    /**
     * Written by RegisterListener.onStateChange and read by the loop in onExecute.
     */
    pjsip_status_code status;
    String errorMessage;

    @Override
    protected void onExecuted(Bundle data, Boolean result) {
        activity.onLoginSuccess();
    }

    @Override
    protected void onException(Bundle data, Throwable e) {
        ToastHelper.showLongToast(activity.getActivity(), activity.getString(R.string.login_fail));
        if (Application.app != null) {
            Application.app.clearAccount();
            Application.app.saveAccount();
        }
    }

    @Override
    protected void onPostExecute(Bundle data) {
        loadingDialog.dismiss();
    }

    @Override
    protected void onPreExecute(Bundle data) {
        loadingDialog.show();
    }
}
