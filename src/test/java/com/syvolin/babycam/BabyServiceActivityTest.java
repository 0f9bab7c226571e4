/*
 * Opens BabyServiceActivity under Robolectric for a freshly signed-in user with a baby camera and
 * checks its tabs, pages and service header. The first test stores two babies, a service end time
 * and a storage value on the server, then walks the tabs: one page per baby and an add tab that
 * starts BabyInfoEditActivity for a new baby. The second test sets no service and expects the
 * expired view. nameOnPage reads a page's name from the resumed BabyDetailFragment whose baby_id
 * argument matches the position.
 */
package com.syvolin.babycam;

import static com.dorvania.yicamera.LocalCloudApplication.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.syvolin.babycam.mybaby.BabyDetailFragment;
import com.syvolin.babycam.view.BabyTabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.BabyInfoArea;

@RunWith(RobolectricTestRunner.class)
public class BabyServiceActivityTest {

    @After
    public void closeScreens() {
        BabyTestScreens.closeAll();
    }

    /**
     * Adds the baby through the user's manager and blocks until that is done, so the baby exists
     * before the screen opens.
     */
    private static void addBaby(String userId, String name) {
        BabyInfo baby = new BabyInfo();
        baby.setNickName(name);
        baby.setUserId(userId);
        BabyInfoManager.Companion.instance(userId).addBaby(baby).blockingGet();
    }

    /** The name the page at position shows, "" while it has none. */
    private static String nameOnPage(FragmentActivity activity, int position) {
        // A page counts only when its fragment is resumed and has a view, and position is matched
        // to baby_id position + 1.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BabyDetailFragment && fragment.isResumed() && fragment.getView() != null
                    && fragment.getArguments().getLong("baby_id") == position + 1) {
                return ((TextView) fragment.getView().findViewById(R.id.tvBabyName)).getText().toString();
            }
        }
        return "";
    }

    @Test
    public void theTabsOpenWithEachBabysDataAndTheServiceAndStorage() throws Exception {
        String userId = BabyTestScreens.signInWithBabyCamera("CAM1");
        addBaby(userId, "Lily");
        addBaby(userId, "Tom");
        long day = 24L * 3600 * 1000;
        // The service ends ten and a half days from now, and the header expects 10, so the half
        // day is not counted.
        BabyInfoArea.setBabyService(userId, BabyServiceStatus.SERVICE_AVAILABLE, System.currentTimeMillis() + 10 * day + day / 2);
        // The volume text below expects "1.50" from this value, which is 1.5 × 1024 × 1024 × 1024.
        BabyInfoArea.setDiaryStorage(userId, 1610612736L);

        BabyServiceActivity activity = BabyTestScreens.open(BabyServiceActivity.class, new Intent());
        BabyTabLayout tabs = activity.findViewById(R.id.baby_tabs);
        ViewPager pages = activity.findViewById(R.id.baby_pages);
        // There are three tabs, one per baby plus the add tab, and the first page must show Lily.
        idleUntil(() -> tabs.getTabCount() == 3 && nameOnPage(activity, 0).equals("Lily"));

        assertEquals("Lily", nameOnPage(activity, 0));
        assertEquals("add_baby", tabs.getTabAt(2).getTag());
        // Clicking the second tab's view moves the pager to item 1, Tom's page.
        tabs.getTabAt(1).getView().performClick();
        idleUntil(() -> nameOnPage(activity, 1).equals("Tom"));
        assertEquals(1, pages.getCurrentItem());
        assertEquals("Tom", nameOnPage(activity, 1));

        // the storage view shows from the start; its text comes with the storage's answer
        idleUntil(() -> ((TextView) activity.findViewById(R.id.volume_detail)).length() > 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.service_active).getVisibility());
        assertEquals(activity.getString(R.string.baby_service_head_content_subscribe, 10),
                ((TextView) activity.findViewById(R.id.service_des)).getText().toString());
        assertEquals(activity.getString(R.string.baby_service_head_content_subscribe_storage, "1.50", 5),
                ((TextView) activity.findViewById(R.id.volume_detail)).getText().toString());

        // The add tab starts the editor with BABYID_NOTSET, and getNextStartedActivity returns the
        // intent that the click started.
        tabs.getTabAt(2).getView().performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BabyInfoEditActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(BabyInfo.getBABYID_NOTSET(), started.getLongExtra("baby_id", 0));
    }

    @Test
    public void withoutTheServiceAnOnlineBabyCameraShowsItExpired() throws Exception {
        // No service is set for this fresh user.
        BabyTestScreens.signInWithBabyCamera("CAM1");
        Activity activity = BabyTestScreens.open(BabyServiceActivity.class, new Intent());

        // The expired view appears once the service answer has been handled, and the active view
        // stays gone.
        idleUntil(() -> activity.findViewById(R.id.service_expired).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.service_expired).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.service_active).getVisibility());
    }
}
