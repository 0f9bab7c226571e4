package com.syvolin.babycam.util

import android.graphics.BitmapFactory

/**
 * TEMP: the member of part-baby-info's BitmapUtil that the diary screens call.
 */
object BitmapUtil {
    /**
     * Width and height of the image file at path, {0, 0} when there is none or it can't be read.
     */
    @JvmStatic
    fun getBitmapDimension(path: String?): IntArray {
        if (path == null) {
            return intArrayOf(0, 0)
        }
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        return intArrayOf(maxOf(options.outWidth, 0), maxOf(options.outHeight, 0))
    }
}
