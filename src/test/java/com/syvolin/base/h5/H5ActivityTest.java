package com.syvolin.base.h5;

import static com.dorvania.yicamera.LocalCloudApplication.SERVER;
import static com.dorvania.yicamera.LocalCloudApplication.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class H5ActivityTest {

    @Test
    public void aPageOfTheCloudOpensWithTheSignedInUserHandedToIt() throws Exception {
        SERVER.addAccount("ann@example.com", "pw", "10001", "tok-1", "secret-1");
        signIn("ann@example.com", "pw");
        SERVER.serveFile("/h5/help.html", "text/html", "<html><title>Help</title></html>".getBytes(StandardCharsets.UTF_8));
        String url = SERVER.url() + "h5/help.html";

        H5Activity activity = Robolectric.buildActivity(H5Activity.class,
                new Intent(RuntimeEnvironment.getApplication(), H5Activity.class).putExtra("path", url)).setup().get();

        assertEquals(url, shadowOf(activity.getDWebView()).getLastLoadedUrl());
        // getUserInfo returns a JSON string, which is parsed here to read its fields.
        JSONObject user = new JSONObject(activity.new JsBridge().getUserInfo(""));
        assertEquals("10001", user.getString("userid"));
        assertEquals("secret-1", user.getString("tokensecret"));
        assertEquals(SERVER.url(), activity.httpEngine.getServerInfo().getServer().getUrl());

        // a link followed to another site gets no token from the page's bridge
        shadowOf(activity.getDWebView()).getWebViewClient().onPageStarted(activity.getDWebView(), "https://elsewhere.example/", null);
        assertFalse(new JSONObject(activity.new JsBridge().getUserInfo("")).has("token"));
    }
}
