/*
 * Keeps one user's baby profiles and their camera bindings in memory, mirrors the profiles into a
 * local database, and exposes the baby-related HTTP endpoints as RxJava Singles and Observables.
 * Constructing the manager injects its dependencies and starts updateBabyList. That sync
 * reconciles the server list with the database and then publishes 1 on a BehaviorSubject, which
 * getBabyList streams wait for before they complete. Most network calls turn transport errors into
 * a default BaseResponse through onErrorReturn, so callers get fallback values such as 0, false,
 * "" or an empty object instead of an error. The two concurrent maps are shared by most methods,
 * and reset clears them. Files are uploaded as a raw HTTP PUT through OkHttp.
 */
package com.syvolin.babycam

import android.media.MediaMetadataRetriever
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.syvolin.babycam.babyinfo.BabyBindInfo
import com.syvolin.babycam.mybaby.BabyCamConfig
import com.syvolin.babycam.mybaby.BabySwitch
import com.syvolin.babycam.report.FeedbackBody
import com.syvolin.base.bean.Account
import com.syvolin.base.bean.DeviceFeature
import com.syvolin.base.bean.DeviceManager
import com.syvolin.base.http.RequestSigner
import com.syvolin.cloud.newCloud.image.CloudRepository
import com.syvolin.log.AntsLog

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.TreeMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

import javax.inject.Inject

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

import okio.BufferedSink

/**
 * Creating an instance has side effects: dependency injection runs, and a network sync starts. The
 * companion's instance(userid) either reuses the current instance or replaces it.
 */
class BabyInfoManager(userid: String) {
    private lateinit var api: BabyInfoApi

    @Inject
    lateinit var deviceManager: DeviceManager

    @Inject
    lateinit var userManager: Account

    /**
     * init reads this field through database.babyInfoDAO right after inject, so injection must
     * happen before the dao is taken.
     */
    @Inject
    lateinit var database: IBabyDataBase

    private lateinit var dao: BabyInfoDAO

    /**
     * updated is set to UPDATING as soon as updateBabyList is called and to UPDATED when its map
     * step finishes. getBabyList reads it to decide whether a stream may complete after it emits
     * cached data.
     */
    enum class STATE {
        UPDATED, INITED, UPDATING
    }

    private var updated = STATE.INITED

    private lateinit var userid: String

    /**
     * In-memory cache keyed by babyId. It is filled from the database, the server sync, addBaby
     * and updateBaby, and read by getBabyById, getBabyList and getBabyInfoByDeviceId. The RxJava
     * callbacks that write it can run on background threads.
     */
    var babylist: MutableMap<Long, BabyInfo> = ConcurrentHashMap()

    /**
     * Maps a babyId to the device uids bound to it. bindBabyIdToDevice and getBabyInfoByDeviceId
     * add to a set, getDeviceOnBaby replaces a whole set, and unbind or delete removes the entry.
     */
    var babyDeviceMap: MutableMap<Long, MutableSet<String>> = ConcurrentHashMap()

    /**
     * Result of the most recent getBabyServiceStatus call. It is null until that call succeeds or
     * fails, and reset sets it back to null.
     */
    var babyServiceStatus: BabyServiceStatus? = null

    /**
     * Emits 1 when a sync ends. Because it is a BehaviorSubject, streams created later still see
     * the last event.
     */
    private lateinit var babyUpdateEvent: BehaviorSubject<Int>

    init {
        BabyModuleManager.babyCamComponent.inject(this)
        api = BabyHttp.retrofit.create(BabyInfoApi::class.java)
        // This must follow the inject call on the line above, because database is an injected
        // field.
        dao = database.babyInfoDAO
        Log.d(TAG, "new babyinfo manager for $userid")
        // The log line above reads the constructor parameter, because the field is only assigned
        // here.
        this.userid = userid
        babyUpdateEvent = BehaviorSubject.create()
        // The sync is started without handlers. Failures of the request itself are already
        // absorbed by onErrorReturn inside updateBabyList.
        updateBabyList().subscribe()
    }

    /**
     * Returns "text/plain" when path is null or when setDataSource throws a RuntimeException. The
     * retriever is released on both paths because the catch absorbs the exception.
     */
    private fun getMimeType(path: String?): String {
        var mimeType = "text/plain"
        val retriever = MediaMetadataRetriever()
        if (path != null) {
            try {
                retriever.setDataSource(path)
                mimeType = retriever.extractMetadata(
                        MediaMetadataRetriever.METADATA_KEY_MIMETYPE)
            } catch (e: RuntimeException) {
            }
        }
        retriever.release()
        return mimeType
    }

