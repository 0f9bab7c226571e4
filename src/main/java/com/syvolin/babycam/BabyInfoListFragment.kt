/*
 * Fills the list from the host activity's BabyInfoManager. The confirm button follows the
 * adapter's selection through OnRelationListener. A lookup by camera uid flags the baby bound to
 * that camera.
 */
package com.syvolin.babycam

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvolin.base.ui.BaseFragment
import com.uber.autodispose.AutoDispose
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

/**
 * The account's babies, for choosing the one the camera "uid" watches; the baby it watches now is
 * marked bound. The chosen baby's id goes back to the caller as the result "baby_id"; "add" opens
 * the editor for a new baby.
 */
class BabyInfoListFragment : BaseFragment() {

    private val adapter = BabyInfoAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_baby_info_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only works inside BabyInfoEditActivity; any other host makes this cast throw.
        val host = mActivity as BabyInfoEditActivity
        val manager = host.babyInfoManager
        val rvBabies = view.findViewById<RecyclerView>(R.id.rvBabies)
        val btnConfirm = view.findViewById<TextView>(R.id.btnConfirm)
        rvBabies.layoutManager = LinearLayoutManager(context)
        rvBabies.adapter = adapter
        // The adapter gets a copy of the manager's babies as they are now; later changes to the
        // map do not reach the list.
        adapter.setData(ArrayList(manager.babylist.values))
        // Confirm stays disabled until the adapter reports a selected baby, and turns off again
        // when it reports null.
        btnConfirm.isEnabled = false
        adapter.onRelationListener = object : BabyInfoAdapter.OnRelationListener {
            override fun onRelation(child: BabyInfo?) {
                btnConfirm.isEnabled = child != null
            }
        }
        btnConfirm.setOnClickListener {
            // With nothing selected the click does nothing.
            adapter.getSelectedItem()?.let {
                host.setResult(Activity.RESULT_OK, Intent().putExtra("baby_id", it.babyId))
                host.finish()
            }
        }
        view.findViewById<View>(R.id.btnAddBaby).setOnClickListener { host.updateBabyInfo(false) }

        // Without a uid the list still works, but no baby is marked bound.
        val uid = arguments?.getString("uid") ?: return
        manager.getBabyInfoByDeviceId(uid)
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe(Consumer { baby ->
                    if (baby.babyId != BabyInfo.BABYID_NOTSET) {
                        // A result carrying BABYID_NOTSET means the camera has no baby, so nothing
                        // is marked; errors are only printed.
                        adapter.setBindedBabies(arrayListOf(baby))
                        adapter.notifyDataSetChanged()
                    }
                }, Consumer { it.printStackTrace() })
    }
}
