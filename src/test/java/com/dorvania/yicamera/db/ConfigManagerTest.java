/*
 * Checks how the app config from /v5/app/config reaches its readers. config builds a reply with
 * upgrade, user agreement and p2p resolution sections, taking the agreement page as a parameter so
 * that each fetch can be told apart. SERVER hands that reply out, and AdPathHelper exposes the
 * parsed sections. configRequests counts the recorded requests to the config path, so a test can
 * wait for a new request before looking at its outcome. The last two tests build AppConfig from
 * JSON directly to check the defaults for missing or malformed sections.
 */
package com.dorvania.yicamera.db;

import static com.dorvania.yicamera.LocalCloudApplication.SERVER;
import static com.dorvania.yicamera.LocalCloudApplication.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorvania.yicamera.config.AdPathHelper;
import com.dorvania.yicamera.config.AppConfig;
import com.dorvania.yicamera.config.DeviceState;
import com.dorvania.yicamera.config.UserAgreement;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {

    private static JSONObject config(String agreementPage) throws Exception {
        return new JSONObject()
                .put("androidUpgrate", new JSONObject().put("version", "2.1.0"))
                .put("userAgreement", new JSONObject()
                        .put("enabled", true)
                        .put("userAgreementUrl", agreementPage)
                        .put("privacyPolicyUrl", "https://pages.example.com/privacy.html")
                        .put("agreementUrl", agreementPage)
                        .put("privacyUrl", "https://pages.example.com/privacy.html")
                        .put("appName", "YI Home")
                        .put("serviceName", "YI Cloud"))
                .put("p2p_resolution", new JSONObject()
                        .put("peakRate", 40)
                        .put("normalRate", 10)
                        .put("peakPeriods", new JSONArray()
                                .put(new JSONObject().put("startTime", "19:00").put("endTime", "22:30"))));
    }

    private static int configRequests() {
        // Every recorded request to the path is counted; callers compare with a count taken
        // earlier, so only the difference matters.
        int count = 0;
        for (CloudServer.Request request : SERVER.received()) {
            if (request.path.equals("/v5/app/config")) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void theConfigTheCloudHoldsAtTheStartFillsTheSectionsTheirReadersRead() throws Exception {
        // The reply is set before waiting, because the startup fetch reads whatever SERVER holds
        // when its request arrives.
        SERVER.setAppConfig(config("https://pages.example.com/agreement.html"));

        // AntsApplication.onCreate brought ConfigManager up; its request leaves once the main
        // thread is free.
        idleUntil(() -> "https://pages.example.com/agreement.html".equals(AdPathHelper.getUserAgreement().userAgreementUrl));

        // As AgreementPolicyActivity, MainActivity and the login screen read it.
        UserAgreement agreement = AdPathHelper.getUserAgreement();
        assertTrue(agreement.enabled);
        assertEquals("https://pages.example.com/agreement.html", agreement.userAgreementUrl);
        assertEquals("https://pages.example.com/privacy.html", agreement.privacyPolicyUrl);
        assertEquals("https://pages.example.com/agreement.html", agreement.agreementUrl);
        assertEquals("https://pages.example.com/privacy.html", agreement.privacyUrl);
        assertEquals("YI Home", agreement.appName);
        assertEquals("YI Cloud", agreement.serviceName);
        // As CameraPlayerFragment reads it.
        DeviceState resolution = AdPathHelper.getP2pResolution();
        assertEquals(40, resolution.peakRate);
        assertEquals(10, resolution.normalRate);
        assertEquals(1, resolution.peakPeriods.size());
        assertEquals("19:00", resolution.peakPeriods.get(0).getStartTime());
        assertEquals("22:30", resolution.peakPeriods.get(0).getEndTime());
        // The upgrade section is reported as parsed after the fetch.
        assertTrue(AdPathHelper.getAppConfig().androidUpgrade.parsed);
    }

    @Test
    public void aFailedReplyKeepsTheConfigSoFar() throws Exception {
        SERVER.setAppConfig(config("https://pages.example.com/v1.html"));
        idleUntil(() -> "https://pages.example.com/v1.html".equals(AdPathHelper.getUserAgreement().userAgreementUrl));

        SERVER.setAppConfig(config("https://pages.example.com/v2.html"));
        // failNext fails only the next request to this path with 500, so this fetch fails and the
        // later one gets v2.
        SERVER.failNext("/v5/app/config", 500);
        // The count is taken before the fetch, so the wait below ends once this fetch's request is
        // recorded.
        int asked = configRequests();
        ConfigManager.getInstance().fetchAppConfig();
        idleUntil(() -> configRequests() > asked);
        // The failure is handed to the main thread; let it be handled.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The URL is still v1, so a failed fetch does not replace the config held so far.
        assertEquals("https://pages.example.com/v1.html", AdPathHelper.getUserAgreement().userAgreementUrl);

        ConfigManager.getInstance().fetchAppConfig();
        idleUntil(() -> "https://pages.example.com/v2.html".equals(AdPathHelper.getUserAgreement().userAgreementUrl));
        assertEquals("https://pages.example.com/v2.html", AdPathHelper.getUserAgreement().userAgreementUrl);
    }

    @Test
    public void aConfigWithoutTheSectionsGivesTheirDefaults() throws Exception {
        // A string in place of the userAgreement object and no other sections: each section
        // reports parsed false and zero or empty values.
        AppConfig config = new AppConfig(new JSONObject().put("userAgreement", "not an object"));

        assertFalse(config.userAgreement.parsed);
        assertFalse(config.userAgreement.enabled);
        assertFalse(config.p2pResolution.parsed);
        assertEquals(0, config.p2pResolution.peakRate);
        assertEquals(0, config.p2pResolution.normalRate);
        assertTrue(config.p2pResolution.peakPeriods.isEmpty());
        assertFalse(config.androidUpgrade.parsed);
    }

    @Test
    public void aSectionWithoutSomeKeysGivesTheirDefaults() throws Exception {
        AppConfig config = new AppConfig(new JSONObject()
                .put("userAgreement", new JSONObject().put("userAgreementUrl", "https://pages.example.com/a.html"))
                .put("p2p_resolution", new JSONObject().put("normalRate", 25)));

        // A section that is present but lacks keys is parsed, with enabled false, missing strings
        // empty, missing rates 0 and an empty period list.
        assertTrue(config.userAgreement.parsed);
        assertFalse(config.userAgreement.enabled);
        assertEquals("", config.userAgreement.privacyPolicyUrl);
        assertTrue(config.p2pResolution.parsed);
        assertEquals(25, config.p2pResolution.normalRate);
        assertEquals(0, config.p2pResolution.peakRate);
        assertTrue(config.p2pResolution.peakPeriods.isEmpty());
    }
}
