/*
 * Carries a device's firmware update state: whether an update exists and must be forced, the new
 * version and messages, and the progress and outcome of an over-the-air run. Seven fields map to
 * JSON keys through Gson annotations, and the rest default to empty or zero values. The Parcelable
 * pair writes and reads eighteen values in one fixed order, so the object can pass between Android
 * components.
 */
package com.syvolin.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class DeviceUpdateInfo implements Parcelable {
    /**
     * Reads the fields in exactly the order writeToParcel writes them. A parcel carries no field
     * names, so any mismatch shifts every later value into the wrong field.
     */
    public static final Parcelable.Creator<DeviceUpdateInfo> CREATOR = new Parcelable.Creator<DeviceUpdateInfo>() {
        @Override // android.os.Parcelable.Creator
        public DeviceUpdateInfo createFromParcel(Parcel parcel) {
            DeviceUpdateInfo deviceUpdateInfo = new DeviceUpdateInfo();
            // Booleans travel as ints, and only 1 reads back as true, which matches the 1 or 0 the
            // writer emits.
            deviceUpdateInfo.needUpdate = parcel.readInt() == 1;
            deviceUpdateInfo.forceUpdate = parcel.readInt() == 1;
            deviceUpdateInfo.version = parcel.readString();
            deviceUpdateInfo.message = parcel.readString();
            deviceUpdateInfo.multiMessage = parcel.readString();
            deviceUpdateInfo.downloadPath = parcel.readString();
            deviceUpdateInfo.updating = parcel.readInt() == 1;
            deviceUpdateInfo.otaProgress = parcel.readInt();
            deviceUpdateInfo.otaStatus = parcel.readString();
            deviceUpdateInfo.otaFailedCode = parcel.readInt();
            deviceUpdateInfo.otaFailedReason = parcel.readString();
            deviceUpdateInfo.sname = parcel.readString();
            deviceUpdateInfo.protocol = parcel.readString();
            deviceUpdateInfo.currentVersion = parcel.readString();
            deviceUpdateInfo.preVersion = parcel.readString();
            deviceUpdateInfo.supportRecover = parcel.readInt() == 1;
            deviceUpdateInfo.silentUpgrade = parcel.readInt();
            // sdFlag comes last here even though it is declared first, because writeToParcel
            // writes it last.
            deviceUpdateInfo.sdFlag = parcel.readInt();
            return deviceUpdateInfo;
        }

        @Override // android.os.Parcelable.Creator
        public DeviceUpdateInfo[] newArray(int size) {
            return new DeviceUpdateInfo[size];
        }
    };
    /**
     * Has no initializer, so it is 0 until Gson or the parcel reader sets it.
     */
    @SerializedName("sdFlag")
    public int sdFlag;
    @SerializedName("needUpdate")
    public boolean needUpdate = false;
    @SerializedName("forceUpdate")
    public boolean forceUpdate = false;
    @SerializedName("version")
    public String version = "";
    @SerializedName("message")
    public String message = "";
    @SerializedName("multiMessage")
    public String multiMessage = "";
    @SerializedName("downloadPath")
    public String downloadPath = "";
    public boolean updating = false;
    /**
     * Starts at -1 rather than 0, and a parcel round trip keeps that value intact.
     */
    public int otaProgress = -1;
    public String otaStatus = "";
    public int otaFailedCode = 0;
    public String otaFailedReason = "";
    public String sname = "";
    public String protocol = "";
    public String currentVersion = "";
    public String preVersion = "";
    public boolean supportRecover = false;
    public int silentUpgrade = 0;

    @Override // android.os.Parcelable
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public String toString() {
        return "DeviceUpdateInfo, mNeedUpdate:" + this.needUpdate + ", mForceUpdate:" + this.forceUpdate + ", mNewVersion:" + this.version + ", mNewMessage:" + this.message + ", multiMessage:" + this.multiMessage + ", mDownloadPath:" + this.downloadPath + ", xUpdating:" + this.updating + ", xOtaProgress:" + this.otaProgress + ", xOtaStatus:" + this.otaStatus + ", xOtaFailedCode:" + this.otaFailedCode + ", xOtaFailedReason:" + this.otaFailedReason + ", nSname:" + this.sname + ", nProtocol:" + this.protocol + ", nCurrentVersion:" + this.currentVersion + ", nPreVersion:" + this.preVersion + ", nSupportRecover:" + this.supportRecover + ", nSilentUpgrade:" + this.silentUpgrade + ", sdFlag:" + this.sdFlag;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int flags) {
        // The write order is the contract with createFromParcel. Adding a field means adding a
        // write here and a read there at the same position.
        parcel.writeInt(this.needUpdate ? 1 : 0);
        parcel.writeInt(this.forceUpdate ? 1 : 0);
        parcel.writeString(this.version);
        parcel.writeString(this.message);
        parcel.writeString(this.multiMessage);
        parcel.writeString(this.downloadPath);
        parcel.writeInt(this.updating ? 1 : 0);
        parcel.writeInt(this.otaProgress);
        parcel.writeString(this.otaStatus);
        parcel.writeInt(this.otaFailedCode);
        parcel.writeString(this.otaFailedReason);
        parcel.writeString(this.sname);
        parcel.writeString(this.protocol);
        parcel.writeString(this.currentVersion);
        parcel.writeString(this.preVersion);
        parcel.writeInt(this.supportRecover ? 1 : 0);
        parcel.writeInt(this.silentUpgrade);
        parcel.writeInt(this.sdFlag);
    }
}
