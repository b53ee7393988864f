/*
 * Shows one day of sleep data inside a pedometer tab: the selected date, slept hours and minutes,
 * percent of the sleep goal, bed and wake-up times, and a SleepRecordView chart. On each resume
 * the fragment takes its date from GlobalApp (or the current time), relabels the header through
 * showDayCalendar, then getSleepData shows a progress dialog and asks CloudDataService for that
 * day's records. The service reports back through mHandler; on code 0 the handler reads the
 * response text, parseData turns it into mMapOneDaySleepTime, and updateInfo computes the totals
 * and redraws. Arrow buttons, the date picker and a broadcast after a device download move the
 * date or reload, while the report, week, month, swipe and sleep-popup actions restart
 * MainActivity with a "dateType" extra.
 */
package cn.selnorex.pedometer.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import apps.utils.CommonUtil;
import apps.utils.ConfigHelper;
import apps.utils.DialogUtil;
import apps.utils.Logger;
import apps.utils.PublicData;
import apps.utils.TimesrUtils;
import apps.utils.UIHelper;

import cn.selnorex.pedometer.UI.NewSleepPop;
import cn.selnorex.pedometer.UI.SleepRecordView;
import cn.selnorex.pedometer.application.GlobalApp;
import cn.selnorex.pedometer.model.AllRecordData;
import cn.selnorex.pedometer.model.SleepData;
import cn.selnorex.pedometer.model.SerializableMap;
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
 * Holds one Calendar for the selected day and writes it back to GlobalApp whenever it moves, so
 * screens started from here can read the same date through the app object.
 */
public class TabSportsNewSleepDayActivity extends Fragment {
	private static final String TAG = "TabSportsNewSleepDayActivity";
	/**
	 * Inflated once in onCreateView and reused afterwards, so findView, init and setListeners run
	 * only for the first inflation and the view fields stay bound to this hierarchy.
	 */
	private View rootView;//缓存Fragment view
	private TextView title;

	private GlobalApp app;
	private CloudDataService cloudDataService;

	private LinearLayout layout_top_title;
	private LinearLayout sleepLayout;// 睡眠view上层布局，放置睡眠view

	private TextView tv_day;//上面几个显示按钮
	private TextView tv_week;
	private TextView tv_months;
	private Button btn_sleep_report;
	private Button btn_sleep_set;
	private ImageButton btn_left,btn_share;
	private DBService dbService;
	// 睡眠界面，日月年的右侧切换按钮
	private ImageButton imagebutton_add, imagebutton_sub;
	private TextView textview_top, textview_bottom; // 日期
	private ImageView common_preAndNext_up;
	private ImageView common_preAndNext_up_down;
	private ImageView common_preAndNext_down;
	private ImageView common_show_split01;
	private ImageView common_show_split02;

	private TextView textview_slept_hours, textview_slept_mins; // 睡眠时间中的小时和分钟
	private TextView textview_sleep_goal, tv_sleep_goal;
	private TextView  tv_day_light, tv_day_deep, tv_day_awake;
	private TextView tv_sleep_bedTime, tv_sleep_wakeuptime;
	/**
	 * Built in init; df2 ("MM-dd-yyyy") is used only to test whether the selected day is today,
	 * and df3 ("EEEE") gives the weekday name for labels.
	 */
	private SimpleDateFormat df1, df2, df3;


	/**
	 * Screen density from DisplayMetrics, used to turn dp-like numbers into pixels for the chart
	 * size; it is static, so every instance shares the last value set.
	 */
	public static float scale = 1;
	private int screenWidth;
	private int screenHeight;

	private int targetSleep;//目标睡眠
	private int light_sleep_hours = 0; // 浅睡眠小时
	private int light_sleep_mins = 0;
	private int deep_sleep_hours = 0;
	private int deep_sleep_mins = 0;
	private int awake_times = 0; // 清醒次数
	private int awake_hours = 0; // 清醒时间
	private int awake_mins = 0;
	private int sleep_hours = 0;
	private int sleep_mins = 0;
	private int total_bed_hours = 0;
	private int total_bed_mins = 0;
	/**
	 * Millisecond timestamp taken from the first detail of the server response and shown as the
	 * bed time; sleep_wakeup_time holds the matching wake-up timestamp.
	 */
	private long sleep_startbed_Time = 0L;  //睡觉开始上床时间
	private long sleep_wakeup_time = 0L;

	private int slept_hours;//秒表里面的时间小时显示
	private int slept_mins;// 秒表里面的时间的分钟显示
	private int slept_goal;
	// -------------------------------------------------
	private List<SleepData> mDatas = null;
	private Calendar calendar;
	/**
	 * Screen code string: "4401" is set as the default in init, and "440101", "4402" and "4403"
	 * are written before navigating to the matching screen; the swipe handler acts only while it
	 * is "4401".
	 */
	private String commonShowType = "";// 通用显示：日高，周高，月高
	/**
	 * Sleep segments of the selected day keyed by string; null means no data, which makes
	 * initSleepView hide the bed/wake-up row and draw no chart.
	 */
	private Map<String, List<SleepTime>> mMapOneDaySleepTime;// 本地详细睡眠转换后的集合
	private String reqUrl = "";
	private String reqParams = "";
	private String showTime = "";
	private float x1, x2, y1, y2;// 滑屏点1，点2
	private DBService2 dbService2;
	private SportsEveryDate mSportsEveryDate;
	private List<AllRecordData> mAllRecordDataList = new LinkedList<>();

	// ------------------------------------------------
	private int currentDaySetpsDay = 0; // 中间的大字体
	private LinearLayout sleeptime_layout; // 中间的部分
	private ProgressDialog mProgressDialog = null;
	/**
	 * Raw text read back from CloudDataService; it is set in getCloudSleepData and again in the
	 * handler's success case before being parsed.
	 */
	public String respondBody = ""; // 服务器返回来的json结果

	private NewSleepPop newSleepPop;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Registered before the super call and paired with the unregister in onDestroy, so
		// download-finished broadcasts can refresh this day while the fragment lives.
		getActivity().registerReceiver(mRecData,
				DownloadSleepDataService.makeGattUpdateIntentFilter());
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(getActivity() != null){
			app = (GlobalApp) getActivity().getApplication();
		}

