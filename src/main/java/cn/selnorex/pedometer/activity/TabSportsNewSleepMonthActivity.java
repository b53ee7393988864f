/*
 * Shows one calendar month of sleep totals as a bar chart, with the daily goal and unit labels
 * under it. onCreateView inflates and binds the layout once, and onResume resets the calendar to
 * the first day of the current month and calls getSleepData. getSleepData opens a progress dialog
 * and asks CloudDataService for that month's time range; the service reports back through
 * mHandler, whose success case parses the JSON into mDatas (one entry per day) and redraws the
 * chart. The arrow buttons, the date picker and the download broadcast move calendar,
 * firstDayOfMonth and days together and then fetch again. The day and week tabs and a downward
 * swipe restart MainActivity with a dateType code.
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

import cn.selnorex.pedometer.UI.AllMonthSleepRecordView;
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
 * A support-library Fragment; its host activity is restarted or finished by the tab and back
 * handlers below.
 */
public class TabSportsNewSleepMonthActivity extends Fragment {
    private static final String TAG = "TabSportsNewSleepMonthActivity";
    /**
     * Cached after the first inflate, so later onCreateView calls return the same view without
     * binding the fields or listeners again.
     */
    private View rootView;

    /**
     * Turns design heights such as 360 or 390 into pixel values for this screen through
     * computeHeightScale.
     */
    private UIHelper uiHelper;

    private TextView title;
    private ImageButton btn_left;
    private ImageButton btn_right_share;

    private ImageButton imagebutton_sub;
    private ImageButton imagebutton_add;

    private LinearLayout common_layout;

    //通用：一周或者一月时，将日中的内容隐藏 layout
    private RelativeLayout common_day_layout;

    //第一行数据
    private TextView common_day_tv_left01;
    private TextView common_day_tv_left02;
    private TextView common_day_tv_right01;
    private TextView common_day_tv_right02;

    //周或者月底下的布局
    private RelativeLayout common_weekAndMonth_layout;
    private TextView common_weekAndMonth_tv_center01;
    private TextView common_weekAndMonth_tv_center02;
    private TextView common_weekAndMonth_tv_center03;

    private LinearLayout common_show_layout;

    private ImageView common_show_split01;
    private ImageView common_show_split02;

    private ImageView common_preAndNext_up;
    private ImageView common_preAndNext_up_down;
    private ImageView common_preAndNext_down;

    private LinearLayout layout_top_title;
    private TextView tv_day;
    private TextView tv_week;
    private TextView tv_months;

    private TextView textview_top;
    private TextView textview_bottom;


    private SportsEveryDate mSportsEveryDate;
    private SimpleDateFormat df1;
    private SimpleDateFormat df2;
    private SimpleDateFormat df3;

    /**
     * The month currently shown, kept on day 1 by onResume, showMonthCalendar and showMonthData.
     * It is null until onResume runs, so getSleepData must not be called before that.
     */
    private Calendar calendar;
    /**
     * Start of the shown month; getCloudSleepData builds the request range from this field and
     * days rather than from calendar.
     */
    private Date firstDayOfMonth;
    /**
     * Number of days in the shown month, 28 until a month is computed; it sets how many bars
     * parseData creates and the last date of the request range.
     */
    private int days = 28;//初始化一个月份的天数

    private DBService dbService;

    /**
     * Static screen density written in init; multiplies dp amounts, e.g. the 40 dp chart inset and
     * 5 dp bar gap, into pixels.
     */
    public static float scale = 1f; //屏幕密度


    private float x1; //触摸开始滑动处
    private float x2; //触摸离开滑动处
    private float y1;
    private float y2;

    private int screenWidth;
    private int screenHeight;


    ///////////////图表统计图//////////////
    private List<AllSleepRecordData> mDatas;
    /**
     * Filled by CommonThreadGetDBData on a worker thread and copied and emptied on the UI thread.
     */
    private List<AllSleepRecordData> mAllMonthSleepRecordDataList = new LinkedList<>();
    /**
     * Day offset passed to the database query; each CommonThreadGetDBData run advances it by 7.
     */
    private int currentDaySleepsDay = 0;

    private DBService2 dbService2;

    private Map<String, List<SleepTime>> mMapOneDaySleepTime;
    /**
     * Daily sleep goal in hours: 8 unless the stored setting is greater than 0.
     */
    private int targetSleep;

    /**
     * View-mode code sent to MainActivity as "dateType": "4401" day, "4402" week, "4403" month
     * (set in init).
     */
    private String commonShowType = "";


