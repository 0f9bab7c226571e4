/*
 * Lets the user pick how a charge card is applied: as a new cloud service, or as an extension of
 * one of their existing services, and then activates the card. onCreate reads the card from the
 * intent, shows a preview expiry for a new service and calls loadServiceList, which asks
 * CloudRepository for services under the card's skuId. If any come back, they fill serviceList and
 * are shown through adapter, and a row tap or the create row changes selectedPosition. Both
 * confirm buttons send the card's pw and, when a row is selected, that service's orderCode.
 */
package com.syvolin.cloud.newCloud.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.uber.autodispose.AutoDispose
import com.syvolin.base.adapter.BaseRecyclerAdapter
import com.syvolin.base.adapter.BaseRecyclerAdapter.ViewHolder
import com.syvolin.base.bean.DeviceStatus
import com.syvolin.base.bean.ResultObserver
import com.syvolin.base.prefs.TimeUtils
import com.syvolin.base.ui.SimpleBarRootActivity
import com.syvolin.base.view.RoundProgressBar
import com.syvolin.cloud.R
import com.syvolin.cloud.newCloud.bean.ChargeCardInfo
import com.syvolin.cloud.newCloud.bean.ServiceInfo
import com.syvolin.cloud.newCloud.devicecloud.DeviceCloudRepository
import com.syvolin.cloud.newCloud.image.CloudRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import java.math.BigDecimal
import java.util.ArrayList
import java.util.Calendar

class ChargeCodeConfirmActivity : SimpleBarRootActivity(), View.OnClickListener, BaseRecyclerAdapter.ConnectionListener {
    /**
     * Set in onCreate from the "cschargeinfo" extra. It must be set before loadServiceList runs,
     * because that call reads skuId.
     */
    private lateinit var chargeCardInfo: ChargeCardInfo
    /**
     * Index into serviceList of the service to extend. -1 means the "create new service" option,
     * and activation then sends a null order code.
     */
    private var selectedPosition = -1

    /**
     * Filled only by a non-empty result in loadServiceList. A later result replaces the contents
     * rather than adding to them.
     */
    private val serviceList = ArrayList<ServiceInfo>()

    /**
     * Row adapter for existing services. Each bind reads selectedPosition, so notifyDataSetChanged
     * is enough to redraw the selection marks.
     */
    private val adapter = object : BaseRecyclerAdapter(R.layout.cl_layout_renew_service) {
        override fun getItemCount() = serviceList.size

        override fun onBindViewData(holder: ViewHolder, position: Int) {

            holder.getImageView(R.id.ivSelect).isSelected = (selectedPosition == position)
            val info = serviceList[position]

            // Every existing row holds its own nested list of cameras, and its layout manager is
            // set again on each bind.
            val rvCamera = holder.getView<RecyclerView>(R.id.rv_camera).apply {
                layoutManager = LinearLayoutManager(baseContext, LinearLayoutManager.VERTICAL, false)
                setHasFixedSize(true)
                isNestedScrollingEnabled = false
            }

            holder.getTextView(R.id.tv_max_camera_num_title).text =
                getString(R.string.camera_max_camera_in_order, info.deviceMaxCnt)
            holder.getTextView(R.id.tv_cloud_order_title).text =
                formatLoopTitle(holder.itemView.context, info.subtype)

            bindProgress(holder, info)

            holder.getTextView(R.id.tv_expire_time).text = getString(R.string.cloud_expire_date, TimeUtils.formatDate(info.endTime))


            // Flags a service with less than a week left (7*24*60*60*1000 = 604,800,000 ms) in the
            // warning color. This includes services whose endTime is already past, where the
            // difference is negative.
            if (info.endTime - System.currentTimeMillis() < 7 * 24 * 60 * 60 * 1000) {
                holder.getTextView(R.id.tv_expire_time).setTextColor(
                    resources.getColor(R.color.tip_expire)
                )
            } else {
                holder.getTextView(R.id.tv_expire_time).setTextColor(
                    resources.getColor(R.color.color_242424)
                )
            }


            // The list is rebuilt on every bind, which queries DeviceCloudRepository each time. An
            // empty result, including a null uidList, shows tvEmpty in place of the camera list.
            val list = collectServiceCameras(info)
            if (list.isEmpty()) {
                holder.getView<View>(R.id.tvEmpty).visibility = View.VISIBLE
                holder.getView<View>(R.id.rv_camera).visibility = View.GONE
            } else {
                holder.getView<View>(R.id.tvEmpty).visibility = View.GONE
                holder.getView<View>(R.id.rv_camera).visibility = View.VISIBLE
            }
            rvCamera.adapter = object : BaseRecyclerAdapter(R.layout.cl_item_camera_in_service) {
                override fun getItemCount() = list.size

                override fun onBindViewData(holder: ViewHolder, position: Int) {
                    holder.getTextView(R.id.tv_camera_name).text = list[position].nickname
                    // The value of batteryLevel is passed to setImageResource as a drawable
                    // resource id.
                    holder.getImageView(R.id.iv_camera).setImageResource(list[position].batteryLevel)
                }

            }
        }

    }

