/*
 * Robolectric tests that drive the app through an AppHost against a simulated band, covering
 * pairing, refusal, timeout, unbinding, factory reset and step syncing. Each test builds a fresh
 * AppHost. Its band field is the simulated device that the assertions read back. Most tests start
 * with BandSteps.bind, so the app holds an account with the band bound. Results are checked in
 * four places: the band's fields, the app's "setting" preferences, the server's get_devices reply
 * and the text on screen.
 */
package cn.selnorex.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import apps.utils.ConfigHelper;
import bandstub.Band;
import cn.selnorex.pedometer.model.SleepData;
import cn.selnorex.pedometer.model.SportsData;
import cn.selnorex.pedometer.service.DBService;
import cn.selnorex.pedometer.service.DBService2;

@RunWith(RobolectricTestRunner.class)
public class BandTest {
    private final AppHost host = new AppHost();
    private final Band band = host.band;

    private String pref(String key) {
        // Type code 1 makes ConfigHelper return a String. The failure tests expect "" here, not
        // null.
        return (String) ConfigHelper.getSharePref(host.app, "setting", key, 1);
    }

    private String devicesOnServer() throws Exception {
        // The user id comes from the common preferences, so the query follows whichever account is
        // logged in.
        return BandSteps.post("get_devices", "userId=" + ConfigHelper.getCommonSharePref(host.app, "setting", "CURRENT_USERID_ITEM", 1));
    }

    private int stepsStoredToday() {
        // Reads the local database's summary for the current calendar day, so steps count only
        // once a sync has stored them.
        return new DBService2(host.app).getSportsEveryDate(Calendar.getInstance()).date_steps;
    }

    @Test
    public void bindConfiguresTheBandAndRecordsIt() throws Exception {
        BandSteps.bind(host);
        assertEquals(band.address, pref("MAC_KEY"));
        assertEquals(band.serial, pref("CURRENT_BIND_ID_ITEM"));
        assertTrue(devicesOnServer().contains(band.serial));
        assertEquals(182, band.heightCm);
        assertEquals(7700, band.weight);
        assertEquals(7000, band.stepGoal);
        assertEquals(350, band.calorieGoal);
        assertEquals(5000, band.distanceGoal);
        // The band's clock offset must equal the zone's current offset in milliseconds, within
        // 5000 ms. For example, a zone one hour ahead of UTC expects 3600000.
        assertEquals(TimeZone.getDefault().getOffset(System.currentTimeMillis()), band.clockOffset, 5000);
    }

    @Test
    public void aBandBoundToAnotherAccountIsRefused() throws Exception {
        String other = Journeys.registerElsewhere(Journeys.newMail(), "secret1");
        // Binding the serial to another userId on the server first means the app's own bind meets
        // an existing owner.
        BandSteps.post("device_bind", "userId=" + other + "&watchId=" + band.serial + "&watchType=L28");
        BandSteps.pickBand(host);
        assertTrue(host.screen(), host.screen().contains("already bound to another account"));
        // An empty MAC_KEY shows that the refused band was never stored for this user.
        assertEquals("", pref("MAC_KEY"));
    }

    @Test
    public void aBandThatNeverAnswersEndsTheBindInFailure() throws Exception {
        band.silent = true;
        // Sixty simulated seconds let the bind wait end with no reply from the silent band.
        BandSteps.pickBand(host).waitSeconds(60);
        assertEquals(host.screen(), "Setup failed", host.text("tv_tip"));
        assertEquals("", pref("MAC_KEY"));
    }

    @Test
    public void unbindClearsTheServerBindingAndTheStoredBand() throws Exception {
        BandSteps.bind(host).tap("tab_rb_c").tap("settings_device").tap("bt_remove").tap("OK");
        assertTrue(host.screen(), host.screen().contains("Success."));
        assertEquals("", pref("MAC_KEY"));
        assertEquals("", pref("CURRENT_BIND_ID_ITEM"));
        assertFalse(devicesOnServer().contains(band.serial));
    }

    @Test
    public void resetFromTheSettingsListReturnsTheBandToFactorySettings() throws Exception {
        BandSteps.bind(host).tap("tab_rb_c").tap("settings_reset").tap("bt_rest").tap("OK");
        // The reset exchange needs two more simulated seconds before the success message appears.
        host.waitSeconds(2);
        assertTrue(host.screen(), host.screen().contains("Success."));
        assertEquals(0, band.stepGoal);
    }

    /** Syncs by hand, then opens the home again: it reads the day from the server. */
    private void syncAndReload() throws Exception {
        // Seven simulated seconds let the manual sync finish before the home tab is left and
        // reopened.
        host.tap("btn_right_bluetooth").waitSeconds(7);
        host.tap("tab_rb_c").tap("tab_rb_a");
    }

    @Test
    public void syncByHandBringsTheBandsRecordsToTheServerOnce() throws Exception {
        BandSteps.bind(host);
        band.walk(1234);
        syncAndReload();
        assertEquals(host.screen(), "1234 steps", host.text("tv_bar_real_steps"));
        assertEquals(1234, stepsStoredToday());
        band.walk(1000);
        syncAndReload();
        // The second sync adds only the new walk: 1234 + 1000 = 2234. Counting the first walk
        // again would have shown 3468.
        assertEquals(host.screen(), "2234 steps", host.text("tv_bar_real_steps"));
        host.tap("ll_steps");
        assertEquals(host.screen(), "2234", host.text("common_day_tv_left01"));
    }

    @Test
    public void backgroundSyncReadsTheBandAndUploads() throws Exception {
        BandSteps.bind(host);
        band.walk(800);
        // This 500-step record is what the home tab shows at the end, while the band's 800 steps
        // go into today's stored summary.
        new DBService(host.app).saveSportsData(new SportsData(1, band.now(), 500, 0, 25)); // a record still to upload
        new DBService(host.app).saveSleepData(new SleepData(16, band.now() * 1000)); // a night that has not ended yet
        host.tap("tab_rb_c").tap("checkbox_always_on");
        host.realWait(25); // MyPushMsgService's own timer starts the sync about 21 s after the main screen opened
        // The background sync runs on MyPushMsgService's real timer, so only the real wait above
        // lets it store these 800 steps.
        assertEquals(800, stepsStoredToday());
        assertEquals(16, new DBService(host.app).getSleepDataList().get(0).sleep_type); // kept until its end mark comes
        // the band's first ack is its answer and brings no second order: one summary, one upload
        assertEquals(1, ShadowLog.getLogsForTag("SynBlueToothDataService").stream()
                .filter(l -> l.msg.equals("start Upload db service")).count());
        host.tap("tab_rb_a");
        assertEquals(host.screen(), "500 steps", host.text("tv_bar_real_steps"));
    }
}
