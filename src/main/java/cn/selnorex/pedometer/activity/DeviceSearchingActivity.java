/*
 * Finds a nearby pedometer over Bluetooth LE, binds it to the user's account on the server and
 * writes the user's settings to it. A scan started by scanLeDevice fills up to four name slots,
 * and tapping a slot connects through the bound BluetoothLeService. The service's broadcasts
 * arrive in mGattUpdateReceiver, and its data replies go to parseBytesArray. parseBytesArray reads
 * the serial number, asks the server on a worker thread whether the device may be bound, then
 * walks orderType through a chain of commands in which each acknowledgement triggers the next
 * sendOrderToDevice call, ending in the server bind request. Worker threads report results as
 * mHandler messages, which change the UI and the shared flags on the main thread; timeout messages
 * carry randomCode so that stale ones are dropped. The service is bound in onResume and unbound in
 * onStop, and while it is unbound the handler ignores every message.
 */
package cn.selnorex.pedometer.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import apps.utils.ConfigHelper;
import apps.utils.DialogUtil;
import apps.utils.Logger;
import apps.utils.NumberUtils;
import apps.utils.PublicData;
import apps.utils.UIHelper;

import apps.utils.HttpUtil;
import cn.selnorex.pedometer.service.BluetoothLeService;
import cn.selnorex.pedometer.service.DBService;
import cn.selnorex.pedometer.service.HttpResDataService;
import cn.selnorex.pedometer.service.SynBlueToothDataService;
import cn.august.fit.activity.R;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceSearchingActivity extends Activity {
	private static final String TAG = "DeviceSearchingActivity";
	private static final int REQUEST_ENABLE_BT = 2111;
	/**
	 * Set to true only on the BindingSuccess path; once true, btn_next_clicked opens MainActivity
	 * instead of starting a new scan, and the bind timeout no longer shows the failure screen.
	 */
	private boolean IsFindDevice = false;
	private ProgressDialog mProgressDialog = null;
	private Button btn_next = null;
	private boolean DisMissH1 = false;
	private DBService dbService;
	/**
	 * Handler code sent when the server check answers 7789, and also by CheckNewFirmWare; it leads
	 * either to the firmware update screen or to the second connection that writes settings.
	 */
	private static final int ContinueBinding = 2839;
	private String Sn = "";
	private String hardWareVersion = "";
	/**
	 * Static, so the last reported firmware version outlives this activity instance; both values
	 * are filled from the 7-byte version reply in parseBytesArray and compared with serverFWVer in
	 * the ContinueBinding case.
	 */
	private static int firmWareMainVersion = 0;
	private static int firmWareSubVersion = 0;
	/**
	 * Selects the frame that sendOrderToDevice builds, and is also used by the reconnect rule:
	 * only values up to 8 allow an automatic reconnect after a disconnect or timeout broadcast.
	 */
	private int orderType = 0;

	private int retValue = 0;
	/**
	 * Counts automatic reconnects; the receiver stops retrying at 50, and the count is reset for
	 * each new scan and each device selection.
	 */
	private int reconnectCount = 0;
	private boolean reconnectFlag = false;
	/**
	 * Set once a final result has been handled; BINDTIMEOUT and SCANLISTTIMEOUT messages are
	 * ignored while it is true.
	 */
	private boolean AlreadyReturn = false;
	/**
	 * parseBytesArray drops incoming frames while this is false, so it is raised just before each
	 * connect and cleared on every final outcome.
	 */
	private boolean Needresponse = false;
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothGattService mGattPedometerService;
	private boolean mScanning;
	private Handler mHandler;
	private List<BluetoothDevice> deviceList = new ArrayList<BluetoothDevice>();
	/**
	 * The scan list is given 10 000 ms before SCANLISTTIMEOUT stops the scan.
	 */
	private static final long SCAN_DEVLIST_PERIOD = 1000 * 10;
	/**
	 * A selected device gets 60 000 ms to finish binding before BINDTIMEOUT reports failure.
	 */
	private static final long BIND_PERIOD = 1000 * 60;
	/**
	 * True from bindLeService until onStop; the handler returns at once while it is false, so
	 * results that arrive after the activity has stopped change nothing.
	 */
	private boolean mIsBind = false;
	private boolean isFirstCreate = false;
	public boolean is_showupdatefirm = false;
	private boolean mConnected = false;
	private boolean isNeedConnect = false;
	private UIHelper mUiHelper;
	private Random rand;
	/**
	 * Token copied into each timeout message's arg1 and replaced on every scan and selection, so a
	 * timeout that was scheduled for an earlier attempt no longer matches.
	 */
	private int randomCode;
	private String mDeviceAddress;
	private BluetoothLeService mBluetoothLeService;
	private BluetoothHeadset mBluetoothHeadset;
	/**
	 * These handler codes sit far above the small result codes (2, 3, -1 to -4) that the worker
	 * runnables also send as msg.what, so the two sets never collide in the switch.
	 */
	private static final int BindingSuccess = 2819;
	private static final int Alreadybinding_FAIL = 2820;
	private static final int SameTypeBinding_FAIL = 2821;
	private static final int NetWorkError = 2822;
	private static final int BINDTIMEOUT = 2823;
	private static final int SCANLISTTIMEOUT = 2824;
	private ImageButton btn_left;
	private TextView tv_tip;
	private TextView tv_result;
	private ImageView imageview_pedometer;
	private ImageView img_result;
	private TextView tv_dev1;
	private TextView tv_dev2;
	private TextView tv_dev3;
	private TextView tv_dev4;
	private FrameLayout layout_devlist;
	private HttpUtil mHttpUtil = null;
	/**
	 * Raised when the server allows the bind; the next services-discovered broadcast then sends
	 * order 2 instead of order 0 and clears the flag.
	 */
	private boolean CanContinueBind = false;
	/**
	 * Raised once the serial number has been read, so that the link close which follows does not
	 * trigger the receiver's automatic reconnect; it is lowered again on each deliberate connect.
	 */
	private boolean NotReConnect = false;
	/**
	 * Version text taken from the server's firmware reply, for example "1.05"; it stays empty if
	 * the reply cannot be parsed.
	 */
	private String serverFWVer = "";

	/**
	 * 1 while the device list is being scanned, 2 after a device has been picked; each timeout
	 * message acts only in its own step.
	 */
	private int curBindStep = 0;


	@Override
	public void onStop() {
		// The mIsBind guard keeps the unbind and unregister calls in step with bindLeService,
		// since unregistering a receiver that is not registered throws IllegalArgumentException.
		if (mIsBind) {
			unbindService(mServiceConnection);
			unregisterReceiver(mGattUpdateReceiver);
			if (mBluetoothLeService != null) {
				mBluetoothLeService.close();
			}
			// Cleared so that later null checks treat the service as gone until onResume binds it
			// again.
			mBluetoothLeService = null;
			mIsBind = false;
		}
		super.onStop();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_searching_view);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		dbService = new DBService(this);
		mUiHelper = new UIHelper(this);
		BluetoothLeService.lastSendCommandTime = System.currentTimeMillis() + 30000;
		// The fixed seed makes the token sequence repeat on every creation; the tokens only need
		// to differ from the one that is pending.
		rand = new Random(65);
		initView();
		mHttpUtil = new HttpUtil(this);
		isFirstCreate = true;
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
		Needresponse = false;
		// Created on the main thread, so every message, including those sent from worker threads,
		// is handled where views may be touched.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (!mIsBind)
					return;
				switch (msg.what) {
					case BINDTIMEOUT: {
						// Only the most recent bind attempt's timeout counts, and only while no
						// result has come back yet.
						if (randomCode != msg.arg1 || AlreadyReturn) {
							break;
						}
						if (curBindStep != 2) {
							break;
						}
						Needresponse = false;
						mScanning = false;
						mBluetoothAdapter.stopLeScan(mLeScanCallback);
						closeProgressDiag();
						// The failure screen appears only if nothing was bound in the meantime;
						// otherwise the timeout just stops the scan and the dialog.
						if (!IsFindDevice) {
							Set_DisplayStatus(2);
						}
					}
					break;
					case ContinueBinding:
						int newMajorVer = 0;
						int newSubVer = 0;
						Log.i(TAG, "Continue Bind......................");
						// For example "1.05" splits into "1" and "05", giving 1 and 5. An empty
						// serverFWVer splits into one empty element, so both values stay 0 and the
						// update branch cannot be taken.
						String[] server_ver = serverFWVer.split("\\.");
						if (server_ver != null && server_ver.length > 1) {
							newMajorVer = Integer.parseInt(server_ver[0].trim());
							newSubVer = Integer.parseInt(server_ver[1].trim());
						}
						// With device 1.03 and server 1.05, 3 < 5 and 1 <= 1, so the update screen
						// opens, but only when is_showupdatefirm is true; the flag is cleared so
						// this happens at most once.
						if ((firmWareMainVersion < newMajorVer || (firmWareSubVersion < newSubVer && firmWareMainVersion <= newMajorVer))
								&& is_showupdatefirm) {
							//Jump to Firm Update
							is_showupdatefirm = false;
							Intent intent = new Intent(DeviceSearchingActivity.this, UpdateFirmware.class);
							DeviceSearchingActivity.this.startActivity(intent);
						} else {
							// allow bind..
							CanContinueBind = true;
							orderType = 2;
							isNeedConnect = true;
							NotReConnect = false;
							if (mBluetoothLeService != null) {
								mBluetoothLeService.NeedSynTime = false;
								Needresponse = true;
								mBluetoothLeService.SendTimeOut = true;
								mBluetoothLeService.connect(mDeviceAddress);
							}
						}
						break;
					case BindingSuccess:
					{
						// Closes the link, stores the device address and serial under "setting",
						// clears today's cached sports data and all remind notes, and switches the
						// screen to the success state.
						if (mBluetoothLeService != null) {
							mBluetoothLeService.close();
						}
						Needresponse = false;
						AlreadyReturn = true;
						mScanning = false;
						Log.i(TAG, "bindok......................");
						closeProgressDiag();
						// save to sharepreference mac address
						// save binded device
						ConfigHelper.setSharePref(DeviceSearchingActivity.this, "setting", "MAC_KEY", mDeviceAddress);
						ConfigHelper.setSharePref(DeviceSearchingActivity.this, "setting", "CURRENT_BIND_ID_ITEM", Sn);
						PublicData.BindingPedometer = true;
						// Today's date in yyyy-MM-dd is passed as both start and end, so only
						// today's cached rows are removed.
						String today = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
						dbService.delSportsCacheData(today, today);
						Log.d(TAG, "bind  delete today data :" + today);
						IsFindDevice = true;
						// delete all remind notes
						dbService.deleteRemindNotesTableData();
						DisMissH1 = true;
						Set_DisplayStatus(1);
					}
					break;
					case Alreadybinding_FAIL: {
						if (mBluetoothLeService != null) {
							mBluetoothLeService.close();
						}
						AlreadyReturn = true;
						Needresponse = false;
						// The stored email text is only logged; the dialog shows the device serial
						// instead.
						String msgMail = (String) msg.obj;
						Log.d(TAG, msgMail);
						DisMissH1 = true;
						closeProgressDiag();
						AlertDialog.Builder builder = new AlertDialog.Builder(DeviceSearchingActivity.this);
						builder.setMessage(getString(R.string.ZefitAlreadyBind) + "\r\n"
								+ "D/N:" + Sn);
						builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						});
						// The positive button prepares an email to support with the serial in
						// subject and body; any exception from startActivity is reported with a
						// toast instead of stopping the app.
						builder.setPositiveButton(R.string.contactsupport, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Uri uri = Uri.parse("mailto:support@vendor.example");
								Intent it = new Intent(Intent.ACTION_SENDTO, uri);
								it.putExtra(Intent.EXTRA_SUBJECT, "[Tracker Android App]Help request");  //邮件主题
								it.putExtra(Intent.EXTRA_TEXT, "D/N:" + Sn);                 //邮件内容
								it = Intent.createChooser(it, "Choose Email Client");
								try {
									startActivity(it);
								} catch (Exception e) {
									Toast.makeText(DeviceSearchingActivity.this, "No email client", Toast.LENGTH_LONG).show();                        //当手机上没有安装邮箱的时候
								}
							}
						});
						builder.setTitle(getString(org.litepal.R.string.app_name));
						builder.setIcon(R.drawable.ic_launcher);
						builder.show();
						Set_DisplayStatus(2);
						break;
					}
					// Sent by BindRunnable when the server answers 7795.
					case SameTypeBinding_FAIL:
						if (mBluetoothLeService != null) {
							mBluetoothLeService.close();
						}
						AlreadyReturn = true;
						closeProgressDiag();
						Needresponse = false;
						DialogUtil.commonDialog(DeviceSearchingActivity.this, getString(org.litepal.R.string.app_name), getString(R.string.NotAllowSameTypeBind));
						Set_DisplayStatus(2);
						break;
					// Ends the scan step only: the scan and dialog stop, but the found devices
					// stay listed for the user to pick.
					case SCANLISTTIMEOUT: {
						if (randomCode != msg.arg1 || AlreadyReturn) {
							break;
						}
						if (curBindStep != 1) {
							break;
						}
						Needresponse = false;
						mScanning = false;
						mBluetoothAdapter.stopLeScan(mLeScanCallback);
						closeProgressDiag();
						break;
					}
					// Covers the worker result codes 2, 3, -1, -2, -3 and -4; only -4 shows the
					// network error text, every other code shows the server-not-responding text.
					default:
						if (mBluetoothLeService != null) {
							mBluetoothLeService.close();
						}
						AlreadyReturn = true;
						Needresponse = false;
						closeProgressDiag();
						String msgStr = (String) msg.obj;
						Log.d(TAG, msgStr);
						String sendFailmsg = getResources().getString(R.string.server_not_respond);
						if (msg.what == -4) {
							sendFailmsg = getResources().getString(R.string.NetWorkError);
						}
						DialogUtil.commonDialog(DeviceSearchingActivity.this, getString(org.litepal.R.string.app_name), sendFailmsg);
						break;
				}
			}
		};
	}

	@Override
	public void onDestroy() {
		Logger.w(TAG, "onDestroy()-->");
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		Logger.w(TAG, "onPause()-->");
		super.onPause();
		// Scanning is stopped whenever the activity leaves the foreground, and onResume does not
		// restart it.
		scanLeDevice(false);
	}

	/**
	 * The service arrives later in onServiceConnected, so every user of mBluetoothLeService checks
	 * for null; the receiver is registered at once with the service's own intent filter.
	 */
	public void bindLeService() {
		mIsBind = true;
		Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
		bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
		registerReceiver(mGattUpdateReceiver, BluetoothLeService.makeGattUpdateIntentFilter());
	}

	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			Logger.i(TAG, "BroadcastReceiver.action=" + action);
			if ("cn.l28t_augustfit.selnorex.pedometer.service.ACTION_GATT_CONNECTED".equals(action)) {
				mConnected = true;
			} else if ("cn.l28t_augustfit.selnorex.pedometer.service.ACTION_GATT_DISCONNECTED".equals(action)) {
				mConnected = false;
				Log.d(TAG, "disconcted  ordertype:" + orderType + "reconnectcount:" + reconnectCount + "  CanContinueBind:" + CanContinueBind);
				// Reconnects only while orderType is 8 or less, fewer than 50 retries have been
				// made and NotReConnect is false; for orders 0 and 1 the service is told not to
				// sync time on the new link.
				if (orderType <= 8 && reconnectCount < 50) {
					if (NotReConnect) {
						Log.d(TAG, "Not allow reconnect");
						return;
					}
					Log.d(TAG, ">>reconnect... ordertype:" + orderType);
					reconnectFlag = true;
					isNeedConnect = true;
					retValue = 0;
					reconnectCount++;
					if (orderType <= 1) {
						mBluetoothLeService.NeedSynTime = false;
					} else {
						mBluetoothLeService.NeedSynTime = true;
					}
					Needresponse = true;
					mBluetoothLeService.SendTimeOut = true;
					mBluetoothLeService.connect(mDeviceAddress);
				}
			} else if ("cn.l28t_augustfit.selnorex.pedometer.service.ACTION_GATT_TIMEOUT".equals(action)) {
				Log.d(TAG, "Bluetooth TIMEOUT .....");
				if (orderType <= 8 && reconnectCount < 50) {
					if (NotReConnect) {
						Log.d(TAG, "Not allow reconnect");
						return;
					}
					Log.d(TAG, ">>reconnect... ordertype:" + orderType);
					reconnectFlag = true;
					isNeedConnect = true;
					retValue = 0;
					reconnectCount++;
					sendOrderToDevice(orderType);
				}
			} else if ("cn.l28t_augustfit.selnorex.pedometer.service.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
				if (mBluetoothLeService != null) {
					mBluetoothLeService.SendTimeOut = true;
				}
				Log.d(TAG, "DISOVERD:" + reconnectFlag + "ordertype:" + orderType + " isNeedConnect:" + isNeedConnect);
				// isNeedConnect is set only by deliberate connects and reconnects, so discovery
				// after any other connection sends nothing.
				if (isNeedConnect) {
					isNeedConnect = false;
					NotReConnect = false;
					retValue = 0;
					Log.d(TAG, "reflag:" + reconnectFlag + "ordertype:" + orderType);
					// The server-approved path starts at order 2; a fresh connect starts at order
					// 0; a reconnect resends whatever order was in progress.
					if (CanContinueBind) {
						orderType = 2;
						CanContinueBind = false;
					} else if (!reconnectFlag) {
						orderType = 0;
					}
					sendOrderToDevice(orderType);
				}
			} else if ("cn.l28t_augustfit.selnorex.pedometer.service.ACTION_DATA_AVAILABLE".equals(action)) {
				// Raw reply bytes from the pedometer, logged in hex and handed to parseBytesArray.
				final byte[] data = intent.getByteArrayExtra("cn.l28t_augustfit.selnorex.pedometer.service.EXTRA_DATA");
				Logger.e(TAG, "获取到的数据2：" + NumberUtils.bytes2HexString(data));
				parseBytesArray(data);
			}
		}
	};
	private View.OnClickListener clicklisten1 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Maps the tapped slot to its index in deviceList; a slot with no device behind it
			// leaves bdf null and the tap is ignored.
			BluetoothDevice bdf = null;
			int sel = 0;
			switch (v.getId()) {
				case R.id.tv_devlist_1: {
					if (deviceList.size() > 0) {
						bdf = deviceList.get(0);
					}
					sel = 1;
				}
				break;
				case R.id.tv_devlist_2: {
					if (deviceList.size() > 1) {
						bdf = deviceList.get(1);
					}
					sel = 2;
				}
				break;
				case R.id.tv_devlist_3: {
					if (deviceList.size() > 2) {
						bdf = deviceList.get(2);
					}
					sel = 3;
				}
				break;
				case R.id.tv_devlist_4: {
					if (deviceList.size() > 3) {
						bdf = deviceList.get(3);
					}
					sel = 4;
				}
				break;
			}
			if (bdf == null) {
				return;
			}
			clean_selectState();
			// The selection tick is drawn on the right of the chosen slot after all four are
			// cleared; setCompoundDrawables needs explicit bounds, hence setBounds.
			Drawable drawable = getResources().getDrawable(R.drawable.advanced_select);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			switch (sel) {
				case 1:
					tv_dev1.setCompoundDrawables(null, null, drawable, null);
					break;
				case 2:
					tv_dev2.setCompoundDrawables(null, null, drawable, null);
					break;
				case 3:
					tv_dev3.setCompoundDrawables(null, null, drawable, null);
					break;
				case 4:
					tv_dev4.setCompoundDrawables(null, null, drawable, null);
					break;
			}
			// Moving to step 2 before stopping the scan makes any pending SCANLISTTIMEOUT a no-op
			// and arms the bind timeout check.
			curBindStep = 2;
			mDeviceAddress = bdf.getAddress();
			scanLeDevice(false);
			if (!mProgressDialog.isShowing()) {
				mProgressDialog = ProgressDialog.show(DeviceSearchingActivity.this, null,
						getString(R.string.connect), true, true);
			}
			mProgressDialog.setCanceledOnTouchOutside(false);
			// Any key on the dialog, including back, stops the handler from expecting replies;
			// returning false lets the dialog handle the key as usual.
			mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (mBluetoothLeService != null) {
						Needresponse = false;
						isNeedConnect = false;
					}
					return false;
				}
			});
			// A fresh token is drawn for this attempt so that an older BINDTIMEOUT cannot end it
			// early.
			Message msgs = Message.obtain();
			randomCode = rand.nextInt(20000);
			msgs.arg1 = randomCode;
			msgs.what = BINDTIMEOUT;
			mHandler.sendMessageDelayed(msgs, BIND_PERIOD);
			if (mBluetoothLeService != null) {
				// After a one-second delay every per-attempt flag is reset, the serial and
				// hardware version are cleared, and a connect is started that begins at order 0 on
				// discovery.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						AlreadyReturn = false;
						isNeedConnect = true;
						reconnectFlag = false;
						NotReConnect = false;
						CanContinueBind = false;
						orderType = 0;
						mBluetoothLeService.NeedSynTime = false;
						Sn = "";
						hardWareVersion = "";
						reconnectCount = 0;
						Needresponse = true;
						mBluetoothLeService.SendTimeOut = true;
						mBluetoothLeService.connect(mDeviceAddress);
					}
				}, 1000);
			}
		}
	};

	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) {
			// Casting to LocalBinder gives direct access to the service; this holds only while the
			// service runs in this process.
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
			Log.i(TAG, "onServiceConnected()-->mBluetoothLeService=" + String.valueOf(mBluetoothLeService));
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
		}
	};

	/**
	 * Builds an 11-byte time frame: 0x6E, 0x01, 0x15, the year low byte then high byte, then
	 * month, day, hour, minute and second, and 0x8F. A year of 2000 (0x07D0) is written as 0xD0
	 * then 0x07.
	 */
	private byte[] SynTimeToZefit() {
		byte[] bb = new byte[11];
		Calendar cd = Calendar.getInstance();
		int year = cd.get(Calendar.YEAR);

		bb[0] = 0x6E;
		bb[1] = 0x01;
		bb[2] = 0x15;
		bb[3] = (byte) year;
		bb[4] = (byte) (year >> 8);
		// Calendar.MONTH counts from 0, so one is added to send 1 to 12.
		bb[5] = (byte) (cd.get(Calendar.MONTH) + 1);
		bb[6] = (byte) (cd.get(Calendar.DAY_OF_MONTH));
		bb[7] = (byte) (cd.get(Calendar.HOUR_OF_DAY));
		bb[8] = (byte) (cd.get(Calendar.MINUTE));
		bb[9] = (byte) (cd.get(Calendar.SECOND));
		bb[10] = (byte) 0x8F;
		return bb;
	}

	boolean mIsBindSuccess = false;

	/**
	 * Keeps the headset profile proxy in mBluetoothHeadset while the profile is connected and
	 * clears it when it disconnects.
	 */
	private BluetoothProfile.ServiceListener mProfileListener = new BluetoothProfile.ServiceListener() {
		public void onServiceConnected(int profile, BluetoothProfile proxy) {
			if (profile == BluetoothProfile.HEADSET) {
				mBluetoothHeadset = (BluetoothHeadset) proxy;
			}
		}

		public void onServiceDisconnected(int profile) {
			if (profile == BluetoothProfile.HEADSET) {
				mBluetoothHeadset = null;
			}
		}
	};
	// Device scan callback.
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			// Scan results arrive on a binder thread, so the list and the TextViews are updated on
			// the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String uuids = device.getUuids() + "";
					Logger.i(TAG, "device.getUuids=" + uuids);
					Logger.i(TAG, "device.getdevice=" + device.getName());
					// Accepts names longer than 8 characters whose first four characters, ignoring
					// case, are SWB1; "swb1-0012a" passes, while "SWB1" alone is too short.
					if (device.getName() != null && device.getName().length() > 8 && "SWB1".toUpperCase().equals(device.getName().toUpperCase().subSequence(0, 4))) {
						Logger.d(TAG, ">>>>>>>>>>>>3333");
						// BluetoothDevice equality is by address, so repeated advertisements from
						// one device add it only once.
						if (!deviceList.contains(device)) {
							Log.d(TAG, "find a dev: " + device.getAddress());
							deviceList.add(device);
							int cnt = deviceList.size();
							// The new list size picks the slot that shows the name; a fifth or
							// later device is kept in deviceList but no slot shows it.
							switch (cnt) {
								case 0:
									tv_dev1.setText("");
									tv_dev2.setText("");
									tv_dev3.setText("");
									tv_dev4.setText("");
									break;
								case 1:
									tv_dev1.setText(device.getName());
									break;
								case 2:
									tv_dev2.setText(device.getName());
									break;
								case 3:
									tv_dev3.setText(device.getName());
									break;
								case 4:
									tv_dev4.setText(device.getName());
									break;
							}
						}
						Log.d(TAG, "find a device:" + mDeviceAddress);
					}
				}
			});
		}
	};

	/**
	 * Started on its own thread by parseBytesArray after the serial has been read; it asks the
	 * server about the serial and turns the parsed result into one handler message, where 0 means
	 * already bound and 7789 means binding may continue.
	 */
	Runnable CheckBindRunnable = new Runnable() {
		@Override
		public void run() {
			Log.d(TAG, "---BindRunnable---");
			Log.d(TAG, "请求地址：" + "http://api.vendor.example/sport/api/get_binddevices");
			String params;
			params = "watchId=" + Sn;
			int blresult = mHttpUtil.httpReq("post", "http://api.vendor.example/sport/api/get_binddevices", params);
			String strResult = mHttpUtil.httpResponseResult;
			HttpResDataService mHttpResDataService = new HttpResDataService(getApplicationContext());
			// commonParse combines the HTTP status and the response body into the result code
			// switched on below.
			int managebindresult = mHttpResDataService.commonParse(blresult, strResult, "18");
			Log.i(TAG, "------------->>>:" + managebindresult);
			switch (managebindresult) {
				case 0:
					String msg = (String) ConfigHelper.getSharePref(DeviceSearchingActivity.this, "setting", "OTHER_BINDEMAIL_ITEM", 1);
					Log.e(TAG, "msg=>>" + msg);
					mHandler.obtainMessage(Alreadybinding_FAIL, msg).sendToTarget();
					break;
				case 2:
					mHandler.obtainMessage(2, "ERROR RESPOND INFO!").sendToTarget();
					break;
				case 3:
					mHandler.obtainMessage(3, "JSONException!").sendToTarget();
					break;
				case -4:
					mHandler.obtainMessage(-4, "IOException!").sendToTarget();
					break;
				case -1:
					mHandler.obtainMessage(-1, "SERVER IS NOT RESPOND!").sendToTarget();
					break;
				case -2:
					mHandler.obtainMessage(-2, "ClientProtocolException!").sendToTarget();
					break;
				case -3:
					mHandler.obtainMessage(-3, "ParseException!").sendToTarget();
					break;
				case 7789:
					mHandler.obtainMessage(ContinueBinding, "ContinueBind!").sendToTarget();
					break;
				default:
					mHandler.obtainMessage(-4, "IOException!").sendToTarget();
					break;
			}
		}
	};

	/**
	 * Posts the firmware version as major, a dot, and the minor padded to two digits, so 1 and 5
	 * are sent as "1.05"; success is only logged, and failures reach the handler's error dialog.
	 */
	Runnable UploadFwVerRunnable = new Runnable() {
		@Override
		public void run() {
			Log.d(TAG, "---UploadFwVerRunnable---");
			Log.d(TAG, "请求地址：" + "127.0.0.1");
			String params;
			params = "watchId=" + Sn + "&firmwareVersion=" + String.valueOf(firmWareMainVersion) + "." + String.format("%02d", firmWareSubVersion);
			Log.d(TAG, "upload firmWare Ver params: " + params);
			int bindresult = mHttpUtil.httpReq("post", "127.0.0.1", params);
			String strResult = mHttpUtil.httpResponseResult;
			HttpResDataService mHttpResDataService = new HttpResDataService(getApplicationContext());
			int uploadResult = mHttpResDataService.commonParse(bindresult, strResult, "100");
			Log.i(TAG, "------------->>>:" + uploadResult);
			switch (uploadResult) {
				case 0:
					Log.e(TAG, "upload FirmWare Version Sucessful!");
					break;
				case 2:
					mHandler.obtainMessage(2, "ERROR RESPOND INFO!").sendToTarget();
					break;
				case 3:
					mHandler.obtainMessage(3, "JSONException!").sendToTarget();
					break;
				case -4:
					mHandler.obtainMessage(-4, "IOException!").sendToTarget();
					break;
				case -1:
					mHandler.obtainMessage(-1, "SERVER IS NOT RESPOND!").sendToTarget();
					break;
				case -2:
					mHandler.obtainMessage(-2, "ClientProtocolException!").sendToTarget();
					break;
				case -3:
					mHandler.obtainMessage(-3, "ParseException!").sendToTarget();
					break;
				default:
					mHandler.obtainMessage(-4, "IOException!").sendToTarget();
					break;
			}
		}
	};
	/**
	 * Fetches the server's firmware info and stores the parsed version before posting
	 * ContinueBinding, so the handler compares against the new value.
	 */
	Runnable CheckNewFirmWare = new Runnable() {
		@Override
		public void run() {
			Log.d(TAG, "---CheckNewFireWare---");
			String url = "http://api.vendor.example/common/api/get_firmware_info";
			Log.d(TAG, "请求地址：" + url);
			mHttpUtil.httpGetReq(url);
			String strResult = mHttpUtil.httpResponseResult;
			serverFWVer = parseServerNewFW(strResult);
			mHandler.obtainMessage(ContinueBinding, "ContinueBind!").sendToTarget();
		}
	};
	/**
	 * Posts the bind request with the stored user id, the serial, the fixed watch type and today's
	 * date; 0 means success, 7782 means bound elsewhere and 7795 means a device of the same type
	 * is already bound.
	 */
	Runnable BindRunnable = new Runnable() {
		@Override
		public void run() {
			Log.d(TAG, "---BindRunnable---");
			String url = "http://api.vendor.example/sport/api/device_bind";
			Log.d(TAG, "请求地址：" + url);
			String params;
			String usrId = (String) ConfigHelper.getCommonSharePref(DeviceSearchingActivity.this,
					"setting", "CURRENT_USERID_ITEM", 1);
			String date = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
			params = "userId=" + usrId + "&watchId=" + Sn + "&watchType=L28&isDefault=1&watchTime=" + date;
			int bindresult = mHttpUtil.httpReq("post", url, params);
			String strResult = mHttpUtil.httpResponseResult;
			HttpResDataService mHttpResDataService = new HttpResDataService(getApplicationContext());
			int managebindresult = mHttpResDataService.commonParse(bindresult, strResult, "4");
			Log.i(TAG, "------------->>>:" + managebindresult);
			switch (managebindresult) {
				case 0:
					mHandler.obtainMessage(BindingSuccess, "BingOK!").sendToTarget();
					break;
				case 2:
					mHandler.obtainMessage(2, "ERROR RESPOND INFO!").sendToTarget();
					break;
				case 3:
					mHandler.obtainMessage(3, "JSONException!").sendToTarget();
					break;
				case -4:
					mHandler.obtainMessage(-4, "IOException!").sendToTarget();
					break;
				case 7782:
					String msg = (String) ConfigHelper.getSharePref(DeviceSearchingActivity.this, "setting", "OTHER_BINDEMAIL_ITEM", 1);
					Log.e(TAG, "msg=>>" + msg);
					mHandler.obtainMessage(Alreadybinding_FAIL, msg).sendToTarget();
					break;
				case 7795:
					mHandler.obtainMessage(SameTypeBinding_FAIL, "").sendToTarget();
					break;
				case -1:
					mHandler.obtainMessage(-1, "SERVER IS NOT RESPOND!").sendToTarget();
					break;
				case -2:
					mHandler.obtainMessage(-2, "ClientProtocolException!").sendToTarget();
					break;
				case -3:
					mHandler.obtainMessage(-3, "ParseException!").sendToTarget();
					break;
				default:
					mHandler.obtainMessage(-4, "IOException!").sendToTarget();
					break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed through the same logic as the on-screen return button and is always
		// consumed here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			btn_return_clicked(null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void btn_return_clicked(View view) {
		// After a successful bind the return action does nothing; the user leaves through the next
		// button instead.
		if (mIsBindSuccess) {
			return;
		}
		// While a scan runs, return only stops it and resets the screen instead of leaving.
		if (mScanning) {
			scanLeDevice(false);
			closeProgressDiag();
			Set_DisplayStatus(0);
			if (mBluetoothLeService != null) {
				Log.d(TAG, "return click, .Disconnect bluetooth connection...");
				Needresponse = false;
				isNeedConnect = false;
			}
			return;
		}
		Intent intent;
		// Leaves to the Bluetooth setup screen if no pedometer is bound, otherwise to the device
		// setup screen.
		if (!PublicData.BindingPedometer) {
			intent = new Intent(DeviceSearchingActivity.this, TurnOnBluetoothActivity.class);
		} else {
			intent = new Intent(DeviceSearchingActivity.this, SetUpDeviceActivity.class);
		}
		DeviceSearchingActivity.this.startActivity(intent);
		this.finish();
	}

	private void listBleDev(Context context) {
		// The proxy is delivered asynchronously to mProfileListener, so the loop reads whatever
		// mBluetoothHeadset holds at that moment.
		BluetoothAdapter.getDefaultAdapter().getProfileProxy(context, mProfileListener, BluetoothProfile.HEADSET);
		for (BluetoothDevice device : mBluetoothHeadset.getConnectedDevices()) {
		}
	}

	private void initView() {
		TextView title = (TextView) findViewById(org.litepal.R.id.title);
		btn_left = (ImageButton) findViewById(R.id.btn_left);
		title.setText(R.string.device_name);
		IsFindDevice = false;
		btn_next = (Button) findViewById(R.id.btn_next);
		layout_devlist = (FrameLayout) findViewById(R.id.layout_devlist);
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		// The tip text size is computed in pixels by UIHelper from the values 34 and 1280.
		int size = mUiHelper.getFontSizeByPic(34, 1280);
		tv_tip.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		tv_result = (TextView) findViewById(R.id.tv_result);
		img_result = (ImageView) findViewById(R.id.imgResult);
		imageview_pedometer = (ImageView) findViewById(R.id.imageview_pedometer);
		tv_dev1 = (TextView) findViewById(R.id.tv_devlist_1);
		tv_dev2 = (TextView) findViewById(R.id.tv_devlist_2);
		tv_dev3 = (TextView) findViewById(R.id.tv_devlist_3);
		tv_dev4 = (TextView) findViewById(R.id.tv_devlist_4);
		// The initial list state is set before the slot listeners are attached.
		Set_DisplayStatus(0);
		tv_dev1.setOnClickListener(clicklisten1);
		tv_dev2.setOnClickListener(clicklisten1);
		tv_dev3.setOnClickListener(clicklisten1);
		tv_dev4.setOnClickListener(clicklisten1);
	}

	private void clean_selectState() {
		tv_dev1.setCompoundDrawables(null, null, null, null);
		tv_dev2.setCompoundDrawables(null, null, null, null);
		tv_dev3.setCompoundDrawables(null, null, null, null);
		tv_dev4.setCompoundDrawables(null, null, null, null);
	}

	/**
	 * Every call first clears mIsBindSuccess; only state 1 sets it. States: 0 empty list ready to
	 * scan, 1 success, 2 failure with a hint, 3 no view change, 4 list shown with the other
	 * pedometer image.
	 */
	private void Set_DisplayStatus(int StatusListenID) {
		mIsBindSuccess = false;
		switch (StatusListenID) {
			case 0: {
				btn_next.setText(R.string.rescannle);
				tv_result.setVisibility(View.GONE);
				img_result.setVisibility(View.GONE);
				imageview_pedometer.setImageResource(R.drawable.bind_select_image2);
				imageview_pedometer.setVisibility(View.VISIBLE);
				layout_devlist.setVisibility(View.VISIBLE);
				btn_next.setVisibility(View.VISIBLE);
				// State 0 also empties deviceList, so slot taps after it do nothing until new
				// devices are found.
				cleanDeviceList();
			}
			break;
			case 1: {
				mIsBindSuccess = true;
				btn_next.setText(R.string.completed);
				tv_tip.setVisibility(View.VISIBLE);
				tv_result.setVisibility(View.GONE);
				tv_tip.setText(R.string.SuccessfulSetUp);
				imageview_pedometer.setImageResource(R.drawable.bind_select_image2);
				img_result.setImageResource(R.drawable.pair_ok);
				img_result.setVisibility(View.VISIBLE);
				layout_devlist.setVisibility(View.GONE);
				btn_next.setVisibility(View.VISIBLE);
				btn_left.setVisibility(View.INVISIBLE);
			}
			break;
			case 2: {
				btn_next.setText(R.string.again);
				tv_tip.setVisibility(View.VISIBLE);
				tv_result.setVisibility(View.VISIBLE);
				tv_tip.setText(R.string.SetUpFailed);
				tv_result.setText(R.string.make_sure_zefit);
				imageview_pedometer.setImageResource(R.drawable.bind_select_image2);
				img_result.setImageResource(R.drawable.pair_error);
				img_result.setVisibility(View.VISIBLE);
				layout_devlist.setVisibility(View.GONE);
				btn_next.setVisibility(View.VISIBLE);
			}
			break;
			case 3:
				break;
			case 4: {
				tv_result.setVisibility(View.GONE);
				img_result.setVisibility(View.GONE);
				imageview_pedometer.setImageResource(R.drawable.bind_select_image);
				imageview_pedometer.setVisibility(View.VISIBLE);
				layout_devlist.setVisibility(View.VISIBLE);
				btn_next.setVisibility(View.VISIBLE);
			}
			break;
			default:
				break;
		}
	}

	private void scanLeDevice(final boolean enable) {
		if (enable) {
			// Scan step 1 makes the scan timeout live and any leftover bind timeout inactive.
			curBindStep = 1;
			cleanDeviceList();
			Set<BluetoothDevice> paires = mBluetoothAdapter.getBondedDevices();
			// The device the service is connected to, or else the last paired one, is put into
			// slot 1 before the scan so it can be picked at once.
			if (BluetoothLeService.isConnected && (BluetoothLeService.bluetoothdevice != null)) {
				deviceList.add(BluetoothLeService.bluetoothdevice);
				tv_dev1.setText(BluetoothLeService.bluetoothdevice.getName());
			} else if (BluetoothLeService.lastpairedble != null) {
				deviceList.add(BluetoothLeService.lastpairedble);
				tv_dev1.setText(BluetoothLeService.lastpairedble.getName());
			}
			if (paires != null) {
				for (BluetoothDevice bl : paires) {
					if (bl.getName() != null && bl.getName().length() > 8
							&& "SWB1".toUpperCase().equals(bl.getName().toUpperCase().subSequence(0, 4))) {
						if (!deviceList.contains(bl)) {
							Log.d(TAG, "get addr:" + bl.getAddress() + " 2 addr:" + BluetoothLeService.mDeviceAddress);
							// A bonded device that passes the name filter is listed only when the
							// service is connected and the addresses match; other bonded devices
							// have to show up in the LE scan.
							if (BluetoothLeService.isConnected && bl.getAddress().equals(BluetoothLeService.mDeviceAddress)) {
								deviceList.add(bl);
								int cnt = deviceList.size();
								switch (cnt) {
									case 0:
										tv_dev1.setText("");
										tv_dev2.setText("");
										tv_dev3.setText("");
										tv_dev4.setText("");
										break;
									case 1:
										tv_dev1.setText(bl.getName());
										break;
									case 2:
										tv_dev2.setText(bl.getName());
										break;
									case 3:
										tv_dev3.setText(bl.getName());
										break;
									case 4:
										tv_dev4.setText(bl.getName());
										break;
								}
							}
						}
					}
				}
			}
			// Each scan gets a new token and clean reconnect state, so retries and timeouts from
			// an earlier attempt cannot reach it.
			randomCode = rand.nextInt(20000);
			AlreadyReturn = false;
			isNeedConnect = false;
			reconnectFlag = false;
			reconnectCount = 0;
			orderType = 0;
			NotReConnect = false;
			Needresponse = false;
			Message msgs = Message.obtain();
			msgs.arg1 = randomCode;
			msgs.what = SCANLISTTIMEOUT;
			mHandler.sendMessageDelayed(msgs, SCAN_DEVLIST_PERIOD);
			mScanning = true;
			// startLeScan runs until stopLeScan is called with the same callback, either from
			// here, from the timeout, or when a device is picked.
			mBluetoothAdapter.startLeScan(mLeScanCallback);
		} else {
			mScanning = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}

	private void cleanDeviceList() {
		// Clears both the data and the four slot labels together, so slot index and list index
		// stay aligned.
		deviceList.clear();
		tv_dev1.setText("");
		tv_dev2.setText("");
		tv_dev3.setText("");
		tv_dev4.setText("");
	}

	private String parseServerNewFW(String jsonStr) {
		String serverfw = "";
		try {
			// Parses only when all three quoted keys appear. For
			// {"result":"0","message":"","data":{"version":"1.05"}} it returns "1.05"; a non-zero
			// result, missing keys or a JSONException give "".
			if (jsonStr.indexOf("\"result\"") != -1 && jsonStr.indexOf("\"message\"") != -1 && jsonStr.indexOf("\"data\"") != -1) {
				JSONObject jsonObject = new JSONObject(jsonStr);
				String result = jsonObject.getString("result");
				if ("0".equals(result)) {
					JSONObject dataObject = jsonObject.getJSONObject("data");
					String version = dataObject.getString("version");
					serverfw = version;
					Log.d("TAG", "Check Server FW ver :" + serverfw);
				}
			}
		} catch (JSONException e) {
		}
		return serverfw;
	}

	public void btn_next_clicked(View view) {
		// Taps during a scan are ignored.
		if (!mScanning) {
			if (!IsFindDevice) {
				tv_tip.setVisibility(View.GONE);
				boolean isnet;
				isnet = mHttpUtil.isNetworkConnected();
				// Without a network the server check cannot run, so an alert is shown instead of
				// scanning.
				if (!isnet) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(R.string.os_hint_title);
					builder.setMessage(R.string.NetWorkError);
					builder.setPositiveButton(getString(android.R.string.ok), null);
					builder.show();
					return;
				}
				final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
				BluetoothAdapter adapter = bluetoothManager.getAdapter();
				if (adapter == null) {
					Toast.makeText(this, R.string.error_bluetooth_not_supported,
							Toast.LENGTH_SHORT).show();
					return;
				}
				// A disabled adapter asks the system to turn Bluetooth on, and no scan starts on
				// this tap.
				if (!adapter.isEnabled()) {
					Intent enableBtIntent = new Intent(
							BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
				} else {
					mProgressDialog = ProgressDialog.show(DeviceSearchingActivity.this, null,
							getString(R.string.Scanning), true, true);
					mProgressDialog.setCanceledOnTouchOutside(false);
					// Any key on the scanning dialog, including back, stops the scan.
					mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							scanLeDevice(false);
							return false;
						}
					});
					Set_DisplayStatus(0);
					DisMissH1 = false;
					clean_selectState();
					// The scan begins one second after the dialog and the list reset.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (mBluetoothLeService != null) {
								Log.d(TAG, "before scan dev , disconnect...");
							}
							scanLeDevice(true);
						}
					}, 1000);
				}
			} else {
				Intent intent;
				intent = new Intent(DeviceSearchingActivity.this, MainActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("dateType", "");
				intent.putExtras(bundle);
				DeviceSearchingActivity.this.startActivity(intent);
				this.finish();
			}
		}
	}

	public void btn_searching_clicked(View view) {

	}

	private void closeProgressDiag() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		bindLeService();
		// The first resume after onCreate starts a scan as if next had been tapped; later resumes
		// close the dialog and set AlreadyReturn, so pending timeouts are ignored.
		if (isFirstCreate) {
			isFirstCreate = false;
			btn_next_clicked(null);
		} else {
			closeProgressDiag();
			AlreadyReturn = true;
		}
	}

	private byte[] GetSynPerSonData() {
		// 12-byte personal data frame whose third byte, 18 (0x12), is the value the
		// acknowledgement check in parseBytesArray expects; if reading or parsing the settings
		// throws, the bytes written so far are kept and the rest stay as in this template.
		byte[] byteresult = {110, 1, 18, 0, 7, (byte) 186, 8, 2, (byte) 170,
				27, 88, (byte) 143};
		try {
			boolean sex = (Boolean) ConfigHelper.getSharePref(this, "setting",
					"SEX_ITEM", 4);
			String height = (String) ConfigHelper.getSharePref(this, "setting",
					"info_height",
					1);
			String weight = (String) ConfigHelper.getSharePref(this, "setting",
					"info_weight",
					1);
			int year = (Integer) ConfigHelper.getSharePref(this, "setting",
					"YEAR_ITEM", 2);
			int month = (Integer) ConfigHelper.getSharePref(this, "setting",
					"MONTH_ITEM", 2);
			int day = (Integer) ConfigHelper.getSharePref(this, "setting",
					"DAY_ITEM", 2);
			double dHeight = Double.parseDouble(height);
			double dWeight = Double.parseDouble(weight);
			// A true sex setting is sent as 0 and false as 1.
			if (sex) {
				byteresult[3] = 0;
			} else {
				byteresult[3] = 1;
			}
			String unit = (String) ConfigHelper.getSharePref(this, "setting",
					"heightunit", 1);
			// Unit "0" converts inches to centimetres, cut to a whole number, and pounds to
			// kilograms: 70 in gives 177.8, cut to 177, and 150 lb gives 68.0389 kg.
			if ("0".equals(unit)) {
				dHeight = dHeight * 2.54;
				dHeight = (int) dHeight;
				dWeight = dWeight * 0.4535924;
			}
			// Weight is scaled by 100 and cut: 68.0389 kg becomes 6803; 25 kg becomes 2500 and is
			// then raised to 3000 by the check below.
			dWeight = (dWeight*100);
			dWeight = (int)dWeight;
			// weight in units of 10 g: 3000 (30.00 kg) to 27700 (277.00 kg)
			if((dWeight < 3000) || (dWeight > 27700))
			{
				if(dWeight < 3000)
				{
					dWeight = 3000;
				}
				else if(dWeight > 27700)
				{
					dWeight = 27700;
				}
			}
			Log.d(TAG, "height is " + dHeight + "weight is " + dWeight);
			// The values actually sent are also saved under the *_OLD_ITEM keys.
			ConfigHelper.setSharePref(this, "setting",
					"SEX_OLD_ITEM", sex);
			ConfigHelper.setSharePref(this, "setting",
					"HEIGHT_OLD_ITEM", (int) dHeight);
			ConfigHelper.setSharePref(this, "setting",
					"WEIGHT_OLD_ITEM", dWeight);
			// Out-of-range birth fields fall back to the code's default year, January and day 1.
			if (year < 1900) {
				year = 2014;
			}
			if (month < 1 || month > 12) {
				month = 1;
			}
			if (day < 1 || day > 31) {
				day = 1;
			}
			// The year and the weight are each written as two bytes taken from indexes 3 and 2 of
			// NumberUtils.intToByteArray.
			byteresult[4] = NumberUtils.intToByteArray((year))[3];
			byteresult[5] = NumberUtils.intToByteArray((year))[2];
			byteresult[6] = (byte) month;
			byteresult[7] = (byte) day;
			// Height is cut to one byte, so 177 keeps its 8-bit pattern and prints as -79 in Java.
			byteresult[8] = (byte) dHeight;
			byteresult[9] = NumberUtils.intToByteArray(((int) dWeight))[3];
			byteresult[10] = NumberUtils.intToByteArray(((int) dWeight))[2];
			Log.d(TAG, NumberUtils.binaryToHexString(byteresult));
		} catch (Exception e) {
		}
		return byteresult;
	}

	private byte[] CleanReminds() {
		//Clear All Reminds..
		return new byte[]{110, 1, 33, 1, (byte) 0x8F};
	}

	/**
	 * Builds the frame for one order and hands it to the service; nothing is sent while the
	 * service is not connected.
	 */
	private void sendOrderToDevice(int order) {
		byte[] sendbyte = null;
		if (mBluetoothLeService != null) {
			switch (order) {
				case -1:
					sendbyte = new byte[]{110, 1, 0x3, (byte) 0x2, (byte) 0x8F};
					break;
				case 0:
					sendbyte = new byte[]{110, 1, 0x3, (byte) 0x3, (byte) 0x8F};
					break;
				case 1:
					sendbyte = new byte[]{0x06, 0x01, 0x04, 0x01, (byte) 0x8F};
					break;
				case 2:
					sendbyte = GetSynPerSonData();
					// State 3 changes no view and only clears mIsBindSuccess.
					Set_DisplayStatus(3);
					break;
				case 3:
					sendbyte = SynTimeToZefit();
					break;
				case 4:
					sendbyte = CleanReminds();
					break;
				case 5:
					sendbyte = SetDisPlayUnit();
					break;
				case 6:
					int steps = (Integer) ConfigHelper.getSharePref(this, "setting", "total_target_steps_key", 2);
					// Step goals above 99000 are sent as 99999 (99500 becomes 99999, 99000 is
					// unchanged), and 0 or less as 7000.
					if (steps > 99000) {
						steps = 99999;
					} else if (steps <= 0) {
						steps = 7000;
					}
					sendbyte = TabGoalsActivity.GetStepsBytes(steps);
					break;
				case 7:
					int calories = (Integer) ConfigHelper.getSharePref(this, "setting", "total_target_calories_key", 2);
					// Calorie goals are kept between 1 and 5000, with 350 used for 0 or less.
					if (calories <= 0) {
						calories = 350;
					} else if (calories > 5000) {
						calories = 5000;
					}
					sendbyte = TabGoalsActivity.GetCalorieBytes(calories);
					break;
				case 8:
					int distance = (Integer) ConfigHelper.getSharePref(this, "setting", "total_target_distance_key", 2);
					// Distance goals are kept between 1 and 500 and sent in metres: 5 with unit
					// "0" becomes 5 × 1609.344 = 8046 after cutting, otherwise 5 × 1000 = 5000.
					if (distance <= 0) {
						distance = 5;
					} else if (distance > 500) {
						distance = 500;
					}
					String getUnit = (String) ConfigHelper.getSharePref(this, "setting", "heightunit", 1);
					if (getUnit.equals("0")) {
						double m = distance;
						m = m * 1609.344;
						int distance_us = (int) m;
						sendbyte = TabGoalsActivity.GetDistanceBytes(distance_us);
					} else
						sendbyte = TabGoalsActivity.GetDistanceBytes(distance * 1000);
					break;
				case 9:
					sendbyte = getNotificationBytes();
					break;
				case 16:
					sendbyte = getAutoSleepTimeBytes();
					break;
				case 17:
					sendbyte = getAntiActivityBytes();
					break;
			}
			this.mBluetoothLeService.sendDataToPedometer(sendbyte);
			Logger.w(TAG, "要发送的命令是=" + NumberUtils.bytes2HexString(sendbyte));
		}
	}

	private byte[] getAntiActivityBytes() {
		// 13-byte inactivity frame whose third byte, 67 (0x43), matches the acknowledgement check
		// in parseBytesArray; bytes 4 to 11 are overwritten below.
		byte[] sendbyte = {110, 1, 67, 1, -128, 30, 10, 0, 20, 0, 100, 0, -113};
		boolean antiActivity = (Boolean) ConfigHelper.getSharePref(PublicData.appContext2, "setting",
				"INACTIVITY_SW_KEY", 4);
		int antiActivitytimes = (Integer) ConfigHelper.getSharePref(PublicData.appContext2, "setting",
				"INACTIVITY_INTERVAL_KEY", 2);
		// Intervals under 30 are raised to 30; start or end times under 1 minute become 600 and
		// 1200 minutes after midnight.
		if (antiActivitytimes < 30) {
			antiActivitytimes = 30;
		}
		int antiActivitystarttime = (Integer) ConfigHelper.getSharePref(PublicData.appContext2, "setting",
				"INACTIVITY_START_KEY", 2);
		if (antiActivitystarttime < 1) {
			antiActivitystarttime = 600;
		}
		int antiActivityendtime = (Integer) ConfigHelper.getSharePref(PublicData.appContext2, "setting",
				"INACTIVITY_END_KEY", 2);
		if (antiActivityendtime < 1) {
			antiActivityendtime = 1200;
		}
		String weekItem = (String) ConfigHelper.getSharePref(PublicData.appContext2, "setting",
				"INACTIVITY_WEEKS_KEY", 1);
		// The weekday setting must be exactly seven '0'/'1' characters, otherwise no day is
		// enabled.
		if (weekItem == null || weekItem.length() != 7) {
			weekItem = "0000000";
		}
		StringBuilder strBuilder = new StringBuilder();
		// Bit 7 is the on/off switch and bits 0 to 6 follow weekday characters 0 to 6: switched on
		// with "1010000" gives 0x80 | 0x01 | 0x04 = 0x85, which is -123 as a byte.
		byte head = 0;
		if (antiActivity)
			head = -128;
		if (weekItem.charAt(0) == '1') {
			head |= 1;
			strBuilder.append('1');
		} else {
			strBuilder.append('0');
		}
		if (weekItem.charAt(1) == '1') {
			strBuilder.append('1');
			head |= 2;
		} else {
			strBuilder.append('0');
		}
		if (weekItem.charAt(2) == '1') {
			strBuilder.append('1');
			head |= 4;
		} else {
			strBuilder.append('0');
		}
		if (weekItem.charAt(3) == '1') {
			strBuilder.append('1');
			head |= 8;
		} else {
			strBuilder.append('0');
		}
		if (weekItem.charAt(4) == '1') {
			strBuilder.append('1');
			head |= 16;
		} else {
			strBuilder.append('0');
		}
		if (weekItem.charAt(5) == '1') {
			strBuilder.append('1');
			head |= 32;
		} else {
			strBuilder.append('0');
		}
		if (weekItem.charAt(6) == '1') {
			strBuilder.append('1');
			head |= 64;
		} else {
			strBuilder.append('0');
		}
		sendbyte[4] = head;
		sendbyte[5] = (byte) antiActivitytimes;
		// Minutes after midnight are split into hour and minute: 600 gives 10 and 0, 1200 gives 20
		// and 0.
		sendbyte[6] = (byte) (antiActivitystarttime / 60);
		sendbyte[7] = (byte) (antiActivitystarttime % 60);
		sendbyte[8] = (byte) (antiActivityendtime / 60);
		sendbyte[9] = (byte) (antiActivityendtime % 60);
		sendbyte[10] = (byte) 100;
		sendbyte[11] = 0;
		return sendbyte;
	}

	private byte[] getNotificationBytes() {
		// The third byte, 0xB4, is what parseBytesArray waits for before starting BindRunnable;
		// byte 3 is replaced by the switch bits built below.
		byte[] data = {0x6E, 0x01, (byte) 0xB4, 0x41, 0x00, 0x00, 0x00, (byte) 0x8F};
		byte result = 0;
		boolean callOn = (Boolean) (ConfigHelper.getSharePref(this, "setting", "NOTI_CALLSW_ITEM_KEY", 4));
		boolean misCallOn = (Boolean) (ConfigHelper.getSharePref(this, "setting", "NOTI_MISCALLSW_ITEM_KEY", 4));
		boolean smsCallOn = (Boolean) (ConfigHelper.getSharePref(this, "setting", "NOTI_SMSSW_ITEM_KEY", 4));
		boolean emailCallOn = (Boolean) (ConfigHelper.getSharePref(this, "setting", "NOTI_EMAILSW_ITEM_KEY", 4));
		boolean socialCallOn = (Boolean) (ConfigHelper.getSharePref(this, "setting", "NOTI_SOCSW_ITEM_KEY", 4));
		boolean calendarCallOn = (Boolean) (ConfigHelper.getSharePref(this, "setting", "NOTI_CALSW_ITEM_KEY", 4));
		boolean sedentaryCallOn = (Boolean) (ConfigHelper.getSharePref(this, "setting", "NOTI_ANTILOST_SW_ITEM_KEY", 4));
		Log.d(TAG, "getNOtiBytes  original data :" + callOn + misCallOn + smsCallOn + emailCallOn + socialCallOn + calendarCallOn
				+ sedentaryCallOn
		);
		// Each enabled switch sets one bit, from 0x01 for calls up to 0x40 for the last switch;
		// calls and SMS together give 0x05.
		if (callOn) {
			result = 0x01;
		}
		if (misCallOn) {
			result |= 0x02;
		}
		if (smsCallOn) {
			result |= 0x04;
		}
		if (emailCallOn) {
			result |= 0x08;
		}
		if (socialCallOn) {
			result |= 0x10;
		}
		if (calendarCallOn) {
			result |= 0x20;
		}
		if (sedentaryCallOn) {
			result |= 0x40;
		}
		data[3] = result;
		return data;
	}

	private byte[] getAutoSleepTimeBytes() {
		byte[] data = null;
		int bedtimeH;
		int bedtimeM;
		int awaketimeH;
		int awaketimeM = 0;
		try {
			bedtimeH = (Integer) (ConfigHelper.getSharePref(this, "setting", "SLEEP_BEDTIMEH_KEY", 2));
			bedtimeM = (Integer) (ConfigHelper.getSharePref(this, "setting", "SLEEP_BEDTIMEM_KEY", 2));
			awaketimeH = (Integer) (ConfigHelper.getSharePref(this, "setting", "SLEEP_AWAKETIMEH_KEY", 2));
			awaketimeM = (Integer) (ConfigHelper.getSharePref(this, "setting", "SLEEP_AWAKETIMEM_KEY", 2));
		} catch (Exception e) {
			bedtimeH = 23;
			bedtimeM = 0;
			awaketimeH = 7;
		}
		// A negative value in any field also brings back the 23:00 to 7:00 default.
		if (bedtimeH < 0 || bedtimeM < 0 || awaketimeH < 0 || awaketimeM < 0) {
			bedtimeH = 23;
			bedtimeM = 0;
			awaketimeH = 7;
			awaketimeM = 0;
		}
		boolean autoSleepOn = (Boolean) (ConfigHelper.getSharePref(this, "setting", "AUTOSLEEP_SW_ITEM_KEY", 4));
		// With auto sleep off, all four time bytes are sent as 0; the third byte is 54 (0x36) in
		// both cases.
		if (autoSleepOn) {
			data = new byte[]{110, 1, 54, (byte) bedtimeH, (byte) bedtimeM, (byte) awaketimeH,
					(byte) awaketimeM, -113};
		} else {
			data = new byte[]{110, 1, 54, 0, 0, 0, 0, -113};
		}
		return data;
	}

	private byte[] SetDisPlayUnit() {
		boolean hour24On = false, dayOn = false, dayLightOn = false;
		String time_format = (String) ConfigHelper.getSharePref(this, "setting", "time_format_key", 1);
		int dateTime = (Integer) ConfigHelper.getSharePref(PublicData.appContext2, "setting",
				"DATE_TYPES_ITEM_KEY", 2);
		Log.d(TAG, "test 2 Time Type:" + dateTime + "time_format:" + time_format);
		// A missing time format means 24-hour with date type 0.
		if (time_format == null || "".equals(time_format)) {
			time_format = "24";// 默认
			dateTime = 0;
		}
		// Formats are "12" or "24" with optional "_d" (day on) and "_d_b" (day and daylight on);
		// any other value leaves all three switches off.
		if ("12".equals(time_format)) {
			hour24On = false;
		} else if ("24".equals(time_format)) {
			hour24On = true;
		} else if ("24_d".equals(time_format)) {
			hour24On = true;
			dayOn = true;
		} else if ("24_d_b".equals(time_format)) {
			hour24On = true;
			dayOn = true;
			dayLightOn = true;
		} else if ("12_d".equals(time_format)) {
			dayOn = true;
		} else if ("12_d_b".equals(time_format)) {
			dayOn = true;
			dayLightOn = true;
		}
		byte[] timedata = AdvancedActivity.getTimeorderBytes(DeviceSearchingActivity.this, hour24On, dayOn, dayLightOn, dateTime);
		Log.d(TAG, "now set device Unit : data :" + (NumberUtils.binaryToHexString(timedata)));
		return timedata;
	}

	private void parseBytesArray(byte[] datas) {
		if (datas == null)
			return;
		// Replies are handled only while a bind step expects them and the automatic sync service
		// is not in sync mode.
		if (!Needresponse || (SynBlueToothDataService.isInAutoSynMode)) {
			Log.d(TAG, "not needResponese");
			return;
		}
		// 24-byte reply with 0x6E first, 0x04 third and 0x8F last; bytes 3 to 22 are read as a
		// 20-character ASCII serial.
		if (datas.length == 24 && datas[0] == 0x6e && datas[2] == 0x04 && datas[23] == (byte) 0x8f) {
			try {
				Sn = new String(Arrays.copyOfRange(datas, 3, 23), "US-ASCII");
				Log.d(TAG, "SN :" + Sn);
				Toast.makeText(this, "D/N:" + Sn, Toast.LENGTH_SHORT).show();
				retValue = 1;
				CanContinueBind = false;
				Log.d(TAG, "SN get success ,now check bind....");
				// Reconnects are blocked before the link is closed, so the disconnect broadcast
				// that follows does not reopen it while the server check runs.
				NotReConnect = true;
				if (mBluetoothLeService != null) {
					mBluetoothLeService.close();
				}
				new Thread(CheckBindRunnable).start();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else if (datas.length == 24 && datas[0] == 0x6e && datas[2] == 0x08 && datas[23] == (byte) 0x8f) {
			try {
				hardWareVersion = new String(Arrays.copyOfRange(datas, 3, 23), "US-ASCII");
				Log.d(TAG, "hardWareVersion :" + hardWareVersion);
				orderType = 0;
				sendOrderToDevice(orderType);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else if (datas.length == 7 && datas[0] == 0x6e && datas[2] == 0x09 && datas[6] == (byte) 0x8f) {
			firmWareMainVersion = datas[3];
			firmWareSubVersion = datas[4];
			ConfigHelper.setSharePref(DeviceSearchingActivity.this, "setting", "CURRENT_VER_MAJOR_ITEM", (int) datas[3]);
			ConfigHelper.setSharePref(DeviceSearchingActivity.this, "setting", "CURRENT_VER_MINOR_ITEM", (int) datas[4]);
			orderType = 1;
			sendOrderToDevice(orderType);
		} else if (datas.length == 6 && datas[0] == 0x6e && datas[2] == 0x01) {
			// When retValue is 100, the current order (order 1 unless this is a reconnect) is sent
			// again and retValue becomes 1.
			if (retValue == 100) {
				if (!reconnectFlag) {
					orderType = 1;
				}
				retValue = 1;
				sendOrderToDevice(orderType);
			} else if (datas[4] == 0 && datas[3] == 0x15) {
				if (orderType == 3) {
					orderType = 4;
					sendOrderToDevice(orderType);
				} else {
					sendOrderToDevice(orderType);
				}
			} else if (datas[4] == 0 && datas[3] == 0x12) {
				// The personal-data acknowledgement opens the loading dialog, reusing the existing
				// one if present, and moves on to time sync.
				if (mProgressDialog == null) {
					mProgressDialog = ProgressDialog.show(DeviceSearchingActivity.this, null, getString(R.string.loading), true, true);
				} else {
					mProgressDialog.show();
				}
				mProgressDialog.setCanceledOnTouchOutside(false);
				Set_DisplayStatus(4);
				orderType = 3;
				sendOrderToDevice(orderType);
			} else if (datas[4] == 0 && datas[3] == (byte) 0xb0) {
				orderType = 1;
				sendOrderToDevice(orderType);
			} else if (datas[4] == 0 && datas[3] == 0x21) {
				orderType = 5;
				sendOrderToDevice(orderType);
			} else if (datas[4] == 0 && datas[3] == 0x34) {
				Log.d(TAG, "unit set successful");
				orderType = 6;
				sendOrderToDevice(orderType);
			} else if (datas[4] == 0 && datas[3] == 13) {
				Log.d(TAG, "step goal set successful");
				orderType = 7;
				sendOrderToDevice(orderType);
			} else if (datas[4] == 0 && datas[3] == (byte) 0xa2) {
				if (orderType == 7) {
					Log.d(TAG, "cal goal set successful");
					orderType = 8;
					sendOrderToDevice(orderType);
				} else {
					Log.d(TAG, "Dis Goal set Successful");
					orderType = 9;
					sendOrderToDevice(orderType);
				}

			} else if (datas[4] == 0 && datas[3] == (byte) 0xb4) {
				Log.d(TAG, "Notification  set Successful");
				// A notification acknowledgement ends the settings chain and starts the server
				// bind on a new thread.
				new Thread(BindRunnable).start();
			} else if (datas[4] == 0 && datas[3] == 0x36) {
				Log.d(TAG, "AutoSleepTime set Successful");
				Log.d(TAG, "now Proc ServerReg..");
				// An auto-sleep acknowledgement moves on to the inactivity settings (order 17).
				orderType = 17;
				sendOrderToDevice(orderType);
			} else if (datas[4] == 0 && datas[3] == 0x43) {
				Log.d(TAG, "set AntiActivity Sucessful!");
				// After the inactivity acknowledgement orderType becomes 18, which stays above the
				// reconnect limit of 8, and the server bind starts.
				orderType++;
				new Thread(BindRunnable).start();
			}
		}
	}

}
