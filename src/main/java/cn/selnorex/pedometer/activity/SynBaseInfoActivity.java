/*
 * Runs a small screen that sends the user's profile and display settings to a Bluetooth pedometer,
 * then closes with a result code. onCreate reads the profile values from the launching intent.
 * initView binds BluetoothLeService, registers the GATT receiver and arms a timeout. Service
 * discovery sends the first command, which is personal data (orderType 1). A success
 * acknowledgement for that command makes parseBytesArray send the unit and time-format command
 * (orderType 2), and that command's success acknowledgement posts SUCCESS. A failure
 * acknowledgement, the back key or the timer posts FINISH_CLOSE instead, and the Handler turns
 * every such message into setResult plus finish.
 */
package cn.selnorex.pedometer.activity;

import android.app.Activity;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import apps.utils.ConfigHelper;
import apps.utils.Logger;
import apps.utils.NumberUtils;
import apps.utils.PublicData;

import cn.selnorex.pedometer.service.BluetoothLeService;
import cn.selnorex.pedometer.service.SynBlueToothDataService;
import cn.august.fit.activity.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SynBaseInfoActivity extends Activity {
	private final static String TAG = "SynBaseInfoActivity";
	/**
	 * Delay in milliseconds before the FINISH_CLOSE message posted in initView reaches the
	 * Handler.
	 */
	private static final long TIME_PERIOD = 10000;// 超时时间
	/**
	 * Used both as a Handler message and as the result code the caller receives on failure,
	 * timeout or back.
	 */
	public static final int FINISH_CLOSE = 1112;
	private static final int SUCCESS = 1111;
	/**
	 * Result code the caller receives when the Handler gets SUCCESS or STOPSPLASH.
	 */
	private static final int RESULT_DATA_LOADED = 333;
	private String mDeviceAddress;
	private boolean mConnected = false;
	private BluetoothGattCharacteristic mGattPedometerCharacteristic_1, mGattPedometerCharacteristic_2;
	private static final int STOPSPLASH = 0;
	private static final long SPLASHTIME = 3000;
	private BluetoothLeService mBluetoothLeService;
	private TextView textview_battery, textview_today_steps, tv_syndata;
	private ProgressBar progress_horizontal;
	/**
	 * Picks the frame sendOrderToDevice builds: 1 is personal data, 2 is display unit and time
	 * format. Service discovery sends whichever value is current.
	 */
	private int orderType = 2;
	private int retValue = 0;
	private String sex;
	private int height;
	/**
	 * Held in hundredths, as scaled in onCreate.
	 */
	private int weight;
	private int year;
	private int month;
	private int day;
	private int unit;
	/**
	 * Set in bindLeService so that onDestroy unbinds, unregisters and closes only after a bind,
	 * and only once.
	 */
	private boolean mIsBind = false;
	private String time_format;
	private BluetoothGattService mGattPedometerService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.syn_data_view);
		setFinishOnTouchOutside(false);
		sex = getIntent().getStringExtra("sex");
		// An empty string falls back to a default before parsing. Height is parsed as a float and
		// truncated, so "172.9" becomes 172.
		String sheight = getIntent().getStringExtra("height");
		sheight = ("".equals(sheight)) ? "170" : sheight;
		height = (int) Float.parseFloat(sheight);
		String sweight = getIntent().getStringExtra("weight");
		Log.d(TAG, "<<==sweight11:" + sweight);
		sweight = ("".equals(sweight)) ? "75" : sweight;
		// The value is scaled to hundredths before rounding, so the fraction is kept:
		// "75.6" becomes 7560.
		weight = Math.round(Float.parseFloat(sweight) * 100);

		Log.d(TAG, "<<==sweight22:" + sweight);
		String syear = getIntent().getStringExtra("year");
		syear = ("".equals(syear)) ? "1988" : syear;
		year = Integer.parseInt(syear);
		String smonth = getIntent().getStringExtra("month");
		smonth = ("".equals(smonth)) ? "1" : smonth;
		month = Integer.parseInt(smonth);
		String sday = getIntent().getStringExtra("day");
		sday = ("".equals(sday)) ? "1" : sday;
		day = Integer.parseInt(sday);
		// SetDisPlayUnit later maps 0 to false and any other value to true.
		unit = getIntent().getIntExtra("unit", 1);
		// This field is only logged; SetDisPlayUnit reads the preference again itself.
		time_format = (String) ConfigHelper.getSharePref(this, "setting", "time_format_key", 1);
		initView();
	}

	private void initView() {
		textview_battery = (TextView) findViewById(R.id.textview_battery);
		textview_today_steps = (TextView) findViewById(R.id.textview_today_steps);
		tv_syndata = (TextView) findViewById(R.id.tv_syndata);
		progress_horizontal = (ProgressBar) findViewById(org.litepal.R.id.progress_horizontal);
		mDeviceAddress = (String) ConfigHelper.getSharePref(this, "setting", "MAC_KEY", 1);
		Logger.i(TAG, "mac=" + mDeviceAddress);
		bindLeService();
		orderType = 1; // personal data first; its acknowledgement sends the units
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String str = formatter.format(curDate);
		Log.d(TAG, ">>>>start:" + str);
		// Arms the timeout: after 10 s the Handler returns FINISH_CLOSE to the caller and
		// finishes.
		mHandler.sendEmptyMessageDelayed(FINISH_CLOSE, TIME_PERIOD);
	}

	@Override
	public void onResume() {
		Logger.w(TAG, "onResume()-->");
		super.onResume();
	}

	@Override
	public void onPause() {
		Logger.w(TAG, "onPause()-->");
		super.onPause();
	}

	@Override
	public void onDestroy() {
		Logger.w(TAG, "onDestroy()-->");
		if (mIsBind) {
			unbindService(mServiceConnection);
			unregisterReceiver(mGattUpdateReceiver);
			if (mBluetoothLeService != null) {
				mBluetoothLeService.close();
			}
			mBluetoothLeService = null;
			mIsBind = false;
		}
		super.onDestroy();
	}

	public void bindLeService() {
		// The flag is set before binding, so onDestroy cleans up even if the service never
		// connects.
		mIsBind = true;
		Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
		this.bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
		registerReceiver(mGattUpdateReceiver, BluetoothLeService.makeGattUpdateIntentFilter());
	}

	// Code to manage Service lifecycle.
	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) {
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
			// The flag is cleared before connect is called, so this connection starts with it off.
			BluetoothLeService.NeedSynTime = false;
			mBluetoothLeService.connect(mDeviceAddress);
			Log.i(TAG, "onServiceConnected()-->mBluetoothLeService=" + String.valueOf(mBluetoothLeService));
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			Log.d(TAG, "<<===>>onServiceDisconnected");
			mBluetoothLeService = null;
		}
	};

	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// While SynBlueToothDataService is in auto-sync mode, every broadcast is ignored,
			// including disconnects and data.
			if (SynBlueToothDataService.isInAutoSynMode) {
				Log.d(TAG, "In AutoSynMode.... exit...");
				return;
			}

			Logger.i(TAG, "BroadcastReceiver.action=" + action);

			if ("cn.l28t_augustfit.selnorex.pedometer.service.ACTION_GATT_CONNECTED".equals(action)) {
				mConnected = true;
			} else if ("cn.l28t_augustfit.selnorex.pedometer.service.ACTION_GATT_DISCONNECTED".equals(action)) {
				Log.d(TAG, "<<===>>222222222222222222222222");
				Log.d(TAG, "<<===>>蓝牙断开");
				mConnected = false;
			} else if ("cn.l28t_augustfit.selnorex.pedometer.service.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
				Log.d(TAG, "<<===>>333");
				Log.d(TAG, "====>>BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED");
				// Discovery starts the exchange; with orderType still 1, the personal-data frame
				// goes first.
				sendOrderToDevice(orderType);
			} else if ("cn.l28t_augustfit.selnorex.pedometer.service.ACTION_DATA_AVAILABLE".equals(action)) {
				final byte[] byteArray = intent.getByteArrayExtra("cn.l28t_augustfit.selnorex.pedometer.service.EXTRA_DATA");
				Logger.e(TAG, "获取到的数据：" + NumberUtils.bytes2HexString(byteArray));
				parseBytesArray(byteArray);
			} else {
				// Any other action the filter delivers is also treated as carrying a data frame.
				final byte[] byteArray = intent.getByteArrayExtra("cn.l28t_augustfit.selnorex.pedometer.service.EXTRA_DATA");
				Logger.e(TAG, "获取到的数据111：" + NumberUtils.bytes2HexString(byteArray));
				parseBytesArray(byteArray);
			}
		}
	};

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				Intent intent = new Intent();
				setResult(RESULT_DATA_LOADED, intent);
				finish();
				break;
			case FINISH_CLOSE:
				Log.d(TAG, "<<===>>>>>>>FINISH_CLOSE");
				Intent intent_1 = new Intent();
				setResult(FINISH_CLOSE, intent_1);
				finish();
				break;
			case STOPSPLASH:
				Log.d(TAG, "<<===>>STOPSPLASH");
				Intent intent_0 = new Intent();
				setResult(RESULT_DATA_LOADED, intent_0);
				finish();
				break;
			}
		}
	};

	private void parseBytesArray(byte[] result) {
		Log.d(TAG, "<<==>>进入解析数据");
		// Accepts only 6-byte acknowledgements of the form 6E 01 01 cmd status 8F. Command 0x0C
		// matches byte 2 of the personal-data frame, and status 0 means success. For example, 6E
		// 01 01 0C 00 8F moves on to the unit command, while 6E 01 01 0C 01 8F posts FINISH_CLOSE.
		if (result.length == 6 && result[0] == (byte) 0x6e && result[1] == (byte) 0x01 && result[2] == (byte) 0x01 && result[3] == (byte) 0x0C && result[5] == (byte) 0x8f) {
			if (result[4] == (byte) 0x00) {
				Log.d(TAG, "<<==>>设置个人信息操作成功");
				orderType = 2;
				sendOrderToDevice(orderType);
			} else {
				mHandler.sendEmptyMessage(FINISH_CLOSE);
			}

		}
		// The same layout with command 0x34 acknowledges the unit command, the last step. Status 0
		// ends the screen with RESULT_DATA_LOADED.
		if (result.length == 6 && result[0] == (byte) 0x6e && result[1] == (byte) 0x01 && result[2] == (byte) 0x01 && result[3] == (byte) 0x34 && result[5] == (byte) 0x8f) {
			if (result[4] == (byte) 0x00) {
				Log.d(TAG, "<<==>>设置单位操作成功");
				mHandler.sendEmptyMessage(SUCCESS);// 数据同步完成
			} else {
				mHandler.sendEmptyMessage(FINISH_CLOSE);
			}

		}

	}

	private byte[] getSynPerSonData() {
		// Bytes 3 through 10 are overwritten below; the leading header bytes and the trailing two
		// bytes are kept as listed.
		byte[] perSonData = new byte[] { (byte) 0x6e, (byte) 0x01, (byte) 0x0c, (byte) 0x00, (byte) 0x07, (byte) 0xba, (byte) 0x08, (byte) 0x02, (byte) 0xaa, (byte) 0x58, (byte) 0x1b, (byte) 0x8f };
		try {
			Log.d(TAG, "<<==sex:" + sex);
			Log.d(TAG, "<<==height:" + height);
			Log.d(TAG, "<<==weight:" + weight);
			Log.d(TAG, "<<==year:" + year);
			Log.d(TAG, "<<==month:" + month);
			Log.d(TAG, "<<==day:" + day);

			// Sex "0" gives 0; any other value, null included, gives 1.
			if ("0".equals(sex)) {
				perSonData[3] = 0x00;
			} else {
				perSonData[3] = 0x01;
			}
			// An out-of-range value is replaced, and the field keeps the replacement. For example,
			// a weight of 1500 (15.00) becomes 7500.
			if (height < 50 || height > 280) {
				height = 170;
			}
			if (weight < 2000 || weight > 40000) {
				weight = 7500;
			}
			if (year < 1900) {
				year = 2014;
			}
			if (month < 1 || month > 12) {
				month = 1;
			}
			if (day < 1 || day > 31) {
				day = 1;
			}
			// Year and weight each fill two bytes, using entries 3 and then 2 of the array that
			// NumberUtils.intToByteArray returns.
			perSonData[4] = NumberUtils.intToByteArray(year)[3];
			perSonData[5] = NumberUtils.intToByteArray(year)[2];
			perSonData[6] = (byte) month;
			perSonData[7] = (byte) day;
			// The cast keeps only the low 8 bits of height.
			perSonData[8] = (byte) height;
			perSonData[9] = NumberUtils.intToByteArray(weight)[3];
			perSonData[10] = NumberUtils.intToByteArray(weight)[2];
			String s = NumberUtils.binaryToHexString(perSonData);
			Log.d(TAG, s);
		} catch (Exception e) {
			Log.d(TAG, "-----------Exception");
		}
		return perSonData;
	}

	/**
	 * 当Gatt连接完成之后，需要获取Gatt的服务，并调用发送指令的方法
	 */
	private void getGattServiceAndSendData() {
		// Refreshes the pedometer service handle from the bound service, then sends the frame for
		// the current orderType.
		mGattPedometerService = mBluetoothLeService.getPedometerGattService();
		Logger.i(TAG, "mGattPedometerService=" + mGattPedometerService + " Ch_1=" + mGattPedometerCharacteristic_1 + " Ch_2=" + mGattPedometerCharacteristic_2);
		sendOrderToDevice(orderType);
	}

	private void sendOrderToDevice(int type) {
		Log.d(TAG, "<<==time_format:" + time_format);
		Log.d(TAG, "<<==unit:" + unit);
		// Nothing is sent while mBluetoothLeService is null, which is the case before
		// onServiceConnected runs and after a disconnect.
		if (mBluetoothLeService != null) {
			byte data[];
			switch (type) {
			case 1:
				data = getSynPerSonData();
				break;
			case 2:
				data = SetDisPlayUnit();
				break;
			// Any other type passes null to sendDataToPedometer.
			default:
				data = null;
				break;
			}

			mBluetoothLeService.sendDataToPedometer(data);
			Logger.w(TAG, "要发送的命令是=" + NumberUtils.bytes2HexString(data));
		}
	}

	private byte[] SetDisPlayUnit() {
		byte[] data;
		boolean is24 = false;
		boolean isDMY = false;
		boolean isShowFormatTime = false;
		// The preference is read again here rather than taken from the field, so a change made
		// since onCreate is picked up.
		String time_format = (String) ConfigHelper.getSharePref(this, "setting", "time_format_key", 1);
		int day_selectedKey = (Integer) ConfigHelper.getSharePref(PublicData.appContext2, "setting", "DATE_TYPES_ITEM_KEY", 2);
		// A "12" or "24" prefix sets is24, "_d" sets isDMY and "_b" sets isShowFormatTime. An
		// unmatched value leaves all three false, the same as "12".
		if ("12".equals(time_format)) {
			is24 = false;
			isDMY = false;
			isShowFormatTime = false;
		} else if ("24".equals(time_format)) {
			is24 = true;
			isDMY = false;
			isShowFormatTime = false;
		} else if ("24_d".equals(time_format)) {
			is24 = true;
			isDMY = true;
			isShowFormatTime = false;
		} else if ("24_d_b".equals(time_format)) {
			is24 = true;
			isDMY = true;
			isShowFormatTime = true;
		} else if ("12_d".equals(time_format)) {
			is24 = false;
			isDMY = true;
			isShowFormatTime = false;
		} else if ("12_d_b".equals(time_format)) {
			is24 = false;
			isDMY = true;
			isShowFormatTime = true;
		}
		// unit 0 maps to false and any other value to true.
		data = AdvancedActivity.getTimeorderBytesWithUnit(this, is24, isDMY, isShowFormatTime, day_selectedKey, unit == 0 ? false : true);
		Log.d(TAG, "now set device Unit : data :" + NumberUtils.binaryToHexString(data));
		return data;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 如果是返回键
			Log.d(TAG, "<<=>>KEYCODE_BACK");
			// Back is consumed and treated as a failure, so the caller receives FINISH_CLOSE.
			mHandler.sendEmptyMessage(FINISH_CLOSE);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
