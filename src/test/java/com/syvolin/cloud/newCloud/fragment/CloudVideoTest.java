/*
 * Drives the cloud video screen for camera CAM1 of account 10001 under Robolectric, against SERVER
 * and the recordings that CloudVideoArea holds. Setup signs in, fetches devices, starts
 * CloudFacade, grants storage permissions and fixes recordedAt at yesterday's local noon. Most
 * tests open the screen, tap yesterday in the day strip and wait for the player. They then play to
 * the end, download to the album, or delete a day or a period through the delete sheet and the
 * message dialog. They check the requests SERVER recorded against the day's start in seconds.
 * Other tests cover two playlists parsed together, a camera without service, and days counted from
 * midnight in China.
 */
package com.syvolin.cloud.newCloud.fragment;

import static com.dorvania.yicamera.LocalCloudApplication.SERVER;
import static com.dorvania.yicamera.LocalCloudApplication.idleUntil;
import static com.dorvania.yicamera.LocalCloudApplication.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dorvania.yicamera.PhoneMediaStore;
import com.dorvania.yicamera.activity.album.AlbumActivity;
import com.dorvania.yicamera.bean.gson.LocaleInfo;
import com.dorvania.yicamera.config.RegionConfig;
import com.dorvania.yicamera.db.DeviceManager;
import com.dorvania.yicamera.util.AlbumUtil;
import com.dorvania.yicamera.util.FileUtil;
import com.syvolin.base.BaseApplication;
import com.syvolin.base.http.ServerInfo;
import com.syvolin.cloud.R;
import com.syvolin.cloud.newCloud.CloudFacade;
import com.syvolin.cloud.newCloud.activity.CloudVideoActivity;
import com.syvolin.cloud.newCloud.image.PlaylistLoader;
import com.syvolin.cloud.newCloud.media.CloudVideoView;
import com.syvolin.cloud.newCloud.util.CloudVideoParser;

import org.angmarch.views.NiceSpinner;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import standin.cloud.CloudServer;
import standin.cloud.CloudVideoArea;

@RunWith(RobolectricTestRunner.class)
public class CloudVideoTest {
    /**
     * Milliseconds since the epoch of yesterday's local noon; the recordings are placed relative
     * to it.
     */
    private long recordedAt;

