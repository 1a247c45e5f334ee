package com.nh;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.nh.tadu.Application;
import com.nh.tadu.listeners.OnLoadListener;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Static logging helpers. Output depends on loggable, which equals the app's debuggable flag and
 * is fixed once the class loads.
 */
public class LogManager implements OnLoadListener {
    private static final boolean debugEnabled;

    /**
     * If true, logs will be enabled
     */
    private static final boolean loggable;

    private static final LogManager instance;
    private static Method applicationInfoMethod;

    static {
        // Must run before getApplicationInfo, or that call takes the PackageManager path.
        // Application.getInstance() must already be non-null here, since a null context fails
        // class initialisation on either path.
        initApplicationInfoMethod();
        debugEnabled = (LogManager.getApplicationInfo(Application.getInstance()).flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        loggable = debugEnabled;
        instance = new LogManager(Application.getInstance());
        // Registers the single instance with the application; its onLoad does nothing.
        Application.getInstance().addManager(instance);
    }

    private LogManager(Application application) {

    }

    /**
     * @return the first matching app stack frame, or "Taldazo" if there is none or debugging is disabled
     */
    private static String callerTag() {
        if (debugEnabled) {
            final StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
            for (int i = 0; i < stackTraceElements.length; i++) {
                StackTraceElement stackTraceElement = stackTraceElements[i];
                if (stackTraceElement.toString().contains("com.nh.LogManager")) {
                    continue;
                }
                if (stackTraceElement.toString().toLowerCase().contains("taldazo") || stackTraceElement.toString().toLowerCase().contains("tadu")) {
                    return stackTraceElement.toString();
                }
            }
        }
        return "Taldazo";
    }

    private static String stackTraceToString(Exception e) {
        final StringWriter sw = new StringWriter();
        final PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        return sw.toString();
    }

    /**
     * If the lookup fails, the field stays null and getApplicationInfo falls back to
     * PackageManager.
     */
    private static void initApplicationInfoMethod() {
        try {
            applicationInfoMethod = Context.class.getMethod("getApplicationInfo");
        } catch (NoSuchMethodException ex) {
        }
    }

    /**
     * A null message is logged as "Null". The tag is computed, but dString tags the line with the
     * calling frame instead.
     */
    public static int d(Object tagObj, Object message) {
        if (message == null) message = "Null";
        String tag = (tagObj == null) ? "Taldazo" : tagObj.toString();
        return dString(tag, message + "");
    }

    public static int dString(String tag, String message) {
        if (loggable) {
            String caller = callerTag();
            if (caller.contains(".")) {
                // e.g. com.taldazo.MainActivity.onCreate(MainActivity.java:66) -> onCreate(MainActivity.java:66)
                String qualifiedMethod = caller.substring(0, caller.lastIndexOf("("));
                caller = caller.substring(qualifiedMethod.lastIndexOf(".") + 1);
            }
            return Log.d(caller, message);
        }
        return 0;
    }

    public static int e(Object tag, Object message) {
        if (message == null) message = "Null";
        tag = (tag == null) ? "Taldazo" : tag.toString();
        // tag is a String from here on, so toString only returns it.
        return eString(tag.toString(), message + "");
    }

    public static int eString(String tag, String message) {
        if (loggable) return Log.e(tag, message);
        return 0;
    }

    /**
     * Prints the tag and stack trace to the error stream, only if logging is enabled
     */
    public static void exception(Object tag, Exception ex) {
        if (!loggable) return;
        forceException(tag, ex);
    }

    /**
     * Prints the tag and stack trace to the error stream.
     */
    public static void forceException(Object tag, Exception ex) {
        // Prints even when logging is disabled; a null tag is printed as "Null".
        tag = (tag == null) ? "Null" : tag;
        System.err.println(tag.toString());
        System.err.println(stackTraceToString(ex));
    }

    /**
     * Reflective failures thrown by the callee are rethrown unwrapped when they are unchecked or
     * an Error; checked ones are wrapped in RuntimeException.
     */
    public static ApplicationInfo getApplicationInfo(Context context) {
        ApplicationInfo appInfo;
        if (applicationInfoMethod != null) {
            try {
                appInfo = (ApplicationInfo) applicationInfoMethod.invoke(context);
            } catch (InvocationTargetException ex) {
                Throwable cause = ex.getCause();
                if (cause instanceof RuntimeException) {
                    throw ((RuntimeException) cause);
                } else if (cause instanceof Error) {
                    throw ((Error) cause);
                } else {
                    throw new RuntimeException(ex);
                }
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        } else {
            try {
                PackageManager pm = context.getPackageManager();
                appInfo = pm.getApplicationInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                // A blank ApplicationInfo with flags 0 makes debugEnabled and loggable false.
                Log.e("LogManager", "I can`t find my package in the system. Debug will be disabled.");
                appInfo = new ApplicationInfo();
                appInfo.flags = 0;
            }
        }
        return appInfo;
    }

    public static LogManager getInstance() {
        return instance;
    }

    public static int i(Object tag, Object message) {
        if (message == null) message = "Null";
        tag = (tag == null) ? "Taldazo" : tag.toString();
        return iString(tag.toString(), message + "");
    }

    public static int iString(String tag, String message) {
        if (loggable) {
            String caller = callerTag();
            if (caller.contains(".")) {
                String qualifiedMethod = caller.substring(0, caller.lastIndexOf("("));
                caller = caller.substring(qualifiedMethod.lastIndexOf(".") + 1);
            }
            return Log.i(caller, message);
        }
        return 0;
    }

    /**
     * Currently always equal to isLoggable(), since loggable is copied from debugEnabled.
     */
    public static boolean isDebugable() {
        return debugEnabled;
    }

    /**
     * @return true if logs are enable.
     */
    public static boolean isLoggable() {
        return loggable;
    }

    /**
     * @return true if logs are enable.
     */
    public static boolean logable() {
        return loggable;
    }

    /**
     * Logs every matching app frame, not just the first. Each line goes through d, so it is tagged
     * by the calling frame rather than clazz's name, and it appears only when loggable.
     */
    public static void printMethodName(Class clazz) {
        if (debugEnabled) {
            final StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
            for (int i = 0; i < stackTraceElements.length; i++) {
                StackTraceElement stackTraceElement = stackTraceElements[i];
                if (stackTraceElement.toString().contains("printMethodName")) {
                    continue;
                }
                if (stackTraceElement.toString().toLowerCase().contains("tadu") || stackTraceElement.toString().toLowerCase().contains("taldazo")) {
                    d(clazz.getSimpleName(), stackTraceElement.toString());
                }
            }
        }
    }

    public static int v(Object tag, Object message) {
        if (message == null) message = "Null";
        tag = (tag == null) ? "Taldazo" : tag.toString();
        return vString(tag.toString(), message + "");
    }

    public static int vString(String tag, String message) {
        if (loggable) return Log.v(tag, message);
        return 0;
    }

    public static int w(Object tag, Object message) {
        if (message == null) message = "Null";
        tag = (tag == null) ? "Taldazo" : tag.toString();
        return wString(tag.toString(), message + "");
    }

    public static int wString(String tag, String message) {
        if (loggable) return Log.w(tag, message);
        return 0;
    }

    /**
     * Unlike the two-argument forms, a null message becomes an empty string here, not "Null".
     */
    public static int d(String tag, String message, Throwable throwable) {
        tag = (tag == null) ? "Taldazo" : tag;
        message = (message == null) ? "" : message;
        // The tag is ignored downstream; dString tags the line with the calling frame.
        return dString(tag, message, throwable);
    }

    public static int e(String tag, String message, Throwable throwable) {
        tag = (tag == null) ? "Taldazo" : tag;
        message = (message == null) ? "" : message;
        return eString(tag, message, throwable);
    }

    public static int i(String tag, String message, Throwable throwable) {
        tag = (tag == null) ? "Taldazo" : tag;
        message = (message == null) ? "" : message;
        return iString(tag, message, throwable);
    }

    public static int w(String tag, String message, Throwable throwable) {
        tag = (tag == null) ? "Taldazo" : tag;
        message = (message == null) ? "" : message;
        return wString(tag, message, throwable);
    }

    /**
     * Logs an error message to the Android log if isLoggable() returns true.
     *
     * @param tag    is the tag.
     * @param sMsg   is the message.
     * @param tThrow is the throwable to log.
     * @return the OS log value or 0 if no log.
     */
    public static int eString(String tag, String sMsg, Throwable tThrow) {
        if (loggable) return Log.e(tag, sMsg, tThrow);
        return 0;
    }

    /**
     * Logs a warning message to the Android log if isLoggable() returns true.
     *
     * @param tag    is the tag.
     * @param sMsg   is the message.
     * @param tThrow is the Throwable to log.
     * @return the OS log value or 0 if no log.
     */
    public static int wString(String tag, String sMsg, Throwable tThrow) {
        if (loggable) return Log.w(tag, sMsg, tThrow);
        return 0;
    }

    /**
     * Logs a debug message to the Android log if isLoggable() returns true,
     * tagged with the calling app stack frame instead of the given tag.
     *
     * @param tag    is ignored.
     * @param sMsg   is the message.
     * @param tThrow is the Throwable to log.
     * @return the OS log value or 0 if no log.
     */
    public static int dString(String tag, String sMsg, Throwable tThrow) {
        if (loggable) {
            String caller = callerTag();
            if (caller.contains(".")) {
                String qualifiedMethod = caller.substring(0, caller.lastIndexOf("("));
                caller = caller.substring(qualifiedMethod.lastIndexOf(".") + 1);
            }
            return Log.d(caller, sMsg, tThrow);
        }
        return 0;
    }

    /**
     * Logs an informational message to the Android log if isLoggable() returns true.
     *
     * @param tag    is the tag.
     * @param sMsg   is the message.
     * @param tThrow is the throwable to log.
     * @return the OS log value or 0 if no log.
     */
    public static int iString(String tag, String sMsg, Throwable tThrow) {
        if (loggable) return Log.i(tag, sMsg, tThrow);
        return 0;
    }

    /**
     * Called by Application as a registered manager; nothing to load.
     */
    @Override
    public void onLoad() {

    }
}
