package com.syvolin.cloud.e911;

import static com.dorvania.yicamera.LocalCloudApplication.SERVER;
import static com.dorvania.yicamera.LocalCloudApplication.idleUntil;
import static com.dorvania.yicamera.LocalCloudApplication.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.db.DeviceManager;
import com.syvolin.cloud.R;
import com.syvolin.cloud.e911.activity.EmergencyResponseActivity;
import com.syvolin.cloud.e911.activity.EnterAddressActivity;
import com.syvolin.cloud.e911.activity.SelectDeviceActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class E911ScreensTest {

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
        EmergencyResponseActivity list = Robolectric.buildActivity(EmergencyResponseActivity.class).setup().get();
        RecyclerView addresses = list.findViewById(R.id.rvAddressList);
        laidOut(addresses).findViewById(R.id.ivAddAddress).performClick();
        Intent enter = nextStarted(list, EnterAddressActivity.class);

        EnterAddressActivity form = Robolectric.buildActivity(EnterAddressActivity.class, enter).setup().get();
        type(form, R.id.etAddress1, "1 Main St");
        type(form, R.id.etState, "il");
        type(form, R.id.etZip, "62701");
        form.findViewById(R.id.tvSaveAddress).performClick();
        assertEquals(form.getString(R.string.input_fill_tip), ShadowToast.getTextOfLatestToast());
        assertEquals(0, requests("/users/address/add").size());

        type(form, R.id.etCity, "Springfield");
        form.findViewById(R.id.tvSaveAddress).performClick();
        idleUntil(form::isFinishing);
        assertEquals("IL", requests("/users/address/add").get(0).params.get("state"));

        // The saved address comes back to the list, which opens the device choice for it.
        Intent select = nextStarted(list, SelectDeviceActivity.class);
        SelectDeviceActivity picker = Robolectric.buildActivity(SelectDeviceActivity.class, select).setup().get();
        rowNamed(laidOut(picker.findViewById(R.id.rvSelectDevice)), "Porch").performClick();
        picker.findViewById(R.id.tvSaveDevice).performClick();
        idleUntil(picker::isFinishing);
        CloudServer.Request saved = requests("/users/address/devices").get(0);
        assertEquals("CAM1,", saved.params.get("insertUids"));
        assertEquals(String.valueOf(select.getIntExtra("GOOGLE_ADDRESS", 0)), saved.params.get("addressId"));

        EmergencyResponseActivity again = Robolectric.buildActivity(EmergencyResponseActivity.class).setup().get();
        RecyclerView listed = again.findViewById(R.id.rvAddressList);
        idleUntil(() -> laidOut(listed).getChildCount() > 1);
        View row = listed.getChildAt(1);
        assertEquals("1 Main St\nSpringfield, IL 62701", ((TextView) row.findViewById(R.id.tvAddress)).getText().toString());
        assertEquals(List.of("Porch"), names(laidOut(row.findViewById(R.id.rvServiceDevice))));
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static List<CloudServer.Request> requests(String path) {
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
        idleUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertNotNull("nothing started " + screen.getSimpleName(), next[0]);
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    private static RecyclerView laidOut(RecyclerView view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
        return view;
    }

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
