/*
 * Finds devices on the local network by announcing this phone's address over UDP multicast and
 * then waiting for devices to connect back over TCP. search opens a listening ServerSocket, sends
 * one announcement packet and loops on accept on a new thread. Each connection's first line
 * becomes an NSDInfo that reaches the view on the main thread. The running flag is shared between
 * that thread and stop or release, which clear it before closing the sockets so the resulting
 * accept failure ends the loop quietly. A failed search starts itself again.
 */
package com.dorvania.yicamera.activity.n10.core

import android.content.Context
import android.util.Base64

import com.dorvania.yicamera.activity.n10.NSDInfo
import com.dorvania.yicamera.util.WifiAdmin
import com.syvolin.log.AntsLog

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.DatagramPacket
import java.net.InetAddress
import java.net.MulticastSocket
import java.net.ServerSocket
import java.util.concurrent.atomic.AtomicBoolean

class NsdSearcher(
    private val view: NsdView
) {
    /**
     * Group the announcement is sent to; the multicast socket also binds the port below.
     */
    private val multicastAddress = "224.0.0.224"

    private val multicastPort = 22400

    private var multicastSocket: MulticastSocket? = null

    private lateinit var address: InetAddress

    private var serverSocket: ServerSocket? = null

    /**
     * Port the devices connect back to; it travels inside the announcement and goes up by one each
     * time binding fails, so if 30001 is taken the retry uses 30002.
     */
    private var listenPort = 30001

    /**
     * Plain-text prefix placed before the Base64 payload of each announcement.
     */
    private val signature = "SYVOLIN"

    /**
     * Passed unchanged into every NSDInfo built from a connection.
     */
    private val discoverFlag = 0x241

    private val disposables: CompositeDisposable = CompositeDisposable()

    /**
     * Set by the worker thread and cleared by stop or release from another thread; accept errors
     * are only reported while it is true.
     */
    private val running = AtomicBoolean(false)

    private fun formatIpv4(abcd: Int) =
        ((abcd shr 0) and 0xFF).toString() + "." +
                ((abcd shr 8) and 0xFF) + "." +
                ((abcd shr 16) and 0xFF) + "." +
                ((abcd shr 24) and 0xFF)


    fun search() {
        // Drops the previous chain so only one search runs; once release has disposed the
        // composite, add disposes the new chain at once.
        disposables.clear()
        disposables.add(
            Observable.create<NSDInfo> { it ->
                try {
                    // A socket still bound from an earlier run is reused; stop nulls it so the
                    // next run binds again.
                    if (serverSocket == null || !serverSocket!!.isBound)
                        serverSocket = ServerSocket(listenPort)
                    AntsLog.D("receiver started")
                } catch (e: Exception) {
                    AntsLog.E("socket connect error $e")
                    // Thrown inside create, this reaches the error consumer, which treats this
                    // type as a busy port.
                    throw SocketConnectException()
                }
                try {
                    running.set(true)
                    multicastSocket?.close()
                    multicastSocket = MulticastSocket(multicastPort)
                    val socket = multicastSocket!!
                    address = InetAddress.getByName(multicastAddress)
                    // A set announcer (the stand-in gateway of the tests) takes the packet in
                    // place of the group.
                    if (announcer == null) socket.joinGroup(address)
                    val wifiAdmin = WifiAdmin(view as Context)
                    val localIp = formatIpv4(wifiAdmin.getIpAddress())
                    val msg = "${localIp};${listenPort}"
                    AntsLog.D("before base64 $msg")
                    val signatureBytes = signature.toByteArray()
                    val msgBytes = msg.toByteArray()
                    val msgBase64Bytes = Base64.encode(msgBytes, Base64.DEFAULT)
                    val dataBytes = signatureBytes + msgBase64Bytes
                    val packet = DatagramPacket(
                        dataBytes, dataBytes.size,
                        address, multicastPort
                    )
                    announcer?.invoke(packet) ?: socket.send(packet)
                    AntsLog.D("data send ${dataBytes.contentToString()}")
                    while (running.get()) {
                        try {
                            AntsLog.D("ready to receive data")
                            // Blocks until a device connects; connections are served one at a
                            // time.
                            val clientSocket = serverSocket!!.accept()
                            AntsLog.D("data received")
                            val line =
                                clientSocket.use { BufferedReader(InputStreamReader(clientSocket.getInputStream())).readLine() }
                            val info =
                                NSDInfo(
                                    line,
                                    clientSocket.inetAddress.hostAddress,
                                    discoverFlag
                                )
                            it.onNext(info)
                        } catch (e: IOException) {
                            AntsLog.E("receive error $e")
                            // Catch close socket error
                            if (running.get()) {
                                // While still running this is a real failure: it ends the loop and
                                // the error consumer retries.
                                it.onError(e)
                                break
                            }
                        }
                    }
                } catch (e: Exception) {
                    AntsLog.E("read connect error$e")
                    // Setup failures after stop or release are dropped.
                    if (running.get()) {
                        it.onError(e)
                    }
                }
            }
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    Consumer<NSDInfo> {
                        view.onServiceFound(it)
                        AntsLog.E("service found by socket $it")
                    },
                    Consumer<Throwable> {
                        if (it is SocketConnectException) {
                            listenPort++
                        }
                        // Every error starts a new search, whose first step clears this same
                        // subscription.
                        search()
                    }
                )
        )
    }

    fun release() {
        running.set(false)
        disposables.clear()
        // After this the searcher cannot search again; stop is the call that allows a later
        // search.
        disposables.dispose()
        try {
            // Closing the listen socket ends the accept loop (its error is not reported then).
            serverSocket?.close()
            // Any failure here, such as no search having run yet, is logged and ignored.
            multicastSocket!!.leaveGroup(address)
            multicastSocket!!.close()
        } catch (e: Exception) {
            AntsLog.E("connect ondestroy error $e")
        }
    }

    fun stop() {
        // Unlike release, the subscription stays in the composite, so a later search can clear it
        // and start over.
        running.set(false)
        try {
            // Closing the listen socket ends the accept loop; the next search opens a new one.
            serverSocket?.close()
            serverSocket = null
            multicastSocket!!.leaveGroup(address)
            multicastSocket!!.close()
        } catch (e: Exception) {
            AntsLog.E("connect stop error $e")
        }
    }

    companion object {
        /** Where search sends its announcement instead of the multicast group; null: the group. */
        @JvmStatic
        var announcer: ((DatagramPacket) -> Unit)? = null
    }
}
