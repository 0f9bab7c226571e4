package com.syvolin.base.http

import com.syvolin.base.http.sign.HmacSigner

/**
 * Signs request parameters for the cloud server.
 */
object ParamsSigner {

    /**
     * Puts the "hmac" of params into params and returns the same map. The hmac is HmacSigner's
     * signature of all the keys present at this point, sorted, under key (the user's token and
     * token secret joined by '&', UserProfile.signKey); it is added last, so it is not part of its
     * own input.
     */
    fun sign(params: MutableMap<String, String>, key: String): MutableMap<String, String> {
        params["hmac"] = HmacSigner.sign(params, key)
        return params
    }
}
