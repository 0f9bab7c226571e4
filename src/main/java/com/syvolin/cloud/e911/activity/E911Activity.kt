/*
 * Hosts an E911 web page in a WebView and answers its JavaScript callbacks through E911JsBridge,
 * which is registered under the "subscription" namespace once the WebView is ready. After
 * authorization or payment succeeds, the bridge fetches E911Info on the main thread and passes
 * control to E911Manager or to the address-entry screens. Failure callbacks simply finish the
 * activity. Each request is bound to scopeProvider through AutoDispose.
 */
package com.syvolin.cloud.e911.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.JavascriptInterface
import com.alibaba.android.arouter.facade.annotation.Route
import com.uber.autodispose.AutoDispose
import com.syvolin.base.EventBus
import com.syvolin.base.bean.ResultObserver
import com.syvolin.base.h5.H5Activity
import com.syvolin.base.log.AppLogger
import com.syvolin.base.prefs.LoadingHelper
import com.syvolin.cloud.e911.E911Manager
import com.syvolin.cloud.e911.model.AddressSuggestion
import com.syvolin.cloud.newCloud.bean.E911Info
import io.reactivex.android.schedulers.AndroidSchedulers

@Route(path = "/e911/webview")
class E911Activity: H5Activity() {

    // customer pay success: paymentSuccess callback string=3
    private val successTag = "3"

    /**
     * Gets the input method manager and asks it, via doInUI, to show the soft keyboard for
     * dWebView with no flags.
     */
    private fun showKeyboard() {
        AppLogger.debug("show keyboard")
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        doInUI { imm.showSoftInput(dWebView, 0) }
    }

    /**
     * This single instance is both returned from createJsBridge and registered in onWebViewReady,
     * so both paths share one bridge object.
     */
    private var jsBridge = E911JsBridge()
    override fun createJsBridge(): JsBridge {
        AppLogger.debug("use e911 js api")
        return jsBridge
    }

    override fun onWebViewReady() {
        super.onWebViewReady()
        // Registered only after super.onWebViewReady, so page scripts can then call the bridge
        // methods under the "subscription" name.
        dWebView!!.addJavascriptObject(jsBridge,"subscription")
        // For a path containing "noonlight", the keyboard is raised and the old loader is replaced
        // with a new LoadingHelper. For any other path, the loader is only released.
        if (path.contains("noonlight")){
            showKeyboard()
            loader?.release()
            loader = LoadingHelper(this)
        }else loader?.release()
    }

    override fun onBackPressed() {
        // Steps back through the web history first and closes the screen only when there is no
        // page left to return to.
        if (dWebView!!.canGoBack()) dWebView?.goBack()
        else finish()
    }

    override fun onNavigationIconClick(view: View) = finish()

    // JS interface registered under the "subscription" namespace
    inner class E911JsBridge : JsBridge() {
        @JavascriptInterface
        fun e911AuthFail(json: Any) {
            // Closes the screen whatever the payload is.
            finish()
        }

        @JavascriptInterface
        fun e911AuthSuccess(json: Any) {
            // JavascriptInterface methods run off the UI thread, so the loading UI and the
            // subscription are moved onto it.
            runOnUiThread {
                showLoading()
                E911Manager.instance.fetchE911Info()
                        .observeOn(AndroidSchedulers.mainThread())
                        .`as`(AutoDispose.autoDisposable(scopeProvider))
                        .subscribe(object : ResultObserver<E911Info>() {
                            override fun onNext(t: E911Info) {
                                dismissLoading()
                                E911Manager.instance.handleE911Click(this@E911Activity, null, null, 0)
                                finish()
                            }

                            override fun onError(e: Throwable) {
                                super.onError(e)
                                dismissLoading()
                                // startActivities puts the last intent on top, so
                                // EnterAddressActivity opens first with NEW_PAYMENT=true and sits
                                // above EmergencyResponseActivity.
                                val intents = arrayOf(Intent(this@E911Activity, EmergencyResponseActivity::class.java),
                                        Intent(this@E911Activity, EnterAddressActivity::class.java).putExtra("NEW_PAYMENT", true))
                                startActivities(intents)
                                finish()
                            }
                        })
            }

        }

        @JavascriptInterface
        fun paymentFail(json: Any) {
            finish()
        }

        @JavascriptInterface
        fun paymentSuccess(json: Any) {
            // The payload is matched by its string form. For example, "3" passes, while any other
            // value closes the screen.
            if (successTag == json.toString()) {
                runOnUiThread {
                    showLoading()
                    E911Manager.instance.fetchE911Info()
                            .observeOn(AndroidSchedulers.mainThread())
                            .`as`(AutoDispose.autoDisposable(scopeProvider))
                            .subscribe(object : ResultObserver<E911Info>() {
                                override fun onNext(t: E911Info) {
                                    // On success this posts an AddressSuggestion event, hands off
                                    // to E911Manager and sets its finish-on-auth flag. This branch
                                    // neither dismisses the loading indicator nor finishes the
                                    // activity.
                                    EventBus.getDefault().post(AddressSuggestion())
                                    val nManager = E911Manager.instance
                                    nManager.handleE911Click(this@E911Activity, null, null, 0)
                                    nManager.setFinishOnAuth(true)
                                }

                                override fun onError(e: Throwable) {
                                    super.onError(e)
                                    dismissLoading()
                                    finish()
                                }
                            })
                }
            }else
                finish()
        }

        @JavascriptInterface
        override fun startNewPage(any: Any) {
            // Closes this instance and opens a new E911Activity whose "path" extra is the
            // payload's string form, so each page runs in a fresh activity.
            runOnUiThread {
                finish()
                val intent = Intent(this@E911Activity, E911Activity::class.java)
                intent.putExtra("path", any.toString())
                startActivity(intent)
            }
        }
    }
}
