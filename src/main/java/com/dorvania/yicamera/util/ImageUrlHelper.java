package com.dorvania.yicamera.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers of the picture screens: sizing, decoding and saving snapshots and cards.
 */
public class ImageUrlHelper {
    private ImageUrlHelper() {
    }

    /**
     * bitmap stretched to exactly width by height; a new bitmap, the source is kept.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * The same as resizeBitmap, under the name the snapshot upload uses.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return resizeBitmap(bitmap, width, height);
    }

    /**
     * The picture in the file at path, null when there is none or it can't be decoded.
     */
    public static Bitmap decodeBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Makes the folder of path, so that a loader can write the picture there.
     */
    public static void preprocess(String path) {
        if (path == null) {
            return;
        }
        File parent = new File(path).getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
    }

    /**
     * Writes bitmap to path in format; false when it could not be written.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        if (bitmap == null) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * A width by height card filled with backgroundColor, the icon centred above the text (of
     * textSize pixels in textColor), the two gap pixels apart.
     */
    public static Bitmap createTextBitmap(int width, int height, int backgroundColor, Bitmap icon, String text,
                                          float textSize, int textColor, float gap) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(backgroundColor);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        float iconHeight = icon == null ? 0 : icon.getHeight();
        float top = (height - iconHeight - gap - textSize) / 2;
        if (icon != null) {
            canvas.drawBitmap(icon, (width - icon.getWidth()) / 2f, top, null);
        }
        if (text != null) {
            canvas.drawText(text, width / 2f, top + iconHeight + gap + textSize, paint);
        }
        return bitmap;
    }
}
