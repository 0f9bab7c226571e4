package com.syvolin.base.event;

/**
 * Posted when a device's picture (its last snapshot) changed. It carries no data.
 */
public class DevicePicEvent {
}
