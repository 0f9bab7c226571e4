package com.dorvania.yicamera.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvania.yicamera.bean.DeviceStatistic;
import com.syvolin.base.BaseApplication;

/**
 * The viewing durations kept on this phone, one per statistic key.
 */
public class StatisticDao {
    private static final StatisticDao INSTANCE = new StatisticDao();

    public static StatisticDao getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return BaseApplication.getInstance().getSharedPreferences("device_statistics", Context.MODE_PRIVATE);
    }

    /** The duration stored under the statistic's key, 0 when none is. */
    public double getDuration(DeviceStatistic statistic) {
        return Double.longBitsToDouble(prefs().getLong(statistic.key, Double.doubleToLongBits(0)));
    }

    public void save(DeviceStatistic statistic) {
        prefs().edit().putLong(statistic.key, Double.doubleToLongBits(statistic.duration)).apply();
    }
}
