/*
 * A dial-pad key that takes its label from the first attribute of the Digit styleable and maps it
 * to a ToneGenerator DTMF tone and a typed character. One inner listener serves touch, click and,
 * for the "0+" and "*," keys, long click. Touch starts the local tone on press and stops it on
 * release. Click stops that tone, sends the digit as DTMF on the current call and inserts the
 * character into the linked AddressText. Long click inserts '+' or ','. The playDtmf flag gates
 * tones, sending and the account check.
 */
package com.nh.tadu.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.media.ToneGenerator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.nh.LogManager;
import com.nh.tadu.Application;
import com.nh.tadu.R;
import com.nh.tadu.enums.DtmfType;
import com.nh.tadu.pjsip.AddressAware;

import org.pjsip.pjsua2.CallSendDtmfParam;
import org.pjsip.pjsua2.CallSendRequestParam;
import org.pjsip.pjsua2.pjsua_dtmf_method;

public class Digit extends AppCompatImageView implements AddressAware {
    /**
     * Set through setAddressWidget; while null, presses only affect tones and DTMF sending, never
     * typed text.
     */
    private AddressText addressText;
    private String label;
    private int dtmfCode;
    /**
     * Defaults to false, so until setPlayDtmf(true) no tone is played, no DTMF is sent and a
     * missing account blocks nothing.
     */
    private boolean playDtmf;

