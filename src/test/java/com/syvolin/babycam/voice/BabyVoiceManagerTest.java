package com.syvolin.babycam.voice;

import static com.dorvania.yicamera.LocalCloudApplication.SERVER;
import static com.dorvania.yicamera.LocalCloudApplication.idleUntil;
import static com.dorvania.yicamera.LocalCloudApplication.signIn;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.syvolin.babycam.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import standin.cloud.BabyVoiceArea;

@RunWith(RobolectricTestRunner.class)
public class BabyVoiceManagerTest {
    private BabyVoiceManager manager;
    private ActivityController<BabyVoiceActivity> screen;

    @Before
    public void aSignedInAccountWithTwoLullabies() throws Exception {
        SERVER.addAccount("ann@example.com", "pw", "10001", "tok-1", "secret-1");
        voice(9, "Rain");
        voice(4, "Hush");
        signIn("ann@example.com", "pw");
        manager = BabyVoiceManager.Companion.instance("10001");
    }

    @Test
    public void aRefreshFollowsTheServerAndAFailedOneKeepsTheList() throws Exception {
        // The first refresh lists Hush before Rain, although Rain was added first.
        assertEquals(List.of("Hush", "Rain"), names(manager.getBabyVoiceList(true).blockingGet()));

        // The reset is followed by re-adding the same account and token. The list is then
        // replaced: id 9 is renamed and Hush is gone. The refresh must show exactly the new two.
        SERVER.reset();
        SERVER.addAccount("ann@example.com", "pw", "10001", "tok-1", "secret-1");
        voice(9, "Rain at night");
        voice(12, "Waves");
        assertEquals(List.of("Rain at night", "Waves"), names(manager.getBabyVoiceList(true).blockingGet()));
        assertEquals(2, manager.getBabyVoiceCount());

        // The failed list request returns the list from the previous refresh instead of an error
        // or an empty list.
        SERVER.failNext("/bs/v8/voice/list", 500);
        assertEquals(List.of("Rain at night", "Waves"), names(manager.getBabyVoiceList(true).blockingGet()));
    }

    @After
    public void close() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
    }

    /** My lullabies, as the controller's record hint opens them. */
    @Test
    public void aRecordedLullabyIsUploadedListedRenamedAndOneDeleted() throws Exception {
        // RECORD_AUDIO is granted up front, since the record button starts the microphone.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        screen = Robolectric.buildActivity(BabyVoiceActivity.class).setup();
        Fragment list = screen.get().getSupportFragmentManager().getFragments().get(0);
        RecyclerView rows = list.requireView().findViewById(R.id.voiceList);
        // Waits until both seeded lullabies are shown as rows.
        idleUntil(() -> rows.getChildCount() == 2);

        list.requireView().findViewById(R.id.addVoice).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The recording dialog is a child fragment of the list, found by its "recording" tag after
        // the looper has run the add.
        VoiceRecordingFragment recording = (VoiceRecordingFragment) list.getChildFragmentManager().findFragmentByTag("recording");
        View dialog = recording.requireView();
        dialog.findViewById(R.id.recordStatus).performClick();
        // what the microphone gives, for four seconds
        Files.write(Paths.get(recording.getVoice().getPath()), new byte[]{1, 2, 3, 4});
        // The first tap starts recording. Moving the looper clock 4 s makes the saved length 4,
        // checked below. The second tap stops recording.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        dialog.findViewById(R.id.recordStatus).performClick();
        ((EditText) dialog.findViewById(R.id.recordName)).setText("Stars");
        dialog.findViewById(R.id.saveRecord).performClick();
        idleUntil(() -> rows.getChildCount() == 3);

        // The new voice is the third entry in the cloud's list. Its length and the bytes uploaded
        // under its url match what was written to the recording file.
        JSONObject saved = BabyVoiceArea.of(SERVER).voices("10001").get(2);
        assertEquals(4, saved.getInt("length"));
        assertArrayEquals(new byte[]{1, 2, 3, 4}, BabyVoiceArea.of(SERVER).uploaded(saved.getString("url")));
        assertEquals(List.of("Hush", "Rain", "Stars"), shown(rows));

        // Renames row 2 (Stars); the rename dialog's view is the EditText that takes the new name.
        option(rows, 2, R.id.rename);
        AlertDialog rename = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(rename).getView()).setText("Little star");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> shown(rows).contains("Little star"));
        // Deletes row 0 (Hush), leaving Rain and Little star in that order, on screen and in the
        // cloud.
        option(rows, 0, R.id.delete);
        idleUntil(() -> rows.getChildCount() == 2);

        assertEquals(List.of("Rain", "Little star"), shown(rows));
        assertEquals(List.of("Rain", "Little star"), BabyVoiceArea.of(SERVER).voices("10001").stream()
                .map(voice -> voice.optString("name")).collect(Collectors.toList()));
    }

    /** Taps the option of row, then choice in the popup it opens. */
    private static void option(RecyclerView rows, int row, int choice) {
        rows.getChildAt(row).findViewById(R.id.voiceOption).performClick();
        // The option tap opens a popup window. The choice is clicked in the latest popup, then the
        // looper runs what the choice posted.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(choice).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> shown(RecyclerView rows) {
        List<String> names = new ArrayList<>();
        // Reads only attached row views, so it matches the list only while every row fits on
        // screen.
        for (int i = 0; i < rows.getChildCount(); i++) {
            names.add(((TextView) rows.getChildAt(i).findViewById(R.id.voiceName)).getText().toString());
        }
        return names;
    }

    private static void voice(long id, String name) throws Exception {
        // Every seeded voice is 20 long and owned by 10001.
        BabyVoiceArea.of(SERVER).addVoice("10001", new JSONObject().put("id", id).put("name", name)
                .put("length", 20).put("userid", "10001"));
    }

    private static List<String> names(List<BabyVoice> voices) {
        return voices.stream().map(BabyVoice::getName).collect(Collectors.toList());
    }
}
