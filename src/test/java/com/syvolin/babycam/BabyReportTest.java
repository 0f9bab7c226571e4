/*
 * Opens BabyDiaryActivity on its report tab under Robolectric, signed in as the same user and baby
 * as BabyDiaryTest, after storing today's night and environment reports on the server. The tests
 * wait with idleUntil for the asynchronous loads, then read the summary texts, the spans that
 * BabyChartView shows and the time slots of BabyTemperatureView and BabyHumidityView. One test
 * calls BabyReportManager directly and checks the parameters of the request it sends. openReport
 * keeps the controller so that closeReport can destroy the screen after each test.
 */
package com.syvolin.babycam;

import static com.dorvania.yicamera.LocalCloudApplication.SERVER;
import static com.dorvania.yicamera.LocalCloudApplication.idleUntil;
import static com.dorvania.yicamera.LocalCloudApplication.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.syvolin.babycam.diary.BabyDiaryActivity;
import com.syvolin.babycam.report.EnvironmentReportData.TemperatureData;
import com.syvolin.babycam.util.DateUtil;
import com.syvolin.babycam.view.BabyChartView;
import com.syvolin.babycam.view.BabyHumidityView;
import com.syvolin.babycam.view.BabyTemperatureView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import standin.cloud.BabyDiaryArea;

/**
 * The baby's report of a night against the cloud stand-in: its summary, night chart and
 * environment charts, as the report tab shows them.
 */
@RunWith(RobolectricTestRunner.class)
public class BabyReportTest {
    /**
     * Same user and baby as BabyDiaryTest.
     */
    private static final String USER = BabyDiaryTest.USER;
    private static final long BABY = BabyDiaryTest.BABY;

    private BabyDiaryArea area;
    private long today;
    /**
     * Kept only so closeReport can destroy the screen; it stays null when a test never opens one.
     */
    private ActivityController<BabyDiaryActivity> report;

    @Before
    public void signedIn() throws Exception {
        SERVER.addAccount("ann@example.com", "pw", USER, "tok-1", "secret-1");
        signIn("ann@example.com", "pw");
        area = BabyDiaryArea.of(SERVER);
        area.setServiceStatus(USER, 1);
        // Today's start in milliseconds; the reports are stored under it, while the timestamps
        // inside them are in seconds.
        today = DateUtil.getTodayMilliSeconds(System.currentTimeMillis());
    }

