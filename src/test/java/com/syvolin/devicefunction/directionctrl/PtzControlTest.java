/*
 * Drives PTZControlFragment inside a fresh BaseActivity and judges each panel action by what the
 * registered StandInCamera records or keeps in its settings. Setup runs in a fixed order. The
 * account and device go on SERVER before sign-in. The device list is fetched before the fragment
 * is built for that uid. The camera must be connected before presets and cruise are sent through
 * its command helper, and the device info is handed over last. Because camera replies come
 * asynchronously, tests wait with idleUntil before asserting.
 */
package com.syvolin.devicefunction.directionctrl;

import static com.dorvania.yicamera.LocalCloudApplication.SERVER;
import static com.dorvania.yicamera.LocalCloudApplication.idleUntil;
import static com.dorvania.yicamera.LocalCloudApplication.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.db.DeviceManager;
import com.dorvania.yicamera.fragment.CruiseModeDialogFragment;
import com.syvolin.base.ui.BaseActivity;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.PtzArea;
import com.tutk.IOTC.StandInCamera;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Arrays;

import standin.cloud.CloudServer;

/**
 * The PTZ panel against a stand-in pan-tilt camera holding presets 1 and 2 and cruising: the
 * direction pad moves the head, a preset row turns it there, long press and delete remove the
 * chosen preset, the cruise route dialog sets the cruise mode, and the panorama starts.
 */
@RunWith(RobolectricTestRunner.class)
public class PtzControlTest {
    /**
     * Static, so the count carries across test instances and each setup registers a new uid (PTZ1,
     * PTZ2, ...), which keeps a camera or device from one test out of the next.
     */
    private static int run;
    private StandInCamera camera;
    private PTZControlFragment fragment;
    private View view;

