/*
 * Tests that goals, reminder notes and step alerts set in the app reach the simulated band, the
 * server and the local store. Most changes end in a dialog that asks whether to send them to the
 * band. confirm answers it, waits for the exchange and dismisses the result, so it belongs after
 * each change that opens that dialog. Band state is read from the Band fields. Server state comes
 * through server(), which chooses a POST or a GET by the path's prefix. One test silences the band
 * to check that nothing is stored before it acknowledges.
 */
package cn.selnorex.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URL;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import apps.utils.ConfigHelper;
import bandstub.Band;
import cn.selnorex.pedometer.activity.MainActivity;
import cn.selnorex.pedometer.model.RemindNotesData;
import cn.selnorex.pedometer.service.DBService;

@RunWith(RobolectricTestRunner.class)
public class GoalsTest {
    private final AppHost host = new AppHost();
    private final Band band = host.band;

    private String server(String path) throws Exception {
        String uid = (String) ConfigHelper.getCommonSharePref(host.app, "setting", "CURRENT_USERID_ITEM", 1);
        // Paths starting with get_ are posted with a userId form. Any other path gets the user id
        // appended and is read with a plain GET, as for the target query below.
        return path.startsWith("get_") ? BandSteps.post(path, "userId=" + uid)
                : new String(new URL("http://api.example/" + path + uid).openStream().readAllBytes());
    }

    /**
     * type picks the stored kind; in the assertions below, 2 comes back as an Integer and 4 as a
     * Boolean.
     */
    private Object pref(String key, int type) {
        return ConfigHelper.getSharePref(host.app, "setting", key, type);
    }

    /** Answers "send this to the band now?" with OK, lets the exchange run and closes its result. */
    private void confirm() {
        // Three simulated seconds cover the band exchange before the second OK closes its result.
        host.tap("OK").waitSeconds(3);
        host.tap("OK");
    }

    /** The band's reminders as "h:mm[type, weekdays]". */
    private String onBand() {
        StringBuilder sb = new StringBuilder();
        // Keys are minutes since midnight. For example, 465 prints as 465/60 = 7, then ":45" from
        // 465%60, then the value array, giving "7:45[0, 31]".
        for (Map.Entry<Integer, int[]> r : band.reminders.entrySet())
            sb.append(r.getKey() / 60).append(String.format(":%02d", r.getKey() % 60)).append(Arrays.toString(r.getValue()));
        return sb.toString();
    }

    @Test
    public void dailyGoalsGoToTheBandTheServerAndTheHomeScreen() throws Exception {
        BandSteps.bind(host).tap("tab_rb_c").tap("settings_goals");
        // Moving the step wheel two places from the bound band's 7000 ends at 9000. Calories go
        // from 350 to 500, and distance from 5000 to 7000 metres.
        host.tap("rl_step").drag("wheel_select", 2).tap("WheelSave");
        confirm();
        host.tap("rl_calories").drag("wheel_select", 3).tap("WheelSave");
        confirm();
        host.tap("rl_distance").drag("wheel_select", 2).tap("WheelSave");
        confirm();
        host.tap("rl_sleep").drag("wheel_select", -1).tap("WheelSave").waitSeconds(3); // to the server only
        host.tap("OK").tap("rl_minutes").drag("wheel_select", 2).back(); // sent with the next full sync
        host.tap("btn_right_bluetooth");
        confirm();
        assertEquals(9000, band.stepGoal);
        assertEquals(500, band.calorieGoal);
        assertEquals(7000, band.distanceGoal);
        // result, then steps, distance, calories, sleep, active minutes
        assertEquals("0 9000 7 500 7 60", server("api/sport-info/target/").replaceAll("\\D+", " ").trim());
        host.tap("Back").tap("tab_rb_a");
        assertEquals(host.screen(), "9000", host.text("tv_bar_goalval_steps"));
        assertEquals("7 km", host.text("tv_bar_goalval_distances"));
        assertEquals("500 kcal", host.text("tv_bar_goalval_calories"));
        // The sleep wheel moved one place down from the 8-hour default, so the home shows 7.
        assertEquals("7 hours", host.text("tv_bar_goalval_sleeps"));
    }

    @Test
    public void typedGoalsAreStoredAndTheFullSyncKeepsThemWithinTheWheels() throws Exception {
        BandSteps.bind(host).tap("tab_rb_c").tap("settings_goals");
        Object steps = pref("total_target_steps_key", 2);
        host.tap("btn_notes_edit").type("et_goal_bar_step_val", "").tap("btn_notes_edit_ok"); // an emptied field stores nothing
        assertEquals(steps, pref("total_target_steps_key", 2));
        host.tap("btn_notes_edit").type("et_goal_bar_step_val", "120000").tap("btn_notes_edit_ok");
        // The typed value is stored as is, above the wheel's range. Only the full sync below
        // limits it.
        assertEquals(120000, pref("total_target_steps_key", 2));
        host.tap("Back").tap("settings_goals").tap("btn_right_bluetooth");
        confirm();
        assertEquals(99999, band.stepGoal); // the wheel's last step, 100000, as the band takes it
    }

