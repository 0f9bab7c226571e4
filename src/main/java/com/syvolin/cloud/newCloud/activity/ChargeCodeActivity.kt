/*
 * Screen for entering a cloud charge card code. Confirm is enabled only once the text is exactly
 * 18 characters. On tap, the code is looked up through CloudRepository, and the result arrives on
 * the main thread, disposed with the screen. Expired or used cards show a red tip; a valid card
 * opens ChargeCodeConfirmActivity with the card info and closes this screen.
 */
package com.syvolin.cloud.newCloud.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import com.uber.autodispose.AutoDispose
import com.syvolin.base.bean.ResultObserver
import com.syvolin.base.http.okhttp.exception.OkHttpException
import com.syvolin.base.ui.SimpleBarRootActivity
import com.syvolin.cloud.R
import com.syvolin.cloud.newCloud.bean.ChargeCardInfo
import com.syvolin.cloud.newCloud.image.CloudRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.cl_activity_charge_code.*

class ChargeCodeActivity : SimpleBarRootActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cl_activity_charge_code)
        title = getString(R.string.cloud_card_input_title)
        etPassword.requestFocus()
        etPassword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                if (s.isNotEmpty()) {
                    // The clear icon appears only while there is text; for example, after one
                    // typed character it shows, and after deleting it, it hides.
                    ivCancel.visibility = View.VISIBLE
                } else {
                    ivCancel.visibility = View.GONE
                }
                // Any length other than 18, such as 17 or 19, keeps confirm disabled, so only
                // full-length codes reach the query.
                tvConfirm.isEnabled = s.length == 18
            }
        })
        ivCancel.setOnClickListener {
            ivCancel.visibility = View.GONE
            etPassword.setText("")
        }
        tvConfirm.setOnClickListener {
            showLoading()
            CloudRepository.getInstance().queryChargeCardInfo(etPassword.text.toString())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe(object : ResultObserver<ChargeCardInfo>() {
                    override fun onNext(t: ChargeCardInfo) {
                        dismissLoading()
                        // The status check runs first, so a card that is both expired and used
                        // reports as expired.
                        if (t.status == 1) {
                            tvTip.text = getString(R.string.cloud_card_input_sub_invalid_outdate)
                            tvTip.setTextColor(resources.getColor(R.color.tip_red))
                        } else if (t.used == 1) {
                            tvTip.text = getString(R.string.cloud_card_input_sub_invalid_used)
                            tvTip.setTextColor(resources.getColor(R.color.tip_red))
                        } else {
                            val intent = Intent(baseContext,
                                ChargeCodeConfirmActivity::class.java)
                            // The confirm screen reads the card under this key, so the key must
                            // match there.
                            intent.putExtra("cschargeinfo", t)
                            startActivity(intent)
                            // Closing this screen means back from the confirm screen skips the
                            // entry form.
                            finish()
                        }
                    }

                    override fun onError(e: Throwable) {
                        // Loading is dismissed on both the success and error paths; otherwise the
                        // spinner would stay up after a failed request.
                        super.onError(e)
                        dismissLoading()
                        if (e is OkHttpException) {
                            // Server code 60044 shows the no-such-card tip and returns early; any
                            // other failure, including non-OkHttp errors, falls through to the
                            // network toast.
                            if (e.code == 60044) {
                                tvTip.text = getString(R.string.cloud_card_input_sub_invalid_none)
                                tvTip.setTextColor(resources.getColor(R.color.tip_red))
                                return
                            }
                        }
                        helper.showShortToastRes(R.string.network_failed_request)
                    }
                })
        }
    }
}
