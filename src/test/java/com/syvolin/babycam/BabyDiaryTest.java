/*
 * Drives the baby diary screens under Robolectric against the local SERVER, after signing in a
 * user whose diary holds two entries: one a minute into today and one a minute into yesterday.
 * Each test opens BabyDiaryActivity or BabyDiaryInfoActivity through open, which records the
 * controller so that closeScreens can destroy it. The test then waits with idleUntil for the
 * asynchronous loads and checks both the rows shown and what the server stored or received. rows
 * and texts flatten a list into the visible texts of its adapter's views, in order, so assertions
 * can compare the positions of descriptions and day headers.
 */
package com.syvolin.babycam;

import static com.dorvania.yicamera.LocalCloudApplication.SERVER;
import static com.dorvania.yicamera.LocalCloudApplication.idleUntil;
import static com.dorvania.yicamera.LocalCloudApplication.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syvolin.babycam.diary.BabyDiary;
import com.syvolin.babycam.diary.BabyDiaryActivity;
import com.syvolin.babycam.util.DateUtil;
import com.syvolin.base.ui.SimpleDialogFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import standin.cloud.BabyDiaryArea;

/**
 * The baby diary against the cloud stand-in: its calendar and entries load, an entry's text is
 * edited and an entry deleted, as the diary screens do it.
 */
@RunWith(RobolectricTestRunner.class)
public class BabyDiaryTest {
    /**
     * USER and BABY are shared with BabyReportTest; DAY is one day in milliseconds, 86 400 000.
     */
    static final String USER = "10001";
    static final long BABY = 7;
    static final long DAY = 24 * 3600 * 1000L;

    /**
     * The server's diary store for this user, filled before each test and read back to check edits
     * and deletions.
     */
    private BabyDiaryArea area;
    /**
     * Every controller that open made, so closeScreens can tear each one down.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * Start of the current day in milliseconds, as DateUtil computes it; every entry time is an
     * offset from it.
     */
    private long today;

    @Before
    public void signedInWithTwoDaysOfDiary() throws Exception {
        SERVER.addAccount("ann@example.com", "pw", USER, "tok-1", "secret-1");
        signIn("ann@example.com", "pw");
        area = BabyDiaryArea.of(SERVER);
        // The user's service status is set to 1 before any screen asks for it.
        area.setServiceStatus(USER, 1);
        today = DateUtil.getTodayMilliSeconds(System.currentTimeMillis());
        // Entry 11 lies 60 000 ms, one minute, after today's start and entry 12 one minute after
        // yesterday's start, so the two fall on different calendar days.
        area.addDiary(USER, BABY, new JSONObject().put("id", 11).put("description", "first bath")
                .put("imageUrl", SERVER.url() + "diary/11.jpg").put("createTime", today + 60_000));
        area.addDiary(USER, BABY, new JSONObject().put("id", 12).put("description", "asleep at last")
                .put("imageUrl", SERVER.url() + "diary/12.jpg").put("createTime", today - DAY + 60_000));
    }

    @Test
    public void theDiaryShowsTheCalendarDaysAndTheEntriesFromTheServerAndThoseOfAPickedDay() throws Exception {
        Intent intent = new Intent().putExtra("baby_id", BABY);
        BabyDiaryActivity activity = open(Robolectric.buildActivity(BabyDiaryActivity.class, intent));
        ListView list = activity.findViewById(R.id.rvBabyDiary);

        // the entries and the calendar's days are two loads
        idleUntil(() -> rows(list).contains("asleep at last") && activity.getCalendarDays().size() == 2);

        // Expected order: today's entry, then yesterday's date header directly after it, then
        // yesterday's entry; newer entries come first and yesterday's header sits between the two.
        List<String> rows = rows(list);
        // The header is the date formatted in the default time zone, so the expectation uses the
        // same formatter and zone.
        String yesterday = DateUtil.formatToYearMonthDay(today - DAY, TimeZone.getDefault());
        assertEquals(rows.indexOf("first bath") + 1, rows.indexOf(yesterday));
        assertTrue(rows.toString(), rows.indexOf(yesterday) < rows.indexOf("asleep at last"));
        // The calendar has one element per day with entries: get(0) is yesterday's date and get(1)
        // counts the one entry of the other day.
        assertEquals(2, activity.getCalendarDays().size());
        assertEquals(today - DAY, activity.getCalendarDays().get(0).getDate());
        assertEquals(1, activity.getCalendarDays().get(1).getCount());

        // Picking yesterday reloads the list from that day's start, so today's entry drops out;
        // its disappearing is the sign that the reload has arrived.
        activity.selectDay(today - DAY);
        idleUntil(() -> !rows(list).contains("first bath"));

        assertEquals(yesterday, rows(list).get(0));
        assertTrue(rows(list).contains("asleep at last"));
        // The reload must have gone to the list endpoint with startTime equal to yesterday's start
        // in milliseconds.
        assertTrue(SERVER.received().stream().anyMatch(r -> r.path.equals("/bs/v8/diary/list")
                && String.valueOf(today - DAY).equals(r.params.get("startTime"))));
    }

