package com.syvolin.base.event;

/**
 * Posted on the EventBus when the signed-in user's device list (db.DeviceManager) has been
 * fetched again; the lists that show the devices rebuild from DeviceManager.
 */
public class DeviceListEvent {
}
