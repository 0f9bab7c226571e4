/*
 * On click, routes through ARouter to the album page and passes isVideo as the IS_VIDEO boolean;
 * the clicked view is ignored.
 */
package com.syvolin.yiplayer.ui

import android.view.View
import com.alibaba.android.arouter.launcher.ARouter

class OpenAlbumClickListener(private val isVideo: Boolean) : View.OnClickListener {
    override fun onClick(view: View?) {
        ARouter.getInstance().build("/system/album")
            .withBoolean("IS_VIDEO", isVideo)
            .navigation()
    }
}
