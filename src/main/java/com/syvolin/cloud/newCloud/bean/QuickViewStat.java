/*
 * Pairs a camera uid with the days on which it has cloud video; getDays returns the list exactly
 * as set, and null until setDays is called.
 */
package com.syvolin.cloud.newCloud.bean;

import androidx.annotation.Keep;

import java.util.List;

/**
 * The days with cloud video of one camera.
 */
@Keep
public class QuickViewStat {
    private String uid;
    private List<QuickViewDay> days;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setDays(List<QuickViewDay> days) {
        this.days = days;
    }

    public List<QuickViewDay> getDays() {
        return days;
    }
}
