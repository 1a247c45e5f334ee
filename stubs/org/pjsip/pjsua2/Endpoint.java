/*
 * Stands in for pjsip's pjsua2 native library (not served here): the endpoint, the one library
 * instance per process. It keeps the transports, the codec table and the log settings; the SIP
 * traffic itself goes to the in-process PBX model (Pbx). No network, no audio.
 */
package org.pjsip.pjsua2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class Endpoint {
    private static Endpoint instance;

    private boolean created;
    private boolean initialized;
    private boolean started;
    private LogConfig logConfig = new LogConfig();
    private final Set<pjsip_transport_type_e> transports = new HashSet<pjsip_transport_type_e>();
    private final Map<String, Short> codecs = new LinkedHashMap<String, Short>();
    private final Set<Thread> threads = new HashSet<Thread>();
    private final AudDevManager audDevManager = new AudDevManager();
    private final VidDevManager vidDevManager = new VidDevManager();

    public Endpoint() {
        synchronized (Pbx.LOCK) {
            if (instance != null) {
                throw new IllegalStateException("Endpoint instance already exists");
            }
            instance = this;
        }
        codecs.put("opus/48000/2", (short) 128);
        codecs.put("G722/16000/1", (short) 128);
        codecs.put("speex/8000/1", (short) 128);
        codecs.put("GSM/8000/1", (short) 128);
        codecs.put("PCMU/8000/1", (short) 128);
        codecs.put("PCMA/8000/1", (short) 128);
    }

    /**
     * The started endpoint, or null.
     */
    static Endpoint running() {
        synchronized (Pbx.LOCK) {
            return instance != null && instance.started ? instance : null;
        }
    }

    public void libCreate() {
        synchronized (Pbx.LOCK) {
            if (instance != this || created) {
                throw new IllegalStateException("libCreate: invalid state");
            }
            created = true;
            threads.add(Thread.currentThread());
        }
    }

    public void libInit(EpConfig prmEpConfig) {
        synchronized (Pbx.LOCK) {
            if (!created || initialized) {
                throw new IllegalStateException("libInit: invalid state");
            }
            logConfig = prmEpConfig.getLogConfig();
            initialized = true;
        }
    }

    /**
     * Returns the transport id. Only UDP, TCP and TLS exist.
     */
    public int transportCreate(pjsip_transport_type_e type, TransportConfig cfg) {
        synchronized (Pbx.LOCK) {
            if (!initialized) {
                throw new IllegalStateException("transportCreate: library not initialized");
            }
            // Unlike pjsua2, which allows several transports of one type on different ports and
            // numbers them in creation order, this stub refuses a second transport of the same
            // type, ignores cfg, and returns the type's enum value as the id.
            if (!transports.add(type)) {
                throw new IllegalStateException("transportCreate: " + type + " already exists");
            }
            return type.swigValue();
        }
    }

    public void libStart() {
        synchronized (Pbx.LOCK) {
            if (!initialized) {
                throw new IllegalStateException("libStart: library not initialized");
            }
            started = true;
        }
        log(4, "pjsua", "Library started");
    }

    /**
     * Ends every call and registration without callbacks and stops the library.
     */
    public void libDestroy() {
        synchronized (Pbx.LOCK) {
            if (instance != this) {
                return;
            }
            started = false;
            Pbx.shutdown();
            instance = null;
        }
    }

    public void delete() {
        libDestroy();
    }

    public void libRegisterThread(String name) {
        synchronized (Pbx.LOCK) {
            // The name is ignored here; this stub only records the calling thread.
            threads.add(Thread.currentThread());
        }
    }

    public boolean libIsThreadRegistered() {
        synchronized (Pbx.LOCK) {
            return threads.contains(Thread.currentThread());
        }
    }

    /**
     * After a network change every account that is registered registers again.
     */
    public void handleIpChange(IpChangeParam param) {
        if (running() != this) {
            throw new IllegalStateException("handleIpChange: library not started");
        }
        // This stub only re-registers accounts; pjsua2 also restarts the transports and can hang
        // up or re-INVITE calls after an IP change, but here calls are left untouched.
        Pbx.reRegisterAll();
    }

    boolean hasTransport(pjsip_transport_type_e type) {
        synchronized (Pbx.LOCK) {
            return transports.contains(type);
        }
    }

    /**
     * The codecs, highest priority first.
     */
    public CodecInfoVector codecEnum() {
        List<Map.Entry<String, Short>> list;
        synchronized (Pbx.LOCK) {
            list = new ArrayList<Map.Entry<String, Short>>(codecs.entrySet());
        }
        Collections.sort(list, new Comparator<Map.Entry<String, Short>>() {
            @Override
            public int compare(Map.Entry<String, Short> a, Map.Entry<String, Short> b) {
                return b.getValue() - a.getValue();
            }
        });
        CodecInfoVector v = new CodecInfoVector();
        for (Map.Entry<String, Short> e : list) {
            v.add(new CodecInfo(e.getKey(), e.getValue(), ""));
        }
        return v;
    }

    /**
     * Sets the priority of every codec whose id starts with codecId (case ignored), e.g.
     * "PCMU/8000" or "PCMU". Priority 0 disables a codec.
     */
    public void codecSetPriority(String codecId, short priority) {
        if (priority < 0 || priority > 255) {
            throw new IllegalArgumentException("codecSetPriority: bad priority " + priority);
        }
        String prefix = codecId.toLowerCase(Locale.US);
        boolean found = false;
        synchronized (Pbx.LOCK) {
            for (Map.Entry<String, Short> e : codecs.entrySet()) {
                if (e.getKey().toLowerCase(Locale.US).startsWith(prefix)) {
                    e.setValue(priority);
                    found = true;
                }
            }
        }
        if (!found) {
            throw new IllegalArgumentException("codecSetPriority: no codec " + codecId);
        }
    }

    public void utilLogWrite(int prmLevel, String prmSender, String prmMsg) {
        log(prmLevel, prmSender, prmMsg);
    }

    public AudDevManager audDevManager() {
        return audDevManager;
    }

    public VidDevManager vidDevManager() {
        return vidDevManager;
    }

    /**
     * Hands a line to the log writer when its level is within the console level.
     */
    void log(int level, String sender, String msg) {
        LogWriter writer;
        synchronized (Pbx.LOCK) {
            writer = logConfig.getWriter();
            if (writer == null || level > logConfig.getConsoleLevel()) {
                return;
            }
        }
        String time = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date());
        writer.write(new LogEntry(time + " " + sender + " " + msg));
    }

    static void logRunning(int level, String sender, String msg) {
        Endpoint ep = running();
        if (ep != null) {
            ep.log(level, sender, msg);
        }
    }
}
