/*
 * Checks the app-upgrade request against the local cloud SERVER. When SERVER holds a version for
 * this app's package, getUpgradeInfo emits it, and SERVER logs a request to /v2/app/version that
 * carries the current version as appCode. When no version is stored, the stream ends in an
 * OkHttpException whose code is CloudServer.NOT_FOUND. Both tests wait at most five seconds, so a
 * hang fails the test instead of blocking it.
 */
package com.syvolin.cloud.newCloud.image;

import static com.dorvania.yicamera.LocalCloudApplication.SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syvolin.base.http.okhttp.exception.OkHttpException;
import com.syvolin.cloud.newCloud.bean.AppUpgradeInfoBean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import io.reactivex.observers.TestObserver;

import standin.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class AppUpgradeApiTest {

    @Test
    public void theUpgradeInfoIsTheOneTheCloudOffersThisApp() throws Exception {
        // The version is stored under the package name of the test application, so only this app
        // is offered an upgrade.
        SERVER.setAppVersion(RuntimeEnvironment.getApplication().getPackageName(), new JSONObject()
                .put("versionCode", 30201).put("name", "3.2.1").put("content", "Fixes").put("status", 1));

        AppUpgradeInfoBean info = AppUpgradeApi.getInstance().getUpgradeInfo("3.2.0")
                .timeout(5, TimeUnit.SECONDS).blockingFirst();

        assertEquals(1, info.getStatus());
        boolean asked = false;
        for (CloudServer.Request request : SERVER.received()) {
            // Using |= keeps asked true once any received request matches, so the order and number
            // of other requests do not matter.
            asked |= request.path.equals("/v2/app/version") && "3.2.0".equals(request.params.get("appCode"));
        }
        assertTrue(asked);
    }

    @Test
    public void anAppTheCloudOffersNoVersionEndsInAnErrorWithTheRepliesCode() {
        TestObserver<AppUpgradeInfoBean> observer = AppUpgradeApi.getInstance().getUpgradeInfo("3.2.0").test();

        // awaitTerminalEvent returns false on timeout, which fails here before assertError looks
        // at an observer that has not finished.
        assertTrue(observer.awaitTerminalEvent(5, TimeUnit.SECONDS));
        observer.assertError(e -> e instanceof OkHttpException
                && ((OkHttpException) e).getCode() == CloudServer.NOT_FOUND);
    }
}
