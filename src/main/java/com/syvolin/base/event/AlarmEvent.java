package com.syvolin.base.event;

/**
 * Posted when an alarm of a device arrives; the device list reloads its alert state. It carries
 * no data.
 */
public class AlarmEvent {
}
