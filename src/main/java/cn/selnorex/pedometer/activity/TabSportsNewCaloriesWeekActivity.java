/*
 * Shows one week of calorie totals as a Monday-to-Sunday bar chart, with the week's date range as
 * a label and the user's calorie target beside it. onCreateView inflates and wires the views once,
 * and onResume loads the targets, sets the calendar to the app's current date, finds that week's
 * Monday and builds the label. getSportData then opens a progress dialog and asks CloudDataService
 * for Monday 00:00:00 to Sunday 23:59:59. The reply comes to mHandler, which on code 0 parses the
 * JSON into seven weekday entries in mDatas and rebuilds the chart. The week arrows and the date
 * picker move the calendar through showWeekCalendar, which must update firstDayOfWeek before the
 * refetch, because the request range is read from that field. The Day and Month buttons and
 * vertical swipes restart MainActivity with a new dateType, and a download broadcast triggers a
 * refetch.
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
import cn.selnorex.pedometer.UI.CaloriesRecordWeekView;
import cn.selnorex.pedometer.application.GlobalApp;
import cn.selnorex.pedometer.model.AllRecordData;
import cn.selnorex.pedometer.model.SportDataCache;
import cn.selnorex.pedometer.model.SportsEveryDate;
import cn.selnorex.pedometer.service.CloudDataService;
import cn.selnorex.pedometer.service.DBService;
import cn.selnorex.pedometer.service.DBService2;
import cn.selnorex.pedometer.service.DownloadSportDataService;
import cn.august.fit.activity.R;

import java.text.DateFormat;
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
 * 卡路里Week-Fragement
 */
public class TabSportsNewCaloriesWeekActivity extends Fragment {

	/**
	 * Log tag shared by every log call in this fragment, including those made from the inner
	 * listeners and the worker thread.
	 */
	private static final String TAG = "TabSportsNewCaloriesWeekActivity";

	// global the user information
	private GlobalApp app;
	/** 标题栏的中间标题 */
	private TextView title;
	/** 返回按钮，分享跳转键 */
	private ImageButton btn_left, btn_share;
	/** Day,Week,Months点击的按钮 */
	private TextView tv_day, tv_week, tv_months;
	/** 包裹 Day,Week,Months点击的按钮的布局 */
	private LinearLayout layout_top_title;
	/** 上一次左右滑动的布局 */
	private TextView textview_top, textview_bottom;
	/** 上一次左右滑动的按钮 */
	private ImageButton imagebutton_sub, imagebutton_add;

	private LinearLayout common_layout;
	private RelativeLayout common_weekAndMonth_layout;
	private RelativeLayout common_day_layout;
	private TextView common_day_tv_left01, common_day_tv_left02;// 动态效果
	private TextView common_day_tv_right01, common_day_tv_right02;
	private TextView common_weekAndMonth_tv_center01, common_weekAndMonth_tv_center02,
			common_weekAndMonth_tv_center03;
	private ImageView common_show_split01, common_show_split02; // 默认在上面
	private ImageView common_preAndNext_up, common_preAndNext_up_down, common_preAndNext_down;

	// data object
	private Calendar calendar;
	/**
	 * Monday of the week on screen, as returned by CommonUtil.getFirstDayOfWeek. It is set in
	 * onResume and showWeekCalendar, and it is the only source of the week bounds for
	 * getCloudSportData, getDataFromLocal and CommonThreadGetDBData.
	 */
	private Date firstDayOfWeek;
	/** 设定内容布局 */
	private LinearLayout common_show_layout;

	/** 系统屏幕宽度 */
	private int screenWidth;
	private int screenHeight;
	/**
	 * Screen density, refreshed in init. It converts design units to pixels for the chart: scale *
	 * 20 is the width trimmed from the screen, and scale * 18 is the bar spacing. Because it is
	 * static, every instance sees the last value written.
	 */
	public static float scale = 1.0f;

	/** 手势按下/抬起的坐标 */
	private float x1, y1, x2, y2;

	/** 每周的数据 */
	private List<AllRecordData> mDatas;
	/** 标准步数 */
	private int targetSteps;
	/** 目标热量 */
	private int targetCalories;
	/** 累计卡路里 */
	private int dayEner;
	/** 累计步数 */
	private int daySteps;
	/** 累计时间 */
	private int dayTime;

	/**
	 * Gate for MyLoadCallBack: a load thread starts only while this is true, and the callback
	 * clears it before starting one.
	 */
	public boolean loadFinish;

	// cloud data service
	private CloudDataService cloudDataService;
	/**
	 * Raw reply from the cloud request. It is copied from cloudDataService right after the request
	 * is sent, and again when mHandler receives the success message.
	 */
	public String respondBody = "";

	private DBService dbService;
	private DBService2 dbService2;
	/** 步数记录 */
	private List<AllRecordData> mAllRecordDataList = new LinkedList<AllRecordData>();
	/*
	 * 当前日期步数的那天
	 */
	private int currentDaySetpsDay = 0;

	/* 当前展示类型：3301天，3302周，3303月 */
	private String commonShowType = "";

	// three day show model
	private SportsEveryDate mSportsEveryDate;

	// date format()
	private SimpleDateFormat df1, df2, df3;

	/**
	 * Converts design heights (360, 380, 390, 15) into pixel values for this screen through
	 * computeHeightScale.
	 */
	private UIHelper uiHelper;
	// Progress Dialog
	private ProgressDialog mProgressDialog = null;

	/**
	 * Cached so that a second onCreateView returns the same hierarchy, without inflating again or
	 * repeating findView, init and setListeners.
	 */
	private View rootView;

	/**
	 * Opens a date picker on textview_top and moves the shown week to the picked day, refusing any
	 * day after today.
	 */
	private View.OnClickListener dateClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.textview_top:
				// A copy seeds the picker, so opening the dialog never moves the shared calendar.
				final Calendar c = Calendar.getInstance();
				c.setTime(calendar.getTime());

