/*
 * Keeps a per-user cache of baby voice records in a concurrent map keyed by voice id, mirrors it
 * in a local DAO, and wraps the remote voice API as RxJava Singles. Renames and deletes change the
 * map and DAO first and then call the server. A refreshed list reconciles the map and DAO against
 * the server's list. Voice audio is uploaded in two steps: an upload URL is fetched from the API,
 * then the file is sent with an OkHttp PUT that is bridged into a Single. Request errors are
 * turned into a default BaseResponse, so callers get false, an empty value or a default instead of
 * an error.
 */
package com.syvolin.babycam.voice

import android.os.Handler
import android.os.Looper
import com.syvolin.babycam.BabyHttp
import com.syvolin.babycam.BabyInfoManager
import com.syvolin.babycam.BabyModuleManager
import com.syvolin.babycam.BaseResponse
import com.syvolin.babycam.IBabyDataBase
import com.syvolin.base.bean.Account
import com.syvolin.log.AntsLog
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Headers
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okio.BufferedSink
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class BabyVoiceManager(private var userid: String) {
    /**
     * Filled by the inject call in init, so it must not be read before that call has run.
     */
    @Inject
    lateinit var database: IBabyDataBase

    @Inject
    lateinit var userManager: Account

    val TAG: String = "BabyVoiceManager"

    private val api: BabyVoiceApi
    /**
     * Written directly by the public methods and also inside the map steps of the Singles they
     * return.
     */
    private var voiceMap: ConcurrentHashMap<Long, BabyVoice>
    private var dao: BabyVoiceDao

    init {
        // Injection has to run first because database is read two lines below.
        BabyModuleManager.babyCamComponent.inject(this)

        api = BabyHttp.retrofit.create(BabyVoiceApi::class.java)
        dao = database.getBabyVoiceDAO()
        voiceMap = ConcurrentHashMap()
        // The cache is loaded before the manager is handed out: loaded later, it would replace
        // what a refresh had put in the map meanwhile.
        dao.getAllVoice(userid)
                .subscribe { babyVoices ->
                    voiceMap.clear()
                    for (babyVoice in babyVoices) {
                        voiceMap.put(babyVoice.getId(), babyVoice)
                    }
                }
    }

    /**
     * The local rename happens before the request, so the map and DAO keep the new name even when
     * the server call fails and the Single emits false.
     */
    fun updateBabyVoiceName(voiceId: Long, name: String): Single<Boolean> {
        if (voiceMap.containsKey(voiceId)) {
            voiceMap[voiceId]?.setName(name)
        }
        dao.updateBabyVoice(voiceMap[voiceId]!!)

        val userInfo = userManager
        val nameBody = BabyVoice.NameBody(voiceId.toString(), name, userInfo.getUserId(), userInfo.getToken(), userInfo.profile.tokenSecret)
        return api.updateVoiceName(nameBody)
                .onErrorReturn { t ->
                    t.printStackTrace()
                    // Errors are logged and become a default BaseResponse, so the Single emits its
                    // isSuccess() result instead of failing.
                    BaseResponse()
                }
                .map { baseResponse -> baseResponse.isSuccess() }
    }

    /**
     * The voice leaves the map and DAO whatever the server answers.
     */
    fun deleteBabyVoice(voice: BabyVoice): Single<Boolean> {
        if (voiceMap.containsKey(voice.getId())) {
            voiceMap.remove(voice.getId())
        }
        dao.deleteBabyVoice(voice)

        return api.deleteBabyVoiceById(voice.getId())
                .onErrorReturn { t ->
                    t.printStackTrace()
                    BaseResponse()
                }
                .map { baseResponse -> baseResponse.isSuccess() }
    }

    /**
     * Sends only the voice record with the user's credentials and leaves the map and DAO
     * untouched; the audio file itself goes through uploadBabyVoiceData.
     */
    fun uploadBabyVoice(voice: BabyVoice): Single<Boolean> {
        val userInfo = userManager

        return api.uploadBabyVoice(voice.toBean(userInfo.getUserId(), userInfo.getToken(), userInfo.profile.tokenSecret))
                .onErrorReturn { t ->
                    t.printStackTrace()
                    BaseResponse()
                }
                .map { baseResponse -> baseResponse.isSuccess() }
    }

    /**
     * Answers from the cache without a request unless refresh is set or the id is not cached. A
     * fetched voice is not written back to the map or DAO. A failed fetch yields a new empty
     * BabyVoice().
     */
    fun getBabyVoice(voiceId: Long, refresh: Boolean): Single<BabyVoice> {
        if (voiceMap.containsKey(voiceId) && !refresh) {
            return Single.just(voiceMap.get(voiceId) as BabyVoice)
        }
        return api.getBabyVoiceById(voiceId)
                .onErrorReturn { t ->
                    t.printStackTrace()
                    BaseResponse()
                }
                .map { babyVoiceBaseResponse ->
                    if (babyVoiceBaseResponse.isSuccess()) {
                        babyVoiceBaseResponse.data
                    } else {
                        BabyVoice()
                    }
                }
    }

    /**
     * Without refresh this returns a sorted snapshot of the cache. With refresh, suppose the map
     * holds ids 1, 2 and 3 and the server returns 2, 3 and 4: ids 2 and 3 are updated and saved, 4
     * is added, and 1 is deleted from the DAO and the map, giving [2, 3, 4]. If the request fails
     * or data is null, the cache is left as it was and returned.
     */
    fun getBabyVoiceList(refresh: Boolean): Single<List<BabyVoice>> {
        if (refresh) {
            return api.getBabyVoiceList(userid)
                    .onErrorReturn { t ->
                        t.printStackTrace()
                        BaseResponse()
                    }
                    .map { babyVoiceResponse ->
                        if (babyVoiceResponse.isSuccess() && babyVoiceResponse.data != null) {
                            // ids still left here after the loop no longer exist remotely
                            val originIds = ArrayList(Collections.list(voiceMap.keys()))
                            for (babyVoice in babyVoiceResponse.data) {
                                if (voiceMap.containsKey(babyVoice.getId())) {
                                    // The cached object is updated in place, so a voice already
                                    // handed out by getBabyVoice sees the new fields.
                                    voiceMap[babyVoice.getId()]!!.updateFromRemoteItem(babyVoice);
                                    dao.updateBabyVoice(voiceMap.get(babyVoice.getId())!!)
                                    originIds.remove(babyVoice.getId())
                                } else {
                                    voiceMap.put(babyVoice.getId(), babyVoice)
                                    dao.addBabyVoice(babyVoice)
                                }
                            }

                            for (voiceId in originIds) {
                                dao.deleteBabyVoice(voiceMap.get(voiceId)!!)
                                voiceMap.remove(voiceId)
                            }
                        }
                        // Sorted by ascending id, the same order as the non-refresh path.
                        voiceMap.values.sortedBy { babyVoice ->
                            babyVoice.getId()
                        }
                    }
        }
        return Single.just(voiceMap.values.sortedBy { babyVoice -> babyVoice.getId() })
    }

    /**
     * Counts cached voices only, meaning what init loaded plus what later calls added or removed,
     * not a server-side count.
     */
    val babyVoiceCount: Int get() = voiceMap.size

    /**
     * Emits the upload URL once the file has been accepted, and an empty string otherwise. An
     * empty URL skips the upload step entirely.
     */
    fun uploadBabyVoiceData(dataPath: String): Single<String> {
        return api.getUploadUrl(userManager.getUserId())
                .onErrorReturn { t ->
                    t.printStackTrace()
                    BaseResponse()
                }
                .map { jsonElementBaseResponse ->
                    if (jsonElementBaseResponse.isSuccess()) {
                        AntsLog.d(TAG, jsonElementBaseResponse.data.toString())
                        val json = jsonElementBaseResponse.data.asJsonObject
                        json.get("fileUrl").asString
                    } else {
                        ""
                    }
                }
                .map { url ->
                    if (url.length != 0 && uploadVoice(dataPath, url).blockingGet()) {
                        url
                    } else {
                        AntsLog.e(TAG, "get upload url for voice failed")
                        ""
                    }
                }
    }

    /**
     * The Single always ends with a Boolean and never with an error, because both callback
     * outcomes call onSuccess.
     */
    fun uploadVoice(path: String, url: String): Single<Boolean> {
        AntsLog.d(TAG, "uploadImage image path : " + path)
        AntsLog.d(TAG, "uploadImage image url : " + url)
        return Single.create<Boolean> { emitter ->
            internalUploadFile(path, url, "", object : BabyInfoManager.UploadCallback<String> {
                override fun onProgress(progress: Int) {
                }

                // A failure, including a missing file, becomes false rather than an error.
                override fun onFailure(e: Exception?) {
                    e?.printStackTrace()
                    emitter.onSuccess(false)
                }

                override fun onComplete(response: String) {
                    AntsLog.d(TAG, "onComplete string is " + response)
                    // internalUploadFile reports the upload URL only when the server answers with
                    // a success status, so this is true only for an accepted upload.
                    emitter.onSuccess(response.equals(url))
                }
            })
        }
        .subscribeOn(Schedulers.io())
    }

    /**
     * A missing file is reported through the callback at once. Otherwise the file is PUT
     * asynchronously on OkHttp's dispatcher, and the callback receives uploadUrl only when the
     * status is successful.
     */
    internal fun internalUploadFile(path: String, uploadUrl: String, method: String, callback: BabyInfoManager.UploadCallback<String>?) {
        val file = File(path)
        if (!file.exists()) {
            callback!!.onFailure(Exception("File not exists "))
            return
        }

        val requestBody = ProgressRequestBody(file, null, callback)

        val request = Request.Builder()
                .headers(Headers.of("Content-Type", ""))
                .put(requestBody)
                .url(uploadUrl)
                .build()
        // A new client is built for every upload, with a 10-second connect timeout.
        val okHttpClient = OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).build()
        okHttpClient.newCall(request)
                .enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        callback?.onFailure(e)
                    }

                    override fun onResponse(call: Call, response: Response) {
                        AntsLog.d(TAG, "response : " + response.toString())
                        val success = response.isSuccessful
                        // The status is read and the response closed before the callback runs.
                        response.close()
                        if (success) {
                            callback?.onComplete(uploadUrl)
                        } else {
                            callback?.onFailure(IOException("Upload failed: " + response.code()))
                        }
                    }

                })
    }

    /**
     * Falls back to mode 1 when the request fails, data is missing, or data has no int "mode"
     * field.
     */
    fun getMode(deviceUid: String, userid: String): Single<Int> {
        return api.getPlayerMode(deviceUid, userid)
                .onErrorReturn { t -> BaseResponse() }
                .map { response ->
                    var mode = 1
                    if (response.isSuccess() && response.data != null) {
                        try {
                            val json = response.data.asJsonObject
                            mode = json["mode"].asInt
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }
                    mode
                }
    }

    fun uploadMode(deviceUid: String, mode: Int): Single<Boolean> {
        val body = BabyVoiceMode(deviceUid, mode)
        val info = userManager
        // Signs the body with the user id and with the token joined to the token secret by "&".
        body.calcHmac(info.getUserId(), info.getToken() + "&" + info.profile.tokenSecret)

        return api.setPlayerMode(body)
                .onErrorReturn { t -> BaseResponse() }
                .map { response -> response.isSuccess() }
    }

    /**
     * Streams the file in 8 KiB chunks; the reported length is the file's size at the moment it is
     * asked for.
     */
    class ProgressRequestBody(private val file: File, private val mediaType: MediaType?,
                              callback: BabyInfoManager.UploadCallback<String>?) : RequestBody() {
        /**
         * Held weakly, so the request body does not keep the callback alive.
         */
        private val callbackRef: WeakReference<BabyInfoManager.UploadCallback<String>?> = WeakReference(callback)

        override fun contentType(): MediaType? {
            return mediaType
        }

        override fun contentLength(): Long {
            return file.length()
        }

        @Throws(IOException::class)
        override fun writeTo(sink: BufferedSink) {
            val contentLength = contentLength()
            val fileInputStream = FileInputStream(file)

            val buffer = ByteArray(BUFFER_SIZE)
            var len: Int
            var total = 0L
            val handler = Handler(Looper.getMainLooper())

            try {
                while (fileInputStream.read(buffer, 0, BUFFER_SIZE).also { len = it } != -1) {
                    sink.write(buffer, 0, len)
                    // The percentage uses the bytes written before this chunk: for a 20,000-byte
                    // file the log shows 0, 40 and 81.
                    AntsLog.d("BabyVoiceManager", " progress: ${(100 * total / contentLength).toInt()}");
                    handler.post(Runnable {
                    })
                    total += len.toLong()
                }
            } finally {
                // The stream is closed even if writing to the sink throws.
                fileInputStream.close()
            }
        }

        companion object {
            private val BUFFER_SIZE = 1024 * 8
        }
    }

    companion object {
        /**
         * One manager is shared across callers and replaced only when instance() is called with a
         * different user id.
         */
        private var cachedInstance: BabyVoiceManager? = null

        fun instance(userid: String): BabyVoiceManager {
            // A different user id builds a new manager, which reloads its cache from the DAO in
            // init, so one user's voices never serve another.
            if (cachedInstance == null || cachedInstance!!.userid != userid) {
                cachedInstance = BabyVoiceManager(userid)
            }

            return cachedInstance as BabyVoiceManager
        }
    }
}
