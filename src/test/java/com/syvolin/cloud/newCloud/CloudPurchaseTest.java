/*
 * Drives the purchase and task web screens under Robolectric against SERVER. Each test signs in as
 * account 10001, which holds order-1, and opens a screen on the served buy.html page. It then
 * calls the JavaScript bridge methods the page would call. Afterwards it checks what reached
 * SERVER, what was handed to the WeChat API, and which toasts and started activities appeared. It
 * also checks the answers gathered in page. The setup must run before any screen opens, since open
 * reads SERVER.url() and the bridge acts for the signed-in account.
 */
package com.syvolin.cloud.newCloud;

import static com.dorvania.yicamera.LocalCloudApplication.SERVER;
import static com.dorvania.yicamera.LocalCloudApplication.idleUntil;
import static com.dorvania.yicamera.LocalCloudApplication.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.syvolin.cloud.newCloud.activity.ChinaPurchaseActivity;
import com.syvolin.cloud.newCloud.activity.TaskActivity;
import com.syvolin.cloud.newCloud.pay.PayResultActivity;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessWebview;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.cloud.CloudPurchaseArea;
import standin.cloud.CloudServer;
import wendu.dsbridge.CompletionHandler;

@RunWith(RobolectricTestRunner.class)
public class CloudPurchaseTest {
    /**
     * Order store bound to SERVER; tests read an order's status back from it after a payment
     * attempt.
     */
    private CloudPurchaseArea orders;
    /**
     * One completion handler passed to every bridge call in a test; its got list is what the
     * assertions inspect.
     */
    private final Answers page = new Answers();

    /** What the purchase page's script would be told, in order. */
    static class Answers implements CompletionHandler<String> {
        /**
         * One entry per completion, in call order; a completion without a value is stored as an
         * empty string so that it still counts.
         */
        final List<String> got = new ArrayList<>();

        @Override
        public void complete(String retValue) {
            got.add(retValue);
        }

        @Override
        public void complete() {
            got.add("");
        }

        /**
         * Progress updates are dropped, so got holds only completions.
         */
        @Override
        public void setProgressData(String value) {
        }
    }

    @Before
    public void signedInWithAnOrder() throws Exception {
        // Account 10001 with its token and secret; signIn on the next line uses the same email and
        // password.
        SERVER.addAccount("ann@example.com", "pw", "10001", "tok-1", "secret-1");
        signIn("ann@example.com", "pw");
        // The page every screen loads: open points the path extra at it, and the first test checks
        // it was the last URL loaded.
        SERVER.serveFile("/h5/buy.html", "text/html", "<html><title>Buy</title></html>".getBytes(StandardCharsets.UTF_8));
        orders = CloudPurchaseArea.of(SERVER);
        // order-1 belongs to the signed-in account; the WeChat test adds order-2 under a second
        // account to get a refusal.
        orders.addOrder("10001", "order-1");
    }

