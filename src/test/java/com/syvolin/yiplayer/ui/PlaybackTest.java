/*
 * Robolectric tests of the playback tabs below the camera player. The SD-card test lists the
 * card's alerts by day, moves the timeline to a tapped day and plays the card from an alert's
 * time. The cloud tests put two recordings on the timeline, seek by dragging it, and refuse to
 * delete the last whole day while allowing a stretch of it to be chosen. There is no @Before: each
 * test seeds its own account, device and recordings, then opens the player through openPlayer.
 * openPlayer stores the activity controller in a static field that forgetCamera destroys after
 * every test. Times come from noonDaysAgo, so the alerts and recordings fall on set days.
 */
package com.syvolin.yiplayer.ui;

import static com.dorvania.yicamera.LocalCloudApplication.SERVER;
import static com.dorvania.yicamera.LocalCloudApplication.idleUntil;
import static com.dorvania.yicamera.LocalCloudApplication.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.dorvania.yicamera.db.DeviceManager;
import com.syvolin.base.prefs.TimeUtils;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.AntsCameraManage;
import com.syvolin.cloud.widget.CameraHistorySeekBar;
import com.syvolin.cloud.widget.ScrollDateView;
import com.syvolin.yiplayer.PlayerInjector;
import com.syvolin.yiplayer.R;
import com.syvolin.yiplayer.viewmodel.PlayerViewModel;
import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.PlaybackArea;
import com.tutk.IOTC.StandInCamera;

