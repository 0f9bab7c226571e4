/*
 * A stateless click listener that routes to the timelapse album page with alertPageType 1 and
 * canReturn true.
 */
package com.syvolin.yiplayer.ui

import android.view.View
import com.alibaba.android.arouter.launcher.ARouter

object TimelapseClickListener : View.OnClickListener {
    override fun onClick(view: View?) {
        ARouter.getInstance().build("/system/album/timelapsed")
            .withInt("alertPageType", 1)
            .withBoolean("canReturn", true)
            .navigation()
    }
}
