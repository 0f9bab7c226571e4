/*
 * Shows a confirmation dialog for sending an emergency alert. The address is either a single one
 * passed in the arguments under "GOOGLE_ADDRESS" or one the user picks from E911Manager's saved
 * addresses. Callers chain obtain(), withArguments(), withResultListener() and show(). Arguments
 * must be set before the view is created, because onViewCreated and sendAlert read them with !!.
 * Send calls E911Repository.sendE911Alert with the "uid" argument and the chosen address's id,
 * dismisses at once, and later reports the outcome to the AlertCallback on the main thread.
 */
package com.syvolin.cloud.e911.fragment

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.syvolin.base.adapter.BaseRecyclerAdapter
import com.syvolin.base.adapter.BaseRecyclerAdapter.ConnectionListener
import com.syvolin.base.bean.ResultObserver
import com.syvolin.base.log.AppLogger
import com.syvolin.base.ui.BaseActivity
import com.syvolin.base.ui.DialogButtonListener
import com.syvolin.base.view.MaxHeightRecyclerView
import com.syvolin.cloud.R
import com.syvolin.cloud.e911.E911Initializer
import com.syvolin.cloud.e911.E911Manager
import com.syvolin.cloud.e911.E911Manager.AlertCallback
import com.syvolin.cloud.e911.api.E911Repository
import com.syvolin.cloud.e911.bean.AddressInfo
import io.reactivex.android.schedulers.AndroidSchedulers
import javax.inject.Inject

class E911DialogFragment : DialogFragment(), View.OnClickListener, ConnectionListener {

    /**
     * Filled in by visitE911Dialog in onCreate, which runs before any Send tap can reach
     * sendAlert.
     */
    @Inject
    lateinit var e911Service: E911Repository

    private var resultListener: AlertCallback? = null

    private val addresses = ArrayList<AddressInfo>()

    /**
     * Assigned only in sendAlert, from the argument or from the list at selectedPosition.
     */
    private var selectedAddress: AddressInfo? = null

    /**
     * Index into addresses of the highlighted row. It is reset to 0 whenever the view is created,
     * so the first address starts selected.
     */
    private var selectedPosition = 0

    private val addressAdapter = AddressAdapter(R.layout.cl_item_address)

    private var dialogCallback: DialogButtonListener? = null

    companion object {
        /**
         * Created on first read and then kept, so every obtain() returns the same fragment object
         * until its view is destroyed.
         */
        private var instance: E911DialogFragment? = null
            get() {
                if (field == null) {
                    field = E911DialogFragment()
                }
                return field
            }

        /**
         * The !! cannot fail here, because the getter builds a new fragment whenever the field is
         * null.
         */
        fun obtain(): E911DialogFragment = instance!!
    }

    fun withArguments(bundle: Bundle): E911DialogFragment {
        arguments = bundle
        return this
    }

    fun withResultListener(callback: AlertCallback?): E911DialogFragment {
        resultListener = callback
        return this
    }

    fun show(manager: FragmentManager) {
        show(manager, "E911Dialog")
    }

    override fun show(manager: FragmentManager, tag: String?) {
        super.show(manager, tag)
        // Runs the pending show transaction right away, so the fragment is added by the time show
        // returns.
        fragmentManager?.executePendingTransactions()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        E911Initializer.e911Component.visitE911Dialog(this)
        setStyle(STYLE_NO_TITLE, 0)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // A transparent window background leaves only the inflated layout's own background
        // visible.
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        return inflater.inflate(R.layout.cl_fragment_e911_dialog, container)
    }

