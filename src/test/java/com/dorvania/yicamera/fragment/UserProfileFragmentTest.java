package com.dorvania.yicamera.fragment;

import static com.dorvania.yicamera.LocalCloudApplication.SERVER;
import static com.dorvania.yicamera.LocalCloudApplication.idleUntil;
import static com.dorvania.yicamera.LocalCloudApplication.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.activity.album.AlbumActivity;
import com.dorvania.yicamera.activity.smartservice.SmartServiceActivity;
import com.dorvania.yicamera.activity.user.UserSettingActivity;
import com.syvolin.cloud.newCloud.activity.InternationalPurchaseActivity;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.CloudServiceArea;
import standin.cloud.UserArea;

/**
 * The "Me" tab shows the signed-in user (the name the cloud holds) and opens the user settings and the album
 * (its discover grid's smart services: SmartServiceActivityTest); the cloud plans to buy
 * and to manage.
 */
@RunWith(RobolectricTestRunner.class)
public class UserProfileFragmentTest {

    @Test
    public void theMeTabShowsTheUserAndOpensItsScreens() throws Exception {
        // the cloud holds the account's name: the sign-in gives it, so the tab shows it at once
        SERVER.addAccount("ann@example.com", "pw", "10001", "tok-1", "secret-1");
        UserArea.setName("10001", "Ann", "Lee");
        signIn("ann@example.com", "pw");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        UserProfileFragment me = new UserProfileFragment();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, me).commitNow();
        assertEquals("Ann Lee", ((TextView) me.requireView().findViewById(R.id.tvUserNickname)).getText().toString());

        me.requireView().findViewById(R.id.llSetting).performClick();
        assertEquals(UserSettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        me.requireView().findViewById(R.id.llAlbum).performClick();
        assertEquals(AlbumActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The cloud plans open by ARouter's path, as the page of the plans to buy and to manage.
        me.requireView().findViewById(R.id.button_buy_plans).performClick();
        assertEquals(InternationalPurchaseActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        me.requireView().findViewById(R.id.button_manager_plans).performClick();
        assertEquals(InternationalPurchaseActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theMeTabCountsTheCamerasAndAnAccountInServiceHasTheSmartServices() throws Exception {
        SERVER.addAccount("cy@example.com", "pw", "10003", "tok-3", "secret-3");
        SERVER.addDevice("10003", new JSONObject().put("uid", "CAM1").put("nickName", "Porch"));
        SERVER.addDevice("10003", new JSONObject().put("uid", "CAM2").put("nickName", "Garden"));
        CloudServiceArea.of(SERVER).addService("10003", 7, 2, 30, "CAM1");
        signIn("cy@example.com", "pw");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rbMyTab).performClick();
        // the count is shown once the home tab's device list has loaded
        idleUntil(() -> main.findViewById(R.id.tvCameraCount) != null
                && "2".contentEquals(((TextView) main.findViewById(R.id.tvCameraCount)).getText()));
        assertEquals("2", ((TextView) main.findViewById(R.id.tvCameraCount)).getText().toString());

        SmartServiceActivity smart = Robolectric.buildActivity(SmartServiceActivity.class).setup().get();
        assertEquals(android.view.View.VISIBLE, smart.findViewById(R.id.ll_already_buy_smart).getVisibility());
        assertEquals(android.view.View.GONE, smart.findViewById(R.id.ll_no_buy_smart).getVisibility());
    }
}
