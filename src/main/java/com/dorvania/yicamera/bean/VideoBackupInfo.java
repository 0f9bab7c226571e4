package com.dorvania.yicamera.bean;

import com.tutk.IOTC.AVIOCTRLDEFs;

/**
 * A camera's backup of its SD-card video to a disk on the router (disk 0) or a mobile disk on it
 * (disk 1), as the camera (applyResponse) or the server's backup info (the keys of the same
 * names) report it. Disk sizes are in MiB; the flags are 1 for on.
 */
public class VideoBackupInfo {
    /** 1 when the camera has an SD card to back up from. */
    public int sdCardStatus;
    /** Not 0 when the camera sees a router it can back up to. */
    public int routerStatus;
    public int backupEnable;
    public int resolution;
    public int backupPeriod;
    public int backupDisk;
    public long routerDiskTotal;
    public long routerDiskFree;
    public long mobileDiskTotal;
    public long mobileDiskFree;

    public void applyResponse(AVIOCTRLDEFs.SMsAVIoctrlVideoBackupGetResp resp) {
        sdCardStatus = resp.sdCardStatus;
        routerStatus = resp.routerStatus;
        backupEnable = resp.backupEnable;
        resolution = resp.resolution;
        backupPeriod = resp.backupPeriod;
        backupDisk = resp.backupDisk;
        routerDiskTotal = resp.routerDiskTotal;
        routerDiskFree = resp.routerDiskFree;
        mobileDiskTotal = resp.mobileDiskTotal;
        mobileDiskFree = resp.mobileDiskFree;
    }

    @Override
    public String toString() {
        return "VideoBackupInfo{sd=" + sdCardStatus + ", router=" + routerStatus + ", enable=" + backupEnable
                + ", resolution=" + resolution + ", period=" + backupPeriod + ", disk=" + backupDisk
                + ", routerDisk=" + routerDiskFree + "/" + routerDiskTotal
                + ", mobileDisk=" + mobileDiskFree + "/" + mobileDiskTotal + "}";
    }
}
