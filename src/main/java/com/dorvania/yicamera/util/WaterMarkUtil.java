/*
 * Copies a bitmap onto a new canvas and stamps a watermark image on it. One method uses a resource
 * chosen by width near the bottom-right corner; the other uses a supplied icon near the
 * bottom-left. Both return the new bitmap, or null when the source is null. The first catches only
 * out-of-memory errors and the second only exceptions, each returning null for what it catches.
 */
package com.dorvania.yicamera.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.dorvania.yicamera.R;
import com.syvolin.log.AntsLog;

public class WaterMarkUtil {
    public static Bitmap addWaterMarkByResolution(Context context, Bitmap bitmap, int width, int height) {
        try {
            int[] gray = new int[width * height * 2];
            if (bitmap == null) {
                AntsLog.i("FileUtils", "AddWaterMarker-decodeYUV420SPrgb565 return null.");
                return null;
            }
            // Smaller watermark for resolutions below 1280 wide
            int drawResId = width < 1280 ? R.drawable.wartermark_s : R.drawable.wartermark;
            Bitmap watermark = BitmapFactory.decodeResource(context.getResources(), drawResId);

            // Output size comes from width and height, not from the bitmap, so a larger source is
            // cropped and a smaller one leaves the rest unfilled; RGB_565 keeps no alpha.
            Bitmap alteredBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(alteredBitmap);
            Paint paint = new Paint();

            canvas.drawBitmap(bitmap, 0.0F, 0.0F, paint);
            // Placed so the mark's right edge sits 20 pixels from the right and its bottom 30
            // pixels from the bottom; width 1920 with a 200-pixel mark draws at x 1700.
            canvas.drawBitmap(watermark, width - watermark.getWidth() - 20, height - watermark.getHeight() - 30, paint);
            canvas.save();
            canvas.restore();
            return alteredBitmap;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Bitmap addWaterMarkBottomLeft(Bitmap bitmap, Bitmap iconMark) {
        if (bitmap == null) {
            AntsLog.i("FileUtils", "AddWaterMarker return null.");
            return null;
        }
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // ARGB_8888 keeps the source's transparency, unlike the 565 output of
            // addWaterMarkByResolution.
            Bitmap alteredBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(alteredBitmap);
            Paint paint = new Paint();

            canvas.drawBitmap(bitmap, 0.0F, 0.0F, paint);
            // The icon is offset by DisplayUtil.dpToPx(15) from both the left edge and the bottom
            // edge.
            canvas.drawBitmap(iconMark, DisplayUtil.dpToPx(15.0F), height - iconMark.getHeight() - DisplayUtil.dpToPx(15.0F), paint);
            canvas.save();
            canvas.restore();
            // The source is recycled once drawn, so callers must not use it afterwards; if drawing
            // fails first, it is left untouched.
            bitmap.recycle();
            return alteredBitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


}
