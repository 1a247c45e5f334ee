/*
 * Shows the account's phone number and SIP registration status, and a tap on the status retries
 * registration. It registers with Application as a RegisterStateChangeListener in onCreateView and
 * unregisters in onDestroy. Each state change, resume and tap redraws through resetNumberDID,
 * which reads Application.account and the default user name. colorFor and textFor turn the status
 * code into a colour and a label, using the attached flag kept by onAttach and onDetach to pick a
 * context.
 */
package com.nh.tadu;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.nh.tadu.listeners.RegisterStateChangeListener;
import com.nh.tadu.utils.TaldazoUtils;

import org.pjsip.pjsua2.pjsip_status_code;

public class StatusFragment extends Fragment implements DialogInterface.OnDismissListener, RegisterStateChangeListener {
    private TextView statusText;
    private TextView phoneNumberView;
    int counter = 0;
    int refreshDelay = 2000;

    private Handler handler = new Handler();
    private Runnable pendingRunnable;
    private boolean attached = false;


    /**
     * Maps a SIP status to a colour resource string: any 2xx means connected, PJSIP_SC_PROGRESS
     * means in progress, and anything else means error. While detached, getActivity() is null, so
     * TaldazoActivity.instance() supplies the context.
     */
    private String colorFor(pjsip_status_code status) {
        Context context = getActivity();
        if (!attached) {
            context = TaldazoActivity.instance();
        }
        try {
            // Integer division by 100 gives the status class: for example 200 or 202 give 2
            // (connected), and 408 gives 4 (error).
            if (status.swigValue() / 100 == 2) {
                return context.getString(R.string.status_connected_color);
            } else if (status == pjsip_status_code.PJSIP_SC_PROGRESS) {
                return context.getString(R.string.status_in_progress_color);
            } else {
                return context.getString(R.string.status_error_color);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return context.getString(R.string.status_error_color);
        }
    }
    /**
     * Same classification as colorFor, but returns the label string: a 2xx code gives
     * status_connected, PJSIP_SC_PROGRESS gives status_in_progress, and, for example, 403 gives
     * status_error.
     */
    private String textFor(pjsip_status_code status){
        Context context = getActivity();
        if (!attached) {
            context = TaldazoActivity.instance();
        }
        try {
            if (status.swigValue() / 100 == 2) {
                return context.getString(R.string.status_connected);
            } else if (status == pjsip_status_code.PJSIP_SC_PROGRESS) {
                return context.getString(R.string.status_in_progress);
            } else {
                return context.getString(R.string.status_error);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return context.getString(R.string.status_error);
        }
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Set here so that colorFor and textFor use getActivity() while the fragment is attached.
        attached = true;
        if (activity instanceof TaldazoActivity) {
        } else if (activity instanceof InCallActivity) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Application.getInstance().getPref().getInt("pref_default_account", 0);
        View v = inflater.inflate(R.layout.status, container, false);
        phoneNumberView = v.findViewById(R.id.myPhoneNumber);
        statusText = v.findViewById(R.id.statusText);
        statusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Registration is retried only with an account, no call in progress and a
                    // working internet connection. Failures are printed, and the view is redrawn
                    // either way.
                    if (Application.account != null && Application.currentCall == null) {
                        if(TaldazoUtils.checkConnectInternet(getActivity())){
                            Application.account.setRegistration(true);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                resetNumberDID();
            }
        });
        // Paired with removeUIListener in onDestroy; onStateChange redraws through resetNumberDID.
        Application.getInstance().addUIListener(RegisterStateChangeListener.class, this);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Application.getInstance().removeUIListener(RegisterStateChangeListener.class, this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Once detached, colorFor and textFor fall back to TaldazoActivity.instance().
        attached = false;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // getActivity() must be non-null here, so the dialog has to be dismissed while the
        // fragment is attached.
        restoreWindow(getActivity().getWindow());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes the pending callback from handler so it cannot run while the fragment is paused.
        if (pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
            pendingRunnable = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no default user name, the no-account text is shown; resetNumberDID below replaces
        // it only when Application.account exists.
        if(TextUtils.isEmpty(Application.getInstance().getDefaultUserName())) {
                statusText.setText(R.string.no_account_text);
        }
        try {
            if (Application.account != null && Application.currentCall == null) {
                if (Application.account.status.swigValue() / 100 != 2) {
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        resetNumberDID();
        if (!TextUtils.isEmpty(Application.getInstance().getDefaultUserName())) {
            Application.getInstance().runInBackground(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    @Override
    public void onStateChange(pjsip_status_code statusCode, String statusText) {
        // Ignores the passed code and text and redraws from Application.account.status.
        resetNumberDID();
    }

    private void restoreWindow(Window window) {
    }

    /**
     * Shows the default user name without its first five characters when it is longer than five,
     * e.g. "12345678901" → "678901". Shorter names are shown whole. The status is shown only
     * once there is an account.
     */
    public void resetNumberDID() {
        int maxLength = 5;
        String defaultUserName = Application.getInstance().getDefaultUserName();
        String phoneNumber = defaultUserName.length() >maxLength ? defaultUserName.substring(maxLength) : defaultUserName;
        phoneNumberView.setText(phoneNumber);
        // Disabled so the number is shown for display only.
        phoneNumberView.setEnabled(false);
        if (Application.account == null) return;
        statusText.setText(textFor(Application.account.status));
        // Color.parseColor needs the resource string in a form such as #RRGGBB; any other value
        // throws IllegalArgumentException.
        statusText.setTextColor(Color.parseColor(colorFor(Application.account.status)));

    }
}
