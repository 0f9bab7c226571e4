package com.syvolin.base.bean

import android.content.Context

interface BuilderProvider{
    fun newBuilder(context: Context): RequestBuilder

    interface RequestBuilder{
        fun setPath(path:String):RequestBuilder
        /**
         * Unlike the other setters, this returns nothing, so it cannot be chained.
         */
        fun setTimeout(timeout:Long)
        fun setFlag(flag:Boolean):RequestBuilder
        fun setHeader(key:String,value:String):RequestBuilder
        fun build()
        /**
         * Names the statistics event that report() sends.
         */
        fun setEventName(eventName:String):RequestBuilder
        /**
         * true sends the event at once instead of with the next batch.
         */
        fun setRealtime(realtime:Boolean):RequestBuilder
        /**
         * Adds one parameter to the event that report() sends.
         */
        fun addParam(key:String,value:String):RequestBuilder
        fun report()
    }
}
