// TEMP shared (part "services"): a minimal stand-in for com.syvolin.base.glide.ImageLoader, which part
// "image" owns; only what the services screens call. The lead drops this file at merge.
package com.syvolin.base.glide;

import android.content.Context;
import android.widget.ImageView;

public class ImageLoader {
    public static void loadImage(Context context, String url, ImageView view, int placeholder) {
        view.setImageResource(placeholder);
    }
}
