// TEMP shared: stands in for part-image's com.syvolin.base.glide.ImageLoader (only what the baby
// controller calls) until that part is merged; the lead drops this file at merge.
package com.syvolin.base.glide;

import android.content.Context;
import android.widget.ImageView;

public class ImageLoader {
    public static void load(Context context, int res, ImageView view) {
        view.setImageResource(res);
    }
}
