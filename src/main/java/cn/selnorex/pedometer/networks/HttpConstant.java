/*
 * Static strings naming the server endpoints, plus a support address and one status code. Most are
 * built by joining Domain with a path, so changing Domain moves them all; being compile-time
 * constants, they are copied into calling classes, which must be recompiled after a change.
 */
package cn.selnorex.pedometer.networks;

public class HttpConstant {
    private static String TAG = HttpConstant.class.getSimpleName();

    /**
     * Ends with a slash and the paths below start without one, so each joined URL has a single
     * separator.
     */
    public static final String Domain = "http://api.example/";
    public static final String questions = "http://web.example/article_cat.php?id=7";
    /**
     * Paths use several prefixes on the one host, such as selnorex/api, sport/api and common/api,
     * so each full path is spelled out here.
     */
    public static final String token = Domain + "selnorex/api/token";
    public static final String uploadSportData = Domain + "selnorex/api/comm/api/sportdataupload";
    public static final String uploadSleepData = Domain + "selnorex/api/sleep/record/upload";

    public static final String login = Domain + "sport/api/login";
    public static final String login_submit = Domain + "selnorex-wap/login/submit";

    public static final String get_sleep_total_data = Domain + "selnorex/api/sleep/total";
    public static final String get_sleep_record_data = Domain + "selnorex/api/sleep/record";
    public static final String getGoal = Domain + "selnorex/api/sport-info/target";
    public static final String setGoal = Domain + "selnorex/api/sport-info/target/set";
    public static final String upload_sleepgoal = Domain + "selnorex/api/sleep/target";

    public static final String get_sport_total = Domain + "sport/api/get_sport_total";

    public static final String reg = Domain + "sport/api/reg_for_france";
    /**
     * The only int member; every other member is a String.
     */
    public static final int StatusSuccess = 0;
    public static final String forgotpwd = Domain + "sport/api/forgot_passwd";
    public static final String set_user_info = Domain + "sport/api/set_user_info";
    public static final String get_sync_switch = Domain + "sport/api/get_sync_switch";
    public static final String get_firmware_info = Domain + "common/api/get_firmware_info";

    /**
     * A literal rather than a Domain-based URL, so changing Domain leaves it unchanged.
     */
    public static final String uploadFwVer = "127.0.0.1";

    public static final String set_sync_switch = Domain + "sport/api/set_sync_switch";

    public static final String modify_password = Domain + "sport/api/modify_password";

    public static final String add_remind_info = Domain + "sport/api/add_remind_info";
    public static final String delete_remind_info = Domain + "sport/api/delete_remind_info";
    public static final String modify_remind_status = Domain + "sport/api/modify_remind_status";
    public static final String get_remind_info = Domain + "sport/api/get_remind_info";

    public static final String set_notify_info = Domain + "sport/api/set_notify_info";
    public static final String get_notify_info = Domain + "sport/api/get_notify_info";
    public static final String get_sleep_remind = Domain + "sport/api/get_sleep_remind";
    public static final String set_sleep_remind = Domain + "sport/api/set_sleep_remind";
    public static final String device_bind = Domain + "sport/api/device_bind";
    public static final String device_unbind = Domain + "sport/api/device_unbind";
    public static final String get_devices = Domain + "sport/api/get_devices";
    public static final String get_binddevices = Domain + "sport/api/get_binddevices";

    /**
     * Like questions, uses its own full address instead of Domain.
     */
    public static final String termService = "http://web.example/article.php?id=37";
    /**
     * An email address, not an endpoint.
     */
    public static final String suportEmail = "support@mail.example";
}
