/*
 * Lets the user pick a bedtime and a wake time on scroll wheels and uploads them as one manually
 * added sleep record in a JSON POST. Tapping either time row opens a SleepTimeWheelPopupWindow,
 * and scrollListener writes the wheel positions into the loc_* fields, with the field set chosen
 * by type. Save copies those fields into the text rows and preferences, while Cancel reloads every
 * field from preferences. The confirm button must run checkData before saveCloudSleepData, because
 * checkData fills bedtimelong and awaketimelong, which the payload is built from. The request runs
 * on a background thread, and its result code comes back through mHandler as a toast.
 */
package cn.selnorex.pedometer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import apps.utils.CommonUtil;
import apps.utils.ConfigHelper;
import apps.utils.PublicData;
import apps.utils.TimesrUtils;

import cn.selnorex.pedometer.UI.SleepTimeWheelPopupWindow;
import apps.utils.HttpUtil;
import cn.selnorex.pedometer.service.HttpResDataService;
import cn.august.fit.activity.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

/**
 * 手动添加睡眠数据
 */
public class AddSleepActivity extends Fragment {

    private final String TAG = getClass().getName();
    /**
     * 最外层主布局
     */
    private View rootView;

    private TextView tv_title;
    private ImageButton btn_left;
    private TextView tv_right;
    //睡眠时段布局
    private LinearLayout layout_bedtime;
    private LinearLayout layout_awaketime;
    //睡眠时间栏显示
    private TextView text_bedtime_day;
    private TextView text_bedtime_hour;
    private TextView text_bedtime_min;
    private TextView text_awakwtime_day;
    private TextView text_awakwtime_hour;
    private TextView text_awakwtime_min;
    /**
     * Only one popup exists at a time; each tap on a time row dismisses the old one and builds a
     * new one.
     */
    private SleepTimeWheelPopupWindow wheelWindow;
    //本地滚轮当前条目

    private int loc_bedtime_day_item;
    /**
     * The six loc_* values are wheel item indices used directly as values: day (0 yesterday, 1
     * today), hour and minute. scrollListener updates them live, getlocVal reloads them from
     * preferences, and checkData and the text rows read them.
     */
    private int loc_bedtime_hour_item;
    private int loc_bedtime_min_item;
    private int loc_awaketime_day_item;
    private int loc_awakwtime_hour_item;
    private int loc_awaketime_min_item;

	//当前编辑的时间类型："0" 入睡时间，"1" 醒来时间
	private String type = "0";

	//睡眠开始/结束时间值
	private long bedtimelong = 0;
	/**
	 * Epoch milliseconds shifted by the zone offset. checkData sets both before its 10-minute
	 * test, so they hold new values even when it returns false.
	 */
	private long awaketimelong = 0;

