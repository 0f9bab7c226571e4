/*
 * Holds one recorded voice clip as mapped by Gson, exposes it through RingMessage, and builds
 * signed request bodies for it. toBean and NameBody each collect the request fields in a TreeMap,
 * so keys are visited in sorted order. Each adds a timestamp and passes the map, with the user's
 * token and token secret, to HmacSigner.sign. The resulting hmac is sent along with the same field
 * values. availablePath chooses between the local file and the remote url for playback.
 */
package com.dorvania.yicamera.soundfile

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.syvolin.base.http.sign.HmacSigner
import com.syvolin.yiplayer.RingMessage
import java.io.File
import java.io.Serializable
import java.util.TreeMap

@Keep
class Voice : RingMessage, Serializable {
    /**
     * Stored as length but read and written by Gson under "duration"; the duration override
     * returns it.
     */
    @Expose
    @SerializedName("duration")
    var length: Int = 0

    override val duration: Int
        get() = length

    @Expose
    @SerializedName("id")
    var id: Long = 0

    @Expose
    @SerializedName("contentLength")
    var fileSize: Int = 0

    @Expose
    @SerializedName("name")
    var name: String = ""

    @Expose
    @SerializedName("url")
    var url: String = ""

    var path: String = ""

    /**
     * Gson maps this to "refId", not "userid".
     */
    @Expose
    @SerializedName("refId")
    var userid: String = ""

    @Expose
    var description: String? = ""

    @Expose
    var createTime: Long = 0

    /**
     * Precondition: description must not be null, since it is dereferenced with !! both for
     * signing and for the bean.
     */
    fun toBean(userAccount: String, userToken: String, userTokenSecret: String): VoiceBean {
        val params = TreeMap<String, String>()
        // Read once so the signed timestamp and the one sent in the bean are identical; a second
        // read could differ and the signature would no longer match the sent fields.
        val timestamp = System.currentTimeMillis()
        params["contentLength"] = "$fileSize"
        params["url"] = url
        params["name"] = name.toString() + ""
        params["duration"] = "$length"
        params["serviceType"] = "3"
        // userid and refId both carry userAccount, in the signed map and in the bean below.
        params["userid"] = userAccount
        params["refId"] = userAccount
        params["description"] = description!!
        params["seq"] = "1"
        params["timestamp"] = "$timestamp"
        // The key is the token and token secret joined by '&', e.g. "t1" and "s9" give "t1&s9".
        val secret = "$userToken&$userTokenSecret"
        val hmac = HmacSigner.sign(params, secret)
        // Arguments follow VoiceBean's constructor order, and each matches the value put in params
        // under the same key; hmac itself is not part of what gets signed.
        return VoiceBean("$fileSize", url, name, description!!, "$length", "3", userAccount, userAccount, "1", "$timestamp", hmac)
    }

    /**
     * Copies only name and url; id, path, duration and the other fields keep their local values.
     */
    fun updateFromRemoteItem(voice: Voice) {
        this.name = voice.name
        this.url = voice.url
    }

    @Keep
    class VoiceBean(
            @Expose var contentLength: String,
            @Expose var url: String,
            @Expose var name: String,
            @Expose var description: String,
            @Expose var duration: String,
            @Expose var serviceType: String,
            @Expose var refId: String,
            @Expose var userid: String,
            @Expose var seq: String,
            @Expose var timestamp: String,
            @Expose var hmac: String
    )

    /**
     * Signed body for renaming a voice: the init block fills the fields and signs them the same
     * way toBean does.
     */
    @Keep
    class NameBody(
            id: String, name: String, refId: String, userAccount: String, userToken: String, userTokenSecret: String) {

        @Expose
        var name: String = ""

        @Expose
        var id: String = ""

        @Expose
        lateinit var userid: String

        @Expose
        var refId: String = ""

        @Expose
        var seq: String = "1"

        @Expose
        lateinit var timestamp: String

        @Expose
        lateinit var hmac: String

        /**
         * Fields are assigned before the map is built because params reads them back; timestamp is
         * set just before its put, and hmac last, since it is not itself signed.
         */
        init {
            this.id = id
            this.name = name
            this.refId = refId
            this.userid = userAccount

            val params = TreeMap<String, String>()
            params["id"] = this.id
            params["name"] = this.name
            params["userid"] = userAccount
            params["refId"] = this.refId
            params["seq"] = this.seq
            this.timestamp = System.currentTimeMillis().toString()
            params["timestamp"] = this.timestamp
            val secret = "$userToken&$userTokenSecret"
            this.hmac = HmacSigner.sign(params, secret)
        }
    }

    override val voiceName: String
        get() = name

    /**
     * Decimal text of id, e.g. 42 gives "42".
     */
    override val voiceId: String
        get() = id.toString()

    val availablePath: String
        get() {
            // Order matters: an existing local file wins over the url, and an empty path or a
            // missing file falls through.
            if (path.isNotEmpty() && File(path).exists()) {
                return path
            }
            if (checkUrlValid()) {
                return url
            }
            // Empty string when neither source is usable.
            return ""
        }

    /**
     * Always treats the url as valid.
     */
    fun checkUrlValid(): Boolean {
        return true
    }
}
