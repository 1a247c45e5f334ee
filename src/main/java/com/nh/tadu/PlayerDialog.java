/*
 * Dialog that plays an audio file and shows its name, elapsed time, duration and a percentage seek
 * bar. onCreate builds a MediaPlayer from the file, and preparePlayback starts it by calling
 * onPrepared directly. A self-repeating Handler refreshes the time and seek bar every 500 ms while
 * playing. Completion stops the player and sets completed, so the next play or seek prepares it
 * again first. The player is released when the dialog leaves the window.
 */
package com.nh.tadu;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nh.LogManager;
import com.nh.tadu.utils.ToastHelper;
import com.romancha.playpause.PlayPauseView;

import java.io.File;
import java.io.IOException;

public class PlayerDialog extends Dialog implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
    /**
     * Drives the periodic refresh; created with the dialog, so it runs on the thread that built
     * the dialog.
     */
    private final ProgressHandler progressHandler = new ProgressHandler();
    private File file;
    private Context context;

    private SeekBar seekBar;
    private PlayPauseView playPauseView;
    private TextView nameView, currentTimeView, durationView;
    /**
     * Track length in milliseconds; it is the divisor for progress and the base for seeking.
     */
    private long duration;
    /**
     * True after onCompletion stopped the player, which must then be prepared again before it can
     * start or seek.
     */
    private boolean completed = false;
    private MediaPlayer mediaPlayer;

    public PlayerDialog(Context context, int theme, File file) {
        super(context, theme);
        this.file =  file;
        this.context = context;

    }

    private void preparePlayback(){
        if(file != null && file.exists()){
            try {
                playPauseView.change(false);
                // The player from create is already prepared, so playback starts at once.
                onPrepared(mediaPlayer);
            } catch (Exception e) {

            }
        }else{
            ToastHelper.showLongToast(context, "File ghi âm không tồn tại");
            this.dismiss();
        }
    }


    /**
     * Progress is a percentage; for example, 30000 ms into a 120000 ms track gives 25. A zero
     * duration throws ArithmeticException, which handleMessage catches.
     */
    private void updateProgress() {
        if(mediaPlayer != null){
            final int progress = (int) (mediaPlayer.getCurrentPosition() * 100  / duration);

            currentTimeView.setText(formatTime(mediaPlayer.getCurrentPosition()));
            seekBar.setProgress(progress);
        }

    }

    /**
     * Example: 3725000 ms gives 1 hour, a remainder of 125000 ms, 2 minutes and 5 seconds, so
     * "1:02:05"; 59000 ms gives "00:59".
     */
    String formatTime(long millis){
        int hours = (int) (millis / 3600000);
        long minutesInMillis  = millis % 3600000;
        int minutes = (int) minutesInMillis / 60000;
        long secondsInMillis = minutesInMillis % 60000;
        int seconds = (int)( secondsInMillis / 1000);
        String hoursText = hours > 0  ? hours +":" : "";
        String secondsText = seconds < 10 ? "0"+seconds : ""+seconds;
        String minutesText = minutes < 10 ? "0"+minutes : ""+minutes;
        return hoursText+minutesText+":"+secondsText;
    }



    /**
     * Converts the bar's percentage to milliseconds; for example, 40 on a 200000 ms track seeks to
     * 80000. A progress of 100 gives seek equal to duration, so nothing happens.
     */
    void seekToProgress(){
        int seek = (int)(duration * seekBar.getProgress() / 100);
        LogManager.d(this ,seek+"/"+duration);
        if(mediaPlayer != null && seek < duration){
            // A player stopped at the end of the track is prepared again before seeking.
            if (completed) {
                try {
                    mediaPlayer.prepare();
                    completed = false;
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }
            mediaPlayer.seekTo(seek);
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }
            // Playback is running again, so refreshing resumes and the button shows the playing
            // state.
            progressHandler.startUpdates();
            playPauseView.change(false);
        }
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mp.stop();
        completed = true;
        progressHandler.stopUpdates();
        playPauseView.change(true);
        seekBar.setProgress(0);
        currentTimeView.setText(formatTime(0));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player_dialog);
        seekBar = findViewById(R.id.progressBar);
        playPauseView = findViewById(R.id.btn_play);
        nameView = findViewById(R.id.tv_name);
        currentTimeView = findViewById(R.id.tv_timer);
        durationView = findViewById(R.id.tv_duration);

        playPauseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mediaPlayer != null){
                    if(!mediaPlayer.isPlaying()){
                        // Refreshing starts before playback; in the completed case, playback
                        // itself begins only when the asynchronous prepare calls onPrepared.
                        progressHandler.startUpdates();
                        if(completed){
                            try {
                                mediaPlayer.reset();
                                mediaPlayer.setDataSource(context, Uri.fromFile(file));
                                mediaPlayer.prepareAsync();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }else{
                            mediaPlayer.start();
                        }

                        playPauseView.change(false);
                    }else {
                        playPauseView.change(true);
                        mediaPlayer.pause();
                        progressHandler.stopUpdates();
                    }
                }
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seekToProgress();
            }
        });

        // file must be non-null here; the existence check comes later, in preparePlayback.
        nameView.setText(file.getName());
        nameView.setSelected(true);
        // create returns null when the file cannot be opened, in which case the dialog shows a
        // toast, dismisses itself and stops setup.
        mediaPlayer = MediaPlayer.create(context, Uri.fromFile(file));
        if(mediaPlayer == null){
            ToastHelper.showLongToast(context,"Không thể phát ghi âm");
            this.dismiss();
            return;
        }

        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Read here so that progress updates have a divisor before onPrepared reads it again.
        duration = mediaPlayer.getDuration();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setScreenOnWhilePlaying(true);
        preparePlayback();
    }



    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(mediaPlayer != null){
            // After release the player cannot be used again, so the dialog cannot replay after
            // detaching.
            mediaPlayer.release();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The MediaPlayer has moved to the Prepared state, so we can
        // start playing the track.

        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
        // Read again because a player reset and prepared again after completion reports its length
        // here.
        duration = mediaPlayer.getDuration();
        durationView.setText(formatTime(duration));
        progressHandler.startUpdates();
        completed = false;
    }

    @Override
    protected void onStop() {
        progressHandler.stopUpdates();
    }

    /**
     * Messages with code 0 form a loop: each one refreshes the view and queues the next one 500 ms
     * later. Each startUpdates call starts another loop, and stopUpdates removes every pending
     * one.
     */
    private final class ProgressHandler extends Handler {
        public void startUpdates() {
            sendEmptyMessage(0);
        }

        public void stopUpdates() {
            removeMessages(0);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                updateProgress();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Queued even when the refresh threw, so the loop continues until stopUpdates.
            sendEmptyMessageDelayed(0, 500);
        }
    }
}
