/*
 * Stands in for pjsip's pjsua2 native library (not served here): the other side of the SIP
 * traffic. A small in-process PBX with the users in pbx-users.properties (extension=password),
 * reached on any host that resolves to this machine (loopback). No network, no audio.
 *
 * It runs the library's worker thread: every result (registration, call states, media states,
 * incoming calls) reaches the app through its callbacks on that one thread, in order.
 *
 * The public members are the far end's controls, for tests and tries only: ring the app from an
 * extension, hang up from the far end, set how long an extension rings before it answers, read
 * the DTMF digits an extension received, the code its last call ended with, see hold and
 * microphone state, wait until the worker is idle. checkPassword / setPassword serve the PBX's
 * password change (see pbx.rest).
 */
package org.pjsip.pjsua2;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public final class Pbx {
    /** Ring time of an extension that never answers by itself. */
    public static final long RING_NEVER = -1;
    /** Ring time of an extension before it answers, in ms, unless set. */
    public static final long DEFAULT_RING_TIME = 100;

    /**
     * Milliseconds the PBX's answer to an INVITE takes to come back, as over a network.
     */
    static final long NETWORK_DELAY = 20;

    /** One DTMF request an extension received. */
    public static final class Dtmf {
        public final String digits;
        public final pjsua_dtmf_method method;

        Dtmf(String digits, pjsua_dtmf_method method) {
            this.digits = digits;
            this.method = method;
        }

        @Override
        public String toString() {
            return digits + " " + method;
        }
    }

    static final int SOUND_DEVICE_PORT = 0;
    static final Object LOCK = new Object();
    private static final Object IDLE = new Object();

    private static volatile Properties users = loadUsers();
    private static final Map<String, Long> ringTimes = new HashMap<String, Long>();
    private static final Map<String, List<Dtmf>> dtmfLog = new HashMap<String, List<Dtmf>>();
    // ext -> final status code of its latest ended call
    private static final Map<String, pjsip_status_code> endCodes = new HashMap<String, pjsip_status_code>();
    private static final Map<Integer, Session> sessions = new HashMap<Integer, Session>();
    // user -> account registered for it, the latest last
    private static final LinkedHashMap<String, Account> registrations = new LinkedHashMap<String, Account>();
    private static final Set<Account> accounts = new HashSet<Account>();
    // audio connections between conference ports, source << 32 | sink
    private static final Set<Long> connections = new HashSet<Long>();
    private static final Set<Task> tasks = new HashSet<Task>();
    private static int nextCallId;
    private static int generation;
    private static volatile Thread workerThread;
    private static final ScheduledThreadPoolExecutor worker = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "pjsua worker");
            t.setDaemon(true);
            workerThread = t;
            return t;
        }
    });

    static {
        worker.setRemoveOnCancelPolicy(true);
    }

    private Pbx() {
    }

    // ---- far-end controls -------------------------------------------------------------------

    /**
     * The extension fromExt calls the account registered last at the PBX. Returns the new call's
     * id; the app hears of it through Account.onIncomingCall.
     */
    public static int ring(String fromExt) {
        final Session s;
        final Account acc;
        synchronized (LOCK) {
            Account last = null;
            for (Account a : registrations.values()) {
                last = a;
            }
            if (last == null) {
                throw new IllegalStateException("No account is registered at the PBX");
            }
            acc = last;
            String from = "\"" + fromExt + "\" <sip:" + fromExt + "@" + hostPortOf(acc.registrarUri) + ">";
            s = new Session(pjsip_role_e.PJSIP_ROLE_UAS, acc, fromExt, acc.idUri, from);
            s.state = pjsip_inv_state.PJSIP_INV_STATE_INCOMING;
        }
        post(0, new Runnable() {
            @Override
            public void run() {
                synchronized (LOCK) {
                    if (!current(s) || acc.deleted) {
                        return;
                    }
                }
                Endpoint.logRunning(4, "pjsua_call", "Incoming call " + s.id + " from " + s.remoteUri);
                try {
                    acc.onIncomingCall(new OnIncomingCallParam(s.id));
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        });
        return s.id;
    }

    /**
     * The extension hangs up its latest call: an answered call ends normally (200), a caller
     * that gives up ends the ringing call with 487, a called extension rejects with 603.
     * Returns false when the extension has no call.
     */
    public static boolean hangup(String ext) {
        final Session s = latestCall(ext);
        if (s == null) {
            return false;
        }
        post(0, new Runnable() {
            @Override
            public void run() {
                hangupNow(s, false, null);
            }
        });
        return true;
    }

    /**
     * How long ext rings before it answers a call, in ms; RING_NEVER keeps it ringing.
     */
    public static void setRingTime(String ext, long millis) {
        synchronized (LOCK) {
            ringTimes.put(ext, millis);
        }
    }

    /**
     * The DTMF requests ext received, oldest first.
     */
    public static List<Dtmf> dtmfReceived(String ext) {
        synchronized (LOCK) {
            List<Dtmf> list = dtmfLog.get(ext);
            return list == null ? new ArrayList<Dtmf>() : new ArrayList<Dtmf>(list);
        }
    }

    /**
     * All DTMF digits ext received, in order.
     */
    public static String dtmfDigits(String ext) {
        StringBuilder sb = new StringBuilder();
        for (Dtmf d : dtmfReceived(ext)) {
            sb.append(d.digits);
        }
        return sb.toString();
    }

    /**
     * The final status code of ext's latest ended call (200 after a BYE, else the failure or
     * rejection code), or null when none ended since reset.
     */
    public static pjsip_status_code lastEndCode(String ext) {
        synchronized (LOCK) {
            return endCodes.get(ext);
        }
    }

    /**
     * True while the app holds its call with ext (local hold).
     */
    public static boolean isHeld(String ext) {
        synchronized (LOCK) {
            Session s = latestCall(ext);
            return s != null && s.media == pjsua_call_media_status.PJSUA_CALL_MEDIA_LOCAL_HOLD;
        }
    }

    /**
     * True while the app's microphone transmits into its call with ext (not muted).
     */
    public static boolean isMicConnected(String ext) {
        synchronized (LOCK) {
            Session s = latestCall(ext);
            return s != null && connections.contains(key(SOUND_DEVICE_PORT, s.port()));
        }
    }

    /**
     * True while the call with ext plays to the app's speaker.
     */
    public static boolean isSpeakerConnected(String ext) {
        synchronized (LOCK) {
            Session s = latestCall(ext);
            return s != null && connections.contains(key(s.port(), SOUND_DEVICE_PORT));
        }
    }

    /**
     * True while an account is registered for ext.
     */
    public static boolean isRegistered(String ext) {
        synchronized (LOCK) {
            return registrations.containsKey(ext);
        }
    }

    /**
     * True when password is the PBX password of user ext.
     */
    public static boolean checkPassword(String ext, String password) {
        String current = users.getProperty(ext);
        return current != null && current.equals(password);
    }

    /**
     * Gives user ext a new PBX password; registrations and calls from then on need it.
     */
    public static void setPassword(String ext, String password) {
        users.setProperty(ext, password);
    }

    /**
     * Forgets ring times and received DTMF, and takes the users' passwords from the file again.
     */
    public static void reset() {
        synchronized (LOCK) {
            ringTimes.clear();
            dtmfLog.clear();
            endCodes.clear();
            users = loadUsers();
        }
    }

    /**
     * Waits until the worker has nothing left to run (timers included), at most timeoutMs.
     * Returns false on timeout, or when called on the worker itself.
     */
    public static boolean awaitIdle(long timeoutMs) {
        if (Thread.currentThread() == workerThread) {
            return false;
        }
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (IDLE) {
            while (!tasks.isEmpty()) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return false;
                }
                try {
                    IDLE.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean awaitIdle() {
        return awaitIdle(5000);
    }

    // ---- the model ----------------------------------------------------------------------------

    static final class Session {
        final int id;
        final String callIdString = UUID.randomUUID().toString();
        final pjsip_role_e role;
        final Account account;
        final String ext;
        final String localUri;
        final String remoteUri;
        final long startMs = System.currentTimeMillis();
        Call call;
        pjsip_inv_state state = pjsip_inv_state.PJSIP_INV_STATE_NULL;
        pjsip_status_code lastCode = pjsip_status_code.PJSIP_SC_NULL;
        String lastReason = "";
        long connectMs;
        long endMs;
        // null while the call has no audio medium
        pjsua_call_media_status media;
        Task ringTimer;

        // Called with LOCK held.
        Session(pjsip_role_e role, Account account, String ext, String localUri, String remoteUri) {
            this.id = nextCallId++;
            this.role = role;
            this.account = account;
            this.ext = ext;
            this.localUri = localUri;
            this.remoteUri = remoteUri;
            sessions.put(id, this);
        }

        int port() {
            return id + 1;
        }
    }

    private static final class Outcome {
        final pjsip_status_code code;
        final String user;

        Outcome(pjsip_status_code code, String user) {
            this.code = code;
            this.user = user;
        }
    }

    private static final class Task implements Runnable {
        final Runnable body;
        final int gen;
        ScheduledFuture<?> future;
        boolean finished;

        Task(Runnable body, int gen) {
            this.body = body;
            this.gen = gen;
        }

        @Override
        public void run() {
            try {
                boolean live;
                synchronized (LOCK) {
                    live = gen == generation;
                }
                if (live) {
                    body.run();
                }
            } catch (Throwable t) {
                t.printStackTrace();
            } finally {
                finish();
            }
        }

        void cancel() {
            ScheduledFuture<?> f;
            synchronized (IDLE) {
                f = future;
            }
            if (f != null && f.cancel(false)) {
                finish();
            }
        }

        void finish() {
            synchronized (IDLE) {
                if (!finished) {
                    finished = true;
                    tasks.remove(this);
                    IDLE.notifyAll();
                }
            }
        }
    }

    private static Task post(long delayMs, Runnable body) {
        int gen;
        synchronized (LOCK) {
            gen = generation;
        }
        Task t = new Task(body, gen);
        synchronized (IDLE) {
            tasks.add(t);
            t.future = worker.schedule(t, delayMs, TimeUnit.MILLISECONDS);
        }
        return t;
    }

    /**
     * The endpoint is destroyed: calls, registrations and pending work end without callbacks.
     */
    static void shutdown() {
        List<Task> pending;
        synchronized (LOCK) {
            generation++;
            sessions.clear();
            registrations.clear();
            connections.clear();
            for (Account a : accounts) {
                a.deleted = true;
                a.registered = false;
            }
            accounts.clear();
        }
        synchronized (IDLE) {
            pending = new ArrayList<Task>(tasks);
        }
        for (Task t : pending) {
            t.cancel();
        }
    }

    private static Properties loadUsers() {
        Properties p = new Properties();
        InputStream in = Pbx.class.getResourceAsStream("pbx-users.properties");
        if (in != null) {
            try {
                p.load(in);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        return p;
    }

    // ---- accounts -----------------------------------------------------------------------------

    static void addAccount(Account acc) {
        synchronized (LOCK) {
            accounts.add(acc);
        }
    }

    static void removeAccount(Account acc) {
        synchronized (LOCK) {
            acc.deleted = true;
            acc.registered = false;
            accounts.remove(acc);
            registrations.values().remove(acc);
        }
    }

    static void reRegisterAll() {
        // Runs in turn with the requests made before it, so an account un-registered just before
        // the change stays off; only accounts registered then renew.
        post(0, new Runnable() {
            @Override
            public void run() {
                List<Account> list;
                synchronized (LOCK) {
                    list = new ArrayList<Account>(registrations.values());
                }
                for (Account a : list) {
                    register(a, true);
                }
            }
        });
    }

    /**
     * REGISTER (renew) or un-REGISTER at the registrar; the answer goes to onRegState.
     */
    static void register(final Account acc, final boolean renew) {
        post(0, new Runnable() {
            @Override
            public void run() {
                Outcome o = authorize(acc, acc.registrarUri);
                int expiration = renew ? (int) acc.regTimeoutSec : 0;
                synchronized (LOCK) {
                    if (acc.deleted) {
                        return;
                    }
                    Iterator<Account> it = registrations.values().iterator();
                    while (it.hasNext()) {
                        if (it.next() == acc) {
                            it.remove();
                        }
                    }
                    acc.registered = renew && o.code == pjsip_status_code.PJSIP_SC_OK;
                    if (acc.registered) {
                        registrations.put(o.user, acc);
                    }
                }
                String reason = reasonOf(o.code);
                Endpoint.logRunning(4, "pjsua_acc", (renew ? "Registration" : "Unregistration") + " of "
                        + acc.idUri + ": " + o.code.swigValue() + " " + reason);
                try {
                    acc.onRegState(new OnRegStateParam(o.code, reason, expiration));
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        });
    }

    /**
     * Whether a request of acc to target gets through: the route (first proxy, else target) and
     * the target must be on this machine over a created transport, and a credential must match
     * a PBX user.
     */
    private static Outcome authorize(Account acc, String target) {
        String route = acc.proxies.isEmpty() ? target : acc.proxies.get(0);
        if (!onThisMachine(target) || !onThisMachine(route)) {
            return new Outcome(pjsip_status_code.PJSIP_SC_REQUEST_TIMEOUT, null);
        }
        Endpoint ep = Endpoint.running();
        pjsip_transport_type_e tp = transportOf(route);
        if (ep == null || tp == null || !ep.hasTransport(tp)) {
            return new Outcome(pjsip_status_code.PJSIP_SC_SERVICE_UNAVAILABLE, null);
        }
        if (acc.creds.isEmpty()) {
            return new Outcome(pjsip_status_code.PJSIP_SC_UNAUTHORIZED, null);
        }
        for (AuthCredInfo c : acc.creds) {
            String password = users.getProperty(c.getUsername());
            if (password != null && c.getDataType() == 0 && password.equals(c.getData())) {
                return new Outcome(pjsip_status_code.PJSIP_SC_OK, c.getUsername());
            }
        }
        return new Outcome(pjsip_status_code.PJSIP_SC_FORBIDDEN, null);
    }

    // ---- calls --------------------------------------------------------------------------------

    /**
     * Binds call to the incoming call with that id, if there is one.
     */
    static void bind(Call call, int callId) {
        synchronized (LOCK) {
            Session s = sessions.get(callId);
            if (s != null && s.role == pjsip_role_e.PJSIP_ROLE_UAS && current(s)) {
                s.call = call;
                call.session = s;
            }
        }
    }

    static void unbind(Call call) {
        final Session s;
        synchronized (LOCK) {
            call.deleted = true;
            s = call.session;
            if (s == null) {
                return;
            }
            if (s.call == call) {
                s.call = null;
            }
            if (!current(s)) {
                return;
            }
        }
        post(0, new Runnable() {
            @Override
            public void run() {
                hangupNow(s, true, pjsip_status_code.PJSIP_SC_NULL);
            }
        });
    }

    static void makeCall(final Call call, final String dstUri) {
        final String ext = userOf(dstUri);
        if (ext == null) {
            throw new IllegalArgumentException("Invalid URI: " + dstUri);
        }
        if (Endpoint.running() == null) {
            throw new IllegalStateException("Library not started");
        }
        final Session s;
        synchronized (LOCK) {
            Account acc = call.account;
            if (acc == null || !acc.created || acc.deleted) {
                throw new IllegalStateException("Invalid account");
            }
            if (call.session != null || call.deleted) {
                throw new IllegalStateException("Call object already used");
            }
            s = new Session(pjsip_role_e.PJSIP_ROLE_UAC, acc, ext, acc.idUri, dstUri);
            s.state = pjsip_inv_state.PJSIP_INV_STATE_CALLING;
            s.call = call;
            call.id = s.id;
            call.session = s;
        }
        post(0, new Runnable() {
            @Override
            public void run() {
                Endpoint.logRunning(4, "pjsua_call", "Call " + s.id + " to " + dstUri);
                deliver(s, false);
            }
        });
        // The PBX's answer comes back over the network, a round trip after the INVITE went out.
        post(NETWORK_DELAY, new Runnable() {
            @Override
            public void run() {
                Outcome o = authorize(s.account, dstUri);
                if (o.code != pjsip_status_code.PJSIP_SC_OK) {
                    end(s, o.code, reasonOf(o.code));
                    return;
                }
                if (users.getProperty(ext) == null) {
                    end(s, pjsip_status_code.PJSIP_SC_NOT_FOUND, reasonOf(pjsip_status_code.PJSIP_SC_NOT_FOUND));
                    return;
                }
                synchronized (LOCK) {
                    if (!current(s) || s.state != pjsip_inv_state.PJSIP_INV_STATE_CALLING) {
                        return;
                    }
                    setState(s, pjsip_inv_state.PJSIP_INV_STATE_EARLY, pjsip_status_code.PJSIP_SC_RINGING);
                    Long ring = ringTimes.get(ext);
                    long ms = ring == null ? DEFAULT_RING_TIME : ring;
                    if (ms >= 0) {
                        s.ringTimer = post(ms, new Runnable() {
                            @Override
                            public void run() {
                                confirm(s);
                            }
                        });
                    }
                }
                deliver(s, false);
            }
        });
    }

    static void answerCall(Call call, pjsip_status_code code) {
        final Session s = liveSession(call);
        final pjsip_status_code c = code == null || code == pjsip_status_code.PJSIP_SC_NULL ? pjsip_status_code.PJSIP_SC_OK : code;
        synchronized (LOCK) {
            if (s.role != pjsip_role_e.PJSIP_ROLE_UAS) {
                throw new IllegalStateException("answer: call " + s.id + " is not incoming");
            }
            if (s.state == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
                throw new IllegalStateException("answer: call " + s.id + " already answered");
            }
        }
        post(0, new Runnable() {
            @Override
            public void run() {
                int n = c.swigValue();
                if (n < 200) {
                    synchronized (LOCK) {
                        if (!current(s) || s.state == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
                            return;
                        }
                        setState(s, pjsip_inv_state.PJSIP_INV_STATE_EARLY, c);
                    }
                    deliver(s, false);
                } else if (n < 300) {
                    confirm(s);
                } else {
                    end(s, c, reasonOf(c));
                }
            }
        });
    }

    static void hangupCall(Call call, final pjsip_status_code code) {
        final Session s = liveSession(call);
        post(0, new Runnable() {
            @Override
            public void run() {
                hangupNow(s, true, code);
            }
        });
    }

    // On the worker: the app's side (byApp) or the far end hangs up: BYE once answered, CANCEL
    // (487) from the caller, else the called side rejects with code (603 when none).
    private static void hangupNow(Session s, boolean byApp, pjsip_status_code code) {
        pjsip_inv_state st;
        synchronized (LOCK) {
            if (!current(s)) {
                return;
            }
            st = s.state;
        }
        if (st == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
            end(s, pjsip_status_code.PJSIP_SC_OK, "Normal call clearing");
        } else if ((s.role == pjsip_role_e.PJSIP_ROLE_UAC) == byApp) {
            end(s, pjsip_status_code.PJSIP_SC_REQUEST_TERMINATED, reasonOf(pjsip_status_code.PJSIP_SC_REQUEST_TERMINATED));
        } else {
            pjsip_status_code c = code == null || code.swigValue() < 300 ? pjsip_status_code.PJSIP_SC_DECLINE : code;
            end(s, c, reasonOf(c));
        }
    }

    static void holdCall(Call call) {
        final Session s = confirmedSession(call);
        post(0, new Runnable() {
            @Override
            public void run() {
                synchronized (LOCK) {
                    if (!current(s) || s.media == null) {
                        return;
                    }
                    s.media = pjsua_call_media_status.PJSUA_CALL_MEDIA_LOCAL_HOLD;
                }
                deliver(s, true);
            }
        });
    }

    static void reinviteCall(Call call, final boolean unhold) {
        final Session s = confirmedSession(call);
        post(0, new Runnable() {
            @Override
            public void run() {
                synchronized (LOCK) {
                    if (!current(s) || s.media == null) {
                        return;
                    }
                    if (unhold) {
                        s.media = pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE;
                    }
                }
                deliver(s, true);
            }
        });
    }

    /**
     * The far party accepts a transfer to a PBX extension and leaves this call; to anything else
     * the transfer fails and the call stays.
     */
    static void xferCall(Call call, String dest) {
        final Session s = confirmedSession(call);
        final String target = userOf(dest);
        if (target == null) {
            throw new IllegalArgumentException("Invalid URI: " + dest);
        }
        post(0, new Runnable() {
            @Override
            public void run() {
                if (users.getProperty(target) != null) {
                    end(s, pjsip_status_code.PJSIP_SC_OK, "Normal call clearing");
                }
            }
        });
    }

    static void sendDtmf(Call call, final String digits, final pjsua_dtmf_method method) {
        final Session s = confirmedSession(call);
        if (digits == null || !digits.matches("[0-9A-Da-d*#]+")) {
            throw new IllegalArgumentException("Invalid DTMF digits: " + digits);
        }
        synchronized (LOCK) {
            if (s.media == null) {
                throw new IllegalStateException("Call " + s.id + " has no audio");
            }
        }
        post(0, new Runnable() {
            @Override
            public void run() {
                synchronized (LOCK) {
                    if (!current(s)) {
                        return;
                    }
                    List<Dtmf> list = dtmfLog.get(s.ext);
                    if (list == null) {
                        list = new ArrayList<Dtmf>();
                        dtmfLog.put(s.ext, list);
                    }
                    list.add(new Dtmf(digits, method));
                }
                Endpoint.logRunning(4, "pjsua_call", "Call " + s.id + ": DTMF " + digits + " sent (" + method + ")");
            }
        });
    }

    static boolean isActive(Call call) {
        synchronized (LOCK) {
            Session s = call.session;
            return s != null && current(s);
        }
    }

    static CallInfo info(Call call) {
        synchronized (LOCK) {
            Session s = call.session;
            if (s == null || sessions.get(s.id) != s) {
                throw new IllegalStateException("Invalid call " + call.id);
            }
            long now = s.endMs != 0 ? s.endMs : System.currentTimeMillis();
            CallMediaInfoVector media = new CallMediaInfoVector();
            if (s.media != null) {
                media.add(new CallMediaInfo(0, pjmedia_type.PJMEDIA_TYPE_AUDIO, s.media));
            }
            return new CallInfo(s.id, s.role, s.localUri, s.remoteUri, s.callIdString, s.state,
                    stateText(s.state), s.lastCode, s.lastReason,
                    new TimeVal(s.connectMs == 0 ? 0 : now - s.connectMs), new TimeVal(now - s.startMs), media);
        }
    }

    static Media media(Call call, int index) {
        synchronized (LOCK) {
            Session s = call.session;
            if (s == null || !current(s) || index != 0 || s.media == null) {
                return null;
            }
            return new AudioMedia(s.port());
        }
    }

    static String dump(Call call, boolean withMedia, String indent) {
        CallInfo ci = info(call);
        StringBuilder sb = new StringBuilder();
        sb.append(indent).append("Call ").append(ci.getId()).append(": ")
                .append(ci.getRole() == pjsip_role_e.PJSIP_ROLE_UAC ? "outgoing" : "incoming").append(", ")
                .append(ci.getStateText()).append(", last ").append(ci.getLastStatusCode().swigValue())
                .append(" ").append(ci.getLastReason()).append('\n');
        sb.append(indent).append("  Call-ID: ").append(ci.getCallIdString()).append('\n');
        sb.append(indent).append("  From: ").append(ci.getLocalUri()).append('\n');
        sb.append(indent).append("  To: ").append(ci.getRemoteUri()).append('\n');
        sb.append(indent).append("  Connected: ").append(ci.getConnectDuration().getSec()).append(" s, total ")
                .append(ci.getTotalDuration().getSec()).append(" s");
        if (withMedia) {
            for (int i = 0; i < ci.getMedia().size(); i++) {
                CallMediaInfo m = ci.getMedia().get(i);
                sb.append('\n').append(indent).append("  #").append(m.getIndex()).append(" audio ").append(m.getStatus());
            }
        }
        return sb.toString();
    }

    // ---- audio connections --------------------------------------------------------------------

    static void connect(int source, int sink) {
        synchronized (LOCK) {
            if (!portExists(source) || !portExists(sink)) {
                throw new IllegalArgumentException("Invalid conference port " + source + " -> " + sink);
            }
            connections.add(key(source, sink));
        }
    }

    static void disconnect(int source, int sink) {
        synchronized (LOCK) {
            connections.remove(key(source, sink));
        }
    }

    private static boolean portExists(int port) {
        if (port == SOUND_DEVICE_PORT) {
            return Endpoint.running() != null;
        }
        Session s = sessions.get(port - 1);
        return s != null && current(s) && s.media != null;
    }

    private static long key(int source, int sink) {
        return ((long) source << 32) | (sink & 0xffffffffL);
    }

    // ---- helpers ------------------------------------------------------------------------------

    // With LOCK held: the session is known and not ended.
    private static boolean current(Session s) {
        return sessions.get(s.id) == s && s.state != pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED;
    }

    private static Session liveSession(Call call) {
        synchronized (LOCK) {
            Session s = call.session;
            if (s == null || !current(s)) {
                throw new IllegalStateException("Invalid call " + call.id);
            }
            return s;
        }
    }

    private static Session confirmedSession(Call call) {
        synchronized (LOCK) {
            Session s = liveSession(call);
            if (s.state != pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
                throw new IllegalStateException("Call " + s.id + " is not answered");
            }
            return s;
        }
    }

    // The extension's latest call that has not ended.
    private static Session latestCall(String ext) {
        synchronized (LOCK) {
            Session latest = null;
            for (Session s : sessions.values()) {
                if (s.ext.equals(ext) && current(s) && (latest == null || s.id > latest.id)) {
                    latest = s;
                }
            }
            return latest;
        }
    }

    private static void setState(Session s, pjsip_inv_state state, pjsip_status_code code) {
        s.state = state;
        s.lastCode = code;
        s.lastReason = reasonOf(code);
    }

    // On the worker: the call is answered, with one active audio medium.
    private static void confirm(Session s) {
        synchronized (LOCK) {
            if (!current(s) || (s.state != pjsip_inv_state.PJSIP_INV_STATE_EARLY
                    && s.state != pjsip_inv_state.PJSIP_INV_STATE_INCOMING)) {
                return;
            }
            setState(s, pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED, pjsip_status_code.PJSIP_SC_OK);
            s.connectMs = System.currentTimeMillis();
            s.media = pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE;
            s.ringTimer = null;
        }
        Endpoint.logRunning(4, "pjsua_call", "Call " + s.id + " confirmed");
        deliver(s, false);
        deliver(s, true);
    }

    // On the worker: the call ends; after its last state callback the call is gone.
    private static void end(Session s, pjsip_status_code code, String reason) {
        synchronized (LOCK) {
            if (!current(s)) {
                return;
            }
            s.state = pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED;
            s.lastCode = code;
            endCodes.put(s.ext, code);
            s.lastReason = reason;
            s.endMs = System.currentTimeMillis();
            s.media = null;
            if (s.ringTimer != null) {
                s.ringTimer.cancel();
                s.ringTimer = null;
            }
            Iterator<Long> it = connections.iterator();
            while (it.hasNext()) {
                long k = it.next();
                if ((int) (k >>> 32) == s.port() || (int) k == s.port()) {
                    it.remove();
                }
            }
        }
        Endpoint.logRunning(4, "pjsua_call", "Call " + s.id + " disconnected: " + code.swigValue() + " " + reason);
        deliver(s, false);
        synchronized (LOCK) {
            if (sessions.get(s.id) == s) {
                sessions.remove(s.id);
            }
        }
    }

    /**
     * Tells the session's Call of a new call state, or with media true, of a media change.
     */
    private static void deliver(Session s, boolean media) {
        Call c;
        synchronized (LOCK) {
            c = s.call;
        }
        if (c != null) {
            try {
                if (media) {
                    c.onCallMediaState(new OnCallMediaStateParam());
                } else {
                    c.onCallState(new OnCallStateParam());
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    private static String stateText(pjsip_inv_state state) {
        return state.toString().substring("PJSIP_INV_STATE_".length());
    }

    static String reasonOf(pjsip_status_code code) {
        switch (code.swigValue()) {
            case 100: return "Trying";
            case 180: return "Ringing";
            case 183: return "Session Progress";
            case 200: return "OK";
            case 401: return "Unauthorized";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 408: return "Request Timeout";
            case 486: return "Busy Here";
            case 487: return "Request Terminated";
            case 500: return "Server Internal Error";
            case 503: return "Service Unavailable";
            case 603: return "Decline";
            default: return "";
        }
    }

    // "sip:101@host:5060;transport=tcp" or "Name <sip:...>" -> the part after the scheme,
    // without brackets, parameters and headers.
    private static String addressOf(String uri) {
        if (uri == null) {
            return null;
        }
        String address = uri.trim();
        int lt = address.indexOf('<');
        if (lt >= 0) {
            int gt = address.indexOf('>', lt);
            address = gt > lt ? address.substring(lt + 1, gt) : address.substring(lt + 1);
        }
        String lower = address.toLowerCase(Locale.US);
        if (lower.startsWith("sip:")) {
            address = address.substring(4);
        } else if (lower.startsWith("sips:")) {
            address = address.substring(5);
        } else {
            return null;
        }
        int cut = address.length();
        for (char ch : new char[]{';', '?'}) {
            int i = address.indexOf(ch);
            if (i >= 0 && i < cut) {
                cut = i;
            }
        }
        return address.substring(0, cut);
    }

    // The user part (extension) of a SIP URI, or null.
    private static String userOf(String uri) {
        String address = addressOf(uri);
        if (address == null) {
            return null;
        }
        int at = address.lastIndexOf('@');
        if (at <= 0) {
            return null;
        }
        String user = address.substring(0, at);
        int colon = user.indexOf(':');
        return colon >= 0 ? user.substring(0, colon) : user;
    }

    // host[:port] of a SIP URI, or "".
    private static String hostPortOf(String uri) {
        String address = addressOf(uri);
        if (address == null) {
            return "";
        }
        return address.substring(address.lastIndexOf('@') + 1);
    }

    private static String hostOf(String uri) {
        String hp = hostPortOf(uri);
        if (hp.startsWith("[")) {
            int end = hp.indexOf(']');
            return end > 0 ? hp.substring(1, end) : "";
        }
        int colon = hp.indexOf(':');
        if (colon >= 0 && colon == hp.lastIndexOf(':')) {
            return hp.substring(0, colon);
        }
        return hp;
    }

    // The registrar or proxy must be this machine.
    private static boolean onThisMachine(String uri) {
        String host = hostOf(uri);
        if (host.isEmpty()) {
            return false;
        }
        try {
            return InetAddress.getByName(host).isLoopbackAddress();
        } catch (Exception e) {
            return false;
        }
    }

    private static pjsip_transport_type_e transportOf(String uri) {
        String lower = uri.toLowerCase(Locale.US);
        if (lower.startsWith("sips:") || lower.contains("<sips:")) {
            return pjsip_transport_type_e.PJSIP_TRANSPORT_TLS;
        }
        int i = lower.indexOf(";transport=");
        if (i < 0) {
            return pjsip_transport_type_e.PJSIP_TRANSPORT_UDP;
        }
        String transport = lower.substring(i + ";transport=".length()).split("[;>?]")[0];
        if (transport.equals("udp")) {
            return pjsip_transport_type_e.PJSIP_TRANSPORT_UDP;
        } else if (transport.equals("tcp")) {
            return pjsip_transport_type_e.PJSIP_TRANSPORT_TCP;
        } else if (transport.equals("tls")) {
            return pjsip_transport_type_e.PJSIP_TRANSPORT_TLS;
        }
        return null;
    }
}
