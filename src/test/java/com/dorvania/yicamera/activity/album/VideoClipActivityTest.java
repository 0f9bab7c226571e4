/*
 * Robolectric tests for clipping a saved album video and saving it with background music. setUp
 * signs an account in to the local cloud, grants storage permissions and installs the phone's
 * media store before each test. The first test saves a 20 s video and a 30 s song with save(),
 * narrows the clip range with two drag() gestures, and goes on to the music screen. There it picks
 * the song from the audio list, saves, and checks the FFmpeg command history and the album's
 * files. The second test deletes the source video before Next and checks that the screen reports
 * the failure and stays open.
 */
package com.dorvania.yicamera.activity.album;

import static com.dorvania.yicamera.LocalCloudApplication.SERVER;
import static com.dorvania.yicamera.LocalCloudApplication.idleUntil;
import static com.dorvania.yicamera.LocalCloudApplication.signIn;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.PhoneMediaStore;
import com.dorvania.yicamera.R;
import com.dorvania.yicamera.bean.VideoInfo;
import com.dorvania.yicamera.util.AlbumUtil;
import com.dorvania.yicamera.util.FileUtil;
import com.dorvania.yicamera.view.VideoClipView;
import com.syvolin.ffmpeg.FFmpegExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoClipActivityTest {
    /**
     * The application under test, set in setUp and used as the context for intents, the cache
     * directory and permission grants.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The account is added to SERVER before signIn uses its email and password.
        SERVER.addAccount("ann@example.com", "pw", "10001", "tok-1", "secret-1");
        signIn("ann@example.com", "pw");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Installed before any test calls save(), which scans each file into the media store.
        PhoneMediaStore.install(app);
    }

    @Test
    public void aSavedVideoIsClippedToTheChosenRangeWithChosenMusicAndSavedToTheAlbum() throws Exception {
        // The 20000 ms length registered by save() is what the screen shows as "20 s selected".
        File video = save(new File(FileUtil.getAlbumPath(), "20240105110000000.mp4"), 20000);
        File song = save(new File(app.getCacheDir(), "song.mp3"), 30000);
        // Robolectric's media player needs info for the song's path: a 30000 ms duration and no
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(30000, 0));
        // This is the only video in the album at this point, so it is at index 0.
        VideoInfo info = AlbumUtil.getInstance().loadAllVideos().get(0);

        Intent open = new Intent(app, VideoClipActivity.class).putExtra("videoInfo", info);
        VideoClipActivity clip = Robolectric.buildActivity(VideoClipActivity.class, open).setup().get();
        TextView selected = clip.findViewById(R.id.tvClipDuration);
        // The duration label is filled in after setup, so the test waits for it to become visible.
        idleUntil(() -> selected.getVisibility() == View.VISIBLE);
        assertEquals("20 s selected", selected.getText().toString());

        VideoClipView range = clip.findViewById(R.id.videoClipView);
        // The left handle moves from 0 to 5000 ms and the right one from 20000 to 15000 ms, which
        // leaves 15000 - 5000 = 10000 ms, shown as "10 s selected".
        drag(range, 0, 5000, 20000);
        drag(range, 20000, 15000, 20000);
        assertEquals("10 s selected", selected.getText().toString());

        clip.findViewById(R.id.btnNext).performClick();
        idleUntil(() -> shadowOf(clip).peekNextStartedActivity() != null);
        Intent next = shadowOf(clip).getNextStartedActivity();
        assertEquals(VideoBackgroundMusicActivity.class.getName(), next.getComponent().getClassName());
        List<String> commands = FFmpegExecutor.history();
        // Two commands follow the clip command in the history by the time the next screen has
        // started, so it sits at size - 3.
        String clipCommand = commands.get(commands.size() - 3);
        // The start of 5.0 s and the length of 10 s come from the two drags.
        assertTrue(clipCommand, clipCommand.contains("-ss 5.0 -t 10 -i " + video.getPath()));
        VideoInfo clipped = next.getParcelableExtra("videoInfo");
        byte[] clippedBytes = Files.readAllBytes(new File(clipped.path).toPath());
        byte[] videoBytes = Files.readAllBytes(video.toPath());
        // Only the first videoBytes.length bytes of the clipped file are compared; Arrays.copyOf
        // pads with zeros if the file is shorter.
        assertArrayEquals(videoBytes, Arrays.copyOf(clippedBytes, videoBytes.length));

        VideoBackgroundMusicActivity music = Robolectric.buildActivity(VideoBackgroundMusicActivity.class, next).setup().get();
        music.findViewById(R.id.btnSelectMusic).performClick();
        Intent choose = shadowOf(music).getNextStartedActivity();
        AudioSelectActivity audio = Robolectric.buildActivity(AudioSelectActivity.class, choose).setup().get();
        RecyclerView list = audio.findViewById(R.id.recyclerView);
        // The list has no size until it is measured and laid out, and until then getChildAt(0) has
        // no row to click.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.getChildAt(0).performClick();
        audio.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(audio).getResultCode());
        // The audio screen's result is handed to the music screen by hand, because each activity
        // here was built on its own.
        shadowOf(music).receiveResult(choose, Activity.RESULT_OK, shadowOf(audio).getResultIntent());
        assertEquals("song.mp3", ((TextView) music.findViewById(R.id.tvMusicName)).getText().toString());

        music.findViewById(R.id.btnSaveVideo).performClick();
        idleUntil(music::isFinishing);
        String last = FFmpegExecutor.history().get(FFmpegExecutor.history().size() - 1);
        // The last command takes the clipped video first and the song second as its inputs.
        assertTrue(last, last.contains("-i " + clipped.path + " -i " + song.getPath()));
        List<VideoInfo> album = AlbumUtil.getInstance().loadAllVideos();
        // The album holds the original and the saved video, and the entry at index 0 has the same
        // bytes as the clip.
        assertEquals(2, album.size());
        assertArrayEquals(clippedBytes, Files.readAllBytes(new File(album.get(0).path).toPath()));
    }

    @Test
    public void aClipThatCannotBeMadeShowsTheFailureAndStaysOnTheScreen() throws Exception {
        File video = save(new File(FileUtil.getAlbumPath(), "20240105110000000.mp4"), 20000);
        VideoInfo info = AlbumUtil.getInstance().loadAllVideos().get(0);
        VideoClipActivity clip = Robolectric.buildActivity(VideoClipActivity.class,
                new Intent(app, VideoClipActivity.class).putExtra("videoInfo", info)).setup().get();
        TextView selected = clip.findViewById(R.id.tvClipDuration);
        idleUntil(() -> selected.getVisibility() == View.VISIBLE);
        // The file is deleted only after the screen has read its length, so only the clip step can
        // fail.
        video.delete();

        clip.findViewById(R.id.btnNext).performClick();
        idleUntil(() -> "The video could not be clipped".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // No next screen is started and the clip screen is not finishing.
        assertEquals(null, shadowOf(clip).getNextStartedActivity());
        assertEquals(false, clip.isFinishing());
    }

    /** A file with some bytes, of the given length for the phone, made known to its media store. */
    private File save(File file, long lengthMs) throws IOException {
        // The album directory may not exist yet, so its parents are created first.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The bytes are "content of " plus the file name, so each saved file differs and byte
            // comparisons can tell them apart.
            out.write(("content of " + file.getName()).getBytes());
        }
        // The length is registered for the file's path with Robolectric's metadata retriever, from
        // which METADATA_KEY_DURATION is then answered.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(file.getPath()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(lengthMs));
        AlbumUtil.getInstance().scanMediaFile(app, file.getPath());
        // Runs queued main-looper work, so whatever scanMediaFile posted has run before the caller
        // loads the album.
        shadowOf(Looper.getMainLooper()).idle();
        return file;
    }

    /** Drags the range handle at time from to time to, as a finger does. */
    private static void drag(VideoClipView view, int from, int to, int duration) {
        // The handle width of 12 dp, in pixels for this display.
        float handle = 12 * view.getResources().getDisplayMetrics().density;
        // The track width between the two handles, onto which times are mapped linearly.
        float usable = view.getWidth() - 2 * handle;
        // The touch lands half a handle outside the track end for time 0 and half a handle inside
        // it otherwise; with width 1000 and density 1, handle is 12, usable is 976, from 0 gives x
        // 6 and from 20000 of 20000 gives 12 + 976 + 6 = 994.
        float fromX = handle + usable * from / duration + (from == 0 ? -handle / 2 : handle / 2);
        // The target has no offset: to 5000 of 20000 gives 12 + 976 / 4 = 256 on the same display.
        float toX = handle + usable * to / duration;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, 10, 0));
        // Lets the view's updates run before the caller reads the selected-duration label.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
