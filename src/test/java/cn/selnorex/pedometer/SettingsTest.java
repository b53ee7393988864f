/*
 * Tests the settings list and its screens: profile, password, time format, advanced options,
 * notifications, country and help. Each change is checked where it lands: in the band's fields, in
 * the raw "setting" preferences, in server replies or on screen. Many changes pass through the
 * yes-and-success dialog pair handled by send and closeSuccess. open binds a band to a new account
 * before reaching the entry, so those tests start logged in with a band. Two tests change shared
 * state, the JVM's default locale and the stored preferences, and either restore or rebuild it.
 */
package cn.selnorex.pedometer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.widget.CompoundButton;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import apps.utils.ConfigHelper;
import bandstub.Band;
import cn.selnorex.pedometer.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final AppHost host = new AppHost();
    private final Band band = host.band;

    private Object pref(String key) {
        // getAll returns the stored objects, so values compare by their type (Integer, Boolean or
        // String), and a key never written reads as null.
        return host.app.getSharedPreferences("setting", 0).getAll().get(key);
    }

    private String server(String path, String form) throws Exception {
        // form is appended right after the user id, so a non-empty form must start with "&".
        return BandSteps.post(path, "userId=" + ConfigHelper.getCommonSharePref(host.app, "setting", "CURRENT_USERID_ITEM", 1) + form);
    }

    /** A new account with a bound band, on one entry of the settings list. */
    private AppHost open(String entry) throws Exception {
        return BandSteps.bind(host).tap("tab_rb_c").tap(entry);
    }

    /** Says yes to "send this to the band?" and expects success. */
    private void send() {
        // button1 is the dialog's positive button; the success text is then read from its message
        // view.
        host.tap("button1");
        assertEquals(host.screen(), "Success.", host.text("message"));
        closeSuccess();
    }

    private void closeSuccess() {
        while (host.screen().contains("message: Success.")) host.tap("button1");
    }

    /** Logs out from the settings list and back in. */
    private void logInAgain(String mail, String password) {
        host.tap("settings_logout").tap("btn_login");
        host.type("login_email", mail);
        host.type("login_password", password);
        host.tap("btn_login");
    }

    @Test
    public void theListOpensEachScreenAndEachBackReturnsToIt() throws Exception {
        BandSteps.bind(host).tap("tab_rb_c");
        // Each row holds the list entry, a view only its screen has, and that screen's own back
        // control, which differs from screen to screen.
        String[][] screens = {{"settings_profile", "edittext_name", "Back"}, {"settings_goals", "goal_bar_step_val", "Back"},
                {"settings_time_format", "layout_timeformat_12", "btn_left2"}, {"settings_advanced", "layout_pushset", "btn_left1"},
                {"settings_notifications", "noti_call_btn", "btn_left1"}, {"settings_help", "tv_Deivice_SN", "btn_left"},
                {"settings_about", "layout_about_us", "btn_left"}, {"settings_device", "bt_remove", "Back"}, {"settings_reset", "bt_rest", "Back"}};
        for (String[] s : screens) {
            host.tap(s[0]).view(s[1]);
            host.tap(s[2]);
            // Every back must land on MainActivity with the Settings title showing.
            assertTrue(s[0] + "\n" + host.screen(), host.top() instanceof MainActivity && host.text("title").equals("Settings"));
        }
    }

    @Test
    public void profileGoesToTheServerTheStoreAndWithANewUnitToTheBand() throws Exception {
        open("settings_profile").type("edittext_name", "Robin");
        host.tap("layout_gender").wheel(0, 1).tap("WheelSave");
        host.tap("layout_birthdate");
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(1985, 4, 20);
        host.tap("button1");
        // 5 ft 6 in is 66 inches, and 66 × 2.54 = 167.64, which reaches the band as 167 cm.
        host.tap("layout_height").wheel(2, 0).wheel(0, 2).wheel(1, 6).tap("HeightWheelSave"); // 5'6" and so pounds too
        // 150.0 lbs is 68.04 kg, so band.weight reads 6804, like 7700 for 77 kg.
        host.tap("layout_weight").wheel(0, 80).wheel(1, 0).tap("WeightWheelSave"); // 150.0 lbs, 68.04 kg
        host.tap("tv_save");
        assertEquals(host.screen(), "Changed successfully.", host.text("message"));
        assertArrayEquals(new int[] {1, 1985, 5, 20, 167, 6804}, new int[] {band.sex, band.birthYear, band.birthMonth, band.birthDay, band.heightCm, band.weight});
        assertEquals(3, band.format & 3); // 12 hours as nothing was chosen yet, and imperial units
        assertEquals("Robin", pref("CURRENT_NAME_ITEM"));
        assertEquals("0", pref("heightunit"));
        assertEquals("150.0", pref("info_weight"));
        // Logging in again returns the account as the server holds it, with height and weight in
        // the imperial values entered.
        String user = BandSteps.post("login", "account=" + pref("login_username_key") + "&password=secret1");
        for (String field : new String[] {"\"userName\":\"Robin\"", "\"gender\":\"1\"", "\"birthDate\":\"1985-05-20\"", "\"height\":\"66\"", "\"weight\":\"150.0\""})
            assertTrue(user, user.contains(field));
    }

    @Test
    public void unitsChangedOnTheHeightWheelAloneReachTheBandWithTheShownWeightInAnyLocale() throws Exception {
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY); // a phone that writes a decimal comma
        try {
            open("settings_profile").tap("layout_height").wheel(2, 0).tap("HeightWheelSave"); // feet and inches, so 169.76 lbs
            host.tap("tv_save");
            assertEquals(host.screen(), "Changed successfully.", host.text("message"));
            // The 77 kg shown as 169.76 lbs with a decimal comma must still reach the band as
            // 7700.
            assertEquals(7700, band.weight);
            host.tap("button1").tap("layout_weight").wheel(0, 80).wheel(1, 0).tap("WeightWheelSave"); // 150.0 lbs
            host.tap("layout_height").wheel(2, 1).tap("HeightWheelSave"); // back to centimetres, so 68.0 kg shown
            host.tap("tv_save");
            assertEquals(host.screen(), "Changed successfully.", host.text("message"));
            // 150.0 lbs shows as 68.0 kg after switching back to centimetres, so the band gets
            // 6800 rather than the 6804 of the exact conversion.
            assertEquals(6800, band.weight);
        } finally {
            // The default locale is JVM-wide, so it is restored for later tests even when an
            // assertion fails.
            Locale.setDefault(before);
        }
    }

    @Test
    public void passwordChangeRefusesAWrongOldPasswordAndTheNewOneLogsIn() throws Exception {
        open("settings_profile").tap("modify_password");
        host.type("oldpassword", "wrong12");
        host.type("newpassword", "newpass1");
        host.type("repeatedpassword", "newpass1");
        host.tap("btn_modify_pwd");
        assertEquals(host.screen(), "The old password is incorrect.", host.text("message"));
        // button1 closes the error, and only the old password is typed again; the new ones stay
        // filled.
        host.tap("button1").type("oldpassword", "secret1");
        host.tap("btn_modify_pwd");
        assertEquals(host.screen(), "Changed successfully.", host.text("message"));
        host.tap("button1").tap("Back");
        // The login name stored on the phone is reused, and only newpass1 gets through to
        // MainActivity.
        logInAgain((String) pref("login_username_key"), "newpass1");
        assertTrue(host.screen(), host.top() instanceof MainActivity);
    }

    @Test
    public void timeFormatAndDateOrderGoToTheBandAndAreStored() throws Exception {
        open("settings_time_format").tap("layout_timeformat_12");
        send();
        host.tap("layout_daymonth");
        send();
        // Both sends set bits in one band format value: 1 | 4 = 5.
        assertEquals(1 | 4, band.format);
        assertEquals("12", pref("time_format_key"));
        assertEquals(true, pref("DATE_MONTH_KEY"));
        assertEquals(1, pref("DATE_TYPES_ITEM_KEY"));
    }

    @Test
    public void aBandThatDoesNotAnswerLeavesTheTimeFormatAsItWas() throws Exception {
        open("settings_time_format").tap("layout_timeformat_12");
        band.silent = true;
        // Eleven simulated seconds outlast the app's wait for the silent band.
        host.tap("button1").waitSeconds(11);
        assertEquals(host.screen(), "Setting failed.", host.text("message"));
        // null means the key was never written, so the failed send stored no format.
        assertEquals(null, pref("time_format_key"));
    }

    @Test
    public void advancedSettingsGoToTheBandAndTheServer() throws Exception {
        open("settings_advanced").tap("layout_timeformat").tap("layout_timeformat_24_date_battery");
        send();
        host.tap("layout_date_mm");
        send();
        // Both sends build one value: 4 | 8 | 0x20 = 44.
        assertEquals(4 | 8 | 0x20, band.format);
        assertEquals("24_d_b", pref("time_format_key"));
        host.tap("btn_left2").tap("btn_left2").tap("img_bri02");
        // The brightness icon sends at once, with no yes dialog, so only the success message needs
        // closing.
        closeSuccess();
        assertEquals(1, band.brightness);
        host.tap("layout_pushset").tap("togCall");
        send();
        assertEquals(9, band.push);
        assertEquals(true, pref("is_call_push"));
        host.tap("btn_left2").tap("layout_lengthunits").tap("layout_lengthunits2").tap("btn_left2").tap("layout_weightunits").tap("layout_weightunits2");
        // In this test the unit choices are stored locally with no band exchange.
        assertEquals(true, pref("is_feetmiles_key"));
        assertEquals(true, pref("is_pounds_key"));
        host.tap("btn_left2").tap("layout_presetsleep").tap("btn_sleepsw").tap("layout_sleep_bedtime");
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(22, 30);
        // button1 confirms 22:30, and the end time keeps its 07:00.
        host.tap("button1").tap("tv_save");
        send();
        assertArrayEquals(new int[] {22, 30, 7, 0}, band.sleepWindow);
        assertTrue(server("get_sleep_remind", ""), server("get_sleep_remind", "").contains("\"startTime\":\"22:30\",\"endTime\":\"07:00\",\"status\":\"1\""));
        host.tap("btn_left2").tap("layout_inactivity").tap("cbx_inactivitysw").tap("togglebutton_time2").tap("intervalSpn").tap("1 hour").tap("tv_save");
        send();
        // 0x82 needs the cast because 130 is above the largest signed byte.
        assertArrayEquals(new byte[] {1, (byte) 0x82, 60, 10, 0, 20, 0, 100, 0}, band.inactivity);
        assertEquals("0100000", pref("INACTIVITY_WEEKS_KEY")); // stored once the server took it
    }

    @Test
    public void notificationSwitchesGoToTheBandAndComeBackAtTheNextLogin() throws Exception {
        open("settings_notifications").tap("noti_call_btn");
        closeSuccess();
        host.tap("noti_email_btn");
        closeSuccess();
        assertEquals(1 | 8, band.switches);
        host.tap("btn_left1").tap("checkbox_always_on");
        String mail = (String) pref("login_username_key");
        host.app.getSharedPreferences("setting", 0).edit().clear().commit(); // as on a new phone
        // With the local preferences cleared, the ticked boxes after this login must come from the
        // account.
        logInAgain(mail, "secret1");
        host.tap("tab_rb_c");
        assertTrue(host.screen(), ((CompoundButton) host.view("checkbox_always_on")).isChecked());
        host.tap("settings_notifications");
        assertTrue(host.screen(), ((CompoundButton) host.view("noti_call_btn")).isChecked() && ((CompoundButton) host.view("noti_email_btn")).isChecked());
    }

    @Test
    public void theCountryPickedIsStored() throws Exception {
        open("settings_advanced").tap("layout_country").tap("Canada").tap("Back");
        // The country is stored as an Integer code.
        assertEquals(5, pref("country_code_key"));
    }

    @Test
    public void helpShowsTheVersionsAndTheBandAndReachesSupportAndTheTerms() throws Exception {
        open("settings_help");
        assertEquals("App version 1.0(build 1)", host.text("zefit_version_title"));
        assertEquals("1.07", host.text("tv_help_hwver"));
        // The serial follows "D/N:", the same text the support mail carries.
        assertEquals("D/N:" + band.serial, host.text("tv_Deivice_SN"));
        host.tap("layout_contact_support");
        // The latest outside intent is the support mail.
        Intent mail = host.outside.get(host.outside.size() - 1);
        assertEquals("mailto:support@vendor.example", mail.getDataString());
        assertEquals("D/N:" + band.serial, mail.getStringExtra(Intent.EXTRA_TEXT));
        host.tap("layout_terms_service");
        assertEquals("http://www.vendor.example/article.php?id=37", host.outside.get(host.outside.size() - 1).getDataString());
    }
}
