/*
 * Shows one day's walked distance as a 24-bar hourly chart, with a day total and a percentage of
 * the distance goal, in a fragment hosted by MainActivity. onResume takes the day from GlobalApp
 * (or now), relabels the header through showDayCalendar and calls getSportData, which shows a
 * progress dialog and asks CloudDataService for that day. The service answers through mHandler,
 * whose success case parses the JSON into current24HDistance and dayDistance and then redraws the
 * labels and chart. The shared calendar is the single day cursor: the arrow buttons, the date
 * picker and showDayCalendar move it, and each move is copied to GlobalApp so the week and month
 * screens opened from here start on the same day. A broadcast from DownloadSportDataService
 * triggers either a new fetch or a failure toast.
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

import cn.selnorex.pedometer.UI.DistanceRecordDayView;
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
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for the day distance screen; it keeps its inflated view across onCreateView calls, and
 * all of its state lives in fields shared by the listeners, the handler, the receiver and the
 * database thread.
 */
public class TabSportsNewDistanceDayActivity extends Fragment {
    private static final String TAG = "TabSportsNewDistanceDayActivity";
    /**
     * Day cursor for the whole screen; onResume takes it from GlobalApp, showDayCalendar moves it
     * and publishes it back, and getSportData fetches the day it holds. Only its date is ever
     * changed here, so only its date part matters for the yyyy-MM-dd request strings.
     */
    private Calendar calendar;
    private SportsEveryDate mSportsEveryDate;

    private View rootView;

    private TextView title;

    private ImageButton btn_left;
    private ImageButton btn_share;

    private TextView textview_top;
    private TextView textview_bottom;

    private LinearLayout common_layout;
    // for day
    private RelativeLayout common_day_layout;
    private TextView common_day_tv_left01;
    private TextView common_day_tv_left02;
    private TextView common_day_tv_right01;
    private TextView common_day_tv_right02;
    // for week or month
    private RelativeLayout common_weekAndMonth_layout;
    private TextView common_weekAndMonth_tv_center01;
    private TextView common_weekAndMonth_tv_center02;
    private TextView common_weekAndMonth_tv_center03;
    // for continue
    private LinearLayout common_show_layout;
    // for week
    private ImageView common_show_split01;
    //for month
    private ImageView common_show_split02;
    // for month,up and down
    private ImageView common_preAndNext_up;
    private ImageView common_preAndNext_up_down;
    private ImageView common_preAndNext_down;

    /**
     * Screen density, set in init; it is static, so all instances share the last value written.
     * Sizes in dp are multiplied by it, e.g. 40 * 3.0 = 120 px on a density-3 screen.
     */
    public static float scale = 1.0f;
    private int screenWidth;
    private int screenHeight;
    private TextView tv_day, tv_week, tv_months;

    private ImageButton imagebutton_sub;
    private ImageButton imagebutton_add;
    private LinearLayout layout_top_title;

    /**
     * Distance per hour, with index 0 to 23 being the hour of the day; parseData and
     * getDataFromLocal fill it with each record's value divided by 1000, and
     * initCommonDistanceView draws it.
     */
    private float[] current24HDistance = new float[24];
    /**
     * Filled by CommonThreadGetDBData from dbService2 and cleared before each reload, so records
     * do not pile up across runs.
     */
    private List<AllRecordData> mAllRecordDataList = new LinkedList<AllRecordData>();

    /**
     * Paging offset for getAllRecordDataList2; CommonThreadGetDBData resets it to 0, reads 7 from
     * there and then advances it by 7.
     */
    private int currentDaySetpsDay = 0;

    private UIHelper uiHelper;
    private int marginTop = 0;

    /**
     * Step goal: 7000, unless onResume finds a positive stored value.
     */
    private int targetSteps;

    /**
     * Distance goal and divisor of the percentage; onResume sets 5 or a positive stored value, so
     * it is never zero once onResume has run.
     */
    private int targetDistance;

    /**
     * Mode code: init sets "1101", showRealAndGoalData sets "2201", and the week and month clicks
     * set "2202" and "2203". The swipe handler and CommonThreadGetDBData act only on "2201", so
     * swipes do nothing until a day's data has been shown.
     */
    private String commonShowType = "";

    /**
     * Created in onResume, so showDayCalendar must not run before onResume; df2 is used to compare
     * days and df3 gives the weekday name.
     */
    private SimpleDateFormat df1;
    private SimpleDateFormat df2;
    private SimpleDateFormat df3;

    private DBService dbService;
    private DBService2 dbService2;

    private GlobalApp app;

    /**
     * Steps for the day; parseData resets it to 0, and only CommonThreadGetDBData sets it from a
     * database record.
     */
    private int daySteps;
    private int dayEner;
    private int dayTime;
    /**
     * Total distance of the shown day, the sum of current24HDistance; showDayCalendar and
     * parseData reset it, and showRealAndGoalData displays it.
     */
    private double dayDistance;

    /**
     * Holds one dialog at a time; showProgressDialog dismisses the previous one before replacing
     * it, and the handler and receiver dismiss it when a result arrives.
     */
    private ProgressDialog mProgressDialog = null;
    //服务器返回的数据
    public String respondBody = "";
    /**
     * Replaced by getCloudSportData on every fetch; mHandler reads respondBody from the latest
     * instance.
     */
    private CloudDataService cloudDataService;
    //距离单位
    private int lengthunit = 0;//0：英制单位 feet/mile 1：公制单位 km

