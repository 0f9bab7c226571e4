/*
 * Describes one event segment of a time bar, with its file, and orders events by start time.
 */
package com.syvolin.base.bean

import java.util.Comparator

data class SeekBarEvent(
        var startTime: Long=0,
        var endTime: Long=0,
        var duration: Long=0,
        val fileName:String?=null,
        val type:String?=null,
        val fileUrl:String?=null
        ) : Comparator<SeekBarEvent> {
     /**
      * Ignores this instance and compares only the two arguments' startTime, so any instance can
      * serve as a sort comparator.
      */
     override fun compare(o1: SeekBarEvent, o2: SeekBarEvent): Int {
        return o1.startTime.compareTo(o2.startTime)
    }
}
