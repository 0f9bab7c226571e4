package com.syvolin.base.bean

import android.content.Context

/**
 * Usage statistics, supplied by the app through AppComponent. Each event is built with
 * newEvent, given an optional category and parameters, and reported by send().
 */
interface YiStatistic {
    fun newEvent(context: Context): EventBuilder

    interface EventBuilder {
        fun category(category: String): EventBuilder
        fun param(key: String, value: String): EventBuilder
        fun send()
    }
}
