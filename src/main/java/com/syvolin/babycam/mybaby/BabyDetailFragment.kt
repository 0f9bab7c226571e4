/*
 * Reads babyId from its arguments when the view is created. Every onResume fetches the baby and
 * its camera list again, so changes made in the edit and camera screens show on return. Both
 * results are delivered on the main thread and tied to the fragment's scopeProvider, and errors go
 * to IgnoreErrorConsumer. Both buttons open their activity with the same "baby_id".
 */
package com.syvolin.babycam.mybaby

import android.content.Intent
import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.syvolin.babycam.BabyInfo
import com.syvolin.babycam.BabyInfoEditActivity
import com.syvolin.babycam.BabyInfoManager
import com.syvolin.babycam.R
import com.syvolin.base.BaseApplication
import com.syvolin.base.ui.BaseFragment
import com.uber.autodispose.AutoDispose
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

/**
 * One baby's page of BabyServiceActivity: the baby's avatar, name, gender, birthday and the
 * number of cameras that watch it, with the ways to edit the baby and to manage its cameras.
 */
class BabyDetailFragment : BaseFragment() {

    /**
     * Stays BABYID_NOTSET when the fragment was created without a "baby_id" argument.
     */
    private var babyId: Long = BabyInfo.BABYID_NOTSET

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_baby_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Falls back to BABYID_NOTSET both when there are no arguments and when the key is
        // missing.
        babyId = arguments?.getLong("baby_id", BabyInfo.BABYID_NOTSET) ?: BabyInfo.BABYID_NOTSET
        view.findViewById<View>(R.id.btnEditBaby).setOnClickListener {
            val intent = Intent(activity, BabyInfoEditActivity::class.java)
            intent.putExtra("baby_id", babyId)
            // Opens the edit screen with ACTION_SHOWDELETE as its "babyinfo_action".
            intent.putExtra("babyinfo_action", BabyInfoEditActivity.ACTION_SHOWDELETE)
            startActivity(intent)
        }
        view.findViewById<View>(R.id.btnBabyDevices).setOnClickListener {
            startActivity(Intent(activity, BabyDeviceManagementActivity::class.java).putExtra("baby_id", babyId))
        }
    }

    override fun onResume() {
        super.onResume()
        val manager = BabyInfoManager.instance(BaseApplication.getInstance().appComponent.account.getUserId())
        // The baby is looked up by id through the current account's BabyInfoManager and drawn by
        // showBaby.
        manager.getBabyById(babyId)
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe(Consumer { showBaby(it) }, IgnoreErrorConsumer)
        manager.getDeviceOnBaby(babyId)
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe(Consumer {
                    // The label shows the size of the returned camera list. It is skipped if the
                    // view is already gone when the result arrives.
                    view?.findViewById<TextView>(R.id.tvBabyDevices)?.text =
                            getString(R.string.baby_detail_devices, it.size)
                }, IgnoreErrorConsumer)
    }

    private fun showBaby(baby: BabyInfo) {
        // Does nothing if the view has been destroyed before the result arrives.
        val root = view ?: return
        root.findViewById<TextView>(R.id.tvBabyName).text = baby.nickName
        root.findViewById<TextView>(R.id.tvBabyGender).setText(
                if (baby.gender == BabyInfo.FEMALE) R.string.baby_info_select_gender_female else R.string.baby_info_select_gender_male)
        // formatDateTime takes millis, so birthDay is shown as a date with its year in the phone's
        // time zone.
        root.findViewById<TextView>(R.id.tvBabyBirthday).text = DateUtils.formatDateTime(context, baby.birthDay,
                DateUtils.FORMAT_SHOW_YEAR or DateUtils.FORMAT_SHOW_DATE)
        baby.loadAvatar(requireContext(), root.findViewById<ImageView>(R.id.ivBabyAvatar))
    }

    companion object {
        @JvmStatic
        fun getInstance(babyId: Long): BabyDetailFragment? {
            val fragment = BabyDetailFragment()
            val args = Bundle()
            args.putLong("baby_id", babyId)
            fragment.arguments = args
            return fragment
        }
    }
}
