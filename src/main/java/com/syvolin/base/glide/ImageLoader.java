package com.syvolin.base.glide;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * TEMP shared (owned by part "image"): only what the cloud video screen calls. Dropped at merge
 * for the owner's class.
 */
public class ImageLoader {

    public static void load(Context context, String path, ImageView view, int placeholder) {
        Glide.with(context).load(path).placeholder(placeholder).into(view);
    }
}
