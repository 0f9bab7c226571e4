/*
 * Shows the renewal order behind a chosen service. onCreate reads a ServiceInfo from the launching
 * intent, then loadOrderInfo requests the order by its order code through CloudRepository, and
 * bindOrderInfo fills the dates, device tip and service summary on the main thread. serviceInfo
 * must be set before loadOrderInfo runs, because bindOrderInfo reads it again. AutoDispose ties
 * the subscription to the activity's scope provider.
 */
package com.syvolin.cloud.newCloud.activity

import android.os.Bundle
import android.view.View
import com.uber.autodispose.AutoDispose
import com.syvolin.base.bean.ResultObserver
import com.syvolin.base.prefs.TimeUtils
import com.syvolin.base.ui.SimpleBarRootActivity
import com.syvolin.cloud.R
import com.syvolin.cloud.newCloud.bean.OrderInfo
import com.syvolin.cloud.newCloud.bean.ServiceInfo
import com.syvolin.cloud.newCloud.image.CloudRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.cl_activity_pending_service.*

class PendingServiceActivity : SimpleBarRootActivity() {
    private lateinit var serviceInfo: ServiceInfo

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cl_activity_pending_service)
        setTitle(R.string.cloud_servicechange_title)
        // The plain cast throws if the extra is missing or is not a ServiceInfo, so callers must
        // put one under the "chooseOrder" key.
        serviceInfo = intent.getSerializableExtra("chooseOrder") as ServiceInfo
        if (serviceInfo.isFromApple) {
            tvPendingTip.setOnClickListener { CloudRepository.getInstance().openHelpPage() }
        } else {
            tvPendingTip.visibility = View.GONE
        }
        loadOrderInfo()
    }

    private fun loadOrderInfo() {
        showLoading()
        CloudRepository.getInstance()
                .fetchRenewOrder(serviceInfo.orderCode)
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe(object : ResultObserver<OrderInfo>() {
                    override fun onNext(t: OrderInfo) {
                        dismissLoading()
                        bindOrderInfo(t)
                    }

                    // Loading is dismissed on both paths. On failure only a toast appears, and the
                    // fields keep their layout values.
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        dismissLoading()
                        helper.showShortToastRes(R.string.network_failed_request)
                    }
                })
    }

    private fun bindOrderInfo(info: OrderInfo) {
        tvValidTime.text = getString(R.string.cloud_servicechange_detail, TimeUtils.formatDate(info.startTime))
        tvServiceTime.text = "${TimeUtils.formatDate(info.startTime)} - ${TimeUtils.formatDate(info.endTime)}"

        // The device tip shows only when changeStatus is 1 and the service came from Apple; every
        // other case hides it.
        if (info.changeStatus == 1) {
            if (serviceInfo.isFromApple) {
                rlDeviceTip.visibility = View.VISIBLE
            } else {
                rlDeviceTip.visibility = View.GONE
            }
        } else {
            rlDeviceTip.visibility = View.GONE
        }

        // With serviceMax 2, serviceLoop 7 and serviceCycle 12, this gives "2 <camera
        // count>,7-<loop day>,<yearly>". Any cycle other than 12 uses the monthly string.
        tvServiceContent.text = buildString {
            append(info.serviceMax).append(" ").append(getString(R.string.cloud_order_camera_count)).append(",")
            append(info.serviceLoop).append("-").append(getString(R.string.cloud_loop_day)).append(",")
            append(getString(if (info.serviceCycle == 12) R.string.yearly else R.string.monthly))
        }
    }
}
