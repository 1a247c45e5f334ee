/*
 * Drives the on-screen side of an active SIP call held in Application.currentCall. onCreate binds
 * the views, registers this activity as a CallStateChangeUIListener, and draws the current call
 * state. State changes then arrive through onCallStateChange and updateCallState, which switch
 * between the incoming, ringing, in-call and video menus, run the ripple and chronometer, and
 * finish the activity on disconnect. Media changes that bring a video window re-apply the camera
 * orientation and show the video layout. The incoming SurfaceView's holder callbacks attach the
 * native video window to its surface and detach it again.
 */
package com.nh.tadu;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.nh.LogManager;
import com.nh.tadu.listeners.CallStateChangeUIListener;
import com.nh.tadu.pjsip.CallerInfo;
import com.nh.tadu.widgets.AddressText;
import com.nh.tadu.widgets.ClearButton;
import com.nh.tadu.widgets.NumpadInCall;
import com.nh.tadu.widgets.RippleView;

import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.VideoWindowHandle;
import org.pjsip.pjsua2.pjmedia_orient;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsip_role_e;
import org.pjsip.pjsua2.pjsip_status_code;
import org.pjsip.pjsua2.pjsua_call_flag;

public class InCallActivity extends BaseActivity implements View.OnClickListener,
        SurfaceHolder.Callback, CallStateChangeUIListener {
    /**
     * Last state seen from the stack, static so it outlives a single activity instance; written by
     * onCallStateChange and by onCreate.
     */
    private static CallInfo lastCallInfo;
    /**
     * Set in onCreate only after the layout is inflated and cleared in onDestroy, so getInstance
     * returns null when onCreate bailed out early because there was no call.
     */
    private static InCallActivity instance;
    private NumpadInCall mNumpad;
    private ClearButton mClearButton;

    private Chronometer chronometer;
    private View pauseButton;
    private TextView nameText, numberText, connectStatusText;
    private RippleView rippleView;
    private boolean speakerEnabled = false;
    private ImageView muteOutgoingIcon, muteIcon;
    private ImageView videoMicIcon;
    private ImageView speakerIcon;
    private ImageView speakerVideoIcon;
    private ImageView speakerOutgoingIcon;
    private View rlVideo;
    private View layoutKeypad;
    private View layoutAvatar;
    private View rlControls;
    private View lnOutgoingMenu;
    private View lnVideoMenu;
    private View lnKeypadMenu;
    private View lnAudioMenu;

    /**
     * Holds the startPreview flag toggled by showPreview and receives the surface callbacks of the
     * local preview SurfaceView.
     */
    private VideoPreviewCallback previewManager = new VideoPreviewCallback();

    public static InCallActivity getInstance() {
        return instance;
    }

    public static boolean isInstanced() {
        return instance != null;
    }

    /**
     * Does nothing unless the keypad is showing. The menus switch back to the audio menu at once,
     * but the keypad is hidden and the controls are revealed only when the exit animation ends.
     */
    private void hideKeypad() {
        if (layoutKeypad != null && layoutKeypad.getVisibility() == View.VISIBLE) {
            Animation slide = AnimationUtils.loadAnimation(InCallActivity.this,
                    R.anim.dialog_out);
            slide.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hiding here rather than before startAnimation lets the slide-out be drawn; a
                    // GONE view would vanish without animating.
                    layoutKeypad.setVisibility(View.GONE);
                    rlControls.setVisibility(View.VISIBLE);
                }
            });
            layoutKeypad.startAnimation(slide);
            lnOutgoingMenu.setVisibility(View.GONE);
            lnVideoMenu.setVisibility(View.GONE);
            lnAudioMenu.setVisibility(View.VISIBLE);
            lnKeypadMenu.setVisibility(View.GONE);
            layoutAvatar.setVisibility(View.VISIBLE);

        }
    }

    private void toggleKeypad() {
        // mNumpad is null until onCreate has bound the views, so an early call is ignored.
        if (mNumpad == null) {
            return;
        }
        if (layoutKeypad.getVisibility() == View.VISIBLE) {
            hideKeypad();
        } else {
            lnOutgoingMenu.setVisibility(View.GONE);
            lnVideoMenu.setVisibility(View.GONE);
            lnAudioMenu.setVisibility(View.GONE);
            lnKeypadMenu.setVisibility(View.VISIBLE);
            // The keypad must be VISIBLE before startAnimation, or the slide-in would not be
            // drawn.
            layoutKeypad.setVisibility(View.VISIBLE);
            Animation slide = AnimationUtils.loadAnimation(InCallActivity.this,
                    R.anim.dialog_in);
            layoutKeypad.startAnimation(slide);
            // INVISIBLE rather than GONE keeps the avatar and controls holding their layout space
            // under the keypad.
            layoutAvatar.setVisibility(View.INVISIBLE);
            rlControls.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Mirrors the single speakerEnabled flag onto the speaker icons of the audio, video and
     * outgoing menus, so all three agree whichever menu is on screen.
     */
    private void refreshSelectionStates() {
        speakerIcon.setSelected(speakerEnabled);
        speakerVideoIcon.setSelected(speakerEnabled);
        speakerOutgoingIcon.setSelected(speakerEnabled);
    }

    /**
     * Switches to the video menu and shows the remote-video surface. The local preview surface is
     * hidden here whatever previewManager.startPreview says, until showPreview toggles it.
     */
    private void showVideoLayout() {
        lnAudioMenu.setVisibility(View.GONE);
        lnKeypadMenu.setVisibility(View.GONE);
        lnOutgoingMenu.setVisibility(View.GONE);
        lnVideoMenu.setVisibility(View.VISIBLE);
        rlVideo.setVisibility(View.VISIBLE);
        SurfaceView svIncomingVideo = findViewById(R.id.surfaceIncomingVideo);
        SurfaceView svOutgoingVideo = findViewById(R.id.surfacePreviewCapture);
        svIncomingVideo.setVisibility(View.VISIBLE);
        svOutgoingVideo.setVisibility(View.GONE);
    }

    /**
     * A null CallInfo closes the screen. States before CONFIRMED split by role: the UAS side (call
     * received) shows the outgoing-style menu, while the UAC side shows "ringing" for EARLY or the
     * stack's state text otherwise and runs the ripple. CONFIRMED or later stops the ripple and
     * shows the audio menu. Caller name, number and status text are then written for every
     * non-null state. Any exception is printed and swallowed, so a failing getter leaves the UI as
     * it was.
     */
    private void updateCallState(CallInfo ci) {
        try {
            Log.d("updateCallState", "1");
            String status = "";
            if (ci == null) {
                finish();
                return;
            }

            // In early or initializing state
            if (ci.getState().swigValue() < pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED
                    .swigValue()) {

                chronometer.setVisibility(View.GONE);
                connectStatusText.setVisibility(View.VISIBLE);
                if (ci.getRole() == pjsip_role_e.PJSIP_ROLE_UAS) {
                    status = getString(R.string.incoming_call);
                    lnAudioMenu.setVisibility(View.GONE);
                    lnKeypadMenu.setVisibility(View.GONE);
                    lnOutgoingMenu.setVisibility(View.VISIBLE);
                    lnVideoMenu.setVisibility(View.GONE);


                } else {
                    if (ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_EARLY) {
                        status = getString(R.string.ringing_text);
                    } else {
                        status = ci.getStateText();
                    }
                    // The running check keeps repeated early-state callbacks from restarting the
                    // ripple.
                    if (!rippleView.isRippleRunning()) {
                        rippleView.post(new Runnable() {
                            @Override
                            public void run() {
                                rippleView.startRipple();
                            }
                        });
                    }


                }
            } else if (ci.getState().swigValue() >= pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED
                    .swigValue()) {
                rippleView.stopRipple();
                rippleView.setVisibility(View.INVISIBLE);
                lnAudioMenu.setVisibility(View.VISIBLE);
                lnKeypadMenu.setVisibility(View.GONE);
                lnOutgoingMenu.setVisibility(View.GONE);
                lnVideoMenu.setVisibility(View.GONE);
                Log.d("updateCallState", "2");
                // In-call
                status = ci.getStateText();

                if (ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
                    status = getString(R.string.connected_text);
                    chronometer.setVisibility(View.VISIBLE);
                    // The base is shifted back by the time already connected, so the display
                    // continues rather than restarting at zero; for example a connect duration of
                    // 65 s 250 ms gives base = now − 65250 ms and the chronometer shows 01:05.
                    chronometer.setBase(SystemClock.elapsedRealtime()
                            - (ci.getConnectDuration().getSec() * 1000L + ci.getConnectDuration().getMsec()));
                    chronometer.start();
                } else if (ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
                    status = "Call disconnected: " + ci.getLastReason();
                    LogManager.d(this, status);
                    // finish only schedules the close, so the name, number and "disconnected"
                    // status below are still written.
                    finish();

                }
                Log.d("updateCallState", "3");
            } else if (ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_EARLY) {
                status = getString(R.string.ringing_text);
            }

            CallerInfo callerInfo = new CallerInfo(ci);
            String displayName = callerInfo.getDisplayName();
            String userName = callerInfo.getUsername();

            nameText.setText(displayName);
            numberText.setText(userName);

            connectStatusText.setText(status);

            // Selecting the name view is what lets a marquee-ellipsized TextView scroll a long
            // name.
            nameText.setSelected(true);

            Log.d("updateCallState", "4");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCallStateChange(CallInfo ci) {
        // Cached before the UI update so the static copy holds the latest state even if
        // updateCallState throws.
        lastCallInfo = ci;
        updateCallState(ci);
    }

    @Override
    public void onMediaStateChange() {
        // Returns unless the current call has a remote video window; audio-only media changes
        // leave the layout alone.
        if (Application.currentCall == null
                || Application.currentCall.vidWin == null) {
            return;
        }

        // Reuses onConfigurationChanged with the current configuration to push the display
        // rotation to the capture device before video is shown.
        onConfigurationChanged(getResources().getConfiguration());
        // Show the video window
        showVideoLayout();
    }

    @Override
    public void onClick(View v) {
        // Pairs of ids share a case because the audio and outgoing menus carry duplicate end, mute
        // and speaker buttons.
        switch (v.getId()) {
            case R.id.dialer:
                toggleKeypad();
                break;
            case R.id.btn_end_call_outgoing:
            case R.id.btn_end_call:
                hangupCall(null);
                break;
            case R.id.btn_close_keypad:
            case R.id.iv_back:
                hideKeypad();
                break;
            case R.id.mute_menu_outgoing:
            case R.id.mute_menu:
                if (Application.currentCall != null) {
                    Application.currentCall.toggleMute();
                    // The icons read back isLocalMute after toggling, so they show the call's real
                    // state rather than an assumed flip.
                    setMuteUI(Application.currentCall.isLocalMute());
                }
                break;
            case R.id.speaker_menu:
            case R.id.speaker_menu_outgoing:
            {
                // Speaker state is tracked only in this activity's flag; the flag is flipped,
                // pushed to the audio routing, then mirrored to the icons.
                speakerEnabled = !speakerEnabled;
                Application.getInstance().speaker(speakerEnabled);
                refreshSelectionStates();
                break;
            }
            case R.id.pause:
                if (Application.currentCall != null) {
                    Application.currentCall.toggleHold();
                    // As with mute, the pause button reflects isLocalHold read after the toggle.
                    pauseButton.setSelected(Application.currentCall.isLocalHold());
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle icicle) {

        // Without a call there is nothing to show; super.onCreate is still called first because an
        // Activity must call it before finishing.
        if (Application.currentCall == null) {
            super.onCreate(icicle);
            finish();
            return;
        }
        // Show the call screen over the lock screen and keep it on
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The window flags are added before super.onCreate and setContentView so they apply as the
        // window is first shown.
        super.onCreate(icicle);


        setContentView(R.layout.incall);

        instance = this;

        chronometer = findViewById(R.id.chrono);
        pauseButton = findViewById(R.id.pause);
        rippleView = findViewById(R.id.ripple_player);
        mClearButton = findViewById(R.id.iv_clear);
        rlVideo = findViewById(R.id.fl_video);
        layoutKeypad = findViewById(R.id.layout_keypad);
        layoutAvatar = findViewById(R.id.ripple_avatar);
        rlControls = findViewById(R.id.rl_controls);
        lnOutgoingMenu = findViewById(R.id.ln_outgoing_menu);
        lnVideoMenu = findViewById(R.id.ln_video_menu);
        lnKeypadMenu = findViewById(R.id.ln_keypad_menu);
        lnAudioMenu = findViewById(R.id.ln_audio_menu);

        mNumpad = findViewById(R.id.numpad);
        videoMicIcon = findViewById(R.id.iv_video_mic);
        muteOutgoingIcon = findViewById(R.id.mute_menu_outgoing);
        muteIcon = findViewById(R.id.mute_menu);
        speakerIcon = findViewById(R.id.speaker_menu);
        speakerVideoIcon = findViewById(R.id.speaker_menu_video);
        speakerOutgoingIcon = findViewById(R.id.speaker_menu_outgoing);
        AddressText addressWidget = findViewById(R.id.addressText);

        addressWidget.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // The clear button appears only while the typed address is non-empty.
                if (s.length() > 0)
                    mClearButton.setVisibility(View.VISIBLE);
                else
                    mClearButton.setVisibility(View.INVISIBLE);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The numpad types into and the clear button erases the same address field.
        mNumpad.setAddressWidget(addressWidget);
        mClearButton.setAddressWidget(addressWidget);


        findViewById(R.id.dialer).setOnClickListener(this);
        findViewById(R.id.btn_end_call_outgoing).setOnClickListener(this);
        findViewById(R.id.btn_end_call).setOnClickListener(this);
        findViewById(R.id.btn_close_keypad).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.speaker_menu_outgoing).setOnClickListener(this);
        findViewById(R.id.speaker_menu).setOnClickListener(this);
        findViewById(R.id.mute_menu).setOnClickListener(this);
        findViewById(R.id.mute_menu_outgoing).setOnClickListener(this);
        findViewById(R.id.pause).setOnClickListener(this);


        nameText = findViewById(R.id.calling_tv_name_contact);
        connectStatusText = findViewById(R.id.calling_tv_connect);
        numberText = findViewById(R.id.tv_number);

        // Incoming video may not initialized
        SurfaceView svIncomingVideo = findViewById(R.id.surfaceIncomingVideo);
        SurfaceView svOutgoingVideo = findViewById(R.id.surfacePreviewCapture);
        // The remote-video surface stays GONE until a video window exists; showVideoLayout makes
        // it visible later.
        if (Application.currentCall == null || Application.currentCall.vidWin == null)
            svIncomingVideo.setVisibility(View.GONE);

        // The preview surface's starting visibility comes from previewManager.startPreview.
        setupVideoPreview(svOutgoingVideo, null);

        // This activity is the remote surface's callback, so surfaceChanged and surfaceDestroyed
        // attach and detach the native video window.
        svIncomingVideo.getHolder().addCallback(this);
        svOutgoingVideo.getHolder().addCallback(previewManager);

        if (Application.currentCall != null) {

            try {
                // State is drawn only for an active call; otherwise the layout keeps its inflated
                // defaults until the first state callback.
                if (Application.currentCall.isActive()) {
                    lastCallInfo = Application.currentCall.getInfo();
                    updateCallState(lastCallInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            updateCallState(lastCallInfo);
        }

        // Applies the initial speaker flag to audio routing so routing and icons agree from the
        // start.
        Application.getInstance().speaker(speakerEnabled);

        // Listen for call state changes: connected, disconnected, etc.
        Application.getInstance().addUIListener(
                CallStateChangeUIListener.class, this);
    }

    /**
     * super is never called, so Back only closes the keypad and never leaves the call screen.
     */
    @Override
    public void onBackPressed() {
        if (layoutKeypad.getVisibility() == View.VISIBLE) {
            hideKeypad();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered so no state callbacks reach this activity after destruction; the ripple is
        // stopped and the static instance cleared.
        Application.getInstance().removeUIListener(
                CallStateChangeUIListener.class, this);
        if (rippleView != null)
            rippleView.stopRipple();

        instance = null;
    }

    /*
     * Called when video surface is allocated
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // no-op
    }

    /*
     * Called when the video stuff changes, e.g. rotation.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        // Re-sends the surface on every change, for example a rotation, so the native window
        // tracks the current surface.
        setVideoWindow(true);
    }

    /*
     * Called when the surface is destroyed
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Just tell stack to remove the native window
        setVideoWindow(false);
    }

    /**
     * Needs both a remote window and a preview on the current call, otherwise it returns. It wraps
     * the remote SurfaceView's surface, or null to detach, in a VideoWindowHandle and hands it to
     * the stack; exceptions from the stack are printed.
     */
    private void setVideoWindow(boolean show) {
        if (Application.currentCall == null || Application.currentCall.vidWin == null || Application.currentCall.vidPrev == null)
            return;
        SurfaceView svIncomingVideo = findViewById(R.id.surfaceIncomingVideo);
        VideoWindowHandle vidWH = new VideoWindowHandle();

        if (show) {
            vidWH.getHandle().setWindow(svIncomingVideo.getHolder().getSurface());
        } else {
            vidWH.getHandle().setWindow(null);
        }

        try {
            Application.currentCall.vidWin.setWindow(vidWH);
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    /**
     * Only updates the local flag and icons; unlike the speaker click it does not change audio
     * routing.
     */
    public void setSpeakerUI(boolean isOn) {
        this.speakerEnabled = isOn;
        refreshSelectionStates();
    }

    /**
     * A selected icon means muted; all three microphone icons are set together.
     */
    public void setMuteUI(boolean isOn) {
        videoMicIcon.setSelected(isOn);
        muteOutgoingIcon.setSelected(isOn);
        muteIcon.setSelected(isOn);
    }

    public void showPreview(View v) {
        SurfaceView surfaceView = findViewById(R.id.surfacePreviewCapture);
        // Toggles the preview flag, applies the matching surface visibility, then asks
        // previewManager to act on the preview surface holder.
        previewManager.startPreview = !previewManager.startPreview;
        setupVideoPreview(surfaceView, null);

        previewManager.updatePreview(surfaceView.getHolder());
    }

    public void hangupCall(View v) {
        // The screen is closed before the hangup so it goes away even if the stack call throws.
        // The call is ended with SIP 603 Decline.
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

    public void holdCall() {
        // Puts the current call on hold using default call options.
        CallOpParam prm = new CallOpParam(true);
        try {
            Application.currentCall.setHold(prm);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void unHoldCall() {
        CallOpParam prm = new CallOpParam(true);
        // The UNHOLD flag makes the re-INVITE take the call off hold.
        prm.getOpt().setFlag(pjsua_call_flag.PJSUA_CALL_UNHOLD.swigValue());
        try {
            Application.currentCall.reinvite(prm);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void acceptCall(View v) {
        CallOpParam prm = new CallOpParam();
        // Answers with 200 OK and then hides the tapped view, so v must not be null.
        prm.setStatusCode(pjsip_status_code.PJSIP_SC_OK);

        try {
            Application.currentCall.answer(prm);
        } catch (Exception e) {
            System.out.println(e);
        }

        v.setVisibility(View.GONE);
    }

    public void setupVideoPreview(SurfaceView surfaceView, Button btnStart) {
        // The surface is VISIBLE only while previewManager.startPreview is true, otherwise GONE.
        surfaceView.setVisibility(previewManager.startPreview ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Maps the display rotation to a capture orientation: ROTATION_0 gives ROTATE_270DEG, 90
        // gives NATURAL, 180 gives ROTATE_90DEG and 270 gives ROTATE_180DEG. Any other value stays
        // UNKNOWN.
        int rotation = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        System.out.println("Device orientation changed: " + rotation);

        pjmedia_orient orient = pjmedia_orient.PJMEDIA_ORIENT_UNKNOWN;

        switch (rotation) {
            case Surface.ROTATION_0:
                orient = pjmedia_orient.PJMEDIA_ORIENT_ROTATE_270DEG;
                break;
            case Surface.ROTATION_90:
                orient = pjmedia_orient.PJMEDIA_ORIENT_NATURAL;
                break;
            case Surface.ROTATION_180:
                orient = pjmedia_orient.PJMEDIA_ORIENT_ROTATE_90DEG;
                break;
            case Surface.ROTATION_270:
                orient = pjmedia_orient.PJMEDIA_ORIENT_ROTATE_180DEG;
                break;
            default:
                break;
        }

        // Skipped until both the endpoint and the account exist; the orientation is applied to the
        // account's default capture device.
        if (MyApp.ep != null && Application.account != null) {
            try {
                int captureDevice = Application.account.cfg.getVideoConfig().getDefaultCaptureDevice();

                MyApp.ep.vidDevManager().setCaptureOrient(captureDevice, orient,
                        true);
            } catch (Exception e) {
                System.out.println(e);
            }
        }
    }

}
