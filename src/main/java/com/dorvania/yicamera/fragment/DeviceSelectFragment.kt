/*
 * Shows a dialog listing devices from DeviceManager, leaving out those whose deviceType is 2 or
 * whose deviceStatus is not 0, and lets the user tick them through a pending tempSelected flag on
 * each DeviceInfo. onCreate builds the list and reads the arguments before onViewCreated uses
 * them. Confirming sends the ticked uids to CloudApi.updateSceneDevices. On success it copies
 * tempSelected into selected and saves the list through AppDataBase. On the main thread it then
 * dismisses the dialog and tells the parent fragment or host context either that nothing is
 * selected or which scene type to use.
 */
package com.dorvania.yicamera.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.LinearLayoutManager

import com.dorvania.yicamera.R
import com.dorvania.yicamera.bean.DeviceInfo
import com.dorvania.yicamera.callback.CloudApi
import com.dorvania.yicamera.db.DeviceManager
import com.dorvania.yicamera.room.AppDataBase
import com.dorvania.yicamera.util.DisplayUtil
import com.dorvania.yicamera.view.DividerItemDecoration
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.syvolin.base.adapter.BaseRecyclerAdapter
import com.syvolin.base.bean.ResultObserver
import com.syvolin.base.prefs.PreferenceHelper
import com.syvolin.base.view.MaxHeightRecyclerView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

import java.util.ArrayList

import org.json.JSONObject

class DeviceSelectFragment : DialogFragment(), View.OnClickListener, BaseRecyclerAdapter.ConnectionListener {

    /**
     * Holds the filtered devices. The adapter, the select-all logic and the submission all index
     * into this list, so they share its order.
     */
    private val devices = ArrayList<DeviceInfo>()

    //选择结果回调
    private var listener: OnSelectionListener? = null

    //是否是首次登陆
    private var firstLoginFlag: Boolean = false
    /**
     * Holds the scene type read from the "extra" argument. It stays at the none mode when no
     * argument is given, which makes the submission fall back to the saved preference.
     */
    private var sceneType: Int = SceneDialogFragment2.getNoneMode()
    private var adapter: BaseRecyclerAdapter? = null


    /**
     * 设备选择结果回调
     */
    interface OnSelectionListener {
        /* 确认后没有已选设备时执行的回调函数 */
        fun onSelectionConfirmed()

        fun onSceneSelected(sceneType: Int)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The parent fragment is checked before the host context, so a dialog shown from a
        // fragment reports to that fragment even when the activity also implements the interface.
        // If neither implements it, listener stays null and the callbacks are skipped.
        listener = parentFragment as? OnSelectionListener ?: context as? OnSelectionListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        devices.clear()
        for (info in DeviceManager.getInstance().deviceListCopy) {
            if (info.deviceType == 2||info.deviceStatus!=0) {
                continue
            }
            // Starts each pending tick from the saved selection, so closing the dialog without
            // confirming leaves selected unchanged.
            info.tempSelected=info.selected
            devices.add(info)
        }
        firstLoginFlag = arguments?.getBoolean("FIRST_LOGIN_FLAG", false) ?: false
        sceneType = arguments?.getInt(
            "extra",SceneDialogFragment2.getNoneMode()
        ) ?: SceneDialogFragment2.getNoneMode()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.window?.setBackgroundDrawableResource(R.color.transparent)
        // The layout is inflated without a false attach flag, so how it attaches depends on the
        // container the dialog passes in.
        return inflater.inflate(R.layout.fragment_select_device, container)
    }

    override fun onClick(v: View?) {
        // Only the three views registered in onViewCreated use this listener, so v is expected to
        // be non-null.
        when (v!!.id) {
            R.id.tvSelect->{
                val tvSelect=requireView().findViewById<TextView>(R.id.tvSelect)
                // The TextView's selected state mirrors whether every device is ticked, so a click
                // inverts the current all-selected state.
                selectAll(!tvSelect.isSelected)
            }
            R.id.tvConfirm -> {
                submitSelection()
            }
            R.id.ivClose -> {
                dismissAllowingStateLoss()
            }
        }
    }

    /**
     * Reports all selected only when no device has tempSelected false. An empty list therefore
     * shows as all selected.
     */
    private fun updateSelectAllState() {
        var allSelected=true
        for (info in devices) {
            if (!info.tempSelected) {
                allSelected=false
                break
            }
        }
        val tvSelect=requireView().findViewById<TextView>(R.id.tvSelect)
        tvSelect.isSelected=allSelected
    }
    private fun selectAll(selectAll: Boolean) {
        for (info in devices) {
            info.tempSelected=selectAll
        }
        val tvSelect=requireView().findViewById<TextView>(R.id.tvSelect)
        tvSelect.isSelected=selectAll
        // This is a no-op while the adapter is still null, as in the first-login call from
        // onViewCreated.
        adapter?.notifyDataSetChanged()
    }

