package com.dorvania.yicamera.activity.n10

/**
 * A gateway that answered the search: the line it sent on connecting back ("uid;port": its
 * serial number and the port of its session), its address and the search's flag.
 */
data class NSDInfo(val line: String, val ip: String, val flag: Int) {
    val uid: String
        get() = line.substringBefore(';')

    val port: Int
        get() = line.substringAfter(';').trim().toIntOrNull() ?: 0
}