				new DatePickerDialog(getActivity(),
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
								// Callbacks that arrive while the picker view is not on screen are
								// ignored.
								if (!view.isShown()) {
									return;
								}
								// Check date
								StringBuilder selectedData = new StringBuilder();
								// Builds a yyyyMMdd string. DatePicker months are zero-based, so a
								// monthOfYear of 2 becomes "03".
								selectedData.append(year);
								selectedData.append(String.format("%02d", (monthOfYear + 1)));
								selectedData.append(String.format("%02d", dayOfMonth));

								SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
								formatter.setTimeZone(TimeZone.getDefault());

								Date df = null;
								try {
									df = formatter.parse(selectedData.toString());

								} catch (ParseException e) {
									e.printStackTrace();
								}

								// Difference between the day values TimesrUtils.getUnixDate gives
								// for the picked date and for now. A positive result means the
								// picked day is later than today and no data is loaded.
								int checkValue = (int) (TimesrUtils.getUnixDate(df.getTime() / 1000) - TimesrUtils
										.getUnixDate(System.currentTimeMillis() / 1000));
								if (checkValue > 0) { // 大于
									Toast.makeText(getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT)
											.show();

								} else {
									long thisday;
									long today;

									if (checkValue > 0) {
										thisday = TimesrUtils.getUnixDate(System.currentTimeMillis() / 1000);
										today = TimesrUtils.getUnixDate(calendar.getTimeInMillis()
												/ 1000);
									} else {
										thisday = TimesrUtils.getUnixDate(df.getTime() / 1000);
										today = TimesrUtils.getUnixDate(calendar.getTimeInMillis()
												/ 1000);
									}

									// Day offset from the calendar's current date to the picked
									// date. showWeekCalendar adds it with Calendar.DATE, so a pick
									// three days back passes -3, and the whole week around that
									// day is then refetched.
									int value = (int) (thisday - today);
									showWeekCalendar(value);
									getSportData();
								}

							}
						}, c.get(Calendar.YEAR),
						c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH))
						.show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// app stays null when the fragment is detached, and onResume then falls back to the
		// current date.
		if (getActivity() != null)
			app = (GlobalApp) getActivity().getApplication();
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.sports_view_new_step_day, container,
					false);
			uiHelper = new UIHelper(getActivity());
			findView();
			init();
			setListeners();
		}
		return rootView;

	}

	/**
	 * Opens the progress dialog first, so the dialog is already up when mHandler or the download
	 * receiver later dismisses it.
	 */
	private void getSportData() {
		showProgressDialog();
		getCloudSportData(calendar);
	}

	/**
	 * get data from local.
	 */
	private void getDataFromLocal() {
		// Reads the cached daily rows for Monday through Sunday of firstDayOfWeek's week from
		// dbService and fills mDatas with one calorie value per weekday.
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		String dateString = sdf1.format(calendar.getTime());
		List<SportDataCache> sportDataCacheList = new ArrayList<SportDataCache>();

		Date monday = firstDayOfWeek;
		Date sunday = CommonUtil.getLastDayOfWeek(firstDayOfWeek);

		String start = sdf1.format(monday);
		String end = sdf1.format(sunday);
		// One-element array used as an out parameter, so getCacheDataByDay can return a status
		// code alongside the list.
		int[] jduge = new int[1];
		jduge[0] = 0;
		sportDataCacheList = dbService.getCacheDataByDay(start, end, jduge);
		// With status 2000 the method shows the progress dialog and returns, leaving mDatas as it
		// was.
		if (jduge[0] == 2000) {

			showProgressDialog();

			return;
		}
		Log.d(TAG, "return value: " + jduge[0]);

		// 重置
		mDatas = new ArrayList<AllRecordData>();
		mDatas.clear();

		mDatas.add(new AllRecordData(0, getActivity().getString(R.string.reminder_mon)));
		mDatas.add(new AllRecordData(0, getActivity().getString(R.string.reminder_tues)));
		mDatas.add(new AllRecordData(0, getActivity().getString(R.string.reminder_wed)));
		mDatas.add(new AllRecordData(0, getActivity().getString(R.string.reminder_thu)));
		mDatas.add(new AllRecordData(0, getActivity().getString(R.string.reminder_fri)));
		mDatas.add(new AllRecordData(0, getActivity().getString(R.string.reminder_sat)));
		mDatas.add(new AllRecordData(0, getActivity().getString(R.string.reminder_sun)));

		// With no cached rows every day keeps 0.
		if (sportDataCacheList == null)
			return;
		int caloires;
		String weeks;
		long weeksValue;
		for (SportDataCache cache : sportDataCacheList) {
			// Integer division drops the remainder, so a stored 45600 becomes 45.
			caloires = cache.sportDataCal / 1000;
			// sportDataDate is handled as a day count from the epoch. It is multiplied by 86400 to
			// get seconds and then by 1000 in long arithmetic to get milliseconds, so a value of 2
			// becomes 172800000.
			weeksValue = cache.sportDataDate * 24 * 60 * 60;
			weeksValue *= 1000;

			// The weekday is taken in the default time zone, for the instant computed above.
			Calendar caldar = Calendar.getInstance();
			caldar.setTimeInMillis(weeksValue);
			switch (caldar.get(Calendar.DAY_OF_WEEK)) {
			case Calendar.MONDAY:
				weeks = "";
				// When the fragment is detached the label stays empty, updatePerDayData matches no
				// entry, and that row's value is dropped.
				if(getActivity()!=null){
					weeks = getActivity().getString(R.string.reminder_mon);
				}
				updatePerDayData(weeks, caloires);
				break;
			case Calendar.TUESDAY:
				weeks = "";
				if(getActivity()!=null){
					weeks = getActivity().getString(R.string.reminder_tues);
				}
				updatePerDayData(weeks, caloires);
				break;
			case Calendar.WEDNESDAY:
				weeks = "";
				if(getActivity()!=null){
					weeks = getActivity().getString(R.string.reminder_wed);
				}
				updatePerDayData(weeks, caloires);
				break;
			case Calendar.THURSDAY:
				weeks = "";
				if(getActivity()!=null){
					weeks = getActivity().getString(R.string.reminder_thu);
				}
				updatePerDayData(weeks, caloires);
				break;
			case Calendar.FRIDAY:
				weeks = "";
				if(getActivity()!=null){
					weeks = getActivity().getString(R.string.reminder_fri);
				}
				updatePerDayData(weeks, caloires);
				break;
			case Calendar.SATURDAY:
				weeks = "";
				if(getActivity()!=null){
					weeks = getActivity().getString(R.string.reminder_sat);
				}
				updatePerDayData(weeks, caloires);
				break;
			case Calendar.SUNDAY:
				weeks = "";
				if(getActivity()!=null){
					weeks = getActivity().getString(R.string.reminder_sun);
				}
				updatePerDayData(weeks, caloires);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * update the value of the matching weekday entry.
	 * 
	 * @param weeks
	 * @param caloires
	 */
	private void updatePerDayData(String weeks, int caloires) {

		// Finds the entry whose label equals weeks and overwrites its steps field, which in this
		// fragment holds calories. Only the first match changes, and an unknown label changes
		// nothing.
		if (mDatas == null)
			return;

		for (AllRecordData data : mDatas) {
			if (data.date.equals(weeks)) {
				data.steps = caloires;
				break;
			}
		}
	}

	private void findView() {
		// Looks up every view and then sizes the divider and the content area to scaled design
		// heights. init and onResume depend on these references, so findView must run first.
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
		// 设定内容布局
		common_layout = (LinearLayout) rootView.findViewById(R.id.common_layout);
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

		// The check uses the text the layout inflated with: 15 or more characters drops the size
		// to 15.
		if (common_weekAndMonth_tv_center01.getText().length() >= 15) {
			common_weekAndMonth_tv_center01.setTextSize(15);
		}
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

		// 重置线条
		RelativeLayout.LayoutParams lp02 = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The divider sits 360 scaled units down, the same value that initCommonCaloriesWeekView
		// passes to the chart as setMarginTop.
		lp02.setMargins(0, uiHelper.computeHeightScale(360), 0, 0);
		common_show_split02.setLayoutParams(lp02);
		// 重置内容布局
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) common_show_layout.getLayoutParams();
		common_show_layout.getLayoutParams().height = uiHelper.computeHeightScale(390);
		lp.setMargins(uiHelper.computeHeightScale(15), 0, uiHelper.computeHeightScale(15), 0);
	}

	private void init() {
		// Sets the fixed week-mode look: the Day/Week/Month switch shows with Week highlighted,
		// the day layout and navigation arrows are hidden, and the DB helpers are created.
		title.setVisibility(View.GONE);
		layout_top_title.setVisibility(View.VISIBLE);
		// 初始化图标
		tv_week.setBackgroundResource(R.drawable.top_week_off_pressed);
		textview_top.setVisibility(View.GONE);

		// 默认为周展示图
		commonShowType = "3302";

		DisplayMetrics metrics = new DisplayMetrics();
		metrics = getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		Log.d(TAG, ">>width:" + screenWidth + "|height:" + screenHeight);
		// Overwrites the static scale before any chart is built, because
		// initCommonCaloriesWeekView reads it.
		scale = metrics.density; // 屏幕密度的比例系数
		// 初始化TOP&BOTTOM（2/2）
		common_show_split01.setVisibility(View.GONE);
		common_show_split02.setVisibility(View.VISIBLE);
		// 动态效果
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
		// Attaches clickLister to the back, previous-week, next-week, share, Day and Month
		// buttons.
		btn_left.setOnClickListener(clickLister);
		imagebutton_sub.setOnClickListener(clickLister);
		imagebutton_add.setOnClickListener(clickLister);
		btn_share.setOnClickListener(clickLister);
		tv_day.setOnClickListener(clickLister);
		tv_months.setOnClickListener(clickLister);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onResume() {
		Logger.w(TAG, "onResume()-->");

		// Defaults of 7000 steps and 350 calories apply unless the stored preference is positive.
		// A stored 0 or a negative value keeps the default.
		targetSteps = 7000;
		int ts = (Integer) ConfigHelper.getSharePref(
				this
						.getActivity(),
				"setting",
				"total_target_steps_key",
				2);
		if (ts > 0)
			targetSteps = ts;
		targetCalories = 350;
		int tc = (Integer) ConfigHelper.getSharePref(
				this
						.getActivity(),
				"setting",
				"total_target_calories_key",
				2);
		if (tc > 0)
			targetCalories = tc;

		// Rebuilds the date state on every resume. The calendar restarts from the app's current
		// date, so week navigation done earlier is reset, and the label and data are reloaded.
		title.setText(R.string.sports_title);
		textview_top.setText(getString(R.string.week));

		Log.d(TAG, "<<==Global App:" + app);
		Date day = new Date();
		if (app != null) {
			Log.d(TAG, "<<==Global App is not null");
			// Falls back to the current date when the app has no current date set.
			day = app.getCurDate();
			if (day == null) {
				day = new Date();
			}
		} else {
			Log.d(TAG, "<<==Global App is null");
		}

		// 初始化日期
		calendar = Calendar.getInstance();
		calendar.setTime(day);// 初始化当前时间

		SimpleDateFormat dateformat_short = new SimpleDateFormat("yyyy-MM-dd");
		String dateString = dateformat_short.format(calendar.getTime());
		Log.d(TAG, "<<==date:" + dateString);

		// Monday of the calendar's week. The label below and every later data request use this
		// value.
		firstDayOfWeek = CommonUtil.getFirstDayOfWeek(calendar.getTime());
		dateString = dateformat_short.format(firstDayOfWeek);
		Log.d(TAG, "<<==firstDayOfWeek:" + dateString);
		// 计算：本周的开始天/结束天
		Date monday = firstDayOfWeek;
		Date sunday = CommonUtil.getLastDayOfWeek(firstDayOfWeek);
		// 动态切换语言
		String language = getResources().getConfiguration().locale
				.getLanguage();
		Log.d(TAG, "--------language:" + language);
		// English label: full month names in Locale.ENGLISH with ordinal day suffixes. Days 1, 21
		// and 31 take "st", 2 and 22 take "nd", 3 and 23 take "rd", and all others, including 11,
		// 12 and 13, take "th". Monday the 21st therefore gives "21st - ".
		if ("en".equals(language)) {// 英文
			DateFormat mondayDf = new SimpleDateFormat("MMMM", Locale.ENGLISH);// 月(全)
			DateFormat sundayDf = new SimpleDateFormat("MMMM", Locale.ENGLISH);// 月(全)
			DateFormat mondayDf2 = new SimpleDateFormat("dd");
			// +"st-"
			DateFormat sundayDf2 = new SimpleDateFormat("dd");
			// +"th"

			DateFormat mondayDf3 = new SimpleDateFormat("yyyy");

			String monday2 = mondayDf.format(monday);
			String sunday2 = sundayDf.format(sunday);

			// 处理1st和2th问题

			String monday3 = mondayDf2.format(monday);
			int m = Integer.parseInt(monday3);
			switch (m) {
			case 1:
			case 21:
			case 31:
				monday3 += "st - ";
				break;
			case 2:
			case 22:
				monday3 += "nd - ";
				break;
			case 3:
			case 23:
				monday3 += "rd - ";
				break;
			default:
				monday3 += "th - ";
				break;
			}
			// 处理1st和2th问题
			String sunday3 = sundayDf2.format(sunday);
			int s = Integer.parseInt(sunday3);
			switch (s) {
			case 1:
			case 21:
			case 31:
				sunday3 += "st ";
				break;
			case 2:
			case 22:
				sunday3 += "nd ";
				break;
			case 3:
			case 23:
				sunday3 += "rd ";
				break;
			default:
				sunday3 += "th ";
				break;
			}

			// The year comes from the calendar's date, while the Chinese and Japanese branches use
			// Monday's year.
			String dataY = mondayDf3.format(calendar.getTime());
			dateString = monday2 + " " + monday3 + sunday2 + " " + sunday3
					+ dataY;

			textview_bottom.setText(dateString);

		} else if ("zh".equals(language)) {// 中文
			DateFormat mondayDf = new SimpleDateFormat("MM");
			DateFormat sundayDf = new SimpleDateFormat("MM");
			DateFormat mondayDf2 = new SimpleDateFormat("dd");
			// + "日"
			DateFormat sundayDf2 = new SimpleDateFormat("dd");
			// + "日"

			DateFormat mondayDf3 = new SimpleDateFormat("yyyy");

			String l = mondayDf.format(monday);
			String j = sundayDf.format(sunday);

			String r2 = mondayDf2.format(monday);

			String g2 = sundayDf2.format(sunday);

			String monthParse = mondayDf3.format(monday);
			String dateParse = l + "月" + r2 + "日 - " + j + "月" + g2 + "日 ";

			textview_bottom.setText(monthParse + "年" + dateParse);
		} else if ("ja".equals(language)) {// 日语
			DateFormat mondayDf = new SimpleDateFormat("M");
			DateFormat sundayDf = new SimpleDateFormat("M");
			DateFormat mondayDf2 = new SimpleDateFormat("d");
			// + "日"
			DateFormat sundayDf2 = new SimpleDateFormat("d");
			// + "日"

			DateFormat mondayDf3 = new SimpleDateFormat("yyyy");

			String l = mondayDf.format(monday);
			String j = sundayDf.format(sunday);

			String r2 = mondayDf2.format(monday);

			String g2 = sundayDf2.format(sunday);

			String monthParse = mondayDf3.format(monday);
			String dateParse = l + "月" + r2 + "日 - " + j + "月" + g2 + "日 ";

			textview_bottom.setText(monthParse + "年" + dateParse);
		} else {// 默认
			DateFormat mondayDf = new SimpleDateFormat("MMMM");
			DateFormat sundayDf = new SimpleDateFormat("MMMM");
			DateFormat mondayDf2 = new SimpleDateFormat("dd");

			DateFormat sundayDf2 = new SimpleDateFormat("dd");

			DateFormat mondayDf3 = new SimpleDateFormat("yyyy");

			String monday2 = mondayDf.format(monday);
			String sunday2 = sundayDf.format(sunday);

			String monday3 = mondayDf2.format(monday);

			// + " - "
			String sunday3 = sundayDf2.format(sunday);
			// + " "
			String dataY = mondayDf3.format(calendar.getTime());

			dateString = monday3 + " " + monday2 + " - " + sunday3 + " "
					+ sunday2 + " " + dataY;
			textview_bottom.setText(dateString);
		}
		// 获取当前日期push中的数据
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
		// Undoes the registration made in onActivityCreated. getActivity() must still return the
		// host here.
		getActivity().unregisterReceiver(mRecData);
		super.onDestroy();
	}

	View.OnClickListener clickLister = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_left:
				// Returns to MainActivity with an empty dateType and finishes the current host
				// activity.
				Intent i = new Intent(getActivity(), MainActivity.class);
				Bundle bundle = new Bundle();

				bundle.putString("dateType", "");
				i.putExtras(bundle);

				getActivity().startActivity(i);
				getActivity().finish();
				break;
			case R.id.imagebutton_sub:// push按钮
				// The result is not checked: stepping back 7 days from a week that does not start
				// after today cannot land in a later week, so the guard never refuses it.
				boolean ishow = showWeekCalendar(-7);
				getSportData();
				break;
			case R.id.imagebutton_add:// pull按钮
				// A false result means the week would start after today and the calendar was put
				// back, so nothing is refetched.
				ishow = showWeekCalendar(7);
				if (!ishow)
					return;
				getSportData();
				break;
			case R.id.btn_right_share:
				CommonUtil.showShareView(getActivity());
				break;

			case R.id.tv_day:// 从周切换到天
				// Switches to the day view by restarting MainActivity with dateType 3301. The
				// slide-from-top animation matches a downward swipe.
				commonShowType = "3301";
				Log.d(TAG, ">>从周下滑到天：" + commonShowType);
				Intent mIntent = new Intent(getActivity(), MainActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putString("dateType", "3301");
				mIntent.putExtras(mBundle);
				getActivity().startActivity(mIntent);
				getActivity().finish();
				getActivity().overridePendingTransition(R.anim.slide_in_from_top,
						R.anim.slide_out_to_bottom);
				break;

			case R.id.tv_months:// 从周切换到月
				// Switches to the month view by restarting MainActivity with dateType 3303. The
				// slide-from-bottom animation matches an upward swipe.
				commonShowType = "3303";
				Log.d(TAG, ">>从周上滑到月：" + commonShowType);
				Intent mIntent2 = new Intent(getActivity(), MainActivity.class);
				Bundle mBundle2 = new Bundle();
				mBundle2.putString("dateType",
						"3303");
				mIntent2.putExtras(mBundle2);
				getActivity().startActivity(mIntent2);
				getActivity().finish();
				getActivity().overridePendingTransition(R.anim.slide_in_from_bottom,
						R.anim.slide_out_to_top);
				break;
			}
		}

	};

	// 实现手势自己的接口
	private MainActivity.MyTouchListener mTouchListener = new MainActivity.MyTouchListener() {

		@Override
		public void onTouchEvent(MotionEvent event) {

			// Stores the press point, and on release compares it with the release point. A
			// vertical move of more than 200 px switches the view, but only in week mode.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				x1 = event.getX();
				y1 = event.getY();
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				x2 = event.getX();
				y2 = event.getY();
				Log.d(TAG, ">>>>y1:" + y1 + "|y2:" + y2);
				// An upward swipe goes to month view: a press at y=900 released at y=600 gives
				// 300, which is over 200. A downward swipe goes to day view.
				if (y1 - y2 > 200) {

					if ("3302".equals(commonShowType)) {
						commonShowType = "3303";
						Log.d(TAG, ">>从周上滑到月：" + commonShowType);

						Intent mIntent = new Intent(getActivity(), MainActivity.class);
						Bundle mBundle = new Bundle();
						mBundle.putString("dateType", "3303");
						mIntent.putExtras(mBundle);
						getActivity().startActivity(mIntent);
						getActivity().finish();
						getActivity().overridePendingTransition(R.anim.slide_in_from_bottom,
								R.anim.slide_out_to_top);
					}
				} else if (y2 - y1 > 200) {
					if ("3302".equals(commonShowType)) {
						commonShowType = "3301";
						Log.d(TAG, ">>从周下滑到天：" + commonShowType);
						Intent mIntent = new Intent(getActivity(), MainActivity.class);
						Bundle mBundle = new Bundle();
						mBundle.putString("dateType", "3301");
						mIntent.putExtras(mBundle);
						getActivity().startActivity(mIntent);
						getActivity().finish();
						getActivity().overridePendingTransition(R.anim.slide_in_from_top,
								R.anim.slide_out_to_bottom);
					}
				} else if (x1 - x2 > 50) {

				} else if (x2 - x1 > 50) {

				}

			}
		}
	};

	/**
	 * Starts one database load per ready state. loadFinish is cleared before the thread starts, so
	 * repeated load() calls do not start more threads until something sets it true again.
	 */
	private class MyLoadCallBack implements AllRecordView.LoadCallBack {

		@Override
		public void load() {
			if (loadFinish) {
				Logger.i(TAG, "MyLoadCallBack-->");
				loadFinish = false;
				new CommonThreadGetDBData().start();// 读取新的日期图
			}
		}

	}

	/**
	 * Reads seven days of calorie records from dbService2, starting at firstDayOfWeek, off the
	 * main thread, then builds the header and the chart on the UI thread.
	 */
	private class CommonThreadGetDBData extends Thread {

		@Override
		public synchronized void run() {
			Log.d(TAG, ">>进入CommonThreadGetDBData：");
			// 清空数据
			mAllRecordDataList.clear();
			currentDaySetpsDay = 0;
			mAllRecordDataList
					.addAll(0, dbService2.getAllRecordDataList2_Calories(
							currentDaySetpsDay, 7, firstDayOfWeek));
			Logger.i(TAG, "currentDaySetpsDay=" + currentDaySetpsDay
					+ " size=" + mAllRecordDataList.size());
			// The offset moves forward one week after the read and is reset to 0 at the start of
			// the next run.
			currentDaySetpsDay += 7;
			// View changes must run on the main thread, and getActivity() must still return the
			// host when the read finishes.
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					showRealAndGoalData();

					Log.d(TAG, ">>commonShowType:" + commonShowType);
					if ("3302".equals(commonShowType)) {// 周
						// The chart gets its own list, separate from mAllRecordDataList, which the
						// next run clears.
						List<AllRecordData> tempList = new ArrayList<AllRecordData>();
						for (int i = 0; i < mAllRecordDataList.size(); i++) {
							tempList.add(mAllRecordDataList.get(i));
						}
						initCommonCaloriesWeekView(tempList);
					}
				}
			});
		}

	}

	private void initCommonCaloriesWeekView(List<AllRecordData> list) {
		// Replaces any previous chart with a new CaloriesRecordWeekView. On a 1080 px wide screen
		// with density 3, the width is 1080 - 60 = 1020 px and the bar spacing is 54 px.
		// targetCalories is the chart's standard line.
		common_show_layout.removeAllViews();
		ViewGroup.LayoutParams lp;
		CaloriesRecordWeekView view = new CaloriesRecordWeekView(
				rootView.getContext());
		lp = new ViewGroup.LayoutParams((int) (screenWidth - scale * 20),
				uiHelper.computeHeightScale(380));
		view.setLayoutParams(lp);
		view.setContentSize((int) (screenWidth - scale * 20),
				uiHelper.computeHeightScale(380));
		view.setMarginTop(uiHelper.computeHeightScale(360));
		view.setSpace((int) (scale * 18));
		view.setData(list);
		view.setStandard(targetCalories);
		common_show_layout.addView(view);

	}

	/** 按天数移动当前日期并刷新所在周的显示 */
	public boolean showWeekCalendar(int value) {

		// value is a day offset: the arrows pass -7 or 7 and the date picker passes any count. The
		// calendar moves before the guard, and the refused branch moves it back.
		calendar.add(Calendar.DATE, value);

		Date time = calendar.getTime();
		// A move into a week that starts after today is refused. The calendar steps back 7 days
		// and is pinned to Monday of its Monday-first week, and false tells callers not to
		// reload.
		if (new SimpleDateFormat("yyyyMMdd").format(CommonUtil.getFirstDayOfWeek(time))
				.compareTo(new SimpleDateFormat("yyyyMMdd").format(new Date())) > 0) {
			Toast.makeText(getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
			calendar.add(Calendar.DATE, -7);
			calendar.setFirstDayOfWeek(Calendar.MONDAY);
			calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
			return false;
		}

		// Rebuilds the range label for the moved week. The formatting repeats onResume branch by
		// branch, so a label change must be made in both places.
		textview_top.setText(getString(R.string.week));

		// 计算：本周的开始天/结束天
		Date monday = CommonUtil.getFirstDayOfWeek(calendar.getTime());
		Date sunday = CommonUtil.getLastDayOfWeek(monday);

		// 动态切换语言
		String language = getResources().getConfiguration().locale
				.getLanguage();
		Log.d(TAG, "--------language:" + language);
		if ("en".equals(language)) {// 英文
			DateFormat mondayDf = new SimpleDateFormat("MMMM", Locale.ENGLISH);// 月(全)
			DateFormat sundayDf = new SimpleDateFormat("MMMM", Locale.ENGLISH);// 月(全)
			DateFormat mondayDf2 = new SimpleDateFormat("dd");// 日 +"st-"
			DateFormat sundayDf2 = new SimpleDateFormat("dd");// 日 +"th"
			DateFormat mondayDf3 = new SimpleDateFormat("yyyy");// 年

			String monday2 = mondayDf.format(monday);
			String sunday2 = sundayDf.format(sunday);

			// 处理1st和2th问题
			String monday3 = mondayDf2.format(monday);
			int m = Integer.parseInt(monday3);
			switch (m) {
			case 1:
			case 21:
			case 31:
				monday3 += "st - ";
				break;
			case 2:
			case 22:
				monday3 += "nd - ";
				break;
			case 3:
			case 23:
				monday3 += "rd - ";
				break;
			default:
				monday3 += "th - ";
				break;
			}
			// 处理1st和2th问题
			String sunday3 = sundayDf2.format(sunday);
			int s = Integer.parseInt(sunday3);
			switch (s) {
			case 1:
			case 21:
			case 31:
				sunday3 += "st ";
				break;
			case 2:
			case 22:
				sunday3 += "nd ";
				break;
			case 3:
			case 23:
				sunday3 += "rd ";
				break;
			default:
				sunday3 += "th ";
				break;
			}

			String dataY = mondayDf3.format(calendar.getTime());
			String date = monday2 + " " + monday3 + sunday2 + " " + sunday3
					+ dataY;
			textview_bottom.setText(date);

		} else if ("zh".equals(language)) {// 中文
			DateFormat mondayDf = new SimpleDateFormat("MM");
			DateFormat sundayDf = new SimpleDateFormat("MM");
			DateFormat mondayDf2 = new SimpleDateFormat("dd");
			// + "日"
			DateFormat sundayDf2 = new SimpleDateFormat("dd");
			// + "日"

			DateFormat mondayDf3 = new SimpleDateFormat("yyyy");

			String l = mondayDf.format(monday);
			String j = sundayDf.format(sunday);

			String r2 = mondayDf2.format(monday);

			String g2 = sundayDf2.format(sunday);

			String monthParse = mondayDf3.format(monday);
			String dateParse = l + "月" + r2 + "日 - " + j + "月" + g2 + "日 ";
			textview_bottom.setText(monthParse + "年" + dateParse);
		} else if ("ja".equals(language)) {// 日语
			DateFormat mondayDf = new SimpleDateFormat("M");
			DateFormat sundayDf = new SimpleDateFormat("M");
			DateFormat mondayDf2 = new SimpleDateFormat("d");
			// + "日"
			DateFormat sundayDf2 = new SimpleDateFormat("d");
			// + "日"

			DateFormat mondayDf3 = new SimpleDateFormat("yyyy");

			String l = mondayDf.format(monday);
			String j = sundayDf.format(sunday);

			String r2 = mondayDf2.format(monday);

			String g2 = sundayDf2.format(sunday);

			String monthParse = mondayDf3.format(monday);
			String dateParse = l + "月" + r2 + "日 - " + j + "月" + g2 + "日 ";
			textview_bottom.setText(monthParse + "年" + dateParse);
		} else {
			DateFormat mondayDf = new SimpleDateFormat("MMMM");
			DateFormat sundayDf = new SimpleDateFormat("MMMM");
			DateFormat mondayDf2 = new SimpleDateFormat("dd");

			DateFormat sundayDf2 = new SimpleDateFormat("dd");

			DateFormat mondayDf3 = new SimpleDateFormat("yyyy");

			String monday2 = mondayDf.format(monday);
			String sunday2 = sundayDf.format(sunday);

			String monday3 = mondayDf2.format(monday);

			// + " - "
			String sunday3 = sundayDf2.format(sunday);
			// + " "
			String dataY = mondayDf3.format(calendar.getTime());
			String date = monday3 + " " + monday2 + " - " + sunday3 + " "
					+ sunday2 + " " + dataY;
			textview_bottom.setText(date);
		}
		// Set only once the move succeeds. getCloudSportData reads this field, so callers must
		// call showWeekCalendar before getSportData.
		firstDayOfWeek = monday;
		return true;
	}

	/**
	 * 显示分局图：计步/卡路里=完成率
	 */
	public void showRealAndGoalData() {
		/** 动态显示:下午/上午 */
		common_day_layout.setVisibility(View.GONE);
		/** 默认显示1:周/2:月的完成率 */
		common_weekAndMonth_layout.setVisibility(View.VISIBLE);
		// Shows the calorie target as an orange number with the kcal unit in the week/month
		// header, and makes the chart area visible.
		common_weekAndMonth_tv_center02
				.setTextColor(Color.parseColor("#F37238"));
		common_weekAndMonth_tv_center03
				.setTextColor(Color.parseColor("#F37238"));
		common_weekAndMonth_tv_center02.setText(this.targetCalories + "");
		if (getActivity() != null) {
			// The unit text is set only while the fragment is attached, because getString needs
			// the host.
			common_weekAndMonth_tv_center03.setText(getString(R.string.kcal));
		}
		/** 整体布局显示 */
		common_show_layout.setVisibility(View.VISIBLE);
	}

	/**
	 * Sends the cloud request for the whole week that starts at firstDayOfWeek. The range comes
	 * from that field, not from the calendar argument.
	 */
	public void getCloudSportData(Calendar calendar) {

		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");

		Date monday = firstDayOfWeek;
		Date sunday = CommonUtil.getLastDayOfWeek(firstDayOfWeek);

		// The range runs from Monday 00:00:00 through Sunday 23:59:59 as local date-time strings,
		// so the request covers all seven days.
		String begin = sdf1.format(monday) + " 00:00:00";
		String end = sdf1.format(sunday) + " 23:59:59";
		// A new service is created per request and given mHandler, and the reply is delivered
		// through that handler.
		cloudDataService = new CloudDataService(getActivity(), mHandler);
		cloudDataService.setData();
		cloudDataService
				.getCloudSportData(begin, end, "3");
		respondBody = cloudDataService.respondBody;
		Log.d(TAG, ">>respondBody:" + respondBody);
	}

	// 0:成功，其余为失败
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Log.d(TAG, (String) msg.obj);
				respondBody = cloudDataService.respondBody;
				Log.d(TAG, ">>结果：" + respondBody);
				// parseData rebuilds mDatas before the chart is drawn. A reply without result "0"
				// leaves mDatas as an empty list, so the chart gets no entries.
				parseData(respondBody);
				showRealAndGoalData();
				initCommonCaloriesWeekView(mDatas);

				// Progress Bar dismiss.
				if (mProgressDialog != null && getActivity() != null) {
					mProgressDialog.dismiss();
				}
				break;
			case 1:
				Log.d(TAG, (String) msg.obj);
				// Progress Bar dismiss.
				if (mProgressDialog != null && getActivity() != null) {
					mProgressDialog.dismiss();
				}
				break;
			case 2:
				Log.d(TAG, (String) msg.obj);
				// Progress Bar dismiss.
				if (mProgressDialog != null && getActivity() != null) {
					mProgressDialog.dismiss();
				}
				break;
			case 3:
				Log.d(TAG, (String) msg.obj);
				// Progress Bar dismiss.
				if (mProgressDialog != null && getActivity() != null) {
					mProgressDialog.dismiss();
				}
				break;
			case 4:
				Log.d(TAG, (String) msg.obj);
				// Progress Bar dismiss.
				if (mProgressDialog != null && getActivity() != null) {
					mProgressDialog.dismiss();
				}
				break;
			case -1:
				Log.d(TAG, (String) msg.obj);
				// Progress Bar dismiss.
				if (mProgressDialog != null && getActivity() != null) {
					mProgressDialog.dismiss();
				}
				break;
			case -2:
				Log.d(TAG, (String) msg.obj);
				// Progress Bar dismiss.
				if (mProgressDialog != null && getActivity() != null) {
					mProgressDialog.dismiss();
				}
				break;
			case -3:
				Log.d(TAG, (String) msg.obj);
				// Progress Bar dismiss.
				if (mProgressDialog != null && getActivity() != null) {
					mProgressDialog.dismiss();
				}
				break;
			case -4:
				Log.d(TAG, (String) msg.obj);
				// Progress Bar dismiss.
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

	/**
	 * show ProgressDialog
	 */
	public void showProgressDialog() {
		// Without a host there is no context for the dialog, so nothing is shown.
		if (getActivity() == null) {// Activity is null, cannot show progress
									// dialog.
			return;
		}

		// The dialog title is the app name and the message is the loading text.
		String message = getString(org.litepal.R.string.app_name);
		String LogindingMsg = getString(R.string.login_loading);
		// Any dialog still open is dismissed before a fresh one replaces the reference, so
		// mProgressDialog always holds the only open dialog.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = DialogUtil.comProDialog(getActivity(), message, LogindingMsg);
		// Taps outside the dialog do not close it. It closes when mHandler or the download
		// receiver dismisses it.
		mProgressDialog.setCanceledOnTouchOutside(false);
		if (getActivity() != null) {
			mProgressDialog.show();
		}
	}

	/**
	 * Recevier for Download SportsData process
	 */
	private final BroadcastReceiver mRecData = new BroadcastReceiver() {

		@Override
		public void onReceive(Context aContext, Intent aIntent) {

			String action = aIntent.getAction();
			Logger.i(TAG, "BroadcastReceiver.action=" + action);

			// A finished download dismisses the dialog and refetches the week, which opens a new
			// dialog.
			if ("cn.selnorex_l28t_augustfit.pedometer.service.DOWNLOAD_SPORTDATA_OK"
					.equals(action)) {

				// Progress Bar dismiss.
				if (mProgressDialog != null && getActivity() != null) {
					mProgressDialog.dismiss();
				}

				getSportData();
			} else if ("cn.selnorex_l28t_augustfit.pedometer.service.DOWNLOAD_SPORTDATA_FAIL"
					.equals(action)) {

				// Progress Bar dismiss.
				if (mProgressDialog != null && getActivity() != null) {
					mProgressDialog.dismiss();
				}

				Toast.makeText(
						getActivity(),
						R.string.download_sportdata_fail,
						Toast.LENGTH_LONG).show();

			}
		}
	};

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle aSavedInstanceState) {
		// Register receiver for Download SportsData Process
		getActivity().registerReceiver(
				mRecData,
				DownloadSportDataService.makeGattUpdateIntentFilter());

		super.onActivityCreated(aSavedInstanceState);
	}

	// 对返回的json数组进行处理
	private void parseData(String respondBody2) {
		// 数据结构：当天步数/卡路里
		try {
			// 重置
			mDatas = new ArrayList<AllRecordData>();
			// The body must contain the "result", "message" and "data" keys as text before it is
			// parsed. Otherwise mDatas stays the fresh empty list.
			if (respondBody2.indexOf("\"result\"") != -1
					&& respondBody2.indexOf("\"message\"") != -1
					&& respondBody2.indexOf("\"data\"") != -1) {
				JSONObject jsonObj = new JSONObject(respondBody2);
				String result = jsonObj.getString("result");
				mDatas.clear();
				// Only result "0" produces the seven entries. Any other result leaves mDatas
				// empty.
				if ("0".equals(result)) {
					JSONArray jsonArray = jsonObj.getJSONArray("data");
					Log.d(TAG, ">>jsonArray Length:" + jsonArray.length());

					// Calories keyed by the lowercased English weekday name. If two elements name
					// the same weekday, the later one wins.
					Map<String, Integer> map = new HashMap<String, Integer>();

					// 数据结构：组装当前日期的数据
					if (jsonArray != null && !"".equals(jsonArray)
							&& jsonArray.length() > 0) {
						for (int j = 0; j < jsonArray.length(); j++) {
							JSONObject iObject = jsonArray.getJSONObject(j);
							// Each element must have a numeric "steps" field even though the value
							// is not kept, or getInt throws and the whole parse stops.
							iObject.getInt("steps");
							// The decimal calorie value is cut toward zero, so 123.9 becomes 123.
							int calories = (int) iObject.getDouble("cal");
							String weeks = iObject.getString("weeks");
							// Lowercasing lets "Monday" or "MONDAY" match the "monday" key used
							// below.
							weeks = weeks.toLowerCase();
							map.put(weeks, calories);
						}
					}

					AllRecordData temp;
					// Always adds seven entries in Monday-first order. A weekday missing from the
					// reply gets 0, and each label is the localized weekday name, or empty when
					// detached.
					for (int i = 0; i < 7; i++) {
						String weeks = "";
						if (i == 0) {
							if (getActivity() != null) {
								weeks = getActivity().getString(R.string.reminder_mon);
							}
							if (map.containsKey("monday")) {
								temp = new AllRecordData(map.get("monday"),
										weeks);
								mDatas.add(temp);
							} else {
								temp = new AllRecordData(0, weeks);
								mDatas.add(temp);
							}
						}
						if (i == 1) {
							if (getActivity() != null) {
								weeks = getActivity().getString(R.string.reminder_tues);
							}
							if (map.containsKey("tuesday")) {
								temp = new AllRecordData(map.get("tuesday"),
										weeks);
								mDatas.add(temp);
							} else {
								temp = new AllRecordData(0, weeks);
								mDatas.add(temp);
							}
						}
						if (i == 2) {
							if (getActivity() != null) {
								weeks = getActivity().getString(R.string.reminder_wed);
							}
							if (map.containsKey("wednesday")) {
								temp = new AllRecordData(map.get("wednesday"),
										weeks);
								mDatas.add(temp);
							} else {
								temp = new AllRecordData(0, weeks);
								mDatas.add(temp);
							}
						}
						if (i == 3) {
							if (getActivity() != null) {
								weeks = getActivity().getString(R.string.reminder_thu);
							}
							if (map.containsKey("thursday")) {
								temp = new AllRecordData(map.get("thursday"),
										weeks);
								mDatas.add(temp);
							} else {
								temp = new AllRecordData(0, weeks);
								mDatas.add(temp);
							}
						}
						if (i == 4) {
							if (getActivity() != null) {
								weeks = getActivity().getString(R.string.reminder_fri);
							}
							if (map.containsKey("friday")) {
								temp = new AllRecordData(map.get("friday"),
										weeks);
								mDatas.add(temp);
							} else {
								temp = new AllRecordData(0, weeks);
								mDatas.add(temp);
							}
						}
						if (i == 5) {
							if (getActivity() != null) {
								weeks = getActivity().getString(R.string.reminder_sat);
							}
							if (map.containsKey("saturday")) {
								temp = new AllRecordData(map.get("saturday"),
										weeks);
								mDatas.add(temp);
							} else {
								temp = new AllRecordData(0, weeks);
								mDatas.add(temp);
							}
						}
						if (i == 6) {
							if (getActivity() != null) {
								weeks = getActivity().getString(R.string.reminder_sun);
							}
							if (map.containsKey("sunday")) {
								temp = new AllRecordData(map.get("sunday"),
										weeks);
								mDatas.add(temp);
							} else {
								temp = new AllRecordData(0, weeks);
								mDatas.add(temp);
							}
						}
					}
				}

			}
		} catch (JSONException e) {
			// Every JSONException is thrown before the seven entries are added, so a failed parse
			// leaves mDatas empty.
			e.printStackTrace();
		}
	}
}
