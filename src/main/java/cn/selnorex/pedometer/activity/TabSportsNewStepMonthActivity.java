/*
 * Shows a month of step counts as a chart in a fragment, with a label for the month and buttons to
 * step to the previous or next month. A month change goes through showMonthCalendar or
 * showMonthData, which move the shared calendar to day 1 and reset firstDayOfMonth and days.
 * getSportData then opens a progress dialog and asks CloudDataService for that date range, and the
 * reply comes back on mHandler. The handler parses the JSON into mDatas and redraws the chart. A
 * registered BroadcastReceiver starts the same fetch again when a download finishes, and the day,
 * week and back controls restart MainActivity with a dateType extra.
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

import cn.selnorex.pedometer.UI.AllMonthStepRecordView;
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

/*
 * 
 * 这活动是显示月的界面
 */
public class TabSportsNewStepMonthActivity extends Fragment {
	private static final String TAG = "TabSportsNewStepMonthActivity";
	/**
	 * Shared month cursor, created in onResume and kept on day 1 by the month-change methods;
	 * getSportData and the touch listener read or reset it, so it is null before the first
	 * onResume.
	 */
	private Calendar calendar;
	private View rootView;// cache view
									 
	/**
	 * Screen density, written in init and used as a dp-to-pixel factor when sizing the chart;
	 * being static, the last fragment to run init sets it for all instances.
	 */
	public static float scale = 1;
	private int screenWidth;
	private int screenHeight;
	private TextView title;
	private ImageButton btn_left;
	private LinearLayout layout_top_title;
	private TextView tv_day;
	private TextView tv_week;
	private TextView tv_months;
	private TextView textview_top;
	private TextView textview_bottom;// 日期
	private ImageButton imagebutton_sub;
	private ImageButton imagebutton_add;
	private Date firstDayOfMonth; // 当月第一天
	// 通用部分
	private LinearLayout common_layout;// 在sport或sleepActivity中插入的布局
	private RelativeLayout common_day_layout; // 如果是日布局，不用显示
	private TextView common_day_tv_left01;
	private TextView common_day_tv_left02;
	private TextView common_day_tv_right01;
	private TextView common_day_tv_right02;
	private RelativeLayout common_weekAndMonth_layout; // 如果是周、月布局
	private TextView common_weekAndMonth_tv_center01;
	private TextView common_weekAndMonth_tv_center02;
	private TextView common_weekAndMonth_tv_center03;

	private LinearLayout common_show_layout; // 用来存放周、月布局
	private ImageView common_show_split01;
	private ImageView common_show_split02;
	private ImageView common_preAndNext_up; // 周布局上的左右滑动图片
	private ImageView common_preAndNext_up_down; // 周布局上的左右滑动图片
	private ImageView common_preAndNext_down; // 周布局下的左右滑动图片

	/**
	 * Filled only by CommonThreadGetDBData, which clears it and refills it from dbService2 before
	 * the UI thread copies it for drawing.
	 */
	private List<AllRecordData> mAllRecordDataList = new LinkedList<AllRecordData>();// 其中的一个数据表示列表中的一个日期的数据
	/**
	 * Reset to 0 and then raised by 7 on each CommonThreadGetDBData run; nothing else in this
	 * class reads it back.
	 */
	private int currentDaySetpsDay = 0;
	private int dayEner;
	private int dayTime;
	private int targetSteps;// 总的目标步数
	private int daySteps;
	private DBService dbService;
	private DBService2 dbService2;
	/**
	 * Number of days in the month shown, taken from getActualMaximum(DATE); it sets how many chart
	 * entries are built and the last day of the requested range, so 28 holds only until onResume
	 * sets the real value.
	 */
	private int days = 28;// 某个月的总天数
	/**
	 * Set to "1103" in init; the touch listener switches to the week screen only while it still
	 * holds that value, and the worker thread draws the chart only in that case.
	 */
	private String commonShowType = "";// 表示通用部分显示的是什么
	private UIHelper uiHelper;// 屏幕适配
	private ImageButton btn_share;// 分享按钮
	/**
	 * Set true once the worker thread has drawn the chart.
	 */
	public boolean loadFinish;

	private SportsEveryDate mSportsEveryDate;

