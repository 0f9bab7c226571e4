/*
 * Saves one bitmap to disk in the background and reports the outcome on the main thread. The
 * Builder collects the bitmap, path and optional callback, and build() checks that the first two
 * were set. execute() creates the parent folders, writes the JPEG, turns any thrown exception into
 * a failed save, and posts one result to the callback.
 */
package com.syvolin.babycam

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream

/**
 * Writes a bitmap as a JPEG file at filePath on the io scheduler; the callback hears of it on the
 * main thread. Built with its Builder: the bitmap and the path are needed.
 */
class FileProcessTask private constructor(
    private val bitmap: Bitmap,
    private val filePath: String,
    private val callback: ProcessCompletedCallback?
) {
    interface ProcessCompletedCallback {
        fun onComplete(filepath: String)
        fun onFailure()
    }

    fun execute() {
        // The handler is bound to the main looper, not to the calling thread, so the callback
        // always runs on the main thread wherever execute() is called from.
        val main = Handler(Looper.getMainLooper())
        Schedulers.io().scheduleDirect {
            val saved = try {
                // Creates any missing folders first, since FileOutputStream cannot create them. A
                // path with no parent skips this step, and the result of mkdirs is ignored.
                File(filePath).parentFile?.mkdirs()
                // The result of compress becomes saved, so a compression that returns false
                // reports failure. use closes the stream even if compress throws.
                FileOutputStream(filePath).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
            } catch (e: Exception) {
                e.printStackTrace()
                // Any exception, such as a folder that could not be created, becomes a failed
                // save.
                false
            }
            // With no callback set, the result goes nowhere.
            main.post { if (saved) callback?.onComplete(filePath) else callback?.onFailure() }
        }
    }

    class Builder {
        private var bitmap: Bitmap? = null
        private var filePath: String? = null
        private var callback: ProcessCompletedCallback? = null

        fun setBitmap(bitmap: Bitmap?): Builder {
            this.bitmap = bitmap
            return this
        }

        fun setFilePath(filePath: String): Builder {
            this.filePath = filePath
            return this
        }

        fun setCallback(callback: ProcessCompletedCallback): Builder {
            this.callback = callback
            return this
        }

        fun build(): FileProcessTask {
            // Throws NullPointerException here if setBitmap was never called or got null, or if
            // setFilePath was never called.
            return FileProcessTask(bitmap!!, filePath!!, callback)
        }
    }
}
