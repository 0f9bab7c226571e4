package com.dorvania.yicamera.activity.camera;

import static com.dorvania.yicamera.LocalCloudApplication.SERVER;
import static com.dorvania.yicamera.LocalCloudApplication.idleUntil;
import static com.dorvania.yicamera.LocalCloudApplication.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.db.DeviceManager;
import com.dorvania.yicamera.mp4recorder.MP4Recorder;
import com.dorvania.yicamera.util.FileUtil;
import com.tutk.IOTC.StandInCamera;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import standin.cloud.CloudServer;

/** Issue 17, job 3: the live view of a camera, from the device list's tap (its "uid" extra). */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    private ActivityController<PlayerActivity> open(String uid, String password) throws Exception {
        SERVER.addAccount("ann@example.com", "pw", "10001", "tok-1", "secret-1");
        SERVER.addDevice("10001", new JSONObject().put("uid", uid).put("nickName", "Porch")
                .put("password", password).put("deviceType", 3));
        assertEquals(CloudServer.OK, signIn("ann@example.com", "pw"));
        // the device list has loaded the account's cameras before one of them is tapped
        DeviceManager.getInstance().fetchMyDevices().blockingFirst();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putExtra("uid", uid).putExtra("is_need_pin_code", false);
        return Robolectric.buildActivity(PlayerActivity.class, intent).setup();
    }

    @Test
    public void connectsShowsFramesAndSavesARecordingToTheAlbum() throws Exception {
        // recording needs storage, which the user has granted
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StandInCamera camera = StandInCamera.register("CAM-LIVE", "secret");
        PlayerActivity activity = open("CAM-LIVE", "secret").get();
        idleUntil(camera::isVideoOn);
        assertTrue(camera.isVideoOn());

        activity.findViewById(R.id.btnRecord).performClick();
        idleUntil(() -> MP4Recorder.getInstance().isEncoding());
        assertTrue("recording started; toast: " + ShadowToast.getTextOfLatestToast(), MP4Recorder.getInstance().isEncoding());
        // the camera's frames (sent ten times a second) go into the file being recorded
        idleUntil(() -> {
            File[] recording = new File(FileUtil.getAlbumPath()).listFiles();
            return recording != null && recording.length > 0 && recording[0].length() > 0;
        });
        // recordings shorter than 2 s are dropped as too short
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        activity.findViewById(R.id.btnRecord).performClick();
        idleUntil(() -> new File(FileUtil.getAlbumPath()).list().length > 0);
        File[] saved = new File(FileUtil.getAlbumPath()).listFiles();
        assertTrue("saved; toast: " + ShadowToast.getTextOfLatestToast(), saved.length > 0);
        assertTrue(saved[0].getName().endsWith(".mp4") && saved[0].length() > 0);
    }

    @Test
    public void aWrongCameraPasswordIsReported() throws Exception {
        StandInCamera.register("CAM-PWD", "right");
        open("CAM-PWD", "wrong");
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.camera_password_error),
                ShadowToast.getTextOfLatestToast());
    }
}
