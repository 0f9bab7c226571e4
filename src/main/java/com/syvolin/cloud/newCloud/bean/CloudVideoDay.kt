package com.syvolin.cloud.newCloud.bean

/**
 * One day in a camera's cloud video calendar. timeStamp is the day's start as the server gives it
 * (seconds); isHasVideo tells whether the day has recordings.
 */
class CloudVideoDay {
    var timeStamp: Long = 0
    var isHasVideo: Boolean = false
}
