package com.syvolin.cloud.newCloud.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * One day in a camera's cloud video calendar. timeStamp is the day's start as the server gives it
 * (seconds); isHasVideo tells whether the day has recordings. Parcelable, as the video screens hand
 * their days to the image index.
 */
class CloudVideoDay() : Parcelable {
    var timeStamp: Long = 0
    var isHasVideo: Boolean = false

    private constructor(parcel: Parcel) : this() {
        timeStamp = parcel.readLong()
        isHasVideo = parcel.readInt() != 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(timeStamp)
        dest.writeInt(if (isHasVideo) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<CloudVideoDay> {
        override fun createFromParcel(parcel: Parcel): CloudVideoDay = CloudVideoDay(parcel)

        override fun newArray(size: Int): Array<CloudVideoDay?> = arrayOfNulls(size)
    }
}
