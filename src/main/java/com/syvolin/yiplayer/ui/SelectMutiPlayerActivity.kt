/*
 * Opens a full-screen activity whose whole content is a SelectMutiPlayerFragment. If the starting
 * intent carries the optional QUARTER_INFO extra, it is passed on to the fragment as a
 * serializable argument.
 */
package com.syvolin.yiplayer.ui

import android.os.Bundle
import android.view.WindowManager
import com.syvolin.base.ui.BaseActivity

class SelectMutiPlayerActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        val fragment = SelectMutiPlayerFragment()
        // Without the extra, the fragment gets no arguments bundle.
        if (intent.hasExtra("QUARTER_INFO")) {
            val bundle = Bundle()
            bundle.putSerializable("QUARTER_INFO", intent.getSerializableExtra("QUARTER_INFO"))
            fragment.arguments = bundle
        }
        supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commit()
    }
}
