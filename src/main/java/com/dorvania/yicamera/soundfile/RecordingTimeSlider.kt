package com.dorvania.yicamera.soundfile

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

/**
 * The recording dialog's time bar: it fills second by second over the ten seconds a recording
 * may last while started, stops where it is, and empties on reset.
 */
class RecordingTimeSlider @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ProgressBar(context, attrs, android.R.attr.progressBarStyleHorizontal) {

    private val tick = object : Runnable {
        override fun run() {
            if (progress < max) {
                progress += 1
                postDelayed(this, 1000)
            }
        }
    }

    init {
        max = 10
    }

    fun start() {
        removeCallbacks(tick)
        postDelayed(tick, 1000)
    }

    fun stop() {
        removeCallbacks(tick)
    }

    fun reset() {
        removeCallbacks(tick)
        progress = 0
    }
}
