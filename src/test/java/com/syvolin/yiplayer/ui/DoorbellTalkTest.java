/*
 * Robolectric tests drive the doorbell call screen, the pincode pad and the single player against
 * a registered StandInCamera and the cloud SERVER. Each test gets a doorbell uid of its own. Setup
 * seeds the account, the device, the pincode and one voice reply, registers the camera, signs in
 * and loads the device list. Teardown closes the screen, disconnects the camera object for the uid
 * and unregisters it. The helpers tap keys on the pad's keyboard list, read its tip text and open
 * the call's answer list, and every check on asynchronous state first waits in idleUntil.
 */
package com.syvolin.yiplayer.ui;

import static com.dorvania.yicamera.LocalCloudApplication.SERVER;
import static com.dorvania.yicamera.LocalCloudApplication.idleUntil;
import static com.dorvania.yicamera.LocalCloudApplication.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.base.CameraFactory;
import com.dorvania.yicamera.db.DeviceManager;
import com.syvolin.base.prefs.PreferenceHelper;
import com.syvolin.base.ui.BaseActivity;
import com.syvolin.yiplayer.R;
import com.tutk.IOTC.DoorbellArea;
import com.tutk.IOTC.StandInCamera;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The doorbell call against a stand-in doorbell of the signed-in account, whose pincode is 2580
 * and which has one quick response.
 */
@RunWith(RobolectricTestRunner.class)
public class DoorbellTalkTest {
    /** The app keeps one camera object per uid for the process, so each test has a doorbell of its own. */
    private static int run;
    /**
     * Set fresh in setup; the screens, the pad and teardown all look the doorbell up by it.
     */
    private String uid;
    private StandInCamera doorbell;
    /**
     * Null unless the test opens a screen through it; the pincode-only test leaves it null, and
     * hangUp checks for that.
     */
    private ActivityController<?> screen;
    /** The doorbell as the cloud's device list holds it. */
    private JSONObject listed;
    /** The screen of the last pincode pad opened. */
    private ActivityController<BaseActivity> padScreen;

    @Before
    public void signedInWithADoorbell() throws Exception {
        // Pre-increment, so the first test in the class runs with BELL1, the next with BELL2, and
        // no two tests share a uid.
        uid = "BELL" + ++run;
        // The account id 10001 is the one the device, the pincode and the voice below are filed
        // under.
        SERVER.addAccount("ann@example.com", "pw", "10001", "tok-1", "secret-1");
        // the d201 doorbell is reached through TNP
        listed = new JSONObject().put("uid", uid).put("nickName", "Front door")
                .put("password", "secret").put("enabled", true).put("configName", "d201");
        // Kept in a field so a test can put new connection fields on it after the device list has
        // loaded.
        SERVER.addDevice("10001", listed);
        // Only 2580 opens the pad; the tests type 1234 and 1111 as wrong codes.
        standin.cloud.DoorbellArea.setPincode("10001", "2580");
        // The voice id v7 is what the doorbell's area later reports in played().
        standin.cloud.DoorbellArea.addVoice("10001", "v7", "Please leave it at the door", 3);
        // The password must match the one in the listed device, or the app cannot reach the
        // camera.
        doorbell = StandInCamera.register(uid, "secret");
        signIn("ann@example.com", "pw");
        // blockingFirst waits for the fetch, so DeviceManager knows the uid before any screen or
        // hangUp looks it up.
        DeviceManager.getInstance().fetchMyDevices().blockingFirst();
    }

    @After
    public void hangUp() {
        if (screen != null) {
            // Runs the lifecycle down in order (pause, stop, destroy) so the call screen releases
            // its camera before the disconnect below.
            screen.pause().stop().destroy();
        }
        // Closes the camera object the app keeps for this uid, so the next test's connection
        // starts from nothing.
        CameraFactory.getAntsCamera(DeviceManager.getInstance().getDeviceByUid(uid).toP2PDevice()).disconnect();
        StandInCamera.unregister(uid);
    }

