package com.syvolin.yiplayer.ui

import android.view.View
import com.alibaba.android.arouter.launcher.ARouter

/**
 * Click listener that navigates to the album page.
 *
 * @param isVideo true when the target page should open in video mode.
 */
class OpenAlbumOnClickListener(private val isVideo: Boolean) : View.OnClickListener {
    /**
     * Behaves the same as OpenAlbumClickListener: opens /system/album with IS_VIDEO. The view
     * argument is ignored.
     */
    override fun onClick(v: View?) {
        ARouter.getInstance().build("/system/album")
            .withBoolean("IS_VIDEO", isVideo)
            .navigation()
    }
}
