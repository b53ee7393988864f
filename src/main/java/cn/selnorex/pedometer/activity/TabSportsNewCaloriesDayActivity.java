/*
 * Shows one day of calorie data as 24 hourly bars, a day total and that total as a percentage of
 * the calorie goal. onCreateView builds the view once; onResume loads the goals, takes the day
 * from GlobalApp or the clock, relabels it through showDayCalendar and starts a cloud request. The
 * reply reaches mHandler, where parseData fills current24HCalories and dayEner before the text and
 * chart are redrawn. The calendar field is the shared state: each accepted day change is copied
 * into GlobalApp, and the week, month and back actions restart MainActivity with a dateType extra
 * and finish the host activity.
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

import cn.selnorex.pedometer.UI.CaloriesRecordDayView;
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

// tab 运动日界面
public class TabSportsNewCaloriesDayActivity extends Fragment {
    /**
     * Tag passed to every Log and Logger call in this fragment.
     */
    private static final String TAG = "TabSportsNewCaloriesDayActivity";
    /**
     * Inflated once: onCreateView runs findView, init and setListeners only while this is null, so
     * a later onCreateView returns the same view with its listeners and current chart still in
     * place.
     */
    private View rootView;// 缓存Fragment view
    private TextView title;
    private ImageButton btn_left;
    /**
     * Shown by init in place of the plain title; it carries the day, week and month tabs.
     */
    private LinearLayout layout_top_title;//日周月切换
    private TextView tv_day;//Day
    private TextView tv_week;//Week
    private TextView tv_months;//Months
    private ImageButton btn_share;//分享
    private TextView textview_top;//textview标题
    private TextView textview_bottom;//textview 年月日
    /**
     * imagebutton_sub steps back one day and always reloads; imagebutton_add steps forward and
     * reloads only when showDayCalendar accepts the new day.
     */
    private ImageButton imagebutton_sub, imagebutton_add;//上一天 下一天
    private LinearLayout common_layout;//数据展示 外部le
    private RelativeLayout common_day_layout;//数据展示le
    private TextView common_day_tv_left01, common_day_tv_left02;
    private TextView common_day_tv_right01, common_day_tv_right02;
    private RelativeLayout common_weekAndMonth_layout;//周月选中状态展示
    private TextView common_weekAndMonth_tv_center01, common_weekAndMonth_tv_center02, common_weekAndMonth_tv_center03;//展示周几 月
    private LinearLayout common_show_layout;// 展示图表le
    private ImageView common_show_split01, common_show_split02;//分割线
    private ImageView common_preAndNext_up;
    private ImageView common_preAndNext_up_down;
    private ImageView common_preAndNext_down;
    /**
     * onResume resets this to 7000 and replaces it with the stored total_target_steps_key value
     * only when that value is above zero.
     */
    private int targetSteps;
    /**
     * Starts at 350 in onResume and takes the stored total_target_calories_key value only when it
     * is positive, so once onResume has run the divisor in showRealAndGoalData is never zero.
     */
    private int targetCalories;
    private SimpleDateFormat df1;
    /**
     * Built in onResume with the default locale as month-day-year; showDayCalendar formats both
     * the clock and the selected day with it and treats equal strings as today.
     */
    private SimpleDateFormat df2;
    /**
     * Built in onResume as the full weekday name; it labels textview_top for past days and starts
     * the bottom label in several locales, so showDayCalendar relies on onResume having assigned
     * it.
     */
    private SimpleDateFormat df3;
    /**
     * The selected day: onResume takes it from GlobalApp or the clock, showDayCalendar moves it
     * and copies it back to GlobalApp, and the cloud request and the week switch both read it.
     */
    private Calendar calendar;
    /**
     * Calories per hour, index 0 to 23; parseData swaps in a new array, so
     * initCommonCaloriesDayView is always handed the field's current reference rather than a kept
     * copy.
     */
    private float[] current24HCalories = new float[24];//存储一天24h的卡路里
    private int dayTime;//当天实际运动时长需要算出来
    /**
     * Day total: parseData resets it to 0, adds every hourly value and rounds the sum;
     * showRealAndGoalData prints it and divides it by targetCalories.
     */
    private double dayEner;//当天卡路里能量
    /**
     * showRealAndGoalData overwrites this with the stored cur_steps_total only when the selected
     * day is today and that stored value is above zero.
     */
    private int daySteps;//当天步数
    private List<AllRecordData> mAllRecordDataList = new LinkedList<AllRecordData>();// 实例化表数据List
    private DBService dbService = null;
    private DBService2 dbService2 = null;
    private int currentDaySetpsDay = 0;
    /**
     * Mode marker: init and showRealAndGoalData set it to the day code, the week and month taps
     * set their own code before leaving, and the swipe handler acts only while it holds the day
     * code.
     */
    private String commonShowType = "";//公共展示类型
    /**
     * These three codes are also the dateType extra given to MainActivity; the back button and the
     * downward swipe send an empty dateType instead.
     */
    private final static String   SPORTS_COMMONSHOWTYPE_DAY ="3301";
    private final static String   SPORTS_COMMONSHOWTYPE_WEEK ="3302";
    private final static String   SPORTS_COMMONSHOWTYPE_MONTH ="3303";

    /**
     * Replaced on every showProgressDialog call; mHandler and mRecData dismiss it only while the
     * fragment is attached.
     */
    private ProgressDialog mProgressDialog = null;
    private CloudDataService cloudDataService;
    /**
     * Copied from cloudDataService right after the request is issued and again in mHandler on code
     * 0; only the copy taken in mHandler is parsed.
     */
    public String respondBody = "";
    private GlobalApp app;
    private UIHelper uiHelper;
    private int screenWidth;
    private int screenHeight;
    /**
     * Static, so one value is shared by every instance; init sets it to the display density and
     * initCommonCaloriesDayView multiplies fixed sizes by it, e.g. density 3 turns the 40 side gap
     * into 120 pixels and the 5 bar gap into 15.
     */
    public static float scale = 1.0f;//适配分辨率
    private SportsEveryDate mSportsEveryDate;
    /**
     * Touch points saved on down and up by mTouchListener; the swipe decision compares the pair
     * from the same gesture.
     */
    private float x1, x2, y1, y2;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Registers on the host activity with DownloadSportDataService's filter; onDestroy removes
        // it from the same activity, so the two calls stay paired for each fragment instance.
        getActivity().registerReceiver(mRecData,
                DownloadSportDataService.makeGattUpdateIntentFilter());
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Read on every onCreateView, even when the cached rootView is returned, so app follows
        // the current host activity.
        if (getActivity() != null) {
            app = (GlobalApp) getActivity().getApplication();
        }

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.sports_view_new_step_day,
                    container, false);
            // uiHelper is created before findView because findView's sizing block calls
            // computeHeightScale on it; init then needs the found views, and setListeners needs
            // both.
            uiHelper = new UIHelper(getActivity());
            findView();
            init();
            setListeners();
        }

        return rootView;
    }

    /**
     * Resolves every view from rootView, then sizes the chart area: the first split line sits
     * computeHeightScale(360) from the top, and the chart container gets computeHeightScale(390)
     * height and computeHeightScale(15) side margins.
     */
    private void findView() {
        title = (TextView) rootView.findViewById(R.id.title);
        btn_left = (ImageButton) rootView.findViewById(R.id.btn_left);
        layout_top_title = (LinearLayout) rootView
                .findViewById(R.id.layout_top_title);
        tv_day = (TextView) rootView.findViewById(R.id.tv_day);
        tv_week = (TextView) rootView.findViewById(R.id.tv_week);
        tv_months = (TextView) rootView.findViewById(R.id.tv_months);
        btn_share = (ImageButton) rootView.findViewById(R.id.btn_right_share);
        textview_top = (TextView) rootView.findViewById(R.id.textview_top);
        textview_bottom = (TextView) rootView
                .findViewById(R.id.textview_bottom);
        imagebutton_sub = (ImageButton) rootView
                .findViewById(R.id.imagebutton_sub);
        imagebutton_add = (ImageButton) rootView
                .findViewById(R.id.imagebutton_add);
        common_layout = (LinearLayout) rootView
                .findViewById(R.id.common_layout);
        common_day_layout = (RelativeLayout) rootView
                .findViewById(R.id.common_day_layout);
        common_day_tv_left01 = (TextView) rootView
                .findViewById(R.id.common_day_tv_left01);
        common_day_tv_left02 = (TextView) rootView
                .findViewById(R.id.common_day_tv_left02);
        common_day_tv_right01 = (TextView) rootView
                .findViewById(R.id.common_day_tv_right01);
        common_day_tv_right02 = (TextView) rootView
                .findViewById(R.id.common_day_tv_right02);
        common_weekAndMonth_layout = (RelativeLayout) rootView
                .findViewById(R.id.common_weekAndMonth_layout);
        common_weekAndMonth_tv_center01 = (TextView) rootView
                .findViewById(R.id.common_weekAndMonth_tv_center01);
        common_weekAndMonth_tv_center02 = (TextView) rootView
                .findViewById(R.id.common_weekAndMonth_tv_center02);
        common_weekAndMonth_tv_center03 = (TextView) rootView
                .findViewById(R.id.common_weekAndMonth_tv_center03);
        common_show_layout = (LinearLayout) rootView
                .findViewById(R.id.common_show_layout);
        common_show_split01 = (ImageView) rootView
                .findViewById(R.id.common_show_split01);
        common_show_split02 = (ImageView) rootView
                .findViewById(R.id.common_show_split02);
        common_preAndNext_up = (ImageView) rootView
                .findViewById(R.id.common_preAndNext_up);
        common_preAndNext_up_down = (ImageView) rootView
                .findViewById(R.id.common_preAndNext_up_down);
        common_preAndNext_down = (ImageView) rootView
                .findViewById(R.id.common_preAndNext_down);

        {// 自适应分辨率
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params1.setMargins(0, uiHelper.computeHeightScale(360), 0, 0);
            common_show_split01.setLayoutParams(params1);

            // The cast needs common_show_layout's parent to give it FrameLayout params;
            // getLayoutParams hands back the view's own params object, so params2 and temp are the
            // same object and the height and margin edits apply without a setLayoutParams call.
            FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) common_show_layout
                    .getLayoutParams();
            ViewGroup.LayoutParams temp = common_show_layout.getLayoutParams();
            temp.height = uiHelper.computeHeightScale(390);
            params2.setMargins(uiHelper.computeHeightScale(15), 0,
                    uiHelper.computeHeightScale(15), 0);
        }
    }

    /**
     * 获取运动数据（从云端获取）
     */
    private void getSportData() {
        // The dialog appears first and stays until mHandler or mRecData dismisses it.
        showProgressDialog();// 提示加载
        // Skips the request when detached; showProgressDialog has already shown nothing in that
        // case.
        if (getActivity() != null) {
            getCloudSportData(this.calendar);
        }
    }

    /**
     * 从本地数据库获取
     */
    private void getDataFromLocal() {
        // Queries a one-day range: begin and end are both the selected day as yyyy-MM-dd.
        String beginTime = new SimpleDateFormat("yyyy-MM-dd").format(calendar
                .getTime());
        String endTime = beginTime;
        List<SportDataCache> data = null;
        List<SportDataCache> list = new ArrayList<SportDataCache>();
        // 默认值
        for (int i = 0; i < 24; i++) {
            // Zeroes every hour before the query, so each early return below leaves an empty chart
            // array.
            current24HCalories[i] = 0f;
        }
        // Single-slot array passed as an out parameter; the code read back from rValue[0] after
        // the call decides whether to go on.
        int[] rValue = new int[1];// 数据存放集合
        data = dbService.getCacheDataByHours(beginTime, endTime, rValue);// 从数据库中获取
        // A code of 2000 shows the loading dialog and returns before the totals are reset, leaving
        // dayEner and daySteps from the previous load.
        if (rValue[0] == 2000) {// 本地数据为空
            showProgressDialog();
            return;
        }

        Log.d(TAG, "return value: " + rValue[0]);

        if (data == null) {
            return;
        }
        // Totals are reset only after data is known to be non-null.
        daySteps = 0;
        dayEner = 0;
        Map<String, Integer> map_Cal = new HashMap<String, Integer>();
        for (SportDataCache cache : data) {
            list.add(cache);
            int steps = cache.sportDataSteps;
            int cal = cache.sportDataCal;
            float dis = cache.sportDataDis;

            // Keys are two-digit hours, e.g. hour 7 becomes "07", matching the keys the next loop
            // builds; a second row for the same hour overwrites the first.
            String hours = "" + String.format("%02d", cache.sportDataHour);
            map_Cal.put(hours, cal);

        }
        // Walks hours 0 to 23, so hours missing from the rows stay 0.
        for (int i = 0; i < 24; i++) {
            String time = "";
            if (i < 10) {
                time = "0" + i;
            } else {
                time = "" + i;
            }
            if (map_Cal.containsKey(time)) {
                // Integer division by 1000 drops the remainder, e.g. a stored 12345 adds 12 and
                // any value under 1000 adds 0.
                dayEner += (map_Cal.get(time) / 1000);
                current24HCalories[i] = (float) (map_Cal.get(time) / 1000);
            } else {
                current24HCalories[i] = 0f;
            }
        }
    }

    /**
     * Sets up day mode: highlights the day tab, reads screen size and density, draws an empty
     * chart from the all-zero array and creates both database services.
     */
    private void init() {
        title.setVisibility(View.GONE);
        layout_top_title.setVisibility(View.VISIBLE);
        tv_day.setBackgroundResource(R.drawable.top_day_off_pressed);

        textview_top.setVisibility(View.VISIBLE);

        commonShowType = SPORTS_COMMONSHOWTYPE_DAY;

        DisplayMetrics dm = new DisplayMetrics();
        if (getActivity() != null) {
            // The resources' DisplayMetrics replace the empty placeholder only while attached;
            // otherwise screen size stays 0 and scale keeps whatever static value it already had.
            dm = getResources().getDisplayMetrics();
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
            Log.d(TAG, ">>width:" + screenWidth + "|height:" + screenHeight);
            scale = dm.density;

            if (getActivity() != null) {
                common_day_tv_left02.setText(getString(R.string.kcal).toLowerCase());
            }
            if (getActivity() != null) {
                common_day_tv_right02.setText(getString(R.string.sleep_goal));
            }
        }

        // The first draw uses the field's initial zeros; mHandler redraws once cloud data arrives.
        initCommonCaloriesDayView(current24HCalories);

        // Only the first split line shows in day mode, and all three previous/next arrows stay
        // hidden.
        common_show_split01.setVisibility(View.VISIBLE);
        common_show_split02.setVisibility(View.GONE);
        common_preAndNext_up_down.setVisibility(View.GONE);
        common_preAndNext_up.setVisibility(View.GONE);
        common_preAndNext_down.setVisibility(View.GONE);

        mSportsEveryDate = new SportsEveryDate();

        // dbService gets the application context while dbService2 gets the activity.
        dbService = new DBService(getActivity().getApplicationContext());
        dbService2 = new DBService2(getActivity());
    }

    /**
     * All these buttons share clickLister, which switches on the view id; tv_day gets no listener.
     */
    public void setListeners() {
        btn_left.setOnClickListener(clickLister);
        imagebutton_sub.setOnClickListener(clickLister);
        imagebutton_add.setOnClickListener(clickLister);
        btn_share.setOnClickListener(clickLister);
        tv_week.setOnClickListener(clickLister);
        tv_months.setOnClickListener(clickLister);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        Logger.w(TAG, "onResume()-->");

        // 7000 is kept when the stored value is 0 or below.
        targetSteps = 7000;
        int totalTarget = (Integer) ConfigHelper.getSharePref(getActivity(),
                "setting", "total_target_steps_key", 2);
        if (totalTarget > 0) {
            targetSteps = totalTarget;
        }
        targetCalories = 350;
        int totalCaloriesTarget = (Integer) ConfigHelper.getSharePref(
                getActivity(), "setting",
                "total_target_calories_key", 2);
        if (totalCaloriesTarget > 0) {
            targetCalories = totalCaloriesTarget;
        }

        // These formats use the default locale, so df3's weekday follows the device language.
        df1 = new SimpleDateFormat("E,MM-dd-yyyy");
        df2 = new SimpleDateFormat("MM-dd-yyyy");
        df3 = new SimpleDateFormat("EEEE");
        Log.d(TAG, "<<==Global App:" + app);
        // Restores the day last chosen on another screen from GlobalApp, falling back to the
        // current time when app or its calendar is null.
        if (app != null) {
            Log.d(TAG, "<<==Global App is not null");
            calendar = app.getCalendar();
            if (calendar == null) {
                calendar = Calendar.getInstance();
            }
        } else {
            Log.d(TAG, "<<==Global App is null");
            calendar = Calendar.getInstance();
        }
        title.setText(R.string.sports_title);

        // These labels are rewritten by the showDayCalendar(0) call below, which checks whether
        // the day really is today.
        textview_top.setText(getString(R.string.today) + " , ");
        String language = getResources().getConfiguration().locale
                .getLanguage();
        Log.d(TAG, "--------language:" + language);
        // English ordinal suffix from the day number: 1, 21 and 31 take st, 2 and 22 nd, 3 and 23
        // rd, all others th, so 11, 12 and 13 take th; the day stays two-digit, e.g. day 3 shows
        // 03rd.
        if ("en".equals(language)) {
            String str1 = "" + df3.format(calendar.getTime());
            String str2 = new SimpleDateFormat("MMMM", Locale.ENGLISH)
                    .format(calendar.getTime());
            String str3 = new SimpleDateFormat("dd").format(calendar.getTime());
            String str4 = new SimpleDateFormat("yyyy").format(calendar
                    .getTime());
            switch (Integer.parseInt(str3)) {
                case 1:
                case 21:
                case 31:
                    str1 += (", " + str2 + " " + str3 + "st "+str4);
                    break;
                case 2:
                case 22:
                    str1 += (", " + str2 + " " + str3 + "nd "+str4);
                    break;
                case 3:
                case 23:
                    str1 += (", " + str2 + " " + str3 + "rd "+str4);
                    break;
                default:
                    str1 += (", " + str2 + " " + str3 + "th "+str4);
                    break;
            }
            textview_bottom.setText(str1);
        } else if ("zh".equals(language)) {
            // Chinese labels read year, month, day with zero-padded month and day, e.g. month 3
            // day 5 gives 03月05日 after the year.
            String str2 = new SimpleDateFormat("MM").format(calendar.getTime());
            String str3 = new SimpleDateFormat("dd").format(calendar.getTime());
            String str4 = new SimpleDateFormat("yyyy").format(calendar.getTime());
            String bottemTv = "" + str4 + "年" + str2 + "月" + str3 + "日";
            textview_bottom.setText(bottemTv);
        } else {
            // Other languages get weekday, day, month name and year, all in the default locale.
            String str1 = "" + df3.format(calendar.getTime());
            String str2 = new SimpleDateFormat("MMMM").format(calendar
                    .getTime());
            String str3 = new SimpleDateFormat("dd").format(calendar.getTime());
            String str4 = new SimpleDateFormat("yyyy").format(calendar
                    .getTime());
            str1 += (" " + str3 + " " + str2 + " " + str4);
            textview_bottom.setText(str1);
        }

        // Offset 0 leaves the day unchanged but relabels it and copies it into GlobalApp before
        // the cloud load starts.
        showDayCalendar(0);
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
        // Removes the receiver that onActivityCreated registered on the same activity.
        getActivity().unregisterReceiver(mRecData);

        super.onDestroy();
    }

    /**
     * Replaces the chart: the old child is removed and a new CaloriesRecordDayView is filled with
     * the given array.
     */
    private void initCommonCaloriesDayView(float[] current24HCalories) {
        common_show_layout.removeAllViews();

        CaloriesRecordDayView caloriesRecordDayView = new CaloriesRecordDayView(
                rootView.getContext());
        // Width leaves 40 scaled units of side room, e.g. 1080 pixels at density 3 gives 960;
        // height is computeHeightScale(380).
        caloriesRecordDayView.setLayoutParams(new ViewGroup.LayoutParams(
                (int) (screenWidth - 40 * scale),
                uiHelper.computeHeightScale(380)));
        caloriesRecordDayView.setContentSize(
                (int) (screenWidth - 40 * scale),
                uiHelper.computeHeightScale(380));
        // Top margin matches the 360 used for common_show_split01 in findView.
        caloriesRecordDayView.setMarginTop(uiHelper.computeHeightScale(360));
        caloriesRecordDayView.setSpace((int) (5 * scale));// 设置柱体间距.
        caloriesRecordDayView.setData(current24HCalories);// 设置卡路里数据
        common_show_layout.addView(caloriesRecordDayView);
    }

    View.OnClickListener clickLister = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Dispatches on the view id; each navigation case starts MainActivity with a dateType
            // extra and finishes the host activity.
            switch (v.getId()) {
                case R.id.imagebutton_sub// 左边箭头
                        :
                    showDayCalendar(-1);
                    getSportData();
                    break;
                case R.id.imagebutton_add// 右边箭头
                        :
                    if (showDayCalendar(1)) {
                        getSportData();
                    }
                    break;
                case R.id.btn_right_share// 分享
                        :
                    CommonUtil.showShareView(getActivity());
                    break;
                case R.id.btn_left:
                    // No GlobalApp update here; the last showDayCalendar call has already stored
                    // the day.
                    Intent intent2 = new Intent(getActivity(),
                            MainActivity.class);
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("dateType", "");
                    intent2.putExtras(bundle2);
                    getActivity().startActivity(intent2);
                    getActivity().finish();
                    break;
                case R.id.tv_months:
                    // The month switch leaves GlobalApp as the last showDayCalendar call set it.
                    commonShowType = SPORTS_COMMONSHOWTYPE_MONTH;
                    Log.d(TAG, ">>从周上滑到月：" + commonShowType);
                    Intent intent3 = new Intent(getActivity(),
                            MainActivity.class);
                    Bundle bundle3 = new Bundle();
                    bundle3.putString("dateType", SPORTS_COMMONSHOWTYPE_MONTH);
                    intent3.putExtras(bundle3);
                    getActivity().startActivity(intent3);
                    getActivity().finish();

                    // Called right after finish so the slide animation applies to this transition.
                    getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
                    break;
                case R.id.tv_week:
                    commonShowType = SPORTS_COMMONSHOWTYPE_WEEK;
                    Log.d(TAG, ">>从天上滑到周：" + commonShowType);
                    String currentDateStr = new SimpleDateFormat("yyyy-MM-dd")
                            .format(calendar.getTime());
                    // Copies the selected day into GlobalApp before leaving so the week view
                    // starts from it, repeating what showDayCalendar stored.
                    if (app != null) {
                        app.setCalendar(calendar);
                        app.setCurDate(calendar.getTime());
                        app.setCurDateStr(currentDateStr);
                    }
                    Intent intent4 = new Intent(getActivity(),
                            MainActivity.class);
                    Bundle bundle4 = new Bundle();
                    bundle4.putString("dateType", SPORTS_COMMONSHOWTYPE_WEEK);
                    intent4.putExtras(bundle4);
                    getActivity().startActivity(intent4);
                    getActivity().finish();

                    getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 点击模式切换，上下左右滑动动画切换
     */
    private MainActivity.MyTouchListener mTouchListener = new MainActivity.MyTouchListener() {
        // Compares the down and up points of one gesture; only vertical moves of more than 200
        // pixels act, and only while the mode is day.
        @Override
        public void onTouchEvent(MotionEvent event) {
            event.getAction();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                x1 = event.getX();
                y1 = event.getY();
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                x2 = event.getX();
                y2 = event.getY();
                Log.d(TAG, ">>>>y1:" + y1 + "|y2:" + y2);
                // y1 - y2 > 200 is an upward swipe, e.g. down at y 900 and up at y 650 gives 250
                // and switches to the week view.
                if (y1 - y2 > 200) {
                    if (SPORTS_COMMONSHOWTYPE_DAY.equals(commonShowType)) {
                        commonShowType = SPORTS_COMMONSHOWTYPE_WEEK;
                        Log.d(TAG, ">>从天上滑到周：" + commonShowType);
                        String currentDateStr = new SimpleDateFormat(
                                "yyyy-MM-dd").format(calendar.getTime());
                        if (app != null) {
                            app.setCalendar(calendar);
                            app.setCurDate(calendar.getTime());
                            app.setCurDateStr(currentDateStr);
                        }
                        Intent intent4 = new Intent(getActivity(),
                                MainActivity.class);
                        Bundle bundle4 = new Bundle();
                        bundle4.putString("dateType",
                                SPORTS_COMMONSHOWTYPE_WEEK);
                        intent4.putExtras(bundle4);
                        getActivity().startActivity(intent4);
                        getActivity().finish();

                        getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
                    }
                } else if (y2 - y1 > 200) {
                    // A downward swipe of more than 200 stores the day in GlobalApp, then returns
                    // to MainActivity with an empty dateType and a sideways slide.
                    if (SPORTS_COMMONSHOWTYPE_DAY.equals(commonShowType)) {
                        String currentDateStr = new SimpleDateFormat(
                                "yyyy-MM-dd").format(calendar.getTime());
                        if (app != null) {
                            app.setCalendar(calendar);
                            app.setCurDate(calendar.getTime());
                            app.setCurDateStr(currentDateStr);
                        }
                        Intent intent2 = new Intent(getActivity(),
                                MainActivity.class);
                        Bundle bundle2 = new Bundle();
                        bundle2.putString("dateType", "");
                        intent2.putExtras(bundle2);
                        getActivity().startActivity(intent2);
                        getActivity().finish();
                        getActivity()
                                .overridePendingTransition(
                                        R.anim.slide_left_in,
                                        R.anim.slide_right_out);
                    }
                } else if (x1 - x2 > 50) {
                }
                if (x2 - x1 > 50) {
                }
            }

        }

    };

    /**
     * 跳到上一天、下一天之间的实现逻辑 addOrSub>0加天数 addOrSub<0减天数
     *
     * @return 日期超过今天时返回false
     */
    public boolean showDayCalendar(int addOrSub) {
        // 按天数前后移动日期
        calendar.add(Calendar.DATE, addOrSub);
        // 判断日期是否大于今天，如果大于直接提示無更多數據
        Date curDate = new Date();

        // The rollback is a fixed one day, whatever addOrSub was, so it only lands back on a valid
        // date when the step overshot by one day. dateClick rejects later dates itself before
        // calling with a larger offset. The check compares calendar dates, so today passes
        // whatever the calendar's time of day.
        if (new SimpleDateFormat("yyyyMMdd").format(calendar.getTime())
                .compareTo(new SimpleDateFormat("yyyyMMdd").format(curDate)) > 0) {
            // Toast and rollback for a day later than today.
            Toast.makeText(getActivity(), R.string.no_more_data,
                    Toast.LENGTH_SHORT).show();
            calendar.add(Calendar.DATE, -1);
            String currentDateStr = new SimpleDateFormat("yyyy-MM-dd")
                    .format(calendar.getTime());
            // GlobalApp gets the rolled-back day, keeping it equal to the calendar field.
            if (app != null) {
                app.setCalendar(calendar);
                app.setCurDate(calendar.getTime());
                app.setCurDateStr(currentDateStr);
            }
            return false;
        }
        // str0 and str1 differ unless the selected day is today, since df2 has no time part.
        String str0 = df2.format(new Date());
        String str1 = df2.format(calendar.getTime());
        String currentDateStr = new SimpleDateFormat("yyyy-MM-dd")
                .format(calendar.getTime());
        // Every accepted day is copied into GlobalApp, which onResume reads back next time.
        if (app != null) {
            app.setCalendar(calendar);
            app.setCurDate(calendar.getTime());
            app.setCurDateStr(currentDateStr);
        }
        String language = getResources().getConfiguration().locale
                .getLanguage();
        Log.d(TAG, "--------language:" + language);
        // Today: the top label is the fixed today text, and the English bottom label leaves out
        // the weekday.
        if (str0.equals(str1)) {
            textview_top.setText(getString(R.string.today) + " , ");
            if ("en".equals(language)) {
                String str2 = "";
                String str3 = new SimpleDateFormat("MMMM", Locale.ENGLISH)
                        .format(calendar.getTime());
                String str4 = new SimpleDateFormat("dd").format(calendar
                        .getTime());
                String str5 = new SimpleDateFormat("yyyy").format(calendar
                        .getTime());
                // Same ordinal rule as in onResume, e.g. day 22 gives 22nd and day 12 gives 12th.
                switch (Integer.parseInt(str4)) {
                    case 1:
                    case 21:
                    case 31:
                        str2 += (str3 + " " + str4 + "st "+str5);
                        break;
                    case 2:
                    case 22:
                        str2 += (str3 + " " + str4 + "nd " +str5);
                        break;
                    case 3:
                    case 23:
                        str2 += (str3 + " " + str4 + "rd "+str5);
                        break;
                    default:
                        str2 += (str3 + " " + str4 + "th "+str5);
                        break;
                }
                textview_bottom.setText(str2);
            } else if ("zh".equals(language)) {
                String str2 = new SimpleDateFormat("MM").format(calendar
                        .getTime());
                String str3 = new SimpleDateFormat("dd").format(calendar
                        .getTime());
                String str4 = new SimpleDateFormat("yyyy").format(calendar
                        .getTime());
                String bottemTv = "" + str4 + "年" + str2 + "月" + str3 + "日";
                textview_bottom.setText(bottemTv);
            } else if ("ja".equals(language)) {
                // Japanese uses the unpadded M and d patterns and, for today only, adds the
                // weekday after the date.
                String str2 = "" + df3.format(calendar.getTime());
                String str3 = new SimpleDateFormat("M").format(calendar
                        .getTime());
                String str4 = new SimpleDateFormat("d").format(calendar
                        .getTime());
                String str5 = new SimpleDateFormat("yyyy").format(calendar
                        .getTime());

                String bottemTv = str5 + "年" + str3 + "月" + str4 + "日 " + str2;
                textview_bottom.setText(bottemTv);
            }else {
                String str2 = "" + df3.format(calendar.getTime());
                String str3 = new SimpleDateFormat("MMMM").format(calendar
                        .getTime());
                String str4 = new SimpleDateFormat("dd").format(calendar
                        .getTime());
                String str5 = new SimpleDateFormat("yyyy").format(calendar
                        .getTime());
                str2 += (" " + str4 + " " + str3 + " " + str5);
                textview_bottom.setText(str2);
            }
        } else {
            // Past day: the top label carries the weekday, so every bottom-label branch below
            // leaves it out.
            textview_top.setText(df3.format(calendar.getTime()) + ", ");
            if ("en".equals(language)) {

                String str2 = new SimpleDateFormat("MMMM", Locale.ENGLISH)
                        .format(calendar.getTime());
                String str4 = new SimpleDateFormat("dd").format(calendar
                        .getTime());
                String str5 = new SimpleDateFormat("yyyy").format(calendar
                        .getTime());
                switch (Integer.parseInt(str4)) {
                    case 1:
                    case 21:
                    case 31:
                        str2 += (" " + str4 + "st "+str5);
                        break;
                    case 2:
                    case 22:
                        str2 += (" " + str4 + "nd "+str5);
                        break;
                    case 3:
                    case 23:
                        str2 += (" " + str4 + "rd "+str5);
                        break;
                    default:
                        str2 += (" " + str4 + "th "+str5);
                        break;
                }
                textview_bottom.setText(str2);
            } else if ("zh".equals(language)) {
                String str2 = new SimpleDateFormat("MM").format(calendar
                        .getTime());
                String str3 = new SimpleDateFormat("dd").format(calendar
                        .getTime());
                String str4 = new SimpleDateFormat("yyyy").format(calendar
                        .getTime());
                String bottemTv = "" + str4 + "年" + str2 + "月" + str3 + "日";
                textview_bottom.setText(bottemTv);

            } else if ("ja".equals(language)) {
                String str2 = "" + df3.format(calendar.getTime());
                String str3 = new SimpleDateFormat("M").format(calendar
                        .getTime());
                String str4 = new SimpleDateFormat("d").format(calendar
                        .getTime());
                String str5 = new SimpleDateFormat("yyyy").format(calendar
                        .getTime());
                String bottemTv = str5 + "年" + str3 + "月" + str4 + "日";
                textview_bottom.setText(bottemTv);
            } else {
                // Other languages: two-digit day, month name, then year.
                String str2 = new SimpleDateFormat("MMMM").format(calendar
                        .getTime());
                String str3 = new SimpleDateFormat("dd").format(calendar
                        .getTime());
                String str4 = new SimpleDateFormat("yyyy").format(calendar
                        .getTime());
                str2 = str3 + " " + str2 + " " + str4;
                textview_bottom.setText(str2);
            }
        }

        return true;
    }

    /**
     * 显示实际和目标内容
     */
    public void showRealAndGoalData() {
        // Forces day mode, shows the day layout and hides the week/month layout.
        commonShowType = SPORTS_COMMONSHOWTYPE_DAY;
        common_layout.setVisibility(View.VISIBLE);
        common_day_layout.setVisibility(View.VISIBLE);
        common_weekAndMonth_layout.setVisibility(View.GONE);

        common_day_tv_left01.setTextColor(Color.parseColor("#F37238"));
        common_day_tv_left02.setTextColor(Color.parseColor("#F37238"));
        common_day_tv_right01.setTextColor(Color.parseColor("#F37238"));
        common_day_tv_right02.setTextColor(Color.parseColor("#F37238"));

        int sp_step = (Integer) ConfigHelper.getSharePref(getActivity(),
                "setting", "cur_steps_total", 2);// 步数
        int sp_calories = (Integer) ConfigHelper.getSharePref(getActivity(),
                "setting", "cur_calories_total", 2);// 卡路里
        SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd");
        String str0 = df1.format(new Date());
        String str1 = df1.format(calendar.getTime());
        Log.i(TAG, "<<===========str0:" + str0 + "|str1:" + str1);
        // Steps come from prefs only for today and only when positive; otherwise daySteps keeps
        // its earlier value.
        if (str0.equals(str1) && sp_step > 0) {
            daySteps = sp_step;
        }
        // 卡路里运动百分比
        double endEner = CommonUtil.roundDouble((dayEner * 100) / targetCalories, 2);
        // dayEner is printed as a double, so a whole number shows with .0, e.g. 175.0.
        common_day_tv_left01.setText("" + dayEner);
        if (getActivity() != null) {
            common_day_tv_left02.setText(getString(R.string.kcal));
        }

        // The percentage is dayEner * 100 / targetCalories passed to CommonUtil.roundDouble with
        // 2, e.g. dayEner 175 and targetCalories 350 give 50.0.
        common_day_tv_right01.setText("" + endEner + "%");

        // Either text longer than 6 characters, such as 123.45% at 7, sets both numbers to size
        // 28.
        if (common_day_tv_right01.getText().length() > 6
                || common_day_tv_left01.getText().length() > 6) {// 设置字体大小
            common_day_tv_left01.setTextSize(28);
            common_day_tv_right01.setTextSize(28);
        }

        common_show_layout.setVisibility(View.VISIBLE);
    }

    /**
     * 云端获取当天所有的数据
     */
    public void getCloudSportData(Calendar calendar) {
        // Covers the whole chosen day as text, from 00:00:00 to 23:59:59.
        String currentDate = new SimpleDateFormat("yyyy-MM-dd")
                .format(calendar.getTime());
        String startTime = currentDate + " 00:00:00";
        String endTime = currentDate + " 23:59:59";

        // A new CloudDataService is built for each request and given mHandler, which handles the
        // reply.
        cloudDataService = new CloudDataService(getActivity(), mHandler);

        cloudDataService.setData();
        cloudDataService.getCloudSportData(startTime,endTime,"2");

        // This copy is only logged; mHandler reads respondBody again before parsing.
        respondBody = cloudDataService.respondBody;

        Log.d(TAG, ">>respondBody:" + respondBody);

    }


    /**
     * Created with the no-argument constructor, so it handles messages on the looper of the thread
     * that constructs the fragment.
     */
    public Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Only what 0 loads data; every other listed code logs msg.obj and dismisses the
            // dialog, and unlisted codes go straight to super.
            switch (msg.what) {
                case 0:// 请求成功

                    Log.d(TAG, (String) msg.obj);

                    // Stops before touching views or resources if the fragment has been detached.
                    if (getActivity() == null) {
                        break;
                    }

                    respondBody = cloudDataService.respondBody;

                    Log.d(TAG, ">>结果：" + respondBody);

                    // Order matters: parseData sets dayEner and current24HCalories, then the text
                    // uses dayEner and the chart uses the new array.
                    parseData(respondBody);
                    showRealAndGoalData();
                    initCommonCaloriesDayView(current24HCalories);

                    if (mProgressDialog != null && getActivity() != null) {
                        mProgressDialog.dismiss();
                    }
                    break;

                case 1: {
                    Log.d(TAG, (String) msg.obj);

                    if (mProgressDialog != null && getActivity() != null) {
                        mProgressDialog.dismiss();
                    }
                }
                break;
                case 2: {
                    Log.d(TAG, (String) msg.obj);

                    if (mProgressDialog != null && getActivity() != null) {
                        mProgressDialog.dismiss();
                    }
                }
                break;

                case 3: {
                    Log.d(TAG, (String) msg.obj);

                    if (mProgressDialog != null && getActivity() != null) {
                        mProgressDialog.dismiss();
                    }
                }
                break;

                case 4: {
                    Log.d(TAG, (String) msg.obj);

                    if (mProgressDialog != null && getActivity() != null) {
                        mProgressDialog.dismiss();
                    }
                }
                break;

                case -1: {
                    Log.d(TAG, (String) msg.obj);

                    if (mProgressDialog != null && getActivity() != null) {
                        mProgressDialog.dismiss();
                    }
                }
                break;

                case -2: {
                    Log.d(TAG, (String) msg.obj);

                    if (mProgressDialog != null && getActivity() != null) {
                        mProgressDialog.dismiss();
                    }
                }
                break;

                case -3: {
                    Log.d(TAG, (String) msg.obj);

                    if (mProgressDialog != null && getActivity() != null) {
                        mProgressDialog.dismiss();
                    }
                }
                break;

                case -4: {
                    Log.d(TAG, (String) msg.obj);

                    if (mProgressDialog != null && getActivity() != null) {
                        mProgressDialog.dismiss();
                    }
                }
                break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Each call closes any dialog still showing, then creates a new one and replaces
     * mProgressDialog. Nothing is shown while the fragment is detached.
     */
    public void showProgressDialog() {
        if (getActivity() != null) {
            String title = getString(R.string.app_name);
            String msg = getString(R.string.login_loading);
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            mProgressDialog = DialogUtil.comProDialog(getActivity(), title, msg);
            // Taps outside the dialog do not close it.
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
        }
    }

    /**
     * Reacts to the download results delivered through DownloadSportDataService's filter.
     */
    private final BroadcastReceiver mRecData = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Logger.i(TAG, "BroadcastReceiver.action=" + action);

            if ("cn.selnorex_l28t_augustfit.pedometer.service.DOWNLOAD_SPORTDATA_OK"
                    .equals(action)) {
                // On success the old dialog closes and getSportData opens a new one while the day
                // reloads from the cloud.
                if (mProgressDialog != null && getActivity() != null) {
                    mProgressDialog.dismiss();
                }
                getSportData();
            } else if ("cn.selnorex_l28t_augustfit.pedometer.service.DOWNLOAD_SPORTDATA_FAIL"
                    .equals(action)) {
                // On failure the dialog closes and a long toast reports it; nothing is reloaded.
                if (mProgressDialog != null && getActivity() != null) {
                    mProgressDialog.dismiss();
                }
                Toast.makeText(getActivity(),
                        R.string.download_sportdata_fail, Toast.LENGTH_LONG)
                        .show();
            }

        }
    };

    /**
     * 解析json取值
     *
     * @param jsonStr
     */
    @SuppressWarnings("unused")
    private void parseData(String jsonStr) {
        try {

            // The substring check for the quoted result, message and data keys runs before JSON
            // parsing; if any is missing, the hourly array and total keep their earlier values and
            // only the rounding at the end runs.
            if (jsonStr.indexOf("\"result\"") != -1
                    && jsonStr.indexOf("\"message\"") != -1
                    && jsonStr.indexOf("\"data\"") != -1) {
                JSONObject jsonObject = new JSONObject(jsonStr);
                String result = jsonObject.getString("result");
                // Only a result of "0" fills data; any other result goes to the clearing branch.
                if ("0".equals(result)) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    Log.d(TAG, ">>jsonArray Length:" + jsonArray.length());
                    // 默认值
                    current24HCalories = new float[24];
                    // Both the fresh array and the total start at zero, so hours absent from the
                    // reply draw as 0.
                    dayEner = 0;

                    // 本地时区
                    int timeZoneDef = TimeZone.getDefault().getRawOffset() / 3600000;

                    Map<String, Double> map_Cal = new HashMap<String, Double>();
                    if (jsonArray != null && !"".equals(jsonArray)) {
                        if (jsonArray.length() > 0) {
                            int i = 0;
                            for (i = 0; i < jsonArray.length(); i++) {
                                JSONObject json = jsonArray.getJSONObject(i);
                                int steps = json.getInt("steps");
                                double cal = json.getDouble("cal");
                                String hours = json.getString("hours");
                                // Only 10-character hours values are used, and substring(8) keeps
                                // the last two characters as the hour key, e.g. a value ending in
                                // 07 maps to key 07; other lengths are dropped and a repeated hour
                                // keeps the last cal.
                                if (hours.length() == "yyyyxMMxdd".length()) {
                                    String timeTemp = hours.substring(8);
                                    Log.d(TAG, ">>>hours:" + timeTemp);
                                    int time1 = Integer.parseInt(timeTemp) + 0;
                                    map_Cal.put("" + timeTemp, cal);
                                }
                            }
                            // Sums into dayEner in hour order without rounding; each hour's bar
                            // value is rounded on its own.
                            for (i = 0; i < 24; i++) {
                                String time = "";
                                if (i < 10) {
                                    time = "0" + i;
                                } else {
                                    time = "" + i;
                                }
                                if (map_Cal.containsKey(time)) {
                                    double calorList = map_Cal.get(time);
                                    dayEner += calorList;
                                    try {
                                        // Formats through TimesrUtils.getFormatData and parses the
                                        // text; any exception falls back to two-decimal
                                        // formatting.
                                        current24HCalories[i] = Float
                                                .parseFloat(TimesrUtils
                                                        .getFormatData(String
                                                                .valueOf(calorList)));
                                    } catch (Exception e) {
                                        double value = calorList;
                                        // String.format uses the default locale. Where that locale
                                        // writes a decimal comma, the text has no '.', so the else
                                        // branch stores this hour's value unrounded.
                                        if (String.format("%.2f", value)
                                                .indexOf(".") != -1) {
                                            current24HCalories[i] = Float
                                                    .parseFloat(String.format(
                                                            "%.2f", value));
                                        } else {
                                            current24HCalories[i] = (float) value;
                                        }
                                    }
                                } else {
                                    current24HCalories[i] = 0f;
                                }
                            }
                        }

                    }
                } else {
                    // A non-zero result clears dayEner and current24HCalories.
                    current24HCalories = new float[24];
                    dayEner = 0;
                }
            }
            try {
                // Rounds the total the same way; this also runs when the key check failed,
                // reformatting the earlier total.
                dayEner = Double.parseDouble(TimesrUtils
                        .getFormatData(String.valueOf(dayEner)));
            } catch (Exception e) {
                double value = dayEner;
                if (String.format("%.2f", value).indexOf(".") != -1) {
                    dayEner = Double.parseDouble(String.format("%.2f", value));
                }
            }
        } catch (JSONException e1) {
            // A JSONException while reading entries leaves dayEner at 0 and the bars all 0, since
            // both were reset before the loop and summing happens only after it; the final
            // rounding is skipped.
            e1.printStackTrace();
        }
    }

    /**
     * Opens a date picker on the selected day and jumps to the picked day unless it is later than
     * today.
     */
    private View.OnClickListener dateClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.textview_top) {
                // Copies the selected day so the picker starts there without moving the field.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(TabSportsNewCaloriesDayActivity.this.calendar
                        .getTime());
                DatePickerDialog dialog = new DatePickerDialog(getActivity(),
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // Ignores callbacks from a picker that is no longer showing.
                                if (!view.isShown()) {
                                    return;
                                }
                                SimpleDateFormat df = new SimpleDateFormat(
                                        "yyyyMMdd");
                                df.setTimeZone(TimeZone.getDefault());
                                Date date = null;
                                try {
                                    // monthOfYear counts from 0, so 1 is added, e.g. month 0 and
                                    // day 5 give 01 and 05 after the year.
                                    String yyyyMMdd = year
                                            + String.format("%02d",
                                            (monthOfYear + 1))
                                            + String.format("%02d", dayOfMonth);
                                    date = df.parse(yyyyMMdd);

                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                // 差多少天
                                int diffDay = (int) (TimesrUtils
                                        .getUnixDate(date.getTime() / 1000) - TimesrUtils
                                        .getUnixDate(TabSportsNewCaloriesDayActivity.this.calendar
                                                .getTimeInMillis() / 1000));// 两个日期之间相差的天数，取整
                                Date systemDate = new Date();
                                // Compares the picked date with the clock the same way; a later
                                // pick shows a toast and returns before the calendar moves.
                                if ((int) (TimesrUtils.getUnixDate(date
                                        .getTime() / 1000) - TimesrUtils
                                        .getUnixDate(systemDate.getTime() / 1000)) > 0) {// 查詢到的年月日大於當前年月日時。。。。
                                    Toast.makeText(getActivity(),
                                            R.string.no_more_data,
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // diffDay, the difference between TimesrUtils.getUnixDate of the
                                // picked date and of the selected day (both given seconds) cast to
                                // int, is used as the day offset before the reload.
                                showDayCalendar(diffDay);
                                getSportData();
                            }
                        }, calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                dialog.show();
            }
        }
    };
}
