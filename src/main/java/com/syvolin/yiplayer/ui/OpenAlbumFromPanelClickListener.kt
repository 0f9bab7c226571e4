package com.syvolin.yiplayer.ui

import android.view.View
import com.alibaba.android.arouter.launcher.ARouter

/**
 * Click listener that opens the album page.
 *
 * @param isVideo true when the target page should open in video mode.
 */
class OpenAlbumFromPanelClickListener(private val isVideo: Boolean) : View.OnClickListener {
    /**
     * Same route and extra as OpenAlbumClickListener. The clicked view is not used, so null is
     * fine.
     */
    override fun onClick(v: View?) {
        ARouter.getInstance().build("/system/album")
            .withBoolean("IS_VIDEO", isVideo)
            .navigation()
    }
}
