/*
 * Listener for an alert image load that, on success, shows the alert's local image path in the
 * supplied image view via ImageLoader, and on failure only writes a log line.
 */
package com.dorvania.yicamera.fragment

import android.widget.ImageView
import com.dorvania.yicamera.alert.Alert
import com.dorvania.yicamera.download.AlertImageLoader
import com.dorvania.yicamera.util.ImageLoader
import com.bumptech.glide.request.RequestOptions
import com.syvolin.base.view.RoundImageView2
import com.syvolin.log.AntsLog

class AlertImageLoadCallback(private val imageView: ImageView?, private val view: RoundImageView2, private val alert: Alert) :
    AlertImageLoader.ImageLoadListener {
    override fun onLoadSuccess() {
        // Display is skipped when no target image view was given or the round view has no context.
        if (imageView != null && view.context != null) {
            ImageLoader.displayImage(
                    view.context,
                    alert.getImagePath(view.context.applicationContext),
                    imageView,
                    RequestOptions(),
                    null)
        }
    }

    override fun onLoadFailed() {
        AntsLog.d("", "------------")
    }
}
