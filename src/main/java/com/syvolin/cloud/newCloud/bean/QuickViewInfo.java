package com.syvolin.cloud.newCloud.bean;

import androidx.annotation.Keep;

import java.util.List;

/**
 * Days with cloud video per camera. code is the result code, 20000 when stats were filled in.
 */
@Keep
public class QuickViewInfo {
    private int code;
    private List<QuickViewStat> stats;

    public void setCode(int code) {
        this.code = code;
    }

    public void setStats(List<QuickViewStat> stats) {
        this.stats = stats;
    }

    /**
     * Null until set, so an empty reply has no stats.
     */
    public List<QuickViewStat> getStats() {
        return stats;
    }
}
