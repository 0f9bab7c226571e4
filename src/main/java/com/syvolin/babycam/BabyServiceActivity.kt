/*
 * Shows a baby-care service screen: subscription state, storage use, and a tab strip linked to a
 * pager with one page per baby plus a trailing "add baby" tab. onCreate wires the click listener,
 * tab listener, adapter and tab-to-pager link. onResume then refreshes status and the baby list.
 * onPause stores the visible baby in selectedBaby so the next list emission can return the pager
 * to it. The list subscriptions end at ON_PAUSE and are made again on each resume.
 */
package com.syvolin.babycam

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Lifecycle
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.facade.annotation.Route
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.syvolin.babycam.mybaby.BabyDetailFragment
import com.syvolin.babycam.view.BabyTabLayout
import com.syvolin.babycam.view.IndicatorView
import com.syvolin.base.bean.DeviceManager
import com.syvolin.base.log.AppLogger
import com.syvolin.base.ui.BaseActivity
import com.syvolin.cloud.newCloud.image.CloudRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import java.text.DecimalFormat
import javax.inject.Inject

@Route(path = "/baby/service")
class BabyServiceActivity : BaseActivity(), View.OnClickListener {
    private var serviceState = 0

    @Inject
    lateinit var deviceManager: DeviceManager

    @Inject
    lateinit var babyInfoManager: BabyInfoManager

