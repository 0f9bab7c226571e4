/*
 * Shows a four-digit PIN pad for one device, checks the entered code through the camera interface,
 * and locks the pad for a while after repeated failures. Digit taps from keyboardAdapter fill
 * passwordBuffer, which passwordAdapter draws as filled dots. The fourth digit triggers
 * verifyPassword, whose callback passes the outcome to handleVerifyResult. Failed attempts are
 * counted in tryTimes and saved per device name along with a freeze start time, so onResume can
 * restore the count or the lock when the fragment comes back. deviceDataSource must be injected
 * and deviceInfo loaded in onViewCreated before onResume or any click reads them.
 */
package com.syvolin.yiplayer.ui

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.os.Vibrator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvolin.base.adapter.BaseRecyclerAdapter
import com.syvolin.base.bean.DeviceManager
import com.syvolin.base.bean.DeviceStatus
import com.syvolin.base.prefs.DisplayUtils
import com.syvolin.base.prefs.PreferenceHelper
import com.syvolin.base.ui.BaseFragment
import com.syvolin.yiplayer.PlayerInjector
import com.syvolin.yiplayer.R
import com.syvolin.yiplayer.ResultCallback
import kotlinx.android.synthetic.main.fragment_pincode.*
import org.json.JSONObject

/**
 * A simple [Fragment] subclass.
 */
class PincodeFragment : BaseFragment(), BaseRecyclerAdapter.ConnectionListener {

    /**
     * Set by loadDevice. Its deviceName is appended to every preference key, so attempt counts and
     * locks are kept separately for each device.
     */
    private lateinit var deviceInfo: DeviceStatus
    /**
     * View type codes returned by keyboardAdapter.getItemViewType and compared in onItemClick.
     */
    private val numberItemType = 0
    private val deleteItemType = 1
    private val emptyItemType = 2

    // 当锁的时间
    private val lockMinutes: Int = 30
    /**
     * Filled by PlayerInjector in onViewCreated, and loadDevice reads it right after.
     */
    lateinit var deviceDataSource: DeviceManager
    /**
     * Only ever called with true, after a successful verification. Failures are handled inside the
     * fragment.
     */
    private var closeListener: CloseListener? = null
    private var vibrator: Vibrator? = null
    private var fromDoorbell: Boolean = false

    fun setCloseListener(listener: CloseListener) {
        closeListener = listener
    }

    fun interface CloseListener {
        fun onUnlockResult(result: Boolean)
    }

    /**
     * Number of the next attempt, starting at 1. After five failures it reaches 6 and the pad is
     * frozen. It is saved under freeze_try_times plus the device name.
     */
    private var tryTimes = 1

    /**
     * Android vibration pattern of alternating off and on times in ms: wait 100, buzz 400, wait
     * 100, buzz 400.
     */
    private val vibratePattern = longArrayOf(100, 400, 100, 400)

