// Stand-in for the TUTK IOTC P2P SDK (com.tutk.IOTC), which no registry serves: EventInfo, one event
// recorded on the camera's SD card, as an event list reply carries it.
package com.tutk.IOTC;

import java.util.Calendar;

public class EventInfo {
    /** When the event started. */
    public final Calendar sTimeDay;
    /** Length in seconds. */
    public final int length;

    public EventInfo(Calendar sTimeDay, int length) {
        this.sTimeDay = sTimeDay;
        this.length = length;
    }
}
