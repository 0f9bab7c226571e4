/*
 * Shows up to four device players in a grid, each slot holding either a live child fragment or a
 * cloud playback child fragment for its device. Slot indices 0..3 link three structures: deviceMap
 * gives the device, layoutMap gives the container view id, and slotEnabled picks live (true) or
 * cloud (false). A shared PlaybackMenuViewModel sends layout mode, per-slot switches, unlock
 * requests and start times, each handled only while the fragment is resumed. Device selections
 * arrive through the event bus and rebuild all child fragments. On view creation, devices are
 * restored from preferences or from the online list before the first layout is built.
 */
package com.syvolin.yiplayer.ui

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.alibaba.android.arouter.launcher.ARouter
import com.uber.autodispose.AutoDispose
import com.syvolin.base.EventBus
import com.syvolin.base.bean.Account
import com.syvolin.base.bean.BuilderProvider
import com.syvolin.base.bean.DeviceManager
import com.syvolin.base.bean.DeviceStatus
import com.syvolin.base.prefs.DisplayUtils
import com.syvolin.base.prefs.PreferenceHelper
import com.syvolin.base.ui.BaseFragment
import com.syvolin.cloud.newCloud.bean.CloudVideoDay
import com.syvolin.cloud.newCloud.bean.QuarterInfo
import com.syvolin.cloud.newCloud.image.CloudRepository
import com.syvolin.cloud.newCloud.image.PlaylistLoader
import com.syvolin.yiplayer.DeviceInfoWrapper
import com.syvolin.yiplayer.PlayerInjector
import com.syvolin.yiplayer.R
import com.syvolin.yiplayer.SelectedDevicesHolder
import com.syvolin.yiplayer.viewmodel.PlaybackMenuViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import javax.inject.Inject

/**
 * Also listens for clicks on the four containers, the empty-state views and the pincode panel;
 * onClick tells them apart by view id.
 */
class MultiPlayerFragment2: BaseFragment(), View.OnClickListener {


    @Inject
    lateinit var userDataSource: Account

    @Inject
    lateinit var deviceDataSource: DeviceManager

    @Inject
    lateinit var yiStatistic: BuilderProvider

    /**
     * Created with the flag off. onViewCreated sets the flag only for a non-expired account.
     * restoreDevices reads it to decide between four slots and one, and onClick passes it to the
     * selection screen.
     */
    private val quarterInfo = QuarterInfo(false, "")

    lateinit var multiPlayerViewModel: PlaybackMenuViewModel

    /**
     * Caps restored devices at four, matching the four slotEnabled entries and the layoutMap keys
     * 0..3.
     */
    private val maxPlayers = 4
    /**
     * Keyed by slot index; a null value or a missing key means an empty slot. updateDeviceMap
     * writes all four keys, while restoreDevices writes only the slots whose device was found.
     */
    private val deviceMap = HashMap<Int, DeviceStatus?>()
    /**
     * Filled in onViewCreated. The container ids stored here are also the values that
     * sortModeLiveData, screenRotationLiveData and selectedIndexLiveData carry, so handlers search
     * this map by value to find a slot.
     */
    private val layoutMap = HashMap<Int, Int>()
    /**
     * Keyed by device uid, not by slot, so a fragment is reused whenever the same uid comes back,
     * and two slots holding the same uid would share one entry.
     */
    private val cloudFragments = HashMap<String, CloudVideoFragment2>()
    private val singleFragments = HashMap<String, SinglePlayerFragment2>()
    /**
     * Replaced as a whole by the start-time observer, which switches every slot to cloud playback
     * at once.
     */
    private var slotEnabled = booleanArrayOf(true, true, true, true)
    /**
     * Start time given to newly created cloud fragments and tested (> 0) for the playback guide; a
     * single slot toggle resets it to 0.
     */
    private var playTime = 0L
    /**
     * Read from the arguments in onCreate; it gates loadVideoDays and is passed to every new
     * SinglePlayerFragment2.
     */
    private var isMultiCloud = false
    companion object {
        const val TAG = "MultiPlayerFragment2"
        const val KEY_MULTI_TIMING_ENABLED = "KEY_MULTI_TIMING_ENABLED"
        private const val showMultiCloudPlayerKey = "SHOW_MULTI_CLOUD_PLAYER"
        /**
         * Exposes the private argument key so callers can build this fragment's arguments.
         */
        fun getKey() = showMultiCloudPlayerKey
    }