	// 服务器端的数据获取部分
	private CloudDataService cloudDataService;
	/**
	 * Per-day chart entries for the current month, rebuilt from scratch by parseData (or
	 * getDataFromLocal) and then passed to initCommonStepMonthView; null until the first rebuild.
	 */
	private List<AllRecordData> mDatas; // 数据
	private ProgressDialog mProgressDialog = null;
	/**
	 * Last reply body copied from cloudDataService; the copy made in the handler on message 0 is
	 * the one that gets parsed.
	 */
	public String respondBody = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across calls, so lookups, layout setup and listeners run only
		// once per fragment instance. findView must run before init, which uses the views it
		// stores, and init must run before setListeners, because btn_share is assigned in init.
		if(rootView==null){
			rootView = inflater.inflate(R.layout.sports_view_new_step_day, container,
					false);
			uiHelper = new UIHelper(getActivity());
			findView();
			init();
			setListeners();
		}
		
		return rootView;
	}

	private void findView() {
		title = (TextView) rootView.findViewById(org.litepal.R.id.title);
		btn_left = (ImageButton) rootView.findViewById(R.id.btn_left);
	    layout_top_title = (LinearLayout)rootView.findViewById(R.id.layout_top_title);
		tv_day = (TextView) rootView.findViewById(R.id.tv_day);
		tv_week = (TextView) rootView.findViewById(R.id.tv_week);
		tv_months = (TextView) rootView.findViewById(R.id.tv_months);
		textview_top = (TextView) rootView.findViewById(R.id.textview_top);
		textview_bottom = (TextView) rootView
				.findViewById(R.id.textview_bottom);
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

		// Uses the text the layout puts in the view at inflation time; a label of 15 or more
		// characters is drawn at size 15 so it fits.
		if(common_weekAndMonth_tv_center01.getText().length()>=15){
			common_weekAndMonth_tv_center01.setTextSize(15);
		}
		common_show_layout = (LinearLayout) rootView.findViewById(R.id.common_show_layout);
		common_show_split01 = (ImageView) rootView.findViewById(R.id.common_show_split01);
		common_show_split02 = (ImageView) rootView.findViewById(R.id.common_show_split02);
		common_preAndNext_up = (ImageView) rootView.findViewById(R.id.common_preAndNext_up);
		common_preAndNext_up_down = (ImageView) rootView.findViewById(R.id.common_preAndNext_up_down);
		common_preAndNext_down = (ImageView) rootView.findViewById(R.id.common_preAndNext_down);

		// The top margin of 360 scaled units matches setMarginTop(360) in initCommonStepMonthView,
		// so the divider lines up with the chart drawn later.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, uiHelper.computeHeightScale(360), 0, 0);
		common_show_split02.setLayoutParams(lp);
		// 中间布局
		FrameLayout.LayoutParams lp3 = (FrameLayout.LayoutParams) common_show_layout
				.getLayoutParams();
		common_show_layout.getLayoutParams().height = uiHelper.computeHeightScale(390);
		lp3.setMargins(uiHelper.computeHeightScale(15), 0, uiHelper.computeHeightScale(15), 0);

	}

	/**
	 * Puts the shared layout into its month form: day widgets hidden, week and month widgets
	 * shown, every swipe arrow hidden, and the month tab shown as selected.
	 */
	private void init() {
		title.setVisibility(View.GONE);
		layout_top_title.setVisibility(View.VISIBLE);
		tv_months.setBackgroundResource(R.drawable.top_months_off_pressed);
		textview_top.setVisibility(View.GONE);// 上时间不显示
		commonShowType = "1103";
		DisplayMetrics dm = new DisplayMetrics();
		dm = getResources().getDisplayMetrics();
		// 获取手机横向空间大小
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		Log.d(TAG, ">>width:" + screenWidth + "|height:" + screenHeight);
		// 手机densityDpi
		scale = dm.density;

		btn_share = (ImageButton) rootView.findViewById(R.id.btn_right_share);

		// 设置部分UI
		common_show_split01.setVisibility(View.GONE); // 隐藏
		common_show_split02.setVisibility(View.VISIBLE);// 显示

		common_day_layout.setVisibility(View.GONE);// 隐藏
		common_weekAndMonth_layout.setVisibility(View.VISIBLE);// 显示

		common_preAndNext_up_down.setVisibility(View.GONE);// 隐藏
		// 周布局隐藏
		common_preAndNext_up.setVisibility(View.GONE);// 隐藏

		common_preAndNext_down.setVisibility(View.GONE); // 隐藏

		// 实时监测的数据库获取部分

		mSportsEveryDate = new SportsEveryDate();
		dbService = new DBService(getActivity());
		dbService2 = new DBService2(getActivity());

	}

	/**
	 * clickLister handles every button registered here by view id; btn_share must already be set,
	 * which is why this runs after init.
	 */
	public void setListeners() {
		btn_left.setOnClickListener(clickLister);
		imagebutton_sub.setOnClickListener(clickLister);
		imagebutton_add.setOnClickListener(clickLister);
		tv_day.setOnClickListener(clickLister);
		tv_week.setOnClickListener(clickLister);
		btn_share.setOnClickListener(clickLister);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/*
	 * 点击日期文本框弹出日历控件
	 */
	private View.OnClickListener dateClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.textview_top) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(TabSportsNewStepMonthActivity.this.calendar
						.getTime());
				DatePickerDialog dialog = new DatePickerDialog(getActivity(),
						new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								// Returns when the picker view is not on screen, so only a date
								// set while the dialog is visible changes the month.
								if (!view.isShown()) {
									return;
								}
								SimpleDateFormat sdf = new SimpleDateFormat(
										"yyyyMMdd");
								sdf.setTimeZone(TimeZone.getDefault());
								Date date = null;
								try {
									date = sdf.parse(year
											+ String.format("%02d",
													(monthOfYear + 1))
											+ String.format("%02d", dayOfMonth));
								} catch (ParseException e) {
									e.printStackTrace();
								}
								// The difference is worked out with TimesrUtils.getUnixDate on the
								// picked time and the current time in seconds; a positive result
								// shows the no-data toast, and anything else moves to that month
								// and fetches it.
								int days = (int) (TimesrUtils.getUnixDate(date
										.getTime() / 1000) - TimesrUtils
										.getUnixDate(System.currentTimeMillis() / 1000));
								if (days > 0) {
									Toast.makeText(getActivity(),
											R.string.no_more_data,
											Toast.LENGTH_SHORT).show();
								} else {
									showMonthData(date);
									getSportData();
								}
							}
						}, calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH));
				dialog.show();
			}
		}
	};

	/**
	 * 界面单击事件监听
	 */
	View.OnClickListener clickLister = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			// Restarts MainActivity with an empty dateType and closes the current activity; the
			// day and week cases do the same with "1101" and "1102" and add a slide animation.
			case R.id.btn_left:
				intent = new Intent(getActivity(), MainActivity.class);
				Bundle bundle1 = new Bundle();
				bundle1.putString("dateType", "");
				intent.putExtras(bundle1);
				getActivity().startActivity(intent);
				getActivity().finish();
				break;
			case R.id.btn_right_share:
				CommonUtil.showShareView(getActivity());
				break;
			// Going back has no lower bound, so the fetch always follows.
			case R.id.imagebutton_sub:
				showMonthCalendar(-1);
				getSportData();
				break;
			case R.id.imagebutton_add:
				// showMonthCalendar returns false and undoes the step when the next month starts
				// after now, so no fetch runs in that case.
				if (showMonthCalendar(1)) {
					getSportData();
				}
				break;
			case R.id.tv_day:// 跳转到天
				commonShowType = "1101";// 更改显示的类型
				Log.d(TAG, ">>从周下滑到天：" + commonShowType);
				intent = new Intent(getActivity(), MainActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("dateType", "1101");
				intent.putExtras(bundle);
				getActivity().startActivity(intent);
				getActivity().finish();
				getActivity().overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
				break;
			case R.id.tv_week:// 跳转到周
				commonShowType = "1102";// 更改显示的类型
				Log.d(TAG, ">>从月下滑到周：" + commonShowType);
				intent = new Intent(getActivity(), MainActivity.class);
				Bundle bundle3 = new Bundle();
				bundle3.putString("dateType", "1102");
				intent.putExtras(bundle3);
				getActivity().startActivity(intent);
				getActivity().finish();
				getActivity().overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Start and end points of the last touch, set on ACTION_DOWN and ACTION_UP by mTouchListener.
	 */
	private float x1;
	private float y1;
	private float x2;
	private float y2;

	/*
	 * 表示中间显示的图片的触摸事件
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
				// Movement is measured in pixels from the down point to the up point. A downward
				// drag of more than 200, for example y1 = 100 and y2 = 350, resets the calendar to
				// today and opens the week screen; upward drags and horizontal moves of more than
				// 50 do nothing.
				if (y1 - y2 > 200) {
				
				} else if (y2 - y1 > 200) {
					calendar.setTime(new Date());
					// 从月下滑时切换到周
					if ("1103".equals(commonShowType)) {
						commonShowType = "1102";
						Log.d(TAG, ">>从月下滑到周：" + commonShowType);
						Intent intent = new Intent(getActivity(),
								MainActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("dateType", "1102");
						intent.putExtras(bundle);
						getActivity().startActivity(intent);
						getActivity().finish();
						getActivity().overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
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
	public void onResume() {
		Logger.w(TAG, "onResume()-->");
		// 7000 is used unless the stored setting is greater than 0, so a zero or negative saved
		// target falls back to 7000.
		targetSteps = 7000;
		
		 int temp = (Integer) ConfigHelper.getSharePref(getActivity(),
				 "setting",
				 "total_target_steps_key",
				 2);
		 if(temp>0){
			 targetSteps = temp;
		 }
		title.setText(R.string.sports_title);
		textview_top.setText(getString(R.string.months));

		// The month is rebuilt from today on every resume, so a month picked earlier is dropped.
		// calendar, firstDayOfMonth and days must be set before getSportData, because
		// getCloudSportData builds its range from them.
		calendar = Calendar.getInstance();
		calendar.set(Calendar.DAY_OF_MONTH, 1);// 把日期设置为当月第一天
		days = calendar.getActualMaximum(Calendar.DATE);// 天数
		firstDayOfMonth = calendar.getTime(); // 当月第一天

		// 获取本地语言
		String currentLanguage = getResources().getConfiguration().locale
				.getLanguage();
		Log.d(TAG, "--------language:" + currentLanguage);
		// The label depends on the device language: English gives a short English month name and
		// year, Chinese gives year 年 two-digit month 月, Japanese gives year 年 month without a
		// leading zero 月, and any other language gives the short month name in the default locale
		// and then the year.
		if ("en".equals(currentLanguage)) {
			SimpleDateFormat monthSdf = new SimpleDateFormat("MMM",
					Locale.ENGLISH);
			String monthStr = monthSdf.format(calendar.getTime());
			SimpleDateFormat yearSdf = new SimpleDateFormat("yyyy");
			String yearStr = yearSdf.format(calendar.getTime());
			textview_bottom.setText(monthStr + " " + yearStr);
		} else if ("zh".equals(currentLanguage)) {
			SimpleDateFormat monthSdf = new SimpleDateFormat("MM");
			String monthStr = monthSdf.format(calendar.getTime());
			SimpleDateFormat yearSdf = new SimpleDateFormat("yyyy");
			String yearStr = yearSdf.format(calendar.getTime());
			textview_bottom.setText(yearStr + "年" + monthStr + "月 ");
		} else if ("ja".equals(currentLanguage)) {
			SimpleDateFormat monthSdf = new SimpleDateFormat("M");
			String monthStr = monthSdf.format(calendar.getTime());
			SimpleDateFormat yearSdf = new SimpleDateFormat("yyyy");
			String yearStr = yearSdf.format(calendar.getTime());
			int days = calendar.getActualMaximum(Calendar.DATE);
			textview_bottom.setText(yearStr + "年" + monthStr + "月 ");
		} else {
			SimpleDateFormat monthSdf = new SimpleDateFormat("MMM");
			String monthStr = monthSdf.format(calendar.getTime());
			SimpleDateFormat yearSdf = new SimpleDateFormat("yyyy");
			String yearStr = yearSdf.format(calendar.getTime());
			textview_bottom.setText(monthStr + " " + yearStr);
		}
		
		getSportData();
		super.onResume();
	}
	
	/**
	 * Opens the progress dialog first; mHandler or the download receiver closes it when the
	 * request ends.
	 */
	private void getSportData() {
		showProgressDialog();
		getCloudSportData(calendar);
	}
	
	/**
	 * 更新界面上某天的步数
	 * 
	 * @param date
	 * @param steps
	 */
	private void updatePerDayData(String date, int steps) {
		if (mDatas == null) {
			return;
		}
		for (int i = 0; i < mDatas.size(); i++) {// 遍历这一天的数据
			AllRecordData d = mDatas.get(i);
			if (d.date.equals(date)) {
				d.steps = steps;
				break;
			}
		}
	}

	/**
	 * 从数据库中获取该月的数据，然后保存在集合中
	 */
	private void getDataFromLocal() {
		// Queries the cache for the first to last day of the month, for example month-01 through
		// month-30 in a 30-day month, with the end built from days rather than from a formatter.
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM");
		String month = sdf2.format(firstDayOfMonth);
		String start_date = sdf1.format(firstDayOfMonth);
		String end_date = month + "-" + days;

		List<SportDataCache> mList = new ArrayList<SportDataCache>();
		int[] i = { 0 };
		mList = dbService.getCacheDataByDay(start_date, end_date, i); // 获取数据库中的数据
		// When the query reports 2000 through the one-element array, the method returns before
		// rebuilding mDatas, so the previous data stays in place.
		if (i[0] == 2000) // DISCONNECT
		{
			showProgressDialog();
			return;
		}

		Log.d(TAG, "return value: " + i[0]);

		mDatas = new ArrayList<AllRecordData>();
		mDatas.clear();

		// Builds one zero-step entry per day, labelled "1" up to days, so days with no cached row
		// still appear on the chart.
		for (int j = 1; j <= days; j++) {
			AllRecordData d = new AllRecordData(0, String.valueOf(j));// total_steps=0,date表明
			mDatas.add(d);
		}

		if (mList == null) { // 如果数据库中无数据
			return;
		}

		// 显示数据
		Calendar calendar = Calendar.getInstance();
		// GMT is used because the cached date is a whole number of days; reading the day in a
		// local zone could move it by one.
		TimeZone timezone = TimeZone.getTimeZone("GMT");
		calendar.setTimeZone(timezone);

		for (SportDataCache mCache : mList) {

			int steps = mCache.sportDataSteps;
			int cal = mCache.sportDataCal;
			long time = mCache.sportDataDate;

			// The cached date is taken as a count of whole days and turned into milliseconds; for
			// example, 1 becomes 86,400,000 ms, which is day 2 in GMT, so entry "2" gets those
			// steps.
			time = time * 3600 * 24 * 1000;
			calendar.setTimeInMillis(time);

			updatePerDayData(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)), steps);
		}
	}

	/**
	 * 
	 * 线程：从数据库中读取运动数据
	 * 
	 */
	private class CommonThreadGetDBData extends Thread {
		@Override
		public synchronized void run() {
			Log.d(TAG, ">>进入CommonThreadGetDBData：");
			mAllRecordDataList.clear();
			currentDaySetpsDay = 0;
			List<AllRecordData> getData = dbService2.getAllRecordDataList(days, firstDayOfMonth);
			mAllRecordDataList.addAll(0, getData);// 自动到前面来
			Logger.i(TAG, "currentDaySetpsDay=" + currentDaySetpsDay
					+ " size=" + mAllRecordDataList.size());
			currentDaySetpsDay = currentDaySetpsDay + 7;

			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showRealAndGoalData();
							Log.d(TAG, ">>commonShowType:"
									+ commonShowType);
							if ("1103"
									.equals(commonShowType)) {
								// The chart gets its own copy, so a later run that clears
								// mAllRecordDataList does not empty the list the view is holding.
								List<AllRecordData> tempList = new ArrayList<AllRecordData>();
								for (int i = 0; i < mAllRecordDataList.size(); i++) {
									tempList.add(mAllRecordDataList.get(i));
								}
								initCommonStepMonthView(tempList);// 如果是月
								loadFinish = true;
							}
				}
			});
		}
	}

	@Override
	public void onPause() {
		Logger.w(TAG, "onPause()-->");
		super.onPause();
	}

	private void initCommonStepMonthView(List<AllRecordData> mAllRecordDataList) {
		// Removes the previous chart, so the container only ever holds one view for the current
		// data.
		common_show_layout.removeAllViews();
		AllMonthStepRecordView localHourRecordViewMonth;
		localHourRecordViewMonth = new AllMonthStepRecordView(rootView.getContext());
		// Width is the screen minus 40 dp. For example, 1080 px at density 3 gives 1080 - 120 =
		// 960 px; the spacing of 5 dp gives 15 px.
		localHourRecordViewMonth.setLayoutParams(new ViewGroup.LayoutParams((int) (screenWidth - scale * 40),
				uiHelper.computeHeightScale(380)));
		localHourRecordViewMonth.setContentSize((int) (screenWidth
				- scale * 40), uiHelper.computeHeightScale(380));
		localHourRecordViewMonth.setMarginTop(uiHelper.computeHeightScale(360));
		localHourRecordViewMonth.setSpace((int) (5 * scale));
		localHourRecordViewMonth.setData(mAllRecordDataList);
		common_show_layout.addView(localHourRecordViewMonth);
	}

	/*
	 * 展示下一个月或者上一个月
	 */
	public boolean showMonthCalendar(int step) {
		// Moves to day 1 before adding months, so a step never overflows into a later month. For
		// example, a calendar on day 31 plus one month would otherwise land in the month after.
		calendar.set(Calendar.DAY_OF_MONTH, 1);// 把日期设置为当月第一天
		calendar.add(Calendar.MONTH, step);
		Date date = calendar.getTime();
		// 获取这个月的第一天
		if (date.getTime() > new Date().getTime()) { // 大于当前时间

			Toast.makeText(getActivity(), R.string.no_more_data,
					Toast.LENGTH_SHORT).show();
			calendar.set(Calendar.DAY_OF_MONTH, 1);// 把日期设置为当月第一天
			calendar.add(Calendar.MONTH, -1);
			return false;
		}
		textview_top.setText(getString(R.string.months));
		// 获取本地语言
		String currentLanguage = getResources().getConfiguration().locale
				.getLanguage();
		Log.d(TAG, "--------language:" + currentLanguage);
		if ("en".equals(currentLanguage)) {
			SimpleDateFormat monthSdf = new SimpleDateFormat("MMM",
					Locale.ENGLISH);
			String monthStr = monthSdf.format(calendar.getTime());
			SimpleDateFormat yearSdf = new SimpleDateFormat("yyyy");
			String yearStr = yearSdf.format(calendar.getTime());
			textview_bottom.setText(monthStr + " " + yearStr);
		} else if ("zh".equals(currentLanguage)) {
			SimpleDateFormat monthSdf = new SimpleDateFormat("MM");
			String monthStr = monthSdf.format(calendar.getTime());
			SimpleDateFormat yearSdf = new SimpleDateFormat("yyyy");
			String yearStr = yearSdf.format(calendar.getTime());
			int days = calendar.getActualMaximum(Calendar.DATE);// 天数
			textview_bottom.setText(yearStr + "年" + monthStr + "月 ");
		} else if ("ja".equals(currentLanguage)) {
			SimpleDateFormat monthSdf = new SimpleDateFormat("M");
			String monthStr = monthSdf.format(calendar.getTime());
			SimpleDateFormat yearSdf = new SimpleDateFormat("yyyy");
			String yearStr = yearSdf.format(calendar.getTime());
			int days = calendar.getActualMaximum(Calendar.DATE);// 天数
			textview_bottom.setText(yearStr + "年" + monthStr + "月 ");
		} else {
			SimpleDateFormat monthSdf = new SimpleDateFormat("MMM");
			String monthStr = monthSdf.format(calendar.getTime());
			SimpleDateFormat yearSdf = new SimpleDateFormat("yyyy");
			String yearStr = yearSdf.format(calendar.getTime());
			textview_bottom.setText(monthStr + " " + yearStr);
		}
		// On success the method updates firstDayOfMonth and days, which the following getSportData
		// uses for its range.
		firstDayOfMonth = calendar.getTime(); // 当月第一天
		days = calendar.getActualMaximum(Calendar.DATE);// 天数
		Log.d(TAG, ">>>>>>>>>>>>>>>>days:" + days);

		return true;
	}

	/**
	 * Moves the calendar to day 1 of the month of date and relabels it like showMonthCalendar.
	 * This method has no separate Japanese branch, and its Chinese label is a range from 01日 to
	 * the last day.
	 */
	public boolean showMonthData(Date date) {
		calendar.setTime(date);
		calendar.set(Calendar.DAY_OF_MONTH, 1);// 把日期设置为当月第一天
		// After a rejected date the calendar is left one month before the month of date.
		if (calendar.getTime().getTime() > new Date().getTime()) { // 大于当前时间
			Toast.makeText(getActivity(), R.string.no_more_data,
					Toast.LENGTH_SHORT).show();
			calendar.set(Calendar.DAY_OF_MONTH, 1);// 把日期设置为当月第一天
			calendar.add(Calendar.MONTH, -1);
			return false;
		}
		textview_top.setText(getString(R.string.months));
		// 获取本地语言
		String currentLanguage = getResources().getConfiguration().locale
				.getLanguage();
		Log.d(TAG, "--------language:" + currentLanguage);
		if ("en".equals(currentLanguage)) {
			SimpleDateFormat monthSdf = new SimpleDateFormat("MMM",
					Locale.ENGLISH);
			String monthStr = monthSdf.format(calendar.getTime());
			SimpleDateFormat yearSdf = new SimpleDateFormat("yyyy");
			String yearStr = yearSdf.format(calendar.getTime());
			textview_bottom.setText(monthStr + " " + yearStr);
		} else if ("zh".equals(currentLanguage)) {
			SimpleDateFormat monthSdf = new SimpleDateFormat("MM");
			String monthStr = monthSdf.format(calendar.getTime());
			SimpleDateFormat yearSdf = new SimpleDateFormat("yyyy");
			String yearStr = yearSdf.format(calendar.getTime());
			int days = calendar.getActualMaximum(Calendar.DATE);// 天数
			textview_bottom.setText(yearStr + "年" + monthStr + "月01日 - "
					+ yearStr + "年" + monthStr + "月" + days + "日 ");
		} else {
			SimpleDateFormat monthSdf = new SimpleDateFormat("MMM");
			String monthStr = monthSdf.format(calendar.getTime());
			SimpleDateFormat yearSdf = new SimpleDateFormat("yyyy");
			String yearStr = yearSdf.format(calendar.getTime());
			textview_bottom.setText(monthStr + " " + yearStr);
		}
		firstDayOfMonth = calendar.getTime(); // 当月第一天
		days = calendar.getActualMaximum(Calendar.DATE);// 天数
		Log.d(TAG, ">>>>>>>>>>>>>>>>days:" + days);

		return true;
	}

	/**
	 * 显示目标步数部分
	 */
	public void showRealAndGoalData() {
		// Shows the target step count in the centre of the week and month area. The string lookup
		// is guarded because this runs from the handler and from the worker thread, which may fire
		// after the fragment has left its activity.
		common_day_layout.setVisibility(View.GONE);// 隐藏
		common_weekAndMonth_layout.setVisibility(View.VISIBLE);// 显示
		// 中间
		common_weekAndMonth_tv_center02.setTextColor(Color.parseColor("#18B474"));
		common_weekAndMonth_tv_center03.setTextColor(Color.parseColor("#18B474"));
		common_weekAndMonth_tv_center02.setText(targetSteps + "");
		if(getActivity()!=null){
			common_weekAndMonth_tv_center03.setText(getString(R.string.my_daily_steps));
		}
		common_show_layout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Registered here and unregistered in onDestroy, so the receiver is only active between
		// these two callbacks.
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
	 * Broadcast Receiver that will process messages
	 */
	private final BroadcastReceiver mRecData = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			Logger.i(TAG, "BroadcastReceiver.action=" + action);
			if ("cn.selnorex_l28t_augustfit.pedometer.service.DOWNLOAD_SPORTDATA_OK".equals(action)) {
				// 在界面上显示接收结果
				if(mProgressDialog != null&& getActivity() != null){
					mProgressDialog.dismiss();
				}
				getSportData();
			} else if ("cn.selnorex_l28t_augustfit.pedometer.service.DOWNLOAD_SPORTDATA_FAIL"
					.equals(action)) { // 接收数据错误
				if(mProgressDialog != null&& getActivity() != null){
					mProgressDialog.dismiss();
				}
				Toast.makeText(getActivity(),R.string.download_sportdata_fail,Toast.LENGTH_LONG).show();
			}
		}
	};
	
	/*
	 * 获取云端的月运动数据
	 */
	public void getCloudSportData(Calendar calendar) {
		// 请求该月第一天到最后一天的数据
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		// Builds the range from firstDayOfMonth and days rather than from the calendar argument.
		// For a 30-day month it runs from <yyyy-MM>-01 00:00:00 to <yyyy-MM>-30 23:59:59.
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM");
		String month = sdf2.format(firstDayOfMonth);
		String start_date = sdf1.format(firstDayOfMonth) + " 00:00:00";
		String end_date = month + "-" + days + " 23:59:59";
		cloudDataService = new CloudDataService(getActivity(), mHandler);
		cloudDataService.setData();
		cloudDataService.getCloudSportData(start_date, end_date, "1");
		// This copy is only logged; the handler reads respondBody again when message 0 arrives and
		// parses that value.
		respondBody = cloudDataService.respondBody;

		Log.d(TAG, ">>respondBody:" + respondBody);
	}
	
	
	public void showProgressDialog() {
		if(getActivity() != null){
			final String title = getString(org.litepal.R.string.app_name);
			final String msg = getString(R.string.login_loading);
			// Each call closes any earlier dialog, then replaces mProgressDialog, so later dismiss
			// calls reach the only open dialog.
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			mProgressDialog = DialogUtil.comProDialog(getActivity(), title, msg);
			mProgressDialog.setCanceledOnTouchOutside(false); 
			if(getActivity() != null){
				mProgressDialog.show();
			}
		}
	}
	
	/**
	 * Receives CloudDataService results, and each message must carry a String in obj or the log
	 * cast throws. Only message 0 parses the reply and redraws the chart; every other listed code
	 * only logs and closes the dialog.
	 */
	public Handler mHandler =new Handler(){
	    @Override
	    public void handleMessage (Message msg) {//处理信息
	     switch(msg.what)         {
	     case 0: //成功返回数据
	     	Log.d(TAG, (String)msg.obj);
	     	
	     	respondBody = cloudDataService.respondBody;
	     	Log.d(TAG, ">>结果：" + respondBody);
	     	parseData(respondBody);
	     	showRealAndGoalData();
	     	initCommonStepMonthView(mDatas);
	     	
	        if(mProgressDialog != null&& getActivity() != null){
	        	mProgressDialog.dismiss();
	        }
	                	
	        break; 
	      case 1:
	        	Log.d(TAG, (String)msg.obj);
	        	if(mProgressDialog != null&& getActivity() != null){
	        		mProgressDialog.dismiss();
	        	}
	        	
	        	break;
	      case 2:
	        	Log.d(TAG, (String)msg.obj);
	        	if(mProgressDialog != null&& getActivity() != null){
	        		mProgressDialog.dismiss();
	        	}
	        break;  
	      case 3:
	        	Log.d(TAG, (String)msg.obj);
	        	if(mProgressDialog != null&& getActivity() != null){
	        		mProgressDialog.dismiss();
	        	}
	        	break;   
	      case 4:
	        	Log.d(TAG, (String)msg.obj);
	        	if(mProgressDialog != null&& getActivity() != null){
	        		mProgressDialog.dismiss();
	        	}
	        	break;
	      case -1:
	        	Log.d(TAG, (String)msg.obj);
	        	// Unlike the other cases, -1 and -2 close the dialog without checking that the
	        	// fragment is still attached.
	        	if(mProgressDialog != null) {
	        		 mProgressDialog.dismiss();		
	        	}
	        	break;
	      case -2:
	        	Log.d(TAG, (String)msg.obj);
	        	if(mProgressDialog != null) {
	        		 mProgressDialog.dismiss();		
	        	}
	          	break;
	      case -3:
	        	Log.d(TAG, (String)msg.obj);
	        	if(mProgressDialog != null&& getActivity() != null){
	        		 mProgressDialog.dismiss();	
	        	}
	        	break;
	      case -4:
	        	Log.d(TAG, (String)msg.obj);
	        	if(mProgressDialog != null&& getActivity() != null){
	        		 mProgressDialog.dismiss();	
	        	}
	        	break;
        	}
	    super.handleMessage(msg);
	    }
	};
	/*
	 * 解析接收的json
	 */
	 private void parseData(String jsonStr) {  
	      JSONObject jsObj;  
	      try {  
	    	  mDatas = new ArrayList<AllRecordData>(); 
	    	  if(jsonStr.indexOf("\"result\"")==-1||jsonStr.indexOf("\"message\"")==-1||jsonStr.indexOf("\"data\"")==-1){
	    	  }else{
	    		jsObj = new JSONObject(jsonStr);  
	    		String result = jsObj.getString("result");  
	    		// 先清空
	    		mDatas.clear();
	    		if("0".equals(result)){
		    	   JSONArray jsonArray = jsObj.getJSONArray("data"); 
		    	   Log.d(TAG, ">>jsonArray Length:" + jsonArray.length());
		    	   Map<String,Integer> sportDataMap = new HashMap<String,Integer>();// 存数据
		    	   if(jsonArray != null &&!("").equals(jsonArray) && jsonArray.length()>0){
		    		   for(int i=0;i<jsonArray.length();i++){
		    			   JSONObject jsonObject = jsonArray.getJSONObject(i);
		    			   int steps = jsonObject.getInt("steps"); 
		    			   int cal = jsonObject.getInt("cal");
		    			   String datesStr = jsonObject.getString("days");
		    			   // Keeps the characters from index 6 onward as the map key. Steps show
		    			   // only if that remainder matches the two-digit keys "01" to "31" built
		    			   // below; a repeated key keeps the last entry's steps.
		    			   datesStr = datesStr.substring(6);
		    			   // 添加进集合中
		    			   sportDataMap.put(datesStr, steps);
		    		   }
		    	   }
		    	   
		    	   // 添加数据到图表中
		    	   
	    		   for(int i=1;i<=days;i++){
	    			   String showDay="";
	    			   // Only days 1, 7, 13, 19, 25 and 30 get a label, and the rest get an empty
	    			   // label. For example, day 5 gets no label and looks up key "05".
	    			   if(i==1||i==7||i==13||i==19||i==25||i==30){
	    				   showDay = ""+i;
	    			   }
	    			   
		    		   String showKey="";
		    		   if(i<10){
		    			   showKey = "0"+i;
		    		   }else{
		    			   showKey = ""+i;
		    		   }
		    		   
	    			   if(sportDataMap.containsKey(showKey)){
	    				   AllRecordData data = new AllRecordData(sportDataMap.get(showKey),showDay);
	    				   Log.d(TAG, ">>month" + i + ":" + sportDataMap.get(showKey));
	    				   mDatas.add(data);
	    			   }else{
	    				   AllRecordData data = new AllRecordData(0,showDay);
	    				   mDatas.add(data);  
	    			   }
	    		   }
		    	   	   
	    		}
	    	  }  
	      } catch (JSONException e) {  
	          e.printStackTrace();  
	      }  
	 } 
}
