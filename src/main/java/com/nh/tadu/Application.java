/*
 * Application singleton that turns pjsua2 callbacks into work on the main thread and owns the
 * audio, ringing, wake lock, notifications and preference access shared by one SIP call at a time.
 * The notify* methods run on the SIP worker threads. Each one wraps its event in a Message for the
 * handler, and handleMessage then applies it on the main thread: it rejects or rings incoming
 * calls, routes audio once media starts, cleans up on disconnect and passes events to the
 * listeners registered by class. The static currentCall, together with the ringing, audio-focus
 * and wake-lock state, is shared by all of these steps. The constructor builds only in-memory
 * structures, and onCreate sets up the preferences, system services and MyApp that most other
 * methods depend on.
 */
package com.nh.tadu;

import android.Manifest;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nh.LogManager;
import com.nh.tadu.SharePrefs.TaldazoPref;
import com.nh.tadu.utils.ContactImageDownloader;
import com.nh.tadu.SharePrefs.DefaultPref;
import com.nh.tadu.SharePrefs.FirebasePref;
import com.nh.tadu.api.Exclude;
import com.nh.tadu.chatbackground.MyFileManager;
import com.nh.tadu.databases.manager.RawContactManager;
import com.nh.tadu.firebase.AlarmReceiver;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nh.tadu.listeners.BaseManagerInterface;
import com.nh.tadu.listeners.BaseUIListener;
import com.nh.tadu.listeners.CallStateChangeUIListener;
import com.nh.tadu.listeners.OnLoadListener;
import com.nh.tadu.listeners.RegisterStateChangeListener;
import com.nh.tadu.pjsip.CallService;
import com.nh.tadu.pjsip.CallerInfo;
import com.nh.tadu.pjsip.MSG_TYPE;
import com.nh.tadu.pjsip.MyAccount;
import com.nh.tadu.pjsip.MyAppObserver;
import com.nh.tadu.pjsip.MyBuddy;
import com.nh.tadu.pjsip.MyCall;
import com.nh.tadu.utils.TaldazoStringUtils;
import com.nh.tadu.utils.TaldazoUtils;
import com.nh.tadu.utils.CurrencyUtils;
import com.nh.tadu.utils.TaskHelper;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONArray;
import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsip_role_e;
import org.pjsip.pjsua2.pjsip_status_code;

/**
 * The main Application singleton class. It is responsible for starting
 * up MyApp. It also provides application-wide services for other
 * activities, e.g:
 * - provides event propagation from pjsua worker thread to UI thread
 * - holds the current MyAccount and MyCall
 * - ringtone
 */
public class Application extends MultiDexApplication implements MyAppObserver, Handler.Callback {
    public int flagOutgoingCall = 0;
    public static MyAccount account;
    private DefaultPref defaultPref;
    private TaldazoPref taldazoPref;
    /**
     * The one call being handled. It is set when an incoming call is accepted for ringing and
     * cleared on disconnect. While it is non-null, any further incoming call is rejected as busy,
     * and state events for other call ids are dropped.
     */
    public static MyCall currentCall = null;
    public static final int SDK_INT = android.os.Build.VERSION.SDK_INT;
    /**
     * A single daemon thread at minimum priority, so submitted tasks run one at a time in
     * submission order and never keep the process alive on their own.
     */
    private final ExecutorService backgroundExecutor;
    public boolean isVideoCall;
    /**
     * Maps each listener interface to a mutable ArrayList that getOrCreateUIListenerList creates
     * on first use. getUIListeners only hands out read-only views of these lists.
     */
    private Map<Class<? extends BaseUIListener>, Collection<? extends BaseUIListener>> uiListenerCollections;
    /**
     * Caches a filtered, read-only view of managers for each queried class. A view is built once,
     * so a manager added with addManager after its class was first queried never appears in that
     * cached view.
     */
    private Map<Class<? extends BaseManagerInterface>, Collection<? extends BaseManagerInterface>> managerCollections;
    /**
     * Every object passed to addManager, kept in registration order. onLoad calls the managers in
     * this order.
     */
    private final ArrayList<Object> managers;
    /**
     * Set in the constructor, so getInstance works from construction onward. Fields such as the
     * preference wrappers and system services stay null until onCreate has run.
     */
    private static Application instance;
    private AudioManager audioManager;
    /**
     * Shared by grantAudioFocus and requestAudioFocus, so focus is requested at most once until
     * disableAudioFocus clears the flag. disableAudioFocus abandons focus only while the flag is
     * set.
     */
    private boolean audioFocusGranted;
    private Vibrator vibrator;
    private MediaPlayer ringtonePlayer;
    /**
     * True from startRinging until stopRinging. It is set even when the ringtone player failed to
     * start, so the later cleanup still resets the audio mode.
     */
    private boolean ringing;
    /**
     * Created at the end of onCreate. handleMessage forwards network changes to it.
     */
    public static MyApp app;

    public double rate = 0;
    /**
     * Tone generator on the voice-call stream at volume 70, created in onCreate. It stays null if
     * the constructor throws.
     */
    public ToneGenerator dtmfGenerator;
    /**
     * Created with this class as its callback, so every Message sent to it lands in handleMessage.
     * The no-argument Handler constructor binds to the looper of the thread that constructs the
     * Application, which is the main thread.
     */
    private final Handler handler;
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    private NotificationManager notificationManager;
    /**
     * The proximity wake lock turns the screen off while the phone is held near the face. onCreate
     * may overwrite this value through reflection before the lock is created.
     */
    private int wakeLockFlag = PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK;
    public MyFileManager thumbFile;
    private boolean addressValidForPromo;

