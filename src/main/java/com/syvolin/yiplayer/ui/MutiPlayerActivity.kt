/*
 * Hosts the multi-screen playback screen: a full-screen activity that embeds the player fragment,
 * slides an auto-hiding title bar in and out, and opens guide, introduction and timing fragments
 * on top. Title visibility is driven by the shared view model's menu LiveData, and a five-second
 * handler task hides it again. The guide, introduction and timing flags are raised when those
 * fragments open and cleared by a fragment-detach callback, which restarts the hide timer once
 * none of them is showing. Each resume fires cloud requests whose results are ignored here and
 * disposed through the activity scope.
 */
package com.syvolin.yiplayer.ui

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.ObservableSubscribeProxy
import com.syvolin.base.bean.Account
import com.syvolin.base.bean.BuilderProvider
import com.syvolin.base.bean.DeviceManager
import com.syvolin.base.bean.ResultObserver
import com.syvolin.base.prefs.PreferenceHelper
import com.syvolin.base.ui.BaseActivity
import com.syvolin.cloud.analytics.CloudConfig
import com.syvolin.cloud.newCloud.CloudFacade
import com.syvolin.cloud.newCloud.bean.NearlysevendayBean
import com.syvolin.cloud.newCloud.bean.QuarterInfo
import com.syvolin.cloud.newCloud.bean.ServiceInfo
import com.syvolin.cloud.newCloud.image.CloudRepository
import com.syvolin.log.AntsLog
import com.syvolin.yiplayer.PlayerInjector
import com.syvolin.yiplayer.R
import com.syvolin.yiplayer.viewmodel.PlaybackMenuViewModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class MutiPlayerActivity : BaseActivity(), View.OnClickListener {
    companion object {
        private const val TAG = "MutiPlayerActivity"
    }
    /**
     * Stays false unless the launching intent carries the timing extra; when true it shows the
     * timing button, the guide and the introduction.
     */
    private var timingEnabled: Boolean = false

    @Inject
    lateinit var userDataSource: Account

    @Inject
    lateinit var deviceDataSource: DeviceManager
    @Inject
    lateinit var yiStatistic: BuilderProvider
    /**
     * Passed to the selection screen; its quarter-screen flag is set in onCreate only for accounts
     * that are not expired.
     */
    private val quarterInfo = QuarterInfo(false,"")
    lateinit var multiPlayerFragment2: MultiPlayerFragment2
    lateinit var multiPlayerViewModel: PlaybackMenuViewModel
    private var playbackGuideFragment: PlaybackGuideFragment? = null
    /**
     * These flags hold the five-second hide timer while an overlay fragment is open;
     * fragmentCallbacks clears them on detach.
     */
    private var introductionShowing: Boolean = false
    private var guideShowing: Boolean = false
    private var timingShowing: Boolean = false
    private var forceIntroduction: Boolean = false

    class ServiceInfoObserver : ResultObserver<List<ServiceInfo>>() {
        override fun onNext(infos: List<ServiceInfo>) {
            // The service list is only requested, its result is not used here
        }
        override fun onError(e: Throwable) {
            super.onError(e)
        }
    }

    /**
     * Runs on the shared handler; it asks the view model to hide the menu instead of animating the
     * title itself.
     */
    private val hideTitleRunnable = Runnable {
        multiPlayerViewModel.hideMenu()
    }

    private fun hideTitle() {
        animateTitle(findViewById<RelativeLayout>(R.id.rlMultiTitle), false)
        // A null token removes every pending callback and message on the handler, not just the
        // hide task.
        handler.removeCallbacksAndMessages(null)
    }

    private fun animateTitle(view: View, enter: Boolean) {
        // Negative, so the bar sits one 60dp height above its place when hidden: entering runs
        // translationY from -height to 0 and alpha from 0 to 1 over 300 ms, and leaving runs the
        // reverse.
        val titleHeight = -resources.getDimensionPixelSize(R.dimen.height_60dp).toFloat()
        val transStart = if (enter) titleHeight else 0f
        val transEnd = if (enter) 0f else titleHeight
        val alphaStart = if (enter) 0f else 1f
        val alphaEnd = if (enter) 1f else 0f
        val animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("translationY", transStart, transEnd),
                PropertyValuesHolder.ofFloat("alpha", alphaStart, alphaEnd))
                .setDuration(300)
        animator.interpolator = AccelerateDecelerateInterpolator()
        animator.start()
    }

    private fun showTitle() {
        animateTitle(findViewById<RelativeLayout>(R.id.rlMultiTitle), true)
        // Removing first leaves a single pending hide, so repeated shows push the deadline back to
        // five seconds from the latest show.
        handler.removeCallbacks(hideTitleRunnable)
        handler.postDelayed(hideTitleRunnable, 5000)
    }

    private fun toggleTitle(show: Boolean) {
        if (show) showTitle() else hideTitle()
    }

    fun showPlaybackGuide(index: Int, timingSelectClick: Boolean) {
        if (deviceDataSource.getDevices().isNullOrEmpty()) {
            return
        }
        // && binds tighter than ||, so this reads CLOUD || (LIVE && index >= 0) || (TIMING &&
        // timingSelectClick); for the onCreate call with (-1, false) only the cloud tip flag
        // decides, and every flag defaults to true when unset.
        if (PreferenceHelper.getInstance().getBoolean("PREF_KEY_MULTI_CLOUD_TIP", true)
                || PreferenceHelper.getInstance().getBoolean("PREF_KEY_MULTI_LIVE_TIP", true) && index >= 0
                || PreferenceHelper.getInstance().getBoolean("PREF_KEY_MULTI_TIMING_TIP", true) && timingSelectClick) {
            handler.removeCallbacks(hideTitleRunnable)
            guideShowing = true
            // A guide already open is not replaced; the field is cleared only by the detach
            // callback or setPlaybackGuideFragment.
            if (playbackGuideFragment == null) {
                playbackGuideFragment = PlaybackGuideFragment()
                val bundle = Bundle()
                bundle.putInt("SHOW_BACK_LIVE_TIP_INDEX", index)
                bundle.putBoolean("TIMING_SELECT_CLICK", timingSelectClick)
                playbackGuideFragment?.arguments = bundle
                playbackGuideFragment?.showSafely(this)
            }
        }
    }

    fun showIntroduction(force: Boolean) {
        // Stored even when nothing is shown; while true, detaching fragments no longer restarts
        // the hide timer, until a call with false.
        forceIntroduction = force
        if (PreferenceHelper.getInstance().getBoolean("PREF_KEY_MULTI_PLAY_INTRODUCTION", true) || force) {
            handler.removeCallbacks(hideTitleRunnable)
            introductionShowing = true
            // Cleared before the fragment is shown, so unforced calls show the introduction once
            // per installation.
            PreferenceHelper.getInstance().putBoolean("PREF_KEY_MULTI_PLAY_INTRODUCTION", false)
            PlaybackIntroductionFragment().showSafely(this)
        }
    }

    fun loadCloudData(){
        // The default platform is used unless the package name matches a fixed value or the cloud
        // module is configured for the alternate platform.
        var host = CloudConfig.PARAMS.getDefaultPlatform()
        if(packageName == "com.yitechnology.kamihome"){
            host = CloudConfig.PARAMS.getOtherPlatform()
        }else if(CloudFacade.moduleConfig.platform == CloudConfig.PARAMS.getAlternatePlatform()){
            host = CloudConfig.PARAMS.getAlternatePlatform()
        }
        val checkNewUser = CloudRepository.getInstance().checkNewUser(host).subscribeOn(Schedulers.io())
        // Results and errors are both dropped; the scope provider disposes the request with the
        // activity.
        checkNewUser.`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe({ }, { })

        var nearlyseven: Observable<NearlysevendayBean?>? = null
        nearlyseven = CloudRepository.getInstance().fetchNearlySevenDay()
        if (nearlyseven != null) {
            val observable = nearlyseven.subscribeOn(Schedulers.io())
            observable.`as`<ObservableSubscribeProxy<NearlysevendayBean?>>(AutoDispose.autoDisposable(scopeProvider))
                    .subscribe({ }, { })
        }
        val checkService = CloudRepository.getInstance().queryAllServiceList().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        // Only this request is observed on the main thread, and its list goes to
        // ServiceInfoObserver.
        checkService.`as`<ObservableSubscribeProxy<MutableList<ServiceInfo>>>(AutoDispose.autoDisposable(scopeProvider))
            .subscribe(ServiceInfoObserver())
    }


    override fun onClick(v: View) {
        if (v === findViewById<ImageView>(R.id.ivBack)) {
            // A non-zero sort mode is reset to 0 and the press is consumed; for example with mode
            // 2, back first returns to mode 0 and only a second press leaves.
            val sortModeValue = multiPlayerViewModel.sortModeLiveData.value!!
            if (sortModeValue != 0) {
                multiPlayerViewModel.setSortMode(0)
                return
            }
            onBackPressed()
        } else if (v === findViewById<TextView>(R.id.tvTiming)) {
            yiStatistic.newBuilder(this).setEventName("home_multiplescreen_playback_timing").report()
            TimingPlayFragment().showSafely(this)
            // Stops the pending hide while the timing fragment is open; its detach clears
            // timingShowing.
            handler.removeCallbacks(hideTitleRunnable)
            timingShowing = true
        } else if (v === findViewById<TextView>(R.id.tvSelect)) {
            multiPlayerViewModel.fullScreen = true
            yiStatistic.newBuilder(this).setEventName("home_multiplescreen").addParam("result","home_multiplescreen_add").report()
            val intent = Intent(this, SelectMutiPlayerActivity::class.java)
            // Expired accounts start the selection screen without quarter info.
            if (!userDataSource.isExpired) {
                intent.putExtra("QUARTER_INFO", quarterInfo)
            }
            startActivity(intent)
        }
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so the injected fields are set before restored
        // fragments are recreated.
        PlayerInjector.playerComponent.injectMutiPlayerActivity(this)
        super.onCreate(savedInstanceState)
        if (intent != null && intent.hasExtra(MultiPlayerFragment2.KEY_MULTI_TIMING_ENABLED)) {
            // The true default is never used, since the extra is known to be present here.
            timingEnabled = intent.getBooleanExtra(MultiPlayerFragment2.KEY_MULTI_TIMING_ENABLED, true)
        }
        multiPlayerViewModel = ViewModelProviders.of(this).get(PlaybackMenuViewModel::class.java)
        multiPlayerViewModel.updateVideoSize(this)
        // Changes delivered while the activity is only started are dropped, not replayed on
        // resume; the RESUMED check also keeps findViewById in the sort observer from running
        // before setContentView.
        multiPlayerViewModel.menuVisibleLiveData.observe(this, Observer {
            if (lifecycle.currentState == Lifecycle.State.RESUMED) {
                Log.d(TAG,"-----showMenuData onchange  "+it)
                toggleTitle(it)
            }
        })
        multiPlayerViewModel.sortModeLiveData.observe(this, Observer<Int?> {
            if (lifecycle.currentState == Lifecycle.State.RESUMED) {
                findViewById<TextView>(R.id.tvSelect).visibility =
                    if (it == null || it != 0) View.GONE else View.VISIBLE
            }
        })
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_multi_player)

        findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
        findViewById<TextView>(R.id.tvTiming).setOnClickListener(this)
        findViewById<TextView>(R.id.tvSelect).setOnClickListener(this)
        findViewById<TextView>(R.id.tvTiming).visibility = if (timingEnabled) View.VISIBLE else View.GONE

        if (!userDataSource.isExpired) {
            quarterInfo.setQuarterScreenFlag(CloudRepository.getInstance().hasInService())
        }

        // After recreation the fragment manager has already restored the player into rlPlayer, so
        // adding another would stack a duplicate.
        val restoredFragment = supportFragmentManager.findFragmentById(R.id.rlPlayer) as? MultiPlayerFragment2
        if (restoredFragment != null) {
            multiPlayerFragment2 = restoredFragment
        } else {
            multiPlayerFragment2 = MultiPlayerFragment2()
            val arguments = Bundle()
            arguments.putBoolean(MultiPlayerFragment2.KEY_MULTI_TIMING_ENABLED, timingEnabled)
            multiPlayerFragment2.arguments = arguments
            supportFragmentManager.beginTransaction()
                    .add(R.id.rlPlayer, multiPlayerFragment2)
                    .commit()
        }
        // Registered before any guide or introduction can open, so their detach is seen; false
        // limits it to direct children of this manager.
        supportFragmentManager.registerFragmentLifecycleCallbacks(fragmentCallbacks, false)
        if (deviceDataSource.getOnlineDevices().isNotEmpty() && timingEnabled) {
            showPlaybackGuide(-1, false)
        }
        // Schedules the first automatic hide five seconds after launch, unless an overlay opened
        // above cancelled it.
        showTitle()
        if (timingEnabled) {
            showIntroduction(false)
        }
    }

    /**
     * Matches fragments by simple class name, so any fragment class with one of these names also
     * clears the matching flag.
     */
    private val fragmentCallbacks = object : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentDetached(fm: FragmentManager, f: Fragment) {
            super.onFragmentDetached(fm, f)
            AntsLog.d(TAG, "f?.javaClass.simpleName = " + f.javaClass.simpleName)
            val simpleName = f.javaClass.simpleName
            if (PlaybackGuideFragment::class.java.simpleName == simpleName) {
                setPlaybackGuideFragment(null)
                guideShowing = false
            }
            if (TimingPlayFragment::class.java.simpleName == simpleName) {
                timingShowing = false
            }
            if (PlaybackIntroductionFragment::class.java.simpleName == simpleName) {
                introductionShowing = false
            }
            if (!guideShowing && !introductionShowing && !timingShowing && !forceIntroduction) {
                // Restarts the five-second hide only when no overlay is open and no forced
                // introduction is pending.
                handler.postDelayed(hideTitleRunnable, 5000)
            }
        }
    }

  override fun onDestroy() {
        super.onDestroy()
        // Unregisters the callbacks that onCreate added.
        supportFragmentManager.unregisterFragmentLifecycleCallbacks(fragmentCallbacks)
    }

    override fun onPause() {
        super.onPause()
        // The screen is kept on only between onResume and onPause.
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onResume() {
        super.onResume()
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Runs on every resume, so returning from the selection screen repeats all three cloud
        // requests.
        loadCloudData()
    }

    /**
     * Setting null lets the next showPlaybackGuide create and show a new guide.
     */
    fun setPlaybackGuideFragment(playbackGuideFragment: PlaybackGuideFragment?) {
        this.playbackGuideFragment = playbackGuideFragment
    }
}
