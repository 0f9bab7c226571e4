package com.dorvania.yicamera.kami_h5;

import static com.dorvania.yicamera.LocalCloudApplication.SERVER;
import static com.dorvania.yicamera.LocalCloudApplication.idleUntil;
import static com.dorvania.yicamera.LocalCloudApplication.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.MainActivity;

import com.dorvania.yicamera.db.DeviceManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.util.concurrent.atomic.AtomicReference;

import wendu.dsbridge.CompletionHandler;

/** The H5 page's calls on the JS bridge are answered by the app. */
@RunWith(RobolectricTestRunner.class)
public class KamiH5ActivityTest {
    private KamiH5Activity.JsBridge bridge;

    @Before
    public void openOnAHub() throws Exception {
        SERVER.addAccount("ann@example.com", "pw", "10001", "tok-1", "secret-1");
        SERVER.addDevice("10001", new JSONObject().put("uid", "HUB1").put("configName", "n10").put("nickName", "Hall hub")
                .put("subDeviceIds", "S1"));
        // The link is set on both sides: S1 names HUB1 as parentUid, and the hub lists S1 in
        // subDeviceIds.
        SERVER.addDevice("10001", new JSONObject().put("uid", "S1").put("did", "DS1").put("configName", "n20")
                .put("nickName", "Door").put("parentUid", "HUB1"));
        signIn("ann@example.com", "pw");
        // Blocking until the list loads lets the bridge's lookup by uid find S1 in DeviceManager.
        DeviceManager.getInstance().fetchMyDevices().blockingFirst();
        Intent intent = new Intent().putExtra(KamiH5Activity.Companion.getKeyDid(), "HUB1")
                .putExtra(KamiH5Activity.Companion.getKeyPage(), KamiH5Activity.Companion.getPageDeviceDetail());
        KamiH5Activity activity = Robolectric.buildActivity(KamiH5Activity.class, intent).setup().get();
        // JsBridge is an inner class, so it needs the activity instance to be created.
        bridge = activity.new JsBridge();
    }

    @Test
    public void thePageGetsASubDevicesInfoAndTheAnswerOfItsRequest() throws Exception {
        // The bridge answers with a JSON string: "name" carries the device's nickName and "did"
        // its did.
        JSONObject info = new JSONObject(bridge.queryDeviceInfoByUid("S1"));
        assertEquals("Door", info.getString("name"));
        assertEquals("DS1", info.getString("did"));

        AtomicReference<Object> answer = new AtomicReference<>();
        // The URL is relative and only the reply's statusCode and responseText are checked.
        bridge.onAjaxRequest(new JSONObject().put("url", "v2/device/list?page=1").put("method", "GET"), new CompletionHandler<Object>() {
            @Override
            public void complete(Object retValue) {
                answer.set(retValue);
            }

            @Override
            public void complete() {
            }

            @Override
            public void setProgressData(Object value) {
            }
        });
        // The request is answered asynchronously, so the main loop is idled until the handler has
        // stored the reply.
        idleUntil(() -> answer.get() != null);
        JSONObject reply = new JSONObject((String) answer.get());
        assertEquals(200, reply.getInt("statusCode"));
        // responseText holds the server's device list, so it contains the hub's uid.
        assertTrue(reply.get("responseText").toString().contains("HUB1"));
    }

    @Test
    public void theHomeTabsKitRowOpensItsPageFromTheAppsAssets() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.rvDeviceList);
        View[] door = new View[1];
        // Robolectric does not lay out the list by itself, so each round measures and lays it out
        // again; rows appear only after the device list has loaded.
        idleUntil(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 1080, 5000);
            for (int i = 0; i < list.getChildCount() && door[0] == null; i++) {
                // The loop condition stops at the first row whose subtree shows "Door".
                door[0] = showing(list.getChildAt(i), "Door") ? list.getChildAt(i) : null;
            }
            return door[0] != null;
        });
        door[0].performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(KamiH5Activity.class.getName(), opened.getComponent().getClassName());

        KamiH5Activity page = Robolectric.buildActivity(KamiH5Activity.class, opened).setup().get();
        ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.dWebview));
        String url = web.getLastLoadedUrl();
        assertEquals("file:///android_asset/kami_h5/index.html", url);
        // Stripping the asset prefix leaves "kami_h5/index.html"; a first byte above zero means
        // the stream is neither at its end (-1) nor starting with a zero byte.
        try (InputStream html = page.getAssets().open(url.substring("file:///android_asset/".length()))) {
            assertTrue(html.read() > 0);
        }
        // the page shows its device with window.dsbridge.queryDeviceInfoByUid(uid), uid being the one the row sent
        KamiH5Activity.JsBridge pageBridge = (KamiH5Activity.JsBridge) web.getJavascriptInterface("dsbridge");
        // The row sends its uid under the KeyDid extra, the same key setup uses for the hub.
        String uid = opened.getStringExtra(KamiH5Activity.Companion.getKeyDid());
        assertEquals("Door", new JSONObject(pageBridge.queryDeviceInfoByUid(uid)).getString("name"));
    }

    /**
     * Depth-first search that returns true when any TextView in the subtree shows exactly the
     * text; views that are neither TextView nor ViewGroup give false.
     */
    private static boolean showing(View view, String text) {
        if (view instanceof TextView) {
            return text.contentEquals(((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (showing(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
