/*
 * Shows one calendar month of calorie totals as a CaloriesRecordMonthView chart, drawn against the
 * user's calorie target. The shared state is calendar, firstDayOfMonth and days. Month navigation
 * updates them, and getCloudSportData turns them into a time range for a CloudDataService request.
 * The result arrives through mHandler, where code 0 parses the JSON into one AllRecordData per day
 * and rebuilds the chart. A progress dialog opens before each request and closes in the handler or
 * in the mRecData download broadcasts. calendar is created in onResume, which also starts the
 * first load; the navigation and request code read it only after that.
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

import cn.selnorex.pedometer.UI.CaloriesRecordMonthView;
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
 * Lifecycle order: onCreateView builds and wires the views once per rootView, onActivityCreated
 * registers mRecData, onResume loads targets and the current month, and onDestroy unregisters the
 * receiver.
 */
public class TabSportsNewCaloriesMonthActivity extends Fragment {
    private static final String TAG = "TabSportsNewCaloriesMonthActivity";
    private View rootView;


    private LinearLayout layout_top_title;
    private TextView textview_top;
    private TextView textview_bottom;
    private ImageButton btn_share;
    private ImageButton btn_left;
    private ImageButton imagebutton_sub;//回退
    private ImageButton imagebutton_add;//快进

    private UIHelper uiHelper;
    private TextView title;
    private TextView tv_day;
    private TextView tv_week;
    private TextView tv_months;
    /**
     * Day 1 of the shown month as set by the navigation methods; together with days it bounds
     * every request.
     */
    private Date firstDayOfMonth;
    /**
     * Mode code: init sets "3303" (month), and the day and week tabs write "3301" or "3302" just
     * before leaving; the touch listener and the DB thread act only when it is "3303".
     */
    private String commonShowType = "";
    /**
     * Number of days in the shown month from getActualMaximum, for example 29 for a leap-year
     * February; onResume recomputes it before any request. It sizes the parsed list and ends the
     * request range.
     */
    private int days = 28;
    /**
     * Month cursor, kept at day 1 by the navigation methods; it is null until onResume runs.
     */
    private Calendar calendar;

    private DBService dbService;
    private DBService2 dbService2;
    /**
     * Filled by CommonThreadGetDBData off the UI thread, then copied on the UI thread before
     * charting.
     */
    private List<AllRecordData> mAllRecordDataList = new LinkedList<AllRecordData>();


    /**
     * 记录轨迹的布局
     */
    private LinearLayout common_layout;
    private LinearLayout common_show_layout;
    private RelativeLayout common_day_layout;//显示天的布局
    private TextView common_day_tv_left01;//显示当天的时间
    private TextView common_day_tv_left02;//显示当天的真实运动数据
    private TextView common_day_tv_right01;//显示当天的目标运动数据
    private TextView common_day_tv_right02;//显示当天的目标运动数据
    private ImageView common_show_split01;
    private RelativeLayout common_weekAndMonth_layout; //显示周、月时间布局
    private TextView common_weekAndMonth_tv_center01;//显示周、月时间
    private TextView common_weekAndMonth_tv_center02;//显示周、月运动目标
    private TextView common_weekAndMonth_tv_center03;//显示周、月运动单位
    private ImageView common_show_split02;

    private ImageView common_preAndNext_up;
    private ImageView common_preAndNext_up_down;
    private ImageView common_preAndNext_down;

    private int currentDaySetpsDay = 0;
    /**
     * Gate for MyLoadCallBack: set false when a DB load starts and set true after the month chart
     * is rebuilt from that load.
     */
    public boolean loadFinish;

    /**
     * Screen density stored by init; static, so all instances share the last value written. Chart
     * width and bar spacing are multiplied by it.
     */
    public static float scale = 1f;
    private int screenWidth;
    private int screenHeight;
    private float x1;
    private float x2;
    private float y1;
    private float y2;
    private ProgressDialog mProgressDialog = null;
    private int targetSteps;
    /**
     * Read in onResume; used as the chart's standard line and as the number shown in the month
     * header.
     */
    private int targetCalories;

