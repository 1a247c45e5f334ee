/*
 * Tracks device connectivity and tells the rest of the app when it comes or goes. A single
 * instance is built when the class loads and adds itself to Application as a manager.
 * onInitialized registers the connectivity receiver for connectivity broadcasts, and onClose
 * unregisters it. onNetworkChanged compares the network's type and suspended flag with the stored
 * pair and calls one of four handlers that set state. Becoming available or unavailable also
 * notifies NetworkStateChange UI listeners and switches account registration when no call is
 * active.
 */
package com.nh.tadu;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.nh.LogManager;
import com.nh.tadu.enums.NetworkState;
import com.nh.tadu.listeners.NetworkStateChange;

public class NetworkManager {
    private final ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver();

     /*
    * Singleton pattern
    * */
    private static final NetworkManager instance = new NetworkManager(Application.getInstance());
    /**
     * Obtained once in the constructor and reused on every change to read the current active
     * network.
     */
    private final ConnectivityManager connectivityManager;

    /**
     * Starts as available even when no network is connected, and changes only through the four
     * state handlers.
     */
    private NetworkState state;

    private boolean suspended;
    /**
     * Type of the last network seen as CONNECTED or SUSPENDED, or null when there was none.
     */
    private Integer connectedType;

    static{
        Application.getInstance().addManager(instance);
    }

    /**
     * Returns null for a null network or any state other than CONNECTED and SUSPENDED.
     */
    private Integer getConnectedType(NetworkInfo network) {
        if (network != null) {
            if (network.getState() == NetworkInfo.State.CONNECTED
                    || network.getState() == NetworkInfo.State.SUSPENDED) {
                return network.getType();
            }
        }
        return null;
    }

    private boolean isSuspended(NetworkInfo network) {
        return network != null && network.getState() == NetworkInfo.State.SUSPENDED;
    }

    private void onAvailable(int networkType) {
        for(NetworkStateChange stateChange : Application.getInstance().getUIListeners(NetworkStateChange.class)){
            stateChange.connectivityChanged(true);
        }

        state = NetworkState.available;


        LogManager.i(this, "Available");
        // Registration is switched only when an account exists and no call is in progress.
        if(Application.account != null && Application.currentCall == null){
            try {
                Application.account.setRegistration(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void onSuspend() {
        this.state = NetworkState.suspended;
        LogManager.i(this, "Suspend");
    }

    private void onResume() {
        this.state = NetworkState.available;
        LogManager.i(this, "Resume");
    }

    private void onUnavailable() {
        state = NetworkState.unavailable;

        LogManager.i(this, "Unavailable");

        for(NetworkStateChange stateChange : Application.getInstance().getUIListeners(NetworkStateChange.class)){
            stateChange.connectivityChanged(false);
        }

        String cpu_info= System.getProperty("os.arch");
        LogManager.d(this, "cpu: "+cpu_info);
        // Registration is turned off only when os.arch is null or does not contain "armv7".
        if(cpu_info == null || !cpu_info.contains("armv7")){
            if (Application.account != null && Application.currentCall == null) {
                try {
                    Application.account.setRegistration(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    private NetworkManager(Application application) {
        connectivityManager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);

        final NetworkInfo network = connectivityManager.getActiveNetworkInfo();

        connectedType = getConnectedType(network);

        suspended = isSuspended(network);

        state = NetworkState.available;
    }

    public static NetworkManager getInstance() {
        return instance;
    }


    /**
     * actualNetwork must be non-null whenever there is no active network and a type is stored,
     * because its type is read then.
     */
    void onNetworkChanged(NetworkInfo actualNetwork) {

        Integer newConnectedType;
        boolean newSuspended;

        final NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        LogManager.i(this, "Network: " + actualNetwork + ", active: " + activeNetwork);

        // With no active network but a broadcast for the stored type, the broadcast's own info
        // decides, so that network's loss or suspension is still seen.
        if(activeNetwork == null
                && connectedType != null
                && connectedType == actualNetwork.getType()){
            newConnectedType = getConnectedType(actualNetwork);
            newSuspended = isSuspended(actualNetwork);
        }else {
            newConnectedType = getConnectedType(activeNetwork);
            newSuspended = isSuspended(activeNetwork);
        }

        if(connectedType == newConnectedType){
            if(suspended == newSuspended){
                LogManager.i(this, "State does not changed.");
            }else if(newSuspended){
                onSuspend();
            }else{
                onResume();
            }
        }else{
            // A changed network that is suspended counts as unavailable; for example, a move to a
            // suspended network of another type calls onUnavailable and stores null and false.
            if(newSuspended){
                newConnectedType = null;
                newSuspended = false;
            }
            if(newConnectedType != null){
                onAvailable(newConnectedType);
            }else{
                onUnavailable();
            }
        }

        // Stored after the handlers run, so the next broadcast compares against this result.
        connectedType = newConnectedType;
        suspended = newSuspended;
    }

    public NetworkState getState(){
        return state;
    }


    /**
     * Any exception from unregistering, such as when the receiver was never registered, is printed
     * and ignored.
     */
    public void onClose() {
        Application application = Application.getInstance();
        try{
            application.unregisterReceiver(connectivityReceiver);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Must run before any connectivity broadcast can reach this manager, and should be paired with
     * onClose.
     */
    public void onInitialized() {
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        Application.getInstance().registerReceiver(connectivityReceiver, intentFilter);
    }
}
