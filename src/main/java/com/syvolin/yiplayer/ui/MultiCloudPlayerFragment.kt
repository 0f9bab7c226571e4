/*
 * Shows up to four cloud-video players in a 16:9 grid, each one a CloudVideoFragment2 child placed
 * in one of four fixed containers. playerMap maps a slot index (0 to 3) to a device. loadDevices
 * fills it first, from a saved comma-separated list or from the online devices. It is then
 * replaced whenever a SelectedDevicesHolder arrives on the EventBus. Each change is followed by
 * refreshFragments, which removes every child it added earlier and adds new ones for slots whose
 * device DeviceManager still finds. onViewCreated must set the quarter-screen flag before calling
 * loadDevices, because that flag decides whether four slots or only slot 0 are filled.
 */
package com.syvolin.yiplayer.ui

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.lifecycle.ViewModelProviders
import com.uber.autodispose.AutoDispose
import com.syvolin.base.EventBus
import com.syvolin.base.bean.Account
import com.syvolin.base.bean.BuilderProvider
import com.syvolin.base.bean.DeviceManager
import com.syvolin.base.component.AppParams
import com.syvolin.base.prefs.DisplayUtils
import com.syvolin.base.prefs.PreferenceHelper
import com.syvolin.base.ui.BaseFragment
import com.syvolin.cloud.newCloud.bean.QuarterInfo
import com.syvolin.cloud.newCloud.image.CloudRepository
import com.syvolin.yiplayer.DeviceInfoWrapper
import com.syvolin.yiplayer.PlayerInjector
import com.syvolin.yiplayer.R
import com.syvolin.yiplayer.SelectedDevicesHolder
import com.syvolin.yiplayer.viewmodel.PlaybackMenuViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import javax.inject.Inject

class MultiCloudPlayerFragment :BaseFragment(){
    @Inject
    lateinit var userDataSource: Account
    @Inject
    lateinit var deviceDataSource: DeviceManager
    @Inject
    lateinit var appParams: AppParams
    @Inject
    lateinit var  config:BuilderProvider
    private var subscription: Disposable? = null

    /**
     * Maps slot index 0..3 to a device; a null value or an absent key means that slot shows no
     * player.
     */
    private var playerMap = HashMap<Int, DeviceInfoWrapper?>()

    /**
     * The flag starts false, so only slot 0 is filled unless the account is expired or
     * onViewCreated sets the flag from CloudRepository.
     */
    private val quarterInfo = QuarterInfo(false, "")

