/*
 * Drives a MediaPlayer for one audio source at a time and keeps a play button, a seek bar and two
 * time labels in step with it. Callers bind the views first and then call prepare, which loads the
 * source asynchronously. The private state field, not the player, decides what a button tap or a
 * seek does. While playing, a Timer posts a UI refresh every 50 ms, and completion, stop and
 * release cancel it.
 */
package com.dorvania.yicamera.soundfile;

import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syvolin.log.AntsLog;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class CustomMediaController {
    /**
     * Lifecycle as this class tracks it: NONE before any source or after a failed load, INIT while
     * loading, PREPARED once loaded, STOPPED after completion or stop(), RELEASED after release().
     */
    enum State {
        NONE, INIT, PREPARED, STARTED, PAUSED, STOPPED, RELEASED
    }


    private TextView currentTimeView;
    private TextView durationView;
    private SeekBar seekBar;
    private ImageView playButton;

    private MediaPlayer mediaPlayer;
    private State state = State.NONE;
    /**
     * Replaced on every prepare and every start of updates, since a cancelled Timer cannot
     * schedule again.
     */
    private Timer seekTimer;

    /**
     * Must be called before prepare, because prepare's callbacks use these views and prepare runs
     * setupListeners again.
     */
    public void bindViews(TextView currentTimeView, TextView durationView, SeekBar seekBar, ImageView playButton) {
        this.currentTimeView = currentTimeView;
        this.durationView = durationView;
        this.seekBar = seekBar;
        this.playButton = playButton;
        setupListeners();
    }

    /**
     * Takes whole seconds: 125 gives "02:05"; minutes are not capped, so 6000 gives "100:00".
     */
    private String formatTime(int time) {
        DecimalFormat decimalFormat=new DecimalFormat("00");
        int minute = time / 60;
        int seconds = time % 60;
        Log.i("CustomMediaController", "getProgress: "+minute+"  "+seconds);
        String min = decimalFormat.format(minute);
        String sec = decimalFormat.format(seconds);
        return min + ":" + sec;
    }

    private State getState() {
        return state;
    }

    private void setupListeners() {
        // Selected means playing; every branch below keeps the button's selection matched to the
        // new state.
        playButton.setSelected(false);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getState().equals(State.PREPARED)) {
                    mediaPlayer.start();
                    setState(State.STARTED);
                    playButton.setSelected(true);
                    startSeekBarUpdate();
                } else if (getState().equals(State.PAUSED)) {
                    mediaPlayer.start();
                    setState(State.STARTED);
                    playButton.setSelected(true);
                    startSeekBarUpdate();
                } else if (getState().equals(State.STARTED)) {
                    mediaPlayer.pause();
                    setState(State.PAUSED);
                    playButton.setSelected(false);
                    stopSeekBarUpdate();
                } else if (getState().equals(State.STOPPED)) {
                    mediaPlayer.seekTo(0);
                    mediaPlayer.start();
                    setState(State.STARTED);
                    playButton.setSelected(true);
                    startSeekBarUpdate();
                }
            }
        });
        seekBar.setProgress(0);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Does nothing in NONE, INIT and RELEASED, when there is no loaded source to seek
                // in.
                if (getState().equals(State.PREPARED) || getState().equals(State.PAUSED) || getState().equals(State.STARTED) || getState().equals(State.STOPPED)) {
                    // Progress is read as a percentage of the duration: 25 on a 200000 ms track
                    // gives 50000 ms, shown as "00:50". Releasing the thumb always resumes
                    // playback.
                    currentTimeView.setText(formatTime((int) (mediaPlayer.getDuration() * seekBar.getProgress() * 0.01f) / 1000));
                    mediaPlayer.seekTo((int) (mediaPlayer.getDuration() * seekBar.getProgress() * 0.01f));
                    mediaPlayer.start();
                    setState(State.STARTED);
                    playButton.setSelected(true);
                    startSeekBarUpdate();
                }
            }
        });
    }

    private void setState(State state) {
        this.state = state;
    }

    // Refreshes the seek bar and the current time every 50 ms on the UI thread.
    private void startSeekBarUpdate() {
        Log.i("CustomMediaController", "startSeekBarUpdate: ");
        // Cancelling first discards the previous task, so two refresh loops never run at once.
        seekTimer.cancel();
        seekTimer.purge();
        seekTimer = new Timer();
        seekTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The timer thread only posts; the views and the player are touched on the UI
                // thread.
                seekBar.post(new Runnable() {
                    @Override
                    public void run() {
                        // A refresh that was already posted may run after release() or a failed
                        // prepare, so it stops here instead of reading the player.
                        if (CustomMediaController.this.state == State.RELEASED
                                || CustomMediaController.this.state == State.NONE) {
                            return;
                        }
                        int position = mediaPlayer.getCurrentPosition();
                        Log.i("CustomMediaController", "run: "+position);
                        int second = position / 1000;
                        if (second > mediaPlayer.getDuration() / 1000) {
                            return;
                        }
                        // At 30500 ms of 200000 ms, second is 30 and progress is 15.25, which is
                        // set as 15.
                        float progress = position * 1f / mediaPlayer.getDuration();
                        progress*=100;
                Log.i("CustomMediaController", "run: after calculated: "+(int) progress);
                        seekBar.setProgress((int) progress);
                        currentTimeView.setText(formatTime(second ));
                    }
                });
            }
        }, 0, 50);
    }

    private void stopSeekBarUpdate() {
        if (seekTimer != null) {
            seekTimer.cancel();
        }
    }

    public void release() {
        if (seekTimer != null) {
            seekTimer.cancel();
            seekTimer.purge();
        }
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        setState(State.RELEASED);
    }

    public void prepare(String source) {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        } else {
            // reset returns a used player to its idle state so that a new data source can be set.
            mediaPlayer.reset();;
        }
        try {
            mediaPlayer.setDataSource(source);
            // Returns at once; onPrepared later moves the state from INIT to PREPARED, and until
            // then taps and seeks do nothing.
            mediaPlayer.prepareAsync();
            setState(State.INIT);
            if (seekTimer != null) {
                seekTimer.cancel();
                seekTimer.purge();
            }
            seekTimer = new Timer();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    setState(State.PREPARED);
                    // The duration is in milliseconds, and integer division drops the fraction of
                    // a second.
                    durationView.setText(formatTime(mediaPlayer.getDuration() / 1000));
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    stopSeekBarUpdate();
                    // Pins the bar and the label to the end, since the last timer refresh may have
                    // stopped short of it.
                    seekBar.setProgress(100);
                    currentTimeView.setText(formatTime(mediaPlayer.getDuration() / 1000));
                    playButton.setSelected(false);
                    setState(State.STOPPED);
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    AntsLog.e("CustomMediaController", "error: " + what);
                    // Returning true marks the error as handled, so MediaPlayer does not go on to
                    // call the completion listener.
                    return true;
                }
            });
            setupListeners();
        } catch (IOException e) {
            e.printStackTrace();
            stopSeekBarUpdate();
            setState(State.NONE);
        }
    }

    public void stop() {
        if (seekTimer != null) {
            seekTimer.cancel();
            seekTimer.purge();
        }
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            // Pauses rather than stops the player, which keeps it usable; the STOPPED state makes
            // the next tap seek to 0 and start.
            mediaPlayer.pause();
        }
        setState(State.STOPPED);
    }
}