    /**
     * Builds the screen with a path extra of SERVER.url() plus h5/buy.html and takes it through
     * setup(); callers keep the controller when they need later lifecycle steps.
     */
    private <T extends ChinaPurchaseActivity> ActivityController<T> open(Class<T> screen) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("path", SERVER.url() + "h5/buy.html");
        return Robolectric.buildActivity(screen, intent).setup();
    }

    private static ChinaPurchaseActivity.PurchaseJsApi bridge(ChinaPurchaseActivity activity) {
        // The object registered under the name dsbridge on the screen's web view, cast to the
        // purchase screen's bridge type.
        return (ChinaPurchaseActivity.PurchaseJsApi) shadowOf(activity.getDWebView()).getJavascriptInterface("dsbridge");
    }

    private static void alipayInstalled() {
        ResolveInfo alipay = new ResolveInfo();
        alipay.activityInfo = new ActivityInfo();
        alipay.activityInfo.packageName = "com.eg.android.AlipayGphone";
        alipay.activityInfo.name = "com.alipay.mobile.quinox.SchemeLauncherActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp")), alipay);
    }

    private static boolean reached(String path) {
        // True if any request SERVER recorded has exactly this path.
        return SERVER.received().stream().anyMatch(request -> request.path.equals(path));
    }

    private static String status(String answer) throws Exception {
        // Reads the status field of a JSON answer as text, so a numeric or a string status
        // compares equal to the expected string.
        return String.valueOf(new JSONObject(answer).get("status"));
    }

    @Test
    public void anAlipayPaymentEndsCancelledAndTheOrderStaysUnpaid() throws Exception {
        alipayInstalled();
        ChinaPurchaseActivity activity = open(ChinaPurchaseActivity.class).get();
        assertEquals(SERVER.url() + "h5/buy.html", shadowOf(activity.getDWebView()).getLastLoadedUrl());

        bridge(activity).aliPay("order-1", page);
        // The answer comes back asynchronously, so the main looper is idled until one exists.
        idleUntil(() -> !page.got.isEmpty());

        // The first get_alipay_info request must carry the order code the page passed.
        CloudServer.Request info = SERVER.received().stream()
                .filter(request -> request.path.equals("/v4/cloud/get_alipay_info")).findFirst().get();
        assertEquals("order-1", info.params.get("orderCode"));
        assertEquals(1, page.got.size());
        assertEquals("5002", status(page.got.get(0)));
        // No result was reported for this payment, and the order is still UNPAID in the store.
        assertFalse(reached("/v4/cloud/set_alipay_result"));
        assertEquals(CloudPurchaseArea.UNPAID, orders.status("order-1"));
    }

    @Test
    public void withoutAlipayNothingIsAskedAndTheUserIsTold() throws Exception {
        ChinaPurchaseActivity activity = open(ChinaPurchaseActivity.class).get();

        bridge(activity).aliPay("order-1", page);
        // One pass over pending main-thread work is enough here, because no network answer is
        // awaited.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(com.syvolin.cloud.R.string.payment_buy_no_alipay), ShadowToast.getTextOfLatestToast());
        assertFalse(reached("/v4/cloud/get_alipay_info"));
        // The page gets no answer at all in this case, only the toast.
        assertTrue(page.got.isEmpty());
    }

    @Test
    public void aWechatPaymentGoesNowhereAndAnOrderOfAnotherAccountIsRefused() throws Exception {
        SERVER.addAccount("bob@example.com", "pw", "10002", "tok-2", "secret-2");
        orders.addOrder("10002", "order-2");
        ChinaPurchaseActivity activity = open(ChinaPurchaseActivity.class).get();
        // The WeChat API's sent list is not cleared between tests, so only requests after this
        // count are looked at.
        int sentBefore = WXAPIFactory.sent().size();

        bridge(activity).wechatPay("order-1", page);
        // Waits until a request beyond those counted before has been handed to the WeChat API.
        idleUntil(() -> WXAPIFactory.sent().size() > sentBefore);
        PayReq request = (PayReq) WXAPIFactory.sent().get(sentBefore);
        assertEquals("prepay-order-1", request.prepayId);
        assertEquals("Sign=WXPay", request.packageValue);
        // Handing the pay request to WeChat does not answer the page.
        assertTrue(page.got.isEmpty());

        // order-2 belongs to account 10002, not to the signed-in account.
        bridge(activity).wechatPay("order-2", page);
        idleUntil(() -> !page.got.isEmpty());
        assertEquals("5001", status(page.got.get(0)));
        // The refusal sent nothing more to WeChat and reported no result to SERVER.
        assertEquals(sentBefore + 1, WXAPIFactory.sent().size());
        assertFalse(reached("/v4/cloud/set_wechat_pay_result"));
    }

    @Test
    public void anAutoRenewalLeftInWechatIsCheckedOnReturnAndReportedUnpaid() throws Exception {
        ActivityController<ChinaPurchaseActivity> controller = open(ChinaPurchaseActivity.class);
        int sentBefore = WXAPIFactory.sent().size();

        // The argument is a JSON string with the order code and the plan id, unlike the plain
        // order code the other pay calls take.
        bridge(controller.get()).wechatAutoRenewPay("{\"orderCode\":\"order-1\",\"planId\":\"plan-1\"}", page);
        idleUntil(() -> WXAPIFactory.sent().size() > sentBefore);
        WXOpenBusinessWebview.Req contract = (WXOpenBusinessWebview.Req) WXAPIFactory.sent().get(sentBefore);
        assertEquals("entrust-order-1", contract.queryInfo.get("pre_entrustweb_id"));

        // Back from WeChat: the order is checked after 3 s, then once more 5 s later.
        controller.pause().stop().restart().start().resume();
        // Advances the clock 500 ms per pass and sleeps briefly so background requests can finish;
        // it gives up after 200 passes, which is 100 s of simulated time.
        for (int i = 0; i < 200 && page.got.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(10);
        }

        assertEquals("5005", status(page.got.get(0)));
        // Both checks reached SERVER, and neither of them changed the order's status.
        assertEquals(2, SERVER.received().stream().filter(r -> r.path.equals("/v4/cloud/query_order")).count());
        assertEquals(CloudPurchaseArea.UNPAID, orders.status("order-1"));
    }

    @Test
    public void thePageOpensTheResultScreenForItsOrderWhichAsksNothingWithoutACamera() throws Exception {
        ChinaPurchaseActivity activity = open(ChinaPurchaseActivity.class).get();

        // The page's call starts the result screen for the order and finishes this screen.
        bridge(activity).toAppCloudBuyBindDevicePage("order-1");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayResultActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("order-1", started.getStringExtra("orderCode"));
        assertTrue(activity.isFinishing());

        // The started intent is replayed into a new PayResultActivity; 3 s of idle time lets its
        // delayed work run.
        PayResultActivity result = Robolectric.buildActivity(PayResultActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(result.getString(com.syvolin.cloud.R.string.pay_result_title), result.getTitle().toString());
        // The account has no camera, so the result screen never asks for the service list.
        assertFalse(reached("/v4/cloud/query_service_list"));
    }

    @Test
    public void theTaskPageUsesItsOwnBridgeAndARewardAdClosesWithoutReward() throws Exception {
        // open accepts TaskActivity because its bound is ChinaPurchaseActivity, so this screen
        // gets the same path extra.
        TaskActivity activity = open(TaskActivity.class).get();
        Object bridge = shadowOf(activity.getDWebView()).getJavascriptInterface("dsbridge");
        assertTrue(bridge instanceof TaskActivity.TaskJsBridge);

        ((TaskActivity.TaskJsBridge) bridge).taskShowAdVideoV2("{\"platform\":\"1\"}", page);
        shadowOf(Looper.getMainLooper()).idle();

        // The overlay permission is granted, so the ad is loaded and shown here, not the settings.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Showing the ad does not answer the page, so no reward is reported.
        assertTrue(page.got.isEmpty());
    }
}
