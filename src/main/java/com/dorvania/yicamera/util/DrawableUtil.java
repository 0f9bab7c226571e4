package com.dorvania.yicamera.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Pictures received as bytes.
 */
public class DrawableUtil {

    /** The picture in bytes (PNG, JPEG, ...), or null when they hold none. */
    public static Drawable bytesToDrawable(Resources resources, byte[] bytes) {
        Bitmap bitmap = bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        return bitmap == null ? null : new BitmapDrawable(resources, bitmap);
    }
}
