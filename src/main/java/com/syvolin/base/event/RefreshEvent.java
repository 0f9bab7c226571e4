package com.syvolin.base.event;

/**
 * Asks the device list to redraw from what it holds. It carries no data.
 */
public class RefreshEvent {
}
