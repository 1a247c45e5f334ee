/*
 * Full-screen incoming-call prompt shown over the lock screen for Application.currentCall. It
 * shows the caller's name and number and stops BackgroundService. Answering first makes sure
 * RECORD_AUDIO is granted, then answers with 200 OK and hands over to InCallActivity. Declining,
 * Back, Home or a refused microphone end the call with 603 Decline. A registered call-state
 * listener closes the screen when the call disconnects.
 */
package com.nh.tadu;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.nh.tadu.listeners.CallStateChangeUIListener;
import com.nh.tadu.pjsip.CallerInfo;
import com.nh.tadu.utils.ToastHelper;

import java.util.ArrayList;
import java.util.List;

import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsip_status_code;

public class IncomingCallActivity extends Activity implements View.OnClickListener, CallStateChangeUIListener {

    private ImageView answerButton, declineButton;
    private TextView callerNameText, callerNumberText;
    /**
     * Set in onCreate and onResume and cleared in onDestroy; read through instance() and
     * isInstanciated().
     */
    private static IncomingCallActivity current;
    /**
     * Public static marker set to 1 when the call is answered here; nothing in this class resets
     * it.
     */
    public static int flagIncomingCall = 0;

    /**
     * Returns true when RECORD_AUDIO was missing and a request with code 290 was started, or false
     * when it is already granted. Code 290 is matched in onRequestPermissionsResult.
     */
    private boolean requestAudioPermission() {
        List<String> listPermissionsNeeded = new ArrayList<>();
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        // Neu chua duoc cap quyen
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // Them vao list can cap quyen
            listPermissionsNeeded.add(Manifest.permission.RECORD_AUDIO);
        }
        if (listPermissionsNeeded.size() > 0) {
            String[] permissions = new String[listPermissionsNeeded.size()];
            listPermissionsNeeded.toArray(permissions);
            // Request permissions
            ActivityCompat.requestPermissions(this,
                    permissions,
                    290);
        }
        if (listPermissionsNeeded.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    private void hangupCall() {
        // The screen closes before the hangup, so it goes away even if the stack call throws; the
        // call is ended with SIP 603 Decline.
        finish();

        if (Application.currentCall != null) {
            CallOpParam prm = new CallOpParam();
            prm.setStatusCode(pjsip_status_code.PJSIP_SC_DECLINE);

            try {
                Application.currentCall.hangup(prm);
            } catch (Exception e) {
                System.out.println(e);
            }
        }
    }

    @Override
    public void onCallStateChange(CallInfo ci) {
        // Only a disconnect closes this screen; other states leave it up.
        if (ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // When a permission request is started nothing else happens, and the grant path in
        // onRequestPermissionsResult does not answer, so the user must tap Answer again.
        if (id == R.id.btn_answer) {
            if (!requestAudioPermission()) {
                flagIncomingCall = 1;
                CallOpParam prm = new CallOpParam();
                prm.setStatusCode(pjsip_status_code.PJSIP_SC_OK);

                try {
                    Application.currentCall.answer(prm);
                } catch (Exception e) {
                    System.out.println(e);
                }
                // InCallActivity takes over the now-answered call and this prompt closes.
                Intent intent = new Intent(IncomingCallActivity.this, InCallActivity.class);
                startActivity(intent);
                finish();
            }
        }

        if (id == R.id.btn_decline) {
            hangupCall();
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Without a call there is nothing to show; super.onCreate is still called first because an
        // Activity must call it before finishing.
        if (Application.currentCall == null) {
            super.onCreate(savedInstanceState);
            finish();
            return;
        }

        // The flags are added before super.onCreate and setContentView so they apply as the window
        // is first shown.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.incoming);

        callerNameText = findViewById(R.id.incoming_caller_name);
        callerNumberText = findViewById(R.id.incoming_caller_number);
        ImageView incomingPicture = findViewById(R.id.incoming_picture);
        answerButton = findViewById(R.id.btn_answer);
        declineButton = findViewById(R.id.btn_decline);
        answerButton.setBackgroundResource(R.drawable.call_answer_config);
        answerButton.setOnClickListener(this);
        declineButton.setOnClickListener(this);
        current = this;

        // A failure reading the call info is printed and leaves the name and number fields empty.
        try {
            CallInfo ci = Application.currentCall.getInfo();
            CallerInfo callerInfo = new CallerInfo(ci);

            callerNameText.setText(callerInfo.getDisplayName());
            callerNumberText.setText(callerInfo.getUsername());
            callerNameText.setSelected(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Paired with removeUIListener in onDestroy.
        Application.getInstance().addUIListener(CallStateChangeUIListener.class, this);

        stopService(new Intent(this, BackgroundService.class));

        onNewIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Application.getInstance().removeUIListener(CallStateChangeUIListener.class, this);
        current = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back or Home declines the call; the key event is still passed on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            hangupCall();
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onMediaStateChange() {
        if (Application.currentCall == null) {
            return;
        }

        // Re-applies the current configuration only when the call has a remote video window.
        if (Application.currentCall.vidWin != null) {
            onConfigurationChanged(getResources().getConfiguration());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case 290: {
                // An empty result means the request was interrupted, so nothing is done.
                if (grantResults.length == 0) break;
                if (!permissions[0].equalsIgnoreCase(Manifest.permission.RECORD_AUDIO)
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // A denial where no rationale should be shown opens a dialog; both of its
                    // buttons decline the call, and one also opens this app's system settings
                    // page. A denial where a rationale may be shown gives a toast and declines. A
                    // grant does nothing here.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.RECORD_AUDIO)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(R.string.notify)
                                .setMessage(
                                        "Ứng dụng Taldazo cần quyền truy cập Microphone để tiếp tục. Bạn cần phải mở cài đặt để cấp quyền cho ứng dụng")
                                .setPositiveButton("Mở cài đặt",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                hangupCall();
                                                finish();
                                                Intent i = new Intent();
                                                i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                i.setData(Uri.fromParts("package", IncomingCallActivity.this.getPackageName(), null));
                                                startActivityForResult(i, 18);
                                            }
                                        })
                                .setNegativeButton("Đóng", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        hangupCall();
                                        finish();
                                    }
                                }).show();
                    } else {
                        ToastHelper.showLongToast(IncomingCallActivity.this, "MIC is Denied");
                        hangupCall();
                        finish();
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // current is reassigned on every resume as well as in onCreate.
        current = this;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public static IncomingCallActivity instance() {
        return current;
    }

    public static boolean isInstanciated() {
        return current != null;
    }
}