    //云服务器网络接口
    private ProgressDialog mProgressDialog = null;
    /**
     * Copy of the service's response text; mHandler's success case reads it again before parsing.
     */
    public String respondBody = "";//网络请求返回的结果
    /**
     * Replaced on every getCloudSleepData call, so mHandler's success case reads the body of the
     * most recent request.
     */
    private CloudDataService cloudDataService;

    // 选择日期后显示所选月份
    private View.OnClickListener dateClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.textview_top) {
                Calendar current = Calendar.getInstance();
                current.setTime(calendar.getTime());
                new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {
                        // Ignores callbacks that arrive while the picker is no longer on screen,
                        // so one selection loads data at most once.
                        if (!picker.isShown()) {
                            return;
                        }
                        // The picker month is zero-based, hence month + 1; month 0 and day 5 give
                        // the "01" and "05" parts of the yyyyMMdd text.
                        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
                        format.setTimeZone(TimeZone.getDefault());
                        Date date = null;
                        try {
                            date = format.parse(year + String.format("%02d", month + 1)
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
                        // showMonthData moves calendar to the picked month, and only after that
                        // does getSleepData fetch the data for it.
                        showMonthData(date);
                        getSleepData();
                    }
                }, current.get(Calendar.YEAR), current.get(Calendar.MONTH), current.get(Calendar.DAY_OF_MONTH)).show();
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate and binding run once per fragment instance; later calls reuse rootView.
        if (rootView == null) {
            // 加载sports_day这个布局
            // false
            // 作用:是否把加载进来的布局附在父布局上(containner即为父布局)
            rootView = inflater.inflate(R.layout.sports_view_new_step_day, container,
                    false);
            // uiHelper must exist before findView, which uses computeHeightScale to size the
            // divider and chart container.
            uiHelper = new UIHelper(getActivity());
            // findView fills the view fields that init and setListeners then use, so this order is
            // required.
            findView();
            init();
            setListeners();
        }
        return rootView;
    }


    private void findView() {
        title = (TextView) rootView.findViewById(org.litepal.R.id.title);
        btn_left = (ImageButton) rootView.findViewById(R.id.btn_left);
        btn_right_share = (ImageButton) rootView.findViewById(R.id.btn_right_share);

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

        ///////////////////周/////////////////
        common_weekAndMonth_layout = (RelativeLayout) rootView.findViewById(R.id.common_weekAndMonth_layout);
        common_weekAndMonth_tv_center01 = (TextView) rootView.findViewById(R.id.common_weekAndMonth_tv_center01);
        common_weekAndMonth_tv_center02 = (TextView) rootView.findViewById(R.id.common_weekAndMonth_tv_center02);
        common_weekAndMonth_tv_center03 = (TextView) rootView.findViewById(R.id.common_weekAndMonth_tv_center03);
        // Checked once against the text present at bind time; labels of 15 or more characters are
        // drawn at 15 sp.
        if (common_weekAndMonth_tv_center01.getText().length() >= 15) {
            common_weekAndMonth_tv_center01.setTextSize(15);
        }


        ////////////////////////图表视图/////////////////
        common_show_layout = (LinearLayout) rootView.findViewById(R.id.common_show_layout);
        common_show_split01 = (ImageView) rootView.findViewById(R.id.common_show_split01);
        common_show_split02 = (ImageView) rootView.findViewById(R.id.common_show_split02);

        common_preAndNext_up = (ImageView) rootView.findViewById(R.id.common_preAndNext_up);
        common_preAndNext_up_down = (ImageView) rootView.findViewById(R.id.common_preAndNext_up_down);
        common_preAndNext_down = (ImageView) rootView.findViewById(R.id.common_preAndNext_down);

        // Places the lower divider 360 scaled units down, the same value the chart passes to
        // setMarginTop, so the divider lines up with the chart's baseline area.
        RelativeLayout.LayoutParams common_show_split02_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        common_show_split02_params.setMargins(0, uiHelper.computeHeightScale(360), 0, 0);
        common_show_split02.setLayoutParams(common_show_split02_params);

        // Edits the container's existing params in place; the cast assumes its parent is a
        // FrameLayout and throws ClassCastException otherwise.
        FrameLayout.LayoutParams common_show_layout_params = (FrameLayout.LayoutParams) common_show_layout.getLayoutParams();
        // Container height is 390 scaled units with 15-unit side margins, and the chart itself is
        // sized to 380.
        common_show_layout.getLayoutParams().height = uiHelper.computeHeightScale(390);
        common_show_layout_params.setMargins(uiHelper.computeHeightScale(15), 0, uiHelper.computeHeightScale(15), 0);

    }

    /**
     * Moves calendar to day 1 of the given date's month. If that day lies after now it shows a
     * toast, steps calendar back one month and returns false; otherwise it updates the label,
     * firstDayOfMonth and days and returns true.
     */
    public boolean showMonthData(Date preMonth) {
        Date preMonthDate = preMonth;
        calendar.setTime(preMonthDate);
        calendar.set(Calendar.DAY_OF_MONTH, 1); //日期置于当月的第一天

        if (calendar.getTime().getTime() > (new Date()).getTime()) {
            Toast.makeText(getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.add(Calendar.MONTH, -1);
            return false;
        }

        textview_top.setText(getString(R.string.months));

        //根据系统语言格式化月份
        String language = getResources().getConfiguration().locale.getLanguage();
        Log.d(TAG, "--------language:" + language);
        if ("en".equals(language)) {
            String montheText = new SimpleDateFormat("MMM", Locale.ENGLISH).format(calendar.getTime());
            String yearText = new SimpleDateFormat("yyyy").format(calendar.getTime());
            textview_bottom.setText(montheText + " " + yearText);
        } else if ("zh".equals(language)) {
            String montheText = new SimpleDateFormat("MM").format(calendar.getTime());
            String yearText = new SimpleDateFormat("yyyy").format(calendar.getTime());
            int days = calendar.getActualMaximum(Calendar.DATE);
            textview_bottom.setText(yearText + "年" + montheText + "月 ");
        } else {
            String montheText = new SimpleDateFormat("MMM").format(calendar.getTime());
            String yearText = new SimpleDateFormat("yyyy").format(calendar.getTime());
            textview_bottom.setText(montheText + " " + yearText);
        }

        // firstDayOfMonth and days are refreshed here because the next getCloudSleepData reads
        // them to build the range.
        firstDayOfMonth = calendar.getTime();
        days = calendar.getActualMaximum(Calendar.DATE);
        Log.d(TAG, ">>>>>>>>>>>>>>>>days:" + days);

        return true;


    }

    /**
     * Sets the fragment to month mode: hides the day panel, the top divider and the previous/next
     * arrows, and marks the months tab.
     */
    private void init() {
        title.setVisibility(View.GONE);
        layout_top_title.setVisibility(View.VISIBLE);
        tv_months.setBackgroundResource(R.drawable.top_months_off_pressed);

        textview_top.setVisibility(View.GONE);
        // "4403" is the month code the swipe listener checks before switching to the week view.
        commonShowType = "4403";

        //获取手机分辨率
        DisplayMetrics metrics = new DisplayMetrics();
        metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        Log.d(TAG, ">>width:" + screenWidth + "|height:" + screenHeight);


        //获取density作为本手机的density
        scale = metrics.density;

        common_show_split01.setVisibility(View.GONE);//隐藏上面的分割线
        common_show_split02.setVisibility(View.VISIBLE);//显示下面的分割线
        common_day_layout.setVisibility(View.GONE);
        common_weekAndMonth_layout.setVisibility(View.VISIBLE);

        common_preAndNext_up_down.setVisibility(View.GONE);//隐藏上下一个
        common_preAndNext_up.setVisibility(View.GONE);
        common_preAndNext_down.setVisibility(View.GONE);


        //数据
        mSportsEveryDate = new SportsEveryDate();

        // Both database helpers are built from the activity here, so init must run after the
        // fragment is attached.
        dbService = new DBService(getActivity());
        dbService2 = new DBService2(getActivity());


    }

    /**
     * All buttons share clickLister, which switches on the view id; the months tab gets no
     * listener because it is the current view.
     */
    public void setListeners() {
        btn_left.setOnClickListener(clickLister);
        imagebutton_sub.setOnClickListener(clickLister);
        imagebutton_add.setOnClickListener(clickLister);
        btn_right_share.setOnClickListener(clickLister);

        //添加从月跳转到天、周的点击事件
        tv_day.setOnClickListener(clickLister);
        tv_week.setOnClickListener(clickLister);
    }

    View.OnClickListener clickLister = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.btn_left: {
                // Restarts MainActivity with an empty dateType and finishes the current host
                // activity.
                Intent intent = new Intent(getActivity(), MainActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("dateType", "");
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
                getActivity().finish();
                break;
            }
            case R.id.btn_right_share: {
                CommonUtil.showShareView(getActivity());
                break;
            }
            // Stepping back is never refused, so the fetch follows directly.
            case R.id.imagebutton_sub: {
                showMonthCalendar(-1);
                getSleepData();
                break;
            }
            case R.id.imagebutton_add: {
                // showMonthCalendar returns false when the next month has not started yet; it has
                // already restored calendar, so no fetch is made.
                if (!showMonthCalendar(1)) {
                    break;
                }
                getSleepData();
                break;
            }
            /////////天////////
            case R.id.tv_day: {
                // "4401" asks MainActivity to open the day view.
                commonShowType = "4401";
                Log.d(TAG, ">>从周下滑到天：" + commonShowType);
                Intent intent = new Intent(getActivity(), MainActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("dateType", commonShowType);
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
                getActivity().finish();

                //从上往下
                getActivity().overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);

                break;
            }

            /////周//////////////////
            case R.id.tv_week: {
                //从月跳到周
                commonShowType = "4402";
                Log.d(TAG, ">>从月下滑到周：" + commonShowType);
                Intent intent = new Intent(getActivity(), MainActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("dateType", commonShowType);
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
                getActivity().finish();

                //从上往下
                getActivity().overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
                break;
            }
            default:
                break;
            }
        }
    };


    /**
     * 获取屏幕点击事件
     */
    private MainActivity.MyTouchListener mTouchListener = new MainActivity.MyTouchListener() {

        @Override
        public void onTouchEvent(MotionEvent event) {
            event.getAction();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                //记录左右滑动
                x1 = event.getX();

                //记录上下滑动
                y1 = event.getY();
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                //记录左右滑动
                x2 = event.getX();

                //记录上下滑动
                y2 = event.getY();
                Log.d(TAG, ">>>>y1:" + y1 + "|" + "y2:" + y2);

                if (y1 - y2 > 200) {
                    //什么也不做
                } else if (y2 - y1 > 200) {
                    //从月下滑到周：将calendar设置为当前的时间
                    calendar.setTime(new Date());
                    // Only month mode changes the code to "4402" and restarts MainActivity.
                    if ("4403".equals(commonShowType)) {
                        commonShowType = "4402";
                        Log.d(TAG, ">>从周下滑到天的详细：" + commonShowType);
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("dateType", commonShowType);
                        intent.putExtras(bundle);
                        getActivity().startActivity(intent);
                        getActivity().finish();

                        //从上往下
                        getActivity().overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
                    }
                }
            }

        }
    };


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onResume() {
        Logger.w(TAG, "onResume()-->");

        // The stored value is cast to Integer, so a value of another type would throw
        // ClassCastException; zero or negative keeps the default of 8.
        targetSleep = 8;
        Object target = ConfigHelper.getSharePref(getActivity(), "setting", "total_target_sleep_key", 2);
        int target_sleep = (Integer) target;
        if (target_sleep > 0) {
            targetSleep = target_sleep;
        }

        title.setText(R.string.sports_title);
        textview_top.setText(getString(R.string.months));

        // Each resume returns to the current month, dropping any month reached with the arrows or
        // picker.
        calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // days and firstDayOfMonth are set here, before getSleepData, because the request range is
        // built from them.
        days = calendar.getActualMaximum(Calendar.DATE);
        firstDayOfMonth = calendar.getTime();

        //根据系统语言格式化月份
        String language = getResources().getConfiguration().locale.getLanguage();
        Log.d(TAG, "--------language:" + language);
        if ("en".equals(language)) {
            String montheText = new SimpleDateFormat("MMM", Locale.ENGLISH).format(calendar.getTime());
            String yearText = new SimpleDateFormat("yyyy").format(calendar.getTime());
            textview_bottom.setText(montheText + " " + yearText);
        } else if ("zh".equals(language)) {
            String montheText = new SimpleDateFormat("MM").format(calendar.getTime());
            String yearText = new SimpleDateFormat("yyyy").format(calendar.getTime());
            textview_bottom.setText(yearText + "年" + montheText + "月 ");
        } else if ("ja".equals(language)) {
            String montheText = new SimpleDateFormat("M").format(calendar.getTime());
            String yearText = new SimpleDateFormat("yyyy").format(calendar.getTime());
            int days = calendar.getActualMaximum(Calendar.DATE);
            textview_bottom.setText(yearText + "年" + montheText + "月 ");
        } else {
            String montheText = new SimpleDateFormat("MMM").format(calendar.getTime());
            String yearText = new SimpleDateFormat("yyyy").format(calendar.getTime());
            textview_bottom.setText(montheText + " " + yearText);
        }

        // 加载睡眠数据
        getSleepData();
        super.onResume();
    }

    /**
     * The dialog is opened first, and mHandler or mRecData dismiss it when a result arrives.
     */
    private void getSleepData() {
        showProgressDialog();
        if (getActivity() != null) {
            //获得云端数据
            getCloudSleepData(calendar);
        }

    }


    @Override
    public void onPause() {
        Logger.w(TAG, "onPause()-->");
        super.onPause();
    }

    private void initAllMonthSleepView(List<AllSleepRecordData> recordDatas) {
        // Removes the previous chart so each call leaves exactly one chart in the container.
        common_show_layout.removeAllViews();
        AllMonthSleepRecordView allMonthSleepRecordView = new AllMonthSleepRecordView(rootView.getContext());

        //设置高度和宽度
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams((int) (screenWidth - scale * 40), uiHelper.computeHeightScale(380));
        allMonthSleepRecordView.setLayoutParams(layoutParams);

        allMonthSleepRecordView.setContentSize((int) (screenWidth - scale * 40), uiHelper.computeHeightScale(380));
        allMonthSleepRecordView.setMarginTop(uiHelper.computeHeightScale(360));//距离顶部高度
        // Bar gap of 5 dp, e.g. 15 px at density 3.
        allMonthSleepRecordView.setSpace((int) (scale * 5)); //两个柱子之间的空间
        allMonthSleepRecordView.setData(recordDatas);
        // Passes the goal in hours so the chart can draw it alongside the bars.
        allMonthSleepRecordView.setStandard(targetSleep);
        common_show_layout.addView(allMonthSleepRecordView);
        allMonthSleepRecordView = null;

    }


    /**
     * 显示月份并且数据根据时间变化
     *
     * @param flag 月份偏移量，-1:上一个月 1:下一个月
     */
    public boolean showMonthCalendar(int flag) {
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, flag);
        if (calendar.getTime().getTime() > (new Date()).getTime()) {
            Toast.makeText(getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.add(Calendar.MONTH, -1);
            return false;
        }
        textview_top.setText(getString(R.string.months));

        //根据系统语言格式化月份
        String language = getResources().getConfiguration().locale.getLanguage();
        Log.d(TAG, "--------language:" + language);
        if ("en".equals(language)) {
            String montheText = new SimpleDateFormat("MMM", Locale.ENGLISH).format(calendar.getTime());
            String yearText = new SimpleDateFormat("yyyy").format(calendar.getTime());
            textview_bottom.setText(montheText + " " + yearText);
        } else if ("zh".equals(language)) {
            String montheText = new SimpleDateFormat("MM").format(calendar.getTime());
            String yearText = new SimpleDateFormat("yyyy").format(calendar.getTime());
            int days = calendar.getActualMaximum(Calendar.DATE);
            textview_bottom.setText(yearText + "年" + montheText + "月 ");
        } else if ("ja".equals(language)) {
            String montheText = new SimpleDateFormat("M").format(calendar.getTime());
            String yearText = new SimpleDateFormat("yyyy").format(calendar.getTime());
            int days = calendar.getActualMaximum(Calendar.DATE);
            textview_bottom.setText(yearText + "年" + montheText + "月 ");
        } else {
            String montheText = new SimpleDateFormat("MMM").format(calendar.getTime());
            String yearText = new SimpleDateFormat("yyyy").format(calendar.getTime());
            textview_bottom.setText(montheText + " " + yearText);
        }

        // These two fields must follow calendar, since getCloudSleepData and parseData read them
        // rather than calendar.
        firstDayOfMonth = calendar.getTime();

        days = calendar.getActualMaximum(Calendar.DATE);
        Log.d(TAG, ">>>>>>>>>>>>>>>>days:" + days);

        return true;
    }

    /**
     * 获取云端数据
     *
     * @param calendar：当前选中时间
     */
    public void getCloudSleepData(Calendar calendar) {
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
        String currentDate = sd.format(calendar.getTime());

        //选中时区差
        int offsetSelect = TimeZone.getDefault().getRawOffset();

        ////////////获取该月的头天和最后一天，拼接成要上传的time///////////
        String currentDate01 = new SimpleDateFormat("yyyy-MM").format(firstDayOfMonth);//格式化成yyyy-mm
        Date time = firstDayOfMonth;
        Date lastDate = null;
        try {
            lastDate = sd.parse(currentDate01 + "-" + days);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar start = Calendar.getInstance();
        start.setTime(time);
        //获得该月的头天0点的时间戳
        long startTime = TimesrUtils.getTimesMorning(start) * 1000l + offsetSelect;//时间戳转换成毫秒  获取的还是GMT时间戳 要转成本地时间戳须得加上时区差

        Calendar end = Calendar.getInstance();
        end.setTime(lastDate);
        //获得该月的最后一天结束时的时间戳
        long endTime = (TimesrUtils.getTimesMorning(end) + 86400) * 1000l + offsetSelect;//时间戳转换成毫秒  获取的还是GMT时间戳 要转成本地时间戳须得加上时区差

        // The service reports through mHandler, whose what codes decide whether the dialog closes
        // with or without new data.
        cloudDataService = new CloudDataService(getActivity(), mHandler);
        cloudDataService.setData();
        cloudDataService.getCloudSleepTotalData(startTime, endTime, "1");
        // Read straight after the request; mHandler's success case reads the field again before
        // parsing.
        respondBody = cloudDataService.respondBody;
        Log.d(TAG, ">>respondBody:" + respondBody);

    }

    ///////////申请广播接收//////////////////


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // Paired with the unregisterReceiver call in onDestroy; without this the download
        // broadcasts never reach mRecData.
        getActivity().registerReceiver(mRecData, DownloadSleepDataService.makeGattUpdateIntentFilter());

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(mRecData);
        super.onDestroy();
    }

    /**
     * 接收睡眠数据下载结果的广播
     */
    private final BroadcastReceiver mRecData = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Logger.i(TAG, "BroadcastReceiver.action=" + action);
            if ("cn.selnorex_l28t_augustfit.pedometer.service.DOWNLOADSLEEP_DATA_OK".equals(action)) {
                if (mProgressDialog != null && getActivity() != null) {
                    mProgressDialog.dismiss();
                }
                getSleepData();
            } else if ("cn.selnorex_l28t_augustfit.pedometer.service.DOWNLOADSLEEP_DATA_FAIL".equals(action)) {
                if (mProgressDialog != null && getActivity() != null) {
                    mProgressDialog.dismiss();
                }
                Toast.makeText(getActivity(), R.string.download_sportdata_fail, Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * day is 1-based; values above the list size, or a null list, are ignored. The sum is rounded
     * to two places using Locale.US so the decimal point parses back, e.g. 7.456 becomes 7.46.
     */
    private void updatePerDayData(int day, double realData) {
        if (null == mDatas || day > mDatas.size()) {
            return;
        }
        mDatas.get(day - 1).dsleeps += realData;
        mDatas.get(day - 1).dsleeps = Double.parseDouble(String.format(Locale.US, "%.2f", mDatas.get(day - 1).dsleeps));
    }

    /**
     * Builds mDatas from the local cache instead of the cloud: one zero entry per day labelled 1
     * to days, then each day's deep plus light sleep added in hours.
     */
    private void getDataFromLocal() {
        // 读取本地
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
        Calendar now = Calendar.getInstance();
        now.setTime(calendar.getTime());

        // 获取当月的第一天和最后一天
        now.set(Calendar.DAY_OF_MONTH, 1);
        String startDate = fmt.format(now.getTime());

        now.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DATE));
        String endDate = fmt.format(now.getTime());

        Log.d(TAG, "get month region is :" + startDate + "--" + endDate);

        int[] returnValue = new int[1];
        List<SleepData> sleepDatas = dbService.getSleepCacheDataList(startDate, endDate, returnValue);
        // A status of 2000 from the query means reading failed; the method shows the dialog and
        // returns before mDatas is rebuilt.
        if (returnValue[0] == 2000) {
            // 获取数据错误
            showProgressDialog();
            return;
        }


        Log.d(TAG, "return value: " + returnValue[0]);

        mDatas = new ArrayList<>();
        for (int day = 0; day < days; day++) {
            AllSleepRecordData data = new AllSleepRecordData(0, String.valueOf(day + 1));
            mDatas.add(data);
        }

        //填充正确数据
        List<HashMap<String, List<SleepTime>>> GetDayResult = DataService.getOneDaySleepTimeListByDate2(sleepDatas);
        if (GetDayResult == null) {
            Log.d(TAG, "GetDayResult is Null");
            return;
        }

        for (HashMap<String, List<SleepTime>> mMap : GetDayResult) {
            if (mMap.get("datetime") == null) {
                continue;
            }
            // 获取当前时间戳
            String currentTime = mMap.get("datetime").get(0).endTime + "";
            long deepTime = DataService.totalDeepSleep(mMap);
            long lightTime = DataService.totalLightSleep(mMap);
            // Durations are in milliseconds: deep 3,600,000 plus light 7,200,000 gives 10,800 s,
            // then 180 minutes, passed on below as 3.0 hours.
            long allTime = deepTime / 1000;
            allTime += lightTime / 1000;
            allTime = allTime / 60;

            Calendar calendar = Calendar.getInstance();
            // The record's end time is read in GMT, so the day of month is the GMT date, not the
            // local one.
            calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
            calendar.setTimeInMillis(Long.parseLong(currentTime));
            int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

            updatePerDayData(currentDay, allTime / 60.0f);
        }
    }


    /**
     * 显示加载进度框
     */
    public void showProgressDialog() {
        // Each call dismisses any earlier dialog, then creates a new one and replaces
        // mProgressDialog. Later dismiss calls reach only the most recent one.
        if (getActivity() != null) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            String loadingText = getString(org.litepal.R.string.app_name);
            String waitingText = getString(R.string.login_loading);
            mProgressDialog = DialogUtil.comProDialog(getActivity(), loadingText, waitingText);
            if (getActivity() != null) {
                mProgressDialog.show();
            }
        }
    }

    /**
     * Worker thread that loads a block of month records from the database, then posts to the UI
     * thread to show the goal labels and redraw the chart.
     */
    private class CommonThreadGetDBData extends Thread {
        @Override
        public synchronized void run() {
            Log.d(TAG, ">>进入CommonThreadGetDBData：");
            mAllMonthSleepRecordDataList.clear();
            mAllMonthSleepRecordDataList.addAll(0, dbService.getAllMonthSleepRecordDataList(currentDaySleepsDay, days, firstDayOfMonth));
            Logger.i(TAG, "currentDaySleepsDay=" + currentDaySleepsDay + " mAllMonthSleepRecordDataList=" + mAllMonthSleepRecordDataList.size());
            // Advances the offset by 7 so the next run queries the following block.
            currentDaySleepsDay = currentDaySleepsDay + 7;


            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showRealAndGoalData();
                    // The chart receives a separate copy because the shared list is cleared right
                    // after.
                    List<AllSleepRecordData> tempAllMonthSleepRecordDataList = new ArrayList<AllSleepRecordData>();
                    for (int i = 0; i < mAllMonthSleepRecordDataList.size(); i++) {
                        tempAllMonthSleepRecordDataList.add(mAllMonthSleepRecordDataList.get(i));
                    }

                    initAllMonthSleepView(tempAllMonthSleepRecordDataList);
                    tempAllMonthSleepRecordDataList = null;

                    // Lowered again here, so MyMonthSleepLoadCallBack starts another load only
                    // once the flag is raised again.
                    loadMonthSleepFinish = false;
                    mAllMonthSleepRecordDataList.clear();
                }
            });


        }
    }

    /**
     * Chart callback that starts a database load only when loadMonthSleepFinish is true, lowering
     * it first so repeated callbacks start at most one thread.
     */
    private class MyMonthSleepLoadCallBack implements AllMonthSleepRecordView.LoadCallBack {

        @Override
        public void load() {
            if (loadMonthSleepFinish) {
                Logger.i(TAG, "MyMonthSleepLoadCallBack-->");
                loadMonthSleepFinish = false;
                new CommonThreadGetDBData().start();
            }

        }
    }

    /**
     * Gate shared by the chart callback and the worker's UI step.
     */
    public boolean loadMonthSleepFinish;


    /**
     * Shows the week/month summary panel with the goal in purple and the unit text in grey, and
     * makes the chart container visible.
     */
    public void showRealAndGoalData() {
        common_day_layout.setVisibility(View.GONE);
        common_weekAndMonth_layout.setVisibility(View.VISIBLE);

        //目标--固定
        common_weekAndMonth_tv_center02.setText(targetSleep + "");
        common_weekAndMonth_tv_center02.setTextColor(Color.parseColor("#7661AA"));


        // getString needs the fragment to be attached, hence the check before setting the unit
        // text.
        if (getActivity() != null) {
            common_weekAndMonth_tv_center03.setText(getString(R.string.sleeps_hint_hours) + " " + getString(R.string.bar_title_sleep));//睡眠小时
        }

        common_weekAndMonth_tv_center03.setTextColor(Color.parseColor("#A8A8A8"));
        common_show_layout.setVisibility(View.VISIBLE);
    }


    /*接收到解析出来的服务器数据*/
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case -4: {
                Log.d(TAG, (String) msg.obj);
                if (mProgressDialog != null && getActivity() != null) {
                    mProgressDialog.dismiss();
                }
                break;
            }
            case -3: {
                Log.d(TAG, (String) msg.obj);
                if (mProgressDialog != null && getActivity() != null) {
                    mProgressDialog.dismiss();
                }
                break;
            }
            case -2: {
                Log.d(TAG, (String) msg.obj);
                if (mProgressDialog != null && getActivity() != null) {
                    mProgressDialog.dismiss();
                }
                break;
            }
            case -1: {
                Log.d(TAG, (String) msg.obj);
                if (mProgressDialog != null && getActivity() != null) {
                    mProgressDialog.dismiss();
                }
                break;
            }
            case 0: {
                // 获取数据成功
                Log.d(TAG, (String) msg.obj);
                respondBody = cloudDataService.respondBody;
                Log.d(TAG, ">>结果：" + respondBody);
                // Parsing must come first, because initAllMonthSleepView draws whatever mDatas
                // holds after it.
                parseData(respondBody);
                showRealAndGoalData();
                initAllMonthSleepView(mDatas);
                if (mProgressDialog != null && getActivity() != null) {
                    mProgressDialog.dismiss();
                }
                break;
            }
            case 1: {
                Log.d(TAG, (String) msg.obj);
                if (mProgressDialog != null && getActivity() != null) {
                    mProgressDialog.dismiss();
                }
                break;
            }
            case 2: {
                Log.d(TAG, (String) msg.obj);
                if (mProgressDialog != null && getActivity() != null) {
                    mProgressDialog.dismiss();
                }
                break;
            }
            case 3: {
                Log.d(TAG, (String) msg.obj);
                if (mProgressDialog != null && getActivity() != null) {
                    mProgressDialog.dismiss();
                }
                break;
            }
            case 4: {
                Log.d(TAG, (String) msg.obj);
                if (mProgressDialog != null && getActivity() != null) {
                    mProgressDialog.dismiss();
                }
                break;
            }
            default:
                break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 解析返回的JSON格式数据
     */
    private void parseData(String respondBody) {
        try {
            mDatas = new ArrayList<>();
            // The substring checks run before JSON parsing, so a body without all three keys never
            // reaches the JSONObject constructor.
            if (respondBody.indexOf("\"result\"") != -1 && respondBody.indexOf("\"message\"") != -1 && respondBody.indexOf("\"data\"") != -1) {
                JSONObject jsonObject = new JSONObject(respondBody);
                String result = jsonObject.getString("result");

                mDatas.clear();
                if ("0".equals(result)) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    Log.d(TAG, ">>jsonArray Length:" + jsonArray.length());
                    JSONObject j01 = null;
                    Map<String, Double> mMap = new HashMap<>();
                    if (jsonArray != null && !"".equals(jsonArray) && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            j01 = jsonArray.getJSONObject(i);
                            // A day's total is light plus deep duration, in whatever unit the
                            // server sends.
                            double sleep = j01.getDouble("lightDuration") + j01.getDouble("deepDuration");
                            // The key is the text of "days" from index 6 on, so an eight-character
                            // yyyyMMdd value yields its two-digit day; a later entry for the same
                            // day replaces the earlier one.
                            mMap.put(j01.getString("days").substring(6), sleep);
                        }
                    }

                    // Produces exactly days entries in order, using zero for days missing from the
                    // response.
                    for (int i = 1; i <= days; i++) {
                        String dayNumberStr = "";
                        // Only days 1, 7, 13, 19, 25 and 30 get an axis label; all others get an
                        // empty string.
                        if (i == 1 || i == 7 || i == 13 || i == 19 || i == 25 || i == 30) {
                            dayNumberStr = i + "";
                        }
                        //数字统一成两位数
                        String dayStr = "";
                        // Pads the day to two digits, e.g. 5 becomes "05", to match the keys cut
                        // from "days".
                        if (i < 10) {
                            dayStr = "0" + i;
                        } else {
                            dayStr = i + "";
                        }
                        if (mMap.containsKey(dayStr)) {
                            AllSleepRecordData data = new AllSleepRecordData(mMap.get(dayStr), dayNumberStr);
                            Log.d(TAG, ">>month" + i + ":" + mMap.get(dayStr));
                            mDatas.add(data);
                        } else {
                            AllSleepRecordData data = new AllSleepRecordData(0, dayNumberStr);
                            mDatas.add(data);
                        }
                    }
                }
            }

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }


}
