package com.syvolin.babycam.util

import android.graphics.BitmapFactory
import java.io.File

object BitmapUtil {
    /**
     * The width and height of the image file at path, read from its header only; {0, 0} when
     * the path is null, the file is missing or is not an image.
     */
    @JvmStatic
    fun getBitmapDimension(path: String?): IntArray {
        if (path == null || !File(path).exists()) {
            return intArrayOf(0, 0)
        }
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        return intArrayOf(Math.max(options.outWidth, 0), Math.max(options.outHeight, 0))
    }
}