	//上传接口参数
	private String reqUrl = "";
	/**
	 * Written on the UI thread just before the upload thread starts and read inside mRunnable;
	 * Thread.start makes these writes visible to the new thread.
	 */
	private String reqParams = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is kept in a field, so when the fragment's view is recreated the same
        // view is returned and lookup, loading and listener setup run only once.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.add_sleep_view, container, false);
            //查找控件
            findView();
            //获取保存的值
            getlocVal();
            //初始化
            init();
            //设置监听
            setListeners();
        }
        return rootView;
    }

    /**
     * 查找控件
     */
    private void findView(){
        tv_title = (TextView) rootView.findViewById(R.id.title);
        btn_left = (ImageButton) rootView.findViewById(R.id.btn_left);
        tv_right = (TextView) rootView.findViewById(R.id.tv_right);
        layout_bedtime = (LinearLayout) rootView.findViewById(R.id.layout_bedtime);
        layout_awaketime = (LinearLayout) rootView.findViewById(R.id.layout_awaketime);
        //获取显示时间的栏
        text_bedtime_day = (TextView) rootView.findViewById(R.id.text_bedtime_day);
        text_bedtime_hour = (TextView) rootView.findViewById(R.id.text_bedtime_hour);
        text_bedtime_min = (TextView) rootView.findViewById(R.id.text_bedtime_min);

        text_awakwtime_day = (TextView) rootView.findViewById(R.id.text_awakwtime_day);
        text_awakwtime_hour = (TextView) rootView.findViewById(R.id.text_awakwtime_hour);
        text_awakwtime_min = (TextView) rootView.findViewById(R.id.text_awakwtime_min);
    }

    /**
     * 获取保存的值
     */
    public void getlocVal() {
        // Each value is cast straight to int. A stored -1 is replaced below by fixed defaults:
        // bedtime yesterday at 22:30 and wake time today at 07:30.
        loc_bedtime_day_item = (int) ConfigHelper.getSharePref(getActivity(), "setting", "ADDSLEEP_BEDTIME_DAY", 2);
        loc_bedtime_hour_item = (int) ConfigHelper.getSharePref(getActivity(), "setting", "ADDSLEEP_BEDTIME_HOUR", 2);
        loc_bedtime_min_item = (int) ConfigHelper.getSharePref(getActivity(), "setting", "ADDSLEEP_BEDTIME_MIN", 2);
        if(loc_bedtime_day_item == -1){
            //默认为0
            loc_bedtime_day_item = 0;
        }
        if(loc_bedtime_hour_item == -1){
            //默认为22点
            loc_bedtime_hour_item = 22;
        }
        if(loc_bedtime_min_item == -1){
            //默认为30分钟
            loc_bedtime_min_item = 30;
        }
        loc_awaketime_day_item = (int) ConfigHelper.getSharePref(getActivity(), "setting", "ADDSLEEP_AWAKETIME_DAY", 2);
        loc_awakwtime_hour_item = (int) ConfigHelper.getSharePref(getActivity(), "setting", "ADDSLEEP_AWAKETIME_HOUR", 2);
        loc_awaketime_min_item = (int) ConfigHelper.getSharePref(getActivity(), "setting", "ADDSLEEP_AWAKETIME_MIN", 2);
        if(loc_awaketime_day_item == -1){
            //默认为1
            loc_awaketime_day_item = 1;
        }
        if(loc_awakwtime_hour_item == -1){
            //默认为7点
            loc_awakwtime_hour_item = 7;
        }
        if(loc_awaketime_min_item == -1){
            //默认为30分钟
            loc_awaketime_min_item = 30;
        }
    }

    /**
     * 初始化
     */
    public void init(){
        tv_title.setTextSize(14);
        // Hours and minutes are zero-padded by parseTime, so item 7 shows as "07".
        setDayTextViewVal(text_bedtime_day, loc_bedtime_day_item);
        text_bedtime_hour.setText(parseTime(loc_bedtime_hour_item));
        text_bedtime_min.setText(parseTime(loc_bedtime_min_item));
        setDayTextViewVal(text_awakwtime_day, loc_awaketime_day_item);
        text_awakwtime_hour.setText(parseTime(loc_awakwtime_hour_item));
        text_awakwtime_min.setText(parseTime(loc_awaketime_min_item));

    }

    /**
     * 设置监听
     */
    public void setListeners(){

        btn_left.setOnClickListener(new ClickListener());
        tv_right.setOnClickListener(new ClickListener());
        layout_awaketime.setOnClickListener(new ClickListener());
        layout_bedtime.setOnClickListener(new ClickListener());

    }


    class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btn_left://左侧返回按钮
                    // Back returns to MainActivity with an empty "dateType" extra, then finishes
                    // the host activity with a bottom-to-top slide animation.
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("dateType", "");
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
                    break;

                case R.id.tv_right ://右侧确认按钮
                	// When validation fails, nothing is uploaded and no toast appears; only
                	// checkData's log line records the reason.
                	if (!checkData()) return;
					saveCloudSleepData();
                    break;

                case R.id.layout_bedtime:
                    System.out.println("onclick layout_bedtime");
					// Must be set before the popup opens so scrollListener routes wheel changes
					// into the bedtime fields.
					type = "0";
					
                    // Recreating the popup on every tap makes the wheels start from the current
                    // loc_bedtime_* values rather than from positions left by an earlier popup.
                    if(wheelWindow != null){
                        wheelWindow.dismiss();
                        wheelWindow = null;
                    }

                    if(wheelWindow == null){
                        wheelWindow = new SleepTimeWheelPopupWindow(
                                getActivity(),
                                6,
                                loc_bedtime_day_item,
                                loc_bedtime_hour_item,
                                loc_bedtime_min_item,
                                scrollListener,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        switch (v.getId()){
                                            case R.id.WheelCancel://取消
                                                // Cancel re-reads all six values from preferences,
                                                // so unsaved scrolling on this popup is discarded.
                                                // Any earlier unsaved scrolling on the other time is
                                                // discarded as well.
                                                getlocVal();
                                                wheelWindow.dismiss();
                                                break;
                                            case R.id.WheelSave://确定
                                                // Save shows and stores only the three bedtime
                                                // values; the wake-time values are left untouched.
                                                setDayTextViewVal(text_bedtime_day, loc_bedtime_day_item);
                                                ConfigHelper.setSharePref(getActivity(), "setting", "ADDSLEEP_BEDTIME_DAY", (loc_bedtime_day_item));
                                                String ManHour = parseTime(loc_bedtime_hour_item);
                                                text_bedtime_hour.setText(ManHour);
                                                ConfigHelper.setSharePref(getActivity(), "setting", "ADDSLEEP_BEDTIME_HOUR", (loc_bedtime_hour_item));
                                                String ManMin = parseTime(loc_bedtime_min_item);
                                                text_bedtime_min.setText(ManMin);
                                                ConfigHelper.setSharePref(getActivity(), "setting", "ADDSLEEP_BEDTIME_MIN", (loc_bedtime_min_item));
                                                wheelWindow.dismiss();
                                                break;
                                        }
                                    }
                                });
                    }
                    //底部居中显示
                    wheelWindow.showAtLocation((View) getActivity().findViewById(R.id.main), 81, 0, 0);
                    break;

                case R.id.layout_awaketime:
                    System.out.println("onclick layout_awaketime");
					// Routes wheel updates into the wake-time fields; the popup below mirrors the
					// bedtime branch, using the loc_awake* values and preference keys.
					type = "1";
					
                    if(wheelWindow != null){
                        wheelWindow.dismiss();
                        wheelWindow = null;
                    }

                    if(wheelWindow == null){
                        wheelWindow = new SleepTimeWheelPopupWindow(
                                getActivity(),
                                6,
                                loc_awaketime_day_item,
                                loc_awakwtime_hour_item,
                                loc_awaketime_min_item,
                                scrollListener,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        switch (v.getId()){
                                            case R.id.WheelCancel://取消
                                                getlocVal();
                                                wheelWindow.dismiss();
                                                break;
                                            case R.id.WheelSave://确定
                                                setDayTextViewVal(text_awakwtime_day, loc_awaketime_day_item);
                                                ConfigHelper.setSharePref(getActivity(), "setting", "ADDSLEEP_AWAKETIME_DAY", (loc_awaketime_day_item));
                                                String ManHour = parseTime(loc_awakwtime_hour_item);
                                                text_awakwtime_hour.setText(ManHour);
                                                ConfigHelper.setSharePref(getActivity(), "setting", "ADDSLEEP_AWAKETIME_HOUR", (loc_awakwtime_hour_item));
                                                String ManMin = parseTime(loc_awaketime_min_item);
                                                text_awakwtime_min.setText(ManMin);
                                                ConfigHelper.setSharePref(getActivity(), "setting", "ADDSLEEP_AWAKETIME_MIN", (loc_awaketime_min_item));
                                                wheelWindow.dismiss();
                                                break;
                                        }
                                    }
                                });
                    }
                    // Gravity 81 is Gravity.BOTTOM (80) combined with Gravity.CENTER_HORIZONTAL
                    // (1), anchored to the host activity's R.id.main view.
                    wheelWindow.showAtLocation((View) getActivity().findViewById(R.id.main), 81, 0, 0);

                    break;
            }
        }
    }
    /**
     * Only the end of a scroll is handled, so the fields change once per gesture with the wheel's
     * final item index.
     */
    OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {

        }

        @Override
        public void onScrollingFinished(WheelView wheel) {

				System.out.println("==========================type:" + type + "|getid:" + wheel.getId());
				
				if ("0".equals(type)) {
					
					// Wheel ids 1, 2 and 3 are the day, hour and minute wheels; any other id is
					// ignored.
					if (wheel.getId() == 1) {
	                    loc_bedtime_day_item = wheel.getCurrentItem();
	                    Log.e(TAG, "----------------aaa:" + loc_bedtime_day_item);
	                } else if (wheel.getId() == 2) {
	                    loc_bedtime_hour_item = wheel.getCurrentItem();
	                } else if (wheel.getId() == 3) {
	                    loc_bedtime_min_item = wheel.getCurrentItem();
	                }
	            
				
				} else if ("1".equals(type)){
					
					if (wheel.getId() == 1) {
	                    loc_awaketime_day_item = wheel.getCurrentItem();
	                } else if (wheel.getId() == 2) {
	                    loc_awakwtime_hour_item = wheel.getCurrentItem();
	                } else if (wheel.getId() == 3) {
	                    loc_awaketime_min_item = wheel.getCurrentItem();
	                    Log.e(TAG, "----------------bbb:" + loc_awaketime_day_item);
	                }
				
				}
            
        }
    };

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    
	/**
	 * 数据正确性合法性判断
	 */
	public boolean checkData(){
		
		// The current device time and default zone decide which calendar dates count as today and
		// yesterday.
		Calendar ca = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		
		String startTimeStr = "";
		String endTimeStr = "";
		
		//时间校验
		String todayStr = sdf.format(ca.getTime());
		// add() changes ca in place, so todayStr has to be formatted before this step.
		ca.add(Calendar.DATE, -1);
		String yesterdayStr = sdf.format(ca.getTime());
		
		//开始时间
		if (loc_bedtime_day_item == 0) {

			// Any day value other than 0 is treated as today. For example, day 0, hour 22 and
			// minute 5 build "<yesterday> 22:05".
			startTimeStr = yesterdayStr + " " + parseTime(loc_bedtime_hour_item) + ":" + parseTime(loc_bedtime_min_item);

		} else {

			startTimeStr = todayStr + " " + parseTime(loc_bedtime_hour_item) + ":" + parseTime(loc_bedtime_min_item);

		}
		//结束时间
		if (loc_awaketime_day_item == 0) {

			endTimeStr = yesterdayStr + " " + parseTime(loc_awakwtime_hour_item) + ":" + parseTime(loc_awaketime_min_item);

		} else {

			endTimeStr = todayStr + " " + parseTime(loc_awakwtime_hour_item) + ":" + parseTime(loc_awaketime_min_item);

		}
		
		System.out.println("bedtimeStr:" + startTimeStr);
		System.out.println("awaketimeStr:" + endTimeStr);
		
		try {

			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			// Both strings are parsed in the default time zone, so each Date is the true instant
			// of that local wall time.
			Date start = sdf2.parse(startTimeStr);
			Date end = sdf2.parse(endTimeStr);

			//处理时区
			TimeZone tz = TimeZone.getDefault();
			int offset = tz.getOffset(start.getTime());
			Log.i(TAG, "------------offset:" + offset + "/h:" + ((long) offset /1000/3600));

			// getOffset is the zone's offset at that instant, daylight saving included. Adding it makes
			// the stored value read as local wall time when treated as UTC. In UTC+8 the offset is
			// 28800000 ms, so a local 22:30 parses to 14:30 UTC and becomes an epoch value that
			// reads 22:30.
			bedtimelong = start.getTime() + offset;
			// The end time uses the offset at its own instant, so a daylight-saving change between
			// the two times is still reflected on each side.
			awaketimelong = end.getTime() + tz.getOffset(end.getTime());

			//结束时间与开始时间时间差需不少于10分钟
			if ((awaketimelong - bedtimelong) < 10*60*1000) {
				// Example: yesterday 22:30 to today 07:30 gives 32400000 ms, well above 600000. If
				// both times are marked today, the difference is negative and the check fails.
				// Exactly 10 minutes passes.
				Log.e(TAG, "睡眠时间不足10分钟，实际为" + (awaketimelong - bedtimelong)/1000/60);
				return false;
			}


		} catch (ParseException e) {
			e.printStackTrace();
			// A parse failure also leaves the record unsaved, with only a stack trace printed.
			return false;
		}

		return true;

	}
	
	/**
	 * 将数字格式化为两位字符串，不足两位前补0
	 */
	public String parseTime(int time){
		String timeStr = "00";
		// Values 0 to 9 are padded: 5 gives "05". Other values are converted as they are, so 30
		// gives "30" and -5 gives "-5".
		if (time >= 0 && time <10) {
			timeStr = "0" + time;
		} else {
			timeStr = time + "";
		}
		return timeStr;
	}

	/**
	 * 显示是否为前一天
	 *
	 * @param dayTextView 显示的控件
	 * @param day 0为昨天，1为今天
	 */
	public void setDayTextViewVal(TextView dayTextView, int day){
		// Day values other than 0 and 1 leave the text view unchanged.
		if (day == 0){
			dayTextView.setText(getString(R.string.Yesterday));
		} else if (day == 1){
			dayTextView.setText(getString(R.string.today1));
		}
	}

	/**
	 * 直接将数据保存到云端
	 *
	 */
	public void saveCloudSleepData() {

		//组装数据
		StringBuilder detailParam = new StringBuilder("");

		// The details array holds five fixed entries: two at bedtime, one 3 minutes later, one 6
		// minutes later, and one at wake time, each with the literal status code shown. The last
		// entry has no trailing comma, so the array stays valid JSON.
		detailParam.append("{\"startTime\":" + bedtimelong + ",\"status\":16},");
		detailParam.append("{\"startTime\":" + bedtimelong + ",\"status\":3},");
		detailParam.append("{\"startTime\":" + (bedtimelong + (3*60*1000)) + ",\"status\":1},");
		detailParam.append("{\"startTime\":" + (bedtimelong + (6*60*1000)) + ",\"status\":0},");
		detailParam.append("{\"startTime\":" + awaketimelong + ",\"status\":17}");

		int deepTimePM = (int) ((awaketimelong - bedtimelong - (6*60*1000)) / 1000);
		int deepHour = deepTimePM / 3600;
		int deepMin = deepTimePM / 60 % 60;

		// Reads the current user id as a String from the shared "setting" preferences through the
		// app-wide context, not the fragment's activity.
		String userId = (String) ConfigHelper.getCommonSharePref(PublicData.appContext2, "setting", "CURRENT_USERID_ITEM", 1);

		//芝麻时间
		String zhimaTime = "";
		// Only when CommonUtil reports auto sleep time is a "sleepDate" key added; otherwise the
		// payload has no such key.
		if (CommonUtil.isInAutoSleepTime(PublicData.appContext2)) {

			//开始/结束时间跨天或结束时间在12点前，设置为结束时间，否则为结束时间+24小时
			long start = TimesrUtils.getUnixDate(bedtimelong/1000); //精确到天
			long end = TimesrUtils.getUnixDate(awaketimelong/1000); //精确到天

			// A positive difference means the two day-truncated values differ, so sleepDate is the
			// wake time itself.
			if (end - start > 0) {

				zhimaTime = "\"sleepDate\":" + (awaketimelong) + ",";

			} else {

				long h1 = TimesrUtils.getUnixHours(awaketimelong/1000);
				if (h1 < 12) {
					zhimaTime = "\"sleepDate\":" + (awaketimelong) + ",";
				} else {
					// Wake time on the same day at 12:00 or later. Example: a wake hour of 14
					// gives sleepDate = awaketimelong + 86400000, one day later.
					zhimaTime = "\"sleepDate\":" + (awaketimelong + 86400000L) + ",";
				}

			}

		} else {
			// A single space keeps the concatenation valid JSON: whitespace between
			// "lightDuration":3, and "deepDuration" is allowed.
			zhimaTime = " ";
		}

		Log.d(TAG, "SleepDate is :" + zhimaTime);

		reqUrl = "http://sync.example/api/sleep/record/upload";
		// Durations are in whole minutes, and deepDuration leaves out the first 6 minutes.
		// Example: a 9-hour span is 32400000 ms, which gives totalDuration 540 and deepDuration
		// (32400000 - 360000) / 1000 / 60 = 534. The other duration and count fields are fixed
		// literals.
		reqParams = "{\"personId\":\"" + userId + "\",\"deviceType\":\"L11\",\"startTime\":" + bedtimelong
				+ ",\"endTime\":" + awaketimelong + ",\"quality\":99,\"sleepDuration\":3,\"awakeDuration\":0,\"lightDuration\":3,"
				+ zhimaTime//--芝麻数据
				+ "\"deepDuration\":" + (((awaketimelong - bedtimelong - (6*60*1000)) / 1000) / 60) + ",\"totalDuration\":" + ((awaketimelong - bedtimelong) / 1000 / 60)
				+ ",\"awakeCount\":0,\"dataType\":1,\"details\":[" + (detailParam.toString()) + "]}";

		// The network call cannot run on the UI thread, so it runs on a new plain thread each
		// time; nothing stops two uploads running at once after repeated taps.
		Thread mThread = new Thread(mRunnable);
		mThread.start();

		Log.d(TAG, "regParams :" + reqParams);

	}

	/**
	 * 运行线程获取后台反馈数据并进行解析
	 */
	Runnable mRunnable = new Runnable() {
		public void run() {
			Log.d(TAG, "---mRunnable---");
			Log.d(TAG, ">>云端请求地址：" + reqUrl);
			Log.d(TAG, ">>云端请求参数：" + reqParams);
			// Posts reqParams to reqUrl as JSON. The raw response body is read from util's
			// httpResponseResult field after the call returns.
			HttpUtil util = new HttpUtil(getActivity());
			int resultcode = util.httpPostWithJSON(reqUrl, reqParams);
			String resContent = util.httpResponseResult;
			HttpResDataService dataService = new HttpResDataService(AddSleepActivity.this.getActivity());
			// commonParse turns the HTTP code and body into one integer. The switch below forwards
			// each known value to mHandler with the same code as msg.what.
			int result = dataService.commonParse(resultcode, resContent,"");
			Log.i(TAG, "------------->>>:" + result);
/*
 * 结果码 与 刷新界面的回调码 一致
 */
			switch(result){
				case 0 :
					mHandler.obtainMessage(0, "operation success!").sendToTarget();
					break;
				case -1 :
					//服务器无响应
					mHandler.obtainMessage(-1, "SERVER IS NOT RESPOND!").sendToTarget();
					break;
				case 2:
					mHandler.obtainMessage(2, "ERROR RESPOND INFO!").sendToTarget();
					break;
				case -4:
					mHandler.obtainMessage(-4, "IOException!").sendToTarget();
					break;
				case -3:
					mHandler.obtainMessage(-3, "ParseException!").sendToTarget();
					break;
				case -2:
					mHandler.obtainMessage(-2, "ClientProtocolException!").sendToTarget();
					break;
				case 3:
					mHandler.obtainMessage(3, "JSONException!").sendToTarget();
					break;
				case 1:
					//错误处理！
					String errorMsg = "[" + dataService.getResultCode() + "]ERROR!";
					Log.e(TAG, "msg=>>" + errorMsg);
					mHandler.obtainMessage(1, errorMsg).sendToTarget();
					break;
				// Result values not listed above send no message, so the user sees no toast.
				default:
					break;
			}
		}
	};

	/**
	 * Built with the no-argument constructor, so it handles messages on the looper of the thread
	 * that constructed the fragment, which lets it show toasts there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The upload can finish after the fragment is detached; without this check, Toast
			// would receive a null context.
			if (getActivity() == null) return;
			switch(msg.what){
				// Only code 0 shows the success toast. Every other handled code logs its message
				// and shows the same failure toast.
				case 0 ://操作成功
					Log.d(TAG, (String)msg.obj);
					Toast.makeText(getActivity(), R.string.success, Toast.LENGTH_SHORT).show();
					break;
				case -1 ://服务器无响应
					Log.d(TAG, (String)msg.obj);
					Toast.makeText(getActivity(), R.string.setting_failed, Toast.LENGTH_SHORT).show();
					break;
				case 1 ://后台返回错误码
					Log.d(TAG, (String)msg.obj);
					Toast.makeText(getActivity(), R.string.setting_failed, Toast.LENGTH_SHORT).show();
					break;
				case 2 ://响应参数错误
					Log.d(TAG, (String)msg.obj);
					Toast.makeText(getActivity(), R.string.setting_failed, Toast.LENGTH_SHORT).show();
					break;
				case -4 ://IO错误
					Log.d(TAG, (String)msg.obj);
					Toast.makeText(getActivity(), R.string.setting_failed, Toast.LENGTH_SHORT).show();
					break;
				case -3 ://解析错误
					Log.d(TAG, (String)msg.obj);
					Toast.makeText(getActivity(), R.string.setting_failed, Toast.LENGTH_SHORT).show();
					break;
				case -2 ://客户端连接错误
					Log.d(TAG, (String)msg.obj);
					Toast.makeText(getActivity(), R.string.setting_failed, Toast.LENGTH_SHORT).show();
					break;
				case 3 ://JSON解析错误
					Log.d(TAG, (String)msg.obj);
					Toast.makeText(getActivity(), R.string.setting_failed, Toast.LENGTH_SHORT).show();
					break;
				case 4:
					Log.d(TAG, (String)msg.obj);
					Toast.makeText(getActivity(), R.string.setting_failed, Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}
		}
	};
	
}
