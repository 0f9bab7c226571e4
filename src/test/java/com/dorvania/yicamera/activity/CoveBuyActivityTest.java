/*
 * Drives the Cove purchase page under Robolectric by calling its JavaScript bridge directly, and
 * records every RefreshEvent2 posted on the shared EventBus. payAndCollect subscribes first, then
 * builds the page with its URL in the "path" extra. It invokes the bridge's payResult by
 * reflection and drains the main looper. It then checks that the page is finishing and returns the
 * events caught in between. The two tests differ only in the pay result passed: 0 must produce no
 * event, and 1 exactly one.
 */
package com.dorvania.yicamera.activity;

import static com.dorvania.yicamera.LocalCloudApplication.SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.syvolin.base.EventBus;
import com.syvolin.base.event.RefreshEvent2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

/**
 * The Cove purchase page: the page's pay result closes it, and only a paid one (non-zero) asks
 * the screens to refresh.
 */
@RunWith(RobolectricTestRunner.class)
public class CoveBuyActivityTest {

    private static List<Object> payAndCollect(int type) throws Exception {
        List<Object> refreshes = new ArrayList<>();
        // The subscription is made before the page exists, so an event posted during setup or by
        // payResult is caught and not lost.
        Disposable subscription = EventBus.getInstance().toObservable(RefreshEvent2.class).subscribe(refreshes::add);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CoveBuyActivity.class)
                .putExtra("path", SERVER.url() + "cove/buy");
        CoveBuyActivity page = Robolectric.buildActivity(CoveBuyActivity.class, intent).setup().get();
        assertEquals(SERVER.url() + "cove/buy", shadowOf(page.webView).getLastLoadedUrl());
        // The page registers its bridge under the JavaScript name "callback"; the shadow hands
        // back that registered object.
        Object bridge = shadowOf((WebView) page.webView).getJavascriptInterface("callback");
        // The method is looked up on the bridge's runtime class and opened with setAccessible, so
        // the call works whatever that class's visibility is.
        Method payResult = bridge.getClass().getDeclaredMethod("payResult", int.class);
        payResult.setAccessible(true);
        payResult.invoke(bridge, type);
        // Draining the looper runs work the bridge posts to the main thread, such as finishing and
        // posting the event, before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
        // Disposing ends collection here, so events from later tests never reach this list.
        subscription.dispose();
        return refreshes;
    }

    @Test
    public void anUnpaidPurchaseClosesThePageWithoutRefreshing() throws Exception {
        assertTrue(payAndCollect(0).isEmpty());
    }

    @Test
    public void aPaidPurchaseAsksTheScreensToRefresh() throws Exception {
        assertEquals(1, payAndCollect(1).size());
    }
}
