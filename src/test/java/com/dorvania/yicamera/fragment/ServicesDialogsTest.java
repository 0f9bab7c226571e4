/*
 * Shows two dialog fragments from a plain activity and checks their views. The upgrade dialog's
 * title, count text and bar are checked as progress is set. The rename dialog's preset names fill
 * the name field and are handed, with the device, to the save listener. host builds a fresh set-up
 * activity for each dialog, and each test idles the main looper after show so the dialog's view
 * exists before it is read.
 */
package com.dorvania.yicamera.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.bean.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The firmware upgrade's progress dialog and the W10 rename dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesDialogsTest {

    private static FragmentActivity host() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Dialogs shown from this host get an AppCompat light theme.
        host.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        return host;
    }

    @Test
    public void theUpgradeProgressIsShownToItsEndUnderItsTitle() {
        // Total of 100 with a title; the count text reads progress/total, starting at 0/100.
        CameraUpgradeProgressFragment dialog = CameraUpgradeProgressFragment.newInstanceWithTitle(100, "Upgrading");
        dialog.show(host().getSupportFragmentManager(), "upgrade");
        shadowOf(Looper.getMainLooper()).idle();
        View view = dialog.requireView();
        TextView progress = view.findViewById(R.id.tvProgress);
        assertEquals("Upgrading", ((TextView) view.findViewById(R.id.title)).getText().toString());
        assertEquals("0/100", progress.getText().toString());

        // Steps 0, 25, 50, 75 and 100; the last call leaves both the text and the bar at 100.
        for (int step = 0; step <= 100; step += 25) {
            dialog.setProgress(step);
        }
        assertEquals("100/100", progress.getText().toString());
        assertEquals(100, ((ProgressBar) view.findViewById(com.syvolin.cloud.R.id.progressBar)).getProgress());
    }

    @Test
    public void aPresetNameIsPickedAndSavedForTheDevice() {
        DeviceInfo device = new DeviceInfo();
        device.nickName = "Camera";
        // One-slot arrays let the lambda record what the listener received.
        String[] saved = new String[1];
        DeviceInfo[] savedFor = new DeviceInfo[1];
        W10RenameDialogFragment dialog = new W10RenameDialogFragment();
        dialog.setDevice(device);
        // The listener receives the dialog, the device and the name, and dismisses the dialog
        // itself.
        dialog.setOnNameSaveListener((fragment, which, name) -> {
            savedFor[0] = which;
            saved[0] = name;
            fragment.dismiss();
        });
        dialog.show(host().getSupportFragmentManager(), "rename");
        shadowOf(Looper.getMainLooper()).idle();
        View view = dialog.requireView();
        assertEquals("Camera", ((EditText) view.findViewById(R.id.edtNickName)).getText().toString());

        RecyclerView presets = view.findViewById(R.id.rvCameraNames);
        // Measured and laid out by hand so its rows exist as children. It is laid out again after
        // the click so the new selection is bound before being read.
        presets.measure(0, 0);
        presets.layout(0, 0, 1080, 1000);
        // Row 1 is the preset Bedroom; picking it copies the name into the field and marks only
        // that row selected.
        presets.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        presets.layout(0, 0, 1080, 1000);
        assertEquals("Bedroom", ((EditText) view.findViewById(R.id.edtNickName)).getText().toString());
        assertTrue(presets.getChildAt(1).findViewById(R.id.tvCameraName).isSelected());
        assertFalse(presets.getChildAt(0).findViewById(R.id.tvCameraName).isSelected());

        // Save passes the field's text and the same device object given to setDevice.
        view.findViewById(R.id.btnSave).performClick();
        assertEquals("Bedroom", saved[0]);
        assertSame(device, savedFor[0]);
    }
}
