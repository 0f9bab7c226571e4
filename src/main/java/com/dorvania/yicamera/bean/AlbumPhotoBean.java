package com.dorvania.yicamera.bean;

/**
 * One photo of the local album, as AlbumUtil reads it from the media store.
 */
public class AlbumPhotoBean {
    /**
     * Media store id of the image.
     */
    public int id;
    public String path;
    /**
     * Null until a thumbnail file is found for the image.
     */
    public String thumbnailPath;
    /**
     * Shooting time formatted for display, such as "2024/05/01 10:30".
     */
    public String displayTime;
    /**
     * Shooting day as yyyyMMdd, such as 20240501.
     */
    public long date;
    public boolean selected;
    /**
     * The face list's items: the alert time in milliseconds as text, the face's index in its alert
     * and the start of its day in milliseconds (the header it sits under; 0 for the count
     * placeholder).
     */
    public String createDate;
    public int index;
    public long headerId;
}
