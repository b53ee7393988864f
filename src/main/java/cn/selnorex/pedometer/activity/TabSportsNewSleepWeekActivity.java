/*
 * Shows one week of sleep totals as a bar chart inside a fragment, with a week label formatted per
 * device language, week paging, and tabs or vertical swipes that hand off to MainActivity for the
 * day and month views. onResume reads the sleep goal, labels the week containing calendar and
 * calls getSleepData, which opens a progress dialog and asks CloudDataService for the range
 * running from CommonUtil.getFirstDayOfWeek to getLastDayOfWeek. The reply arrives on mHandler,
 * where parseData fills mDatas with seven weekday entries and initAllSleepView rebuilds the chart.
 * The calendar and firstDayOfWeek fields carry the selected week between paging, the date picker
 * and the query, so firstDayOfWeek has to be set before each request. A broadcast receiver,
 * registered in onActivityCreated and removed in onDestroy, reloads or reports failure when a
 * sleep download ends.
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

import cn.selnorex.pedometer.UI.AllSleepRecordView;
import cn.selnorex.pedometer.application.GlobalApp;
import cn.selnorex.pedometer.model.AllSleepRecordData;
import cn.selnorex.pedometer.model.SleepData;
import cn.selnorex.pedometer.model.SleepTime;
import cn.selnorex.pedometer.model.SportsEveryDate;
import cn.selnorex.pedometer.service.CloudDataService;
import cn.selnorex.pedometer.service.DBService;
import cn.selnorex.pedometer.service.DBService2;
import cn.selnorex.pedometer.service.DataService;
import cn.selnorex.pedometer.service.DownloadSleepDataService;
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
 * Android Fragment that keeps its inflated view in rootView across onCreateView calls; most fields
 * are view references filled once by findView, and the rest hold the selected week, the chart data
 * and the load flags.
 */
public class TabSportsNewSleepWeekActivity extends Fragment {
    private View rootView;
    private static final String TAG = "TabSportsNewSleepWeekActivity";

    private GlobalApp app;
    /**
     * Selected day: paging adds days to it, the date picker sets it, and the downward swipe resets
     * it to now. The week on screen is the one containing this day.
     */
    private Calendar calendar;
    /**
     * Start of the week on screen; getCloudSleepData and getDataFromLocal build their query range
     * from this field, not from calendar, so it must be updated before each load.
     */
    private Date firstDayOfWeek;

    // 标题布局
    private TextView title;
    private ImageButton btn_left;
    private ImageButton btn_right_share;
    private LinearLayout layout_top_title;
    private TextView tv_day;
    private TextView tv_week;
    private TextView tv_months;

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
    private ImageView common_show_split01;
    private ImageView common_show_split02;
    private ImageView common_preAndNext_up_down;
    private ImageView common_preAndNext_up;
    private ImageView common_preAndNext_down;
    /**
     * Chart entries for the shown week, one per weekday in Monday-to-Sunday order when filled by
     * parseData or getDataFromLocal; parseData replaces it with a new list on every reply.
     */
    private List<AllSleepRecordData> mDatas;
    private UIHelper uiHelper;
    private SportsEveryDate mSportsEveryDate;
    private DBService dbService;
    private DBService2 dbService2;
    /**
     * Display density, written in init and read when sizing the chart; being static, the last
     * instance to run init sets it for every instance.
     */
    public static float scale = 1;
    private int screenWidth;
    private int screenHeight;
    /**
     * Touch-down and touch-up coordinates, kept between the two events so mTouchListener can
     * measure the swipe distance.
     */
    private float x1, y1, x2, y2;

    private List<AllSleepRecordData> mAllSleepRecordDataList = new LinkedList<AllSleepRecordData>();//用来存储所有要显示的数据
    private int currentDaySleepsDay = 0;//已加载的天数

