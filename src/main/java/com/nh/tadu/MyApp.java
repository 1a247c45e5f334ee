package com.nh.tadu;

import com.nh.LogManager;
import com.nh.tadu.pjsip.MyAccount;
import com.nh.tadu.pjsip.MyAppObserver;
import com.nh.tadu.pjsip.MyLogWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Properties;

import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.AuthCredInfo;
import org.pjsip.pjsua2.AuthCredInfoVector;
import org.pjsip.pjsua2.CodecInfo;
import org.pjsip.pjsua2.CodecInfoVector;
import org.pjsip.pjsua2.Endpoint;
import org.pjsip.pjsua2.EpConfig;
import org.pjsip.pjsua2.IpChangeParam;
import org.pjsip.pjsua2.SipHeader;
import org.pjsip.pjsua2.SipHeaderVector;
import org.pjsip.pjsua2.StringVector;
import org.pjsip.pjsua2.TransportConfig;
import org.pjsip.pjsua2.pjsip_transport_type_e;
import org.pjsip.pjsua2.pjsua_ipv6_use;

/**
 * Starts and stops the pjsua2 endpoint and keeps the SIP account. The account config and the
 * codec priorities are saved to a file in the app's files dir and restored by the next init, so
 * a restart skips the login. No method throws: pjsua errors are logged, and callers may run on
 * any thread (each one is registered with the endpoint).
 */
public class MyApp {
    private static final String TAG = "MyApp";
    private static final String ACCOUNT_FILE = "account.properties";
    private static final int LOG_LEVEL = 4;

    public static Endpoint ep;
    public static MyAppObserver observer;

    private final ArrayList<MyAccount> accList = new ArrayList<MyAccount>();
    private MyLogWriter logWriter;
    private String appDir;

