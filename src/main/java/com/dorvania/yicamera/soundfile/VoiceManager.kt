/*
 * Keeps a per-user in-memory map of voice records keyed by id, filled from the local database on
 * construction and replaced by the server list on refresh. Deletes, renames and server refreshes
 * are written to both the database and the remote API. Each API call turns network errors into an
 * empty response, so callers get a Boolean or an empty value rather than an error. Uploading is a
 * chain: getUploadUrl asks the server for a URL, then uploadVoice wraps uploadFile, which PUTs the
 * file with OkHttp and reports through an UploadCallback that the Single turns into a Boolean.
 */
package com.dorvania.yicamera.soundfile

import android.os.Handler
import android.os.Looper
import com.dorvania.yicamera.base.UserManager
import com.dorvania.yicamera.room.AppDataBase
import com.google.gson.JsonElement
import com.syvolin.babycam.BabyHttp
import com.syvolin.babycam.BabyInfoManager.UploadCallback
import com.syvolin.babycam.BaseResponse
import com.syvolin.log.AntsLog
import io.reactivex.Single
import io.reactivex.SingleOnSubscribe
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Headers
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okio.BufferedSink

class VoiceManager(private val userId: String) {
    val tag = "VoiceManager"
    private val voiceApi = BabyHttp().let { BabyHttp.retrofit.create(VoiceApi::class.java) }

    private val voiceDao = AppDataBase.peekInstance()!!.getSoundFileDao()
    /**
     * Written by the io-thread load in init, by getVoiceList's server refresh and by the edit
     * methods, which can run on different threads.
     */
    private val voiceMap = ConcurrentHashMap<Long, Voice>()

    var userManager: UserManager = UserManager.getInstance()

    companion object {
        private var instance: VoiceManager? = null
        // Returns the cached instance only when it was built for the same userId; any other id
        // replaces it, so switching users drops the previous map.
        fun getInstance(userId: String): VoiceManager {
            return if (instance?.userId == userId) {
                instance!!
            } else {
                val voiceManager = VoiceManager(userId)
                instance = voiceManager
                voiceManager
            }
        }
    }

    init {
        // Runs asynchronously on the io scheduler, so getVoiceList(false) called right after
        // construction can return an empty list. The map is cleared on each emission, so it
        // mirrors the latest query result.
        voiceDao.getAllVoice(userId).subscribeOn(Schedulers.io()).subscribe { t ->
            voiceMap.clear()
            t.map { voiceMap[it.id] = it }
        }

    }

    /**
     * Delete the sound file locally and on the server.
     */
    fun deleteVoice(voice: Voice): Single<Boolean> {
        // The local entry and database row are removed before the server call, so they stay
        // removed whatever the server answers.
        if (voiceMap.containsKey(voice.id)) {
            voiceMap.remove(voice.id)
        }
        voiceDao.deleteVoice(voice)
        // A failed request becomes an empty BaseResponse whose isSuccess is emitted, so errors
        // never reach the subscriber as errors.
        return voiceApi.deleteVoiceById(voice.id).onErrorReturn {
            it.printStackTrace()
            BaseResponse<JsonElement>()
        }.map {
            it.isSuccess
        }

    }

    /**
     * Get the sound file list, sorted by id.
     * @param fromServer whether to fetch the list from the server instead of the local cache.
     * */
    fun getVoiceList(fromServer: Boolean): Single<List<Voice>> {
        if(fromServer){
            // On a failed or unsuccessful response the map is left as it is and the cached entries
            // are returned. On success the map is replaced wholesale and each server item is also
            // written to the database.
            return voiceApi.getVoiceList(userId, "3").onErrorReturn{
                it.printStackTrace()
                BaseResponse<List<Voice>>()
            }.map{
                if(it.isSuccess && it.data != null){
                    voiceMap.clear()
                    it.data.map {
                        voiceMap[it.id] = it
                        voiceDao.addVoice(it)
                    }
                }
                // Sorting by id gives a stable order, e.g. ids 7, 2, 5 come out as 2, 5, 7.
                voiceMap.values.toList().sortedBy { it.id }
            }
        }else{
           return Single.just(voiceMap.values.toList().sortedBy { it.id })
        }
    }

    /**
     * Updating the name of the sound file.
     *
     */
    fun updateVoiceName(voiceId: Long, name: String): Single<Boolean> {
        // voiceId must already be in the map; otherwise the !! below throws before any request is
        // sent.
        voiceMap[voiceId]?.name = name
        voiceDao.updateVoice(voiceMap[voiceId]!!)
        val user = userManager.user
        // The request carries the current user's id, token and token secret from userManager.
        return voiceApi.updateVoiceName(
                Voice.NameBody(
                        id = voiceId.toString(), name = name,
                        refId = user.userId, userAccount = user.userId,
                        userToken = user.token, userTokenSecret = user.tokenSecret
                )
        ).onErrorReturn {
            it.printStackTrace()
            BaseResponse<JsonElement>()
        }.map {
            it.isSuccess
        }

    }

