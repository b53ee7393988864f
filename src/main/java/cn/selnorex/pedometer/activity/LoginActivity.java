/*
 * Runs an email-and-password sign-in against a cloud account service, then downloads the user's
 * settings before opening the main or device-setup screen. Each step after the login request runs
 * on its own background thread and starts the next step only when it finishes, so the requests run
 * one at a time on the shared httpUtil. Some steps hand off to regHandler, which runs on the main
 * thread, shows error dialogs and starts later steps. Results are written to shared preferences
 * under the "setting" name. A separate path uses getDataHandler with CloudDataService to fetch
 * sport history in 31-day windows and store it in the local cache tables.
 */
package cn.selnorex.pedometer.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import apps.utils.AppManager;
import apps.utils.CommonUtil;
import apps.utils.ConfigHelper;
import apps.utils.DialogUtil;
import apps.utils.PublicData;
import apps.utils.TimesrUtils;
import apps.utils.UIHelper;

import cn.selnorex.pedometer.call.CallReceiver;
import cn.selnorex.pedometer.model.SportDataCache;
import apps.utils.HttpUtil;
import cn.selnorex.pedometer.service.CloudDataService;
import cn.selnorex.pedometer.service.DBService;
import cn.selnorex.pedometer.service.HttpResDataService;
import cn.selnorex.pedometer.service.MyPushMsgService;
import cn.august.fit.activity.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {
	private static final String TAG = "LoginActivity";

	/**
	 * Created when a login request starts; every error branch of regHandler and start2MainActivity
	 * dismiss it if it exists.
	 */
	private ProgressDialog loginProgressDialog = null;
	
	private EditText login_email;
	private EditText login_password;
	private TextView login_forgot_password;
	private Button btn_login ; 
	private CallReceiver callReceiver;
	private DBService dbService;
	/**
	 * Replaced in onCreate with an instance bound to this context; its httpResponseResult holds
	 * the body of the most recent request, so each runnable reads it straight after its own call.
	 */
	private HttpUtil httpUtil = new HttpUtil();
	private LinearLayout mll_logininfo ; 
	private UIHelper mUiHelper;
	private Intent mIntent;
	private Thread loginThread;
	private CloudDataService cloudDataService=null;
	/**
	 * Holds the last sport-data body received from cloudDataService through getDataHandler.
	 */
	public String respondBody="";
	/**
	 * Message codes for regHandler, chosen outside the range -4 to 3 that the login result cases
	 * use.
	 */
	private final int CLOUD_GET_FAIL=0x15E4;
	private final int CLOUD_GET_SUCCESS=0x15E5;
	private final int GET_NEW_FW=0x15E7;
	/**
	 * Day numbers rather than milliseconds: they are multiplied by 24*3600*1000 before being
	 * formatted as dates.
	 */
	private long SynDate_Begin=0;
	private long SynDate_End=0;
	private String SynDate_BeginS="";
	private String SynDate_EndS="";
	/**
	 * Set once a cloud data fetch succeeds; the delayed retry in getDataHandler checks it so a
	 * late failure does not restart the fetch.
	 */
	private boolean IsGetDataSuccss=false;
	private long serverCurDate=0;
	/**
	 * Day number where the next 31-day history window ends; set from BEGIN_SYNSPORTDATE in
	 * getDataHandler and read by updateLocalData.
	 */
	private long LastStartDate=0;
	private List<SportDataCache> mSportDataCacheList ;
	private boolean firstEnter=true;
	private String serverFWVer="";
	/**
	 * Raw time zone offset in milliseconds, set in onCreate and added to the current time to get
	 * local seconds.
	 */
	private int offset=0;
	private boolean canLoginProc=true;
	//顶部状态色及通知栏消息提醒
	private TextView tv_title ; 

	private String[] titles ;
	public boolean isShowMsgTip=false;
	/**
	 * Set in onDestroy so that handler messages arriving after the activity is gone do not open
	 * dialogs on it.
	 */
	private boolean mActivityIsDestory=false;

	private TextView top_title_time;  //通知栏电量和时间区域
	private TextView top_title_battery;
	/**
	 * Runs on loginThread. It posts the account and password, asks HttpResDataService.commonParse
	 * to classify the reply, and turns each result into either the token step or a regHandler
	 * message.
	 */
	Runnable loginRunnable = new Runnable() {
		@Override
		public void run() {
			//发送请求...
			Log.d(TAG, "---loginRunnable---");
			Log.d(TAG,"请求地址："+ "http://cloud.example/sport/api/login");
			String requrl = "http://cloud.example/sport/api/login";
			// The account is trimmed but the password is sent as typed, so spaces in a password
			// are kept.
			String params = "account=" + login_email.getText().toString().trim() + "&password=" + login_password.getText().toString();
			int returnCode = httpUtil.httpReq("post", requrl, params);
			String respondBody = httpUtil.httpResponseResult;
			//根据返回来的结果做出相应的处理
			HttpResDataService httpResDataService = new HttpResDataService(LoginActivity.this.getApplicationContext());
			Log.d(TAG, "login get  respondBody:" + respondBody);
			int result = httpResDataService.commonParse(returnCode, respondBody, "2");
			Log.i(TAG, "------------->>>:" + result);
			// commonParse returns 0 on success, 1 when the server sends an error code, 2 and 3 for
			// a malformed reply, and -1 to -4 for connection and protocol failures; each nonzero
			// case is passed to regHandler with the same value as what.
			switch (result) {
				case 0:
					//保存用户名   账号 密码到本地
					ConfigHelper.setSharePref(LoginActivity.this, "setting", "login_username_key", login_email.getText().toString());
					ConfigHelper.setSharePref(LoginActivity.this, "setting", "login_password_key", login_password.getText().toString());
					//开启新线程获取token
					new Thread(GetTokenRunnable).start();
					break;
				case 1:
					// Three known codes map to localized messages; any other code becomes a
					// generic text, e.g. code 1200 gives "[1200]ERROR!".
					String resultCode = httpResDataService.getResultCode();
					String msg = "";
					if ("1101".equals(resultCode)) {
						msg = getString(R.string.login_username_wrong);
					} else if ("1102".equals(resultCode)) {
						msg = getString(R.string.login_username_exist);
					} else if ("1105".equals(resultCode)) {
						msg = getString(R.string.email_exist);
					}
					if ("".equals(msg)) {
						msg = "[" + resultCode + "]" + "ERROR!";
					}
					Log.e(TAG, "msg=>>"+msg);
					regHandler.obtainMessage(1, msg).sendToTarget();
					break;
				case 2:
					regHandler.obtainMessage(2, "ERROR RESPOND INFO!").sendToTarget();
					break;
				case 3:
					regHandler.obtainMessage(3, "JSONException!").sendToTarget();
					break;
				case -1:
					regHandler.obtainMessage(-1, "SERVER IS NOT RESPOND!").sendToTarget();//服务器未响应!
					break;
				case -2:
					regHandler.obtainMessage(-2, "ClientProtocolException!").sendToTarget();
					break;
				case -3:
					regHandler.obtainMessage(-3, "ParseException!").sendToTarget();
					break;
				case -4:
					regHandler.obtainMessage(-4, "IOException!").sendToTarget();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Shared by the login button and the forgot-password link; onClick tells them apart by view
	 * id.
	 */
	class ClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_login: //完成 登录按钮
					// check shows its own dialog when validation fails, so nothing else happens on
					// a false result.
					if(check())
					{
						//在登陆前需要做比较，是不是用同一账号登录
						String OldLoginName=(String)ConfigHelper.getSharePref(LoginActivity.this, "setting", "login_username_key", 1);
						// The stored name is compared with the trimmed input; when they differ,
						// for example on the first login when nothing is stored, the cached and
						// stored sport and sleep data are all deleted so one account never sees
						// another's records.
						if(!login_email.getText().toString().trim().equals(OldLoginName))//如果是相同账号就不需要清除缓存数据
						{
							//需要删除 sportcachedata 和  sleepcachedata 缓存表的内容
							Log.d(TAG, "Must Clean  Cache Data");
							dbService.delAllSportsCacheData();
							dbService.delAllSleepCacheData();
							dbService.deleteSportsData();
							dbService.deleteSleepData();
						}
						// Cache clearing must finish before procLogin, because the login chain
						// later fills the same tables.
						procLogin();
					}
					break;
				case R.id.login_forgot_password:
					Intent intent = new Intent();
					intent.setClass(LoginActivity.this, ForgotPwdActivity.class);
					startActivity(intent);
					break;
			}
		}
	}

	/**
	 * Fetches the sport goal for the current user id with a GET, parsed by commonParse with type
	 * "6", then moves on to the remind step whatever the result.
	 */
	Runnable GetGoalRunnable = new Runnable() {
		@Override
		public void run() {
			Log.d(TAG, "--GetGoalRunable---");
			Log.d(TAG,"请求地址："+"http://cloud.example/selnorex/api/sport-info/target");
			//发送请求
			String userid=(String) ConfigHelper.getCommonSharePref(LoginActivity.this, "setting", "CURRENT_USERID_ITEM", 1);
			String requrl = "http://cloud.example/selnorex/api/sport-info/target/"+userid;
			// Built but not sent; the user id is passed in the URL path instead.
			String params = "personId=" + userid;
			int returnCode = httpUtil.httpGetReq(requrl);
			String respondBody = httpUtil.httpResponseResult;
			//根据返回来的结果做出相应的处理
			HttpResDataService httpResDataService = new HttpResDataService(LoginActivity.this.getApplicationContext());
			int result = httpResDataService.commonParse(returnCode, respondBody, "6");
			Log.i(TAG, "------------->>>:" + result);
			if (result != 0) {
				new Thread(GetRemindRunnable).start();
			} else {
				new Thread(GetRemindRunnable).start();
			}
		}
	};

	/**
	 * Makes no request and only starts the notification-switch step.
	 */
	Runnable GetSleepTimeRunnable = new Runnable() {
		@Override
		public void run() {
			new Thread(GetNotiSwRunnable).start();
		}
	};

	/**
	 * Makes no request and only starts the always-on step.
	 */
	Runnable GetInactivityRunnable = new Runnable() {
		@Override
		public void run() {
			new Thread(GetAlwaysOnRunnable).start();
		}
	};


	/**
	 * Fetches the notification switches for the user and bound watch, stores them as seven
	 * booleans, then starts the inactivity step.
	 */
	Runnable GetNotiSwRunnable = new Runnable() {
		@Override
		public void run() {
			Log.d(TAG, "--Get NotiSwRunable---");
			Log.d(TAG,"请求地址："+"http://cloud.example/sport/api/get_notify_info");
			//发送请求...
			String userid=(String) ConfigHelper.getCommonSharePref(LoginActivity.this, "setting", "CURRENT_USERID_ITEM", 1);
			String bindid=ConfigHelper.GetBind_DN(LoginActivity.this);
			String requrl = "http://cloud.example/sport/api/get_notify_info";
			String params ="userId="+userid+"&watchId="+bindid;
			Log.d(TAG, "请求Params："+params);
			int returnCode = httpUtil.httpReq("POST", requrl, params);
			String respondBody = httpUtil.httpResponseResult;
			//根据返回来的结果做出相应的处理
			HttpResDataService httpResDataService = new HttpResDataService(LoginActivity.this);
			try {
				int result = httpResDataService.commonParse(returnCode, respondBody, "200");
				Log.i(TAG, "------------->>>:" + result);
				// On any failed request every switch is turned off, so stale values from another
				// account are not kept.
				if (result != 0) {
					//默认应该是关闭
					ConfigHelper.setSharePref(LoginActivity.this, "setting", "NOTI_CALLSW_ITEM_KEY",false);
					ConfigHelper.setSharePref(LoginActivity.this, "setting", "NOTI_MISCALLSW_ITEM_KEY",false);
					ConfigHelper.setSharePref(LoginActivity.this, "setting", "NOTI_SMSSW_ITEM_KEY",false);
					ConfigHelper.setSharePref(LoginActivity.this, "setting", "NOTI_EMAILSW_ITEM_KEY",false);
					ConfigHelper.setSharePref(LoginActivity.this, "setting", "NOTI_SOCSW_ITEM_KEY",false);
					ConfigHelper.setSharePref(LoginActivity.this, "setting", "NOTI_CALSW_ITEM_KEY",false);
					ConfigHelper.setSharePref(LoginActivity.this, "setting", "NOTI_ANTILOST_SW_ITEM_KEY",false);
				} else {
					Log.d(TAG,"sleeptime  "+respondBody);
					parseNotiSwData(respondBody);
				}
			} catch (Exception e) {
			}
			// Runs after both success and failure, so a notification fetch error never stops the
			// login chain.
			new Thread(GetInactivityRunnable).start();
		}

		// Reads data.status as a seven-character string of flags, one per switch in a fixed order:
		// call, missed call, SMS, email, social, calendar, anti-lost. Any character other than '0'
		// means on; for example "1010000" turns on call and SMS only.
		private void parseNotiSwData(String respondBody){
			try {
				// If any of the three keys is missing from the text, nothing is written and the
				// previous switch values stay.
				if(respondBody.indexOf("\"result\"")!=-1&&respondBody.indexOf("\"message\"")!=-1&&respondBody.indexOf("\"data\"")!=-1){
					JSONObject mJSONObject=new JSONObject(respondBody);
					if("0".equals(mJSONObject.getString("result")))//0表示有数据
					{
						//对数据进行解析
						JSONObject mSportGoalObject=mJSONObject.getJSONObject("data");
						if(mSportGoalObject!=null&&!"".equals(mSportGoalObject)){
							String bit7status=mSportGoalObject.getString("status");
							// A status of any other length is not parsed and all seven switches
							// are set off instead.
							if(bit7status!=null&&bit7status.length()==7){
								char statusflg= bit7status.charAt(0);
								if('0'==statusflg){
									ConfigHelper.setSharePref(LoginActivity.this, "setting", "NOTI_CALLSW_ITEM_KEY",false);
								}
								else{
									ConfigHelper.setSharePref(LoginActivity.this, "setting", "NOTI_CALLSW_ITEM_KEY",true);
								}
								statusflg= bit7status.charAt(1);
								if('0'==statusflg){
									ConfigHelper.setSharePref(LoginActivity.this, "setting", "NOTI_MISCALLSW_ITEM_KEY",false);
								}
								else{
									ConfigHelper.setSharePref(LoginActivity.this, "setting", "NOTI_MISCALLSW_ITEM_KEY",true);
								}
								statusflg= bit7status.charAt(2);
								if('0'==statusflg){
									ConfigHelper.setSharePref(LoginActivity.this, "setting", "NOTI_SMSSW_ITEM_KEY",false);
								}
								else{
									ConfigHelper.setSharePref(LoginActivity.this, "setting", "NOTI_SMSSW_ITEM_KEY",true);
								}
								statusflg= bit7status.charAt(3);
								if('0'==statusflg){
									ConfigHelper.setSharePref(LoginActivity.this, "setting", "NOTI_EMAILSW_ITEM_KEY",false);
								}
								else{
									ConfigHelper.setSharePref(LoginActivity.this, "setting", "NOTI_EMAILSW_ITEM_KEY",true);
								}
								statusflg= bit7status.charAt(4);
								if('0'==statusflg){
									ConfigHelper.setSharePref(LoginActivity.this, "setting", "NOTI_SOCSW_ITEM_KEY",false);
								}
								else{
									ConfigHelper.setSharePref(LoginActivity.this, "setting", "NOTI_SOCSW_ITEM_KEY",true);
								}
								statusflg= bit7status.charAt(5);
								if('0'==statusflg){
									ConfigHelper.setSharePref(LoginActivity.this, "setting", "NOTI_CALSW_ITEM_KEY",false);
								}
								else{
									ConfigHelper.setSharePref(LoginActivity.this, "setting", "NOTI_CALSW_ITEM_KEY",true);
								}
								statusflg= bit7status.charAt(6);
								if('0'==statusflg){
									ConfigHelper.setSharePref(LoginActivity.this, "setting", "NOTI_ANTILOST_SW_ITEM_KEY",false);
								}
								else{
									ConfigHelper.setSharePref(LoginActivity.this, "setting", "NOTI_ANTILOST_SW_ITEM_KEY",true);
								}
							}
							else
							{
								ConfigHelper.setSharePref(LoginActivity.this, "setting", "NOTI_CALLSW_ITEM_KEY",false);
								ConfigHelper.setSharePref(LoginActivity.this, "setting", "NOTI_MISCALLSW_ITEM_KEY",false);
								ConfigHelper.setSharePref(LoginActivity.this, "setting", "NOTI_SMSSW_ITEM_KEY",false);
								ConfigHelper.setSharePref(LoginActivity.this, "setting", "NOTI_EMAILSW_ITEM_KEY",false);
								ConfigHelper.setSharePref(LoginActivity.this, "setting", "NOTI_SOCSW_ITEM_KEY",false);
								ConfigHelper.setSharePref(LoginActivity.this, "setting", "NOTI_CALSW_ITEM_KEY",false);
								ConfigHelper.setSharePref(LoginActivity.this, "setting", "NOTI_ANTILOST_SW_ITEM_KEY",false);
							}
						}
					}
					else//没有数据默认设置为false
					{
						// A nonzero result means the server holds no switches, so all seven
						// default to off.
						ConfigHelper.setSharePref(LoginActivity.this, "setting", "NOTI_CALLSW_ITEM_KEY",false);
						ConfigHelper.setSharePref(LoginActivity.this, "setting", "NOTI_MISCALLSW_ITEM_KEY",false);
						ConfigHelper.setSharePref(LoginActivity.this, "setting", "NOTI_SMSSW_ITEM_KEY",false);
						ConfigHelper.setSharePref(LoginActivity.this, "setting", "NOTI_EMAILSW_ITEM_KEY",false);
						ConfigHelper.setSharePref(LoginActivity.this, "setting", "NOTI_SOCSW_ITEM_KEY",false);
						ConfigHelper.setSharePref(LoginActivity.this, "setting", "NOTI_CALSW_ITEM_KEY",false);
						ConfigHelper.setSharePref(LoginActivity.this, "setting", "NOTI_ANTILOST_SW_ITEM_KEY",false);
					}
				}
			} catch (Exception e) {
				//默认应该是关闭
				ConfigHelper.setSharePref(LoginActivity.this, "setting", "NOTI_CALLSW_ITEM_KEY",false);
				// A JSON error or a missing field also leaves all seven switches off.
				ConfigHelper.setSharePref(LoginActivity.this, "setting", "NOTI_MISCALLSW_ITEM_KEY",false);
				ConfigHelper.setSharePref(LoginActivity.this, "setting", "NOTI_SMSSW_ITEM_KEY",false);
				ConfigHelper.setSharePref(LoginActivity.this, "setting", "NOTI_EMAILSW_ITEM_KEY",false);
				ConfigHelper.setSharePref(LoginActivity.this, "setting", "NOTI_SOCSW_ITEM_KEY",false);
				ConfigHelper.setSharePref(LoginActivity.this, "setting", "NOTI_CALSW_ITEM_KEY",false);
				ConfigHelper.setSharePref(LoginActivity.this, "setting", "NOTI_ANTILOST_SW_ITEM_KEY",false);
			}
		}
	};

	/**
	 * Last step of the settings chain; it makes no request and posts start2MainActivity to
	 * regHandler so that the screen change runs on the main thread.
	 */
	Runnable GetFirmWareVerRunnable = new Runnable() {
		@Override
		public void run() {
			Log.d(TAG, "-- GetFirmWareVerRunnable ---");
			regHandler.post(new Runnable() {
				@Override
				public void run() {
					start2MainActivity();

				}
			});
		}
	};

	/**
	 * 获取token
	 */
	Runnable GetTokenRunnable = new Runnable() {
		// Requests a token for the stored user id, sending the stored current password as the
		// apply code. A nonzero result goes straight to regHandler's success case, skipping the
		// goal, remind and firmware steps; a zero result continues with the goal step.
		@Override
		public void run() {
			Log.d(TAG, "--GetTokenRunable---");
			String userid=(String) ConfigHelper.getCommonSharePref(LoginActivity.this, "setting", "CURRENT_USERID_ITEM", 1);
			// Read from "current_password_item_key", not from the login_password_key saved by
			// loginRunnable.
			String password = (String) ConfigHelper.getSharePref(LoginActivity.this, "setting", "current_password_item_key", 1);
			String requrl = "http://cloud.example/selnorex/api/token/" + userid;
			String params = "appId="+"YOUR_APP_ID"+"&applyCode=" + password;
			Log.d(TAG,"请求地址："+requrl);
			int returnCode = httpUtil.httpReq("POST", requrl, params);
			String respondBody = httpUtil.httpResponseResult;
			HttpResDataService httpResDataService = new HttpResDataService(LoginActivity.this.getApplicationContext());
			int result = httpResDataService.commonParse(returnCode, respondBody ,"8");
			Log.i(TAG, "------------->>>:" + result);
			if (result != 0) {
				regHandler.obtainMessage(0, "LOGIN SUCCESS!").sendToTarget();
			} else {
				new Thread(GetGoalRunnable).start();
			}
		}
	};

	/**
	 * Fetches the always-on sync switch for the user and bound watch using PublicData.appContext2
	 * as the context, then starts the final step whatever the result.
	 */
	Runnable GetAlwaysOnRunnable = new Runnable() {
		@Override
		public void run() {
			Log.d(TAG, "--GetAlwaysOnRunnable---");
			String userid=(String) ConfigHelper.getCommonSharePref(PublicData.appContext2, "setting", "CURRENT_USERID_ITEM", 1);
			String bindid=ConfigHelper.GetBind_DN(PublicData.appContext2);
			String requrl = "http://cloud.example/sport/api/get_sync_switch";
			Log.d(TAG,"请求地址："+requrl);
			String params ="userId="+userid+"&watchId="+bindid;
			Log.d(TAG, "请求Params："+params);
			int returnCode = httpUtil.httpReq("post", requrl, params);
			String respondBody = httpUtil.httpResponseResult;
			//根据返回来的结果做出相应的处理
			HttpResDataService httpResDataService = new HttpResDataService(LoginActivity.this.getApplicationContext());
			int result = httpResDataService.commonParse(returnCode, respondBody, "200");
			Log.i(TAG, "------------->>>:" + result);
			// This message is obtained but never sent.
			Message msg;
			msg = Message.obtain();
			if (result != 0) {
				// A failed request turns the switch off; a successful one defers to
				// parseSyncONSwData.
				ConfigHelper.setSharePref(PublicData.appContext2, "setting", "ALWAYS_ON_KEY",false);
			} else {
				parseSyncONSwData(respondBody);
			}
			new Thread(GetFirmWareVerRunnable).start();
		}
	};
	/**
	 * Receives results from cloudDataService. On what 0 it parses and stores one history window,
	 * then either schedules the next, older window or closes the activity; any other what
	 * schedules a retry of the same window.
	 */
	Handler getDataHandler= new Handler() {
		@Override
		public void handleMessage(Message msg) {
			//这里从不同的任务接收数据...
			if(msg.what==0){
				IsGetDataSuccss=true;
				Log.d(TAG, "get data success\nresult data :"+cloudDataService.respondBody);
				respondBody=cloudDataService.respondBody;
				// parseData also sets serverCurDate, which is stored with the sync range just
				// below.
				parseData(respondBody);
				// The range is only stored once updateLocalData has set both ends; at the first
				// callback they may still be 0.
				if(SynDate_End>0&&SynDate_Begin>0){
					Log.d(TAG, "appcontext"+PublicData.appContext2+SynDate_Begin+","+SynDate_End+","+serverCurDate);
					CommonUtil.setSynSportDateToLocal(PublicData.appContext2, SynDate_Begin, SynDate_End, serverCurDate);
					Log.d(TAG, "appcontext2"+PublicData.appContext2);
				}
				// Marks the current month as loaded and broadcasts the finished download so other
				// screens can refresh.
				TabSportsNewActivity.getCurMothDataOK=true;
				broadcastUpdate("cn.selnorex_l28t_augustfit.pedometer.service.DOWNLOAD_SPORTDATA_OK");
				long beginDate=0;
				try {
					// If the stored begin date cannot be read as a Long it is treated as 0, which
					// makes the gap below large and ends the download loop.
					beginDate = (Long)ConfigHelper.getSharePref(PublicData.appContext2, "setting", "BEGIN_SYNSPORTDATE", 3);
				} catch (Exception e) {
					beginDate=0;
				}
				// Local time in seconds, converted to a day number so it can be compared with the
				// stored begin day.
				long currentUTC=(System.currentTimeMillis()+offset)/1000;
				long currentdate=TimesrUtils.getUnixDate(currentUTC);
				boolean IsNeedLatestMonthData=false;
				// More history is fetched only while the stored begin day is within 93 days of
				// today; for example today 20000 and begin 19950 give 50, so another window ending
				// at day 19950 is requested.
				if(currentdate-beginDate<93)
				{
					IsNeedLatestMonthData=true;
					LastStartDate=beginDate;
				}
				if(IsNeedLatestMonthData)
				{
					// The next window is requested after 10 seconds with message tips off;
					// updateLocalData uses LastStartDate as its end day.
					getDataHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							cloudDataService.isShowMsgTip=false;
							updateLocalData();
						}
					}, 10000);
				}
				else
				{
					// With no more history to fetch, the activity closes after 2 seconds.
					getDataHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							LoginActivity.this.finish();
						}
					}, 2000);
				}
			}
			else{
				// A failed fetch is retried after 5 seconds unless a success arrived in the
				// meantime.
				getDataHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(!IsGetDataSuccss){
							updateLocalData();
						}
					}
				}, 5000);
			}
		}
	};
	/**
	 * Runs on the main thread. Negative codes and 1 to 3 show an error dialog and dismiss the
	 * progress dialog; 0 finishes login and starts the settings chain; GET_NEW_FW compares
	 * firmware versions and then sends 0.
	 */
	private Handler regHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case -4:
					Log.d(TAG,(String) msg.obj);
					showCommonDialog(getResources().getString(R.string.NetWorkError));
					if (loginProgressDialog != null) {
						loginProgressDialog.dismiss();
					}
					break;
				case -3:
					Log.d(TAG,(String) msg.obj);
					showCommonDialog("ParseException");
					if (loginProgressDialog != null) {
						loginProgressDialog.dismiss();
					}
					break;
				case -2:
					Log.d(TAG,(String) msg.obj);
					showCommonDialog("ClientProtocolException");
					if (loginProgressDialog != null) {
						loginProgressDialog.dismiss();
					}
					break;
				case -1://连接服务器失败!
					Log.d(TAG,(String) msg.obj);
					showCommonDialog(getResources().getString(R.string.server_not_respond));
					if (loginProgressDialog != null) {
						loginProgressDialog.dismiss();
					}
					break;
				//返回了错误码时触发
				case 1:
					Log.d(TAG,(String) msg.obj);
					showCommonDialog((String) msg.obj);
					if (loginProgressDialog != null) {
						loginProgressDialog.dismiss();
					}
					break;
				case 2:
					Log.d(TAG,(String) msg.obj);
					showCommonDialog((String) msg.obj);
					if (loginProgressDialog != null) {
						loginProgressDialog.dismiss();
					}
					break;
				// Also sent by procLogin when there is no network before any request is made.
				case 3://判断没有网络连接
					Log.d(TAG,(String) msg.obj);
					showCommonDialog(getResources().getString(R.string.not_network));
					if (loginProgressDialog != null) {
						loginProgressDialog.dismiss();
					}
					break;
				// Marks the session as not logged out, so later starts of this screen log in
				// automatically.
				case 0:
					Log.d(TAG,(String) msg.obj);
					//登录成功之后 将 SharedPreferences 里面的 logout_key 键值设定为0 表示不是在退出的情况下
					ConfigHelper.setSharePref(LoginActivity.this, "setting", "logout_key", 0);
					// Copies the goal values held in PublicData into the target preference keys.
					PublicData.InitDragListData(getApplicationContext());
					ConfigHelper.setSharePref(LoginActivity.this, "setting", "total_target_steps_key", PublicData.cloud_goal_step);
					ConfigHelper.setSharePref(LoginActivity.this, "setting", "total_target_distance_key", PublicData.cloud_goal_dis);
					ConfigHelper.setSharePref(LoginActivity.this, "setting", "total_target_calories_key", PublicData.cloud_goal_cal);
					ConfigHelper.setSharePref(LoginActivity.this, "setting", "total_target_active_minutes_key", PublicData.cloud_goal_activity);
					ConfigHelper.setSharePref(LoginActivity.this, "setting", "total_target_sleep_key", PublicData.cloud_goal_sleep);
					// Starts the notification, inactivity, always-on and final steps in sequence
					// from here.
					new Thread(GetNotiSwRunnable).start();
					break;
				case CLOUD_GET_FAIL:
					break;
				// Reached from CheckNewFirmWare after the remind step. It always sends code 0 at
				// the end, so login continues whether or not a version was compared.
				case GET_NEW_FW:
					Log.i(TAG, "GET NEW FW.....................");
					// When serverFWVer has no dot, as with the initial empty string, split gives
					// one element and the comparison is skipped.
					String[] fw = serverFWVer.split("\\.");
					if (fw != null && fw.length > 1) {
						int major = Integer.parseInt(fw[0].trim());
						int minor = Integer.parseInt(fw[1].trim());
						//根据 major 和 minor 那个大决定是否要提示更新
						int lastmajor = 0;
						int lastminor = 0;
						try {
							lastmajor = (Integer) ConfigHelper.getSharePref(LoginActivity.this, "setting", "SERVER_FW_MAJOR_VER", 2);
							lastminor = (Integer) ConfigHelper.getSharePref(LoginActivity.this, "setting", "SERVER_FW_MINOR_VER", 2);
						} catch (Exception e) {
							lastmajor = 0;
						}

						// The server version counts as newer when its major is higher, or its
						// minor is higher and its major is not lower; stored 1.5 against server
						// 1.6 sets the flag, stored 2.0 against 1.9 does not.
						if (lastmajor < major || (lastminor < minor && lastmajor <= major)) {
							//ISSHOW_SERVER_FW_UPDATE 如果是 1的话 设备连接上后需要显示FW更新
							ConfigHelper.setSharePref(LoginActivity.this, "setting", "ISSHOW_SERVER_FW_UPDATE", 1);
						}
						// The server version is stored even when it is not newer, so the next
						// comparison is against it.
						ConfigHelper.setSharePref(LoginActivity.this, "setting", "SERVER_FW_MAJOR_VER", major);
						ConfigHelper.setSharePref(LoginActivity.this, "setting", "SERVER_FW_MINOR_VER", minor);
					}
					regHandler.obtainMessage(0, "LOGIN SUCCESS!").sendToTarget();
					break;
			}

			super.handleMessage(msg);
		}
	};
	/**
	 * Fetches remind settings for the user and bound watch, parsed by commonParse with type "10",
	 * then starts the firmware check whatever the result.
	 */
	Runnable GetRemindRunnable= new Runnable() {
		@Override
		public void run() {
			Log.d(TAG, "--GetRemindRunable---");
			Log.d(TAG,"请求地址："+"http://cloud.example/sport/api/get_remind_info");
			//发送请求...
			String userid=(String) ConfigHelper.getCommonSharePref(LoginActivity.this, "setting", "CURRENT_USERID_ITEM", 1);
			String bindid=ConfigHelper.GetBind_DN(LoginActivity.this);
			String requrl = "http://cloud.example/sport/api/get_remind_info";
			String params ="userId="+userid+"&watchId="+bindid;
			Log.d(TAG,"请求地址："+"http://cloud.example/sport/api/get_remind_info"+"params"+params);
			int returnCode = httpUtil.httpReq("post", requrl, params);
			String respondBody = httpUtil.httpResponseResult;
			//根据返回来的结果做出相应的处理
			HttpResDataService httpResDataService = new HttpResDataService(LoginActivity.this);
			int result = httpResDataService.commonParse(returnCode, respondBody, "10");
			Log.i(TAG, "------------->>>:" + result);
			new Thread(CheckNewFirmWare).start();
		}
	};
	/**
	 * Fills the custom status bar: battery percent and the current time, refreshed on each battery
	 * change broadcast while the activity is resumed.
	 */
	private BroadcastReceiver mBatteryInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
				// Missing extras give level 0 and scale 100.
				int level = intent.getIntExtra("level", 0);
				int scale = intent.getIntExtra("scale", 100);
				// Scales the raw level to a percentage; for example level 45 on a scale of 50
				// gives 90.
				level = level * 100 / scale;
				Log.d(TAG, "===电量：" + level + "%");
				top_title_battery.setText(""+level+"%");//这里表示剩余的电量
				String currenttime=new SimpleDateFormat("HH:mm").format(new java.util.Date());//返回当前系统时间
				top_title_time.setText(currenttime);
			}
		}
	};
	/**
	 * Makes no request; it only sends GET_NEW_FW so the version check runs on the main thread.
	 */
	Runnable CheckNewFirmWare = new Runnable() {
		@Override
		public void run() {
			Log.d(TAG, "---CheckNewFireWare---");
			regHandler.obtainMessage(GET_NEW_FW, "GET_NEW_FW!").sendToTarget();
		}
	};
	/**
	 * Sets up language and global context, registers the activity in AppManager's stack, stops the
	 * push message service, builds the views and creates the cloud data service.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//检测一下当前的语言环境
		PublicData.setCurrentLang(this);
		CommonUtil.updateGobalcontext(this);
		CommonUtil.refreshCacheRegion(this);//刷新当前的同步数据区域
		// The contains check keeps the activity from being added twice to the shared stack.
		if (!AppManager.activityStack.contains(this))
			AppManager.activityStack.add(this);
		stopService(new Intent(this, MyPushMsgService.class));
		setContentView(R.layout.login_view);
		dbService = new DBService(this);
		// Must run before initView, because initView may start an automatic login that uses
		// httpUtil.
		httpUtil = new HttpUtil(this);
		mUiHelper = new UIHelper(this);
		initView();
		setListeners();
		cloudDataService=new CloudDataService(this, getDataHandler);
		mSportDataCacheList = new ArrayList<SportDataCache>();
		TimeZone tz=TimeZone.getDefault();
		// getRawOffset ignores daylight saving, so offset is the zone's standard offset only.
		offset=tz.getRawOffset();
	}
	@Override
	protected void onDestroy() {
		// Set before removal from the stack so showCommonDialog stops opening dialogs from late
		// handler messages.
		mActivityIsDestory=true;
		if (AppManager.activityStack.contains(this))
			AppManager.activityStack.remove(this);
		super.onDestroy();
	}

	//数据同步完成后发送广播
	private void broadcastUpdate(final String action) {
		// Sent as an implicit broadcast with only an action and no extras.
		final Intent intent = new Intent(action);
		sendBroadcast(intent);
	}
	/**
	 * Counts unread missed calls in the call log, newest first, and logs the number, type and time
	 * of each; it returns 0 when the query gives no cursor.
	 */
	private int readMissCall() {
		ContentResolver cr = getContentResolver();
		Cursor cursor = cr.query(
				CallLog.Calls.CONTENT_URI,
				new String[]{CallLog.Calls.NUMBER, CallLog.Calls.TYPE,
						CallLog.Calls.DATE}, " type=? and new=?",
				new String[]{CallLog.Calls.MISSED_TYPE + "", "1"}, "date desc");
		int count = 0;
		if (cursor != null) {
			count = cursor.getCount();
			Log.d(TAG, "<<==cursor count is " + count);
			final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			while (cursor.moveToNext()) {
				String number = cursor.getString(cursor
						.getColumnIndex(CallLog.Calls.NUMBER));// 来电号码
				String name = cursor.getString(cursor
						.getColumnIndex(CallLog.Calls.TYPE));// 来电类型
				String date = cursor.getString(cursor
						.getColumnIndex(CallLog.Calls.DATE));// 来电时间
				// The call log stores the date as milliseconds since the epoch, read here as a
				// string and converted.
				Date d = new Date(Long.valueOf(date).longValue());
				Log.d(TAG, "<<<==miss call number=" + number + "/type=" + name
						+ "/date=" + df.format(d));
			}
			cursor.close();
		}
		return count;
	}
	/**
	 * Binds the views, refills the saved account and password, and starts an automatic login when
	 * both are present and the user did not arrive by logging out.
	 */
	private void initView() {
		TextView title = (TextView) this.findViewById(org.litepal.R.id.title);
		title.setText(this.getString(R.string.btn_login));
		btn_login = (Button) findViewById(R.id.btn_login);
		mll_logininfo = (LinearLayout) findViewById(R.id.ll_logininfo);
		login_email = (EditText) findViewById(R.id.login_email);
		login_password = (EditText) findViewById(R.id.login_password);
		login_forgot_password = (TextView) findViewById(R.id.login_forgot_password);
		top_title_time=(TextView) findViewById(R.id.top_title_time);
		top_title_battery=(TextView) findViewById(R.id.top_title_battery);
		String username = (String) ConfigHelper.getSharePref(LoginActivity.this, "setting", "login_username_key", 1);
		String pwd = (String) ConfigHelper.getSharePref(LoginActivity.this, "setting", "login_password_key", 1);
		// Set to 1 by the logout path and back to 0 by regHandler's success case.
		int fromLogout = (Integer) ConfigHelper.getSharePref(LoginActivity.this, "setting", "logout_key", 2);//如果是从 logout操作中 跳转过来的 这个值为1
		if (!"".equals(username) && !"".equals(pwd)) {
			login_email.setText(username);
			login_password.setText(pwd);
			//不是退出跳转过来时自动登录
			if (fromLogout != 1) {
				// Auto-login skips the account comparison in ClickListener, because the fields
				// hold the saved account and no cache is cleared.
				procLogin();
			}
			Log.d(TAG, "Not Need Del Cache Data");
		}

		initViewSize();
	}
	/**
	 * 动态设置界面尺寸
	 */
	public void initViewSize() {
		// Sizes are given in design units and scaled by UIHelper to the screen; both inputs and
		// the button share the same width.
		login_email.getLayoutParams().height = mUiHelper.computeHeightScale(50);
		login_email.getLayoutParams().width = mUiHelper.computeWidthScale(570);
		login_password.getLayoutParams().height = mUiHelper.computeHeightScale(50);
		login_password.getLayoutParams().width = mUiHelper.computeWidthScale(570);
		btn_login.getLayoutParams().height = mUiHelper.computeHeightScale(60);
		btn_login.getLayoutParams().width = mUiHelper.computeWidthScale(570);
	}
	/**
	 * One listener instance per view; both share the same onClick logic.
	 */
	public void setListeners() {
		btn_login.setOnClickListener(new ClickListener());
		login_forgot_password.setOnClickListener(new ClickListener());
	}
	/**
	 * Back arrow handler; passes noautologin=1 so the welcome screen does not log in again by
	 * itself.
	 */
	public void btn_return_clicked(View v) {
		Intent intent = new Intent(LoginActivity.this, WelcomeActivity.class);
		intent.putExtra("noautologin", 1);
		this.startActivity(intent);
		finish();
	}

	/**
	 * The back key returns to the welcome screen without auto-login, as the back arrow does.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, WelcomeActivity.class);
			intent.putExtra("noautologin", 1);
			this.startActivity(intent);
			finish();
		}
		// The super call still runs after finish, so default back handling is not suppressed.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Checks in order: email not empty, email format on the trimmed text, password not empty, and
	 * shows the message for the first rule that fails.
	 */
	private boolean check() {//可以只处理 email 情况
		if ("".equals(login_email.getText().toString())) {
			showCommonDialog(getString(R.string.reg_email_null));
			return false;
		} else if (!CommonUtil.emailFormat(login_email.getText().toString().trim())) {
			showCommonDialog(getString(R.string.reg_email_wrong));
			return false;
		} else if ("".equals(login_password.getText().toString())) {
			showCommonDialog(getString(R.string.reg_password_null));
			return false;
		}
		return true;
	}


	/**
	 * Pairs with the registration in onResume, so battery updates only arrive while the activity
	 * is visible.
	 */
	@Override
	protected void onPause() {
		unregisterReceiver(mBatteryInfoReceiver);
		super.onPause();
	}


	@Override
	protected void onResume() {
		registerReceiver(mBatteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		super.onResume();

	}

	/**
	 * Starts loginRunnable on a new thread with a progress dialog when the network is up;
	 * otherwise sends code 3 so regHandler shows the no-network dialog.
	 */
	public void procLogin() {
		//子线程中回调实现页面跳转
		if (httpUtil.isNetworkConnected()) {
			loginProgressDialog = DialogUtil.logining(LoginActivity.this);
			loginProgressDialog.show();
			loginThread = new Thread(loginRunnable);
			loginThread.start();
		} else {
			Message message = regHandler.obtainMessage(3, "Not NetworkConnected!");
			regHandler.sendMessage(message);
		}

	}

	/**
	 * Reads the inactivity reminder: switch, interval, weekday string and start and end times
	 * converted to minutes after midnight, e.g. "09:30" becomes 570.
	 */
	private void parseInactivityData(String respondBody)//统一的解析函数
	{
		try {
			// If any of the three keys is missing, nothing is written and earlier values remain.
			if (respondBody.indexOf("\"result\"") != -1 && respondBody.indexOf("\"message\"") != -1 && respondBody.indexOf("\"data\"") != -1) {
				JSONObject mJSONObject = new JSONObject(respondBody);
				if ("0".equals(mJSONObject.getString("result")))//0表示有数据
				{
					//对数据进行解析
					JSONObject mSportGoalObject = mJSONObject.getJSONObject("data");
					if (mSportGoalObject != null && !"".equals(mSportGoalObject)) {
						int status = mSportGoalObject.getInt("status");
						int interval = mSportGoalObject.getInt("interval");
						String starttime = mSportGoalObject.getString("startTime");
						String endtime = mSportGoalObject.getString("endTime");
						String activeDay = mSportGoalObject.getString("repeat");//运动日期
						ConfigHelper.setSharePref(LoginActivity.this, "setting", "INACTIVITY_SW_KEY", (status == 1) ? true : false);
						ConfigHelper.setSharePref(LoginActivity.this, "setting", "INACTIVITY_INTERVAL_KEY", interval);
						ConfigHelper.setSharePref(LoginActivity.this, "setting", "INACTIVITY_WEEKS_KEY", activeDay);
						String[] time = starttime.split(":");
						if (time != null && time.length > 1) {
							// A time without a colon leaves the stored start unchanged; a
							// non-numeric part throws and falls into the defaults below.
							int startm = Integer.parseInt(time[0]) * 60 + Integer.parseInt(time[1]);
							ConfigHelper.setSharePref(LoginActivity.this, "setting", "INACTIVITY_START_KEY", startm);//转换成分钟 使用
						}
						time = endtime.split(":");
						if (time != null && time.length > 1) {
							int startm = Integer.parseInt(time[0]) * 60 + Integer.parseInt(time[1]);
							ConfigHelper.setSharePref(LoginActivity.this, "setting", "INACTIVITY_END_KEY", startm);//转换成分钟 使用
						}
					}
				} else//没有数据设置默认值
				{
					// Defaults when the server has no data: off, 30 interval, 600 to 1200 minutes
					// (10:00 to 20:00), no weekdays.
					ConfigHelper.setSharePref(LoginActivity.this, "setting", "INACTIVITY_SW_KEY", false);//默认关闭
					ConfigHelper.setSharePref(LoginActivity.this, "setting", "INACTIVITY_INTERVAL_KEY", 30);
					ConfigHelper.setSharePref(LoginActivity.this, "setting", "INACTIVITY_START_KEY", 600);//默认10:00 转换成分钟 使用
					ConfigHelper.setSharePref(LoginActivity.this, "setting", "INACTIVITY_END_KEY", 1200);//默认20:00 转换成分钟 使用
					ConfigHelper.setSharePref(LoginActivity.this, "setting", "INACTIVITY_WEEKS_KEY", "0000000");//默认为0 (0000000)
				}
			}
		} catch (Exception e) {
			//默认应该是关闭
			ConfigHelper.setSharePref(LoginActivity.this, "setting", "INACTIVITY_SW_KEY", false);//默认关闭
			ConfigHelper.setSharePref(LoginActivity.this, "setting", "INACTIVITY_INTERVAL_KEY", 30);
			ConfigHelper.setSharePref(LoginActivity.this, "setting", "INACTIVITY_START_KEY", 600);//默认10:00 转换成分钟 使用
			ConfigHelper.setSharePref(LoginActivity.this, "setting", "INACTIVITY_END_KEY", 1200);//默认20:00 转换成分钟 使用
			ConfigHelper.setSharePref(LoginActivity.this, "setting", "INACTIVITY_WEEKS_KEY", "0000000");//默认为0 (0000000)
		}
	}

	/**
	 * Opens the main screen when a bind id is stored, otherwise the device setup screen, and
	 * closes this activity either way.
	 */
	public void start2MainActivity() {
		//需要判断 设备是否已经绑定过
		if (loginProgressDialog != null) {
			loginProgressDialog.dismiss();
		}
		Intent mIntent = new Intent();
		String bindId = (String) ConfigHelper.getSharePref(this,
				"setting", "CURRENT_BIND_ID_ITEM", 1);
		// A stored bind id counts only when it is exactly 20 characters long; a null or shorter
		// value leads to setup.
		if (bindId != null && bindId.length() == 20) {//已经绑定了
			Log.d(TAG, "login 11111");
			mIntent.setClass(LoginActivity.this, MainActivity.class);
			this.startActivity(mIntent);
			this.finish();
		} else {
			mIntent.setClass(LoginActivity.this, SetUpDeviceActivity.class);
			// These two flags are set only on the setup path, before SetUpDeviceActivity starts.
			PublicData.Is2ActivityIndex = 1;
			TabSportsNewActivity.firstEnter = false;
			this.startActivity(mIntent);
			this.finish();
		}
	}

	/**
	 * Sets ALWAYS_ON_KEY to true only when data.status is the string "1". A nonzero result or a
	 * missing key writes nothing, while a JSON error sets it false.
	 */
	private void parseSyncONSwData(String respondBody)//统一的解析函数
	{
		if (respondBody.indexOf("\"result\"") != -1 && respondBody.indexOf("\"message\"") != -1 && respondBody.indexOf("\"data\"") != -1) {
			try {
				JSONObject mJSONObject = new JSONObject(respondBody);
				if ("0".equals(mJSONObject.getString("result")))//0表示有数据
				{
					//对数据进行解析
					JSONObject mSportGoalObject = mJSONObject.getJSONObject("data");
					if (mSportGoalObject != null && !"".equals(mSportGoalObject)) {
						String status = mSportGoalObject.getString("status");
						ConfigHelper.setSharePref(PublicData.appContext2, "setting", "ALWAYS_ON_KEY", status.equals("1") ? true : false);
					}
				}
			} catch (Exception e) {
				ConfigHelper.setSharePref(PublicData.appContext2, "setting", "ALWAYS_ON_KEY", false);
			}
		}
	}

	/**
	 * Turns one cloud reply into hourly SportDataCache rows and writes them to the local cache for
	 * the current SynDate range. Each item's "hours" field is ten characters: an eight-digit date
	 * and a two-digit hour.
	 */
	private void parseData(String respondBody)//统一的解析函数
	{
		try {
			SportDataCache mSportDataCache = null;
			if (respondBody.indexOf("\"result\"") != -1 && respondBody.indexOf("\"message\"") != -1 && respondBody.indexOf("\"data\"") != -1) {
				JSONObject mJSONObject = new JSONObject(respondBody);
				String result = mJSONObject.getString("result");
				SimpleDateFormat myFmt = new SimpleDateFormat("yyyyMMdd");
				// Dates are parsed in GMT so the day start does not move with the device zone.
				myFmt.setTimeZone(TimeZone.getTimeZone("GMT"));
				// Cleared on every call, so only the latest window is written to the database.
				mSportDataCacheList.clear();//每次都会清空
				if ("0".equals(result)) {
					JSONArray mJsonArray = mJSONObject.getJSONArray("data");
					Log.d(TAG, ">>jsonArray Length:" + mJsonArray.length());
					try {
						serverCurDate = mJSONObject.getLong("servertime");//服务器返回的时间
						serverCurDate = TimesrUtils.getUnixDate(serverCurDate);
					} catch (Exception e) {
						// A missing or unreadable servertime is marked as -1 rather than stopping
						// the parse.
						serverCurDate = -1;
					}
					Log.d(TAG, "serverTime is " + serverCurDate);
					if (mJsonArray != null && !"".equals(mJsonArray) && mJsonArray.length() > 0) {
						for (int i = 0; i < mJsonArray.length(); i++) {
							JSONObject mHourItemJsonObject = mJsonArray.getJSONObject(i);
							int stepitem = mHourItemJsonObject.getInt("steps");
							int calitem = mHourItemJsonObject.getInt("cal");
							float disitem = (float) mHourItemJsonObject.getDouble("dist");
							String houritem = mHourItemJsonObject.getString("hours");
							// Items whose hours field is not ten characters are skipped; the rest
							// are split into date and hour, e.g. a value ending in "07" gives hour
							// 7.
							if (houritem.length() == 10) {
								int hour = 0;
								String hourstr = houritem.substring(8);
								String dateStrV = houritem.substring(0, 8);
								Log.d(TAG, "date :" + dateStrV + "  >>>hours:" + hourstr);
								try {
									Date date = myFmt.parse(dateStrV);
									// Seconds at midnight of that day, then converted to the day
									// number stored in the cache row.
									long timereg = date.getTime() / 1000;//该日期0:00的秒数
									timereg = TimesrUtils.getUnixDate(timereg);
									hour = Integer.parseInt(hourstr);
									mSportDataCache = new SportDataCache(timereg, hour, stepitem, calitem, disitem);
									Log.d(TAG, "new cache data : " + mSportDataCache);
									mSportDataCacheList.add(mSportDataCache);
								} catch (ParseException e) {
									Log.d(TAG, "parse date error");
								}

							}
						}

					}
					try {
						//添加到数据库中，并使用其同步
						//需要确定当前 缓存的同步区域
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						// SynDate values are day numbers; times 86400000 gives the start of that
						// day in milliseconds, formatted in the device zone.
						String startdate = sdf.format(new Date(SynDate_Begin * 24 * 3600 * 1000));
						String enddate = sdf.format(new Date(SynDate_End * 24 * 3600 * 1000));
						dbService.upDateSportsCacheData(mSportDataCacheList, startdate, enddate);
						Log.d(TAG, "update local date region :" + startdate + "---" + enddate);
					} catch (Exception e) {
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Reads the sleep schedule: the auto-sleep switch is on only for a trimmed status of "1", and
	 * bed and wake times are stored as separate hour and minute values. Any exception is swallowed
	 * and leaves earlier values unchanged.
	 */
	private void parseSleepTimeData(String respondBody)//统一的解析函数
	{

		try {
			if (respondBody.indexOf("\"result\"") != -1 && respondBody.indexOf("\"message\"") != -1 && respondBody.indexOf("\"data\"") != -1) {
				JSONObject mJSONObject = new JSONObject(respondBody);
				if ("0".equals(mJSONObject.getString("result")))//0表示有数据
				{
					//对数据进行解析
					JSONObject mSportGoalObject = mJSONObject.getJSONObject("data");
					if (mSportGoalObject != null && !"".equals(mSportGoalObject)) {
						String bedtime = mSportGoalObject.getString("startTime");
						String awaketime = mSportGoalObject.getString("endTime");
						String bit7status = mSportGoalObject.getString("status");
						Log.d(TAG, "startTime:" + bedtime + "   awaketime:" + awaketime + "  status:" + bit7status);
						if (bit7status != null && bit7status.trim().equals("1")) {
							ConfigHelper.setSharePref(LoginActivity.this, "setting", "AUTOSLEEP_SW_ITEM_KEY", true);
						} else {
							ConfigHelper.setSharePref(LoginActivity.this, "setting", "AUTOSLEEP_SW_ITEM_KEY", false);
						}
						// Times are expected as "H:mm"; a value without a colon is not stored.
						String[] time = bedtime.split(":");
						if (time != null && time.length > 1) {
							ConfigHelper.setSharePref(LoginActivity.this, "setting", "SLEEP_BEDTIMEH_KEY", Integer.parseInt(time[0]));
							ConfigHelper.setSharePref(LoginActivity.this, "setting", "SLEEP_BEDTIMEM_KEY", Integer.parseInt(time[1]));
						}
						time = awaketime.split(":");
						if (time != null && time.length > 1) {
							ConfigHelper.setSharePref(LoginActivity.this, "setting", "SLEEP_AWAKETIMEH_KEY", Integer.parseInt(time[0]));
							ConfigHelper.setSharePref(LoginActivity.this, "setting", "SLEEP_AWAKETIMEM_KEY", Integer.parseInt(time[1]));
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 传递一个字符串参数 然后封装成对话框显示
	 */
	public void showCommonDialog(String content) {
		// Handler messages from background threads can arrive after onDestroy; the flag stops a
		// dialog from opening on a destroyed activity.
		if (!mActivityIsDestory) {//如果 activity没有销毁就显示
			DialogUtil.commonDialog(LoginActivity.this, this.getString(org.litepal.R.string.app_name), content);//传递内容
		}
	}

	//需要对日期进行计算
	private void updateLocalData() {
		// Creates the service lazily, so a retry still has one.
		if (cloudDataService == null) {
			cloudDataService = new CloudDataService(this, getDataHandler);
		}
		// Requests the 31 days before LastStartDate: with LastStartDate 19950 the range is day
		// 19919 at 00:00:00 to day 19950 at 23:59:59. The result comes back to getDataHandler.
		SynDate_End = LastStartDate;
		SynDate_Begin = SynDate_End - 31;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String startdate = "";
		String enddate = "";
		try {
			startdate = sdf.format(new Date(SynDate_Begin * 24 * 3600 * 1000)) + " 00:00:00";
			enddate = sdf.format(new Date(SynDate_End * 24 * 3600 * 1000)) + " 23:59:59";
			// setData is called before each fetch; exceptions from either call are swallowed, so a
			// failed start gets no callback and no retry.
			cloudDataService.setData();
			cloudDataService.getCloudSportData(startdate, enddate, "2");
			Log.d(TAG, "update date regon is " + startdate + "  -- " + enddate);
		} catch (Exception e) {
		}

	}

	//解析服务器端固件的版本
	private String parseServerNewFW(String respondBody) {
		// Returns the version string from data.version, or an empty string when a key is missing,
		// the result is nonzero or the JSON does not parse.
		String value = "";
		try {
			if (respondBody.indexOf("\"result\"") != -1 && respondBody.indexOf("\"message\"") != -1 && respondBody.indexOf("\"data\"") != -1) {
				JSONObject mJSONObject = new JSONObject(respondBody);
				if ("0".equals(mJSONObject.getString("result")))//0表示有数据
				{
					JSONObject mSportGoalObject = mJSONObject.getJSONObject("data");
					value = mSportGoalObject.getString("version");
					Log.d("TAG", "Check Server FW ver :" + value);
				}
			}
		} catch (JSONException e) {

		}
		return value;
	}
}