    /**
     * Makes the view visible when a show animation starts, so the fade-in can be seen. Sets it
     * GONE when a hide animation ends, so the panel stays on screen until it has faded out. Cancel
     * and repeat do nothing, so a cancelled hide leaves the view visible.
     */
    private class SlideAnimatorListener constructor(

        private val show: Boolean,
        private val view: View
    ) :
        Animator.AnimatorListener {
        override fun onAnimationStart(p0: Animator) {
            if (show) {
                view.visibility = View.VISIBLE
            }
        }

        override fun onAnimationEnd(p0: Animator) {
            if (!show) {
                view.visibility = View.GONE
            }
        }

        override fun onAnimationCancel(p0: Animator) {
        }

        override fun onAnimationRepeat(p0: Animator) {
        }
    }

    /**
     * Runs the given property animation and an alpha fade together over 300 ms. For example,
     * showPincode moves the panel's translationX from 239 dp to 0 while alpha goes from 0 to 1,
     * and hidePincode reverses both.
     */
    private fun animateSlide(view: View, property: String, start: Float, end: Float, show: Boolean) {
        val animator = ObjectAnimator.ofFloat(view, property, start, end)
        val alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", if (show) 0f else 1f, if (show) 1f else 0f)
        val animatorSet = AnimatorSet()
        animatorSet.play(animator).with(alphaAnimator)
        animator.interpolator = AccelerateDecelerateInterpolator()
        alphaAnimator.interpolator = AccelerateDecelerateInterpolator()
        animatorSet.duration = 300
        animatorSet.addListener(SlideAnimatorListener(show, view))
        animatorSet.start()
    }

    /**
     * playerIndex is a container view id, not a slot index. For each non-empty slot using that
     * container, one transaction is built from slotEnabled. In live mode the cloud fragment is
     * hidden and the live fragment is shown or added. In cloud mode the live fragment is removed,
     * the cloud fragment is shown or added, and the activity's playback guide is shown.
     */
    private fun switchPlayer(playerIndex: Int) {
        synchronized(this) {
            for (position in layoutMap.keys) {
                if (layoutMap[position] != playerIndex) {
                    continue
                }
                deviceMap[position] ?: continue
                val ft = childFragmentManager.beginTransaction()
                // Live mode only hides the cloud fragment, so it stays added and can be shown
                // again. Cloud mode removes the live fragment, and it is added again later because
                // isAdded is then false.
                if (slotEnabled[position]) {
                    val cloudFragment = cloudFragments[deviceMap[position]!!.uid]
                    if (cloudFragment != null && cloudFragment.isAdded) {
                        ft?.hide(cloudFragment)
                    }
                    val singlePlayerFragment2 = singleFragments[deviceMap[position]!!.uid]
                    if(singlePlayerFragment2 != null){
                        if(singlePlayerFragment2.isAdded){
                            ft?.show(singlePlayerFragment2)
                        }else{
                            ft.add(playerIndex, singlePlayerFragment2)
                        }
                    }else{
                        Log.d("playerSwitch","ft?.add(layoutId, singlePlayerFragment2)")
                        // Creates the fragment and stores it in singleFragments, so later switches
                        // take the show or add branch above.
                        val fragment = getOrCreateSingleFragment(deviceMap[position]!!.uid, playerIndex);
                        ft.add(playerIndex, fragment)
                    }

                } else {
                    val fragmentSingle = singleFragments[deviceMap[position]!!.uid]
                    if (fragmentSingle != null) {
                        ft.remove(fragmentSingle)
                    }
                    val cloudFragment2 = cloudFragments[deviceMap[position]!!.uid]
                    if (cloudFragment2 != null) {
                        if (cloudFragment2.isAdded) {
                            ft?.show(cloudFragment2)
                        } else {
                            ft.add(playerIndex, cloudFragment2)
                        }
                    } else {
                        val cloudFragment = getOrCreateCloudFragment(deviceMap[position]!!.uid, playerIndex)
                        ft.add(playerIndex, cloudFragment)
                    }
                    val mutiPlayerActivity = activity
                    if (mutiPlayerActivity is MutiPlayerActivity) {
                        // the slot position is passed only in the four-screen layout
                        var guideIndex = position
                        val sortMode = multiPlayerViewModel.sortModeLiveData.value
                        // Only grid mode (0) keeps the slot position. For example, position 1 in
                        // grid mode gives guide index 1, while any single-screen mode or a null
                        // value gives 3.
                        if(sortMode == null || sortMode != 0){
                            guideIndex = 3
                        }
                        mutiPlayerActivity.showPlaybackGuide(guideIndex, playTime > 0)
                    }
                }
                // commitAllowingStateLoss does not throw if the fragment state was already saved,
                // but such a change may be lost on restore.
                ft?.commitAllowingStateLoss()
            }
        }
    }