    /**
     * Runs before attachBaseContext and onCreate, so only plain objects are built here and no
     * Context service is touched.
     */
    public Application() {
        super();
        instance = this;
        uiListenerCollections = new HashMap<Class<? extends BaseUIListener>, Collection<? extends BaseUIListener>>();
        managerCollections = new HashMap<Class<? extends BaseManagerInterface>, Collection<? extends BaseManagerInterface>>();
        managers = new ArrayList<Object>();
        handler = new Handler(this);
        // A custom factory names the thread and makes it a daemon at minimum priority. Without it
        // the executor would use normal-priority, non-daemon threads.
        backgroundExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thr = new Thread(r, "Background executor service");
                thr.setPriority(Thread.MIN_PRIORITY);
                thr.setDaemon(true);
                return thr;
            }
        });
    }

    /**
     * Built lazily by getGson and static, so every caller shares one configured instance.
     */
    private static Gson gson;

    /**
     * Parses each entry of the countries_list resource and stores the country code under the flag
     * key in the TaldazoPref preferences, which getCountryPhoneCode later reads. An entry such as
     * "Viet Nam (+84) [VN]" gives the name "Viet Nam ", the code "84" (the +2 skips the "(" and
     * the character after it) and the flag "VN". An entry without "(", ")", "[" or "]" makes
     * substring throw, and the exception propagates out of onLoad.
     */
    private void saveCountryCodes() {
        // Saving country code
        String[] countries = this.getListCountry();
        for (int i = 0; i < countries.length; i++) {
            String country = countries[i];
            String countryName = country.substring(0, country.lastIndexOf("("));
            String countryCode = country.substring(country.lastIndexOf("(") + 2, country.lastIndexOf(")"));
            String roundFlag = country.substring(country.lastIndexOf("[") + 1, country.lastIndexOf("]"));
            taldazoPref.pref.edit().putString(roundFlag, countryCode).apply();
        }
    }

    /**
     * The unchecked cast holds because addUIListener and removeUIListener only ever store a
     * Collection<T> under Class<T>. A missing entry becomes an empty list, so the result is never
     * null.
     */
    private <T extends BaseUIListener> Collection<T> getOrCreateUIListenerList(final Class<T> clazz) {
        Collection<T> result = (Collection<T>) uiListenerCollections.get(clazz);
        if (result == null) {
            result = new ArrayList<T>();
            uiListenerCollections.put(clazz, result);
        }
        return result;
    }

    /**
     * The icon chooses the branch: conference and in-call icons open TaldazoActivity, incoming
     * opens IncomingCallActivity, outgoing opens InCallActivity, and missed calls and anything
     * else open SplashActivity.
     */
    public static Notification createInCallNotification(Context context, String title, String message, int icon,
                                                        String userName) {
        Notification notification = null;
        Intent notificationIntent = null;


        // A broadcast to NotificationRejectReceiver, used both for the end action and as the
        // delete intent.
        Intent dropCall = new Intent(context, NotificationRejectReceiver.class);

        // Request code 0 and flags 0 make every notification share the same PendingIntent for this
        // receiver, since the intent never differs between calls.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, dropCall, 0);

        // The four conf_ icons mark a call in progress and take the else branch at the end of this
        // method. Every other icon is handled in this inner block.
        if (icon != R.drawable.conf_unhook && icon != R.drawable.conf_conference
                && icon != R.drawable.conf_status_paused && icon != R.drawable.conf_video) {
            if (icon == R.drawable.call_status_incoming) {
                notificationIntent = new Intent(context, IncomingCallActivity.class);
                Notification.Builder builder =
                        new Notification.Builder(context)
                                .setContentTitle(userName)
                                .setContentText(message)
                                .setSmallIcon(icon)
                                .setAutoCancel(false)
                                .setTicker(title)
                                .setWhen(System.currentTimeMillis())
                                .addAction(R.drawable.call_state_delete_default, "Kết thúc", pendingIntent)
                                .setOngoing(true);

                // From API 26 a notification posted without a channel id is not shown. The channel
                // itself is created in onCreate.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    builder.setChannelId("tadu_incall_channel");
                }

                notification = builder.build();
            } else if (icon == R.drawable.call_status_outgoing) {
                // Same layout as the incoming case, with an end action and ongoing so it can't be
                // swiped away. Only the activity opened on tap differs.
                notificationIntent = new Intent(context, InCallActivity.class);
                Notification.Builder builder =
                        new Notification.Builder(context)
                                .setContentTitle(userName)
                                .setContentText(message)
                                .setSmallIcon(icon)
                                .setAutoCancel(false)
                                .setTicker(title)
                                .setWhen(System.currentTimeMillis())
                                .addAction(R.drawable.call_state_delete_default, "Kết thúc", pendingIntent)
                                .setOngoing(true);

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    builder.setChannelId("tadu_incall_channel");
                }

                notification = builder.build();
            } else if (icon == R.drawable.call_status_missed) {
                // missed call: dismissable, on the missed call channel
                notificationIntent = new Intent(context, SplashActivity.class);
                // No action buttons are added here, and auto-cancel removes the entry once it is
                // tapped.
                Notification.Builder builder =
                        new Notification.Builder(context)
                                .setContentTitle(userName)
                                .setContentText(message)
                                .setSmallIcon(icon)
                                .setAutoCancel(true)
                                .setTicker(title)
                                .setWhen(System.currentTimeMillis())
                                .setOngoing(false);

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    builder.setChannelId("tadu_missed_call_channel");
                }

                notification = builder.build();
            } else {                                                  //not main call
                // Neither ongoing nor auto-cancel, with no action buttons, and the tap opens
                // SplashActivity.
                notificationIntent = new Intent(context, SplashActivity.class);
                Notification.Builder builder =
                        new Notification.Builder(context)
                                .setContentTitle(userName)
                                .setContentText(message)
                                .setSmallIcon(icon)
                                .setAutoCancel(false)
                                .setTicker(title)
                                .setWhen(System.currentTimeMillis());

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    builder.setChannelId("tadu_incall_channel");
                }

                notification = builder.build();
            }

        } else {            //setting style for main call button
            notificationIntent = new Intent(context, TaldazoActivity.class);

            // Only this branch adds a second action, which sends a broadcast to
            // NotificationMuteMicReceiver. That receiver is a different component from the reject
            // one, so its PendingIntent is distinct even though both use request code 0.
            Notification.Builder builder =
                    new Notification.Builder(context)
                            .setContentTitle(userName)
                            .setContentText(message)
                            .setSmallIcon(icon)
                            .setAutoCancel(false)
                            .setTicker(title)
                            .setWhen(System.currentTimeMillis())
                            .addAction(R.drawable.call_state_delete_default, "Kết thúc", pendingIntent)
                            .addAction(R.drawable.conference_mic, context.getString(R.string.mutemic_button_txt),
                                    PendingIntent.getBroadcast(context, 0, new Intent(context, NotificationMuteMicReceiver.class), 0))
                            .setOngoing(true);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                builder.setChannelId("tadu_incall_channel");
            }

            notification = builder.build();

        }

        // Sets the raw when field again right before the notification is returned.
        notification.when = System.currentTimeMillis();
        PendingIntent mainCallKSPendingIntent;
        // All content intents use request code 0. Intents that target different activities still
        // produce separate PendingIntents, and FLAG_UPDATE_CURRENT refreshes the existing one for
        // the same activity.
        mainCallKSPendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        notification.contentIntent = mainCallKSPendingIntent;
        // getBroadcast without FLAG_NO_CREATE returns an intent, so every branch gets the reject
        // broadcast as its delete intent, including a swiped-away missed-call entry.
        if (pendingIntent != null) {
            notification.deleteIntent = pendingIntent;
        }
        return notification;
    }

    /**
     * Class.forName runs the static initializers of these three classes on the main thread during
     * onCreate, in this order. A ClassNotFoundException becomes a RuntimeException, which stops
     * application startup.
     */
    private void initClasses() {
        LogManager.e("Application", "InitClass");

        try {
            Class.forName(LogManager.class.getName());
            Class.forName(RawContactManager.class.getName());
            Class.forName(NetworkManager.class.getName());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Checks if the app's process is running in the foreground.
     *
     * @param context Context
     * @return true if a foreground process has the app's package name.
     */
    private boolean isAppForeground(Context context) {
        // Only the process named exactly like the package counts, and only at
        // IMPORTANCE_FOREGROUND. getRunningAppProcesses can return null, which is treated as not
        // foreground.
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> processList = activityManager.getRunningAppProcesses();
        if (processList == null) {
            return false;
        }

        String name = context.getPackageName();

        for (int i = 0; i < processList.size(); i++) {
            RunningAppProcessInfo process = processList.get(i);
            if (process.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && process.processName.equals(name)) {
                return true;
            }
        }

        return false;
    }

    /**
     * The null listener means this app is never told when it loses focus. A denied request leaves
     * the flag false, so the next call tries again.
     */
    private void grantAudioFocus() {
        if (!audioFocusGranted) {
            int request = audioManager.requestAudioFocus(
                    null, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            LogManager.d(null, "Audio focus requested: " +
                              (request == AudioManager.AUDIOFOCUS_REQUEST_GRANTED ? "Granted" : "Denied"));
            if (request == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                audioFocusGranted = true;
            }
        }
    }

    /**
     * Throws only if no Application object has been constructed yet. After construction it works
     * even before onCreate.
     */
    public static Application getInstance() {
        if (instance == null)
            throw new IllegalStateException();
        return instance;
    }

    /**
     * Reads the TaldazoPref preferences from the given context rather than from the instance
     * fields, so it does not depend on onCreate having run. createConfigurationContext returns a
     * new context and leaves the given one unchanged.
     */
    public static Context getLocalizedContext(Context context) {
        String language = new TaldazoPref(context).pref.getString(context.getString(R.string.pref_language_key), null);
        // The language chosen in the settings ("vi" or "en") gives a context in that locale. With
        // no choice saved the same context comes back.
        if (language != null) {
            Configuration overrideConfiguration = new Configuration(context.getResources().getConfiguration());
            overrideConfiguration.setLocale(new Locale(language));
            return context.createConfigurationContext(overrideConfiguration);
        }
        return context;
    }

    /**
     * Synchronized with startRinging. The player is stopped before release and the reference
     * nulled so a later startRinging creates a fresh one. Without a Bluetooth headset the
     * speakerphone is switched off, so the conversation goes to the earpiece.
     */
    private synchronized void stopRinging() {
        // Stopping before release and nulling the field lets the null check in startRinging create
        // a new player for the next call.
        if (ringtonePlayer != null) {
            ringtonePlayer.stop();
            ringtonePlayer.release();
            ringtonePlayer = null;
        }
        if (vibrator != null) {
            // Cancels the repeating pattern that startRinging started with repeat index 1.
            // Otherwise the vibration would continue indefinitely.
            vibrator.cancel();
        }
        // Undoes the MODE_RINGTONE that startRinging set.
        audioManager.setMode(AudioManager.MODE_NORMAL);
        ringing = false;
        if (!BluetoothManager.getInstance().isBluetoothHeadsetAvailable())
            speaker(false);
    }

    /**
     * Gives the image loader its own single normal-priority thread. With LIFO processing, the most
     * recently requested image is loaded first. Files are cached under the nh/.cache folder of
     * external storage, with MD5-hashed names, and ContactImageDownloader fetches the images.
     */
    public static void initImageLoader(Context context) {
        ExecutorService executorService = Executors.newFixedThreadPool(1, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "ImageLoader executor service");
                t.setPriority(Thread.NORM_PRIORITY);
                return t;
            }
        });

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024) // 50 Mb
                .diskCache(new UnlimitedDiskCache(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/nh/.cache")))
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .taskExecutor(executorService)
                .imageDownloader(new ContactImageDownloader(context))
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

    /**
     * Wake locks count references by default, so the isHeld check keeps repeated media-state
     * events from stacking acquires that one release could not undo.
     */
    public void acquirewakeLock() {
        if (!wakeLock.isHeld()) wakeLock.acquire();
    }

    /**
     * Must come before the first getManagers call for any class the manager implements, because
     * that result is cached.
     */
    public void addManager(Object manager) {
        managers.add(manager);
    }

    /**
     * Duplicates are allowed: a listener added twice is called twice, and each removeUIListener
     * call removes one copy.
     */
    public <T extends BaseUIListener> void addUIListener(Class<T> clazz, T listener) {
        getOrCreateUIListenerList(clazz).add(listener);
    }

    /**
     * Installs MultiDex right after the base context is attached, before other code loads classes.
     * A failure is only printed, so startup continues.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        try {
            MultiDex.install(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Abandons focus with the same null listener used when requesting it. The flag is cleared
     * whatever the result, so the next request starts fresh.
     */
    public void disableAudioFocus() {
        if (audioFocusGranted) {
            int release = audioManager.abandonAudioFocus(null);
            LogManager.d(null, "Audio focus released a bit later: " +
                              (release == AudioManager.AUDIOFOCUS_REQUEST_GRANTED ? "Granted" : "Denied"));
            audioFocusGranted = false;
        }
    }

    /**
     * Set the ringtone of the media player. Preference is saved in the
     * shared preference as an Uri or a file path. Errors are only logged.
     *
     * @param mediaPlayer The media player object in which the ringtone
     *                    will be set to.
     */
    void setRingtoneDataSource(MediaPlayer mediaPlayer) {
        // Reads from the default preferences. With nothing saved it falls back to the system
        // default ringtone URI, which is a content URI and so goes through the resolver branch.
        SharedPreferences prefs = getInstance().getPref();
        String uriString = prefs.getString(
                getString(R.string.pref_audio_ringtone),
                Settings.System.DEFAULT_RINGTONE_URI.toString());


        try {
            // content Uris go through the resolver, anything else is read as a file path
            if (uriString.startsWith("content://")) {
                mediaPlayer.setDataSource(this, Uri.parse(uriString));
            } else {
                // MediaPlayer.setDataSource with a file descriptor may be followed at once by
                // closing the stream, because the player keeps its own reference to the file.
                FileInputStream fis = new FileInputStream(uriString);
                mediaPlayer.setDataSource(fis.getFD());
                fis.close();
            }
        } catch (Exception e) {
            LogManager.e(e, "Cannot set ringtone");
        }

    }

    /**
     * Get the current account name.
     *
     * @return the stored user name, or an empty string if none is stored.
     */
    public String getAccountName() {
        // Read from the default preferences, whereas the password and default user name come from
        // the TaldazoPref preferences.
        return getPref().getString(getString(R.string.pref_username_key), "");
    }

    /**
     * With no change ever recorded it returns the current time, so any elapsed-time check reads as
     * zero.
     */
    public long getChangePassTime() {
        return taldazoPref.pref.getLong("pref_change_pass_time", new Date().getTime());
    }

    public SharedPreferences getTaldazoPref() {
        return taldazoPref.pref;
    }

    /**
     * A two-step lookup. The saved location country (default "VN") is used as the key into the
     * flag-to-code map written by saveCountryCodes, and "84" is the fallback when that map has no
     * entry.
     */
    public String getCountryPhoneCode() {
        SharedPreferences prefs = taldazoPref.pref;
        String stCode = prefs.getString(getString(R.string.pref_location_countrycode), "VN");
        return prefs.getString(stCode, "84");
    }

    /**
     * The default of 1 leaves amounts unconverted when no exchange rate has been saved.
     */
    public float getCurrencyExchange() {
        return getPref().getFloat(getString(R.string.pref_currency_exchange), 1f);
    }

    /**
     * Unlike getPassword, a decryption failure is logged here, and the stored value is then
     * returned as it is.
     */
    public String getDefaultPassword() {
        String result = getDefaultPasswordEncoded();
        try {
            result = TaldazoStringUtils.decrypt(result);
        } catch (Exception e) {
            LogManager.exception(this, e);
        }
        return result;
    }

    public String getDefaultPasswordEncoded() {
        return taldazoPref.pref.getString(getString(R.string.pref_default_password_key), "");
    }

    public String getDefaultUserName() {
        return taldazoPref.pref.getString(getString(R.string.pref_default_username_key), "");
    }

    /**
     * Two layouts, chosen by the currency country (default "US"). For "VN" and "RU",
     * formatFloatNumber formats the whole input and the symbol follows the number, whatever
     * separator the input holds. Other countries get the symbol first, the integer part grouped by
     * formatNumber with ".", then "," and a two-digit fraction. For example, "12.5" becomes the
     * symbol, the grouped "12", and ",50", while "7" becomes the symbol, the grouped "7", and
     * ",00". A null input gives "-.-" with the symbol.
     */
    public String getDisplayRate(String in) {
        if (getPref().getString(getString(R.string.pref_currency_countrycode), "US").equals("VN")
                || getPref().getString(getString(R.string.pref_currency_countrycode), "US").equals("RU")) {
            String currencyCode = getPref().getString(getString(R.string.pref_currencycode), "USD");
            if (in != null) {
                String result = null;
                if (in.contains(".")) {
                    result = TaldazoStringUtils.formatFloatNumber(in, 3, 3, ".")
                            + CurrencyUtils.getCurrencySynbol(currencyCode);
                } else if (in.contains(",")) {
                    result = TaldazoStringUtils.formatFloatNumber(in, 3, 3, ".")
                            + CurrencyUtils.getCurrencySynbol(currencyCode);

                } else {
                    result = TaldazoStringUtils.formatFloatNumber(in, 3, 3, ".")
                            + CurrencyUtils.getCurrencySynbol(currencyCode);
                }
                return result;
            } else {
                return "-.-" + CurrencyUtils.getCurrencySynbol(currencyCode);
            }
        } else {
            String currencyCode = getPref().getString(getString(R.string.pref_currencycode), "USD");
            if (in != null) {
                String result = null;
                if (in.contains(".")) {
                    // The input needs digits after its separator. "5." splits into a single part,
                    // so s[1] throws. With more than one separator, only the first two parts are
                    // used.
                    String[] s = in.split("\\.");
                    result = CurrencyUtils.getCurrencySynbol(currencyCode) +
                            TaldazoStringUtils.formatNumber(s[0], 3, 3, ".")
                            + "," + (s[1].length() == 1 ? (s[1] + "0") : s[1]);
                } else if (in.contains(",")) {
                    String[] s = in.split(",");
                    result = CurrencyUtils.getCurrencySynbol(currencyCode)
                            + TaldazoStringUtils.formatNumber(s[0], 3, 3, ".")
                            + "," + (s[1].length() == 1 ? (s[1] + "0") : s[1]);
                } else {
                    result = CurrencyUtils.getCurrencySynbol(currencyCode) +
                            TaldazoStringUtils.formatNumber(in, 3, 3, ".")
                            + ",00";
                }
                return result;
            } else {
                return CurrencyUtils.getCurrencySynbol(currencyCode) + "-.-";
            }

        }
    }

    /**
     * The TaldazoPref value wins, then the default preferences, then an empty string. getPort uses
     * the opposite order.
     */
    public String getDomain() {
        return taldazoPref.pref.getString(getString(R.string.pref_domain_key),
                defaultPref.pref.getString(getString(R.string.pref_domain_key), ""));
    }

    /**
     * Fields marked with the Exclude annotation are skipped in both serialization and
     * deserialization. No whole class is ever skipped.
     */
    public Gson getGson() {
        if (gson == null) {
            ExclusionStrategy myExclusionStrategy = new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    return (f.getAnnotation(Exclude.class) != null);
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }
            };
            gson = new GsonBuilder()
                    .setExclusionStrategies(myExclusionStrategy)
                    .create();
        }
        return gson;
    }

    public String[] getListCountry() {
        return getResources().getStringArray(R.array.countries_list);
    }

    /**
     * Filters managers by isInstance in registration order, wraps the result read-only and caches
     * it per class. Later calls return the cached view without filtering again.
     */
    public <T extends BaseManagerInterface> Collection<T> getManagers(Class<T> clazz) {
        Collection<T> result = (Collection<T>) managerCollections.get(clazz);
        if (result == null) {
            result = new ArrayList<T>();
            for (Object manager : managers) {
                if (clazz.isInstance(manager)) {
                    result.add((T) manager);
                }
            }
            result = Collections.unmodifiableCollection(result);
            managerCollections.put(clazz, result);
        }
        return result;
    }

    public String getMessageRecalledString(boolean incoming) {
        if (incoming)
            return getString(R.string.message_was_recalled);
        else
            return getString(R.string.recall_success_message);
    }

    /**
     * Get account password.
     * If it cannot be decrypted, the stored value is returned as it is.
     */
    public String getPassword() {
        String result = getPasswordEncoded();
        try {
            result = TaldazoStringUtils.decrypt(result);
        } catch (Exception e) {
            // Do nothing...password is in plain text
        }
        return result;
    }

    /**
     * Get account password encoded.
     *
     * @return the password.
     */
    public String getPasswordEncoded() {
        return taldazoPref.pref.getString(getString(R.string.pref_passwd_key), "");
    }

    /**
     * The default preferences are checked first, then the TaldazoPref preferences, then the
     * standard SIP port 5060.
     */
    public String getPort() {
        return defaultPref.pref.getString(getString(R.string.pref_sip_port_key),
                taldazoPref.pref.getString(getString(R.string.pref_sip_port_key), "5060"));
    }

    public SharedPreferences getPref() {
        return defaultPref.pref;
    }

    public String getRecallFailMessage() {
        return getString(R.string.recall_fail_message);
    }

    /**
     * Uses a literal key rather than a string resource, as setServiceName does.
     */
    public String getServiceName() {
        return taldazoPref.pref.getString("pref_service_name", "");
    }

    /**
     * On API levels above 10 the value is read as a string set. Otherwise it is parsed from a JSON
     * array string, and a parse error keeps whatever items were read before it. The set returned
     * by getStringSet must not be modified, so a new HashSet copy is handed out.
     */
    public HashSet<String> getSet(String key) {
        Set<String> result = new HashSet<String>();
        if (SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            result = taldazoPref.pref.getStringSet(key, new HashSet<String>());
        } else {
            try {
                JSONArray j = new JSONArray(taldazoPref.pref.getString(key, "[]"));
                for (int i = 0; i < j.length(); i++) {
                    result.add(j.getString(i));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new HashSet<>(result);
    }

    /**
     * An Integer key is taken as a string resource id and a String key is used as it is. Any other
     * type, a null key, or an unknown resource id is caught and leaves keyPref empty.
     */
    public String getStringPref(Object key) {
        String keyPref = "";
        try {
            if (key.getClass() == Integer.class) {
                keyPref = getString((Integer) key);
            } else if (key.getClass() == String.class) {
                keyPref = (String) key;
            }
        } catch (Exception e) {
        }
        return taldazoPref.pref.getString(keyPref, "");
    }

    /**
     * A read-only view of the live list. A listener that unregisters while a caller iterates this
     * view would break the loop, so handleMessage and notifyRegState iterate over a copy.
     */
    public <T extends BaseUIListener> Collection<T> getUIListeners(final Class<T> clazz) {
        return Collections.unmodifiableCollection(getOrCreateUIListenerList(clazz));
    }

    /**
     * Runs on the main thread for each Message sent by a notify* method. A type handled here
     * returns true, and an unknown type returns false, so the Handler's own handleMessage runs
     * instead.
     */
    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            // A message with what 0 is consumed and ignored.
            case 0: {
                return true;
            }
            case MSG_TYPE.CHANGE_NETWORK: { // network change
                app.handleNetworkChange();
                return true;
            }
            // The call is checked again here because currentCall may have changed or been cleared
            // between posting the message and handling it.
            case MSG_TYPE.CALL_STATE: { // call state
                Log.d("notifyCallState", "4");
                CallInfo callInfo = (CallInfo) message.obj;
                if (currentCall == null || callInfo == null || callInfo.getId() != currentCall.getId()) {
                    System.out.println("Call state event received, but call info is invalid");
                    return true;
                }
                Log.d("notifyCallState", "5");
                // Iterates over a copy so a listener can remove itself during the callback.
                Collection<CallStateChangeUIListener> listeners =
                        new ArrayList<CallStateChangeUIListener>(Application.getInstance().getUIListeners(CallStateChangeUIListener.class));
                for (CallStateChangeUIListener listener : listeners) {
                    listener.onCallStateChange(callInfo);
                }
                if (callInfo.getState() == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
                    // Cleanup on disconnect. It stops the background service, cancels the shared
                    // in-call notification (id 2), posts a missed-call entry when one applies, and
                    // resets the wake lock, audio mode, ringing and audio focus.
                    stopService(new Intent(Application.this, BackgroundService.class));
                    LogManager.d(Application.this, callInfo.getLastStatusCode());
                    notificationManager.cancel(2);
                    // A missed call is an incoming call (UAS) that ended with 487 Request
                    // Terminated, the code sent when the caller cancels before answer. The
                    // notification id is the hash of the SIP call-id, so each missed call gets its
                    // own entry.
                    if (callInfo.getRole() == pjsip_role_e.PJSIP_ROLE_UAS
                            && callInfo.getLastStatusCode() == pjsip_status_code.PJSIP_SC_REQUEST_TERMINATED) {
                        CallerInfo callerInfo = new CallerInfo(callInfo);
                        notificationManager.notify(callInfo.getCallIdString().hashCode(),
                                createInCallNotification(Application.this, getString(R.string.app_name), callerInfo.getUsername() + " gọi nhỡ",
                                        R.drawable.call_status_missed, callerInfo.getDisplayName()));
                    }
                    // The proximity wake lock taken when media started is released so the screen
                    // behaves normally again.
                    releasewakeLock();

                    audioManager.setMode(AudioManager.MODE_NORMAL);
                    // Still ringing means the call ended before media started, for example a
                    // caller who hung up during ringing.
                    if (ringing) {
                        stopRinging();
                    }
                    disableAudioFocus();
                    // Cleared last, so later incoming calls are no longer rejected as busy.
                    currentCall = null;
                }
                Log.d("notifyCallState", "6");
                return true;
            }
            // The message carries no call, so this case reads currentCall. If currentCall is null,
            // the NullPointerException inside the try is caught and the audio setup below still
            // runs.
            case MSG_TYPE.CALL_MEDIA_STATE: { // call media state
                // The wake lock is held from media start until disconnect, so the proximity sensor
                // can switch the screen off during the conversation.
                acquirewakeLock();
                try {
                    CallerInfo callerInfo = new CallerInfo(currentCall.getInfo());

                    // Replaces notification id 2 using the conf_unhook icon, which picks the
                    // in-call layout with the end and mute actions.
                    notificationManager.notify(2,
                            createInCallNotification(Application.this, getString(R.string.app_name), callerInfo.getUsername() + " đang thông thoại",
                                    R.drawable.conf_unhook, callerInfo.getDisplayName()));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (ringing) {
                    stopRinging();
                }
                // Focus is requested before switching to MODE_IN_COMMUNICATION, so the mode change
                // happens while this app holds focus.
                grantAudioFocus();
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                if (BluetoothManager.getInstance().isBluetoothHeadsetAvailable()) {
                    // Routing to Bluetooth waits 500 ms so it comes after the mode switch above
                    // rather than racing it.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            BluetoothManager.getInstance().routeAudioToBluetooth();
                        }
                    }, 500);
                }
                Collection<CallStateChangeUIListener> listeners =
                        new ArrayList<CallStateChangeUIListener>(Application.getInstance().getUIListeners(CallStateChangeUIListener.class));
                for (CallStateChangeUIListener listener : listeners) {
                    listener.onMediaStateChange();
                }
                return true;
            }
            case MSG_TYPE.INCOMING_CALL: { // incoming call
                // The call service is started before the accept-or-reject decision, so it runs
                // whichever branch follows.
                startService(new Intent(this, CallService.class));
                MyCall call = (MyCall) message.obj;
                CallOpParam param = new CallOpParam();
                // A call already in progress, or do-not-disturb turned on in the preferences,
                // rejects the new call with 486 Busy Here. A hangup failure is ignored, and delete
                // frees the call object either way.
                if (currentCall != null ||
                        getPref().getBoolean(getString(R.string.dnd_enable), false)) {
                    param.setStatusCode(pjsip_status_code.PJSIP_SC_BUSY_HERE);
                    try {
                        call.hangup(param);
                    } catch (Exception ex) {
                    }
                    call.delete();
                } else {
                    // Answering with 180 Ringing only tells the caller the phone is ringing. The
                    // real answer comes later from the UI.
                    param.setStatusCode(pjsip_status_code.PJSIP_SC_RINGING);
                    try {
                        call.answer(param);
                    } catch (Exception ex) {

                    }
                    startRinging();
                    currentCall = call;
                    call.isIncomming = true;
                    try {
                        CallerInfo callInfo = new CallerInfo(call.getInfo());
                        notificationManager.notify(2,
                                createInCallNotification(Application.this, getString(R.string.app_name), callInfo.getUsername() + " gọi đến",
                                        R.drawable.call_status_incoming, callInfo.getDisplayName()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // In the foreground, or below API 26, the incoming-call screen opens directly.
                    // Otherwise the notification posted above is cancelled and BackgroundService
                    // is started as a foreground service instead.
                    if (isAppForeground(this) || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        Intent in = new Intent(this, IncomingCallActivity.class);
                        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(in);
                    } else {
                        notificationManager.cancel(2);
                        startForegroundService(new Intent(this, BackgroundService.class));
                    }
                }
                return true;
            }
            // Buddy state needs no work on the main thread and is consumed.
            case MSG_TYPE.BUDDY_STATE: { // buddy state
                return true;
            }
            // Only logged here. Registration listeners are called through the Runnable that
            // notifyRegState posts.
            case MSG_TYPE.REG_STATE: { // registration state
                LogManager.d(this, "REG_STATE:" + message.obj);
                return true;
            }
        }
        return false;
    }

    public boolean isAddressValidForPromo() {
        return addressValidForPromo;
    }

    /**
     * Needs both API level 5 or above and the READ_CONTACTS permission granted at the time of the
     * call.
     */
    public boolean isContactsSupported() {
        if (SDK_INT >= Build.VERSION_CODES.ECLAIR && checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    /**
     * Drops everything from the first "@" and compares the rest to the default user name, ignoring
     * case. "1001@domain" becomes "1001". A scheme prefix is not removed, so "sip:1001@domain"
     * does not match "1001".
     */
    public boolean isSelf(String uri) {
        if (uri == null) {
            return false;
        }
        try {
            if (uri.contains("@")) {
                uri = uri.split("@")[0];
            }
            return getDefaultUserName().equalsIgnoreCase(uri);

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void notifyBuddyState(MyBuddy myBuddy) {
        // Called on a SIP worker thread. Posting a Message moves the work to the main thread,
        // where handleMessage consumes it.
        Message.obtain(handler, MSG_TYPE.BUDDY_STATE, myBuddy).sendToTarget();
    }

    @Override
    public void notifyCallMediaState(MyCall call) {
        // No payload is sent, because the handler reads currentCall itself.
        Message.obtain(handler, MSG_TYPE.CALL_MEDIA_STATE, null).sendToTarget();
    }

    @Override
    public void notifyCallState(MyCall call) {
        // Events for anything other than the current call are dropped here on the worker thread,
        // and the handler checks again.
        if (currentCall == null || call.getId() != currentCall.getId()) {
            return;
        }
        Log.d("notifyCallState", "1");
        CallInfo ci = null;
        try {
            // The CallInfo snapshot taken here is what the handler and listeners see, even if the
            // call has moved on before the message is handled. If getInfo fails, no message is
            // sent.
            ci = call.getInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("notifyCallState", "2");
        if (ci == null) {
            return;
        }
        Message.obtain(handler, MSG_TYPE.CALL_STATE, ci).sendToTarget();
        Log.d("notifyCallState", "3");
    }

    @Override
    public void notifyChangeNetwork() {
        LogManager.d(this, "notifyChangeNetwork");
        Message.obtain(handler, MSG_TYPE.CHANGE_NETWORK, null).sendToTarget();
    }

    @Override
    public void notifyIncomingCall(MyCall call) {
        // The call object itself is posted, because the handler needs it to answer or reject the
        // call.
        Message.obtain(handler, MSG_TYPE.INCOMING_CALL, call).sendToTarget();
    }

    /**
     * An expiration of 0 marks an unregistration, and any 2xx code counts as success. For example,
     * 200 with a nonzero expiration gives "Registration successful", and 403 gives "Registration
     * failed: " followed by the reason.
     */
    @Override
    public void notifyRegState(pjsip_status_code code, String reason,
                               int expiration) {
        String statusText = "";
        if (expiration == 0) {
            statusText += "Unregistration";
        } else {
            statusText += "Registration";
        }
        if (code.swigValue() / 100 == 2) {
            statusText += " successful";
        } else {
            statusText += " failed: " + reason;
        }
        Message.obtain(handler, MSG_TYPE.REG_STATE, statusText).sendToTarget();

        // The call service's notification is updated directly on the calling thread, not through
        // the handler.
        if (CallService.getInstance() != null) {
            CallService.getInstance().updateNoti(code);
        }

        final String capturedName = statusText;
        // The text is copied into a final local so the posted Runnable can use it. The listeners
        // then run on the main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Use a copy to avoid concurrent modifications if an activity unregister itself when getting data
                Collection<RegisterStateChangeListener> listeners = new ArrayList<RegisterStateChangeListener>(Application.getInstance().getUIListeners(RegisterStateChangeListener.class));
                for (RegisterStateChangeListener listener : listeners) {
                    listener.onStateChange(code, capturedName);
                }
            }
        });
    }

    /**
     * The order of steps matters. The notification manager and both preference wrappers must exist
     * before anything reads them, and MyApp is created last because its callbacks reach
     * handleMessage, which uses all of that state.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        try {
            dtmfGenerator = new ToneGenerator(android.media.AudioManager.STREAM_VOICE_CALL,
                    70);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Every inflated view gets the default font file set here through ViewPump, unless a view
        // sets its own through the fontPath attribute.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/SF-UI-Text-Regular.otf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

        audioManager = (AudioManager) getApplicationContext().getSystemService(AUDIO_SERVICE);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // create android channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("tadu_incall_channel", "Incall channel", NotificationManager.IMPORTANCE_MIN);
            notificationChannel.enableVibration(false);
            notificationChannel.setShowBadge(false);

            // An app can't raise the importance of a channel that already exists, so each channel
            // is deleted and recreated to apply these settings on every start.
            // createInCallNotification uses only the in-call and missed-call ids.
            notificationManager.deleteNotificationChannel("tadu_incall_channel");
            notificationManager.createNotificationChannel(notificationChannel);

            NotificationChannel notifyChannel = new NotificationChannel("tudu_channel", "Notify channel", NotificationManager.IMPORTANCE_MIN);
            notifyChannel.enableVibration(false);
            notifyChannel.setShowBadge(false);

            notificationManager.deleteNotificationChannel("tudu_channel");
            notificationManager.createNotificationChannel(notifyChannel);

            NotificationChannel missedCallNotification = new NotificationChannel("tadu_missed_call_channel", "Missed call channel", NotificationManager.IMPORTANCE_HIGH);
            missedCallNotification.enableVibration(false);
            missedCallNotification.setShowBadge(false);

            notificationManager.deleteNotificationChannel("tadu_missed_call_channel");
            notificationManager.createNotificationChannel(missedCallNotification);

            NotificationChannel incomingCallNotification = new NotificationChannel("tatu_incomingcall_channel", "Incomming Call", NotificationManager.IMPORTANCE_HIGH);
            incomingCallNotification.enableVibration(false);
            incomingCallNotification.setShowBadge(false);

            notificationManager.deleteNotificationChannel("tatu_incomingcall_channel");
            notificationManager.createNotificationChannel(incomingCallNotification);
        }
        taldazoPref = new TaldazoPref(getApplicationContext());
        defaultPref = new DefaultPref(getApplicationContext());
        // Written again on every start.
        taldazoPref.pref.edit().putInt("version_code", 3).apply();



        FirebasePref firebasePref = new FirebasePref(this);
        SharedPreferences pushInfo = firebasePref.pref;
        // Copies the push registration id from the TaldazoPref preferences into FirebasePref when
        // FirebasePref has none yet.
        if (pushInfo.getString(getString(R.string.push_reg_id_key), "").isEmpty()) {
            String deviceToken = taldazoPref.pref.getString(getString(R.string.push_reg_id_key), "");
            pushInfo.edit().putString(getString(R.string.push_reg_id_key), deviceToken).apply();
        }

        LogManager.d(this, "push id: " + pushInfo.getString(getString(R.string.push_reg_id_key), ""));

        // The connectivity check runs off the main thread through TaskHelper.
        TaskHelper.runInBackground(new Runnable() {

            @Override
            public void run() {
                TaldazoUtils.checkConnectInternet(Application.getInstance());
            }
        });

        // set default time get history missed call
        long firstGetMissed = getInstance().getPref().getLong("first_get_missed_call", 0L);
        // Stored once, in seconds since the epoch, the first time the app starts. Later starts
        // keep the first value.
        if (firstGetMissed == 0L) {
            long seconds = (new Date().getTime()) / 1000;
            getInstance().getPref().edit().putLong("first_get_missed_call", seconds).apply();
        }

        // Raises the priority of the thread running onCreate, which is the main thread.
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

        // Static initialization runs before the Bluetooth, image loader and network managers are
        // used.
        initClasses();
        BluetoothManager.getInstance().initBluetooth();
        initImageLoader(this);
        NetworkManager.getInstance().onInitialized();

        // If the reflective lookup throws, the flag keeps its initial
        // PROXIMITY_SCREEN_OFF_WAKE_LOCK value.
        try {
            Class<?> powerManagerClass = PowerManager.class;
            Field f = powerManagerClass.getClass().getField("PROXIMITY_SCREEN_OFF_WAKE_LOCK");
            wakeLockFlag = f.getInt(null);
        } catch (Throwable ignored) {
        }
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The wake lock is created once, with the package name as its tag, and reused for every
        // call through acquirewakeLock and releasewakeLock.
        wakeLock = powerManager.newWakeLock(wakeLockFlag, getPackageName());

        boolean backgroundMode = defaultPref.pref.getBoolean(getString(R.string.pref_background_mode_pref),
                getResources().getBoolean(R.bool.pref_background_mode_default));
        // With background mode off in the preferences (default from resources), the scheduled
        // alarm is cancelled.
        if (!backgroundMode) {
            AlarmReceiver.cancelAlarm(this);
        }

        app = new MyApp();
        // This Application is passed to MyApp as its observer, so SIP events come back through the
        // notify* methods. The app files directory is passed as well.
        app.init(this, getFilesDir().getAbsolutePath());
    }

    /**
     * Creates the thumbnail file manager, calls onLoad on each OnLoadListener manager in
     * registration order, then stores the country codes.
     */
    public void onLoad() {
        thumbFile = new MyFileManager(this, ".Thumbs", false);
        for (OnLoadListener manager : getManagers(OnLoadListener.class)) {
            LogManager.i(manager, "onLoad");
            manager.onLoad();
        }
        saveCountryCodes();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * On production devices the system kills the process without calling onTerminate, so nothing
     * is cleaned up here.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * Releasing an unheld reference-counted wake lock throws, so the isHeld check lets disconnect
     * cleanup call this even when media never started.
     */
    public void releasewakeLock() {
        if (wakeLock.isHeld()) wakeLock.release();
    }

    /**
     * Id 2 is shared by the incoming, outgoing and in-call notifications, so this removes
     * whichever of them is showing.
     */
    public void removeCallNoti() {
        notificationManager.cancel(2);
    }

    /**
     * Cancels the id equal to the hashCode of the given string. Missed-call entries are posted
     * under the hash of the SIP call-id string, so only that same string removes one.
     */
    public void removeMissedNoti(String userName) {
        notificationManager.cancel(userName.hashCode());
    }

    /**
     * Removes the first equal occurrence. A class never registered gets an empty list created for
     * it.
     */
    public <T extends BaseUIListener> void removeUIListener(Class<T> clazz, T listener) {
        getOrCreateUIListenerList(clazz).remove(listener);
    }

    /**
     * Removes only Runnables posted to this handler and not yet run.
     */
    public void removeUiThread(Runnable action) {
        handler.removeCallbacks(action);
    }

    /**
     * Requests exclusive transient focus on the given stream. It shares audioFocusGranted with
     * grantAudioFocus, so whichever runs first holds focus, and the other does nothing until
     * disableAudioFocus.
     */
    public void requestAudioFocus(int stream) {
        if (!audioFocusGranted) {
            int request = audioManager.requestAudioFocus(null, stream, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE);
            if (request == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                audioFocusGranted = true;
            }
        }
    }

    /**
     * Tasks run one after another on the single background thread. The wrapper logs any exception,
     * which would otherwise stay in the discarded Future and go unnoticed.
     */
    public void runInBackground(final Runnable task) {
        backgroundExecutor.submit(new Runnable() {

            @Override
            public void run() {
                try {
                    task.run();
                } catch (Exception exception) {
                    LogManager.exception(task, exception);
                }
            }
        });
    }

    /**
     * Always posts, even when called on the main thread, so the action runs after the current
     * message rather than inline.
     */
    public void runOnUiThread(Runnable action) {
        handler.post(action);
    }

    public void runOnUiThreadDelay(Runnable action, long delay) {
        handler.postDelayed(action, delay);
    }

    /**
     * Uses the same two formats as getSet, chosen by the same API check, so a set saved here is
     * read back in the same form.
     */
    public void saveSet(String key, Set<String> sets) {
        if (SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            taldazoPref.pref.edit().putStringSet(key, sets).apply();
        } else {
            JSONArray j = new JSONArray();
            for (String i : sets) {
                j.put(i);
            }
            taldazoPref.pref.edit().putString(key, j.toString());
        }
    }

    public void setAddressValidForPromo(boolean addressValidForPromo) {
        this.addressValidForPromo = addressValidForPromo;
    }

    /**
     * These setters use commit, which writes synchronously, while the write*Pref methods use
     * apply, which writes asynchronously.
     */
    public void setChangePassTime() {
        taldazoPref.editor().putLong("pref_change_pass_time", new Date().getTime()).commit();

    }

    public void setDefaultPassword(String password) {
        taldazoPref.editor().putString(getString(R.string.pref_default_password_key), password).commit();
    }

    public void setDefaultUserName(String value) {
        taldazoPref.editor().putString(getString(R.string.pref_default_username_key), value).commit();
    }

    public void setDomain(String value) {
        taldazoPref.editor().putString(getString(R.string.pref_domain_key), value).commit();
    }

    /**
     * Changes the locale of the application's own Resources configuration in place. Strings looked
     * up afterward use the new language, while views already inflated keep their text.
     */
    public void setLocale(String lang) {
        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
    }

    public void setServiceName(String value) {
        taldazoPref.editor().putString("pref_service_name", value).commit();
    }

    /**
     * Turning the speaker off while a Bluetooth headset is available moves the audio to the
     * headset. Before onCreate sets audioManager, this does nothing.
     */
    public void speaker(boolean enable) {
        if (audioManager != null) {
            audioManager.setSpeakerphoneOn(enable);
            if (!enable && BluetoothManager.getInstance().isBluetoothHeadsetAvailable()) {
                BluetoothManager.getInstance().routeAudioToBluetooth();
            }
        }
    }

    /**
     * The speakerphone is turned on and the mode set to ringtone before any sound plays.
     * Synchronization keeps this from interleaving with stopRinging.
     */
    public synchronized void startRinging() {
        speaker(true);
        audioManager.setMode(AudioManager.MODE_RINGTONE);

        try {
            // Vibration is used in both vibrate and normal ringer modes, and skipped in silent
            // mode.
            if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE || audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                if (vibrator != null) {
                    // Repeat index 1 skips the initial 0 ms delay on later passes, giving 1 s on
                    // and 1 s off until stopRinging cancels it.
                    long[] pattern = {0, 1000, 1000}; // OFF/ON/OFF/ON...
                    vibrator.vibrate(pattern, 1);
                }
            }

            // A player is created only when ringtone sound is enabled (default on) and none exists
            // yet. The log line also appears when sound is disabled.
            if (getInstance().getPref().getBoolean(getString(R.string.pref_setting_sound_enable), true)
                    && ringtonePlayer == null) {
                grantAudioFocus();

                ringtonePlayer = new MediaPlayer();


                // Playing on the notification stream makes the ringtone follow the notification
                // volume.
                ringtonePlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                setRingtoneDataSource(ringtonePlayer);
                // prepare blocks until the source is ready. If it throws, the catch below logs the
                // error and the call still rings by vibration only.
                ringtonePlayer.prepare();
                ringtonePlayer.setLooping(true);
                ringtonePlayer.start();
            } else {
                LogManager.w(null, "already ringing");
            }

        } catch (Exception e) {
            LogManager.e(null, e + "cannot handle incoming call_button_config");
        }
        // Set even after a failure, so stopRinging still runs and resets the audio mode and
        // speaker.
        ringing = true;
    }

    /**
     * The key is resolved the same way as in getStringPref: a resource id, a string, or otherwise
     * empty.
     */
    public void writeFloatPref(Object key, float value) {
        String keyPref = "";
        try {
            if (key.getClass() == Integer.class) {
                keyPref = getString((Integer) key);
            } else if (key.getClass() == String.class) {
                keyPref = (String) key;
            }
        } catch (Exception e) {
        }
        LogManager.d(this, "writeStringPref:" + value);
        taldazoPref.pref.edit().putFloat(keyPref, value).apply();
    }

    public void writeStringPref(Object key, String value) {
        String keyPref = "";
        try {
            if (key.getClass() == Integer.class) {
                keyPref = getString((Integer) key);
            } else if (key.getClass() == String.class) {
                keyPref = (String) key;
            }
        } catch (Exception e) {
        }
        LogManager.d(this, "writeStringPref:" + value);
        taldazoPref.pref.edit().putString(keyPref, value).apply();
    }

}
