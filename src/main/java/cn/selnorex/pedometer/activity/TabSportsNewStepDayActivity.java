/*
 * Shows one day's hourly step counts as a dot chart inside a fragment, with the day's total and
 * the percentage of the step goal. On resume it reads the goal from preferences and takes the
 * displayed date from GlobalApp, or from now. It then labels that date by language and calls
 * getSportData, which shows a progress dialog and asks CloudDataService for that day from 00:00:00
 * to 23:59:59. The service answers through mHandler: on success parseData fills current24HSteps
 * and daySteps, then showRealAndGoalData and initCommonStepDayView redraw. Previous/next buttons
 * and the date picker move the shared calendar through showDayCalendar, which refuses days after
 * today and writes the date back to GlobalApp; week and month buttons and vertical swipes restart
 * MainActivity with a dateType extra.
 */
package cn.selnorex.pedometer.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import apps.utils.CommonUtil;
import apps.utils.ConfigHelper;
import apps.utils.DialogUtil;
import apps.utils.Logger;
import apps.utils.TimesrUtils;
import apps.utils.UIHelper;

import cn.selnorex.pedometer.UI.StepRecordView;
import cn.selnorex.pedometer.application.GlobalApp;
import cn.selnorex.pedometer.model.AllRecordData;
import cn.selnorex.pedometer.model.SportDataCache;
import cn.selnorex.pedometer.model.SportsEveryDate;
import cn.selnorex.pedometer.service.CloudDataService;
import cn.selnorex.pedometer.service.DBService;
import cn.selnorex.pedometer.service.DBService2;
import cn.selnorex.pedometer.service.DataService;
import cn.selnorex.pedometer.service.DownloadSportDataService;
import cn.august.fit.activity.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 运动页面之 日常目标界面。
 */
public class TabSportsNewStepDayActivity extends Fragment {


    /**
     * Inflated once in onCreateView and kept, so a later onCreateView returns the same view tree
     * without running findView, init or setListeners again.
     */
    private View rootView;
    private TextView title;
    private ImageButton btn_left;

    private LinearLayout layout_top_title;
    private TextView tv_day;
    private TextView tv_week;
    private TextView tv_months;
    /**
     * textview_top holds "Today , " or the weekday name, and textview_bottom holds the formatted
     * date; showDayCalendar rewrites both on every date change.
     */
    private TextView textview_top;
    private TextView textview_bottom;
    private ImageButton imagebutton_sub;
    private ImageButton imagebutton_add;
    private LinearLayout common_layout;

    private RelativeLayout common_day_layout;
    private TextView common_day_tv_left01;
    private TextView common_day_tv_left02;
    private TextView common_day_tv_right01;
    private TextView common_day_tv_right02;
    private RelativeLayout common_weekAndMonth_layout;
    private TextView common_weekAndMonth_tv_center01;
    private TextView common_weekAndMonth_tv_center02;
    private TextView common_weekAndMonth_tv_center03;

    private LinearLayout common_show_layout;
    /**
     * Split lines and previous/next markers; init shows only the first split line and hides the
     * others.
     */
    private ImageView common_show_split01,common_show_split02;
    private ImageView common_preAndNext_up,common_preAndNext_up_down,common_preAndNext_down;

    /**
     * Touch coordinates: x1/y1 are saved on ACTION_DOWN and x2/y2 on ACTION_UP, and the vertical
     * difference between them picks the swipe direction.
     */
    private float x1;
    private float x2;
    private float y1;
    private float y2;
    /**
     * Daily step goal, used as the divisor of the goal percentage; onResume sets it from
     * preferences and falls back to 7000 when the stored value is not positive, so it is never
     * zero.
     */
    private int targetSteps;
    /**
     * Screen density from DisplayMetrics, set in init; it turns dp-like sizes into pixels, e.g. 40
     * * scale is the chart's total horizontal margin.
     */
    public static float scale = 1.0f;
    private int screenWidth;
    private int screenHeight;
    private UIHelper mUiHelper;
    /**
     * One step count per hour of the displayed day, index 0 for hour 00 through index 23;
     * parseData and the background thread can replace the whole array, so read it through the
     * field rather than a saved reference.
     */
    private int[] current24HSteps = new int[24];
    /**
     * Day summary row from DBService2; it is null when the database has no row for the day.
     */
    private SportsEveryDate mSportsEveryDate;
    private DBService dbService;
    private DBService2 dbService2;
    private int dayEner;
    /**
     * Sum of the hourly counts for the displayed day; it feeds the total label and the goal
     * percentage.
     */
    private int daySteps;
    private int dayTime;
    /**
     * Record rows that CommonThreadGetDBData loads in pages; that thread clears the list and
     * refills it.
     */
    private List<AllRecordData> mAllRecordDataList = new LinkedList<>();
    /**
     * Created in onResume: df2 (MM-dd-yyyy) compares the displayed date with today, and df3 (EEEE)
     * gives the full weekday name. showDayCalendar uses both, so it needs onResume to have run
     * first.
     */
    private SimpleDateFormat df1, df2,df3;
    /**
     * The date being displayed. showDayCalendar moves it in place and publishes it to GlobalApp,
     * so the week and month views start from it.
     */
    private Calendar calendar;
    /**
     * Paging offset for the record list loaded in CommonThreadGetDBData; that thread resets it to
     * 0 and advances it by the 7 rows it requests.
     */
    private int currentDaySetpsDay = 0;

    private String commonShowType = ""; //1101 日-1102 周-1103 月

    /**
     * At most one dialog is kept: showProgressDialog dismisses a showing one before creating the
     * next, and the handler or the broadcast receiver dismisses it when loading ends.
     */
    private ProgressDialog mProgressDialog = null;

