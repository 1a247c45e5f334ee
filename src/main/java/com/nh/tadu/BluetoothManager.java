package com.nh.tadu;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioManager;

import com.nh.LogManager;

/**
 * Follows the Bluetooth headset profile and routes call audio to a connected headset over SCO.
 * initBluetooth must run first; until the profile proxy connects no headset is reported.
 */
public class BluetoothManager implements BluetoothProfile.ServiceListener {

    private static BluetoothManager instance;

    private final Context context;
    private final AudioManager audioManager;
    private BluetoothAdapter bluetoothAdapter;
    private volatile BluetoothHeadset bluetoothHeadset;

    private BluetoothManager(Context context) {
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static synchronized BluetoothManager getInstance() {
        if (instance == null) {
            instance = new BluetoothManager(Application.getInstance());
        }
        return instance;
    }

    /**
     * Asks the platform for the headset profile proxy. A device without Bluetooth, or without the
     * permission, keeps reporting no headset.
     */
    public void initBluetooth() {
        android.bluetooth.BluetoothManager platformManager =
                (android.bluetooth.BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = platformManager == null ? null : platformManager.getAdapter();
        if (bluetoothAdapter == null) {
            LogManager.w(this, "Bluetooth not supported");
            return;
        }
        try {
            bluetoothAdapter.getProfileProxy(context, this, BluetoothProfile.HEADSET);
        } catch (SecurityException e) {
            LogManager.w(this, "Bluetooth permission missing: " + e);
        }
    }

    /**
     * True when the headset profile is connected to at least one device and SCO can be used.
     */
    public boolean isBluetoothHeadsetAvailable() {
        BluetoothHeadset headset = bluetoothHeadset;
        if (bluetoothAdapter == null || headset == null) {
            return false;
        }
        try {
            return bluetoothAdapter.isEnabled()
                    && audioManager.isBluetoothScoAvailableOffCall()
                    && !headset.getConnectedDevices().isEmpty();
        } catch (SecurityException e) {
            LogManager.w(this, "Bluetooth permission missing: " + e);
            return false;
        }
    }

    /**
     * Starts SCO so the call audio goes to the headset. Nothing happens without a headset.
     */
    public void routeAudioToBluetooth() {
        if (!isBluetoothHeadsetAvailable()) {
            return;
        }
        LogManager.d(this, "Routing audio to Bluetooth headset");
        audioManager.setBluetoothScoOn(true);
        audioManager.startBluetoothSco();
    }

    @Override
    public void onServiceConnected(int profile, BluetoothProfile proxy) {
        if (profile == BluetoothProfile.HEADSET) {
            bluetoothHeadset = (BluetoothHeadset) proxy;
            LogManager.d(this, "Bluetooth headset profile connected");
        }
    }

    @Override
    public void onServiceDisconnected(int profile) {
        if (profile == BluetoothProfile.HEADSET) {
            bluetoothHeadset = null;
            LogManager.d(this, "Bluetooth headset profile disconnected");
        }
    }
}
