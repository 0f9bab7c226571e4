package com.syvolin.devicefunction.widget;

/**
 * Told when the user starts turning a WheelView and when it has settled.
 */
public interface WheelScrollListener extends WheelView.OnWheelScrollListener {
}