    @Before
    public void signedInWithACamera() throws Exception {
        SERVER.addAccount("ann@example.com", "pw", "10001", "tok-1", "secret-1");
        SERVER.addDevice("10001", new JSONObject().put("uid", "CAM1").put("configName", "y25").put("nickName", "Porch"));
        signIn("ann@example.com", "pw");
        DeviceManager.getInstance().fetchMyDevices().blockingFirst();
        // Sets up the cloud module with the app component before any cloud screen opens.
        CloudFacade.INSTANCE.init(BaseApplication.getInstance().getAppComponent(), true);
        // Storage read and write are granted up front, for the download and album test.
        shadowOf(BaseApplication.getInstance()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Yesterday at noon, local time: a past day, which may be deleted whole.
        Calendar yesterday = Calendar.getInstance();
        // Stepping back a day and then setting noon keeps the time well away from both midnights,
        // so the recording falls inside yesterday in the local zone.
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        yesterday.set(Calendar.HOUR_OF_DAY, 12);
        yesterday.set(Calendar.MINUTE, 0);
        yesterday.set(Calendar.SECOND, 0);
        yesterday.set(Calendar.MILLISECOND, 0);
        recordedAt = yesterday.getTimeInMillis();
    }

    private ActivityController<CloudVideoActivity> open() {
        // The uid extra picks the camera whose video is shown.
        return Robolectric.buildActivity(CloudVideoActivity.class, new Intent().putExtra("uid", "CAM1")).setup();
    }

    /** Opens the screen, waits for the day strip and taps yesterday (the day before today, the last). */
    private CloudVideoActivity openYesterday() throws InterruptedException {
        CloudVideoActivity activity = open().get();
        // The day strip is the first child of recDateView; its children are the days, ending with
        // today.
        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.recDateView)).getChildAt(0);
        // Today, chosen at the start, has no video: wait until the screen has said so, or its late
        // answer would stop the video of the day tapped.
        TextView error = activity.findViewById(R.id.tvConnectError);
        idleUntil(() -> strip.getChildCount() > 1
                && activity.getString(R.string.cloud_noVideo_Upload).contentEquals(error.getText()));
        // The second-to-last child is the day before today, since the last child is today.
        strip.getChildAt(strip.getChildCount() - 2).performClick();
        return activity;
    }

    private static CloudVideoFragment fragmentOf(CloudVideoActivity activity) {
        // The video fragment sits in fragment_container.
        return (CloudVideoFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Taps delete, then option (tvAllDayVideo or tvSegmentVideo) in the sheet that opens. */
    private static void deleteSheet(CloudVideoActivity activity, CloudVideoFragment fragment, int option) {
        // The sheet opens in the fragment's child manager under the tag TalkModeDialogFragment, so
        // the looper is idled before it is looked up.
        activity.findViewById(R.id.ibCloudDelete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment sheet = (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag("TalkModeDialogFragment");
        sheet.getDialog().findViewById(option).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app's message dialog on top, as SimpleDialogFragment shows it. */
    private static DialogFragment messageDialog(CloudVideoActivity activity) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SimpleDialogFragment");
    }

    private static long requests(String path) {
        // Counts every recorded request to this path, reloads included.
        return SERVER.received().stream().filter(request -> request.path.equals(path)).count();
    }

    private static CloudServer.Request last(String path) {
        // Keeps overwriting, so the result is the latest matching request, or null when none was
        // made.
        CloudServer.Request found = null;
        for (CloudServer.Request request : SERVER.received()) {
            if (request.path.equals(path)) {
                found = request;
            }
        }
        return found;
    }

    @Test
    public void theDaysWithRecordingsLoadAndTheDaysVideoPlaysToItsEnd() throws Exception {
        // addRecording places a 60 s recording at recordedAt.
        CloudVideoArea.subscribe("CAM1", 7);
        CloudVideoArea.addRecording("CAM1", recordedAt, 60);

        CloudVideoActivity activity = openYesterday();
        CloudVideoView player = activity.findViewById(R.id.video_view);
        idleUntil(player::isPlaying);

        assertTrue(player.isPlaying());
        CloudVideoFragment fragment = fragmentOf(activity);
        // The strip marks yesterday, not today, and the tap on it plays it, whole.
        assertTrue(fragment.videoDays.get(fragment.videoDays.size() - 2).isHasVideo);
        assertFalse(fragment.videoDays.get(fragment.videoDays.size() - 1).isHasVideo);
        // currentDatePosition is yesterday's index in videoDays.
        assertEquals(fragment.videoDays.size() - 2, fragment.currentDatePosition);
        CloudServer.Request video = last("/v4/cloud/get_cloud_video");
        long dayStart = fragment.videoDays.get(fragment.currentDatePosition).timeStamp;
        // The video is asked for the whole chosen day in seconds: from its start to its start plus
        // 86400.
        assertEquals(String.valueOf(dayStart), video.params.get("start_time"));
        assertEquals(String.valueOf(dayStart + 86400), video.params.get("end_time"));
        // 60000 ms matches the 60 s recording.
        assertEquals(60_000, player.getDuration());

        // Advances the clock past the 60 s so that playback reaches its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));

        // At the end of the recording the screen says there is no more video.
        assertFalse(player.isPlaying());
        assertEquals(activity.getString(R.string.cloud_noMoreVideo),
                ((TextView) activity.findViewById(R.id.tvConnectError)).getText().toString());
    }

    @Test
    public void twoCamerasPlaylistsLoadedTogetherAreBothParsed() throws Exception {
        // CAM2 is added on SERVER only; its playlist is fetched directly here, not through a
        // screen.
        SERVER.addDevice("10001", new JSONObject().put("uid", "CAM2").put("configName", "y25").put("nickName", "Yard"));
        CloudVideoArea.addRecording("CAM1", recordedAt, 60);
        CloudVideoArea.addRecording("CAM2", recordedAt, 30);
        // A concurrent map, because the callbacks may run on another thread than the test.
        Map<String, Integer> rangesFound = new ConcurrentHashMap<>();
        shadowOf(Looper.getMainLooper()).idle();

        load("CAM1", rangesFound);
        // the first playlist is saved and waits for the main thread to parse it
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        load("CAM2", rangesFound);
        // Both callbacks arrive, and each parser found one range, the single recording of its
        // camera.
        idleUntil(() -> rangesFound.size() == 2);

        assertEquals(Integer.valueOf(1), rangesFound.get("CAM1"));
        assertEquals(Integer.valueOf(1), rangesFound.get("CAM2"));
    }

    /** As the cloud repository loads a camera's playlist of yesterday: ranges found, -1 on failure. */
    private void load(String uid, Map<String, Integer> rangesFound) throws Exception {
        // The window is two hours centred on the recording: from one hour before recordedAt, in
        // seconds, to one hour after it.
        long start = recordedAt / 1000 - 3600;
        URL ask = new URL(SERVER.url() + "v4/cloud/get_cloud_video?userid=10001&uid=" + uid + "&start_time=" + start
                + "&end_time=" + (start + 7200));
        String playlist;
        try (InputStream in = ask.openStream()) {
            // The answer's data.viewUrl is the playlist address handed to the loader.
            playlist = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data").getString("viewUrl");
        }
        PlaylistLoader.getInstance().downloadPlaylist(uid, playlist, false, false, 0, ServerInfo.ServerLocation.USA,
                new PlaylistLoader.ParseCallback<CloudVideoParser>() {
                    @Override
                    public void onSuccess(CloudVideoParser parser) {
                        rangesFound.put(uid, parser.getRanges().size());
                    }

                    @Override
                    public void onError(int type) {
                        rangesFound.put(uid, -1);
                    }
                });
    }

    @Test
    public void aDownloadedStretchIsAmongTheAlbumsVideos() throws Exception {
        CloudVideoArea.subscribe("CAM1", 7);
        CloudVideoArea.addRecording("CAM1", recordedAt, 60);
        // Sets up the phone media store so the album can find saved videos.
        PhoneMediaStore.install(BaseApplication.getInstance());
        // room for the download on the phone's storage (no external storage is mounted)
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100_000, 100_000, 100_000);
        CloudVideoActivity activity = openYesterday();
        CloudVideoView player = activity.findViewById(R.id.video_view);
        idleUntil(player::isPlaying);

        // Taps the record button, then the selection's confirm.
        activity.findViewById(R.id.ibCloudRecord).performClick();
        activity.findViewById(R.id.sureSelectText).performClick();
        // on the phone's mobile data, the screen asks first
        shadowOf(Looper.getMainLooper()).idle();
        // The right-hand button of the dialog goes ahead with the download.
        messageDialog(activity).getDialog().findViewById(com.syvolin.base.R.id.btnAntsDialogRight).performClick();
        // Waits until the album helper lists at least one video.
        idleUntil(() -> !AlbumUtil.getInstance().loadAllVideos().isEmpty());

        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        ((NiceSpinner) album.findViewById(com.dorvania.yicamera.R.id.sp_title)).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, album.findViewById(com.dorvania.yicamera.R.id.videoEmptyLayout).getVisibility());
        File video = new File(AlbumUtil.getInstance().loadAllVideos().get(0).path);
        // The saved file sits directly in the album folder and is not empty.
        assertEquals(new File(FileUtil.getAlbumPath()), video.getParentFile());
        assertTrue(video.length() > 0);
    }

    @Test
    public void deletingTheChosenDayRemovesItsVideosOnTheServerAndFromTheStrip() throws Exception {
        CloudVideoArea.subscribe("CAM1", 7);
        CloudVideoArea.addRecording("CAM1", recordedAt, 60);
        CloudVideoActivity activity = openYesterday();
        CloudVideoView player = activity.findViewById(R.id.video_view);
        idleUntil(player::isPlaying);
        CloudVideoFragment fragment = fragmentOf(activity);
        // Yesterday's index is kept because the strip is reloaded after the delete.
        int day = fragment.currentDatePosition;

        deleteSheet(activity, fragment, R.id.tvAllDayVideo);
        messageDialog(activity).getDialog().findViewById(com.syvolin.base.R.id.btnAntsDialogRight).performClick();
        // Waits for a second day-list load, the one after the delete, and for the day to lose its
        // mark.
        idleUntil(() -> requests("/v4/cloud/get_cloud_video_days") >= 2 && !fragment.videoDays.get(day).isHasVideo);

        CloudServer.Request delete = last("/v4/cloud/delete_cloud_video");
        long dayStart = fragment.videoDays.get(day).timeStamp;
        // The whole day is deleted: from the day's start to its start plus 86400 seconds.
        assertEquals(String.valueOf(dayStart), delete.params.get("start_time"));
        assertEquals(String.valueOf(dayStart + 86400), delete.params.get("end_time"));
        // CloudVideoArea holds no recording for CAM1 afterwards.
        assertTrue(CloudVideoArea.recordings("CAM1").isEmpty());
        assertFalse(fragment.videoDays.get(day).isHasVideo);
        assertFalse(player.isPlaying());
    }

    @Test
    public void deletingAChosenPeriodRemovesOnlyItsVideos() throws Exception {
        CloudVideoArea.subscribe("CAM1", 7);
        CloudVideoArea.addRecording("CAM1", recordedAt, 60);
        // A second 60 s recording, three hours after the first.
        CloudVideoArea.addRecording("CAM1", recordedAt + 3 * 3600_000L, 60);
        CloudVideoActivity activity = openYesterday();
        CloudVideoView player = activity.findViewById(R.id.video_view);
        idleUntil(player::isPlaying);
        CloudVideoFragment fragment = fragmentOf(activity);

        // The period offered is the ten minutes around the bar, which stands on the last recording.
        deleteSheet(activity, fragment, R.id.tvSegmentVideo);
        // Confirms the offered period, which opens the message dialog.
        activity.findViewById(R.id.sureSelectText).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        messageDialog(activity).getDialog().findViewById(com.syvolin.base.R.id.btnAntsDialogRight).performClick();
        // Waits for the delete request and for the screen to leave selection mode.
        idleUntil(() -> requests("/v4/cloud/delete_cloud_video") > 0 && !fragment.isSelecting);

        CloudServer.Request delete = last("/v4/cloud/delete_cloud_video");
        // The later recording's start in seconds; the deleted window must cover all 60 s of it and
        // span at most 600 s.
        long later = (recordedAt + 3 * 3600_000L) / 1000;
        assertTrue(Long.parseLong(delete.params.get("start_time")) <= later);
        assertTrue(Long.parseLong(delete.params.get("end_time")) >= later + 60);
        assertTrue(Long.parseLong(delete.params.get("end_time")) - Long.parseLong(delete.params.get("start_time")) <= 600);
        // Six entries remain, as many as one 60 s recording leaves in the refused-delete test, and
        // the first is at recordedAt, so the earlier recording is untouched.
        assertEquals(6, CloudVideoArea.recordings("CAM1").size());
        assertEquals(recordedAt, (long) CloudVideoArea.recordings("CAM1").get(0));
        assertEquals(activity.getString(R.string.cameraSetting_delete_hint_succeed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDeleteTheServerRefusesKeepsTheDayAndSaysSo() throws Exception {
        CloudVideoArea.subscribe("CAM1", 7);
        CloudVideoArea.addRecording("CAM1", recordedAt, 60);
        CloudVideoActivity activity = openYesterday();
        CloudVideoView player = activity.findViewById(R.id.video_view);
        idleUntil(player::isPlaying);
        CloudVideoFragment fragment = fragmentOf(activity);
        int day = fragment.currentDatePosition;
        // Only the next delete request is answered with status 500.
        SERVER.failNext("/v4/cloud/delete_cloud_video", 500);

        deleteSheet(activity, fragment, R.id.tvAllDayVideo);
        messageDialog(activity).getDialog().findViewById(com.syvolin.base.R.id.btnAntsDialogRight).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(activity.getString(R.string.cameraSetting_delete_hint_failed), ShadowToast.getTextOfLatestToast());
        // All six entries of the recording remain, and the day keeps its mark.
        assertEquals(6, CloudVideoArea.recordings("CAM1").size());
        assertTrue(fragment.videoDays.get(day).isHasVideo);
    }

    @Test
    public void todayCannotBeDeletedWhole() throws Exception {
        CloudVideoArea.subscribe("CAM1", 7);
        // Opening without a tap leaves today chosen.
        CloudVideoActivity activity = open().get();
        idleUntil(() -> requests("/v4/cloud/get_cloud_video_days") > 0);
        CloudVideoFragment fragment = fragmentOf(activity);

        deleteSheet(activity, fragment, R.id.tvAllDayVideo);

        TextView message = messageDialog(activity).getDialog().findViewById(com.syvolin.base.R.id.tvAntsDialogContent);
        // The dialog says today cannot be deleted, and no delete request is sent.
        assertEquals(activity.getString(R.string.cloud_unableDeleteVideo), message.getText().toString());
        assertEquals(0, requests("/v4/cloud/delete_cloud_video"));
    }

    @Test
    public void aCameraWithNoCloudServiceShowsTheNotSubscribedState() throws Exception {
        // No subscribe call, so CAM1 has no cloud service.
        CloudVideoActivity activity = open().get();
        idleUntil(() -> requests("/v4/cloud/query_device_cloud_info") > 0
                && activity.findViewById(R.id.rlActivateProgressPanel).getVisibility() == View.VISIBLE);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlActivateProgressPanel).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.cloudImageLayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toActivate).getVisibility());
        assertEquals(activity.getString(R.string.cloud_noVideo_Upload),
                ((TextView) activity.findViewById(R.id.tvConnectError)).getText().toString());
        // No video is asked for when the camera has no service.
        assertEquals(0, requests("/v4/cloud/get_cloud_video"));
    }

    @Test
    public void aChinaAccountsDaysStartAtMidnightInChina() throws Exception {
        // Saves the default zone and locale so that the finally block restores them for later
        // tests.
        TimeZone zone = TimeZone.getDefault();
        LocaleInfo start = RegionConfig.getCurrentLocale();
        // A phone set to Los Angeles time with a China account: the day boundary must follow
        // China, not the phone.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
        RegionConfig.setLocale(RegionConfig.locales.stream().filter(locale -> locale.code.equals("CN")).findFirst().get());
        try {
            CloudVideoArea.subscribe("CAM1", 7);
            CloudVideoFragment fragment = fragmentOf(open().get());
            idleUntil(() -> requests("/v4/cloud/get_cloud_video_days") > 0);

            // Today's midnight in GMT+8; milliseconds are not cleared, and dividing by 1000 drops
            // them.
            Calendar midnight = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
            midnight.set(Calendar.HOUR_OF_DAY, 0);
            midnight.set(Calendar.MINUTE, 0);
            midnight.set(Calendar.SECOND, 0);
            // The last day in the strip, today, must start at that midnight, in seconds.
            assertEquals(midnight.getTimeInMillis() / 1000, fragment.videoDays.get(fragment.videoDays.size() - 1).timeStamp);
        } finally {
            RegionConfig.setLocale(start);
            TimeZone.setDefault(zone);
        }
    }
}
