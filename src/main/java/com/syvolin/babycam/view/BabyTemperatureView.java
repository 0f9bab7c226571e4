/*
 * Feeds a day's temperature readings to EnvironmentLineView and picks the chart's range from the
 * unit passed with them. It keeps the copied list and the unit for its getters.
 */
package com.syvolin.babycam.view;

import android.content.Context;
import android.util.AttributeSet;

import com.syvolin.babycam.report.EnvironmentReportData.TemperatureData;

import java.util.ArrayList;
import java.util.List;

/**
 * The temperature chart of the report: a line through the readings of the day's slots, in the
 * unit given (1: Celsius, else Fahrenheit).
 */
public class BabyTemperatureView extends EnvironmentLineView {
    private List<TemperatureData> temperatureData = new ArrayList<>();
    private int unit = 1;

    public BabyTemperatureView(Context context) {
        this(context, null);
    }

    public BabyTemperatureView(Context context, AttributeSet attrs) {
        // Starts with the Celsius range; setTemperatureData sets the range again for each new
        // list.
        super(context, attrs, 0, 50);
    }

    public void setTemperatureData(List<TemperatureData> data, int unit) {
        this.unit = unit;
        temperatureData = new ArrayList<>(data);
        float[] values = new float[temperatureData.size()];
        boolean[] exist = new boolean[temperatureData.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = temperatureData.get(i).getTemperature();
            exist[i] = temperatureData.get(i).getExist();
        }
        // The range is set before setValues, whose invalidate redraws with the new bounds: 0–50
        // for unit 1 and 0–122 for any other unit. A reading of 61 is drawn at the top edge with
        // unit 1, but at half height (61/122) otherwise.
        setRange(0, unit == 1 ? 50 : 122);
        setValues(values, exist);
    }

    public List<TemperatureData> getTemperatureData() {
        return temperatureData;
    }

    public int getUnit() {
        return unit;
    }
}
