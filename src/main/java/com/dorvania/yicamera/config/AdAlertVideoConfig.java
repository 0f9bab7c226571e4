/*
 * Keeps one process-wide list of per-device flags saying whether an ad alert video should be
 * shown. The first time a device is seen, through addDevice or shouldAlert, its flag is fixed from
 * its cloud service order, SD status and share type. Later calls reuse that entry, so changes to
 * those inputs only count after reset and a fresh instance.
 */
package com.dorvania.yicamera.config;

import com.dorvania.yicamera.bean.DeviceInfo;
import com.syvolin.base.bean.ServiceOrder;
import com.syvolin.cloud.newCloud.image.CloudRepository;
import com.syvolin.log.AntsLog;

import java.util.ArrayList;
import java.util.List;

public class AdAlertVideoConfig {
    private static AdAlertVideoConfig instance;

    static class DeviceAlertEntry {
        DeviceAlertEntry(DeviceInfo deviceInfo, boolean enabled) {
            this.deviceInfo = deviceInfo;
            this.enabled = enabled;
        }

        private DeviceInfo deviceInfo;

        public DeviceInfo getDeviceInfo() {
            return deviceInfo;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        private boolean enabled;
    }


    /**
     * Only the next getInstance builds a new list; callers still holding the old instance keep its
     * entries.
     */
    public static synchronized void reset() {
        if (instance != null) {
            instance = null;
        }
    }

    public static synchronized AdAlertVideoConfig getInstance() {
        if (instance == null) {
            instance = new AdAlertVideoConfig();
        }
        return instance;
    }
    private List<DeviceAlertEntry> entries = new ArrayList<>();

    private AdAlertVideoConfig() {
    }

    /**
     * Devices are matched by deviceId, so a repeat call returns early and keeps the first decision
     * even if the DeviceInfo fields have changed.
     */
    public void addDevice(DeviceInfo deviceInfo) {
        for(int i = 0; i < entries.size(); ++i) {
            if (entries.get(i).getDeviceInfo().deviceId.equals(deviceInfo.deviceId))
                return;
        }
        boolean cloudServicesState = false;
        // A missing service order counts the same as one that is not in service.
        ServiceOrder cloudInfo = CloudRepository.getInstance().getDeviceCloudInfo(deviceInfo.deviceId);
        if (cloudInfo != null && cloudInfo.isInService())
            cloudServicesState = true;

        AntsLog.d("AdAlertVideoConfig", "cloudServicesState=" + cloudServicesState + " mDeviceInfo.sdStatus=" + deviceInfo.sdStatus + " mDeviceInfo.shareType" + deviceInfo.shareType);
        // enabled only for unshared devices without an active cloud service and with a non-zero SD status
        if (!cloudServicesState && deviceInfo.sdStatus != 0 && deviceInfo.shareType == 0) {
            entries.add(new DeviceAlertEntry(deviceInfo, true));
        } else {
            entries.add(new DeviceAlertEntry(deviceInfo, false));
        }
    }

    /**
     * Has no effect on a device not yet added; a later addDevice would create a fresh entry judged
     * by the usual rule.
     */
    public void disableDevice(DeviceInfo deviceInfo) {
        for(int i = 0; i < entries.size(); ++i) {
            if (entries.get(i).getDeviceInfo().deviceId.equals(deviceInfo.deviceId)) {
                entries.get(i).setEnabled(false);
            }
        }
    }

    /**
     * Adds the device first, so the loop finds its entry and returns the stored flag.
     */
    public boolean shouldAlert(DeviceInfo deviceInfo) {
        addDevice(deviceInfo);
        for(int i = 0; i < entries.size(); ++i) {
            if (entries.get(i).getDeviceInfo().deviceId.equals(deviceInfo.deviceId)) {
                return entries.get(i).isEnabled();
            }
        }
        return false;
    }
}
