package com.syvolin.base.event;

/**
 * Posted on the EventBus when a camera came into or left the signed-in user's device list
 * through sharing (a share accepted, a shared camera removed); the device list is fetched again.
 */
public class DeviceRefreshEvent {
}
