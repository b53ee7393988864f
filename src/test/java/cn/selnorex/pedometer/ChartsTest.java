/*
 * Tests the home dashboard and the steps, distance, calories and sleep history screens. Records
 * are uploaded straight to the server instead of coming from the band. The walked and slept
 * helpers post each record and also tally it in the walked and nights maps. That keeps the
 * expected values right when two of today, yesterday, this Monday and the 1st fall on the same
 * date. The history helper runs one scenario for three tiles, with functions that turn a step
 * count into the expected day text and chart label. Sleep tests also cover the night chart, the
 * report, sleep mode on the band and a night added by hand.
 */
package cn.selnorex.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.IntFunction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apps.utils.ConfigHelper;
import cn.selnorex.pedometer.activity.SleptActivity;
import cn.selnorex.pedometer.activity.StartSleepActivity;

@RunWith(RobolectricTestRunner.class)
public class ChartsTest {
    private final AppHost host = new AppHost();
    private final LocalDate today = LocalDate.now(), yesterday = today.minusDays(1);
    /**
     * today.with(MONDAY) gives this week's Monday, which is today itself on a Monday. first is the
     * 1st of the current month. Either may equal today or yesterday.
     */
    private final LocalDate monday = today.with(DayOfWeek.MONDAY), first = today.withDayOfMonth(1);
    /**
     * Running totals per date. merge adds instead of replacing, so a date uploaded twice expects
     * the sum, such as today when today is Monday.
     */
    private final Map<LocalDate, Integer> walked = new HashMap<>(), nights = new HashMap<>();

    private String user() {
        return (String) ConfigHelper.getCommonSharePref(host.app, "setting", "CURRENT_USERID_ITEM", 1);
    }

    /** Uploads an hour of walking as the app uploads the band's records: stamps are the local wall clock read as UTC. */
    private void walked(LocalDate day, int hour, int steps) throws Exception {
        // Distance and calories are derived with integer arithmetic, as steps*3/4 metres and
        // steps/20 kcal. For example, 1240 steps give 930 m and 62 kcal.
        walked.merge(day, steps, Integer::sum);
        BandSteps.post("http://cloud.example/api/comm/api/sportdataupload", "userId=" + user() + "&sportDatas={\"values\":[{\"startTime\":\""
                + day.atTime(hour, 0).toEpochSecond(ZoneOffset.UTC) + "\",\"steps\":\"" + steps + "\",\"dist\":\"" + steps * 3 / 4
                + "\",\"cal\":\"" + steps / 20 + "\"}]}");
    }

    /** Uploads a night that ends on the day at 06:30, as the app uploads one: 200 min light, 210 deep, 40 awake. */
    private void slept(LocalDate day) throws Exception {
        nights.merge(day, 1, Integer::sum);
        // The night starts at 23:00 on the previous day, in milliseconds. The last detail, at 450
        // minutes, puts its end at 06:30.
        long bed = day.minusDays(1).atTime(23, 0).toEpochSecond(ZoneOffset.UTC) * 1000;
        String details = "";
        // Each pair is minutes after bedtime and a status code. The entries are joined into a JSON
        // array, with a comma only between entries.
        for (int[] at : new int[][] {{0, 16}, {0, 3}, {20, 1}, {120, 0}, {330, 1}, {430, 2}, {450, 17}})
            details += (details.isEmpty() ? "" : ",") + "{\"startTime\":" + (bed + at[0] * 60000L) + ",\"status\":" + at[1] + "}";
        BandSteps.post("http://cloud.example/api/sleep/record/upload", "{\"personId\":\"" + user() + "\",\"deviceType\":\"L28\",\"startTime\":"
                + bed + ",\"endTime\":" + (bed + 450 * 60000L) + ",\"quality\":99,\"sleepDuration\":0,\"awakeDuration\":40,\"lightDuration\":200,"
                + "\"deepDuration\":210,\"totalDuration\":450,\"awakeCount\":1,\"details\":[" + details + "]}");
    }

