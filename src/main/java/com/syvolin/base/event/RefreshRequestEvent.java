package com.syvolin.base.event;

/**
 * Posted on the EventBus when a list asks for the device list to be fetched again (pull to
 * refresh); a DeviceListEvent follows once it has been.
 */
public class RefreshRequestEvent {
}
