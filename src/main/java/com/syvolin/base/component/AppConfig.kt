package com.syvolin.base.component

import java.util.Locale

/**
 * How the app presents what the modules show.
 */
class AppConfig {
    /**
     * Whether text lengths are shown in characters of two bytes (GBK) rather than in bytes: in
     * Chinese, where a character takes two of the limit's bytes.
     */
    fun useHalfLength(): Boolean {
        return Locale.getDefault().language == Locale.CHINESE.language
    }
}