    /**
     * index is the container id sent by selectedIndexLiveData. For the matching non-empty slot,
     * the event is reported, a PincodeFragment for that uid is placed in flContainer, and the
     * flPincode panel slides in. The close listener hides the panel whatever the result.
     */
    private fun showPincode(index: Int) {
        for (position in layoutMap.keys) {
            if (layoutMap[position] != index) {
                continue
            }
            deviceMap[position] ?: continue
            yiStatistic.newBuilder(requireContext()).setEventName("home_multiplescreen")
                .addParam("result", "home_multiplescreen_unlock").report()
            val fragment = PincodeFragment()
            val bundle = Bundle()
            bundle.putString("uid", deviceMap[position]!!.uid)
            fragment.arguments = bundle
            fragment.setCloseListener(object : PincodeFragment.CloseListener {
                override fun onUnlockResult(result: Boolean) {
                    if (result) {
                        // After a successful unlock, the container id goes to every live and cloud
                        // fragment, not only the unlocked one, and each receiver acts on it.
                        for (value in singleFragments.values) {
                            value.hideCover(index)
                        }
                        for (value in cloudFragments.values) {
                            value.hideCoverIfMatch(index)
                        }
                    }
                    hidePincode()
                }

            })
            val ft = childFragmentManager.beginTransaction()
            ft.replace(R.id.flContainer, fragment)
            ft.commit()
            animateSlide(
                this.view!!.findViewById(R.id.flPincode),
                "translationX",
                DisplayUtils.dpToPxInt(239f, context!!).toFloat(), 0f, true
            )
        }
    }


    /**
     * Writes keys 0..3 even for unselected slots (as null), so deviceMap always ends with four
     * keys here; it then reloads cloud days for the new set.
     */
    private fun updateDeviceMap(selectMap: HashMap<Int, out DeviceInfoWrapper>) {
        deviceMap.clear()
        for (i in 0..3) {
            deviceMap[i] = selectMap[i]?.deviceInfo
        }
        loadVideoDays()
    }


