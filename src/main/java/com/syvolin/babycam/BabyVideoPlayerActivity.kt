/*
 * Reads the VideoInfo from its extra and hands the file path to a CustomMediaController built over
 * the progress labels, seek bar and play button. The controller is released when the activity is
 * destroyed.
 */
package com.syvolin.babycam

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.syvolin.babycam.util.VideoInfo
import com.syvolin.babycam.view.CustomMediaController
import com.syvolin.base.ui.SimpleBarRootActivity

/**
 * Plays a night video (the "video_info" extra) with the module's media controller.
 */
class BabyVideoPlayerActivity : SimpleBarRootActivity() {
    private var controller: CustomMediaController? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_baby_video_player)
        // A missing extra, or one of another type, makes this cast throw and ends onCreate.
        val videoInfo = intent.getSerializableExtra(EXTRA_VIDEO_INFO) as VideoInfo
        controller = CustomMediaController(findViewById<TextView>(R.id.tvCurrentProgress),
                findViewById<TextView>(R.id.tvTotalProgress), findViewById<SeekBar>(R.id.sbProgress),
                findViewById<ImageView>(R.id.ivPlayPause))
        controller!!.setDataSource(videoInfo.filePath)
    }

    override fun onDestroy() {
        // Released before super.onDestroy; ?. skips the release when no controller was built.
        controller?.release()
        super.onDestroy()
    }

    companion object {
        const val EXTRA_VIDEO_INFO = "video_info"

        @JvmStatic
        fun startVideoPlayActivity(activity: Activity?, videoInfo: VideoInfo) {
            // A null activity starts nothing.
            if (activity == null) {
                return
            }
            val intent = Intent(activity, BabyVideoPlayerActivity::class.java)
            intent.putExtra(EXTRA_VIDEO_INFO, videoInfo)
            activity.startActivity(intent)
        }
    }
}
