package com.nh.tadu.pjsip;

import com.nh.tadu.MyApp;

import org.pjsip.pjsua2.Account;
import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.OnIncomingCallParam;
import org.pjsip.pjsua2.OnRegStateParam;
import org.pjsip.pjsua2.pjsip_status_code;

/**
 * The SIP account. Keeps its config and the last registration status, and hands registration
 * and incoming call events to MyApp.observer; both arrive on the pjsua worker thread.
 */
public class MyAccount extends Account {
	public AccountConfig cfg;
	/**
	 * Null until the first registration result arrives.
	 */
	public pjsip_status_code status;

	public MyAccount(AccountConfig config) {
		super();
		cfg = config;
	}

	@Override
	public void onRegState(OnRegStateParam prm) {
		status = prm.getCode();
		MyApp.observer.notifyRegState(prm.getCode(), prm.getReason(), prm.getExpiration());
	}

	@Override
	public void onIncomingCall(OnIncomingCallParam prm) {
		MyCall call = new MyCall(this, prm.getCallId());
		MyApp.observer.notifyIncomingCall(call);
	}
}
