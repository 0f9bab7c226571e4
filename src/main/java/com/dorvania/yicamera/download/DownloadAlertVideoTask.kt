/*
 * Downloads an alert's video on a background thread, decrypts it when the alert carries a key,
 * saves it to a local path and reports the result to a callback on the main thread. The task runs
 * with the URL and the target path as its two arguments. doInBackground returns the saved path or
 * null, and onPostExecute turns that into a success or failure callback.
 */
package com.dorvania.yicamera.download

import android.os.AsyncTask
import android.text.TextUtils
import com.dorvania.yicamera.alert.Alert
import com.dorvania.yicamera.base.StatisticHelper
import com.dorvania.yicamera.util.PacketCipherUtil
import com.syvolin.base.ui.BaseActivity
import com.syvolin.log.AntsLog
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import java.net.URL

class DownloadAlertVideoTask(info: Alert, activity: BaseActivity, callback: DownloadCallback) : AsyncTask<String, Void, String>() {
    private val callback: DownloadCallback
    private val alert: Alert
    private val TAG = "AlertVideoDownload"
    /**
     * Held weakly so a running download does not keep the activity alive; it may already be null
     * when results or errors are reported.
     */
    private val activityRef: WeakReference<BaseActivity>
    /**
     * Expects strings[0] as the video URL and strings[1] as the destination path. Returns the path
     * only after the whole body was written, and null when every attempt failed.
     */
    override fun doInBackground(vararg strings: String): String? {
        // At most two passes: each FileNotFoundException spends one, so a second one ends the loop
        // with localPath still null.
        var tryTimes = 2
        var localPath: String? = null
        var errorStatus: String? = null
        var fos: OutputStream? = null
        var connection: HttpURLConnection? = null
        var ins: InputStream? = null
        var file: File? = null
        // A missing file is retried once; any other failure ends the download
        while (tryTimes > 0) {
            try {
                AntsLog.d(TAG, "download video, url:" + strings[0] + ", path:" + strings[1])
                connection = URL(strings[0]).openConnection() as HttpURLConnection
                connection.connectTimeout = 5000
                connection.readTimeout = 15000
                // Recorded before the body is read, so a failed download can still report the
                // server's status code, such as "404". It stays null if no response arrived.
                errorStatus = connection.responseCode.toString() + ""
                // HttpURLConnection throws FileNotFoundException here for 404 and 410 responses,
                // which is the case that gets the retry.
                ins = connection.inputStream
                file = File(strings[1])
                val baos = ByteArrayOutputStream()
                val buff = ByteArray(2048)
                var len = 0
                while (ins!!.read(buff).also { len = it } != -1) {
                    baos.write(buff, 0, len)
                }
                // The whole body is buffered in memory because decryptPacket takes one complete
                // byte array.
                var byteArr = baos.toByteArray()
                baos.close()
                // Encrypted videos carry a key and are decrypted before saving
                if (!TextUtils.isEmpty(alert.getDecryptKey())) {
                    byteArr = PacketCipherUtil.decryptPacket(byteArr, alert.getDecryptKey())
                }
                if (!file.exists()) {
                    file.createNewFile()
                }
                fos = FileOutputStream(file)
                fos.write(byteArr!!)
                localPath = strings[1]
                break
            } catch (e: FileNotFoundException) {
                AntsLog.d(TAG, " file not find, retry one time")
                e.printStackTrace()
                tryTimes--
            } catch (e: Exception) {
                e.printStackTrace()
                // Deletes a partly written file so no truncated video is left at the target path.
                if (file != null && file.exists()) {
                    file.delete()
                }
                break
            } finally {
                try {
                    ins?.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                ins = null
                connection?.disconnect()
                connection = null
                if (fos != null) {
                    try {
                        fos.close()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
        if (localPath == null && errorStatus != null) {
            StatisticHelper.reportAlertVideoDownloadError(activityRef.get(), errorStatus)
        }
        return localPath
    }

    override fun onPostExecute(s: String?) {
        super.onPostExecute(s)
        val activity = activityRef.get()
        // Drops the result when the activity is gone or finishing, so neither the loading dialog
        // nor the callback is touched for a closed screen.
        if (activity != null && !activity.isFinishing()) {
            AntsLog.d(TAG, "postExecute $s")
            activityRef.get()?.dismissLoading()
            if (s != null) {
                callback.onDownloadSuccess(alert, s)
            } else {
                callback.onDownloadFailed(alert)
            }
        }
    }

    init {
        this.callback = callback
        alert = info
        activityRef = WeakReference(activity)
        AntsLog.d(TAG, " alert: " + info.toLogString())
    }

    interface DownloadCallback {
        fun onDownloadSuccess(alert: Alert?, path: String?)
        fun onDownloadFailed(alert: Alert?)
    }
}
