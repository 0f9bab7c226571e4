/*
 * Lets the user choose, for each camera, whether it joins the stay and away alarm modes, toggle
 * silent arm, and save these choices to the server. onCreate filters the device list, seeds each
 * device's selected flags from its enabled flags, and binds them to DeviceSelectAdapter, which
 * reads the activity's devices list and noViewEnabled directly. Taps in the list change only the
 * selected flags; the enabled flags change only after submitSettings succeeds. The
 * pref_key_enable_no_view extra gates the whole screen: when it is false, every control is
 * disabled, masked or greyed, and all selections are cleared.
 */
package com.dorvania.yicamera.activity.cove

import android.content.Intent
import android.graphics.Paint
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvania.yicamera.R
import com.dorvania.yicamera.adapter.BaseDeviceAdapter
import com.dorvania.yicamera.bean.DeviceInfo
import com.dorvania.yicamera.config.AppUrlConfig
import com.dorvania.yicamera.db.DeviceManager
import com.dorvania.yicamera.view.DividerItemDecoration
import com.uber.autodispose.AutoDispose
import com.syvolin.base.EventBus
import com.syvolin.base.bean.ResultObserver
import com.syvolin.base.event.DeviceSettingChangedEvent
import com.syvolin.base.ui.SimpleBarRootActivity
import com.syvolin.base.view.LabelLayout
import com.syvolin.base.view.zjSwitch
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

