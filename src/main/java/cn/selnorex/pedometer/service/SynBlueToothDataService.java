/*
 * Runs one automatic sync with the paired step band over Bluetooth LE, then stops itself.
 * initService binds BluetoothLeService; the receiver turns its broadcasts into reconnects,
 * resends, or parseBytesArray calls. Each recognised reply frame picks the next orderType and
 * sendOrderToDevice sends it. The chain goes from a setup command, to the daily summary, to the
 * record counts, detail records, database saves and device-side deletes. The main-thread mHandler
 * ends the run: CANCEL stores summary preferences and starts UploadDataService, and a 25-second
 * UNFINISH_CLOSE timer stops the service if the chain never completes.
 */
package cn.selnorex.pedometer.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import apps.utils.ConfigHelper;
import apps.utils.Logger;
import apps.utils.NumberUtils;
import apps.utils.PublicData;
import apps.utils.TimesrUtils;

import cn.selnorex.pedometer.model.SleepData;
import cn.selnorex.pedometer.model.SportDataCache;
import cn.selnorex.pedometer.model.SportsData;
import cn.selnorex.pedometer.model.SportsEveryDate;
import apps.utils.HttpUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * description : 自动与计步手环进行数据同步
 */
public class SynBlueToothDataService extends Service {
	private static final String TAG = "SynBlueToothDataService";
	/**
	 * Message codes for mHandler. STOPSPLASH, FINISH_CLOSE and UNFINISH_CLOSE only log and stop
	 * the service. CANCEL also writes the synced summary to preferences and starts the upload
	 * service before stopping.
	 */
	private static final int STOPSPLASH = 0;
	private static final int RESULT_DATA_LOADED = 333;
	/**
	 * Delay in milliseconds that sendDelayedMsg uses before posting STOPSPLASH.
	 */
	private static final long SPLASHTIME = 3000;
	private static final int SLEEP_DATA_LOADED = 11222;
	private static final int SPORTS_DATA_LOADED = 11333;
	private static final int FINISH_CLOSE = 1112;
	private static final int UNFINISH_CLOSE = 1111;
	private BluetoothLeService mBluetoothLeService;
	private boolean mConnected = false;
	private boolean mServiceDiscovered = false; // 是否发现服务
	/**
	 * Sport and sleep records collected during this run. The save tasks write them to the database
	 * and then clear them.
	 */
	private List<SportsData> mGetPedometerSportsDataList;
	private List<SleepData> mGetPedometerSleepDataList;
	private BluetoothGattService mGattPedometerService;
	private BluetoothGattCharacteristic mGattPedometerCharacteristic_1,
			mGattPedometerCharacteristic_2;

	private boolean isReaded = false;// 是否已读取
	/**
	 * Cleared whenever order 5 is sent and set when the sport-detail end frame arrives. CANCEL
	 * only writes the summary preferences while it is true.
	 */
	private boolean isSynSportDataFinish = false; // 是否同步运动数据结束
	private DBService dbService;
	private DBService2 dbService2;
	/**
	 * Snapshot of the stored sport records, loaded once in initService. isUniqueSportData compares
	 * incoming timestamps against it.
	 */
	private List<SportsData> mSportsDataListFromDb;
	/**
	 * sportdata_count and sleepdata_count come from the device's count frames. cursport_count and
	 * cursleep_count are incremented per received record. A save starts only when each pair is
	 * equal.
	 */
	private int sportdata_count = 0;
	private int sleepdata_count = 0;
	private int cursport_count = 0;
	private int cursleep_count = 0;
	/**
	 * Shared count of GATT timeouts and disconnects. Once it passes 20, every further event queues
	 * another CANCEL.
	 */
	private int total = 0;
	private String mDeviceAddress = "";

