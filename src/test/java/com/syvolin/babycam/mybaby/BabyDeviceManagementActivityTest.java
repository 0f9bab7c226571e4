package com.syvolin.babycam.mybaby;

import static com.dorvania.yicamera.LocalCloudApplication.SERVER;
import static com.dorvania.yicamera.LocalCloudApplication.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvolin.babycam.BabyInfo;
import com.syvolin.babycam.BabyInfoManager;
import com.syvolin.babycam.BabyTestScreens;
import com.syvolin.babycam.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import standin.cloud.BabyInfoArea;

@RunWith(RobolectricTestRunner.class)
public class BabyDeviceManagementActivityTest {

    @After
    public void closeScreens() {
        BabyTestScreens.closeAll();
    }

    /**
     * Blocks until the manager returns the new baby's id, which the screen later receives through
     * the "baby_id" extra.
     */
    private static long addBaby(String userId, String name) {
        BabyInfo baby = new BabyInfo();
        baby.setNickName(name);
        baby.setUserId(userId);
        return BabyInfoManager.Companion.instance(userId).addBaby(baby).blockingGet();
    }

    /**
     * Waits until the available or the bound list holds a row, so the caller's first count or
     * click does not race the list load.
     */
    private static Activity openFor(long babyId) throws InterruptedException {
        Activity activity = BabyTestScreens.open(BabyDeviceManagementActivity.class, new Intent().putExtra("baby_id", babyId));
        idleUntil(() -> count(activity, R.id.rvAvailableDevices) + count(activity, R.id.rvBindedDevices) > 0);
        return activity;
    }

    /**
     * Counts the adapter's items, not laid-out children, so rows that have not been drawn still
     * count.
     */
    private static int count(Activity activity, int list) {
        RecyclerView view = activity.findViewById(list);
        return view.getAdapter().getItemCount();
    }

    /** Clicks the action of the list's first row (laid out first). */
    private static void clickFirstAction(Activity activity, int list) {
        RecyclerView view = activity.findViewById(list);
        // A RecyclerView has no child views until it is measured and laid out; a 1000 by 1000
        // layout creates the first row so getChildAt(0) is not null.
        view.measure(0, 0);
        view.layout(0, 0, 1000, 1000);
        TextView action = view.getChildAt(0).findViewById(R.id.btnDeviceAction);
        action.performClick();
    }

    /**
     * Binding answers the dialog with true and unbinding with false; after each step the camera
     * moves between the two lists, both on screen and in the cloud.
     */
    @Test
    public void aCameraIsBoundToTheBabyAndUnbound() throws Exception {
        String userId = BabyTestScreens.signInWithBabyCamera("CAM1");
        long lily = addBaby(userId, "Lily");
        Activity activity = openFor(lily);
        assertEquals(1, count(activity, R.id.rvAvailableDevices));

        clickFirstAction(activity, R.id.rvAvailableDevices);
        BabyTestScreens.clickDialogButton((BabyDeviceManagementActivity) activity, true);
        idleUntil(() -> count(activity, R.id.rvBindedDevices) == 1);

        // The cloud now records exactly CAM1 for Lily.
        assertEquals(Collections.singleton("CAM1"), BabyInfoArea.camerasOf(lily));
        assertEquals(0, count(activity, R.id.rvAvailableDevices));

        clickFirstAction(activity, R.id.rvBindedDevices);
        BabyTestScreens.clickDialogButton((BabyDeviceManagementActivity) activity, false);
        idleUntil(() -> count(activity, R.id.rvAvailableDevices) == 1);

        assertTrue(BabyInfoArea.camerasOf(lily).isEmpty());
        assertEquals(0, count(activity, R.id.rvBindedDevices));
    }

    /**
     * Tom is bound to CAM1 through the manager before the screen opens. openFor is not used here
     * because its wait only counts the available and bound lists, which stay empty for Lily.
     */
    @Test
    public void aCameraWatchingAnotherBabyIsListedApart() throws Exception {
        String userId = BabyTestScreens.signInWithBabyCamera("CAM1");
        long lily = addBaby(userId, "Lily");
        long tom = addBaby(userId, "Tom");
        BabyInfoManager manager = BabyInfoManager.Companion.instance(userId);
        assertTrue(manager.bindBabyIdToDevice(tom, "CAM1").blockingGet());

        Activity activity = BabyTestScreens.open(BabyDeviceManagementActivity.class, new Intent().putExtra("baby_id", lily));
        idleUntil(() -> count(activity, R.id.rvOtherDevices) == 1);

        assertEquals(0, count(activity, R.id.rvAvailableDevices));
        assertEquals(0, count(activity, R.id.rvBindedDevices));
    }

    @Test
    public void aFailedBindLeavesTheCameraAvailableAndSaysSo() throws Exception {
        String userId = BabyTestScreens.signInWithBabyCamera("CAM1");
        long lily = addBaby(userId, "Lily");
        Activity activity = openFor(lily);
        // Arms the failure only after the screen has loaded, so just the bind request gets the 500
        // and the list load does not.
        SERVER.failNext("/bs/v8/baby/equipment/bind", 500);

        clickFirstAction(activity, R.id.rvAvailableDevices);
        BabyTestScreens.clickDialogButton((BabyDeviceManagementActivity) activity, true);
        idleUntil(() -> ShadowToast.getLatestToast() != null);

        // On a failed bind, the toast shows the bind-failed string, the cloud has no camera for
        // Lily, and the row stays in the available list.
        assertEquals(activity.getString(R.string.baby_service_device_management_bind_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(BabyInfoArea.camerasOf(lily).isEmpty());
        assertEquals(1, count(activity, R.id.rvAvailableDevices));
    }
}
