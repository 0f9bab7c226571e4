/*
 * Shows a four-digit pincode pad and sends the finished code to DeviceManager. The keyboard
 * adapter's taps go through onItemClick into the shared passwordBuilder, and the password adapter
 * reads that builder to mark filled dots. Once the fourth digit arrives and the network is up,
 * verifyPincode sends the code. On success it notifies CloseListener. Rejections go to
 * showFreezeTip, which counts them with failCount, and the fifth one hides the keyboard.
 * onViewCreated must run before any key is tapped, because it gets the vibrator and attaches both
 * adapters and the click listener.
 */
package com.dorvania.yicamera.fragment

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.os.Vibrator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvania.yicamera.R
import com.dorvania.yicamera.adapter.BaseDeviceAdapter
import com.dorvania.yicamera.base.UserManager
import com.dorvania.yicamera.db.DeviceManager
import com.uber.autodispose.AutoDispose
import com.syvolin.base.EventBus
import com.syvolin.base.bean.ResultObserver
import com.syvolin.base.event.RefreshEvent
import com.syvolin.base.http.okhttp.exception.OkHttpException
import com.syvolin.base.prefs.DisplayUtils
import com.syvolin.base.prefs.PreferenceHelper
import com.syvolin.base.ui.BaseFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_pincode_cove.*
import org.json.JSONObject

class CovePincodeFragment : BaseFragment(), BaseDeviceAdapter.OnItemClickListener {
    /**
     * View types shared by the keyboard adapter and onItemClick; every position except 9 and 11
     * gets numberViewType, so those positions are digit keys.
     */
    private var numberViewType = 0
    private val deleteViewType = 1
    private val emptyViewType = 2
    private var vibrator : Vibrator? = null

    /**
     * With repeat -1 the Vibrator plays this pattern once: wait 100 ms, buzz 400 ms, pause 100 ms,
     * buzz 400 ms.
     */
    private val vibratePattern = longArrayOf(100,400,100,400)

    /**
     * Holds between 0 and 4 digit characters; the length decides which dots are filled and when
     * verification starts.
     */
    private val passwordBuilder = StringBuilder()

    private val keyboardAdapter =
        object : BaseDeviceAdapter(R.layout.item_keyboard_number_cove) {
            override fun onBindItem(holder: ItemViewHolder, position: Int) {
                if (getItemViewType(position) != numberViewType) return
                // Positions 0 to 8 show 1 to 9 and position 10 shows 0, so the three-column grid
                // reads 1 2 3 / 4 5 6 / 7 8 9 / blank 0 delete.
                if (position == 10) {
                    holder.getTextView(R.id.tvNumber).text = "0"
                } else {
                    holder.getTextView(R.id.tvNumber).text = (position + 1).toString()
                }
            }

