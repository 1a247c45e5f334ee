/*
 * Wraps a pjsua2 Buddy, keeping its config and passing each state change to MyApp.observer.
 */
package com.nh.tadu.pjsip;

import com.nh.tadu.MyApp;

import org.pjsip.pjsua2.Buddy;
import org.pjsip.pjsua2.BuddyConfig;

public class MyBuddy extends Buddy {

    public BuddyConfig cfg;

    MyBuddy(BuddyConfig buddyCfg) {
        super();
        cfg = buddyCfg;
    }

    @Override
    public void onBuddyState()
    {
        MyApp.observer.notifyBuddyState(this);
    }
};