    private int daySteps;
    private int dayEner;
    private int dayTime;
    private SportsEveryDate mSportsEveryDate;
    /**
     * Last response text copied from cloudDataService; the handler's code-0 branch re-reads it
     * before parsing.
     */
    public String respondBody = "";

    /** 自定义日期select */
    private View.OnClickListener dateClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.textview_top:
                    // A local copy, so the picker opens on the shown date without changing the
                    // field.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(TabSportsNewCaloriesMonthActivity.this.calendar.getTime());
                    new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                            // Drops callbacks that arrive once the picker view is no longer on
                            // screen, so a stray callback after the dialog closes does not start a
                            // second load.
                            if (!view.isShown()) {
                                return;
                            }
                            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMdd");
                            TimeZone timeZone = TimeZone.getDefault();
                            sdf2.setTimeZone(timeZone);
                            Date selectedDate = null;
                            try {
                                // DatePicker months are zero-based, hence month + 1; %02d pads, so
                                // month index 2 and day 5 give "...0305" after the year.
                                selectedDate = sdf2.parse("" + year + String.format("%02d", month + 1) + String.format("%02d", dayOfMonth));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            // Compares getUnixDate of the chosen day's seconds with getUnixDate of
                            // the current seconds; a positive difference rejects the choice with a
                            // toast and no request.
                            int tempInterval = (int) (TimesrUtils.getUnixDate(selectedDate.getTime() / 1000) - TimesrUtils.getUnixDate(System.currentTimeMillis() / 1000));
                            if (tempInterval > 0) {
                                Toast.makeText(getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // showMonthData moves calendar to day 1 of the chosen month and resets
                            // firstDayOfMonth and days, which getSportData then reads.
                            showMonthData(selectedDate);
                            getSportData();

                        }
                    }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
                    break;
            }
        }
    };

    /** Click事件 */
    View.OnClickListener clickLister = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_left:
                    // Going back restarts MainActivity with an empty dateType and finishes the
                    // host activity.
                    Intent intent_btnLeft = new Intent(getActivity(), MainActivity.class);
                    Bundle bundle_btnLeft = new Bundle();
                    bundle_btnLeft.putString("dateType", "");
                    intent_btnLeft.putExtras(bundle_btnLeft);
                    getActivity().startActivity(intent_btnLeft);
                    getActivity().finish();
                    break;
                case R.id.imagebutton_sub:
                    // Moving back a month always lands on a month whose first day is already past,
                    // so the fetch runs without checking the return value.
                    showMonthCalendar(-1);
                    getSportData();
                    break;
                case R.id.imagebutton_add:
                    // showMonthCalendar returns false when the next month has not started yet;
                    // calendar is then already restored, and no request is made.
                    if (!showMonthCalendar(1)) {
                        return;
                    }
                    getSportData();
                    break;
                case R.id.btn_right_share:
                    CommonUtil.showShareView(getActivity());
                    break;
                case R.id.tv_day:
                    // Leaving for day mode: the code is written for logging only, since the host
                    // activity is finished right after.
                    commonShowType = "3301";
                    Log.d(TAG, ">>从周下滑到天：" + commonShowType);
                    Intent intent_day = new Intent(getActivity(), MainActivity.class);
                    Bundle bundle_day = new Bundle();
                    bundle_day.putString("dateType", "3301");
                    intent_day.putExtras(bundle_day);
                    getActivity().startActivity(intent_day);
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
                    break;
                case R.id.tv_week:
                    commonShowType = "3302";
                    Log.d(TAG, ">>从月下滑到周：" + commonShowType);
                    Intent intent_week = new Intent(getActivity(), MainActivity.class);
                    Bundle bundle_week = new Bundle();
                    bundle_week.putString("dateType", "3302");
                    intent_week.putExtras(bundle_week);
                    getActivity().startActivity(intent_week);
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
                    break;
            }
        }
    };

    private MainActivity.MyTouchListener mTouchListener = new MainActivity.MyTouchListener() {
        @Override
        public void onTouchEvent(MotionEvent event) {
            // Records the touch-down point; on touch-up the vertical test runs before the
            // horizontal one, so a diagonal move of more than 200 px vertically counts as
            // vertical.
            int action = event.getAction();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                x1 = event.getX();
                y1 = event.getY();
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                x2 = event.getX();
                y2 = event.getY();
                Log.d(TAG, ">>>>y1:" + y1 + "|y2:" + y2);
                if (y1 - y2 > 200) {// 向上滑动

                } else if (y2 - y1 > 200) {// 向下滑动
                    calendar.setTime(new Date());
                    if ("3303".equals(commonShowType)) {
                        commonShowType = "3302";
                        Log.d(TAG, ">>从月下滑到周：" + commonShowType);
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("dateType", "3302");
                        intent.putExtras(bundle);
                        getActivity().startActivity(intent);
                        getActivity().finish();//使用从上向下滑动特效
                        getActivity().overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
                    }
                } else if (x1 - x2 > 50) {// 向左滑动
                } else if (x2 - x1 > 50) {// 向右滑动
                }
            }
        }
    };
    private final BroadcastReceiver mRecData = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            Logger.i(TAG, "BroadcastReceiver.action=" + action);
            // Download finished: closes the dialog, then getSportData opens a new one and requests
            // the current month again.
            if ("cn.selnorex_l28t_augustfit.pedometer.service.DOWNLOAD_SPORTDATA_OK".equals(action)) {
                if (mProgressDialog != null && getActivity() != null) {
                    mProgressDialog.dismiss();
                }
                getSportData();

            } else if ("cn.selnorex_l28t_augustfit.pedometer.service.DOWNLOAD_SPORTDATA_FAIL".equals(action)) {
                if (mProgressDialog != null && getActivity() != null) {
                    mProgressDialog.dismiss();
                }
                // Duration 1 is Toast.LENGTH_LONG.
                Toast.makeText(getActivity(), R.string.download_sportdata_fail, 1).show();
            }
        }
    };
    private CloudDataService cloudDataService;
    private List<AllRecordData> mDatas;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so setup and listener wiring run once even if the view is
        // requested again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.sports_view_new_step_day, container, false);
            uiHelper = new UIHelper(getActivity());
            findView();
            init();
            setListeners();
        }
        return rootView;
    }

    /**
     * Every load goes through here: the dialog first, then the cloud request for the month held in
     * firstDayOfMonth and days (the calendar argument is not read by the request method).
     */
    private void getSportData() {
        showProgressDialog();
        getCloudSportData(calendar);
    }


    /**
     * 从数据库获取当月数据
     */
    private void getDataFromLocal() {
        // Receives the status code from getCacheDataByDay; 2000 shows the dialog and returns
        // before the list is built.
        int[] res = {0};
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
        String startDateStr = formatter.format(firstDayOfMonth);
        String m_date = format.format(firstDayOfMonth);
        // Example: a 31-day month ends the range at "yyyy-MM-31".
        String endDateStr = m_date + "-" + days;

        List<SportDataCache> caches = new ArrayList<>();
        caches = dbService.getCacheDataByDay(startDateStr, endDateStr, res);
        if (res[0] == 2000) {
            showProgressDialog();
            return;
        }
        Log.d(TAG, "return value: " + res[0]);
        mDatas = new ArrayList<>();
        mDatas.clear();
        // Pre-fills one zero entry per day labelled "1" to "days", so days without a cache row
        // still appear with 0.
        for (int i = 1; i <= days; i++) {  //先全部填充为0
            mDatas.add(new AllRecordData(0, String.valueOf(i)));
        }
        if (caches==null){
            return;
        }
        long day;
        int kcal;
        Calendar tmpCal = Calendar.getInstance();
        tmpCal.setTimeZone(TimeZone.getTimeZone("GMT"));
        for (SportDataCache cache : caches) {
            // Integer division drops the remainder; for example 245600 gives 245.
            kcal = cache.sportDataCal / 1000;
            day = cache.sportDataDate;
            // sportDataDate is taken as whole days since the epoch; multiplying by 86,400,000 ms
            // and reading DATE in GMT gives the day of month that selects the entry.
            tmpCal.setTimeInMillis(day * 3600 * 24 * 1000);
            updatePerDayData(String.valueOf(tmpCal.get(Calendar.DATE)), kcal);

        }

    }


    /**
     * Writes kcal into the first entry whose label equals date; a date with no matching label
     * changes nothing.
     */
    private void updatePerDayData(String date, int kcal) {
        if (mDatas == null) return;
        for (AllRecordData item : mDatas) {
            if (item.date.equals(date)) {
                item.steps = kcal; //月view里的steps指的是cal
                break;
            }
        }

    }

    /**
     * 处理云端数据请求结果，并关闭进度条
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only code 0 carries data; every other listed code just logs msg.obj (cast to String)
            // and closes the dialog. Codes outside the list reach only super.handleMessage.
            switch (msg.what) {
                case 0:
                    Log.d(TAG, (String) msg.obj);
                    // Reads the body from the service instance created by the latest
                    // getCloudSportData call.
                    respondBody = cloudDataService.respondBody;
                    Log.d(TAG, ">>结果：" + respondBody);
                    parseData(respondBody);
                    showRealAndGoalData();
                    // The chart receives mDatas itself, not a copy; if parsing produced no
                    // entries, it is drawn with an empty list.
                    initCommonStepMonthView(mDatas);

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
     * 选择月日期
     */
    public boolean showMonthData(Date date) {
        // Snaps to day 1 of the given date's month before the future check and before storing
        // firstDayOfMonth.
        calendar.setTime(date);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // When day 1 is still ahead of now, the cursor steps back one month, and the method
        // returns false without changing the label, firstDayOfMonth or days.
        if (calendar.getTime().getTime() > new Date().getTime()) {
            Toast.makeText(getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.add(Calendar.MONTH, -1);
            return false;
        }
        textview_top.setText(getString(R.string.months));
        String language = getResources().getConfiguration().locale.getLanguage();
        Log.d(TAG, "--------language:" + language);
        // Unlike showMonthCalendar and onResume, this method has no "ja" branch, so Japanese falls
        // through to the default format.
        if ("en".equals(language)) {
            // English forces Locale.ENGLISH month abbreviations; the default branch formats with
            // the device locale.
            SimpleDateFormat formatter1 = new SimpleDateFormat("MMM", Locale.ENGLISH);
            String month = formatter1.format(calendar.getTime());
            SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy");
            String year = formatter2.format(calendar.getTime());
            textview_bottom.setText(month + " " + year);
        } else if ("zh".equals(language)) {
            SimpleDateFormat formatter1 = new SimpleDateFormat("MM");
            String month = formatter1.format(calendar.getTime());
            SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy");
            String year = formatter2.format(calendar.getTime());
            int temp = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            // Shows a full range; for a 30-day month the label ends with "月30日 ".
            textview_bottom.setText("" + year + "年" + month + "月01日 - " + year + "年" + month + "月" + temp + "日 ");
        } else {
            SimpleDateFormat formatter1 = new SimpleDateFormat("MMM");
            String month = formatter1.format(calendar.getTime());
            SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy");
            String year = formatter2.format(calendar.getTime());
            textview_bottom.setText(month + " " + year);
        }
        firstDayOfMonth = calendar.getTime();
        days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        Log.d(TAG, ">>>>>>>>>>>>>>>>days:" + days);
        return true;
    }


    /**
     * 从指定的View中查找相对应View
     */
    private void findView() {

        // title comes from org.litepal.R, not from the app's own R class.
        title = (TextView) rootView.findViewById(org.litepal.R.id.title);
        btn_left = (ImageButton) rootView.findViewById(R.id.btn_left);

        layout_top_title = (LinearLayout) rootView.findViewById(R.id.layout_top_title);
        tv_day = (TextView) rootView.findViewById(R.id.tv_day);
        tv_week = (TextView) rootView.findViewById(R.id.tv_week);
        tv_months = (TextView) rootView.findViewById(R.id.tv_months);
        btn_share = (ImageButton) rootView.findViewById(R.id.btn_right_share);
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
        // Checks the text set in the inflated layout, so a header of 15 or more characters starts
        // at 15sp.
        if (common_weekAndMonth_tv_center01.getText().length() >= 15) {
            common_weekAndMonth_tv_center01.setTextSize(15f);
        }
        common_show_layout = (LinearLayout) rootView.findViewById(R.id.common_show_layout);
        common_show_split01 = (ImageView) rootView.findViewById(R.id.common_show_split01);
        common_show_split02 = (ImageView) rootView.findViewById(R.id.common_show_split02);

        common_preAndNext_up = (ImageView) rootView.findViewById(R.id.common_preAndNext_up);
        common_preAndNext_up_down = (ImageView) rootView.findViewById(R.id.common_preAndNext_up_down);
        common_preAndNext_down = (ImageView) rootView.findViewById(R.id.common_preAndNext_down);


        //调整间隔线座标
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The 360 offset matches the chart's setMarginTop in initCommonStepMonthView, keeping the
        // divider aligned with the chart.
        lp.setMargins(0, uiHelper.computeHeightScale(360), 0, 0);
        common_show_split02.setLayoutParams(lp);

        //图形布局
        FrameLayout.LayoutParams canvasParams = (FrameLayout.LayoutParams) common_show_layout.getLayoutParams();
        common_show_layout.getLayoutParams().height = uiHelper.computeHeightScale(390);
        canvasParams.setMargins(uiHelper.computeHeightScale(15), 0, uiHelper.computeHeightScale(15), 0);
    }


    private void init() {
        // Configures the shared layout for month mode: the standard title is replaced by the
        // day/week/month tabs, and the month tab is shown as selected.
        title.setVisibility(View.GONE);
        layout_top_title.setVisibility(View.VISIBLE);
        tv_months.setBackgroundResource(R.drawable.top_months_off_pressed);
        textview_top.setVisibility(View.GONE);
        // Month mode code checked by the touch listener and the DB thread.
        commonShowType = "3303";

        DisplayMetrics dm = new DisplayMetrics();
        dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        Log.d(TAG, ">>width:" + screenWidth + "|height:" + screenHeight);
        // density is the dp-to-px factor; for example 3.0 makes the 40-dp chart inset 120 px.
        scale = dm.density;

        common_show_split01.setVisibility(View.GONE);
        common_show_split02.setVisibility(View.VISIBLE);
        // Month mode uses the week/month header, not the day header, and hides the up/down arrows.
        common_day_layout.setVisibility(View.GONE);
        common_weekAndMonth_layout.setVisibility(View.VISIBLE);
        common_preAndNext_up_down.setVisibility(View.GONE);
        common_preAndNext_up.setVisibility(View.GONE);
        common_preAndNext_down.setVisibility(View.GONE);

        mSportsEveryDate = new SportsEveryDate();
        dbService = new DBService(getActivity());
        dbService2 = new DBService2(getActivity());
    }


    public void setListeners() {
        // All taps go through clickLister, which switches on the view id.
        btn_left.setOnClickListener(clickLister);
        imagebutton_sub.setOnClickListener(clickLister);
        imagebutton_add.setOnClickListener(clickLister);
        btn_share.setOnClickListener(clickLister);
        tv_day.setOnClickListener(clickLister);
        tv_week.setOnClickListener(clickLister);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onResume() {
        Logger.w(TAG, "onResume()-->");
        // Built-in targets; the value returned by getSharePref (with 2 passed as its default
        // argument) replaces them whenever it is above zero.
        targetSteps = 7000;
        int total = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "total_target_steps_key",
                2);
        if (total > 0) {
            targetSteps = total;
        }
        targetCalories = 350;
        int total2 = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "total_target_calories_key",
                2);
        if (total2 > 0) {
            targetCalories = total2;
        }
        title.setText(R.string.sports_title);
        textview_top.setText(getString(R.string.months));

        // Each resume goes back to the current month, so a month reached by navigation is not kept
        // across a pause.
        calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        firstDayOfMonth = calendar.getTime();

        String language = getResources().getConfiguration().locale.getLanguage();
        Log.d(TAG, "--------language:" + language);
        if ("en".equals(language)) {
            SimpleDateFormat formatter1 = new SimpleDateFormat("MMM", Locale.ENGLISH);
            String month = formatter1.format(calendar.getTime());
            SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy");
            String year = formatter2.format(calendar.getTime());
            textview_bottom.setText(month + " " + year);
        } else if ("zh".equals(language)) {
            SimpleDateFormat formatter1 = new SimpleDateFormat("MM");
            String month = formatter1.format(calendar.getTime());
            SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy");
            String year = formatter2.format(calendar.getTime());
            // Reuses days, computed above for the same month, as the last day of the range.
            int temp = days;
            textview_bottom.setText("" + year + "年" + month + "月01日 - " + year + "年" + month + "月" + temp + "日 ");
        }else if ("ja".equals(language)) {
            SimpleDateFormat formatter1 = new SimpleDateFormat("M");
            String month = formatter1.format(calendar.getTime());
            SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy");
            String year = formatter2.format(calendar.getTime());
            int temp = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            // Japanese shows only year and month, with an unpadded month number.
            textview_bottom.setText("" + year + "年" + month + "月"  + " ");
        }
        else {
            SimpleDateFormat formatter1 = new SimpleDateFormat("MMM");
            String month = formatter1.format(calendar.getTime());
            SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy");
            String year = formatter2.format(calendar.getTime());
            textview_bottom.setText(month + " " + year);
        }
        // Called before super.onResume; the dialog needs getActivity, which is non-null while
        // resuming.
        getSportData();
        super.onResume();
    }

    @Override
    public void onPause() {
        Logger.w(TAG, "onPause()-->");
        super.onPause();
    }


    @Override
    public void onDestroy() {
        // Pairs with the registration in onActivityCreated.
        getActivity().unregisterReceiver(mRecData);
        super.onDestroy();
    }

    /**
     * Chart callback: loadFinish keeps a second DB thread from starting while one is running.
     */
    private class MyLoadCallBack implements CaloriesRecordMonthView.LoadCallBack {
        @Override
        public void load() {
            if (loadFinish) {
                Logger.i(TAG, "MyLoadCallBack-->");
                loadFinish = false;
                new CommonThreadGetDBData().start();
            }
        }
    }

    private class CommonThreadGetDBData extends Thread {
        @Override
        public synchronized void run() {
            Log.d(TAG, ">>进入CommonThreadGetDBData：");
            mAllRecordDataList.clear();
            currentDaySetpsDay = 0;
            // Reads days and firstDayOfMonth from this worker thread, as the UI thread left them.
            mAllRecordDataList.addAll(0, dbService2.getAllRecordDataList_Calories(days, firstDayOfMonth));
            Logger.i(TAG, "currentDaySetpsDay=" + currentDaySetpsDay + " size=" + mAllRecordDataList.size());
            // Starts at 0 and adds 7 in every run.
            currentDaySetpsDay += 7;
            // The chart is touched only on the UI thread; the list is copied there so the view
            // holds its own list, which the next run's clear does not empty.
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    showRealAndGoalData();
                    Log.d(TAG, ">>commonShowType:" + commonShowType);
                    if ("3303".equals(commonShowType)) {
                        List<AllRecordData> list = new ArrayList<AllRecordData>();
                        for (int i = 0; i < mAllRecordDataList.size(); i++) {
                            list.add(mAllRecordDataList.get(i));
                        }
                        initCommonStepMonthView(list);
                        loadFinish = true;
                    }
                }
            });
        }
    }

    /**
     * Rebuilds the chart from scratch on each call: the old view is removed and a new one is
     * sized, given data and the target, then added.
     */
    private void initCommonStepMonthView(List<AllRecordData> list) {
        common_show_layout.removeAllViews();
        CaloriesRecordMonthView view = null;

        view = new CaloriesRecordMonthView(this.rootView.getContext());
            // Width is the screen width less 40 dp; for example 1080 px at density 3 gives 1080 -
            // 120 = 960 px.
            view.setLayoutParams(new ViewGroup.LayoutParams((int) (screenWidth - scale * 40), uiHelper.computeHeightScale(380)));
            view.setContentSize((int) (screenWidth - scale * 40), uiHelper.computeHeightScale(380));
            // Same scaled 360 offset as the divider placed in findView.
            view.setMarginTop(uiHelper.computeHeightScale(360));
            view.setSpace((int) (scale * 5));
            view.setData(list);
            // targetCalories draws the goal line; the entries' steps field holds calories in month
            // mode.
            view.setStandard(targetCalories);//目标卡路里

        common_show_layout.addView(view);
    }

    /**
     * 选择月日期
     */
    public boolean showMonthCalendar(int flag) {
        // Snapping to day 1 before adding months avoids day overflow; without it, the 31st plus
        // one month would roll past a shorter month.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // 优先调整month
        calendar.add(Calendar.MONTH, flag);
        // Example: while in the current month, flag +1 makes day 1 of next month later than now,
        // so the cursor is stepped back to the current month and false is returned. The step back
        // is always -1, whatever flag was.
        if (calendar.getTime().getTime() > new Date().getTime()) {
            Toast.makeText(getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.add(Calendar.MONTH, -1);
            return false;
        }
        textview_top.setText(getString(R.string.months));
        String language = getResources().getConfiguration().locale.getLanguage();
        Log.d(TAG, "--------language:" + language);
        if ("en".equals(language)) {
            SimpleDateFormat formatter1 = new SimpleDateFormat("MMM", Locale.ENGLISH);
            String month = formatter1.format(calendar.getTime());
            SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy");
            String year = formatter2.format(calendar.getTime());
            textview_bottom.setText(month + " " + year);
        } else if ("zh".equals(language)) {
            SimpleDateFormat formatter1 = new SimpleDateFormat("MM");
            String month = formatter1.format(calendar.getTime());
            SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy");
            String year = formatter2.format(calendar.getTime());
            int temp = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            textview_bottom.setText("" + year + "年" + month + "月01日 - " + year + "年" + month + "月" + temp + "日 ");
        }else if ("ja".equals(language)) {
            SimpleDateFormat formatter1 = new SimpleDateFormat("M");
            String month = formatter1.format(calendar.getTime());
            SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy");
            String year = formatter2.format(calendar.getTime());
            int temp = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            textview_bottom.setText("" + year + "年" + month + "月"  + " ");
        }
        else {
            SimpleDateFormat formatter1 = new SimpleDateFormat("MMM");
            String month = formatter1.format(calendar.getTime());
            SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy");
            String year = formatter2.format(calendar.getTime());
            textview_bottom.setText(month + " " + year);
        }
        firstDayOfMonth = calendar.getTime();
        days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        Log.d(TAG, ">>>>>>>>>>>>>>>>days:" + days);
        return true;
    }


    /**
     * Fills the month header with the target calories in orange and the unit; the chart data is
     * set elsewhere.
     */
    public void showRealAndGoalData() {//填充“实时运动与目标运动”区域
        common_day_layout.setVisibility(View.GONE);
        common_weekAndMonth_layout.setVisibility(View.VISIBLE);
        common_weekAndMonth_tv_center02.setTextColor(Color.parseColor("#F37238"));
        common_weekAndMonth_tv_center03.setTextColor(Color.parseColor("#F37238"));
        common_weekAndMonth_tv_center02.setText("" + targetCalories);
        // getString needs the fragment attached to an activity, so the unit is skipped when it is
        // detached.
        if (getActivity() != null) {
            common_weekAndMonth_tv_center03.setText(getString(R.string.kcal));
        }
        common_show_layout.setVisibility(View.VISIBLE);
    }


    /**
     * Builds an inclusive whole-month range from the fields, for example "yyyy-MM-01 00:00:00" to
     * "yyyy-MM-31 23:59:59" for a 31-day month.
     */
    public void getCloudSportData(Calendar calendar) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
        String m_date = format.format(firstDayOfMonth);
        String startDateStr = formatter.format(firstDayOfMonth) + " 00:00:00";
        String endDateStr = m_date + "-" + days + " 23:59:59";

        // A new service bound to mHandler is created for each request, replacing the one the
        // handler reads from.
        cloudDataService = new CloudDataService(getActivity(), mHandler);
        cloudDataService.setData();
        cloudDataService.getCloudSportData(startDateStr, endDateStr, "1");
        // This copy is taken right after the request starts; the handler's code-0 branch reads the
        // service again before parsing.
        respondBody = cloudDataService.respondBody;
        Log.d(TAG, ">>respondBody:" + respondBody);
    }

    /**
     * Each call closes any dialog still showing, then builds a new one and replaces the stored
     * reference; the dismiss paths close only the latest one.
     */
    public void showProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        if (getActivity() != null) {
            String app_name = getString(org.litepal.R.string.app_name);
            String loading_message = getString(R.string.login_loading);
            mProgressDialog = DialogUtil.comProDialog(getActivity(), app_name, loading_message);
            // Taps outside do not close it, so it stays until the handler or a download broadcast
            // dismisses it.
            mProgressDialog.setCanceledOnTouchOutside(false);
            if (getActivity() != null) {
                mProgressDialog.show();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Registered with the filter from DownloadSportDataService, which covers the download OK
        // and FAIL actions handled in mRecData.
        getActivity().registerReceiver(mRecData, DownloadSportDataService.makeGattUpdateIntentFilter());
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Replaces mDatas with a new list in every case; it stays empty unless the text contains all
     * three keys and result is "0". A JSONException keeps the entries built so far.
     */
    private void parseData(String data) {
        JSONArray jsonData = null;
        try {
            mDatas = new ArrayList<AllRecordData>();
            // A substring check for the quoted keys runs before JSON parsing, so text lacking any
            // of them is never parsed.
            if (data.indexOf("\"result\"") != -1 && data.indexOf("\"message\"") != -1
                    && data.indexOf("\"data\"") != -1) {
                JSONObject jObject = new JSONObject(data);
                String result = jObject.getString("result");
                mDatas.clear();
                if ("0".equals(result)) {
                    jsonData = jObject.getJSONArray("data");
                    Log.d(TAG, ">>jsonArray Length:" + jsonData.length());
                    Map<String, Integer> map = new HashMap<>();
                    if (jsonData != null && !"".equals(jsonData) && jsonData.length() > 0) {
                        for (int i = 0; i < jsonData.length(); i++) {
                            JSONObject dayData = jsonData.getJSONObject(i);
                            int steps = dayData.getInt("steps");
                            int calories= (int) dayData.getDouble("cal");
                            // Keys are the characters from index 6 onward of each entry's "days"
                            // value; a value whose tail is "05" sets day 5. Cal is truncated to
                            // int, and a repeated day keeps its last value.
                            map.put(dayData.getString("days").substring(6), calories);
                        }
                    }
                    String str;
                    for (int i = 1; i <= days; i++) {
                        String msg = "";
                        // Only days 1, 7, 13, 19, 25 and 30 get axis labels; all others get an
                        // empty label.
                        if (i == 1 || i == 7 || i == 13 || i == 19 || i == 25 || i == 30) {
                            msg = "" + i;
                        }
                        // Pads to two digits so day 5 looks up "05", matching the keys taken from
                        // "days".
                        if (i<10){
                            str="0"+i;
                        }else {
                            str=""+i;
                        }
                        // Days missing from the response get 0, so the list always has exactly
                        // days entries, in day order.
                        if (map.containsKey(str)) {
                            AllRecordData allRecordData = new AllRecordData(map.get(str), msg);
                            Log.d(TAG, ">>month"+i+":"+map.get(str));
                            mDatas.add(allRecordData);
                        } else {
                            AllRecordData allRecordData = new AllRecordData(0, msg);
                            mDatas.add(allRecordData);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
