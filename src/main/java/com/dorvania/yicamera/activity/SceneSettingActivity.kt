/*
 * Lets the user choose which of their devices take part in the profile-mode feature, then sends
 * that choice to the cloud. onCreate filters the shared device list into deviceList and restores
 * each device's last saved selection, or preselects capable devices on first login. The anonymous
 * adapter renders that same list, so a row position is an index into deviceList. Taps and the
 * select-all button only change each device's selected flag, and the select-all state is
 * recomputed from the list. Confirm sends the selected uids and, when the call emits, copies the
 * selection into savedSelected, stores it and closes with RESULT_OK.
 */
package com.dorvania.yicamera.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.dorvania.yicamera.R
import com.dorvania.yicamera.adapter.BaseDeviceAdapter
import com.dorvania.yicamera.base.StatisticHelper
import com.dorvania.yicamera.bean.DeviceInfo
import com.dorvania.yicamera.db.DeviceManager
import com.dorvania.yicamera.callback.CloudApi
import com.dorvania.yicamera.room.AppDataBase
import com.dorvania.yicamera.view.DividerItemDecoration
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.syvolin.base.bean.ResultObserver
import com.syvolin.base.h5.H5Activity
import com.syvolin.base.prefs.PreferenceHelper
import com.syvolin.base.ui.SimpleBarRootActivity
import com.syvolin.base.view.zjSwitch
import com.syvolin.log.AntsLog
import kotlinx.android.synthetic.main.activity_scene_setting.*
import io.reactivex.android.schedulers.AndroidSchedulers
import org.json.JSONObject

