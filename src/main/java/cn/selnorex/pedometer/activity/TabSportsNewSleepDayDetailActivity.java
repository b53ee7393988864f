/*
 * Shows one day's sleep figures (light sleep, deep sleep, awake time, awake count, time asleep and
 * total bed time) for a day the user can step through, and sends the user on to other sleep
 * screens. onCreateView builds the view once through findView, init and setListeners. onResume
 * then takes the shown day from GlobalApp, redraws the date labels through showDayCalendar(0) and
 * calls getSleepData, which opens a progress dialog and asks CloudDataService for that day's time
 * window. The service reports back through mHandler, and its success message makes parseData write
 * the response into the labels; a sleep-download broadcast received by mRecData also triggers a
 * reload. The calendar field is the shared state: each day change mutates it and stores it into
 * GlobalApp, and each screen switch restarts MainActivity with a dateType extra and finishes the
 * current activity.
 */
package cn.selnorex.pedometer.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import apps.utils.CommonUtil;
import apps.utils.ConfigHelper;
import apps.utils.DialogUtil;
import apps.utils.Logger;
import apps.utils.PublicData;
import apps.utils.TimesrUtils;
import apps.utils.UIHelper;

import cn.selnorex.pedometer.UI.NewSleepPop;
import cn.selnorex.pedometer.application.GlobalApp;
import cn.selnorex.pedometer.model.AllRecordData;
import cn.selnorex.pedometer.model.SleepData;
import cn.selnorex.pedometer.model.SleepTime;
import cn.selnorex.pedometer.service.CloudDataService;
import cn.selnorex.pedometer.service.DBService;
import cn.selnorex.pedometer.service.DBService2;
import cn.selnorex.pedometer.service.DataService;
import cn.selnorex.pedometer.service.DownloadSleepDataService;
import cn.august.fit.activity.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function: 睡眠天详细页面.
 *
 */
public class TabSportsNewSleepDayDetailActivity extends Fragment
{

    private static final String TAG = "TabSportsNewSleepDayDetailActivity";

    private List<AllRecordData> mAllRecordDataList = new LinkedList<AllRecordData>();

    /**
     * The day on screen. onResume takes it from GlobalApp, or uses the current time when none is
     * stored. It must be set before showDayCalendar, getCloudSleepData, CommonThreadGetDBData or
     * getDataFromLocal run, because all of them dereference it.
     */
    private Calendar calendar;

    private TextView tv_day, tv_week, tv_months;

    /**
     * textview_top holds "today" or the weekday name, and textview_bottom holds the full date;
     * showDayCalendar formats both according to the device language.
     */
    private TextView textview_top, textview_bottom;

    /**
     * Public and static, so every instance shares one value. init overwrites it with the display
     * density, for example 2.0 on a 320 dpi screen.
     */
    public static float scale = 1.0f;

    /**
     * Previous/next arrow images from the shared layout; init hides all three on this screen.
     */
    private ImageView common_preAndNext_up_down, common_preAndNext_up, common_preAndNext_down;

    /**
     * Message code that parseData sends to mHandler when a response lacks the expected keys.
     * mHandler has no case for it, so it reaches the default branch.
     */
    private final static int HIDDEN_DIALOG = 999;

    /**
     * Hour and minute parts derived from second totals by dealData and CommonThreadGetDBData. The
     * exception is awake_times, which only parseData sets, from the response's awakeCount.
     */
    private int light_sleep_hours = 0, light_sleep_mins = 0, deep_sleep_hours = 0, deep_sleep_mins = 0,
        awake_times = 0, awake_hours = 0, awake_mins = 0, sleep_hours = 0, sleep_mins = 0,
        total_bed_hours = 0, total_bed_mins = 0;

    private Button btn_sleep_report, btn_sleep_set;

    /**
     * The views ending in _h and _m get bare hour and minute numbers. The views without a suffix
     * get one string with the localized hour and minute words between the numbers.
     */
    private TextView textview_slept_hours, textview_slept_mins, textview_sleep_goal,
        textview_light_sleep, textview_light_sleep_h, textview_light_sleep_m, textview_deep_sleep,
        textview_deep_sleep_h, textview_deep_sleep_m, textview_awake_times, textview_awake_times_h,
        textview_awake_time, textview_awake_time_h, textview_awake_time_m, textview_sleep_time,
        textview_sleep_time_h, textview_sleep_time_m, textview_total_bed_time,
        textview_total_bed_time_h, textview_total_bed_time_m;

    /**
     * Tracks which sleep view is active. init sets "440101", and mTouchListener only reacts to
     * swipes while it still holds that value. Each navigation sets it before leaving, so a second
     * swipe does not start MainActivity again.
     */
    private String commonShowType = "";

    /**
     * Replaced on each cloud request and bound to mHandler. The handler reads respondBody from
     * whichever instance was created last.
     */
    private CloudDataService cloudDataService;

    private String reqUrl = "", reqParams = "", showTime = "";

    /**
     * slept_hours and slept_mins are the light plus deep sleep total. slept_goal is that total as
     * a rounded percentage of the goal minutes. targetSleep is loaded in onResume.
     */
    private int slept_hours, slept_mins, slept_goal, targetSleep;

    /**
     * Only one dialog is kept. showProgressDialog dismisses the old one before creating a new one,
     * and mHandler or mRecData dismiss it when a request ends.
     */
    private ProgressDialog mProgressDialog = null;

    /**
     * Stays null if the fragment had no activity in onCreateView. Every write to it is guarded by
     * a null check.
     */
    private GlobalApp app;

    /**
     * Last response text. It is copied from cloudDataService right after a request is started, and
     * again when mHandler receives message 0; the copy made in the handler is the one that gets
     * parsed.
     */
    public String respondBody = "";

    private LinearLayout layout_sleep_detail;

    /**
     * Touch-down (x1, y1) and touch-up (x2, y2) coordinates that mTouchListener compares to detect
     * a swipe.
     */
    private float x1, x2, y1, y2;

    private ImageButton btn_share;

    private TextView tv_sleep_goal, title;

    private ImageButton imagebutton_sub, imagebutton_add, btn_left;

    private LinearLayout layout_top_title;

    /**
     * Sleep segments of the shown day, grouped by key. CommonThreadGetDBData fills it from the
     * database and getDataFromLocal from the cache, and dealData and test read it through
     * DataService totals.
     */
    private Map<String, List<SleepTime>> mMapOneDaySleepTime;

    /**
     * Both database helpers are created in init. dbService serves the day query in
     * CommonThreadGetDBData and the cache query in getDataFromLocal.
     */
    private DBService dbService;

    private DBService2 dbService2;

    private int screenWidth, screenHeight;

    /**
     * Bottom popup opened by setSleep. It is always recreated, so at most one instance is live.
     */
    private NewSleepPop newSleepPop;

