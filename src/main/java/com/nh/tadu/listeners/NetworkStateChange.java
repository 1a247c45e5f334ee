/*
 * Screen callback told whether network connectivity is now available.
 */
package com.nh.tadu.listeners;

public interface NetworkStateChange extends BaseUIListener {
    void connectivityChanged(boolean isAvailable);
}
