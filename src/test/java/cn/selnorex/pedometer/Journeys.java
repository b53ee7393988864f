package cn.selnorex.pedometer;

import android.content.SharedPreferences;
import android.widget.DatePicker;


import org.json.JSONObject;

import apps.utils.PublicData;

/** Steps a user takes through the app's screens, shared by the test classes. */
final class Journeys {
    private static int mails;

    /** An e-mail address no test of this JVM has used. */
    static String newMail() {
        return "user" + (++mails) + "x" + System.nanoTime() % 100000 + "@mail.test";
    }

    /** The app's own settings ("setting" preferences). */
    static SharedPreferences prefs(AppHost host) {
        return host.app.getSharedPreferences("setting", 0);
    }

    /** Fills the registration form (named as the e-mail before '@', female, 170.0 cm, 66.0 kg from the pickers, born 15 May 1990), ticks the terms. */
    static void fillRegistration(AppHost host, String email, String pwd) {
        host.type("reg_username", email.substring(0, email.indexOf('@'))).type("reg_email", email).type("reg_password", pwd);
        host.tap("radiobutton_female");
        host.tap("height_textview").tap("HeightWheelSave");
        host.tap("weight_textview").tap("WeightWheelSave");
        host.tap("reg_birthday");
        ((DatePicker) host.view("datePicker")).updateDate(1990, 4, 15);
        host.tap("OK");
        host.tap("cb_register_agree");
    }

    /** From the welcome screen: opens the registration form, its pickers in cm and kg as in a newly started app. */
    static void openRegistration(AppHost host) {
        PublicData.heightVal_unit = PublicData.weightVal_unit = 1;
        host.tap("btn_reg");
    }

    /** From the welcome screen: registers a new account; the app then logs in (device setup when no band is bound). */
    static void register(AppHost host, String email, String pwd) {
        openRegistration(host);
        fillRegistration(host, email, pwd);
        host.tap("btn_reg");
        host.waitSeconds(1);
    }

    /** From the welcome screen: logs in by typing the e-mail and password. */
    static void login(AppHost host, String email, String pwd) {
        host.tap("btn_login");
        host.type("login_email", email).type("login_password", pwd).tap("btn_login");
    }

    /** Registers an account (a man born 3 Nov 1985, 182 cm, 77 kg) on the cloud server directly, as from another phone; returns its userId. */
    static String registerElsewhere(String email, String pwd) throws Exception {
        String reply = cloud("sport/api/reg_for_france", "userName=" + email.substring(0, email.indexOf('@')) + "&email=" + email + "&password=" + pwd
                + "&gender=0&birthDay=1985-11-3&height=182&weight=77.0&heightUnit=0&weightUnit=0");
        return new JSONObject(reply).getJSONObject("data").getString("userId");
    }

    /** Posts a form to the cloud server (as another device of the user would) and returns the reply. */
    static String cloud(String path, String form) throws Exception {
        return BandSteps.post("http://cloud.example/" + path, form);
    }
}
