package com.syvolin.babycam

import android.graphics.Bitmap
import android.os.AsyncTask
import android.util.Log
import java.io.FileOutputStream
import java.io.IOException

/**
 * Writes a downloaded avatar to its cache file off the main thread. Called as
 * execute(path, bitmap); the bitmap is saved as JPEG, replacing the file at path.
 */
class ImageDownTask : AsyncTask<Any, Void, Void>() {
    override fun doInBackground(vararg params: Any?): Void? {
        val path = params[0] as String
        val bitmap = params[1] as Bitmap
        try {
            FileOutputStream(path).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        } catch (e: IOException) {
            Log.w("ImageDownTask", "save avatar to $path failed: $e")
        }
        return null
    }
}
