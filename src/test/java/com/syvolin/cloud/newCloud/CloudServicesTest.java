/*
 * Exercises the cloud service screens against SERVER under Robolectric: management, choosing
 * cameras for a service, charge codes, My Cloud and pending services. Setup registers account
 * 10001 with cameras CAM1 and CAM2, signs in, and fetches the devices into DeviceManager, so each
 * screen starts with both cameras known. Each test seeds CloudServiceArea with services, charge
 * cards or trial offers. It then drives the screen by clicks and waits with idleUntil for the
 * asynchronous answers. Finally it checks both the visible text and what the area now holds. The
 * helpers at the end open the service manage and charge code confirm screens from the same extras
 * the screens read.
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
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.db.DeviceManager;
import com.syvolin.base.ui.CustomViewDialogFragment;
import com.syvolin.cloud.R;
import com.syvolin.cloud.newCloud.activity.ChargeCodeActivity;
import com.syvolin.cloud.newCloud.activity.ChargeCodeConfirmActivity;
import com.syvolin.cloud.newCloud.activity.CloudManagementActivity;
import com.syvolin.cloud.newCloud.activity.CloudManagementServiceManageActivity;
import com.syvolin.cloud.newCloud.activity.CloudMyActivity;
import com.syvolin.cloud.newCloud.activity.PendingServiceActivity;
import com.syvolin.cloud.newCloud.bean.ServiceInfo;
import com.syvolin.cloud.newCloud.image.CloudRepository;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.cloud.CloudServer;
import standin.cloud.CloudServiceArea;

/**
 * The cloud services screens against the cloud stand-in: an account with two cameras, signed in
 * and its devices fetched, as the app holds them after sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudServicesTest {
    /**
     * One day in milliseconds, used for card and trial expiry times.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    /**
     * 18 characters long, the same length as the unknown code tried below.
     */
    private static final String CODE = "ABCDEFGHJK23456789";

    /**
     * Services, charge cards and trial offers that SERVER holds for the test accounts.
     */
    private CloudServiceArea area;

    @Before
    public void signedInWithTwoCameras() throws Exception {
        SERVER.addAccount("ann@example.com", "pw", "10001", "tok-1", "secret-1");
        SERVER.addDevice("10001", new JSONObject().put("uid", "CAM1").put("configName", "y25").put("nickName", "Porch"));
        SERVER.addDevice("10001", new JSONObject().put("uid", "CAM2").put("configName", "y25").put("nickName", "Garden"));
        area = CloudServiceArea.of(SERVER);
        // Sign-in has to return OK before the account's devices can be fetched.
        assertEquals(CloudServer.OK, signIn("ann@example.com", "pw"));
        // blockingFirst waits until the device list has arrived, so the screens opened later see
        // both cameras at once.
        DeviceManager.getInstance().fetchMyDevices().blockingFirst();
    }

    @Test
    public void theManagementScreenListsTheAccountsServicesAndDevices() throws Exception {
        // The 1/2 count below shows that the third argument, 2, is the service's camera limit;
        // CAM1 is the one camera bound.
        area.addService("10001", 7, 2, 30, "CAM1");

        CloudManagementActivity activity = Robolectric.buildActivity(CloudManagementActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Waits for a laid-out row, not just adapter data, because the assertions read child
        // views.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);

        assertEquals(1, list.getChildCount());
        // One of the service's two camera places is in use, since only CAM1 is bound.
        assertEquals("Cameras in service (1/2)", text(list.getChildAt(0), R.id.tv_camera_num));
        assertEquals("Cloud: subscribed", ((TextView) activity.findViewById(R.id.tv_service_state)).getText().toString());

        // The device tab lists a row per camera instead of a row per service.
        activity.findViewById(R.id.rb_device).performClick();
        // the rows show each camera's cloud state once the screen's second load (the cameras'
        // cloud states) has answered too
        idleUntil(() -> list.getChildCount() == 2 && "In service".equals(text(list.getChildAt(0), R.id.tv_cloud_state)));
        // Rows follow the order the cameras were added: Porch (CAM1) is in service, while Garden
        // (CAM2) offers Subscribe.
        assertEquals("Porch", text(list.getChildAt(0), R.id.tv_camera_name));
        assertEquals("In service", text(list.getChildAt(0), R.id.tv_cloud_state));
        assertEquals("Garden", text(list.getChildAt(1), R.id.tv_camera_name));
        assertEquals("Subscribe", text(list.getChildAt(1), R.id.tv_cloud_state));
    }

    @Test
    public void withoutServicesTheManagementScreenOffersToSubscribe() throws Exception {
        CloudManagementActivity activity = Robolectric.buildActivity(CloudManagementActivity.class).setup().get();
        // No service is seeded, so the screen settles on the empty-service panel.
        idleUntil(() -> activity.findViewById(R.id.rl_empty_service).getVisibility() == View.VISIBLE);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_empty_service).getVisibility());
        assertEquals("Cloud: not subscribed", ((TextView) activity.findViewById(R.id.tv_service_state)).getText().toString());
    }

    @Test
    public void pickingASecondCameraForAServiceBindsItOnTheStandIn() throws Exception {
        // Keeps the order code so that the manage screen is opened for this very service.
        String order = area.addService("10001", 7, 2, 30, "CAM1");
        CloudManagementServiceManageActivity activity = openServiceManage(order);
        RecyclerView cameras = activity.findViewById(R.id.recyclerView);
        // Row 0 is CAM1, already bound and shown selected; row 1 is CAM2, unselected.
        assertTrue(cameras.getChildAt(0).findViewById(R.id.iv_in_service).isSelected());
        assertFalse(cameras.getChildAt(1).findViewById(R.id.iv_in_service).isSelected());

        // Tapping CAM2 fills the second of the two places, as the count shows.
        cameras.getChildAt(1).performClick();
        assertEquals("Cameras chosen: 2/2", ((TextView) activity.findViewById(R.id.tv_service_list_num_title)).getText().toString());
        activity.findViewById(R.id.tv_save).performClick();
        // Lets the confirmation dialog that save opens attach before confirmDialog looks for it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        confirmDialog(activity);
        idleUntil(() -> "Saved".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        // The first service of 10001 in the area now lists both uids.
        JSONArray bound = area.services("10001").get(0).getJSONArray("uidList");
        assertEquals(2, bound.length());
        assertTrue(bound.toString().contains("CAM1") && bound.toString().contains("CAM2"));
    }

    @Test
    public void aServiceTakesNoMoreCamerasThanItAllows() throws Exception {
        // Camera limit 1, already taken by CAM1.
        String order = area.addService("10001", 7, 1, 30, "CAM1");
        CloudManagementServiceManageActivity activity = openServiceManage(order);
        RecyclerView cameras = activity.findViewById(R.id.recyclerView);

        cameras.getChildAt(1).performClick();

        // The tap on CAM2 has no effect: it stays unselected, the count stays 1/1 and the save
        // button stays hidden.
        assertFalse(cameras.getChildAt(1).findViewById(R.id.iv_in_service).isSelected());
        assertEquals("Cameras chosen: 1/1", ((TextView) activity.findViewById(R.id.tv_service_list_num_title)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_save).getVisibility());
    }

    @Test
    public void aChargeCodeTheStandInHoldsBecomesANewService() throws Exception {
        // A card that the test expects to become a service with subtype 30 and a limit of 4
        // cameras; it expires 30 days from now.
        area.addChargeCard(CODE, 30, 4, 12, 0, 9, System.currentTimeMillis() + 30 * DAY);

        // enterCode types the code and returns the intent the code screen started, so the confirm
        // screen is built from that very intent.
        Intent confirm = enterCode(CODE);
        ChargeCodeConfirmActivity activity = Robolectric.buildActivity(ChargeCodeConfirmActivity.class, confirm).setup().get();
        TextView confirmButton = activity.findViewById(R.id.tvConfirm);
        // Waits until the confirm button is visible before tapping it.
        idleUntil(() -> confirmButton.getVisibility() == View.VISIBLE);
        confirmButton.performClick();
        // After the answer the screen waits 2 s before it says so and moves on.
        idleUntil(() -> {
            // Each check moves the main looper's clock on by 500 ms so the 2 s delay can pass;
            // without it the clock would stand still and no toast would appear.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            return ShadowToast.getTextOfLatestToast() != null;
        });

        // The card is marked used and became exactly one new service with its subtype 30 and limit
        // 4.
        assertTrue(area.isCardUsed(CODE));
        List<JSONObject> services = area.services("10001");
        assertEquals(1, services.size());
        assertEquals(30, services.get(0).getInt("subtype"));
        assertEquals(4, services.get(0).getInt("deviceMaxCnt"));
        assertEquals("Activated", ShadowToast.getTextOfLatestToast());
        // After activation the screen goes on to the management screen.
        assertEquals(CloudManagementActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aChargeCodeCanExtendTheServiceChosenForIt() throws Exception {
        // The service has the same 30 and 4 as the card below, and the test expects it to be
        // offered for extension.
        String order = area.addService("10001", 30, 4, 10, "CAM1");
        long end = area.services("10001").get(0).getLong("endTime");
        // The end time checked below is the old end plus one calendar month and five days.
        area.addChargeCard(CODE, 30, 4, 1, 5, 1, System.currentTimeMillis() + 30 * DAY);

        ChargeCodeConfirmActivity activity = Robolectric.buildActivity(ChargeCodeConfirmActivity.class, enterCode(CODE)).setup().get();
        RecyclerView services = activity.findViewById(R.id.recyclerView);
        // Exactly one row: the existing service that the card can extend.
        idleUntil(() -> services.getChildCount() == 1);
        services.getChildAt(0).performClick();
        // Confirming the chosen row uses the card on that service.
        activity.findViewById(R.id.tvSelectConfirm).performClick();
        idleUntil(() -> area.isCardUsed(CODE));

        assertEquals(1, area.services("10001").size());
        // Month arithmetic clamps to the month's last day, so the month is added first and the
        // five days second, in the default time zone, as the screen is expected to do.
        java.util.Calendar extended = java.util.Calendar.getInstance();
        extended.setTimeInMillis(end);
        extended.add(java.util.Calendar.MONTH, 1);
        extended.add(java.util.Calendar.DAY_OF_YEAR, 5);
        assertEquals(extended.getTimeInMillis(), area.services("10001").get(0).getLong("endTime"));
        // The service keeps its order code, so it was extended in place and not replaced.
        assertEquals(order, area.services("10001").get(0).getString("businessOrderCode"));
    }

    @Test
    public void anUnknownChargeCodeIsRefused() throws Exception {
        // No card exists with this code, so the screen shows the tip and stays open.
        ChargeCodeActivity activity = typeCode("ZZZZZZZZZZZZZZZZZZ");
        TextView tip = activity.findViewById(R.id.tvTip);
        idleUntil(() -> tip.getText().length() > 0);

        assertEquals("This code does not exist", tip.getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aSpentChargeCodeIsNotOfferedAgain() throws Exception {
        area.addChargeCard(CODE, 30, 4, 12, 0, 9, System.currentTimeMillis() + 30 * DAY);
        // The first use spends the card through the confirm screen.
        ChargeCodeConfirmActivity first = Robolectric.buildActivity(ChargeCodeConfirmActivity.class, enterCode(CODE)).setup().get();
        idleUntil(() -> first.findViewById(R.id.tvConfirm).getVisibility() == View.VISIBLE);
        first.findViewById(R.id.tvConfirm).performClick();
        idleUntil(() -> area.isCardUsed(CODE));

        // The same code entered again is stopped on the code screen, and no confirm screen is
        // started.
        ChargeCodeActivity again = typeCode(CODE);
        TextView tip = again.findViewById(R.id.tvTip);
        idleUntil(() -> tip.getText().length() > 0);

        assertEquals("This code has already been used", tip.getText().toString());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void myCloudShowsTheCamerasServiceAndItsUploadSwitchReachesTheStandIn() throws Exception {
        area.addService("10001", 7, 2, 30, "CAM1");
        // The screen reads the camera from the uid extra; the model and the pin-code flag are
        // passed as well.
        CloudMyActivity activity = Robolectric.buildActivity(CloudMyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CloudMyActivity.class).putExtra("uid", "CAM1")
                        .putExtra("model", "y25").putExtra("is_need_pin_code", true)).setup().get();
        View enter = activity.findViewById(R.id.enterMyCloud);
        idleUntil(() -> "In service".equals(text(enter, R.id.label_description)));

        assertEquals("In service", text(enter, R.id.label_description));
        // Tapping the switch sends set_cloud_flag for CAM1 with state 0.
        activity.findViewById(R.id.myCloudSwitch).performClick();
        idleUntil(() -> SERVER.received().stream().anyMatch(r -> r.path.equals("/v4/cloud/set_cloud_flag")));

        CloudServer.Request flag = SERVER.received().stream().filter(r -> r.path.equals("/v4/cloud/set_cloud_flag"))
                .findFirst().get();
        assertEquals("CAM1", flag.params.get("uid"));
        assertEquals("0", flag.params.get("state"));
    }

    @Test
    public void myCloudOfACameraWithoutServiceShowsItsFreeTrial() throws Exception {
        // CAM2 has no service, only a trial offer; the 3 shows up as three months in the text
        // checked below.
        area.offerFreeTrial("CAM2", 7, 3, System.currentTimeMillis() + 60 * DAY);

        CloudMyActivity activity = Robolectric.buildActivity(CloudMyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CloudMyActivity.class).putExtra("uid", "CAM2")).setup().get();
        View offer = activity.findViewById(R.id.freeChargeLayout);
        idleUntil(() -> offer.getVisibility() == View.VISIBLE);

        assertEquals(View.VISIBLE, offer.getVisibility());
        assertEquals("Free 3 months of cloud service", text(offer, R.id.serviceTimeText));
        // Without a service the upload switch is disabled.
        assertFalse(activity.findViewById(R.id.myCloudSwitch).isEnabled());
    }

    @Test
    public void aPendingServiceShowsTheOrderThatFollows() throws Exception {
        String current = area.addService("10001", 7, 2, 30, "CAM1");
        String next = area.addService("10001", 30, 4, 400);
        // The current service names the next one as its follower: afterOrderCode is the next order
        // code with its first character replaced by O.
        area.updateService("10001", current, new JSONObject().put("afterOrderCode", "O" + next.substring(1)));
        // Fetched through the repository, so the extra carries the service in the form the
        // repository builds it.
        ServiceInfo service = CloudRepository.getInstance().queryAllServiceList().blockingFirst().get(0);

        PendingServiceActivity activity = Robolectric.buildActivity(PendingServiceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PendingServiceActivity.class)
                        .putExtra("chooseOrder", service)).setup().get();
        TextView content = activity.findViewById(R.id.tvServiceContent);
        idleUntil(() -> content.getText().length() > 0);

        // The text describes the following order, with its limit of 4 cameras, not the current one
        // with 2.
        assertEquals("4 cameras,30-day loop,Yearly", content.getText().toString());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The service manage screen of the service, as CloudManageFragment opens it. */
    private CloudManagementServiceManageActivity openServiceManage(String businessOrderCode) {
        // Loads the device list into the repository before the services are read.
        CloudRepository.getInstance().queryDeviceList().blockingFirst();
        ServiceInfo service = null;
        // Picks the service with the given order code; if several match, the last one wins, and if
        // none does, null is passed as the extra.
        for (ServiceInfo info : CloudRepository.getInstance().queryAllServiceList().blockingFirst()) {
            if (info.getBusinessOrderCode().equals(businessOrderCode)) {
                service = info;
            }
        }
        CloudManagementServiceManageActivity activity = Robolectric.buildActivity(CloudManagementServiceManageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CloudManagementServiceManageActivity.class)
                        .putExtra("chooseOrder", service)).setup().get();
        // Lets the screen's posted work run before its rows are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }

    private static void confirmDialog(CloudManagementServiceManageActivity activity) {
        // Clicks the right-hand button of every CustomViewDialogFragment present, which here is
        // the confirmation that save opened.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CustomViewDialogFragment) {
                fragment.getView().findViewById(R.id.btnAntsDialogRight).performClick();
            }
        }
    }

    private static ChargeCodeActivity typeCode(String code) {
        ChargeCodeActivity activity = Robolectric.buildActivity(ChargeCodeActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etPassword)).setText(code);
        // The tip or the next screen comes asynchronously, so callers wait on their own condition.
        activity.findViewById(R.id.tvConfirm).performClick();
        return activity;
    }

    /** Enters code on the charge code screen; the intent of the confirm screen it opens. */
    private static Intent enterCode(String code) throws InterruptedException {
        ChargeCodeActivity activity = typeCode(code);
        // Waits until the code screen finishes before reading the activity it started.
        idleUntil(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChargeCodeConfirmActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }
}
