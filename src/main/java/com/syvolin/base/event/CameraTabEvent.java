package com.syvolin.base.event;

/**
 * Posted to bring the main screen to its camera tab. It carries no data.
 */
public class CameraTabEvent {
}
