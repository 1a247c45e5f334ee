/*
 * Plays the video at the URI passed in the "filename" extra and closes the screen when playback
 * completes.
 */
package com.nh.tadu;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

public class ViewVideoActivity extends Activity {

	private String fileName;
	private VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewvideo);

		videoView = findViewById(R.id.iv_video_file);

		Bundle extras = getIntent().getExtras();
		fileName = extras.getString("filename");

		videoView.setVideoURI(Uri.parse(fileName));
		videoView.requestFocus();
		videoView.start();
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();
			}
		});

	}

}
