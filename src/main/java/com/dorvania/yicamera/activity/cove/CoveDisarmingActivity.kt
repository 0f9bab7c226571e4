/*
 * Hosts a PIN-entry fragment whose success closes the screen; when launched with SCENE_ARM_CANCEL
 * it also returns SCENE_ARM_CANCEL_RESULT true to the caller. In onCreate it subscribes to
 * CoveFinishEvent on the event bus, so it also closes when another screen posts that event, and it
 * disposes that subscription in onDestroy. Back is blocked through both onBackPressed and
 * onKeyDown.
 */
package com.dorvania.yicamera.activity.cove

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import com.dorvania.yicamera.fragment.CovePincodeFragment
import com.syvolin.base.EventBus
import com.syvolin.base.event.CoveFinishEvent
import com.syvolin.base.event.RefreshEvent2
import com.syvolin.base.ui.BaseActivity
import com.yitechnology.kamihome.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class CoveDisarmingActivity : BaseActivity(), View.OnClickListener {

    private var rxBusDisposable: Disposable? = null
    private fun canCancel() = false
    /**
     * Read from the intent in onCreate, before the PIN listener can run.
     */
    private var isArmCancel = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.dorvania.yicamera.R.layout.activity_cove_disarm)
        registerRxBus()
        findViewById<Button>(com.dorvania.yicamera.R.id.disarm_cancel)?.setOnClickListener(this)
        val fragment = CovePincodeFragment()
        isArmCancel = intent.getBooleanExtra("SCENE_ARM_CANCEL", false)
        fragment.setCloseListener(object : CovePincodeFragment.CloseListener {
            override fun onResult(success: Boolean) {
                // A failed PIN leaves the screen open for another attempt.
                if (success) {
                    // Outside arm-cancel mode the screen finishes without setting a result.
                    if (isArmCancel) {
                        val intent = Intent()
                        intent.putExtra("SCENE_ARM_CANCEL_RESULT", true)
                        setResult(RESULT_OK, intent)
                    }
                    finish()
                }
                canCancel()
            }
        })
        val beginTransaction = supportFragmentManager.beginTransaction()
        beginTransaction.replace(com.dorvania.yicamera.R.id.flContainer, fragment)
        beginTransaction.commit()
    }

    // back navigation is disabled on this screen
    override fun onBackPressed() {
    }

    override fun onDestroy() {
        super.onDestroy()
        // The disposable is null if registration never ran, hence the safe call.
        rxBusDisposable?.takeIf { !it.isDisposed }?.dispose()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        var result = true
        when (keyCode) {
            KeyEvent.KEYCODE_BACK ->
                // the back key is swallowed on this screen
                return result
            else -> result = super.onKeyDown(keyCode, event)
        }
        return result
    }

    /**
     * The subscription is kept in rxBusDisposable and disposed by hand, and it is observed on the
     * main thread so finish runs on the UI thread.
     */
    @SuppressLint("AutoDispose")
    private fun registerRxBus() {
        // 退出页面
        rxBusDisposable = EventBus.getInstance().toObservable(CoveFinishEvent::class.java).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<CoveFinishEvent> {
                override fun accept(t: CoveFinishEvent) {
                    finish()
                }
            })
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.disarm_cancel -> {
                // Reports false, so CoveByPassCountActivity stays open and keeps polling.
                EventBus.getInstance().post(RefreshEvent2())
                val intent = Intent()
                intent.putExtra("SCENE_ARM_CANCEL_RESULT", false)
                setResult(RESULT_OK, intent)
                finish()
            }
        }
    }
}
