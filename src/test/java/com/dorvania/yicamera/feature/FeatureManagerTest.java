/*
 * Checks the per-model feature table. DeviceInfo objects that carry only a uid and configName
 * answer feature queries according to their model, product ids resolve to model names, and
 * FeatureManager answers named feature keys.
 */
package com.dorvania.yicamera.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorvania.yicamera.bean.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeatureManagerTest {

    /**
     * Only uid and configName are set, so each answer below depends on configName alone.
     */
    private static DeviceInfo device(String model) {
        DeviceInfo device = new DeviceInfo();
        device.uid = "UID-" + model;
        device.configName = model;
        return device;
    }

    @Test
    public void eachModelReportsTheFeaturesTheTableGivesIt() {
        DeviceInfo y25 = device("y25");
        assertTrue(y25.hasTimelapse());
        assertTrue(y25.hasCloud());
        assertFalse(y25.hasPreset());

        DeviceInfo h30 = device("h30");
        assertTrue(h30.hasPreset());
        assertTrue(h30.hasMotionCruise());
        assertFalse(h30.hasTimelapse());

        assertTrue(device("n20").isSensorDevice());
        // An unlisted model reports no cloud support.
        assertFalse(device("unknown-model").hasCloud());
    }

    @Test
    public void productIdsResolveToTheirModels() {
        assertEquals("h30", DeviceInfo.resolveModel("30", null));
        assertEquals("d201", DeviceInfo.resolveModel("53", null));
        // With a null second argument, product id 99 also resolves to y25.
        assertEquals("y25", DeviceInfo.resolveModel("99", null));
        // These queries name a feature key and pass no device.
        assertTrue(FeatureManager.getInstance().isSupported("cloudSupport"));
        assertFalse(FeatureManager.getInstance().isSupported("presetSupport"));
    }
}
