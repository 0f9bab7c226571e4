package com.syvolin.cloud.newCloud.bean

import android.os.Parcel
import android.os.Parcelable
import com.syvolin.base.bean.SeekBarEvent

/**
 * One day in a camera's cloud video calendar. timeStamp is the day's start as the server gives it
 * (seconds); isHasVideo tells whether the day has recordings. Parcelable, as the cloud video
 * screen hands its days to the image index screen.
 */
class CloudVideoDay() : Parcelable {
    @JvmField
    var timeStamp: Long = 0
    @JvmField
    var isHasVideo: Boolean = false
    /** The day's recorded stretches on a camera's SD card (the player's SD-card days); not parcelled. */
    @JvmField
    var seekBarEventList: ArrayList<SeekBarEvent> = ArrayList()

    constructor(parcel: Parcel) : this() {
        timeStamp = parcel.readLong()
        isHasVideo = parcel.readInt() != 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(timeStamp)
        parcel.writeInt(if (isHasVideo) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CloudVideoDay> {
            override fun createFromParcel(parcel: Parcel): CloudVideoDay = CloudVideoDay(parcel)

            override fun newArray(size: Int): Array<CloudVideoDay?> = arrayOfNulls(size)
        }
    }
}
