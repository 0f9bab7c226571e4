package com.syvolin.cloud.newCloud.bean;

/**
 * One camera in PayResultActivity's device list. boundState is 0 (no service), 1 (bound to a
 * service, ending at endTime) or 2 (checked for binding in multi-select mode); wasBound() tells
 * whether the camera was bound before it was checked, so unchecking can restore 0 or 1.
 */
public class DeviceSelectItem {
    private String nickname;
    private String did;
    private int batteryLevel;
    private int boundState;
    private boolean bound;
    private boolean selectable;
    private boolean checked;
    private long endTime;
    private int subtype;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public int getBoundState() {
        return boundState;
    }

    /** States 0 and 1 are also remembered as the state before checking (wasBound). */
    public void setBoundState(int boundState) {
        if (boundState != 2) {
            bound = boundState == 1;
        }
        this.boundState = boundState;
    }

    public boolean wasBound() {
        return bound;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getSubtype() {
        return subtype;
    }

    public void setSubtype(int subtype) {
        this.subtype = subtype;
    }
}
