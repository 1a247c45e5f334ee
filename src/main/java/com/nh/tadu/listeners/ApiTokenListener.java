/*
 * Base for API callbacks that gives a default empty onResponse and turns failures into modal
 * notification dialogs. showFailDialog works out the message text from an error string and passes
 * it to showDialog. showNetworkErrorDialog always shows the fixed connection-failed text.
 * Subclasses still implement the success, failure, network-error and token-expiry callbacks.
 */
package com.nh.tadu.listeners;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.nh.LogManager;
import com.nh.tadu.R;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiTokenListener implements ApiListener {
    public void showDialog(Activity act, String errorMessage, android.content.DialogInterface.OnClickListener positiveListener, android.content.DialogInterface.OnClickListener negativeListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(act).setTitle(R.string.notify).setMessage(errorMessage);
        // A button appears only when its listener is non-null, so passing null for both gives a
        // dialog with no buttons.
        if (positiveListener != null) {
            builder.setPositiveButton(R.string.try_again, positiveListener);
        }
        if (negativeListener != null) {
            builder.setNegativeButton(R.string.cancel, negativeListener);
        }
        // Back presses and outside touches do not dismiss it, so the user has to press a button.
        builder.setCancelable(false);
        builder.show();
    }

    public void showFailDialog(final Activity act, String error, android.content.DialogInterface.OnClickListener positiveListener, android.content.DialogInterface.OnClickListener negativeListener) {
        String errorMessage;
        // Debug builds start from the raw error string, other builds from the generic text; JSON
        // parsing below can replace either.
        if (LogManager.isDebugable()) {
            errorMessage = error;
        } else {
            errorMessage = act.getString(R.string.connection_failed_msg);
        }
        try {
            // Each JSONException ends the parsing and keeps the last value set. For example,
            // {"message":"Bad"} shows "Bad", because parsing "Bad" as JSON throws only after it
            // has been assigned.
            JSONObject json = new JSONObject(error);
            if (json.has("error")) {
                // The nested error.message wins over a top-level message.
                errorMessage = json.getJSONObject("error").getString("message");
            } else {
                errorMessage = json.getString("message");
                // The message may itself be JSON carrying a password error
                JSONObject jsonResponse = new JSONObject(errorMessage);
                // A JSON message that has a password field shows only that field's text.
                if (jsonResponse.has("password")) {
                    errorMessage = jsonResponse.getString("password");
                }
            }
        } catch (JSONException e) {

        }
        showDialog(act, errorMessage, positiveListener, negativeListener);
    }

    public void showNetworkErrorDialog(Activity act, android.content.DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        showDialog(act, act.getString(R.string.connection_failed_msg), positiveListener, negativeListener);
    }

    public void showDialog(Activity act, String errorMessage, int positiveMessage, android.content.DialogInterface.OnClickListener positiveListener, android.content.DialogInterface.OnClickListener negativeListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(act).setTitle(R.string.notify).setMessage(errorMessage);
        if (positiveListener != null) {
            int message = R.string.try_again;
            // Zero means no custom label, so the button keeps the default try-again text.
            if (positiveMessage != 0) {
                message = positiveMessage;
            }
            builder.setPositiveButton(message, positiveListener);
        }
        if (negativeListener != null) {
            builder.setNegativeButton(R.string.cancel, negativeListener);
        }
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    public void onResponse(String jsonResponse) {

    }

    /**
     * Lets code in nested anonymous callbacks get at this listener.
     */
    public ApiTokenListener getInstance() {
        return this;
    }
}