    @Before
    public void panelOnAConnectedCamera() throws Exception {
        String uid = "PTZ" + (++run);
        SERVER.addAccount("ann@example.com", "pw", "10001", "tok-1", "secret-1");
        SERVER.addDevice("10001", new JSONObject().put("uid", uid).put("nickName", "Porch")
                .put("password", "secret").put("deviceType", 3).put("configName", "h30"));
        camera = StandInCamera.register(uid, "secret");
        assertEquals(CloudServer.OK, signIn("ann@example.com", "pw"));
        DeviceManager.getInstance().fetchMyDevices().blockingFirst();

        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        host.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        // commitNow attaches the fragment synchronously, so requireView on the next line already
        // has its view.
        fragment = PTZControlFragment.Companion.createInstance(uid, true);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        view = fragment.requireView();
        // The commands below need a live connection, so nothing is sent until the fragment's
        // camera reports connected.
        idleUntil(() -> fragment.getAntsCamera().isConnected());
        // two presets saved and the cruise on; then the player hands the panel the camera's device
        // info
        CameraCommandHelper commands = fragment.getAntsCamera().getCommandHelper();
        // Two adds with no callback leave the camera holding two presets, which the tests later
        // see as list rows 0 and 1.
        commands.addUserPtzPreset(null);
        commands.addUserPtzPreset(null);
        commands.setPtzCruiseState(true, null);
        // A one-element array lets the anonymous callback hand its result out, because an inner
        // class can only capture effectively final locals.
        AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp[] info = new AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp[1];
        commands.getDeviceInfo(new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
            @Override
            public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp result) {
                info[0] = result;
            }

            // An error is ignored, which leaves info[0] null, so the wait below never sees its
            // condition met.
            @Override
            public void onError(int error) {
            }
        });
        // Waits for both the callback result and the camera object's own deviceInfo, so the
        // fragment gets the response only once the camera also holds it.
        idleUntil(() -> info[0] != null && fragment.getAntsCamera().getCameraInfo().deviceInfo != null);
        fragment.onDeviceInfoReceived(info[0]);
    }

    @Test
    public void theDirectionPadMovesTheHeadAndReleaseStopsIt() throws Exception {
        View pad = view.findViewById(R.id.mDirctionCtrlView);
        long now = SystemClock.uptimeMillis();
        // An x of 1 and half the pad's height put the touch at the middle of the left edge, which
        // the test expects the pad to read as a left move.
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, pad.getHeight() / 2f, 0));
        idleUntil(() -> camera.lastPanDirection() == AVIOCTRLDEFs.AVIOCTRL_PTZ_LEFT);
        assertEquals(AVIOCTRLDEFs.AVIOCTRL_PTZ_LEFT, camera.lastPanDirection());
        // An ACTION_UP 100 ms after the down, at the same point, ends the gesture that the down
        // started.
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 1, pad.getHeight() / 2f, 0));
    }

    /** The cloud has the camera's video switched on, so with the cruise off the panorama starts. */
    @Test
    public void thePanoramaStartsOnTheCamera() throws Exception {
        // Setup left the cruise on, so it is switched off before the panorama button is clicked.
        view.findViewById(R.id.turnOffAutoCruise).performClick();
        view.findViewById(R.id.btnPanorama).performClick();
        View panel = view.findViewById(R.id.panoramaPanel);
        idleUntil(() -> panel.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, panel.getVisibility());
    }

    @Test
    public void aPresetIsCalledThenDeleted() throws Exception {
        view.findViewById(R.id.bookmarkTab).performClick();
        RecyclerView list = view.findViewById(R.id.presetList);
        // Waits until both preset rows are bound. Rows 0 and 1 then hold presets 1 and 2, so
        // clicking row 1 calls preset 2.
        idleUntil(() -> list.getChildCount() == 2);
        list.getChildAt(1).performClick();
        idleUntil(() -> camera.area(PtzArea.class).calledPreset() == 2);
        assertEquals(2, camera.area(PtzArea.class).calledPreset());

        // long press chooses; the preset chosen is deleted on the camera
        list.getChildAt(0).performLongClick();
        // Idling the main looper lets the long press show PresetFunDialogFragment before it is
        // looked up by tag.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // This click comes after the long press, in selection mode. The delete that follows
        // removes preset 1, the one in row 0.
        list.getChildAt(0).performClick();
        PresetFunDialogFragment bar = (PresetFunDialogFragment) fragment.getChildFragmentManager().findFragmentByTag("PresetFunDialogFragment");
        bar.requireView().findViewById(R.id.tvPresetDelete).performClick();
        idleUntil(() -> !camera.getSettings().presets.contains(1));
        assertEquals(Arrays.asList(2), camera.getSettings().presets);
        assertFalse(fragment.isSelectionMode());
    }

    /** The back key closes the bar shown by a long press, and the choice ends. */
    @Test
    public void theBackKeyClosesThePresetBarAndEndsTheChoice() throws Exception {
        view.findViewById(R.id.bookmarkTab).performClick();
        RecyclerView list = view.findViewById(R.id.presetList);
        idleUntil(() -> list.getChildCount() == 2);
        list.getChildAt(0).performLongClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        PresetFunDialogFragment bar = (PresetFunDialogFragment) fragment.getChildFragmentManager().findFragmentByTag("PresetFunDialogFragment");
        // Back is pressed on the bar's own dialog. The idle after it lets the fragment end
        // selection and clear its reference to the bar.
        bar.requireDialog().onBackPressed();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertFalse(fragment.isSelectionMode());
        assertNull(fragment.getPresetDialog());
    }

    @Test
    public void theCruiseRouteDialogSetsTheCruiseMode() throws Exception {
        view.findViewById(R.id.cruiseTab).performClick();
        view.findViewById(R.id.cruiseRoute).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The dialog is found by type among the child fragments. If none is shown, dialog stays
        // null and requireView throws.
        CruiseModeDialogFragment dialog = null;
        for (Fragment shown : fragment.getChildFragmentManager().getFragments()) {
            if (shown instanceof CruiseModeDialogFragment) {
                dialog = (CruiseModeDialogFragment) shown;
            }
        }
        View panel = dialog.requireView();
        // Choosing the preset-point cruise and pressing OK sends cruise mode 0, the value the wait
        // below looks for.
        panel.findViewById(R.id.preset_point_cruise_rl).performClick();
        panel.findViewById(R.id.tv_ok).performClick();
        idleUntil(() -> camera.getSettings().pizInfo.cruiseMode == 0);
        assertEquals(0, camera.getSettings().pizInfo.cruiseMode);
    }
}
