package com.syvolin.cloud.newCloud.bean;

/**
 * One download of a stretch of cloud video into a local MP4 file, and how far it got.
 */
public class CloudRecordInfo {
    /**
     * Row id in CloudRecordManager's store; 0 until the record is first stored.
     */
    public long id;
    /**
     * The camera the video comes from.
     */
    public String uid;
    /**
     * Playback speed (quality) of the video to fetch.
     */
    public int videoSpeed;
    /**
     * Start and end of the stretch, in milliseconds.
     */
    public long startTime;
    public long endTime;
    public String videoUrl;
    /**
     * The local MP4 file; empty until the URL is known.
     */
    public String filePath;
    /**
     * 0 done, 2 failed; any other value means not finished.
     */
    public int status;
    public int size;
    /**
     * Percent, 0 to 100.
     */
    public int progress;
    /**
     * The account that asked for the download, and when (milliseconds).
     */
    public String userId;
    public long createTime;

    public CloudRecordInfo() {
    }

    public CloudRecordInfo(int videoSpeed, String userId, String uid, int status, long startTime, long endTime,
                           long createTime) {
        this.videoSpeed = videoSpeed;
        this.userId = userId;
        this.uid = uid;
        this.status = status;
        this.startTime = startTime;
        this.endTime = endTime;
        this.createTime = createTime;
    }
}
