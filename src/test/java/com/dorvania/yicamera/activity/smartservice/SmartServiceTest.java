/*
 * Checks the smart service purchase flow and whether the account's service counts as valid. The
 * first test starts the plans page from ServiceManager.openPurchase and adds the camera uid. It
 * then talks to the page through the JavaScript interface registered on its WebView as
 * subscription, as the page's script would. The other two tests add a service to the account
 * through CloudServiceArea before signing in and wait for it to load. One keeps the service as
 * added, and the other first sets its status to 30.
 */
package com.dorvania.yicamera.activity.smartservice;

import static com.dorvania.yicamera.LocalCloudApplication.SERVER;
import static com.dorvania.yicamera.LocalCloudApplication.idleUntil;
import static com.dorvania.yicamera.LocalCloudApplication.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.bean.CloudStorageInfo;
import com.dorvania.yicamera.db.DeviceManager;
import com.syvolin.cloud.newCloud.activity.InternationalPurchaseActivity;
import com.syvolin.cloud.newCloud.image.CloudRepository;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.CloudServiceArea;

/**
 * The smart service's purchase page: the plans page opens for a camera, tells the page the
 * service is not active, and hands the chosen plan to the purchase screen, which leaves it unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartServiceTest {

    @Test
    public void aChosenPlanGoesToThePurchaseScreenAndTheServiceStaysInactive() throws Exception {
        SERVER.addAccount("ann@example.com", "pw", "10001", "tok-1", "secret-1");
        SERVER.addDevice("10001", new JSONObject().put("uid", "CAM1").put("nickName", "Porch").put("password", "secret"));
        signIn("ann@example.com", "pw");
        DeviceManager.getInstance().fetchMyDevices().blockingFirst();

        // A bare Activity serves only as the context that openPurchase starts from, so its shadow
        // records the intent.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ServiceManager.getSharedInstance().openPurchase(caller);
        Intent plans = shadowOf(caller).getNextStartedActivity();
        assertEquals(SmartServiceIntroAndPurcharse.class.getName(), plans.getComponent().getClassName());
        // The uid is added before the page is built, so the page opens for CAM1.
        plans.putExtra("uid", "CAM1");
        SmartServiceIntroAndPurcharse page = Robolectric.buildActivity(SmartServiceIntroAndPurcharse.class, plans).setup().get();

        WebView web = page.findViewById(R.id.dWebview);
        // getJavascriptInterface returns the object added under the name subscription; casting it
        // to the page's bridge lets the test call its methods directly.
        SmartServiceIntroAndPurcharse.SmartServiceJsBridge bridge =
                (SmartServiceIntroAndPurcharse.SmartServiceJsBridge) shadowOf(web).getJavascriptInterface("subscription");
        assertFalse(bridge.isSmartServiceValid());

        // The product goes in as a JSON string, as the page's script would pass it; the purchase
        // intent must then carry these values in a CloudStorageInfo.
        bridge.submitProductInfo(new JSONObject().put("productId", 12).put("productSubtype", 3).put("serviceTime", 30)
                .put("productPrice", 4.99).put("currency", "USD").put("isSupportAllDay", true).put("couponCode", "").toString());
        Intent purchase = shadowOf(page).getNextStartedActivity();
        assertEquals(InternationalPurchaseActivity.class.getName(), purchase.getComponent().getClassName());
        CloudStorageInfo product = (CloudStorageInfo) purchase.getSerializableExtra("INTENT_PRODUCT_STORAGE");
        assertEquals(12, product.getProductId());
        assertEquals(30, product.getServiceTime());
        assertTrue(product.getSupportAllDay());
        // The chosen devices travel as a JSON array of nicknames, here the one camera Porch.
        assertEquals("[\"Porch\"]", purchase.getStringExtra("chooseDeviceNickname"));
        assertTrue(page.isFinishing());

        // nothing was paid: the service stays inactive
        Robolectric.buildActivity(InternationalPurchaseActivity.class, purchase).setup();
        assertFalse(ServiceManager.getSharedInstance().isValid());
    }

    @Test
    public void theAccountsServicesLoadFromTheCloud() throws Exception {
        SERVER.addAccount("ann@example.com", "pw", "10001", "tok-1", "secret-1");
        CloudServiceArea.of(SERVER).addService("10001", 7, 1, 30);
        signIn("ann@example.com", "pw");
        idleUntil(() -> ServiceManager.getSharedInstance().isValid());
        assertTrue(ServiceManager.getSharedInstance().isValid());
    }

    @Test
    public void anEndedServiceIsNotValid() throws Exception {
        SERVER.addAccount("ann@example.com", "pw", "10001", "tok-1", "secret-1");
        // addService returns the new service's id, which updateService needs to change that
        // service.
        String service = CloudServiceArea.of(SERVER).addService("10001", 7, 1, 30);
        // The status is changed before sign-in, so the first load already sees the ended service.
        CloudServiceArea.of(SERVER).updateService("10001", service, new JSONObject().put("serviceStatus", 30));
        signIn("ann@example.com", "pw");
        ServiceManager manager = ServiceManager.getSharedInstance();
        // The wait is on isServiceLoaded rather than isValid, since isValid stays false here and
        // can't mark the end of the load.
        idleUntil(() -> CloudRepository.getInstance().isServiceLoaded());
        assertTrue(CloudRepository.getInstance().isServiceLoaded());
        assertFalse(manager.isValid());
    }
}
