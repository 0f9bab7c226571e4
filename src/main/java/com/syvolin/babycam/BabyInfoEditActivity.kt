/*
 * Hosts one of two baby-info fragments in the flContent container, picked from the launching
 * intent's extras. onCreate injects babyInfoManager and stores the extras, then onResume
 * subscribes to the manager's baby list. When the first list arrives, it swaps in the list or edit
 * fragment, and the showed flag keeps that choice from running again on later resumes. Back press
 * closes the screen at once while the manager holds no babies.
 */
package com.syvolin.babycam

import android.os.Bundle
import android.text.TextUtils
import androidx.lifecycle.Lifecycle
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.syvolin.base.ui.BaseActivity
import com.syvolin.log.AntsLog
import io.reactivex.android.schedulers.AndroidSchedulers
import javax.inject.Inject

class BabyInfoEditActivity : BaseActivity() {

    @Inject
    lateinit var babyInfoManager: BabyInfoManager

    /**
     * Set after the first fragment swap, so later onResume calls neither show loading nor replace
     * the fragment again.
     */
    private var showed: Boolean = false
    private var uid: String? = null
    private var babyid = BabyInfo.BABYID_NOTSET
    /**
     * -1 marks a missing "babyinfo_action" extra, so the choice in onResume falls through to the
     * uid check.
     */
    private var action = -1
    private val TAG = "BabyInfoEditActivity"

    override fun onBackPressed() {
        if (babyInfoManager.babylist.size == 0) {
            finish()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AntsLog.d(TAG, "onCreate")
        setContentView(R.layout.activity_baby_info_edit)
        // Must run before onResume or onBackPressed reads babyInfoManager, which is lateinit and
        // otherwise throws.
        BabyModuleManager.babyCamComponent.inject(this@BabyInfoEditActivity)
        babyid = intent.getLongExtra("baby_id", BabyInfo.BABYID_NOTSET)
        action = intent.getIntExtra("babyinfo_action", -1)
        uid = intent.getStringExtra("uid")

    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (!showed)
            showLoading()
        // The result is observed on the main thread because the fragment transactions below must
        // run there.
        babyInfoManager.getBabyList().observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe { _: List<BabyInfo> ->
                    dismissLoading()
                    if (showed)
                        return@subscribe
                    // For example, action 1 opens the edit fragment with delete set, action -1
                    // with uid "abc" opens the list, and action -1 with no uid opens the edit
                    // fragment without delete.
                    if (action == ACTION_EDIT || action == ACTION_SHOWDELETE)
                        updateBabyInfo(action == ACTION_SHOWDELETE)
                    else if (!TextUtils.isEmpty(uid))
                        showBabyInfoList()
                    else
                        updateBabyInfo(false)
                    showed = true
                }
    }

    fun showBabyInfoList() {

        val fragment = BabyInfoListFragment()
        val bundle = Bundle()
        bundle.putString("uid",intent.getStringExtra("uid"))
        fragment.arguments = bundle
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.flContent, fragment)
        val fragmentManager = supportFragmentManager
        // The first fragment placed is left off the back stack, so pressing back from it leaves
        // the activity instead of showing an empty container.
        if (fragmentManager.fragments != null
                && !fragmentManager.fragments.isEmpty())
            fragmentTransaction.addToBackStack("babyList")
        fragmentTransaction.commit()

    }

    fun updateBabyInfo(isdelete: Boolean) {

        val fragment = BabyInfoEditFragment()
        val bundle = Bundle()
        bundle.putLong("baby_id", babyid)
        bundle.putString("uid",intent.getStringExtra("uid"))
        bundle.putBoolean("baby_info_delete", isdelete)
        fragment.arguments = bundle
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.flContent, fragment)
        val fragmentManager = supportFragmentManager
        if (fragmentManager.fragments != null
                && !fragmentManager.fragments.isEmpty())
            fragmentTransaction.addToBackStack("babyInfo")
        fragmentTransaction.commit()

    }

    /**
     * These values are compared against the "babyinfo_action" intent extra.
     */
    companion object {
        @JvmStatic
        var ACTION_EDIT = 0
        @JvmStatic
        var ACTION_SHOWDELETE = 1
    }
}