		// Reusing rootView keeps the already-bound widgets; StartSleepActivity.isInSleepMode is
		// cleared only on this first inflation.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.sleeps_view_new_day, container, false);
			StartSleepActivity.isInSleepMode = false;
			findView();
			init();
			setListeners();
		}
		return rootView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		Logger.w(TAG, "onResume()-->");

		//睡眠数据图标显示
		targetSleep = 8;
		// Reads the stored goal in hours; only a positive value replaces the default of 8.
		int total_target_sleep_key = (Integer) ConfigHelper.getSharePref(
				getActivity(), "setting", "total_target_sleep_key", 2);
		if (total_target_sleep_key > 0) {
			targetSleep = total_target_sleep_key;
		}

		Log.d(TAG, "<<==Global App:" + app);
		if (app != null) {
			Log.d(TAG, "<<==Global App is not null");
			// 先初始化时间，防止第一次进入主界面时报空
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
		// English labels spell the month with Locale.ENGLISH and append an ordinal suffix; the
		// light, deep and awake captions are upper-cased only in this branch.
		if ("en".equals(language)) {//英文，固定格式是月，天，年
			String day_of_week = new SimpleDateFormat("EEEE").format(
					calendar.getTime()); // 星期几
			String month = new SimpleDateFormat("MMMM", Locale.ENGLISH)
					.format(calendar.getTime()); //月
			String day = new SimpleDateFormat("dd").format(calendar.getTime()); //天
			String year = new SimpleDateFormat("yyyy").format(calendar.getTime()); //年
			int intDay = Integer.parseInt(day);
			// Suffix is chosen from the numeric day while the text keeps the two-digit "dd" form,
			// so day 1 becomes "01st", 22 becomes "22nd" and 11 or 12 fall to "th".
			switch (intDay) {
				case 1:
				case 21:
				case 31:
					day = day + "st";
					break;
				case 2:
				case 22:
					day = day + "nd";
					break;
				case 3:
				case 23:
					day = day + "rd";
					break;
				default:
					day = day + "th";
					break;
			}
			textview_bottom.setText(day_of_week + ", " + month + " " + day+ " " + year);

			tv_day_light.setText(getString(R.string.light_sleep)
					.toUpperCase());
			tv_day_deep.setText(getString(R.string.deep_sleep)
					.toUpperCase());
			tv_day_awake.setText(getString(R.string.awake_times)
					.toUpperCase());
		} else if ("zh".equals(language)) {
			String month = new SimpleDateFormat("MM").format(calendar.getTime()); //月
			String day = new SimpleDateFormat("dd").format(calendar.getTime()); //天
			String year = new SimpleDateFormat("yyyy").format(calendar.getTime()); //年
			textview_bottom.setText(year + "年" + month + "月" + day + "日");

			tv_day_light.setText(getString(R.string.light_sleep));
			tv_day_deep.setText(getString(R.string.deep_sleep));
			tv_day_awake.setText(getString(R.string.awake_times));
		} else {
			String day_of_week = new SimpleDateFormat("EEEE").format(
					calendar.getTime()); // 星期几
			String month = new SimpleDateFormat("MMMM").format(calendar.getTime()); //月
			String day = new SimpleDateFormat("dd").format(calendar.getTime()); //天
			String year = new SimpleDateFormat("yyyy").format(calendar.getTime()); //年
			textview_bottom.setText(day_of_week + " " + day + " " + month + " " + year);

			tv_day_light.setText(getString(R.string.light_sleep));
			tv_day_deep.setText(getString(R.string.deep_sleep));
			tv_day_awake.setText(getString(R.string.awake_times));
		}
		// Step 0 keeps the date but rewrites textview_top and textview_bottom for the current
		// locale, so the lasting effect of the block above is the light, deep and awake captions.
		showDayCalendar(0);//设置UI的时间信息
		getSleepData();
		super.onResume();
	}

	@Override
	public void onPause() {
		Logger.w(TAG, "onPause()-->");
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Must match the registration in onActivityCreated; the receiver is a final field, so the
		// same object is registered and removed.
		getActivity().unregisterReceiver(mRecData);
		super.onDestroy();
	}

	/**
	 * Rebuilds mMapOneDaySleepTime from the local cache instead of the server, covering the
	 * selected day and the day before so a night that starts before midnight is included.
	 */
	private void getDataFromLocal(){
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(TabSportsNewSleepDayActivity.this.calendar.getTime());
		long todayTimestamp = calendar.getTimeInMillis() / 1000;
		String day = format.format(calendar.getTime());
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		String lastDay = format.format(calendar.getTime());
		Log.d(TAG, "get local data region" + lastDay + "  ," + day);
		SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		format2.setTimeZone(TimeZone.getTimeZone("GMT"));
		// One-element array used as an out parameter that DBService fills with a status code next
		// to the returned list.
		int[] returnValue = new int[1];
		List<SleepData> listSleep = dbService.getSleepCacheDataList(lastDay, day, returnValue);
		// Status 2000 marks a sync in progress, so only the progress dialog is shown and the map
		// keeps its previous value.
		if (returnValue[0] == 2000) {//正在同步数据
			showProgressDialog();
			return;
		}
		Log.d(TAG, "return value: " + returnValue[0]);
		for (SleepData item : listSleep) {
			Log.d(TAG, "get time from db   time :" +format2.format(new Date(item.sleep_time_stamp)) + " type: " + item.sleep_type);
		}
		List<HashMap<String, List<SleepTime>>> list = DataService.getOneDaySleepTimeListByDate2(listSleep);
		if (list != null) {
			Log.d(TAG, "listDay size :" + list.size());
		}
		mMapOneDaySleepTime = null;
		if (list == null) {
			Log.d(TAG, "GetDayResult is Null" );
			return;
		}
		// Each group's first "datetime" SleepTime decides whether the group belongs to the
		// selected day: its endTime, in seconds, is compared with the selected day's timestamp,
		// and matching groups are merged into a map created on the first match.
		for (HashMap f: list) {
			if (f.get("datetime") == null) {
				continue;
			}
			SleepTime sleepTime = (SleepTime) ((List) f.get("datetime")).get(0);
			long currentTimestamp = sleepTime.endTime / 1000;
			// Matching on the end time assigns a night that ends on the selected morning to that
			// day, even though the cache query also returned the previous day.
			if (CommonUtil.isSameDay(todayTimestamp, currentTimestamp)) {
				if (mMapOneDaySleepTime == null) {
					mMapOneDaySleepTime = new HashMap<String, List<SleepTime>>();
				}
				CommonUtil.myAddPieceSleepData(mMapOneDaySleepTime, f);
				Log.d(TAG, " In same day : UTC" + currentTimestamp + ",local" + todayTimestamp);
			} else {
				Log.d(TAG, "Not in same day : UTC" + currentTimestamp + ",local" + todayTimestamp);
			}
		}
	}

	/**
	 * Shows the dialog before the request so the handler or the broadcast receiver can dismiss it
	 * when the result arrives; without an attached activity no request is sent and the dialog was
	 * never created.
	 */
	private void getSleepData() {
		showProgressDialog();
		if(getActivity() != null){
			getCloudSleepData(calendar);
		}
	}

	/**
	 * 获取控件
	 */

	private void findView() {
		title = (TextView) rootView.findViewById(R.id.title);
		btn_left = (ImageButton) rootView.findViewById(R.id.btn_left);
		btn_share = (ImageButton) rootView.findViewById(R.id.btn_right_share);


		UIHelper uiHelper = new UIHelper(getActivity());
		LinearLayout sleepLayoutParent = (LinearLayout) rootView.findViewById(R.id.sleep_layout);
		// Scales the chart container to a height derived from 315 by UIHelper, so the chart area
		// follows the screen size.
		sleepLayoutParent.getLayoutParams().height = uiHelper.computeHeightScale(315);

		layout_top_title = (LinearLayout) rootView.findViewById(R.id.layout_top_title);
		tv_day = (TextView) rootView.findViewById(R.id.tv_day);
		tv_week = (TextView) rootView.findViewById(R.id.tv_week);
		tv_months = (TextView) rootView.findViewById(R.id.tv_months);
		btn_sleep_report = (Button) rootView.findViewById(R.id.btn_sleep_report);
		btn_sleep_set = (Button) rootView.findViewById(R.id.btn_sleep_set);
		textview_top = (TextView) rootView.findViewById(R.id.textview_top);
		textview_bottom = (TextView) rootView.findViewById(R.id.textview_bottom);
		// 减按钮
		imagebutton_sub = (ImageButton) rootView.findViewById(R.id.imagebutton_sub);
		// 加按钮
		imagebutton_add = (ImageButton) rootView.findViewById(R.id.imagebutton_add);
		// 上部分的箭头
		common_preAndNext_up = (ImageView) rootView.findViewById(R.id.common_preAndNext_up);
		// 上部分的箭头
		common_preAndNext_up_down = (ImageView) rootView.findViewById(R.id.common_preAndNext_up_down);
		// 下部分的箭头
		common_preAndNext_down = (ImageView) rootView.findViewById(R.id.common_preAndNext_down);
		sleepLayout = (LinearLayout) rootView.findViewById(R.id.sleep_layout);
		textview_slept_hours = (TextView) rootView.findViewById(R.id.textview_slept_hours);
		textview_slept_mins = (TextView) rootView.findViewById(R.id.textview_slept_mins);
		// 睡眠中间的百分比
		textview_sleep_goal = (TextView) rootView.findViewById(R.id.textview_sleep_goal);
		tv_sleep_goal = (TextView) rootView.findViewById(R.id.tv_sleep_goal2);

		tv_day_light = (TextView) rootView.findViewById(R.id.tv_day_light);
		tv_day_deep = (TextView) rootView.findViewById(R.id.tv_day_deep);
		tv_day_awake = (TextView) rootView.findViewById(R.id.tv_day_awake);
		iv_next=(ImageView) rootView.findViewById(R.id.iv_next);

		tv_sleep_wakeuptime = (TextView) rootView.findViewById(R.id.sleep_wakeuptime);
		tv_sleep_bedTime = (TextView) rootView.findViewById(R.id.sleep_bedtime);

		sleeptime_layout = (LinearLayout) rootView.findViewById(R.id.sleeptime2_layout);

		// Starts hidden; initSleepView makes the bed/wake-up row visible only when a day's data
		// has been parsed, and sets it GONE when there is none.
		sleeptime_layout.setVisibility(View.INVISIBLE);
	}
	private ImageView iv_next;
	/**
	 * 初始化数据
	 */
	private void init() {

		title.setVisibility(View.GONE);
		layout_top_title.setVisibility(View.VISIBLE);

		tv_day.setBackgroundResource(R.drawable.top_day_off_pressed);
		textview_top.setVisibility(View.VISIBLE);

		// 先设置默认日界面
		commonShowType = "4401";

		DisplayMetrics dm = new DisplayMetrics();
		dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		Log.d(TAG, ">>width:" + screenWidth + "|height:" + screenHeight);
		// Density is kept in the static scale so chart sizes in initSleepView can be computed in
		// pixels.
		scale = dm.density;
		// Formatters use the default locale, so df3 gives the weekday in the device language.
		df1 = new SimpleDateFormat("E,MM-dd-yyyy");
		df2 = new SimpleDateFormat("MM-dd-yyyy");
		df3 = new SimpleDateFormat("EEEE");

		common_preAndNext_up_down.setVisibility(View.GONE);
		common_preAndNext_up.setVisibility(View.GONE);
		common_preAndNext_down.setVisibility(View.GONE);

		// Both database helpers are created here once per inflation and kept for the fragment's
		// life.
		dbService = new DBService(getActivity());
		dbService2 = new DBService2(getActivity());
	}

	/**
	 * 设置监听
	 */
	public void setListeners() {
		// Only clickLister is attached here; every listed button shares it and is told apart by
		// view id.
		btn_left.setOnClickListener(clickLister);
		btn_share.setOnClickListener(clickLister);
		imagebutton_sub.setOnClickListener(clickLister);
		imagebutton_add.setOnClickListener(clickLister);
		iv_next.setOnClickListener(clickLister);
		btn_sleep_report.setOnClickListener(clickLister);
		btn_sleep_set.setOnClickListener(clickLister);
		tv_week.setOnClickListener(clickLister);
		tv_months.setOnClickListener(clickLister);
	}

	/**
	 * Converts the selected day into a one-day millisecond window [midnight, next midnight) and
	 * hands it to CloudDataService, whose result arrives later through mHandler.
	 */
	public void getCloudSleepData(Calendar paramCalendar) {
		String day = new SimpleDateFormat("yyyy-MM-dd").format(paramCalendar
				.getTime());

		// Raw offset of the device time zone in milliseconds without daylight saving; a UTC+8
		// device gives 28,800,000.
		int mSeconds = TimeZone.getDefault().getRawOffset();

		Calendar startCalendar = Calendar.getInstance();//注意：时区
		startCalendar.setTime(paramCalendar.getTime());
		long startTime = 0;
		// When PublicData.mIsNeedAdd8Hour is set, both ends of the window shift by the same
		// offset, so the window stays 24 hours long.
		if (PublicData.mIsNeedAdd8Hour) {
			startTime = TimesrUtils.getTimesMorning(startCalendar) * 1000L
					+ mSeconds;
		} else {
			startTime = TimesrUtils.getTimesMorning(startCalendar) * 1000L;
		}

		long endTime = 0;
		Calendar finalCalendar = Calendar.getInstance();//注意：时区
		finalCalendar.setTime(paramCalendar.getTime());
		// getTimesMorning is used here in seconds: 24 * 3600 is added before the value is
		// multiplied by 1000, giving an end exactly 86,400,000 ms after the start.
		endTime = TimesrUtils.getTimesMorning(finalCalendar);
		endTime = endTime + 24 * 3600;

		if (PublicData.mIsNeedAdd8Hour) {
			endTime = endTime * 1000 + mSeconds;
		} else {
			endTime = endTime * 1000;
		}

		// A new service is built for each request with mHandler as its callback target; the
		// handler's success case reads respondBody from the latest instance.
		cloudDataService = new CloudDataService(getActivity(), mHandler);
		cloudDataService.setData();
		cloudDataService.getCloudSleepRecordData(startTime, endTime);
		// Reads the field right after the request call only for logging; the value that gets
		// parsed is the one read again in the handler's case 0.
		respondBody = cloudDataService.respondBody;
		Log.d(TAG, ">>respondBody:" + respondBody);
	}


	/**
	 * 显示进度条对话框
	 */
	public void showProgressDialog() {
		// Dismisses any earlier dialog before creating a new one, so repeated reloads leave only
		// one dialog open; nothing is shown without an attached activity.
		if(getActivity() != null){
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			String title = getString(R.string.app_name);
			mProgressDialog = DialogUtil.comProDialog(getActivity(), title,
					getString(R.string.login_loading));
			if(getActivity() != null){
				mProgressDialog.show();
			}
		}
	}

	/**
	 * Reacts to the sleep-download service: success closes the dialog and reloads the selected day
	 * from the server, failure closes it and shows a long toast; other actions are ignored.
	 */
	private final BroadcastReceiver mRecData = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Logger.i(TAG, "BroadcastReceiver.action=" + action);
			// The action strings must match those sent by DownloadSleepDataService and listed in
			// its makeGattUpdateIntentFilter.
			if ("cn.selnorex_l28t_augustfit.pedometer.service.DOWNLOADSLEEP_DATA_OK".equals(action)) {
				if (mProgressDialog != null && getActivity() != null) {
					mProgressDialog.dismiss();
				}
				getSleepData();
			}else{
				if ("cn.selnorex_l28t_augustfit.pedometer.service.DOWNLOADSLEEP_DATA_FAIL".equals(action)) {
					if (mProgressDialog != null && getActivity() != null) {
						mProgressDialog.dismiss();
					}
					Toast.makeText(getActivity(),
							R.string.download_sportdata_fail, Toast.LENGTH_LONG)
							.show();
				}
			}
		}
	};

	// 点击日期弹出日期选择框
	private View.OnClickListener dateClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens a date picker seeded with the selected day; a picked date moves the calendar
			// by the difference in days and reloads.
			if (v.getId() == R.id.textview_top) {
				Calendar pickerCalendar = Calendar.getInstance();
				pickerCalendar.setTime(calendar.getTime());
				new DatePickerDialog(getActivity(),
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
								// Ignores the callback when the picker view is no longer shown, so
								// only a visible selection changes the day.
								if (!view.isShown()) {
									return;
								}
								SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
								format.setTimeZone(TimeZone.getDefault());
								Date date = null;
								try {
									// monthOfYear is zero-based, hence the +1; month 2 and day 5
									// give the suffix "0305" after the four-digit year.
									date = format.parse(year + String.format("%02d", monthOfYear + 1)
											+ String.format("%02d", dayOfMonth));
								} catch (ParseException e) {
									e.printStackTrace();
								}
								// 不能选择今天之后的日期
								if ((int) (TimesrUtils.getUnixDate(date.getTime() / 1000L)
										- TimesrUtils.getUnixDate(System.currentTimeMillis() / 1000L)) > 0) {
									Toast.makeText(getActivity(), R.string.no_more_data,
											Toast.LENGTH_SHORT).show();
									return;
								}
								// showDayCalendar takes a relative step, so the picked day is
								// turned into an offset from the current selection: picking three
								// days earlier gives -3.
								int offsetDay = (int) (TimesrUtils.getUnixDate(date.getTime() / 1000L)
										- TimesrUtils.getUnixDate(calendar.getTimeInMillis() / 1000L));
								showDayCalendar(offsetDay);
								getSleepData();
							}
						}, pickerCalendar.get(Calendar.YEAR), pickerCalendar.get(Calendar.MONTH),
						pickerCalendar.get(Calendar.DAY_OF_MONTH)).show();
			}
		}
	};

	View.OnClickListener clickLister = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent in = null;
			Bundle bundle = null;
			// Every navigation case restarts MainActivity with a "dateType" extra and finishes the
			// current activity, so the next screen is picked by that code.
			switch (v.getId()) {
				case R.id.btn_left:
					in = new Intent(getActivity(), MainActivity.class);
					bundle = new Bundle();
					bundle.putString("dateType", "");// 动态的设置showType
					in.putExtras(bundle);
					getActivity().startActivity(in);
					getActivity().finish();
					break;
				case R.id.btn_right_share:
					CommonUtil.showShareView(getActivity());
					break;
				case R.id.btn_sleep_report:
					commonShowType = "440101";
					Log.d(TAG, ">>睡眠从天详细切换显示到睡眠天汇总：" + commonShowType);

					String day = new SimpleDateFormat("yyyy-MM-dd")
							.format(calendar.getTime());

					// Stores the selected date in GlobalApp before leaving, so the day-detail
					// screen opens on the same day.
					if (app != null) {
						app.setCalendar(calendar);
						app.setCurDate(calendar.getTime());
						app.setCurDateStr(day);
					}

					in = new Intent(getActivity(), MainActivity.class);
					bundle = new Bundle();
					bundle.putString("dateType", "440101");// 动态的设置showType
					in.putExtras(bundle);
					getActivity().startActivity(in);
					getActivity().finish();
					getActivity()
							.overridePendingTransition(
									R.anim.slide_in_from_bottom,
									R.anim.slide_out_to_top);
					break;
				case R.id.btn_sleep_set:
					setSleep(v);
					break;
				case R.id.imagebutton_add:
					// Reloads only if the forward step stayed within today; at today
					// showDayCalendar undoes the step and returns false, so no request is sent.
					if(!showDayCalendar(+1)){
						break;
					}
					getSleepData();
					break;
				case R.id.imagebutton_sub:
					// Backward steps never pass today, so the reload always follows.
					showDayCalendar(-1);
					getSleepData();
					break;
				case R.id.iv_next:
					commonShowType = "440101";
					Log.d(TAG, ">>睡眠从天汇总上滑显示到睡眠天的详细：" + commonShowType);
					String day2 = new SimpleDateFormat("yyyy-MM-dd")
							.format(calendar.getTime());

					if (app != null) {
						app.setCalendar(calendar);
						app.setCurDate(calendar.getTime());
						app.setCurDateStr(day2);
					}

					// 从天汇总到天详细
					in = new Intent(getActivity(), MainActivity.class);
					bundle = new Bundle();
					bundle.putString("dateType", "440101");// 动态的设置showType
					in.putExtras(bundle);
					getActivity().startActivity(in);
					getActivity().finish();
					getActivity()
							.overridePendingTransition(
									R.anim.slide_in_from_bottom,
									R.anim.slide_out_to_top);
					break;
				// Unlike the week and report cases, the month case does not write the calendar
				// into GlobalApp before navigating.
				case R.id.tv_months://睡眠月
					commonShowType = "4403";
					Log.d(TAG, ">>睡眠从天详细切换显示到睡眠月：" + commonShowType);

					in = new Intent(getActivity(), MainActivity.class);
					bundle = new Bundle();
					bundle.putString("dateType", "4403");// 动态的设置showType
					in.putExtras(bundle);
					getActivity().startActivity(in);
					getActivity().finish();
					getActivity()
							.overridePendingTransition(
									R.anim.slide_in_from_bottom,
									R.anim.slide_out_to_top);
					break;
				case R.id.tv_week://睡眠周
					commonShowType = "4402";
					Log.d(TAG, ">>睡眠从天详细切换显示到睡眠周：" + commonShowType);

					String day3 = new SimpleDateFormat("yyyy-MM-dd")
							.format(calendar.getTime());

					if (app != null) {
						app.setCalendar(calendar);
						app.setCurDate(calendar.getTime());
						app.setCurDateStr(day3);
					}

					in = new Intent(getActivity(), MainActivity.class);
					bundle = new Bundle();
					bundle.putString("dateType", "4402");// 动态的设置showType
					in.putExtras(bundle);
					getActivity().startActivity(in);
					getActivity().finish();
					getActivity()
							.overridePendingTransition(
									R.anim.slide_in_from_bottom,
									R.anim.slide_out_to_top);
					break;
			}
		}
	};

	/**
	 * Swipe detection for the day summary: the finger's y position at ACTION_DOWN is compared with
	 * ACTION_UP, and any other action is ignored.
	 */
	private MainActivity.MyTouchListener mTouchListener = new MainActivity.MyTouchListener() {
		@Override
		public void onTouchEvent(MotionEvent event) {
			// 1. 得到Action
			int action = event.getAction();
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				x1 = event.getX();
				y1 = event.getY();
			}
			// 2. 判断Action类型
			if (event.getAction() == MotionEvent.ACTION_UP) {
				x2 = event.getX();
				y2 = event.getY();
				Log.d(TAG, ">>>>y1:" + y1 + "|y2:" + y2);
				// A vertical move of more than 200 pixels counts as a swipe: up opens the day
				// detail ("440101") and down returns to MainActivity with an empty dateType, both
				// only while the screen code is "4401".
				if (y1 - y2 > 200) {// 大于200的，我们判断为上滑
					if ("4401".equals(commonShowType)) {
						commonShowType = "440101";
						Log.d(TAG, ">>睡眠从天汇总上滑显示到睡眠天的详细：" + commonShowType);
						// 通用的日期处理，毫秒
						String day = new SimpleDateFormat("yyyy-MM-dd")
								.format(calendar.getTime());

						if (app != null) {
							app.setCalendar(calendar);
							app.setCurDate(calendar.getTime());
							app.setCurDateStr(day);
						}
						// 从天汇总到天详细
						Intent in = new Intent(getActivity(), MainActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("dateType", "440101");// 动态的设置showType
						in.putExtras(bundle);
						getActivity().startActivity(in);
						getActivity().finish();
						getActivity().overridePendingTransition(
								R.anim.slide_in_from_bottom,
								R.anim.slide_out_to_top);
					}
				} else if (y2 - y1 > 200) {// 大于200的，我们判断为下滑
					if ("4401".equals(commonShowType)) {
						String day = new SimpleDateFormat("yyyy-MM-dd")
								.format(calendar.getTime());

						if (app != null) {
							app.setCalendar(calendar);
							app.setCurDate(calendar.getTime());
							app.setCurDateStr(day);
						}
						Intent in = new Intent(getActivity(), MainActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("dateType", "");// 动态的设置showType
						in.putExtras(bundle);
						getActivity().startActivity(in);
						getActivity().finish();

						getActivity().overridePendingTransition(
								R.anim.slide_left_in, R.anim.slide_right_out);
					}
				}
			}
		}
	};


	/**
	 * 初始化睡眠视图
	 *
	 */

	@SuppressWarnings("deprecation")
	private void initSleepView(Map<String, List<SleepTime>> sleepsRealLists) {
		// Drops the previous chart first, so a reload never stacks a second SleepRecordView.
		sleepLayout.removeAllViews();// 防止重叠问题
		if (mMapOneDaySleepTime == null) {
			sleeptime_layout.setVisibility(View.GONE);
			return;
		}

		// Bed and wake-up times are read in the fixed GMT+8 zone whatever the device zone, and
		// shown as zero-padded HH:mm, such as "07:05".
		Calendar newStartCal = Calendar.getInstance();
		//设置成GMT+8时区
		newStartCal.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		newStartCal.setTimeInMillis(sleep_startbed_Time);
		tv_sleep_bedTime.setText(String.format("%02d",
				newStartCal.get(Calendar.HOUR_OF_DAY))
				+ ":"
				+ String.format("%02d", newStartCal.get(Calendar.MINUTE)));
		newStartCal.setTimeInMillis(this.sleep_wakeup_time);
		tv_sleep_wakeuptime.setText(String.format("%02d",
				newStartCal.get(Calendar.HOUR_OF_DAY))
				+ ":"
				+ String.format("%02d", newStartCal.get(Calendar.MINUTE)));
		sleeptime_layout.setVisibility(View.VISIBLE);
		// The chart is screen width minus 40 scaled units wide and 378 scaled units high; a
		// 1080-pixel-wide screen at density 3 gives 960 by 1134 pixels.
		final SleepRecordView view = new SleepRecordView(rootView.getContext());
		view.setLayoutParams(new ViewGroup.LayoutParams(
				(int) (screenWidth - (40 * scale)),
				(int) (378 * scale)));
		view.setContentSize((int) (screenWidth - (40 * scale)),
				(int) (378 * scale));
		view.setData(sleepsRealLists);

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A tap on the chart opens SleptActivity with the same segment map wrapped in
				// SerializableMap and the date as "yyyy-MM-dd" plus a short weekday.
				startActivity(new Intent(getActivity(), SleptActivity.class).putExtra("slept", new SerializableMap(sleepsRealLists))
						.putExtra("calendar", new SimpleDateFormat("yyyy-MM-dd E").format(calendar.getTime())));
			}
		});

		sleepLayout.addView(view);
	}

	// 左右箭头功能
	public boolean showDayCalendar(int param) {
		mMapOneDaySleepTime = null;
		calendar.add(Calendar.DAY_OF_MONTH, param);
		// Both dates are fixed-width yyyyMMdd strings, so comparing the strings orders the dates
		// correctly.
		String time = new SimpleDateFormat("yyyyMMdd").format(calendar.getTime());
		String time2 = new SimpleDateFormat("yyyyMMdd").format(new Date());
		// The check compares calendar dates with today. On overshoot it steps back exactly one day,
		// which undoes the +1 from imagebutton_add, and returns false so no reload happens.
		if(time.compareTo(time2) > 0){
			Toast.makeText(getActivity(), R.string.no_more_data,
					Toast.LENGTH_SHORT).show();
			calendar.add(Calendar.DAY_OF_MONTH,-1);
			String dt =  new SimpleDateFormat("yyyy-MM-dd").format(calendar
					.getTime());
			if (app != null) {
				app.setCalendar(calendar);
				app.setCurDate(calendar.getTime());
				app.setCurDateStr(dt);
			}
			return false;
		}
		// The selected day counts as today when its MM-dd-yyyy text equals that of the current
		// time; time of day does not matter.
		String day = df2.format(new Date());
		String calendar_day = df2.format(calendar.getTime());
		String dateStr = new SimpleDateFormat("yyyy-MM-dd").format(calendar
				.getTime());
		if (app != null) {
			app.setCalendar(calendar);
			app.setCurDate(calendar.getTime());
			app.setCurDateStr(dateStr);
		}
		String language = getResources().getConfiguration().locale.getLanguage();
		Log.d(TAG, "--------language:" + language);
		// On today the top label reads "Today, " and the bottom gives the full date; on other days
		// the weekday moves to the top label.
		if (day.equals(calendar_day)) {
			textview_top.setText(getString(R.string.today) + ", ");
			if ("en".equals(language)) {
				String day_of_week = new SimpleDateFormat("EEEE").format(
						calendar.getTime()); // 星期几

				String month = new SimpleDateFormat("MMMM", Locale.ENGLISH)
						.format(calendar.getTime());
				String day_ = new SimpleDateFormat("dd").format(calendar.getTime());
				String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
				// Same ordinal rule as in onResume: day 23 gives "23rd", day 13 gives "13th".
				int intDay = Integer.parseInt(day_);
				switch (intDay) {
					case 1:
					case 21:
					case 31:
						day_ = day_ + "st";
						break;
					case 2:
					case 22:
						day_ = day_ + "nd";
						break;
					case 3:
					case 23:
						day_ = day_ + "rd";
						break;
					default:
						day_ = day_ + "th";
						break;
				}

				String dateTime = month + " " + day_ + " " + year; // "July 15th 2015"
				textview_bottom.setText(dateTime);
			} else if ("zh".equals(language)) {
				String month = new SimpleDateFormat("MM").format(calendar.getTime()); //月
				String day_ = new SimpleDateFormat("dd").format(calendar.getTime()); //天
				String year = new SimpleDateFormat("yyyy").format(calendar.getTime()); //年
				String dateTime = year + "年" + month + "月" + day_ + "日";
				textview_bottom.setText(dateTime);
			} else if ("ja".equals(language)) {
				String day_of_week = df3.format(calendar.getTime()); // 星期几
				String month = new SimpleDateFormat("M").format(calendar.getTime());
				String day_ = new SimpleDateFormat("d").format(calendar.getTime()); //天
				String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
				String dateTime = year + "年" + month + "月" + day_ + "日 "
						+ day_of_week;
				textview_bottom.setText(dateTime);
			} else {
				String day_of_week = new SimpleDateFormat("EEEE").format(calendar
						.getTime()); // 星期几
				String month = new SimpleDateFormat("MMMM")
						.format(calendar.getTime()); //月
				String day_ = new SimpleDateFormat("dd")
						.format(calendar.getTime()); //天
				String year = new SimpleDateFormat("yyyy")
						.format(calendar.getTime()); //年
				String dateTime = day_of_week + " " + day_ + " " + month + " "
						+ year;
				textview_bottom.setText(dateTime);
			}
		} else {
			// For days other than today the top label is the weekday from df3 followed by a comma,
			// so the bottom lines below leave the weekday out.
			textview_top.setText(df3.format(calendar.getTime()) + ", ");
			if ("en".equals(language)) {
				String month = new SimpleDateFormat("MMMM", Locale.ENGLISH)
						.format(calendar.getTime());
				String day_ = new SimpleDateFormat("dd").format(calendar.getTime());
				String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
				int intDay = Integer.parseInt(day_);
				switch (intDay) {
					case 1:
					case 21:
					case 31:
						day_ = day_ + "st";
						break;
					case 2:
					case 22:
						day_ = day_ + "nd";
						break;
					case 3:
					case 23:
						day_ = day_ + "rd";
						break;
					default:
						day_ = day_ + "th";
						break;
				}
				String dateTime = month + " " + day_ + " " + year; // "July 15th 2015"
				textview_bottom.setText(dateTime);
			} else if ("zh".equals(language)) {
				String month = new SimpleDateFormat("MM").format(calendar.getTime()); //月
				String day_ = new SimpleDateFormat("dd").format(calendar.getTime()); //天
				String year = new SimpleDateFormat("yyyy").format(calendar.getTime()); //年
				String dateTime = year + "年" + month + "月" + day_ + "日";
				textview_bottom.setText(dateTime);
			} else if ("ja".equals(language)) {
				String day_of_week = df3.format(calendar.getTime()); // 星期几
				String month = new SimpleDateFormat("M").format(calendar.getTime());
				String day_ = new SimpleDateFormat("d").format(calendar.getTime()); //天
				String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
				String dateTime = year + "年" + month + "月" + day_ + "日";
				textview_bottom.setText(dateTime);
			} else {
				String month = new SimpleDateFormat("MMMM").format(calendar.getTime()); //月
				String day_ = new SimpleDateFormat("dd").format(calendar.getTime()); //天
				String year = new SimpleDateFormat("yyyy").format(calendar.getTime()); //年
				String dateTime = day_ + " " + month + " " + year;
				textview_bottom.setText(dateTime);
			}
		}
		return true;
	}

	// 显示实际数据：实际数据，目标数据
	public void showRealAndGoalData() {
		// Splits commonShowType into its first two and next two characters, such as "44" and "01"
		// for "440101"; codes shorter than four characters are skipped.
		if ("".equals(commonShowType) || commonShowType.length() < 4) {
			;
		} else {
			String showTypeYet = commonShowType.substring(2, 4);
			String showTypePre = commonShowType.substring(0, 2);
		}
	}

	//本地数据库线程类
	private class CommonThreadGetDBData extends Thread {
		public CommonThreadGetDBData() {

		}

		/**
		 * Loads the selected day from the local database and computes the same totals as
		 * updateInfo off the UI thread; widgets are touched only inside runOnUiThread.
		 */
		@Override
		public synchronized void run() {// 同步执行，防止异步数据操作
			Log.d(TAG, ">>进入CommonThreadGetDBData：");
			List<SleepData> allList = dbService.getSleepDataList(calendar);
			// The whole map is replaced here, so any map parsed earlier from the server is
			// overwritten by the local result.
			mMapOneDaySleepTime = DataService.getOneDaySleepTimeListlocal(allList);
			//总体睡眠,包括浅睡眠和深睡眠
			long totalSleep = (DataService.totalLightSleep(mMapOneDaySleepTime) / 1000) + (DataService.totalDeepSleep(mMapOneDaySleepTime) / 1000) ;
			// 睡眠时间的小时和分钟
			slept_hours = (int) totalSleep / 3600;
			slept_mins = (int) (totalSleep / 60) % 60;
			// 清醒时间和次数
			long awakeTimes = DataService.totalAwakeTime(mMapOneDaySleepTime) / 1000;
			awake_times = DataService.awakeTimes(mMapOneDaySleepTime);

			// 完成量百分比
			int target_sleep_int = (Integer) ConfigHelper.getSharePref(getActivity(), "setting",
					"total_target_sleep_key", 2);
			if (target_sleep_int < 1)
				target_sleep_int = 8;

			// Percent of goal is seconds slept times 100 divided by goal hours times 3600, rounded
			// to the nearest integer; 6 hours against 8 gives 75.
			int goal = (int) Math.rint((totalSleep * 100.0f / 60.0f) / (target_sleep_int * 60.0f));
			slept_goal = goal;

			//浅睡眠
			long totalLightSleep = DataService.totalLightSleep(mMapOneDaySleepTime) / 1000;
			light_sleep_hours = (int) totalLightSleep / 3600;
			light_sleep_mins = (int) (totalLightSleep / 60) % 60;
			//深睡眠
			long totalDeepSleep = DataService.totalDeepSleep(mMapOneDaySleepTime) / 1000;
			deep_sleep_hours = (int) totalDeepSleep / 3600;
			deep_sleep_mins = (int) (totalDeepSleep / 60) % 60;
			//清醒
			awake_hours = (int) awakeTimes / 3600;
			awake_mins = (int) (awakeTimes / 60) % 60;
			//睡眠时咱
			total_bed_hours = (int) (totalSleep + awakeTimes) / 3600;
			total_bed_mins = (int) ((totalSleep + awakeTimes) / 60) % 60;

			// No UI update is posted once the fragment is detached, because getActivity() is null
			// then.
			if (getActivity() != null) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showRealAndGoalData();
						Log.d(TAG, ">>>>>>>>>>>>>>>>>>======commonShowType>" + commonShowType);
						initSleepView(mMapOneDaySleepTime);
						textview_slept_hours.setText(slept_hours + "");
						textview_slept_mins.setText(slept_mins + "");
						textview_sleep_goal.setText(slept_goal + "%");
					}
				});
			}
		}
	}


	/**
	 * 解析数据
	 */
	private void parseData(String respondBody) {

		JSONObject jsonObject;
		try {
			// Cleared first so that a response without the expected keys, or a JSON error, leaves
			// the day with no data and a hidden chart.
			mMapOneDaySleepTime = null;
			// A quick text check for the "result", "message" and "data" keys; if any is missing, a
			// HIDDEN_DIALOG message goes to mHandler and nothing is parsed.
			if (respondBody.indexOf("\"result\"") == -1
					|| respondBody.indexOf("\"message\"") == -1
					|| respondBody.indexOf("\"data\"") == -1) {
				Log.d(TAG, "==>>HIDDEN_DIALOG!");
				mHandler.obtainMessage(HIDDEN_DIALOG, "HIDDEN_DIALOG")
						.sendToTarget();
				return;
			}
			jsonObject = new JSONObject(respondBody);
			String result = jsonObject.getString("result");
			// Only result "0" is parsed; any other result leaves the map null and mDatas
			// untouched.
			if ("0".equals(result)) {// 成功
				// data ==>> list
				JSONArray jsonArray = jsonObject.getJSONArray("data");

				Log.d(TAG, ">>jsonArray Length:" + jsonArray.length());
				Log.d(TAG, "sleep respondBodydata : " + respondBody);

				mDatas = new ArrayList<SleepData>();
				// An empty data array leaves mDatas empty and the map null, so the day is drawn as
				// having no sleep.
				if (jsonArray == null || "".equals(jsonArray) || jsonArray.length() <= 0) {// 防止空指针异常
				} else {// 转成list集合
					int totalLength = jsonArray.length();
					for (int index = 0; index < totalLength; index++) {
						JSONObject jsonObject2 = jsonArray.getJSONObject(index);
						JSONArray details = jsonObject2.getJSONArray("details");
						if(details == null || "".equals(details) || details.length() <= 0){
							continue;
						}
						else {
							int childLen = details.length();
							for (int childIndex = 0; childIndex < childLen; childIndex ++){
								JSONObject json2 = details.getJSONObject(childIndex);
								int id = json2.getInt("id");
								int type = json2.getInt("status");
								// The first detail of the first record sets the bed time, and the
								// last detail of each record overwrites the wake-up time, so the
								// wake-up time ends at the last detail of the last non-empty
								// record; a record with one detail at index 0 sets only the bed
								// time.
								long startTime = json2.getLong("startTime");

								//上床睡觉时间, 醒来时间
								if(index == 0 && childIndex == 0){
									sleep_startbed_Time = startTime;
								}else if(childIndex == childLen - 1){
									sleep_wakeup_time = startTime;
								}

								SleepData sd = new SleepData(id,  type,  startTime);
								Logger.i(TAG, "getSleepDataList->mData=" + sd);
								mDatas.add(sd);
							}
						}
					}
					// Segments are grouped by DataService only after every detail of every record
					// has been added to mDatas.
					mMapOneDaySleepTime = DataService.getOneDaySleepTimeList2(mDatas);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 更新当前的数据和目标
	public void updateInfo() {

		// Derives every total from mMapOneDaySleepTime on the UI thread: DataService returns
		// milliseconds, so each is divided by 1000 before being split into hours and minutes.
		long totalSleep = (DataService.totalLightSleep(mMapOneDaySleepTime) / 1000) + (DataService.totalDeepSleep(mMapOneDaySleepTime) / 1000) ;
		Log.d(TAG, "-----------3222:" + DataService.totalLightSleep(mMapOneDaySleepTime) / 1000 + "|" + DataService.totalDeepSleep(mMapOneDaySleepTime) / 1000);
		// 睡眠时间的小时和分钟
		slept_hours = (int) totalSleep / 3600;
		slept_mins = (int) (totalSleep / 60) % 60;
		// 清醒时间和次数
		long awakeTimes = DataService.totalAwakeTime(mMapOneDaySleepTime) / 1000;
		awake_times = DataService.awakeTimes(mMapOneDaySleepTime);
		// 完成量百分比
		int target_sleep_int = 8;
		try {
			target_sleep_int = (Integer) ConfigHelper.getSharePref(getActivity(), "setting",
					"total_target_sleep_key", 2);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (target_sleep_int < 1)
			target_sleep_int = 8;

		// Same goal formula as the database thread: 27,000 seconds against a 5-hour goal gives
		// 150, so values above 100 are possible.
		int goal = (int) Math.rint((totalSleep * 100.0f / 60.0f) / (target_sleep_int * 60.0f));
		slept_goal = goal;

		//浅睡眠
		long totalLightSleep = DataService.totalLightSleep(mMapOneDaySleepTime) / 1000;
		// The int cast applies before the division, and minutes are the remainder within the hour:
		// 27,000 seconds give 7 hours and 30 minutes.
		light_sleep_hours = (int) totalLightSleep / 3600;
		light_sleep_mins = (int) (totalLightSleep / 60) % 60;
		//深睡眠
		long totalDeepSleep = DataService.totalDeepSleep(mMapOneDaySleepTime) / 1000;
		deep_sleep_hours = (int) totalDeepSleep / 3600;
		deep_sleep_mins = (int) (totalDeepSleep / 60) % 60;
		//清醒
		awake_hours = (int) awakeTimes / 3600;
		awake_mins = (int) (awakeTimes / 60) % 60;
		//睡眠时咱
		total_bed_hours = (int) (totalSleep + awakeTimes) / 3600;
		// Time in bed is sleep plus awake time, so 7.5 hours asleep and 1,800 seconds awake give 8
		// hours 0 minutes.
		total_bed_mins = (int) ((totalSleep + awakeTimes) / 60) % 60;

		// Redraws the chart before the numbers are set, so a null map hides the bed/wake-up row
		// while the counters show zero.
		initSleepView(mMapOneDaySleepTime);
		textview_slept_hours.setText(slept_hours + "");
		textview_slept_mins.setText(slept_mins + "");
		textview_sleep_goal.setText(slept_goal + "%");
	}

	/**
	 * Receives CloudDataService results on the thread that created the handler; every listed code
	 * logs msg.obj as a String and closes the progress dialog, and only code 0 parses and redraws.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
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
				case 0:
					Log.d(TAG, (String) msg.obj);
					// The response text is read from the service field at this point because the
					// message carries only a log string.
					respondBody = cloudDataService.respondBody;// 初始化的时候就会回调到这里，并且有可能是在UI主线程
					Log.d(TAG, ">>结果：" + respondBody);
					parseData(respondBody);
					showRealAndGoalData();
					updateInfo();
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
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Code sent by parseData when the response lacks the expected keys.
	 */
	private static final int HIDDEN_DIALOG = 999;

	public void setSleep(View v) {

		// Any open popup is dismissed and dropped first, so each press builds a fresh NewSleepPop
		// with a new click handler.
		if (newSleepPop != null) {
			newSleepPop.dismiss();
			newSleepPop = null;
		}

		if (newSleepPop == null) {
			newSleepPop = new NewSleepPop(getActivity(),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							switch (v.getId()) {
								case R.id.sleepWheelStart:
									System.out.println(">>>11");
									// While PublicData.isSynningSportData is set, starting sleep
									// mode is refused with an alert and the popup stays open.
									if (PublicData.isSynningSportData) {
										AlertDialog.Builder builder = new AlertDialog.Builder(
												getActivity());
										builder.setTitle(R.string.tips);
										builder.setMessage(R.string.setting_failed);
										builder.setPositiveButton(
												getString(android.R.string.ok),
												null);
										builder.show();
										return;
									}
									final BluetoothAdapter mBluetoothAdapter;
									final BluetoothManager mBluetoothManager = (BluetoothManager) getActivity()
											.getSystemService(
													Context.BLUETOOTH_SERVICE);
									mBluetoothAdapter = mBluetoothManager
											.getAdapter();

									// Starting sleep mode needs Bluetooth: a device with no
									// adapter gets a toast, a disabled adapter triggers the system
									// enable request, and only an enabled adapter opens
									// StartSleepActivity.
									if (mBluetoothAdapter == null) {
										Toast.makeText(
												getActivity(),
												R.string.error_bluetooth_not_supported,
												Toast.LENGTH_SHORT).show();
										return;
									}
									if (!mBluetoothAdapter.isEnabled()) {
										Intent enableBtIntent = new Intent(
												BluetoothAdapter.ACTION_REQUEST_ENABLE);
										startActivity(enableBtIntent);
										return;
									}

									Intent intent2 = new Intent(
											getActivity(),
											StartSleepActivity.class);
									getActivity().startActivity(intent2);
									getActivity().overridePendingTransition(
											R.anim.slide_left_in,
											R.anim.slide_right_out);
									newSleepPop.dismiss();
									break;
								case R.id.sleepWheelAdd:
									System.out.println(">>>22");
									// The add entry restarts MainActivity with dateType "4404" and
									// finishes the current activity, like the other navigation
									// paths.
									Intent in = new Intent(getActivity(),
											MainActivity.class);
									Bundle bundle = new Bundle();
									bundle.putString("dateType", "4404");// 动态的设置showType
									in.putExtras(bundle);
									getActivity().startActivity(in);
									getActivity().finish();
									getActivity()
											.overridePendingTransition(
													R.anim.slide_in_from_bottom,
													R.anim.slide_out_to_top);
									newSleepPop.dismiss();

									break;

								case R.id.sleepWheelCancel:
									System.out.println(">>>33");
									// Cancel and any other id only close the popup, which is
									// anchored at the bottom centre of the activity's R.id.main
									// view.
									newSleepPop.dismiss();
									break;
								default:
									newSleepPop.dismiss();
									break;
							}
						}
					});
		}
		// 显示窗口
		newSleepPop.showAtLocation((View) getActivity().findViewById(R.id.main),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
	}

	private void printTime() {
	}
}