    @Test
    public void aNightsReportLoadsWithItsActivityTemperatureAndHumidity() throws Exception {
        // night is today's start in seconds, so night + 7200 is two hours into the day.
        long night = today / 1000;
        // One active span of 3600 s, one rest of 1800 s, one cry of 60 s and no absences.
        area.setNightReport(BABY, today, new JSONObject()
                .put("actives", new JSONArray().put(new JSONObject().put("timestamp", night + 7200).put("activeTime", 3600).put("activeValue", 5)))
                .put("rests", new JSONArray().put(new JSONObject().put("timestamp", night + 10800).put("time", 1800)))
                .put("crys", new JSONArray().put(new JSONObject().put("timestamp", night + 4000).put("time", 60)))
                .put("aways", new JSONArray()));
        // Temperatures at 600 s and 1800 s after the start, and humidity only at 600 s.
        area.setEnvironmentReport(BABY, today, new JSONObject()
                .put("temperatureData", new JSONArray()
                        .put(new JSONObject().put("temperature", 24).put("timestamp", night + 600))
                        .put(new JSONObject().put("temperature", 22).put("timestamp", night + 1800)))
                .put("humidityData", new JSONArray().put(new JSONObject().put("humidity", 55).put("timestamp", night + 600))));

        BabyDiaryActivity activity = openReport();
        BabyTemperatureView temperature = activity.findViewById(R.id.temperatureGraph);
        // The night summary and the temperature graph come from separate requests, so the test
        // waits for both.
        idleUntil(() -> "1".equals(text(activity, R.id.babyCryTimes)) && !temperature.getTemperatureData().isEmpty());

        // 3600 s active and 1800 s resting: 1 h 30 min in bed, 1 h active, 30 min resting, one cry
        assertEquals("1", text(activity, R.id.timeInBedHours));
        // The minutes are a formatted string resource, so the expectation is built from the same
        // resource with 30.
        assertEquals(activity.getString(R.string.baby_report_time2, 30), text(activity, R.id.timeInBedMinutes));
        assertEquals("1", text(activity, R.id.activeHours));
        assertEquals("30", text(activity, R.id.restHours));
        assertEquals("1", text(activity, R.id.babyCryTimes));
        BabyChartView chart = activity.findViewById(R.id.nightReportChart);
        // Span list 0 holds the cry and list 3 the active span; second minus first gives each
        // span's length in seconds.
        Pair<Long, Long> cry = chart.getShownSpans(0).get(0);
        assertEquals(60, cry.second - cry.first);
        Pair<Long, Long> active = chart.getShownSpans(3).get(0);
        assertEquals(3600, active.second - active.first);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.environmentReport).getVisibility());

        // a slot every 300 s from the day's start: empty at 300 s, 24 at 600 s, three empty, 22 at 1800 s
        List<TemperatureData> slots = temperature.getTemperatureData();
        // Slot k sits at 300 × (k + 1) s: index 1 is 600 s, index 5 is 1800 s, and indices 2 to 4,
        // at 900, 1200 and 1500 s, have no reading.
        assertTrue(!slots.get(0).getExist());
        assertEquals(24, slots.get(1).getTemperature());
        assertTrue(slots.get(1).getExist());
        assertTrue(!slots.get(2).getExist() && !slots.get(4).getExist());
        assertEquals(22, slots.get(5).getTemperature());
        // Humidity uses the same slots, so its reading at 600 s is at index 1.
        assertEquals(55, ((BabyHumidityView) activity.findViewById(R.id.humidityGraph)).getHumidityData().get(1).getHumidity());
    }

    /** A day with temperatures and no humidity list shows both graphs (the humidity one threw). */
    @Test
    public void aDayWithTemperaturesOnlyShowsThem() throws Exception {
        // The report has only temperatureData, with no humidityData key at all.
        area.setEnvironmentReport(BABY, today, new JSONObject().put("temperatureData", new JSONArray()
                .put(new JSONObject().put("temperature", 24).put("timestamp", today / 1000 + 600))));
        BabyDiaryActivity activity = openReport();
        BabyTemperatureView temperature = activity.findViewById(R.id.temperatureGraph);
        idleUntil(() -> !temperature.getTemperatureData().isEmpty());

        assertEquals(24, temperature.getTemperatureData().get(1).getTemperature());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.environmentReport).getVisibility());
        // the humidity graph gets its day of empty slots
        BabyHumidityView humidity = activity.findViewById(R.id.humidityGraph);
        // The humidity list is filled with slots that hold no reading instead of being left empty.
        assertTrue(!humidity.getHumidityData().isEmpty() && !humidity.getHumidityData().get(0).getExist());
    }

    @Test
    public void aDayWithoutReportsShowsNoReport() throws Exception {
        BabyDiaryActivity activity = openReport();
        // the night and environment reports are asked for apart and may answer in either order
        idleUntil(() -> activity.findViewById(R.id.emptyEnvironmentReport).getVisibility() == View.VISIBLE
                && "0".equals(text(activity, R.id.babyCryTimes)));

        // With neither report, both empty views show, the environment report is hidden and the cry
        // count reads 0.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyNightReport).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.environmentReport).getVisibility());
        assertEquals("0", text(activity, R.id.babyCryTimes));
    }

    /** The baby's recordings are asked for within the period given. */
    @Test
    public void theRecordingsAreAskedForWithinThePeriodGiven() throws Exception {
        // The manager is called directly with start and end in seconds; test().awaitDone waits up
        // to five seconds for the request to finish.
        BabyReportManager.Companion.instance(USER, BABY, "CAM1").getRecordingList(1700000000, 1700086400)
                .test().awaitDone(5, TimeUnit.SECONDS);
        // Takes the first recording-list request; get() fails the test if there was none.
        Map<String, String> asked = SERVER.received().stream()
                .filter(r -> r.path.equals("/bs/v8/voice/recording/list")).findFirst().get().params;
        // Both bounds reach the server unchanged as decimal strings.
        assertEquals("1700000000", asked.get("startTime"));
        assertEquals("1700086400", asked.get("endTime"));
    }

    /** The report tab, as the controller opens it; it is destroyed after the test. */
    private BabyDiaryActivity openReport() {
        // baby_show_fragment selects the report tab.
        report = Robolectric.buildActivity(BabyDiaryActivity.class, new Intent()
                .putExtra("baby_id", BABY).putExtra("baby_show_fragment", BabyDiaryActivity.SHOW_REPORT));
        return report.setup().get();
    }

    @After
    public void closeReport() {
        // Tests that never opened the report leave report null.
        if (report != null) {
            report.pause().stop().destroy();
        }
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