    /**
     * Sends the bean built with flag true. On success the server's "id" becomes babyId, the baby
     * is cached, and the returned Single emits that id. Any failure emits 0.
     */
    fun addBaby(babyInfo: BabyInfo): Single<Long> {
        val beanJsonObj = babyInfo.toBean(userManager.profile.token,
                userManager.profile.tokenSecret, true)
        AntsLog.d(TAG, "save map is ${beanJsonObj.toString()}")
        // Errors become a default BaseResponse, so failures reach map instead of onError.
        return api.saveBaby(beanJsonObj).onErrorReturn { it.printStackTrace();BaseResponse<JsonObject>() }.map {
            if (it.isSuccess()) {
                babyInfo.babyId = it.data.get("id").asLong
                // The database write is only scheduled, so the Single can emit before the row is
                // written.
                Schedulers.io().scheduleDirect { dao.updateBaby(babyInfo) }
                babylist.put(babyInfo.babyId, babyInfo)
                babyInfo.babyId
            } else {
                AntsLog.e(TAG, "addBaby failed : ${it.msg}")
                0
            }
        }
    }

    /**
     * Builds a signed bind request. The parameters sit in a TreeMap, which keeps them ordered by
     * key for RequestSigner.sign, and the key is token plus "&" plus tokenSecret.
     */
    fun bindBabyIdToDevice(babyid: Long, deviceId: String): Single<Boolean> {
        val treeMap = TreeMap<String, String>()
        val timeStamp = System.currentTimeMillis()
        treeMap.put("babyId", babyid.toString())
        treeMap.put("uid", deviceId)
        treeMap.put("seq", "1")
        // The same timestamp string goes into BabyBindInfo, so the signed value and the sent value
        // match.
        treeMap.put("timestamp", timeStamp.toString())
        val profile = userManager.profile
        treeMap.put("userid", profile.userId)
        val key = profile.token + "&" + profile.tokenSecret
        val sign = RequestSigner.sign(treeMap, key)
        return api.bindBaby(BabyBindInfo(babyid, deviceId, userid, timeStamp.toString(), sign))
                .onErrorReturn { it.printStackTrace();BaseResponse<JsonElement>() }.subscribeOn(Schedulers.io())
                .map {
                    if (it.isSuccess()) {
                        // On success the device is added to the baby's existing set, or a new set
                        // is created.
                        if (babyDeviceMap.containsKey(babyid)) {
                            babyDeviceMap[babyid]!!.add(deviceId)
                        } else {
                            babyDeviceMap[babyid] = mutableSetOf(deviceId)
                        }
                        true
                    } else {
                        AntsLog.e(TAG, "bindBabyIdToDevice failed : ${it.msg}")
                        false
                    }
                }
    }

    /**
     * The cache entry is removed only if an equal BabyInfo is cached. The database delete is
     * scheduled whatever the server answers, so a failed server delete still drops the baby
     * locally.
     */
    fun deleteBaby(babyInfo: BabyInfo): Single<Boolean> {
        if (babylist.containsValue(babyInfo)) {
            babylist.remove(babyInfo.babyId)
        }
        Schedulers.io().scheduleDirect {
            dao.deleteBaby(babyInfo)
        }
        return api.deleteBaby(babyInfo.babyId).onErrorReturn { it.printStackTrace();BaseResponse<JsonElement>() }
                .map {
                    // On success any known bindings are released before the mapping is dropped.
                    if (it.isSuccess()) {
                        babylist.remove(babyInfo.babyId)
                        if (babyDeviceMap[babyInfo.babyId]?.isEmpty() == false) {
                            AntsLog.d(TAG, "unbind baby")
                            // The unbind runs fire-and-forget, and unbindBabyToDevice sends only
                            // the first uid in this list.
                            unbindBabyToDevice(babyInfo.babyId, babyDeviceMap[babyInfo.babyId]!!.toList()).subscribe()
                        }
                        // The mapping is cleared right away without waiting for the unbind result.
                        babyDeviceMap.remove(babyInfo.babyId)
                    } else {
                        AntsLog.e(TAG, "deleteBaby failed : ${it.msg}")
                    }
                    it.isSuccess
                }
    }

