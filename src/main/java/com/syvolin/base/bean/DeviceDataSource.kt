package com.syvolin.base.bean

/** The player module's name for the host's device list. */
typealias DeviceDataSource = DeviceManager
