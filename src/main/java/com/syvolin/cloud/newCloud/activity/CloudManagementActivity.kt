/*
 * Hosts CloudManageFragment as the whole screen and passes intents and activity results on to it.
 * onCreate either keeps the fragment restored from saved state or makes a new one. A new fragment
 * is flagged to jump to the new pending item when the NEW_PAYMENT extra is true. onNewIntent
 * repeats that flag check and then reloads the fragment's data.
 */
package com.syvolin.cloud.newCloud.activity

import android.content.Intent
import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import com.syvolin.base.log.AppLogger
import com.syvolin.base.ui.BaseActivity
import com.syvolin.cloud.R

@Route(path = "/cloud/management")
class CloudManagementActivity : BaseActivity() {
    lateinit var cloudManageFragment: CloudManageFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cl_activity_cloud_my)

        // A restored fragment is looked up only when there is saved state; if none is found, a new
        // one is made.
        val restored = savedInstanceState?.let {
            supportFragmentManager.findFragmentById(android.R.id.content) as? CloudManageFragment
        }
        if (restored != null) {
            cloudManageFragment = restored
            // The restored fragment keeps its own state, so the NEW_PAYMENT extra is not read
            // again.
            return
        }

        cloudManageFragment = CloudManageFragment()

        if (intent.getBooleanExtra("NEW_PAYMENT", false)) {
            AppLogger.debugMessage("payment oncreate set jump new")
            cloudManageFragment.setJumpToNewPending(true)
        }

        supportFragmentManager.beginTransaction().replace(android.R.id.content, cloudManageFragment).commit()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        if (cloudManageFragment != null) {
            if (intent?.getBooleanExtra("NEW_PAYMENT", false) == true) {
                AppLogger.debugMessage("payment onnewintent set jump new")
                cloudManageFragment.setJumpToNewPending(true)

            }
            // Every new intent triggers a reload, whether or not it carries NEW_PAYMENT.
            cloudManageFragment.reloadData()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (cloudManageFragment != null) {
            // Results are forwarded explicitly so the fragment's own onActivityResult sees them.
            cloudManageFragment.onActivityResult(requestCode, resultCode, data)
        }
    }
}
