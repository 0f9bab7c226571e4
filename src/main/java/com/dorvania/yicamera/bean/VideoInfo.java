package com.dorvania.yicamera.bean;

/**
 * One video of the local album, as AlbumUtil reads it from the media store.
 */
public class VideoInfo {
    /**
     * Media store id of the video.
     */
    public int id;
    public String path;
    /**
     * Null until a thumbnail file is found for the video.
     */
    public String thumbnailPath;
    /**
     * Recording time formatted for display, such as "2024/05/01 10:30".
     */
    public String displayTime;
    /**
     * Recording day as yyyyMMdd, such as 20240501.
     */
    public long date;
    /**
     * File size in bytes.
     */
    public long fileSize;
    /**
     * Length in milliseconds.
     */
    public int duration;
    public boolean selected;
}
