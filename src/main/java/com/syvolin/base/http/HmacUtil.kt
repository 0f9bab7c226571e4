package com.syvolin.base.http

import android.util.Base64
import java.nio.charset.StandardCharsets
import java.security.GeneralSecurityException
import java.util.TreeMap
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * The one HMAC that signs the app's requests; HmacSigner, HttpSignUtil, RequestSigner,
 * ParamsSigner and BaseApiClient all sign through it. A signature is HmacSHA256 over the UTF-8
 * bytes of the signed text, keyed with the UTF-8 bytes of the secret (for a user's requests the
 * token and token secret joined by '&'), Base64-encoded on one line (44 characters).
 */
class HmacUtil {
    companion object {
        private const val ALGORITHM = "HmacSHA256"

        /**
         * Signs content as it is. A null secret counts as empty, which HmacSHA256 refuses with
         * IllegalArgumentException.
         */
        @JvmStatic
        fun sign(content: String, secret: String?): String {
            return hmac(ALGORITHM, content, secret)
        }

        /**
         * The HMAC of content under secret with algorithm ("HmacSHA256" for signatures, HmacSha1's
         * "HmacSHA1" for pin codes), Base64-encoded on one line. A null or empty secret is
         * refused with IllegalArgumentException.
         */
        @JvmStatic
        fun hmac(algorithm: String, content: String, secret: String?): String {
            try {
                val mac = Mac.getInstance(algorithm)
                mac.init(SecretKeySpec((secret ?: "").toByteArray(StandardCharsets.UTF_8), algorithm))
                val hmac = mac.doFinal(content.toByteArray(StandardCharsets.UTF_8))
                return Base64.encodeToString(hmac, Base64.NO_WRAP)
            } catch (e: GeneralSecurityException) {
                // Both algorithms are present on every Android version, so this is not expected.
                throw IllegalStateException(e)
            }
        }

        /**
         * Signs the parameters sorted by key and joined as "key=value" with '&' (joinSorted), for
         * example {b=2, a=1} signs "a=1&b=2".
         */
        @JvmStatic
        fun generateHmac(params: Map<String, String>, key: String?): String {
            return sign(joinSorted(params), key)
        }

        /**
         * The parameters sorted by key and joined as "key=value" with '&', values as they are (not
         * URL-encoded); an empty map gives "".
         */
        @JvmStatic
        fun joinSorted(params: Map<String, String>): String {
            val content = StringBuilder()
            for ((key, value) in TreeMap(params)) {
                if (content.isNotEmpty()) {
                    content.append('&')
                }
                content.append(key).append('=').append(value)
            }
            return content.toString()
        }
    }
}