    /**
     * Picks one of three states in order. With no online devices it shows the bind prompt. With no
     * selected device it shows the add prompt. Otherwise it discards every child player and builds
     * new ones, one per non-empty slot, live or cloud according to slotEnabled.
     */
    private fun refreshPlayerLayout() {
        if (deviceDataSource.getOnlineDevices().isEmpty()) {
            this.view!!.findViewById<LinearLayout>(R.id.llPlayerContainer).visibility = View.GONE
            this.view!!.findViewById<RelativeLayout>(R.id.rlEmpty).visibility = View.VISIBLE
            this.view!!.findViewById<RelativeLayout>(R.id.rlEmpty).setOnClickListener(this)
            this.view!!.findViewById<TextView>(R.id.tvTip).setText(getString(R.string.camera_splitscreen_unbind_content))
            this.view!!.findViewById<TextView>(R.id.tvActivate)
                .setText(getString(R.string.camera_splitscreen_unbind_bottom))
            this.view!!.findViewById<TextView>(R.id.tvActivate).setOnClickListener(this)
        } else if (deviceMap.isNullOrEmpty() || deviceMap.values.filterNotNull().isEmpty()) {
            this.view!!.findViewById<LinearLayout>(R.id.llPlayerContainer).visibility = View.GONE
            this.view!!.findViewById<RelativeLayout>(R.id.rlEmpty).visibility = View.VISIBLE
            this.view!!.findViewById<RelativeLayout>(R.id.rlEmpty).setOnClickListener(this)
            this.view!!.findViewById<TextView>(R.id.tvTip).setText(getString(R.string.camera_splitscreen_unadd_content))
            this.view!!.findViewById<TextView>(R.id.tvActivate)
                .setText(getString(R.string.camera_splitscreen_unadd_bottom))
            this.view!!.findViewById<TextView>(R.id.tvActivate).setOnClickListener(this)
        } else {
            this.view!!.findViewById<LinearLayout>(R.id.llPlayerContainer).visibility = View.VISIBLE
            this.view!!.findViewById<RelativeLayout>(R.id.rlEmpty).visibility = View.GONE
            //删除之前的
            var ft = childFragmentManager.beginTransaction()
            for (fragment in cloudFragments.values) {
                ft.remove(fragment)
            }
            // Clearing the maps makes getOrCreate build new instances, so the new fragments take
            // the current playTime, isMultiCloud and container ids.
            cloudFragments.clear()
            for (fragment in singleFragments.values) {
                ft.remove(fragment)
            }
            singleFragments.clear()
            ft?.commitAllowingStateLoss()
            //添加新的

            ft = childFragmentManager.beginTransaction()
            for (index in deviceMap.keys) {
                deviceMap[index] ?: continue
                if (slotEnabled[index]) {
                    // layoutMap[index]!! relies on onViewCreated having filled all four keys
                    // before this runs.
                    val singlePlayerFragment2 = getOrCreateSingleFragment(deviceMap[index]!!.uid, layoutMap[index]!!)
                    ft.add(layoutMap[index]!!, singlePlayerFragment2)

                } else {
                    val cloudFragment = getOrCreateCloudFragment(deviceMap[index]!!.uid, layoutMap[index]!!)
                    ft.add(
                        layoutMap[index]!!,
                        cloudFragment
                    )

                }
            }
            ft?.commitAllowingStateLoss()
        }
    }

