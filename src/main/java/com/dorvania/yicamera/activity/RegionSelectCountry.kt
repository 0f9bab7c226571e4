/*
 * Lets the user switch between three server regions (US, EU, Asia), with a check mark on the
 * current one. Tapping another region opens a confirmation dialog. Confirming resets the user
 * session, records a manual server change, stores the chosen region in RegionConfig as
 * pendingRegion, and sets extraFlag. It then starts a login screen in a cleared task, picked by
 * RegionConfig.isChina(), and finishes this screen.
 */
package com.dorvania.yicamera.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.dorvania.yicamera.R
import com.dorvania.yicamera.activity.login.LoginPlatformActivity
import com.dorvania.yicamera.activity.login.LoginPlatformInternationalActivity
import com.dorvania.yicamera.base.UserManager
import com.dorvania.yicamera.config.RegionConfig as AppConfig
import com.dorvania.yicamera.util.DisplayUtil
import com.dorvania.yicamera.view.DividerItemDecoration
import com.syvolin.base.adapter.BaseRecyclerAdapter
import com.syvolin.base.prefs.PreferenceHelper
import com.syvolin.base.ui.DialogButtonListener
import com.syvolin.base.ui.SimpleBarRootActivity
import com.syvolin.base.ui.SimpleDialogFragment
import kotlinx.android.synthetic.main.activity_region_selection.*

class RegionSelectCountry : SimpleBarRootActivity() {
    // Index into regions of the current region, used for the check mark and to ignore taps on that
    // row.
    private var selectedRegion = 0
    // Display labels in index order 0, 1, 2; this order has to match detectRegion and the position
    // mapping in the confirm handler.
    private val regions = ArrayList<String>(3)

    // Region indexes: 0 = USA, 1 = EU, 2 = Asia (SEA)
    private fun detectRegion() {
        // Anything that is neither USA nor Europe falls to index 2, including when isChina() is
        // true.
        selectedRegion = if (AppConfig.isUsa()) {
            0
        } else if (AppConfig.isEurope()) {
            1
        } else {
            2
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_region_selection)
        setTitle(getString(R.string.account_region_selection))
        regions.add(getString(R.string.account_region_us))
        regions.add(getString(R.string.account_region_eu))
        regions.add(getString(R.string.account_region_aisa))
        // Runs before the adapter is attached, so the first bind already marks the current region.
        detectRegion()
        val mLayoutManager: LinearLayoutManager = LinearLayoutManager(this)
        val adapter: RegionAdapter = RegionAdapter()
        recyclerView.setLayoutManager(mLayoutManager)
        recyclerView.setHasFixedSize(true)
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(DividerItemDecoration(DisplayUtil.dpToPx(0.5f), resources.getColor(R.color.gray_bg)))
        adapter.setItemClickListener(object : BaseRecyclerAdapter.ConnectionListener {
            override fun onItemClick(view: View?, position: Int) {
                // Tapping the region already in use does nothing and shows no dialog.
                if (selectedRegion == position) {
                    return
                }
                helper.showConfirmDialog(getString(R.string.account_hint_changeServer), getString(R.string.cancel), getString(R.string.ok),
                        object : DialogButtonListener {
                            // Cancel only closes the dialog; no setting changes.
                            override fun onDialogLeftBtnClick(dialogFragment: SimpleDialogFragment?) {
                                dialogFragment?.dismiss()
                            }

                            override fun onDialogRightBtnClick(dialogFragment: SimpleDialogFragment?) {
                                dialogFragment?.dismiss()
                                // The session reset and every region setting are written before
                                // the login screen starts, so it reads the new values.
                                UserManager.getInstance().reset(applicationContext)
                                PreferenceHelper.getInstance().putBoolean("ManualChangeServer", true);
                                // Maps the list index to a region code; for example, position 1
                                // stores "EU".
                                when (position) {
                                    0 -> AppConfig.pendingRegion = "USA"
                                    1 -> AppConfig.pendingRegion = "EU"
                                    2 -> AppConfig.pendingRegion = "SEA"
                                }
                                AppConfig.extraFlag = true
                                var intent: Intent = if (AppConfig.isChina()) {
                                    Intent(this@RegionSelectCountry, LoginPlatformActivity::class.java)
                                } else {
                                    Intent(this@RegionSelectCountry, LoginPlatformInternationalActivity::class.java)
                                }
                                // NEW_TASK together with CLEAR_TASK removes the existing task, so
                                // the login screen becomes the only activity and Back cannot
                                // return to the old screens.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                startActivity(intent)
                                finish()
                            }
                        })
            }
        })
    }

    inner class RegionAdapter : BaseRecyclerAdapter(R.layout.item_region_select) {
        override fun getItemCount(): Int {
            return regions.size
        }

        override fun onBindViewData(holder: BaseRecyclerAdapter.ViewHolder?, position: Int) {
            holder!!.getTextView(R.id.tvRegion).text = regions[position]
            // Only the row at selectedRegion shows the check icon, and selectedRegion does not
            // change after onCreate because confirming closes the screen.
            holder.getImageView(R.id.ivSelect).visibility = if (selectedRegion == position) View.VISIBLE else View.GONE
        }
    }
}