    /**
     * RecyclerView makes view holders only after measure and layout, so the list is laid out at
     * 1080 by 1920 first; an item not laid out gives a null holder and the click fails.
     */
    private static void click(RecyclerView list, int position) {
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * Each call builds a new host activity and overwrites padScreen, so the pincode test can later
     * pause and resume the last pad opened.
     */
    private PincodeFragment pincodePad(AtomicReference<Boolean> unlocked) {
        padScreen = Robolectric.buildActivity(BaseActivity.class).setup();
        BaseActivity host = padScreen.get();
        PincodeFragment pad = new PincodeFragment();
        Bundle arguments = new Bundle();
        arguments.putString("uid", uid);
        pad.setArguments(arguments);
        // unlocked stays null until the pad closes and passes its result; the tests read TRUE as
        // opened.
        pad.setCloseListener(unlocked::set);
        // commitNow adds the fragment at once, so its view exists when this returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, pad).commitNow();
        return pad;
    }

    private static void type(PincodeFragment pad, String code) {
        for (char digit : code.toCharArray()) {
            // The keyboard has digits 1 to 9 at positions 0 to 8 and 0 at position 10, position 9
            // never being typed; "2580" taps 1, 4, 7 and 10.
            click(pad.requireView().findViewById(R.id.rvKeyboard), digit == '0' ? 10 : digit - '1');
        }
    }

    private static String tip(PincodeFragment pad) {
        return ((TextView) pad.requireView().findViewById(R.id.tvTip)).getText().toString();
    }

    /** Opens the call's answer list and taps its quick response; returns the list. */
    private static ResponseMessageFragment answerWithTheQuickResponse(FragmentActivity call) throws Exception {
        // Tapping the message button adds the answer list, found below by its tag.
        call.findViewById(R.id.llMessage).performClick();
        ResponseMessageFragment responses = (ResponseMessageFragment) call.getSupportFragmentManager()
                .findFragmentByTag("ResponseMessageFragment");
        RecyclerView list = responses.requireView().findViewById(R.id.rvMessage);
        // The replies load asynchronously; the single item is the v7 voice seeded in setup.
        idleUntil(() -> list.getAdapter().getItemCount() == 1);
        click(list, 0);
        return responses;
    }

    @Test
    public void talkStartsAndStopsAQuickResponseIsPlayedAndAWrongPincodeIsRefused() throws Exception {
        // The call screen finds its device by the uid extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DoorbellTalkActivity.class).putExtra("uid", uid);
        screen = Robolectric.buildActivity(DoorbellTalkActivity.class, intent).setup();
        FragmentActivity call = (FragmentActivity) screen.get();
        assertEquals("Front door", ((TextView) call.findViewById(R.id.portTitle)).getText().toString());
        // The call is up only once the camera reports its video on.
        idleUntil(doorbell::isVideoOn);
        assertTrue(doorbell.isVideoOn());

        TextView talk = call.findViewById(R.id.tvTalk);
        // The same button toggles talk: the first tap turns the doorbell's speaker on and relabels
        // it, the second turns it off.
        call.findViewById(R.id.llTalk).performClick();
        idleUntil(doorbell::isSpeakerOn);
        assertTrue(doorbell.isSpeakerOn());
        assertEquals("Stop talking", talk.getText().toString());
        call.findViewById(R.id.llTalk).performClick();
        idleUntil(() -> !doorbell.isSpeakerOn());
        assertFalse(doorbell.isSpeakerOn());
        assertEquals("Talk", talk.getText().toString());
        // turned to portrait and back to landscape, the call keeps its quick-response button
        for (int orientation : new int[]{Configuration.ORIENTATION_PORTRAIT, Configuration.ORIENTATION_LANDSCAPE}) {
            // Copies the current configuration and changes only its orientation, then hands it to
            // onConfigurationChanged directly; the activity is not recreated.
            Configuration turned = new Configuration(call.getResources().getConfiguration());
            turned.orientation = orientation;
            call.onConfigurationChanged(turned);
        }
        assertEquals(View.VISIBLE, call.findViewById(R.id.llMessage).getVisibility());

        // The first answer plays v7 and makes played() hold one id.
        answerWithTheQuickResponse(call);
        DoorbellArea played = doorbell.area(DoorbellArea.class);
        idleUntil(() -> !played.played().isEmpty());
        assertEquals(Collections.singletonList("v7"), played.played());

        // a list closed before the doorbell answers shows nothing more, and the call screen is
        // free again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        ViewGroup content = call.findViewById(android.R.id.content);
        // The number of views in the content frame before the second list opens, for comparing
        // after it closes.
        int layers = content.getChildCount();
        // Opens the list, taps the reply and closes the list at once with its close button.
        answerWithTheQuickResponse(call).requireView().findViewById(R.id.ivClose).performClick();
        call.getSupportFragmentManager().executePendingTransactions();
        // A second entry in played() shows that the reply tapped before closing still reached the
        // doorbell, and the equal count shows the list's view is gone.
        idleUntil(() -> played.played().size() == 2 && content.getChildCount() == layers);
        assertEquals(layers, content.getChildCount());

        AtomicReference<Boolean> unlocked = new AtomicReference<>();
        PincodeFragment pad = pincodePad(unlocked);
        type(pad, "1234");
        idleUntil(() -> tip(pad).startsWith("Wrong"));
        // The first wrong code uses one of five tries.
        assertEquals("Wrong pincode: 1 tries used, 4 left", tip(pad));
        // A wrong code leaves the pad open, so the listener has not been called.
        assertNull(unlocked.get());
        type(pad, "2580");
        idleUntil(() -> unlocked.get() != null);
        assertEquals(Boolean.TRUE, unlocked.get());
    }

    @Test
    public void theFifthWrongPincodeLocksTheCamerasPadForHalfAnHourAlsoWhenOpenedAgain() throws Exception {
        // The close result is not checked here, so a throwaway reference is passed.
        PincodeFragment pad = pincodePad(new AtomicReference<>());
        for (int i = 1; i <= 5; i++) {
            type(pad, "1111");
            // A final copy of the loop counter for use in the lambda below.
            int tries = i;
            // Tries 1 to 4 show "Wrong pincode: n"; the fifth shows the lock message instead.
            idleUntil(() -> tries == 5 ? tip(pad).startsWith("Too many") : tip(pad).startsWith("Wrong pincode: " + tries));
        }
        // A locked pad hides its keyboard.
        assertEquals(View.GONE, pad.requireView().findViewById(R.id.rvKeyboard).getVisibility());

        // A new pad in a new activity still shows the lock, so the lock is kept outside the
        // fragment.
        PincodeFragment again = pincodePad(new AtomicReference<>());
        assertEquals("Locked: try again in 30 minutes", tip(again));
        assertEquals(View.GONE, again.requireView().findViewById(R.id.rvKeyboard).getVisibility());

        // The lock began half an hour ago; the pad, shown again, takes a pincode
        PreferenceHelper.getInstance().putLong("freeze_time_start" + uid, System.currentTimeMillis() - 30 * 60 * 1000L);
        // Pausing and resuming makes the pad check the lock again; with its start moved back
        // thirty minutes, the lock has run out.
        padScreen.pause().resume();
        assertEquals(View.VISIBLE, again.requireView().findViewById(R.id.rvKeyboard).getVisibility());
        // With the lock over, the tip is empty and the keyboard is back.
        assertEquals("", tip(again));
    }

    /**
     * The doorbell moved to another TNP server after the device list loaded. The player
     * asks the cloud again when it connects, and its retry reaches the doorbell through the server
     * the cloud gives now.
     */
    @Test
    public void thePlayersRetryReachesTheDoorbellThroughTheTnpServerTheCloudGivesNow() throws Exception {
        // These fields change only after the device list was fetched in setup.
        listed.put("tnpServerString", "TNP-2").put("tnpLicense", "LIC-2:0");
        // The camera is set to answer through the server named TNP-2.
        doorbell.reachableThrough("TNP-2");
        screen = Robolectric.buildActivity(BaseActivity.class).setup();
        BaseActivity host = (BaseActivity) screen.get();
        // A RelativeLayout with a generated id serves as the content view, so the player can be
        // added into it by id.
        android.widget.RelativeLayout slot = new android.widget.RelativeLayout(host);
        slot.setId(View.generateViewId());
        host.setContentView(slot);
        SinglePlayerFragment2 player = SinglePlayerFragment2.newInstance(uid, false, 0, false);
        host.getSupportFragmentManager().beginTransaction().add(slot.getId(), player).commitNow();
        // The local device record shows TNP-2 only after the player has asked the cloud again.
        idleUntil(() -> "TNP-2".equals(DeviceManager.getInstance().getDeviceByUid(uid).tnpServerString));

        player.requireView().findViewById(R.id.ivConnectRetry).performClick();
        idleUntil(() -> {
            // Each poll moves the main looper 100 ms on, so delayed retry work gets to run before
            // the video is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return doorbell.isVideoOn();
        });
    }
}
