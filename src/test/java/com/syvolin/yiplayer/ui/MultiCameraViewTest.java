/*
 * Robolectric tests of the multi-camera screens for an account with three cameras, of which only
 * CAM-B has a pincode. Setup adds the cameras to the cloud, registers each with StandInCamera,
 * signs in, loads the device list and starts CloudFacade. Each test loads the cloud plans if it
 * needs them, and may first subscribe CAM-A so that a plan is in service. It then opens the multi
 * view, the chooser, the single cloud player or the multi cloud view. Every activity controller a
 * test builds goes into opened, and teardown destroys them all before unregistering the cameras.
 */
package com.syvolin.yiplayer.ui;

import static com.dorvania.yicamera.LocalCloudApplication.SERVER;
import static com.dorvania.yicamera.LocalCloudApplication.idleUntil;
import static com.dorvania.yicamera.LocalCloudApplication.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorvania.yicamera.db.DeviceManager;
import com.syvolin.base.BaseApplication;
import com.syvolin.base.prefs.PreferenceHelper;
import com.syvolin.base.ui.BaseActivity;
import com.syvolin.cloud.newCloud.media.CloudVideoView;
import com.syvolin.cloud.newCloud.CloudFacade;
import com.syvolin.cloud.newCloud.image.CloudRepository;
import com.syvolin.yiplayer.R;
import com.tutk.IOTC.StandInCamera;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import standin.cloud.CloudVideoArea;

@RunWith(RobolectricTestRunner.class)
public class MultiCameraViewTest {
    /**
     * Setup and teardown both walk this list, so a camera added here is also registered and
     * unregistered.
     */
    private static final String[] CAMERAS = {"CAM-A", "CAM-B", "CAM-C"};
    /**
     * Every controller a test builds goes in here, so closeScreens can end each screen, the
     * chooser and the bare hosts included.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** A signed-in account with three cameras held by the stand-in, all online. */
    @Before
    public void signedInWithThreeCameras() throws Exception {
        SERVER.addAccount("ann@example.com", "pw", "10001", "tok-1", "secret-1");
        for (String uid : CAMERAS) {
            // CAM-B's recordings are guarded by a pincode
            SERVER.addDevice("10001", new JSONObject().put("uid", uid).put("password", "secret").put("nickName", uid)
                    .put("isSetPincode", uid.equals("CAM-B") ? 1 : 0));
            // The password matches the device's "secret", so the app can connect.
            StandInCamera.register(uid, "secret");
        }
        signIn("ann@example.com", "pw");
        // Waits until DeviceManager holds all three cameras before any screen opens.
        DeviceManager.getInstance().fetchMyDevices().blockingFirst();
        // Initialized after sign-in and the device fetch, before any cloud screen is built.
        CloudFacade.INSTANCE.init(BaseApplication.getInstance().getAppComponent(), true);
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        for (String uid : CAMERAS) {
            StandInCamera.unregister(uid);
        }
    }

    /** The account's cloud plans as the app last loaded them (a plan in service: four screens). */
    private static void loadPlans() {
        // Blocks until the plan query has answered, so a screen opened next sees the plans.
        CloudRepository.getInstance().queryAllServiceList().blockingFirst();
    }