    /**
     * Date picker for the top date text
     */
    private View.OnClickListener dateClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.textview_top) {
                // The picker opens on a copy of the shown day, so the shared calendar stays
                // untouched if the user cancels.
                Calendar pickCalendar = Calendar.getInstance();
                pickCalendar.setTime(calendar.getTime());
                new DatePickerDialog(TabSportsNewDistanceDayActivity.this.getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // A date is applied only by a picker that is still on screen.
                        if (!view.isShown()) {
                            return;
                        }
                        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
                        format.setTimeZone(TimeZone.getDefault());
                        Date date = null;
                        try {
                            // monthOfYear is 0-based, so month 0 and day 5 become "01" and "05" in
                            // the yyyyMMdd string, which is parsed in the default time zone.
                            date = format.parse(year + String.format("%02d", monthOfYear + 1)
                                    + String.format("%02d", dayOfMonth));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // a date after today has no data
                        if ((int) (TimesrUtils.getUnixDate(date.getTime() / 1000L)
                                - TimesrUtils.getUnixDate(System.currentTimeMillis() / 1000L)) > 0) {
                            Toast.makeText(TabSportsNewDistanceDayActivity.this.getActivity(), R.string.no_more_data,
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The difference of the two getUnixDate values is used as a day offset, so
                        // showDayCalendar moves the shared calendar onto the picked day, and the
                        // fetch after it loads that day.
                        int dayOffset = (int) (TimesrUtils.getUnixDate(date.getTime() / 1000L)
                                - TimesrUtils.getUnixDate(calendar.getTimeInMillis() / 1000L));
                        showDayCalendar(dayOffset);
                        getSportData();
                    }
                }, pickCalendar.get(Calendar.YEAR), pickCalendar.get(Calendar.MONTH),
                        pickCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        }
    };


    /**
     * Inflates and wires the view only once; later calls return the cached rootView, so findView,
     * init and setListeners never run twice and the field state survives.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // GlobalApp is read on every call, before the cached-view check.
        if (this.getActivity() != null) {
            app = (GlobalApp) this.getActivity().getApplication();
        }

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.sports_view_new_step_day, container, false);
            uiHelper = new UIHelper(getActivity());
            findView();
            init();
            setListeners();
        }

        return rootView;
    }


    public void setMarginTop(int marginTop) {
        this.marginTop = marginTop;
    }


    /**
     * Looks up every view from rootView and sizes the chart area; it must run after inflation and
     * before init, which writes to these views.
     */
    private void findView() {
        title = (TextView) rootView.findViewById(R.id.title);
        btn_left = (ImageButton) rootView.findViewById(R.id.btn_left);
        btn_share = (ImageButton) rootView.findViewById(R.id.btn_right_share);
        layout_top_title = (LinearLayout) rootView.findViewById(R.id.layout_top_title);
        tv_day = (TextView) rootView.findViewById(R.id.tv_day);
        tv_week = (TextView) rootView.findViewById(R.id.tv_week);
        tv_months = (TextView) rootView.findViewById(R.id.tv_months);
        textview_top = (TextView) rootView.findViewById(R.id.textview_top);
        textview_bottom = (TextView) rootView.findViewById(R.id.textview_bottom);
        imagebutton_sub = (ImageButton) rootView.findViewById(R.id.imagebutton_sub);
        imagebutton_add = (ImageButton) rootView.findViewById(R.id.imagebutton_add);
        common_layout = (LinearLayout) rootView.findViewById(R.id.common_layout);
        //for day
        common_day_layout = (RelativeLayout) rootView.findViewById(R.id.common_day_layout);
        common_day_tv_left01 = (TextView) rootView.findViewById(R.id.common_day_tv_left01);
        common_day_tv_left02 = (TextView) rootView.findViewById(R.id.common_day_tv_left02);
        common_day_tv_right01 = (TextView) rootView.findViewById(R.id.common_day_tv_right01);
        common_day_tv_right02 = (TextView) rootView.findViewById(R.id.common_day_tv_right02);
        //for week or month
        common_weekAndMonth_layout = (RelativeLayout) rootView.findViewById(R.id.common_weekAndMonth_layout);
        common_weekAndMonth_tv_center01 = (TextView) rootView.findViewById(R.id.common_weekAndMonth_tv_center01);
        common_weekAndMonth_tv_center02 = (TextView) rootView.findViewById(R.id.common_weekAndMonth_tv_center02);
        common_weekAndMonth_tv_center03 = (TextView) rootView.findViewById(R.id.common_weekAndMonth_tv_center03);
        //for continue
        common_show_layout = (LinearLayout) rootView.findViewById(R.id.common_show_layout);
        //for week or month
        common_show_split01 = (ImageView) rootView.findViewById(R.id.common_show_split01);
        common_show_split02 = (ImageView) rootView.findViewById(R.id.common_show_split02);
        common_preAndNext_up = (ImageView) rootView.findViewById(R.id.common_preAndNext_up);
        common_preAndNext_up_down = (ImageView) rootView.findViewById(R.id.common_preAndNext_up_down);
        common_preAndNext_down = (ImageView) rootView.findViewById(R.id.common_preAndNext_down);

        RelativeLayout.LayoutParams common_show_split01LL = (RelativeLayout.LayoutParams) common_show_split01.getLayoutParams();
        // The split line sits 360 scaled units down, the same value given to the chart's
        // setMarginTop, so the two line up.
        common_show_split01LL.setMargins(0, uiHelper.computeHeightScale(360), 0, 0);

        //设置下方长曲线的大小
        FrameLayout.LayoutParams common_show_layoutLL = (FrameLayout.LayoutParams) common_show_layout.getLayoutParams();
        // The chart box is 390 scaled units high with 15 on each side, slightly taller than the
        // 380 given to the chart inside it.
        common_show_layout.getLayoutParams().height = uiHelper.computeHeightScale(390);
        common_show_layoutLL.setMargins(uiHelper.computeHeightScale(15), 0, uiHelper.computeHeightScale(15), 0);
    }


    /**
     * Sets the day-mode header, reads the length unit, draws an empty 24-hour chart and creates
     * the database services; it runs once per inflated view.
     */
    private void init() {
        title.setVisibility(View.GONE);
        layout_top_title.setVisibility(View.VISIBLE);
        tv_day.setBackgroundResource(R.drawable.top_day_off_pressed);
        textview_top.setVisibility(View.VISIBLE);

        // The unit comes from the "heightunit" setting, read as a String: "0" selects imperial
        // (lengthunit 0) and any other string selects metric (1); a null result keeps the default
        // 0.
        String distance_flag = (String) ConfigHelper.getSharePref(getActivity(), "setting", "heightunit", 1);
        if (distance_flag != null) {
            if (distance_flag.equals("0")) {
                this.lengthunit = 0;
            } else {
                this.lengthunit = 1;
            }
        }

        commonShowType = "1101";
        DisplayMetrics dm = new DisplayMetrics();
        if (this.getActivity() != null) {
            dm = getResources().getDisplayMetrics();
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
            Log.d(TAG, ">>width:" + screenWidth + "|height:" + screenHeight);
            // scale is set here before initCommonDistanceView below uses it for the chart width.
            scale = dm.density;
            if (this.getActivity() != null) {
                //for day
                if (lengthunit == 0) {
                    // The unit label starts in lower case; showRealAndGoalData later sets the same
                    // label without lowercasing.
                    common_day_tv_left02.setText(this.getString(R.string.feetmiles).toLowerCase());
                } else {
                    common_day_tv_left02.setText(this.getString(R.string.km).toLowerCase());
                }
            }
            if (this.getActivity() != null) {
                common_day_tv_right02.setText(this.getString(R.string.sleep_goal));
            }
        }
        // All 24 values are still zero here, so the chart starts empty until a fetch completes.
        initCommonDistanceView(current24HDistance);
        common_show_split01.setVisibility(View.VISIBLE);
        common_show_split02.setVisibility(View.GONE);
        common_preAndNext_up_down.setVisibility(View.GONE);
        common_preAndNext_up.setVisibility(View.GONE);
        common_preAndNext_down.setVisibility(View.GONE);
        mSportsEveryDate = new SportsEveryDate();

        // Created once here; getDataFromLocal uses dbService and CommonThreadGetDBData uses
        // dbService2.
        dbService = new DBService(this.getActivity());
        dbService2 = new DBService2(this.getActivity());

    }


    /**
     * All buttons share clickLister, which switches on view id; only the top date text uses
     * dateClick.
     */
    public void setListeners() {
        btn_left.setOnClickListener(clickLister);
        imagebutton_sub.setOnClickListener(clickLister);
        imagebutton_add.setOnClickListener(clickLister);
        tv_week.setOnClickListener(clickLister);
        tv_months.setOnClickListener(clickLister);
        btn_share.setOnClickListener(clickLister);
        textview_top.setOnClickListener(dateClick);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs each time the screen returns: it reloads the goals, builds the formatters, takes the
     * day from GlobalApp and fetches that day.
     */
    @Override
    public void onResume() {
        Logger.w(TAG, "onResume()-->");

        // 7000 and 5 are the fallbacks used when the stored goal is zero or less.
        targetSteps = 7000;
        int steps = (Integer) ConfigHelper.getSharePref(this.getActivity(), "setting",
                "total_target_steps_key", 2);
        if (steps > 0) {
            targetSteps = steps;
        }

        targetDistance = 5;
        int distance = (Integer) ConfigHelper.getSharePref(this.getActivity(), "setting",
                "total_target_distance_key", 2);
        if (distance > 0) {
            targetDistance = distance;
        }

        // The formatters must exist before showDayCalendar below, which uses df2 and df3.
        df1 = new SimpleDateFormat("E,MM-dd-yyyy");
        df2 = new SimpleDateFormat("MM-dd-yyyy");
        df3 = new SimpleDateFormat("EEEE");
        Log.d(TAG, "<<==Global App:" + app);
        if (app != null) {
            Log.d(TAG, "<<==Global App is not null");
            // GlobalApp holds the day chosen on other screens, so returning here keeps that day;
            // only when it has none does the screen fall back to now.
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
        String language = getResources().getConfiguration().locale.getLanguage();
        Log.d(TAG, "--------language:" + language);
        // English dates get an ordinal suffix from the day number: 1, 21 and 31 take "st", 2 and
        // 22 "nd", 3 and 23 "rd", and all others "th", so 11, 12 and 13 give "11th", "12th" and
        // "13th".
        if ("en".equals(language)) {
            String enWeek = df3.format(calendar.getTime());
            String enMonth = new SimpleDateFormat("MMMM", Locale.ENGLISH).format(calendar.getTime());
            String enDay = new SimpleDateFormat("dd").format(calendar.getTime());
            String enYear = new SimpleDateFormat("yyyy").format(calendar.getTime());
            int dayOfMonth = Integer.parseInt(enDay);
            switch (dayOfMonth) {
                case 1:
                case 21:
                case 31:
                    textview_bottom.setText(enWeek + ", " + enMonth + " " + enDay + "st " + enYear);
                    break;
                case 2:
                case 22:
                    textview_bottom.setText(enWeek + ", " + enMonth + " " + enDay + "nd " + enYear);
                    break;
                case 3:
                case 23:
                    textview_bottom.setText(enWeek + ", " + enMonth + " " + enDay + "rd " + enYear);
                    break;
                default:
                    textview_bottom.setText(enWeek + ", " + enMonth + " " + enDay + "th " + enYear);
                    break;
            }
        } else if ("zh".equals(language)) {
            String enMonth = new SimpleDateFormat("MM").format(calendar.getTime());
            String enDay = new SimpleDateFormat("dd").format(calendar.getTime());
            String enYear = new SimpleDateFormat("yyyy").format(calendar.getTime());
            textview_bottom.setText(enYear + "年" + enMonth + "月" + enDay + "日");
        } else {
            String enWeek = df3.format(calendar.getTime());
            String enMonth = new SimpleDateFormat("MMMM").format(calendar.getTime());
            String enDay = new SimpleDateFormat("dd").format(calendar.getTime());
            String enYear = new SimpleDateFormat("yyyy").format(calendar.getTime());
            textview_bottom.setText(enWeek + " " + enDay + " " + enMonth + " " + enYear);
        }

        // showDayCalendar(0) leaves the day as it is but relabels and publishes it, rewriting both
        // header texts set above whenever the day is not after today; getSportData then fetches
        // it.
        showDayCalendar(0);
        getSportData();
        super.onResume();
    }

    @Override
    public void onPause() {
        Logger.w(TAG, "onPause()-->");
        super.onPause();
    }

    /**
     * Shows the dialog first, then starts the cloud request; mHandler or the download broadcast
     * closes the dialog. With no activity attached, neither the dialog nor the request is made.
     */
    private void getSportData() {
        showProgressDialog();
        if (this.getActivity() != null) {
            getCloudSportData(calendar);
        }
    }

    /**
     * Registers mRecData for the filter built by DownloadSportDataService; onDestroy unregisters
     * it, so the two calls must stay paired.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        //注册广播
        getActivity().registerReceiver(mRecData, DownloadSportDataService.makeGattUpdateIntentFilter());
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {

        //注销广播
        getActivity().unregisterReceiver(mRecData);
        super.onDestroy();
    }

    /**
     * On the download-success action it closes the dialog and fetches again, so the chart picks up
     * the new data; on the failure action it closes the dialog and shows a toast. Other actions
     * are only logged.
     */
    private final BroadcastReceiver mRecData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Logger.i(TAG, "BroadcastReceiver.action=" + action);
            if ("cn.selnorex_l28t_augustfit.pedometer.service.DOWNLOAD_SPORTDATA_OK".equals(action)) {
                if (mProgressDialog != null && getActivity() != null)
                    mProgressDialog.dismiss();
                getSportData();
            } else if ("cn.selnorex_l28t_augustfit.pedometer.service.DOWNLOAD_SPORTDATA_FAIL".equals(action)) {
                if (mProgressDialog != null && getActivity() != null)
                    mProgressDialog.dismiss();
                Toast.makeText(getActivity(), R.string.download_sportdata_fail, Toast.LENGTH_LONG).show();
            }
        }
    };


    /**
     * Local Click Listener
     */
    View.OnClickListener clickLister = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each branch that leaves this screen starts MainActivity with a "dateType" extra and
            // finishes the host activity: "" for the main screen, "2202" for week, "2203" for
            // month.
            switch (v.getId()) {
                case R.id.btn_left:
                    Intent intent = new Intent(TabSportsNewDistanceDayActivity.this.getActivity(), MainActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("dateType", "");
                    intent.putExtras(bundle);
                    TabSportsNewDistanceDayActivity.this.getActivity().startActivity(intent);
                    TabSportsNewDistanceDayActivity.this.getActivity().finish();
                    break;
                case R.id.imagebutton_sub:
                    // Stepping back a day cannot pass today, so the fetch always follows.
                    showDayCalendar(-1);
                    getSportData();
                    break;
                case R.id.imagebutton_add:
                    // showDayCalendar returns false when the next day would be after today; the
                    // calendar has then already been stepped back and no fetch is made.
                    boolean flag = showDayCalendar(1);
                    if (!flag) {
                        return;
                    }
                    getSportData();
                    break;
                case R.id.tv_week:
                    commonShowType = "2202";
                    Log.d(TAG, ">>从天上滑到周：" + commonShowType);
                    SimpleDateFormat switch_sdf = new SimpleDateFormat("yyyy-MM-dd");
                    String curDateStr_switch = switch_sdf.format(calendar.getTime());
                    // The day is published to GlobalApp before the week screen starts, so the week
                    // screen opens on the same day.
                    if (app != null) {
                        app.setCalendar(calendar);
                        app.setCurDate(calendar.getTime());
                        app.setCurDateStr(curDateStr_switch);
                    }
                    Intent weekIntent = new Intent(TabSportsNewDistanceDayActivity.this.getActivity(), MainActivity.class);
                    Bundle weekBundle = new Bundle();
                    weekBundle.putString("dateType", "2202");
                    weekIntent.putExtras(weekBundle);
                    TabSportsNewDistanceDayActivity.this.getActivity().startActivity(weekIntent);
                    TabSportsNewDistanceDayActivity.this.getActivity().finish();
                    TabSportsNewDistanceDayActivity.this.getActivity().overridePendingTransition(R.anim.slide_in_from_bottom,
                            R.anim.slide_out_to_top);
                    break;
                case R.id.tv_months:
                    // This branch writes nothing to GlobalApp; showDayCalendar has already
                    // published the current day on every move.
                    commonShowType = "2203";
                    Log.d(TAG, ">>从周上滑到月：" + commonShowType);
                    Intent monthIntent = new Intent(TabSportsNewDistanceDayActivity.this.getActivity(), MainActivity.class);
                    Bundle monthBundle = new Bundle();
                    monthBundle.putString("dateType", "2203");
                    monthIntent.putExtras(monthBundle);
                    TabSportsNewDistanceDayActivity.this.getActivity().startActivity(monthIntent);
                    TabSportsNewDistanceDayActivity.this.getActivity().finish();
                    TabSportsNewDistanceDayActivity.this.getActivity().overridePendingTransition(R.anim.slide_in_from_bottom,
                            R.anim.slide_out_to_top);
                    break;
                case R.id.btn_right_share:
                    CommonUtil.showShareView(getActivity());
                    break;
                default:
                    break;
            }
        }
    };


    // 日，周，月：初始化显示图表表格
    private void initCommonDistanceView(float[] content) {
        // Removing the old chart first keeps a single chart in the layout on each redraw.
        common_show_layout.removeAllViews();
        // A new chart view is built each time, sized to the screen width less 40 dp, e.g. 1080 -
        // 3.0 * 40 = 960 px, and 380 scaled units high; bars are spaced 5 dp apart.
        DistanceRecordDayView tr = new DistanceRecordDayView(rootView.getContext());
        tr.setLayoutParams(new ViewGroup.LayoutParams((int) (screenWidth - scale * 40),
                uiHelper.computeHeightScale(380)));

        tr.setContentSize((int) (screenWidth - scale * 40),
                uiHelper.computeHeightScale(380));

        // The top margin matches the 360 used for common_show_split01 in findView.
        tr.setMarginTop(uiHelper.computeHeightScale(360));
        tr.setSpace((int) (scale * 5));

        tr.setData(content);
        common_show_layout.addView(tr);

    }


    /**
     * Receives CloudDataService results by msg.what: 0 means a response is ready, so the handler
     * reads respondBody from the service, parses it, updates the labels and redraws. Every other
     * listed code only logs msg.obj, which is cast to String. Each listed code closes the dialog.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    Log.d(TAG, (String) msg.obj);
                    respondBody = cloudDataService.respondBody;
                    Log.d(TAG, ">>结果：" + respondBody);
                    // parseData must run first: showRealAndGoalData reads dayDistance and the
                    // redraw reads current24HDistance, and parseData sets both.
                    parseData(respondBody);
                    showRealAndGoalData();
                    initCommonDistanceView(current24HDistance);
                    if (mProgressDialog != null && getActivity() != null)
                        mProgressDialog.dismiss();
                }
                break;
                case -1: {
                    Log.d(TAG, (String) msg.obj);
                    if (mProgressDialog != null && getActivity() != null)
                        mProgressDialog.dismiss();
                }
                break;
                case -2: {
                    Log.d(TAG, (String) msg.obj);
                    if (mProgressDialog != null && getActivity() != null)
                        mProgressDialog.dismiss();
                }
                break;
                case -3: {
                    Log.d(TAG, (String) msg.obj);
                    if (mProgressDialog != null && getActivity() != null)
                        mProgressDialog.dismiss();
                }
                break;
                case -4: {
                    Log.d(TAG, (String) msg.obj);
                    if (mProgressDialog != null && getActivity() != null)
                        mProgressDialog.dismiss();
                }
                break;
                case 1: {
                    Log.d(TAG, (String) msg.obj);
                    if (mProgressDialog != null && getActivity() != null)
                        mProgressDialog.dismiss();
                }
                break;
                case 2: {
                    Log.d(TAG, (String) msg.obj);
                    if (mProgressDialog != null && getActivity() != null)
                        mProgressDialog.dismiss();
                }
                break;
                case 3: {
                    Log.d(TAG, (String) msg.obj);
                    if (mProgressDialog != null && getActivity() != null)
                        mProgressDialog.dismiss();
                }
                break;
                case 4: {
                    Log.d(TAG, (String) msg.obj);
                    if (mProgressDialog != null && getActivity() != null)
                        mProgressDialog.dismiss();
                }
                break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Moves the shared calendar by day days and publishes the new day to GlobalApp. The buttons
     * pass 0, 1 or -1, while the date picker passes any offset that is not in the future. It also
     * relabels the header. It returns false, after stepping back, when the result lies after
     * today, and callers then skip the fetch.
     */
    public boolean showDayCalendar(int day) {

        // Clearing the total on every move keeps the old day's total from being carried over to
        // the new day.
        dayDistance = 0;
        calendar.add(Calendar.DATE, day); // 0 | 1 |-1
        // This compares calendar days, so a step onto today is accepted whatever the time of day
        // held in calendar.
        if (new SimpleDateFormat("yyyyMMdd").format(calendar.getTime())
                .compareTo(new SimpleDateFormat("yyyyMMdd").format(new Date())) > 0) {
            Toast.makeText(this.getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
            // The add button moves one day, so one step back returns to the day before that move,
            // and that day is what gets published.
            calendar.add(Calendar.DATE, -1);
            String curDateStr = "";
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            curDateStr = sdf.format(calendar.getTime());
            if (app != null) {
                app.setCalendar(calendar);
                app.setCurDate(calendar.getTime());
                app.setCurDateStr(curDateStr);
            }
            return false;

        } else {
            // df2 turns both dates into MM-dd-yyyy, so equal strings mean the selected day is
            // today, which selects the "today" header.
            String curDateStr = df2.format(new Date());//当前日期
            String curDateCache = df2.format(calendar.getTime());//选择日期
            String setDateStr = "";
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            setDateStr = sdf.format(calendar.getTime());
            if (app != null) {
                app.setCalendar(calendar);
                app.setCurDate(calendar.getTime());
                app.setCurDateStr(setDateStr);
            }

            String language = getResources().getConfiguration().locale.getLanguage();
            Log.d(TAG, "--------language:" + language);
            if (curDateStr.equals(curDateCache)) {
                textview_top.setText(getString(R.string.today) + " , ");
                // For today the top text says today; the English and Chinese bottom texts show no
                // weekday, while the Japanese and default forms add it.
                if ("en".equals(language)) {
                    String enWeek = df3.format(calendar.getTime());
                    String enMonth = new SimpleDateFormat("MMMM", Locale.ENGLISH).format(calendar.getTime());
                    String enDay = new SimpleDateFormat("dd").format(calendar.getTime());
                    String enYear = new SimpleDateFormat("yyyy").format(calendar.getTime());
                    int dayOfMonth = Integer.parseInt(enDay);
                    switch (dayOfMonth) {
                        case 1:
                        case 21:
                        case 31:
                            textview_bottom.setText(enMonth + " " + enDay + "st " + enYear);
                            break;
                        case 2:
                        case 22:
                            textview_bottom.setText(enMonth + " " + enDay + "nd " + enYear);
                            break;
                        case 3:
                        case 23:
                            textview_bottom.setText(enMonth + " " + enDay + "rd " + enYear);
                            break;
                        default:
                            textview_bottom.setText(enMonth + " " + enDay + "th " + enYear);
                            break;
                    }
                } else if ("zh".equals(language)) {
                    String enMonth = new SimpleDateFormat("MM").format(calendar.getTime());
                    String enDay = new SimpleDateFormat("dd").format(calendar.getTime());
                    String enYear = new SimpleDateFormat("yyyy").format(calendar.getTime());
                    textview_bottom.setText(enYear + "年" + enMonth + "月" + enDay + "日");
                } else if ("ja".equals(language)) {
                    String enWeek = df3.format(calendar.getTime());
                    // Japanese uses unpadded M and d, so day 7 shows as 7 rather than 07.
                    String enMonth = new SimpleDateFormat("M").format(calendar.getTime());
                    String enDay = new SimpleDateFormat("d").format(calendar.getTime());
                    String enYear = new SimpleDateFormat("yyyy").format(calendar.getTime());
                    textview_bottom.setText(enYear + "年" + enMonth + "月" + enDay + "日 " + enWeek);
                } else {
                    String enWeek = df3.format(calendar.getTime());
                    String enMonth = new SimpleDateFormat("MMMM").format(calendar.getTime());
                    String enDay = new SimpleDateFormat("dd").format(calendar.getTime());
                    String enYear = new SimpleDateFormat("yyyy").format(calendar.getTime());
                    textview_bottom.setText(enWeek + " " + enDay + " " + enMonth + " " + enYear);
                }
            } else {
                // For other days the weekday name goes in the top text, so the bottom text in
                // every language shows only the date.
                textview_top.setText(df3.format(calendar.getTime()) + ", ");
                if ("en".equals(language)) {
                    String enMonth = new SimpleDateFormat("MMMM", Locale.ENGLISH).format(calendar.getTime());
                    String enDay = new SimpleDateFormat("dd").format(calendar.getTime());
                    String enYear = new SimpleDateFormat("yyyy").format(calendar.getTime());
                    int dayOfMonth = Integer.parseInt(enDay);
                    switch (dayOfMonth) {
                        case 1:
                        case 21:
                        case 31:
                            textview_bottom.setText(enMonth + " " + enDay + "st " + enYear);
                            break;
                        case 2:
                        case 22:
                            textview_bottom.setText(enMonth + " " + enDay + "nd " + enYear);
                            break;
                        case 3:
                        case 23:
                            textview_bottom.setText(enMonth + " " + enDay + "rd " + enYear);
                            break;
                        default:
                            textview_bottom.setText(enMonth + " " + enDay + "th " + enYear);
                            break;
                    }
                } else if ("zh".equals(language)) {
                    String enMonth = new SimpleDateFormat("MM").format(calendar.getTime());
                    String enDay = new SimpleDateFormat("dd").format(calendar.getTime());
                    String enYear = new SimpleDateFormat("yyyy").format(calendar.getTime());
                    textview_bottom.setText(enYear + "年" + enMonth + "月" + enDay + "日");
                } else if ("ja".equals(language)) {
                    String enWeek = df3.format(calendar.getTime());
                    String enMonth = new SimpleDateFormat("M").format(calendar.getTime());
                    String enDay = new SimpleDateFormat("d").format(calendar.getTime());
                    String enYear = new SimpleDateFormat("yyyy").format(calendar.getTime());
                    textview_bottom.setText(enYear + "年" + enMonth + "月" + enDay + "日");
                } else {
                    String enMonth = new SimpleDateFormat("MMMM").format(calendar.getTime());
                    String enDay = new SimpleDateFormat("dd").format(calendar.getTime());
                    String enYear = new SimpleDateFormat("yyyy").format(calendar.getTime());
                    textview_bottom.setText(enDay + " " + enMonth + " " + enYear);
                }
            }
            return true;
        }

    }


    /**
     * 显示真实和目标值
     */
    public void showRealAndGoalData() {
        // Setting "2201" marks the day view as shown, which the swipe handler and
        // CommonThreadGetDBData check for.
        commonShowType = "2201";
        common_layout.setVisibility(View.VISIBLE);
        common_day_layout.setVisibility(View.VISIBLE);
        common_weekAndMonth_layout.setVisibility(View.GONE);
        common_day_tv_left01.setTextColor(Color.parseColor("#FBB040"));
        common_day_tv_left02.setTextColor(Color.parseColor("#FBB040"));
        common_day_tv_right01.setTextColor(Color.parseColor("#FBB040"));
        common_day_tv_right02.setTextColor(Color.parseColor("#FBB040"));
        double stepCal = Math.round((double) daySteps * 0.75 / 1000 * 100);
        double disPercent = 0; //英制 Miles% | 公制 KM%
        // The divisor targetDistance is kept positive by onResume. In metric, a distance of 2.5
        // against a goal of 5 gives 2.5 * 100 / 5 = 50.0; in imperial the distance first goes
        // through KM2Mile.
        if (this.lengthunit == 0) {
            disPercent = CommonUtil.KM2Mile(dayDistance) * 100 / targetDistance;
        } else {
            disPercent = dayDistance * 100 / targetDistance;
        }
        disPercent = CommonUtil.roundDouble(disPercent, 2);
        String disp = "";
        // The displayed total uses the same unit as the percentage, so the number, the percentage
        // and the unit label agree.
        if (lengthunit == 0) {
            disp = TimesrUtils.getFormatData(String.valueOf(CommonUtil.KM2Mile(dayDistance)));
        } else {
            disp = TimesrUtils.getFormatData(String.valueOf(dayDistance));
        }

        //正常显示英制或者公制数据(用户设置的单位是英制，则显示英制)
        common_day_tv_left01.setText("" + disp);
        if (this.getActivity() != null) {
            if (lengthunit == 0) {
                common_day_tv_left02.setText(this.getString(R.string.feetmiles));
            } else {
                common_day_tv_left02.setText(this.getString(R.string.km));
            }
        }
        common_day_tv_right01.setText(disPercent + "%");
    }

    /**
     * Builds the hourly chart from the local cache instead of the cloud: it zeroes the 24 slots,
     * asks dbService for the shown day's hourly rows and, as parseData does, sums the per-hour
     * distances divided by 1000 into dayDistance.
     */
    private void getDataFromLocal() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd"); //Using simple Date Format for display date
        String nowdata = dateFormat.format(this.calendar.getTime());
        List<SportDataCache> v = new ArrayList<SportDataCache>();
        for (int i = 0; i < 24; i++) {
            this.current24HDistance[i] = 0;
        }
        // A one-element array carries a status code out of getCacheDataByHours; the code 2000
        // leaves the chart zeroed and shows the progress dialog.
        int[] result_code_param = new int[1];
        result_code_param[0] = 0;
        v = dbService.getCacheDataByHours(nowdata, nowdata, result_code_param);
        if (result_code_param[0] == 2000) {
            showProgressDialog();
            return;
        }

        Log.d(TAG, "return value: " + result_code_param[0]);
        // A null list returns after the zeroing, with daySteps and dayDistance left as they were.
        if (v == null) return;

        // daySteps is reset but not summed here; only distance is totalled.
        daySteps = 0;
        dayDistance = 0;

        Map<String, Float> r_hourDistance = new HashMap<String, Float>();
        dayDistance = 0;
        for (SportDataCache sc : v) {
            int steps = sc.sportDataSteps;
            int cal = sc.sportDataCal;
            float dis = sc.sportDataDis;
            // Hours are keyed as two-digit strings, so hour 7 becomes "07" and matches the keys
            // built in the loop below; a later row for the same hour replaces the earlier one.
            r_hourDistance.put(String.format("%02d", sc.sportDataHour) + "", dis);
        }
        for (int h = 0; h < 24; h++) {
            int hour = h;
            String key = hour < 10 ? "0" + hour : hour + "";
            if (r_hourDistance.containsKey(key)) {
                float value = (float) (r_hourDistance.get(key) / 1000);
                dayDistance = dayDistance + value;
                current24HDistance[h] = value;
            } else {
                current24HDistance[h] = 0f;
            }
        }
    }

    /**
     * Requests the whole calendar day, from "yyyy-MM-dd 00:00:00" to "yyyy-MM-dd 23:59:59". A
     * fresh CloudDataService is built with mHandler for each request, and the result is taken up
     * in the handler's case 0.
     */
    public void getCloudSportData(Calendar calendar) {
        SimpleDateFormat curdf = new SimpleDateFormat("yyyy-MM-dd");
        String curStrDate = curdf.format(calendar.getTime());
        String startDate = curStrDate + " 00:00:00";
        String endDate = curStrDate + " 23:59:59";
        //创建cloudDataservice对象，并传入handler对象
        cloudDataService = new CloudDataService(this.getActivity(), mHandler);
        cloudDataService.setData();
        cloudDataService.getCloudSportData(startDate, endDate, "2");
        // mHandler case 0 reads respondBody from the service again, and that is the value
        // parseData uses.
        respondBody = cloudDataService.respondBody;
        Log.d(TAG, ">>respondBody:" + respondBody);
    }

    /**
     * Replaces any open dialog, so only one is on screen; touches outside do not cancel it, so it
     * stays until mHandler or mRecData dismisses it.
     */
    public void showProgressDialog() {
        if (this.getActivity() != null) {
            String prompt = this.getString(R.string.app_name);
            String message = this.getString(R.string.login_loading);
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            mProgressDialog = DialogUtil.comProDialog(this.getActivity(), prompt, message);
            mProgressDialog.setCanceledOnTouchOutside(false);
            if (this.getActivity() != null)
                mProgressDialog.show();
        }
    }

    /**
     * 解析云端返回的数据
     */
    private void parseData(String respondBody) {
        try {
            // A body missing any of the "result", "message" or "data" keys is ignored, and the
            // previous day's array and totals stay as they were.
            if (respondBody.indexOf("\"result\"") == -1) return;
            if (respondBody.indexOf("\"message\"") == -1) return;
            if (respondBody.indexOf("\"data\"") == -1) return;
            JSONObject jsonObject = new JSONObject(respondBody);
            String resultStr = jsonObject.getString("result");
            // Only result "0" is read as data; the array and totals are reset before filling.
            if ("0".equals(resultStr)) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                Log.d(TAG, ">>jsonArray Length:" + jsonArray.length());
                current24HDistance = new float[24];
                daySteps = 0;
                dayDistance = 0;
                //获取时区
                int rawOffset = TimeZone.getDefault().getRawOffset() / (1000 * 60 * 60);
                //存放数据
                Map<String, Double> hourDistanceMap = new HashMap<>();//保存数据，按照小时存起来
                if (jsonArray != null && !"".equals(jsonArray) && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jo = jsonArray.getJSONObject(i);
                        int mSteps = jo.getInt("steps"); // 获取步数
                        int mCal = jo.getInt("cal"); // 卡路里
                        double mDis = jo.getDouble("dist"); // 距离
                        String mHours = jo.getString("hours"); // yyyymmddHH
                        // Only "hours" values of 10 characters (yyyymmddHH) are used, and their
                        // last two characters become the key, so a value ending in "13" maps to
                        // hour 13. When several records share an hour, only the last one's
                        // distance is kept.
                        if (mHours.length() == 10) {
                            String hour = mHours.substring(8);
                            Log.d(TAG, ">>>hours:" + hour);
                            int tempHour = 0;
                            tempHour = Integer.parseInt(hour) + 0;
                            hourDistanceMap.put(hour + "", mDis);
                        }
                    }
                }
                //显示数据
                for (int h = 0; h < 24; h++) {
                    int hour = h;
                    String key = hour < 10 ? "0" + hour : hour + "";
                    if (hourDistanceMap.containsKey(key)) {
                        // Each hour's "dist" is divided by 1000, e.g. 1250 becomes 1.25, and added
                        // to dayDistance.
                        float value = (float) +(hourDistanceMap.get(key) / 1000);
                        dayDistance = dayDistance + value;
                        current24HDistance[h] = value;
                    } else {
                        current24HDistance[h] = 0f;
                    }
                }
            } else {
                // For a non-"0" result the chart and totals are cleared.
                current24HDistance = new float[24];
                daySteps = 0;
                dayDistance = 0;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 异步从本地数据库获取最近7天的数据
     */
    private class CommonThreadGetDBData extends Thread {
        @Override
        public synchronized void run() {
            Log.d(TAG, ">>进入CommonThreadGetDBData：");
            mSportsEveryDate = dbService2.getSportsEveryDate(calendar);
            // With no record, steps and energy are set to zero.
            if (mSportsEveryDate != null) {
                dayEner = mSportsEveryDate.date_cal;
                daySteps = mSportsEveryDate.date_steps;
                Date dat = new Date(mSportsEveryDate.date_time_stamp);
                Log.d(TAG, ">>>>>>>>>>>>>>>>22daySteps:" + daySteps + "|dayEner:" +
                        dayEner + "|date:" + CommonUtil.formatDate1(dat));
            } else {
                dayEner = 0;
                daySteps = 0;
            }
            dayTime = 0;
            current24HDistance = DataService.get24HourSportsData2_Distance(mSportsEveryDate);

            // 获取一周的数据
            mAllRecordDataList.clear();
            currentDaySetpsDay = 0;
            // Reading starts at offset 0 on each run, since currentDaySetpsDay is reset just
            // above.
            mAllRecordDataList.addAll(0, dbService2.getAllRecordDataList2(currentDaySetpsDay, 7));
            Logger.i(TAG, "currentDaySetpsDay=" + currentDaySetpsDay + " size=" + mAllRecordDataList.size());
            currentDaySetpsDay += 7;

            // With no activity attached, the results stay in the fields and nothing is redrawn.
            if (TabSportsNewDistanceDayActivity.this.getActivity() != null)
                TabSportsNewDistanceDayActivity.this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showRealAndGoalData();
                        Log.d(TAG, ">>>>>>>>>>>>>>>>>>======commonShowType>" + commonShowType);
                        if ("2201".equals(commonShowType)) {
                            // 日
                            initCommonDistanceView(current24HDistance);

                        }
                    }
                });

        }
    }

    /**
     * Handles swipes passed in as MotionEvents. A vertical move of more than 200 px decides the
     * action: upward opens the week screen and downward returns to the main screen, both only in
     * day mode ("2201"). Horizontal moves of more than 50 px are detected but trigger no action.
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
                // Screen y grows downward, so y1 - y2 > 200 is an upward swipe, e.g. from 900 to
                // 600.
                if (y1 - y2 > 200) {
                    //需要判断当前处于当前状态，点击上滑，则处于一周图表
                    if ("2201".equals(commonShowType)) {
                        commonShowType = "2202";
                        Log.d(TAG, ">>从天上滑到周：" + commonShowType);

                        SimpleDateFormat switch_sdf = new SimpleDateFormat("yyyy-MM-dd");
                        String curDateStr_switch = switch_sdf.format(calendar.getTime());
                        if (app != null) {
                            app.setCalendar(calendar);
                            app.setCurDate(calendar.getTime());
                            app.setCurDateStr(curDateStr_switch);
                        }
                        Intent weekIntent = new Intent(TabSportsNewDistanceDayActivity.this.getActivity(), MainActivity.class);
                        Bundle weekBundle = new Bundle();
                        weekBundle.putString("dateType", "2202");
                        weekIntent.putExtras(weekBundle);
                        TabSportsNewDistanceDayActivity.this.getActivity().startActivity(weekIntent);
                        TabSportsNewDistanceDayActivity.this.getActivity().finish();
                        TabSportsNewDistanceDayActivity.this.getActivity().overridePendingTransition(R.anim.slide_in_from_bottom,
                                R.anim.slide_out_to_top);
                    }
                } else if (y2 - y1 > 200) {
                    // A downward swipe publishes the day and opens MainActivity with an empty
                    // dateType, using a sideways slide.
                    if ("2201".equals(commonShowType)) {
                        String curDateStr_switch = "";
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        curDateStr_switch = sdf.format(calendar.getTime());
                        if (app != null) {
                            app.setCalendar(calendar);
                            app.setCurDate(calendar.getTime());
                            app.setCurDateStr(curDateStr_switch);
                        }
                        /**
                         * 天向下滑，跳转到主界面
                         */
                        Intent intent = new Intent(TabSportsNewDistanceDayActivity.this.getActivity(), MainActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("dateType", "");
                        intent.putExtras(bundle);
                        TabSportsNewDistanceDayActivity.this.getActivity().startActivity(intent);
                        TabSportsNewDistanceDayActivity.this.getActivity().finish();
                        TabSportsNewDistanceDayActivity.this.getActivity().overridePendingTransition(R.anim.slide_left_in,
                                R.anim.slide_right_out);
                    }
                } else {
                    final int FLING_MIN_DISTANCE = 50;
                    if (x1 - x2 > FLING_MIN_DISTANCE) {

                    }//向右滑
                    else if (x2 - x1 > FLING_MIN_DISTANCE) {

                    }//向左滑
                }
            }
        }
    };
    /**
     * Touch-down and touch-up coordinates; they persist between events so that ACTION_UP can be
     * compared with the last ACTION_DOWN.
     */
    private float x1, y1, x2, y2;

}