    /**
     * Date click listener.
     */
    private View.OnClickListener dateClick = new View.OnClickListener()
    {
        // Acts only on textview_top's id. It opens a date picker preset to the shown day.
        public void onClick(View v)
        {
            switch (v.getId())
            {

                case R.id.textview_top:
                    // The picker is preset from a copy, so opening the dialog leaves the shared
                    // calendar untouched.
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(calendar.getTime());
                    new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener()
                    {
                        public void onDateSet(final DatePicker arg0, final int arg1, final int arg2,
                            final int arg3)
                        {
                            // Callbacks that arrive while the picker view is not on screen are
                            // ignored, so the day changes only after a visible pick.
                            if (!arg0.isShown())
                            {
                                return;
                            }

                            // The picker's month (arg2) is zero-based, so it gets +1 before
                            // padding. Month 0 and day 5 become "01" and "05", which gives a
                            // yyyyMMdd string the formatter parses back into a Date in the default
                            // time zone.
                            SimpleDateFormat simpleDateFormate =
                                new SimpleDateFormat("yyyyMMdd");
                            simpleDateFormate.setTimeZone(TimeZone.getDefault());
                            Date date = null;
                            try
                            {
                                date =
                                    simpleDateFormate.parse(arg1 + String.format("%02d", arg2 + 1)
                                        + String.format("%02d", arg3));
                            }
                            catch (ParseException e)
                            {
                                e.printStackTrace();
                            }

                            // The picked day's getUnixDate value minus today's. A positive
                            // difference is treated as a day after today and refused with a toast.
                            int dsits =
                                (int) (TimesrUtils.getUnixDate(date.getTime() / 1000) - TimesrUtils
                                    .getUnixDate(System.currentTimeMillis() / 1000));

                            if (dsits > 0)
                            {
                                Toast.makeText(getActivity(), R.string.no_more_data,
                                    Toast.LENGTH_SHORT).show();
                            }
                            else
                            {
                                // The offset is taken against the currently shown day, not against
                                // today, because showDayCalendar moves the calendar relative to
                                // where it is. A difference of -3 moves it three days back, and
                                // the data for the new day is then requested.
                                int day =
                                    (int) (TimesrUtils.getUnixDate(date.getTime() / 1000) - TimesrUtils
                                        .getUnixDate(calendar.getTimeInMillis() / 1000));

                                showDayCalendar(day);
                                getSleepData();
                            }
                        }
                    }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE))
                        .show();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Shared handler for the header and action buttons. Each branch that leaves the screen starts
     * MainActivity with a dateType extra and finishes the host activity, so the host rebuilds
     * itself for the new view.
     */
    View.OnClickListener clickLister = new View.OnClickListener()
    {

        public void onClick(final View v)
        {
            switch (v.getId())
            {
                case R.id.btn_left:
                    // An empty dateType is sent when going back.
                    Intent back = new Intent(getActivity(), MainActivity.class);
                    Bundle backb = new Bundle();
                    backb.putString("dateType", "");
                    back.putExtras(backb);
                    getActivity().startActivity(back);
                    getActivity().finish();
                    break;
                case R.id.imagebutton_sub:
                    // A step back can never pass today, so the reload runs unconditionally.
                    showDayCalendar(-1);
                    getSleepData();
                    break;
                case R.id.imagebutton_add:
                    // showDayCalendar returns false after it has stepped back over today. For a
                    // one-day step that restores the previous day, so no request is made.
                    if(showDayCalendar(1))
                    {
                        getSleepData();
                    }
                    break;
                case R.id.btn_right_share:
                    CommonUtil.showShareView(getActivity());
                    break;
                case R.id.btn_sleep_report:
                    // The calendar is stored into GlobalApp before restarting, so the "4401" view
                    // opens on the same day.
                    commonShowType = "4401";
                    Log.d(TAG, ">>睡眠从天汇总切换显示到睡眠天详细：" + commonShowType);
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    // curDateStr uses the yyyy-MM-dd form that the GlobalApp setter receives
                    // below.
                    String curDateStr = simpleDateFormat.format(calendar.getTime());

                    if (app != null)
                    {
                        app.setCalendar(calendar);
                        app.setCurDate(calendar.getTime());
                        app.setCurDateStr(curDateStr);
                    }

                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    Bundle b = new Bundle();
                    b.putString("dateType", "4401");
                    intent.putExtras(b);

                    getActivity().startActivity(intent);
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.slide_in_from_bottom,
                        R.anim.slide_out_to_top);

                    break;

                case R.id.btn_sleep_set:
                    // Opens the sleep popup anchored to the host's main view.
                    setSleep(v);

                    break;

                case R.id.tv_week:
                    // Week view ("4402") for the same day, which is stored into GlobalApp first.
                    commonShowType = "4402";
                    Log.d(TAG, ">>睡眠从天汇总上滑显示到睡眠周：" + commonShowType);
                    SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
                    String curDateStr2 = simpleDateFormat2.format(calendar.getTime());

                    if (app != null)
                    {
                        app.setCalendar(calendar);
                        app.setCurDate(calendar.getTime());
                        app.setCurDateStr(curDateStr2);
                    }

                    Intent intent2 = new Intent(getActivity(), MainActivity.class);
                    Bundle b2 = new Bundle();
                    b2.putString("dateType", "4402");
                    intent2.putExtras(b2);

                    getActivity().startActivity(intent2);
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.slide_in_from_bottom,
                        R.anim.slide_out_to_top);
                    break;

                case R.id.tv_months:
                    // This branch writes nothing to GlobalApp itself. showDayCalendar has already
                    // stored the calendar there on every day change.
                    commonShowType = "4403";
                    Log.d(TAG, ">>睡眠从天汇总上滑显示到睡眠月：" + commonShowType);
                    Intent intent3 = new Intent(getActivity(), MainActivity.class);
                    Bundle b3 = new Bundle();
                    b3.putString("dateType", "4403");
                    intent3.putExtras(b3);

                    getActivity().startActivity(intent3);
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.slide_in_from_bottom,
                        R.anim.slide_out_to_top);
                    break;

                case R.id.iv_pre:
                    // Same target and same GlobalApp writes as btn_sleep_report.
                    commonShowType = "4401";
                    Log.d(TAG, ">>睡眠从天汇总上滑显示到睡眠天的详细：" + commonShowType);
                    SimpleDateFormat simpleDateFormat3 = new SimpleDateFormat("yyyy-MM-dd");
                    String curDateStr3 = simpleDateFormat3.format(calendar.getTime());

                    if (app != null)
                    {
                        app.setCalendar(calendar);
                        app.setCurDate(calendar.getTime());
                        app.setCurDateStr(curDateStr3);
                    }

                    Intent intent1 = new Intent(getActivity(), MainActivity.class);
                    Bundle b1 = new Bundle();
                    b1.putString("dateType", "4401");
                    intent1.putExtras(b1);

                    getActivity().startActivity(intent1);
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.slide_in_from_bottom,
                        R.anim.slide_out_to_top);