    private MutiPlayerActivity openMultiView() {
        // setup() runs the activity through create, start and resume.
        ActivityController<MutiPlayerActivity> controller = Robolectric.buildActivity(MutiPlayerActivity.class).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Taps "select" on the multi view and opens the chooser it starts. */
    private SelectMutiPlayerActivity openChooser(MutiPlayerActivity multi) {
        multi.findViewById(R.id.tvSelect).performClick();
        // Robolectric records the started intent without launching anything, so the chooser is
        // built by hand from that intent and gets its extras.
        Intent started = shadowOf(multi).getNextStartedActivity();
        assertEquals(SelectMutiPlayerActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<SelectMutiPlayerActivity> controller = Robolectric.buildActivity(SelectMutiPlayerActivity.class, started).setup();
        opened.add(controller);
        return controller.get();
    }

    private static CheckBox checkBoxOf(SelectMutiPlayerActivity chooser, String name) {
        ViewGroup list = chooser.findViewById(R.id.llDevices);
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            // Matches the row whose name text equals the given name; setup uses the uid as
            // nickname.
            if (name.contentEquals(((TextView) item.findViewById(R.id.tvName)).getText())) {
                return item.findViewById(R.id.cbSelect);
            }
        }
        // Fails with a clear message instead of a null pointer when no row carries that name.
        throw new AssertionError(name + " is not offered");
    }

    /** The uids of the live players in the multi view's four containers, in slot order. */
    private static List<String> livePlayers(MutiPlayerActivity multi) {
        // The grid fragment sits in rlPlayer, and its four slots are in its child fragment
        // manager.
        Fragment grid = multi.getSupportFragmentManager().findFragmentById(R.id.rlPlayer);
        List<String> uids = new ArrayList<>();
        for (int id : new int[]{R.id.fragment_container1, R.id.fragment_container2, R.id.fragment_container3, R.id.fragment_container4}) {
            Fragment player = grid.getChildFragmentManager().findFragmentById(id);
            // Slots that are empty or hold another kind of fragment add nothing, so the list may
            // be shorter than four.
            if (player instanceof SinglePlayerFragment2) {
                uids.add(player.requireArguments().getString("uid"));
            }
        }
        return uids;
    }

    @Test
    public void twoChosenCamerasPlayAtOnce() throws Exception {
        // Subscribing CAM-A before the plans load gives a plan in service, allowing four screens.
        CloudVideoArea.subscribe("CAM-A", 7);
        loadPlans();
        MutiPlayerActivity multi = openMultiView();
        SelectMutiPlayerActivity chooser = openChooser(multi);

        checkBoxOf(chooser, "CAM-B").performClick();
        checkBoxOf(chooser, "CAM-C").performClick();
        chooser.findViewById(R.id.tvDone).performClick();
        // Runs the chooser's result and the multi view's reaction before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(chooser.isFinishing());
        // The chosen cameras fill the slots in list order: CAM-B first, then CAM-C.
        assertEquals(List.of("CAM-B", "CAM-C"), livePlayers(multi));
        // the pincode lock covers the camera with a pincode only
        Fragment grid = multi.getSupportFragmentManager().findFragmentById(R.id.rlPlayer);
        // Slot 1 holds CAM-B, the only camera with a pincode, so its lock shows; slot 2 holds
        // CAM-C, so it is hidden.
        assertEquals(View.VISIBLE, lockOf(grid, R.id.fragment_container1));
        assertEquals(View.GONE, lockOf(grid, R.id.fragment_container2));
        idleUntil(() -> StandInCamera.find("CAM-B").isVideoOn() && StandInCamera.find("CAM-C").isVideoOn());
        assertTrue(StandInCamera.find("CAM-B").isVideoOn());
        assertTrue(StandInCamera.find("CAM-C").isVideoOn());
        // the choice is kept for the next time the view opens
        assertEquals("CAM-B,CAM-C", PreferenceHelper.getInstance().getString("MUTI_PLAYER_DEVICE10001"));
    }

    private static int lockOf(Fragment grid, int slot) {
        // Assumes the slot holds a fragment with a view, or the call throws.
        return grid.getChildFragmentManager().findFragmentById(slot).requireView().findViewById(R.id.pincode_rl).getVisibility();
    }

    @Test
    public void withoutACloudPlanOneCameraPlaysAndOnlyOneCanBeChosen() throws Exception {
        // Plans load without any subscription, so no plan is in service.
        loadPlans();
        MutiPlayerActivity multi = openMultiView();
        assertEquals(1, livePlayers(multi).size());

        SelectMutiPlayerActivity chooser = openChooser(multi);
        // Looks up CAM-B's box before CAM-A is ticked.
        CheckBox second = checkBoxOf(chooser, "CAM-B");
        checkBoxOf(chooser, "CAM-A").performClick();
        second.performClick();

        // With CAM-A ticked, the tap on CAM-B does not tick it: only one camera can be chosen.
        assertFalse(second.isChecked());
    }

    @Test
    public void theSingleCameraPlayerShowsTheCamerasStream() throws Exception {
        ActivityController<BaseActivity> host = Robolectric.buildActivity(BaseActivity.class).setup();
        opened.add(host);
        SingleCloudPlayerFragment player = new SingleCloudPlayerFragment();
        Bundle arguments = new Bundle();
        // The player plays the camera named by this argument.
        arguments.putString("uid", "CAM-A");
        player.setArguments(arguments);
        // the player lays its container out with RelativeLayout parameters: its host is a RelativeLayout
        RelativeLayout slot = new RelativeLayout(host.get());
        slot.setId(View.generateViewId());
        host.get().setContentView(slot);
        // commitNow adds the player at once, so its view can be read right after.
        host.get().getSupportFragmentManager().beginTransaction().add(slot.getId(), player).commitNow();
        View loading = player.requireView().findViewById(R.id.rlLoading);

        // The loading layer hides once the picture arrives.
        idleUntil(() -> loading.getVisibility() == View.GONE);

        assertTrue(StandInCamera.find("CAM-A").isVideoOn());
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals("CAM-A", ((TextView) player.requireView().findViewById(R.id.tvDeviceName)).getText().toString());
    }

    @Test
    public void aCamerasCloudRecordingPlaysInTheMultiCloudView() throws Exception {
        CloudVideoArea.subscribe("CAM-A", 7);
        loadPlans();
        // A 60-second recording that began an hour ago.
        CloudVideoArea.addRecording("CAM-A", System.currentTimeMillis() - 3_600_000L, 60);
        ActivityController<BaseActivity> host = Robolectric.buildActivity(BaseActivity.class).setup();
        opened.add(host);
        MultiCloudPlayerFragment view = new MultiCloudPlayerFragment();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, view).commitNow();
        // Lets the fragment's pending work, such as filling its slots, run.
        shadowOf(Looper.getMainLooper()).idle();

        Fragment slot = view.getChildFragmentManager().findFragmentById(R.id.fragment_container1);
        // The first slot plays CAM-A, the only camera with a recording.
        assertEquals("CAM-A", slot.requireArguments().getString("uid"));
        CloudVideoView video = slot.requireView().findViewById(R.id.cloudVideoView);
        idleUntil(video::isPlaying);

        assertTrue(video.isPlaying());
        // The 60 seconds recorded, as milliseconds.
        assertEquals(60_000, video.getDuration());
        // Confirms the video was asked for from the cloud under CAM-A's uid.
        assertTrue(SERVER.received().stream().anyMatch(request -> request.path.equals("/v4/cloud/get_cloud_video")
                && "CAM-A".equals(request.params.get("uid"))));
    }
}