    @Test
    public void reminderNotesGoToTheBandAndTheServer() throws Exception {
        BandSteps.bind(host).tap("tab_rb_b").tap("btn_add").tap("spinner_remind_type").tap("Reminder type 3");
        host.type("timepicker_remind", "7:45").tap("checkbox_week_sat").tap("checkbox_week_sun").tap("btn_remind_save");
        confirm();
        assertEquals(host.screen(), "07:45", host.text("textview_remind_time"));
        assertEquals("7:45[0, 31]", onBand()); // type 3 is 00 on the band, Monday is bit 0
        // The server stores the weekdays as a seven-character string; five ones here match the
        // five low bits of the band's 31.
        assertTrue(server("get_remind_info"), server("get_remind_info").contains("\"repeat\":\"1111100\",\"time\":\"7:45\",\"type\":\"00000000\""));
        // The note is opened by its shown time, "07:45", then saved as 8:10. The band exchange
        // runs before OK closes the result.
        host.tap("btn_notes_edit").tap("07:45").type("timepicker_remind", "8:10").tap("btn_remind_save").waitSeconds(3);
        host.tap("OK");
        assertEquals(host.screen(), "8:10[0, 31]", onBand()); // the note left 7:45 on the band too
        // Switching the note off removes it from the band and sets status 0 on the server.
        // Switching it on again restores both.
        host.tap("togglebutton_remind");
        confirm();
        assertEquals("", onBand());
        assertTrue(server("get_remind_info").contains("\"status\":\"0\""));
        host.tap("togglebutton_remind");
        confirm();
        assertEquals("8:10[0, 31]", onBand());
        assertTrue(server("get_remind_info").contains("\"status\":\"1\""));
        host.tap("btn_notes_edit").tap("btn_remind_del");
        confirm();
        assertEquals("", onBand());
        assertTrue(server("get_remind_info").contains("\"data\":[]"));
        host.view("No reminders yet");
    }

    @Test
    public void aReminderNeedsATimeOfItsOwnAndTenAreTheMost() throws Exception {
        BandSteps.bind(host);
        // Nine stored notes plus the 9:30 note saved below make ten, the limit the later add hits.
        for (int i = 0; i < 9; i++) new DBService(host.app).saveRemindNotesData(new RemindNotesData(-1, 1, "", 9, i, "1111111", 0));
        host.tap("tab_rb_b").tap("btn_add").type("timepicker_remind", "9:05").tap("btn_remind_save");
        // 9:05 matches the time of a stored note, so the save is refused with this toast.
        assertEquals("A reminder is already set for this time.", ShadowToast.getTextOfLatestToast());
        host.type("timepicker_remind", "9:30").tap("btn_remind_save").tap("Cancel"); // the tenth, not sent
        host.tap("btn_add");
        assertTrue(host.screen(), host.top() instanceof MainActivity);
        assertEquals("No More than 10 reminders", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stepTargetsAreStoredOnlyOnceTheBandAcknowledges() throws Exception {
        BandSteps.bind(host).tap("tab_rb_b").tap("radiobutton_steps_remind");
        host.tap("textview_steps1").drag("wheel_select", 2).back().tap("togglebutton_time1");
        host.tap("textview_steps2").drag("wheel_select", 4).back().tap("togglebutton_time2");
        assertEquals("8000", host.text("textview_target_steps"));
        band.silent = true;
        // Twenty-one simulated seconds outlast the commit's wait for the silent band.
        host.tap("btn_steps_commit").waitSeconds(21);
        assertTrue(host.screen(), host.screen().contains("Setting failed"));
        // -1 shows that the wheel choice was not stored while the band stayed silent.
        assertEquals(-1, pref("steps_item1", 2));
        band.silent = false;
        host.tap("OK").tap("btn_steps_commit").waitSeconds(21); // past the timeout: the success stands
        // 3000 is 37 % of 8000, the second group ends at 100 %; the total 8000; groups 1 and 2 on
        assertEquals("[37, 0, 100, 0, 0, 0, 0, 0, 64, 31, 0, 0, 1, 1, 0, 0]", Arrays.toString(band.stepAlerts));
        assertEquals(4, pref("steps_item2", 2));
        // Type 4 returns the switch state as a Boolean.
        assertEquals(true, pref("current_togglebutton_time2", 4));
        assertTrue(host.screen(), !host.screen().contains("Setting failed"));
    }
}
