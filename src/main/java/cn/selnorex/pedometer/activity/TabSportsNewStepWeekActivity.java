/*
 * Shows one week of step counts as a chart with the user's daily step target, inside a Fragment
 * hosted by MainActivity. onResume takes the current date from GlobalApp, works out the week's
 * first and last day, writes a localized range label and calls getSportData, which shows a
 * progress dialog and asks CloudDataService for that week's data. CloudDataService reports back
 * through mHandler, whose success branch parses the JSON into seven Monday-to-Sunday records in
 * mDatas and redraws the chart. The previous and next buttons move the shared calendar and
 * firstDayOfWeek through showWeekCalendar before fetching again, and the day and month controls or
 * vertical swipes restart MainActivity with a dateType extra. A broadcast receiver, registered in
 * onActivityCreated and removed in onDestroy, fetches again when a device download finishes.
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

import cn.selnorex.pedometer.UI.AllRecordView;
import cn.selnorex.pedometer.UI.StepRecordWeekView;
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

public class TabSportsNewStepWeekActivity extends Fragment {
    private static final String TAG = "TabSportsNewStepWeekActivity";
    private ImageButton btn_left;
    private ImageButton btn_share;
    private LinearLayout layout_top_title;
    private TextView title, tv_day, tv_week, tv_months, textview_top, textview_bottom;
    private LinearLayout common_layout, common_show_layout;
    private ImageButton imagebutton_sub, imagebutton_add;
    private RelativeLayout common_day_layout;
    private TextView common_day_tv_left01, common_day_tv_left02, common_day_tv_right01, common_day_tv_right02;
    private RelativeLayout common_weekAndMonth_layout;
    private TextView common_weekAndMonth_tv_center01, common_weekAndMonth_tv_center02, common_weekAndMonth_tv_center03;
    private ImageView common_show_split01, common_show_split02;
    private ImageView common_preAndNext_up, common_preAndNext_up_down, common_preAndNext_down;
    private SimpleDateFormat df1, df2, df3;
    /**
     * Start of the displayed week. onResume and a successful showWeekCalendar write it;
     * getCloudSportData, getDataFromLocal and the database thread read it to build their date
     * range.
     */
    private Date firstDayOfWeek;
    /**
     * Navigation cursor. onResume rebuilds it from the app's current date and showWeekCalendar
     * moves it. It can sit on any day of the week, not only the first.
     */
    private Calendar calendar;
    private int dayEner, dayTime, daySteps;
    private SportsEveryDate mSportsEveryDate;
    private DBService dbService;
    private CloudDataService cloudDataService;
    /**
     * Screen density, set in init. initCommonStepWeekView multiplies dp values by it to get
     * pixels. It is static, so every instance of this class shares the last value written.
     */
    public static float scale = 1;
    private View rootView;
    /**
     * Gate for MyLoadCallBack.load. A database thread starts only while this is true, and load
     * clears it first so a second call does not start another thread.
     */
    public boolean loadFinish;
    private ProgressDialog mProgressDialog = null;
    /**
     * Raw body of the last cloud response. It is copied from cloudDataService right after the
     * request and again in the success branch of mHandler before parsing.
     */
    public String respondBody = "";

    private GlobalApp app;
    /**
     * Set to "1102" in init for this week view. The tab clicks and swipes set "1101" or "1103"
     * just before leaving. The swipe handler acts only while the value is still "1102", so a
     * second swipe before the activity closes is ignored.
     */
    private String commonShowType = "";
    private UIHelper uiHelper;
    private int screenWidth, screenHeight;
    /**
     * Daily step target shown beside the chart. onResume resets it to 7000 and then replaces it
     * with any positive stored setting.
     */
    private int targetSteps;
    /**
     * Touch coordinates: (x1, y1) from ACTION_DOWN and (x2, y2) from ACTION_UP. The swipe
     * direction comes from their difference.
     */
    private float x1, y1, x2, y2;
    private DBService2 dbService2;
    /**
     * Filled by CommonThreadGetDBData from DBService2. It is cleared at the start of each run, so
     * it only ever holds the latest query.
     */
    private List<AllRecordData> mAllRecordDataList = new LinkedList<AllRecordData>();
    /**
     * Row offset passed to the DBService2 query. Each thread run resets it to 0 and then advances
     * it by 7 after the query.
     */
    private int currentDaySetpsDay = 0;
    /**
     * The chart reads this list. getDataFromLocal or parseData replaces it, and when filled it
     * holds seven entries in Monday-to-Sunday order, labelled with the localized weekday strings.
     */
    private List<AllRecordData> mDatas; // 解析数据后保存的数据。


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // app can stay null if the fragment has no activity yet. onResume then falls back to
        // today's date.
        if (getActivity() != null) {
            app = (GlobalApp) getActivity().getApplication();
        }
        // The view is inflated and wired only once. A later onCreateView returns the cached
        // rootView without running findView, init and setListeners again, so they must not depend
        // on being called per view creation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.sports_view_new_step_day, container,
                    false);
            // uiHelper must exist before findView, which calls computeHeightScale for margins and
            // heights.
            uiHelper = new UIHelper(getActivity());
            findView();
            init();
            setListeners();
        }
        return rootView;
    }

    private void findView() {
        title = (TextView) rootView.findViewById(R.id.title);
        btn_left = (ImageButton) rootView.findViewById(R.id.btn_left);
        layout_top_title = (LinearLayout) rootView
                .findViewById(R.id.layout_top_title);
        tv_day = (TextView) rootView.findViewById(R.id.tv_day);
        tv_week = (TextView) rootView.findViewById(R.id.tv_week);
        tv_months = (TextView) rootView.findViewById(R.id.tv_months);
        textview_top = (TextView) rootView.findViewById(R.id.textview_top);
        textview_bottom = (TextView) rootView.findViewById(R.id.textview_bottom);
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
        btn_share = (ImageButton) rootView.findViewById(R.id.btn_right_share);
        common_weekAndMonth_layout = (RelativeLayout) rootView.findViewById(R.id.common_weekAndMonth_layout);
        common_weekAndMonth_tv_center01 = (TextView) rootView.findViewById(R.id.common_weekAndMonth_tv_center01);

        common_weekAndMonth_tv_center02 = (TextView) rootView.findViewById(R.id.common_weekAndMonth_tv_center02);
        common_weekAndMonth_tv_center03 = (TextView) rootView.findViewById(R.id.common_weekAndMonth_tv_center03);
        // The text size is reduced only when the layout's initial text is 15 characters or longer.
        // This is checked once, so text set later never triggers it.
        if (common_weekAndMonth_tv_center01.getText().length() >= 15) {
            common_weekAndMonth_tv_center01.setTextSize(15);
        }
        common_show_layout = (LinearLayout) rootView.findViewById(R.id.common_show_layout);
        common_show_split01 = (ImageView) rootView.findViewById(R.id.common_show_split01);
        common_show_split02 = (ImageView) rootView.findViewById(R.id.common_show_split02);
        common_preAndNext_up = (ImageView) rootView.findViewById(R.id.common_preAndNext_up);
        common_preAndNext_up_down = (ImageView) rootView.findViewById(R.id.common_preAndNext_up_down);
        common_preAndNext_down = (ImageView) rootView.findViewById(R.id.common_preAndNext_down);

        // The divider's top margin uses the same scaled 360 as the chart's setMarginTop in
        // initCommonStepWeekView, so the line and the chart's top stay aligned.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, uiHelper.computeHeightScale(360), 0, 0);
        common_show_split02.setLayoutParams(lp);

        // params is the layout's own LayoutParams object, so the height and margin changes below
        // take effect without calling setLayoutParams. That holds because this runs before the
        // first layout pass.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) common_show_layout.getLayoutParams();
        common_show_layout.getLayoutParams().height = uiHelper.computeHeightScale(390);
        params.setMargins(uiHelper.computeHeightScale(15), 0, uiHelper.computeHeightScale(15), 0);
    }


    /**
     * Puts the shared layout into week mode: it highlights the week tab, hides the day panel and
     * the three arrow images, shows the week panel, records screen size and density, and creates
     * the two database services.
     */
    private void init() {
        title.setVisibility(View.GONE);
        layout_top_title.setVisibility(View.VISIBLE);

        tv_week.setBackgroundResource(R.drawable.top_week_off_pressed);
        textview_top.setVisibility(View.GONE);
        commonShowType = "1102";

        //屏幕宽、高
        DisplayMetrics dm = new DisplayMetrics();
        // The width read here is used later as the base chart width in initCommonStepWeekView.
        dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        Log.d(TAG, ">>width:" + screenWidth + "|height:" + screenHeight);

        // Example: a density of 3.0 turns the 20 dp side allowance into 60 px and the 18 dp bar
        // spacing into 54 px.
        scale = dm.density;
        common_show_split01.setVisibility(View.GONE);
        common_show_split02.setVisibility(View.VISIBLE);
        common_day_layout.setVisibility(View.GONE);
        common_weekAndMonth_layout.setVisibility(View.VISIBLE);

        common_preAndNext_up_down.setVisibility(View.GONE);
        common_preAndNext_up.setVisibility(View.GONE);
        common_preAndNext_down.setVisibility(View.GONE);

        mSportsEveryDate = new SportsEveryDate();

        // Both database helpers are created once per view and reused by getDataFromLocal and by
        // the background thread.
        dbService = new DBService(getActivity());
        dbService2 = new DBService2(getActivity());
    }

    /**
     * All six controls share clickLister, which branches on the view id. The title control
     * textview_top is not wired here.
     */
    public void setListeners() {
        btn_left.setOnClickListener(clickLister);
        imagebutton_sub.setOnClickListener(clickLister);
        imagebutton_add.setOnClickListener(clickLister);
        tv_day.setOnClickListener(clickLister);
        tv_months.setOnClickListener(clickLister);
        btn_share.setOnClickListener(clickLister);
    }

    /**
     * Opens a date picker that starts at the calendar's current day. A picked day after today is
     * refused with a toast. Otherwise the calendar is moved toward the picked day and the week is
     * fetched again.
     */
    private View.OnClickListener dateClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.textview_top:// 点击时间按钮开启对话框
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(calendar.getTime());

                    new DatePickerDialog(getActivity(),
                            new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker datePicker,
                                                      int year, int month, int dayOfMonth) {
                                    //比较日期
                                    if (!datePicker.isShown()) return;
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                                    sdf.setTimeZone(TimeZone.getDefault());
                                    Date date = null;
                                    try {
                                        // DatePicker months start at 0, so month 0 becomes "01".
                                        // Day and month are zero-padded to match the yyyyMMdd
                                        // pattern.
                                        date = sdf.parse("" + year + String.format("%02d", month + 1) + String.format("%02d", dayOfMonth));
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    // Converts to seconds because TimesrUtils.getUnixDate is given
                                    // seconds, as with the current time on the next line.
                                    long dateUnix = date.getTime() / 1000; // 转成秒。
                                    //把时分秒去掉，再比较大小
                                    int compare2 = (int) (TimesrUtils.getUnixDate(dateUnix) - TimesrUtils.getUnixDate((System.currentTimeMillis() / 1000)));
                                    // compare2 is the difference of the two day-truncated values,
                                    // so any positive result means the picked day lies after
                                    // today.
                                    if (compare2 > 0) { // 大于0  系统时间小。  否则  系统时间大。
                                        Toast.makeText(getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
                                        return;// 不让选择
                                    }
                                    int offset = 0;
                                    if ((int) (TimesrUtils.getUnixDate(dateUnix) - TimesrUtils.getUnixDate((System.currentTimeMillis() / 1000))) > 0) {
                                        offset = (int) (TimesrUtils.getUnixDate((System.currentTimeMillis() / 1000)) - TimesrUtils.getUnixDate(calendar.getTimeInMillis() / 1000));
                                    } else {
                                        offset = (int) (TimesrUtils.getUnixDate(dateUnix) - TimesrUtils.getUnixDate(calendar.getTimeInMillis() / 1000));
                                    }
                                    // The calendar must move first, because getSportData fetches
                                    // the range that showWeekCalendar writes into firstDayOfWeek.
                                    showWeekCalendar(offset);
                                    getSportData();
                                }
                            }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                            cal.get(Calendar.DAY_OF_MONTH)).show();
                    break;

                default:
                    break;
            }
        }
    };

    // 点击响应事件
    View.OnClickListener clickLister = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Each tab branch starts MainActivity with a dateType extra and then finishes the
            // current host activity, so the target view is rebuilt from that extra rather than
            // switched in place.
            switch (v.getId()) {
                // Returns to MainActivity with an empty dateType and closes this activity.
                case R.id.btn_left:
                    Intent intent = new Intent(getActivity(),
                            MainActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("dateType", "");
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                    getActivity().finish();
                    break;
                case R.id.btn_right_share:
                    CommonUtil.showShareView(getActivity());
                    break;
                // Going back is always allowed, because showWeekCalendar only refuses weeks that
                // start after today. The fetch therefore runs every time.
                case R.id.imagebutton_sub:
                    showWeekCalendar(-7);
                    getSportData();
                    break;
                // Fetches only when showWeekCalendar accepted the move. Example: while viewing the
                // current week, +7 lands in a week whose first day is after today, so the move is
                // undone and no request is sent.
                case R.id.imagebutton_add:
                    if (showWeekCalendar(7))
                        getSportData();
                    break;
                case R.id.tv_day:
                    commonShowType = "1101";
                    Log.d(TAG, ">>从周下滑到天：" + commonShowType);
                    Intent intent2 = new Intent(getActivity(), MainActivity.class);
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("dateType", "1101");
                    intent2.putExtras(bundle2);
                    getActivity().startActivity(intent2);
                    getActivity().finish();
                    // The transition is set right after startActivity and finish so it applies to
                    // this switch: the day view slides in from the top.
                    getActivity().overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
                    break;
                case R.id.tv_months:
                    commonShowType = "1103";
                    Log.d(TAG, ">>从周上滑到月：" + commonShowType);
                    Intent intent4 = new Intent(getActivity(), MainActivity.class);
                    Bundle bundle4 = new Bundle();
                    bundle4.putString("dateType", "1103");
                    intent4.putExtras(bundle4);
                    getActivity().startActivity(intent4);
                    getActivity().finish();
                    // The month view slides in from the bottom, the reverse of the day-view
                    // transition.
                    getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
                    break;
                default:
                    break;
            }

        }
    };

    // 上下滑动切换到月、天视图
    private MainActivity.MyTouchListener mTouchListener = new MainActivity.MyTouchListener() {
        @Override
        public void onTouchEvent(MotionEvent event) {
            event.getAction();
            // The press position is stored so that ACTION_UP can measure how far the finger moved.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                x1 = event.getX();
                y1 = event.getY();
            }
            // Vertical movement is tested before horizontal. Example: y1 800 and y2 500 gives an
            // upward move of 300, more than 200, so the month view opens even if the finger also
            // moved sideways. Moves of 200 px or less vertically fall through to the horizontal
            // checks, which do nothing.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                x2 = event.getX();
                y2 = event.getY();
                Log.d(TAG, ">>>>y1:" + y1 + "|y2:" + y2);
                if (y1 - y2 > 200) {
                    if ("1102".equals(commonShowType)) {
                        commonShowType = "1103";
                        Log.d(TAG, ">>从周上滑到月：" + commonShowType);
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("dateType", "1103");
                        intent.putExtras(bundle);
                        getActivity().startActivity(intent);
                        getActivity().finish();
                        getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
                    }
                } else if (y2 - y1 > 200) {
                    // A downward move of more than 200 px opens the day view. The "1102" check
                    // keeps a repeated gesture from starting a second activity.
                    if ("1102".equals(commonShowType)) {
                        commonShowType = "1101";
                        Log.d(TAG, ">>从周下滑到天：" + commonShowType);
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("dateType", "1101");
                        intent.putExtras(bundle);
                        getActivity().startActivity(intent);
                        getActivity().finish();
                        getActivity().overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
                    }
                } else if (x1 - x2 > 50) {
                    // 左滑：不处理
                } else if (x2 - x1 > 50) {
                    // 右滑：不处理
                }
            }
        }
    };

    /**
     * Act1激活Act2时，Act2关闭时的回调函数
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only forwards to the Fragment base class; no request codes are handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Rebuilds the week from the app's current date on every resume, so any earlier navigation
     * with the arrows is replaced. It then writes the localized range label and fetches the data.
     */
    @Override
    public void onResume() {
        Logger.w(TAG, "onResume()-->");
        targetSteps = 7000;
        // Any positive value returned replaces 7000, including the default argument 2 if
        // getSharePref hands that back.
        int temp = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "total_target_steps_key", 2);
        if (temp > 0) {
            this.targetSteps = temp;
        }
        title.setText(R.string.sports_title);
        textview_top.setText(getString(R.string.week));
        Log.d(TAG, "<<==Global App:" + app);
        Date date = new Date();
        if (app != null) {
            Log.d(TAG, "<<==Global App is not null");
            date = app.getCurDate();
            if (date == null)
                date = new Date();
        } else {
            Log.d(TAG, "<<==Global App is null");
        }
        // A fresh Calendar each resume drops the offset left by earlier showWeekCalendar calls.
        calendar = Calendar.getInstance();
        calendar.setTime(date);
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Log.d(TAG, "<<==date:" + df.format(calendar.getTime()));
        firstDayOfWeek = CommonUtil.getFirstDayOfWeek(calendar.getTime());
        Log.d(TAG, "<<==firstDayOfWeek:" + df.format(firstDayOfWeek));
        // Despite its name, this holds the result of getLastDayOfWeek, which is the end of the
        // displayed range.
        Date firstDayOfLastWeek = CommonUtil.getLastDayOfWeek(firstDayOfWeek);
        String language = getResources().getConfiguration().locale.getLanguage();
        Log.d(TAG, "--------language:" + language);
        // The label format depends only on the language code. English and the fallback branch take
        // the year from calendar, while the Chinese and Japanese branches take it from the week's
        // first day.
        if ("en".equals(language)) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMMM", Locale.ENGLISH);
            String firstMonth = simpleDateFormat.format(firstDayOfWeek);
            String lastMonth = simpleDateFormat.format(firstDayOfLastWeek);

            simpleDateFormat = new SimpleDateFormat("dd");
            String firstDay = simpleDateFormat.format(firstDayOfWeek);
            String lastDay = simpleDateFormat.format(firstDayOfLastWeek);
            simpleDateFormat = new SimpleDateFormat("yyyy");
            String year = simpleDateFormat.format(calendar.getTime());
            String firstStr = "", lastStr = "";
            // The ordinal suffix is chosen from the numeric day but added to the zero-padded text.
            // Example: "03" parses to 3 and gives "03rd - ", and "11" goes to the default and
            // gives "11th - ".
            switch (Integer.parseInt(firstDay)) {
                case 1:
                case 21:
                case 31:
                    firstStr = firstDay + "st - ";
                    break;
                case 2:
                case 22:
                    firstStr = firstDay + "nd - ";
                    break;
                case 3:
                case 23:
                    firstStr = firstDay + "rd - ";
                    break;
                default:
                    firstStr = firstDay + "th - ";
            }
            switch (Integer.parseInt(lastDay)) {
                case 1:
                case 21:
                case 31:
                    lastStr = lastDay + "st ";
                    break;
                case 2:
                case 22:
                    lastStr = lastDay + "nd ";
                    break;
                case 3:
                case 23:
                    lastStr = lastDay + "rd ";
                    break;
                default:
                    lastStr = lastDay + "th ";
            }
            textview_bottom.setText(firstMonth + " " + firstStr + lastMonth + " " + lastStr + year);
        } else if ("zh".equals(language)) {
            // The Chinese label uses zero-padded month and day ("MM", "dd"). The Japanese branch
            // below uses unpadded "M" and "d".
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM");
            String firstMonth = simpleDateFormat.format(firstDayOfWeek);
            String lastMonth = simpleDateFormat.format(firstDayOfLastWeek);
            simpleDateFormat = new SimpleDateFormat("dd");
            String firstDay = simpleDateFormat.format(firstDayOfWeek);
            String lastDay = simpleDateFormat.format(firstDayOfLastWeek);
            simpleDateFormat = new SimpleDateFormat("yyyy");
            String year = simpleDateFormat.format(firstDayOfWeek);

            textview_bottom.setText(year + "年" + firstMonth + "月" + firstDay + "日" + " - " + lastMonth + "月" + lastDay + "日" + " ");
        } else if ("ja".equals(language)) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("M");
            String firstMonth = simpleDateFormat.format(firstDayOfWeek);
            String lastMonth = simpleDateFormat.format(firstDayOfLastWeek);
            simpleDateFormat = new SimpleDateFormat("d");
            String firstDay = simpleDateFormat.format(firstDayOfWeek);
            String lastDay = simpleDateFormat.format(firstDayOfLastWeek);
            simpleDateFormat = new SimpleDateFormat("yyyy");
            String year = simpleDateFormat.format(firstDayOfWeek);
            textview_bottom.setText(year + "年" + firstMonth + "月" + firstDay + "日" + " - " + lastMonth + "月" + lastDay + "日" + " ");
        } else {
            // Any other language uses full month names in the device's default locale, with the
            // day before the month.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMMM");
            String firstMonth = simpleDateFormat.format(firstDayOfWeek);
            String lastMonth = simpleDateFormat.format(firstDayOfLastWeek);

            simpleDateFormat = new SimpleDateFormat("dd");
            String firstDay = simpleDateFormat.format(firstDayOfWeek);
            String lastDay = simpleDateFormat.format(firstDayOfLastWeek);

            simpleDateFormat = new SimpleDateFormat("yyyy");
            String year = simpleDateFormat.format(calendar.getTime());
            textview_bottom.setText(firstDay + " " + firstMonth + " - " + lastDay + " " + lastMonth + " " + year);
        }
        // The fetch starts before super.onResume, after calendar and firstDayOfWeek are set, so
        // the request covers the week just labelled.
        getSportData();
        super.onResume();
    }


    @Override
    public void onPause() {
        Logger.w(TAG, "onPause()-->");
        super.onPause();
    }


    /**
     * The progress dialog shown here stays up until mHandler or the broadcast receiver dismisses
     * it.
     */
    private void getSportData() {
        showProgressDialog();
        getCloudSportData(calendar);
    }

    /**
     * Finds the first entry whose label equals dayStr and overwrites its steps. Nothing happens
     * when mDatas is null or no label matches, for example when dayStr is "" because no activity
     * was attached.
     */
    private void updatePerDayData(String dayStr, int steps) {
        if (mDatas == null) {
            return;
        }
        for (AllRecordData allRecordData : mDatas) {
            if (allRecordData.date.equals(dayStr)) {
                allRecordData.steps = steps;
                break;
            }
        }
    }

    /**
     * Builds the week from the local cache: seven zero entries, Monday to Sunday, are created
     * first, then each cached day in the range overwrites the entry with the same weekday label.
     */
    private void getDataFromLocal() {
        String strDate1 = "";
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        strDate1 = formatter.format(calendar.getTime());
        List<SportDataCache> dataCaches = new ArrayList<SportDataCache>();
        Date lastDayOfLastWeek = CommonUtil.getLastDayOfWeek(firstDayOfWeek);
        String firstDayStr = formatter.format(firstDayOfWeek);
        String lastDayStr = formatter.format(lastDayOfLastWeek);
        // 查询本地数据
        int[] code = new int[]{0};
        // code is a one-element array that the DBService call uses to pass back a status number
        // next to the returned list.
        dataCaches = dbService.getCacheDataByDay(firstDayStr, lastDayStr, code);
        // With status 2000 the method shows the progress dialog and returns before touching
        // mDatas, so the previous week's list stays in place.
        if (code[0] == 2000) {
            showProgressDialog();
            return;
        }
        Log.d(TAG, "return value: " + code[0]);
        mDatas = new ArrayList<AllRecordData>();
        mDatas.clear();
        mDatas.add(new AllRecordData(0, getActivity().getString(R.string.reminder_mon)));
        mDatas.add(new AllRecordData(0, getActivity().getString(R.string.reminder_tues)));
        mDatas.add(new AllRecordData(0, getActivity().getString(R.string.reminder_wed)));
        mDatas.add(new AllRecordData(0, getActivity().getString(R.string.reminder_thu)));
        mDatas.add(new AllRecordData(0, getActivity().getString(R.string.reminder_fri)));
        mDatas.add(new AllRecordData(0, getActivity().getString(R.string.reminder_sat)));
        mDatas.add(new AllRecordData(0, getActivity().getString(R.string.reminder_sun)));
        // A null result leaves all seven entries at zero steps.
        if (dataCaches == null) return;
        for (SportDataCache cache : dataCaches) {
            int steps = cache.sportDataSteps;
            int cal = cache.sportDataCal;
            // sportDataDate counts whole days, so it is multiplied out to milliseconds. Example: 3
            // becomes 3 × 86,400,000 = 259,200,000 ms. The long literals keep the product in long
            // arithmetic.
            long time = cache.sportDataDate * 24L * 3600L * 1000L;
            Calendar gregorianCal = Calendar.getInstance();
            gregorianCal.setTimeInMillis(time);
            String dayName = "";
            // The weekday picks the matching localized label, which updatePerDayData then matches
            // against mDatas. Without an attached activity dayName stays "" and no entry is
            // updated.
            switch (gregorianCal.get(Calendar.DAY_OF_WEEK)) {

                case Calendar.MONDAY: {
                    if (getActivity() != null) {
                        dayName = getActivity().getString(R.string.reminder_mon);
                    }
                    updatePerDayData(dayName, steps);
                    break;
                }
                case Calendar.TUESDAY: {
                    if (getActivity() != null)
                        dayName = getActivity().getString(R.string.reminder_tues);
                    updatePerDayData(dayName, steps);
                    break;
                }
                case Calendar.WEDNESDAY: {
                    if (getActivity() != null)
                        dayName = getActivity().getString(R.string.reminder_wed);
                    updatePerDayData(dayName, steps);
                    break;
                }
                case Calendar.THURSDAY: {
                    if (getActivity() != null)
                        dayName = getActivity().getString(R.string.reminder_thu);
                    updatePerDayData(dayName, steps);
                    break;
                }
                case Calendar.FRIDAY: {
                    if (getActivity() != null)
                        dayName = getActivity().getString(R.string.reminder_fri);
                    updatePerDayData(dayName, steps);
                    break;
                }
                case Calendar.SATURDAY: {
                    if (getActivity() != null)
                        dayName = getActivity().getString(R.string.reminder_sat);
                    updatePerDayData(dayName, steps);
                    break;
                }
                case Calendar.SUNDAY: {
                    if (getActivity() != null)
                        dayName = getActivity().getString(R.string.reminder_sun);
                    updatePerDayData(dayName, steps);
                    break;
                }
            }
        }
        return;
    }

    /**
     * Replaces the chart with a new StepRecordWeekView built from the given list. removeAllViews
     * runs first so the container only ever holds one chart.
     */
    private void initCommonStepWeekView(List<AllRecordData> mAllRecordDataList) {
        common_show_layout.removeAllViews();
        StepRecordWeekView allRecordView = new StepRecordWeekView(rootView.getContext());

        // Example: a width of 1080 px at density 3.0 gives 1080 − 60 = 1020 px. The same size is
        // passed to both the layout params and setContentSize.
        ViewGroup.LayoutParams params2 = new ViewGroup.LayoutParams((int) (screenWidth - 20 * scale), uiHelper.computeHeightScale(380));
        allRecordView.setLayoutParams(params2);
        allRecordView.setContentSize((int) (screenWidth - 20 * scale), uiHelper.computeHeightScale(380));
        allRecordView.setMarginTop(uiHelper.computeHeightScale(360));
        allRecordView.setSpace((int) (18 * scale));
        allRecordView.setData2(mAllRecordDataList);
        common_show_layout.addView(allRecordView);

    }

    /**
     * Moves calendar by offset days and redraws the range label. Returns false when the new week
     * starts after today, and firstDayOfWeek stays unchanged, so the caller skips the fetch.
     * getCloudSportData reads firstDayOfWeek, so this must run before getSportData.
     */
    public boolean showWeekCalendar(int offset) {
        calendar.add(Calendar.DAY_OF_MONTH, offset);
        // Both sides are fixed-width yyyyMMdd digit strings, so comparing the strings orders them
        // like the dates. Only a week whose first day is after today is refused.
        if (new SimpleDateFormat("yyyyMMdd").format(CommonUtil.getFirstDayOfWeek(calendar.getTime()))
                .compareTo(new SimpleDateFormat("yyyyMMdd").format(new Date())) > 0) { // 以后的日期，不显示。
            Toast.makeText(getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
            // The undo is a fixed 7 days, matching the +7 of the add button. It then snaps to
            // the first day of the calendar's week, as CommonUtil defines that week.
            calendar.add(Calendar.DAY_OF_MONTH, -7);
            calendar.setTime(CommonUtil.getFirstDayOfWeek(calendar.getTime()));// 回到星期一
            return false;
        }
        // The label uses the same per-language formats as onResume, but built from the moved
        // calendar.
        textview_top.setText(getString(R.string.week));
        Date firstDayOfLastWeek = CommonUtil.getFirstDayOfWeek(calendar.getTime());
        Date lastDayOfLastWeek = CommonUtil.getLastDayOfWeek(firstDayOfLastWeek);
        String language = getResources().getConfiguration().locale.getLanguage();
        Log.d(TAG, "--------language:" + language);
        if ("en".equals(language)) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMMM", Locale.ENGLISH);
            String firstMonth = simpleDateFormat.format(firstDayOfLastWeek);
            String lastMonth = simpleDateFormat.format(lastDayOfLastWeek);

            simpleDateFormat = new SimpleDateFormat("dd");
            String firstDay = simpleDateFormat.format(firstDayOfLastWeek);
            String lastDay = simpleDateFormat.format(lastDayOfLastWeek);
            simpleDateFormat = new SimpleDateFormat("yyyy");
            String year = simpleDateFormat.format(calendar.getTime());
            String firstStr = "", lastStr = "";
            switch (Integer.parseInt(firstDay)) {
                case 1:
                case 21:
                case 31:
                    firstStr = firstDay + "st - ";
                    break;
                case 2:
                case 22:
                    firstStr = firstDay + "nd - ";
                    break;
                case 3:
                case 23:
                    firstStr = firstDay + "rd - ";
                    break;
                default:
                    firstStr = firstDay + "th - ";
            }
            switch (Integer.parseInt(lastDay)) {
                case 1:
                case 21:
                case 31:
                    lastStr = lastDay + "st ";
                    break;
                case 2:
                case 22:
                    lastStr = lastDay + "nd ";
                    break;
                case 3:
                case 23:
                    lastStr = lastDay + "rd ";
                    break;
                default:
                    lastStr = lastDay + "th ";
            }
            textview_bottom.setText(firstMonth + " " + firstStr + lastMonth + " " + lastStr + year);
        } else if ("zh".equals(language)) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM");
            String firstMonth = simpleDateFormat.format(firstDayOfLastWeek);
            String lastMonth = simpleDateFormat.format(lastDayOfLastWeek);
            simpleDateFormat = new SimpleDateFormat("dd");
            String firstDay = simpleDateFormat.format(firstDayOfLastWeek);
            String lastDay = simpleDateFormat.format(lastDayOfLastWeek);
            simpleDateFormat = new SimpleDateFormat("yyyy");
            String year = simpleDateFormat.format(firstDayOfLastWeek);
            textview_bottom.setText(year + "年" + firstMonth + "月" + firstDay + "日" + " - " + lastMonth + "月" + lastDay + "日" + " ");
        } else if ("ja".equals(language)) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("M");
            String firstMonth = simpleDateFormat.format(firstDayOfLastWeek);
            String lastMonth = simpleDateFormat.format(lastDayOfLastWeek);
            simpleDateFormat = new SimpleDateFormat("d");
            String firstDay = simpleDateFormat.format(firstDayOfLastWeek);
            String lastDay = simpleDateFormat.format(lastDayOfLastWeek);
            simpleDateFormat = new SimpleDateFormat("yyyy");
            String year = simpleDateFormat.format(firstDayOfLastWeek);
            textview_bottom.setText(year + "年" + firstMonth + "月" + firstDay + "日" + " - " + lastMonth + "月" + lastDay + "日" + " ");
        } else {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMMM");
            String firstMonth = simpleDateFormat.format(firstDayOfLastWeek);
            String lastMonth = simpleDateFormat.format(lastDayOfLastWeek);

            simpleDateFormat = new SimpleDateFormat("dd");
            String firstDay = simpleDateFormat.format(firstDayOfLastWeek);
            String lastDay = simpleDateFormat.format(lastDayOfLastWeek);

            simpleDateFormat = new SimpleDateFormat("yyyy");
            String year = simpleDateFormat.format(calendar.getTime());
            textview_bottom.setText(firstDay + " " + firstMonth + " - " + lastDay + " " + lastMonth + " " + year);
        }
        // firstDayOfWeek is written only on success, so a refused move leaves the fetch range on
        // the last accepted week.
        firstDayOfWeek = firstDayOfLastWeek;
        return true;
    }

    /**
     * Switches to the week/month panel and shows the target step count and its caption in the same
     * green. The caption is set only while an activity is attached, because getString needs one.
     */
    public void showRealAndGoalData() {
        common_day_layout.setVisibility(View.GONE);
        common_weekAndMonth_layout.setVisibility(View.VISIBLE);//view显示
        common_weekAndMonth_tv_center02.setTextColor(Color.parseColor("#18B474"));
        common_weekAndMonth_tv_center03.setTextColor(Color.parseColor("#18B474"));
        common_weekAndMonth_tv_center02.setText("" + targetSteps);
        if (getActivity() != null) {
            common_weekAndMonth_tv_center03.setText(getString(R.string.my_daily_steps));

        }
        common_show_layout.setVisibility(View.VISIBLE);
    }

    //获取云接口数据
    public void getCloudSportData(Calendar calendar) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date firstDayOfLastWeek = firstDayOfWeek;
        Date lastDayOfLastWeek = CommonUtil.getLastDayOfWeek(firstDayOfLastWeek);
        String startTime = formatter.format(firstDayOfLastWeek) + " 00:00:00";
        String endTime = formatter.format(lastDayOfLastWeek) + " 23:59:59";

        cloudDataService = new CloudDataService(getActivity(), mHandler);
        cloudDataService.setData();
        cloudDataService.getCloudSportData(startTime, endTime, "3");// 获取周数据
        // The value copied here is only logged. The success branch of mHandler reads respondBody
        // again before parsing.
        respondBody = cloudDataService.respondBody;
        Log.d(TAG, ">>respondBody:" + respondBody);
    }

    /**
     * Dismisses any earlier dialog before creating a new one, so repeated fetches leave one
     * visible dialog. Touches outside it do not cancel it. Nothing happens when the fragment has
     * no activity.
     */
    public void showProgressDialog() {
        if (getActivity() != null) {
            String title = getString(R.string.app_name);

            String message;

            message = getString(R.string.login_loading);
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            mProgressDialog = DialogUtil.comProDialog(getActivity(),
                    title, message);
            mProgressDialog.setCanceledOnTouchOutside(false);
            if (getActivity() != null) {
                mProgressDialog.show();
            }
        }
    }

    /**
     * A no-argument Handler is bound to the looper of the thread that builds the fragment. Every
     * status code dismisses the progress dialog, and only code 0 parses and redraws.
     */
    public Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                {
                    // For the non-success codes, msg.obj is cast to String and logged.
                    Log.d(TAG, (String) (msg.obj));
                    if (mProgressDialog != null) {
                        if (getActivity() != null)
                            mProgressDialog.dismiss();
                    }
                    break;
                }
                case 1:
                {
                    Log.d(TAG, (String) (msg.obj));
                    if (mProgressDialog != null) {
                        if (getActivity() != null)
                            mProgressDialog.dismiss();
                    }
                    break;
                }
                case 4:
                {
                    Log.d(TAG, (String) (msg.obj));
                    if (mProgressDialog != null) {
                        if (getActivity() != null)
                            mProgressDialog.dismiss();
                    }
                    break;
                }
                case 2:
                {
                    Log.d(TAG, (String) (msg.obj));
                    if (mProgressDialog != null) {
                        if (getActivity() != null)
                            mProgressDialog.dismiss();
                    }
                    break;
                }
                case 3:
                {
                    Log.d(TAG, (String) (msg.obj));
                    if (mProgressDialog != null) {
                        if (getActivity() != null)
                            mProgressDialog.dismiss();
                    }
                    break;
                }
                case 0: // 获取成功，解析并显示
                {
                    Log.d(TAG, (String) (msg.obj));
                    respondBody = cloudDataService.respondBody;
                    Log.d(TAG, ">>结果：" + respondBody);
                    // Order matters: parseData replaces mDatas before initCommonStepWeekView reads
                    // it. If parsing fails, the chart is drawn from an empty list.
                    parseData(respondBody);
                    //  显示日，周，月界面的共同逻辑：
                    showRealAndGoalData();
                    initCommonStepWeekView(mDatas);
                    if (mProgressDialog != null) {
                        if (getActivity() != null)
                            mProgressDialog.dismiss();
                    }


                    break;
                }
                case -2:
                {
                    Log.d(TAG, (String) (msg.obj));
                    if (mProgressDialog != null) {
                        if (getActivity() != null)
                            mProgressDialog.dismiss();
                    }
                    break;
                }
                case -3:
                {
                    Log.d(TAG, (String) (msg.obj));
                    if (mProgressDialog != null) {
                        if (getActivity() != null)
                            mProgressDialog.dismiss();
                    }
                    break;
                }
                case -4:
                {
                    Log.d(TAG, (String) (msg.obj));
                    if (mProgressDialog != null) {
                        if (getActivity() != null)
                            mProgressDialog.dismiss();
                    }
                    break;
                }
                default:
                    break;

            }
            // Forwarded after handling so the base Handler also sees every message.
            super.handleMessage(msg);
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Registration here pairs with unregisterReceiver in onDestroy. Android throws
        // IllegalArgumentException if a receiver is unregistered without having been registered.
        getActivity().registerReceiver(mRecData,
                DownloadSportDataService.makeGattUpdateIntentFilter());
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(mRecData);
        super.onDestroy();
    }

    /**
     * Reacts to two download actions. On success it closes the dialog and fetches the week again,
     * which opens a new dialog. On failure it closes the dialog and shows a long toast. Other
     * actions are only logged.
     */
    private final BroadcastReceiver mRecData = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.i(TAG, "BroadcastReceiver.action=" + action);
            if ("cn.selnorex_l28t_augustfit.pedometer.service.DOWNLOAD_SPORTDATA_OK".equals(action)) {
                // 先把进度条关了
                if (mProgressDialog != null) {
                    if (getActivity() != null)
                        mProgressDialog.dismiss();
                }
                // getSportData reuses the current firstDayOfWeek, so the refresh covers the week
                // already on screen.
                getSportData();
            } else if ("cn.selnorex_l28t_augustfit.pedometer.service.DOWNLOAD_SPORTDATA_FAIL".equals(action)) {
                // 先把进度条关了
                if (mProgressDialog != null) {
                    if (getActivity() != null)
                        mProgressDialog.dismiss();
                }
                Toast.makeText(getActivity(), R.string.download_sportdata_fail,
                        Toast.LENGTH_LONG).show();
            }
        }
    };

    // 解析数据
    private void parseData(String respondBody) {
        JSONArray jsonArray;
        mDatas = new ArrayList<AllRecordData>();
        try {
            // The body is parsed only if the text contains all three quoted keys "result",
            // "message" and "data". Otherwise mDatas stays the new empty list.
            if (respondBody.indexOf("\"result\"") != -1
                    && respondBody.indexOf("\"message\"") != -1
                    && respondBody.indexOf("\"data\"") != -1) {
                JSONObject jsonObject = new JSONObject(respondBody);
                String result = jsonObject.getString("result");
                mDatas.clear();
                // When result is not "0", mDatas is left empty and the chart draws nothing.
                if ("0".equals(result)) {//data里面是数据
                    jsonArray = (JSONArray) jsonObject.getJSONArray("data");
                    Log.d(TAG, ">>jsonArray Length:" + jsonArray.length());
                    // Steps are keyed by the lowercased "weeks" value, so "Friday" and "friday"
                    // map to the same day. A later entry for the same day overwrites an earlier
                    // one.
                    Map<String, Integer> weekMap = new HashMap<String, Integer>();
                    if (jsonArray != null && !"".equals(jsonArray) && jsonArray.length() > 0) {
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject tempJsonObject = jsonArray
                                    .getJSONObject(j);
                            int tempSteps = tempJsonObject.getInt("steps");
                            int tempCal = tempJsonObject.getInt("cal");
                            weekMap.put(tempJsonObject.getString("weeks").toLowerCase(), tempSteps);
                        }
                    }
                    // Always emits seven entries, Monday first, filling days with no data with 0.
                    // Example: one entry {"weeks":"Friday","steps":5000} gives steps
                    // 0,0,0,0,5000,0,0.
                    for (int f = 0; f < 7; f++) {//一周7天
                        String date = "";
                        if (f == 0) {
                            if (getActivity() != null)
                                date = getActivity().getString(R.string.reminder_mon);
                            else
                                date = "";
                            if (weekMap.containsKey("monday")) {
                                AllRecordData allRecordData = new AllRecordData(weekMap.get("monday"), date);
                                mDatas.add(allRecordData);
                            } else {

                                AllRecordData allRecordData = new AllRecordData(0, date);
                                mDatas.add(allRecordData);
                            }
                        }
                        if (f == 1) {
                            if (getActivity() != null)
                                date = getActivity().getString(R.string.reminder_tues);
                            if (weekMap.containsKey("tuesday")) {
                                AllRecordData allRecordData = new AllRecordData(weekMap.get("tuesday"), date);
                                mDatas.add(allRecordData);
                            } else {

                                AllRecordData allRecordData = new AllRecordData(0, date);
                                mDatas.add(allRecordData);
                            }
                        }
                        if (f == 2) {
                            if (getActivity() != null)
                                date = getActivity().getString(R.string.reminder_wed);
                            if (weekMap.containsKey("wednesday")) {
                                AllRecordData allRecordData = new AllRecordData(weekMap.get("wednesday"), date);
                                mDatas.add(allRecordData);
                            } else {

                                AllRecordData allRecordData = new AllRecordData(0, date);
                                mDatas.add(allRecordData);
                            }
                        }
                        if (f == 3) {
                            if (getActivity() != null)
                                date = getActivity().getString(R.string.reminder_thu);
                            if (weekMap.containsKey("thursday")) {
                                AllRecordData allRecordData = new AllRecordData(weekMap.get("thursday"), date);
                                mDatas.add(allRecordData);
                            } else {

                                AllRecordData allRecordData = new AllRecordData(0, date);
                                mDatas.add(allRecordData);
                            }
                        }
                        if (f == 4) {
                            if (getActivity() != null)
                                date = getActivity().getString(R.string.reminder_fri);
                            if (weekMap.containsKey("friday")) {
                                AllRecordData allRecordData = new AllRecordData(weekMap.get("friday"), date);
                                mDatas.add(allRecordData);
                            } else {

                                AllRecordData allRecordData = new AllRecordData(0, date);
                                mDatas.add(allRecordData);
                            }
                        }
                        if (f == 5) {
                            if (getActivity() != null)
                                date = getActivity().getString(R.string.reminder_sat);
                            if (weekMap.containsKey("saturday")) {
                                AllRecordData allRecordData = new AllRecordData(weekMap.get("saturday"), date);
                                mDatas.add(allRecordData);
                            } else {

                                AllRecordData allRecordData = new AllRecordData(0, date);
                                mDatas.add(allRecordData);
                            }
                        }
                        if (f == 6) {
                            if (getActivity() != null)
                                date = getActivity().getString(R.string.reminder_sun);
                            if (weekMap.containsKey("sunday")) {
                                AllRecordData allRecordData = new AllRecordData(weekMap.get("sunday"), date);
                                mDatas.add(allRecordData);
                            } else {

                                AllRecordData allRecordData = new AllRecordData(0, date);
                                mDatas.add(allRecordData);
                            }
                        }
                    }
                }
            }

        } catch (JSONException e1) {
            // All JSON reads happen before the seven entries are added, so a JSONException leaves
            // mDatas empty.
            e1.printStackTrace();
        }
    }


    /**
     * Load callback for AllRecordView. It starts one CommonThreadGetDBData run per opening of the
     * loadFinish gate.
     */
    private class MyLoadCallBack implements AllRecordView.LoadCallBack {

        @Override
        public void load() {
            if (loadFinish) {
                Logger.i(TAG, "MyLoadCallBack-->");
                loadFinish = false;
                CommonThreadGetDBData dbData = new CommonThreadGetDBData();
                dbData.start();
            }
        }

    }


    /**
     * 线程用来获取数据库数据
     */
    private class CommonThreadGetDBData extends Thread {

        @Override
        public synchronized void run() {
            Log.d(TAG, ">>进入CommonThreadGetDBData：");
            // Runs off the main thread. It queries DBService2 for 7 records starting at
            // firstDayOfWeek, then moves the view work onto the UI thread.
            mAllRecordDataList.clear();

            currentDaySetpsDay = 0;

            // Records are inserted at index 0 of the just-cleared list, so they keep the order
            // DBService2 returns.
            mAllRecordDataList.addAll(0, dbService2.getAllRecordDataList2(
                    currentDaySetpsDay, 7, firstDayOfWeek));
            Logger.i(TAG, "currentDaySetpsDay=" + currentDaySetpsDay + " size="
                    + mAllRecordDataList.size());
            currentDaySetpsDay += 7;
            //这个为周修改UI
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showRealAndGoalData();
                    Log.d(TAG, ">>commonShowType:" + commonShowType);
                    // Only the week view draws. The entries are copied in their original order
                    // into a new list, so the chart does not hold mAllRecordDataList, which the
                    // next thread run clears.
                    if ("1102".equals(commonShowType)) {
                        List<AllRecordData> mReversedAllRecordDataList = new ArrayList<AllRecordData>();
                        for (int m = 0; m < mAllRecordDataList.size(); m++) {
                            mReversedAllRecordDataList.add(mAllRecordDataList.get(m));
                        }
                        initCommonStepWeekView(mReversedAllRecordDataList);
                    }
                }

            });

        }
    }

}
