package com.dorvania.yicamera.soundfile;

import static com.dorvania.yicamera.LocalCloudApplication.SERVER;
import static com.dorvania.yicamera.LocalCloudApplication.idleUntil;
import static com.dorvania.yicamera.LocalCloudApplication.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.base.CameraFactory;
import com.dorvania.yicamera.db.DeviceManager;
import com.dorvania.yicamera.fragment.VoiceResponseListFragment;
import com.syvolin.base.ui.BaseActivity;
import com.syvolin.camera.sdk.AntsCamera;
import com.tutk.IOTC.DoorbellArea;
import com.tutk.IOTC.StandInCamera;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import standin.cloud.ServicesArea;

/**
 * The doorbell's voice messages: recorded and saved to the cloud from the message list, listed,
 * played, set as a camera's reply and deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceMessagesTest {
    private AntsCamera antsCamera;
    private ActivityController<VoiceActivity> screen;
    private ActivityController<BaseActivity> player;

    /**
     * Both screens are destroyed before the camera disconnects, and BELL1 is unregistered so later
     * tests don't find it.
     */
    @After
    public void closeAndDisconnect() {
        // pausing ends the recording dialog's timer
        if (player != null) {
            player.pause().stop().destroy();
        }
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        if (antsCamera != null) {
            antsCamera.disconnect();
        }
        StandInCamera.unregister("BELL1");
    }

    @Test
    public void aRecordedMessageIsSavedListedPlayedSetAsTheReplyAndDeleted() throws Exception {
        SERVER.addAccount("ann@example.com", "pw", "10001", "tok-1", "secret-1");
        SERVER.addDevice("10001", new JSONObject().put("uid", "BELL1").put("password", "secret"));
        StandInCamera camera = StandInCamera.register("BELL1", "secret");
        signIn("ann@example.com", "pw");
        DeviceManager.getInstance().fetchMyDevices().blockingFirst();
        // Every MediaPlayer source reports a 3000 ms duration, which the list later shows as
        // "00:03".
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // The recording dialog needs RECORD_AUDIO before it can start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);

        screen = Robolectric.buildActivity(VoiceActivity.class).setup();
        VoiceActivity activity = screen.get();
        // The activity's first fragment is the voice list.
        Fragment list = activity.getSupportFragmentManager().getFragments().get(0);
        list.requireView().findViewById(R.id.addVoice).performClick();
        // The dialog fragment is added asynchronously under the tag "recording".
        idleUntil(() -> list.getChildFragmentManager().findFragmentByTag("recording") != null);
        VoiceRecordingFragment recording = (VoiceRecordingFragment) list.getChildFragmentManager().findFragmentByTag("recording");
        Dialog dialog = recording.requireDialog();

        // recording starts; the recorder's file is written as the microphone would
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The first tap starts recording and shows the recording view.
        dialog.findViewById(R.id.recordStatus).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.recording).getVisibility());
        // filePath is private, so reflection reads where the recorder writes its file.
        java.lang.reflect.Field path = VoiceRecordingFragment.class.getDeclaredField("filePath");
        path.setAccessible(true);
        File take = new File((String) path.get(recording));
        try (FileOutputStream out = new FileOutputStream(take)) {
            // A 2048-byte zero-filled file, whose 4200 ms duration comes from the shadow retriever
            // below.
            out.write(new byte[2048]);
        }
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(take.getPath()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "4200");
        // The second tap stops recording, before a name is given and the message is saved.
        dialog.findViewById(R.id.recordStatus).performClick();
        ((EditText) dialog.findViewById(R.id.recordName)).setText("Be right there");
        dialog.findViewById(R.id.saveRecord).performClick();

        // saved to the cloud (uploaded first), and the list shows it
        RecyclerView rows = list.requireView().findViewById(R.id.voiceList);
        idleUntil(() -> rows.getChildCount() == 1);
        // The server now lists the message under the account, which proves the save reached the
        // cloud.
        assertEquals(Collections.singletonList("Be right there"), ServicesArea.of(SERVER).voiceNamesOf("10001"));
        assertEquals("Be right there", ((TextView) rows.getChildAt(0).findViewById(R.id.voiceName)).getText().toString());

        // a tap plays it
        rows.getChildAt(0).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View play = list.requireView().findViewById(R.id.playControl);
        // The total shown is the player's 3000 ms, "00:03", and not the recorded file's 4200 ms
        // metadata.
        play.performClick();
        assertTrue(play.isSelected());
        assertEquals("00:03", ((TextView) list.requireView().findViewById(R.id.totalProgress)).getText().toString());

        // the player's message tab sets it as the doorbell's reply
        antsCamera = CameraFactory.getAntsCamera(DeviceManager.getInstance().getDeviceByUid("BELL1").toP2PDevice());
        antsCamera.connect();
        idleUntil(antsCamera::isConnected);
        // A bare BaseActivity hosts the reply fragment, which commitNow adds at once into
        // android.R.id.content.
        player = Robolectric.buildActivity(BaseActivity.class).setup();
        BaseActivity host = player.get();
        VoiceResponseListFragment replies = VoiceResponseListFragment.Companion.newInstance("BELL1");
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, replies).commitNow();
        RecyclerView replyRows = replies.requireView().findViewById(R.id.voiceRespList);
        idleUntil(() -> replyRows.getChildCount() == 1);
        replyRows.getChildAt(0).performClick();
        idleUntil(() -> !camera.area(DoorbellArea.class).played().isEmpty());
        // The doorbell recorded exactly one played entry, 1.
        assertEquals("[1]", camera.area(DoorbellArea.class).played().toString());

        // deleted from its option popup
        rows.getChildAt(0).findViewById(R.id.voiceOption).performClick();
        // The option tap opens a PopupWindow, taken from the application shadow as the latest one
        // shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.delete).performClick();
        idleUntil(() -> rows.getChildCount() == 0);
        assertEquals(0, rows.getChildCount());
        // The delete removes both the list row and the cloud's copy.
        assertTrue(ServicesArea.of(SERVER).voiceNamesOf("10001").isEmpty());
    }
}
