/*
 * Seeds a device WARN1 nicknamed Porch and fetches it so the dialog can look the nickname up by
 * uid. It then shows DeviceWarningFragment with a WarnMode argument. The detail text is compared
 * with the motion notification string built from the same resource and time formatter. Tapping
 * close must report true to the listener.
 */
package com.dorvania.yicamera.fragment;

import static com.dorvania.yicamera.LocalCloudApplication.SERVER;
import static com.dorvania.yicamera.LocalCloudApplication.idleUntil;
import static com.dorvania.yicamera.LocalCloudApplication.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.bean.WarnMode;
import com.dorvania.yicamera.db.DeviceManager;
import com.dorvania.yicamera.util.TimeUtil;
import com.syvolin.base.ui.BaseActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The home-security warning dialog: it tells which camera raised the warning and when, and
 * stopping the alarm closes the warnings and tells its listener.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceWarningFragmentTest {
    @Test
    public void showsTheWarningAndStopsTheAlarm() throws Exception {
        SERVER.addAccount("ann@example.com", "pw", "10001", "tok-1", "secret-1");
        // The device is seeded without a configName.
        SERVER.addDevice("10001", new JSONObject().put("uid", "WARN1").put("nickName", "Porch").put("password", "secret"));
        signIn("ann@example.com", "pw");
        DeviceManager.getInstance().fetchMyDevices().blockingFirst();
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();

        DeviceWarningFragment dialog = new DeviceWarningFragment();
        Bundle args = new Bundle();
        // The WarnMode reaches the dialog serialized in its arguments under WARNMODE_INFO; for
        // this type, the expected text below is the motion message.
        args.putSerializable("WARNMODE_INFO", new WarnMode("WARN1", 1025, 1_700_000_000_000L));
        dialog.setArguments(args);
        List<Boolean> closed = new ArrayList<>();
        dialog.setDeviceWarningListener(new DeviceWarningFragment.DeviceWarningListener() {
            @Override
            public void onClose(boolean alertClose) {
                closed.add(alertClose);
            }

            @Override
            public void onDisarm() {
            }
        });
        dialog.show(host.getSupportFragmentManager());
        // Idled so the dialog is created and its views exist before the lookups.
        shadowOf(Looper.getMainLooper()).idle();
        TextView detail = dialog.getDialog().findViewById(R.id.tvAlertDetail);
        // The expected text uses the same resource and TimeUtil formatter, so the check does not
        // depend on locale or time zone.
        assertEquals(host.getString(R.string.notification_n30_motion, "Porch", TimeUtil.formatTimestamp(1_700_000_000_000L)),
                detail.getText().toString());

        dialog.getDialog().findViewById(R.id.tvAlertClose).performClick();
        // Closing through tvAlertClose reports alertClose as true.
        idleUntil(() -> !closed.isEmpty());
        assertTrue(closed.get(0));
    }
}