    /**
     * Creates and starts the endpoint with UDP, TCP and TLS transports, so the login may pick
     * any of them, then restores the saved account into Application.account.
     */
    public synchronized void init(MyAppObserver obs, String app_dir) {
        observer = obs;
        appDir = app_dir;

        // pjsua allows one endpoint per process, so a second init (a new Application in the same
        // process) stops the earlier one first.
        if (ep != null) {
            deinit();
        }

        Endpoint endpoint = null;
        try {
            endpoint = new Endpoint();
            endpoint.libCreate();

            EpConfig epConfig = new EpConfig();
            logWriter = new MyLogWriter();
            epConfig.getLogConfig().setLevel(LOG_LEVEL);
            epConfig.getLogConfig().setConsoleLevel(LOG_LEVEL);
            epConfig.getLogConfig().setWriter(logWriter);
            endpoint.libInit(epConfig);

            endpoint.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_UDP, new TransportConfig());
            endpoint.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_TCP, new TransportConfig());
            endpoint.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_TLS, new TransportConfig());

            endpoint.libStart();
        } catch (Exception e) {
            LogManager.e(TAG, "Error starting pjsua", e);
            if (endpoint != null) {
                try {
                    endpoint.libDestroy();
                } catch (Exception ignored) {
                }
            }
            return;
        }
        ep = endpoint;

        Properties saved = loadSaved();
        restoreCodecs(saved);
        AccountConfig cfg = readAccountConfig(saved);
        if (cfg != null) {
            Application.account = addAcc(cfg);
        }
    }

    /**
     * Creates the account, which registers at once. Returns null when pjsua refuses it.
     */
    public synchronized MyAccount addAcc(AccountConfig cfg) {
        registerThread();
        MyAccount acc = new MyAccount(cfg);
        try {
            acc.create(cfg);
        } catch (Exception e) {
            LogManager.e(TAG, "Error adding account", e);
            acc.delete();
            return null;
        }
        accList.add(acc);
        return acc;
    }

    /**
     * Writes Application.account's config (none after a logout or a failed login) and the codec
     * priorities to the account file.
     */
    public synchronized void saveAccount() {
        if (appDir == null) {
            return;
        }
        Properties p = new Properties();
        if (ep != null) {
            try {
                CodecInfoVector codecs = ep.codecEnum();
                for (int i = 0; i < codecs.size(); i++) {
                    CodecInfo ci = codecs.get(i);
                    p.setProperty("codec." + ci.getCodecId(), String.valueOf(ci.getPriority()));
                }
            } catch (Exception e) {
                LogManager.e(TAG, "Error reading codecs", e);
            }
        } else {
            // Without an endpoint the saved codec priorities stay as they are.
            Properties old = loadSaved();
            for (String key : old.stringPropertyNames()) {
                if (key.startsWith("codec.")) {
                    p.setProperty(key, old.getProperty(key));
                }
            }
        }
        MyAccount acc = Application.account;
        if (acc != null && acc.cfg != null) {
            writeAccountConfig(acc.cfg, p);
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(new File(appDir, ACCOUNT_FILE));
            p.store(out, "SIP account");
        } catch (Exception e) {
            LogManager.e(TAG, "Error saving account", e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Deletes the current account (which ends its registration) and sets Application.account to
     * null.
     */
    public synchronized void clearAccount() {
        registerThread();
        MyAccount acc = Application.account;
        Application.account = null;
        if (acc != null) {
            accList.remove(acc);
            deleteAccount(acc);
        }
    }

    /**
     * Deletes every account added so far, so the next addAcc leaves exactly one.
     */
    public synchronized void clearAccConfig() {
        registerThread();
        for (MyAccount acc : accList) {
            if (acc == Application.account) {
                Application.account = null;
            }
            deleteAccount(acc);
        }
        accList.clear();
    }

    /**
     * Lets pjsua follow a network change: transports restart and accounts register again.
     */
    public void handleNetworkChange() {
        registerThread();
        try {
            if (ep != null) {
                ep.handleIpChange(new IpChangeParam());
            }
        } catch (Exception e) {
            LogManager.e(TAG, "Error handling network change", e);
        }
    }

    /**
     * Deletes the accounts and destroys the endpoint; init starts it again.
     */
    public synchronized void deinit() {
        if (ep == null) {
            return;
        }
        registerThread();
        for (MyAccount acc : accList) {
            deleteAccount(acc);
        }
        accList.clear();
        Application.account = null;
        try {
            ep.libDestroy();
            ep.delete();
        } catch (Exception e) {
            LogManager.e(TAG, "Error destroying pjsua", e);
        }
        ep = null;
    }

    private static void deleteAccount(MyAccount acc) {
        try {
            acc.delete();
        } catch (Exception e) {
            LogManager.e(TAG, "Error deleting account", e);
        }
    }

    /**
     * pjsua must know every thread that calls it.
     */
    private static void registerThread() {
        try {
            if (ep != null && !ep.libIsThreadRegistered()) {
                ep.libRegisterThread(Thread.currentThread().getName());
            }
        } catch (Exception e) {
            LogManager.e(TAG, "Error registering thread", e);
        }
    }

    private Properties loadSaved() {
        Properties p = new Properties();
        File file = new File(appDir, ACCOUNT_FILE);
        if (!file.exists()) {
            return p;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            p.load(in);
        } catch (Exception e) {
            LogManager.e(TAG, "Error reading saved account", e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
        return p;
    }

    private void restoreCodecs(Properties p) {
        for (String key : p.stringPropertyNames()) {
            if (key.startsWith("codec.")) {
                try {
                    ep.codecSetPriority(key.substring("codec.".length()), Short.parseShort(p.getProperty(key)));
                } catch (Exception e) {
                    LogManager.e(TAG, "Error restoring codec " + key, e);
                }
            }
        }
    }

    private static void writeAccountConfig(AccountConfig cfg, Properties p) {
        p.setProperty("idUri", cfg.getIdUri());
        p.setProperty("reg.registrarUri", cfg.getRegConfig().getRegistrarUri());
        writeHeaders(p, "reg.header.", cfg.getRegConfig().getHeaders());
        writeHeaders(p, "pres.header.", cfg.getPresConfig().getHeaders());
        AuthCredInfoVector creds = cfg.getSipConfig().getAuthCreds();
        for (int i = 0; i < creds.size(); i++) {
            AuthCredInfo c = creds.get(i);
            p.setProperty("cred." + i + ".scheme", c.getScheme());
            p.setProperty("cred." + i + ".realm", c.getRealm());
            p.setProperty("cred." + i + ".username", c.getUsername());
            p.setProperty("cred." + i + ".dataType", String.valueOf(c.getDataType()));
            p.setProperty("cred." + i + ".data", c.getData());
        }
        StringVector proxies = cfg.getSipConfig().getProxies();
        for (int i = 0; i < proxies.size(); i++) {
            p.setProperty("proxy." + i, proxies.get(i));
        }
        p.setProperty("nat.iceEnabled", String.valueOf(cfg.getNatConfig().getIceEnabled()));
        p.setProperty("nat.contactRewriteUse", String.valueOf(cfg.getNatConfig().getContactRewriteUse()));
        p.setProperty("nat.contactRewriteMethod", String.valueOf(cfg.getNatConfig().getContactRewriteMethod()));
        p.setProperty("nat.contactUseSrcPort", String.valueOf(cfg.getNatConfig().getContactUseSrcPort()));
        p.setProperty("nat.viaRewriteUse", String.valueOf(cfg.getNatConfig().getViaRewriteUse()));
        p.setProperty("media.ipv6Use", String.valueOf(cfg.getMediaConfig().getIpv6Use().swigValue()));
        p.setProperty("video.autoTransmitOutgoing", String.valueOf(cfg.getVideoConfig().getAutoTransmitOutgoing()));
        p.setProperty("video.autoShowIncoming", String.valueOf(cfg.getVideoConfig().getAutoShowIncoming()));
        p.setProperty("video.defaultCaptureDevice", String.valueOf(cfg.getVideoConfig().getDefaultCaptureDevice()));
    }

    private static void writeHeaders(Properties p, String prefix, SipHeaderVector headers) {
        for (int i = 0; i < headers.size(); i++) {
            p.setProperty(prefix + i + ".name", headers.get(i).getHName());
            p.setProperty(prefix + i + ".value", headers.get(i).getHValue());
        }
    }

    /**
     * The saved account config, or null when none is saved.
     */
    private static AccountConfig readAccountConfig(Properties p) {
        String idUri = p.getProperty("idUri");
        if (idUri == null || idUri.isEmpty()) {
            return null;
        }
        try {
            AccountConfig cfg = new AccountConfig();
            cfg.setIdUri(idUri);
            cfg.getRegConfig().setRegistrarUri(p.getProperty("reg.registrarUri", ""));
            cfg.getRegConfig().setHeaders(readHeaders(p, "reg.header."));
            cfg.getPresConfig().setHeaders(readHeaders(p, "pres.header."));
            AuthCredInfoVector creds = cfg.getSipConfig().getAuthCreds();
            creds.clear();
            for (int i = 0; p.getProperty("cred." + i + ".username") != null; i++) {
                creds.add(new AuthCredInfo(p.getProperty("cred." + i + ".scheme", "Digest"),
                        p.getProperty("cred." + i + ".realm", "*"),
                        p.getProperty("cred." + i + ".username"),
                        Integer.parseInt(p.getProperty("cred." + i + ".dataType", "0")),
                        p.getProperty("cred." + i + ".data", "")));
            }
            StringVector proxies = cfg.getSipConfig().getProxies();
            proxies.clear();
            for (int i = 0; p.getProperty("proxy." + i) != null; i++) {
                proxies.add(p.getProperty("proxy." + i));
            }
            cfg.getNatConfig().setIceEnabled(Boolean.parseBoolean(p.getProperty("nat.iceEnabled", "false")));
            cfg.getNatConfig().setContactRewriteUse(Integer.parseInt(p.getProperty("nat.contactRewriteUse", "0")));
            cfg.getNatConfig().setContactRewriteMethod(Integer.parseInt(p.getProperty("nat.contactRewriteMethod", "0")));
            cfg.getNatConfig().setContactUseSrcPort(Integer.parseInt(p.getProperty("nat.contactUseSrcPort", "0")));
            cfg.getNatConfig().setViaRewriteUse(Integer.parseInt(p.getProperty("nat.viaRewriteUse", "0")));
            cfg.getMediaConfig().setIpv6Use(pjsua_ipv6_use.swigToEnum(Integer.parseInt(p.getProperty("media.ipv6Use", "0"))));
            cfg.getVideoConfig().setAutoTransmitOutgoing(Boolean.parseBoolean(p.getProperty("video.autoTransmitOutgoing", "false")));
            cfg.getVideoConfig().setAutoShowIncoming(Boolean.parseBoolean(p.getProperty("video.autoShowIncoming", "true")));
            cfg.getVideoConfig().setDefaultCaptureDevice(Integer.parseInt(p.getProperty("video.defaultCaptureDevice", "-1")));
            return cfg;
        } catch (Exception e) {
            LogManager.e(TAG, "Error reading saved account", e);
            return null;
        }
    }

    private static SipHeaderVector readHeaders(Properties p, String prefix) {
        SipHeaderVector headers = new SipHeaderVector();
        for (int i = 0; p.getProperty(prefix + i + ".name") != null; i++) {
            SipHeader h = new SipHeader();
            h.setHName(p.getProperty(prefix + i + ".name"));
            h.setHValue(p.getProperty(prefix + i + ".value", ""));
            headers.add(h);
        }
        return headers;
    }
}
