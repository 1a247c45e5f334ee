/*
 * Surface callback that starts or stops the current call's camera preview on the surface it is
 * given.
 */
package com.nh.tadu;

import android.view.SurfaceHolder;

import org.pjsip.pjsua2.VideoPreviewOpParam;
import org.pjsip.pjsua2.VideoWindowHandle;

class VideoPreviewCallback implements SurfaceHolder.Callback {
	public boolean startPreview = false;

	/**
	 * Does nothing without a current call that has both vidWin and vidPrev. startPreview picks the
	 * action: true starts the preview on the holder's surface, false stops it. Errors are printed,
	 * not rethrown.
	 */
	public void updatePreview(SurfaceHolder holder) {
		if (Application.currentCall == null || Application.currentCall.vidWin == null
				|| Application.currentCall.vidPrev == null)
			return;

		if (startPreview) {
			VideoWindowHandle windowHandle = new VideoWindowHandle();
			windowHandle.getHandle().setWindow(holder.getSurface());
			VideoPreviewOpParam previewParam = new VideoPreviewOpParam();
			previewParam.setWindow(windowHandle);
			try {
				Application.currentCall.vidPrev.start(previewParam);
			} catch (Exception e) {
				System.out.println(e);
			}
		} else {
			try {
				Application.currentCall.vidPrev.stop();
			} catch (Exception e) {
				System.out.println(e);
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Each size or format change re-applies the preview; surfaceCreated does nothing, so the
		// first start waits for this callback.
		updatePreview(holder);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		try {
			// Any exception here, including one from a missing current call, is printed and then
			// ignored.
			Application.currentCall.vidPrev.stop();
		} catch (Exception e) {
			System.out.println(e);
		}
	}
}
