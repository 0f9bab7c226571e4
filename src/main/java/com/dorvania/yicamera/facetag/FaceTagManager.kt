package com.dorvania.yicamera.facetag

import android.os.Handler
import android.os.Looper
import com.dorvania.yicamera.alert.Alert
import com.dorvania.yicamera.callback.CloudApi
import com.syvolin.cloud.newCloud.util.ResultCallback
import com.syvolin.log.AntsLog
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The face tags of the signed-in account, read from the cloud (v2/face/tags) when first asked for
 * and kept until refresh, with the face features (md5) each tag was given for. Listeners hear
 * what loads, on the main thread.
 */
class FaceTagManager private constructor() {
    private var faceTags: List<FaceTag>? = null
    /** The face tag id of each face feature md5 the account tagged. */
    private val features = HashMap<String, Long>()
    /** The faces found in each alert (by alert id) asked for and not yet released. */
    private val alertFaces = HashMap<String, List<FaceImage>>()
    private val listeners = CopyOnWriteArrayList<FaceTagListener>()
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Forgets the tags held, so the next read loads them again (after sign-in, or when the device
     * list changed).
     */
    @Synchronized
    fun refresh() {
        faceTags = null
    }

    fun addListener(listener: FaceTagListener) {
        listeners.addIfAbsent(listener)
    }

    fun removeListener(listener: FaceTagListener) {
        listeners.remove(listener)
    }

    /**
     * Loads the face tags of camera uid (every camera's when uid is null or empty, the face
     * manager's all-products tab) from the cloud; the listeners hear them, or an empty list when
     * the request fails.
     */
    fun loadFaceTags(uid: String?) {
        Schedulers.io().scheduleDirect {
            val tags = fetchFaceTags().filter { uid.isNullOrEmpty() || it.uid == uid }
            mainHandler.post { listeners.forEach { it.onFaceTagsLoaded(tags) } }
        }
    }

    /**
     * Loads the faces found in alerts (v2/face/images, per alert); the listeners hear them all.
     * A face whose feature is tagged carries that tag's id.
     */
    fun loadFaceImages(alerts: List<Alert>) {
        val asked = ArrayList(alerts)
        Schedulers.io().scheduleDirect {
            if (faceTags == null) {
                fetchFaceTags()
            }
            val images = ArrayList<FaceImage>()
            for (alert in asked) {
                val faces = synchronized(this) { alertFaces[alert.mid] } ?: fetchFaceImages(alert)
                if (faces.isNotEmpty()) synchronized(this) { alertFaces[alert.mid] = faces }
                images.addAll(faces)
            }
            mainHandler.post { listeners.forEach { it.onFaceImagesLoaded(images) } }
        }
    }

    /**
     * The faces the cloud found in the alert alertId, as loadFaceImages gives them: those held, else
     * read now (the tags first, when none are held). Blocks: call it off the main thread.
     */
    fun faceImagesOf(alertId: String): List<FaceImage> {
        if (faceTags == null) {
            fetchFaceTags()
        }
        val alert = Alert()
        alert.mid = alertId
        alert.alertId = alertId
        return synchronized(this) { alertFaces[alertId] } ?: fetchFaceImages(alert)
    }

    /**
     * Forgets the faces held for alerts.
     */
    @Synchronized
    fun releaseAlerts(alerts: List<Alert>) {
        alerts.forEach { alertFaces.remove(it.mid) }
    }

    /**
     * The tag of faceImage: by its tag id, else by its feature; null when it is untagged.
     */
    @Synchronized
    fun findFaceTag(faceImage: FaceImage): FaceTag? {
        return findFaceById(faceImage.faceid) ?: findFaceByMd5(faceImage.featureMd5)?.let { findFaceById(it.faceid) }
    }

    @Synchronized
    fun findFaceById(faceid: Long): FaceTag? {
        return faceTags?.firstOrNull { it.faceid == faceid }
    }

    /**
     * The feature of md5 if a tag was given for it.
     */
    @Synchronized
    fun findFaceByMd5(md5: String?): FaceFeature? {
        val faceid = features[md5 ?: return null] ?: return null
        val feature = FaceFeature()
        feature.faceid = faceid
        feature.faceFeatureMd5 = md5
        return feature
    }

    /**
     * Gives the face faceImage (of alert alertId, camera uid) a new tag named name.
     */
    fun addFaceTag(uid: String?, name: String, alertId: String?, faceImage: FaceImage, callback: ResultCallback<FaceTag>) {
        val params = HashMap<String, String>()
        params["uid"] = uid ?: ""
        params["facename"] = name
        params["alert_id"] = alertId ?: faceImage.alertId ?: ""
        params["feature_md5"] = faceImage.featureMd5 ?: ""
        request("v2/face/tag/add", params, callback) { data ->
            fetchFaceTags()
            findFaceById(data.optLong("faceid"))
        }
    }