    /**
     * sortMode 0 is the 2x2 grid, where each container gets half the view-model width and height.
     * Any other value is the container id to enlarge to full size: its row partner is collapsed to
     * 0x0 and GONE, the other row is hidden, and live fragments in every other slot are removed.
     * Cloud fragments are never removed here.
     */
    private fun applyLayout(sortMode: Int) {
        if(sortMode == 0){

            val width = multiPlayerViewModel.width / 2
            val height = multiPlayerViewModel.height / 2
            val layoutParams = LinearLayout.LayoutParams(width, height)
            this.view!!.findViewById<FrameLayout>(R.id.fragment_container1).layoutParams =
                layoutParams
            this.view!!.findViewById<FrameLayout>(R.id.fragment_container2).layoutParams =
                layoutParams
            this.view!!.findViewById<FrameLayout>(R.id.fragment_container3).layoutParams =
                layoutParams
            this.view!!.findViewById<FrameLayout>(R.id.fragment_container4).layoutParams =
                layoutParams
            this.view!!.findViewById<FrameLayout>(R.id.fragment_container1).visibility =
                View.VISIBLE
            this.view!!.findViewById<FrameLayout>(R.id.fragment_container2).visibility =
                View.VISIBLE
            this.view!!.findViewById<FrameLayout>(R.id.fragment_container3).visibility =
                View.VISIBLE
            this.view!!.findViewById<FrameLayout>(R.id.fragment_container4).visibility =
                View.VISIBLE
            this.view!!.findViewById<LinearLayout>(R.id.llContainer1).visibility = View.VISIBLE
            this.view!!.findViewById<LinearLayout>(R.id.llContainer2).visibility = View.VISIBLE
            // After leaving a single-screen mode, the live fragments removed there are added back,
            // each in its own transaction. Slots in cloud mode need nothing, since their fragments
            // stayed added.
            for (position in layoutMap.keys) {
                if (slotEnabled[position] && deviceMap[position] != null) {
                    val singlePlayerFragment2 = singleFragments[deviceMap[position]!!.uid]
                    if (singlePlayerFragment2 != null && !singlePlayerFragment2.isAdded) {
                        val ft = childFragmentManager.beginTransaction()
                        ft.add(layoutMap[position]!!, singlePlayerFragment2)
                        ft?.commitAllowingStateLoss()
                    }
                }
            }
        }else{
            val width = multiPlayerViewModel.width
            val height = multiPlayerViewModel.height
            val layoutParams = LinearLayout.LayoutParams(width,height)
            // A 0x0 size keeps the collapsed partner from taking space in its row, in addition to
            // being GONE.
            val collapsedParams = LinearLayout.LayoutParams(0,0)
            if(sortMode == R.id.fragment_container1){
                this.view!!.findViewById<FrameLayout>(R.id.fragment_container1).layoutParams = layoutParams
                this.view!!.findViewById<FrameLayout>(R.id.fragment_container2).layoutParams = collapsedParams
                this.view!!.findViewById<FrameLayout>(R.id.fragment_container2).visibility = View.GONE
                this.view!!.findViewById<LinearLayout>(R.id.llContainer2).visibility = View.GONE
            }else if(sortMode == R.id.fragment_container2){
                this.view!!.findViewById<FrameLayout>(R.id.fragment_container2).layoutParams = layoutParams
                this.view!!.findViewById<FrameLayout>(R.id.fragment_container1).layoutParams = collapsedParams
                this.view!!.findViewById<FrameLayout>(R.id.fragment_container1).visibility = View.GONE
                this.view!!.findViewById<LinearLayout>(R.id.llContainer2).visibility = View.GONE
            }else if(sortMode == R.id.fragment_container3){
                this.view!!.findViewById<FrameLayout>(R.id.fragment_container3).layoutParams = layoutParams
                this.view!!.findViewById<FrameLayout>(R.id.fragment_container4).layoutParams = collapsedParams
                this.view!!.findViewById<FrameLayout>(R.id.fragment_container4).visibility = View.GONE
                this.view!!.findViewById<LinearLayout>(R.id.llContainer1).visibility = View.GONE
            }else if(sortMode == R.id.fragment_container4){
                this.view!!.findViewById<FrameLayout>(R.id.fragment_container4).layoutParams = layoutParams
                this.view!!.findViewById<FrameLayout>(R.id.fragment_container3).layoutParams = collapsedParams
                this.view!!.findViewById<FrameLayout>(R.id.fragment_container3).visibility = View.GONE
                this.view!!.findViewById<LinearLayout>(R.id.llContainer1).visibility = View.GONE
            }
            val ft = childFragmentManager.beginTransaction()
            for (position in layoutMap.keys) {
                // The enlarged slot keeps its live fragment; only fragments that are still added
                // are removed.
                if (layoutMap[position] != sortMode && slotEnabled[position] && deviceMap[position] != null) {
                    val singlePlayerFragment2 = singleFragments[deviceMap[position]!!.uid]
                    if (singlePlayerFragment2 != null && singlePlayerFragment2.isAdded) {
                        ft.remove(singlePlayerFragment2)
                    }
                }
            }
            ft?.commitAllowingStateLoss()
        }
    }