    /**
     * Twelve cells in a three-column grid. Positions 0 to 8 show 1 to 9, position 9 is blank,
     * position 10 shows 0 and position 11 is delete.
     */
    private val keyboardAdapter = object : BaseRecyclerAdapter(R.layout.item_keyboard_number) {
        override fun onBindViewData(holder: ViewHolder, position: Int) {
            when (getItemViewType(position)) {
                numberItemType -> {
                    // Position 10 is the zero key. Other number positions are shifted by one, so
                    // position 4 shows 5.
                    val number: String = if (position == 10) {
                        0.toString()
                    } else {
                        (position + 1).toString()
                    }
                    holder.getTextView(R.id.tvNumber).text = number
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                emptyItemType -> {
                    val view = LayoutInflater.from(parent.context).inflate(R.layout.item_keyboard_empty, parent, false)
                    ViewHolder(view)
                }
                deleteItemType -> {
                    val view = LayoutInflater.from(parent.context).inflate(R.layout.item_keyboard_delete, parent, false)
                    ViewHolder(view)
                }
                else -> {
                    // Number cells use the adapter's default item_keyboard_number layout.
                    super.onCreateViewHolder(parent, viewType)
                }
            }
        }

        override fun getItemViewType(position: Int): Int {
            return when (position) {
                9 -> emptyItemType
                11 -> deleteItemType
                else -> numberItemType
            }
        }

        override fun getItemCount(): Int {
            return 12
        }

    }

    private val passwordBuffer = StringBuilder()

    private val passwordAdapter = object : BaseRecyclerAdapter(R.layout.item_password) {
        override fun onBindViewData(holder: ViewHolder, position: Int) {
            val item = holder.getImageView(R.id.item)
            // Dot i is filled once more than i digits are entered. With two digits, dots 0 and 1
            // are selected.
            item.isSelected = passwordBuffer.length > position
            // The last dot drops its right margin so the row ends flush.
            if (position == 3) {
                (item.layoutParams as RecyclerView.LayoutParams).rightMargin = 0
            }
        }

        override fun getItemCount(): Int {
            return 4
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_pincode, container, false)
    }

    override fun onItemClick(view: View, position: Int) {
        when (keyboardAdapter.getItemViewType(position)) {
            numberItemType -> {
                if (passwordBuffer.length < 4) {
                    // Uses the same position-to-digit mapping as onBindViewData, so the buffer
                    // holds the digit the key shows.
                    passwordBuffer.append(if (position == 10) {
                        0
                    } else {
                        position + 1
                    })
                    passwordAdapter.notifyDataSetChanged()

                    if (passwordBuffer.length == 4) {
                        // Checked only once all four digits are in. Without a network the entry is
                        // thrown away and not counted as an attempt.
                        if (!helper.isNetworkAvailable()) {
                            tvTip.text = getString(R.string.no_wifi_network)
                            clearPassword()
                            vibrateFeedback()
                            return
                        }
                        // A request is only made while tryTimes is at most 5.
                        if (tryTimes <= 5) {
                            val password = passwordBuffer.toString()
                            verifyPassword(password)
                        }
                    }
                }
            }
            deleteItemType -> {
                if (passwordBuffer.isNotEmpty()) {
                    passwordBuffer.deleteCharAt(passwordBuffer.length - 1)
                    passwordAdapter.notifyDataSetChanged()
                }
            }
        }
    }


    override fun onResume() {
        super.onResume()
        // Restores the state saved by recordFailedAttempt and applyFreezeRemaining. A freeze start
        // of -1 means no lock is active.
        tryTimes = PreferenceHelper.getInstance().getInt("freeze_try_times" + deviceInfo.deviceName, 1)
        val freeze = PreferenceHelper.getInstance()
            .getLong("freeze_time_start" + deviceInfo.deviceName, -1)
        if (freeze != -1L) {
            val freezeTime = System.currentTimeMillis() - freeze
            applyFreezeRemaining(freezeTime)
        } else {
            // tryTimes was already incremented after the last failure. With tryTimes 3 this shows
            // 2 failures and 3 attempts left, matching what recordFailedAttempt showed.
            if (tryTimes < 6 && tryTimes != 1) {
                val tipTimes = resources.getString(R.string.pincode_protect_input_times)
                tvTip.text = String.format(tipTimes, (tryTimes - 1), (6 - tryTimes))
                tvTip.setTextColor(resources.getColor(R.color.text_error))
            }
        }
    }

    private fun applyFreezeRemaining(freezeTime: Long) {
        // Elapsed milliseconds are cut down to whole minutes. For example, 12.5 minutes gives 12,
        // so the tip says 18 minutes remain.
        val freeze = freezeTime / (1000 * 60).toLong()
        // The lock has run out, so both keys are cleared and the pad is shown again.
        if (freeze >= lockMinutes) {
            PreferenceHelper.getInstance().putLong("freeze_time_start" + deviceInfo.deviceName, -1L)
            PreferenceHelper.getInstance().putInt("freeze_try_times" + deviceInfo.deviceName, 1)
            tryTimes = 1
            rvKeyboard.visibility = View.VISIBLE
            tvTip.text = ""
        } else {
            // Still locked, so any partial entry is dropped and the pad is hidden.
            passwordBuffer.clear()
            passwordAdapter.notifyDataSetChanged()
            rvKeyboard.visibility = View.GONE
            val lockTip = resources.getString(R.string.pincode_protect_locked)
            tvTip.text = String.format(lockTip, (lockMinutes - freeze))
            tvTip.setTextColor(resources.getColor(R.color.text_error))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        PlayerInjector.playerComponent.injectPincodeFragment(this)
        // Used only by vibrateFeedback.
        vibrator = context?.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        loadDevice()
        initViews()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Needs a "uid" argument naming a device that deviceDataSource knows. Otherwise one of the !!
     * operators throws.
     */
    private fun loadDevice() {
        val deviceId = arguments!!.getString("uid")!!
        deviceInfo = deviceDataSource.findDevice(deviceId)!!
    }

    private fun initViews() {
        tvDeviceName.text = deviceInfo.nickname

        rvPass.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        rvPass.setHasFixedSize(true)
        rvPass.adapter = passwordAdapter

        // Three columns turn the twelve keyboard cells into four rows, with the blank and delete
        // cells on either side of zero.
        rvKeyboard.layoutManager = GridLayoutManager(context, 3, RecyclerView.VERTICAL, false)
        rvKeyboard.setHasFixedSize(true)
        rvKeyboard.addItemDecoration(SpacingDecoration())
        rvKeyboard.adapter = keyboardAdapter
        keyboardAdapter.setItemClickListener(this)

        // When opened from the doorbell flow, the device name is hidden and the dot row is placed
        // below tvTip, centred horizontally.
        fromDoorbell = arguments!!.getBoolean("FROM_DOORBELL", false)
        if (fromDoorbell) {
            tvDeviceName.visibility = View.GONE
            val layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            layoutParams.topMargin = resources.getDimensionPixelSize(R.dimen.layout_margin_5dp)
            layoutParams.addRule(RelativeLayout.BELOW, tvTip.id)
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
            rvPass.layoutParams = layoutParams
        }
    }

    private fun clearPassword() {
        passwordBuffer.clear()
        passwordAdapter.notifyDataSetChanged()
    }


    /**
     * Success resets both saved keys, so the next visit starts at attempt 1 with no lock.
     */
    private fun handleVerifyResult(success: Boolean) {
        if (success) {
            PreferenceHelper.getInstance().putLong("freeze_time_start" + deviceInfo.deviceName, -1)
            PreferenceHelper.getInstance().putInt("freeze_try_times" + deviceInfo.deviceName, 1)
            tryTimes = 1
            closeListener?.onUnlockResult(true)
        } else {
            vibrateFeedback()
            clearPassword()
            recordFailedAttempt()
        }
    }

    private fun verifyPassword(password: String) {
        showLoading()
        // The callback may arrive after the view is gone, which is why both branches check isAdded
        // and view before touching any UI.
        PlayerInjector.cameraInterface.requestJsonResult(deviceInfo, password, object : ResultCallback<JSONObject?> {
            override fun onSuccess(result: JSONObject?) {
                dismissLoading()
                if (!isAdded || view == null) return
                // Only a code of 20000 in the response counts as success. A null result or any
                // other code is a failed attempt.
                handleVerifyResult(result?.optInt("code") == 20000)
            }

            // Request failures show the network tip and are not recorded as attempts.
            override fun onFailure(code: Int, msg: String?) {
                dismissLoading()
                if (!isAdded || view == null) return
                vibrateFeedback()
                clearPassword()
                tvTip.setTextColor(resources.getColor(R.color.text_error))
                tvTip.setText(R.string.no_wifi_network)
            }
        })
    }

    private fun recordFailedAttempt() {
        // The fifth failure starts the lock: the freeze start time is saved and the pad is hidden,
        // and tryTimes then becomes 6.
        if (tryTimes == 5) {
            val freezeTime = System.currentTimeMillis()
            PreferenceHelper.getInstance().putLong("freeze_time_start" + deviceInfo.deviceName, freezeTime)
            val freezeStr = resources.getString(R.string.pincode_protect_freeze_time)
            tvTip.text = String.format(freezeStr, lockMinutes)
            tvTip.setTextColor(resources.getColor(R.color.text_error))
            clearPassword()
            rvKeyboard.visibility = View.GONE
        } else if (tryTimes < 5) {
            val tipTimes = resources.getString(R.string.pincode_protect_input_times)
            // On attempt 2 this reports 2 failures and 3 remaining.
            tvTip.text = String.format(tipTimes, tryTimes, (5 - tryTimes))
            tvTip.setTextColor(resources.getColor(R.color.text_error))
        }
        // Incremented and saved after every failure, including the fifth, so onResume sees 6 while
        // locked.
        tryTimes++
        PreferenceHelper.getInstance().putInt("freeze_try_times" + deviceInfo.deviceName, tryTimes)
    }

    private fun vibrateFeedback() {
        // Skipped once the fragment is detached from its activity.
        if (!isDetached) {
            vibrator?.vibrate(vibratePattern, -1)
        }
    }

    inner class SpacingDecoration : RecyclerView.ItemDecoration() {
        /**
         * Applying 2.5dp on every side gives 5dp between neighbouring keys. The context is read
         * when initViews creates the decoration.
         */
        private val spacing: Int = DisplayUtils.dpToPxInt(2.5f, context!!)
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            outRect.left = spacing
            outRect.top = spacing
            outRect.right = spacing
            outRect.bottom = spacing
        }
    }
}
