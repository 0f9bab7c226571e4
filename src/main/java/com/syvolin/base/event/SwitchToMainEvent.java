package com.syvolin.base.event;

/**
 * Asks the screens of a pairing flow to close, so that the main screen shows. It carries no data.
 */
public class SwitchToMainEvent {
}
