/*
 * Extends the pjsua2 call to react to call-state and media-state callbacks, and adds hold, mute,
 * video mute and transfer controls. onCallState plays or stops a local ringback tone, writes a
 * history row when the call ends, then notifies the shared observer. onCallMediaState connects
 * call audio to the sound device and records any video window. setHold and setMute keep localHold
 * and localMute, which the toggles read.
 */
package com.nh.tadu.pjsip;

import android.media.AudioManager;
import android.media.ToneGenerator;

import com.nh.LogManager;
import com.nh.tadu.Application;
import com.nh.tadu.TaldazoActivity;
import com.nh.tadu.MyApp;
import com.nh.tadu.databases.tables.CallHistoryTable;

import java.util.Date;

import org.pjsip.pjsua2.AudDevManager;
import org.pjsip.pjsua2.AudioMedia;
import org.pjsip.pjsua2.Call;
import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.CallMediaInfo;
import org.pjsip.pjsua2.CallMediaInfoVector;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.CallSetting;
import org.pjsip.pjsua2.CallVidSetStreamParam;
import org.pjsip.pjsua2.Media;
import org.pjsip.pjsua2.OnCallMediaStateParam;
import org.pjsip.pjsua2.OnCallStateParam;
import org.pjsip.pjsua2.VideoPreview;
import org.pjsip.pjsua2.VideoWindow;
import org.pjsip.pjsua2.pjmedia_type;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsip_role_e;
import org.pjsip.pjsua2.pjsip_status_code;
import org.pjsip.pjsua2.pjsua2Constants;
import org.pjsip.pjsua2.pjsua_call_flag;
import org.pjsip.pjsua2.pjsua_call_media_status;
import org.pjsip.pjsua2.pjsua_call_vid_strm_op;

public class MyCall extends Call {
	private static final String TAG = "MyCall";

	/**
	 * Set only after the hold or reinvite request returns without throwing, and checked by setHold
	 * to skip a request for the current state.
	 */
	private boolean localHold = false;
	/**
	 * Changed only while an active audio stream is found, so it stays as it was if the call has
	 * none.
	 */
	private boolean localMute = false;
	/**
	 * Created for the ringback tone and released only through stopToneGenerator.
	 */
	private ToneGenerator toneGenerator;
	/**
	 * Null until onCallMediaState sees active video, and replaced on each later media update.
	 */
	public VideoPreview vidPrev;
	/**
	 * Never assigned in this class; it picks the history direction and the missed flag.
	 */
	public boolean isIncomming = false;
	public VideoWindow vidWin = null;

	/**
	 * Nulling the field makes a second call a no-op and lets a new generator be created.
	 */
	private void stopToneGenerator() {
		if (toneGenerator != null) {
			toneGenerator.stopTone();
			toneGenerator.release();
			toneGenerator = null;
		}
	}

	public MyCall(MyAccount acc, int call_id) {
		super(acc, call_id);
	}

