/*
 * Shows a static screen from its layout at the not-ready route, with no logic of its own.
 */
package com.syvolin.cloud.newCloud.activity

import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import com.syvolin.base.ui.SimpleBarRootActivity
import com.syvolin.cloud.R

@Route(path = "/cloud/not_ready")
class NotReadyActivity : SimpleBarRootActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cl_activity_not_ready)
    }
}
