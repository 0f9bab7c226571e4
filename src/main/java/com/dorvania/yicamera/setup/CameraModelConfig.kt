package com.dorvania.yicamera.setup

/**
 * The device list's name for the pairing state (DeviceListFragment clears isReconnect): the one
 * class pairing.CameraModelConfig.
 */
typealias CameraModelConfig = com.dorvania.yicamera.pairing.CameraModelConfig
