// TEMP shared: stands in for part-image's com.syvolin.base.prefs.TimeUtils (only what the baby
// controller calls) until that part is merged; the lead drops this file at merge.
package com.syvolin.base.prefs;

import java.util.Calendar;

public class TimeUtils {
    public static long getTodayStartTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
