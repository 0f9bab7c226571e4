/*
 * Follows the Me tab's discover grids to the smart services list, then through the ONVIF service's
 * camera list to that camera's ONVIF settings. The account has one camera, CAM1, flagged
 * isSupportSmartService and loaded into DeviceManager before MainActivity is built. Each
 * RecyclerView is measured and laid out before its rows are read or tapped. Each step checks the
 * intent recorded on the shadow of the screen before it.
 */
package com.dorvania.yicamera.activity.smartservice;

import static com.dorvania.yicamera.LocalCloudApplication.SERVER;
import static com.dorvania.yicamera.LocalCloudApplication.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.activity.camera.setting.OnvifSettingActivity;
import com.dorvania.yicamera.db.DeviceManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The smart services list, opened from the main screen's Me tab (its discover
 * grid), opens a service's camera list (DeviceListActivity), which lists the account's cameras and
 * opens the service's screen for one that supports it.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartServiceActivityTest {

    /**
     * Robolectric lays out nothing by itself, so measuring and laying out give the list its view
     * holders; a row that isn't laid out has no holder and the click would throw.
     */
    private static void tap(RecyclerView list, int row) {
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
    }

    @Test
    public void aServiceOpensItsCameraListAndACameraItsScreen() throws Exception {
        SERVER.addAccount("ann@example.com", "pw", "10001", "tok-1", "secret-1");
        SERVER.addDevice("10001", new JSONObject().put("uid", "CAM1").put("nickName", "Porch")
                .put("model", "y25").put("password", "secret").put("isSupportSmartService", true));
        signIn("ann@example.com", "pw");
        DeviceManager.getInstance().fetchMyDevices().blockingFirst();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rbMyTab).performClick();
        // Runs the work the tab switch posted, so the discover grids are filled before they are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // Pops every intent recorded so far, so the next read returns the tap's own start.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the main screen opened at its start
        }
        // the other grid names each entry for the screen it opens
        RecyclerView others = main.findViewById(R.id.discover_rv_other);
        others.measure(1080, 1920);
        others.layout(0, 0, 1080, 1920);
        TextView share = others.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_desc_tv);
        assertEquals("Share management", share.getText().toString());
        tap(main.findViewById(R.id.discover_rv_smart), 1); // smart services
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(SmartServiceActivity.class.getName(), opened.getComponent().getClassName());

        SmartServiceActivity services = Robolectric.buildActivity(SmartServiceActivity.class, opened).setup().get();
        RecyclerView rows = services.findViewById(R.id.rvSmartService);
        // Five service rows are listed; tapping row 3 must pass 3 as INTENT_SMART_SERVICE_TYPE.
        assertEquals(5, rows.getAdapter().getItemCount());
        tap(rows, 3); // ONVIF
        Intent list = shadowOf(services).getNextStartedActivity();
        assertEquals(DeviceListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(3, list.getIntExtra("INTENT_SMART_SERVICE_TYPE", -1));

        DeviceListActivity cameras = Robolectric.buildActivity(DeviceListActivity.class, list).setup().get();
        RecyclerView devices = cameras.findViewById(R.id.rvSmartService);
        // CAM1 is the one row, and tapping it passes its uid to the ONVIF settings.
        assertEquals(1, devices.getAdapter().getItemCount());
        tap(devices, 0);
        Intent onvif = shadowOf(cameras).getNextStartedActivity();
        assertEquals(OnvifSettingActivity.class.getName(), onvif.getComponent().getClassName());
        assertEquals("CAM1", onvif.getStringExtra("uid"));
    }
}
