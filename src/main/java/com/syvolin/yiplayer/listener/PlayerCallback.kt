package com.syvolin.yiplayer.listener

/**
 * A screen that wants to hear of the host's player events; registered through
 * CameraInterface.registerListener.
 */
interface PlayerCallback
