/*
 * onCreate copies selected intent extras into a new PlayerFragment's arguments and places the
 * fragment in the window's content view. fromMultiFullscreen is set once in onCreate and later
 * decides whether back closes the activity or only rotates it. The keep-screen-on flag follows
 * onResume and onPause.
 */
package com.syvolin.yiplayer.ui

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.WindowManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.dorvania.yicamera.base.AppUtils
import com.syvolin.base.ui.BaseActivity

/**
 * 视频播放器容器 Activity。
 *
 * 托住 [PlayerFragment] 在 content 容器里，本身只负责：
 * - 从 Intent 取参数转给 PlayerFragment
 * - onBackPressed 非竖屏且不是从多屏全屏进入时先切回竖屏
 * - onResume / onPause 切换 keep-screen-on flag
 */
@Route(path = "/iot/video_player")
class PlayerActivity : BaseActivity() {

    /**
     * True only when INTENT_FROM equals /muti/fullscreen; it is also forwarded to the fragment as
     * FROM_MULTI.
     */
    private var fromMultiFullscreen = false

    /**
     * Assigned in onCreate; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var playerFragment: PlayerFragment

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        playerFragment?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        val isPortrait = resources.configuration.orientation ==
            android.content.res.Configuration.ORIENTATION_PORTRAIT
        // Example: in landscape with fromMultiFullscreen false, back only requests portrait and
        // the activity stays open; the next back, now in portrait, closes it.
        if (isPortrait || fromMultiFullscreen) {
            super.onBackPressed()
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val intentFrom = intent.getStringExtra("INTENT_FROM")
        // Putting the literal first keeps this false, not failing, when the extra is absent.
        fromMultiFullscreen = "/muti/fullscreen" == intentFrom
        if (fromMultiFullscreen) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }

        playerFragment = PlayerFragment()
        playerFragment.arguments = Bundle().apply {
            putString("CLOUD_INTRO_PATH",
                    intent.getStringExtra("CLOUD_INTRO_PATH"))
            putString("uid",
                    intent.getStringExtra("uid"))
            putBoolean("is_need_pin_code",
                    intent.getBooleanExtra("is_need_pin_code", false))
            putBoolean("FROM_CLOUD",
                    intent.getBooleanExtra("FROM_CLOUD", false))
            // -1 is forwarded when the intent carries no alert_time.
            putLong("alert_time",
                    intent.getLongExtra("alert_time", -1))
            putBoolean("FROM_MULTI", fromMultiFullscreen)
            putBoolean("SUPPORT_PTZ",
                    intent.getBooleanExtra("SUPPORT_PTZ", false))
            putBoolean("WIFI_AP",
                    intent.getBooleanExtra("WIFI_AP", false))
            putString("DID",
                    intent.getStringExtra("DID"))
            putBoolean("SUPPORT_LIGHT",
                    intent.getBooleanExtra("SUPPORT_LIGHT", false))
        }

        val fragmentTransaction = supportFragmentManager.beginTransaction()
        // With replace on android.R.id.content, the fragment fills the window without a layout
        // inflated by the activity.
        fragmentTransaction.replace(android.R.id.content, playerFragment)
        fragmentTransaction.commit()
    }

    override fun onPause() {
        super.onPause()
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onResume() {
        super.onResume()
        // The flag is held only between onResume and onPause, so the screen may sleep once the
        // activity is paused.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        if (AppUtils.isEnabled()) {
            AppUtils.applyTo(this)
        }
    }

}