            override fun getItemViewType(position: Int): Int {
                when(position) {
                    9 -> return emptyViewType
                    11 -> return deleteViewType
                    else -> return numberViewType
                }
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                return when (viewType) {
                    // The blank and delete keys use their own layouts, and digit keys fall back to
                    // the base item_keyboard_number_cove layout.
                    emptyViewType -> ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_keyboard_empty_cove, parent, false))
                    deleteViewType -> ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_keyboard_delete_cove, parent, false))
                    else -> super.onCreateViewHolder(parent, viewType)
                }
            }

            override fun getItemCount(): Int {
                // Twelve keys in three columns give four rows; positions 9 and 11 are the
                // non-digit cells of the last row.
                return 12
            }
        }

    private val passwordAdapter =
        object : BaseDeviceAdapter(R.layout.item_password_cove) {
            override fun onBindItem(holder: ItemViewHolder, position: Int) {
                val view = holder.getImageView(R.id.item)
                // A dot is filled when a digit exists at its index; with "73" entered, dots 0 and
                // 1 are selected and dots 2 and 3 are not.
                view.isSelected = passwordBuilder.length > position
                // The fourth dot is the last in the row, so its right margin is cleared.
                if (position == 3) {
                    val layoutParams = view.layoutParams
                    (layoutParams as RecyclerView.LayoutParams).rightMargin = 0
                }
            }

            override fun getItemCount() = 4
        }

    private var closeListener : CloseListener? = null

    /**
     * Attempt number of the next rejection, starting at 1; showFreezeTip raises it and stores it
     * per user.
     */
    private var failCount = 1

    override fun onResume() {
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        vibrator = context?.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        setupExtras()
        initRecyclerViews()
    }

    fun setCloseListener(listener : CloseListener) {
        closeListener = listener
    }

    private fun setupExtras() {

    }

    private fun initRecyclerViews() {
        rvPass.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        rvPass.setHasFixedSize(true)
        rvPass.adapter = passwordAdapter

        // A three-column vertical grid lays the 12 keyboard items out as four rows.
        rvKeyboard.layoutManager = GridLayoutManager(context, 3, RecyclerView.VERTICAL, false)
        rvKeyboard.setHasFixedSize(true)
        rvKeyboard.addItemDecoration(SpaceItemDecoration())
        rvKeyboard.adapter = keyboardAdapter
        keyboardAdapter.setOnItemClickListener(this)
    }

    override fun onItemClick(view: View, position: Int) {
        when(keyboardAdapter.getItemViewType(position)) {
            numberViewType -> {
                // Taps are ignored once four digits are held, until delete or clearPassword
                // shortens the buffer.
                if (passwordBuilder.length < 4) {
                    // Maps the position back to the digit shown on the key; append(Int) adds its
                    // decimal text, for example position 4 adds "5".
                    passwordBuilder.append(if (position == 10) 0 else position + 1)
                    passwordAdapter.notifyDataSetChanged()
                    if (passwordBuilder.length == 4) {
                        // When offline no request is sent; the tip is shown and the digits are
                        // cleared so the user can retry.
                        if (!getHelper().isNetworkAvailable()) {
                            tvTip.visibility = View.VISIBLE
                            tvTip.text = getString(R.string.no_wifi_network)
                            clearPassword()
                            vibrate()
                            return
                        }
                        // After the fifth rejection failCount is 6, so a full code no longer sends
                        // a request.
                        if (failCount > 5) return
                        verifyPincode(passwordBuilder.toString())
                    }
                }
            }
            deleteViewType -> {
                if (passwordBuilder.isNotEmpty()) {
                    // Removes the last digit; with an empty buffer the tap does nothing.
                    passwordBuilder.deleteCharAt(passwordBuilder.length - 1)
                    passwordAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * On success it posts RefreshEvent and reports true to the close listener. Loading is
     * dismissed on both success and error.
     */
    private fun verifyPincode(pincode : String) {
        showLoading()
        // The call runs on the io scheduler, and its results come back on the main thread.
        // AutoDispose ends the subscription when scopeProvider's scope ends.
        DeviceManager.getInstance().changeCoveStatus(pincode, 1)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe(object : ResultObserver<JSONObject>() {
                override fun onNext(jsonObject: JSONObject) {
                    dismissLoading()
                    EventBus.getInstance().post(RefreshEvent())
                    closeListener?.onResult(true)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    dismissLoading()
                    // 50046: the entered pincode was rejected
                    if (e is OkHttpException && e.code == 50046) {
                        // A rejected code vibrates, clears the dots and counts the failure.
                        vibrate()
                        clearPassword()
                        showFreezeTip()
                    } else {
                        // Other errors keep the four digits, so digit taps stay ignored until the
                        // user deletes one.
                        getHelper().showShortToastRes(R.string.network_failed_request)
                    }
                }
            })
    }


    private fun showFreezeTip() {
        val user = UserManager.getInstance().getUser()
        val uid = user.userId
        when {
            // Fifth rejection: the freeze start time is stored per user and the keyboard is
            // hidden.
            failCount == 5 -> {
                val currentTime = System.currentTimeMillis()
                PreferenceHelper.getInstance().putLong("freeze_time_start$uid", currentTime)
                val tipFormat = resources.getString(R.string.pincode_protect_freeze_time)
                tvTip.visibility = View.VISIBLE
                tvTip.text = String.format(tipFormat, 30)
                tvTip.setTextColor(resources.getColor(R.color.text_error))
                clearPassword()

                rvKeyboard.visibility = View.GONE
            }
            // Example: with failCount 2 the tip gets 2 and 3 (5 - 2).
            failCount < 5 -> {
                val tipFormat = resources.getString(R.string.pincode_protect_input_times)
                tvTip.visibility = View.VISIBLE
                tvTip.text = String.format(tipFormat, failCount, 5 - failCount)
                tvTip.setTextColor(resources.getColor(R.color.text_error))
            }
        }
        // The count goes up after the tip is shown. It is stored under the same per-user key that
        // FreezeResetTask resets to 1.
        ++failCount
        PreferenceHelper.getInstance().putInt("freeze_try_times$uid", failCount)
    }

    private fun clearPassword() {
        passwordBuilder.clear()
        passwordAdapter.notifyDataSetChanged()
    }

    private fun vibrate() {
        // Skips vibrating when the fragment is detached or no vibrator was obtained.
        if (isDetached || vibrator == null) return
        vibrator?.vibrate(vibratePattern, -1)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_pincode_cove, container, false)
    }

    interface CloseListener {
        fun onResult(isChange : Boolean)
    }

    inner class SpaceItemDecoration : RecyclerView.ItemDecoration() {

        private val spacePx: Int

        init {
            // Needs the fragment attached, which holds because the decoration is only created in
            // initRecyclerViews.
            spacePx = DisplayUtils.dpToPxInt(2.5f, context!!)
        }

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // Every side gets 2.5 dp, so neighbouring keys end up 5 dp apart.
            outRect.left = spacePx
            outRect.top = spacePx
            outRect.right = spacePx
            outRect.bottom = spacePx
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
