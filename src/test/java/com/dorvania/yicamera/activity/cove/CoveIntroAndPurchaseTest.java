/*
 * Covers the Cove introduction screen and the Cove purchase web page. The intro tests check the
 * video URL handed to the player, the intent the settings button starts and the SkipCoveEvent the
 * skip button posts on the EventBus. The purchase test gets the page's JavaScript interface named
 * "subscription" through the WebView shadow and calls it as the page would. It then checks the
 * cloud repository's service flags and the services the server holds for user 10001.
 */
package com.dorvania.yicamera.activity.cove;

import static com.dorvania.yicamera.LocalCloudApplication.SERVER;
import static com.dorvania.yicamera.LocalCloudApplication.idleUntil;
import static com.dorvania.yicamera.LocalCloudApplication.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.view.media.IjkVideoView;
import com.syvolin.base.EventBus;
import com.syvolin.base.event.SkipCoveEvent;
import com.syvolin.cloud.newCloud.image.CloudRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;
import standin.cloud.CloudServiceArea;

/**
 * The Cove introduction (its video from the server, then the alarm settings or a skip) and the
 * Cove purchase page, whose payments through the stand-ins end unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class CoveIntroAndPurchaseTest {

    @Before
    public void signedIn() throws Exception {
        SERVER.addAccount("ann@example.com", "pw", "10001", "tok-1", "secret-1");
        // Unlike the other test classes, this one does not assert the sign-in result.
        signIn("ann@example.com", "pw");
    }

    @Test
    public void theIntroPlaysTheServersVideoAndOpensTheSettings() throws Exception {
        // Only the path matters: the expected URL joins SERVER.url() with the served path minus
        // its leading slash.
        SERVER.serveFile("/cove/intro.mp4", "video/mp4", "mp4".getBytes(StandardCharsets.UTF_8));
        CoveVideoInstructionActivity intro = Robolectric.buildActivity(CoveVideoInstructionActivity.class).setup().get();
        IjkVideoView video = intro.findViewById(R.id.ijkVideoView);
        assertEquals(SERVER.url() + "cove/intro.mp4", video.getVideoPath());

        intro.findViewById(R.id.tvAlarmSettings).performClick();
        idleUntil(intro::isFinishing);
        Intent settings = shadowOf(intro).getNextStartedActivity();
        assertEquals(CoveSettingActivity.class.getName(), settings.getComponent().getClassName());
        // Each extra is read with a default opposite to the expected value, so an extra that was
        // left out fails the assertion.
        assertFalse(settings.getBooleanExtra("FIRST_LOGIN_FLAG", true));
        assertTrue(settings.getBooleanExtra("pref_key_enable_no_view", false));
    }

    @Test
    public void skippingTheIntroTellsTheHomeAndCloses() {
        List<Object> skips = new ArrayList<>();
        // Subscribing before the screen is built also catches an event posted during setup;
        // disposing after the click stops the list from collecting events from later code.
        Disposable subscription = EventBus.getInstance().toObservable(SkipCoveEvent.class).subscribe(skips::add);
        CoveVideoInstructionActivity intro = Robolectric.buildActivity(CoveVideoInstructionActivity.class).setup().get();
        intro.findViewById(R.id.tvAlarmSkip).performClick();
        subscription.dispose();
        assertEquals(1, skips.size());
        assertTrue(intro.isFinishing());
        // A null here shows that the skip starts no other screen.
        assertNull(shadowOf(intro).getNextStartedActivity());
    }

    /**
     * The page is passed out through the one-element array, so the helper can give back both the
     * activity and its bridge.
     */
    private CovePurchaseActivity.SubscriptionBridge open(CovePurchaseActivity[] page) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CovePurchaseActivity.class)
                .putExtra("path", SERVER.url() + "cove/buy");
        page[0] = Robolectric.buildActivity(CovePurchaseActivity.class, intent).setup().get();
        WebView web = page[0].findViewById(R.id.dWebview);
        // Returns the object the activity registered on its WebView under the JavaScript name
        // "subscription"; the cast fails if an object of another type was registered.
        return (CovePurchaseActivity.SubscriptionBridge) shadowOf(web).getJavascriptInterface("subscription");
    }

    @Test
    public void aPaymentReportedByThePageFindsNoPaidServiceOnTheCloud() throws Exception {
        CovePurchaseActivity[] page = new CovePurchaseActivity[1];
        CovePurchaseActivity.SubscriptionBridge bridge = open(page);
        // Setting the flag first makes its drop to false the sign that the success event reloaded
        // the services.
        CloudRepository.getInstance().setServiceLoadedFlag(true);
        bridge.sendEvent("CloudPaymentSuccess");
        idleUntil(() -> !CloudRepository.getInstance().isServiceLoaded());
        assertFalse(CloudRepository.getInstance().isServiceLoaded());
        assertFalse(CloudRepository.getInstance().hasInService());
        // The server holds no service for 10001, so the reload finds nothing paid.
        assertTrue(CloudServiceArea.of(SERVER).services("10001").isEmpty());

        // a failed payment closes the page without telling the caller it was paid
        bridge.paymentFail("{}");
        // The check follows the call without any waiting, so paymentFail finishes the page within
        // the call itself.
        assertTrue(page[0].isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page[0]).getResultCode());
    }
}
