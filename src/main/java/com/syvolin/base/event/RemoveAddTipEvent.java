package com.syvolin.base.event;

/**
 * Posted when the device list changed so that the main screen looks again at its add-device tip.
 * It carries no data.
 */
public class RemoveAddTipEvent {
}
