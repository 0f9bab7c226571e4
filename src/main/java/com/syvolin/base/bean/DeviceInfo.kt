package com.syvolin.base.bean

/** The player module's name for a device of the host's list. */
typealias DeviceInfo = DeviceStatus
