package com.dorvania.yicamera.config;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "p2p_resolution" section: the chance, in percent, that a relayed or TCP session lowers its
 * resolution inside a peak period (peakRate) and outside one (normalRate), and the peak periods of
 * the day. peakPeriods is never null after construction.
 */
public class DeviceState extends JsonBean {
    public int peakRate;
    public int normalRate;
    public List<PeakPeriod> peakPeriods;

    public DeviceState(JSONObject data) {
        super(data);
    }

    @Override
    protected void resetOnError() {
        super.resetOnError();
        // A missing section lands here: both rates stay 0 and there is no peak period.
        peakPeriods = new ArrayList<PeakPeriod>();
    }

    @Override
    protected void parse() throws JSONException {
        peakRate = json.optInt("peakRate", 0);
        normalRate = json.optInt("normalRate", 0);
        peakPeriods = new ArrayList<PeakPeriod>();
        JSONArray periods = json.optJSONArray("peakPeriods");
        if (periods != null) {
            for (int i = 0; i < periods.length(); i++) {
                JSONObject obj = periods.optJSONObject(i);
                peakPeriods.add(new PeakPeriod(obj.optString("startTime"), obj.optString("endTime")));
            }
        }
    }

    /**
     * One peak period, its ends as "HH:mm".
     */
    public static class PeakPeriod {
        private String startTime;
        private String endTime;

        public PeakPeriod(String startTime, String endTime) {
            this.startTime = startTime;
            this.endTime = endTime;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getEndTime() {
            return endTime;
        }
    }
}
