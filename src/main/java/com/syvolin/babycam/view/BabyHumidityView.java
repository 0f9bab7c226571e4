/*
 * Feeds a day's humidity readings to EnvironmentLineView on a fixed 0–100 range, and keeps a copy
 * of the list it was given for getHumidityData.
 */
package com.syvolin.babycam.view;

import android.content.Context;
import android.util.AttributeSet;

import com.syvolin.babycam.report.EnvironmentReportData.HumidityData;

import java.util.ArrayList;
import java.util.List;

/**
 * The humidity chart of the report: a line through the readings of the day's slots (in %).
 */
public class BabyHumidityView extends EnvironmentLineView {
    private List<HumidityData> humidityData = new ArrayList<>();

    public BabyHumidityView(Context context) {
        this(context, null);
    }

    public BabyHumidityView(Context context, AttributeSet attrs) {
        // Humidity is a percentage, so the range never changes, and EnvironmentLineView draws
        // readings beyond it at the edge.
        super(context, attrs, 0, 100);
    }

    /**
     * Copies data first, so later changes to the caller's list change neither the chart nor
     * getHumidityData. The exist flags are passed along so that slots filled in without a reading
     * break the line.
     */
    public void setHumidityData(List<HumidityData> data) {
        humidityData = new ArrayList<>(data);
        float[] values = new float[humidityData.size()];
        boolean[] exist = new boolean[humidityData.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = humidityData.get(i).getHumidity();
            exist[i] = humidityData.get(i).getExist();
        }
        setValues(values, exist);
    }

    public List<HumidityData> getHumidityData() {
        return humidityData;
    }
}
