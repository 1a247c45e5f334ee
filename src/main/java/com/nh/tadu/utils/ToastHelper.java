/*
 * Shows Android toasts from either a string resource id or literal text, catching every exception
 * so none reaches the caller. All six methods share one shape: resolve the message object to a
 * String, then build a Toast with a short, long or caller-given duration. The Center variants also
 * move the toast to the middle of the screen and center its text. Failures while resolving the
 * text quietly fall back to empty text, while failures building or showing the toast are logged
 * under TAG.
 */
package com.nh.tadu.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.nh.LogManager;

public class ToastHelper {
    private static final String TAG = "ToastHelper";

    public static void showLongToast(final Context context, final Object toast) {
        try {
            // Stays empty when toast is null (getClass throws and the inner catch absorbs it) or
            // is neither an Integer nor a String, so a blank toast still appears.
            String toast_str = "";
            try {
                Class<?> cls = toast.getClass();
                // An Integer is read as a string resource id; an id the context cannot resolve
                // throws and leaves the text empty.
                if (cls == Integer.class) toast_str = context.getString((Integer) (toast));
                else if (cls == String.class) toast_str = (String) (toast);
            } catch (Exception e) {

            }
            Toast.makeText(context, toast_str, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            // Logged, not rethrown, so callers never see an exception from here.
            LogManager.e(TAG, "TryCatch", e);
        }
    }

    public static void showLongToastCenter(final Context context, final Object toast) {
        try {
            String toast_str = "";
            try {
                Class<?> cls = toast.getClass();
                if (cls == Integer.class) toast_str = context.getString((Integer) (toast));
                else if (cls == String.class) toast_str = (String) (toast);
            } catch (Exception e) {

            }
            Toast toast_msg = Toast.makeText(context, toast_str, Toast.LENGTH_LONG);
            // Zero x and y offsets place the toast exactly at screen center.
            toast_msg.setGravity(Gravity.CENTER, 0, 0);
            ((TextView) toast_msg.getView().findViewById(android.R.id.message))
                    .setGravity(Gravity.CENTER_HORIZONTAL);
            // Reached only if the view lookup above succeeded; if getView() returns null or has no
            // message TextView, the outer catch logs it and nothing is shown.
            toast_msg.show();
        } catch (Exception e) {
            LogManager.e(TAG, "TryCatch", e);
        }
    }

    /**
     * time goes straight to makeText, so it is expected to be Toast.LENGTH_SHORT or
     * Toast.LENGTH_LONG.
     */
    public static void showToast(final Context context, final Object toast, int time) {
        try {
            String toast_str = "";
            try {
                Class<?> cls = toast.getClass();
                if (cls == Integer.class) toast_str = context.getString((Integer) (toast));
                else if (cls == String.class) toast_str = (String) (toast);
            } catch (Exception e) {

            }
            Toast.makeText(context, toast_str, time).show();
        } catch (Exception e) {
            LogManager.e(TAG, "TryCatch", e);
        }
    }

    public static void showToastCenter(final Context context, final Object toast, int time) {
        try {
            String toast_str = "";
            try {
                Class<?> cls = toast.getClass();
                if (cls == Integer.class) toast_str = context.getString((Integer) (toast));
                else if (cls == String.class) toast_str = (String) (toast);
            } catch (Exception e) {
            }
            // Same as showLongToastCenter except the duration comes from the caller.
            Toast toast_msg = Toast.makeText(context, toast_str, time);
            toast_msg.setGravity(Gravity.CENTER, 0, 0);
            ((TextView) toast_msg.getView().findViewById(android.R.id.message))
                    .setGravity(Gravity.CENTER_HORIZONTAL);
            toast_msg.show();
        } catch (Exception e) {
            LogManager.e(TAG, "TryCatch", e);
        }
    }

    public static void showToast(final Context context, final Object toast) {
        try {
            String toast_str = "";
            try {
                Class<?> cls = toast.getClass();
                if (cls == Integer.class) toast_str = context.getString((Integer) (toast));
                else if (cls == String.class) toast_str = (String) (toast);
            } catch (Exception e) {

            }
            // Same resolution as the long variant, with the short duration.
            Toast.makeText(context, toast_str, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            LogManager.e(TAG, "TryCatch", e);
        }
    }

    public static void showToastCenter(final Context context, final Object toast) {
        try {
            String toast_str = "";
            try {
                Class<?> cls = toast.getClass();
                if (cls == Integer.class) toast_str = context.getString((Integer) (toast));
                else if (cls == String.class) toast_str = (String) (toast);
            } catch (Exception e) {

            }
            Toast toast_msg = Toast.makeText(context, toast_str, Toast.LENGTH_SHORT);
            toast_msg.setGravity(Gravity.CENTER, 0, 0);
            ((TextView) toast_msg.getView().findViewById(android.R.id.message))
                    .setGravity(Gravity.CENTER_HORIZONTAL);
            toast_msg.show();
        } catch (Exception e) {
            LogManager.e(TAG, "TryCatch", e);
        }
    }
}
