package com.syvolin.base.event;

/**
 * Asks the device list to load again from the cloud. It carries no data.
 */
public class RefreshEvent2 {
}