    private String commonShowType = "";//通用显示分类：4401：日、4402：周、4403：月
    /**
     * The one dialog this fragment shows; every completion path closes it through this reference.
     */
    private ProgressDialog mProgressDialog = null;
    private CloudDataService cloudDataService ;
    public boolean loadFinish;
    /**
     * Set true when a background chart load has finished drawing; MySleepLoadCallBack only starts
     * another load while it is true.
     */
    public boolean loadSleepFinish;
    public String respondBody = "";//json结果
    /**
     * Daily sleep goal in hours, set in onResume, shown as the target number and passed to the
     * chart as its standard line.
     */
    private int targetSleep;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Each call with an attached activity resets calendar to now, even when the cached view
        // below is reused, so coming back to this fragment shows the current week.
        if (getActivity() != null) {
            app = (GlobalApp) getActivity().getApplication();
            calendar = Calendar.getInstance();
        }
        // Inflation and wiring happen once; later calls return the same view, so listeners and
        // field references stay valid. findView must run before init and setListeners because both
        // use the view fields it fills.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.sports_view_new_step_day,
                    container, false);

            calendar = Calendar.getInstance();
            uiHelper = new UIHelper(getActivity());
            // 初始化
            findView();
            init();
            // 事件相应
            setListeners();
        }

        return rootView;
    }

    private void findView() {
        // 标题
        title = (TextView) rootView.findViewById(R.id.title);
        btn_left = (ImageButton) rootView.findViewById(R.id.btn_left);
        btn_right_share = (ImageButton) rootView
                .findViewById(R.id.btn_right_share);
        layout_top_title = (LinearLayout) rootView
                .findViewById(R.id.layout_top_title);
        tv_day = (TextView) rootView.findViewById(R.id.tv_day);
        tv_week = (TextView) rootView.findViewById(R.id.tv_week);
        tv_months = (TextView) rootView.findViewById(R.id.tv_months);

        textview_top = (TextView) rootView.findViewById(R.id.textview_top);
        textview_bottom = (TextView) rootView
                .findViewById(R.id.textview_bottom);
        imagebutton_sub = (ImageButton) rootView
                .findViewById(R.id.imagebutton_sub);
        imagebutton_add = (ImageButton) rootView
                .findViewById(R.id.imagebutton_add);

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
        // Checked once against the text the layout inflated: 15 or more characters shrinks the
        // text size to 15.
        if (common_weekAndMonth_tv_center01.getText().length() >= 15) {
            common_weekAndMonth_tv_center01.setTextSize(15);
        }

        common_show_layout = (LinearLayout) rootView.findViewById(R.id.common_show_layout);
        common_show_split01 = (ImageView) rootView.findViewById(R.id.common_show_split01);
        common_show_split02 = (ImageView) rootView.findViewById(R.id.common_show_split02);

        common_preAndNext_up = (ImageView) rootView.findViewById(R.id.common_preAndNext_up);
        common_preAndNext_up_down = (ImageView) rootView.findViewById(R.id.common_preAndNext_up_down);
        common_preAndNext_down = (ImageView) rootView.findViewById(R.id.common_preAndNext_down);

        // Places the lower divider 360 units down, scaled through UIHelper.computeHeightScale, the
        // same value initAllSleepView passes to the chart as its top margin.
        RelativeLayout.LayoutParams localObject = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        localObject.setMargins(0, uiHelper.computeHeightScale(360), 0, 0);
        common_show_split02.setLayoutParams(localObject);

        // 设置总布局参数
        FrameLayout.LayoutParams localObject2 = (FrameLayout.LayoutParams) common_show_layout.getLayoutParams();
        common_show_layout.getLayoutParams().height = uiHelper.computeHeightScale(390);
        localObject2.setMargins(uiHelper.computeHeightScale(15), 0,
                uiHelper.computeHeightScale(15), 0);
    }

    private void init() {
        // Switches the header to the day/week/month tab strip and marks the week tab as selected;
        // the top text and the day-only layout are hidden because this screen always shows a week.
        title.setVisibility(View.GONE);
        layout_top_title.setVisibility(View.VISIBLE);
        tv_week.setBackgroundResource(R.drawable.top_week_off_pressed);
        textview_top.setVisibility(View.GONE);

        // mTouchListener only hands off to another view while this value is 4402.
        commonShowType = "4402";

        // 1.得到屏幕大小
        DisplayMetrics dm = new DisplayMetrics();
        dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        Log.d(TAG, ">>width:" + screenWidth + "|height:" + screenHeight);

        // 2.得到密度
        scale = dm.density;

        common_show_split01.setVisibility(View.GONE);
        common_show_split02.setVisibility(View.VISIBLE);
        common_day_layout.setVisibility(View.GONE);
        common_weekAndMonth_layout.setVisibility(View.VISIBLE);
        common_preAndNext_up_down.setVisibility(View.GONE);
        common_preAndNext_up.setVisibility(View.GONE);
        common_preAndNext_down.setVisibility(View.GONE);
        // Database helpers are created here, so any path that reads dbService, such as
        // getDataFromLocal or CommonThreadGetDBData, depends on init having run.
        mSportsEveryDate = new SportsEveryDate();
        dbService = new DBService(getActivity());
        dbService2 = new DBService2(getActivity());
    }

    /**
     * 加入监听事件
     */
    public void setListeners() {
        // Every control shares clickLister, which branches on the view id; tv_week gets no
        // listener because it selects the view already shown.
        btn_left.setOnClickListener(clickLister);

        imagebutton_sub.setOnClickListener(clickLister);
        imagebutton_add.setOnClickListener(clickLister);

        btn_right_share.setOnClickListener(clickLister);

        tv_day.setOnClickListener(clickLister);
        tv_months.setOnClickListener(clickLister);

    }

    /**
     * 日期选择，选中日期后显示所在周的数据
     */
    private View.OnClickListener dateClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the top text view opens the picker. It starts at the selected day, copied into
            // c, so calendar stays unchanged if the dialog is cancelled.
            if (v.getId() == R.id.textview_top) {
                Calendar c = Calendar.getInstance();
                c.setTime(calendar.getTime());
                new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Ignores callbacks delivered while the picker view is no longer on
                        // screen.
                        if (!view.isShown()) {
                            return;
                        }
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                        sdf.setTimeZone(TimeZone.getDefault());
                        Date date = null;
                        try {
                            // Builds a yyyyMMdd string from the picker values; monthOfYear is
                            // zero-based, so March arrives as 2 and is written as 03. A parse
                            // failure leaves date null.
                            date = sdf.parse(year + String.format("%02d", monthOfYear + 1)
                                    + String.format("%02d", dayOfMonth));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // 不能选择今天之后的日期
                        if ((int) (TimesrUtils.getUnixDate(date.getTime() / 1000L)
                                - TimesrUtils.getUnixDate(System.currentTimeMillis() / 1000L)) > 0) {
                            Toast.makeText(getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if ((int) (TimesrUtils.getUnixDate(date.getTime() / 1000L)
                                - TimesrUtils.getUnixDate(System.currentTimeMillis() / 1000L)) > 0) {
                            calendar.setTimeInMillis(System.currentTimeMillis());
                        } else {
                            calendar.set(year, monthOfYear, dayOfMonth);
                        }
                        // The chosen week's start is stored before getSleepData runs, because the
                        // cloud query reads firstDayOfWeek, not calendar.
                        firstDayOfWeek = CommonUtil.getFirstDayOfWeek(calendar.getTime());
                        Log.d(TAG, "<<==firstDayOfWeek:" + firstDayOfWeek);

                        // 打印日期
                        Date dBegin = firstDayOfWeek;
                        Date dEnd = CommonUtil.getLastDayOfWeek(dBegin);
                        String language = getResources().getConfiguration().locale.getLanguage();

                        Log.d(TAG, "--------language:" + language);

                        // Three label styles follow; unlike onResume and showWeekCalendar there is
                        // no Japanese branch here, so ja falls to the last branch.
                        if ("en".equals(language)) {
                            String str_BeginMouths = new SimpleDateFormat("MMMM", Locale.ENGLISH).format(dBegin);
                            String str_EndMouths = new SimpleDateFormat("MMMM", Locale.ENGLISH).format(dEnd);

                            String str_BeginDays = new SimpleDateFormat("dd").format(dBegin);
                            String str_EndDays = new SimpleDateFormat("dd").format(dEnd);

                            String str_Years = new SimpleDateFormat("yyyy").format(calendar
                                    .getTime());

                            // Picks an ordinal suffix from the day number. The dd pattern keeps a
                            // leading zero, so day 1 prints as 01st and day 22 as 22nd, while 11,
                            // 12 and 13 take the default th. The start gets a trailing dash and
                            // the end a trailing space.
                            switch (Integer.parseInt(str_BeginDays)) {
                                case 1:
                                    str_BeginDays = str_BeginDays + "st - ";
                                    break;
                                case 2:
                                    str_BeginDays = str_BeginDays + "nd - ";
                                    break;
                                case 3:
                                    str_BeginDays = str_BeginDays + "rd - ";
                                    break;
                                case 21:
                                    str_BeginDays = str_BeginDays + "st - ";
                                    break;
                                case 22:
                                    str_BeginDays = str_BeginDays + "nd - ";
                                    break;
                                case 23:
                                    str_BeginDays = str_BeginDays + "rd - ";
                                    break;
                                case 31:
                                    str_BeginDays = str_BeginDays + "st - ";
                                    break;
                                default:
                                    str_BeginDays = str_BeginDays + "th - ";
                                    break;
                            }

                            switch (Integer.parseInt(str_EndDays)) {
                                case 1:
                                    str_EndDays = str_EndDays + "st ";
                                    break;
                                case 2:
                                    str_EndDays = str_EndDays + "nd ";
                                    break;
                                case 3:
                                    str_EndDays = str_EndDays + "rd ";
                                    break;
                                case 21:
                                    str_EndDays = str_EndDays + "st ";
                                    break;
                                case 22:
                                    str_EndDays = str_EndDays + "nd ";
                                    break;
                                case 23:
                                    str_EndDays = str_EndDays + "rd ";
                                    break;
                                case 31:
                                    str_EndDays = str_EndDays + "st ";
                                    break;
                                default:
                                    str_EndDays = str_EndDays + "th ";
                                    break;
                            }

                            // Example: a week from day 29 of one month to day 4 of the next gives
                            // a label like "March 29th - April 04th " followed by the year, which
                            // comes from calendar rather than from the week start.
                            String str_text = str_BeginMouths + " " + str_BeginDays + str_EndMouths + " " + str_EndDays + str_Years;

                            textview_bottom.setText(str_text);
                        } else if ("zh".equals(language)) {
                            String str_BeginMouths = new SimpleDateFormat("MM").format(dBegin);
                            String str_EndMouths = new SimpleDateFormat("MM").format(dEnd);

                            String str_BeginDays = new SimpleDateFormat("dd").format(dBegin);
                            String str_EndDays = new SimpleDateFormat("dd").format(dEnd);

                            // The Chinese label takes its year from the week start, so a week
                            // running into a new year shows the earlier year.
                            String str_Years = new SimpleDateFormat("yyyy").format(dBegin);

                            String str_text = str_Years + "年" + str_BeginMouths + "月"
                                    + str_BeginDays + "日" + " - " + str_EndMouths + "月" + str_EndDays + "日" + " ";

                            textview_bottom.setText(str_text);
                        } else {
                            String str_BeginMouths = new SimpleDateFormat("MMMM").format(dBegin);
                            String str_EndMouths = new SimpleDateFormat("MMMM").format(dEnd);

                            String str_BeginDays = new SimpleDateFormat("dd").format(dBegin);
                            String str_EndDays = new SimpleDateFormat("dd").format(dEnd);

                            String str_Years = new SimpleDateFormat("yyyy").format(calendar
                                    .getTime());

                            String str_text = str_BeginDays + " " + str_BeginMouths + " - " + str_EndDays + " " + str_EndMouths + " " + str_Years;

                            textview_bottom.setText(str_text);
                        }
                        // Reloads once the label is updated; getSleepData opens the progress
                        // dialog and sends the query for firstDayOfWeek.
                        getSleepData();
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
            }
        }
    };

    /**
     * 设置监听
     */
    View.OnClickListener clickLister = new View.OnClickListener() {
        public void onClick(View v) {
            // Branches on the clicked view's id; ids not listed do nothing.
            switch (v.getId()) {
                case R.id.btn_left:
                    // Back relaunches MainActivity with an empty dateType and finishes the host
                    // activity, which destroys this fragment along with it.
                    Intent intent0 = new Intent(getActivity(),
                            MainActivity.class);
                    Bundle bundle0 = new Bundle();
                    bundle0.putString("dateType", "");
                    intent0.putExtras(bundle0);
                    getActivity().startActivity(intent0);
                    getActivity().finish();

                    break;
                case R.id.btn_right_share:
                    CommonUtil.showShareView(getActivity());
                    break;
                case R.id.imagebutton_sub:
                    // Paging back reloads without checking the return value; paging forward below
                    // reloads only when showWeekCalendar accepted the move.
                    showWeekCalendar(-7);//按周翻页
                    getSleepData();
                    break;
                case R.id.imagebutton_add:
                    boolean bool1 = showWeekCalendar(7);//按周翻页
                    if (bool1) {
                        getSleepData();
                    }
                    break;

                case R.id.tv_months:
                    // The hand-off to the month view is the dateType extra 4403. The slide
                    // animation call comes after startActivity and finish, which is where Android
                    // applies an override to the pending transition.
                    commonShowType = "4403";

                    Log.d(TAG, ">>从周上滑到月：" + commonShowType);
                    Intent intent = new Intent(getActivity(),
                            MainActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("dateType", "4403");
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                    getActivity().finish();

                /*	模拟MainActivity的跳转 */
                    getActivity().overridePendingTransition(R.anim.slide_in_from_bottom,
                            R.anim.slide_out_to_top);
                    break;
                case R.id.tv_day:
                    commonShowType = "4401";

                    Log.d(TAG, ">>从周下滑到天：" + commonShowType);
                    Intent intent2 = new Intent(getActivity(),
                            MainActivity.class);
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("dateType", "4401");
                    intent2.putExtras(bundle2);
                    getActivity().startActivity(intent2);
                    getActivity().finish();

                /*	模拟MainActivity的跳转 */
                    getActivity().overridePendingTransition(R.anim.slide_in_from_top,
                            R.anim.slide_out_to_bottom);
                    break;
            }
        }

    };

    /**
     * 上下滑动切换到月或天
     */
    private MainActivity.MyTouchListener mTouchListener = new MainActivity.MyTouchListener() {
        @Override
        public void onTouchEvent(MotionEvent event) {
            int action = event.getAction();

            // Only ACTION_DOWN and ACTION_UP are used; move events in between are ignored, so a
            // swipe is judged by its start and end points alone.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                x1 = event.getX();
                y1 = event.getY();
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                x2 = event.getX();
                y2 = event.getY();

                Log.d(TAG, ">>>>y1:" + y1 + "|y2:" + y2);

                // Vertical distance is tested before horizontal, with a 200-pixel threshold: down
                // at y=800 and up at y=500 gives 300, an upward swipe, which opens the month view.
                // Swipes act only while commonShowType is 4402.
                if ((y1 - y2) > 200) {
                    if ("4402".equals(commonShowType)) {
                        commonShowType = "4403";
                        Log.d(TAG, ">>从周上滑到月：" + commonShowType);
                        Intent intent = new Intent(getActivity(),
                                MainActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("dateType", "4403");//4403:指月
                        intent.putExtras(bundle);
                        getActivity().startActivity(intent);
                        getActivity().finish();

                    /*	模拟MainActivity的跳转 */
                        getActivity().overridePendingTransition(R.anim.slide_in_from_bottom,
                                R.anim.slide_out_to_top);
                    }

                } else if ((y2 - y1) > 200) {
                    // The downward swipe resets calendar to today before leaving, then opens the
                    // day detail mode through the dateType extra.
                    calendar.setTime(new Date());
                    if ("4402".equals(commonShowType)) {
                        commonShowType = "440101";
                        Log.d(TAG, ">>从周下滑到天的详细：" + commonShowType);
                        Intent intent = new Intent(getActivity(),
                                MainActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("dateType", "440101");//440101:指天
                        intent.putExtras(bundle);
                        getActivity().startActivity(intent);
                        getActivity().finish();

                    /*	模拟MainActivity的跳转 */
                        getActivity().overridePendingTransition(R.anim.slide_in_from_top,
                                R.anim.slide_out_to_bottom);
                    }
                } else if ((x1 - x2) > 50) {

                } else if ((x2 - x1) > 50) {

                }

            }
            return;
        }
    };

    //一个广播接收器，接收睡眠数据下载结果的广播
    private final BroadcastReceiver mRecData = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent intent) {
            // Action strings must match those in the filter from
            // DownloadSleepDataService.makeGattUpdateIntentFilter; any other action is only
            // logged.
            String intentAction = intent.getAction();
            Logger.i(TAG, "BroadcastReceiver.action=" + intentAction);

            if ("cn.selnorex_l28t_augustfit.pedometer.service.DOWNLOADSLEEP_DATA_OK".equals(intentAction)) {
                // The dialog is closed only while the fragment is attached. On success the week is
                // requested again, which opens a new progress dialog.
                if(mProgressDialog!=null && getActivity()!= null) {
                    mProgressDialog.dismiss();
                }
                getSleepData();
            } else if ("cn.selnorex_l28t_augustfit.pedometer.service.DOWNLOADSLEEP_DATA_FAIL"
                    .equals(intentAction)) {
                if(mProgressDialog!=null && getActivity()!= null) {
                    mProgressDialog.dismiss();
                }
                // On failure mDatas and the chart are left as they were and a long toast is shown.
                Toast.makeText(getActivity(),
                        R.string.download_sportdata_fail, Toast.LENGTH_LONG)
                        .show();
            }
        }
    };


    //服务器返回的相关的信息的接收器，
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Dispatches on msg.what sent by CloudDataService. Only 0 parses and redraws; every
            // other listed code logs msg.obj and closes the dialog. Each case casts msg.obj to
            // String, so the sender must put a String there.
            switch (msg.what) {
                case 0://成功
                    Log.d(TAG, (String) msg.obj);
                    // The reply body is read from the service object when the message arrives, not
                    // from the message. It is parsed into mDatas, the labels are refreshed and the
                    // chart is rebuilt in that order, because initAllSleepView draws whatever
                    // mDatas holds.
                    respondBody = cloudDataService.respondBody;
                    Log.d(TAG, ">>结果：" + respondBody);
                    parseData(respondBody);//json解析数据放入实体类
                    showRealAndGoalData();//根据实体类在view上显示数据
                    // 添加所有sleep item
                    initAllSleepView(mDatas);
                    if(mProgressDialog!=null && getActivity()!= null) {
                        mProgressDialog.dismiss();
                    }
                    break;
                case -1:
                    Log.d(TAG, (String) msg.obj);
                    if(mProgressDialog!=null && getActivity()!= null) {
                        mProgressDialog.dismiss();
                    }
                    break;
                case 1:
                    Log.d(TAG, (String) msg.obj);
                    if (mProgressDialog != null && getActivity() != null) {
                        mProgressDialog.dismiss();
                    }
                    break;
                case -2:
                    Log.d(TAG, (String) msg.obj);
                    if(mProgressDialog!=null && getActivity()!= null) {
                        mProgressDialog.dismiss();
                    }
                    break;
                case 2:
                    Log.d(TAG, (String) msg.obj);
                    if(mProgressDialog!=null && getActivity()!= null) {
                        mProgressDialog.dismiss();
                    }
                    break;
                case -3:
                    Log.d(TAG, (String) msg.obj);
                    if(mProgressDialog!=null && getActivity()!= null) {
                        mProgressDialog.dismiss();
                    }
                    break;
                case 3:
                    Log.d(TAG, (String) msg.obj);
                    if(mProgressDialog!=null && getActivity()!= null) {
                        mProgressDialog.dismiss();
                    }
                    break;
                case -4:
                    Log.d(TAG, (String) msg.obj);
                    if(mProgressDialog!=null && getActivity()!= null) {
                        mProgressDialog.dismiss();
                    }
                    break;
                case 4:
                    Log.d(TAG, (String) msg.obj);
                    if(mProgressDialog!=null && getActivity()!= null) {
                        mProgressDialog.dismiss();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        Logger.w(TAG, "onResume()-->");
        // The goal starts at 8 hours and a stored value above zero replaces it; the lookup is
        // given 2 as its default argument.
        targetSleep = 8;
        int iTotalTargetSleep = (Integer) ConfigHelper.getSharePref(getActivity(),
                "setting",
                "total_target_sleep_key",
                2);
        if (iTotalTargetSleep > 0) {
            targetSleep = iTotalTargetSleep;
        }

        // 设置标题
        title.setText(R.string.sports_title);

        textview_top.setText(getString(R.string.week));

        // 打印Global App
        Log.d(TAG, "<<==Global App:" + app);

        // 得到日期
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");// 设置日期格式
        Log.d(TAG, "<<==date:" + df.format(calendar.getTime()));
        // 得到本周的第一天，这里设的是周一，即本周的范围是周一至周日。
        firstDayOfWeek = CommonUtil.getFirstDayOfWeek(calendar.getTime());

        Log.d(TAG, "<<==firstDayOfWeek:" + firstDayOfWeek);

        // 打印日期
        Date dBegin = firstDayOfWeek;
        Date dEnd = CommonUtil.getLastDayOfWeek(dBegin);
        String language = getResources()
                .getConfiguration().locale.getLanguage();

        Log.d(TAG, "--------language:" + language);

        // Same three-way label formatting as in the date picker, plus a Japanese branch that uses
        // unpadded M and d, so day 5 of month 3 reads 3月5日 rather than 03月05日.
        if ("en".equals(language)) {
            String str_BeginMouths = new SimpleDateFormat("MMMM",
                    Locale.ENGLISH).format(dBegin);
            String str_EndMouths = new SimpleDateFormat("MMMM",
                    Locale.ENGLISH).format(dEnd);

            String str_BeginDays = new SimpleDateFormat("dd").format(dBegin);
            String str_EndDays = new SimpleDateFormat("dd").format(dEnd);

            String str_Years = new SimpleDateFormat("yyyy").format(calendar
                    .getTime());

            switch (Integer.parseInt(str_BeginDays)) {
                case 1:
                    str_BeginDays = str_BeginDays + "st - ";
                    break;
                case 2:
                    str_BeginDays = str_BeginDays + "nd - ";
                    break;
                case 3:
                    //当对于数字是xx2和xx3（除去12、13）分别是nd和rd
                    str_BeginDays = str_BeginDays + "rd - ";
                    break;
                case 21:
                    str_BeginDays = str_BeginDays + "st - ";
                    break;
                case 22:
                    str_BeginDays = str_BeginDays + "nd - ";
                    break;
                case 23:
                    str_BeginDays = str_BeginDays + "rd - ";
                    break;
                case 31:
                    str_BeginDays = str_BeginDays + "st - ";
                    break;
                default:
                    str_BeginDays = str_BeginDays + "th - ";
                    break;
            }


            switch (Integer.parseInt(str_EndDays)) {
                case 1:
                    str_EndDays = str_EndDays + "st ";
                    break;
                case 2:
                    str_EndDays = str_EndDays + "nd ";
                    break;
                case 3:
                    str_EndDays = str_EndDays + "rd ";
                    break;
                case 21:
                    str_EndDays = str_EndDays + "st ";
                    break;
                case 22:
                    str_EndDays = str_EndDays + "nd ";
                    break;
                case 23:
                    str_EndDays = str_EndDays + "rd ";
                    break;
                case 31:
                    str_EndDays = str_EndDays + "st ";
                    break;
                default:
                    str_EndDays = str_EndDays + "th ";
                    break;
            }

            String str_text = str_BeginMouths + " " + str_BeginDays + str_EndMouths + " " + str_EndDays + str_Years;

            textview_bottom.setText(str_text);
        } else if ("zh".equals(language)) {
            String str_BeginMouths = new SimpleDateFormat("MM").format(dBegin);
            String str_EndMouths = new SimpleDateFormat("MM").format(dEnd);

            String str_BeginDays = new SimpleDateFormat("dd").format(dBegin);
            String str_EndDays = new SimpleDateFormat("dd").format(dEnd);

            String str_Years = new SimpleDateFormat("yyyy").format(dBegin);

            String str_text = str_Years + "年" + str_BeginMouths + "月"
                    + str_BeginDays + "日" + " - " + str_EndMouths + "月" + str_EndDays + "日" + " ";

            textview_bottom.setText(str_text);

        } else if ("ja".equals(language)) {
            String str_BeginMouths = new SimpleDateFormat("M").format(dBegin);
            String str_EndMouths = new SimpleDateFormat("M").format(dEnd);

            String str_BeginDays = new SimpleDateFormat("d").format(dBegin);
            String str_EndDays = new SimpleDateFormat("d").format(dEnd);

            String str_Years = new SimpleDateFormat("yyyy").format(dBegin);

            String str_text = str_Years + "年" + str_BeginMouths + "月"
                    + str_BeginDays + "日" + " - " + str_EndMouths + "月" + str_EndDays + "日" + " ";

            textview_bottom.setText(str_text);

        } else {
            String str_BeginMouths = new SimpleDateFormat("MMMM").format(dBegin);
            String str_EndMouths = new SimpleDateFormat("MMMM").format(dEnd);

            String str_BeginDays = new SimpleDateFormat("dd").format(dBegin);
            String str_EndDays = new SimpleDateFormat("dd").format(dEnd);

            String str_Years = new SimpleDateFormat("yyyy").format(calendar
                    .getTime());

            String str_text = str_BeginDays + " " + str_BeginMouths + " - " + str_EndDays + " " + str_EndMouths + " " + str_Years;

            textview_bottom.setText(str_text);
        }

        // showWeekCalendar(0) moves nothing but still runs the future-week check, redraws the
        // label from calendar and, on acceptance, stores firstDayOfWeek; getSleepData then queries
        // that week. When it accepts, the label built above is overwritten.
        showWeekCalendar(0);//刚开始时
        getSleepData();
        super.onResume();
    }

    @Override
    public void onPause() {
        Logger.w(TAG, "onPause()-->");
        super.onPause();
    }

    /**
     * The parameter shadows the mAllSleepRecordDataList field; the chart is built from the list
     * passed in. The old chart is removed first, so each call leaves exactly one. Width is screen
     * width minus 20 dp: at density 3 on a 1080-pixel screen that is 1080 - 60 = 1020 pixels, and
     * setSpace gets 18 dp, 54 pixels.
     */
    private void initAllSleepView(List<AllSleepRecordData> mAllSleepRecordDataList) {
        common_show_layout.removeAllViews();
        AllSleepRecordView allSleepRecordView = new AllSleepRecordView(rootView.getContext());
        ViewGroup.LayoutParams localObject = new ViewGroup.LayoutParams((int) (screenWidth - scale * 20), uiHelper.computeHeightScale(380));
        allSleepRecordView.setLayoutParams(localObject);
        allSleepRecordView.setContentSize((int) (screenWidth - scale * 20), uiHelper.computeHeightScale(380));
        allSleepRecordView.setMarginTop(uiHelper.computeHeightScale(360));
        allSleepRecordView.setSpace((int) (scale * 18));
        allSleepRecordView.setData(mAllSleepRecordDataList);
        allSleepRecordView.setStandard(targetSleep);
        common_show_layout.addView(allSleepRecordView);
    }

    /**
     * Switches to the week/month summary layout and writes the goal hours in purple. The unit text
     * needs getString, so it is set only while attached, while both colors are always set.
     */
    public void showRealAndGoalData() {
        common_day_layout.setVisibility(LinearLayout.GONE);
        common_weekAndMonth_layout.setVisibility(LinearLayout.VISIBLE);

        common_weekAndMonth_tv_center02.setText(targetSleep + "");
        common_weekAndMonth_tv_center02.setTextColor(Color.parseColor("#7661AA"));

        if (getActivity() != null) {
            common_weekAndMonth_tv_center03.setText(getString(R.string.sleeps_hint_hours) + " " + getString(R.string.bar_title_sleep));
        }
        common_weekAndMonth_tv_center03.setTextColor(Color.parseColor("#A8A8A8"));
        common_show_layout.setVisibility(LinearLayout.VISIBLE);
    }


    /**
     * Moves calendar by iDay days and redraws the week label. The move is rejected when the week of
     * the result starts after today. On rejection, calendar steps back a fixed 7 days and snaps to
     * Monday of that week, with Monday as the first day of the week. The caller gets false and
     * should not reload. Because the rollback is always 7, it only undoes a forward step of 7.
     */
    public boolean showWeekCalendar(int iDay) {
        // 按天数翻页
        calendar.add(Calendar.DATE, iDay);

        // 不能翻到今天之后
        if (new SimpleDateFormat("yyyyMMdd").format(CommonUtil.getFirstDayOfWeek(calendar.getTime()))
                .compareTo(new SimpleDateFormat("yyyyMMdd").format(new Date())) > 0) {
            // The test above compares yyyyMMdd strings; fixed-width, zero-padded digits sort in
            // date order. Example: with today a Wednesday, a forward step lands in next week,
            // whose start is after today, so the move is refused.
            if (getActivity() != null) {
                Toast.makeText(getActivity(),R.string.no_more_data, Toast.LENGTH_SHORT).show();
            }
            // firstDayOfWeek and the label are not touched on this path, so the screen keeps
            // showing the last accepted week.
            calendar.add(Calendar.DATE, -7);
            calendar.setFirstDayOfWeek(Calendar.MONDAY);
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            return false;
        } else {
            // Accepted: the label is rebuilt for the new week and firstDayOfWeek is stored last,
            // so the next getSleepData queries this week.
            textview_top.setText(getString(R.string.week));
            // 得到本周的第一天，这里设的是周一，即本周的范围是周一至周日。
            Date dQueryFirstDate = CommonUtil.getFirstDayOfWeek(calendar.getTime());

            // 打印日期
            Date dBegin = dQueryFirstDate;
            Date dEnd = CommonUtil.getLastDayOfWeek(dBegin);
            String language = getResources()
                    .getConfiguration().locale.getLanguage();
            Log.d(TAG, "--------language:" + language);
            if ("en".equals(language)) {
                String str_BeginMouths = new SimpleDateFormat("MMMM", Locale.ENGLISH).format(dBegin);
                String str_EndMouths = new SimpleDateFormat("MMMM", Locale.ENGLISH).format(dEnd);

                String str_BeginDays = new SimpleDateFormat("dd").format(dBegin);
                String str_EndDays = new SimpleDateFormat("dd").format(dEnd);

                // The English and fallback labels take the year from calendar, while the Chinese
                // and Japanese ones take it from the week start; the two differ only for a week
                // that spans two years.
                String str_Years = new SimpleDateFormat("yyyy").format(calendar
                        .getTime());

                switch (Integer.parseInt(str_BeginDays)) {
                    case 1:
                        str_BeginDays = str_BeginDays + "st - ";
                        break;
                    case 2:
                        str_BeginDays = str_BeginDays + "nd - ";
                        break;
                    case 3:
                        str_BeginDays = str_BeginDays + "rd - ";
                        break;
                    case 21:
                        str_BeginDays = str_BeginDays + "st - ";
                        break;
                    case 22:
                        str_BeginDays = str_BeginDays + "nd - ";
                        break;
                    case 23:
                        str_BeginDays = str_BeginDays + "rd - ";
                        break;
                    case 31:
                        str_BeginDays = str_BeginDays + "st - ";
                        break;
                    default:
                        str_BeginDays = str_BeginDays + "th - ";
                        break;
                }


                switch (Integer.parseInt(str_EndDays)) {
                    case 1:
                        str_EndDays = str_EndDays + "st ";
                        break;
                    case 2:
                        str_EndDays = str_EndDays + "nd ";
                        break;
                    case 3:
                        str_EndDays = str_EndDays + "rd ";
                        break;
                    case 21:
                        str_EndDays = str_EndDays + "st ";
                        break;
                    case 22:
                        str_EndDays = str_EndDays + "nd ";
                        break;
                    case 23:
                        str_EndDays = str_EndDays + "rd ";
                        break;
                    case 31:
                        str_EndDays = str_EndDays + "st ";
                        break;
                    default:
                        str_EndDays = str_EndDays + "th ";
                        break;
                }

                String str_text = str_BeginMouths + " " + str_BeginDays + str_EndMouths + " " + str_EndDays + str_Years;

                textview_bottom.setText(str_text);
            } else if ("zh".equals(language)) {
                String str_BeginMouths = new SimpleDateFormat("MM").format(dBegin);
                String str_EndMouths = new SimpleDateFormat("MM").format(dEnd);

                String str_BeginDays = new SimpleDateFormat("dd").format(dBegin);
                String str_EndDays = new SimpleDateFormat("dd").format(dEnd);

                String str_Years = new SimpleDateFormat("yyyy").format(dBegin);

                String str_text = str_Years + "年" + str_BeginMouths + "月"
                        + str_BeginDays + "日" + " - " + str_EndMouths + "月" + str_EndDays + "日" + " ";

                textview_bottom.setText(str_text);

            }
            else if ("ja".equals(language)) {
                String str_BeginMouths = new SimpleDateFormat("M").format(dBegin);
                String str_EndMouths = new SimpleDateFormat("M").format(dEnd);

                String str_BeginDays = new SimpleDateFormat("d").format(dBegin);
                String str_EndDays = new SimpleDateFormat("d").format(dEnd);

                String str_Years = new SimpleDateFormat("yyyy").format(dBegin);

                String str_text = str_Years + "年" + str_BeginMouths + "月"
                        + str_BeginDays + "日" + " - " + str_EndMouths + "月" + str_EndDays + "日" + " ";

                textview_bottom.setText(str_text);

            } else {
                String str_BeginMouths = new SimpleDateFormat("MMMM").format(dBegin);
                String str_EndMouths = new SimpleDateFormat("MMMM").format(dEnd);

                String str_BeginDays = new SimpleDateFormat("dd").format(dBegin);
                String str_EndDays = new SimpleDateFormat("dd").format(dEnd);

                String str_Years = new SimpleDateFormat("yyyy").format(calendar
                        .getTime());

                String str_text = str_BeginDays + " " + str_BeginMouths + " - " + str_EndDays + " " + str_EndMouths + " " + str_Years;

                textview_bottom.setText(str_text);
            }

            firstDayOfWeek = dQueryFirstDate;
            return true;
        }

    }

    /**
     * nIndex is one-based: Monday, whose Calendar.DAY_OF_WEEK is 2, arrives as 1 and updates
     * mDatas entry 0. The value is added to what is already there, so several sleep spans ending
     * on the same day add up.
     */
    private void updatePerDayData(int nIndex, double nSleepValue) {

        // 提高容错性，防止数组越界
        if (mDatas == null) {
            return;
        }
        // Indexes above the list size are dropped without effect.
        if (nIndex > mDatas.size()) {
            return;
        } else {
            mDatas.get(nIndex - 1).dsleeps = (mDatas.get(nIndex - 1).dsleeps + nSleepValue);
            // 仅保留2位小数
            mDatas.get(nIndex - 1).dsleeps = Double.parseDouble(String.format(Locale.US, "%.2f", mDatas.get(nIndex - 1).dsleeps));
        }
    }

    /**
     * 从云端获取数据，并刷新视图
     */
    private void getSleepData() {
        // The dialog opens before the request and is closed by mHandler or the download broadcast.
        // The request is skipped while detached, and showProgressDialog makes the same check
        // itself.
        showProgressDialog();
        if (getActivity() != null) {
            getCloudSleepData(calendar);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // 注册睡眠数据下载结果的广播
        getActivity().registerReceiver(mRecData,
            DownloadSleepDataService.makeGattUpdateIntentFilter());
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        //注销广播接收器
        getActivity().unregisterReceiver(mRecData);
        super.onDestroy();
    }

    /**
     * Builds mDatas from the local sleep cache instead of the cloud, for the range from
     * firstDayOfWeek to CommonUtil.getLastDayOfWeek of it. It does not redraw anything;
     * initAllSleepView has to be called afterwards for the chart to change.
     */
    private void getDataFromLocal() {

        // 得到日期
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");// 设置日期格式
        Date dQueryFirstDate = firstDayOfWeek;

        Date dQueryLastDate = CommonUtil.getLastDayOfWeek(dQueryFirstDate);
        String str_WeekBegin = df.format(dQueryFirstDate);
        String str_WeekEnd = df.format(dQueryLastDate);
        Log.d(TAG, "get Week region is :" + str_WeekBegin + "--" + str_WeekEnd);


        // 读取本周的睡眠缓存数据
        int a[] = new int[1];
        List<SleepData> mSleepDataDayAllResult = (List<SleepData>) dbService.getSleepCacheDataList(str_WeekBegin, str_WeekEnd, a);
        if (a[0] == 2000) {
            // do nothing if not finish downloadding
            showProgressDialog();
        } else {
            Log.d(TAG, "return value: " + a[0]);
            mDatas = new ArrayList<AllSleepRecordData>();
            String[] weekString = {getActivity().getString(R.string.reminder_mon), getActivity().getString(R.string.reminder_tues),
                    getActivity().getString(R.string.reminder_wed), getActivity().getString(R.string.reminder_thu),
                    getActivity().getString(R.string.reminder_fri), getActivity().getString(R.string.reminder_sat),
                    getActivity().getString(R.string.reminder_sun)};

            //默认所有的天的睡眠为0
            for (int i = 0; i < 7; i++) {
                AllSleepRecordData mAllSleepRecordData = new AllSleepRecordData(0, weekString[i]);
                mDatas.add(mAllSleepRecordData);
            }

            List<HashMap<String, List<SleepTime>>> mlstDaysSleepTime = DataService.getOneDaySleepTimeListByDate2(mSleepDataDayAllResult);

            // 循环，得到每天的睡眠详细数据。
            if (mlstDaysSleepTime != null) {
                for (HashMap<String, List<SleepTime>> mDaySleepTime : mlstDaysSleepTime) {
                    if (mDaySleepTime.get("datetime") == null)
                    {
                        // do nothing
                    } else {
                        // The day is taken from the end time of the first span in the day's list
                        // and read in GMT, so the weekday follows the GMT calendar rather than the
                        // device time zone.
                        long lTimeStamp = (mDaySleepTime.get("datetime")).get(0).endTime;//取的日期
                        // Light and deep totals are each cut to whole units by /1000 before
                        // adding, then divided by 60; the /60f on the update turns that into the
                        // hours the chart shows. Example: 27,000,000 and 1,800,000 give 27,000 +
                        // 1,800 = 28,800, /60 = 480, and 480/60f = 8.0.
                        long totalSleep = (DataService.totalLightSleep(mDaySleepTime) / 1000
                                + DataService.totalDeepSleep(mDaySleepTime) / 1000) / 60;

                        Calendar mCalendar = Calendar.getInstance();
                        mCalendar.setTimeZone(TimeZone.getTimeZone("GMT"));
                        mCalendar.setTimeInMillis(lTimeStamp);
                        mCalendar.setFirstDayOfWeek(Calendar.MONDAY);
                        //更新每天的睡眠（小时数  DSleep）
                        updatePerDayData(mCalendar.get(Calendar.DAY_OF_WEEK) - 1, totalSleep / 60f);
                    }
                }
            } else {
                // A null result from DataService leaves the seven zero entries in mDatas.
                Log.d(TAG, "GetDayResult is Null");
                return;
            }
        }
    }

    /**
     * 从云端获取睡眠数据，并刷新视图函数
     */
    public void getCloudSleepData(Calendar calendar) {
        // The range sent is built from the firstDayOfWeek field; the calendar argument only feeds
        // str_WeekSelect.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");// 设置日期格式
        String str_WeekSelect = df.format(calendar.getTime());

        // The raw offset in milliseconds, without daylight saving, is added to both ends; at UTC+8
        // that adds 28,800,000 ms, so local midnight becomes 08:00 local in the value sent.
        int offset = TimeZone.getDefault().getRawOffset();
        // 得到日期
        Date dQueryFirstDate = firstDayOfWeek;
        Date dQueryLastDate = CommonUtil.getLastDayOfWeek(dQueryFirstDate);
        Calendar calendarStart = Calendar.getInstance();
        calendarStart.setTime(dQueryFirstDate);
        // getTimesMorning's result is treated as seconds: it is multiplied by 1000L, and the end
        // adds 86400, one day in seconds, so the range stops at the start of the day after the
        // week's last day.
        long timeStart = (TimesrUtils.getTimesMorning(calendarStart)) * 1000L;
        timeStart += offset;
        Log.d(TAG, ">>>>>>>>>>>>>转前开始时间:" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(TimesrUtils.getTimesMorning(calendarStart) * 1000L)));
        Log.d(TAG, ">>>>>>>>>>>>>转后开始时间:" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(timeStart)));
        Calendar calendarEnd = Calendar.getInstance();
        calendarEnd.setTime(dQueryLastDate);
        long timeEnd = (TimesrUtils.getTimesMorning(calendarEnd) + 86400) * 1000L;
        timeEnd += offset;
        Log.d(TAG, ">>>>>>>>>>>>>转前结束时间:" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date((TimesrUtils.getTimesMorning(calendarEnd) + 86400) * 1000L)));
        Log.d(TAG, ">>>>>>>>>>>>>转后结束时间:" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(timeEnd)));

        // A new CloudDataService is made for each request with mHandler, so replies come back to
        // handleMessage; setData runs before the request.
        cloudDataService = new CloudDataService(getActivity(), mHandler);
        //初始化一些内容
        cloudDataService.setData();
        cloudDataService.getCloudSleepTotalData(timeStart, timeEnd, "2");

        //返回结果
        respondBody = cloudDataService.respondBody;
        Log.d(TAG, ">>respondBody:" + respondBody);
    }

    //进度条显示
    public void showProgressDialog() {
        if (getActivity() != null) {
            String app_name = getString(R.string.app_name);
            String sync_data = getString(R.string.login_loading);
            // Any earlier dialog is dismissed before the reference is replaced, so repeated loads
            // do not stack dialogs.
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            mProgressDialog = DialogUtil.comProDialog(getActivity(), app_name, sync_data);
            if (getActivity() != null) {
                mProgressDialog.show();
            }
        }

    }

    /**
     * Produces seven Monday-to-Sunday entries only when result is "0"; for any other result, for
     * text lacking any of the three keys, or after a JSONException, mDatas ends up as an empty
     * list.
     */
    private void parseData(String str) {
        try {
            mDatas = new ArrayList<AllSleepRecordData>();
            // A quick substring test for the three keys runs before the JSON parser is used.
            if (str.indexOf("\"result\"") != -1 && str.indexOf("\"message\"") != -1 && str.indexOf("\"data\"") != -1) {
                JSONObject jsonObject = new JSONObject(str);
                //返回结果
                String result = jsonObject.getString("result");
                //返回数据
                mDatas.clear();
                if ("0".equals(result)) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    Log.d(TAG, ">>jsonArray Length:" + jsonArray.length());
                    Map<String, Double> map = new HashMap<String, Double>();
                    if (jsonArray != null && !"".equals(jsonArray) && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject outJson = jsonArray.getJSONObject(i);
                            // Each item's light and deep durations are summed and keyed by its
                            // lowercased weeks name; a repeated weekday overwrites the earlier
                            // one, and names other than the seven English day names are stored but
                            // never read.
                            double dDuration = (outJson.getDouble("lightDuration") + outJson.getDouble("deepDuration"));
                            //添加进入
                            map.put(outJson.getString("weeks").toLowerCase(), dDuration);
                        }
                    }
                    // Fills slots 0 to 6 with Monday to Sunday; a missing day gets 0, and the
                    // label stays empty while the fragment is detached.
                    for (int i = 0; i < 7; i++) {
                        String weeks = "";
                        if (i == 0) {
                            if (getActivity() != null) {
                                weeks = getActivity().getString(R.string.reminder_mon);
                            }
                            if (map.containsKey("monday")) {
                                AllSleepRecordData mAllSleepRecordData = new AllSleepRecordData(map.get("monday"), weeks);
                                mDatas.add(mAllSleepRecordData);
                            } else {
                                AllSleepRecordData mAllSleepRecordData = new AllSleepRecordData(0, weeks);
                                mDatas.add(mAllSleepRecordData);
                            }
                        }
                        if (i == 1) {
                            if (getActivity() != null) {
                                weeks = getActivity().getString(R.string.reminder_tues);
                            }
                            if (map.containsKey("tuesday")) {
                                AllSleepRecordData mAllSleepRecordData = new AllSleepRecordData(map.get("tuesday"), weeks);
                                mDatas.add(mAllSleepRecordData);
                            } else {
                                AllSleepRecordData mAllSleepRecordData = new AllSleepRecordData(0, weeks);
                                mDatas.add(mAllSleepRecordData);
                            }
                        }
                        if (i == 2) {
                            if (getActivity() != null) {
                                weeks = getActivity().getString(R.string.reminder_wed);
                            }
                            if (map.containsKey("wednesday")) {
                                AllSleepRecordData mAllSleepRecordData = new AllSleepRecordData(map.get("wednesday"), weeks);
                                mDatas.add(mAllSleepRecordData);
                            } else {
                                AllSleepRecordData mAllSleepRecordData = new AllSleepRecordData(0, weeks);
                                mDatas.add(mAllSleepRecordData);
                            }
                        }
                        if (i == 3) {
                            if (getActivity() != null) {
                                weeks = getActivity().getString(R.string.reminder_thu);
                            }
                            if (map.containsKey("thursday")) {
                                AllSleepRecordData mAllSleepRecordData = new AllSleepRecordData(map.get("thursday"), weeks);
                                mDatas.add(mAllSleepRecordData);
                            } else {
                                AllSleepRecordData mAllSleepRecordData = new AllSleepRecordData(0, weeks);
                                mDatas.add(mAllSleepRecordData);
                            }
                        }
                        if (i == 4) {
                            if (getActivity() != null) {
                                weeks = getActivity().getString(R.string.reminder_fri);
                            }
                            if (map.containsKey("friday")) {
                                AllSleepRecordData mAllSleepRecordData = new AllSleepRecordData(map.get("friday"), weeks);
                                mDatas.add(mAllSleepRecordData);
                            } else {
                                AllSleepRecordData mAllSleepRecordData = new AllSleepRecordData(0, weeks);
                                mDatas.add(mAllSleepRecordData);
                            }
                        }
                        if (i == 5) {
                            if (getActivity() != null) {
                                weeks = getActivity().getString(R.string.reminder_sat);
                            }
                            if (map.containsKey("saturday")) {
                                AllSleepRecordData mAllSleepRecordData = new AllSleepRecordData(map.get("saturday"), weeks);
                                mDatas.add(mAllSleepRecordData);
                            } else {
                                AllSleepRecordData mAllSleepRecordData = new AllSleepRecordData(0, weeks);
                                mDatas.add(mAllSleepRecordData);
                            }
                        }
                        if (i == 6) {
                            if (getActivity() != null) {
                                weeks = getActivity().getString(R.string.reminder_sun);
                            }
                            if (map.containsKey("sunday")) {
                                AllSleepRecordData mAllSleepRecordData = new AllSleepRecordData(map.get("sunday"), weeks);
                                mDatas.add(mAllSleepRecordData);
                            } else {
                                AllSleepRecordData mAllSleepRecordData = new AllSleepRecordData(0, weeks);
                                mDatas.add(mAllSleepRecordData);
                            }
                        }

                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Background loader: it replaces mAllSleepRecordDataList with what
     * dbService.getAllSleepRecordDataList returns for currentDaySleepsDay, 7 and firstDayOfWeek,
     * then advances currentDaySleepsDay by 7, so each run asks for the next block.
     */
    private class CommonThreadGetDBData extends Thread {
        public synchronized void run() {
            Log.d(TAG, ">>进入CommonThreadGetDBData：");
            mAllSleepRecordDataList.clear();
            mAllSleepRecordDataList.addAll(0, dbService.getAllSleepRecordDataList(currentDaySleepsDay, 7, firstDayOfWeek));
            Logger.i(TAG, "currentDaySleepsDay=" + currentDaySleepsDay + " mAllSleepRecordDataList=" + mAllSleepRecordDataList.size());
            currentDaySleepsDay += 7;

            /* 开始加载数据 */
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    showRealAndGoalData();
                    ArrayList<AllSleepRecordData> mList = new ArrayList<AllSleepRecordData>();
                    for (int i = 0; i < mAllSleepRecordDataList.size(); i++) {
                        mList.add(mAllSleepRecordDataList.get(i));
                    }
                    initAllSleepView(mList);

                    loadSleepFinish = true;
                    mAllSleepRecordDataList.clear();
                }
            });

        }
    }

    /**
     * Chart callback; clearing loadSleepFinish before the thread starts means further load calls
     * are ignored until the UI-thread step of CommonThreadGetDBData sets it back.
     */
    private class MySleepLoadCallBack implements AllSleepRecordView.LoadCallBack {

        @Override
        public void load() {
            if (loadSleepFinish) {
                Logger.i(TAG, "MySleepLoadCallBack-->");
                loadSleepFinish = false;
                CommonThreadGetDBData mCommonThreadGetDBData = new CommonThreadGetDBData();
                mCommonThreadGetDBData.start();
            }

        }
    }
}
