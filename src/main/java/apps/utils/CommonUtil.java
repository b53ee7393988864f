/*
 * Static helpers for date formatting and parsing, unit conversion, input checks, screen sharing,
 * sleep-schedule checks and the locally synced date ranges. The sleep checks read bedtime and wake
 * time from the "setting" preferences through ConfigHelper and compare them as minutes since
 * midnight. The synced sport and sleep ranges live both in preferences and in static PublicData
 * fields. refreshCacheRegion loads them from preferences, the two setSyn...ToLocal methods widen
 * them and write them to both places, and isDataInLocal tests a date against the cached sport
 * lower bound.
 */
package apps.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.util.Log;

import cn.selnorex.pedometer.model.SleepTime;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtil {
    private static final String TAG = CommonUtil.class.getSimpleName();

    public static final String XMLFLDB = "-ht_sb-";
    public static final String XMLFLDE = "-ht_se-";

    /**
     * 得到格式为：yyyyMMddHHmmss的时间字符串
     *
     * @return yyyyMMddHHmmss
     */
    public static String formatDate(Date d) {
        // Uses the default locale and time zone and builds a new formatter on each call; a time of
        // 14:05:09 ends the string in 140509.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        // 日期格式(yyyyMMddHHmmss)
        String nowDateString = sdf.format(d);
        return nowDateString;
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        // A null context yields 0 px instead of throwing.
        if (context == null) return 0;
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10.3 dp at
        // density 2.0 gives 20.6 + 0.5 = 21.1, cast to 21.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Returns the stored wake time as minutes since midnight, so 6:30 gives 390. If a preference
     * read throws, the result is 12:00, i.e. 720, because the minute is still 0 whenever the catch
     * runs.
     */
    public static int getPrepareAwakeTimeInMins(Context context) {

        int awakH = 12;
        int awakM = 00;
        try {
            awakH = (int) ConfigHelper.getSharePref(context, "setting",
                    "SLEEP_AWAKETIMEH_KEY", 2);
            awakM = (int) ConfigHelper.getSharePref(context, "setting",
                    "SLEEP_AWAKETIMEM_KEY", 2);
        } catch (Exception e) {
            awakH = 12;
        }
        return awakH * 60 + awakM;
    }

    /**
     * Tells whether curMinu, in minutes since midnight, lies strictly inside the stored
     * bedtime-to-wake window, with both ends excluded. A failed read falls back to 22:00 for
     * bedtime and 7:00 for wake time.
     */
    public static boolean isCurInPrepareSleepTime(Context context,
                                                  int curMinu) {
        int awakH = 7;
        int awakM = 00;
        try {
            awakH = (int) ConfigHelper.getSharePref(context, "setting",
                    "SLEEP_AWAKETIMEH_KEY", 2);
            awakM = (int) ConfigHelper.getSharePref(context, "setting",
                    "SLEEP_AWAKETIMEM_KEY", 2);
        } catch (Exception e) {
            awakH = 7;
        }
        int slpH = 22;
        int slpM = 00;
        try {
            slpH = (int) ConfigHelper.getSharePref(context, "setting",
                    "SLEEP_BEDTIMEH_KEY", 2);
            slpM = (int) ConfigHelper.getSharePref(context, "setting",
                    "SLEEP_BEDTIMEM_KEY", 2);
        } catch (Exception e) {
            slpH = 22;
        }
        int awak = awakH * 60 + awakM;
        int slp = slpH * 60 + slpM;
        // A wake time after bedtime keeps the window inside one day: bed 1:00 (60) and wake 7:00
        // (420) match only 61..419.
        if (awak > slp) {
            if (curMinu < awak && curMinu > slp)
                return true;
        } else {
            if (curMinu < awak || curMinu > slp)
                return true;
        }
        return false;
    }

    /**
     * 检查设置的起床时间是否早于睡觉时间
     *
     * @param context
     * @return
     */
    public static boolean isInAutoSleepTime(Context context) {

        // There is no fallback here, so a failing preference read propagates. Returns true only
        // when the wake time is strictly earlier than bedtime, such as bed 23:00 (1380) and wake
        // 6:00 (360); equal times return false.
        int slpH = (int) ConfigHelper.getSharePref(context, "setting",
                "SLEEP_BEDTIMEH_KEY", 2);
        int slpM = (int) ConfigHelper.getSharePref(context, "setting",
                "SLEEP_BEDTIMEM_KEY", 2);

        int awakH = (int) ConfigHelper.getSharePref(context, "setting",
                "SLEEP_AWAKETIMEH_KEY", 2);
        int awakM = (int) ConfigHelper.getSharePref(context, "setting",
                "SLEEP_AWAKETIMEM_KEY", 2);

        int awak = awakH * 60 + awakM;
        int slp = slpH * 60 + slpM;
        if (awak < slp) {
            Log.d(TAG, " Is  in AutoSleep TIME");
            return true;
        }
        Log.d(TAG, " Not in AutoSleep TIME");
        return false;
    }

    /**
     * 从preference中获得已经同步的缓存的范围
     *
     * @param context
     */
    public static void refreshCacheRegion(Context context) {
        // If one read fails, all four bounds are zeroed, including any already loaded, so
        // PublicData never mixes stored bounds with defaults.
        try {
            PublicData.synSport_date_begin = (long) ConfigHelper
                    .getSharePref(context, "setting",
                            "BEGIN_SYNSPORTDATE", 3);
            PublicData.synSport_date_end = (long) ConfigHelper.getSharePref(
                    context, "setting", "END_SYNSPORTDATE",
                    3);
            PublicData.synSleep_date_begin = (long) ConfigHelper
                    .getSharePref(context, "setting",
                            "BEGIN_SYNSLEEPDATE",
                            3);
            PublicData.synSleep_date_end = (long) ConfigHelper.getSharePref(
                    context, "setting", "END_SYNSLEEPDATE",
                    3);
        } catch (Exception e) {
            PublicData.synSport_date_begin = 0L;
            PublicData.synSport_date_end = 0L;
            PublicData.synSleep_date_begin = 0L;
            PublicData.synSleep_date_end = 0L;
        }
    }

    /**
     * 时间格式(yyyy-MM-dd hh:mm:ss)
     *
     * @param d
     * @return
     */
    public static String formatDate1(Date d) {
        // hh is the 12-hour field (01-12) and no AM/PM marker is added, so 14:05 prints as 02:05.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        String nowDateString = sdf.format(d);
        return nowDateString;
    }

    /**
     * 时间格式(yyyy-MM-dd)
     *
     * @param d
     * @return
     */
    public static String formatDate2(Date d) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String nowDateString = sdf.format(d);
        return nowDateString;
    }

    public static String getCurYear(Date d) {
        // Takes the year from characters 0-3 of the current time, formatted as yyyy-MM-dd.
        String nowDateString = formatDate2(new Date());
        String tvyear = nowDateString.substring(0, 4); // 获取年份
        return tvyear;
    }

    public static String getCurMonthOfYear(Date d) {
        // Characters 5-6 hold the month, returned as a zero-padded string such as "07".
        String nowDateString = formatDate2(new Date());
        String tvmonth = nowDateString.substring(5, 7); // 获取月
        return tvmonth;
    }

    public static String getCurDayOfMonth(Date d) {
        // Characters 8-9 hold the day, zero-padded like the month.
        String nowDateString = formatDate2(new Date());
        String tvday = nowDateString.substring(8, 10); // 获取日
        return tvday;
    }

    public static String getCurHourOfDay(Date d) {
        String nowDateString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // HH is the 24-hour field, so this gives 00-23.
        String tvhour = nowDateString.substring(11, 13); // 获取时
        return tvhour;
    }

    public static String getCurMinute(Date d) {
        // Characters 14-15 of yyyy-MM-dd hh:mm:ss are the minutes, so the 12-hour field before
        // them does not affect the result.
        String nowDateString = formatDate1(new Date());
        String tvminute = nowDateString.substring(14, 16);// 获取分
        return tvminute;
    }

    /**
     * 目录不存在时创建文件目录
     *
     * @param file
     */
    public static void checkExist(String file) {
        // Treats the path as a directory and creates it with any missing parents. An existing path
        // is left as it is, whether it is a file or a directory.
        File f = new File(file);
        if (!f.exists()) {
            f.mkdirs();
        }
    }

    /**
     * 判断一个网络文件是否可读
     *
     * @param fileNetAddress
     * @return
     */
    public static boolean isNetFileAvailable(String fileNetAddress) {
        // Returns true as soon as getInputStream succeeds and reads nothing from the stream. A
        // malformed URL is also an IOException and gives false.
        InputStream is = null;
        try {
            Log.d(TAG, "NetFile address is " + fileNetAddress);
            URL url = new URL(fileNetAddress);
            URLConnection connection = url.openConnection();
            is = connection.getInputStream();
            if (null == is) {
                Log.d(TAG, "Inputstream is null!");
                return false;
            }
        } catch (IOException e) {
            Log.d(TAG, "IOException!");
            return false;
        } finally {
            // Errors during close are swallowed, so they cannot turn an available result into an
            // exception.
            try {
                if (null != is)
                    is.close();
            } catch (IOException e) {
                // 忽略关闭时的异常
            }
        }
        return true;
    }

    /**
     * 判断是不是一个数字（要求每一位都是0-9的数字，不能有其它的）
     */
    public static boolean isNumeric(String str) {
        if ("".equals(str) || null == str)
            return false;
        // Scans backwards from the last character and stops at the first one outside ASCII
        // '0'..'9'. Signs, decimal points and spaces therefore give false, while "0042" counts as
        // numeric.
        int i = str.length();
        while (--i >= 0) {
            char c = str.charAt(i);
            if (c < '0')
                return false;
            else if (c > '9')
                return false;
        }
        return true;
    }

    public static boolean emailFormat(String email) { // 验证邮箱合法
        boolean tag = true;
        final String pattern1 = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        // The pattern is compiled again on every call.
        final Pattern pattern = Pattern.compile(pattern1);
        final Matcher mat = pattern.matcher(email);
        if (!mat.matches()) {
            tag = false;
        }
        return tag;
    }

    /**
     * 获取int型的年
     *
     * @param sbirthday
     * @return
     */
    public static int getIntYear(String sbirthday) {
        int userbirthday_year = 1900;
        // Expects the yyyy-MM-dd layout, so "1990-05-17" gives 1990. A shorter string or a
        // non-numeric prefix returns the default 1900.
        if (sbirthday.length() >= 4) {
            String tvyear = sbirthday.substring(0, 4); // 获取年份
            if (isNumeric(tvyear))
                userbirthday_year = Integer.parseInt(tvyear);
        }
        return userbirthday_year;
    }

    /**
     * 获取int型的月
     *
     * @param sbirthday
     * @return
     */
    public static int getIntMonth(String sbirthday) {
        int userbirthday_month = 1;
        if (sbirthday.length() >= 7) {
            // Positions 5-6 hold the month only in yyyy-MM-dd. "1990/5/17" yields "5/", which is
            // not numeric, so 1 is returned.
            String tvmonth = sbirthday.substring(5, 7); // 获取月份
            if (isNumeric(tvmonth))
                userbirthday_month = Integer.parseInt(tvmonth);
        }
        return userbirthday_month;
    }

    /**
     * 获取int型的日
     *
     * @param sbirthday
     * @return
     */
    public static int getIntDay(String sbirthday) {
        int userbirthday_day = 1;
        if (sbirthday.length() >= 10) {
            // Positions 8-9 hold the day, so "1990-05-17" gives 17; a string shorter than ten
            // characters gives 1.
            String tvday = sbirthday.substring(8, 10); // 获取日
            if (isNumeric(tvday))
                userbirthday_day = Integer.parseInt(tvday);
        }
        return userbirthday_day;
    }

    /**
     * 得到当前时间一周的第一天
     *
     * @param date
     * @return
     */
    public static Date getFirstDayOfWeek(Date date) {
        Calendar cal = new GregorianCalendar();
        // Monday is made the first day before DAY_OF_WEEK is moved, so a Sunday input goes back
        // six days instead of forward one. The time of day is kept.
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        cal.setTime(date);
        cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek()); // Monday
        return cal.getTime();
    }

    /**
     * 得到当前时间一周的最后一天
     *
     * @param date
     * @return
     */
    public static Date getLastDayOfWeek(Date date) {
        Calendar cal = new GregorianCalendar();
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        cal.setTime(date);
        // Calendar.MONDAY + 6 is 8, which is past Calendar.SATURDAY; the lenient calendar resolves
        // it to the Sunday six days after that week's Monday.
        cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek() + 6); // Sunday
        return cal.getTime();
    }

    /**
     * Same result as the Date overload applied to the current time.
     */
    public static Date getFirstDayOfWeek() {
        Date date = new Date();
        Calendar cal = new GregorianCalendar();
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        cal.setTime(date);
        cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek()); // Monday
        return cal.getTime();
    }

    /**
     * Same result as the Date overload applied to the current time.
     */
    public static Date getLastDayOfWeek() {
        Date date = new Date();
        Calendar cal = new GregorianCalendar();
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        cal.setTime(date);
        cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek() + 6); // Sunday
        return cal.getTime();
    }

    /**
     * 得到当前时间一周的任意一天
     *
     * @param index
     * @return
     */
    public static Date getDayOfWeek(int index) {
        Date date = new Date();
        Calendar cal = new GregorianCalendar();
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        cal.setTime(date);
        // index counts days from Monday of the current week, so 0 gives Monday and 6 gives Sunday,
        // each keeping the current time of day.
        cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek() + index);
        return cal.getTime();
    }

    /**
     * 精确四舍五入
     *
     * @param r
     * @param len
     * @return
     */
    public static Double roundDouble(double r, int len) {
        Double ret = 0.0;
        try {
            double powNum = Math.pow(10, (double) len);
            // Rounds half toward positive infinity by flooring r*10^len + 0.5. With r = 3.14159
            // and len 2, floor(314.659) = 314, giving 3.14; -2.5 with len 0 gives floor(-2.0) =
            // -2.
            ret = ((double) Math.floor((r * powNum) + 0.5)) / powNum;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 判断指定日期数据缓存在本地。
     *
     * @param date
     * @return
     */
    public static boolean isDataInLocal(int date) {
        // Only the cached sport lower bound is compared, with the int widened to long. Any date at
        // or after synSport_date_begin counts as local.
        if (date >= PublicData.synSport_date_begin) {
            return true;
        } else {
            return false;
        }
    }

    public static void updateGobalcontext(Context c) {
        // Stores the application context, not c itself, and replaces it only when it differs from
        // the one already held.
        if (PublicData.appContext2 == null
                || PublicData.appContext2 != c.getApplicationContext()) {
            PublicData.appContext2 = c.getApplicationContext();
        }
        Log.d(TAG, "Update appContext :  appcontext" + PublicData.appContext2);
    }

    /**
     * 写入已经同步的日期范围到preference
     *
     * @param context
     * @param synSport_date_begin
     * @param synSport_date_end
     */
    public static boolean setSynSportDateToLocal(Context context,
                                                 long synSport_date_begin, long synSport_date_end,
                                                 long Serverdate) {
        int cmp = synSport_date_end < synSport_date_end ? -1
                : synSport_date_end == synSport_date_end ? 0 : 1;
        // step 1 check!
        if (synSport_date_begin > 0 && synSport_date_end > 0 && synSport_date_end > 0) {
            // Needs 0 < begin < end, and begin before a positive server date. A one-point range or
            // a zero bound returns false and leaves the stored range untouched.
            if (synSport_date_end > synSport_date_begin && (Serverdate <= 0 || Serverdate > synSport_date_begin)) {
                // If reading the stored range fails, old_begin stays 0, and the check below then
                // treats the stored range as invalid.
                long old_begin = 0;

                long old_end = 0;
                try {
                    old_begin = (long) ConfigHelper.getSharePref(context, "setting",
                            "BEGIN_SYNSPORTDATE", 3);
                    old_end = (long) ConfigHelper.getSharePref(context, "setting",
                            "END_SYNSPORTDATE", 3);
                } catch (Exception e) {
                    old_begin = 0;
                }
                // A stored range counts only if 0 < old_begin < old_end. The new range is then
                // widened to cover it by taking the smaller begin and the larger end: stored
                // 100..200 and new 150..250 write 100..250.
                if (old_end > old_begin && old_begin > 0) {
                    if (synSport_date_end <= old_end)
                        synSport_date_end = old_end;
                    if (synSport_date_begin >= old_begin)
                        synSport_date_begin = old_begin;
                    Log.d(TAG, "old date is valid Begin:" + old_begin + "end : "
                            + old_end + " now write new value " + synSport_date_begin
                            + " ," + synSport_date_end);
                } else {
                    Log.d(TAG, "old date is Not valid Begin:" + old_begin + "end : "
                            + old_end + " now write new value " + synSport_date_begin
                            + " ," + synSport_date_end);
                }
                // Preferences and PublicData receive the same values, so a later
                // refreshCacheRegion reloads exactly what is cached now.
                ConfigHelper.setSharePref(context,
                        "setting", "BEGIN_SYNSPORTDATE",
                        synSport_date_begin);
                ConfigHelper.setSharePref(context,
                        "setting", "END_SYNSPORTDATE",
                        synSport_date_end);
                PublicData.synSport_date_begin = synSport_date_begin;
                PublicData.synSport_date_end = synSport_date_end;
                return true;
            }
            // Reached when the range or server-date condition fails; nothing is written.
            Log.d(TAG, "起始日期超出服务器的目前时间，可能是用户手动向前改变了时间");
            return false;
        }
        Log.d(TAG, "step 1 check fail!");
        return false;
    }

    /**
     * 写入已经同步的日期范围到preference
     *
     * @param context
     * @param synSleep_date_begin
     * @param synSleep_date_end
     */
    public static boolean setSynSleepDateToLocal(Context context,
                                                 long synSleep_date_begin, long synSleep_date_end, long Serverdate) {

        // A server date of 0 or less falls back to the new end. The clamp below then has no
        // effect, and the server-date test reduces to begin < end.
        if (Serverdate <= 0) {
            Serverdate = synSleep_date_end;
        }
        // The end is clamped to the server date, so begin 10, end 50 and server 40 store an end of
        // 40.
        if (synSleep_date_end > Serverdate) {
            synSleep_date_end = Serverdate;
        }
        // step 1 check!
        if (synSleep_date_begin > 0 && synSleep_date_end > 0 && Serverdate > 0) {
            // With a positive server date, a one-point range (begin == end) is accepted, but begin
            // must still be earlier than the server date.
            if (Serverdate > synSleep_date_begin && synSleep_date_begin <= synSleep_date_end) {
                long old_begin = 0;

                long old_end = 0;
                try {
                    old_begin = (long) ConfigHelper.getSharePref(context, "setting",
                            "BEGIN_SYNSLEEPDATE", 3);
                    old_end = (long) ConfigHelper.getSharePref(context, "setting",
                            "END_SYNSLEEPDATE", 3);
                } catch (Exception e) {
                    old_begin = 0;
                }
                // The sleep range is widened the same way as the sport range, taking the smaller
                // begin and the larger end, but only when the stored range is valid.
                if (old_end > old_begin && old_begin > 0) {
                    if (synSleep_date_end <= old_end)
                        synSleep_date_end = old_end;
                    if (synSleep_date_begin >= old_begin)
                        synSleep_date_begin = old_begin;
                    Log.d(TAG, "old date is valid Begin:" + old_begin + "end : "
                            + old_end + " now write new value " + synSleep_date_begin
                            + " ," + synSleep_date_end);
                } else {
                    Log.d(TAG, "old date is Not valid Begin:" + old_begin + "end : "
                            + old_end + " now write new value " + synSleep_date_begin
                            + " ," + synSleep_date_end);
                }
                ConfigHelper.setSharePref(context,
                        "setting",
                        "BEGIN_SYNSLEEPDATE", synSleep_date_begin);
                ConfigHelper.setSharePref(context,
                        "setting",
                        "END_SYNSLEEPDATE", synSleep_date_end);
                // The in-memory bounds receive the same values as the preferences.
                PublicData.synSleep_date_begin = synSleep_date_begin;
                PublicData.synSleep_date_end = synSleep_date_end;
                return true;
            }
            Log.d(TAG, "起始日期超出服务器的目前时间，可能是用户手动向前改变了时间");
            return false;
        }
        Log.d(TAG, "step 1 check fail!");
        return false;
    }

    /**
     * 截取当前界面，通过系统的分享菜单发送出去
     */
    public static void showShareView(Activity act) {
        // The decor view is the window's root, so the capture covers the whole window content.
        View view = act.getWindow().getDecorView();
        // The bitmap uses the view's current size, so the view must already be laid out, since
        // createBitmap rejects a zero width or height.
        Bitmap bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bmp));
        // Every call overwrites the same share.png. SAVE_IMG_PATH must already exist, because
        // FileOutputStream does not create directories; checkExist can create it.
        File file = new File(PublicData.SAVE_IMG_PATH, "share.png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            Log.e(TAG, "save share image failed: " + e);
            // If writing the image fails, no share is started.
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        // The authority must match a FileProvider declared as package name + ".fileprovider" whose
        // paths cover the file, or getUriForFile throws. The read grant lets the receiving app
        // open the content URI.
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(act, act.getPackageName() + ".fileprovider", file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // A null chooser title leaves the system default title.
        act.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * 判断两个时间戳是否是同一天
     *
     * @param time1
     * @param time2
     * @return
     */
    public static boolean isSameDay(long time1, long time2) {
        // Both arguments are in seconds. time1 becomes its local calendar day, and that day string
        // is reparsed as GMT midnight before its seconds go to TimesrUtils.getUnixDate. time2 goes
        // to getUnixDate unchanged, and the two count as the same day when the results are equal.
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
        sdf1.setTimeZone(TimeZone.getDefault());
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
        sdf2.setTimeZone(TimeZone.getTimeZone("GMT"));
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time1 * 1000l);
        String timeStr = sdf1.format(cal.getTime());
        long tm1 = 0;
        long tm2 = 0;
        try {
            tm1 = TimesrUtils.getUnixDate(sdf2.parse(timeStr).getTime() / 1000);
            tm2 = TimesrUtils.getUnixDate(time2);
        } catch (ParseException e) {
            Log.d(TAG, "ISSameDay  Parse Error");
            return false;
        }
        if (tm1 == tm2) {
            return true;
        }
        return false;

    }

    /**
     * 把add中的睡眠数据合并到save中
     *
     * @param save
     * @param add
     */
    public static void myAddPieceSleepData(Map<String, List<SleepTime>> save,
                                           Map<String, List<SleepTime>> add) {
        // An empty add map returns at once. For each of the keys AWAKE, LIGHT, DEEP, SLEEP and
        // AWAKE2, add's list is appended to save's list, or put in directly if save lacks the key.
        // A null list in add is skipped, and any other key in add is ignored.
        if (add.size() < 1) {
            return;
        }
        if (save.containsKey("AWAKE")) {
            List<SleepTime> tmp = add.get("AWAKE");
            if (tmp != null) {
                save.get("AWAKE").addAll(tmp);
            }
        } else {
            List<SleepTime> tmp = add.get("AWAKE");
            if (tmp != null) {

                // The list object from add is stored itself, so later appends made through save
                // also change add's list.
                save.put("AWAKE", tmp);
            }
        }
        if (save.containsKey("LIGHT")) {
            List<SleepTime> tmp = add.get("LIGHT");
            if (tmp != null) {
                save.get("LIGHT").addAll(tmp);
            }
        } else {
            List<SleepTime> tmp = add.get("LIGHT");
            if (tmp != null) {
                save.put("LIGHT", tmp);
            }
        }
        if (save.containsKey("DEEP")) {
            List<SleepTime> tmp = add.get("DEEP");
            if (tmp != null) {
                save.get("DEEP").addAll(tmp);
            }
        } else {
            List<SleepTime> tmp = add.get("DEEP");
            if (tmp != null) {
                save.put("DEEP", tmp);
            }
        }
        if (save.containsKey("SLEEP")) {
            List<SleepTime> tmp = add.get("SLEEP");
            if (tmp != null) {

                save.get("SLEEP").addAll(tmp);
            }
        } else {
            List<SleepTime> tmp = add.get("SLEEP");
            if (tmp != null) {
                save.put("SLEEP", tmp);
            }
        }
        if (save.containsKey("AWAKE2")) {
            List<SleepTime> tmp = add.get("AWAKE2");
            if (tmp != null) {
                save.get("AWAKE2").addAll(tmp);
            }
        } else {
            List<SleepTime> tmp = add.get("AWAKE2");
            if (tmp != null) {
                save.put("AWAKE2", tmp);
            }
        }

    }

    public static double KM2Mile(double km) {
        // Every conversion in this group returns 0 for non-positive input; 10 km gives 6.2137
        // miles.
        if (km <= 0) {
            return 0;
        } else {
            return km * 0.62137;
        }
    }

    public static double Kg2pounds(double kg) {
        if (kg <= 0) {
            return 0;
        } else {
            // 1 kg gives 2.20462262 lb.
            return kg * 2.20462262;
        }
    }

    public static double pound2KG(double b) {
        if (b <= 0) {
            return 0;
        } else {
            // Multiplies by 0.45359237 kg per pound, which is the inverse of the factor above.
            return b * 0.45359237;
        }
    }

    public static double Mile2KM(double b) {
        if (b <= 0) {
            return 0;
        } else {
            // Multiplies by 1.6093 km per mile, close to 1 / 0.62137, so 10 miles gives 16.093 km.
            return b * 1.6093;
        }
    }

}