    /**
     * Shows the share of service time still left as a whole percent on the round bar. For example,
     * with a 100-day term and 70 days used, (30 days * 100) / 100 days = 30, which shows "30%" in
     * the manage color. Integer division truncates the result.
     */
    private fun bindProgress(holder: ViewHolder, info: ServiceInfo) {
        var surplus = 0L
        // A service not in service, or one with endTime not after startTime, keeps 0 and so shows
        // "0%" in the warning color.
        if (info.isInService && (info.endTime - info.startTime > 0)) {
            surplus = (info.endTime - System.currentTimeMillis()) * 100 / (info.endTime - info.startTime)
        }

        val percentProgress = StringBuilder()
        if (surplus > 1) {
            percentProgress.append(surplus.toInt())
        } else if (surplus <= 0) {
            percentProgress.append("0")
            surplus = 0
        } else {
            val bigDecimal = BigDecimal(surplus).setScale(1, 1)
            percentProgress.append(bigDecimal.toLong())
        }
        percentProgress.append("%")


        val rpb = holder.getView<RoundProgressBar>(R.id.rpb)

        // 15 percent or less left switches both the ring and the text to the warning color.
        if (surplus <= 15) {
            rpb.circleProgressColor = resources.getColor(R.color.color_FF910C)
            holder.getTextView(R.id.tv_progress).setTextColor(resources.getColor(R.color.color_FF910C))
        } else {
            rpb.circleProgressColor = resources.getColor(R.color.color_cloud_manage)
            holder.getTextView(R.id.tv_progress).setTextColor(resources.getColor(R.color.color_cloud_manage))
        }

        rpb.progress = surplus

        // 百分比
        val ss = SpannableString("$percentProgress")
        // Shrinks only the trailing "%" to 8dp, so the number stays at the view's own size.
        ss.setSpan(AbsoluteSizeSpan(8, true), ss.length - 1, ss.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        holder.getTextView(R.id.tv_progress).text = ss
    }

    /**
     * Keeps only the uids the repository knows and that are online. It then passes that filtered
     * list to updateDeviceList.
     */
    private fun collectServiceCameras(info: ServiceInfo): List<DeviceStatus> {
        if (info.uidList == null) {
            return ArrayList()
        }
        val list = ArrayList<DeviceStatus>(info.uidList.size)
        for (uid in info.uidList) {
            val device = DeviceCloudRepository.getInstance().getDeviceInfo(uid)
            if (device != null && device.isOnline) {
                list.add(device)
            }
        }
        DeviceCloudRepository.getInstance().updateDeviceList(list)
        return list
    }

    /**
     * Builds the label as loop count, then a dash, then the localized record-loop text. For
     * example, 7 gives "7-" followed by that text.
     */
    private fun formatLoopTitle(context: Context, loop: Int): String {
        return StringBuffer()
            .append(loop)
            .append("-")
            .append(context.getString(R.string.cloud_subscription_record_loop_fuction))
            .toString()
    }

    /**
     * Shows loading until the result arrives. An empty list and an error end the same way: only
     * tvConfirm is shown, under the confirm title, so the card can only create a new service.
     */
    private fun loadServiceList() {
        showLoading()
        CloudRepository.getInstance().queryServiceList(chargeCardInfo.skuId)
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe(object : ResultObserver<List<ServiceInfo>>() {
                override fun onNext(t: List<ServiceInfo>) {
                    dismissLoading()
                    // No existing services means nothing can be extended, so the selection list
                    // and rlConfirm stay hidden.
                    if (t.isEmpty()) {
                        findViewById<TextView>(R.id.tvConfirm).visibility = View.VISIBLE
                        title = getString(R.string.cloud_card_confirm_title)
                    } else {
                        serviceList.clear()
                        serviceList.addAll(t)
                        title = getString(R.string.cloud_card_confirm_select_serve)
                        findViewById<TextView>(R.id.tvConfirm).visibility = View.GONE
                        findViewById<TextView>(R.id.tvService).visibility = View.VISIBLE
                        findViewById<RelativeLayout>(R.id.rlConfirm).visibility = View.VISIBLE


                        findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                        findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
                            LinearLayoutManager(baseContext, RecyclerView.VERTICAL, false)
                        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
                        // Row taps reach onItemClick in this activity, which records the chosen
                        // position.
                        adapter.setItemClickListener(this@ChargeCodeConfirmActivity)

                    }
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    dismissLoading()
                    findViewById<TextView>(R.id.tvConfirm).visibility = View.VISIBLE
                    title = getString(R.string.cloud_card_confirm_title)
                }
            })
    }

    override fun onClick(v: View) {
        super.onClick(v)

        when (v.id) {
            // selectedPosition is read at click time. With the create row chosen (-1), the order
            // code sent is null.
            R.id.tvConfirm, R.id.tvSelectConfirm -> {
                showLoading()
                CloudRepository.getInstance().activateChargeCard(chargeCardInfo.pw,
                    if (selectedPosition >= 0) serviceList[selectedPosition].orderCode else null)
                    .observeOn(AndroidSchedulers.mainThread())
                    .`as`(AutoDispose.autoDisposable(scopeProvider))
                    .subscribe(object : ResultObserver<String>() {
                        override fun onNext(t: String) {

                            // On success, the spinner stays up for 2000 ms through handler. The
                            // toast, the move to CloudManagementActivity and finish all run only
                            // after that delay.
                            handler.postDelayed({
                                dismissLoading()

                                helper.showShortToastRes(R.string.cloud_hint_activateSuccess)
                                startActivity(Intent(baseContext, CloudManagementActivity::class.java))
                                finish()

                            }, 2000)
                        }

                        override fun onError(e: Throwable) {
                            super.onError(e)
                            // A failure only hides the spinner and shows a toast, so the user
                            // stays on this screen and can try again.
                            dismissLoading()
                            helper.showShortToastRes(R.string.network_failed_request)
                        }
                    })
            }
            R.id.rlCreate -> {
                // Choosing "create new" clears the row selection and hides the extension date. The
                // adapter refresh then unmarks every row.
                selectedPosition = -1
                findViewById<ImageView>(R.id.ivSelect).isSelected = true
                findViewById<TextView>(R.id.tvExtend).visibility = View.GONE
                findViewById<TextView>(R.id.tvExtendTime).visibility = View.GONE
                adapter.notifyDataSetChanged()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cl_activity_confirm_service)
        chargeCardInfo = intent.getSerializableExtra("cschargeinfo") as ChargeCardInfo

        // The create option starts selected, which matches the initial selectedPosition of -1.
        findViewById<ImageView>(R.id.ivSelect).isSelected = true

        findViewById<TextView>(R.id.tvConfirm).setOnClickListener(this)
        findViewById<TextView>(R.id.tvSelectConfirm).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlCreate).setOnClickListener(this)

        findViewById<TextView>(R.id.tvServiceName).text = formatLoopTitle(this, chargeCardInfo.serviceLoop)
        findViewById<TextView>(R.id.tvServiceDevice).text = getString(R.string.camera_max_camera_in_order, chargeCardInfo.serviceMax)

        // Preview expiry for a new service, counted from today. A serviceCycle of 12 adds one
        // year; any other value adds that many months. serviceDay days are then added on top, so
        // cycle 3 with 5 days gives three months and five days from now.
        val rightNow = Calendar.getInstance()
        if (chargeCardInfo.serviceCycle != 12) {
            rightNow.add(Calendar.MONTH, chargeCardInfo.serviceCycle)
        } else {
            rightNow.add(Calendar.YEAR, 1)
        }
        rightNow.add(Calendar.DAY_OF_YEAR, chargeCardInfo.serviceDay)
        findViewById<TextView>(R.id.tvServiceTime).text = getString(R.string.cloud_expire_date, TimeUtils.formatDate(rightNow.timeInMillis))

        loadServiceList()
    }

    /**
     * Selects an existing service to extend, unmarks the create option and shows its new end date.
     */
    override fun onItemClick(v: View, position: Int) {
        findViewById<ImageView>(R.id.ivSelect).isSelected = false
        selectedPosition = position

        findViewById<TextView>(R.id.tvExtend).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvExtendTime).visibility = View.VISIBLE

        // The extension starts from the service's current endTime, not from today, using the same
        // cycle and day rule as onCreate. Calendar.add clamps the day of the month, so an end on
        // 31 January plus one month lands on the last day of February.
        val rightNow = Calendar.getInstance()
        rightNow.timeInMillis = serviceList[position].endTime
        if (chargeCardInfo.serviceCycle != 12) {
            rightNow.add(Calendar.MONTH, chargeCardInfo.serviceCycle)
        } else {
            rightNow.add(Calendar.YEAR, 1)
        }
        rightNow.add(Calendar.DAY_OF_YEAR, chargeCardInfo.serviceDay)
        findViewById<TextView>(R.id.tvExtendTime).text = TimeUtils.formatDate(rightNow.timeInMillis)

        adapter.notifyDataSetChanged()

    }
}
