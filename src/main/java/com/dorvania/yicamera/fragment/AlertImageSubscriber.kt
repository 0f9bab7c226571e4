/*
 * Observer that, for each emitted alert carrying an image URL and key, starts an AlertImageLoader
 * download and, once it succeeds, shows the downloaded image in the optional image view.
 */
package com.dorvania.yicamera.fragment

import android.widget.ImageView
import com.dorvania.yicamera.alert.Alert
import com.dorvania.yicamera.download.AlertImageLoader
import com.dorvania.yicamera.util.ImageLoader
import com.bumptech.glide.request.RequestOptions
import com.syvolin.base.bean.ResultObserver
import com.syvolin.base.view.RoundImageView2

class AlertImageSubscriber(private val view: RoundImageView2, private val alert: Alert, private val imageView: ImageView?) : ResultObserver<Alert>() {
    override fun onNext(it: Alert) {
        // Nothing is loaded when the emitted alert yields no URL and key pair, or when the view
        // has no context.
        it.getImageUrlAndKey()?.let { pair ->
            if (view.context != null) {
                val url = pair.first
                val key = pair.second
                // The URL and key come from the emitted alert, while the AES key, source type and
                // displayed image path come from the alert given to the constructor.
                val aesKey = alert.getAesKey(view.context.applicationContext)
                val loader = AlertImageLoader(alert.getSourceType())
                loader.loadImage(view.context.applicationContext, url, key, aesKey, view, it, object : AlertImageLoader.ImageLoadListener {
                    override fun onLoadSuccess() {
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
                    }
                })
            }
        }
    }
}
