/*
 * Stands in for pjsip's pjsua2 native library (not served here): a SIP account. create() takes a
 * copy of the settings and, with a registrar, registers at once; the result comes back through
 * onRegState on the library's worker thread, and calls for the account through onIncomingCall.
 */
package org.pjsip.pjsua2;

import java.util.ArrayList;
import java.util.List;

public class Account {
    // A copy of the settings at create(), as the library keeps them.
    String idUri;
    String registrarUri;
    long regTimeoutSec;
    final List<AuthCredInfo> creds = new ArrayList<AuthCredInfo>();
    final List<String> proxies = new ArrayList<String>();

    boolean created;
    boolean deleted;
    boolean registered;

    public Account() {
    }

    public void create(AccountConfig cfg) {
        create(cfg, false);
    }

    public void create(AccountConfig cfg, boolean makeDefault) {
        String id = cfg.getIdUri();
        if (id == null || !(id.startsWith("sip:") || id.startsWith("sips:") || id.startsWith("<sip"))) {
            throw new IllegalArgumentException("Invalid id URI: " + id);
        }
        if (Endpoint.running() == null) {
            throw new IllegalStateException("Library not started");
        }
        synchronized (Pbx.LOCK) {
            if (created || deleted) {
                throw new IllegalStateException("Account already created");
            }
            idUri = id;
            registrarUri = cfg.getRegConfig().getRegistrarUri();
            regTimeoutSec = cfg.getRegConfig().getTimeoutSec();
            AuthCredInfoVector v = cfg.getSipConfig().getAuthCreds();
            for (int i = 0; i < v.size(); i++) {
                creds.add(v.get(i));
            }
            StringVector p = cfg.getSipConfig().getProxies();
            for (int i = 0; i < p.size(); i++) {
                proxies.add(p.get(i));
            }
            created = true;
            Pbx.addAccount(this);
        }
        if (registrarUri != null && !registrarUri.isEmpty()) {
            Pbx.register(this, true);
        }
    }

    /**
     * renew true registers (again), false un-registers.
     */
    public void setRegistration(boolean renew) {
        synchronized (Pbx.LOCK) {
            if (!created || deleted) {
                throw new IllegalStateException("Invalid account");
            }
            if (registrarUri == null || registrarUri.isEmpty()) {
                throw new IllegalStateException("Account has no registrar");
            }
        }
        Pbx.register(this, renew);
    }

    /**
     * Removes the account and its registration at the PBX; no more callbacks come.
     */
    public void delete() {
        Pbx.removeAccount(this);
    }

    public void onRegState(OnRegStateParam prm) {
    }

    public void onIncomingCall(OnIncomingCallParam prm) {
    }
}
