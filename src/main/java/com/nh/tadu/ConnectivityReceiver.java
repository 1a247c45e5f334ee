package com.nh.tadu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Registered by NetworkManager for CONNECTIVITY_ACTION. The network of the broadcast goes to
 * NetworkManager, and the application is told so that the registration follows the network.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
        NetworkManager.getInstance().onNetworkChanged(networkInfo);
        Application.getInstance().notifyChangeNetwork();
    }
}
