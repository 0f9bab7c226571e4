package com.dorvania.yicamera.bean;

/**
 * The signed-in user as UserManager keeps it. A user that never signed in has an empty userId.
 */
public class UserInfo {
    private String userId = "";
    /**
     * Signing key of the user's requests: CloudApi signs with token and tokenSecret joined by "&".
     */
    private String token = "";
    private String tokenSecret = "";
    /**
     * Whether this account's cameras connect over TNP. Some models use TNP whatever this says.
     */
    private boolean tnpEnabled;
    /**
     * How the user signed in: 0 with a password, else the third-party platform's login type.
     */
    private int type;
    /**
     * The language the user's content (the store list) is asked for in, as the server gave it.
     */
    private int language;
    /**
     * The name the user is shown by (the clip screen's default author name), as the server gave it.
     */
    private String name = "";
    /**
     * Whether the user has the paid alert service (longer alert videos, finer alert frequency), as
     * the server gave it.
     */
    private boolean vip;
    /**
     * Whether the user's alert frequency is set in minutes (AlertSwitchInfo.frequencyInterval)
     * rather than as a level, as the server gave it.
     */
    private boolean minuteFrequency;
    /**
     * The e-mail or phone the user signs in with, as the server gave it.
     */
    private String account = "";
    /**
     * The user's first and last name, shown together as the nickname on the "Me" tab.
     */
    private String userFirstName = "";
    private String userLastName = "";
    /**
     * Whether the user's account is on the new platform, where a timelapse is a task of the cloud
     * (TimelapsedSettingFragment), as the server gave it.
     */
    private boolean newPlatform;

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getAccountName() {
        return account;
    }

    public String getUserFirstName() {
        return userFirstName;
    }

    public void setUserFirstName(String userFirstName) {
        this.userFirstName = userFirstName;
    }

    public String getUserLastName() {
        return userLastName;
    }

    public void setUserLastName(String userLastName) {
        this.userLastName = userLastName;
    }

    public String getToken() {
        return token;
    }

    public String getTokenSecret() {
        return tokenSecret;
    }

    public boolean isTnpEnabled() {
        return tnpEnabled;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getLanguage() {
        return language;
    }

    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public boolean supportsMinuteFrequency() {
        return minuteFrequency;
    }

    public boolean isNewPlatform() {
        return newPlatform;
    }

    /** The address of the user's picture, as the server gave it ("" when none). */
    private String userIcon = "";
    /** How the account was made, as the server gave it ("20": a third-party sign-in). */
    private String userType = "";
    /** How many cameras the account holds, as the server gave it. */
    private String cameraCount = "";
    /** "1" when the user takes the app's e-mails, "0" when not. */
    private String receiveEmail = "";

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public String getUserType() {
        return userType;
    }

    public String getCameraCount() {
        return cameraCount;
    }

    public void setCameraCount(String cameraCount) {
        this.cameraCount = cameraCount;
    }

    public boolean isReceiveEmail() {
        return "1".equals(receiveEmail);
    }

    public void setReceiveEmail(String receiveEmail) {
        this.receiveEmail = receiveEmail;
    }

    /** Whether this is a signed-in user (one with a userId). */
    public boolean isLoggedIn() {
        return userId != null && !userId.isEmpty();
    }

    /** The same as isLoggedIn. */
    public boolean isLogin() {
        return isLoggedIn();
    }

    /** The user's id, as the region report names it. */
    public String getUid() {
        return userId;
    }

    /** A member (paying) user: isVip. */
    public boolean isMember() {
        return isVip();
    }
}
