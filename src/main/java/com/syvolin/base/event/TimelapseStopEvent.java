package com.syvolin.base.event;

/**
 * A camera's timelapse has ended (stopped by the user or run out).
 */
public class TimelapseStopEvent {
}
