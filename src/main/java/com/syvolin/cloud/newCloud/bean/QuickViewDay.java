package com.syvolin.cloud.newCloud.bean;

import androidx.annotation.Keep;

/**
 * A day on which a camera has cloud video, as the server lists it for a time window.
 */
@Keep
public class QuickViewDay {
    /**
     * Start of the day, in seconds, as the server reports it.
     */
    private long ts;
    /**
     * The first and last recorded moment of the day, in seconds.
     */
    private long start;
    private long end;

    public long getTs() {
        return ts;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    /**
     * The day (ts) written with format.
     */
    public String toDateString(java.text.SimpleDateFormat format) {
        return format.format(new java.util.Date(ts * 1000L));
    }
}
