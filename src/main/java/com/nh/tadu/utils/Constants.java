/*
 * Holds app-wide constant values as static fields: an account type, contact and registration keys,
 * intent action strings, notification channel IDs, permission request codes and the recordings
 * folder path.
 */
package com.nh.tadu.utils;

import android.os.Environment;

public class Constants {
    public static final String ACCOUNT_TYPE = "com.nh.tadu.account";
    public static final String SELECTED_CONTACT = "SELECTED_CONTACT";

    public static final String hotLine = "4113";
    /**
     * Notification channel IDs; a channel keeps its settings under its ID, so renaming one creates
     * a separate channel.
     */
    public static final String NOTIFY_CHANNEL = "tudu_channel";
    public static final String NOTIFY_HIGH_CHANNEL = "tudu_channel_high";
    public static final String MISSED_CALL_CHANNEL = "tadu_missed_call_channel";
    public static final String INCOMINGCALL_CHANNEL = "tatu_incomingcall_channel";
    public static final String INCALL_CHANNEL = "tadu_incall_channel";

    public static final String token = "token";
    /**
     * Permission request codes must stay distinct so a permission result can be matched to the
     * request that caused it.
     */
    public static final int MicPermissionRequestCode = 1;
    public static final int CameraPermissionRequestCode = 3;

    /**
     * Not final, so any code can reassign it at run time.
     */
    public static int lpp = 36;

    public static final String ACTION_GOTO_CHAT      = "com.nh.tadu.chat.android.data.GOTO_CHAT";

    public static final String REGISTRATOR_COMPLETE = "complete";

    public static final String ACTION_SUBSCRIPTION_REQUEST = "com.nh.tadu.chat.android.data.SUBSCRIPTION_REQUEST";

    /**
     * Built once when the class loads. The trailing slash lets callers append a file name
     * directly.
     */
    public static final String RecordedDir = Environment.getExternalStorageDirectory()
            + "/nh/Record/";
}
