package com.syvolin.yiplayer

/** The cloud player's name for the player's view of a device. */
typealias CameraModel = DeviceInfoWrapper
