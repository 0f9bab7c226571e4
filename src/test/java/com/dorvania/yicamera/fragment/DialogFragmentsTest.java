/*
 * Exercises the app's dialog fragments under Robolectric, each shown on a fresh BaseActivity whose
 * fragment manager the @Before method stores. Each test shows a dialog, clicks its views as a user
 * would, and checks what the caller's listener heard and whether the fragment left the manager.
 * Steps often call executePendingTransactions after a show or dismiss, because those transactions
 * are committed later and lookups by tag would otherwise still see the old state. The last test
 * connects a camera registered under a UID and flips its charging flag to steer the talk-mode
 * dialog.
 */
package com.dorvania.yicamera.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.listener.ShakeDialogListener;
import com.syvolin.base.ui.BaseActivity;
import com.syvolin.base.ui.DeleteFileDialog;
import com.syvolin.base.ui.SimpleDialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogFragmentsTest {
    /**
     * Fragment manager of the hosting activity, rebuilt before every test so no dialog carries
     * over from one test to the next.
     */
    private FragmentManager fragments;

    @Before
    public void host() {
        // setup() drives the activity through create, start and resume, so dialogs can be shown on
        // it at once.
        fragments = Robolectric.buildActivity(BaseActivity.class).setup().get().getSupportFragmentManager();
    }

    @Test
    public void theLoadingDialogShowsItsMessageAndOnlyItsCallerDismissesIt() {
        LoadingDialogFragment loading = LoadingDialogFragment.newInstance("Saving");
        loading.show(fragments);
        // Commits the show transaction now, so getDialog() below returns the dialog that is
        // already showing.
        fragments.executePendingTransactions();

        assertTrue(loading.getDialog().isShowing());
        assertEquals("Saving", ((TextView) loading.getDialog().findViewById(R.id.tvLoadingDes)).getText().toString());
        // The loading dialog cannot be cancelled by the user, so it stays until the explicit
        // dismiss() call that follows.
        assertFalse(loading.isCancelable());
        loading.dismiss();
        fragments.executePendingTransactions();
        assertNull(fragments.findFragmentByTag("GiftPackDialogFragment"));
    }

    @Test
    public void eachShakeDialogChoiceReachesItsListenerMethodAndDismisses() {
        // Records, in order, which listener method each button reached; one entry is expected per
        // loop pass.
        List<String> heard = new ArrayList<>();
        ShakeDialogListener listener = new ShakeDialogListener() {
            @Override
            public void onFeedbackClicked(ShakeDialogFragment fragment) {
                heard.add("feedback");
            }

            @Override
            public void onDisableUploadClicked(ShakeDialogFragment fragment) {
                heard.add("disable upload");
            }

            @Override
            public void onDismissed(ShakeDialogFragment fragment) {
                heard.add("dismissed");
            }
        };
        // Three passes, for the feedback, disable-upload and cancel buttons; each pass builds a
        // new dialog because the previous one was dismissed.
        for (int button : new int[]{R.id.tvFeedback, R.id.tvCloseFeedback, R.id.tvCancel}) {
            // setListener returns the fragment, so the dialog is created and wired in one
            // expression.
            ShakeDialogFragment shake = ShakeDialogFragment.getInstance().setListener(listener);
            shake.show(fragments);
            shake.getDialog().findViewById(button).performClick();
            fragments.executePendingTransactions();
            // Once the click's transaction is flushed nothing remains under the tag, so every
            // choice also dismisses the dialog.
            assertNull(fragments.findFragmentByTag("ShakeDialogFragment"));
        }

        // The list follows the loop order, so each button reached its own listener method exactly
        // once.
        assertEquals(List.of("feedback", "disable upload", "dismissed"), heard);
    }

    @Test
    public void theDeleteDialogsShowTheirCameraAndHandTheChoiceToTheirCaller() {
        List<Integer> choices = new ArrayList<>();
        // The callback is choices::add, so every option the user picks is recorded as an Integer.
        CloudVideoDeleteFragment videos = CloudVideoDeleteFragment.newInstance("Porch", true, choices::add);
        videos.show(fragments, "delete");
        assertEquals("Delete the cloud videos of Porch?",
                ((TextView) videos.requireView().findViewById(R.id.tvMessage)).getText().toString());
        videos.requireView().findViewById(R.id.tvAllDayVideo).performClick();
        // The all-day option reports 0 to the caller, and only that one value is recorded.
        assertEquals(List.of(0), choices);

        List<Boolean> confirmed = new ArrayList<>();
        // DeleteFileDialog is created directly and gets its listener through a setter rather than
        // a factory method.
        DeleteFileDialog files = new DeleteFileDialog();
        files.setConfirmListener(new DeleteFileDialog.ConfirmListener() {
            @Override
            public void onConfirm(boolean shouldSilentDeleting) {
                confirmed.add(shouldSilentDeleting);
            }

            @Override
            public void cancel() {
            }
        });
        files.show(fragments, "files");
        fragments.executePendingTransactions();
        // Ticking the select box before confirming makes onConfirm receive true.
        files.requireView().findViewById(com.syvolin.base.R.id.iv_select).performClick();
        files.requireView().findViewById(com.syvolin.base.R.id.tv_confirm).performClick();
        assertEquals(List.of(true), confirmed);
    }

    @Test
    public void theResultListenerRunsItsActionOnlyOnTheRightButton() {
        // A one-element array lets the lambda change a counter, since a captured local variable
        // must be effectively final.
        int[] runs = {0};
        // Two passes, left button then right, each with a fresh dialog under the same "confirm"
        // tag.
        for (int button : new int[]{com.syvolin.base.R.id.btnAntsDialogLeft, com.syvolin.base.R.id.btnAntsDialogRight}) {
            SimpleDialogFragment dialog = SimpleDialogFragment.newInstance(new DialogResultListener(() -> runs[0]++))
                    .setMessage("Delete the hub?");
            dialog.show(fragments, "confirm");
            fragments.executePendingTransactions();
            dialog.getDialog().findViewById(button).performClick();
            fragments.executePendingTransactions();
            // Either button dismisses the dialog, which also frees the tag for the next pass.
            assertNull(fragments.findFragmentByTag("confirm"));
        }

        // Two clicks but one run: only the right button triggered the action passed to
        // DialogResultListener.
        assertEquals(1, runs[0]);
    }

    @Test
    public void theBaseDialogsLoadingOverlayStaysUntilEveryKeyIsDismissedOrItTimesOut() {
        BaseDialogFragment dialog = new BaseDialogFragment();
        dialog.show(fragments, "base");
        fragments.executePendingTransactions();

        // Two keys are shown; the overlay must survive the dismissal of the first key and go only
        // with the second.
        dialog.showLoading(1);
        dialog.showLoading(2);
        View overlay = dialog.getDialog().findViewById(R.id.loadingMessage);
        assertNotNull(overlay);
        dialog.dismissLoading(1);
        assertNotNull(dialog.getDialog().findViewById(R.id.loadingMessage));
        dialog.dismissLoading(2);
        assertNull(dialog.getDialog().findViewById(R.id.loadingMessage));

        // Key 3 is never dismissed; moving the paused main looper 20 seconds ahead lets the
        // overlay's timeout remove it.
        dialog.showLoading(3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertNull(dialog.getDialog().findViewById(R.id.loadingMessage));
    }

    @Test
    public void aBatteryCameraTalksInConversationModeOnlyOnItsCharger() throws Exception {
        // Registers a camera under the same UID and password the device below uses, and starts it
        // off the charger.
        com.tutk.IOTC.StandInCamera standIn = com.tutk.IOTC.StandInCamera.register("CAM-TALK", "secret");
        standIn.setCharging(false);
        com.dorvania.yicamera.bean.DeviceInfo device = new com.dorvania.yicamera.bean.DeviceInfo();
        device.uid = "CAM-TALK";
        device.password = "secret";
        // The camera comes from CameraFactory for this device's P2P form and is connected before
        // the dialog is given it.
        com.syvolin.camera.sdk.AntsCamera camera = com.dorvania.yicamera.base.CameraFactory.getAntsCamera(device.toP2PDevice());
        camera.connect();
        List<String> heard = new ArrayList<>();
        // The listener writes "charge" when the dialog asks for the charger and the chosen mode
        // name when a mode is confirmed.
        TalkModeDialogFragment talk = TalkModeDialogFragment.newInstance(0, camera, device, new TalkModeDialogFragment.OnTalkModeListener() {
            @Override
            public void onModeConfirmed(boolean changeToConversation) {
                heard.add(changeToConversation ? "conversation" : "intercom");
            }

            @Override
            public void onChargeRequired() {
                heard.add("charge");
            }
        }, true);
        talk.show(fragments);
        View conversation = talk.getDialog().findViewById(R.id.tv_conversation_mode);

        // off the charger the camera's state refuses conversation mode
        talk.getDialog().findViewById(R.id.llConversation).performClick();
        // idleUntil runs until the listener has heard the charge request, which comes from the
        // camera's reported state.
        com.dorvania.yicamera.LocalCloudApplication.idleUntil(() -> heard.contains("charge"));
        assertFalse(conversation.isSelected());
        // on it, conversation mode is chosen and confirmed
        standIn.setCharging(true);
        // The same click, now while charging, is expected to select conversation mode instead of
        // asking for the charger.
        talk.getDialog().findViewById(R.id.llConversation).performClick();
        com.dorvania.yicamera.LocalCloudApplication.idleUntil(conversation::isSelected);
        // The right button confirms the selected mode and adds the second entry.
        talk.getDialog().findViewById(R.id.btnAntsDialogRight).performClick();
        // Exactly two entries in this order: the attempt off the charger gave "charge", the
        // confirmed one "conversation".
        assertEquals(Arrays.asList("charge", "conversation"), heard);
    }
}