    fun renameFaceTag(faceTag: FaceTag, name: String, callback: ResultCallback<FaceTag>) {
        val params = HashMap<String, String>()
        params["faceid"] = faceTag.faceid.toString()
        params["facename"] = name
        request("v2/face/tag/rename", params, callback) {
            fetchFaceTags()
            findFaceById(faceTag.faceid)
        }
    }

    fun deleteFaceTag(faceTag: FaceTag, callback: ResultCallback<FaceTag>) {
        val params = HashMap<String, String>()
        params["faceid"] = faceTag.faceid.toString()
        request("v2/face/tag/delete", params, callback) {
            fetchFaceTags()
            faceTag
        }
    }

    /**
     * Posts params to path off the main thread; callback hears what done makes of the reply's
     * data, or onFailure when the request fails, is refused or done gives null.
     */
    private fun request(path: String, params: Map<String, String>, callback: ResultCallback<FaceTag>, done: (JSONObject) -> FaceTag?) {
        Schedulers.io().scheduleDirect {
            val result = try {
                val reply = CloudApi.requestSigned(path, CloudApi.METHOD_POST, params).execute().body()
                if (reply != null && reply.optInt("code", -1) == 20000) {
                    done(reply.optJSONObject("data") ?: JSONObject())
                } else {
                    null
                }
            } catch (e: Exception) {
                AntsLog.E("face tag request $path failed: $e")
                null
            }
            mainHandler.post {
                if (result != null) callback.onSuccess(result) else callback.onFailure()
            }
        }
    }

    /**
     * Reads the account's face tags and their features from the cloud and keeps them; gives the
     * tags (none when the request fails).
     */
    private fun fetchFaceTags(): List<FaceTag> {
        val tags = ArrayList<FaceTag>()
        val tagged = HashMap<String, Long>()
        try {
            val reply = CloudApi.requestSigned("v2/face/tags", CloudApi.METHOD_GET, HashMap()).execute().body()
            val list = if (reply != null && reply.optInt("code", -1) == 20000) reply.optJSONArray("data") else null
            for (i in 0 until (list?.length() ?: 0)) {
                val json = list!!.getJSONObject(i)
                val tag = FaceTag()
                tag.faceid = json.optLong("faceid")
                tag.facename = json.optString("facename")
                tag.faceurl = json.optString("faceurl")
                tag.facepwd = json.optString("facepwd")
                tag.uid = json.optString("uid")
                tag.alertid = json.optString("alertid")
                tags.add(tag)
                val md5s = json.optJSONArray("features")
                for (j in 0 until (md5s?.length() ?: 0)) {
                    tagged[md5s!!.getString(j)] = tag.faceid
                }
            }
        } catch (e: Exception) {
            AntsLog.E("face tags not loaded: $e")
            return emptyList()
        }
        synchronized(this) {
            faceTags = tags
            features.clear()
            features.putAll(tagged)
        }
        return tags
    }

    /**
     * The faces the cloud found in alert, each with the URL of its crop as imagePath.
     */
    private fun fetchFaceImages(alert: Alert): List<FaceImage> {
        val faces = ArrayList<FaceImage>()
        try {
            val params = HashMap<String, String>()
            params["alert_id"] = alert.alertId ?: alert.mid
            val reply = CloudApi.requestSigned("v2/face/images", CloudApi.METHOD_GET, params).execute().body()
            val list = if (reply != null && reply.optInt("code", -1) == 20000) reply.optJSONArray("data") else null
            for (i in 0 until (list?.length() ?: 0)) {
                val json = list!!.getJSONObject(i)
                val face = FaceImage()
                face.alertId = alert.mid
                face.time = alert.time
                face.featureMd5 = json.optString("featureMd5")
                face.imagePath = json.optString("imageUrl")
                face.faceid = synchronized(this) { features[face.featureMd5] } ?: -1
                face.position = i
                faces.add(face)
            }
        } catch (e: Exception) {
            AntsLog.E("faces of ${alert.mid} not loaded: $e")
        }
        return faces
    }

    companion object {
        private val instance = FaceTagManager()

        @JvmStatic
        fun getInstance(): FaceTagManager = instance

        /**
         * Forgets the tags of an earlier session, so the signed-in account's are loaded (refresh).
         */
        @JvmStatic
        fun init() {
            instance.refresh()
        }
    }
}