    override fun onStart() {
        super.onStart()
        val displayMetrics = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
        // Width is 80% of the screen width; for example, 1080 px becomes 864 px. It is set in
        // onStart because the dialog window exists by then.
        val width = (displayMetrics.widthPixels * 0.8).toInt()
        val height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Not cancelable, so back and outside taps do nothing; only Cancel or Send close the
        // dialog.
        dialog?.setCancelable(false)
        dialog?.window?.setLayout(width, height)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tvCancel).setOnClickListener(this)
        view.findViewById<TextView>(R.id.tvSend).setOnClickListener(this)
        // With a passed-in address, the list is hidden and never filled, so addresses stays empty.
        if (arguments!!.containsKey("GOOGLE_ADDRESS")) {
            val recyclerView =
                view.findViewById<MaxHeightRecyclerView>(R.id.recyclerView)
            recyclerView.visibility = View.GONE
        } else {
            val recyclerView = view.findViewById<MaxHeightRecyclerView>(R.id.recyclerView)
            recyclerView.layoutManager = LinearLayoutManager(context)
            recyclerView.adapter = addressAdapter
            addressAdapter.setItemClickListener(this)
            selectedPosition = 0
            addresses.clear()
            // Copies the manager's list at this moment; later changes to it are not seen until the
            // view is created again.
            addresses.addAll(E911Manager.instance.addressList)
            addressAdapter.notifyDataSetChanged()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the cached instance makes the next obtain() build a fresh fragment.
        instance = null
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvCancel -> {
                dialogCallback?.onDialogLeftBtnClick(null)
                dismiss()
            }

            R.id.tvSend -> {
                dialogCallback?.onDialogRightBtnClick(null)
                sendAlert()
                dismiss()
            }
        }
    }

    override fun onItemClick(v: View?, position: Int) {
        // Records the tapped row and rebinds every row, so only that row shows the selected icon.
        selectedPosition = position
        addressAdapter.notifyDataSetChanged()
    }

    private fun sendAlert() {
        // With no passed address and no saved addresses there is nothing to send, so an error is
        // reported and no request is made.
        if (!arguments!!.containsKey("GOOGLE_ADDRESS") && addresses.isEmpty()) {
            resultListener?.onError()
            return
        }
        (activity as BaseActivity).showLoading()
        arguments!!.let {
            if (it.containsKey("GOOGLE_ADDRESS")) {
                selectedAddress = it.getSerializable("GOOGLE_ADDRESS") as AddressInfo?
            } else {
                // The index stays in range while addresses is non-empty, since it starts at 0 and
                // changes only through row taps.
                selectedAddress = addresses[selectedPosition]
            }
            AppLogger.debug("start send e911 alert $e911Service")
            e911Service.sendE911Alert(
                it.getString("uid"),
                selectedAddress!!.addressId
            )
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity)))
                .subscribe(object : ResultObserver<String>() {
                    override fun onNext(value: String) {
                        AppLogger.debug("send e911 alert result $value")
                        resultListener?.onSuccess()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        AppLogger.error("send e911 alert error $e")
                        resultListener?.onError()
                    }
                })
        }
    }

    /**
     * Declared inner so it reads the fragment's addresses and selectedPosition directly.
     */
    inner class AddressAdapter(layoutResId: Int) : BaseRecyclerAdapter(layoutResId) {

        override fun onBindViewData(holder: BaseRecyclerAdapter.ViewHolder?, position: Int) {
            val address = addresses[position]
            // For example, "12 Main St", "Apt 4", "IL" and "62701" give "12 Main St Apt 4 IL
            // 62701". Unlike ResponseAdapter, the city is not shown.
            val name = StringBuilder()
                .append(address.line1).append(" ")
                .append(address.line2).append(" ")
                .append(address.state).append(" ")
                .append(address.zip)
            holder!!.getTextView(R.id.tvAddress).text = name.toString()
            holder.getImageView(R.id.ivSelect)
                .setImageResource(if (selectedPosition == position) R.drawable.ic_blue_selected else R.drawable.ic_blue_select)
        }

        /**
         * There is no header row here, so positions map straight to list indexes.
         */
        override fun getItemCount(): Int = addresses.size
    }
}
