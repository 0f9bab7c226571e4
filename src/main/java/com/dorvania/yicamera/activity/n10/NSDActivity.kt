/*
 * Runs gateway pairing on the main thread's handler. A LAN search's first answer opens a socket
 * session, which is sent a bind line naming the signed-in user. A signed cloud request for the
 * gateway's bind status then repeats every POLL_INTERVAL until it reports bound. The gateway field
 * is shared state: it marks the search as answered and supplies the uid that each poll asks about.
 * Connect failures and session errors stop the poll and open the help screen, whose result either
 * restarts the search or closes this screen.
 */
package com.dorvania.yicamera.activity.n10

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.TextView

import com.dorvania.yicamera.R
import com.dorvania.yicamera.activity.n10.bind.GatewayConnectHelpActivity
import com.dorvania.yicamera.activity.n10.core.ConnectionListener
import com.dorvania.yicamera.activity.n10.core.NsdSearcher
import com.dorvania.yicamera.activity.n10.core.NsdView
import com.dorvania.yicamera.activity.n10.core.SocketConnector
import com.dorvania.yicamera.activity.n10.core.SocketMessage
import com.dorvania.yicamera.activity.n10.core.SocketSession
import com.dorvania.yicamera.base.UserManager
import com.dorvania.yicamera.callback.CloudApi
import com.syvolin.base.EventBus
import com.syvolin.base.event.RefreshEvent2
import com.syvolin.base.ui.SimpleBarRootActivity
import com.syvolin.log.AntsLog

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The gateway search: NsdSearcher finds a gateway on the LAN, the session to it hands it the
 * signed-in user, then the cloud's bind status of the gateway is polled until it is bound, and
 * NSDBindStatusActivity shows it. A lost session or a failed connect opens the connect help,
 * whose RESULT_OK searches again.
 */
class NSDActivity : SimpleBarRootActivity(), NsdView, ConnectionListener {

    private lateinit var searcher: NsdSearcher
    private var session: SocketSession? = null
    /**
     * Null while searching. The first found gateway sets it, and pollBindStatus reads its uid, so
     * a cleared gateway ends the poll chain at its next run.
     */
    private var gateway: NSDInfo? = null
    private val handler = Handler(Looper.getMainLooper())
    private val pollTask = Runnable { pollBindStatus() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nsd)
        setTitle(R.string.pairing_step_findDevice)
        searcher = NsdSearcher(this)
        search()
    }

    /**
     * Clears gateway first so that onServiceFound accepts the next answer; also used to retry
     * after the help screen returns RESULT_OK.
     */
    private fun search() {
        gateway = null
        findView<TextView>(R.id.tvNsdState).setText(R.string.gateway_searching)
        searcher.search()
    }

    override fun onServiceFound(info: NSDInfo) {
        // The first gateway found is bound; later answers are ignored.
        if (gateway != null) {
            return
        }
        gateway = info
        searcher.stop()
        findView<TextView>(R.id.tvNsdState).setText(R.string.gateway_connecting)
        // info.port is the number after ';' in the gateway's line, e.g. "AB12;6000" gives 6000, or
        // 0 when that part is not a number. The outcome comes back through onSessionConnected or
        // onConnectFailed.
        SocketConnector(info.ip, info.port).connect(this)
    }

    override fun onSessionConnected(session: SocketSession) {
        this.session = session
        // A ';'-separated line ending in a newline, e.g. "bind;12345\n" for user id 12345.
        session.enqueue(SocketMessage("bind;" + UserManager.getInstance().userInfo.userId + "\n"))
    }

    override fun onMessageSent(session: SocketSession, message: SocketMessage) {
    }

    override fun onDataReceived(session: SocketSession, data: ByteArray) {
        // The gateway answers "ok" once it has asked the cloud to bind it to the user.
        if (String(data).trim() == "ok") {
            findView<TextView>(R.id.tvNsdState).setText(R.string.gateway_binding)
            // trim drops the line ending, so "ok\n" matches, while any other reply is ignored and
            // leaves the session open. post starts the first poll at once rather than after
            // POLL_INTERVAL.
            handler.post(pollTask)
        }
    }

    override fun onSessionError(session: SocketSession, e: Exception) {
        AntsLog.E("gateway session error $e")
        this.session = null
        showConnectHelp()
    }

    override fun onConnectFailed(e: Exception) {
        runOnUiThread { showConnectHelp() }
    }

    private fun showConnectHelp() {
        // Stops any queued poll before the help screen opens. The isFinishing check keeps a screen
        // that is closing, such as one that already found its gateway bound, from opening help.
        handler.removeCallbacks(pollTask)
        if (!isFinishing) {
            startActivityForResult(Intent(this, GatewayConnectHelpActivity::class.java), REQUEST_HELP)
        }
    }

    private fun pollBindStatus() {
        val uid = gateway?.uid ?: return
        CloudApi.requestSigned("v2/gateway/bind_status", CloudApi.METHOD_GET, hashMapOf("uid" to uid))
            .enqueue(object : Callback<JSONObject> {
                override fun onResponse(call: Call<JSONObject>, response: Response<JSONObject>) {
                    val data = response.body()?.optJSONObject("data")
                    // A missing body, a missing data object, or a bound value that is false or
                    // absent all count as not yet bound and schedule the next poll.
                    if (data != null && data.optBoolean("bound")) {
                        session?.release()
                        session = null
                        // The home tab loads the device list again, now with the gateway (as
                        // the hub pages' refreshDevice("n10") does).
                        EventBus.getInstance().post(RefreshEvent2(true, 1))
                        val intent = Intent(this@NSDActivity, NSDBindStatusActivity::class.java)
                        intent.putExtra("uid", uid)
                        startActivity(intent)
                        finish()
                    } else if (!isDestroyed) {
                        handler.postDelayed(pollTask, POLL_INTERVAL)
                    }
                }

                override fun onFailure(call: Call<JSONObject>, t: Throwable) {
                    // Request failures retry at the same interval, with no limit on attempts.
                    if (!isDestroyed) handler.postDelayed(pollTask, POLL_INTERVAL)
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_HELP) {
            // Any other result, e.g. backing out of the help screen, closes this screen.
            if (resultCode == Activity.RESULT_OK) search() else finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacks(pollTask)
        session?.release()
        searcher.release()
    }

    companion object {
        private const val REQUEST_HELP = 1
        /**
         * Milliseconds, as postDelayed takes them: one poll every three seconds.
         */
        private const val POLL_INTERVAL = 3000L
    }
}
