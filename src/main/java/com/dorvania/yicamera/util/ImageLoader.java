package com.dorvania.yicamera.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

/**
 * Shows pictures in image views through Glide: a URL, a file path or "file://" URI, or a drawable
 * resource id. The forms with a placeholder show it while loading and when the picture can't be
 * had; a listener, when given, hears of the load's end. The plain forms are the module loader's
 * (com.syvolin.base.glide.ImageLoader).
 */
public class ImageLoader {
    private ImageLoader() {
    }

    public static void load(Context context, String path, ImageView view, int placeholderId) {
        com.syvolin.base.glide.ImageLoader.load(context, path, view, placeholderId);
    }

    public static void load(Context context, String path, ImageView view, RequestOptions options,
                            RequestListener<Object> listener) {
        loadImageWithOptions(context, path, view, options, listener);
    }

    /**
     * model is a path or URL (String) or a drawable resource id (Integer).
     */
    public static void loadImage(Context context, Object model, ImageView view, int placeholderId) {
        Glide.with(context).load(model).placeholder(placeholderId).error(placeholderId).into(view);
    }

    public static void loadImage(Context context, String path, ImageView view, RequestListener<Object> listener) {
        loadImageWithOptions(context, path, view, new RequestOptions(), listener);
    }

    public static void loadUrl(Context context, String url, ImageView view, int placeholderId) {
        loadImage(context, url, view, placeholderId);
    }

    public static void displayImageWithPlaceholder(Context context, String path, ImageView view, int placeholderId) {
        loadImage(context, path, view, placeholderId);
    }

    public static void displayImage(Context context, String path, ImageView view, RequestOptions options,
                                    RequestListener<Object> listener) {
        loadImageWithOptions(context, path, view, options, listener);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void loadImageWithOptions(Context context, String path, ImageView view, RequestOptions options,
                                            RequestListener<Object> listener) {
        RequestListener<Drawable> drawableListener = (RequestListener) listener;
        Glide.with(context).load(path).apply(options).listener(drawableListener).into(view);
    }

    /**
     * An animated GIF from the app's resources.
     */
    public static void loadGif(Context context, int resId, ImageView view) {
        Glide.with(context).asGif().load(resId).into(view);
    }
}
