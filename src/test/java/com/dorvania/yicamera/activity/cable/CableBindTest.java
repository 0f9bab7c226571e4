/*
 * A Robolectric test of binding a cable camera. It signs in, taps the cable model on the type
 * list, then passes through the voice-prompt screen's cable link and the tutorial to
 * CableNSDActivity. While GatewayArea reports nothing bound, the screen's polling starts no
 * screen. Once plugCable is called, a later poll finds the camera and CableBindStatusActivity
 * opens with the bound serial.
 */
package com.dorvania.yicamera.activity.cable;

import static com.dorvania.yicamera.LocalCloudApplication.SERVER;
import static com.dorvania.yicamera.LocalCloudApplication.idleUntil;
import static com.dorvania.yicamera.LocalCloudApplication.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.camera.connection.CameraTypeSelectActivity;
import com.dorvania.yicamera.activity.camera.connection.PairingTest;
import com.dorvania.yicamera.activity.camera.connection.WaitConnectionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import standin.cloud.CloudServer;
import standin.cloud.GatewayArea;

@RunWith(RobolectricTestRunner.class)
public class CableBindTest {

    @Test
    public void theBindStatusIsPolledUntilTheCableCameraIsBound() throws Exception {
        SERVER.addAccount("ann@example.com", "pw", "10001", "tok-1", "secret-1");
        assertEquals(CloudServer.OK, signIn("ann@example.com", "pw"));
        // the type list's cable camera: its voice-prompt step offers the cable binding
        CameraTypeSelectActivity types = Robolectric.buildActivity(CameraTypeSelectActivity.class).setup().get();
        // Reuses the type-list tap from PairingTest, which finds the model by its label.
        PairingTest.tapModel(types, R.string.system_name_R40GA);
        WaitConnectionActivity voicePrompt = Robolectric.buildActivity(WaitConnectionActivity.class,
                shadowOf(types).getNextStartedActivity()).setup().get();
        // The cable link must be visible on this model's voice-prompt screen before it can be
        // tapped.
        assertEquals(View.VISIBLE, voicePrompt.findViewById(R.id.tvCable).getVisibility());
        voicePrompt.findViewById(R.id.tvCable).performClick();
        CableBindTutorialActivity tutorial = Robolectric.buildActivity(CableBindTutorialActivity.class,
                shadowOf(voicePrompt).getNextStartedActivity()).setup().get();
        tutorial.findViewById(R.id.btnCableTutorialNext).performClick();
        Intent wait = shadowOf(tutorial).getNextStartedActivity();
        ShadowActivity shadow = shadowOf(Robolectric.buildActivity(CableNSDActivity.class, wait).setup().get());

        // Waits for the first bind-status poll to reach the gateway.
        idleUntil(() -> GatewayArea.cablePolls() >= 1);
        shadowOf(Looper.getMainLooper()).idle();
        // After that poll and all queued work, nothing has started, since no cable is bound yet.
        assertNull(shadow.peekNextStartedActivity());

        // the first answer (not bound) may reach the screen late: the clock moves on until the
        // poll after it finds the camera
        GatewayArea.plugCable("10001", "CABLE0001");
        idleUntil(() -> {
            // Each pass moves the clock 1 s, so the next delayed poll can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return shadow.peekNextStartedActivity() != null;
        });
        Intent next = shadow.getNextStartedActivity();
        // Exactly two polls: the first found nothing and the second found the plugged cable.
        assertEquals(2, GatewayArea.cablePolls());
        CableBindStatusActivity status = Robolectric.buildActivity(CableBindStatusActivity.class, next).setup().get();
        // The label shows the serial passed to plugCable.
        assertEquals("Bound: CABLE0001", ((TextView) status.findViewById(R.id.tvDeviceSn)).getText().toString());
    }
}