    /**
     * Emits the response's isSuccess. Transport errors are first turned into a default
     * BaseResponse.
     */
    fun deleteNightVideo(id: Long): Single<Boolean> {
        return api.deleteNightVideo(id).onErrorReturn { it.printStackTrace();BaseResponse<JsonElement>() }.map {
            it.isSuccess
        }
    }

    /**
     * Emits isSuccess of the feedback response, with errors absorbed the same way.
     */
    fun feedback(feedbackBody: FeedbackBody): Single<Boolean> {
        return api.feedback(feedbackBody).onErrorReturn { it.printStackTrace();BaseResponse<String>() }.map {
            it.isSuccess
        }
    }

    /**
     * Emits true when getDeviceOnBaby finds at least one device. Only uids known to deviceManager
     * count, and the call also rewrites babyDeviceMap for this baby.
     */
    fun getBabyBinded(babyId: Long): Single<Boolean> {
        return getDeviceOnBaby(babyId).map {
            it.isNotEmpty()
        }
    }

    /**
     * Answers from the cache without I/O when possible. Otherwise it reads the database on the io
     * scheduler, and a database error yields an empty BabyInfo().
     */
    fun getBabyById(babyId: Long): Single<BabyInfo> {
        AntsLog.d(TAG, "getBabyById: $babyId")
        AntsLog.d(TAG, "getBabyById: ${babyId.toString()}")
        if (babylist.containsKey(babyId)) {
            return Single.just(babylist[babyId]);
        }
        return dao.getBabyByIdAsync(babyId).onErrorReturn { it.printStackTrace();BabyInfo() }
                .subscribeOn(Schedulers.io())
    }

    fun getBabyIconUploadUrl(): Single<String> {
        return api.getBabyAvatarUploadPath(userid)
                .onErrorReturn { it.printStackTrace();BaseResponse<JsonObject>() }
                .map {
                    // Null data is checked before isSuccess, so a response without data yields ""
                    // in either case.
                    if (it.data == null) {
                        return@map ""
                    }
                    if (it.isSuccess()) {
                        // The upload URL is the "headImg" string of the response data.
                        it.data.get("headImg").asString
                    } else {
                        AntsLog.e(TAG, "getBabyIconUploadUrl failed : ${it.msg}")
                        ""
                    }
                }
    }

    /**
     * Records deviceId under the babyId the server returns. It emits the cached BabyInfo for that
     * id when there is one, so callers share the cached object. A server-only result is not added
     * to babylist.
     */
    fun getBabyInfoByDeviceId(deviceId: String): Single<BabyInfo> {
        return api.getBabyInfoOnDevice(deviceId)
                .onErrorReturn {
                    it.printStackTrace()
                    AntsLog.d(TAG, " getBabyInfoByDeviceId $deviceId error")
                    BaseResponse<BabyInfo>()
                }
                .map {
                    if (!it.isSuccess() || it.data == null) {
                        AntsLog.e(TAG, "getBabyInfoByDeviceId failed : ${it.msg}")
                        return@map BabyInfo()
                    }
                    if (babyDeviceMap.containsKey(it.data.babyId)) {
                        babyDeviceMap[it.data.babyId]!!.add(deviceId)
                    } else {
                        babyDeviceMap[it.data.babyId] = mutableSetOf(deviceId)
                    }
                    if (babylist[it.data.babyId] == null) it.data else babylist[it.data.babyId]
                }
    }

    /**
     * Emits cached data first and then waits for the end of a sync. For example, with three cached
     * babies and a sync running, it emits the three babies, stays open, then emits the refreshed
     * list and completes. With an empty cache and an empty database it emits nothing until the
     * sync event.
     */
    fun getBabyList(): Observable<List<BabyInfo>> {
        return Observable.create<List<BabyInfo>> { observer ->
            if (!babylist.isEmpty()) {
                Log.i(TAG, "getBabyList from cache")
                observer.onNext(babylist.values.toList())
                if (updated != STATE.UPDATING) {
                    observer.onComplete()
                }
            } else {
                Log.i(TAG, "getBabyList from database")
                // This blocks on the subscribing thread, because this Observable sets no scheduler
                // of its own.
                val list = dao.getAllBabyAsync(userid).blockingGet()
                for (baby in list) {
                    babylist.put(baby.babyId, baby)
                }
                // An empty database emits nothing, and the stream relies entirely on the sync
                // event.
                if (list.size > 0) {
                    observer.onNext(babylist.values.toList())
                    if (updated != STATE.UPDATING) {
                        observer.onComplete()
                    }
                }
            }
            // If the stream already completed above, the emitter is disposed, so this subscription
            // is disposed at once. The subject replays 1 after any finished sync, so a late
            // subscriber gets the current cache immediately.
            observer.setDisposable(babyUpdateEvent.filter {
                it == 1
            }.subscribe {
                Log.i(TAG, "getBabyList from internet")
                observer.onNext(babylist.values.toList())
                observer.onComplete()
            })
        }
    }