	@Override
	public void onCallState(OnCallStateParam prm) {
		try {
			// If this throws, the catch only logs, and observers are still notified below.
			CallInfo ci = getInfo();
			LogManager.d(this, "CallID:" + getId());
			LogManager.d(this, "isIncomming:" + isIncomming);

			if (ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
				// gather call history
				stopToneGenerator();
				MyApp.ep.utilLogWrite(3, "MyCall", dump(true, ""));

				CallerInfo contactInfo = new CallerInfo(ci);
				// An incoming call that ended with 487 Request Terminated (the caller gave up) is
				// stored as "Missed"; any other end keeps the SIP last reason.
				boolean missed = isIncomming && ci.getLastStatusCode() == pjsip_status_code.PJSIP_SC_REQUEST_TERMINATED;
				// Duration is whole connected seconds, and the timestamp is the current epoch time
				// in milliseconds.
				CallHistoryTable.getInstance().insertHistory(ci.getCallIdString(),
						(missed ? "Missed" : ci.getLastReason()),
						Application.getInstance().getDefaultUserName(),
						contactInfo.getUsername(),
						isIncomming ? "Incoming" : "Outgoing",
						"",
						missed,
						"",
						ci.getConnectDuration().getSec(),
						new Date().getTime(),
						"0",
						contactInfo.getRemoteUri(),
						"",
						contactInfo.getDisplayName(),
						false
				);
				// An open history list shows the new row at once.
				if (TaldazoActivity.isInstanciated()) {
					TaldazoActivity.instance().updateHistory();
				}
			} else if (ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_EARLY) {
				pjsip_status_code code = ci.getLastStatusCode();
				// UAC role means this side placed the call, so an outgoing call that gets 180
				// Ringing starts the tone.
				if (code == pjsip_status_code.PJSIP_SC_RINGING && ci.getRole() == pjsip_role_e.PJSIP_ROLE_UAC) {
					// Any earlier generator is released first, so repeated 180 responses don't
					// leave generators unreleased.
					stopToneGenerator();
					// Volume 50 on the 0–100 scale, on the voice-call stream.
					toneGenerator = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, 50);
					// play the local ringback tone while the remote side rings
					toneGenerator.startTone(ToneGenerator.TONE_SUP_RINGTONE);
				} else if (code == pjsip_status_code.PJSIP_SC_PROGRESS) {
					// 183 Session Progress usually brings early media from the far end, so the
					// local tone stops.
					stopToneGenerator();
				}
			} else {
				// Any state other than early or disconnected, for example confirmed, ends the
				// ringback.
				stopToneGenerator();
			}
		} catch (Exception e) {
			LogManager.e(TAG, "onCallState: error while handling the call state", e);
		}
		// Outside the try so observers hear every state change, even when handling failed.
		MyApp.observer.notifyCallState(this);
	}

	public boolean isLocalHold() {
		return localHold;
	}

	public boolean isLocalMute() {
		return localMute;
	}

	@Override
	public void onCallMediaState(OnCallMediaStateParam prm) {
		CallInfo ci;
		try {
			ci = getInfo();
		} catch (Exception e) {
			// If call info can't be read, observers are not notified of this media change.
			return;
		}

		CallMediaInfoVector cmiv = ci.getMedia();
		for (int i = 0; i < cmiv.size(); i++) {
			CallMediaInfo cmi = cmiv.get(i);

			// Audio on remote hold is still connected, so the far end's audio keeps playing.
			if (cmi.getType() == pjmedia_type.PJMEDIA_TYPE_AUDIO &&
					(cmi.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE ||
							cmi.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_REMOTE_HOLD))
			{
				try {
					AudioMedia aud_med = getAudioMedia(i);
					// Two-way wiring: microphone into the call, then call audio out to the
					// speaker.
					MyApp.ep.audDevManager().getCaptureDevMedia().startTransmit(aud_med);
					aud_med.startTransmit(MyApp.ep.audDevManager().getPlaybackDevMedia());
				} catch (Exception e) {
					System.out.println("Failed connecting media ports" + e.getMessage());
				}
			} else if (cmi.getType() == pjmedia_type.PJMEDIA_TYPE_VIDEO &&
					cmi.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE &&
					cmi.getVideoIncomingWindowId() != pjsua2Constants.INVALID_ID) {

				vidWin = new VideoWindow(cmi.getVideoIncomingWindowId());
				vidPrev = new VideoPreview(cmi.getVideoCapDev());
			}
		}
		MyApp.observer.notifyCallMediaState(this);
	}

	/**
	 * Used on unhold so the reinvite offers one audio stream and no video.
	 */
	private void configureAudioOnly(CallOpParam callOpParam) {
		CallSetting opts = callOpParam.getOpt();
		opts.setAudioCount(1);
		opts.setVideoCount(0);
	}

	public void setHold(boolean hold) {
		// Same-state requests do nothing, e.g. setHold(true) while already held returns at once.
		if ((localHold && hold) || (!localHold && !hold)) {
			return;
		}

		CallOpParam callOpParam = new CallOpParam();
		try {
			if (hold) {
				LogManager.d(TAG, "holding call with ID " + getId());
				// The pjsua2 overload taking CallOpParam, not this method.
				setHold(callOpParam);
				localHold = true;
			} else {
				LogManager.d(TAG, "un-holding call with ID " + getId());
				configureAudioOnly(callOpParam);
				callOpParam.getOpt().setFlag(pjsua_call_flag.PJSUA_CALL_UNHOLD.swigValue());
				reinvite(callOpParam);
				// Reached only when reinvite didn't throw; on failure localHold keeps its old
				// value.
				localHold = false;
			}
		} catch (Exception e) {
			String action = hold ? "hold" : "unhold";
			LogManager.e(TAG, "Error while trying to " + action + " call", e);
		}
	}

	/**
	 * True stops sending video and false starts it; no state is kept, so repeated calls are all
	 * sent.
	 */
	public void setVideoMute(boolean state) {
		try {
			vidSetStream(
					state ?
							pjsua_call_vid_strm_op.PJSUA_CALL_VID_STRM_STOP_TRANSMIT :
							pjsua_call_vid_strm_op.PJSUA_CALL_VID_STRM_START_TRANSMIT,
					new CallVidSetStreamParam()
			);
		} catch (Exception e) {
			LogManager.e(TAG, "Error while toggling video transmission", e);
		}
	}

	public void setMute(boolean state) {
		if ((localMute && state) || (!localMute && !state)) {
			return;
		}

		CallInfo ci;
		try {
			ci = getInfo();
		} catch (Exception e) {
			LogManager.e(TAG, "setMute: error while getting call info", e);
			return;
		}

		for (int i = 0; i < ci.getMedia().size(); ++i) {
			Media m = getMedia(i);
			CallMediaInfo cmi = ci.getMedia().get(i);

			// Only active audio streams with a media object are switched.
			if (cmi.getType() == pjmedia_type.PJMEDIA_TYPE_AUDIO && m != null &&
					cmi.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE)
			{
				AudioMedia am = AudioMedia.typecastFromMedia(m);
				try {
					AudDevManager audDevManager = MyApp.ep.audDevManager();
					if (state) {
						// Breaks only the microphone-to-call link; incoming audio still plays.
						audDevManager.getCaptureDevMedia().stopTransmit(am);
						localMute = true;
					} else {
						audDevManager.getCaptureDevMedia().startTransmit(am);
						localMute = false;
					}
				} catch (Exception e) {
					LogManager.e(TAG, "setMute: error while connecting audio media to sound device", e);
				}
			}
		}
	}

	/**
	 * Returns true when the switch took effect: held, setHold(false) clears localHold, so true; if
	 * the reinvite failed, localHold stays true and false is returned.
	 */
	public boolean toggleHold() {
		if (localHold) {
			setHold(false);
			return !localHold;
		} else {
			setHold(true);
			return localHold;
		}
	}

	/**
	 * Returns true only if localMute actually changed, in the same way as toggleHold.
	 */
	public boolean toggleMute() {
		if (localMute) {
			setMute(false);
			return !localMute;
		} else {
			setMute(true);
			return localMute;
		}
	}

	/**
	 * Sends the transfer with default parameters; any error from xfer reaches the caller.
	 */
	public void transferTo(String destination) throws Exception {
		CallOpParam callOpParam = new CallOpParam();
		xfer(destination, callOpParam);
	}
}