class CoveSettingActivity : SimpleBarRootActivity(), View.OnClickListener,
    zjSwitch.OnSwitchChangedListener {

    private lateinit var silentArmTitle: TextView
    private lateinit var armSwitch: zjSwitch
    /**
     * Copied from the pref_key_enable_no_view extra in onCreate; when false, the list rows, the
     * switch and the confirm button are all disabled.
     */
    private var noViewEnabled: Boolean = false
    /**
     * Filtered devices shown in the list. The adapter indexes into this list by position, so it is
     * filled before the adapter is attached.
     */
    private val devices = mutableListOf<DeviceInfo>()
    private var firstLogin = false

    private lateinit var adapter: DeviceSelectAdapter

    /**
     * Binds one row per entry in the activity's devices list and reads state straight from the
     * activity instead of keeping its own copy.
     */
    class DeviceSelectAdapter(
        val activity: CoveSettingActivity,
        layoutId: Int
    ) : BaseDeviceAdapter(layoutId) {
        override fun getItemCount() = activity.devices.size

        override fun onBindItem(holder: ItemViewHolder?, position: Int) {
            val deviceInfo = activity.devices[position]
            holder?.getTextView(R.id.tvName)?.text = deviceInfo.nickname
            // Each tap flips only the selected flag and rebinds every row, which refreshes both
            // icons; nothing is saved until confirm is pressed.
            holder?.getImageView(R.id.ivAway)?.setOnClickListener {
                deviceInfo.awaySelected = !deviceInfo.awaySelected
                notifyDataSetChanged()
            }
            holder?.getImageView(R.id.ivStay)?.setOnClickListener {
                deviceInfo.staySelected = !deviceInfo.staySelected
                notifyDataSetChanged()
            }
            // Unless noViewEnabled is true, the mask covers the row and both icons stop taking
            // taps.
            holder?.getTextView(R.id.mask)?.visibility = if (activity.noViewEnabled) View.GONE else View.VISIBLE
            holder?.getImageView(R.id.ivAway)?.isEnabled = activity.noViewEnabled
            holder?.getImageView(R.id.ivStay)?.isEnabled = activity.noViewEnabled
            holder?.getImageView(R.id.ivAway)?.setImageResource(if (deviceInfo.awaySelected) R.drawable.alarm_select else R.drawable.alarm_unselect)
            holder?.getImageView(R.id.ivStay)?.setImageResource(if (deviceInfo.staySelected) R.drawable.alarm_select else R.drawable.alarm_unselect)
            // The thumbnail config value is used directly as a drawable resource id.
            holder?.getImageView(R.id.ivDevice)?.setImageResource(deviceInfo.getConfigValue("thumbnail"))
        }
    }

    private fun initAdapter() {
        adapter = DeviceSelectAdapter(this, R.layout.item_select_cove_device)
    }

    private fun submitSettings() {
        showLoading()
        // Builds comma-separated uid lists and keeps the trailing comma. If A is selected for stay
        // and B for both modes, stays is "A,B," and aways is "B,". With nothing selected, both
        // strings are empty.
        val stays = StringBuilder()
        val aways = StringBuilder()
        for (item in devices) {
            if (item.staySelected) {
                stays.append(item.getUid()).append(",")
            }

            if (item.awaySelected) {
                aways.append(item.getUid()).append(",")
            }
        }

        DeviceManager.getInstance().updateCoveAlarmDevices(stays.toString(), aways.toString())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe(object : ResultObserver<JSONObject>() {
                // The selections are copied into the enabled flags only after the server accepts
                // the lists, so a failed save leaves the stored flags unchanged. Other screens are
                // told through DeviceSettingChangedEvent before this one closes.
                override fun onNext(t: JSONObject) {
                    for (item in devices) {
                        item.stayEnabled = item.staySelected
                        item.awayEnabled = item.awaySelected
                    }
                    EventBus.getInstance().post(DeviceSettingChangedEvent())
                    finish()
                }

                // On failure the screen stays open with the user's selections intact, so the user
                // can retry.
                override fun onError(e: Throwable) {
                    super.onError(e)
                    dismissLoading()
                    helper.showToast(R.string.network_failed_request)
                }
            })
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.tvConfirm -> {
                submitSettings()
            }

            // Opens the learn-more URL as an mp4 video. startActivity throws if no app can handle
            // it, and the catch keeps that from crashing the screen.
            R.id.tvLearnMore -> try {
                val uri = Uri.parse(AppUrlConfig.getLearnMoreUrl())
                val request = Intent(Intent.ACTION_VIEW)
                request.setDataAndType(uri, "video/mp4")
                startActivity(request)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cove_setting)
        setTitle(getString(R.string.cove_yihome_cove_account_alarm_settings))

        findViewById<TextView>(
            R.id.tvLearnMore
        ).paint
            .flags = Paint.UNDERLINE_TEXT_FLAG
        findViewById<TextView>(R.id.tvLearnMore).paint.isAntiAlias = true
        findViewById<TextView>(
            R.id.tvLearnMore
        ).setOnClickListener(this)

        noViewEnabled = intent.getBooleanExtra("pref_key_enable_no_view", false)

        // The title and the switch are the two views of the same llSilentArm LabelLayout.
        silentArmTitle = findViewById<LabelLayout>(R.id.llSilentArm)?.titleView as TextView
        silentArmTitle.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        armSwitch = findViewById<LabelLayout>(
            R.id.llSilentArm
        )?.indicatorView as zjSwitch
        armSwitch.setOnSwitchChangedListener(this)
        // The switch shows the silent-arm state held by DeviceManager and accepts changes only
        // when noViewEnabled is true.
        armSwitch.setChecked(DeviceManager.getInstance().isSilentArmed())
        armSwitch?.setEnabled(noViewEnabled)
        findViewById<TextView>(R.id.tvConfirm)?.setEnabled(noViewEnabled)

        if (!noViewEnabled) {
            val disableColor = resources.getColor(R.color.label_subtitle_color)
            findViewById<TextView>(R.id.tvStay)?.setTextColor(disableColor)
            findViewById<TextView>(R.id.tvAway)?.setTextColor(disableColor)
            silentArmTitle.setTextColor(disableColor)
        }

        devices.clear()
        for (item in DeviceManager.getInstance().getDeviceListCopy()) {
            // Devices with share type 2 or 4, or with a non-zero deviceCategory, are left out. The
            // rest start with their selections equal to their saved stay and away flags.
            if (item.getShareType() == 2 || item.getShareType() == 4 || item.deviceCategory != 0) {
                continue
            }

            item.awaySelected = item.awayEnabled
            item.staySelected = item.stayEnabled
            devices.add(item)
        }
        firstLogin = intent.getBooleanExtra("FIRST_LOGIN_FLAG", false)
        // Without the no-view option, all selections are cleared. On a first login with the
        // option, every device starts selected in both modes, so three cameras give three stays
        // and three aways on confirm.
        if (!noViewEnabled) {
            for (item in devices) {
                item.awaySelected = false
                item.staySelected = false
            }
        } else if (firstLogin) {
            for (item in devices) {
                item.awaySelected = true
                item.staySelected = true
            }
        }

        // The adapter is created after devices is filled, so the first layout sees the full list.
        initAdapter()
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.run {
            addItemDecoration(
                DividerItemDecoration(resources.getColor(R.color.line_color))
            )
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(this@CoveSettingActivity)
            adapter = this@CoveSettingActivity.adapter
        }

        findViewById<TextView>(R.id.tvConfirm).setOnClickListener(this)
    }

    /**
     * Only armSwitch is handled; the new state is sent as 1 for on or 0 for off.
     */
    override fun onSwitchChanged(zs: zjSwitch?, isChecked: Boolean) {
        when (zs) {
            armSwitch -> {
                showLoading()

                DeviceManager.getInstance().setSilentArm(if (isChecked) 1 else 0)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .`as`(AutoDispose.autoDisposable(scopeProvider))
                    .subscribe(object : ResultObserver<JSONObject>() {
                        override fun onNext(t: JSONObject) {
                            dismissLoading()
                        }

                        // A failed request hides loading and shows a network error toast before
                        // the switch is reverted.
                        override fun onError(e: Throwable) {
                            super.onError(e)
                            dismissLoading()
                            helper.showToast(R.string.network_failed_request)
                            // Put the switch back to its previous state
                            armSwitch?.setChecked(!armSwitch!!.isChecked())
                        }
                    })
            }
        }
    }
}
