package com.syvolin.base.event;

/**
 * Posted by the player when always-on monitoring cannot run as set (no charger, no all-day
 * cloud): show tells the scene screen whether to show its warning icon.
 */
public class MonitoringExceptionEvent {
    private final boolean show;

    public MonitoringExceptionEvent(boolean show) {
        this.show = show;
    }

    public boolean isShow() {
        return show;
    }
}