    /**
     * Queries every device that supports babyCamSupport and ignores both results and errors. The
     * only effect is filling babyDeviceMap through getBabyInfoByDeviceId.
     */
    fun getBabyOnAllDevice() {
        deviceManager.getDevices().forEach { device ->
            if (device.supportsFeature(DeviceFeature.babyCamSupport)) {
                getBabyInfoByDeviceId(device.uid).subscribe({}, {})
            }
        }

    }

    /**
     * Emits the server's data on success, and a default BabyStorageStatus otherwise.
     */
    fun getBabyStorageStatus(babyId: Long): Single<BabyStorageStatus> {
        return api.getBabyStorageStatus(babyId)
                .onErrorReturn { it.printStackTrace();BaseResponse<BabyStorageStatus>() }.map {
                    if (it.isSuccess()) {
                        it.data
                    } else {
                        BabyStorageStatus()
                    }
                }
    }

    fun getBabySwitch(babyId: Long): Single<BabySwitch> {
        return api.getBabySwitch(babyId).onErrorReturn { it.printStackTrace();BaseResponse<JsonElement>() }.map {
            if (it.isSuccess()) {
                try {
                    // Data that is not an object or lacks these fields throws, and the catch then
                    // yields BabySwitch(babyId, 0, 0).
                    val sleepState = it.data.asJsonObject.get("sleepState").asInt
                    val diaryState = it.data.asJsonObject.get("diaryState").asInt
                    // The constructor takes diaryState before sleepState, the reverse of the order
                    // they are read.
                    BabySwitch(babyId,
                            diaryState, sleepState)
                } catch (e: Exception) {
                    AntsLog.e(TAG, "${e.message} return default babyswitch")
                    e.printStackTrace()
                    BabySwitch(babyId, 0, 0)
                }
            } else {
                AntsLog.e(TAG, "getBabySwitch failed : ${it.msg}")
                BabySwitch(babyId, 0, 0)
            }
        }
    }

    fun getBabycamConfig(deviceId: String): Single<BabyCamConfig> {
        return api.getBabyCamConfig(deviceId)
                .onErrorReturn { it.printStackTrace();BaseResponse<BabyCamConfig>() }
                .map {
                    if (it.isSuccess()) {
                        it.data
                    } else {
                        AntsLog.e(TAG, "getBabyCamConfig failed")
                        BabyCamConfig()
                    }
                }
    }

    /**
     * Keeps only uids that deviceManager knows. For example, if the server lists A and B but only
     * A is local, the Single emits [A] and the map holds {babyId: {A}}.
     */
    fun getDeviceOnBaby(babyId: Long): Single<List<String>> {
        return api.getDevicesOnBaby(babyId).onErrorReturn { it.printStackTrace();BaseResponse<JsonElement>() }
                .map {
                    val list = arrayListOf<String>()
                    if (it.isSuccess()) {
                        it.data?.run {
                            // Data that is not a JSON array makes this cast throw, so the Single
                            // fails with an error.
                            for (item in this as JsonArray) {
                                val deviceId = item.asJsonObject.get("uid").asString
                                if (deviceManager.findDevice(deviceId) != null) {
                                    list.add(deviceId)
                                }
                            }
                        } ?: AntsLog.e(TAG, "getDeviceOnBaby failed ")
                    } else {
                        AntsLog.e(TAG, "getDeviceOnBaby failed ")
                    }
                    val s = HashSet<String>()
                    s.addAll(list)
                    // This runs on failure too, so a failed request leaves an empty set for the
                    // baby.
                    babyDeviceMap[babyId] = s
                    list
                }
    }

