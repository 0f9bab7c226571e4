/*
 * Crops bitmaps to a circle for Glide through TransformationUtils.circleCrop. It also gives Glide
 * one fixed identity, so every instance shares the same cached results.
 */
package com.syvolin.babycam.util;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide transformation that crops an image to a circle, used for the round baby avatars.
 */
public class CircularTransform extends BitmapTransformation {
    private static final String ID = "com.syvolin.babycam.util.CircularTransform";
    private static final byte[] ID_BYTES = ID.getBytes(Charset.forName("UTF-8"));

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight);
    }

    /**
     * Glide compares transformations when it keys its memory cache, so all instances count as
     * equal here, and hashCode agrees by hashing the same ID.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof CircularTransform;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }

    /**
     * The disk cache key takes the same ID bytes, so circles cropped by any instance share disk
     * cache entries and stay apart from the results of other transformations.
     */
    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
    }
}
