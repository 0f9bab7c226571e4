package com.dorvania.yicamera.activity.n10.core

/**
 * The search could not open its listen port; NsdSearcher tries the next port.
 */
class SocketConnectException : Exception()