    fun uploadVoice2(voice: Voice) : Single<Boolean>{
        val user = userManager.user
        return voiceApi.uploadVoice(voice.toBean(user.userId, user.token, user.tokenSecret)).onErrorReturn{
            it.printStackTrace()
            BaseResponse<JsonElement>()
        }.map{
            it.isSuccess
        }
    }

    /**
     * Uploads the file at [path] to [url]; emits whether the upload completed.
     */
    fun uploadVoice(path: String, url: String): Single<Boolean> {
        AntsLog.d(tag, "uploadImage image path : $path")
        AntsLog.d(tag, "uploadImage image url : $url")

        // Failures are emitted as false rather than as errors; true requires the completion string
        // to equal the url passed in, which uploadFile reports only on a successful status.
        return Single.create(SingleOnSubscribe<Boolean> { emitter ->
            uploadFile(path, url, "", object : UploadCallback<String> {
                override fun onFailure(e: Exception?) {
                    e?.printStackTrace()
                    emitter.onSuccess(false)
                }

                override fun onProgress(progress: Int) {
                }

                override fun onComplete(string: String) {
                    AntsLog.d(tag, "onComplete string is $string")
                    emitter.onSuccess(string == url)
                }
            })
        }).subscribeOn(Schedulers.io())
    }


    /**
     * Requests an upload URL and uploads the file at [dataPath] to it.
     * Emits the URL, or an empty string on failure.
     */
    fun getUploadUrl(dataPath: String): Single<String> {
        // Takes the "url" field of the response's data object, then uploads the file
        // synchronously: blockingGet holds this chain's thread until uploadVoice finishes on the
        // io scheduler.
        return voiceApi.getUploadUrl(userManager.user.userId, "4", "3")
            .onErrorReturn {
                it.printStackTrace()
                BaseResponse<JsonElement>()
            }.map {
                if (it.isSuccess) {
                    AntsLog.d(tag, "${it.data}")
                    it.data!!.asJsonObject.get("url").asString
                } else {
                    ""
                }
            }.map {
                // An empty URL skips the upload; an empty URL or a false upload result both yield
                // "".
                if (it.isNotEmpty() && uploadVoice(dataPath, it).blockingGet()) {
                    it
                } else {
                    AntsLog.e(tag, "get upload url for voice failed")
                    ""
                }
            }


    }

    /**
     * Streams a file in 8192-byte chunks; contentLength comes from the file size so OkHttp can
     * send a Content-Length.
     */
    class ProgressRequestBody(
        private val file: File,
        private val mediaType: MediaType?,
        callback: UploadCallback<String>?
    ) : RequestBody() {

        init {
            WeakReference(callback)
        }

        override fun contentLength(): Long {
            return file.length()
        }

        override fun contentType(): MediaType? {
            return mediaType
        }

        override fun writeTo(sink: BufferedSink) {
            val fileLength = contentLength()
            val `in` = FileInputStream(file)
            var total: Long = 0
            var read: Int
            val buffer = ByteArray(8192)
            val handler = Handler(Looper.getMainLooper())
            try {
                // total counts bytes sent before the current chunk, so the logged percentage lags
                // one chunk: a 20000-byte file logs 0, 40, 81. An empty file ends the loop at once
                // and never reaches the division.
                while (`in`.read(buffer, 0, buffer.size).also { read = it } != -1) {
                    sink.write(buffer, 0, read)
                    AntsLog.d("VoiceManager", " progress: " + (100 * total / fileLength).toInt())
                    handler.post {
                    }
                    total += read.toLong()
                }
            } finally {
                // Closing in finally releases the file even if writing to the sink throws.
                `in`.close()
            }
        }

    }

    private fun uploadFile(
        filePath: String,
        url: String,
        fileName: String,
        callback: UploadCallback<String>?
    ) {
        val file = File(filePath)
        // A missing file is reported synchronously; the !! means a null callback throws in that
        // case.
        if (file.exists()) {
            val requestBody: RequestBody = ProgressRequestBody(file, null, callback)
            // Builds a new client for each upload, with a 10-second connect timeout.
            val builder = OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS)
            val okHttpClient = builder.build()

            val request: Request = Request.Builder().
            headers(Headers.of("Content-Type", "")).put(requestBody).
            url(url).build()


            // enqueue is asynchronous, so uploadFile returns before the upload ends and results
            // arrive only through the callback.
            okHttpClient.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    callback?.onFailure(e)
                }

                override fun onResponse(call: Call, response: Response) {
                    AntsLog.d(tag, "response : $response")
                    // Only a success status is reported as completion with the same url, so
                    // uploadVoice emits true only for an accepted upload.
                    val success = response.isSuccessful
                    // The response is closed before calling back; afterwards only its status code
                    // is read.
                    response.close()
                    if (success) {
                        callback?.onComplete(url)
                    } else {
                        callback?.onFailure(IOException("Upload failed: " + response.code()))
                    }
                }

            })

        } else {
            callback!!.onFailure(Exception("File not exists "))
        }
    }

}
