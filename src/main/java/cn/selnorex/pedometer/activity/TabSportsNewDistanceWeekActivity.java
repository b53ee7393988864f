/*
 * Shows one week of daily distance, Monday to Sunday, in a chart next to the user's target
 * distance, and lets the user step between weeks or switch to day or month mode. onResume sets
 * calendar to the app's current date, labels that week and calls getSportData, which opens a
 * loading dialog and asks CloudDataService for the week starting at firstDayOfWeek. The reply
 * comes back through mHandler, where parseData turns it into seven entries that
 * showRealAndGoalData and initCommonDistanceWeekView put on screen. The previous and next buttons
 * and the date picker move calendar through showWeekCalendar, which refuses any week that begins
 * after today and otherwise updates firstDayOfWeek before the next fetch. Switching to day or
 * month mode, by tap or vertical swipe, restarts MainActivity with a dateType code instead of
 * swapping fragments. A broadcast receiver fetches again after a device download succeeds, and a
 * chart load callback can redraw the week from the local database on a background thread.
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

import cn.selnorex.pedometer.UI.DistanceRecordWeekView;
import cn.selnorex.pedometer.application.GlobalApp;
import cn.selnorex.pedometer.model.AllRecordData;
import cn.selnorex.pedometer.model.SportDataCache;
import cn.selnorex.pedometer.model.SportsEveryDate;
import cn.selnorex.pedometer.service.CloudDataService;
import cn.selnorex.pedometer.service.DBService;
import cn.selnorex.pedometer.service.DBService2;
import cn.selnorex.pedometer.service.DownloadSportDataService;
import cn.august.fit.activity.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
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
 * Week-mode fragment whose lifecycle methods drive each load. Every change to day or month mode
 * replaces the host activity rather than this fragment.
 */
public class TabSportsNewDistanceWeekActivity extends Fragment {

    private static final String TAG = "TabSportsNewDistanceWeekActivity";

    /**
     * Seven entries, Monday first, that feed the chart. parseData replaces the list on each cloud
     * reply and leaves it empty when the reply cannot be used.
     */
    private List<AllRecordData> mDatas;
    private CloudDataService cloudDataService;
    private GlobalApp app;
    /**
     * The day the user is looking at. It is created in onResume, so it is null until then;
     * showWeekCalendar and the date picker both read and move it.
     */
    private Calendar calendar;

    private View rootView;
    private UIHelper uiHelper;

    private TextView title;
    private ImageButton btn_left;
    private LinearLayout layout_top_title;
    private TextView tv_day;
    private TextView tv_week;
    private TextView tv_months;

    private TextView textview_top;
    private TextView textview_bottom;// 中间部分
    private ImageButton btn_share;
    private ImageButton imagebutton_sub, imagebutton_add;
    /**
     * Monday of the shown week, set in onResume and by each accepted showWeekCalendar move.
     * getCloudSportData, getDataFromLocal and the database thread all take their range from this
     * field, not from calendar.
     */
    private Date firstDayOfWeek;
    private LinearLayout common_layout;
    private RelativeLayout common_day_layout;
    private TextView common_day_tv_left01, common_day_tv_left02;
    private TextView common_day_tv_right01, common_day_tv_right02;

    private RelativeLayout common_weekAndMonth_layout;
    private TextView common_weekAndMonth_tv_center01, common_weekAndMonth_tv_center02, common_weekAndMonth_tv_center03;
    private LinearLayout common_show_layout;
    private SimpleDateFormat df1, df2, df3;
    private DBService dbService;
    private ImageView common_show_split01, common_show_split02;
    private ImageView common_preAndNext_up, common_preAndNext_down, common_preAndNext_up_down;
    private int screenWidth, screenHeight;
    /**
     * Display density written by init. It is static, so every instance sees the last value
     * written; initCommonDistanceWeekView multiplies it by 20 and 18 to get pixel sizes.
     */
    public static float scale = 1;
    private SportsEveryDate mSportsEveryDate;

    private List<AllRecordData> mAllRecordDataList = new LinkedList<>();
    private DBService2 dbService2;
    /**
     * Start offset handed to getAllRecordDataList2; the database thread resets it to 0 before each
     * read.
     */
    private int currentDaySetpsDay = 0;
    /**
     * 0 selects the mile label and 1 the kilometre label in showRealAndGoalData; init sets it from
     * the stored preference.
     */
    private int lengthunit = 0;
    private int dayTime, daySteps, dayEner;
    private int targetSteps, targetDistance;
    /**
     * Gate for MyLoadCallBack: a database load starts only while this is true, and the callback
     * clears it before starting the thread.
     */
    public boolean loadFinish;
    /**
     * Mode code, 2202 while this week view is shown. The click and touch handlers set 2201 or 2203
     * just before passing it to MainActivity as dateType, and the swipe handler and database
     * thread act only while it is still 2202.
     */
    private String commonShowType = "";
    private ProgressDialog mProgressDialog = null;
    /**
     * Raw reply text copied from CloudDataService; handler case 0 copies it again before passing
     * it to parseData.
     */
    public String respondBody = "";