    /* 将选中的设备提交到服务器，成功后保存到本地数据库 */
    private fun submitSelection() {
        val rlLoading=requireView().findViewById<RelativeLayout>(R.id.rlLoading)
        rlLoading.visibility=View.VISIBLE
        val selectedDeviceUids = StringBuilder()
        for (info in devices){
            if (info.tempSelected){
                selectedDeviceUids.append(info.uid).append(",")
            }
        }
        // Drops the trailing comma. For example, uids A and B become "A,B". With nothing ticked an
        // empty string is sent.
        if (selectedDeviceUids.length>0){
            selectedDeviceUids.deleteCharAt(selectedDeviceUids.length-1)
        }
        CloudApi.updateSceneDevices(selectedDeviceUids.toString())
            .doOnNext(Consumer<JSONObject> {
                for (info in devices) {
                    info.selected = info.tempSelected
                }
                AppDataBase.getOrCreate(context!!).updateDeviceInfos(devices)
            })
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : ResultObserver<JSONObject>() {
                override fun onNext(t: JSONObject) {
                    val rlLoading=requireView().findViewById<RelativeLayout>(R.id.rlLoading)
                    rlLoading.visibility=View.GONE
                    dismissAllowingStateLoss()
                    var anySelected = false
                    // Decides using DeviceManager's list with the same filter as onCreate, not
                    // using the local devices list.
                    for (info in DeviceManager.getInstance().deviceListCopy) {
                        if (info.deviceType == 2||info.deviceStatus!=0) {
                            continue
                        }
                        if (info.selected) {
                            anySelected = true
                        }
                    }
                    if (!anySelected) {
                        listener?.onSelectionConfirmed()
                        return
                    }
                    // A scene type passed in as an argument takes priority over the one stored
                    // under "DEVICE_STATE_SCENE".
                    if (sceneType != SceneDialogFragment2.getNoneMode()) {
                        listener?.onSceneSelected(sceneType)
                    } else {
                        val sceneType = PreferenceHelper.getInstance().getInt("DEVICE_STATE_SCENE")
                        listener?.onSceneSelected(sceneType)
                    }
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    // On failure, selected and the database are left untouched, while the ticks
                    // stay on screen so the user can retry.
                    val rlLoading=requireView().findViewById<RelativeLayout>(R.id.rlLoading)
                    rlLoading.visibility=View.GONE
                    Toast.makeText(context, R.string.network_failed_request, Toast.LENGTH_SHORT).show()
                }
            })



    }

    override fun onStart() {
        super.onStart()
        // Makes the dialog the full screen width minus 8 dp, with a height that wraps its content.
        dialog?.window?.setLayout(
            DisplayUtil.screenWidth - DisplayUtil.dpToPx(8F),
            WindowManager.LayoutParams.WRAP_CONTENT
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // On first login every device starts ticked. This runs before initAdapter, so the adapter
        // later binds rows that already show the ticked state.
        if (firstLoginFlag){
            selectAll(true)
        } else {
            updateSelectAllState()
        }
        initAdapter()
        val recyclerView=requireView().findViewById<MaxHeightRecyclerView>(R.id.recyclerView)
        recyclerView.addItemDecoration(DividerItemDecoration(resources.getColor(R.color.line_color)))
        recyclerView.setHasFixedSize(true)
        // Caps the list height at the screen height minus 400 dp, so a long device list scrolls
        // inside the dialog.
        recyclerView.maxHeight = (DisplayUtil.screenHeight - DisplayUtil.dpToPx(400F))
        recyclerView.layoutManager = LinearLayoutManager(context)
        adapter?.setItemClickListener(this)
        recyclerView.adapter = adapter
        requireView().findViewById<TextView>(R.id.tvConfirm).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivClose).setOnClickListener(this)

        requireView().findViewById<TextView>(R.id.tvSelect).setOnClickListener(this)
    }

    private fun initAdapter() {
        adapter = object : BaseRecyclerAdapter(R.layout.item_select_device) {
            override fun getItemCount(): Int = devices.size

            override fun onBindViewData(holder: ViewHolder?, position: Int) {
                val deviceInfo = devices[position]
                holder?.getTextView(R.id.tvName)?.text = deviceInfo.nickName
                holder?.getImageView(R.id.ivSelect)?.setImageResource(
                    if (deviceInfo.tempSelected) R.drawable.alarm_select else R.drawable.alarm_unselect
                )
                holder?.getImageView(R.id.ivDevice)?.setImageResource(deviceInfo.getConfigValue("thumbnail"))
            }
        }
    }

    override fun onItemClick(convertView: View?, position: Int) {
        devices[position].tempSelected = !devices[position].tempSelected
        updateSelectAllState()
        adapter?.notifyItemChanged(position)
    }


    override fun show(manager: FragmentManager, tag: String?) {
        val transaction = manager.beginTransaction()
        // Routes through the transaction overload so that the pending transaction is also executed
        // here.
        show(transaction, tag)
    }

    override fun show(transaction: FragmentTransaction, tag: String?): Int {
        val backStackId = super.show(transaction, tag)
        // Executes the transaction at once, so the dialog fragment is added by the time show
        // returns, not at some later point.
        fragmentManager?.executePendingTransactions()
        return backStackId
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }




}
