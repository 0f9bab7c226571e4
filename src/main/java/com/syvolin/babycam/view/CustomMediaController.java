/*
 * Drives an Android MediaPlayer for one source and keeps a seek bar, two time labels and a
 * play/pause image in step with it. setDataSource creates or resets the player, starts
 * asynchronous preparation and installs listeners that move a private State value. The image's
 * click listener and the seek bar's release listener then start, pause, resume or seek depending
 * on that state. While playing, a Timer posts a UI-thread task every 50 ms that copies the
 * playback position into the seek bar and the current-time label. setDataSource must run before
 * the controls are used, because the player and the first timer are created there.
 */
package com.syvolin.babycam.view;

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
    private static final String TAG = "CustomMediaController";

    private State state = State.NONE;
    private TextView tvCurrentProgress, tvTotalProgress;
    private SeekBar seekBar;
    private ImageView musicControl;
    private MediaPlayer player;

    private Timer updateSeekBarTimer;

    /**
     * Tracks the player's lifecycle as this class sees it; every click and seek decision reads
     * this value instead of querying the player.
     */
    enum State {
        NONE, INIT, PREPARED, STARTED, PAUSED, STOPPED, RELEASED; //mediaplayer states

        private int val = 0;
    }

    public CustomMediaController() {

    }

    /**
     * Wires the view listeners at once; the player stays null until setDataSource, and clicks do
     * nothing while the state is NONE.
     */
    public CustomMediaController(TextView tvCurrentProgress, TextView tvTotalProgress, SeekBar seekBar, ImageView musicControl) {
        this.tvCurrentProgress = tvCurrentProgress;
        this.tvTotalProgress = tvTotalProgress;
        this.seekBar = seekBar;
        this.musicControl = musicControl;

        initView();
    }

    /**
     * Splits whole seconds into two-digit minutes and seconds, e.g. 125 gives "02:05"; minutes
     * above 99 print all their digits.
     */
    private String getProgress(int totalSeconds) {
        DecimalFormat decimalFormat = new DecimalFormat("00");
        int minute = totalSeconds / 60;
        int second = totalSeconds % 60;
        Log.i(TAG, "getProgress: " + minute + "  " + second);
        return decimalFormat.format(minute) + ":" + decimalFormat.format(second);
    }

    private State getState() {
        return this.state;
    }

    private void initView() {
        musicControl.setSelected(false);
        // PREPARED and PAUSED start playback, STARTED pauses, STOPPED rewinds to zero and starts;
        // INIT, NONE and RELEASED are ignored.
        musicControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getState().equals(State.PREPARED)) {
                    player.start();
                    setState(State.STARTED);
                    musicControl.setSelected(true);

                    startSeekBarUpdate();
                } else if (getState().equals(State.PAUSED)) {
                    player.start();
                    setState(State.STARTED);
                    musicControl.setSelected(true);

                    startSeekBarUpdate();
                } else if (getState().equals(State.STARTED)) {
                    player.pause();
                    setState(State.PAUSED);
                    musicControl.setSelected(false);

                    stopSeekBarUpdate();
                } else if (getState().equals(State.STOPPED)) {
                    player.seekTo(0);
                    player.start();
                    setState(State.STARTED);
                    musicControl.setSelected(true);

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
                // Seeking works in any playable state and always leaves playback running
                // afterwards, even if it was paused before.
                if (getState().equals(State.PREPARED)
                        || getState().equals(State.PAUSED)
                        || getState().equals(State.STARTED)
                        || getState().equals(State.STOPPED)) {

                    // Progress is a 0-100 percentage: with a 200000 ms duration and progress 30
                    // the target is 60000 ms, shown as "01:00".
                    tvCurrentProgress.setText(getProgress((int) (player.getDuration() * seekBar.getProgress() * 0.01f / 1000)));
                    player.seekTo((int) (player.getDuration() * seekBar.getProgress() * 0.01f));

                    player.start();
                    setState(State.STARTED);
                    musicControl.setSelected(true);

                    startSeekBarUpdate();
                }
            }
        });
    }

    private void setState(State state) {
        this.state = state;
    }

    private void startSeekBarUpdate() {
        Log.i(TAG, "startSeekBarUpdate: ");
        // A cancelled Timer cannot schedule again, so it is replaced; this relies on setDataSource
        // having created the first timer.
        updateSeekBarTimer.cancel();
        updateSeekBarTimer.purge();
        updateSeekBarTimer = new Timer();
        updateSeekBarTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on a background thread, so the view updates are posted to the
                // seek bar's UI thread.
                seekBar.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked on the UI thread so updates queued before release or reset do
                        // nothing.
                        if (state == State.RELEASED || state == State.NONE) {
                            return;
                        }
                        int playedTime = player.getCurrentPosition();
                        Log.i(TAG, "run: " + playedTime);
                        // Compares in whole seconds so a position reported past the end does not
                        // push the bar above 100.
                        if (playedTime / 1000 > player.getDuration() / 1000) {
                            return;
                        }
                        // For example 45000 ms played of 180000 ms gives 25.
                        int currentPercent = (int) (playedTime * 1.0f / player.getDuration() * 100);
                        Log.i(TAG, "run: after calculated: " + currentPercent);
                        seekBar.setProgress(currentPercent);
                        tvCurrentProgress.setText(getProgress(playedTime / 1000));
                    }
                });
            }
        }, 0, 50);
    }

    /**
     * Only cancels; startSeekBarUpdate builds a fresh timer next time.
     */
    private void stopSeekBarUpdate() {
        if (updateSeekBarTimer != null) {
            updateSeekBarTimer.cancel();
        }
    }

    /**
     * Cancels ticks before freeing the player; the RELEASED state makes any already-posted update
     * return early.
     */
    public void release() {
        if (updateSeekBarTimer != null) {
            updateSeekBarTimer.cancel();
            updateSeekBarTimer.purge();
        }

        if (player != null && player.isPlaying()) {
            player.stop();
        }
        if (player != null) {
            player.release();
            player = null;
        }

        setState(State.RELEASED);
    }

    /**
     * reset returns an existing player to the idle state that setDataSource requires; the state
     * stays INIT until onPrepared sets PREPARED.
     */
    public void setDataSource(String url) {
        if (player == null) {
            player = new MediaPlayer();
        } else {
            player.reset();
        }
        try {
            player.setDataSource(url);
            player.prepareAsync();
            setState(State.INIT);
            if (updateSeekBarTimer != null) {
                updateSeekBarTimer.cancel();
                updateSeekBarTimer.purge();
            }
            // A fresh timer here gives startSeekBarUpdate one to cancel and replace.
            updateSeekBarTimer = new Timer();

            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    setState(State.PREPARED);
                    tvTotalProgress.setText(getProgress(player.getDuration() / 1000));
                }
            });
            // Pins the bar and current label to the end and sets STOPPED, so the next click
            // restarts from zero.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    stopSeekBarUpdate();
                    seekBar.setProgress(100);
                    tvCurrentProgress.setText(getProgress(player.getDuration() / 1000));
                    musicControl.setSelected(false);
                    setState(State.STOPPED);
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    AntsLog.e(TAG, "error: " + what);
                    // Returning true marks the error handled, so MediaPlayer does not also call
                    // the completion listener.
                    return true;
                }
            });

            initView();
        } catch (IOException e) {
            e.printStackTrace();
            // With state NONE every control ignores input until a later source is prepared.
            setState(State.NONE);
        }
    }

    /**
     * Pauses rather than stops the player; the STOPPED state then makes the next click seek to
     * zero and start, which a paused player allows.
     */
    public void stop() {
        if (updateSeekBarTimer != null) {
            updateSeekBarTimer.cancel();
            updateSeekBarTimer.purge();
        }

        if (player != null && player.isPlaying()) {
            player.pause();
        }
        setState(State.STOPPED);
    }

    /**
     * Binds new views while keeping the player and state; initView resets the bar to 0 and the
     * image to unselected whatever the current state.
     */
    public void updateView(TextView tvCurrentProgress, TextView tvTotalProgress, SeekBar seekBar, ImageView musicControl) {
        this.tvCurrentProgress = tvCurrentProgress;
        this.tvTotalProgress = tvTotalProgress;
        this.seekBar = seekBar;
        this.musicControl = musicControl;

        initView();
    }
}