    @Test
    public void scrollingToTheEndOfAFullPageLoadsTheNextOne() throws Exception {
        // 24 more entries, each two minutes plus i seconds into today, make 26 in all, more than
        // one page; moment 23 is the newest.
        for (int i = 0; i < 24; i++) {
            area.addDiary(USER, BABY, new JSONObject().put("id", 100 + i).put("description", "moment " + i)
                    .put("imageUrl", SERVER.url() + "diary/11.jpg").put("createTime", today + 120_000 + i * 1000));
        }
        BabyDiaryActivity activity = open(Robolectric.buildActivity(BabyDiaryActivity.class, new Intent().putExtra("baby_id", BABY)));
        ListView list = activity.findViewById(R.id.rvBabyDiary);
        // The first page must be shown before scrolling, so the selection below has rows to jump
        // to.
        idleUntil(() -> rows(list).contains("moment 23"));

        // the first page holds the 20 newest; the last rows shown ask for the rest
        idleUntil(() -> {
            // Selecting the last row on every round keeps scrolling as pages arrive, until the
            // oldest added entry shows.
            list.setSelection(list.getCount() - 1);
            return rows(list).contains("moment 0");
        });
        // Yesterday's entry is older than all 24 added ones, so it shows that a later page came in
        // too.
        assertTrue(rows(list).contains("asleep at last"));
        // At least one list request must carry a nextId other than "-1".
        assertTrue(SERVER.received().stream().anyMatch(r -> r.path.equals("/bs/v8/diary/list")
                && !"-1".equals(r.params.get("nextId"))));
    }

    @Test
    public void anEntrysTextIsEditedOnTheServer() throws Exception {
        // infoIntent(true) opens entry 11 with its text editor shown.
        BabyDiaryInfoActivity activity = open(Robolectric.buildActivity(BabyDiaryInfoActivity.class, infoIntent(true)));

        ((EditText) activity.findViewById(R.id.etDiaryDesc)).setText("  first bath, all smiles ");
        // The text typed has two leading spaces and one trailing space; the server and the shown
        // text both get it trimmed.
        activity.getMenu(R.id.save).performClick();
        // The editor hides once the save has succeeded, which is the moment to check the results.
        idleUntil(() -> activity.findViewById(R.id.etDiaryDesc).getVisibility() == View.GONE);

        assertEquals("first bath, all smiles", area.diaries(USER, BABY).get(0).getString("description"));
        assertEquals("first bath, all smiles", ((TextView) activity.findViewById(R.id.tvDiaryDesc)).getText().toString());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void anEntryIsDeletedAfterTheDialogIsConfirmed() throws Exception {
        BabyDiaryInfoActivity activity = open(Robolectric.buildActivity(BabyDiaryInfoActivity.class, infoIntent(false)));

        // Delete asks first; the dialog's left button confirms it here.
        activity.findViewById(R.id.ivDiaryDelete).performClick();
        SimpleDialogFragment dialog = (SimpleDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("SimpleDialogFragment");
        dialog.getDialog().findViewById(com.syvolin.base.R.id.btnAntsDialogLeft).performClick();
        // The screen finishes after the deletion, and then the server must hold only entry 12.
        idleUntil(activity::isFinishing);

        assertTrue(activity.isFinishing());
        assertEquals(1, area.diaries(USER, BABY).size());
        assertEquals(12, area.diaries(USER, BABY).get(0).getLong("id"));
    }

    @Test
    public void aRequestNotSignedByTheUserIsRefusedAndTheEditorStaysOpen() throws Exception {
        // The server renews the secret while the app still signs with secret-1, so the server
        // refuses the edit.
        SERVER.renewTokenSecret(USER, "another-secret");
        BabyDiaryInfoActivity activity = open(Robolectric.buildActivity(BabyDiaryInfoActivity.class, infoIntent(true)));

        ((EditText) activity.findViewById(R.id.etDiaryDesc)).setText("changed");
        activity.getMenu(R.id.save).performClick();
        // The first wait lasts until the edit request reaches the server; idleUntil then runs its
        // condition 31 times, so the refusal has time to be handled before the checks.
        idleUntil(() -> SERVER.received().stream().anyMatch(r -> r.path.equals("/bs/v8/diary/edit")));
        // A one-element array, because a lambda cannot change a local int.
        int[] rounds = {0};
        idleUntil(() -> ++rounds[0] > 30);

        // The server's text is unchanged and the editor stays visible, unlike the hidden editor
        // after a successful save.
        assertEquals("first bath", area.diaries(USER, BABY).get(0).getString("description"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.etDiaryDesc).getVisibility());
    }

    /** As the diary list opens an entry: the entry, the baby, the zone, and for its text editor the edit flag. */
    private Intent infoIntent(boolean edit) throws Exception {
        // The entry copies entry 11 as stored before the test: same id, text, image and time.
        BabyDiary diary = new BabyDiary();
        diary.setId(11);
        diary.setBabyId(BABY);
        diary.setDescription("first bath");
        diary.setImageUrl(SERVER.url() + "diary/11.jpg");
        diary.setCreateTime(today + 60_000);
        Intent intent = new Intent().putExtra("baby_diary_info", diary).putExtra("baby_id", BABY)
                .putExtra("device_timezone_id", TimeZone.getDefault().getID());
        // Only with this flag does the screen open its text editor; the delete test leaves it off.
        if (edit) {
            intent.putExtra("baby_diary_info_edit", true);
        }
        return intent;
    }

    /** Sets the activity up; it is destroyed after the test. */
    <T extends Activity> T open(ActivityController<T> controller) {
        // The controller is added before setup, so a screen that fails during setup is still in
        // the list.
        opened.add(controller);
        return controller.setup().get();
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> controller : opened) {
            // Pause, stop and destroy run in lifecycle order from the resumed state that setup
            // leaves.
            controller.pause().stop().destroy();
        }
    }

    /** The texts of the list's rows, in order, as its adapter makes them. */
    static List<String> rows(ListView list) {
        List<String> texts = new ArrayList<>();
        // getView with a null convertView builds a fresh view for each row, so every row is read,
        // not only those laid out on screen.
        for (int row = 0; row < list.getAdapter().getCount(); row++) {
            texts.addAll(texts(list.getAdapter().getView(row, null, list)));
        }
        return texts;
    }

    /**
     * Walks the tree depth first: a view's own text comes before the texts of its children.
     */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden or gone view adds nothing, and neither do its children.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