    /**
     * Opens a date picker preset to calendar's day and jumps to the week that contains the picked
     * day.
     */
    private View.OnClickListener dateClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.textview_top) {
                Calendar pickerCalendar = Calendar.getInstance();
                pickerCalendar.setTime(calendar.getTime());
                new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Returns early when the picker's view is no longer on screen, so a
                        // callback that arrives after the dialog is gone does not move the week.
                        if (!view.isShown()) {
                            return;
                        }
                        // Rebuilds the picked day as a yyyyMMdd string and parses it in the
                        // default time zone. monthOfYear is zero-based, hence the +1: the third
                        // month of a year becomes 03.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                        sdf.setTimeZone(TimeZone.getDefault());
                        Date date = null;
                        try {
                            date = sdf.parse(year + String.format("%02d", monthOfYear + 1)
                                    + String.format("%02d", dayOfMonth));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // the selected day lies in the future
                        if ((int) (TimesrUtils.getUnixDate(date.getTime() / 1000)
                                - TimesrUtils.getUnixDate(System.currentTimeMillis() / 1000)) > 0) {
                            // A picked day later than today only shows a toast; calendar and the
                            // shown week stay as they were.
                            Toast.makeText(getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        long selectedDay;
                        long currentDay;
                        if ((int) (TimesrUtils.getUnixDate(date.getTime() / 1000)
                                - TimesrUtils.getUnixDate(System.currentTimeMillis() / 1000)) > 0) {
                            selectedDay = TimesrUtils.getUnixDate(System.currentTimeMillis() / 1000);
                            currentDay = TimesrUtils.getUnixDate(calendar.getTimeInMillis() / 1000);
                        } else {
                            selectedDay = TimesrUtils.getUnixDate(date.getTime() / 1000);
                            currentDay = TimesrUtils.getUnixDate(calendar.getTimeInMillis() / 1000);
                        }
                        // Difference between the picked day and calendar's day, as
                        // TimesrUtils.getUnixDate values. showWeekCalendar adds it to calendar as
                        // a number of days, so picking the day three days before the shown one
                        // gives -3.
                        int dayOffset = (int) (selectedDay - currentDay);
                        // showWeekCalendar must run first: it moves calendar and sets
                        // firstDayOfWeek, which getSportData then reads for its range.
                        showWeekCalendar(dayOffset);
                        getSportData();
                    }
                }, pickerCalendar.get(Calendar.YEAR), pickerCalendar.get(Calendar.MONTH),
                        pickerCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        }
    };

    /**
     * Inflates the layout only on the first call and returns the same rootView afterwards.
     * findView, init and setListeners therefore run once per fragment instance, even if the view
     * is requested again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // app stays null when there is no activity; onResume then falls back to today's date.
        if (this.getActivity() != null) {
            app = (GlobalApp) this.getActivity().getApplication();
        }
        if (rootView == null) {
            rootView = inflater
                    .inflate(R.layout.sports_view_new_step_day, container, false);
            uiHelper = new UIHelper(getActivity());

            findView();
            init();
            setListeners();
        }
        return rootView;
    }

    /**
     * Binds every widget the fragment uses and sizes the chart area. init and the later methods
     * assume these fields are non-null, so this must run first.
     */
    private void findView() {
        title = (TextView) rootView.findViewById(R.id.title);
        btn_left = (ImageButton) rootView.findViewById(R.id.btn_left);

        layout_top_title = (LinearLayout) rootView.findViewById(R.id.layout_top_title);
        tv_day = (TextView) rootView.findViewById(R.id.tv_day);
        tv_week = (TextView) rootView.findViewById(R.id.tv_week);
        tv_months = (TextView) rootView.findViewById(R.id.tv_months);

        textview_top = (TextView) rootView.findViewById(R.id.textview_top);
        textview_bottom = (TextView) rootView.findViewById(R.id.textview_bottom);
        btn_share = (ImageButton) rootView.findViewById(R.id.btn_right_share);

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
        // Shrinks the first centre label to size 15 when its text from the layout is 15 characters
        // or longer. The check is made once, when the view is bound.
        if(common_weekAndMonth_tv_center01.getText().length()>=15){
            common_weekAndMonth_tv_center01.setTextSize(15);
        }
        common_show_layout = (LinearLayout) rootView.findViewById(R.id.common_show_layout);
        common_show_split01 = (ImageView) rootView.findViewById(R.id.common_show_split01);
        common_show_split02 = (ImageView) rootView.findViewById(R.id.common_show_split02);
        common_preAndNext_up = (ImageView) rootView.findViewById(R.id.common_preAndNext_up);
        common_preAndNext_up_down = (ImageView) rootView.findViewById(R.id.common_preAndNext_up_down);
        common_preAndNext_down = (ImageView) rootView.findViewById(R.id.common_preAndNext_down);

        // Places the second split image at a scaled top margin of 360, the same value
        // initCommonDistanceWeekView passes to setMarginTop; keep the two equal when changing
        // either.
        RelativeLayout.LayoutParams layoutParams01 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams01.setMargins(0, uiHelper.computeHeightScale(360), 0, 0);
        common_show_split02.setLayoutParams(layoutParams01);

        // Sets the chart container to a scaled height of 390 with scaled side margins of 15. The
        // params object is edited in place, and the cast requires the container's parent to be a
        // FrameLayout.
        FrameLayout.LayoutParams layoutParams02 = (FrameLayout.LayoutParams) common_show_layout.getLayoutParams();
        common_show_layout.getLayoutParams().height = uiHelper.computeHeightScale(390);
        layoutParams02.setMargins(uiHelper.computeHeightScale(15), 0, uiHelper.computeHeightScale(15), 0);

    }

    /**
     * Shows the loading dialog, then asks the cloud for the week at firstDayOfWeek. The dialog is
     * closed when mHandler receives any of its result codes.
     */
    private void getSportData() {
        showProgressDialog();
        getCloudSportData(calendar);
    }

    /**
     * Writes dist into the first mDatas entry whose date label equals day and stops there. A label
     * with no match, or a null mDatas, changes nothing.
     */
    private void updatePerDayData(String day, float dist) {

        if (mDatas == null) {
            return;
        }

        for (AllRecordData data : mDatas) {
            if (data.date.equals(day)) {
                data.dist = dist;
                break;
            }
        }

    }

    /**
     * Builds the week from the local cache instead of the cloud: seven zero entries labelled
     * Monday to Sunday, then each cached day's distance written into the entry for its weekday.
     */
    private void getDataFromLocal() {

        SimpleDateFormat df3 = new SimpleDateFormat("yyyy-MM-dd");
        String currentDate = df3.format(calendar.getTime());

        List<SportsEveryDate> datas = new ArrayList<>();

        Date startDate = firstDayOfWeek;
        Date endDate = CommonUtil.getLastDayOfWeek(startDate);
        String startDateStr = df3.format(startDate);
        String endDateStr = df3.format(endDate);

        // The one-element array lets getCacheDataByDay return a status code alongside its list.
        int[] state = new int[]{0};
        List<SportDataCache> updateData = dbService.getCacheDataByDay(startDateStr, endDateStr, state);
        // Status 2000 shows the progress dialog and returns before mDatas is rebuilt, so the
        // previous week's list stays in place.
        if (state[0] == 2000) {
            showProgressDialog();
            return;
        }
        Log.d(TAG, "return value: " + state[0]);
        mDatas = new ArrayList<>();
        mDatas.clear();
        // Entries are added Monday first. updatePerDayData finds them by these same localized
        // labels, so the strings used here must match those used in the switch below.
        mDatas.add(new AllRecordData(0, getActivity().getString(R.string.reminder_mon)));
        mDatas.add(new AllRecordData(0, getActivity().getString(R.string.reminder_tues)));
        mDatas.add(new AllRecordData(0, getActivity().getString(R.string.reminder_wed)));
        mDatas.add(new AllRecordData(0, getActivity().getString(R.string.reminder_thu)));
        mDatas.add(new AllRecordData(0, getActivity().getString(R.string.reminder_fri)));
        mDatas.add(new AllRecordData(0, getActivity().getString(R.string.reminder_sat)));
        mDatas.add(new AllRecordData(0, getActivity().getString(R.string.reminder_sun)));

        // With no cached rows, the week stays at seven zero entries.
        if (updateData == null) {
            return;
        }

        for (SportDataCache cache : updateData) {

            float distVal = cache.sportDataDis;
            int calVal = cache.sportDataCal;
            long dateTime = cache.sportDataDate;
            // sportDataDate is read as whole days since the epoch: 3600 * 24 seconds per day,
            // times 1000 for milliseconds. A value of 2 becomes 172800000 ms.
            long dateVal = (dateTime * 3600 * 24) * 1000;

            Calendar calendar2 = Calendar.getInstance();
            calendar2.setTimeInMillis(dateVal);

            // Calendar.getInstance uses the default time zone, so this is the weekday of that
            // instant in local time. Calendar.SUNDAY is 1 and SATURDAY is 7, and each maps to the
            // matching label.
            int tagIndex = calendar2.get(Calendar.DAY_OF_WEEK);
            switch (tagIndex) {

                case Calendar.SUNDAY:
                    // A detached fragment passes an empty key instead of the localized Sunday
                    // label; the six other cases follow the same pattern.
                    updatePerDayData(getActivity() != null ? getActivity().getString(R.string.reminder_sun) : "", distVal);
                    break;

                case Calendar.MONDAY:
                    updatePerDayData(getActivity() != null ? getActivity().getString(R.string.reminder_mon) : "", distVal);
                    break;

                case Calendar.TUESDAY:
                    updatePerDayData(getActivity() != null ? getActivity().getString(R.string.reminder_tues) : "", distVal);
                    break;

                case Calendar.WEDNESDAY:
                    updatePerDayData(getActivity() != null ? getActivity().getString(R.string.reminder_wed) : "", distVal);
                    break;

                case Calendar.THURSDAY:
                    updatePerDayData(getActivity() != null ? getActivity().getString(R.string.reminder_thu) : "", distVal);
                    break;

                case Calendar.FRIDAY:
                    updatePerDayData(getActivity() != null ? getActivity().getString(R.string.reminder_fri) : "", distVal);
                    break;

                case Calendar.SATURDAY:
                    updatePerDayData(getActivity() != null ? getActivity().getString(R.string.reminder_sat) : "", distVal);
                    break;
                default:
                    break;

            }

        }

    }

    /**
     * Sets up the header for week mode, reads the length unit, records screen size and density,
     * hides the day panel and arrows, and creates the two database helpers used later.
     */
    private void init() {
        title.setVisibility(View.GONE);
        layout_top_title.setVisibility(View.VISIBLE);
        tv_week.setBackgroundResource(R.drawable.top_week_off_pressed);
        textview_top.setVisibility(View.GONE);

        // 初始化单位
        String lengthStr = (String) ConfigHelper.getSharePref(getActivity(),
                "setting", "heightunit", 1);
        // A stored "0" selects miles and any other stored value selects kilometres; a null leaves
        // lengthunit at its field default of 0.
        if (lengthStr != null) {
            if (lengthStr.equals("0")) {// 英尺
                lengthunit = 0;
            } else {// 默认公里
                lengthunit = 1;
            }
        }
        // Marks this fragment as being in week mode; the swipe handler and the database thread
        // check this value.
        commonShowType = "2202";

        DisplayMetrics dm = new DisplayMetrics();
        dm = getResources().getDisplayMetrics();
        // Raw pixel size; initCommonDistanceWeekView later uses screenWidth to size the chart.
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        Log.d(TAG, ">>width:" + screenWidth + "|height:" + screenHeight);
        scale = dm.density;// 密度

        common_show_split01.setVisibility(View.GONE);
        common_show_split02.setVisibility(View.VISIBLE);
        common_day_layout.setVisibility(View.GONE);
        common_weekAndMonth_layout.setVisibility(View.VISIBLE);

        common_preAndNext_up_down.setVisibility(View.GONE);
        common_preAndNext_up.setVisibility(View.GONE);
        common_preAndNext_down.setVisibility(View.GONE);
        mSportsEveryDate = new SportsEveryDate();
        dbService = new DBService(getActivity());
        dbService2 = new DBService2(getActivity());

    }

    /**
     * Sends the back, previous, next, share, day and month controls to clickLister, which tells
     * them apart by view id.
     */
    public void setListeners() {
        btn_left.setOnClickListener(clickLister);
        imagebutton_sub.setOnClickListener(clickLister);
        imagebutton_add.setOnClickListener(clickLister);
        btn_share.setOnClickListener(clickLister);
        tv_day.setOnClickListener(clickLister);
        tv_months.setOnClickListener(clickLister);

    }

    View.OnClickListener clickLister = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Restarts MainActivity with an empty dateType and finishes the current activity.
                case R.id.btn_left:
                    Intent intent = new Intent(getActivity(),
                            MainActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("dateType", "");
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                    getActivity().finish();
                    break;
                case R.id.imagebutton_sub:
                    // Going back a week reloads without checking the result of showWeekCalendar.
                    showWeekCalendar(-7);
                    getSportData();
                    break;
                case R.id.imagebutton_add:
                    // Going forward reloads only when showWeekCalendar accepts the move. A refused
                    // move has already undone itself and shown a toast, so the current data stays
                    // on screen.
                    if (showWeekCalendar(7)) {
                        getSportData();
                    }
                    break;
                case R.id.btn_right_share:
                    CommonUtil.showShareView(getActivity());
                    break;
                // Day and month switches restart MainActivity with the new mode code as dateType.
                // They play a vertical slide, in from the top for day and in from the bottom for
                // month, matching the swipe directions below.
                case R.id.tv_day:
                    commonShowType = "2201";
                    Log.d(TAG, ">>从周下滑到天：" + commonShowType);

                    Intent intent5 = new Intent(getActivity(), MainActivity.class);
                    Bundle bundle5 = new Bundle();
                    bundle5.putString("dateType", commonShowType);
                    intent5.putExtras(bundle5);
                    getActivity().startActivity(intent5);
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.slide_in_from_top,
                            R.anim.slide_out_to_bottom);

                    break;
                case R.id.tv_months:
                    commonShowType = "2203";
                    Log.d(TAG, ">>从周上滑到月：" + commonShowType);

                    Intent intent3 = new Intent(getActivity(), MainActivity.class);
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("dateType", commonShowType);
                    intent3.putExtras(bundle2);
                    getActivity().startActivity(intent3);
                    getActivity().finish();
                    getActivity().overridePendingTransition(
                            R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);

                    break;
            }

        }
    };
    /**
     * Touch coordinates from the latest down and up events, compared by mTouchListener.
     */
    private float x1, x2, y1, y2;

    /**
     * Turns a vertical swipe of more than 200 pixels into a mode change: a drag upward (y1 - y2 >
     * 200) opens month mode, and a drag downward opens day mode. For example, a press at y 900
     * released at y 650 gives 250 and switches to month.
     */
    private MainActivity.MyTouchListener mTouchListener = new MainActivity.MyTouchListener() {

        @Override
        public void onTouchEvent(MotionEvent event) {
            int action = event.getAction();

            // 当触屏操作为按下时
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                x1 = event.getX();
                y1 = event.getY();

            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                x2 = event.getX();
                y2 = event.getY();
                Log.d(TAG, ">>>>y1:" + y1 + "|y2:" + y2);
                if (y1 - y2 > 200) {
                    // The 2202 check lets only the first qualifying swipe start a transition,
                    // because commonShowType changes before the activity restarts.
                    if ("2202".equals(commonShowType)) {
                        commonShowType = "2203";
                        Log.d(TAG, ">>从周上滑到月：" + commonShowType);

                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("dateType", commonShowType);
                        intent.putExtras(bundle);
                        getActivity().startActivity(intent);
                        getActivity().finish();
                        getActivity().overridePendingTransition(
                                R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);

                    }

                } else if (y2 - y1 > 200) {
                    if ("2202".equals(commonShowType)) {
                        commonShowType = "2201";
                        Log.d(TAG, ">>从周下滑到天：" + commonShowType);

                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("dateType", commonShowType);
                        intent.putExtras(bundle);
                        getActivity().startActivity(intent);
                        getActivity().finish();
                        getActivity().overridePendingTransition(
                                R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);

                    }

                } else if (x1 - x2 > 50) {

                } else if (x2 - x1 > 50) {

                }
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Receives CloudDataService's result on the thread that created the fragment. Code 0 is the
     * only one that updates the screen; every other listed code only logs msg.obj and closes the
     * dialog.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 0:
                    Log.d(TAG, (String) msg.obj);

                    // Order matters here: parseData rebuilds mDatas from the reply,
                    // showRealAndGoalData fills the target label, and then the chart is recreated
                    // from the new list.
                    respondBody = cloudDataService.respondBody;
                    Log.d(TAG, ">>结果：" + respondBody);
                    parseData(respondBody);

                    showRealAndGoalData();

                    initCommonDistanceWeekView(mDatas);

                    if (mProgressDialog != null && getActivity() != null) {
                        mProgressDialog.dismiss();
                    }

                    break;
                case 1:
                    Log.d(TAG, (String) msg.obj);

                    if (mProgressDialog != null && getActivity() != null) {
                        mProgressDialog.dismiss();
                    }

                    break;
                case 2:
                    Log.d(TAG, (String) msg.obj);

                    if (mProgressDialog != null && getActivity() != null) {
                        mProgressDialog.dismiss();
                    }

                    break;
                case 3:
                    Log.d(TAG, (String) msg.obj);

                    if (mProgressDialog != null && getActivity() != null) {
                        mProgressDialog.dismiss();
                    }

                    break;
                case 4:
                    Log.d(TAG, (String) msg.obj);

                    if (mProgressDialog != null && getActivity() != null) {
                        mProgressDialog.dismiss();
                    }

                    break;
                case -1:
                    Log.d(TAG, (String) msg.obj);

                    if (mProgressDialog != null && getActivity() != null) {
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

            }

            super.handleMessage(msg);
        }
    };

    /**
     * Moves calendar by add days and, when the week of the result has begun, relabels the week and
     * stores its Monday. Returns false without relabelling when that week starts after today.
     */
    public boolean showWeekCalendar(int add) {

        // calendar is moved before the check, so the test uses the Monday of the new day's week.
        // yyyyMMdd strings have a fixed width, so comparing them as text orders them by date. If
        // today is a Wednesday and calendar is on last Wednesday, +7 lands on today, whose Monday
        // is two days back, so the move is kept; a second +7 gives a Monday five days ahead and is
        // refused.
        calendar.add(Calendar.DAY_OF_MONTH, add);
        if (new SimpleDateFormat("yyyyMMdd").format(CommonUtil.getFirstDayOfWeek(calendar.getTime()))
                .compareTo(new SimpleDateFormat("yyyyMMdd").format(new Date())) > 0) {
            Toast.makeText(getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT).show();

            // Steps back 7 days, which undoes the +7 from the next button, then moves calendar to
            // the Monday of its week, with weeks counted from Monday.
            calendar.add(Calendar.DAY_OF_MONTH, -7);
            calendar.setFirstDayOfWeek(Calendar.MONDAY);
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);

            return false;
        }

        // Relabels the header for the new week. The label code below mirrors onResume, so a format
        // change must be made in both places.
        textview_top.setText(getString(R.string.week));
        Date firstDayOfWeek = CommonUtil.getFirstDayOfWeek(calendar.getTime());
        Date lastDayOfWeek = CommonUtil.getLastDayOfWeek(firstDayOfWeek);

        // The range text depends on the UI language: English with ordinal suffixes, Chinese and
        // Japanese with 年/月/日 markers, and any other language as day then month name.
        String language = getResources().getConfiguration().locale.getLanguage();
        Log.d(TAG,"--------language:"+language);
        if ("en".equals(language)) {
            SimpleDateFormat df1 = new SimpleDateFormat("MMMM",Locale.ENGLISH);
            SimpleDateFormat df2 = new SimpleDateFormat("MMMM",Locale.ENGLISH);
            SimpleDateFormat df3 = new SimpleDateFormat("dd");
            SimpleDateFormat df6 = new SimpleDateFormat("yyyy");
            String startMonth = df1.format(firstDayOfWeek);
            String endMonth = df2.format(lastDayOfWeek);
            String startDay = df3.format(firstDayOfWeek);
            String endDay = df3.format(lastDayOfWeek);
            String year = df6.format(calendar.getTime());
            String start = "";
            String end = "";
            // The suffix comes from the numeric day: 1, 21 and 31 take st, 2 and 22 take nd, 3 and
            // 23 take rd, and all others take th, so 11, 12 and 13 get th. The zero-padded dd text
            // is kept, which gives labels such as 02nd.
            switch (Integer.parseInt(startDay)) {
                case 1:
                case 21:
                case 31:
                    start = "st";
                    break;
                case 2:
                case 22:
                    start = "nd";
                    break;
                case 3:
                case 23:
                    start = "rd";
                    break;
                default:
                    start = "th";
                    break;
            }
            switch (Integer.parseInt(endDay)){
                case 1:
                case 21:
                case 31:
                    end = "st";
                    break;
                case 2:
                case 22:
                    end = "nd";
                    break;
                case 3:
                case 23:
                    end = "rd";
                    break;
                default:
                    end = "th";
                    break;
            }
            // The result looks like <month> 02nd - <month> 08th <year>. The year comes from
            // calendar's day, while the Chinese and Japanese branches take it from the Monday.
            textview_bottom.setText(startMonth + " " + startDay + ""+start
                    +" - " + endMonth + " " + endDay +""+end
                    +" "+ year);
        }else if ("zh".equals(language)){
            SimpleDateFormat df1 = new SimpleDateFormat("MM");
            SimpleDateFormat df2 = new SimpleDateFormat("MM");
            SimpleDateFormat df3 = new SimpleDateFormat("dd");
            SimpleDateFormat df6 = new SimpleDateFormat("yyyy");
            String startMonth = df1.format(firstDayOfWeek);
            String endMonth = df2.format(lastDayOfWeek);
            String startDay = df3.format(firstDayOfWeek);
            String endDay = df3.format(lastDayOfWeek);
            String year = df6.format(firstDayOfWeek);
            // Shown as year年MM月dd日 - MM月dd日 with two-digit months and days. The end of the range
            // has no year, so only the Monday's year appears.
            textview_bottom.setText(year+"年"+startMonth+"月"+startDay+"日"+" - "+endMonth+"月"+endDay+"日"+" ");
        }else if ("ja".equals(language)) {
            // Same layout as the Chinese branch, but with unpadded M and d, so the third month
            // shows as 3 rather than 03.
            SimpleDateFormat df1 = new SimpleDateFormat("M");
            SimpleDateFormat df2 = new SimpleDateFormat("M");
            SimpleDateFormat df3 = new SimpleDateFormat("d");
            SimpleDateFormat df6 = new SimpleDateFormat("yyyy");
            String startMonth = df1.format(firstDayOfWeek);
            String endMonth = df2.format(lastDayOfWeek);
            String startDay = df3.format(firstDayOfWeek);
            String endDay = df3.format(lastDayOfWeek);
            String year = df6.format(firstDayOfWeek);
            textview_bottom.setText(year + "年" + startMonth + "月" + startDay + "日" + " - " + endMonth + "月" + endDay + "日" + " ");
        }else {
            // Other languages get month names from the default locale, day first, in the form <dd>
            // <month> - <dd> <month> <year>.
            SimpleDateFormat df1 = new SimpleDateFormat("MMMM");
            SimpleDateFormat df2 = new SimpleDateFormat("MMMM");
            SimpleDateFormat df3 = new SimpleDateFormat("dd");
            SimpleDateFormat df6 = new SimpleDateFormat("yyyy");
            String startMonth = df1.format(firstDayOfWeek);
            String endMonth = df2.format(lastDayOfWeek);
            String startDay = df3.format(firstDayOfWeek);
            String endDay = df3.format(lastDayOfWeek);
            String year = df6.format(calendar.getTime());
            textview_bottom.setText(startDay + " " + startMonth + " - " + endDay + " " + endMonth + " " + year);
        }

        // Stored only after the label is set. The next fetch reads this field, which the local
        // variable above shadows.
        this.firstDayOfWeek = firstDayOfWeek;

        return true;
    }

    /**
     * Reloads the targets, resets calendar to the app's current date (or today), labels that week
     * and starts a fetch. Any week the user navigated to before the pause is replaced by that date
     * on each resume.
     */
    @Override
    public void onResume() {
        Logger.w(TAG, "onResume()-->");
        // The defaults of 7000 steps and 5 distance units apply when the stored value is 0 or
        // less; a positive stored value replaces them.
        targetSteps = 7000;
        int total_target_steps = (Integer) ConfigHelper.getSharePref(getActivity(),
                "setting",
                "total_target_steps_key", 2);
        if (total_target_steps > 0) {
            targetSteps = total_target_steps;
        }
        targetDistance = 5;
        int total_target_distance = (Integer) ConfigHelper.getSharePref(getActivity(),
                "setting",
                "total_target_distance_key", 2);
        if (total_target_distance > 0) {
            targetDistance = total_target_distance;
        }

        title.setText(R.string.sports_title);

        if (this.getActivity() != null) {
            textview_top.setText(getString(R.string.week));
        }
        Date defDate = new Date();
        Log.d(TAG, "<<==Global App:" + app);
        if (app != null) {
            Log.d(TAG, "<<==Global App is not null");
            // A null date from the app falls back to now, so calendar never receives a null date.
            defDate = app.getCurDate();
            if (defDate == null) {
                defDate = new Date();
            }
        } else {
            Log.d(TAG, "<<==Global App is null");
        }

        calendar = Calendar.getInstance();
        calendar.setTime(defDate);

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Log.d(TAG, "<<==date:" + df.format(calendar.getTime()));

        // firstDayOfWeek must be set before getSportData below, because getCloudSportData builds
        // its range from it.
        this.firstDayOfWeek = CommonUtil.getFirstDayOfWeek(calendar.getTime());
        Log.d(TAG, "<<==firstDayOfWeek:" + df.format(this.firstDayOfWeek));
        Date firstDayOfWeek = this.firstDayOfWeek;
        Date lastDayOfWeek = CommonUtil.getLastDayOfWeek(firstDayOfWeek);

        String language = getResources().getConfiguration().locale.getLanguage();
        Log.d(TAG,"--------language:"+language);
        // Same labels as in showWeekCalendar; keep the two copies in step.
        if ("en".equals(language)) {
            SimpleDateFormat df1 = new SimpleDateFormat("MMMM",Locale.ENGLISH);
            SimpleDateFormat df2 = new SimpleDateFormat("MMMM",Locale.ENGLISH);
            SimpleDateFormat df3 = new SimpleDateFormat("dd");
            SimpleDateFormat df6 = new SimpleDateFormat("yyyy");
            String startMonth = df1.format(firstDayOfWeek);
            String endMonth = df2.format(lastDayOfWeek);
            String startDay = df3.format(firstDayOfWeek);
            String endDay = df3.format(lastDayOfWeek);
            String year = df6.format(calendar.getTime());
            String start = "";
            String end = "";
            switch (Integer.parseInt(startDay)) {
                case 1:
                case 21:
                case 31:
                    start = "st";
                    break;
                case 2:
                case 22:
                    start = "nd";
                    break;
                case 3:
                case 23:
                    start = "rd";
                    break;
                default:
                    start = "th";
                break;
            }
            switch (Integer.parseInt(endDay)){
                case 1:
                case 21:
                case 31:
                    end = "st";
                    break;
                case 2:
                case 22:
                    end = "nd";
                    break;
                case 3:
                case 23:
                    end = "rd";
                    break;
                default:
                    end = "th";
                break;
            }
            textview_bottom.setText(startMonth + " " + startDay + ""+start
                    +" - " + endMonth + " " + endDay +""+end
                    +" "+ year);
        }else if ("zh".equals(language)){
            SimpleDateFormat df1 = new SimpleDateFormat("MM");
            SimpleDateFormat df2 = new SimpleDateFormat("MM");
            SimpleDateFormat df3 = new SimpleDateFormat("dd");
            SimpleDateFormat df6 = new SimpleDateFormat("yyyy");
            String startMonth = df1.format(firstDayOfWeek);
            String endMonth = df2.format(lastDayOfWeek);
            String startDay = df3.format(firstDayOfWeek);
            String endDay = df3.format(lastDayOfWeek);
            String year = df6.format(firstDayOfWeek);
            textview_bottom.setText(year+"年"+startMonth+"月"+startDay+"日"+" - "+endMonth+"月"+endDay+"日"+" ");
        }else if ("ja".equals(language)) {
            SimpleDateFormat df1 = new SimpleDateFormat("M");
            SimpleDateFormat df2 = new SimpleDateFormat("M");
            SimpleDateFormat df3 = new SimpleDateFormat("d");
            SimpleDateFormat df6 = new SimpleDateFormat("yyyy");
            String startMonth = df1.format(firstDayOfWeek);
            String endMonth = df2.format(lastDayOfWeek);
            String startDay = df3.format(firstDayOfWeek);
            String endDay = df3.format(lastDayOfWeek);
            String year = df6.format(firstDayOfWeek);
            textview_bottom.setText(year + "年" + startMonth + "月" + startDay + "日" + " - " + endMonth + "月" + endDay + "日" + " ");
        }else {
            SimpleDateFormat df1 = new SimpleDateFormat("MMMM");
            SimpleDateFormat df2 = new SimpleDateFormat("MMMM");
            SimpleDateFormat df3 = new SimpleDateFormat("dd");
            SimpleDateFormat df6 = new SimpleDateFormat("yyyy");
            String startMonth = df1.format(firstDayOfWeek);
            String endMonth = df2.format(lastDayOfWeek);
            String startDay = df3.format(firstDayOfWeek);
            String endDay = df3.format(lastDayOfWeek);
            String year = df6.format(calendar.getTime());
            textview_bottom.setText(startDay + " " + startMonth + " - " + endDay + " " + endMonth + " " + year);
        }


        // The fetch runs on every resume, including the first, after calendar and firstDayOfWeek
        // are ready.
        getSportData();

        super.onResume();
    }

    @Override
    public void onPause() {
        Logger.w(TAG, "onPause()-->");
        super.onPause();
    }

    /**
     * Shows the week panel with the target distance in orange and a unit label chosen by
     * lengthunit. The number shown is targetDistance in both cases; only the unit text differs.
     */
    public void showRealAndGoalData() {
        common_day_layout.setVisibility(View.GONE);
        common_weekAndMonth_layout.setVisibility(View.VISIBLE);
        common_weekAndMonth_tv_center01.setTextColor(Color.parseColor("#FBB040"));
        common_weekAndMonth_tv_center02.setTextColor(Color.parseColor("#FBB040"));
        common_weekAndMonth_tv_center03.setTextColor(Color.parseColor("#FBB040"));

        // Text is set only while attached, because getString needs the host context.
        if (this.getActivity() != null) {
            if (lengthunit == 0) {// 英里
                common_weekAndMonth_tv_center03.setText(getString(R.string.feetmiles).toLowerCase());
                common_weekAndMonth_tv_center02.setText(targetDistance + "");
            } else { // 公里
                common_weekAndMonth_tv_center03.setText(getString(R.string.km).toLowerCase());
                common_weekAndMonth_tv_center02.setText(targetDistance + "");
            }
        }

        common_show_layout.setVisibility(View.VISIBLE);

    }

    /**
     * Asks CloudDataService for Monday 00:00:00 through Sunday 23:59:59 of the week at the
     * firstDayOfWeek field, as yyyy-MM-dd HH:mm:ss strings; the calendar argument does not set the
     * range. A new service object is created for each request, and handler case 0 reads
     * respondBody from the one created last.
     */
    public void getCloudSportData(Calendar calendar) {
        SimpleDateFormat df3 = new SimpleDateFormat("yyyy-MM-dd");
        Date startDate = firstDayOfWeek;
        Date endDate = CommonUtil.getLastDayOfWeek(firstDayOfWeek);
        String startTimeStr = df3.format(startDate);
        String startTimeStrNew = startTimeStr + " 00:00:00";

        String endTimeStr = df3.format(endDate);
        String endTimeStrNew = endTimeStr + " 23:59:59";

        cloudDataService = new CloudDataService(getActivity(), mHandler);
        cloudDataService.setData();
        cloudDataService.getCloudSportData(startTimeStrNew, endTimeStrNew, "3");

        // The value copied here is only logged; the handler copies it again when the reply
        // arrives.
        respondBody = cloudDataService.respondBody;
        Log.d(TAG, ">>respondBody:" + respondBody);

    }

    /**
     * Keeps at most one loading dialog referenced: any earlier one is dismissed before a new
     * dialog, which touches outside it do not close, is created and shown. Does nothing when
     * detached.
     */
    public void showProgressDialog() {
        if (getActivity() != null) {
            String title = getString(R.string.app_name);
            String loading = getString(R.string.login_loading);
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            mProgressDialog = DialogUtil.comProDialog(getActivity(), title, loading);
            mProgressDialog.setCanceledOnTouchOutside(false);
            if (getActivity() != null) {
                mProgressDialog.show();
            }
        }
    }

    /**
     * Registers the download receiver on the activity. onDestroy unregisters the same object, so
     * the two calls must stay paired on the same context.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        this.getActivity().registerReceiver(mRecData, DownloadSportDataService.makeGattUpdateIntentFilter());
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        this.getActivity().unregisterReceiver(mRecData);
        super.onDestroy();
    }

    /**
     * On the download-success action, closes the dialog and fetches the week from the cloud again.
     * On the failure action, closes the dialog and shows a long toast. Any other action is only
     * logged.
     */
    private final BroadcastReceiver mRecData = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Logger.i(TAG, "BroadcastReceiver.action=" + action);
            if ("cn.selnorex_l28t_augustfit.pedometer.service.DOWNLOAD_SPORTDATA_OK".equals(action)) {
                if (mProgressDialog != null && getActivity() != null) {
                    mProgressDialog.dismiss();
                }
                getSportData();
            } else if ("cn.selnorex_l28t_augustfit.pedometer.service.DOWNLOAD_SPORTDATA_FAIL".equals(action)) {
                if (mProgressDialog != null && getActivity() != null) {
                    mProgressDialog.dismiss();
                }
                //下载失败！
                Toast.makeText(getActivity(), R.string.download_sportdata_fail,
                        Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Replaces the chart: old children are removed first, so the container holds only one chart
     * view. The width is the screen width less 20 density units, so 1080 px at density 3 gives
     * 1020 px, and the height is a scaled 380. setStandard receives the target distance, and
     * MyLoadCallBack is handed to the chart so that its load method can start the database read.
     */
    private void initCommonDistanceWeekView(List<AllRecordData> comDataList) {
        common_show_layout.removeAllViews();
        DistanceRecordWeekView stepRecordWeekView = new DistanceRecordWeekView(rootView.getContext());
        stepRecordWeekView.setLayoutParams(new ViewGroup.LayoutParams((int) (screenWidth - scale * 20),
                uiHelper.computeHeightScale(380)));
        stepRecordWeekView.setContentSize((int) (screenWidth - scale * 20), uiHelper.computeHeightScale(380));
        stepRecordWeekView.setMarginTop(uiHelper.computeHeightScale(360));
        stepRecordWeekView.setSpace((int) (scale * 18));
        stepRecordWeekView.setData(comDataList);
        stepRecordWeekView.setStandard(targetDistance);
        stepRecordWeekView.setLoadCallBack(new MyLoadCallBack());
        common_show_layout.addView(stepRecordWeekView);

    }

    /**
     * Replaces mDatas with a new list that ends up either empty or holding exactly seven entries,
     * Monday to Sunday.
     */
    @SuppressWarnings("deprecation")
    private void parseData(String respondBody) {
        String result = "";
        JSONArray jsonArray = null;
        JSONObject obj = null;
        mDatas = new ArrayList<AllRecordData>();
        try {
            // The reply is parsed only when its text contains the quoted keys result, message and
            // data; otherwise mDatas stays empty.
            if (respondBody.indexOf("\"result\"") != -1 && respondBody.indexOf("\"message\"") != -1 && respondBody.indexOf("\"data\"") != -1) {
                obj = new JSONObject(respondBody);
                result = obj.getString("result");
                mDatas.clear();
                // Only a result of "0" fills the week; any other result leaves the list empty.
                if ("0".equals(result)) {
                    jsonArray = obj.getJSONArray("data");
                    Log.d(TAG, ">>jsonArray Length:" + jsonArray.length());
                    Map<String, Double> map = new HashMap<>();
                    if (jsonArray != null && !"".equals(jsonArray) && jsonArray.length() > 0) {
                        // Each item must carry integer steps and cal, a numeric dist and a weeks
                        // string, or a JSONException ends the parse. Distances are keyed by the
                        // lowercased weeks value, so a later item for the same weekday overwrites
                        // an earlier one.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            obj = jsonArray.getJSONObject(i);
                            int steps = obj.getInt("steps");
                            int cal = obj.getInt("cal");
                            double distance = obj.getDouble("dist");
                            String weeks = obj.getString("weeks").toLowerCase();
                            map.put(weeks, distance);
                        }
                    }

                    // Builds the seven entries in fixed Monday-to-Sunday order, each labelled with
                    // the localized weekday; a weekday missing from the map gets 0.0. If the data
                    // holds only weeks Monday with dist 1.5, Monday gets 1.5 and the other six get
                    // 0.0.
                    for (int i = 0; i < 7; i++) {
                        String date = "";
                        if (i == 0) {
                            // The label is empty when detached, but the distance is still stored.
                            date = getActivity() != null ? getActivity().getString(R.string.reminder_mon) : "";
                            if (map.containsKey("monday")) {
                                AllRecordData allRecordData = new AllRecordData(0, date, map.get("monday"));
                                mDatas.add(allRecordData);
                            } else {
                                AllRecordData allRecordData = new AllRecordData(0, date, 0.0);
                                mDatas.add(allRecordData);
                            }
                        }
                        if (i == 1) {
                            date = getActivity() != null ? getActivity().getString(R.string.reminder_tues) : "";
                            if (map.containsKey("tuesday")) {
                                AllRecordData allRecordData = new AllRecordData(0, date, map.get("tuesday"));
                                mDatas.add(allRecordData);
                            } else {
                                AllRecordData allRecordData = new AllRecordData(0, date, 0.0);
                                mDatas.add(allRecordData);
                            }
                        }
                        if (i == 2) {
                            date = getActivity() != null ? getActivity().getString(R.string.reminder_wed) : "";
                            if (map.containsKey("wednesday")) {
                                AllRecordData allRecordData = new AllRecordData(0, date, map.get("wednesday"));
                                mDatas.add(allRecordData);
                            } else {
                                AllRecordData allRecordData = new AllRecordData(0, date, 0.0);
                                mDatas.add(allRecordData);
                            }
                        }
                        if (i == 3) {
                            date = getActivity() != null ? getActivity().getString(R.string.reminder_thu) : "";
                            if (map.containsKey("thursday")) {
                                AllRecordData allRecordData = new AllRecordData(0, date, map.get("thursday"));
                                mDatas.add(allRecordData);
                            } else {
                                AllRecordData allRecordData = new AllRecordData(0, date, 0.0);
                                mDatas.add(allRecordData);
                            }
                        }
                        if (i == 4) {
                            date = getActivity() != null ? getActivity().getString(R.string.reminder_fri) : "";
                            if (map.containsKey("friday")) {
                                AllRecordData allRecordData = new AllRecordData(0, date, map.get("friday"));
                                mDatas.add(allRecordData);
                            } else {
                                AllRecordData allRecordData = new AllRecordData(0, date, 0.0);
                                mDatas.add(allRecordData);
                            }
                        }
                        if (i == 5) {
                            date = getActivity() != null ? getActivity().getString(R.string.reminder_sat) : "";
                            if (map.containsKey("saturday")) {
                                AllRecordData allRecordData = new AllRecordData(0, date, map.get("saturday"));
                                mDatas.add(allRecordData);
                            } else {
                                AllRecordData allRecordData = new AllRecordData(0, date, 0.0);
                                mDatas.add(allRecordData);
                            }
                        }
                        if (i == 6) {
                            date = getActivity() != null ? getActivity().getString(R.string.reminder_sun) : "";
                            if (map.containsKey("sunday")) {
                                AllRecordData allRecordData = new AllRecordData(0, date, map.get("sunday"));
                                mDatas.add(allRecordData);
                            } else {
                                AllRecordData allRecordData = new AllRecordData(0, date, 0.0);
                                mDatas.add(allRecordData);
                            }
                        }
                    }
                }

            }

        } catch (JSONException e) {
            // Entries are added only after every JSON read, so an exception here leaves mDatas
            // empty rather than partly filled.
            e.printStackTrace();
        }
    }

    /**
     * Chart callback that starts at most one database reload for each time loadFinish is true.
     */
    private class MyLoadCallBack implements DistanceRecordWeekView.LoadCallBack {

        @Override
        public void load() {
            // loadFinish is cleared before the thread starts, so further load calls are ignored
            // until something sets it to true again.
            if (loadFinish) {
                Logger.i(TAG, "MyLoadCallBack-->");
                loadFinish = false;
                new CommonThreadGetDBData().start();
            }
        }
    }

    /**
     * Reads seven days of records from DBService2, starting at firstDayOfWeek, on a background
     * thread, then draws them on the UI thread.
     */
    private class CommonThreadGetDBData extends Thread {

        @Override
        public synchronized void run() {
            Log.d(TAG, ">>进入CommonThreadGetDBData：");

            // The shared list is cleared and refilled here, off the UI thread, and the posted
            // Runnable later reads it on the UI thread.
            mAllRecordDataList.clear();
            currentDaySetpsDay = 0;
            // The offset is reset to 0 before the read, so each run fetches the same seven days
            // from firstDayOfWeek.
            mAllRecordDataList.addAll(0, dbService2.getAllRecordDataList2(currentDaySetpsDay, 7, firstDayOfWeek));
            Logger.i(TAG, "currentDaySetpsDay=" + currentDaySetpsDay + " size="
                    + mAllRecordDataList.size());

            currentDaySetpsDay += 7;

            // Widget updates must run on the UI thread, so the chart rebuild is posted there.
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    showRealAndGoalData();
                    Log.d(TAG, ">>commonShowType:" + commonShowType);
                    // The chart is redrawn only while the fragment is still in week mode. The
                    // records are copied into a new list, so the view gets its own list rather
                    // than the shared field.
                    if ("2202".equals(commonShowType)) {
                        List<AllRecordData> comDataList = new ArrayList<>();
                        for (int i = 0; i < mAllRecordDataList.size(); i++) {
                            comDataList.add(mAllRecordDataList.get(i));
                        }
                        initCommonDistanceWeekView(comDataList);
                    }

                }
            });

        }
    }
}
