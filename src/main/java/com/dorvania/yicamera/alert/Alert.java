package com.dorvania.yicamera.alert;

import android.content.Context;
import android.util.Pair;

import java.io.File;

/**
 * One row of the alert_info table. mid is the primary key and never null; the other strings may
 * be null. isMy is stored as 1 or 0 in the ismy column.
 */
public class Alert {
    private int category;
    private String userid;
    private String did;
    private long time;
    private int type;
    private int subtype;
    private String videoUrl;
    private String imageUrl;
    private long expireTime;
    private int clicked;
    private int deleted;
    private boolean isMy;
    private int downloadProgress;
    private String videoPwd;
    private String photoPwd;
    private String mid = "";
    private String alertId;
    private String name;
    private String content;
    /** Faces found in the alert's image, as the alert list gives them (faceCount); the face_count column. */
    private int faceCount;

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSubtype() {
        return subtype;
    }

    public void setSubtype(int subtype) {
        this.subtype = subtype;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public int getClicked() {
        return clicked;
    }

    public void setClicked(int clicked) {
        this.clicked = clicked;
    }

    public int getDeleted() {
        return deleted;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    public boolean isMy() {
        return isMy;
    }

    public void setMy(boolean my) {
        this.isMy = my;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public String getVideoPwd() {
        return videoPwd;
    }

    public void setVideoPwd(String videoPwd) {
        this.videoPwd = videoPwd;
    }

    public String getPhotoPwd() {
        return photoPwd;
    }

    public void setPhotoPwd(String photoPwd) {
        this.photoPwd = photoPwd;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getAlertId() {
        return alertId;
    }

    public void setAlertId(String alertId) {
        this.alertId = alertId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * How far back the alert lists reach: the start of the day six days before today, so a query
     * from here to the end of today covers seven days.
     */
    public static long getQueryStartTime() {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.set(java.util.Calendar.HOUR_OF_DAY, 0);
        calendar.set(java.util.Calendar.MINUTE, 0);
        calendar.set(java.util.Calendar.SECOND, 0);
        calendar.set(java.util.Calendar.MILLISECOND, 0);
        calendar.add(java.util.Calendar.DAY_OF_MONTH, -6);
        return calendar.getTimeInMillis();
    }

    /**
     * The key the alert's video is encrypted with (videoPwd); empty or null for a plain video.
     */
    public String getDecryptKey() {
        return videoPwd;
    }

    /**
     * The image's URL and the key it is encrypted with (photoPwd); null when the alert has no
     * image.
     */
    public Pair<String, String> getImageUrlAndKey() {
        if (imageUrl == null || imageUrl.isEmpty()) {
            return null;
        }
        return new Pair<>(imageUrl, photoPwd);
    }

    /**
     * The AES key the alert's image is decrypted with: the first 16 characters of photoPwd (as
     * PacketCipherUtil cuts them); empty when the image is plain.
     */
    public String getAesKey(Context context) {
        if (photoPwd == null) {
            return "";
        }
        return photoPwd.length() > 16 ? photoPwd.substring(0, 16) : photoPwd;
    }

    /**
     * Where the image loader asks for the image: the alert's type.
     */
    public int getSourceType() {
        return type;
    }

    /**
     * Where the alert's image is kept on the phone: alert/<mid>.png in the app's files.
     */
    public String getImagePath(Context context) {
        File dir = new File(context.getFilesDir(), "alert");
        return new File(dir, mid + ".png").getAbsolutePath();
    }

    public String toLogString() {
        return "Alert{mid=" + mid + ", did=" + did + ", time=" + time + ", category=" + category
                + ", type=" + type + "}";
    }

    /**
     * The category of face alerts (a known or unknown face was seen).
     */
    public static int getFaceType() {
        return 24;
    }

    public boolean isFaceAlert() {
        return category == getFaceType();
    }

    /**
     * The uid of the camera the alert is of (its did column).
     */
    public String getUid() {
        return did;
    }

    public int getFaceCount() {
        return faceCount;
    }

    public void setFaceCount(int faceCount) {
        this.faceCount = faceCount;
    }

    /** When the alert happened (its time). */
    public long getAlertTime() {
        return time;
    }

    /** The alert's time of day as the phone shows times (e.g. "14:05"). */
    public String getAlertTimeText(Context context) {
        return android.text.format.DateFormat.getTimeFormat(context).format(new java.util.Date(time));
    }

    /** Where the image comes from: its URL and the key it is encrypted with (getImageUrlAndKey). */
    public Pair<String, String> getImageSourcePair() {
        return getImageUrlAndKey();
    }

    /** Where the image is kept on the phone (getImagePath). */
    public String getLocalImagePath(Context context) {
        return getImagePath(context);
    }

    /** The row has no image URL yet: it is fetched again from the alert list first. */
    public boolean needUpdate() {
        return imageUrl == null || imageUrl.isEmpty();
    }

    /** The alert's pictures, each as (URL, key): none while it has no image URL. */
    public java.util.List<Pair<String, String>> getImageSources() {
        Pair<String, String> source = getImageUrlAndKey();
        return source == null ? new java.util.ArrayList<>() : java.util.Collections.singletonList(source);
    }

    /** Where picture index of the alert is kept on the phone: the first is getImagePath's. */
    public String getImagePath(Context context, int index) {
        if (index == 0) {
            return getImagePath(context);
        }
        return new File(new File(context.getFilesDir(), "alert"), mid + "_" + index + ".png").getAbsolutePath();
    }

    /** Where the picture the alert's faces are cut from is kept; the crops sit beside it. */
    public String getFaceImagePath(Context context) {
        return new File(new File(context.getFilesDir(), "alert"), mid + "_face.png").getAbsolutePath();
    }

    /** The picture the faces are cut from: the alert's image. */
    public String getFaceSource() {
        return imageUrl;
    }

    /**
     * The alert of the message list (an AlertInfo of v2/alert/list) as the alert screens read it:
     * its mid is its alertId, its did the camera's did.
     */
    public static Alert from(com.dorvania.yicamera.bean.AlertInfo info) {
        Alert alert = new Alert();
        alert.setAlertId(info.alertId);
        alert.setMid(info.alertId);
        alert.setDid(info.did);
        alert.setTime(info.alertTime);
        alert.setType(info.alertType);
        alert.setSubtype(info.subType);
        alert.setCategory(info.category);
        alert.setVideoUrl(info.videoUrl);
        alert.setVideoPwd(info.videoPwd);
        alert.setImageUrl(info.imageUrl);
        alert.setExpireTime(info.expireTime);
        return alert;
    }

    /** The face boxes, as the alert list gives them in the alert's content (a JSON array). */
    public String getFaceDetail() {
        return content;
    }
}
