package com.syvolin.base.prefs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Reading and scaling the pictures the player keeps (a camera's last snapshot).
 */
public class BitmapUtils {

    /** The picture in the file, or null when it is missing or unreadable. */
    public static Bitmap loadBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
