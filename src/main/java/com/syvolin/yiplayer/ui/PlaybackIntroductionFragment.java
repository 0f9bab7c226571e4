/*
 * Plays an introductory video from a fixed remote path inside a dialog, sized from the
 * activity-scoped view model and centred. A 100 ms polling stream copies the player's position
 * into a disabled seek bar and mm:ss labels, and the play button toggles playback and that stream
 * together. The dialog closes when the video completes or the back button is tapped. Playback
 * starts from the prepared callback, and the player is stopped and released when the view is
 * destroyed.
 */
package com.syvolin.yiplayer.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import com.uber.autodispose.AutoDispose;
import com.syvolin.base.ui.BaseDialogFragment;
import com.dorvania.yicamera.view.media.IjkVideoView;
import com.syvolin.yiplayer.R;
import com.syvolin.yiplayer.viewmodel.PlaybackMenuViewModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class PlaybackIntroductionFragment extends BaseDialogFragment {

    private IjkVideoView videoView;
    private SeekBar seekBar;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private ImageView playButton;
    private LinearLayout timeLayout;
    private PlaybackMenuViewModel viewModel;
    /**
     * Handle of the current polling stream; replaced on each startProgressUpdates call and
     * disposed on pause, whether from onPause or from the play button.
     */
    private Disposable progressDisposable;

    public PlaybackIntroductionFragment() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_playback_introduction_dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = ViewModelProviders.of(getActivity()).get(PlaybackMenuViewModel.class);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        videoView = view.findViewById(R.id.antsVideoView);
        RelativeLayout.LayoutParams videoViewParams = new RelativeLayout.LayoutParams(viewModel.getWidth(), viewModel.getHeight());
        videoViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        videoView.setLayoutParams(videoViewParams);
        videoView.setOnClickListener(this::onClick);

        videoView.setOnCompletionListener(new CompletionListener());
        videoView.setOnErrorListener(new ErrorListener());
        videoView.setOnPreparedListener(new PreparedListener());

        videoView.release(true);
        videoView.setVideoPath("https://files.example/app/multi_playback_introduction.mp4");
        videoView.requestFocus();
        seekBar = view.findViewById(R.id.videoSeekBar);
        seekBar.setPadding(0, 0, 0, 0);
        // Disabled so the bar only displays progress and cannot be dragged to seek.
        seekBar.setEnabled(false);
        timeLayout = view.findViewById(R.id.llTime);
        currentTimeText = view.findViewById(R.id.currentTime);
        totalTimeText = view.findViewById(R.id.totalTime);

        playButton = view.findViewById(R.id.ivPlay);
        playButton.setOnClickListener(this::onClick);
        view.findViewById(R.id.ivBack).setOnClickListener(this::onClick);

        // Polling starts before the video is prepared; the totalTime > 0 check keeps the time
        // labels hidden until a duration is known.
        startProgressUpdates();
    }

    /**
     * Hours are dropped: 3725 s gives 3725 % 3600 = 125, so 2 minutes and 5 seconds, printed as
     * 02:05.
     */
    private String formatTime(long seconds) {
        long minutes = (seconds % 3600) / 60;
        seconds = seconds % 60;

        StringBuilder sb = new StringBuilder();
        sb.append(String.format("%02d:%02d", minutes, seconds));
        return sb.toString();
    }

    private void startProgressUpdates() {
        // Ticks on an io scheduler but touches views on the main thread; AutoDispose also binds
        // the subscription to the fragment's scope provider, alongside the manual dispose calls.
        progressDisposable = io.reactivex.Observable.interval(100L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.<Long>autoDisposable(getScopeProvider()))
                .subscribe(aLong -> {
                    // 每 100 毫秒更新一次进度
                    int totalTime = videoView.getDuration();
                    if (totalTime > 0) {
                        // Bar units are whole seconds: a 95,400 ms duration gives a max of 95.
                        seekBar.setMax(totalTime / 1000);
                        seekBar.setProgress(videoView.getCurrentPosition() / 1000);
                        timeLayout.setVisibility(View.VISIBLE);
                        // 设置时间文本
                        totalTimeText.setText(formatTime(totalTime / 1000));
                        currentTimeText.setText(formatTime(videoView.getCurrentPosition() / 1000));
                    }
                });
    }

    public void onClick(View view) {
        // Clicks on the video surface are consumed without effect.
        if (view.getId() == R.id.antsVideoView) {
            return;
        }
        if (view.getId() == R.id.ivPlay) {
            // Pausing disposes the stream first, so the labels freeze at the paused position;
            // resuming starts a fresh stream.
            if (videoView.isPlaying()) {
                // 停止进度更新
                if (progressDisposable != null && !progressDisposable.isDisposed()) {
                    progressDisposable.dispose();
                }
                playButton.setImageResource(R.drawable.video_play);
                videoView.pause();
            } else {
                videoView.start();
                startProgressUpdates();
                playButton.setImageResource(R.drawable.video_pause);
            }
        } else if (view.getId() == R.id.ivBack) {
            dismissAllowingStateLoss();
        }
    }

    private final class CompletionListener implements IMediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(IMediaPlayer iMediaPlayer) {
            dismissAllowingStateLoss();
        }
    }

    private final class ErrorListener implements IMediaPlayer.OnErrorListener {
        @Override
        public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
            // Returns true to report the error as handled; the dialog is not closed here.
            return true;
        }
    }

    private final class PreparedListener implements IMediaPlayer.OnPreparedListener {
        @Override
        public void onPrepared(IMediaPlayer iMediaPlayer) {
            // Playback begins on its own once the source is prepared, without waiting for the play
            // button.
            videoView.start();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (videoView != null) {
            // Stops and releases the player so it does not outlive the view.
            videoView.stopPlayback();
            videoView.release(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
        // Polling stops on pause; in this class only the play button starts it again.
        if (progressDisposable != null && !progressDisposable.isDisposed()) {
            progressDisposable.dispose();
        }
    }
}
