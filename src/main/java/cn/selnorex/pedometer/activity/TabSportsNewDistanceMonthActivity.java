/*
 * Shows one calendar month of per-day walking distance as a bar chart, with the month's distance
 * goal beside it. onCreateView inflates the layout once and runs findView, init and setListeners.
 * Each onResume resets calendar to the first of the current month, sets days and firstDayOfMonth,
 * and calls getSportData, which shows a progress dialog and asks CloudDataService for that date
 * range. The service answers through mHandler; message 0 runs parseData, showRealAndGoalData and
 * initCommonDistanceMonthView in that order. calendar, firstDayOfMonth and days are shared state
 * and must be updated together, through showMonthCalendar or showMonthData, before each new fetch.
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

import cn.selnorex.pedometer.UI.DistanceRecordMonthView;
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

public class TabSportsNewDistanceMonthActivity extends Fragment {

    /**
     * Log tag; also used by the handler, threads and listeners below.
     */
    private static final String TAG = TabSportsNewDistanceMonthActivity.class.getSimpleName();
    /**
     * Screen density from DisplayMetrics, set in init; it turns dp values into pixels for the
     * chart size. It is static, so every instance writes the same value.
     */
    public static float scale = 1.0f;
    /**
     * Filled only by CommonThreadGetDBData from dbService2. That thread clears it on each run,
     * which is why the UI step draws from a copy.
     */
    private List<AllRecordData> mAllRecordDataList = new LinkedList<>();
    private TextView title;
    private ImageButton btn_left;
    private LinearLayout layout_top_title;
    private TextView tv_day;
    private TextView tv_week;
    private TextView tv_months;
    private TextView textview_top;
    private TextView textview_bottom;
    private ImageButton imagebutton_sub;
    private ImageButton imagebutton_add;
    private ImageButton btn_share;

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

    private UIHelper uiHelper;

    /**
     * Reset to 0 and raised by 7 on each database load; nothing in this class reads it for
     * drawing.
     */
    private int currentDaySetpsDay = 0;
    /**
     * Number of days in the shown month. The 28 is replaced in onResume before any fetch. Both the
     * request range and the number of chart bars come from it.
     */
    private int days = 28;
    /**
     * First day of the shown month. getCloudSportData and getDataFromLocal format the start of
     * their range from it.
     */
    private Date firstDayOfMonth;
    /**
     * Null until onResume runs. Month navigation, the date picker and the touch listener all move
     * this one instance.
     */
    private Calendar calendar;
    /**
     * Goal distance drawn as the chart's standard line and shown as text. Defaults to 5 in
     * onResume unless the stored preference is positive.
     */
    private int targetDistance;
    private int targetSteps;
    private int dayTime;
    private int dayEner;
    private int daySteps;

    private int screenWidth;
    private int screenHeight;

    private SportsEveryDate mSportsEveryDate;
    /**
     * 0 selects the feet/miles label in showRealAndGoalData, 1 the km label. init sets it from the
     * "heightunit" preference.
     */
    private int lengthunit = 0;
    private DBService dbService;
    private DBService2 dbService2;

    /**
     * Compared with string codes. init sets "2203", and the touch listener and the database thread
     * act only while it still holds that value.
     */
    private String commonShowType = "";

    /**
     * Per-day bars handed to the chart. parseData and getDataFromLocal each replace the whole list
     * instead of editing it.
     */
    private List<cn.selnorex.pedometer.model.AllRecordData> mDatas;
    private ProgressDialog mProgressDialog = null;
    private CloudDataService cloudDataService;
    /**
     * Raw reply text copied from cloudDataService. parseData reads the handler's copy of it.
     */
    public String respondBody = "";

    /**
     * Cached so a recreated fragment view reuses the inflated layout and skips the setup steps.
     */
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Setup runs only on the first inflation. Later calls return the same view with its
        // listeners still attached.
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
     * Looks up every widget and then sizes the chart area. It must run after rootView is inflated
     * and uiHelper is created, because both are used here.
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
        // setTextSize(float) is in sp, so a label of 15 or more characters is drawn at 15sp to
        // fit.
        if (common_weekAndMonth_tv_center01.getText().length() >= 15) {
            common_weekAndMonth_tv_center01.setTextSize(15.0f);
        }

        common_show_layout = (LinearLayout) rootView.findViewById(R.id.common_show_layout);
        common_show_split01 = (ImageView) rootView.findViewById(R.id.common_show_split01);
        common_show_split02 = (ImageView) rootView.findViewById(R.id.common_show_split02);

        common_preAndNext_up = (ImageView) rootView.findViewById(R.id.common_preAndNext_up);

        common_preAndNext_up_down = (ImageView) rootView.findViewById(R.id.common_preAndNext_up_down);
        common_preAndNext_down = (ImageView) rootView.findViewById(R.id.common_preAndNext_down);

        btn_share = (ImageButton) rootView.findViewById(R.id.btn_right_share);

        // Places the second divider 360 scaled units from the top, the same offset
        // initCommonDistanceMonthView passes to the chart as its top margin.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, uiHelper.computeHeightScale(360), 0, 0);

        common_show_split02.setLayoutParams(params);

        // The layout's own params object is changed in place, so the new height and side margins
        // apply without calling setLayoutParams. The area is 390 units tall, 10 more than the
        // chart's 380.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) common_show_layout.getLayoutParams();
        common_show_layout.getLayoutParams().height = uiHelper.computeHeightScale(390);
        layoutParams.setMargins(uiHelper.computeHeightScale(15), 0, uiHelper.computeHeightScale(15), 0);

    }

    /**
     * Every refresh goes through here. The dialog stays up until mHandler or the receiver
     * dismisses it.
     */
    private void getSportData() {
        showProgressDialog();
        getCloudSportData(calendar);
    }

    /**
     * Builds the month from the local cache instead of the server; the range is built the same way
     * as in getCloudSportData. A result code of 2000 shows the progress dialog and returns,
     * leaving mDatas as it was.
     */
    private void getDataFromLocal() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String year_month = "", last_day = "";
        year_month = new SimpleDateFormat("yyyy-MM").format(firstDayOfMonth);
        String first_day = sdf.format(firstDayOfMonth);
        last_day = year_month + "-" + days;
        List<SportDataCache> sportDataCaches = new ArrayList<SportDataCache>();
        int[] result = {0};
        sportDataCaches = dbService.getCacheDataByDay(first_day, last_day, result);
        if (result[0] == 2000) {
            showProgressDialog();
            return;
        }
        Log.d(TAG, "return value: " + result[0]);
        // One zero bar per day, labelled "1" to days, so days with no cached row still show as
        // empty bars.
        mDatas = new ArrayList<>();
        mDatas.clear();
        for (int i = 1; i <= days; i++) {
            mDatas.add(new AllRecordData(0, String.valueOf(i)));
        }
        // A null cache list still leaves the zero placeholders in place.
        if (sportDataCaches == null) {
            return;
        }

        // sportDataDate is treated as whole days since the epoch. With a GMT calendar, a value of
        // 0 gives day-of-month 1. The long cast happens before multiplying, so the millisecond
        // product does not overflow int.
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("GMT"));
        for (SportDataCache cache : sportDataCaches) {
            int steps = cache.sportDataSteps;
            int calories = cache.sportDataCal;
            float distance = cache.sportDataDis;
            cal.setTimeInMillis((long) cache.sportDataDate * 3600 * 24 * 1000);
            updatePerDayData(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)), distance);
        }
    }

    /**
     * Puts a distance on the bar whose label equals the given day-of-month. Only the first match
     * is changed, and a day with no matching label is ignored.
     */
    private void updatePerDayData(String date, float distance) {
        if (mDatas == null) {
            return;
        }
        for (AllRecordData data : mDatas) {
            if (data.date.equals(date)) {
                data.dist = distance;
                break;
            }
        }
    }

    /**
     * One-time setup of visibility, the length unit, screen size and the two database services.
     * The views from findView must exist before this runs.
     */
    private void init() {
        title.setVisibility(View.GONE);
        layout_top_title.setVisibility(View.VISIBLE);
        tv_months.setBackgroundResource(R.drawable.top_months_off_pressed);
        textview_top.setVisibility(View.GONE);

        // Any stored value other than "0" selects km (1); a null result keeps the field's 0.
        String unitString = (String) ConfigHelper.getSharePref(getActivity(), "setting", "heightunit", 1);
        if (unitString != null) {
            if (unitString.equals("0")) {
                lengthunit = 0;
            } else {
                lengthunit = 1;
            }
        }
        // Sets the value that the touch listener and the database thread check before they act.
        commonShowType = "2203";

        DisplayMetrics dm = new DisplayMetrics();
        dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        Log.d(TAG, ">>width:" + screenWidth + "|height:" + screenHeight);
        // For example, a 1080-pixel-wide screen with density 3 gives a chart width of 1080 - 3*40
        // = 960 px later on.
        scale = dm.density;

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
     * tv_months gets no listener here, so tapping the current tab does nothing.
     */
    public void setListeners() {
        btn_left.setOnClickListener(clickLister);

        imagebutton_sub.setOnClickListener(clickLister);
        imagebutton_add.setOnClickListener(clickLister);
        btn_share.setOnClickListener(clickLister);
        tv_day.setOnClickListener(clickLister);
        tv_week.setOnClickListener(clickLister);

    }


    /**
     * Shared click handler for the header buttons. The navigation cases restart MainActivity with
     * a "dateType" extra and finish the host activity.
     */
    View.OnClickListener clickLister = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_left:
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    Bundle b = new Bundle();
                    b.putString("dateType", "");
                    intent.putExtras(b);
                    getActivity().startActivity(intent);
                    getActivity().finish();
                    break;
                case R.id.btn_right_share:
                    CommonUtil.showShareView(getActivity());
                    break;
                // Forward is refused when the next month starts after now. showMonthCalendar then
                // rolls the calendar back and returns false, so no fetch happens.
                case R.id.imagebutton_add:
                    if (showMonthCalendar(1) == true) {
                        getSportData();
                    }
                    break;
                // Going back always lands on an earlier first day, so the future check inside
                // cannot fail and the fetch runs without checking the result.
                case R.id.imagebutton_sub:
                    showMonthCalendar(-1);
                    getSportData();
                    break;
                // Passes "2201" so MainActivity opens the day screen; the slide animation must
                // follow finish() to apply to this switch.
                case R.id.tv_day:
                    commonShowType = "2201";
                    Log.d(TAG, ">>从周下滑到天：" + commonShowType);
                    Intent intent_day = new Intent(getActivity(), MainActivity.class);
                    Bundle bundle_day = new Bundle();
                    bundle_day.putString("dateType", "2201");
                    intent_day.putExtras(bundle_day);
                    getActivity().startActivity(intent_day);
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
                    break;
                case R.id.tv_week:
                    commonShowType = "2202";
                    Log.d(TAG, ">>从月下滑到周：" + commonShowType);
                    Intent intent_week = new Intent(getActivity(), MainActivity.class);
                    Bundle bundle_week = new Bundle();
                    bundle_week.putString("dateType", "2202");
                    intent_week.putExtras(bundle_week);
                    getActivity().startActivity(intent_week);
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Touch start and end points, kept between the DOWN and UP events of a single gesture.
     */
    private float x1, x2, y1, y2;
    /**
     * Sorts a gesture by comparing its DOWN and UP points. A vertical move over 200 px is checked
     * before any horizontal move over 50 px. Only a downward swipe does something. For example,
     * y1=100 and y2=350 give 250 > 200, which resets the calendar to today and opens the week
     * screen if commonShowType is still "2203".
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

                Log.d(TAG, ">>>>y1:" + (y1) + "|y2:" + (y2));

                if (y1 - y2 > 200) {

                } else if (y2 - y1 > 200) {// 当前页整体向下滑动的距离
                    // The calendar is reset before the activity switches, so this fragment does
                    // not keep a browsed month.
                    calendar.setTime(new Date());
                    if ("2203".equals(commonShowType)) {
                        commonShowType = "2202";
                        Log.d(TAG, ">>从月下滑到周：" + commonShowType);
                        Intent intent_month = new Intent(getActivity(),
                        MainActivity.class);
                        Bundle b = new Bundle();
                        b.putString("dateType", "2202");
                        intent_month.putExtras(b);
                        getActivity().startActivity(intent_month);
                        getActivity().finish();
                        getActivity().overridePendingTransition(R.anim.slide_in_from_top,
                        R.anim.slide_out_to_bottom);
                    }
                } else {
                    if (x1 - x2 > 50) {

                    } else if (x2 - x1 > 50) {

                    }
                }

            }

        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Reloads the goals and the current month on every resume, so a month browsed before the pause
     * is replaced by the current one.
     */
    @Override
    public void onResume() {
        Logger.w(TAG, "onResume()-->");
        targetSteps = 7000;
        // A stored value of 0 or less keeps the 7000-step default; the distance goal below follows
        // the same rule with a default of 5.
        int totalTargetStep = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "total_target_steps_key", 2);
        if (totalTargetStep > 0)
            targetSteps = totalTargetStep;

        targetDistance = 5;
        int totalTargetDistance = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "total_target_distance_key", 2);
        if (totalTargetDistance > 0)
            targetDistance = totalTargetDistance;
        title.setText(R.string.sports_title);
        textview_top.setText(getString(R.string.months));

        // The day is set to 1 before reading the maximum, so days matches the month being shown,
        // for example 30 for a 30-day month.
        calendar = Calendar.getInstance();
        calendar.set(Calendar.DATE, 1);
        days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        firstDayOfMonth = calendar.getTime();
        String language = getResources().getConfiguration().locale.getLanguage();
        Log.d(TAG, "--------language:" + language);

        // The month label format depends on the language: "en" gives an English short name before
        // the year, "zh" and "ja" give year-month text with a two-digit or one-digit month, and
        // any other language uses the default locale's short name.
        if ("en".equals(language)) {
            String month = new SimpleDateFormat("MMM", Locale.ENGLISH)
                    .format(calendar.getTime());
            String yearStr = new SimpleDateFormat("yyyy").format(calendar
                    .getTime());
            textview_bottom.setText(month + " " + yearStr);
        } else if ("zh".equals(language)) {
            String month = new SimpleDateFormat("MM").format(calendar
                    .getTime());
            String yearStr = new SimpleDateFormat("yyyy").format(calendar
                    .getTime());
            textview_bottom.setText(yearStr + "年" + month + "月" + " ");
        } else if ("ja".equals(language)){
            String month = new SimpleDateFormat("M").format(calendar
                    .getTime());
            String yearStr = new SimpleDateFormat("yyyy").format(calendar
                    .getTime());
            int day = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            textview_bottom.setText(yearStr + "年" + month + "月" + " ");
        } else {
            String month = new SimpleDateFormat("MMM").format(calendar
                    .getTime());
            String yearStr = new SimpleDateFormat("yyyy").format(calendar
                    .getTime());
            textview_bottom.setText(month + " " + yearStr);
        }

        // Fetch happens after calendar, days and firstDayOfMonth are set, because
        // getCloudSportData builds its range from them.
        getSportData();

        super.onResume();
    }

    @Override
    public void onPause() {
        Logger.w(TAG, "onPause()-->");

        super.onPause();
    }


    /**
     * Pairs with the registration in onActivityCreated. If the two are moved apart, the receiver
     * could be left registered or unregistered twice.
     */
    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(mRecData);
        super.onDestroy();
    }


    /**
     * Replaces the chart each time it is called, never updating it in place. Width is screenWidth
     * minus 40 dp and height is 380 scaled units. The bar gap is 5 dp, which is 15 px at density
     * 3.
     */
    private void initCommonDistanceMonthView(List<AllRecordData> mAllRecordDataList) {

        common_show_layout.removeAllViews();

        DistanceRecordMonthView dayReStepsView;
        dayReStepsView = new DistanceRecordMonthView(rootView.getContext());
        dayReStepsView.setLayoutParams(new ViewGroup.LayoutParams((int) (screenWidth - scale * 40), uiHelper.computeHeightScale(380)));
        dayReStepsView.setContentSize((int) (screenWidth - scale * 40), uiHelper.computeHeightScale(380));
        dayReStepsView.setMarginTop(uiHelper.computeHeightScale(360));
        dayReStepsView.setSpace((int) (scale * 5));
        dayReStepsView.setData(mAllRecordDataList);
        dayReStepsView.setStandard(targetDistance);

        common_show_layout.addView(dayReStepsView);

    }

    /**
     * Moves the shown month by the given number of months and relabels it. Returns false and
     * undoes the move when the new month's first day is after now. firstDayOfMonth and days change
     * only on success.
     */
    public boolean showMonthCalendar(int month) {
        // Setting the day to 1 before adding keeps the month add from clamping a day such as 31
        // into a shorter month.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, month);            //按参数前后移动月份
        if (calendar.getTime().getTime() > (new Date()).getTime()) {
            Toast.makeText(getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
            calendar.set(Calendar.DATE, 1);  //恢复日为1
            calendar.add(Calendar.MONTH, -1);  //恢复月为当前显示月
            return false;
        }

        textview_top.setText(getString(R.string.months));
        String language = getResources().getConfiguration().locale.getLanguage();
        Log.d(TAG, "--------language:" + language);

        if ("en".equals(language)) {
            String week = new SimpleDateFormat("MMM", Locale.ENGLISH)
                    .format(calendar.getTime());
            String yearStr = new SimpleDateFormat("yyyy").format(calendar
                    .getTime());
            textview_bottom.setText(week + " " + yearStr);
        } else if ("zh".equals(language)) {
            String week = new SimpleDateFormat("MM").format(calendar
                    .getTime());
            String yearStr = new SimpleDateFormat("yyyy").format(calendar
                    .getTime());
            int day = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            textview_bottom.setText(yearStr + "年" + week + "月" + " ");
        } else if ("ja".equals(language)){
            String week = new SimpleDateFormat("M").format(calendar
                    .getTime());
            String yearStr = new SimpleDateFormat("yyyy").format(calendar
                    .getTime());
            int day = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            textview_bottom.setText(yearStr + "年" + week + "月" + " ");
        } else {
            String week = new SimpleDateFormat("MMM").format(calendar
                    .getTime());
            String yearStr = new SimpleDateFormat("yyyy").format(calendar
                    .getTime());
            textview_bottom.setText(week + " " + yearStr);
        }

        //刷新界面需要用到：
        firstDayOfMonth = calendar.getTime();
        days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        Log.d(TAG, ">>>>>>>>>>>>>>>>days:" + days);
        return true;
    }


    /**
     * Shows the goal distance with its unit in the month panel and makes the chart area visible.
     */
    public void showRealAndGoalData() {

        common_day_layout.setVisibility(View.GONE);
        common_weekAndMonth_layout.setVisibility(View.VISIBLE);

        common_weekAndMonth_tv_center01.setTextColor(Color.parseColor("#FBB040"));
        common_weekAndMonth_tv_center02.setTextColor(Color.parseColor("#FBB040"));
        common_weekAndMonth_tv_center03.setTextColor(Color.parseColor("#FBB040"));
        // getString needs an attached activity. A detached fragment keeps the old text but still
        // shows the chart area.
        if(getActivity() != null) {
        if (lengthunit == 0) {
            common_weekAndMonth_tv_center03.setText(getString(R.string.feetmiles).toLowerCase());
            common_weekAndMonth_tv_center02.setText(targetDistance+"");
        } else {
            common_weekAndMonth_tv_center03.setText(getString(R.string.km).toLowerCase());
            common_weekAndMonth_tv_center02.setText(targetDistance+"");
        }
    }
        common_show_layout.setVisibility(View.VISIBLE);
    }

    /**
     * Runs on the thread that created the fragment, which receives replies from CloudDataService.
     * Every message dismisses the progress dialog if an activity is attached, and each case logs
     * msg.obj as a String. Only what == 0 parses the reply and redraws. Any other code leaves the
     * last chart in place.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Log.d(TAG, (String) msg.obj);
                    // Reads the reply from the current cloudDataService. A newer request made
                    // before this message arrives would replace that instance.
                    respondBody = cloudDataService.respondBody;
                    Log.d(TAG, ">>结果：" + respondBody);
                    parseData(respondBody);
                    showRealAndGoalData();
                    // Must follow parseData, which replaces mDatas. An unparsed or rejected reply
                    // draws an empty chart.
                    initCommonDistanceMonthView(mDatas);
                    if (mProgressDialog != null) {
                        if (getActivity() != null) {
                            mProgressDialog.dismiss();
                        }
                    }
                    break;
                case 1:
                    Log.d(TAG, (String) msg.obj);
                    if (mProgressDialog != null) {
                        if (getActivity() != null) {
                            mProgressDialog.dismiss();
                        }
                    }
                    break;
                case 2:
                    Log.d(TAG, (String) msg.obj);
                    if (mProgressDialog != null) {
                        if (getActivity() != null) {
                            mProgressDialog.dismiss();
                        }
                    }
                    break;
                case 3:
                    Log.d(TAG, (String) msg.obj);
                    if (mProgressDialog != null) {
                        if (getActivity() != null) {
                            mProgressDialog.dismiss();
                        }
                    }
                    break;
                case 4:
                    Log.d(TAG, (String) msg.obj);
                    if (mProgressDialog != null) {
                        if (getActivity() != null) {
                            mProgressDialog.dismiss();
                        }
                    }
                    break;
                case -1:
                    Log.d(TAG, (String) msg.obj);
                    if (mProgressDialog != null) {
                        if (getActivity() != null) {
                            mProgressDialog.dismiss();
                        }
                    }
                    break;
                case -2:
                    Log.d(TAG, (String) msg.obj);
                    if (mProgressDialog != null) {
                        if (getActivity() != null) {
                            mProgressDialog.dismiss();
                        }
                    }
                    break;
                case -3:
                    Log.d(TAG, (String) msg.obj);
                    if (mProgressDialog != null) {
                        if (getActivity() != null) {
                            mProgressDialog.dismiss();
                        }
                    }
                    break;
                case -4:
                    Log.d(TAG, (String) msg.obj);
                    if (mProgressDialog != null) {
                        if (getActivity() != null) {
                            mProgressDialog.dismiss();
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Builds a full-day range over the shown month and starts a new cloud request with request
     * type "1". For a 30-day month, the range runs from day 01 at 00:00:00 to day 30 at 23:59:59.
     * The calendar parameter is not read; the range comes from firstDayOfMonth and days.
     */
    public void getCloudSportData(Calendar calendar) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String year_month = "", last_day = "";
        year_month = new SimpleDateFormat("yyyy-MM").format(firstDayOfMonth);
        sdf = new SimpleDateFormat("yyyy-MM-dd");
        String first_day = sdf.format(firstDayOfMonth);
        last_day = year_month + "-" + days;

        String startime = first_day + " 00:00:00";
        String endtime = last_day + " 23:59:59";
        // A new service object is made for each request and given mHandler, so its reply reaches
        // the handler above.
        cloudDataService = new CloudDataService(getActivity(), mHandler);
        cloudDataService.setData();
        cloudDataService.getCloudSportData(startime, endtime, "1");
        respondBody = cloudDataService.respondBody;
        Log.d(TAG, ">>respondBody:" + respondBody);
    }

    /**
     * Does nothing when the fragment is detached, because both the strings and the dialog need an
     * activity.
     */
    public void showProgressDialog() {
        if(getActivity() != null) {
            String progressTitle = getString(org.litepal.R.string.app_name);
            String progressMsg = getString(R.string.login_loading);
            // Each call closes any earlier dialog, creates a new one and points the field to it. The dialog
            // can only be closed by code, because touches outside it are ignored.
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            mProgressDialog = DialogUtil.comProDialog(getActivity(), progressTitle, progressMsg);
            mProgressDialog.setCanceledOnTouchOutside(false);
            if(getActivity() != null) {
                mProgressDialog.show();
            }
        }
    }

    /**
     * Listens for the download service's success and failure actions. Success closes the dialog
     * and starts a new fetch, which opens a fresh dialog. Failure closes it and shows a long
     * toast. Other actions are ignored.
     */
    private final BroadcastReceiver mRecData = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Logger.i(TAG, "BroadcastReceiver.action=" + action);
            if ("cn.selnorex_l28t_augustfit.pedometer.service.DOWNLOAD_SPORTDATA_OK".equals(action)) {
                if (mProgressDialog != null) {
                    if(getActivity() != null) {
                        mProgressDialog.dismiss();
                    }
                }
                getSportData();
            } else if ("cn.selnorex_l28t_augustfit.pedometer.service.DOWNLOAD_SPORTDATA_FAIL".equals(action)) {
                if (mProgressDialog != null) {
                    if(getActivity() != null) {
                        mProgressDialog.dismiss();
                    }
                }
                Toast.makeText(getActivity(), R.string.download_sportdata_fail, Toast.LENGTH_LONG).show();
            }
        }
    };


    /**
     * Registered once the host activity exists, using the filter built by
     * DownloadSportDataService. onDestroy removes it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        getActivity().registerReceiver(mRecData, DownloadSportDataService.makeGattUpdateIntentFilter());
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * 数据解析JSON
     */
    private void parseData(String respondBody) {
        // Rebuilds mDatas from the server reply. The key checks use plain substring search, and a
        // result other than "0" leaves the list empty. A JSONException may leave it partly filled.
        JSONObject jsonObject = null;
        JSONArray jsonArray = null;

        try {
            mDatas = new ArrayList<>();
            if (respondBody.indexOf("\"result\"") != -1) {
                if (respondBody.indexOf("\"message\"") != -1) {
                    if (respondBody.indexOf("\"data\"") != -1) {
                        jsonObject = new JSONObject(respondBody);
                        String resultCode = jsonObject.getString("result");
                        mDatas.clear();
                        if ("0".equals(resultCode)) {

                            jsonArray = jsonObject.getJSONArray("data");
                            Log.d(TAG, ">>jsonArray Length:" + jsonArray.length());
                            // Maps a two-character day key to its distance. A repeated day
                            // overwrites the earlier entry.
                            Map<String, Double> hs_map = new HashMap<String, Double>();
                            if (jsonArray != null && !"".equals(jsonArray)) {
                                if (jsonArray.length() > 0) {
                                    for (int x = 0; x < jsonArray.length(); x++) {
                                        JSONObject jsonObj = jsonArray.getJSONObject(x);
                                        int esteps = jsonObj.getInt("steps");
                                        int ecal = jsonObj.getInt("cal");
                                        double edist = jsonObj.getDouble("dist");
                                        // This String days hides the int field only inside this
                                        // loop. The day loop below uses the field.
                                        String days = jsonObj.getString("days");
                                        // Keeps the characters from index 6 onward. For an
                                        // eight-character value, that is the last two characters,
                                        // which the day loop matches against "01" to "31".
                                        hs_map.put(days.substring(6), edist);
                                    }
                                }
                            }
                            int xNum = 0;
                            // Makes one bar per day in order and labels only days 1, 7, 13, 19, 25
                            // and 30. A 28-day month therefore shows five labels, and a 31-day
                            // month shows six.
                            for (int i = 1; i <= days; i++) {
                                if (i == 1 || i == 7 || i == 13 || i == 19 || i == 25 || i == 30) {
                                    xNum = i;
                                } else {
                                    xNum = 0;
                                }
                                String month;
                                // Zero-pads the day number, so day 5 looks up the key "05".
                                if (i < 10) {
                                    month = "0" + i;
                                } else {
                                    month = i + "";
                                }
                                if (hs_map.containsKey(month)) {
                                    AllRecordData mAllRecordData = new AllRecordData(0, xNum == 0 ? "" : xNum + "", hs_map.get(month));
                                    Log.d(TAG, ">>month" + i + ":" + hs_map.get(month));
                                    mDatas.add(mAllRecordData);
                                } else {
                                    AllRecordData mAllRecordData = new AllRecordData(0, xNum == 0 ? "" : xNum + "", 0.0);
                                    mDatas.add(mAllRecordData);

                                }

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
     * Loads the month from dbService2 on a background thread and then draws it on the UI thread.
     * synchronized locks only this thread object, so separate instances do not wait for each
     * other.
     */
    private class CommonThreadGetDBData extends Thread {

        public synchronized void run() {
            Log.d(TAG, ">>进入CommonThreadGetDBData：");
            mAllRecordDataList.clear();
            currentDaySetpsDay = 0;
            mAllRecordDataList.addAll(0, dbService2.getAllRecordDataList(days, firstDayOfMonth));
            Logger.i(TAG, "currentDaySetpsDay=" + currentDaySetpsDay + " size=" + mAllRecordDataList.size());
            currentDaySetpsDay = currentDaySetpsDay + 7;

            // Widgets may be touched only on the UI thread. getActivity() is called from the
            // background thread here, so the fragment must still be attached.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showRealAndGoalData();
                    Log.d(TAG, ">>commonShowType:" + commonShowType);
                    if ("2203".equals(commonShowType)) {
                        // The chart gets a copy, so a later run clearing mAllRecordDataList does
                        // not empty the bars already handed to the chart.
                        List<AllRecordData> mList = new ArrayList<>();
                        for (int i = 0; i < mAllRecordDataList.size(); i++) {
                            mList.add(mAllRecordDataList.get(i));
                        }
                        initCommonDistanceMonthView(mList);
                        loadFinish = true;
                    }

                }
            });
        }
    }

    /**
     * Set to true after the database thread has drawn the chart.
     */
    public boolean loadFinish;

    /**
     * Opens a date picker on the shown date. A picked day goes through showMonthData and then a
     * fetch. A day after today is refused with a toast.
     */
    private View.OnClickListener dateClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.textview_top:
                    Calendar c = Calendar.getInstance();
                    c.setTime(calendar.getTime());
                    new DatePickerDialog(getActivity(),
                            new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker view,
                                                      int year, int monthOfYear,
                                                      int dayOfMonth) {
                                    // Ignores the callback when the picker view is no longer on
                                    // screen.
                                    if (!view.isShown()) {
                                        return;
                                    }
                                    SimpleDateFormat sdf_y = new SimpleDateFormat("yyyyMMdd");                                        //采用默认时区
                                    sdf_y.setTimeZone(TimeZone.getDefault());
                                    Date date = null;
                                    // DatePicker months start at 0. A monthOfYear of 0 becomes
                                    // "01", so picking the 5th of that month parses the text year
                                    // + "0105".
                                    int month_x = monthOfYear + 1;
                                    String monthString = String.format("%02d", month_x);
                                    String day = String.format("%02d", dayOfMonth);
                                    try {
                                        date = sdf_y.parse(year + monthString + day);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }

                                    // The pick is refused when the difference between getUnixDate
                                    // for the picked day and for now is positive.
                                    int daysByMonth = (int) (TimesrUtils.getUnixDate(date.getTime() / 1000L)
                                            - TimesrUtils.getUnixDate(System.currentTimeMillis() / 1000L));

                                    if (daysByMonth > 0) {
                                        Toast.makeText(getActivity(),
                                                R.string.no_more_data,
                                                Toast.LENGTH_SHORT).show();

                                        return;
                                    }

                                    // getSportData runs after this whatever it returns. On a
                                    // refused month, showMonthData has already moved the calendar
                                    // back one month.
                                    showMonthData(date);

                                    getSportData();

                                }

                            }, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                            c.get(Calendar.DAY_OF_MONTH)).show();

                    break;
            }
        }
    };

    /**
     * Sets the shown month from any date in it and relabels it. Returns false when the month's
     * first day is after now, after moving the calendar back one month. There is no "ja" branch
     * here, so Japanese falls into the default short-name format.
     */
    public boolean showMonthData(Date date) {

        calendar.setTime(date);
        calendar.set(Calendar.DATE, 1);                   //将日设置为1
        if (calendar.getTime().getTime() > (new Date()).getTime()) {
            Toast.makeText(getActivity(), R.string.no_more_data,
                    Toast.LENGTH_SHORT).show();
            calendar.set(Calendar.DATE, 1);              //恢复日为1
            calendar.add(Calendar.MONTH, -1);
            return false;
        }
        textview_top.setText(getString(R.string.months));

        String language = getResources().getConfiguration().locale.getLanguage();
        Log.d(TAG, "--------language:" + language);

        if ("en".equals(language)) {
            String month = new SimpleDateFormat("MMM", Locale.ENGLISH)
                    .format(calendar.getTime());
            String yearStr = new SimpleDateFormat("yyyy").format(calendar
                    .getTime());
            textview_bottom.setText(month + " " + yearStr);
        } else if ("zh".equals(language)) {
            String month = new SimpleDateFormat("MM").format(calendar
                    .getTime());
            String yearStr = new SimpleDateFormat("yyyy").format(calendar
                    .getTime());
            int day = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            textview_bottom.setText(yearStr + "年" + month + "月" + " ");
        } else {
            String month = new SimpleDateFormat("MMM").format(calendar
                    .getTime());
            String yearStr = new SimpleDateFormat("yyyy").format(calendar
                    .getTime());
            textview_bottom.setText(month + " " + yearStr);
        }


        // Set only on success. The fetch that follows reads these fields.
        firstDayOfMonth = calendar.getTime();
        days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        Log.d(TAG, ">>>>>>>>>>>>>>>>days:" + days);
        return true;
    }



}