    /**
     * Clears only the in-memory state. The database, updated and the subject's last value stay as
     * they are.
     */
    fun reset() {
        babyServiceStatus = null
        babyDeviceMap.clear()
        babylist.clear()
    }

    /**
     * deviceIds must be non-null and non-empty, because only index 0 is sent. On success the
     * baby's whole mapping is removed, not just that one device.
     */
    fun unbindBabyToDevice(babyid: Long, deviceIds: List<String>?): Single<Boolean> {
        return api.unbindBaby(babyid, deviceIds!![0]).onErrorReturn { it.printStackTrace();BaseResponse<JsonElement>() }
                .map {
                    if (it.isSuccess()) {
                        babyDeviceMap.remove(babyid)
                    } else {
                        AntsLog.e(TAG, "unbindBabyToDevice failed : ${it.msg}")
                    }
                    it.isSuccess()
                }
    }

    /**
     * The database write is scheduled before the request and regardless of its result. The cache
     * is updated only when the server accepts the change.
     */
    fun updateBaby(babyInfo: BabyInfo): Single<Boolean> {
        Schedulers.io().scheduleDirect {
            dao.updateBaby(babyInfo)
        }
        // Only fields marked with @Expose are serialized.
        val gson = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
        val data = babyInfo.toBean(userManager.profile.token,
                userManager.profile.tokenSecret, false)
        val beanJson = gson.toJsonTree(data, BabyInfoBean::class.java)
        val beanJsonObj = beanJson.asJsonObject
        // An empty image field is removed, so the request carries no headImg key.
        if (TextUtils.isEmpty(data.headImg)) beanJsonObj.remove("headImg")
        return api.updateBaby(beanJsonObj).onErrorReturn { it.printStackTrace();BaseResponse<JsonElement>() }
                .map {
                    if (it.isSuccess()) {
                        babylist.put(babyInfo.babyId, babyInfo)
                    } else {
                        AntsLog.e(TAG, "updateBaby failed : ${it.msg}")
                    }
                    it.isSuccess
                }
    }

    /**
     * Emits isSuccess of the config update, with errors absorbed into a default response.
     */
    fun updateBabyCamConfig(configBean: BabyCamConfig.BabyCamConfigBean): Single<Boolean> {
        return api.updateBabyCamConfig(configBean).onErrorReturn { it.printStackTrace();BaseResponse<JsonElement>() }
                .map { it.isSuccess }
    }

    /**
     * The state changes when the method is called, not when the Single is subscribed. retry(3)
     * resubscribes up to three more times, and after that an empty successful-looking data list
     * reaches map.
     */
    fun updateBabyList(): Single<List<BabyInfo>> {
        updated = STATE.UPDATING
        return api.getBabyList(userid).retry(3).onErrorReturn {
            it.printStackTrace()
            BaseResponse<List<BabyInfo>>().apply {
                this.data = arrayListOf()
            }
        }.subscribeOn(Schedulers.io()).map {
            // Reconciliation example: with the database holding {1, 2} and the server returning
            // {2, 3}, baby 2 is merged and rewritten, baby 3 is inserted, and baby 1 is deleted
            // from both the database and the cache. The database calls block on the io thread.
            if (it.data != null && it.isSuccess()) {
                val babies = dao.getAllBabyAsync(userid).blockingGet()
                val localSet = HashMap<Long, BabyInfo>()
                babies.forEach {
                    localSet.put(it.babyId, it)
                }
                it.data.forEach {
                    AntsLog.d(TAG, "insert baby to database " + it.toString())
                    if (localSet.keys.contains(it.babyId)) {
                        // The local row is kept and updated from the server entry through
                        // updateBasicInfo, then written back, so the cache holds the database
                        // object.
                        localSet[it.babyId]?.updateBasicInfo(it)
                        dao.updateBaby(localSet[it.babyId]!!)
                        babylist[it.babyId] = localSet[it.babyId]!!
                        // Removing each processed id leaves only the stale ids for the loop below.
                        localSet.remove(it.babyId)
                    } else {
                        dao.insertBaby(it)
                        babylist[it.babyId] = it
                    }
                }
                // Babies left in the local set no longer exist on the server
                for (baby in localSet.values) {
                    dao.deleteBaby(baby)
                    babylist.remove(baby.babyId)
                }
                updated = STATE.UPDATED
                // Publishes 1, the value getBabyList waits for. A BehaviorSubject replays its
                // latest value, so streams created after a sync still receive it. The failure
                // branch publishes it as well.
                babyUpdateEvent.onNext(1)
                return@map babylist.values.toList()
            } else {
                AntsLog.d(TAG, "response is null ")
                AntsLog.e(TAG, "updateBabyList failed : ${it.msg}")
                // On failure the cache is left unchanged, but waiting getBabyList streams are
                // still released with whatever the cache holds.
                updated = STATE.UPDATED
                babyUpdateEvent.onNext(1)
                return@map listOf<BabyInfo>()
            }
        }
    }