class SceneSettingActivity : SimpleBarRootActivity(), View.OnClickListener, BaseDeviceAdapter.OnItemClickListener,
        zjSwitch.OnSwitchChangedListener {

    private val TAG = "SceneSettingActivity"

    /**
     * These are the adapter's rows, so each change to the list or its flags must be followed by a
     * notify call on the adapter.
     */
    private val deviceList: MutableList<DeviceInfo> = mutableListOf()

    private var adapter: BaseDeviceAdapter? = null

    private var isFirstLogin = false

    private var titleView: TextView? = null
    private var switchView: zjSwitch? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scene_setting)
        title = getString(R.string.profile_mode_management)
        tvLearnMore.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        tvLearnMore.paint.isAntiAlias = true
        tvLearnMore.setOnClickListener(this)

        // Both views are kept so that onSwitchChanged can recognise this row's switch and recolour
        // its title.
        titleView = llHomeAway?.getTitleView() as TextView
        switchView = llHomeAway?.getIndicatorView() as zjSwitch

        switchView?.setOnSwitchChangedListener(this)

        // Only devices whose type is not 2, whose status is 0 and that are not shared are listed,
        // and each starts from the selection it had when last saved.
        deviceList.clear()
        DeviceManager.getInstance().deviceListCopy.forEach {
            if(it.type != 2)
            {
                if (it.deviceStatus == 0 && !it.isShare) {
                    it.selected = it.savedSelected
                    deviceList.add(it)
                }
            }
        }
        // On first login the default devices are preselected on top of the saved selection;
        // otherwise the saved selection stands and only the select-all button is synced.
        isFirstLogin = intent.getBooleanExtra("FIRST_LOGIN_FLAG", false)
        if (isFirstLogin) {
            selectDefaultDevices()
        } else {
            updateSelectAllState()
        }
        initAdapter()
        recyclerView.addItemDecoration(DividerItemDecoration(resources.getColor(R.color.line_color)))
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter?.setOnItemClickListener(this)
        recyclerView.adapter = adapter
        tvConfirm.setOnClickListener(this)
        tvSelect.setOnClickListener(this)
    }

    /**
     * Marks devices with a control panel or scene support as selected; the others keep the
     * savedSelected value copied in onCreate, so select-all is recomputed afterwards.
     */
    private fun selectDefaultDevices() {
        val temps: MutableList<DeviceInfo> = mutableListOf()
        deviceList.forEach {
            if (it.hasControlPanel() || it.hasScene()) {
                temps.add(it)
            }
        }
        for (i in temps.indices) {
            temps[i].selected = true
        }
        updateSelectAllState()
    }

    /**
     * Clicks on select and confirm each report one statistics event, and the action value tells
     * which button was pressed.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tvLearnMore -> {
                val intent = Intent(this, H5Activity::class.java)
                intent.putExtra("path", "http://app.example/homeAwayFaq/index.html")
                startActivity(intent)
            }
            R.id.tvSelect -> {
                val map = HashMap<String, String>()
                map["action"] = "discover_home_away_mdoe_setting_select_all_click"
                StatisticHelper.reportEvent("discover_home_away_mdoe_setting_click", map)
                // The button's selected state means "all selected", so a click selects every
                // device when any is unselected and clears them all otherwise.
                selectAll(!tvSelect.isSelected)
            }
            R.id.tvConfirm -> {
                val map = HashMap<String, String>()
                map["action"] = "discover_home_away_mdoe_setting_confirm_click"
                StatisticHelper.reportEvent("discover_home_away_mdoe_setting_click", map)
                saveSettings()
            }
        }
    }

    /**
     * Every row may change, so the whole adapter is rebound rather than single items.
     */
    private fun selectAll(isSelect: Boolean) {
        deviceList.forEach {
            it.selected = isSelect
        }
        tvSelect.isSelected = isSelect
        adapter?.notifyDataSetChanged()
    }

    /**
     * Toggling one device can change whether all are selected, so the button is recomputed before
     * only that row is rebound.
     */
    override fun onItemClick(view: View, position: Int) {
        deviceList[position].selected = !deviceList[position].selected
        updateSelectAllState()
        adapter?.notifyItemChanged(position)
    }

    private fun initAdapter() {
        adapter = object : BaseDeviceAdapter(R.layout.item_select_device) {
            // The check icon follows selected, and the thumbnail comes from the device's
            // "thumbnail" config value.
            override fun onBindViewHolder(holder: BaseDeviceAdapter.ItemViewHolder?, position: Int) {
                val device = deviceList[position]
                holder?.getTextView(R.id.tvName)?.text = device.nickName
                val ivSelect = holder?.getImageView(R.id.ivSelect)
                ivSelect?.let {
                    it.setImageResource(if (device.selected) R.drawable.alarm_select else R.drawable.alarm_unselect)
                }
                val ivImage = holder?.getImageView(R.id.ivDevice)
                ivImage?.let {
                    it.setImageResource(device.getConfigValue("thumbnail"))
                }

            }

            override fun getItemCount(): Int {
                return deviceList.size
            }

        }
    }

    // "Select all" is checked only when no device is left unselected
    private fun updateSelectAllState() {
        // Example: with three devices selected and one not, empty becomes true and the button
        // shows unselected; an empty list leaves it selected.
        var empty = false
        deviceList.forEach {
            if (!it.selected) empty = true
        }
        tvSelect.isSelected = !empty
    }

    private fun saveSettings() {
        showLoading()
        // Selected uids are joined with commas and the trailing comma is removed, so A and C
        // selected gives "A,C"; with none selected the empty string is still sent.
        val uid = StringBuilder()
        deviceList.forEach {
            if (it.selected) {
                uid.append(it.uid)
                uid.append(",")
            }
        }
        if (uid.isNotEmpty()) {
            uid.deleteCharAt(uid.length - 1)
        }

        // The savedSelected copy and the database write run in doOnNext, before observeOn, so they
        // run on the thread the call emits on and only for an emitted result, never on error.
        CloudApi.updateSceneDevices(uid.toString()).doOnNext { _ ->
            deviceList.forEach {
                it.savedSelected = it.selected
            }
            AppDataBase.getOrCreate(this@SceneSettingActivity).updateDeviceInfos(deviceList)
        }.observeOn(AndroidSchedulers.mainThread()).`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this))).subscribe(object : ResultObserver<JSONObject>() {
            override fun onNext(output: JSONObject) {
                dismissLoading()
                // When opened with extra 2028, success shows a different message and sets the
                // SCENE_SETTING_TIP preference; any other value shows the mode-change message.
                if (intent.getIntExtra("extra", 0) == 2028) {
                    helper.showMessage(R.string.system_achieved)
                    PreferenceHelper.getInstance().putBoolean("SCENE_SETTING_TIP", true)
                } else {
                    helper.showMessage(R.string.system_change_mode_setting)
                }
                setResult(Activity.RESULT_OK)
                finish()
            }

            // On failure the selection is not copied to savedSelected and the screen stays open,
            // so confirm can be pressed again.
            override fun onError(e: Throwable) {
                super.onError(e)
                dismissLoading()
                helper.showMessage(R.string.network_failed_request)
            }
        })


    }

    /**
     * Only this screen's own switch is handled: turning it off shows the tvUnable notice and greys
     * the title, and turning it on hides the notice and makes the title black.
     */
    override fun onSwitchChanged(cbSwitch: zjSwitch, isChecked: Boolean) {
        if(cbSwitch === switchView){
            if (isChecked) {
                AntsLog.d(TAG, "swVideo = true")
                tvUnable?.visibility = View.GONE
                titleView?.setTextColor(Color.parseColor("#000000"))
            } else {
                AntsLog.d(TAG, "swVideo = false")
                tvUnable?.visibility = View.VISIBLE
                titleView?.setTextColor(Color.parseColor("#CECFD2"))
            }
        }
    }
}