    /**
     * Raw response text from CloudDataService, which parseData turns into hourly counts.
     */
    public String respondBody = "";
    private CloudDataService cloudDataService;
    private GlobalApp app;
    private static final int GET_LOCALDATA_OK = 6998;

    private static final String TAG = "TabSportsNewStepDayActivity";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Pairs with unregisterReceiver in onDestroy. The filter comes from
        // DownloadSportDataService and delivers the download OK and FAIL broadcasts that mRecData
        // handles.
        getActivity().registerReceiver(mRecData, DownloadSportDataService.makeGattUpdateIntentFilter());
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The application object carries the shared calendar and current date between this view
        // and the week and month views; it stays null if the fragment is not attached.
        if (getActivity() != null) {
            app = (GlobalApp) getActivity()
                    .getApplication();
        }
        // Views are built only the first time. mUiHelper must exist before findView because
        // findView sizes the layout through it.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.sports_view_new_step_day, container, false);
            mUiHelper = new UIHelper(getActivity());
            findView();
            init();
            setListeners();
        }
        return rootView;
    }

    /**
     * Looks up every widget in rootView and then sizes the chart area. The split line's parent
     * must be a RelativeLayout and the chart holder's parent a FrameLayout, or the getLayoutParams
     * casts below fail.
     */
    private void findView() {
        title = (TextView) rootView.findViewById(org.litepal.R.id.title);
        btn_left = (ImageButton) rootView.findViewById(R.id.btn_left);

        layout_top_title = (LinearLayout) rootView.findViewById(R.id.layout_top_title);
        tv_day = (TextView) rootView.findViewById(R.id.tv_day);
        tv_week = (TextView) rootView.findViewById(R.id.tv_week);
        tv_months = (TextView) rootView.findViewById(R.id.tv_months);
        textview_top = (TextView) rootView.findViewById(R.id.textview_top);
        textview_bottom = (TextView) rootView.findViewById(R.id.textview_bottom);
        imagebutton_sub = (ImageButton) rootView.findViewById(R.id.imagebutton_sub);
        imagebutton_add = (ImageButton) rootView.findViewById(R.id.imagebutton_add);
        common_layout = (LinearLayout) rootView.findViewById(R.id.common_layout);
        common_day_layout = (RelativeLayout) rootView.findViewById(R.id.common_day_layout);
        common_day_tv_left01 = (TextView) rootView.findViewById(R.id.common_day_tv_left01);
        common_day_tv_left02 = (TextView) rootView.findViewById(R.id.common_day_tv_left02);
        common_day_tv_right01 = (TextView) rootView.findViewById(R.id.common_day_tv_right01);
        common_day_tv_right02 = (TextView) rootView.findViewById(R.id.common_day_tv_right02);
        common_weekAndMonth_layout = (RelativeLayout) rootView.findViewById(R.id.common_weekAndMonth_layout);
        common_weekAndMonth_tv_center01 = (TextView) rootView.findViewById(R.id.common_weekAndMonth_tv_center01);
        common_weekAndMonth_tv_center02 = (TextView) rootView.findViewById(R.id.common_weekAndMonth_tv_center02);
        common_weekAndMonth_tv_center03 = (TextView) rootView.findViewById(R.id.common_weekAndMonth_tv_center03);
        common_show_layout = (LinearLayout) rootView.findViewById(R.id.common_show_layout);
        common_show_split01 = (ImageView) rootView.findViewById(R.id.common_show_split01);
        common_show_split02 = (ImageView) rootView.findViewById(R.id.common_show_split02);
        common_preAndNext_up = (ImageView) rootView.findViewById(R.id.common_preAndNext_up);
        common_preAndNext_up_down = (ImageView) rootView.findViewById(R.id.common_preAndNext_up_down);
        common_preAndNext_down = (ImageView) rootView.findViewById(R.id.common_preAndNext_down);

        //设置界面相关控件大小宽高等属性
        RelativeLayout.LayoutParams splitLayouts01 = (RelativeLayout.LayoutParams) common_show_split01.getLayoutParams();
        // Pushes the first split line down by the scaled height 360, the same offset that
        // initCommonStepDayView passes as the chart's top margin.
        splitLayouts01.setMargins(0, mUiHelper.computeHeightScale(360), 0, 0);
        FrameLayout.LayoutParams commomLayouts = (FrameLayout.LayoutParams) common_show_layout
                .getLayoutParams();
        // The chart holder gets the scaled height 390 and scaled margins of 15 on the left and
        // right.
        commomLayouts.height = mUiHelper.computeHeightScale(390);
        commomLayouts.setMargins(mUiHelper.computeHeightScale(15), 0, mUiHelper.computeHeightScale(15), 0);
    }


    /**
     * Sets day mode and switches the header from the plain title to the day/week/month tabs. It
     * also draws an empty chart from the all-zero current24HSteps before any data arrives.
     */
    private void init() {
        //默认显示今天
        commonShowType = "1101";
        title.setVisibility(View.GONE);
        layout_top_title.setVisibility(View.VISIBLE);
        tv_day.setBackgroundResource(R.drawable.top_day_off_pressed);
        textview_top.setVisibility(View.VISIBLE);
        DisplayMetrics dm = new DisplayMetrics();
        // Screen size and density are read only while attached; otherwise screenWidth stays 0 and
        // scale keeps its last value, and both feed the chart width in initCommonStepDayView.
        if (getActivity() != null) {
            dm = getResources().getDisplayMetrics();
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
            Log.d(TAG, ">>width:" + screenWidth + "|height:" + screenHeight);
            scale = dm.density;
            //将底下两个label设置为小写
            common_day_tv_left02.setText(getString(R.string.steps).toLowerCase());
            common_day_tv_right02.setText(getString(R.string.sleep_goal).toLowerCase());
        }
        // The chart width comes from screenWidth and scale read just above, so this call must
        // follow that block.
        initCommonStepDayView(current24HSteps); //日-24H的相关数据
        //设置控件显示默认隐藏
        common_show_split01.setVisibility(View.VISIBLE);
        common_show_split02.setVisibility(View.GONE);
        common_preAndNext_up_down.setVisibility(View.GONE);
        common_preAndNext_up.setVisibility(View.GONE);
        common_preAndNext_down.setVisibility(View.GONE);
        mSportsEveryDate = new SportsEveryDate();
        // The database helpers used by getDataFromLocal and CommonThreadGetDBData are created
        // here, after the first chart.
        dbService = new DBService(getActivity());
        dbService2 = new DBService2(getActivity());
    }

    public void setListeners() {
        btn_left.setOnClickListener(clickLister);
        imagebutton_sub.setOnClickListener(clickLister);
        imagebutton_add.setOnClickListener(clickLister);
        tv_week.setOnClickListener(clickLister);
        tv_months.setOnClickListener(clickLister);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.i(TAG, "requestCode=" + requestCode + " resultCode=" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Rebuilds the date formats and the goal on every resume, restores the displayed day, then
     * reloads its data; showDayCalendar(0) below needs the df2 and df3 set here.
     */
    @Override
    public void onResume() {
        Logger.w(TAG, "onResume()-->");
        targetSteps = 7000;
        // The preference is cast to Integer. Zero or a negative value keeps the 7000 default,
        // which also keeps the division in showRealAndGoalData from being by zero.
        int ts = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "total_target_steps_key", 2);
        if (ts > 0) targetSteps = ts;
        // These formats use the default locale, so df3 gives the weekday name in the device
        // language.
        df1 = new SimpleDateFormat("E,MM-dd-yyyy");
        df2 = new SimpleDateFormat("MM-dd-yyyy");
        df3 = new SimpleDateFormat("EEEE");
        Log.d(TAG, "<<==Global App:" + app);
        if (app != null) {
            Log.d(TAG, "<<==Global App is not null");
            // Reuses the date last viewed, so returning from the week or month view keeps the same
            // day; a null calendar in GlobalApp falls back to now.
            calendar = app.getCalendar();
            if (calendar == null) {
                calendar = Calendar.getInstance();
            }
        } else {
            Log.d(TAG, "<<==Global App is null");
            calendar = Calendar.getInstance();
        }
        title.setText(R.string.sports_title);
        textview_top.setText(getString(R.string.today) + " , ");
        // The configuration's language code selects the label format. Only en, zh and a fallback
        // are handled here, while showDayCalendar also handles ja.
        String language = getResources().getConfiguration().locale.getLanguage();
        Log.d(TAG, "--------language:" + language);
        // English gets an ordinal suffix: 1, 21 and 31 take st; 2 and 22 take nd; 3 and 23 take
        // rd; every other day, including 11, 12 and 13, falls to th, so 12 gives "12th".
        if ("en".equals(language)) {
            String day = df3.format(calendar.getTime());
            SimpleDateFormat format01 = new SimpleDateFormat("MMMM", Locale.ENGLISH);
            String month = format01.format(calendar.getTime());//月份
            SimpleDateFormat format = new SimpleDateFormat("dd");
            String dayofmonth = format.format(calendar.getTime()); //日
            SimpleDateFormat format02 = new SimpleDateFormat("yyyy");
            String year = format02.format(calendar.getTime());//年份
            switch (Integer.parseInt(dayofmonth)) {
                case 1:
                case 21:
                case 31:
                    textview_bottom.setText(day + ", " + month + " " + dayofmonth + "st " + year);
                    break;
                case 2:
                case 22:
                    textview_bottom.setText(day + ", " + month + " " + dayofmonth + "nd " + year);
                    break;
                case 3:
                case 23:
                    textview_bottom.setText(day + ", " + month + " " + dayofmonth + "rd " + year);
                    break;
                default:
                    textview_bottom.setText(day + ", " + month + " " + dayofmonth + "th " + year);
                    break;
            }
        } else if ("zh".equals(language)) {
            // Chinese uses year, month and day with the 年 月 日 markers and a zero-padded two-digit
            // month and day.
            String month = new SimpleDateFormat("MM").format(calendar.getTime());
            String dayofmonth = new SimpleDateFormat("dd").format(calendar.getTime());
            String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
            textview_bottom.setText(year + "年" + month + "月" + dayofmonth + "日");
        } else {
            // Other languages show the weekday, day, month name and year in the device locale.
            String day = df3.format(calendar.getTime());
            String month = new SimpleDateFormat("MMMM").format(calendar.getTime());
            String dayofmonth = new SimpleDateFormat("dd").format(calendar.getTime());
            String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
            textview_bottom.setText(day + " " + dayofmonth + " " + month + " " + year);
        }
        // Offset 0 keeps the date but rewrites both labels through the shared formatting and
        // publishes the date to GlobalApp, so the text set above is replaced here.
        showDayCalendar(0);
        // Starts the cloud load for the restored date.
        getSportData();
        super.onResume();
    }

    @Override
    public void onPause() {
        Logger.w(TAG, "onPause()-->");
        super.onPause();
    }

    /**
     * Handles back, previous, next, week and month clicks. The navigation cases restart
     * MainActivity and finish the host activity, and the dateType extra tells MainActivity which
     * view to open: empty, "1102" for week or "1103" for month.
     */
    View.OnClickListener clickLister = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                // Back reopens MainActivity with an empty dateType and finishes the host activity.
                case R.id.btn_left:
                    Intent intent_pref = new Intent(getActivity(), cn.selnorex.pedometer.activity.MainActivity.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putString("dateType", "");
                    intent_pref.putExtras(mBundle);
                    getActivity().startActivity(intent_pref);
                    getActivity().finish();
                    break;
                case R.id.imagebutton_sub:
                    //将日历前滚一天
                    showDayCalendar(-1);
                    //更新数据
                    getSportData();
                    break;
                case R.id.imagebutton_add:
                    // The next day loads data only if showDayCalendar accepted the move; a move
                    // past today is rolled back there and nothing is fetched.
                    if (!showDayCalendar(1))
                        break;
                    //更新数据
                    getSportData();
                    break;
                case R.id.tv_week:
                    commonShowType = "1102";
                    Log.d(TAG, ">>从天上滑到周：" + commonShowType);
                    // Publishes the displayed date before switching, so the week view opens on the
                    // same week.
                    String stime = new SimpleDateFormat("yyyy-MM-dd")
                            .format(calendar.getTime());
                    if (app != null) {
                        app.setCalendar(calendar);
                        app.setCurDate(calendar.getTime());
                        app.setCurDateStr(stime);
                    }
                    Intent intent_pref2 = new Intent(getActivity(), cn.selnorex.pedometer.activity.MainActivity.class);
                    Bundle mBundle2 = new Bundle();
                    mBundle2.putString("dateType", "1102");
                    intent_pref2.putExtras(mBundle2);
                    getActivity().startActivity(intent_pref2);
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
                    break;
                case R.id.tv_months:
                    // The month switch does not publish the calendar itself; it relies on what
                    // GlobalApp already holds, which showDayCalendar updates on every move.
                    commonShowType = "1103";
                    Log.d(TAG, ">>从周上滑到月：" + commonShowType);
                    Intent intent_pref3 = new Intent(getActivity(), cn.selnorex.pedometer.activity.MainActivity.class);
                    Bundle mBundle3 = new Bundle();
                    mBundle3.putString("dateType", "1103");
                    intent_pref3.putExtras(mBundle3);
                    getActivity().startActivity(intent_pref3);
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
                    break;
            }
        }
    };

    /**
     * Swipes are recognised by more than 200 pixels of vertical travel between down and up. In day
     * mode an upward swipe opens the week view and a downward one reopens MainActivity with an
     * empty dateType, both after publishing the current date.
     */
    private MainActivity.MyTouchListener mTouchListener = new MainActivity.MyTouchListener() {
        @Override
        public void onTouchEvent(MotionEvent event) {
            int action = event.getAction();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                x1 = event.getX();
                y1 = event.getY();
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                x2 = event.getX();
                y2 = event.getY();
                Log.d(TAG, ">>>>y1:" + y1 + "|y2:" + y2);
                // y1 - y2 > 200 means the finger moved up: down at 900 and up at 650 gives 250,
                // which counts as a swipe.
                if (y1 - y2 > 200) {
                    if ("1101".equals(commonShowType)) {
                        //上滑切换至 周图
                        commonShowType = "1102";
                        Log.d(TAG, ">>从天上滑到周：" + commonShowType);
                        String stime = new SimpleDateFormat("yyyy-MM-dd")
                                .format(calendar.getTime());
                        if (app != null) {
                            app.setCalendar(calendar);
                            app.setCurDate(calendar.getTime());
                            app.setCurDateStr(stime);
                        }
                        Intent intent_pref = new Intent(getActivity(), cn.selnorex.pedometer.activity.MainActivity.class);
                        Bundle mBundle = new Bundle();
                        mBundle.putString("dateType", "1102");
                        intent_pref.putExtras(mBundle);
                        getActivity().startActivity(intent_pref);
                        getActivity().finish();
                        getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
                    }
                } else if (y2 - y1 > 200) {
                    if ("1101".equals(commonShowType)) {
                        String stime = new SimpleDateFormat("yyyy-MM-dd")
                                .format(calendar.getTime());
                        if (app != null) {
                            app.setCalendar(calendar);
                            app.setCurDate(calendar.getTime());
                            app.setCurDateStr(stime);
                        }
                        Intent intent_pref = new Intent(getActivity(), cn.selnorex.pedometer.activity.MainActivity.class);
                        Bundle mBundle = new Bundle();
                        mBundle.putString("dateType", "");
                        intent_pref.putExtras(mBundle);
                        getActivity().startActivity(intent_pref);
                        getActivity().finish();
                        getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                    }
                } else if (!(x1 - x2 > 50)) {
                    float endX = x2;
                    float startX = x1;
                }
            }
        }
    };

    /**
     * Opens a date picker starting on the displayed day and jumps there when the chosen day is not
     * after today.
     */
    private View.OnClickListener dateClick = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.textview_top:
                    Calendar calendar = Calendar.getInstance();  //设定DatePickerDialog的初始时间
                    // The time is copied into a new Calendar, so the dialog never moves the shown
                    // calendar itself.
                    calendar.setTime(TabSportsNewStepDayActivity.this.calendar.getTime());
                    DatePickerDialog datePickerDialog =
                            new DatePickerDialog(getActivity(),
                                    new DatePickerDialog.OnDateSetListener() {
                                        public void onDateSet(DatePicker view,
                                                              int year, int monthOfYear, int dayOfMonth) {
                                            // Ignores callbacks from a picker that is no longer on
                                            // screen.
                                            if (!view.isShown()) return;
                                            // Rebuilds the chosen day as yyyyMMdd text.
                                            // monthOfYear is zero-based, so month 0 becomes "01",
                                            // and day 5 becomes "05".
                                            SimpleDateFormat date = new SimpleDateFormat(
                                                    "yyyyMMdd");
                                            date.setTimeZone(TimeZone
                                                    .getDefault());
                                            Date date2 = null;
                                            try {
                                                date2 = date
                                                        .parse(year
                                                                + String.format(
                                                                "%02d",
                                                                (monthOfYear + 1))
                                                                + String.format(
                                                                "%02d",
                                                                (dayOfMonth)));
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }
                                            // Subtracts the TimesrUtils.getUnixDate values of the
                                            // chosen day and of now, both given in seconds; a
                                            // positive difference means the chosen day is later
                                            // than today, so it is refused with a toast.
                                            int n = (int) (TimesrUtils.getUnixDate(date2.getTime() / 1000) - TimesrUtils
                                                    .getUnixDate(System.currentTimeMillis() / 1000));
                                            if (n > 0) {
                                                Toast.makeText(getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
                                                return;
                                            }
                                            //所选日期与当前显示日期相差的天数
                                            int cha = (int) (TimesrUtils.getUnixDate(date2.getTime() / 1000) - TimesrUtils.getUnixDate(TabSportsNewStepDayActivity.this.calendar.getTimeInMillis() / 1000));
                                            //跳转到所选日期
                                            showDayCalendar(cha);
                                            //更新UI
                                            getSportData();
                                        }
                                    }, calendar.get(Calendar.YEAR),
                                    calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    datePickerDialog.show();
                    break;
            }
        }
    };

    /*初始化空的点点点UI
     *
	 */
    private void initCommonStepDayView(int[] current24HSteps) {
        // Replaces any earlier chart, so only one StepRecordView sits in the holder.
        common_show_layout.removeAllViews();
        StepRecordView view = new StepRecordView(rootView.getContext());
        // Width is the screen less 40 dp, e.g. 1080 px at density 3 gives 1080 - 120 = 960 px;
        // height is the scaled 380, and the same pair is passed as the content size.
        view.setLayoutParams(new ViewGroup.LayoutParams((int) (screenWidth - scale * 40), mUiHelper.computeHeightScale(380)));//得到整个二维图像的长和高
        view.setContentSize((int) (screenWidth - scale * 40), mUiHelper.computeHeightScale(380));
        view.setMarginTop(mUiHelper.computeHeightScale(360));
        // The gap between dots is 5 dp, e.g. 15 px at density 3.
        view.setSpace((int) (1 * scale * 5));
        view.setData(current24HSteps);
        common_show_layout.addView(view);
    }


    /*
	 * 调整天历
	 */
    public boolean showDayCalendar(int dayOffset) {
        //将calendar移动dayOffset天
        calendar.add(Calendar.DATE, dayOffset);
        // Compares calendar dates only, so the calendar's time of day does not count here.
        if (new SimpleDateFormat("yyyyMMdd").format(calendar.getTime())
                .compareTo(new SimpleDateFormat("yyyyMMdd").format(new Date())) > 0) {
            // The yyyyMMdd strings compare in date order, so a result later than today is refused.
            // The toast shows and the calendar steps back one day, which exactly undoes the +1 of
            // the next button. The date is still published, and false tells the caller not to
            // load.
            Toast.makeText(getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
            calendar.add(Calendar.DATE, -1);
            String stime = new SimpleDateFormat("yyyy-MM-dd")
                    .format(calendar.getTime());
            if (app != null) {
                app.setCalendar(calendar);
                app.setCurDate(calendar.getTime());
                app.setCurDateStr(stime);
            }
            return false;
        }
        // The df2 strings of now and of the moved calendar decide whether the header shows "Today"
        // or the weekday name.
        String time = df2.format(new Date());
        String todayTime = df2.format(calendar.getTime());
        String stime = new SimpleDateFormat("yyyy-MM-dd")
                .format(calendar.getTime());
        // Every accepted move is published, so the week and month views and a later onResume start
        // from this day.
        if (app != null) {
            app.setCalendar(calendar);
            app.setCurDate(calendar.getTime());
            app.setCurDateStr(stime);
        }
        String language = getResources().getConfiguration().locale.getLanguage();
        Log.d(TAG, "--------language:" + language);
        // For today the top label reads Today. The bottom label adds the weekday only for
        // Japanese, after the date, and for the fallback languages, before it.
        if (time.equals(todayTime)) {
            textview_top.setText(getString(R.string.today) + " , ");
            if ("en".equals(language)) {
                String day = df3.format(calendar.getTime());
                SimpleDateFormat format01 = new SimpleDateFormat("MMMM", Locale.ENGLISH);
                String month = format01.format(calendar.getTime());//月份
                SimpleDateFormat format = new SimpleDateFormat("dd");
                String dayofmonth = format.format(calendar.getTime()); //日
                SimpleDateFormat format02 = new SimpleDateFormat("yyyy");
                String year = format02.format(calendar.getTime());//年份
                switch (Integer.parseInt(dayofmonth)) {
                    case 1:
                    case 21:
                    case 31:
                        textview_bottom.setText(month + " " + dayofmonth + "st " + year);
                        break;
                    case 2:
                    case 22:
                        textview_bottom.setText(month + " " + dayofmonth + "nd " + year);
                        break;
                    case 3:
                    case 23:
                        textview_bottom.setText(month + " " + dayofmonth + "rd " + year);
                        break;
                    default:
                        textview_bottom.setText(month + " " + dayofmonth + "th " + year);
                        break;
                }
            } else if ("zh".equals(language)) {
                String month = new SimpleDateFormat("MM").format(calendar.getTime());
                String dayofmonth = new SimpleDateFormat("dd").format(calendar.getTime());
                String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
                textview_bottom.setText(year + "年" + month + "月" + dayofmonth + "日");
            } else if ("ja".equals(language)) {
                // Japanese uses an unpadded month and day, so month 3 and day 7 give 3月7日.
                String day = df3.format(calendar.getTime());
                String month = new SimpleDateFormat("M").format(calendar.getTime());
                String dayofmonth = new SimpleDateFormat("d").format(calendar.getTime());
                String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
                textview_bottom.setText(year + "年" + month + "月" + dayofmonth + "日" + " " + day);
            } else {
                String day = df3.format(calendar.getTime());
                String month = new SimpleDateFormat("MMMM").format(calendar.getTime());
                String dayofmonth = new SimpleDateFormat("dd").format(calendar.getTime());
                String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
                textview_bottom.setText(day + " " + dayofmonth + " " + month + " " + year);
            }
        } else {
            // For other days the top label carries the weekday instead, so the bottom label leaves
            // it out in every language.
            String day = df3.format(calendar.getTime());
            textview_top.setText(day + ", ");
            if ("en".equals(language)) {
                SimpleDateFormat format01 = new SimpleDateFormat("MMMM", Locale.ENGLISH);
                String month = format01.format(calendar.getTime());//月份
                SimpleDateFormat format = new SimpleDateFormat("dd");
                String dayofmonth = format.format(calendar.getTime()); //日
                SimpleDateFormat format02 = new SimpleDateFormat("yyyy");
                String year = format02.format(calendar.getTime());//年份
                switch (Integer.parseInt(dayofmonth)) {
                    case 1:
                    case 21:
                    case 31:
                        textview_bottom.setText(month + " " + dayofmonth + "st " + year);
                        break;
                    case 2:
                    case 22:
                        textview_bottom.setText(month + " " + dayofmonth + "nd " + year);
                        break;
                    case 3:
                    case 23:
                        textview_bottom.setText(month + " " + dayofmonth + "rd " + year);
                        break;
                    default:
                        textview_bottom.setText(month + " " + dayofmonth + "th " + year);
                        break;
                }
            } else if ("zh".equals(language)) {
                String month = new SimpleDateFormat("MM").format(calendar.getTime());
                String dayofmonth = new SimpleDateFormat("dd").format(calendar.getTime());
                String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
                textview_bottom.setText(year + "年" + month + "月" + dayofmonth + "日");
            } else if ("ja".equals(language)) { //不显示星期
                String month = new SimpleDateFormat("M").format(calendar.getTime());
                String dayofmonth = new SimpleDateFormat("d").format(calendar.getTime());
                String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
                textview_bottom.setText(year + "年" + month + "月" + dayofmonth + "日");
            } else {
                String month = new SimpleDateFormat("MMMM").format(calendar.getTime());
                String dayofmonth = new SimpleDateFormat("dd").format(calendar.getTime());
                String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
                textview_bottom.setText(dayofmonth + " " + month + " " + year);
            }
        }
        return true;
    }

    /*
     * 显示数据
	 */
    public void showRealAndGoalData() {
        String commonType, showType;
        // Splits the four-character mode code: the first two characters pick the chart type and
        // the last two the content, e.g. "1101" gives type "11" and show "01". An empty or shorter
        // code falls back to those same values.
        if (!"".equals(commonShowType) && commonShowType.length() >= 4) {
            showType = commonShowType.substring(2, 4);
            commonType = commonShowType.substring(0, 2);
        } else {
            showType = "01";
            commonType = "11";
        }
        int total_steps = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "cur_steps_total", 2);
        int total_calories = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "cur_calories_total", 2);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String str0 = format.format(new Date());
        String str1 = format.format(calendar.getTime());
        Log.i(TAG, "<<===========str0:" + str0 + "|str1:" + str1);
        // Only the day type "11" is drawn; other types leave the views as they were. This also
        // resets commonShowType to "1101" after it has been read, so this call honours the old
        // show part but the next call shows the day totals.
        if ("11".equals(commonType)) { //日点点点图
            commonShowType = "1101";
            common_layout.setVisibility(View.VISIBLE);
            if ("01".equals(showType)) { //显示当日数据
                common_day_layout.setVisibility(View.VISIBLE);
                common_weekAndMonth_layout.setVisibility(View.GONE);
                common_day_tv_left01.setTextColor(Color.parseColor("#18B474"));
                common_day_tv_left02.setTextColor(Color.parseColor("#18B474"));
                common_day_tv_right01.setTextColor(Color.parseColor("#18B474"));
                common_day_tv_right02.setTextColor(Color.parseColor("#18B474"));
                common_day_tv_left01.setText("" + daySteps);
                if (getActivity() != null)
                    common_day_tv_left02.setText(getActivity().getString(R.string.my_daily_steps).toLowerCase());
                // Integer percentage of the goal, rounded down: 3500 steps against 7000 gives
                // 350000 / 7000 = 50%, and 6999 gives 99%; it can go above 100.
                common_day_tv_right01.setText((daySteps * 100 / targetSteps) + "%");
                if (getActivity() != null)
                    common_day_tv_right02.setText(getActivity().getString(R.string.sleep_goal).toLowerCase());
            } else { //显示当天的目标，此时步数指的是当日的总目标步数
                // Any other show code displays the goal itself in the centred layout instead of
                // the day's steps.
                common_day_layout.setVisibility(View.GONE);
                common_weekAndMonth_layout.setVisibility(View.VISIBLE);
                common_weekAndMonth_tv_center02.setText("" + targetSteps);
                if (getActivity() != null)
                    common_weekAndMonth_tv_center03.setText(getActivity().getString(R.string.my_daily_steps));
            }
            common_show_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 广播接收器
     */
    private final BroadcastReceiver mRecData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Logger.i(TAG, "BroadcastReceiver.action=" + action);
            // Download OK dismisses the dialog and reloads the displayed day. FAIL dismisses it
            // and shows a long toast, leaving the old data on screen.
            if ("cn.selnorex_l28t_augustfit.pedometer.service.DOWNLOAD_SPORTDATA_OK".equals(action)) {
                if (mProgressDialog != null && getActivity() != null) {
                    mProgressDialog.dismiss();
                }
                // getSportData opens a fresh dialog, which the handler closes when the cloud
                // request answers.
                getSportData();
            } else if ("cn.selnorex_l28t_augustfit.pedometer.service.DOWNLOAD_SPORTDATA_FAIL".equals(action)) {
                if (mProgressDialog != null && getActivity() != null) {
                    mProgressDialog.dismiss();
                }
                Toast.makeText(getActivity(), R.string.download_sportdata_fail, Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Shows the loading dialog before the request so it covers the whole load. Without an attached
     * activity neither the dialog nor the fetch happens.
     */
    private void getSportData() {
        //显示对话框
        showProgressDialog();
        if (getActivity() != null) {
            //获取云端的数据
            getCloudSportData(calendar);
        }
    }

    /**
     * Fills current24HSteps and daySteps from the local hourly cache for the displayed day.
     */
    private void getDataFromLocal() {
        String querydate = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
        List<SportDataCache> list = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            current24HSteps[i] = 0;
        }
        // One-element array used as an out-parameter that carries the query status back from the
        // database call.
        int[] key = {0};
        list = dbService.getCacheDataByHours(querydate, querydate, key);
        // Status 2000 only reopens the dialog and returns, leaving every hour at 0 and daySteps as
        // it was.
        if (key[0] == 2000) {
            //正在同步中，显示对话框
            showProgressDialog();
            return;
        }
        Log.d(TAG, "return value: " + key[0]);
        // A null list leaves all 24 hours at 0 and daySteps unchanged, since the reset below is
        // skipped.
        if (list == null) return;
        daySteps = 0;
        dayEner = 0;
        Map<String, Integer> values = new HashMap<String, Integer>();
        int sportHour;
        int sumSport = 0;
        Iterator<SportDataCache> it = list.iterator();
        SportDataCache cache;

        while (it.hasNext()) {
            cache = it.next();
            sportHour = 0;
            int steps = cache.sportDataSteps;
            int cal = cache.sportDataCal;
            float distance = cache.sportDataDis;
            sportHour = cache.sportDataHour; //0-23小时
            // Keys are two-digit hours, so hour 7 becomes "07" and matches strHour below; a
            // repeated hour keeps only the steps of its last entry.
            values.put("" + String.format("%02d", sportHour), steps);
        }
        String strHour;
        // Walks hours 0 to 23, copying each count found into its slot and adding it to the day
        // total; cache hours outside 0 to 23 are never read.
        for (int i = 0; i < 24; i++) {
            sportHour = 0;
            if (i < 10) {
                strHour = "0" + i;
            } else {
                strHour = i + "";
            }
            if (values.containsKey(strHour)) {
                sportHour = values.get(strHour);
                daySteps += values.get(strHour);
                current24HSteps[i] = values.get(strHour);
            } else {
                current24HSteps[i] = 0;
            }
        }
    }

    /**
     * Builds a whole-day range for the given date and asks the service for it; the reply arrives
     * through mHandler, which reads respondBody again.
     */
    public void getCloudSportData(Calendar calendar) {
        String cday = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
        String starttime = cday + " 00:00:00";
        String endtime = cday + " 23:59:59";
        cloudDataService = new CloudDataService(getActivity(),
                mHandler);
        cloudDataService.setData();
        cloudDataService.getCloudSportData(starttime,
                endtime, "2");
        // Whatever respondBody holds right after the call is copied and only logged here; parsing
        // happens in the handler's case 0.
        respondBody = cloudDataService.respondBody;
        Log.d(TAG, ">>respondBody:" + respondBody);
    }

    /**
     * 显示ProgressDialog
     */
    public void showProgressDialog() {
        // Without an attached activity no dialog is created, so the dismiss calls elsewhere only
        // close a dialog that was actually shown.
        if (getActivity() == null) return;
        String title = getString(org.litepal.R.string.app_name);
        String message = getString(R.string.login_loading);
        // Closing the old dialog first stops repeated loads, such as fast previous clicks, from
        // stacking dialogs.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = DialogUtil.comProDialog(getActivity(), title, message);
        // Touches outside the dialog do not close it.
        mProgressDialog.setCanceledOnTouchOutside(false);
        if (getActivity() != null)
            mProgressDialog.show();
    }

    /**
     * 后台线程读取数据库中的当日数据
     */
    private class CommonThreadGetDBData extends Thread {
        /**
         * Reads the displayed day's totals, hourly counts and first 7 record rows from the
         * database off the UI thread, then redraws on the UI thread. It writes the same fields as
         * parseData, and synchronized locks only this thread object.
         */
        @Override
        public synchronized void run() {
            Log.d(TAG, ">>进入CommonThreadGetDBData：");
            mSportsEveryDate = dbService2.getSportsEveryDate(calendar);
            // A missing day zeroes both totals; mSportsEveryDate stays null and is still passed to
            // get24HourSportsData2.
            if (null != mSportsEveryDate) {
                dayEner = mSportsEveryDate.date_cal;
                daySteps = mSportsEveryDate.date_steps;
                Date date = new Date(mSportsEveryDate.date_time_stamp);
                Log.d(TAG, ">>>>>>>>>>>>>>>>22daySteps:" + daySteps + "|dayEner:" + dayEner
                        + "|date:" + CommonUtil.formatDate1(date));
            } else {
                dayEner = 0;
                daySteps = 0;
            }
            //显示数据
            dayTime = 0;
            current24HSteps = DataService.get24HourSportsData2(mSportsEveryDate);
            mAllRecordDataList.clear();
            currentDaySetpsDay = 0;
            // Loads 7 rows starting at offset 0 and inserts them at the head of the list, then
            // moves the offset forward by 7 for the next page.
            mAllRecordDataList.addAll(0, dbService2.getAllRecordDataList2(
                    currentDaySetpsDay, 7));
            Logger.i(TAG, "currentDaySetpsDay="
                    + currentDaySetpsDay
                    + " size=" + mAllRecordDataList.size());
            currentDaySetpsDay += 7;

            if (getActivity() != null) {
                // Views may only be touched on the UI thread, so the redraw is posted there; a
                // detached fragment skips it.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showRealAndGoalData();
                        Log.d(TAG, ">>>>>>>>>>>>>>>>>>======commonShowType>" + commonShowType);
                        if ("1101".equals(commonShowType)) {
                            initCommonStepDayView(current24HSteps); //日-24H的相关数据
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver registered in onActivityCreated; getActivity() must still be
        // non-null at this point.
        getActivity().unregisterReceiver(mRecData);
        super.onDestroy();
    }

    /**
     * Receives the outcome of the cloud request from CloudDataService on the thread that created
     * the handler; msg.obj is cast to String for every handled code.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Code 0 is the only one that updates data: it parses the reply, refreshes the
                // labels and chart, then closes the dialog.
                case 0:
                    Log.d(TAG, (String) msg.obj);
                    // Read again here rather than relying on the copy taken in getCloudSportData.
                    respondBody = cloudDataService.respondBody;
                    Log.d(TAG, ">>结果：" + respondBody);
                    Log.d(TAG, "<<==结束时间："
                            + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                            .format(new Date()));
                    parseData(respondBody);
                    showRealAndGoalData();
                    // The chart is rebuilt from the new array even when the mode shows the goal.
                    initCommonStepDayView(current24HSteps);
                    //取消对话框
                    if (mProgressDialog != null && getActivity() != null) {
                        mProgressDialog.dismiss();
                    }
                    break;
                // Every other handled code only logs the message and closes the dialog, leaving
                // the previously shown day's data in place.
                case 1:
                    Log.d(TAG, (String) msg.obj);
                    if (mProgressDialog != null && getActivity() != null) {
                        mProgressDialog.dismiss();
                    }
                    break;
                case 2:
                    Log.d(TAG, (String) msg.obj);
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    break;
                case -1:
                    Log.d(TAG, (String) msg.obj);
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    break;
                case 3:
                    Log.d(TAG, (String) msg.obj);
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    break;
                case 4:
                    Log.d(TAG, (String) msg.obj);
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    break;
                case -2:
                    Log.d(TAG, (String) msg.obj);
                    if (mProgressDialog != null && getActivity() != null) {
                        mProgressDialog.dismiss();
                    }
                    break;
                case -3:
                    Log.d(TAG, (String) msg.obj);
                    if (mProgressDialog != null && getActivity() != null) {
                        mProgressDialog.dismiss();
                    }
                    break;
                case -4:
                    Log.d(TAG, (String) msg.obj);
                    if (mProgressDialog != null && getActivity() != null) {
                        mProgressDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /*
     * 解析返回的数据
     */
    private void parseData(String body) {
        // Updates current24HSteps and daySteps from a JSON reply; a body lacking any of the
        // "result", "message" or "data" keys leaves both untouched.
        String result_value = "0";
        String message_value = "null";
        int resultJsonLen = 0;
        JSONArray jsonArray;
        int steps, cal, hour, j;
        double distance;
        String hours;
        try {
            if ((body.indexOf("\"result\"") == -1)
                    || (body.indexOf("\"message\"") == -1)
                    || (body.indexOf("\"data\"") == -1)) {
            } else {
                JSONObject resultObject = new JSONObject(body);
                result_value = resultObject.getString("result");
                // Result "0" means data follows; any other value clears the chart to 24 zeros and
                // the total to 0.
                if ("0".equals(result_value)) {
                    jsonArray = resultObject.getJSONArray("data");
                    Log.d(TAG, ">>jsonArray Length:"
                            + jsonArray.length());
                    // A fresh array replaces the field, so a chart already holding the old array
                    // keeps it until initCommonStepDayView runs again.
                    current24HSteps = new int[24];
                    daySteps = 0;
                    TimeZone tz = TimeZone.getDefault();
                    int offset = tz.getRawOffset();
                    int hours_offset = offset / (3600 * 1000);//时差
                    Map<String, Integer> values = new HashMap<String, Integer>();
                    // An empty data array leaves all hours at 0 and daySteps at 0.
                    if (jsonArray != null && !"".equals(jsonArray)
                            && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String cday = "", hour2 = "", hour3 = "";
                            int sportHour = 0;
                            JSONObject sportObj = jsonArray
                                    .getJSONObject(i);
                            steps = 0;
                            steps = sportObj.getInt("steps");
                            cal = sportObj.getInt("cal");
                            hours = sportObj.getString("hours");
                            // Only a ten-character hours value is used, and its last two
                            // characters are the hour key: a value ending in "07" stores its steps
                            // under "07", which lands in slot 7. Other lengths are skipped, and a
                            // repeated hour keeps the last entry.
                            if (hours.length() == 10) {
                                hour2 = hours.substring(8);
                                Log.d(TAG, ">>>hours:" + hour2);
                                hour = Integer.parseInt(hour2);
                                hour3 = (hour + sportHour) + "";
                                values.put("" + hour2, steps);
                            }
                        }
                        String strHour;
                        // Same hour walk as in getDataFromLocal: keys must be the two-digit
                        // strings "00" to "23", so a key like "24" or "7" is never read.
                        for (int i = 0; i < 24; i++) {
                            if (i < 10) {
                                strHour = "0" + i;
                            } else {
                                strHour = i + "";
                            }
                            if (values.containsKey(strHour)) {
                                daySteps += (values.get(strHour));
                                current24HSteps[i] = values.get(strHour);
                            } else {
                                current24HSteps[i] = 0;
                            }
                        }
                    }
                } else {
                    daySteps = 0;
                    current24HSteps = new int[24];
                }
            }
        } catch (JSONException e) {
            // A JSONException ends parsing. If it happens inside the data loop the chart is
            // already all zeros with daySteps 0; if it happens before, the old values remain.
            e.printStackTrace();
        }
    }
}