import standin.cloud.CloudServer;
import standin.cloud.CloudVideoArea;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/**
 * Playback below the player (yiplayer's PlayerActivity) of a signed-in account's stand-in camera:
 * the SD-card tab (SdcardFragment), whose card holds a motion alert two days ago and a sound alert
 * yesterday, and the playback tab (PlaybackFragment) on the cloud's recordings.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    /**
     * The camera with an SD card and alerts.
     */
    private static final String UID = "CAMSD1";
    /**
     * The camera whose recordings are in the cloud.
     */
    private static final String CLOUD_UID = "CAMCL1";

    /**
     * Set by openPlayer; forgetCamera expects each test to have opened a player so it is not null.
     */
    private static ActivityController<PlayerActivity> controller;

    @After
    public void forgetCamera() {
        controller.pause().stop().destroy();
        StandInCamera.unregister(UID);
        StandInCamera.unregister(CLOUD_UID);
    }

    /**
     * Local noon a given number of days back; days = 1 gives yesterday at 12:00:00.000. Going back
     * by DAY_OF_MONTH carries over month and year ends.
     */
    private static long noonDaysAgo(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -days);
        day.set(Calendar.HOUR_OF_DAY, 12);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }

    @Test
    public void theCamerasEventsListByDayAndOnePlaysFromItsTime() throws Exception {
        SERVER.addAccount("ann@example.com", "pw", "10001", "tok-1", "secret-1");
        SERVER.addDevice("10001", new JSONObject().put("uid", UID).put("password", "secret"));
        StandInCamera camera = StandInCamera.register(UID, "secret");
        long motion = noonDaysAgo(2);
        long sound = noonDaysAgo(1);
        // Two alerts on different days: the older one becomes the first day, and yesterday's the
        // last.
        camera.area(PlaybackArea.class).addAlert(motion, 60, 100);
        camera.area(PlaybackArea.class).addAlert(sound, 60, 103);
        signIn("ann@example.com", "pw");
        // Waits for the device list, so the player can look the uid up.
        DeviceManager.getInstance().fetchMyDevices().blockingFirst();

        // the player screen plays the camera live; its SD-card tab lists the card's events
        PlayerFragment playerScreen = openPlayer(UID);
        // Kept so the test can read the last frame the camera delivered once playback starts.
        AntsCamera antsCamera = AntsCameraManage.getAntsCamera(
                PlayerInjector.cameraInterface.getP2PDevice(DeviceManager.getInstance().getDeviceByUid(UID)));
        SdcardFragment sdcard = (SdcardFragment) tapTab(playerScreen, R.id.tvSdcardTab, "SdcardFragment");

        // the days with recordings, the last one chosen: its alert is listed
        View view = sdcard.requireView();
        ScrollDateView days = view.findViewById(R.id.sdcardDateView);
        ListView alerts = view.findViewById(R.id.alertListView);
        // Alerts load asynchronously; one alert means the chosen day's list has arrived.
        idleUntil(() -> alerts.getCount() == 1);
        // Two days with recordings, and index 1, the later day, is chosen.
        assertEquals(2, days.getVideoDays().size());
        assertEquals(1, days.getCurrentPosition());
        assertEquals(1, alerts.getCount());
        // ListView makes its rows only when laid out, so it is measured and laid out before the
        // first row is read.
        alerts.measure(0, 0);
        alerts.layout(0, 0, 1000, 1000);
        // The one row is yesterday's alert, shown in the app's date-time format.
        assertEquals(TimeUtils.formatDateTime(sound),
                ((TextView) alerts.getChildAt(0).findViewById(com.syvolin.cloud.R.id.itemCloudImageTime)).getText().toString());

        // the day chosen for the user does not move the timeline; one the user taps moves it to
        // the day's first recording and lists the day's alert
        CameraHistorySeekBar timeline = view.findViewById(R.id.cameraVideoSeekBar);
        // Choosing the day for the user leaves the timeline where it was.
        assertNotEquals(sound, timeline.getProgress());
        ((ViewGroup) days.getChildAt(0)).getChildAt(0).performClick();
        // A tap by the user moves the timeline at once to the day's first recording, the alert two
        // days ago.
        assertEquals(motion, timeline.getProgress());
        // Waits until the list is refilled with the older day's alert, told apart by its creation
        // time.
        idleUntil(() -> alerts.getCount() == 1 && alerts.getAdapter().getItem(0) != null
                && ((com.syvolin.cloud.newCloud.bean.CloudImageInfo) alerts.getAdapter().getItem(0)).createTime == motion);
        assertEquals(0, days.getCurrentPosition());
        assertEquals(motion, ((com.syvolin.cloud.newCloud.bean.CloudImageInfo) alerts.getAdapter().getItem(0)).createTime);

        // choosing the alert plays the card from its time
        alerts.performItemClick(null, 0, 0);
        // Polls the frames until one recorded at the alert's time arrives.
        idleUntil(() -> recorded(antsCamera.getLastAvFrame(), motion));
        AVFrame frame = antsCamera.getLastAvFrame();
        // A recorded frame, not live video.
        assertFalse(frame.isLive());
        assertTrue(recorded(frame, motion));
    }

    @Test
    public void thePlaybackTabListsTheCloudsRecordingsOfADayAndPlaysFromTheTimeSought() throws Exception {
        // Two recordings an hour apart yesterday: 11:00 and 12:00 local time.
        long first = noonDaysAgo(1) - 3600_000L;
        long second = noonDaysAgo(1);
        PlaybackFragment playback = openPlaybackTab(first, second);
        // The ViewModel is shared at activity scope, so this is the player the tab drives.
        PlayerViewModel player = ViewModelProviders.of(playback.requireActivity()).get(PlayerViewModel.class);
        View view = playback.requireView();
        ScrollDateView days = view.findViewById(R.id.recDateView);
        CameraHistorySeekBar timeline = view.findViewById(R.id.videoSeekBar);
        // the cloud's day is chosen and its two recordings are on the timeline
        assertEquals(1, days.getVideoDays().size());
        assertEquals(first, timeline.getEvents().get(0).getStartTime());
        // The second recording lasts 30 s, so its event ends 30,000 ms after it starts.
        assertEquals(second + 30_000, timeline.getEvents().get(1).getEndTime());

        // dragging the timeline 10 px to the left seeks 30 s on: the cloud's video of that time
        // plays
        timeline.setProgress(first);
        // The expected seek point: dragging 10 px equals 30 s, so at = first + 30,000 ms.
        long at = first + 30_000;
        long now = SystemClock.uptimeMillis();
        // Down, move and up share one downTime, making one drag from x 500 to x 490.
        timeline.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 500, 10, 0));
        timeline.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 490, 10, 0));
        timeline.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 490, 10, 0));
        // A cloud URL on the player means the seek has reached the cloud.
        idleUntil(() -> player.getCombinedPlayer().getCloudUrl() != null);
        CloudServer.Request asked = null;
        // The loop keeps the last matching request, so asked is the newest video request.
        for (CloudServer.Request request : SERVER.received()) {
            if (request.path.endsWith("/v4/cloud/get_cloud_video")) {
                asked = request;
            }
        }
        // The cloud takes start_time in seconds: at / 1000.
        assertEquals(String.valueOf(at / 1000), asked.params.get("start_time"));
        // The timeline stays where the drag left it.
        assertEquals(at, timeline.getProgress());
    }

    /**
     * The player screen with the playback tab of a camera without an SD card, whose cloud holds
     * a minute from first and half a minute from second, once the last day's recordings are on
     * the timeline.
     */
    private static PlaybackFragment openPlaybackTab(long first, long second) throws Exception {
        SERVER.addAccount("ann@example.com", "pw", "10001", "tok-1", "secret-1");
        SERVER.addDevice("10001", new JSONObject().put("uid", CLOUD_UID).put("password", "secret"));
        StandInCamera.register(CLOUD_UID, "secret");
        // One recording of a minute from first and one of half a minute from second.
        CloudVideoArea.addRecording(CLOUD_UID, first, 60);
        CloudVideoArea.addRecording(CLOUD_UID, second, 30);
        signIn("ann@example.com", "pw");
        DeviceManager.getInstance().fetchMyDevices().blockingFirst();
        // Opens the player screen, then its playback tab.
        PlaybackFragment playback = (PlaybackFragment) tapTab(openPlayer(CLOUD_UID), R.id.tvPlaybackTab, "PlaybackFragment");
        CameraHistorySeekBar timeline = playback.requireView().findViewById(R.id.videoSeekBar);
        // The tab is ready once both recordings are on the timeline and it accepts input.
        idleUntil(() -> timeline.getEvents().size() == 2 && timeline.isEnabled());
        return playback;
    }

    @Test
    public void theLastDayIsNotDeletedWholeButAStretchOfItCanBeChosen() throws Exception {
        long second = noonDaysAgo(1);
        // Recordings an hour apart, both yesterday, so the last day has two.
        PlaybackFragment playback = openPlaybackTab(second - 3600_000L, second);
        View view = playback.requireView();
        // Edit mode brings up the delete button.
        view.findViewById(R.id.ivEdit).performClick();

        // the whole day: refused, nothing reaches the cloud
        view.findViewById(R.id.ivDelete).performClick();
        chooseInDeleteSheet(playback, com.syvolin.cloud.R.id.tvAllDayVideo);
        // Deleting the whole last day is refused with a toast.
        assertEquals(host(playback).getString(R.string.cloud_unableDeleteVideo), ShadowToast.getTextOfLatestToast());
        // No delete request may have been sent to the server.
        for (CloudServer.Request request : SERVER.received()) {
            assertFalse(request.path.endsWith("delete_cloud_video"));
        }

        // a stretch: the selection starts, with Delete to confirm it
        view.findViewById(R.id.ivDelete).performClick();
        // Choosing a stretch starts a selection instead of deleting.
        chooseInDeleteSheet(playback, com.syvolin.cloud.R.id.tvSegmentVideo);
        TextView confirm = view.findViewById(R.id.tvConfirm);
        assertEquals(View.VISIBLE, confirm.getVisibility());
        // The confirm button reads as the delete label from resources.
        assertEquals(host(playback).getString(R.string.system_delete2), confirm.getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.dragSelectAreaView).getVisibility());
    }

    private static android.app.Activity host(PlaybackFragment playback) {
        return playback.requireActivity();
    }

    private static void chooseInDeleteSheet(PlaybackFragment playback, int choice) {
        // Runs the delete click's work, so the sheet is added before it is searched for.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        androidx.fragment.app.DialogFragment sheet = null;
        // Keeps the last delete sheet among the tab's child fragments; if there is none, sheet
        // stays null and the click throws.
        for (androidx.fragment.app.Fragment fragment : playback.getChildFragmentManager().getFragments()) {
            if (fragment instanceof com.syvolin.cloud.newCloud.fragment.CloudVideoDeleteFragment) {
                sheet = (androidx.fragment.app.DialogFragment) fragment;
            }
        }
        sheet.requireView().findViewById(choice).performClick();
        // Runs the choice's effects, such as a toast or the selection mode, before the caller
        // checks them.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    /** The camera's player screen (yiplayer's PlayerActivity), once it shows the live picture. */
    private static PlayerFragment openPlayer(String uid) throws Exception {
        // The player finds its camera by the uid extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class).putExtra("uid", uid);
        // Stored in the static field, so forgetCamera can close this screen after the test.
        controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        PlayerFragment player = controller.get().playerFragment;
        // A hidden loading layer means the live picture is showing.
        idleUntil(() -> player.requireView().findViewById(R.id.rlLoading).getVisibility() == View.GONE);
        return player;
    }

    private static Fragment tapTab(PlayerFragment player, int tab, String tag) {
        player.requireView().findViewById(tab).performClick();
        // The tab adds its fragment under this tag; findFragmentByTag gives null if the tap added
        // none.
        return player.getChildFragmentManager().findFragmentByTag(tag);
    }

    /** A recorded frame from the first seconds after time (ms). */
    private static boolean recorded(AVFrame frame, long time) {
        // getTimeStamp is in seconds, so the window is [time/1000, time/1000 + 10); a null or live
        // frame does not count.
        return frame != null && !frame.isLive() && frame.getTimeStamp() >= time / 1000 && frame.getTimeStamp() < time / 1000 + 10;
    }
}