    /**
     * Holds the child fragments added by the last refreshFragments, so the next refresh can remove
     * them.
     */
    private val cloudFragments = ArrayList<CloudVideoFragment2>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must run before anything reads the lateinit fields; both the event handler and
        // onViewCreated use them.
        PlayerInjector.playerComponent.injectMultiCloudPlayerFragment(this)
        val playbackMenuViewModel =
            ViewModelProviders.of(activity!!).get(PlaybackMenuViewModel::class.java)
        // Each selection event replaces the slot map and rebuilds the children on the main thread,
        // where fragment transactions must run; AutoDispose ends the stream with the
        // scopeProvider's lifecycle.
        subscription = EventBus.getInstance().toObservable(SelectedDevicesHolder::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe {
                updatePlayers(it.selectedMap)
                refreshFragments()
            }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_muti_cloud_player, container, false)
    }


    override fun onDestroy() {
        super.onDestroy()
        // Disposes the subscription here as well, in case the AutoDispose scope has not ended it
        // yet; the isDisposed check skips the call otherwise.
        subscription?.let {
            if(!it.isDisposed){
                it.dispose()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val width: Int
        val height: Int

        val metrics = resources.displayMetrics
        width = metrics.widthPixels
        height = width * 9 / 16

        val params: RelativeLayout.LayoutParams
        // Fits a 16:9 box inside the screen. A 1080 px wide screen gives 1080*9/16 = 607 px high.
        // In a 2400x1080 landscape screen that height would be 1350 px and overflow, so the box
        // becomes 1080*16/9 = 1920 by 1080.
        if (height > metrics.heightPixels) {
            val metricsHeight = metrics.heightPixels
            params = RelativeLayout.LayoutParams(metricsHeight * 16 / 9, metricsHeight)
        } else {
            params = RelativeLayout.LayoutParams(width, height)
        }
        params.addRule(RelativeLayout.CENTER_HORIZONTAL)

        requireView().findViewById<LinearLayout>(R.id.llCloudContainer).layoutParams = params
        val llContainer1= view.findViewById<LinearLayout>(R.id.llContainer1)
        val llContainer2= view.findViewById<LinearLayout>(R.id.llContainer2)
        val fragment1Container = view.findViewById<FrameLayout>(R.id.fragment_container1)
        val fragment2Container = view.findViewById<FrameLayout>(R.id.fragment_container2)
        val fragment3Container = view.findViewById<FrameLayout>(R.id.fragment_container3)
        val fragment4Container = view.findViewById<FrameLayout>(R.id.fragment_container4)

        // Only a non-expired account asks CloudRepository for the flag; an expired account already
        // gets four slots through the isExpired check in loadDevices.
        if (!userDataSource.isExpired) {
            quarterInfo.setQuarterScreenFlag(CloudRepository.getInstance().hasInService())
        }
        requireView().findViewById<FrameLayout>(R.id.flPincode).setOnClickListener{ hidePincode() }
        loadDevices()
        refreshFragments()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Slides the pin-code panel 239 dp to the right while fading it out, and
     * VisibilityAnimatorListener then sets it to GONE. Nothing happens if the panel is not
     * visible, and the result is always false.
     */
    private fun hidePincode(): Boolean {
        if (requireView().findViewById<FrameLayout>(R.id.flPincode).visibility == View.VISIBLE) {
            animateView(
                requireView().findViewById(R.id.flPincode), "translationX", 0f,
                DisplayUtils.dpToPxInt(239f, context!!).toFloat(), false
            )
        }
        return false
    }


    /**
     * Fills playerMap from the saved per-user list of device uids, or from the online devices when
     * nothing is saved. Four slots are filled only when the account is expired or the
     * quarter-screen flag is set; otherwise only slot 0 is filled.
     */
    private fun loadDevices() {
        val preferenceHelper = PreferenceHelper.getInstance()
        val deviceInfos = preferenceHelper.getString(
            "MUTI_PLAYER_DEVICE${userDataSource.profile.userId}"
        )
        val onlineDevices = deviceDataSource.getOnlineDevices()
        if (!TextUtils.isEmpty(deviceInfos)) {
            var ids: List<String>
            try {
                ids = deviceInfos.split(Regex(","))
                if ((userDataSource.isExpired || quarterInfo.isQuarterScreenFlag()) && ids.isNotEmpty()) {
                    // Slots keep their list position. With ids a,b,c,d,e and b unknown, slots 0, 2
                    // and 3 get a, c and d, slot 1 stays empty, and e is dropped at index 4.
                    for ((index, value) in ids.withIndex()) {
                        if (index == 4) {
                            break
                        }
                        val info = deviceDataSource.findDevice(value)
                        if (info != null) {
                            playerMap[index] = DeviceInfoWrapper(info)
                        }
                    }
                } else if (ids.isNotEmpty()) {
                    val info = deviceDataSource.findDevice(ids[0])
                    info?.let {

                        playerMap[0] = DeviceInfoWrapper(info)
                    }
                }
            } catch (e: Exception) {
                // A failure while reading the list leaves any slots that were already set.
                e.printStackTrace()
            }
        } else {

            // onlineDevices may be null; the == true check treats null like an empty list and
            // leaves every slot empty.
            if ((userDataSource.isExpired || quarterInfo.isQuarterScreenFlag()) && onlineDevices?.isNotEmpty() == true) {
                for ((index, value) in onlineDevices.withIndex()) {
                    if (index == 4) {
                        break
                    }

                    playerMap[index] = DeviceInfoWrapper(value)
                }

            } else if (onlineDevices?.isNotEmpty() == true) {
                playerMap[0] = DeviceInfoWrapper(onlineDevices[0])

            }
        }
    }

    /**
     * Shows the view when a fade-in starts and sets it to GONE only when a fade-out ends, so the
     * view stays visible for the whole animation.
     */
    private class VisibilityAnimatorListener(private val visible: Boolean,private val view: View) : Animator.AnimatorListener {

        override fun onAnimationStart(animation: Animator) {
            if (visible) {
                view.visibility = View.VISIBLE
            }
        }

        override fun onAnimationEnd(animation: Animator) {
            if (!visible) {
                view.visibility = View.GONE
            }
        }

        override fun onAnimationCancel(animation: Animator) {
        }

        override fun onAnimationRepeat(animation: Animator) {
        }
    }

    /**
     * Runs the named float property from 'from' to 'to' together with an alpha fade (0 to 1 when
     * visible, 1 to 0 otherwise), both over 300 ms.
     */
    private fun animateView(target: View, propertyName: String, from: Float, to: Float, visible: Boolean) {
        val objectAnimator = ObjectAnimator.ofFloat(target, propertyName, from, to)
        val alphaAnimator = ObjectAnimator.ofFloat(target, "alpha", if (visible) 0f else 1f, if (visible) 1f else 0f)
        val animatorSet = AnimatorSet()
        animatorSet.play(objectAnimator).with(alphaAnimator)
        objectAnimator.interpolator = AccelerateDecelerateInterpolator()
        alphaAnimator.interpolator = AccelerateDecelerateInterpolator()
        animatorSet.duration = 300
        animatorSet.addListener(VisibilityAnimatorListener(visible, target))
        animatorSet.start()
    }

    /**
     * Copies only keys 0 to 3; a missing key stores null, so that slot becomes empty.
     */
    private fun updatePlayers(selectedMap: HashMap<Int, out DeviceInfoWrapper?>) {
        playerMap.clear()
        for (i in 0 until 4) {
            playerMap[i] = selectedMap[i]
        }
    }
    private fun refreshFragments() {
        // Fragments from the previous layout are removed and forgotten before all slots are
        // rebuilt.
        for(fragment in cloudFragments){
            childFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
        }
        cloudFragments.clear()
        for (i in 0 until 4) {
            // Checks each uid again with DeviceManager, so a device that is no longer found leaves
            // its slot empty.
            playerMap[i]?.let {
                val device = deviceDataSource.findDevice(it.uid)
                if(device!=null){
                    // Slot 3 takes the else branch and goes to the fourth container.
                    val containerId = when (i) {
                        0 -> R.id.fragment_container1
                        1 ->  R.id.fragment_container2
                        2 -> R.id.fragment_container3
                        else -> R.id.fragment_container4
                    }
                    val fragment = CloudVideoFragment2.newInstance(it.uid, true, 0, containerId)
                    val fragmentTransaction = childFragmentManager.beginTransaction()
                    fragmentTransaction.add(containerId, fragment)
                    // commitAllowingStateLoss lets the change go through even after the state has
                    // been saved, where commit would throw; such a change is not kept in the saved
                    // state.
                    fragmentTransaction.commitAllowingStateLoss()
                    cloudFragments.add(fragment)
                }
            }
        }
    }
}
