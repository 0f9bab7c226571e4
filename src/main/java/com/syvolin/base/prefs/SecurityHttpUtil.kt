package com.syvolin.base.prefs

import android.net.Uri

object SecurityHttpUtil {
    /**
     * The URL of a protected file (a diary image) with the nonce the server gave for it, as the
     * "nonce" query parameter that the file server checks.
     */
    @JvmStatic
    fun wrapUrl(url: String, nonce: String): String {
        return Uri.parse(url).buildUpon().appendQueryParameter("nonce", nonce).build().toString()
    }
}
