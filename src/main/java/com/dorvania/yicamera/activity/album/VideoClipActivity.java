/*
 * Lets the user choose a section of a local video on a VideoClipView, loops playback inside that
 * section, shows six thumbnails along the timeline, and exports the section through FFmpeg,
 * optionally ending it with an author title card, before opening VideoBackgroundMusicActivity on
 * the result. onPrepared first sets the selection to the whole video. ClipSectionListener then
 * moves startTime and endTime as the user drags. progressRunnable polls the player every 50 ms and
 * hands the position to updateProgress, which loops back to the start and keeps the timeline
 * marker moving forward. seekPlayer sets the seeking flag and onSeekComplete clears it, so polled
 * positions are ignored while a seek is in flight. onPause stops polling, disposes the thumbnail
 * loader and cancels any running FFmpeg job.
 */
package com.dorvania.yicamera.activity.album;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.adapter.BaseDeviceAdapter;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.VideoInfo;
import com.dorvania.yicamera.util.DisplayUtil;
import com.dorvania.yicamera.util.FileUtil;
import com.dorvania.yicamera.util.ImageUrlHelper;
import com.dorvania.yicamera.util.PathUtil;
import com.dorvania.yicamera.view.VideoClipView;
import com.syvolin.base.prefs.PreferenceHelper;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.ffmpeg.FFmpegCommand;
import com.syvolin.ffmpeg.FFmpegExecutor;
import com.syvolin.log.AntsLog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class VideoClipActivity extends BaseVideoPlayerActivity implements View.OnClickListener {

    private TextView durationText;
    private VideoClipView videoClipView;
    private EditText authorNameEdit;
    private CheckBox authorNameCheckBox;
    private BaseDeviceAdapter thumbnailAdapter;
    private RecyclerView thumbnailList;
    private List<Bitmap> thumbnails = new ArrayList<>();

    /**
     * Selection bounds in milliseconds of video time, written only by onPrepared (0 to the full
     * duration) and by onSectionChanged.
     */
    private int startTime = 0;
    private int endTime = 0;

    /**
     * Furthest position shown on the clip view since the last reset; updateProgress will not move
     * the marker behind it, so each seek or range change sets it to 0 to let the marker jump back.
     */
    private int lastPlayPosition = 0;
    /**
     * Volatile because it is set when a seek is issued and cleared from the player's seek-complete
     * callback; while true, the runnable skips reading the position but still reschedules itself.
     */
    private volatile boolean seeking = false;
    private Disposable thumbnailLoader;

    private Handler handler = new Handler();
    /**
     * Reschedules itself unconditionally, so polling only stops through handler.removeCallbacks in
     * onDragStart, pausePlayback or onPause.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if(!seeking) {
                playPosition = videoView.getCurrentPosition();
                updateProgress();
            }
            handler.postDelayed(progressRunnable, 50);
        }
    };

    /**
     * Drives one drag gesture: start mutes and stops polling, progress events seek the player to
     * the dragged frame, and end unmutes, returns to the selection start and restarts polling.
     */
    private final class ClipSectionListener implements VideoClipView.OnVideoSectionChangedListener {

        @Override
        public void onDragStart(VideoClipView videoEditor) {
            videoView.setMute(true);
            handler.removeCallbacks(progressRunnable);
        }

        @Override
        public void onSectionChanged(VideoClipView videoEditor, int start, int end, int length) {
            AntsLog.d("VideoClipActivity", String.format("startTime: %d endTime: %d duration: %d", start, end, end - start));
            startTime = start;
            endTime = end;
            // Restarting at the new start with lastPlayPosition at 0 lets the next updateProgress
            // move the marker backwards if the start moved left.
            playPosition = startTime;
            lastPlayPosition = 0;

            videoClipView.setCurrentPosition(playPosition);
            int segmentDuration = videoEditor.getVideoSegmentDuration();
            if (segmentDuration > 0) {
                // Milliseconds are shown as whole seconds, e.g. a 7800 ms segment reads as 7.
                durationText.setText(String.format(getString(R.string.timelapse_clipVideo_selected), segmentDuration / 1000));
            }
        }

        @Override
        public void onProgressChanged(VideoClipView videoEditor, int progress) {
            AntsLog.d("VideoClipActivity", String.format("progress: %d", progress));
            // playPosition is stored as well, so a later resume or log uses the dragged frame
            // rather than the last polled one.
            seekPlayer(progress);
            playPosition = progress;
        }

        @Override
        public void onDragEnd(VideoClipView videoEditor) {
            videoView.setMute(false);
            // Playback resumes from the selection start, not from wherever the drag left the
            // player.
            seekPlayer(startTime);
            handler.post(progressRunnable);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.video_clip_title));
        setContentView(R.layout.activity_video_clip);
        findView(R.id.btnNext).setOnClickListener(this);
        videoClipView = ((VideoClipView)findView(R.id.videoClipView));
        videoClipView.setOnVideoSectionChangedListener(new ClipSectionListener());
        videoClipView.setSupportDragProgress(false);

        durationText = (TextView) findView(R.id.tvClipDuration);
        authorNameEdit = (EditText) findView(R.id.etAuthorName);
        authorNameCheckBox = (CheckBox) findView(R.id.cbAuthorName);
        authorNameCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked) {
                    authorNameEdit.setVisibility(View.VISIBLE);
                } else {
                    authorNameEdit.setVisibility(View.INVISIBLE);
                }
            }
        });
        // Uses the saved author name if there is one, else a formatted default built from the
        // signed-in user's name; exportSelectedClip writes the preference back only when the box
        // is checked and the text is non-empty.
        String defaultName = PreferenceHelper.getInstance().getString("pref_key_timelapsed_author", getString(R.string.timelapse_videoSource, UserManager.getInstance().getUserInfo().getName()));
        authorNameEdit.setText(defaultName);
        thumbnailList = (RecyclerView) findView(com.syvolin.babycam.R.id.recyclerView);
        thumbnailAdapter = new BaseDeviceAdapter(R.layout.item_video_editor_thumbnails) {
            @Override
            public void onBindItem(BaseDeviceAdapter.ItemViewHolder holder, int position) {
                holder.getImageView(R.id.ivThumbnail).setImageBitmap(thumbnails.get(position));
            }

            @Override
            public int getItemCount() {
                return thumbnails.size();
            }
        };
        thumbnailList.setAdapter(thumbnailAdapter);
        thumbnailList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Posted so loadThumbnails runs after layout and reads the list's real measured width and
        // height instead of zero.
        thumbnailList.post(new Runnable() {
            @Override
            public void run() {
                loadThumbnails();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        thumbnails.clear();
        thumbnails = null;
    }

    private void loadThumbnails() {
        // Works through the video on a new thread and delivers each bitmap to the main thread. For
        // a 60 s video the step is 10,000,000 µs, so frames are taken at 0, 10, 20, 30, 40 and 50
        // s, each scaled to one sixth of the list width (1080 px gives 180 px). Frames that come
        // back null are skipped, so fewer than six thumbnails can appear.
        thumbnailLoader = Observable.create(new ObservableOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(ObservableEmitter<Bitmap> e) throws Exception {
                try {
                    MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
                    metadataRetriever.setDataSource(videoInfo.path);
                    // Frame times are in microseconds; the video is split into six evenly spaced thumbnails.
                    long videoLengthInUs = Long.parseLong(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000;
                    int oneScoopOfBitmap = 6;
                    long frameTime = videoLengthInUs / oneScoopOfBitmap;
                    int bitmapWidth = thumbnailList.getMeasuredWidth();
                    int bitmapHeight = thumbnailList.getMeasuredHeight();
                    for (int x = 0; x < oneScoopOfBitmap; x++) {
                        Bitmap bitmap = metadataRetriever.getFrameAtTime(frameTime * x, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        if (bitmap != null) {
                            bitmap = Bitmap.createScaledBitmap(bitmap, bitmapWidth / oneScoopOfBitmap, bitmapHeight, false);
                            e.onNext(bitmap);
                        }
                    }
                    metadataRetriever.release();
                } catch (IllegalArgumentException ex) {
                    ex.printStackTrace();
                    e.onError(ex);
                }
                e.onComplete();
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(bitmap -> addThumbnail(bitmap), throwable -> onThumbnailError(throwable));
    }

    @Override
    protected void pausePlayback() {
        if(videoView.isPlaying()) {
            videoView.pause();
            handler.removeCallbacks(progressRunnable);
        }
    }

    @Override
    protected void resumePlayback() {
        if(!videoView.isPlaying()) {
            AntsLog.d("VideoClipActivity", " getCurrentPosition: " + videoView.getCurrentPosition() + " mCurrentDuration: " + playPosition +
                    " videoEditor: "+videoClipView.getCurrentPosition());
            videoView.start();
            handler.post(progressRunnable);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnNext:
                pausePlayback();
                exportSelectedClip(authorNameCheckBox.isChecked());
                break;
        }
    }

    /**
     * Builds FFmpeg start and duration strings from the selection. For startTime 12345 and endTime
     * 20145, start is "12.345" and duration is "7", so the duration is truncated to whole seconds.
     * With the box unchecked the author name is empty; with it checked but blank, a default string
     * without a user name is used.
     */
    private void exportSelectedClip(boolean addAuthorName) {
        String authorName = authorNameEdit.getText().toString().trim();
        if(addAuthorName) {
            if (TextUtils.isEmpty(authorName)) {
                authorName = getString(R.string.timelapse_videoSource);
            } else {
                PreferenceHelper.getInstance().putString("pref_key_timelapsed_author", authorName);
            }
        } else {
            authorName = "";
        }

        String start = ""+startTime/1000+"."+startTime%1000;
        String duration = String.valueOf((endTime - startTime) / 1000);

        exportClip(authorName, videoInfo.path, start, duration);
    }

    /**
     * Returns without feedback when the path is empty. The title image is screen-width wide at a
     * 16:9 height and uses the source video's own size for the TS segment. Five temporary paths
     * are created, and a failed PNG save ends the export with a failure toast before any FFmpeg
     * work.
     */
    private void exportClip(final String cameraName, String videoPath, String start, String duration) {
        if (TextUtils.isEmpty(videoPath)) {
            return;
        }
        int[] size = PathUtil.getVideoSize(videoPath);
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_yi_logo_white);
        Bitmap bitmap = ImageUrlHelper.createTextBitmap(DisplayUtil.screenWidth, DisplayUtil.screenWidth * 9 / 16, getResources().getColor(R.color.black80),
                bm, cameraName, DisplayUtil.spToPx(10f), Color.WHITE, DisplayUtil.dpToPx(5f));
        String png = FileUtil.createTempFilePath(this, ".png");
        String ts1 = FileUtil.createTempFilePath(this, ".ts");
        String video = FileUtil.createTempFilePath(this, ".mp4");
        String ts2 = FileUtil.createTempFilePath(this, ".ts");
        final String output = FileUtil.createTempFilePath(this, ".mp4");
        if (!ImageUrlHelper.saveBitmap(bitmap, png, Bitmap.CompressFormat.PNG)) {
            getHelper().showToast(R.string.timelapse_clipVideo_failed);
            return;
        }
        // Turn the title image into a TS segment, cut the selected section, convert it to TS and join both.
        FFmpegCommand titleCommand = FFmpegCommand.imageToTs(png, 1, ts1, size[0] + "x" + size[1]);
        FFmpegCommand clipCommand = FFmpegCommand.clip(videoPath, video, start, duration);
        FFmpegCommand convertCommand = FFmpegCommand.mp4ToTs(video, ts2);
        // The clip segment is passed before the title segment, so the title card follows the
        // selected footage in the output.
        FFmpegCommand concatCommand = FFmpegCommand.concat(ts2, ts1, output);

        showLoading(getString(R.string.timelapse_clipingVideo_processing));
        // The commands are given in the order their inputs are produced. On success the output
        // file is refreshed and handed to the background-music screen; any failure code only shows
        // a toast.
        FFmpegExecutor.execute(new FFmpegExecutor.Callback() {

            @Override
            public void onSuccess() {
                dismissLoading();
                getHelper().showToast(R.string.timelapse_clipVideo_success);
                FileUtil.refreshFile(output);
                openBackgroundMusic(output);
            }

            @Override
            public void onError(int rc) {
                dismissLoading();
                getHelper().showToast(R.string.timelapse_clipVideo_failed);
            }
        }, titleCommand, clipCommand, convertCommand, concatCommand);
    }

    private void addThumbnail(Bitmap item) throws Exception {
        thumbnails.add(item);
        thumbnailAdapter.notifyItemChanged(thumbnails.size() - 1);
    }

    private void onThumbnailError(Throwable throwable) throws Exception {
        getHelper().showToastText(" Extract thumbnail failed ! " + throwable.toString());
        System.gc();
    }

    /**
     * pausedPosition is reused to hold the total duration, and the selection, marker and duration
     * label are reset to cover the whole video; the label stays hidden when the duration is not
     * positive.
     */
    @Override
    public void onPrepared(IMediaPlayer mp) {
        super.onPrepared(mp);
        AntsLog.d("VideoClipActivity", "onPrepared " + playPosition);
        pausedPosition = videoView.getDuration();
        videoClipView.initDuration(pausedPosition, 3000);
        startTime = 0;
        endTime = pausedPosition;
        playPosition = 0;
        lastPlayPosition = 0;

        videoClipView.setCurrentPosition(playPosition);
        videoClipView.setStartTime(0);
        videoClipView.setEndTime(pausedPosition);
        if (pausedPosition > 0) {
            durationText.setText(String.format(getString(R.string.timelapse_clipVideo_selected), pausedPosition / 1000));
            durationText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        super.onCompletion(mp);
        AntsLog.d("VideoClipActivity", "video play completion mVideoTotalLength : "+mp.getDuration()+ " mp: " +mp.getCurrentPosition());
        playPosition = pausedPosition;
        lastPlayPosition = startTime;
        videoClipView.setCurrentPosition(lastPlayPosition);
        seekPlayer(startTime);
        videoView.start();
    }

    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
        getHelper().showConfirmDialog(R.string.timelapse_hint_cannotPlay, new DialogButtonListener() {
            @Override
            public void onDialogLeftBtnClick(SimpleDialogFragment simpleDialogFragment) {

            }

            @Override
            public void onDialogRightBtnClick(SimpleDialogFragment simpleDialogFragment) {
                VideoClipActivity.this.finish();
            }
        });
        return true;
    }

    private void updateProgress() {
        AntsLog.d("VideoClipActivity", "videoView= " + playPosition + " editorView " + videoClipView.getCurrentPosition()
                + "  startTs: " + startTime + " endTs: " + endTime + " lastPlayPosition:"+lastPlayPosition);
        // Loops back only when the end handle was moved off the full duration, since that case is
        // covered by onCompletion. With start 2000 and end 8000, a poll of 8050 sets playPosition
        // to 2000 and seeks there.
        if (playPosition > endTime && endTime != pausedPosition) {
            playPosition = startTime;
            lastPlayPosition = 0;
            seekPlayer(playPosition);
        } else if (playPosition < startTime) {
            playPosition = startTime;
        }
        // Keeps the marker from stepping back on a slightly older poll; with lastPlayPosition
        // 5000, a reading of 4950 leaves the marker at 5000.
        if(playPosition >= lastPlayPosition || playPosition==0) {
            videoClipView.setCurrentPosition(playPosition);
            lastPlayPosition = playPosition;
        }
    }

    /**
     * Every player seek goes through here, so the seeking flag is always raised before seekTo and
     * is lowered only in onSeekComplete.
     */
    private void seekPlayer(int progress) {
        AntsLog.d("VideoClipActivity", "attempt to seek: "+progress);
        seeking = true;
        videoView.seekTo(progress);
    }

    @Override
    public void onSeekComplete(IMediaPlayer mp) {
        super.onSeekComplete(mp);
        AntsLog.d("VideoClipActivity", "seek complete actual position:  "+mp.getCurrentPosition());
        // Resetting lastPlayPosition lets the first position after a backward seek reach the clip
        // view.
        seeking = false;
        lastPlayPosition = 0;
    }

    /**
     * Wraps the exported file in a fresh VideoInfo holding only the path and passes it under the
     * "videoInfo" extra.
     */
    private void openBackgroundMusic(String videoPath) {
        Intent intent = new Intent(this, VideoBackgroundMusicActivity.class);
        VideoInfo video = new VideoInfo();
        video.path = videoPath;
        intent.putExtra("videoInfo", video);
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(progressRunnable);
        thumbnailLoader.dispose();
        FFmpegExecutor.cancel();
    }
}