    /**
     * Passes 1 as babyId. userid must parse as a Long, and a non-numeric id throws at call time,
     * before any Single exists.
     */
    fun updateBabyServiceStatus(): Single<BabyServiceStatus> {
        return getBabyServiceStatus(1, userid.toLong())
    }

    fun updateBabySwith(babyId: Long, diary: Int, sleep: Int): Single<Boolean> {
        // Argument order follows the constructor: babyId, diary, sleep.
        val sw = BabySwitch(babyId, diary, sleep)
        val profile = userManager.profile
        // toBean receives the user id, token and secret it needs to build the request.
        return api.setBabySwitch(sw.toBean(profile.userId, profile.token, profile.tokenSecret))
                .onErrorReturn { it.printStackTrace();BaseResponse<JsonElement>() }
                .map {
                    it.isSuccess()
                }
    }

    /**
     * Wraps the callback-based upload in a Single. It succeeds with true when the result equals
     * url, which internalUploadFile passes on every successful response. The MIME type is only
     * logged.
     */
    fun uploadImage(path: String, url: String): Single<Boolean> {
        val mimeType = getMimeType(path)
        AntsLog.d(TAG, "uploadImage mimetype : $mimeType")
        AntsLog.d(TAG, "uploadImage image path : $path")
        AntsLog.d(TAG, "uploadImage image url : $url")
        return Single.create<Boolean> {
            internalUploadFile(path, url, "", object : UploadCallback<String> {
                override fun onFailure(error: Exception?) {
                    // Only the message survives, so the original exception type and stack are
                    // lost.
                    it.onError(Throwable(error?.message))
                }

                override fun onComplete(result: String) {
                    AntsLog.d(TAG, "onComplete string is $result")
                    it.onSuccess(result == url)
                }

                override fun onProgress(progress: Int) {

                }

            })
        }.subscribeOn(Schedulers.io())
    }

    /**
     * Progress, failure and completion hooks for internalUploadFile.
     */
    interface UploadCallback<T> {

        fun onProgress(progress: Int)

        fun onFailure(e: Exception?)

        fun onComplete(result: T)
    }

    /**
     * Streams the file into the request in 8 KB chunks. The callback is held weakly, so the body
     * does not keep it alive.
     */
    class ProgressRequestBody(private val file: File, private val mediaType: MediaType?, callback: UploadCallback<String>?) : RequestBody() {

        private val callbackRef: WeakReference<UploadCallback<String>?>

        init {
            callbackRef = WeakReference(callback)
        }

        override fun contentLength(): Long {
            // Reads the current file length, so contentLength and the bytes written agree only if
            // the file does not change during upload.
            return file.length()
        }

        override fun contentType(): MediaType? {
            return mediaType
        }

        @Throws(IOException::class)
        override fun writeTo(sink: BufferedSink) {
            // A zero-length file never enters the loop, so the division below never sees a length
            // of 0.
            val fileLength = contentLength()
            val input = FileInputStream(file)
            try {
                var uploaded: Long = 0
                val buffer = ByteArray(BUFFER_SIZE)
                var length: Int
                val handler = Handler(Looper.getMainLooper())
                // Each call opens a fresh stream, so the body can be written more than once.
                length = input.read(buffer, 0, BUFFER_SIZE)
                while (length != -1) {
                    sink.write(buffer, 0, length)
                    // Progress is computed before the chunk is counted. A 20480-byte file logs 0,
                    // 40 and 80 for chunks of 8192, 8192 and 4096 bytes.
                    val progress = (100 * uploaded / fileLength).toInt()
                    AntsLog.d(TAG, " progress: " + progress)
                    handler.post {
                    }
                    uploaded += length.toLong()
                    length = input.read(buffer, 0, BUFFER_SIZE)
                }
            } finally {
                input.close()
            }
        }

