package com.dorvania.yicamera.activity.camera

import android.content.Intent
import android.os.Bundle

import com.alibaba.android.arouter.facade.annotation.Route
import com.dorvania.yicamera.db.DeviceManager
import com.syvolin.base.ui.BaseActivity

/**
 * Routed entry point that opens PlayerActivity for the given uid. It always finishes,
 * even for an unknown uid, so it never stays on the back stack.
 */
@Route(path = "/muti/fullscreen")
class JumpFullscreenActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DeviceManager.getInstance().getDeviceByUid(intent.getStringExtra("uid"))?.let {
            Intent(this, PlayerActivity::class.java).apply {
                putExtra("is_need_pin_code", false)
                putExtra("uid", it.uid)
                putExtra("FORCE_LANDSCAPE", true)
            }.also {
                startActivity(it)
            }
        }
        finish()
    }
}
