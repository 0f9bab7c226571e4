/*
 * Static logging helpers around android.util.Log, all in one companion. The enabled flag gates the
 * Tagged methods and the overloads that forward to them: error with a tag, d with a tag, and log.
 * The one-argument debug and error, and debugMessage, write under the fixed tag whether or not
 * logging is enabled, and so does errorMessage.
 */
package com.syvolin.base.log

import android.util.Log

class AppLogger  {

    companion object LoggerImpl {
        private val tag = "common Log"
        private var enabled = true

        @JvmStatic
        fun debug(message: String?) {
            Log.d(tag, message)
        }

        @JvmStatic
        fun error(message: String?) {
            Log.e(tag, message)
        }

        /**
         * Forwards to errorTagged, so unlike the one-argument error it logs only when isEnabled()
         * is true.
         */
        @JvmStatic
        fun error(tag: String?, message: String?) {
            errorTagged(tag, message)
        }

        /**
         * Short alias: d(message) logs unconditionally through debug, while d(tag, message) is
         * gated through debugTagged.
         */
        @JvmStatic
        fun d(message: String?) {
            debug(message)
        }

        @JvmStatic
        fun d(tag: String?, message: String?) {
            debugTagged(tag, message)
        }

        @JvmStatic
        fun log(tag: String?, msg: String?) {
            debugTagged(tag, msg)
        }

        // The companion under the names that callers reach it by
        val impl get() = LoggerImpl
        val logger get() = LoggerImpl

        // logs regardless of isEnabled()
        @JvmStatic
         fun debugMessage(msg: String) {
            Log.d(tag, msg)
        }

        @JvmStatic
         fun debugTagged(tag: String?, msg: String?) {
            if (isEnabled()) {
                Log.d(tag, msg)
            }
        }

         fun isEnabled()= enabled



         // logs regardless of isEnabled()
         fun errorMessage(msg: String) {
            Log.e("", msg)
        }

        @JvmStatic
         fun errorTagged(tag: String?, msg: String?) {
            if (isEnabled()) {
                Log.e(tag, msg)
            }
        }

        @JvmStatic
         fun infoTagged( tag: String?, msg: String?) {
            if (isEnabled()) {
                Log.i(tag, msg)
            }
        }
    }

}
