/*
 * Drives the E911 screens end to end in Robolectric against the test server SERVER, which records
 * every request it receives. The tests enter, edit, delete and assign addresses, send alerts from
 * the E911 dialog, and reach that dialog from a camera's live view. Each test signs in the same
 * account with two cameras, opens its screens through open(), and checks both the views and the
 * POST requests the screens sent. The helpers lay out RecyclerViews so their rows exist, wait for
 * started intents, and find rows by name. Every opened screen is destroyed after the test, newest
 * first.
 */
package com.syvolin.cloud.e911;

import static com.dorvania.yicamera.LocalCloudApplication.SERVER;
import static com.dorvania.yicamera.LocalCloudApplication.idleUntil;
import static com.dorvania.yicamera.LocalCloudApplication.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.activity.camera.PlayerActivity;
import com.dorvania.yicamera.db.DeviceManager;
import com.syvolin.base.h5.H5Activity;
import com.syvolin.base.ui.BaseActivity;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.cloud.R;
import com.syvolin.cloud.e911.activity.EmergencyResponseActivity;
import com.syvolin.cloud.e911.activity.EnterAddressActivity;
import com.syvolin.cloud.e911.activity.MoreInformationActivity;
import com.syvolin.cloud.e911.activity.SelectDeviceActivity;
import com.syvolin.cloud.e911.bean.AddressInfo;
import com.syvolin.cloud.e911.fragment.E911DialogFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class E911ScreensTest {

    /** The screens a test opened; destroyed after it, as the app's activity list outlives it. */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void closeScreens() {
        for (ActivityController<?> screen : opened) {
            screen.pause().stop().destroy();
        }
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() runs the activity through create, start and resume, so the views are inflated
        // and listeners attached before the test touches them.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        // Inserting at the front keeps the list newest-first for closeScreens.
        opened.add(0, controller);
        return controller.get();
    }

    @Before
    public void signedInWithTwoCameras() throws Exception {
        SERVER.addAccount("ann@example.com", "pw", "10001", "tok-1", "secret-1");
        SERVER.addDevice("10001", new JSONObject().put("uid", "CAM1").put("configName", "y25").put("nickName", "Porch"));
        SERVER.addDevice("10001", new JSONObject().put("uid", "CAM2").put("configName", "y25").put("nickName", "Garden"));
        signIn("ann@example.com", "pw");
        DeviceManager.getInstance().fetchMyDevices().blockingFirst();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void anAddressIsEnteredDevicesAreChosenForItAndBothAreListedAgain() throws Exception {
        EmergencyResponseActivity list = open(EmergencyResponseActivity.class, null);
        RecyclerView addresses = list.findViewById(R.id.rvAddressList);
        // The add-address control is looked up inside the laid-out list, so the list must be
        // measured and laid out first for that row to exist.
        laidOut(addresses).findViewById(R.id.ivAddAddress).performClick();
        Intent enter = nextStarted(list, EnterAddressActivity.class);

        EnterAddressActivity form = open(EnterAddressActivity.class, enter);
        type(form, R.id.etAddress1, "1 Main St");
        type(form, R.id.etState, "il");
        type(form, R.id.etZip, "62701");
        form.findViewById(R.id.tvSaveAddress).performClick();
        // City is still empty, so the save is refused with the fill-in toast and no add request
        // reaches the server.
        assertEquals(form.getString(R.string.input_fill_tip), ShadowToast.getTextOfLatestToast());
        assertEquals(0, requests("/users/address/add").size());

        type(form, R.id.etCity, "Springfield");
        form.findViewById(R.id.tvSaveAddress).performClick();
        idleUntil(form::isFinishing);
        // The state was typed as "il", and the add request carries "IL", so the form upper-cases
        // the state before sending.
        assertEquals("IL", requests("/users/address/add").get(0).params.get("state"));

        // The saved address comes back to the list, which opens the device choice for it.
        Intent select = nextStarted(list, SelectDeviceActivity.class);
        SelectDeviceActivity picker = open(SelectDeviceActivity.class, select);
        rowNamed(laidOut(picker.findViewById(R.id.rvSelectDevice)), "Porch").performClick();
        picker.findViewById(R.id.tvSaveDevice).performClick();
        idleUntil(picker::isFinishing);
        CloudServer.Request saved = requests("/users/address/devices").get(0);
        // With only Porch picked, insertUids is CAM1's uid followed by a comma, and the addressId
        // sent matches the id the list passed to the picker as the GOOGLE_ADDRESS extra.
        assertEquals("CAM1,", saved.params.get("insertUids"));
        assertEquals(String.valueOf(select.getIntExtra("GOOGLE_ADDRESS", 0)), saved.params.get("addressId"));

        EmergencyResponseActivity again = open(EmergencyResponseActivity.class, null);
        RecyclerView listed = again.findViewById(R.id.rvAddressList);
        // The reopened list loads asynchronously, so the test waits until it has more than one
        // child; child 0 holds the add control and child 1 is the first address.
        idleUntil(() -> laidOut(listed).getChildCount() > 1);
        View row = listed.getChildAt(1);
        // The row shows the address as line1 on the first line and "city, STATE zip" on the
        // second.
        assertEquals("1 Main St\nSpringfield, IL 62701", ((TextView) row.findViewById(R.id.tvAddress)).getText().toString());
        assertEquals(List.of("Porch"), names(laidOut(row.findViewById(R.id.rvServiceDevice))));
    }

    @Test
    public void theFormRefusesABadZipOrStateAndStaysOpenWhenTheSaveFails() throws Exception {
        EnterAddressActivity form = open(EnterAddressActivity.class, null);
        type(form, R.id.etAddress1, "1 Main St");
        type(form, R.id.etCity, "Springfield");
        type(form, R.id.etState, "IL");
        // A four-digit zip ("6270") is refused with the zip toast while every other field is
        // valid.
        type(form, R.id.etZip, "6270");
        form.findViewById(R.id.tvSaveAddress).performClick();
        assertEquals(form.getString(R.string.zip_tip), ShadowToast.getTextOfLatestToast());

        type(form, R.id.etZip, "62701");
        // With the zip fixed, a one-letter state ("I") is refused with the state toast.
        type(form, R.id.etState, "I");
        form.findViewById(R.id.tvSaveAddress).performClick();
        assertEquals(form.getString(R.string.state_tip), ShadowToast.getTextOfLatestToast());
        assertEquals(0, requests("/users/address/add").size());

        type(form, R.id.etState, "IL");
        // The next add request answers with HTTP 500; the form then shows the network-failure
        // toast and does not finish.
        SERVER.failNext("/users/address/add", 500);
        form.findViewById(R.id.tvSaveAddress).performClick();
        idleUntil(() -> form.getString(R.string.network_failed_request).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(form.getString(R.string.network_failed_request), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }

    @Test
    public void anAddressOpenedFromTheListIsUpdatedInPlace() throws Exception {
        int id = seedAddress("1 Main St");
        EmergencyResponseActivity list = open(EmergencyResponseActivity.class, null);
        RecyclerView addresses = list.findViewById(R.id.rvAddressList);
        idleUntil(() -> laidOut(addresses).getChildCount() > 1);
        addresses.getChildAt(1).performClick();
        Intent edit = nextStarted(list, EnterAddressActivity.class);

        EnterAddressActivity form = open(EnterAddressActivity.class, edit);
        assertEquals(form.getString(R.string.account_save), ((TextView) form.findViewById(R.id.tvSaveAddress)).getText().toString());
        type(form, R.id.etCity, "Peoria");
        form.findViewById(R.id.tvSaveAddress).performClick();
        idleUntil(form::isFinishing);

        assertEquals(String.valueOf(id), requests("/users/address/update").get(0).params.get("addressId"));
        // The single add request is the one seedAddress made through the repository; the edit
        // itself adds nothing.
        assertEquals("only the seeded one", 1, requests("/users/address/add").size());
        // The list refreshes asynchronously after the form finishes, so the test waits for the new
        // city to appear in row 1.
        idleUntil(() -> addressText(laidOut(addresses)).contains("Peoria"));
        assertEquals("1 Main St\nPeoria, IL 62701", addressText(addresses));
    }

    @Test
    public void anAddressIsDeletedOnTheStandInButTheLastOneStays() throws Exception {
        seedAddress("1 Main St");
        int second = seedAddress("2 Oak Ave");
        EmergencyResponseActivity list = open(EmergencyResponseActivity.class, null);
        RecyclerView addresses = list.findViewById(R.id.rvAddressList);
        idleUntil(() -> laidOut(addresses).getChildCount() > 2);

        // Row 2 is the second seeded address ("2 Oak Ave"), since row 0 holds the add control.
        addresses.getChildAt(2).performLongClick();
        confirm(list);
        idleUntil(() -> laidOut(addresses).getChildCount() == 2);
        assertEquals(String.valueOf(second), requests("/users/address/delete").get(0).params.get("addressId"));
        assertEquals("1 Main St\nSpringfield, IL 62701", addressText(addresses));

        addresses.getChildAt(1).performLongClick();
        confirm(list);
        assertEquals(list.getString(R.string.delete_address_message), ShadowToast.getTextOfLatestToast());
        assertEquals(1, requests("/users/address/delete").size());
    }

    @Test
    public void theAlertDialogSendsTheAlertForThePickedAddress() throws Exception {
        seedAddress("1 Main St");
        int second = seedAddress("2 Oak Ave");
        E911Manager.instance.setAddressList(E911Manager.instance.e911Service.queryAddresses().blockingFirst());
        Answers answers = new Answers();
        E911DialogFragment dialog = alertDialog(answers);

        RecyclerView choices = laidOut(dialog.requireView().findViewById(R.id.recyclerView));
        choices.getChildAt(1).performClick();
        dialog.requireView().findViewById(R.id.tvSend).performClick();
        // Sending is asynchronous; the test waits for the success callback before reading the
        // recorded request.
        idleUntil(() -> answers.sent);

        assertTrue(answers.sent);
        CloudServer.Request alarm = requests("/vas/v8/e911/noonlight/alarms").get(0);
        assertEquals(String.valueOf(second), alarm.params.get("addressId"));
        assertEquals("CAM1", alarm.params.get("uid"));
    }

    /** With no address kept, Send reports the alert as not sent (it threw). */
    @Test
    public void theAlertDialogWithNoAddressReportsTheAlertNotSent() throws Exception {
        E911Manager.instance.setAddressList(new ArrayList<>());
        Answers answers = new Answers();
        alertDialog(answers).requireView().findViewById(R.id.tvSend).performClick();
        // The flag is checked straight after the click with no idling, so onError is reached
        // synchronously on this path, and no alarm request is recorded.
        assertTrue(answers.notSent);
        assertTrue(requests("/vas/v8/e911/noonlight/alarms").isEmpty());
    }

    @Test
    public void aUsAccountsLiveViewE911ButtonOpensTheE911Dialog() throws Exception {
        SERVER.subscribeE911("10001");
        MainActivity main = open(MainActivity.class, null);
        // the home tab loads the account's E911 service, which the live view's button acts on
        idleUntil(() -> E911Manager.instance.getE911Info() != null
                && E911Manager.instance.getE911Info().getService().getState() == 20);
        RecyclerView list = main.findViewById(com.dorvania.yicamera.R.id.rvDeviceList);
        // A one-element array lets the lambda passed to idleUntil hand the found row back out,
        // since a lambda cannot assign a local variable.
        View[] porch = new View[1];
        idleUntil(() -> (porch[0] = cameraRow(laidOut(list), "Porch")) != null);
        porch[0].performClick();

        PlayerActivity live = open(PlayerActivity.class, nextStarted(main, PlayerActivity.class));
        View e911 = live.findViewById(com.dorvania.yicamera.R.id.ivE911);
        assertEquals(View.VISIBLE, e911.getVisibility());
        e911.performClick();
        idleUntil(() -> live.getSupportFragmentManager().findFragmentByTag("E911Dialog") != null);
        assertTrue(live.getSupportFragmentManager().findFragmentByTag("E911Dialog") instanceof E911DialogFragment);
    }

    /**
     * Returns the first child whose tvName matches and that also contains a camera-settings view;
     * that second check skips rows in the list that are not camera rows. It returns null rather
     * than throwing, so idleUntil can keep polling until the row is bound.
     */
    private static View cameraRow(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView nameView = list.getChildAt(i).findViewById(com.dorvania.yicamera.R.id.tvName);
            if (list.getChildAt(i).findViewById(com.dorvania.yicamera.R.id.ivCameraSetting) != null
                    && nameView != null && name.contentEquals(nameView.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void moreInformationOpensThePagesTheE911ParamsName() {
        // The FAQ entry starts H5Activity, and the page to load is passed in the "path" extra.
        MoreInformationActivity info = open(MoreInformationActivity.class, null);
        info.findViewById(R.id.tvFaq).performClick();
        Intent faq = shadowOf(info).getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), faq.getComponent().getClassName());
        assertEquals("https://e911.example.com/#/faq", faq.getStringExtra("path"));
    }

    @Test
    public void aCameraAtAnotherAddressIsShownApartAndACameraTakenOffIsDeleted() throws Exception {
        int home = seedAddress("1 Main St");
        int shop = seedAddress("2 Oak Ave");
        E911Manager.instance.e911Service.updateAddressDevices(home, "", "CAM1,").blockingFirst();
        E911Manager.instance.e911Service.updateAddressDevices(shop, "", "CAM2,").blockingFirst();
        EmergencyResponseActivity list = open(EmergencyResponseActivity.class, null);
        RecyclerView addresses = list.findViewById(R.id.rvAddressList);
        idleUntil(() -> laidOut(addresses).getChildCount() > 2);
        laidOut(addresses.getChildAt(1).findViewById(R.id.rvServiceDevice)).getChildAt(0).performClick();
        Intent select = nextStarted(list, SelectDeviceActivity.class);
        // Tapping a camera inside an address row opens the picker for that row's address, so
        // GOOGLE_ADDRESS equals home's id.
        assertEquals(home, select.getIntExtra("GOOGLE_ADDRESS", 0));

        SelectDeviceActivity picker = open(SelectDeviceActivity.class, select);
        RecyclerView rows = laidOut(picker.findViewById(R.id.rvSelectDevice));
        View elsewhere = rowNamed(rows, "Garden");
        assertEquals(View.VISIBLE, elsewhere.findViewById(R.id.tvDeviceStatus).getVisibility());
        assertEquals(View.GONE, elsewhere.findViewById(R.id.ivDeviceCheck).getVisibility());
        View here = rowNamed(rows, "Porch");
        assertTrue(here.findViewById(R.id.ivDeviceCheck).isSelected());
        here.performClick();
        picker.findViewById(R.id.tvSaveDevice).performClick();
        idleUntil(picker::isFinishing);

        // Index 2 because the two seeding calls above already recorded the first two
        // device-assignment requests.
        CloudServer.Request saved = requests("/users/address/devices").get(2);
        assertEquals("CAM1,", saved.params.get("deleteUids"));
        assertEquals("", saved.params.get("insertUids"));
    }

    /** Adds an address in Springfield through the app's E911 repository; returns its id. */
    private static int seedAddress(String line1) {
        AddressInfo address = new AddressInfo();
        address.setLine1(line1);
        address.setCity("Springfield");
        address.setState("IL");
        address.setZip("62701");
        // Blocks on the repository's add call and returns the id the server assigned. Every seeded
        // address is line1 with Springfield, IL 62701.
        return E911Manager.instance.e911Service.addAddress(address).blockingFirst().getAddressId();
    }

    /** Presses the right button of the dialog the activity shows. */
    private static void confirm(BaseActivity activity) {
        // Runs pending main-looper work so a dialog fragment that was just shown is added to the
        // fragment manager before it is searched. The first SimpleDialogFragment found gets its
        // right button pressed; with none present the method throws.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SimpleDialogFragment) {
                fragment.requireView().findViewById(com.syvolin.base.R.id.btnAntsDialogRight).performClick();
                return;
            }
        }
        throw new AssertionError("no dialog");
    }

    private static String addressText(RecyclerView addresses) {
        // Reads child 1, the first address row, because child 0 of the address list holds the add
        // control.
        return ((TextView) addresses.getChildAt(1).findViewById(R.id.tvAddress)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The alert dialog's answers. */
    private static final class Answers implements E911Manager.AlertCallback {
        boolean sent;
        boolean notSent;

        @Override
        public void onSuccess() {
            sent = true;
        }

        @Override
        public void onError() {
            notSent = true;
        }
    }

    /** The alert dialog of camera CAM1, shown over the E911 screen, answering to answers. */
    private E911DialogFragment alertDialog(Answers answers) {
        // The host screen goes through open(), so it is destroyed after the test like the others.
        // The dialog gets uid "CAM1" in its arguments and reports to answers.
        EmergencyResponseActivity host = open(EmergencyResponseActivity.class, null);
        Bundle arguments = new Bundle();
        arguments.putString("uid", "CAM1");
        E911DialogFragment dialog = E911DialogFragment.Companion.obtain().withArguments(arguments).withResultListener(answers);
        dialog.show(host.getSupportFragmentManager());
        return dialog;
    }

    private static List<CloudServer.Request> requests(String path) {
        // Collects the POST requests to exactly this path from everything SERVER has received, in
        // the order they arrived. An empty list means none was sent.
        List<CloudServer.Request> found = new ArrayList<>();
        for (CloudServer.Request request : SERVER.received()) {
            if (request.path.equals(path) && request.method.equals("POST")) {
                found.add(request);
            }
        }
        return found;
    }

    private static Intent nextStarted(Activity from, Class<?> screen) throws InterruptedException {
        Intent[] next = new Intent[1];
        // Polls until the activity has started something. Robolectric's getNextStartedActivity
        // removes the intent it returns, so each call to this helper consumes one started intent.
        idleUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertNotNull("nothing started " + screen.getSimpleName(), next[0]);
        // Checks the started intent targets the expected screen by comparing class names.
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    private static RecyclerView laidOut(RecyclerView view) {
        // Measures at an exact 1080-pixel width and at most 4000 pixels high, then lays out at the
        // measured height. A RecyclerView only creates and binds child rows during layout, so
        // until this runs getChildCount and findViewById see no rows.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
        return view;
    }

    /**
     * Finds the first row whose tvDeviceName equals name, skipping rows without that view, and
     * throws an AssertionError naming the device if there is none.
     */
    private static View rowNamed(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView nameView = list.getChildAt(i).findViewById(R.id.tvDeviceName);
            if (nameView != null && name.contentEquals(nameView.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static List<String> names(RecyclerView devices) {
        // Collects each row's device name in row order, skipping children that have no
        // tvDeviceName.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < devices.getChildCount(); i++) {
            TextView name = devices.getChildAt(i).findViewById(R.id.tvDeviceName);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }
}
