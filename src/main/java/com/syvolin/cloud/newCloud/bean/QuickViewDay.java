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

    public long getTs() {
        return ts;
    }
}
