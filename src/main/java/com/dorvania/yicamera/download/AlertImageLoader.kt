package com.dorvania.yicamera.download

import android.content.Context
import android.text.TextUtils
import android.widget.ImageView
import com.bumptech.glide.request.RequestOptions
import com.dorvania.yicamera.alert.Alert
import com.dorvania.yicamera.util.ImageLoader
import com.dorvania.yicamera.util.PacketCipherUtil
import com.syvolin.log.AntsLog
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * Fetches an alert's (or a face tag's) image from its URL, decrypts it with its key when it has
 * one (PacketCipherUtil, as the alert videos), keeps it at a local path and shows it. The
 * listener hears the outcome on the main thread. sourceType (the alert's type, or SOURCE_FACE for
 * the face-tag images) is named in the log.
 */
class AlertImageLoader @JvmOverloads constructor(private val sourceType: Int = SOURCE_ALERT) {

    /**
     * isAlert false: a face tag's image rather than an alert's.
     */
    constructor(isAlert: Boolean) : this(if (isAlert) SOURCE_ALERT else SOURCE_FACE)

    interface ImageLoadListener {
        fun onLoadSuccess()

        fun onLoadFailed()
    }

    /**
     * The alert's image at url, decrypted with aesKey (or, when that is empty, key), kept at the
     * alert's image path and shown in view.
     */
    fun loadImage(context: Context, url: String?, key: String?, aesKey: String?, view: ImageView?, alert: Alert, listener: ImageLoadListener?) {
        val password = if (TextUtils.isEmpty(aesKey)) key else aesKey
        loadImage(context, url, password, alert.getImagePath(context), view, listener)
    }

    /**
     * The image at url, decrypted with password when it is not empty, kept at localPath and
     * shown in view (when not null).
     */
    fun loadImage(context: Context, url: String?, password: String?, localPath: String, view: ImageView?, listener: ImageLoadListener?) {
        val appContext = context.applicationContext
        Observable.fromCallable { fetch(url, password, localPath) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ saved ->
                    if (saved) {
                        if (view != null) {
                            ImageLoader.displayImage(appContext, localPath, view, RequestOptions(), null)
                        }
                        listener?.onLoadSuccess()
                    } else {
                        listener?.onLoadFailed()
                    }
                }, {
                    AntsLog.E("alert image $url not loaded: $it")
                    listener?.onLoadFailed()
                })
    }

    fun loadImage(context: Context, url: String?, password: String?, localPath: String, listener: ImageLoadListener?) {
        loadImage(context, url, password, localPath, null, listener)
    }

    /**
     * Fetches the image at url (decrypted with password) into localPath without showing it.
     */
    fun download(context: Context, url: String?, password: String?, localPath: String, listener: ImageLoadListener?) {
        loadImage(context, url, password, localPath, null, listener)
    }

    /**
     * As loadImage, but shows what is already kept at localPath without fetching it again, and
     * the placeholder until there is an image.
     */
    fun load(context: Context?, url: String?, password: String?, localPath: String, view: ImageView?, placeholderId: Int, listener: ImageLoadListener?) {
        if (context == null) {
            return
        }
        view?.setImageResource(placeholderId)
        if (File(localPath).exists()) {
            if (view != null) {
                ImageLoader.displayImage(context.applicationContext, localPath, view, RequestOptions().placeholder(placeholderId), null)
            }
            listener?.onLoadSuccess()
            return
        }
        loadImage(context, url, password, localPath, view, listener)
    }

    /**
     * Downloads url into localPath, decrypting it with password when that is not empty; false
     * when there is no url or the server does not give the file.
     */
    private fun fetch(url: String?, password: String?, localPath: String): Boolean {
        if (TextUtils.isEmpty(url)) {
            return false
        }
        AntsLog.d(TAG, "load image, source:$sourceType, url:$url, path:$localPath")
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.connectTimeout = 5000
        connection.readTimeout = 15000
        try {
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                return false
            }
            var bytes = connection.inputStream.use { it.readBytes() }
            if (!TextUtils.isEmpty(password)) {
                bytes = PacketCipherUtil.decryptPacket(bytes, password) ?: return false
            }
            val file = File(localPath)
            file.parentFile?.mkdirs()
            FileOutputStream(file).use { it.write(bytes) }
            if (sourceType != SOURCE_FACE && localPath.endsWith(".png")) {
                fetchFaceCrops(url!!, localPath)
            }
            return true
        } finally {
            connection.disconnect()
        }
    }

    /**
     * The face crops of an alert image, served plain beside it as <name>_<i>.jpg, kept beside
     * its local copy as the face lists read them (<path>_<i>.jpg), until the server has no more.
     */
    private fun fetchFaceCrops(url: String, localPath: String) {
        var i = 0
        while (true) {
            val connection = URL(url.substringBeforeLast(".png") + "_$i.jpg").openConnection() as HttpURLConnection
            connection.connectTimeout = 5000
            connection.readTimeout = 15000
            try {
                if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                    return
                }
                val crop = connection.inputStream.use { it.readBytes() }
                File(localPath.substringBeforeLast(".png") + "_$i.jpg").writeBytes(crop)
            } finally {
                connection.disconnect()
            }
            i++
        }
    }

    companion object {
        private const val TAG = "AlertImageLoader"
        const val SOURCE_ALERT = 0
        const val SOURCE_FACE = -1
    }
}
