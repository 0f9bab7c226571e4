package com.dorvania.yicamera.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One video of the local album, as AlbumUtil reads it from the media store. Parcelable, as the
 * players and the clip screen take it in their "videoInfo" extra.
 */
public class VideoInfo implements Parcelable {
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
    /**
     * "timelapsed" for a time-lapse video, else null.
     */
    public String type;

    public VideoInfo() {
    }

    protected VideoInfo(Parcel in) {
        id = in.readInt();
        path = in.readString();
        thumbnailPath = in.readString();
        displayTime = in.readString();
        date = in.readLong();
        fileSize = in.readLong();
        duration = in.readInt();
        selected = in.readByte() != 0;
        type = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(path);
        dest.writeString(thumbnailPath);
        dest.writeString(displayTime);
        dest.writeLong(date);
        dest.writeLong(fileSize);
        dest.writeInt(duration);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeString(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VideoInfo> CREATOR = new Creator<VideoInfo>() {
        @Override
        public VideoInfo createFromParcel(Parcel in) {
            return new VideoInfo(in);
        }

        @Override
        public VideoInfo[] newArray(int size) {
            return new VideoInfo[size];
        }
    };
}