	/**
	 * Battery level from the 5-byte battery frame, capped at 100. CANCEL stores it as
	 * top_hint_battery_key.
	 */
	int battery = 0;
	private static final int CANCEL = 9999;
	/**
	 * Current step of the command chain. It starts at 8. sendOrderToDevice maps it to bytes, and
	 * replies, reconnects and timeouts resend or advance it.
	 */
	private int orderType = 0;// 指令类型
	/**
	 * Zero until the first battery frame or 6-byte reply arrives. The retry block in
	 * parseBytesArray uses it so that only one resend happens.
	 */
	private int retValue = 0;// 计步手环发送回来的数据认证，非0值就是发送成功
	/**
	 * Reset to -1 by every send and set to 0 by most recognised reply frames; here it is only
	 * logged.
	 */
	private int finishValue = -1; // -1 表示计步设备没有发送数据回来或发送过来的无效，0为正常。
	/**
	 * Becomes 1 once the summary frame has been saved. CANCEL then reports 0 instead of -1 when
	 * the sport sync did not finish.
	 */
	private int isfinishTotal = -1; // 没有做最新一次汇总数据更新，默认是-1。1 为已经完成了数据更新并保存。
	private String lastDate, lastTime;
	private boolean mIsBind = false;
	/**
	 * Hourly step, distance and calorie buckets built by saveSportDataToCache. They are flushed to
	 * the database when the sport-detail end frame reports status 0.
	 */
	private List<SportDataCache> mSportDataCacheList;
	/**
	 * Sleep records kept without consecutive repeats. lastRecvSleepData holds the previous
	 * accepted type and timestamp and starts as (0, 0).
	 */
	private List<SleepData> mLocalSleepDataList;
	private SleepData lastRecvSleepData;
	private boolean isSaveData = false;
	private boolean isBack = false;
	/**
	 * True until a sport record arrives, false while records are arriving, and true again once the
	 * save task is launched. The sport end frame uses it to decide between saving and going
	 * straight to the sleep step.
	 */
	private boolean isGetSportsDataFinished = true;
	private boolean isGetSleepDataFinished = true;
	/**
	 * Set outside this class. The summary branch reads and clears it to choose order 12 over
	 * finishing with CANCEL.
	 */
	public static boolean isNeedSynSleepData = false;
	private int otherCount;
	private int currentSteps;// 当前步数
	private int currentSleeps;
	private int TotalStepCount = 0;
	/**
	 * Copied from the summary frame so that CANCEL can store them as the TEMP_DAY* preferences.
	 */
	private int totalStep = 0;
	private double totaldis = 0;
	private int totalCal = 0;
	/**
	 * Step length derived in the summary branch. Distances divide it by 100, so 70.55 gives 0.7055
	 * per step.
	 */
	private float stepLength = 0.00f;// 步长
	/**
	 * Timestamp of the previous sport record, used to drop records less than 2 seconds apart. It
	 * starts at 0.
	 */
	private long lastTimeStamp = 0L;
	public static boolean isInAutoSynMode = false;// 是否处于自动同步模式
	private int count;
	private HttpUtil httpUtil = new HttpUtil();
	/**
	 * Hard limit for one sync run. initService arms UNFINISH_CLOSE with it.
	 */
	private static final long TIME_PERIOD = 25000 * 1L;// 超时时间

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "SynBlue..Service OnCreate");
		// All setup and the Bluetooth binding start here, so each creation of the service begins a
		// new sync run.
		initService();
	}

	/**
	 * Posts STOPSPLASH after SPLASHTIME (3000 ms), which stops the service.
	 */
	private void sendDelayedMsg() {

		Message mes = new Message();
		mes.what = STOPSPLASH;
		mHandler.sendMessageDelayed(mes, SPLASHTIME);
	}

	/**
	 * @Description : 初始化服务
	 */
	private void initService() {
		// These flags stay true from here until onDestroy resets them.
		PublicData.isSynningSportData = true;
		isInAutoSynMode = true;
		mServiceDiscovered = false;
		httpUtil = new HttpUtil(SynBlueToothDataService.this);

		// The band's address is read from the "setting" preferences. connect and every reconnect
		// use it.
		mDeviceAddress = (String) ConfigHelper.getSharePref(SynBlueToothDataService.this, "setting",
				"MAC_KEY", 1);
		Logger.i(TAG, "mac=" + mDeviceAddress);

		dbService = new DBService(SynBlueToothDataService.this);
		dbService2 = new DBService2(SynBlueToothDataService.this);
		// Order 8 is the first command. It is sent only after SERVICES_DISCOVERED arrives.
		orderType = 8;
		mGetPedometerSleepDataList = new ArrayList<SleepData>();
		mGetPedometerSportsDataList = new ArrayList<SportsData>();
		mSportsDataListFromDb = new ArrayList<SportsData>();
		mSportDataCacheList = new ArrayList<SportDataCache>();
		mSportDataCacheList.clear();
		mLocalSleepDataList = new ArrayList<SleepData>();
		lastRecvSleepData = new SleepData(0, 0);

		// Assigning the result replaces the empty list created just above.
		mSportsDataListFromDb = dbService.getAllSportsDataList();

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Log.d(TAG, ">>>>start:" + sdf.format(new Date()));
		// The timeout is armed before binding. The service stops after 25 s even if the device
		// never answers.
		mHandler.sendEmptyMessageDelayed(UNFINISH_CLOSE,
				TIME_PERIOD);
		sportdata_count = 0;
		sleepdata_count = 0;
		cursport_count = 0;
		cursleep_count = 0;

		// Binding comes last, so every list and counter exists before the first broadcast can
		// reach the receiver.
		bindLeService();
	}

	@Override
	public void onDestroy() {
		// Static flags are reset first so other code sees that the sync has ended, even when
		// nothing was bound.
		PublicData.isSynningSportData = false;
		isInAutoSynMode = false;
		Logger.w(TAG, "onDestroy()-->");
		// Unbinding and unregistering run only if bindLeService ran, which is always true after
		// initService. The flag also makes a second call do nothing.
		if(mIsBind){
			unbindService(mServiceConnection);
			unregisterReceiver(mGattUpdateReceiver);
			if (mBluetoothLeService != null) {
				mBluetoothLeService.close();
			}
			mBluetoothLeService = null;
			mConnected = false;
			mIsBind = false;
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients can only start this service, not bind to it.
		return null;
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Intent mIntent = null;
			switch (msg.what) {
			case STOPSPLASH:
				Log.d(TAG, "<<===>>STOPSPLASH");
				Logger.i(TAG, "isSaveData=" + isSaveData);
				mIntent = new Intent();
				Log.d(TAG, "stopsplash");
				SynBlueToothDataService.this.stopSelf();
				break;
			case FINISH_CLOSE:
				Log.d(TAG, "<<===>>>>>>>FINISH_CLOSE");
				Logger.i(TAG, "<<===>>isSaveData=" + isSaveData);
				Log.d(TAG,
						"<<===>>finish接收到的运动条数："
								+ mGetPedometerSportsDataList.size());
				mIntent = new Intent();
				if (isSynSportDataFinish) {// 如果同步完成，才设置值。
					mIntent.putExtra("IS_FINISH_DATA", 1);
				} else {
					mIntent.putExtra("IS_FINISH_DATA", 0);
				}
				Log.d(TAG, "finish_close");
				SynBlueToothDataService.this.stopSelf();
				break;
			case UNFINISH_CLOSE:
				Log.d(TAG, "<<==UNFINISH_CLOSE-- finishValue:" + finishValue);
				SimpleDateFormat sdf1 = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Log.d(TAG, ">>>>end:" + sdf1.format(new Date()) + "||---->orderType:" + orderType);
				Log.d(TAG, "UNfinish_close");
				SynBlueToothDataService.this.stopSelf();
				break;
			case CANCEL: {
				Log.d(TAG, "<<===handleMessage-->CANCEL");
				mIntent = new Intent();
				// The summary values and sync date/time are saved only when the sport-detail end
				// frame arrived during this run. Otherwise only the IS_FINISH_DATA extra is
				// chosen, from isfinishTotal.
				if (isSynSportDataFinish) {// 如果同步完成，才设置值。
					mIntent.putExtra("IS_FINISH_DATA", 1);
					ConfigHelper.setSharePref(SynBlueToothDataService.this, "setting",
							"TEMP_DAYSTEP", totalStep);
					ConfigHelper.setSharePref(SynBlueToothDataService.this, "setting",
							"TEMP_DAYDIS", (float) totaldis);
					ConfigHelper.setSharePref(SynBlueToothDataService.this, "setting",
							"TEMP_DAYCAL", totalCal);

					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
					String syndateString = sdf.format(new Date());
					String syntimeString = sdf2.format(new Date());
					ConfigHelper.setSharePref(SynBlueToothDataService.this, "setting",
							"lastsynced_total_date_key",
							syndateString);
					ConfigHelper.setSharePref(SynBlueToothDataService.this, "setting",
							"top_hint_lastsynced_date_key",
							syndateString);// 更新最近一次同步日期
					ConfigHelper.setSharePref(SynBlueToothDataService.this, "setting",
							"top_hint_lastsynced_time_key",
							syntimeString);// 最近一次同步时间

					ConfigHelper
							.setSharePref(SynBlueToothDataService.this, "setting",
									"top_hint_battery_key", battery);
				} else {
					// 如果这次没有同步完成，判断一下是否已经更新了汇总数据
					if (isfinishTotal > 0) {
						mIntent.putExtra("IS_FINISH_DATA", 0);
					} else {
						mIntent.putExtra("IS_FINISH_DATA", -1);
					}
				}
				Log.d(TAG, "Cancel...._close");
				// 启动上传数据到服务器的服务
				Intent mServiceIntent = new Intent(getApplicationContext(),
						UploadDataService.class);
				startService(mServiceIntent);
				Log.d(TAG, "start Upload db service");
				SynBlueToothDataService.this.stopSelf();
				break;
			}

			default:
				break;

			}
		}
	};

	public void bindLeService() {
		Log.d(TAG, "bind Service..");
		// The flag is set before binding so onDestroy unbinds and unregisters even if the
		// connection never completes.
		mIsBind = true;
		Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
		bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
		registerReceiver(mGattUpdateReceiver,
				BluetoothLeService.makeGattUpdateIntentFilter());
	}

	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder service) {
			// Once the binder is available, connecting to the stored address starts the GATT flow.
			// The first command waits for SERVICES_DISCOVERED.
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service)
					.getService();
			BluetoothLeService.NeedSynTime = false;
			Log.d(TAG, "connnect dev :" + mDeviceAddress);
			mBluetoothLeService.connect(mDeviceAddress);
			Log.i(TAG, "onServiceConnected()-->mBluetoothLeService="
					+ mBluetoothLeService);
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			Log.d(TAG, "<<===>>onServiceDisconnected");
			mBluetoothLeService = null;
		}
	};

	/**
	 * @Description : 处理蓝牙服务广播
	 */
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Logger.i(TAG, "BroadcastReceiver.action=" + action);

			// Connecting only sets the flag. Commands cannot be sent until services are
			// discovered.
			if ("cn.l28t_augustfit.selnorex.pedometer.service.ACTION_GATT_CONNECTED".equals(action)) {
				// 连接上
				mConnected = true;

			} else if ("cn.l28t_augustfit.selnorex.pedometer.service.ACTION_GATT_TIMEOUT".equals(action)) {
				// After a timeout the current orderType is resent. This still happens after CANCEL
				// is queued past 20 events, until the service stops.
				total++;
				Log.d(TAG, "<<====蓝牙超时次数total:" + total);
				if (total > 20) {
					mHandler.sendEmptyMessage(CANCEL);
				}
				sendOrderToDevice(orderType);

			} else if ("cn.l28t_augustfit.selnorex.pedometer.service.ACTION_GATT_DISCONNECTED"
					.equals(action)) {
				Log.d(TAG, "<<===>>222222222222222222222222");
				Log.d(TAG, "<<===>>蓝牙断开");
				// 断开
				mConnected = false;
				mServiceDiscovered = false;
				total++;
				Log.d(TAG, "<<====蓝牙断开次数total:" + total);
				// 判断数据有没有接收全
				Logger.w(TAG, "<<===>>isGetSportsDataFinished="
						+ isGetSportsDataFinished + " | SportsDataList="
						+ mGetPedometerSportsDataList);
				Logger.w(TAG, "<<===>>isGetSleepDataFinished="
						+ isGetSleepDataFinished + " | SleepDataList="
						+ mGetPedometerSleepDataList);
				Log.d(TAG, "<<===>>没有待保存的运动和睡眠数据，进入重连！");
				Log.d(TAG, "<<====total22:" + total);
				if (total > 20) {
					mHandler.sendEmptyMessage(CANCEL);
				}
				if (mBluetoothLeService != null) {
					Log.d(TAG, "<<===>>mDeviceAddress:" + mDeviceAddress);
					BluetoothLeService.NeedSynTime = false;
					Log.d(TAG, "<<===>>result1:"
							+ mBluetoothLeService.connect(mDeviceAddress)
							+ " orderType=" + orderType);
				}
			} else if ("cn.l28t_augustfit.selnorex.pedometer.service.ACTION_GATT_SERVICES_DISCOVERED"
					.equals(action)) {
				Log.d(TAG, "service Discovered..");
				// Discovery marks the link usable and (re)sends the current order. This is how
				// both the first command and the commands after a reconnect go out.
				BluetoothLeService.SendTimeOut = true;
				mConnected = true;
				mServiceDiscovered = true;
				// 获取发送指令的服务
				Log.d(TAG, "<<===>>333");
				Log.d(TAG, "====>>BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED");
				getGattServiceAndSendData();

			} else if ("cn.l28t_augustfit.selnorex.pedometer.service.ACTION_DATA_AVAILABLE".equals(action)) {
				// 接收传回的数据
				mConnected = true;
				// Incoming payloads go to parseBytesArray.
				finishValue = -1;
				byte[] data = intent
						.getByteArrayExtra("cn.l28t_augustfit.selnorex.pedometer.service.EXTRA_DATA");
				Logger.e(TAG, "获取到的数据：" + NumberUtils.bytes2HexString(data));
				Log.d(TAG, "<<==data length is " + data.length);
				parseBytesArray(data);
			} else {
				finishValue = -1;
				byte[] data222 = intent
						.getByteArrayExtra("cn.l28t_augustfit.selnorex.pedometer.service.EXTRA_DATA");
				Logger.e(TAG, "获取到的数据111：" + NumberUtils.bytes2HexString(data222));
				parseBytesArray(data222);
			}
		}
	};

	/**
	 * Returns true when no stored record has the same timestamp. A null or empty snapshot counts
	 * as unique. It scans linearly and checks only the database snapshot, not records received in
	 * this run.
	 */
	private boolean isUniqueSportData(SportsData sportsData) {
		if (mSportsDataListFromDb == null
				|| mSportsDataListFromDb.size() == 0) {
			return true;
		}

		for (SportsData record : mSportsDataListFromDb) {
			if (sportsData.sport_time_stamp == record.sport_time_stamp) {
				return false;
			}
		}

		return true;
	}

	/**
	 * @Description : 解析蓝牙发送过来的字节
	 * @param bytes
	 *            蓝牙发送过来的字节数组
	 */
	private void parseBytesArray(byte[] bytes) {

		// The blocks below are mostly independent ifs, so one frame can match several. For
		// example, a 6-byte 0x32 acknowledgement hits the retry block and then the delete-result
		// branch.
		if (bytes.length == 5 && bytes[0] == 0x6e && bytes[1] == 0x01
				&& bytes[2] == 0x00 && bytes[4] == (byte) 0x8f) {// 获取设备电量
			finishValue = 0; // 收到的数据正常
			// Battery percent is bytes[3] times 5. For example, 14 gives 70, and 25 gives 125,
			// which is capped to 100.
			battery = bytes[3] * 5;
			if (battery > 100)
				battery = 100;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
			lastDate = sdf.format(new Date());
			lastTime = sdf2.format(new Date());
			for (int i = 0; i < bytes.length; i++) {
				Log.i(TAG, ">>>RS-电量bytes[" + i + "]:" + bytes[i]);
			}
			retValue = 1;
			// After the battery frame the chain moves to order 7.
			orderType = 7;
			sendOrderToDevice(orderType);
		}

		// Retries the current order once. While retValue is still 0, the first 6-byte reply
		// resends orderType, unless it is the 0x32 ack that the branch below takes as the answer.
		// Setting retValue to 1 afterwards means no later 6-byte reply resends again.
		if (bytes.length == 6 && bytes[0] == 0x6e && bytes[2] == 0x01) {
			finishValue = 0; // 收到的数据正常
			if (0 == retValue && mServiceDiscovered && bytes[3] != 0x32) {
				sendOrderToDevice(orderType);
			}
			retValue = 1;
		}

		// This 12-byte frame carries profile values. bytes[3] == 0 is stored as SEX_OLD_ITEM true,
		// and bytes[8] as HEIGHT_OLD_ITEM. The summary branch later uses both to pick the step
		// length.
		if ((bytes.length == 12) && (bytes[0] == 0x6e) && (bytes[1] == 0x01)
				&& (bytes[2] == 0x0b) && (bytes[11] == (byte) 0x8F)) {
			byte[] temp_sex = { bytes[3] };
			int sex = NumberUtils.byteToInt(temp_sex);
			boolean issex = (sex == 0) ? true : false;
			byte[] temp_height = { bytes[8] };
			int height = NumberUtils.byteToInt(temp_height);

			Log.d(TAG, "<<issex:" + sex + "|bytes[3]:" + bytes[3] + "|bytes[8]:"
					+ bytes[8] + "|height:" + height);
			ConfigHelper.setSharePref(SynBlueToothDataService.this, "setting",
					"SEX_OLD_ITEM", issex);
			ConfigHelper.setSharePref(SynBlueToothDataService.this, "setting",
					"HEIGHT_OLD_ITEM", height);

			orderType = 11;
			sendOrderToDevice(orderType);
		} else if (bytes.length == 6 && bytes[0] == 0x6e && bytes[1] == 0x01
				&& bytes[2] == 0x01 && bytes[3] == 0x32
				&& bytes[5] == (byte) 0x8F) {

			// 判断删除数据指令的执行情况
			if (bytes[4] == 0x00) {
				// The step that was acknowledged decides the next one. Order 8 leads to 1
				// (summary), deleting sport data (9) leads to 2, and deleting sleep data (10) ends
				// the run.
				switch (orderType) {
				case 8:
					Log.d(TAG, "set manual delete data success!");

					orderType = 1;
					sendOrderToDevice(orderType);
					break;
				case 9:
					Log.d(TAG, "manual delete sportdata success!");
					orderType = 2;
					sendOrderToDevice(orderType);
					break;
				case 10:
					Log.d(TAG, "manual delete sleepdata success!");
					// CANCEL is queued first. orderType then moves to 11 but is not sent from
					// here.
					mHandler.sendEmptyMessage(CANCEL);
					orderType++;
					break;

				default:
					orderType = 1;
					sendOrderToDevice(orderType);
					break;
				}
			} else {
				// Any non-zero result ends the run with CANCEL.
				Log.d(TAG, "set manual delete data Fail, cursend Order :"
						+ orderType);
				mHandler.sendEmptyMessage(CANCEL);
			}
		} else if (bytes.length == 8 && bytes[0] == 0x6e && bytes[1] == 0x01
				&& bytes[2] == 0x12 && (bytes[7] == (byte) 0x8F)) {
			// 收到运动数据的条数,然后获取运动详细数据。
			sportdata_count = NumberUtils.byteReverseToInt(new byte[] { bytes[3],
					bytes[4], bytes[5], bytes[6], });
			Log.d(TAG, "sport data count:" + sportdata_count);
			orderType = 5;
			sendOrderToDevice(orderType);
		} else if (bytes.length == 8 && bytes[0] == 0x6e && bytes[1] == 0x01
				&& bytes[2] == 0x15 && (bytes[7] == (byte) 0x8F)) {
			// 收到睡眠数据的条数
			sleepdata_count = NumberUtils.byteReverseToInt(new byte[] { bytes[3],
					bytes[4], bytes[5], bytes[6], });
			Log.d(TAG, "sleep data count:" + sleepdata_count);
			orderType = 4;
			sendOrderToDevice(orderType);
		}

		// The 20-byte summary frame is saved as today's SportsEveryDate and as the cur_*
		// preferences. Then the chain either fetches sleep data or ends.
		if (bytes.length == 20 && bytes[0] == 0x6e && bytes[2] == 0x0f
				&& (bytes[19] == (byte) 0x8F)) {
			finishValue = 0; // 收到的数据正常
			boolean isMale = (Boolean) ConfigHelper.getSharePref(this, "setting",
					"SEX_OLD_ITEM", 4);// 1-女，0-男
			int calcCel = (Integer) ConfigHelper.getSharePref(this, "setting",
					"HEIGHT_ITEM", 2);
			String infoHeightString = (String) ConfigHelper.getSharePref(this,
					"setting", "info_height", 1);
			String units = (String) ConfigHelper.getSharePref(this, "setting",
					"heightunit", 1);
			float infoHeight = 0.0f;
			if ("0".equals(units)) {// 公制
				try {
					infoHeight = Float.valueOf(infoHeightString).floatValue();
				} catch (Exception e) {
				}
			} else {// 英制
				try {
					infoHeight = Float.valueOf(infoHeightString).floatValue();
				} catch (Exception e) {
				}
			}

			int height_old = (Integer) ConfigHelper.getSharePref(this, "setting",
					"HEIGHT_OLD_ITEM", 2);
			Log.d(TAG, "<<===height-old:" + height_old);
			// The step length depends on the stored sex flag and on whether info_height is empty.
			// Heights 170 and 160 reproduce the defaults: 170 × 0.415 = 70.55 and 160 × 0.413 =
			// 66.08.
			if (isMale) {
				if ("".equals(infoHeightString)) {
					stepLength = 70.55f;
				} else {
					stepLength = (float) (height_old * 0.415);
				}
			} else {
				if ("".equals(infoHeightString)) {
					stepLength = 66.08f;
				} else {
					stepLength = (float) (height_old * 0.413);
				}
			}
			// The code reads energy from bytes 3–6, calories from 7–10, steps from 11–14 and the
			// goal from 15–18.
			byte[] temp_steps = { bytes[11], bytes[12], bytes[13], bytes[14], };
			currentSteps = NumberUtils.byteReverseToInt(temp_steps);
			Logger.writeLog(TAG, "自动同步汇总数据 steps :" + currentSteps);
			Log.d("test-data", "汇总数据 steps :" + currentSteps);
			int totalSteps = (Integer) ConfigHelper.getSharePref(this, "setting",
					"total_target_steps_key", 2);// 目标步数
			SportsEveryDate sportsEveryDate = new SportsEveryDate();
			// The record is keyed to the start of the current day, so saving again on the same day
			// targets the same date stamp.
			sportsEveryDate.date_time_stamp = TimesrUtils
					.getTimesMorning(Calendar.getInstance());
			sportsEveryDate.date_steps = currentSteps;
			byte[] temp_cal = { bytes[7], bytes[8], bytes[9], bytes[10], };
			int cal = NumberUtils.byteReverseToInt(temp_cal);
			sportsEveryDate.date_cal = cal;
			byte[] temp_energy = { bytes[3], bytes[4], bytes[5], bytes[6], };
			int energy = NumberUtils.byteReverseToInt(temp_energy);
			sportsEveryDate.date_energy = energy;
			byte[] temp_goalenergy = { bytes[15], bytes[16], bytes[17],
					bytes[18], };
			int goalEnergy = NumberUtils.byteReverseToInt(temp_goalenergy);
			sportsEveryDate.date_goal_energy = goalEnergy;
			dbService2.saveSportsEveryDate(sportsEveryDate);
			int dis = 0;
			// Distance is the step count times stepLength divided by 100, truncated. For example,
			// 1000 steps × 70.55 / 100 = 705.5 gives 705.
			dis = (int) (currentSteps * stepLength / 100);
			ConfigHelper.setSharePref(SynBlueToothDataService.this, "setting",
					"cur_steps_total", currentSteps);
			ConfigHelper.setSharePref(SynBlueToothDataService.this, "setting",
					"cur_calories_total", cal);
			ConfigHelper.setSharePref(SynBlueToothDataService.this, "setting",
					"cur_dis_total", dis);

			totalStep = currentSteps;
			totaldis = dis;
			totalCal = cal;
			isfinishTotal = 1;
			// The flag is cleared here, so only one summary per set request leads on to order 12.
			if (isNeedSynSleepData) {// 同步睡眠数据
				isNeedSynSleepData = false;
				Log.d(TAG, ".............need SynSleepData: true");
				orderType = 12;
				sendOrderToDevice(orderType);
			} else {
				Log.d(TAG, ".............need SynSleepData: false");
				mHandler.sendEmptyMessage(CANCEL);
			}
		}

		// [睡眠详细指令后0]
		if (bytes.length == 6 && bytes[0] == 0x6e && bytes[2] == 0x01
				&& bytes[3] == 0x31 && (bytes[5] == (byte) 0x8F)) {
			finishValue = 0; // 收到的数据正常
			for (int i = 0; i < bytes.length; i++) {
				Log.i(TAG, "<<===>>|>>>RS-猎取睡眠详细数据bytes[" + i + "]:" + bytes[i]);
			}
			isGetSleepDataFinished = true;
			if (bytes[4] == 0) {

				Logger.d(TAG, "<<===>>后台线程启动-->要保存的睡眠数据条数="
						+ mGetPedometerSleepDataList.size() + "<--");
				// 这里还需要判断睡眠有没有达到条数要求，
				if (cursleep_count == sleepdata_count) {
					Log.d(TAG, "cursleep_count:" + cursleep_count
							+ "  sleepcount:" + sleepdata_count + "  is equal");
					// The deduplicated sleep list is saved and cleared here before the task
					// starts. The task's own save of it then sees an empty list.
					dbService.saveSleepCacheDataList(mLocalSleepDataList);
					mLocalSleepDataList.clear();
					new DBSaveSleepDataTask()
							.execute(mGetPedometerSleepDataList);
				} else {
					Log.d(TAG, "cursleep_count:" + cursleep_count
							+ "  sleepcount:" + sleepdata_count + "  Not equal !!");
					mHandler.sendEmptyMessage(CANCEL);
				}

			} else {
				mHandler.sendEmptyMessage(CANCEL);
			}
		}

		// 保存睡眠详细数据 如果接收到的是睡眠的详细数据
		if (bytes.length == 9 && bytes[0] == 0x6e && bytes[2] == 0x13
				&& bytes[8] == (byte) 0x8F) {
			finishValue = 0; // 收到的数据正常
			Logger.i(TAG, ">>RS收到睡眠详细数据-->1");
			for (int i = 0; i < bytes.length; i++) {
				Log.i(TAG, ">>>RS-收到睡眠详细数据bytes[" + i + "]:" + bytes[i]);
			}
			cursleep_count++;
			Log.d(TAG, "cursleep count :" + cursleep_count);
			if (bytes[3] == 0x12) {// for prep...
				Log.d(TAG, "prep.. SleepTime Set");
				return;
			} else {
				isGetSleepDataFinished = false;
				SleepData sleepData = new SleepData();
				byte[] temp = { bytes[3], // 休眠类型
				};
				sleepData.sleep_type = NumberUtils.byteToInt(temp);
				byte[] temp_time_stamp = { bytes[4], bytes[5], bytes[6], // 时间戳
						bytes[7], };
				// 28800 seconds (eight hours) are added to the device timestamp. The sport hourly
				// buckets apply the same offset.
				sleepData.sleep_time_stamp = NumberUtils
						.byteReverseToInt(temp_time_stamp) + (60 * 60 * 8);

				// 当次的休眠数据与上次一样，则不加入本地缓存列表（过滤手环自动发送的休眠相同数据）
				if (sleepData.sleep_type != lastRecvSleepData.sleep_type
						|| sleepData.sleep_time_stamp != lastRecvSleepData.sleep_time_stamp) {
					SleepData recvSleepData = new SleepData(
							sleepData.sleep_type, sleepData.sleep_time_stamp);
					mLocalSleepDataList.add(recvSleepData);// 本地存储

					lastRecvSleepData.sleep_type = sleepData.sleep_type;
					lastRecvSleepData.sleep_time_stamp = sleepData.sleep_time_stamp;
				}

				// Every non-0x12 record is added here, repeats included. The count check above
				// compares these against sleepdata_count.
				mGetPedometerSleepDataList.add(sleepData);
			}
		}

		// [运动详细指令后0]
		if (bytes.length == 6 && bytes[0] == 0x6e && bytes[2] == 0x01
				&& bytes[3] == 0x06 && (bytes[5] == (byte) 0x8F)) {
			finishValue = 0; // 收到的数据正常
			isSynSportDataFinish = true;
			Logger.writeLog(TAG, "==>>自动同步运动详细数据情况："
					+ mGetPedometerSportsDataList.size());
			if (bytes[4] == 0x00) {
				// 如果计步器中有数据存储
				dbService.saveSportsCacheData(mSportDataCacheList);
				mSportDataCacheList.clear();

				Logger.d(TAG, "后台线程启动-->要保存运动的数据条数="
						+ mGetPedometerSportsDataList.size() + "<--");
				// 这里还需要判断一次有没有达到条数要求。
				if (!isGetSportsDataFinished) {
					if (cursport_count == sportdata_count) {
						Log.d(TAG, "cursport:" + cursport_count
								+ "  sportdata_count：" + sportdata_count
								+ "  equal.. ");
						new DBSaveSportsDataTask()
								.execute(mGetPedometerSportsDataList);
						isGetSportsDataFinished = true;
					} else {
						Log.d(TAG, "cursport:" + cursport_count
								+ "  sportdata_count：" + sportdata_count
								+ " not  equal !!! ");
						mHandler.sendEmptyMessage(CANCEL);
					}
				} else {
					// 没有新接收的运动详细数据，直接获取睡眠数据
					orderType = 2;
					sendOrderToDevice(orderType);
				}

			} else { // 手环中没有运动详细数据

				// Any non-zero status skips the save and requests the next step with order 2.
				if (bytes[4] == 0x04) {// 没有运动详细数据，马上获取睡眠详细数据
					Log.d(TAG, "======<<没有运动详细数据，马上获取睡眠详细数据111>>========");
					orderType = 2;
					sendOrderToDevice(orderType);
				} else {
					Log.d(TAG, "======<<没有运动详细数据，马上获取睡眠详细数据222>>========");
					orderType = 2;
					sendOrderToDevice(orderType);
				}
			}
		}

		// 保存运动详细数据 如果接收到的是运动的详细数据,
		if (bytes.length == 19 && bytes[0] == 0x6e && bytes[2] == 0x05
				&& bytes[18] == (byte) 0x8F) {
			finishValue = 0; // 收到的数据正常
			Logger.i(TAG, ">>RS收到运动详细数据-->1");
			for (int i = 0; i < bytes.length; i++) {
				Log.i(TAG, ">>>RS-收到运动详细数据bytes[" + i + "]:" + bytes[i]);
			}
			isGetSportsDataFinished = false;
			Logger.writeLog(TAG, "<<==>自动同步>当前读第" + (count + 1) + " 条运动数据");
			count++;

			SportsData mSportsData = new SportsData();
			byte[] temp_time_stamp = { bytes[4], bytes[5], bytes[6], // 时间戳
					bytes[7], };

			mSportsData.sport_type = 1;

			mSportsData.sport_time_stamp = NumberUtils
					.byteReverseToInt(temp_time_stamp);

			byte[] temp_steps = { bytes[8], bytes[9], bytes[10], bytes[11], // 步数
			};

			mSportsData.sport_steps = NumberUtils.byteReverseToInt(temp_steps);

			byte[] temp_cal = { bytes[12], bytes[13], // 卡路里
					bytes[14], bytes[15],
					};

			mSportsData.sport_cal = NumberUtils.byteReverseToInt(temp_cal);

			// Records whose timestamp is within 1 second of the previous one are dropped, but
			// still update lastTimeStamp. For example, after 1000, a record at 1001 is dropped and
			// one at 1003 is kept.
			if (Math.abs(mSportsData.sport_time_stamp - lastTimeStamp) > 1) {
				lastTimeStamp = mSportsData.sport_time_stamp;
				mGetPedometerSportsDataList.add(mSportsData);
				cursport_count++;
				Log.d(TAG, "cursportData Count :" + cursport_count);

				// Only records whose timestamp is not already stored are added to the hourly
				// buckets. Every record within the time check still goes into the list that is
				// saved.
				if (isUniqueSportData(mSportsData)) {
					saveSportDataToCache(mSportsData, (float) stepLength / 100);
				}

				SimpleDateFormat formater = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Logger.i(TAG, ">>RS运动时间mSportsData.sport_time_stamp:"
						+ mSportsData.sport_time_stamp);
				// Rebuilds bytes 4–7 as an unsigned little-endian value, only for the log line
				// below.
				long value = bytes[4] & 0xff | (bytes[5] & 0xff) << 8
						| (bytes[6] & 0xff) << 16 | (bytes[7] & 0xff) << 24;
				Log.d(TAG, ">>RS运动时间value:" + value + " | format:"
						+ formater.format(new java.util.Date(value * 1000L)));
				Logger.writeLog(
						TAG,
						">>自动同步RS收到运动详细数据-->2"
								+ " time="
								+ formater.format(new java.util.Date(
										mSportsData.sport_time_stamp * 1000L))
								+ " steps=" + mSportsData.sport_steps
								+ " energy=" + mSportsData.sport_energy
								+ " cal=" + mSportsData.sport_cal);

				// A running total of the accepted steps in this run.
				TotalStepCount += mSportsData.sport_steps;

			} else {
				Log.d("new-test", "two record time less than 2s" + lastTimeStamp
						+ "," + mSportsData.sport_time_stamp);
				lastTimeStamp = mSportsData.sport_time_stamp;
			}

		}

		Log.d(TAG, "<<==finishValue:" + finishValue);
	}

	/**
	 * Adds one record to the bucket for its date and hour, creating the bucket if none exists. The
	 * stepLength parameter is already divided by 100, so 1000 steps at 0.7055 add 705.5 to the
	 * distance.
	 */
	private void saveSportDataToCache(SportsData mSportsData, float stepLength) {
		// The same eight-hour offset as the sleep timestamps is applied before the date and hour
		// are derived.
		long stampInZeroZone = mSportsData.sport_time_stamp + 60 * 60 * 8;
		long date = TimesrUtils.getUnixDate(stampInZeroZone);
		int hour = TimesrUtils.getUnixHours(stampInZeroZone);
		Log.d("data-cache", "timesstamp,date,hour :" + mSportsData.sport_time_stamp
				+ "," + date + "," + hour);
		boolean exist = false;
		Iterator<SportDataCache> iterator = mSportDataCacheList.iterator();
		while (iterator.hasNext()) {
			SportDataCache sportDataCache = iterator.next();
			// Date and hour together form the bucket key. The first match is updated and the
			// search stops there.
			if (sportDataCache.sportDataDate == date
					&& sportDataCache.sportDataHour == hour) {
				exist = true;
				sportDataCache.sportDataSteps += mSportsData.sport_steps;
				sportDataCache.sportDataDis += mSportsData.sport_steps
						* stepLength;
				sportDataCache.sportDataCal += mSportsData.sport_cal;
				Log.d("data-cache", "update record");
				break;
			}
		}

		if (exist == false) {
			SportDataCache newSportDataCache = new SportDataCache(date, hour,
					mSportsData.sport_steps, mSportsData.sport_cal,
					mSportsData.sport_steps * stepLength);
			mSportDataCacheList.add(newSportDataCache);
			Log.d("data-cache", "add a record");
		}
	}

	/**
	 * @Description : 获取计步手环的服务
	 */
	private void getGattServiceAndSendData() {
		// Fetches the pedometer GATT service and sends the current orderType. It is called after
		// each SERVICES_DISCOVERED, so commands also resume after a reconnect.
		mGattPedometerService = mBluetoothLeService.getPedometerGattService();
		Logger.i(TAG, "mGattPedometerService=" + mGattPedometerService
				+ " Ch_1=" + mGattPedometerCharacteristic_1 + " Ch_2="
				+ mGattPedometerCharacteristic_2);
		// 发送指令
		sendOrderToDevice(orderType);
	}

	/**
	 * @param orderType
	 * @Description : 发送指令给计步手环
	 */
	private void sendOrderToDevice(int orderType) {
		// Builds the 5-byte command for orderType and sends it through BluetoothLeService. Any
		// other value leaves sendBytesArray null.
		finishValue = -1; // 默认是处于没有接收到蓝牙的数据
		byte[] sendBytesArray = null;
		if (mBluetoothLeService != null) {
			Logger.writeLog(TAG, "自动同步sendOrderToDevice***********" + orderType);
		}
		switch (orderType) {
		case 7:
			sendBytesArray = new byte[] { 0x6e, 0x01, 0x14, 0x01, (byte) 0x8F };
			break;

		case 1:
			sendBytesArray = new byte[] { 0x6e, 0x01, 0x0F, 0x01, (byte) 0x8F };
			break;
		case 2:
			sendBytesArray = new byte[] { 0x6e, 0x01, 0x1B, 0x01, (byte) 0x8F };
			break;
		case 3:
			sendBytesArray = new byte[] { 0x6e, 0x01, 0x30, 0x02, (byte) 0x8F };
			break;
		case 4: // 发送获取睡眠详细数据
			sendBytesArray = new byte[] { 0x6e, 0x01, 0x31, 0x01, (byte) 0x8F };
			break;
		case 5:
			// Clearing the flag here means the sport sync only counts as finished if the end frame
			// arrives after this request.
			isSynSportDataFinish = false;
			// 发送获取运动详细数据
			sendBytesArray = new byte[] { 0x6e, 0x01, 0x06, 0x01, (byte) 0x8F };
			break;

		case 6:
			sendBytesArray = new byte[] { 0x6e, 0x01, 0x04, 0x01, (byte) 0x8F };
			break;
		case 8:
			sendBytesArray = new byte[] { 0x6e, 0x01, 0x32, 0x04, (byte) 0x8F };
			break;
		case 9: // 删除运动数据
			sendBytesArray = new byte[] { 0x6e, 0x01, 0x32, 0x01, (byte) 0x8F };
			break;
		case 10: // 删除睡眠数据
			sendBytesArray = new byte[] { 0x6e, 0x01, 0x32, 0x02, (byte) 0x8F };
			break;
		case 11:
			sendBytesArray = new byte[] { 0x6e, 0x01, 0x30, 0x01, (byte) 0x8F };
			break;
		// Orders 3 and 12 send the same bytes.
		case 12:
			sendBytesArray = new byte[] { 0x6e, 0x01, 0x30, 0x02, (byte) 0x8F };
			break;
		default:
			break;
		}
		mBluetoothLeService.sendDataToPedometer(sendBytesArray);
		Logger.w(TAG, "要发送的命令是=" + NumberUtils.bytes2HexString(sendBytesArray)
				+ "  "  +orderType);

	}

	/**
	 * @Description : 后台保存运动详细数据
	 * @Notice : AsyncTask不允许二次调用,否则抛出异常
	 */
	private class DBSaveSportsDataTask extends
			AsyncTask<List<SportsData>, Integer, List<SportsData>> {
		/**
		 * Saves the received sport records off the main thread, then asks the device to delete
		 * them with order 9. Each instance can be executed only once, so the end frame creates a
		 * new one each time.
		 */
		@Override
		protected synchronized List<SportsData> doInBackground(
				List<SportsData>... params) {
			Log.d(TAG, "<<===>>进入保存运动数据线程1");
			Log.d(TAG, "<<===>>Sport->[doInBackground]");
			isSaveData = true;
			isReaded = true;
			// An empty or null list skips the save. The received list is cleared only after a
			// successful save call.
			if (params[0] != null && params[0].size() > 0) {
				Logger.w(TAG, "<<===>>保存的运动数据条数=" + params[0].size());
				// 保存计步器发送回来的运动数据
				dbService.saveSportsDataList(params[0]);
				// 清空接收列表
				mGetPedometerSportsDataList.clear();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... value) {
			Log.d(TAG, "<<===>>Sport->[onProgressUpdate]");
			Logger.i(TAG, ">>>>323" + value[0]);
		}

		@Override
		protected void onCancelled() {
			Log.d(TAG, "<<===>>Sport->[onCancelled]");
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(List<SportsData> result) {
			Log.d(TAG, "<<===>>Sport->[onPostExecute]");
			Log.d(TAG, "<<===>>mConnected:" + mConnected);
			// If the link dropped during the save, orderType is set to 9 and a reconnect is
			// requested. The SERVICES_DISCOVERED handler then sends the delete.
			if (!mConnected) {
				if (mBluetoothLeService != null) {
					Log.d(TAG, "<<===>>mDeviceAddress:" + mDeviceAddress);
					BluetoothLeService.NeedSynTime = false;
					Log.d(TAG,
							"save data success! ,now del sport data, Bluetooth Disconnected...,reconnect.");
					orderType = 9;
					Logger.d(TAG,
							"<<===>>result1:"
									+ mBluetoothLeService
											.connect(mDeviceAddress)
									+ " orderType=" + orderType);
				}
			} else {
				orderType = 9;
				Log.d(TAG, "save data success! ,now del sport data");
				sendOrderToDevice(orderType); // 保存运动数据完，就删除详细运动数据。
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * @Description : 后台保存睡眠详细数据
	 */
	private class DBSaveSleepDataTask extends
			AsyncTask<List<SleepData>, Integer, List<SleepData>> {
		/**
		 * Saves the received sleep records, then asks the device to delete them with order 10. A
		 * successful delete acknowledgement ends the run through CANCEL.
		 */
		@Override
		protected synchronized List<SleepData> doInBackground(
				List<SleepData>... params) {
			Log.d(TAG, "<<===>>Sleep->[doInBackground]");
			isSaveData = true;
			if (params[0] != null && params[0].size() > 0) {
				Logger.w(TAG, "保存的睡眠数据条数=" + params[0].size());
				dbService.saveSleepDataList(params[0]);
				// The local list was already saved and cleared before this task started, so this
				// call normally receives it empty.
				dbService.saveSleepCacheDataList(mLocalSleepDataList);
				mLocalSleepDataList.clear();
				mGetPedometerSleepDataList.clear();
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... value) {
			Log.d(TAG, "<<===>>Sleep->[onProgressUpdate]");
			Logger.i(TAG, "" + value[0]);
		}

		@Override
		protected void onCancelled() {
			Log.d(TAG, "<<===>>Sleep->[onCancelled]");
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(List<SleepData> result) {
			Log.d(TAG, "<<===>>Sleep->[onPostExecute]");
			Log.d(TAG, "<<===>>mConnected:" + mConnected);
			// Same reconnect pattern as the sport task: order 10 is stored and sent once services
			// are discovered again.
			if (!mConnected) {
				if (mBluetoothLeService != null) {
					Log.d(TAG, "<<===>>mDeviceAddress:" + mDeviceAddress);
					orderType = 10;
					BluetoothLeService.NeedSynTime = false;
					Log.d(TAG, "<<===>>result1:"
							+ mBluetoothLeService.connect(mDeviceAddress)
							+ " orderType=" + orderType);
				}
			} else {
				Log.d(TAG, "save sleep data ok ,now delete sleepdata!");
				orderType = 10;
				sendOrderToDevice(orderType);
			}
			super.onPostExecute(result);
		}
	}

}
