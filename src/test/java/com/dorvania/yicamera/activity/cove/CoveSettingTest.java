package com.dorvania.yicamera.activity.cove;

import static com.dorvania.yicamera.LocalCloudApplication.SERVER;
import static com.dorvania.yicamera.LocalCloudApplication.idleUntil;
import static com.dorvania.yicamera.LocalCloudApplication.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.callback.CloudApi;
import com.dorvania.yicamera.db.DeviceManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.CloudServer;

/** The Cove alarm settings (which cameras alarm in stay and away modes) against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CoveSettingTest {
    @Before
    public void twoCameras() throws Exception {
        SERVER.addAccount("ann@example.com", "pw", "10001", "tok-1", "secret-1");
        SERVER.addDevice("10001", new JSONObject().put("uid", "CAM1").put("nickName", "Hall"));
        SERVER.addDevice("10001", new JSONObject().put("uid", "CAM2").put("nickName", "Yard"));
        assertEquals(CloudServer.OK, signIn("ann@example.com", "pw"));
        DeviceManager.getInstance().fetchMyDevices().blockingFirst();
    }

    private static JSONObject listed(String uid) throws Exception {
        JSONArray devices = CloudApi.getDeviceList().blockingFirst().getJSONArray("data");
        for (int i = 0; i < devices.length(); i++) {
            if (uid.equals(devices.getJSONObject(i).getString("uid"))) {
                return devices.getJSONObject(i);
            }
        }
        throw new AssertionError(uid);
    }

    private static android.view.View cell(CoveSettingActivity screen, int row, int id) {
        RecyclerView rows = screen.findViewById(R.id.recyclerView);
        rows.measure(1080, 1920);
        rows.layout(0, 0, 1080, 1920);
        return rows.findViewHolderForAdapterPosition(row).itemView.findViewById(id);
    }

    @Test
    public void theTickedModesAreSavedPerCamera() throws Exception {
        Intent intent = new Intent().putExtra("pref_key_enable_no_view", true);
        CoveSettingActivity screen = Robolectric.buildActivity(CoveSettingActivity.class, intent).setup().get();
        cell(screen, 0, R.id.ivStay).performClick();
        cell(screen, 1, R.id.ivAway).performClick();
        screen.findViewById(R.id.tvConfirm).performClick();
        idleUntil(screen::isFinishing);

        assertTrue(screen.isFinishing());
        assertTrue(listed("CAM1").getBoolean("stayEnabled"));
        assertFalse(listed("CAM1").getBoolean("awayEnabled"));
        assertFalse(listed("CAM2").getBoolean("stayEnabled"));
        assertTrue(listed("CAM2").getBoolean("awayEnabled"));
    }

    @Test
    public void withoutTheNoViewPreferenceNothingCanBeTickedOrSaved() throws Exception {
        CoveSettingActivity screen = Robolectric.buildActivity(CoveSettingActivity.class).setup().get();
        assertFalse(cell(screen, 0, R.id.ivStay).isEnabled());
        assertFalse(screen.findViewById(R.id.tvConfirm).isEnabled());
    }
}