        companion object {

            /**
             * 8192 bytes per read and write.
             */
            private const val BUFFER_SIZE = 1024 * 8
        }
    }

    /**
     * PUTs the raw file to url with no content type, using a new client with a 10-second connect
     * timeout. The call is asynchronous, and callbacks run on OkHttp's thread.
     */
    fun internalUploadFile(filePath: String, url: String, type: String, callback: UploadCallback<String>?) {
        val client: OkHttpClient
        val file = File(filePath)
        if (!file.exists()) {
            // A missing file with no callback throws NullPointerException, because there is
            // nowhere to report the failure.
            if (callback == null) {
                throw NullPointerException()
            }
            callback.onFailure(Exception("File not exists "))
            return
        }
        val body = ProgressRequestBody(file, null, callback)

        val request = Request.Builder()
                .put(body)
                .url(url)
                .build()
        client = OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .build()
        val call = client.newCall(request)
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                callback?.onFailure(e)
            }

            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                AntsLog.d(TAG, "response : " + response.toString())
                // The response is closed before isSuccessful is read. That check uses only the
                // status code, so it still works.
                response.close()
                if (callback != null) {
                    if (response.isSuccessful) {
                        // url is passed as the result, which is what uploadImage compares against.
                        callback.onComplete(url)
                    } else {
                        callback.onFailure(Exception("Upload failed: " + response.toString()))
                    }
                }
            }
        })
    }

    /**
     * Caches the server status. When it is not SERVICE_AVAILABLE, it collects the uids of online
     * baby-cam devices whose free cloud info shouldActive. For example, two online devices with
     * one qualifying give uids [that uid] and SERVICE_UNAVAILABLE.
     */
    fun getBabyServiceStatus(babyId: Long, userId: Long): Single<BabyServiceStatus> {
        return api.getBabyServiceStatus(babyId, userId)
                .onErrorReturn { it.printStackTrace();BaseResponse<BabyServiceStatus>() }.map {
                    if (it.isSuccess()) {
                        babyServiceStatus = it.data
                        if (babyServiceStatus!!.subscribeStatus != BabyServiceStatus.SERVICE_AVAILABLE) {
                            var findDevice = false
                            babyServiceStatus!!.uids = ArrayList<String>()
                            deviceManager.getDevices().forEach {
                                if (it.supportsFeature(DeviceFeature.babyCamSupport)
                                        && it.isOnline) {
                                    findDevice = true
                                    val cloudInfo = CloudRepository.getInstance()
                                            .getFreeCloudInfo(it.uid)
                                    if (cloudInfo != null && cloudInfo.shouldActive()) {
                                        babyServiceStatus!!.uids!!.add(it.uid)
                                    }
                                }
                            }
                            if (babyServiceStatus!!.uids!!.size > 0) {
                                babyServiceStatus!!.subscribeStatus = BabyServiceStatus.SERVICE_UNAVAILABLE
                            } else {
                                // Online baby-cam devices with none qualifying give
                                // SERVICE_EXPIRED. With no such device online, the server's status
                                // is kept.
                                if (findDevice) {
                                    babyServiceStatus!!.subscribeStatus = BabyServiceStatus.SERVICE_EXPIRED
                                }
                            }
                        }
                        babyServiceStatus
                    } else {
                        // A failed request still replaces the cached status with a default object.
                        babyServiceStatus = BabyServiceStatus()
                        babyServiceStatus
                    }
                }
    }

    companion object {
        /**
         * The one shared manager, replaced whenever a different userid asks for it.
         */
        private var INSTANCE: BabyInfoManager? = null
        private var TAG = "BabyInfoManager"

        @JvmStatic
        fun instance(): BabyInfoManager? {
            return INSTANCE
        }

        /**
         * Reuses the instance when userid matches. Otherwise it builds a new one, which starts a
         * sync, and the old one is dropped without reset.
         */
        fun instance(userid: String): BabyInfoManager {
            Log.d(TAG, "instance babyinfo manager for $userid")
            INSTANCE?.run {
                if (INSTANCE!!.userid != userid) {
                    INSTANCE = BabyInfoManager(userid)
                }
            } ?: {
                INSTANCE = BabyInfoManager(userid)
            }()
            return INSTANCE!!
        }
    }
}