    private static String twoPlaces(double d) {
        // Locale.US keeps a decimal point whatever the JVM locale, matching the labels compared
        // below.
        return String.format(Locale.US, "%.2f", d);
    }

    @Test
    public void homeShowsTheDayAgainstTheGoalsAndMovesThroughDays() throws Exception {
        BandSteps.bind(host);
        slept(today);
        walked(today, 10, 1240);
        walked(yesterday, 10, 5000);
        walked(yesterday.minusDays(1), 10, 2000);
        // Leaving the home tab and returning makes it read the server again, after the uploads
        // above.
        host.tap("tab_rb_b").tap("tab_rb_a"); // the home opens again and reads the server
        // 1240 steps show as 0.93 km and 62 kcal. The 200 light and 210 deep minutes make 410, and
        // 410/60 shows as 6.83 hours.
        String[][] shown = {{"tv_bar_real_steps", "1240 steps"}, {"tv_bar_real_distances", "0.93 km"}, {"tv_bar_real_calories", "62 kcal"},
                {"tv_bar_real_sleeps", "6.83 hours"}, {"tv_bar_goalval_steps", "7000"}, {"tv_bar_goalval_distances", "5 km"},
                {"tv_bar_goalval_calories", "350 kcal"}, {"tv_bar_goalval_sleeps", "8 hours"}};
        for (String[] s : shown) assertEquals(host.screen(), s[1], host.text(s[0]));
        // Two steps back reach two days ago: 2000 steps give 1500 m, shown as "1.5 km".
        host.tap("imagebutton_sub").tap("imagebutton_sub");
        assertEquals(host.screen(), "2000 steps", host.text("tv_bar_real_steps"));
        assertEquals("1.5 km", host.text("tv_bar_real_distances"));
        // One step forward is yesterday: 5000 steps give 3750 m and 250 kcal.
        host.tap("imagebutton_add");
        assertEquals(host.screen(), "5000 steps", host.text("tv_bar_real_steps"));
        assertEquals("3.75 km", host.text("tv_bar_real_distances"));
        assertEquals("250 kcal", host.text("tv_bar_real_calories"));
    }

    /** Opens a home tile: today and the day before in the day view, then the week and month charts' values of Monday and the 1st. */
    private void history(String tile, IntFunction<String> day, IntFunction<String> bar) throws Exception {
        BandSteps.bind(host);
        walked(today, 9, 3000);
        walked(yesterday, 10, 5000);
        walked(monday, 8, 2000);
        walked(first, 7, 4000);
        host.tap(tile);
        // walked.get returns merged totals, so on a Monday the day view expects 3000 + 2000 =
        // 5000.
        assertEquals(host.screen(), day.apply(walked.get(today)), host.text("common_day_tv_left01"));
        host.tap("imagebutton_sub");
        assertEquals(host.screen(), day.apply(walked.get(yesterday)), host.text("common_day_tv_left01"));
        host.tap("imagebutton_add").tap("tv_week");
        // The drawn text is searched for the Monday bar's label. The screen dump and drawn text
        // form the failure message.
        assertTrue(host.screen() + host.drawn(), host.drawn().contains(bar.apply(walked.get(monday))));
        host.tap("tv_months");
        assertTrue(host.screen() + host.drawn(), host.drawn().contains(bar.apply(walked.get(first))));
    }

    @Test
    public void stepsByDayWeekAndMonth() throws Exception {
        history("ll_steps", steps -> "" + steps, steps -> steps + " My daily steps");
    }

    @Test
    public void distanceByDayWeekAndMonth() throws Exception {
        // Distance uses 0.75 m a step, so 3000 steps become "2.25" and "2.25 km".
        history("ll_distances", steps -> twoPlaces(steps * 0.75 / 1000), steps -> twoPlaces(steps * 0.75 / 1000) + " km");
    }

    @Test
    public void caloriesByDayWeekAndMonth() throws Exception {
        // The day view divides by 20.0 and prints a double, so 3000 gives "150.0". The chart uses
        // integer division and shows "150 kcal".
        history("ll_calories", steps -> "" + steps / 20.0, steps -> steps / 20 + " kcal");
    }

