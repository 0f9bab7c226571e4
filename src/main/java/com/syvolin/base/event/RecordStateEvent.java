package com.syvolin.base.event;

/**
 * The timelapse recording state the camera last reported: its remaining lapse time in seconds
 * (0 when no timelapse runs).
 */
public class RecordStateEvent {
    public final int state;

    public RecordStateEvent(int state) {
        this.state = state;
    }
}