                    break;
                default:
                    break;
            }
        }

    };

    /**
     * rootView: root view.
     */
    private View rootView;

    /**
     * rootView survives view recreation, so lookup, init and listener setup run only on the first
     * call; later calls return the same view tree. app is fetched on each call.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle)
    {

        // 初始化
        if (getActivity() != null)
        {
            app = (GlobalApp) getActivity().getApplication();
        }

        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.sleeps_view_new_day_detail, container, false);

            // Clears the sleep-mode flag held by StartSleepActivity when this view is first built.
            StartSleepActivity.isInSleepMode = false;

            findView();
            init();
            setListeners();
        }

        return rootView;
    }

    /**
     * Must run before init and setListeners, which use the fields it fills.
     */
    private void findView()
    {
        title = (TextView) rootView.findViewById(R.id.title);
        btn_left = (ImageButton) rootView.findViewById(R.id.btn_left);
        btn_share = (ImageButton) rootView.findViewById(R.id.btn_right_share);
        layout_top_title = (LinearLayout) rootView.findViewById(R.id.layout_top_title);
        tv_day = (TextView) rootView.findViewById(R.id.tv_day);
        tv_week = (TextView) rootView.findViewById(R.id.tv_week);
        tv_months = (TextView) rootView.findViewById(R.id.tv_months);

        btn_sleep_report = (Button) rootView.findViewById(R.id.btn_sleep_report);
        btn_sleep_set = (Button) rootView.findViewById(R.id.btn_sleep_set);

        textview_top = (TextView) rootView.findViewById(R.id.textview_top);
        textview_bottom = (TextView) rootView.findViewById(R.id.textview_bottom);

        imagebutton_sub = (ImageButton) rootView.findViewById(R.id.imagebutton_sub);
        imagebutton_add = (ImageButton) rootView.findViewById(R.id.imagebutton_add);

        common_preAndNext_up = (ImageView) rootView.findViewById(R.id.common_preAndNext_up);
        common_preAndNext_up_down =
            (ImageView) rootView.findViewById(R.id.common_preAndNext_up_down);
        common_preAndNext_down = (ImageView) rootView.findViewById(R.id.common_preAndNext_down);

        layout_sleep_detail = (LinearLayout) rootView.findViewById(R.id.layout_sleep_detail);

        // The detail block gets a top margin of 30 passed through UIHelper.computeHeightScale,
        // applied as new LayoutParams that replace the inflated ones.
        UIHelper uiHelper = new UIHelper(getActivity());
        LinearLayout.LayoutParams param =
            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        param.setMargins(0, uiHelper.computeHeightScale(30), 0, 0);
        layout_sleep_detail.setLayoutParams(param);

        textview_slept_hours = (TextView) rootView.findViewById(R.id.textview_slept_hours);
        textview_slept_mins = (TextView) rootView.findViewById(R.id.textview_slept_mins);
        textview_sleep_goal = (TextView) rootView.findViewById(R.id.textview_sleep_goal);
        textview_light_sleep = (TextView) rootView.findViewById(R.id.textview_light_sleep);
        textview_light_sleep_h = (TextView) rootView.findViewById(R.id.textview_light_sleep_h);
        textview_light_sleep_m = (TextView) rootView.findViewById(R.id.textview_light_sleep_m);
        textview_deep_sleep = (TextView) rootView.findViewById(R.id.textview_deep_sleep);
        textview_deep_sleep_h = (TextView) rootView.findViewById(R.id.textview_deep_sleep_h);
        textview_deep_sleep_m = (TextView) rootView.findViewById(R.id.textview_deep_sleep_m);
        textview_awake_times = (TextView) rootView.findViewById(R.id.textview_awake_times);
        textview_awake_times_h = (TextView) rootView.findViewById(R.id.textview_awake_times_h);
        textview_awake_time = (TextView) rootView.findViewById(R.id.textview_awake_time);
        textview_awake_time_h = (TextView) rootView.findViewById(R.id.textview_awake_time_h);
        textview_awake_time_m = (TextView) rootView.findViewById(R.id.textview_awake_time_m);
        textview_sleep_time = (TextView) rootView.findViewById(R.id.textview_sleep_time);
        textview_sleep_time_h = (TextView) rootView.findViewById(R.id.textview_sleep_time_h);
        textview_sleep_time_m = (TextView) rootView.findViewById(R.id.textview_sleep_time_m);
        textview_total_bed_time = (TextView) rootView.findViewById(R.id.textview_total_bed_time);
        textview_total_bed_time_h = (TextView) rootView.findViewById(R.id.textview_total_bed_time_h);
        textview_total_bed_time_m = (TextView) rootView.findViewById(R.id.textview_total_bed_time_m);

        iv_pre = (ImageView) rootView.findViewById(R.id.iv_pre);

    }

    /**
     * Switches the header from a plain title to the day/week/month tabs and marks the day tab as
     * selected.
     */
    private void init()
    {
        title.setVisibility(View.GONE);
        layout_top_title.setVisibility(View.VISIBLE);

        tv_day.setBackgroundResource(R.drawable.top_day_off_pressed);

        textview_top.setVisibility(View.VISIBLE);

        // The starting value that arms the swipe handling in mTouchListener.
        commonShowType = "440101";

        DisplayMetrics dm = new DisplayMetrics();
        dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        Log.d(TAG, ">>width:" + screenWidth + "|height:" + screenHeight);

        scale = dm.density;

        layout_sleep_detail.setVisibility(View.VISIBLE);
        common_preAndNext_up_down.setVisibility(View.GONE);
        common_preAndNext_up.setVisibility(View.GONE);
        common_preAndNext_down.setVisibility(View.GONE);

        // Both helpers are built from the activity, so init needs the fragment attached.
        dbService = new DBService(getActivity());
        dbService2 = new DBService2(getActivity());
    }

    /**
     * Every listed view shares clickLister, which branches on the view id.
     */
    public void setListeners()
    {
        btn_left.setOnClickListener(clickLister);
        imagebutton_sub.setOnClickListener(clickLister);
        imagebutton_add.setOnClickListener(clickLister);
        btn_share.setOnClickListener(clickLister);
        btn_sleep_report.setOnClickListener(clickLister);
        btn_sleep_set.setOnClickListener(clickLister);
        tv_week.setOnClickListener(clickLister);
        tv_months.setOnClickListener(clickLister);
        iv_pre.setOnClickListener(clickLister);

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs on every return to the screen. It re-reads settings and the shared day, redraws the
     * labels and requests the data again.
     */
    @Override
    public void onResume()
    {
        Logger.w(TAG, "onResume()-->");

        // The default of 8 is replaced only by a positive stored value. A missing preference
        // yields the lookup default of 2.
        targetSleep = 8;

        int tem_targetSleep =
            (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "total_target_sleep_key", 2);

        if (tem_targetSleep > 0)
        {
            targetSleep = tem_targetSleep;
        }

        Log.d(TAG, "<<==Global App:" + app);

        if (app != null)
        {
            Log.d(TAG, "<<==Global App is not null");
            // The day comes from GlobalApp so that a day chosen on another screen is shown here;
            // it falls back to now when none is stored.
            calendar = app.getCalendar();

            if (calendar == null)
            {
                calendar = Calendar.getInstance();
            }
        }
        else
        {
            Log.d(TAG, "<<==Global App is null");
            calendar = Calendar.getInstance();
        }

        // 时间显示
        title.setText(R.string.sports_title);
        // These labels are set again by showDayCalendar(0) below, which writes its own text to
        // both views.
        textview_top.setText(getString(R.string.today));

        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        Log.d(TAG, "--------language:" + language);

        if ("en".equals(language))
        {

            String dateString = new SimpleDateFormat("EEEE").format(calendar.getTime());
            String month = new SimpleDateFormat("MMMM", Locale.ENGLISH).format(calendar.getTime());
            String day = new SimpleDateFormat("dd").format(calendar.getTime());
            String year = new SimpleDateFormat("yyyy").format(calendar.getTime());

            int m = Integer.parseInt(day);

            // English ordinal suffix: 1, 21 and 31 get "st", 2 and 22 get "nd", 3 and 23 get "rd",
            // and all other days, including 11 to 13, get "th". For example "22" becomes "22nd".
            if (m == 1 || m == 21 || m == 31)
            {
                textview_bottom.setText(dateString + ", " + month + " " + day + "st " + year);
            }
            else if (m == 2 || m == 22)
            {
                textview_bottom.setText(dateString + ", " + month + " " + day + "nd " + year);
            }
            else if (m == 3 || m == 23)
            {
                textview_bottom.setText(dateString + ", " + month + " " + day + "rd " + year);
            }
            else
            {
                textview_bottom.setText(dateString + ", " + month + " " + day + "th " + year);
            }

        }
        else if ("zh".equals(language))
        {
            String month = new SimpleDateFormat("MM").format(calendar.getTime());
            String day = new SimpleDateFormat("dd").format(calendar.getTime());
            String year = new SimpleDateFormat("yyyy").format(calendar.getTime());

            textview_bottom.setText(year + "年" + month + "月" + day + "日");
        }
        else
        {
            String dateString = new SimpleDateFormat("EEEE").format(calendar.getTime());
            String month = new SimpleDateFormat("MMMM").format(calendar.getTime());
            String day = new SimpleDateFormat("dd").format(calendar.getTime());
            String year = new SimpleDateFormat("yyyy").format(calendar.getTime());

            textview_bottom.setText(dateString + " " + day + " " + month + " " + year);
        }

        // An offset of 0 only redraws the labels and stores the day into GlobalApp. The stored day
        // is never after today, so this call returns true.
        showDayCalendar(0);

        Log.e(TAG, "----------------------------111");
        getSleepData();

        super.onResume();
    }

    @Override
    public void onPause()
    {
        Logger.w(TAG, "onPause()-->");
        super.onPause();
    }

    /**
     * The dialog opens before the request and is closed by mHandler or mRecData. The request is
     * skipped when the fragment is detached.
     */
    private void getSleepData()
    {
        Log.e(TAG, "----------------------------333");
        showProgressDialog();
        if (getActivity() != null)
        {
            getCloudSleepData (calendar);
        }
    }

    /**
     * Computes the same totals as dealData, but only logs the deep-sleep and total minutes.
     */
    private void test()
    {
        // The value from totalLightSleep is held in deepSleepTime and the value from
        // totalDeepSleep in lightSleepTime. Below, deepSleepTime feeds the light-sleep parts.
        long deepSleepTime = DataService.totalLightSleep(mMapOneDaySleepTime) / 1000;
        long lightSleepTime = DataService.totalDeepSleep(mMapOneDaySleepTime) / 1000;
        long totalSleepTime = deepSleepTime + lightSleepTime;
        int sleep_hours = (int) totalSleepTime / 3600;// 以小时为单位求整
        int sleep_mins = (int) (totalSleepTime / 60) % 60;// 以分钟为单位求整
        long totalAwakeTime = DataService.totalAwakeTime(mMapOneDaySleepTime) / 1000;
        long totalSleepTime2 = DataService.totalSleepTime(mMapOneDaySleepTime) / 1000;
        DataService.awakeTimes(mMapOneDaySleepTime);
        DataService.awakeTimes2(mMapOneDaySleepTime);

        int light_sleep_h = (int) deepSleepTime / 3600;
        int light_sleep_m = (int) (deepSleepTime / 60) % 60;

        int deep_sleep_h = (int) lightSleepTime / 3600;
        int deep_sleep_m = (int) (lightSleepTime / 60) % 60;

        int awake_h = (int) totalAwakeTime / 3600;
        int awake_m = (int) (totalAwakeTime / 60) % 60;

        int tst_h = (int) totalSleepTime2 / 3600;
        int tst_m = (int) (totalSleepTime2 / 60) % 60;

        // 总的睡眠时长
        long total_sleep_time = totalSleepTime + totalAwakeTime + totalSleepTime2;
        int tsd_h = (int) total_sleep_time / 3600;
        int tsd_m = (int) (total_sleep_time / 60) % 60;

        // Minutes from hour and minute parts: 7 h 30 min gives 7 * 60 + 30 = 450.
        long totalSleepDuration = tsd_h * 60 + tsd_m;
        long deepSleepDuration = deep_sleep_h * 60 + deep_sleep_m;

        Log.d(TAG, "......deepDuration:" + deepSleepDuration + "  totalDuration" + totalSleepDuration);

    }

    /**
     * Turns mMapOneDaySleepTime into label text on the calling thread. It needs the map filled and
     * the views found.
     */
    private void dealData()
    {
        // As in test, deepSleepTime holds the light-sleep total and feeds the light-sleep fields,
        // and lightSleepTime holds the deep-sleep total and feeds the deep-sleep fields. All
        // values are in seconds after dividing by 1000.
        long deepSleepTime = DataService.totalLightSleep(mMapOneDaySleepTime) / 1000;
        long lightSleepTime = DataService.totalDeepSleep(mMapOneDaySleepTime) / 1000;
        long totalSleepTime = deepSleepTime + lightSleepTime;
        // Seconds to hours and leftover minutes: 27000 s gives 27000 / 3600 = 7 h and (27000 / 60)
        // % 60 = 30 min.
        slept_hours = (int) totalSleepTime / 3600;// 以小时为单位求整
        slept_mins = (int) (totalSleepTime / 60) % 60;// 以分钟为单位求整
        long totalAwakeTime = DataService.totalAwakeTime(mMapOneDaySleepTime) / 1000;
        long awakeTimes = DataService.awakeTimes2(mMapOneDaySleepTime);
        long EnterSleepTime = DataService.EnterSleepTime(mMapOneDaySleepTime) / 1000;

        // Awake time includes the time before falling asleep, so both awake_* and the total bed
        // time grow by it.
        totalAwakeTime += EnterSleepTime;// 把入睡前的入睡时间加上

        // tst_h and tst_m go to the _h and _m sleep-time views. The combined sleep-time string
        // uses slept_hours and slept_mins instead.
        int tst_h = (int) EnterSleepTime / 3600;
        int tst_m = (int) (EnterSleepTime / 60) % 60;

        int goalS = 8;
        // The goal starts at 8 and is replaced by any stored value except -1; then 1 is added. A
        // stored 7 gives 8 hours, which is 480 minutes.
        int intSleepGoal = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "SLEEP_ITEM", 2);

        if (intSleepGoal != -1)
        {
            goalS = intSleepGoal;
        }

        goalS = goalS + 1;

        // Percent of the goal: 27000 s * 100 / 60 = 45000, divided by 480 gives 93.75, and rint
        // rounds it to 94.
        slept_goal = (int) Math.rint((float)totalSleepTime * (float)100 / (float)60 / (float)(goalS * 60));

        light_sleep_hours = (int) deepSleepTime / 3600;
        light_sleep_mins = (int) (deepSleepTime / 60) % 60;

        deep_sleep_hours = (int) lightSleepTime / 3600;
        deep_sleep_mins = (int) (lightSleepTime / 60) % 60;

        awake_hours = (int) totalAwakeTime / 3600;
        awake_mins = (int) (totalAwakeTime / 60) % 60;

        // 总的睡眠时长
        long total_sleep_time = totalSleepTime + totalAwakeTime;

        total_bed_hours = (int) total_sleep_time / 3600;
        total_bed_mins = (int) (total_sleep_time / 60) % 60;

        // 设置显示
        Log.d(TAG, ">>>>>>>>>>>>>>>>>>======commonShowType>" + commonShowType);

        textview_slept_hours.setText("" + slept_hours);
        textview_slept_mins.setText("" + slept_mins);
        textview_sleep_goal.setText(slept_goal + "%");
        textview_light_sleep.setText(light_sleep_hours + this.getString(R.string.sleeps_hint_hours) + light_sleep_mins + this.getString(R.string.sleeps_hint_mins));
        textview_light_sleep_h.setText("" + light_sleep_hours);
        textview_light_sleep_m.setText("" + light_sleep_mins);
        textview_deep_sleep.setText(deep_sleep_hours + this.getString(R.string.sleeps_hint_hours) + deep_sleep_mins + " " + this.getString(R.string.sleeps_hint_mins));
        textview_deep_sleep_h.setText("" + deep_sleep_hours);
        textview_deep_sleep_m.setText("" + deep_sleep_mins);
        textview_awake_times.setText("" + awakeTimes);
        textview_awake_times_h.setText("" + awakeTimes);
        textview_awake_time.setText(awake_hours + this.getString(R.string.sleeps_hint_hours) + awake_mins + " " + this.getString(R.string.sleeps_hint_mins));
        textview_awake_time_h.setText("" + awake_hours);
        textview_awake_time_m.setText("" + awake_mins);
        textview_sleep_time.setText(slept_hours + this.getString(R.string.sleeps_hint_hours) + slept_mins + " " + this.getString(R.string.sleeps_hint_mins));
        textview_sleep_time_h.setText("" + tst_h);
        textview_sleep_time_m.setText("" + tst_m);
        textview_total_bed_time.setText(total_bed_hours + this.getString(R.string.sleeps_hint_hours) + total_bed_mins + " " + this.getString(R.string.sleeps_hint_mins));
        textview_total_bed_time_h.setText("" + total_bed_hours);
        textview_total_bed_time_m.setText("" + total_bed_mins);

    }

    /**
     * Worker thread that loads the shown day from the database, computes the same fields as
     * dealData and posts the label update to the UI thread.
     */
    private class CommonThreadGetDBData extends Thread
    {
        public CommonThreadGetDBData()
        {

        }

        /**
         * synchronized locks this Thread object, so it only excludes other synchronized calls on
         * the same instance.
         */
        public synchronized void run()
        {
            Log.d(TAG, ">>进入CommonThreadGetDBData：");
            // The database query runs off the UI thread. It reads calendar as it is at that
            // moment.
            List<SleepData> sleepDataList = dbService.getSleepDataList(calendar);
            mMapOneDaySleepTime = DataService.getOneDaySleepTimeListlocal(sleepDataList);

            long deepSleepTime = DataService.totalLightSleep(mMapOneDaySleepTime) / 1000;
            long lightSleepTime = DataService.totalDeepSleep(mMapOneDaySleepTime) / 1000;
            long totalSleepTime = deepSleepTime + lightSleepTime;
            slept_hours = (int) totalSleepTime / 3600;// 以小时为单位求整
            slept_mins = (int) (totalSleepTime / 60) % 60;// 以分钟为单位求整
            long totalAwakeTime = DataService.totalAwakeTime(mMapOneDaySleepTime) / 1000;

            // Stored -1 becomes 8, and any other stored value is used as is; then 1 is added, as
            // in dealData.
            int goalS =
                (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "SLEEP_ITEM", 2);

            if (goalS == -1)
            {
                goalS = 8;
            }

            goalS = goalS + 1;

            slept_goal = (int) Math.rint((float)totalSleepTime * (float)100 / (float)60 / (float)(goalS * 60));

            light_sleep_hours = (int) deepSleepTime / 3600;
            light_sleep_mins = (int) (deepSleepTime / 60) % 60;

            deep_sleep_hours = (int) lightSleepTime / 3600;
            deep_sleep_mins = (int) (lightSleepTime / 60) % 60;

            awake_hours = (int) totalAwakeTime / 3600;
            awake_mins = (int) (totalAwakeTime / 60) % 60;

            // 总的睡眠时长
            long total_sleep_time = totalSleepTime + totalAwakeTime;

            total_bed_hours = (int) total_sleep_time / 3600;
            total_bed_mins = (int) (total_sleep_time / 60) % 60;

            // Views are touched only through runOnUiThread and only while the fragment is still
            // attached. After detaching, the computed fields are kept but not shown.
            if (getActivity() != null)
            {
                getActivity().runOnUiThread(new Runnable()
                {

                    public void run()
                    {
                        // 设置显示
                        Log.d(TAG, ">>>>>>>>>>>>>>>>>>======commonShowType>" + commonShowType);

                        textview_slept_hours.setText("" + slept_hours);
                        textview_slept_mins.setText("" + slept_mins);
                        textview_sleep_goal.setText(slept_goal + "%");
                        textview_light_sleep.setText(light_sleep_hours + getString(R.string.sleeps_hint_hours) + light_sleep_mins
                            + getString(R.string.sleeps_hint_mins));
                        textview_light_sleep_h.setText("" + light_sleep_hours);
                        textview_light_sleep_m.setText("" + light_sleep_mins);
                        textview_deep_sleep.setText(deep_sleep_hours + getString(R.string.sleeps_hint_hours) + deep_sleep_mins
                            + getString(R.string.sleeps_hint_mins));
                        textview_deep_sleep_h.setText("" + deep_sleep_hours);
                        textview_deep_sleep_m.setText("" + deep_sleep_mins);
                        // awake_times is not computed here; it shows whatever parseData last
                        // stored.
                        textview_awake_times.setText("" + awake_times);
                        textview_awake_times_h.setText("" + awake_times);
                        textview_awake_time.setText(awake_hours + getString(R.string.sleeps_hint_hours) + awake_mins
                            + getString(R.string.sleeps_hint_mins));
                        textview_awake_time_h.setText("" + awake_hours);
                        textview_awake_time_m.setText("" + awake_mins);
                        textview_sleep_time.setText(slept_hours + getString(R.string.sleeps_hint_hours) + slept_mins
                            + getString(R.string.sleeps_hint_mins));
                        textview_sleep_time_h.setText("" + slept_hours);
                        textview_sleep_time_m.setText("" + slept_mins);
                        textview_total_bed_time.setText(total_bed_hours + getString(R.string.sleeps_hint_hours) + total_bed_mins
                            + getString(R.string.sleeps_hint_mins));
                        textview_total_bed_time_h.setText("" + total_bed_hours);
                        textview_total_bed_time_m.setText("" + total_bed_mins);

                    }
                });
            }

        }
    }

    /**
     * Handler：异步通信消息处理器.
     */
    public Handler mHandler = new Handler()
    {
        // Runs on the thread that created the handler when the fragment was constructed. Message 0
        // means the cloud request succeeded; every code listed here dismisses the progress dialog.
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:
                    Log.d(TAG, (String) msg.obj);
                    // respondBody is read again here because the service fills it when the reply
                    // arrives; this value is the one parsed.
                    respondBody = cloudDataService.respondBody;
                    Log.d(TAG, ">>结果：" + respondBody);
                    parseData(respondBody);

                    // Called after parseData. Its body is empty, so all label changes come from
                    // parseData.
                    updateInfo();

                    if (getActivity() != null)
                    {
                        if (mProgressDialog != null)
                        {
                            mProgressDialog.dismiss();
                        }
                    }
                    break;
                case -1:
                    // msg.obj is cast to String for logging, so senders must attach a String or
                    // null.
                    Log.d(TAG, (String) msg.obj);

                    if (getActivity() != null)
                    {
                        if (mProgressDialog != null)
                        {
                            mProgressDialog.dismiss();
                        }
                    }
                    break;
                case -2:
                    Log.d(TAG, (String) msg.obj);

                    if (getActivity() != null)
                    {
                        if (mProgressDialog != null)
                        {
                            mProgressDialog.dismiss();
                        }
                    }
                    break;
                case -3:
                    Log.d(TAG, (String) msg.obj);

                    if (getActivity() != null)
                    {
                        if (mProgressDialog != null)
                        {
                            mProgressDialog.dismiss();
                        }
                    }
                    break;
                case -4:
                    Log.d(TAG, (String) msg.obj);
                    if (getActivity() != null)
                    {
                        if (mProgressDialog != null)
                        {
                            mProgressDialog.dismiss();
                        }
                    }
                    break;
                case 1:
                    Log.d(TAG, (String) msg.obj);
                    if (getActivity() != null)
                    {
                        if (mProgressDialog != null)
                        {
                            mProgressDialog.dismiss();
                        }
                    }
                    break;
                case 2:
                    Log.d(TAG, (String) msg.obj);
                    if (getActivity() != null)
                    {
                        if (mProgressDialog != null)
                        {
                            mProgressDialog.dismiss();
                        }
                    }
                    break;
                case 3:
                    Log.d(TAG, (String) msg.obj);
                    if (getActivity() != null)
                    {
                        if (mProgressDialog != null)
                        {
                            mProgressDialog.dismiss();
                        }
                    }
                    break;
                case 4:
                    Log.d(TAG, (String) msg.obj);
                    if (getActivity() != null)
                    {
                        if (mProgressDialog != null)
                        {
                            mProgressDialog.dismiss();
                        }
                    }
                    break;
                // Codes not listed, including HIDDEN_DIALOG, reach this branch and leave the
                // dialog as it is.
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Moves the shown day by the given number of days and updates the date labels.
     *
     * @param show_calendar
     *            number of days to move
     * @return false if the new day lies in the future
     */
    public boolean showDayCalendar(int show_calendar)
    {

        // calendar is changed in place, and the same object is stored in GlobalApp, so other
        // screens opening later see the new day. Going past today shows a toast,
        // steps one day back, and returns false.
        calendar.add(Calendar.DAY_OF_MONTH, show_calendar);
        // The comparison is by calendar date, not by instant. A calendar that holds today passes
        // whatever its time of day.
        if (new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime())
            .compareTo(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) > 0)
        {
            // Only reached when the day is after today. The toast is shown before the step back.
            Toast.makeText(getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
            calendar.add(Calendar.DAY_OF_MONTH, -1);

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String curDateStr = simpleDateFormat.format(calendar.getTime());

            // The corrected day is stored, so GlobalApp never keeps a day after today.
            if (app != null)
            {
                app.setCalendar(calendar);
                app.setCurDate(calendar.getTime());
                app.setCurDateStr(curDateStr);
            }

            return false;
        }
        else
        {

            // Both strings use the same yyyy-MM-dd pattern, so equal strings mean the shown day is
            // today.
            String sameTime = new SimpleDateFormat("yyyy-MM-dd").format(new Date());// 与今天相同的日期
            String clickTime = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String curDateStr = simpleDateFormat.format(calendar.getTime());

            if (app != null)
            {
                app.setCalendar(calendar);
                app.setCurDate(calendar.getTime());
                app.setCurDateStr(curDateStr);
            }

            // The date text is chosen by language code: "en", "zh" and "ja" get their own layouts,
            // and other codes share a generic one.
            Locale locale = getResources().getConfiguration().locale;
            String language = locale.getLanguage();
            Log.d(TAG, "--------language:" + language);

            if (sameTime.equals(clickTime))
            {
                // For today, the top label reads "today" followed by a comma, and the bottom label
                // carries the date.
                textview_top.setText(getString(R.string.today) + " ,  ");

                if ("en".equals(language))
                {

                    String dateString =
                        new SimpleDateFormat("EEEE").format(calendar.getTime());
                    String month =
                        new SimpleDateFormat("MMMM", Locale.ENGLISH).format(calendar.getTime());
                    String day = new SimpleDateFormat("dd").format(calendar.getTime());
                    String year = new SimpleDateFormat("yyyy").format(calendar.getTime());

                    int m = Integer.parseInt(day);

                    // Same suffix rule as in onResume, but without the weekday, because the top
                    // label already says today.
                    if (m == 1 || m == 21 || m == 31)
                    {
                        textview_bottom.setText(month + " " + day + "st " + year);
                    }
                    else if (m == 2 || m == 22)
                    {
                        textview_bottom.setText(month + " " + day + "nd " + year);
                    }
                    else if (m == 3 || m == 23)
                    {
                        textview_bottom.setText(month + " " + day + "rd " + year);
                    }
                    else
                    {
                        textview_bottom.setText(month + " " + day + "th " + year);
                    }
                }
                else if ("zh".equals(language))
                {
                    String month = new SimpleDateFormat("MM").format(calendar.getTime());
                    String day = new SimpleDateFormat("dd").format(calendar.getTime());
                    String year = new SimpleDateFormat("yyyy").format(calendar.getTime());

                    textview_bottom.setText(year + "年" + month + "月" + day + "日");
                }
                else if ("ja".equals(language))
                {
                    // The Japanese layout for today uses unpadded month and day and adds the
                    // weekday after the date.
                    String dateString =
                        new SimpleDateFormat("EEEE").format(calendar.getTime());
                    String month = new SimpleDateFormat("M").format(calendar.getTime());
                    String day = new SimpleDateFormat("d").format(calendar.getTime());
                    String year = new SimpleDateFormat("yyyy").format(calendar.getTime());

                    textview_bottom.setText(year + "年" + month + "月" + day + "日 " +dateString);
                }
                else
                {
                    String dateString =
                        new SimpleDateFormat("EEEE").format(calendar.getTime());
                    String month =
                        new SimpleDateFormat("MMMM").format(calendar.getTime());
                    String day = new SimpleDateFormat("dd").format(calendar.getTime());
                    String year = new SimpleDateFormat("yyyy").format(calendar.getTime());

                    textview_bottom.setText(dateString + " " + day + " " + month + " " + year);
                }
            }
            else
            {
                // For other days, the top label shows the weekday name in the default locale, and
                // the bottom label omits it.
                textview_top.setText(new SimpleDateFormat("EEEE").format(calendar.getTime()) + ", ");

                if ("en".equals(language))
                {
                    String month =
                        new SimpleDateFormat("MMMM", Locale.ENGLISH).format(calendar.getTime());
                    String day = new SimpleDateFormat("dd").format(calendar.getTime());
                    String year = new SimpleDateFormat("yyyy").format(calendar.getTime());

                    int m = Integer.parseInt(day);

                    if (m == 1 || m == 21 || m == 31)
                    {
                        textview_bottom.setText(month + " " + day + "st " + year);
                    }
                    else if (m == 2 || m == 22)
                    {
                        textview_bottom.setText(month + " " + day + "nd " + year);
                    }
                    else if (m == 3 || m == 23)
                    {
                        textview_bottom.setText(month + " " + day + "rd " + year);
                    }
                    else
                    {
                        textview_bottom.setText(month + " " + day + "th " + year);
                    }
                }
                else if ("zh".equals(language))
                {
                    String month = new SimpleDateFormat("MM").format(calendar.getTime());
                    String day = new SimpleDateFormat("dd").format(calendar.getTime());
                    String year = new SimpleDateFormat("yyyy").format(calendar.getTime());

                    textview_bottom.setText(year + "年" + month + "月" + day + "日");
                }
                else if ("ja".equals(language))
                {
                    String month = new SimpleDateFormat("MMMM").format(calendar.getTime());
                    String month2 = new SimpleDateFormat("M").format(calendar.getTime());
                    String day = new SimpleDateFormat("d").format(calendar.getTime());
                    String year = new SimpleDateFormat("yyyy").format(calendar.getTime());

                    // Uses the unpadded month number and no weekday. The MMMM value computed above
                    // is not part of the text.
                    textview_bottom.setText(year + "年" + month2 + "月" + day + "日");
                }
                else
                {
                    String month =
                        new SimpleDateFormat("MMMM").format(calendar.getTime());
                    String day = new SimpleDateFormat("dd").format(calendar.getTime());
                    String year = new SimpleDateFormat("yyyy").format(calendar.getTime());

                    // The generic layout puts the day before the month name here, without a
                    // weekday.
                    textview_bottom.setText(day + " " + month + " " + year);
                }
            }
        }

        // Reached for every day up to and including today.
        return true;
    }

    /**
     * get cloud sleep data.
     * @param calendar0
     *            calendar0
     */
    public void getCloudSleepData1(Calendar calendar0)
    {
        // Requests one day of totals, with the window start always shifted by the default zone's
        // raw offset.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String curDateStr = simpleDateFormat.format(calendar0.getTime());

        int raw = TimeZone.getDefault().getRawOffset();

        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(calendar0.getTime());

        // getTimesMorning gives seconds, so * 1000L converts to milliseconds before the offset is
        // added. In a zone at UTC+8, raw is 8 * 3600 * 1000 = 28,800,000 ms. The window end is the
        // start plus 86,400 s.
        long l1 = TimesrUtils.getTimesMorning(calendar1) * 1000L + raw;
        long l2 =
            (TimesrUtils.getTimesMorning(calendar1) + 24 * 60 * 60) * 1000L + raw;

        // A new service per request, bound to mHandler, so its result arrives as a handler
        // message.
        cloudDataService = new CloudDataService(getActivity(), mHandler);
        cloudDataService.setData();
        cloudDataService.getCloudSleepTotalData(l1, l2, "1");
        respondBody = cloudDataService.respondBody;

        Log.d(TAG, ">>respondBody:" + respondBody);
    }
    /**
     * get cloud sleep data.
     * @param calendar0 calendar0
     */
    public void getCloudSleepData(Calendar calendar0)
    {
        // Asks the cloud service for the shown day's sleep totals over a window from the start of
        // that day to 24 hours later, in milliseconds.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String curDateStr = simpleDateFormat.format(calendar0.getTime());

        int raw = TimeZone.getDefault().getRawOffset();

        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(calendar0.getTime());

        long l1 = 0, l2 = 0;
        // The raw zone offset is added to both ends only when PublicData.mIsNeedAdd8Hour is set.
        // Otherwise the window is the plain start of day from getTimesMorning.
        if(PublicData.mIsNeedAdd8Hour) {
            l1 = TimesrUtils.getTimesMorning(calendar1) * 1000L + raw;
            l2 = (TimesrUtils.getTimesMorning(calendar1) + 24 * 60 * 60) * 1000L + raw;
        }
        else
        {
            l1 = TimesrUtils.getTimesMorning(calendar1) * 1000L;
            l2 = (TimesrUtils.getTimesMorning(calendar1) + 24 * 60 * 60) * 1000L;
        }
        // The service delivers its outcome to mHandler, and only message 0 leads to parseData.
        cloudDataService = new CloudDataService(getActivity(), mHandler);
        cloudDataService.setData();
        cloudDataService.getCloudSleepTotalData(l1, l2, "1");
        // This copy is only logged. mHandler reads the field again when the reply message arrives.
        respondBody = cloudDataService.respondBody;

        Log.d(TAG, ">>respondBody:" + respondBody);
    }

    /**
     * 显示等待框.
     */
    public void showProgressDialog()
    {
        // Does nothing while detached, because the title, message and dialog all need the
        // activity.
        if (getActivity() != null)
        {
            String title = getActivity().getString(R.string.app_name);
            String msg = getActivity().getString(R.string.login_loading);
            // The previous dialog is dismissed before the reference is replaced, so an open dialog
            // is not left without a reference.
            if (mProgressDialog != null)
            {
                mProgressDialog.dismiss();
            }
            mProgressDialog = DialogUtil.comProDialog(getActivity(), title, msg);

            if (getActivity() != null)
            {
                mProgressDialog.show();
            }
        }
    }

    /**
     * 解析数据.
     * @param sDate
     *            sDate
     */
    private void parseData(final String sDate)
    {
        // Fills the detail labels from the cloud JSON reply. A null sDate throws
        // NullPointerException at indexOf, which the JSONException handler does not catch.
        try
        {
            Log.d(TAG, "recv.. respondBody:" + sDate);

            // A plain substring check for the "result", "message" and "data" keys runs before
            // parsing. If any one is missing, no JSON is parsed and HIDDEN_DIALOG is sent instead.
            if ((sDate.indexOf("\"result\"") != -1)
                && (sDate.indexOf("\"message\"") != -1) && (sDate.indexOf("\"data\"") != -1))
            {
                JSONObject responseBodyJSON = new JSONObject(sDate);
                String result = responseBodyJSON.getString("result");

                double sleepDuration = 0; // 总睡眠时长，以小时为单位
                double awakeDuration = 0; // 清醒的时长，以小时为单位
                double lightDuration = 0; // 轻睡时长，以小时为单位
                double deepDuration = 0; // 深睡时长，以小时为单位
                int awakeCount = 0; // 总醒来次数
                double totalBed = 0.0; // 轻睡与深睡时长之和

                // Only result "0" updates the labels. Any other result leaves them as they were.
                if ("0".equals(result))// 请求成功
                {
                    JSONArray jSONArray =
                        responseBodyJSON.getJSONArray("data");
                    Log.d(TAG, ">>jsonArray Length:" + jSONArray.length());

                    // Only the first element of data is used. An empty array sets every value to
                    // 0, so all labels then show 0.
                    if (jSONArray != null && !"".equals(jSONArray) && jSONArray.length() > 0)
                    {
                        JSONObject newObject = jSONArray.getJSONObject(0);

                        sleepDuration = newObject.getDouble("sleepDuration");

                        awakeDuration = newObject.getDouble("awakeDuration");

                        lightDuration = newObject.getDouble("lightDuration");
                        deepDuration = newObject.getDouble("deepDuration");

                        // Total bed time here is light plus deep sleep; awake time is not
                        // included, unlike in dealData.
                        totalBed = lightDuration + deepDuration;

                        // A missing key in the element makes getDouble or getInt throw
                        // JSONException. The catch below then skips every label write.
                        awakeCount = newObject.getInt("awakeCount");

                    }
                    else
                    {
                        sleepDuration = 0;
                        awakeDuration = 0;
                        lightDuration = 0;
                        deepDuration = 0;
                        totalBed = 0;
                        awakeCount = 0;
                    }

                    awake_times = awakeCount;

                    Log.d(TAG, ">>>>>awakeCount:" + awakeCount);

                    // Hours to hours and minutes with truncation: 7.5 gives 450 minutes, which is
                    // 7 h 30 min; 7.99 gives 479.4, which is cut to 479, so 7 h 59 min.
                    textview_light_sleep_h.setText("" + (int) (lightDuration * 60) / 60);
                    textview_light_sleep_m.setText("" + (int) (lightDuration * 60) % 60);
                    textview_deep_sleep_h.setText("" + (int) (deepDuration * 60) / 60);
                    textview_deep_sleep_m.setText("" + (int) (deepDuration * 60) % 60);
                    textview_awake_times.setText("" + awakeCount);
                    textview_awake_times_h.setText("" + awakeCount);

                    // The awake-time labels are filled from awakeDuration alone.
                    textview_awake_time_h.setText("" + (int) (awakeDuration * 60) / 60);
                    textview_awake_time_m.setText("" + (int) (awakeDuration * 60) % 60);

                    // The sleep-time labels come from sleepDuration, which the reply gives
                    // separately from light plus deep sleep.
                    textview_sleep_time_h.setText("" + (int) (sleepDuration * 60) / 60);
                    textview_sleep_time_m.setText("" + (int) (sleepDuration * 60) % 60);

                    textview_total_bed_time_h.setText("" + (int) (totalBed * 60) / 60);
                    textview_total_bed_time_m.setText("" + (int) (totalBed * 60) % 60);

                }

            }
            else
            {
                // Sent through mHandler instead of changing views here, so any reaction runs in
                // handleMessage.
                Log.d(TAG, "==>>HIDDEN_DIALOG!");
                mHandler.obtainMessage(HIDDEN_DIALOG, "HIDDEN_DIALOG").sendToTarget();
            }

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * update info.
     */
    public void updateInfo()
    {

    }

    private ImageView iv_pre;

    /**
     * Any open popup is dismissed and dropped first, so the null check below always passes and a
     * fresh popup is built on every call.
     */
    public void setSleep(View v)
    {
        if (newSleepPop != null)
        {
            newSleepPop.dismiss();
            newSleepPop = null;
        }

        if (newSleepPop == null)
        {
            newSleepPop = new NewSleepPop(getActivity(), new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // Each action ends by dismissing the popup, except when sync is running,
                    // Bluetooth is missing or Bluetooth is off; those return early and leave it
                    // open.
                    switch (v.getId())
                    {
                        // Switches the host to dateType "4404" and finishes the current activity.
                        case R.id.sleepWheelAdd:
                            System.out.println(">>>" + "22");
                            Intent intent2 = new Intent(getActivity(), MainActivity.class);
                            Bundle b2 = new Bundle();
                            b2.putString("dateType", "4404");
                            intent2.putExtras(b2);

                            getActivity().startActivity(intent2);
                            getActivity().finish();
                            getActivity().overridePendingTransition(R.anim.slide_in_from_bottom,
                                R.anim.slide_out_to_top);

                            newSleepPop.dismiss();
                            break;
                        case R.id.sleepWheelStart:
                            // Starting sleep mode is refused with a dialog while a sport data sync
                            // is running.
                            if (PublicData.isSynningSportData)
                            {
                                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                                dialog.setTitle(R.string.tips);
                                dialog.setMessage(R.string.setting_failed);
                                dialog.setPositiveButton(getString(android.R.string.ok), null);
                                dialog.show();

                                return;
                            }

                            System.out.println(">>>" + "11");

                            // 判断手机硬件是否支持蓝牙
                            BluetoothManager bluetoothManager =
                                (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
                            // A device without Bluetooth has a null adapter, which is reported
                            // with a toast.
                            BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();

                            // Checks if Bluetooth is supported on the device.
                            if (bluetoothAdapter == null)
                            {
                                Toast.makeText(
                                    getActivity(),
                                    R.string.error_bluetooth_not_supported,
                                    Toast.LENGTH_SHORT).show();

                                return;
                            }

                            // When Bluetooth is off, the system enable prompt is started and the
                            // method returns. The user has to tap start again after enabling it.
                            if (!bluetoothAdapter.isEnabled()) {
                                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                startActivity(enableBtIntent);
                                return;
                            }

                            // StartSleepActivity opens on top without finishing the host, so
                            // returning comes back to this screen.
                            Intent intent = new Intent(getActivity(), StartSleepActivity.class);
                            getActivity().startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.slide_left_in,
                                R.anim.slide_right_out);

                            newSleepPop.dismiss();
                            break;

                        case R.id.sleepWheelCancel:
                            System.out.println(">>>" + "33");
                            newSleepPop.dismiss();
                            break;
                        default:
                            newSleepPop.dismiss();
                            break;
                    }

                }

            });
        }
        // Anchored to the host activity's R.id.main view, so the host layout must contain that id.
        newSleepPop.showAtLocation((View) getActivity().findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // Registered once per host activity creation and paired with the unregister in onDestroy;
        // both use mRecData with the service's intent filter.
        getActivity().registerReceiver(mRecData, DownloadSleepDataService.makeGattUpdateIntentFilter());
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy()
    {
        // Needs getActivity() to be non-null at destroy time to unregister.
        getActivity().unregisterReceiver(mRecData);
        super.onDestroy();
    }

    /**
     * Loads the cached sleep data of the shown day from the local database.
     */
    private void getDataFromLocal()
    {
        // Reads cached sleep records for the shown day and the day before, and keeps only the
        // groups whose first segment ends on the shown day. The result is merged into
        // mMapOneDaySleepTime.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        cal.setTime(calendar.getTime());
        // localTime is the shown moment in seconds, used below to test whether a segment falls on
        // the same day.
        long localTime = cal.getTimeInMillis() / 1000;
        String endDate = simpleDateFormat.format(cal.getTime());
        // The query range starts one day earlier, so records stored under the previous date are
        // read as well; the same-day test below then filters them.
        cal.add(Calendar.DAY_OF_MONTH, -1);
        String startDate = simpleDateFormat.format(cal.getTime());
        Log.d(TAG, "get local data region" + startDate + "  ," + endDate);

        SimpleDateFormat gmtFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        gmtFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        // One-element array that getSleepCacheDataList fills as an extra return value. On 2000 the
        // progress dialog opens and nothing is loaded.
        int[] returnValue = new int[1];
        List<SleepData> sleepCacheDataList = dbService.getSleepCacheDataList(startDate, endDate, returnValue);
        if (returnValue[0] == 2000)
        {
            showProgressDialog();
            return;
        }
        Log.d(TAG, "return value: " + returnValue[0]);

        for (SleepData data : sleepCacheDataList)
        {
            // The timestamps are logged in GMT, so they can differ from the local dates used for
            // the query.
            Log.d(TAG, "get time from db   time :" + gmtFormat.format(new Date(data.sleep_time_stamp)) + " type: "
                + data.sleep_type);
        }

        List listDay = DataService.getOneDaySleepTimeListByDate(sleepCacheDataList);
        if (listDay != null)
        {
            Log.d(TAG, "listDay size :" + listDay.size());
        }

        // Reset first, so a null map afterwards means no group matched the shown day.
        mMapOneDaySleepTime = null;
        if (listDay == null)
        {
            Log.d(TAG, "GetDayResult is Null");
            return;
        }

        for (HashMap map : (List<HashMap>) listDay)
        {
            if (map.get("datetime") != null)
            {
                // The first segment's endTime is in milliseconds and is divided to seconds to
                // match localTime before comparing.
                long utcTime = ((SleepTime) ((List) map.get("datetime")).get(0)).endTime / 1000;
                if (CommonUtil.isSameDay(localTime, utcTime))
                {
                    if (mMapOneDaySleepTime == null)
                    {
                        mMapOneDaySleepTime = new HashMap<String, List<SleepTime>>();
                    }
                    // Several groups of the same day are merged into one map rather than replacing
                    // each other.
                    CommonUtil.myAddPieceSleepData(mMapOneDaySleepTime, map);
                    Log.d(TAG, " In same day : UTC" + utcTime + ",local" + localTime);
                    continue;
                }
                Log.d(TAG, "Not in same day : UTC" + utcTime + ",local" + localTime);
            }
        }
    }

    /**
     * Listens for the sleep-download result broadcasts covered by the service's filter.
     */
    private final BroadcastReceiver mRecData = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            final String action = intent.getAction();
            Logger.i(TAG, "BroadcastReceiver.action=" + action);

            // On success the dialog closes and the day is requested again, and getSleepData opens
            // a new dialog for that request.
            if ("cn.selnorex_l28t_augustfit.pedometer.service.DOWNLOADSLEEP_DATA_OK".equals(action))
            {
                if (mProgressDialog != null)
                {
                    if (getActivity() != null)
                    {
                        mProgressDialog.dismiss();
                    }
                }
                Log.e(TAG, "----------------------------444");
                getSleepData();
            }
            else if ("cn.selnorex_l28t_augustfit.pedometer.service.DOWNLOADSLEEP_DATA_FAIL".equals(action))
            {
                // On failure the dialog closes, a toast is shown and nothing is reloaded.
                if (mProgressDialog != null)
                {
                    if (getActivity() != null)
                    {
                        mProgressDialog.dismiss();
                    }
                }

                Toast.makeText(getActivity(), R.string.download_sportdata_fail, Toast.LENGTH_LONG)
                    .show();

            }

        }
    };

    /**
     * Touch listener: vertical swipes switch between the sleep day and week views.
     */
    private MainActivity.MyTouchListener mTouchListener = new MainActivity.MyTouchListener()
    {
        // Compares touch-down and touch-up points. A vertical move of more than 200 px switches
        // views; only the positions at those two events matter, not the path.
        @Override
        public void onTouchEvent(MotionEvent ev) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    x1 = ev.getX();
                    y1 = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                    // 获取当前的x,y值
                    x2 = ev.getX();
                    y2 = ev.getY();
                    Log.d(TAG, ">>>>y1:" + y1 + "|y2:" + y2);

                    // y falls as the finger moves up, so y1 - y2 > 200 is an upward swipe. It
                    // leads to the week view ("4402").
                    if (y1 - y2 > 200) {// 上滑
                        // Acts only while the view is still marked "440101". The value is changed
                        // right away, so a repeated ACTION_UP cannot navigate twice.
                        if ("440101".equals(commonShowType)) {
                            commonShowType = "4402";
                            Log.d(TAG, ">>睡眠从天汇总上滑显示到睡眠天的详细：" + commonShowType);
                            String curDateStr = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());

                            if (app != null) {
                                app.setCalendar(calendar);
                                app.setCurDate(calendar.getTime());
                                app.setCurDateStr(curDateStr);
                            }

                            Intent intent = new Intent(getActivity(), MainActivity.class);
                            Bundle b = new Bundle();
                            b.putString("dateType", "4402");
                            intent.putExtras(b);

                            getActivity().startActivity(intent);
                            getActivity().finish();
                            getActivity().overridePendingTransition(R.anim.slide_in_from_bottom,
                                R.anim.slide_out_to_top);
                        }
                    } else if (y2 - y1 > 200) {// 下滑
                        // A downward swipe of more than 200 px leads to "4401", with the
                        // slide-from-top animations.
                        if ("440101".equals(commonShowType)) {
                            commonShowType = "4401";
                            Log.d(TAG, ">>睡眠从天汇总上滑显示到睡眠天的详细：" + commonShowType);
                            String curDateStr = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());

                            if (app != null) {
                                app.setCalendar(calendar);
                                app.setCurDate(calendar.getTime());
                                app.setCurDateStr(curDateStr);
                            }

                            Intent intent = new Intent(getActivity(), MainActivity.class);
                            Bundle b = new Bundle();
                            b.putString("dateType", "4401");
                            intent.putExtras(b);

                            getActivity().startActivity(intent);
                            getActivity().finish();
                            getActivity().overridePendingTransition(R.anim.slide_in_from_top,
                                R.anim.slide_out_to_bottom);
                        }

                    } else {
                        // horizontal swipes are not handled
                        if ((x1 - x2) > 50) {
                        } else if ((x2 - x1) > 50) {
                        }
                    }
                    break;
            }
        }
    };

}