    /**
     * Subscriptions bound to this provider are disposed at ON_PAUSE, so those started in onResume
     * end on every pause and must be created again on the next resume.
     */
    protected val lifecycleScopeProvider: AndroidLifecycleScopeProvider by lazy {
        AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_PAUSE)
    }


    var babyAdapter: BabyFragmentPagerAdapter? = null
    /**
     * Written only in onPause and read when a list arrives. It stays null until the first pause,
     * and the pager then opens on page 0.
     */
    private var selectedBaby: BabyInfo? = null

    private val TAG : String ="BabyServiceActivity"
    private fun updateBabyList(){



        // Asks the manager to refresh. Success is ignored and failure is only logged; new data
        // reaches the screen through the getBabyList stream below.
        babyInfoManager.updateBabyList().`as`(AutoDispose.autoDisposable(lifecycleScopeProvider)).subscribe({ }, { AppLogger.error("update baby list error $it") })

        // Each emission replaces the adapter's list and rebuilds the tab decorations on the main
        // thread, so every change to the list redraws all tabs.
        babyInfoManager.getBabyList().observeOn(AndroidSchedulers.mainThread()).`as`(AutoDispose.autoDisposable(lifecycleScopeProvider)).subscribe(Consumer {
            babyAdapter?.setBabyList(it)
            babyAdapter?.notifyDataSetChanged()


            // Gives each tab at that moment the tab_baby layout and loads the avatar of the baby
            // at the same index into its icon view.
            for (idx in 0 until findViewById<BabyTabLayout>(R.id.baby_tabs).tabCount){
                val tab = findViewById<BabyTabLayout>(R.id.baby_tabs).getTabAt(idx)
                tab?.setCustomView(R.layout.tab_baby)

                Log.i(TAG,"baby info is ${babyAdapter?.getBabyAt(idx)}")

                babyAdapter?.getBabyAt(idx)!!.loadAvatar(this, tab?.customView!!.findViewById(android.R.id.icon),true)
            }
           if( it.size>0)
               findViewById<BabyTabLayout>(R.id.baby_tabs).selectTab(null)

            // The extra tab goes after the baby tabs. Its "add_baby" tag is what both tab
            // listeners check before opening the editor.
            val addTab = findViewById<BabyTabLayout>(R.id.baby_tabs).newTab()

            findViewById<BabyTabLayout>(R.id.baby_tabs).addTab(addTab)

            addTab.setCustomView(R.layout.tab_baby)

            addTab.setIcon(R.drawable.baby_service_addbaby)
            addTab.tag = "add_baby"
            // getBabyPosition returns 0 for an empty list or an unknown id, so a baby removed
            // while paused sends the pager back to the first page.
            findViewById<ViewPager>(R.id.baby_pages).setCurrentItem(if( selectedBaby != null) babyAdapter!!.getBabyPosition(selectedBaby!!) else 0)
        })
    }


    private fun updateDeviceBindStatus(){

        babyInfoManager.getBabyOnAllDevice()
    }


    private fun updateServiceStatus(){
        // A SERVICE_AVAILABLE result also starts a second query for storage. The other two states
        // only switch which panel is shown.
        babyInfoManager.getBabyServiceStatus(1,babyInfoManager.userManager.getUserId().toLong())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe(Consumer {

                it!!.let {
                    when(it.subscribeStatus) {

                        BabyServiceStatus.SERVICE_AVAILABLE ->{
                            updateServiceAvailable(it.endTime)
                            // update storage status
                            babyInfoManager.getBabyStorageStatus(1).observeOn(AndroidSchedulers.mainThread()).`as`(AutoDispose.autoDisposable(scopeProvider))
                                .subscribe(Consumer{storageStatus ->
                                    storageStatus!!.let {
                                        updateStorageStatus(it.storageSize)
                                    }
                                }, Consumer {
                                    AppLogger.error("load baby storage status error $it")
                                })
                        }
                        BabyServiceStatus.SERVICE_EXPIRED ->{
                            updateServiceExpired()
                        }
                        BabyServiceStatus.SERVICE_UNAVAILABLE ->{
                            updateServiceNotSubscribed()
                        }
                    }
                }

            },
            Consumer {
                AppLogger.error("load baby status error $it")
            })
    }

    /**
     * Each of the three update methods shows exactly one of the service_active, service_nonactive
     * and service_expired panels and hides the other two.
     */
    fun updateServiceAvailable(endTime: Long) {
        // Long division truncates toward zero. An endTime 2.5 days ahead gives 216,000,000 /
        // 86,400,000 = 2. A past endTime gives zero or a negative count.
        val remainDay = (endTime - System.currentTimeMillis()) / (1000 * 3600 * 24)
        findViewById<TextView>(R.id.service_des).text = getString(R.string.baby_service_head_content_subscribe, remainDay)

        findViewById<RelativeLayout>(R.id.service_active).visibility = View.VISIBLE

        findViewById<RelativeLayout>(R.id.service_nonactive).visibility = View.GONE

        findViewById<RelativeLayout>(R.id.service_expired).visibility = View.GONE
    }

    fun updateServiceExpired() {
        findViewById<RelativeLayout>(R.id.service_active).visibility = View.GONE

        findViewById<RelativeLayout>(R.id.service_nonactive).visibility = View.GONE

        findViewById<RelativeLayout>(R.id.service_expired).visibility = View.VISIBLE
    }

    fun updateServiceNotSubscribed() {
        findViewById<RelativeLayout>(R.id.service_active).visibility = View.GONE

        findViewById<RelativeLayout>(R.id.service_nonactive).visibility = View.VISIBLE

        findViewById<RelativeLayout>(R.id.service_expired).visibility = View.GONE
    }

    /**
     * A negative total hides both storage views. Any other value shows them.
     */
    fun updateStorageStatus(total: Long) {
        if (total < 0) {
            findViewById<IndicatorView>(R.id.volume_indicator).visibility = View.GONE
            findViewById<TextView>(R.id.volume_detail).visibility = View.GONE
        } else {
            // 1,073,741,824 fits in an Int. Dividing a Long by it yields a Long.
            val gbyte = 1024 * 1024 * 1024
            findViewById<IndicatorView>(R.id.volume_indicator).visibility = View.VISIBLE
            findViewById<TextView>(R.id.volume_detail).visibility = View.VISIBLE
            // Integer division truncates: 1.5 GiB (1,610,612,736 bytes) sets the indicator to 1.
            findViewById<IndicatorView>(R.id.volume_indicator).setValue((total / (gbyte)).toInt())
            val df = DecimalFormat("0.00")
            // Float division keeps the fraction. The same 1.5 GiB is formatted as "1.50". The
            // literal 5 is passed as the string's second format argument.
            findViewById<TextView>(R.id.volume_detail).text =
                getString(R.string.baby_service_head_content_subscribe_storage, df.format(total * 1.0f / gbyte), 5)
        }
    }


    /**
     * Compares the clicked view with each registered view by reference, looking each one up again
     * on every click.
     */
    override fun onClick(v: View?){
        if( v == findViewById<TextView>(R.id.active)) {
            BabyServiceManager.activeService(this,deviceManager)


        }else if( v == findViewById<RelativeLayout>(R.id.renew_block)){
           CloudRepository.getInstance().openPurchasePage()
        }
        else if( v == findViewById<ImageView>(R.id.back)) {
            onBackPressed()
        }

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_baby_service)
        // Injection must run before onResume, which is the first code to read the lateinit
        // managers.
        BabyModuleManager.babyCamComponent.inject(this)

        findViewById<BabyTabLayout>(R.id.baby_tabs).addOnTabSelectedListener(object :
            BabyTabLayout.OnTabSelectedListener {
            // A tab that is already selected does not fire onTabSelected again. This branch lets
            // the add tab open the editor when it is tapped a second time.
            override fun onTabReselected(tab: BabyTabLayout.Tab) {
                Log.d(TAG,"onTabReselected")
                if( tab.tag!=null && tab.tag == "add_baby") {
                    val intent = Intent(this@BabyServiceActivity, BabyInfoEditActivity::class.java)
                        // BABYID_NOTSET is combined with ACTION_EDIT to open the editor without an
                        // existing baby.
                        intent.putExtra("baby_id", BabyInfo.BABYID_NOTSET)
                        intent.putExtra("babyinfo_action", BabyInfoEditActivity.ACTION_EDIT)
                        startActivity(intent)


                }
            }

            override fun onTabSelected(tab: BabyTabLayout.Tab?) {
                Log.d(TAG,"onTabSelected")
                // Uses the same tag check and extras as onTabReselected, so the first tap on the
                // add tab also opens the editor.
                if( tab!!.tag!=null && tab.tag == "add_baby") {
                    val intent = Intent(this@BabyServiceActivity, BabyInfoEditActivity::class.java)
                    intent.putExtra("baby_id", BabyInfo.BABYID_NOTSET)
                    intent.putExtra("babyinfo_action", BabyInfoEditActivity.ACTION_EDIT)
                    startActivity(intent)


                }
            }

            override fun onTabUnselected(tab: BabyTabLayout.Tab?) {

            }

        })

        findViewById<TextView>(R.id.active).setOnClickListener(this)

        findViewById<RelativeLayout>(R.id.renew_block).setOnClickListener(this)
        findViewById<ImageView>(R.id.back).setOnClickListener(this)


       // The adapter must be attached to the pager before setupWithViewPager links the tab layout
       // to it.
       babyAdapter = BabyFragmentPagerAdapter(supportFragmentManager)

        findViewById<ViewPager>(R.id.baby_pages).adapter = babyAdapter

        findViewById<BabyTabLayout>(R.id.baby_tabs).setupWithViewPager(findViewById<ViewPager>(R.id.baby_pages))



    }

    override fun onDestroy() {

        super.onDestroy()
    }

    override fun onPause(){
        super.onPause()
        // getBabyAt returns null when the index is past the list, for example page 0 of an empty
        // list, which leaves selectedBaby null.
        val idx = findViewById<ViewPager>(R.id.baby_pages).currentItem
        selectedBaby=babyAdapter!!.getBabyAt(idx)
    }


    override fun onResume(){
        super.onResume()
        // Runs all three refreshes on every resume, because the subscriptions from the last resume
        // were disposed on pause.
        updateServiceStatus()
        updateBabyList()
        updateDeviceBindStatus()
    }

    /**
     * With this behavior only the current page's fragment is moved to RESUMED. The neighbouring
     * pages the pager keeps stay at STARTED.
     */
    inner class BabyFragmentPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm,FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        var babylist: List<BabyInfo> = emptyList()

        fun getBabyAt(position:Int): BabyInfo? {
           // Returns null instead of throwing for any position past the end of the list.
           return if (position < babylist.size) babylist[position] else null
        }

        /**
         * Linear search by babyId rather than by object identity, so a fresh BabyInfo instance
         * from a new emission still matches.
         */
        fun getBabyPosition(baby: BabyInfo):Int{
            if(babylist.size == 0) return 0
            for(idx in 0 until  babylist.size){
                if (babylist[idx].babyId == baby.babyId) return idx
            }
            return 0

        }

        override fun getCount(): Int {
            return babylist.size
        }

        override fun getItem(position: Int): Fragment {
            Log.i(TAG,"position ${position} babyinfo : ${babylist[position].babyId}")
            // Each page's fragment is built from the baby's id alone. The adapter keeps no other
            // state for the page.
            return BabyDetailFragment.getInstance(babylist[position].babyId)!!
        }

        override fun getItemId(position: Int): Long {
            // FragmentPagerAdapter names stored fragments by this id. Two babies with the same
            // babyId would therefore resolve to one fragment.
            return babylist[position].babyId
        }

        override fun getItemPosition(baby: Any): Int {
            Log.i(TAG,"get item position return NONE")
            // POSITION_NONE makes the pager re-instantiate every page on notifyDataSetChanged.
            // FragmentPagerAdapter reuses a stored fragment whose id matches the baby's id, so
            // getItem runs only for babies that have no stored fragment.
            return PagerAdapter.POSITION_NONE;
        }

        fun setBabyList(babies: List<BabyInfo>) {
            // Stores the given list itself, with no copy. The caller must call
            // notifyDataSetChanged afterwards, as updateBabyList does, before the pager shows the
            // new pages.
            this@BabyFragmentPagerAdapter.babylist = babies
            Log.i(TAG,"new babylist size ${this@BabyFragmentPagerAdapter.babylist.size}")
            for( itr in this@BabyFragmentPagerAdapter.babylist){
                Log.i(TAG,"new babylist contains  ${itr.babyId}")
            }

        }
    }
}