    public Digit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
        setLongClickable(true);
    }

    public Digit(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
        setLongClickable(true);
    }

    public Digit(Context context) {
        super(context);
        init(context, null, 0);
        setLongClickable(true);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.Digit, defStyle, 0);
            label = array.getString(0);
        }
        // Listeners are attached only for a non-empty label, because DtmfKeyListener reads the
        // label's first character when constructed; a Digit without a label reacts to no presses.
        if (label != null && label.length() >= 1) {
            DtmfKeyListener listener = new DtmfKeyListener();
            this.setOnClickListener(listener);
            this.setOnTouchListener(listener);
            // Any label not listed reaches default and gets TONE_DTMF_0; "0+" and "*," map to the
            // tones of their first character.
            switch (label) {
                case "1":
                    dtmfCode = ToneGenerator.TONE_DTMF_1;
                    break;
                case "2":
                    dtmfCode = ToneGenerator.TONE_DTMF_2;
                    break;
                case "3":
                    dtmfCode = ToneGenerator.TONE_DTMF_3;
                    break;
                case "4":
                    dtmfCode = ToneGenerator.TONE_DTMF_4;
                    break;
                case "5":
                    dtmfCode = ToneGenerator.TONE_DTMF_5;
                    break;
                case "6":
                    dtmfCode = ToneGenerator.TONE_DTMF_6;
                    break;
                case "7":
                    dtmfCode = ToneGenerator.TONE_DTMF_7;
                    break;
                case "8":
                    dtmfCode = ToneGenerator.TONE_DTMF_8;
                    break;
                case "9":
                    dtmfCode = ToneGenerator.TONE_DTMF_9;
                    break;
                case "*,":
                    dtmfCode = ToneGenerator.TONE_DTMF_S;
                    break;
                case "#":
                    dtmfCode = ToneGenerator.TONE_DTMF_P;
                    break;
                case "0+":
                    dtmfCode = ToneGenerator.TONE_DTMF_0;
                    break;
                default:
                    dtmfCode = ToneGenerator.TONE_DTMF_0;
                case "0":
                    break;
            }
            // Only these two keys have a second meaning on long press; other keys keep the view's
            // normal long-press handling.
            if ("0+".equals(this.label) || "*,".equals(this.label)) {
                this.setOnLongClickListener(listener);
            }
        }
    }

    /**
     * Reads the "dtmf_type" preference (default 1) on every call, so a changed setting applies to
     * the next press without restarting.
     */
    private void sendDtmf(int tone) {
        try {
            CallSendRequestParam sendParam = new CallSendRequestParam();
            DtmfType type = DtmfType.forCode(Application.getInstance().getPref().getInt("dtmf_type", 1));
            if (type == DtmfType.DISABLE)
                return;
            CallSendDtmfParam dtmfParam = new CallSendDtmfParam();
            // Any enabled type other than RFC2833 is sent as SIP INFO.
            dtmfParam.setMethod(type == DtmfType.RFC2833 ? pjsua_dtmf_method.PJSUA_DTMF_METHOD_RFC2833 : pjsua_dtmf_method.PJSUA_DTMF_METHOD_SIP_INFO);
            // The digit comes from the label, e.g. label "*," sends "*".
            dtmfParam.setDigits(label.substring(0, 1));
            Application.currentCall.sendDtmf(dtmfParam);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setAddressWidget(AddressText addressText) {
        this.addressText = addressText;
    }

    public void setPlayDtmf(boolean play) {
        this.playDtmf = play;
    }

    private class DtmfKeyListener implements OnClickListener, OnTouchListener, OnLongClickListener {
        /**
         * First character of the label, e.g. '0' for "0+"; fixed when init creates the listener.
         */
        final char keyChar = label.subSequence(0, 1).charAt(0);
        /**
         * True between a press that started the local tone and the release that stops it.
         */
        boolean toneActive;

        private boolean hasAccount() {
            return Application.account != null;
        }

        @Override
        public void onClick(View view) {
            // Stops the tone that onTouch started on press and clears toneActive before sending
            // the digit.
            if (playDtmf) {
                if (!hasAccount())
                    return;

                if (Application.getInstance().dtmfGenerator != null)
                    Application.getInstance().dtmfGenerator.stopTone();
                toneActive = false;
                if (Application.currentCall != null) {
                    LogManager.d(this, "Send DTMF:" + keyChar);
                    sendDtmf(keyChar);
                }
            }
            // With no cursor, getSelectionStart gives -1 and the character is appended, e.g. "12"
            // plus key 5 gives "125".
            if (addressText != null) {
                int start = addressText.getSelectionStart();
                if (start == -1)
                    start = addressText.length();
                if (start >= 0)
                    addressText.getEditableText().insert(start, String.valueOf(keyChar));
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (playDtmf) {
                if (!hasAccount())
                    return true;
                if (Application.getInstance().dtmfGenerator != null)
                    Application.getInstance().dtmfGenerator.stopTone();
            }
            // Returning true consumes the long press even when there is no text field to edit.
            if (addressText == null)
                return true;
            int start = addressText.getSelectionStart();
            if (start == -1)
                start = addressText.getEditableText().length();
            LogManager.i(this, label);
            if (start >= 0) {
                if ("0+".equals(label)) {
                    addressText.getEditableText().insert(start, "+");
                }
                // A comma is refused at the very start or right after another comma; returning
                // false leaves the long press unconsumed.
                if ("*,".equals(label)) {
                    if (start - 1 < 0)
                        return false;
                    if (addressText.getEditableText().charAt(start - 1) == ',')
                        return false;
                    addressText.getEditableText().insert(start, ",");
                }
            }
            return true;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true when there is no account consumes the touch, so the view's click and
            // long-click handling never run; every other path returns false and lets them run.
            if (!playDtmf) return false;
            if (!hasAccount())
                return true;
            if (addressText != null) {
                // At 20 or more characters no tone starts and any playing tone stops, but false
                // still lets the click insert its character.
                if (addressText.getText().length() >= 20) {
                    if (Application.getInstance().dtmfGenerator != null)
                        Application.getInstance().dtmfGenerator.stopTone();
                    return false;
                }
            }
            // toneActive stops repeated ACTION_DOWN events from restarting the tone; the 10000 ms
            // duration ends the tone even if ACTION_UP never arrives.
            if (event.getAction() == MotionEvent.ACTION_DOWN && !toneActive) {
                if (Application.getInstance().dtmfGenerator != null)
                    Application.getInstance().dtmfGenerator.startTone(dtmfCode, 10000);
                toneActive = true;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (Application.getInstance().dtmfGenerator != null)
                    Application.getInstance().dtmfGenerator.stopTone();
                toneActive = false;
            }
            return false;
        }
    }
}
