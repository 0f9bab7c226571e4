package com.dorvania.yicamera.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.File;

/**
 * One audio file of the phone's media store, as the music choice lists it.
 */
public class AudioInfo implements Parcelable {
    /**
     * Media store id.
     */
    public long id;
    public String displayName;
    /**
     * Length in milliseconds.
     */
    public long duration;
    public String path;
    /**
     * The media store's IS_MUSIC flag: non-zero for music.
     */
    public int isMusic;
    public boolean selected;

    public AudioInfo() {
    }

    /**
     * Music with a length, whose file is there.
     */
    public boolean isValid() {
        return isMusic != 0 && duration > 0 && !TextUtils.isEmpty(path) && new File(path).exists();
    }

    protected AudioInfo(Parcel in) {
        id = in.readLong();
        displayName = in.readString();
        duration = in.readLong();
        path = in.readString();
        isMusic = in.readInt();
        selected = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(displayName);
        dest.writeLong(duration);
        dest.writeString(path);
        dest.writeInt(isMusic);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AudioInfo> CREATOR = new Creator<AudioInfo>() {
        @Override
        public AudioInfo createFromParcel(Parcel in) {
            return new AudioInfo(in);
        }

        @Override
        public AudioInfo[] newArray(int size) {
            return new AudioInfo[size];
        }
    };
}
