/*
 * Polls the cloud's cable bind status until it reports a bound camera, then opens
 * CableBindStatusActivity with that camera's uid and closes itself. The first poll is posted from
 * onCreate, and each later one is scheduled only from the reply or failure of the previous
 * request. At most one request is therefore in flight, and polls come about every POLL_INTERVAL ms
 * plus the request's own time.
 */
package com.dorvania.yicamera.activity.cable

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import com.dorvania.yicamera.R
import com.dorvania.yicamera.callback.CloudApi
import com.syvolin.base.ui.SimpleBarRootActivity

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Waits for the cable camera, which reaches the cloud by itself, to be bound to the account: the
 * cloud's cable bind status is polled until it names a bound camera, then CableBindStatusActivity
 * shows its serial number.
 */
class CableNSDActivity : SimpleBarRootActivity() {

    private val handler = Handler(Looper.getMainLooper())
    /**
     * A single Runnable instance is reused for every poll, so that onDestroy's removeCallbacks can
     * cancel whichever delayed poll is pending.
     */
    private val pollTask = Runnable { pollBindStatus() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nsd)
        setTitle(R.string.pairing_step_findDevice)
        findView<android.widget.TextView>(R.id.tvNsdState).setText(R.string.gateway_binding)
        handler.post(pollTask)
    }

    private fun pollBindStatus() {
        CloudApi.requestSigned("v2/cable/bind_status", CloudApi.METHOD_GET, HashMap())
            .enqueue(object : Callback<JSONObject> {
                override fun onResponse(call: Call<JSONObject>, response: Response<JSONObject>) {
                    // A request already in flight cannot be removed from the handler, so its reply
                    // must not reschedule or navigate once the screen is gone.
                    if (isDestroyed) return
                    val data = response.body()?.optJSONObject("data")
                    // A missing body, a missing "data" object or "bound" absent or false all count
                    // as not bound yet and lead to another poll.
                    if (data != null && data.optBoolean("bound")) {
                        val intent = Intent(this@CableNSDActivity, CableBindStatusActivity::class.java)
                        intent.putExtra("uid", data.optString("uid"))
                        startActivity(intent)
                        finish()
                    } else {
                        handler.postDelayed(pollTask, POLL_INTERVAL)
                    }
                }

                override fun onFailure(call: Call<JSONObject>, t: Throwable) {
                    if (isDestroyed) return
                    handler.postDelayed(pollTask, POLL_INTERVAL)
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops a pending poll. A reply still arriving later is stopped by the isDestroyed checks.
        handler.removeCallbacks(pollTask)
    }

    companion object {
        private const val POLL_INTERVAL = 3000L
    }
}