    /**
     * Looks up by uid and creates only on a miss, so playTime and layoutId count only at creation.
     * A cached cloud fragment keeps the start time it was built with until refreshPlayerLayout
     * clears the map.
     */
    private fun getOrCreateCloudFragment(deviceName: String, layoutId: Int): CloudVideoFragment2 {
        var fragment = cloudFragments[deviceName]
        if (fragment == null) {
            fragment = CloudVideoFragment2.newInstance(
                deviceName,
                true,
                playTime,
                layoutId
            )
            cloudFragments[deviceName] = fragment
        }
        return fragment!!
    }

    /**
     * Same lookup-or-create rule as the cloud variant; isMultiCloud and layoutId are used only
     * when a new instance is built.
     */
    private fun getOrCreateSingleFragment(deviceName: String, layoutId: Int): SinglePlayerFragment2 {
        var fragment = singleFragments[deviceName]
        if (fragment == null) {
            fragment = SinglePlayerFragment2.newInstance(deviceName, true, layoutId,isMultiCloud)
            singleFragments[deviceName] = fragment
        }
        return fragment!!
    }


    /**
     * The flPincode backdrop closes the unlock panel, and the containers and rlEmpty toggle the
     * menu. tvActivate follows the same empty checks as refreshPlayerLayout: with no online
     * devices it goes to type selection and finishes the activity; with no selected device it
     * opens the selection screen. Otherwise the tap does nothing.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.flPincode) {
            hidePincode()
        } else {
            if (v.id == R.id.fragment_container1
                || v.id == R.id.fragment_container2
                || v.id == R.id.fragment_container3
                || v.id == R.id.fragment_container4
            ) {
                multiPlayerViewModel.toggleMenu()
            } else if (v.id == R.id.tvActivate) {
                if (deviceDataSource.getOnlineDevices().isEmpty()) {
                    yiStatistic.newBuilder(requireContext()).setEventName("home_multiplescreen")
                        .addParam("result", "home_multiplescreen_paid_bind").report()
                    ARouter.getInstance().build("/camera/type_select").navigation()
                    activity?.finish()
                } else if (deviceMap.isNullOrEmpty() || deviceMap.values.filterNotNull()
                        .isEmpty()
                ) {
                    yiStatistic.newBuilder(requireContext()).setEventName("home_multiplescreen")
                        .addParam("result", "home_multiplescreen_paid_add").report()
                    val selectPlayerIntent =
                        Intent(context, SelectMutiPlayerActivity::class.java)
                    // quarterInfo is attached only for a non-expired account, matching when
                    // onViewCreated sets its flag.
                    if (!userDataSource.isExpired) {
                        selectPlayerIntent.putExtra("QUARTER_INFO", quarterInfo)
                    }
                    startActivity(selectPlayerIntent)
                }
            }else if (v.id == R.id.rlEmpty) {
                multiPlayerViewModel.toggleMenu()
            }
        }
    }


    /**
     * Injection runs first, because the observers and later callbacks use the injected fields. The
     * view model is scoped to the activity, so its LiveData is shared with the activity and with
     * sibling fragments.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 初始化 Dagger 注入
        PlayerInjector.playerComponent.injectMultiPlayerFragment2(this)
        arguments?.let {
            isMultiCloud = it.getBoolean(showMultiCloudPlayerKey,false)
        }
        multiPlayerViewModel = ViewModelProviders.of(activity!!).get(PlaybackMenuViewModel::class.java)
        // Every observer acts only in RESUMED. A value delivered as the fragment becomes started
        // arrives while the state is still STARTED, so it is dropped and not delivered again on
        // resume.
        multiPlayerViewModel.sortModeLiveData.observe(
            this,
            object : Observer<Int> {
                override fun onChanged(t: Int) {
                    if (lifecycle.currentState == Lifecycle.State.RESUMED) {
                        applyLayout(t)
                    }
                }
            })
        multiPlayerViewModel.screenRotationLiveData.observe(
            this,
            object : Observer<Int> {
                // t is a container id; the matching slot flips between live and cloud. For
                // example, slot 2 going from true to false calls
                // switchPlayer(fragment_container3), which adds a cloud fragment that starts from
                // playTime 0.
                override fun onChanged(t: Int?) {
                    if (lifecycle.currentState == Lifecycle.State.RESUMED) {
                        for (position in layoutMap.keys) {
                            if (layoutMap[position] == t) {
                                slotEnabled[position] = !slotEnabled[position];
                                playTime = 0
                                switchPlayer(t!!);
                            }
                        }
                    }
                }
            })
        multiPlayerViewModel.selectedIndexLiveData.observe(
            this,
            object : Observer<Int> {
                override fun onChanged(t: Int) {
                    if (lifecycle.currentState == Lifecycle.State.RESUMED) {
                        showPincode(t)
                    }
                }
            })
        multiPlayerViewModel.startTimeLiveData.observe(
            this,
            object : Observer<Long> {
                // A chosen start time switches all four slots to cloud mode and calls switchPlayer
                // for each container. Cached cloud fragments are only shown again, not rebuilt
                // with the new time. The time is then passed back to the view model as the end
                // time.
                override fun onChanged(t: Long?) {
                    if (lifecycle.currentState == Lifecycle.State.RESUMED) {
                        playTime = t!!;
                        slotEnabled = booleanArrayOf(false, false, false, false);
                        for (index in layoutMap.values) {
                            switchPlayer(index);
                        }
                        this@MultiPlayerFragment2.multiPlayerViewModel.setEndTime(t)
                    }
                }
            })

        // Each new selection is handled on the main thread, first updating deviceMap and then
        // rebuilding the players; the subscription ends through scopeProvider.
        EventBus.getDefault().toObservable(SelectedDevicesHolder::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable<SelectedDevicesHolder>(scopeProvider))
            .subscribe(
                object : Consumer<SelectedDevicesHolder> {
                    override fun accept(new: SelectedDevicesHolder?) {
                        updateDeviceMap(new!!.selectedMap)
                        refreshPlayerLayout()
                    }
                }
            )

       
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_multi_player_2, container, false)
    }

    /**
     * layoutMap must be filled before restoreDevices and refreshPlayerLayout, which both look up
     * container ids through it. Each container starts at half the view-model size; for example,
     * 1080x608 gives 540x304 per cell.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val rlParams = RelativeLayout.LayoutParams(multiPlayerViewModel.width, multiPlayerViewModel.height )
        rlParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        view.findViewById<LinearLayout>(R.id.llPlayerContainer).layoutParams = rlParams
        layoutMap[0] = R.id.fragment_container1
        layoutMap[1] = R.id.fragment_container2
        layoutMap[2] = R.id.fragment_container3
        layoutMap[3] = R.id.fragment_container4
        val width = multiPlayerViewModel.width/ 2
        val height = multiPlayerViewModel.height / 2
        val layoutParams = LinearLayout.LayoutParams(width, height)
        view.findViewById<FrameLayout>(R.id.fragment_container1).layoutParams = layoutParams
        view.findViewById<FrameLayout>(R.id.fragment_container2).layoutParams = layoutParams
        view.findViewById<FrameLayout>(R.id.fragment_container3).layoutParams = layoutParams
        view.findViewById<FrameLayout>(R.id.fragment_container4).layoutParams = layoutParams
        view.findViewById<FrameLayout>(R.id.fragment_container1).setOnClickListener(this)
        view.findViewById<FrameLayout>(R.id.fragment_container2).setOnClickListener(this)
        view.findViewById<FrameLayout>(R.id.fragment_container3).setOnClickListener(this)
        view.findViewById<FrameLayout>(R.id.fragment_container4).setOnClickListener(this)
        // The flag has to be set before restoreDevices, which reads it to decide how many slots to
        // fill.
        if (!userDataSource.isExpired) {
            quarterInfo.setQuarterScreenFlag(CloudRepository.getInstance().hasInService())
        }
        view.findViewById<FrameLayout>(R.id.flPincode).setOnClickListener(this)

        restoreDevices()
        refreshPlayerLayout()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     * Reads the per-user comma-separated list saved under this key. If the account is expired or
     * the flag is set, up to four entries fill slots 0..3 in order; otherwise only the first entry
     * fills slot 0. Entries that findDevice cannot resolve leave their slot empty, and later
     * entries are not moved up. With no saved list, the online devices are used under the same
     * rule.
     */
    private fun restoreDevices() {
        Log.d("queryVideoDays","------------------1------------ ")
        val preferenceHelper = PreferenceHelper.getInstance();
        val KEY = "MUTI_PLAYER_DEVICE"+ userDataSource!!.profile.userId;
        val saveDevices = preferenceHelper.getString(KEY)
        val onlineDevices = deviceDataSource.getOnlineDevices();
        if (!TextUtils.isEmpty(saveDevices)) {
            try {
                Log.d("queryVideoDays","--------------3---------------- ")
                val devices: Array<String> =
                    saveDevices.split(",".toRegex())
                        .toTypedArray()
                if ((userDataSource!!.isExpired || quarterInfo.isQuarterScreenFlag())
                    && devices.size > 0
                ) {
                    // For example, five saved entries with the flag set fill slots 0..3 and ignore
                    // the fifth. If the second entry is unknown, slot 1 stays empty.
                    for (i in devices.indices) {
                        if (i == maxPlayers) {
                            break
                        }
                        val device = deviceDataSource.findDevice(devices[i])
                        if (device != null) {
                            deviceMap.put(i, device)
                        }
                    }
                } else if (devices.isNotEmpty()) {
                    val device = deviceDataSource.findDevice(devices[0])
                    if (device != null) {
                        deviceMap[0] = device
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            Log.d("queryVideoDays","---------------2--------------- ")
            if ((userDataSource!!.isExpired || quarterInfo.isQuarterScreenFlag())
                && onlineDevices.isNotEmpty()
            ) {
                for (i in onlineDevices.indices) {
                    if (i == maxPlayers) {
                        break
                    }
                    deviceMap[i] = onlineDevices[i]
                }
            } else if (onlineDevices.isNotEmpty()) {
                deviceMap[0] = onlineDevices[0]

            }
        }
        loadVideoDays()
    }

    /**
     * Does nothing unless isMultiCloud is set. The uids of all non-empty slots are requested in
     * one call, and the result reaches the view model only when non-empty; a null or empty result,
     * or an error, leaves the previous days in place.
     */
    fun loadVideoDays() {
        if (!isMultiCloud)
            return
        // 从 deviceMap 提取所有非 null 的 deviceName
        val uids = deviceMap.values
            .filterNotNull()
            .map { it.uid }
            .toMutableList()

        if (uids.isNotEmpty()) {
            CloudRepository.getInstance().loadDaysForUids(uids.toTypedArray(), object : PlaylistLoader.ParseCallback<List<CloudVideoDay>?> {
                override fun onSuccess(cloudVideoDays: List<CloudVideoDay>?) {
                    if (!cloudVideoDays.isNullOrEmpty()) {
                        multiPlayerViewModel.setCloudDays(cloudVideoDays);
                    }
                }

                override fun onError(errorCode: Int) {
                }
            })
        }
    }

    /**
     * Slides the panel out only if it is visible; the listener sets it GONE at the end. The return
     * value is always false and onClick does not use it.
     */
    private fun hidePincode():Boolean {
        if (this.view!!.findViewById<FrameLayout>(R.id.flPincode).visibility == View.VISIBLE) {
            animateSlide(
                this.view!!.findViewById(R.id.flPincode),
                "translationX",
                0f,
                DisplayUtils.dpToPxInt(239f, context!!).toFloat(),
                false
            )
        }
        return false;
    }

}