    @Test
    public void sleepByDayDetailWeekAndMonth() throws Exception {
        BandSteps.bind(host);
        slept(today);
        slept(monday);
        slept(first);
        // n is 1 unless today is also this Monday or the 1st. In that case the same night was
        // uploaded two or three times, and every sleep total scales by n.
        int n = nights.get(today);
        host.tap("ll_sleeps");
        // For n = 1, 410 minutes split into 6 hours 50 minutes. The goal share is 410*100/480 =
        // 85.4, rounded to "85%" of the 8-hour goal.
        assertEquals(host.screen(), "" + 410 * n / 60, host.text("textview_slept_hours"));
        assertEquals("" + 410 * n % 60, host.text("textview_slept_mins"));
        assertEquals(Math.round(410 * n * 100 / 480.0) + "%", host.text("textview_sleep_goal"));
        assertEquals("23:00", host.text("sleep_bedtime"));
        assertEquals("06:30", host.text("sleep_wakeuptime"));
        host.tap("imagebutton_sub");
        // Yesterday has a night only when it is this Monday or the 1st, so this usually expects 0.
        assertEquals(host.screen(), "" + 410 * nights.getOrDefault(yesterday, 0) / 60, host.text("textview_slept_hours"));
        host.tap("imagebutton_add");
        ((ViewGroup) host.view("sleep_layout")).getChildAt(0).performClick(); // the night's chart
        // settle lets the activity started by the click come up before the top activity is
        // checked.
        host.settle();
        assertTrue(host.screen(), host.top() instanceof SleptActivity);
        // The night's chart is dated today, with the weekday name in the JVM's default locale.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd E").format(new Date()), host.text("textview_day"));
        host.back().tap("btn_sleep_report");
        String[][] shown = {{"textview_light_sleep_h", "" + 200 * n / 60}, {"textview_light_sleep_m", "" + 200 * n % 60},
                {"textview_deep_sleep_h", "" + 210 * n / 60}, {"textview_deep_sleep_m", "" + 210 * n % 60}, {"textview_awake_times", "" + n},
                {"textview_total_bed_time_h", "" + 410 * n / 60}, {"textview_total_bed_time_m", "" + 410 * n % 60}};
        for (String[] s : shown) assertEquals(host.screen(), s[1], host.text(s[0]));
        host.tap("tv_week");
        // The week chart labels Monday's sleep in hours with two places, for example 410/60 giving
        // "6.83 h".
        assertTrue(host.screen() + host.drawn(), host.drawn().contains(twoPlaces(410 * nights.get(monday) / 60.0) + " h"));
        host.tap("tv_months");
        assertTrue(host.screen() + host.drawn(), host.drawn().contains(twoPlaces(410 * nights.get(first) / 60.0) + " h"));
    }

    @Test
    public void sleepModeRunsOnTheBandUntilAwake() throws Exception {
        BandSteps.bind(host).tap("ll_sleeps").tap("btn_sleep_set").tap("sleepWheelStart");
        host.realWait(2.5);
        assertTrue(host.screen(), host.top() instanceof StartSleepActivity);
        assertEquals(host.screen(), "0", host.text("sleep_hour"));
        assertTrue(host.band.sleepingSince != 0);
        host.tap("I am awake");
        assertEquals(0, host.band.sleepingSince);
        assertTrue(host.screen(), !(host.top() instanceof StartSleepActivity));
    }

    @Test
    public void aSleepAddedByHandReachesTheServerAndTheSleepDay() throws Exception {
        BandSteps.bind(host).tap("ll_sleeps").tap("btn_sleep_set").tap("sleepWheelAdd");
        // The screen dump is taken right after saving, while the success toast is still part of
        // it.
        String saved = host.tap("tv_right").screen();
        assertTrue(saved, saved.contains("-- toast: Success."));
        host.tap("btn_left").tap("ll_sleeps");
        assertEquals(host.screen(), "8", host.text("textview_slept_hours"));
        assertEquals("57", host.text("textview_slept_mins"));
    }
}
