package com.syvolin.base.glide;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Shows pictures (a file path or a URL) in image views through Glide, with a placeholder resource
 * while loading and when the picture can't be had.
 */
public class ImageLoader {
    /**
     * The placeholder that loads which name none use (ThumbnailLoader); 0 for none.
     */
    private static int placeholder;

    private ImageLoader() {
    }

    public static void setPlaceholder(int resId) {
        placeholder = resId;
    }

    public static int getPlaceholder() {
        return placeholder;
    }

    /**
     * Shows path in view; placeholderId while it loads, and instead of an empty or unreadable path.
     */
    public static void display(Context context, String path, ImageView view, int placeholderId) {
        if (TextUtils.isEmpty(path)) {
            Glide.with(context).clear(view);
            if (placeholderId != 0) {
                view.setImageResource(placeholderId);
            }
            return;
        }
        Glide.with(context).load(path).placeholder(placeholderId).error(placeholderId).into(view);
    }

    public static void loadImage(Context context, String path, ImageView view, int placeholderId) {
        display(context, path, view, placeholderId);
    }

    public static void load(Context context, String path, ImageView view, int placeholderId) {
        display(context, path, view, placeholderId);
    }

    /**
     * Shows model (a file URI or a drawable resource id) in view, with placeholderId while it loads
     * and instead of an unreadable one.
     */
    public static void load(Context context, Object model, ImageView view, int placeholderId) {
        Glide.with(context).load(model).placeholder(placeholderId).error(placeholderId).into(view);
    }

    /**
     * Shows the drawable resource res in view.
     */
    public static void load(Context context, int res, ImageView view) {
        Glide.with(context).load(res).into(view);
    }
}
