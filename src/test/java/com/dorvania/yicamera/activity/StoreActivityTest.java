/*
 * Opens the store signed in, with one item added to HomeHubsArea. It waits for the list to fill
 * asynchronously, checks the item count is exactly one, and checks that the back button finishes
 * the activity.
 */
package com.dorvania.yicamera.activity;

import static com.dorvania.yicamera.LocalCloudApplication.SERVER;
import static com.dorvania.yicamera.LocalCloudApplication.idleUntil;
import static com.dorvania.yicamera.LocalCloudApplication.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.HomeHubsArea;

@RunWith(RobolectricTestRunner.class)
public class StoreActivityTest {
    @Test
    public void theStoreOpensWithItsListAndItsBackButtonClosesIt() throws Exception {
        SERVER.addAccount("ann@example.com", "pw", "10001", "tok-1", "secret-1");
        HomeHubsArea.addStoreItem("7", "Outdoor camera", "", "https://shop.example.com/outdoor");
        signIn("ann@example.com", "pw");

        StoreActivity activity = Robolectric.buildActivity(StoreActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.store_rv);
        // The list fills only after the store fetch returns, so reading the count right after
        // setup could still see zero.
        idleUntil(() -> list.getAdapter().getItemCount() > 0);

        assertEquals(1, list.getAdapter().getItemCount());
        activity.findViewById(R.id.back_iv).performClick();
        // isFinishing is true as soon as finish() has been called, so no idling is needed after
        // the click.
        assertTrue(activity.isFinishing());
    }
}
