package com.dorvania.yicamera.view

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.dorvania.yicamera.R
import com.dorvania.yicamera.db.BannerDeviceDao
import com.dorvania.yicamera.util.ImageLoader
import com.syvolin.cloud.newCloud.bean.BannerDetailInfo
import com.uber.autodispose.ScopeProvider

/**
 * The banner window over the device list (an anniversary or offer): its picture; a tap opens the
 * banner's page, the button closes it.
 */
class AnniversaryDialog(
    private val scope: ScopeProvider?,
    private val host: Activity?,
    private val bean: BannerDetailInfo.BannerDetailBean?
) : DialogFragment() {

    constructor() : this(null, null, null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Rebuilt by the system without its banner: close instead of showing an empty window.
        if (savedInstanceState != null && bean == null) {
            showsDialog = false
            dismissAllowingStateLoss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val image = ImageView(requireContext())
        image.adjustViewBounds = true
        ImageLoader.loadUrl(requireContext(), bean?.imageUrl, image, 0)
        image.setOnClickListener {
            BannerDeviceDao.handleBannerClick(scope, host ?: activity, bean)
            dismissAllowingStateLoss()
        }
        return AlertDialog.Builder(requireContext())
            .setTitle(bean?.title)
            .setView(image)
            .setNegativeButton(R.string.system_close) { _, _ -> dismissAllowingStateLoss() }
            .create()
    }
}
