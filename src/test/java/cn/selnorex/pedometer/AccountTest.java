/*
 * Robolectric tests of the account screens: first start, registration and its checks, the terms
 * page, login, automatic login with stored credentials, password reset and logout. AppHost drives
 * the UI by view id name and reports the top activity. Journeys also sets up or reads accounts
 * directly on the cloud. Each test uses a fresh address from Journeys.newMail, so accounts never
 * clash between tests.
 */
package cn.selnorex.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.august.fit.activity.R;
import cn.selnorex.pedometer.activity.ForgotPwdActivity;
import cn.selnorex.pedometer.activity.LoginActivity;
import cn.selnorex.pedometer.activity.RegActivity;
import cn.selnorex.pedometer.activity.SetUpDeviceActivity;
import cn.selnorex.pedometer.activity.ShowWebActivity;
import cn.selnorex.pedometer.activity.WelcomeActivity;
import cn.selnorex.pedometer.service.DBService;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Test
    public void firstStartAsksPermissionsAndOffersRegisterAndLogin() {
        AppHost host = new AppHost().launch();
        assertTrue(host.top() instanceof WelcomeActivity);
        // On first start the contacts permission must already be granted.
        assertEquals(PackageManager.PERMISSION_GRANTED, host.app.checkSelfPermission(Manifest.permission.READ_CONTACTS));
        // The result is unused; the lookup only requires a login button on the welcome screen.
        host.view("btn_login");
        host.tap("btn_reg");
        assertTrue(host.top() instanceof RegActivity);
    }

    @Test
    public void registerStoresTheUserAndLogsIn() throws Exception {
        AppHost host = new AppHost().launch();
        String mail = Journeys.newMail();
        Journeys.openRegistration(host);
        host.tap("height_textview");
        // The expected values below check this wheel: 5'6" is 5×12+6 = 66 inches, which the server
        // stores as height 66 with heightUnit 1.
        host.drag(host.view("pop_layout").findViewById(3), 60).tap("HeightWheelSave"); // feet and inches, before any weight
        Journeys.fillRegistration(host, mail, "secret12");
        assertEquals("5'6\"   ft in | 145.5   lbs | 1990 / 5 / 15", host.text("height_textview") + " | "
                + host.text("weight_textview") + " | " + host.text("reg_birthday"));
        host.tap("btn_reg");
        assertTrue(host.screen(), host.top() instanceof SetUpDeviceActivity);
        assertNotEquals("", Journeys.prefs(host).getString("access_token_key", ""));
        // Logs in against the cloud directly to read back what registration sent. Gender, birth
        // date, height, weight and their units are joined into one string, so a failure shows
        // every field at once.
        JSONObject u = new JSONObject(Journeys.cloud("sport/api/login", "account=" + mail + "&password=secret12")).getJSONObject("data");
        assertEquals(mail.split("@")[0] + " 1 1990-05-15 66 1 145.5 1", u.getString("userName") + " " + u.getString("gender") + " " + u.getString("birthDate")
                + " " + u.getString("height") + " " + u.getString("heightUnit") + " " + u.getString("weight") + " " + u.getString("weightUnit"));
    }

    @Test
    public void registrationRefusesEmptyOrMalformedFieldsAndATakenEmail() throws Exception {
        String taken = Journeys.newMail();
        Journeys.registerElsewhere(taken, "secret12");
        AppHost host = new AppHost().launch();
        Journeys.openRegistration(host);
        // With an empty form, the missing user name is reported first.
        host.tap("btn_reg");
        assertEquals(host.app.getString(R.string.reg_username_null), host.text("message"));
        // "OK" closes the message dialog. "ann@mail" has no top-level domain and is refused before
        // height is checked.
        host.tap("OK").type("reg_username", "Al").type("reg_email", "ann@mail").type("reg_password", "secret12");
        host.tap("radiobutton_male").tap("btn_reg");
        assertEquals(host.app.getString(R.string.reg_email_wrong), host.text("message"));
        // The taken address passes the local checks; only the missing height stops it here.
        host.tap("OK").type("reg_email", taken).tap("btn_reg");
        assertEquals(host.app.getString(R.string.reg_height_null), host.text("message"));
        host.tap("OK");
        Journeys.fillRegistration(host, taken, "secret12");
        host.tap("btn_reg");
        // A taken email is caught only by the server, after every field is valid, and the user
        // stays on RegActivity.
        assertEquals(host.app.getString(R.string.email_exist), host.text("message"));
        assertTrue(host.top() instanceof RegActivity);
    }

    @Test
    public void termsLinkShowsTheTermsPage() {
        AppHost host = new AppHost().launch();
        host.tap("btn_reg").tap("tv_agree");
        assertTrue(host.top() instanceof ShowWebActivity);
        assertEquals("http://www.vendor.example/article.php?id=37", ((WebView) host.view("webview")).getUrl());
    }

    @Test
    public void loginRefusesAWrongPasswordThenFetchesTheAccount() throws Exception {
        String mail = Journeys.newMail();
        String userId = Journeys.registerElsewhere(mail, "secret12");
        // Target, reminder, notification switches and sync switch are set on the server before
        // login, so the asserts below prove that login pulls them down.
        Journeys.cloud("selnorex/api/sport-info/target/set/" + userId, "stepsTarget=12000");
        Journeys.cloud("sport/api/add_remind_info", "userId=" + userId + "&time=7:30&repeat=1111100&type=00000010&text=Pills");
        Journeys.cloud("sport/api/set_notify_info", "userId=" + userId + "&status=1010000");
        Journeys.cloud("sport/api/set_sync_switch", "userId=" + userId + "&status=1");
        AppHost host = new AppHost().launch();
        // A wrong password keeps LoginActivity on top and shows the login error.
        Journeys.login(host, mail, "wrong-pwd");
        assertEquals(host.app.getString(R.string.login_username_wrong), host.text("message"));
        assertTrue(host.top() instanceof LoginActivity);
        host.tap("OK").type("login_password", "secret12").tap("btn_login");
        assertTrue(host.screen(), host.top() instanceof SetUpDeviceActivity);
        SharedPreferences p = Journeys.prefs(host);
        assertNotEquals("", p.getString("access_token_key", ""));
        assertEquals(mail.split("@")[0] + " true 1985-11-3 182 77 12000", p.getString("CURRENT_NAME_ITEM", "") + " " + p.getBoolean("SEX_ITEM", false)
                + " " + p.getInt("YEAR_ITEM", 0) + "-" + p.getInt("MONTH_ITEM", 0) + "-" + p.getInt("DAY_ITEM", 0) + " "
                + p.getInt("HEIGHT_ITEM", 0) + " " + p.getInt("WEIGHT_ITEM", 0) + " " + p.getInt("total_target_steps_key", 0));
        // Each getBoolean default is the opposite of the expected value, so every switch must
        // really be stored.
        assertEquals("[true, false, true, true]", Arrays.toString(new boolean[] {p.getBoolean("NOTI_CALLSW_ITEM_KEY", false),
                p.getBoolean("NOTI_MISCALLSW_ITEM_KEY", true), p.getBoolean("NOTI_SMSSW_ITEM_KEY", false), p.getBoolean("ALWAYS_ON_KEY", false)}));
        // The reminder added on the server must land in the local database.
        assertEquals("Pills", new DBService(host.app).getRemindNotesList().get(0).remind_text);
    }

    @Test
    public void launchWithStoredCredentialsLogsInWithoutTyping() {
        AppHost host = new AppHost().launch();
        Journeys.register(host, Journeys.newMail(), "secret12");
        String token = Journeys.prefs(host).getString("access_token_key", "");
        // Leaves the app and launches again. A different token proves that login ran anew with the
        // stored credentials.
        host.back().back();
        host.launch();
        assertTrue(host.screen(), host.top() instanceof SetUpDeviceActivity);
        assertNotEquals(token, Journeys.prefs(host).getString("access_token_key", ""));
    }

    @Test
    public void forgotPasswordAnswersForKnownAndUnknownEmails() throws Exception {
        String mail = Journeys.newMail();
        Journeys.registerElsewhere(mail, "secret12");
        AppHost host = new AppHost().launch();
        host.tap("btn_login").tap("login_forgot_password");
        assertTrue(host.top() instanceof ForgotPwdActivity);
        // Prefixing "no" gives an address that was never registered.
        host.type("reset_email", "no" + mail).tap("btn_reset_pwd");
        assertEquals(host.app.getString(R.string.login_username_exist), host.text("message"));
        host.tap("OK").type("reset_email", mail).tap("btn_reset_pwd");
        assertEquals(host.app.getString(R.string.success), host.text("message"));
    }

    @Test
    public void logoutReturnsToWelcomeAndTheNextLaunchWaitsForLogin() {
        AppHost host = new AppHost().launch();
        Journeys.register(host, Journeys.newMail(), "secret12");
        // "Back" leaves device setup; tab_rb_c opens the tab that holds the logout entry.
        host.tap("Back").tap("tab_rb_c").tap("settings_logout");
        assertTrue(host.screen(), host.top() instanceof WelcomeActivity);
        host.back().back();
        host.launch();
        // After logout, the next launch stops at LoginActivity instead of logging in by itself.
        assertTrue(host.screen(), host.top() instanceof LoginActivity);
    }
}
