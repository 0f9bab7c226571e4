/*
 * Builds one check-box row per online device from the layout, with a DeviceInfoWrapper for each,
 * and keeps these wrappers in one shared list that the listeners and done() all read. A row starts
 * checked when its uid is in the saved string. Each check change updates its wrapper, unless it
 * would go over the cap. Done turns the checked wrappers, in row order, into numbered slots.
 * Injection in onCreate must come before the view is built, since onViewCreated and prefKey read
 * both injected sources.
 */
package com.syvolin.yiplayer.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.syvolin.base.EventBus
import com.syvolin.base.bean.Account
import com.syvolin.base.bean.DeviceManager
import com.syvolin.base.prefs.PreferenceHelper
import com.syvolin.base.ui.BaseFragment
import com.syvolin.cloud.newCloud.bean.QuarterInfo
import com.syvolin.yiplayer.DeviceInfoWrapper
import com.syvolin.yiplayer.PlayerInjector
import com.syvolin.yiplayer.R
import com.syvolin.yiplayer.SelectedDevicesHolder
import javax.inject.Inject

/**
 * Lets the user choose the cameras of the multi-camera view from the online devices. The choice
 * is saved under the key the players read ("MUTI_PLAYER_DEVICE" + user id, uids joined by ",")
 * and posted as a SelectedDevicesHolder (slot -> device) on the bus; the screen then closes.
 * Four cameras may be chosen when the account is expired or the quarter-screen flag is set (the
 * players' own rule), one otherwise.
 */
class SelectMutiPlayerFragment : BaseFragment() {

    @Inject
    lateinit var deviceDataSource: DeviceManager

    @Inject
    lateinit var userDataSource: Account

    private val wrappers = ArrayList<DeviceInfoWrapper>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before onViewCreated, which reads deviceDataSource and, through prefKey,
        // userDataSource.
        PlayerInjector.playerComponent.injectSelectMutiPlayerFragment(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_select_muti_player, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Saved uids are matched whole, e.g. "a1,b2" splits to ["a1","b2"], so only devices with
        // uid a1 or b2 start checked.
        val saved = PreferenceHelper.getInstance().getString(prefKey()).split(",")
        val list = view.findViewById<LinearLayout>(R.id.llDevices)
        for (device in deviceDataSource.getOnlineDevices()) {
            val wrapper = DeviceInfoWrapper(device)
            // A saved uid whose device is not online gets no row, so it is dropped when done()
            // overwrites the saved string.
            wrapper.selected = saved.contains(device.uid)
            wrappers.add(wrapper)
            val item = layoutInflater.inflate(R.layout.item_select_muti_player, list, false)
            item.findViewById<TextView>(R.id.tvName).text = device.nickname
            val check = item.findViewById<CheckBox>(R.id.cbSelect)
            // Set before the listener is attached, so a saved choice larger than the cap shows
            // fully checked; done() trims it.
            check.isChecked = wrapper.selected
            check.setOnCheckedChangeListener { button, checked ->
                if (checked && wrappers.count { it.selected } >= maxSelection()) {
                    // Undoing fires the listener again with checked false, which takes the else
                    // branch and leaves the wrapper unselected.
                    button.isChecked = false
                } else {
                    wrapper.selected = checked
                }
            }
            // A tap anywhere on the row goes through the same cap check as a tap on the box.
            item.setOnClickListener { check.toggle() }
            list.addView(item)
        }
        // Back closes the screen without saving or posting, so the last saved choice stays.
        view.findViewById<View>(R.id.ivBack).setOnClickListener { activity?.finish() }
        view.findViewById<View>(R.id.tvDone).setOnClickListener { done() }
    }

    private fun maxSelection(): Int {
        // Read on every call. With no "QUARTER_INFO" argument this is null, and the flag test is
        // false.
        val quarterInfo = arguments?.getSerializable("QUARTER_INFO") as QuarterInfo?
        return if (userDataSource.isExpired || quarterInfo?.isQuarterScreenFlag() == true) 4 else 1
    }

    /**
     * One saved choice per user id, so accounts on one phone do not share a selection.
     */
    private fun prefKey() = "MUTI_PLAYER_DEVICE" + userDataSource.profile.userId

    private fun done() {
        val selectedMap = HashMap<Int, DeviceInfoWrapper>()
        // take() trims a preselection that went over the cap, keeping the earliest rows in device
        // order.
        for (wrapper in wrappers.filter { it.selected }.take(maxSelection())) {
            // Slots are numbered from 0 in order, e.g. checked rows B and D give {0: B, 1: D}.
            selectedMap[selectedMap.size] = wrapper
        }
        PreferenceHelper.getInstance().putString(prefKey(), selectedMap.values.joinToString(",") { it.uid })
        // Posted before the screen finishes, so listeners get the new slots as this screen closes.
        EventBus.getInstance().post(SelectedDevicesHolder(selectedMap))
        activity?.finish()
    }
}
