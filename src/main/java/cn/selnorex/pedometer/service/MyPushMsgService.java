package cn.selnorex.pedometer.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import apps.utils.ConfigHelper;
import apps.utils.Logger;
import apps.utils.NumberUtils;
import apps.utils.PublicData;

import cn.selnorex.pedometer.Contact.ContactUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

public class MyPushMsgService extends Service {
	private static final String TAG = "MyPushMsgService";

	private String gLastCallNo = "";
	private String gLastName = "";

	private final ContentObserver mSmsMmsObserver = new SmsMmsContentObserver();

	private static long lastSyncCheckTimeStamp;

	private TelephonyManager tm;

	private Handler mhander = new Handler();

	private String mDeviceAddress = "";

	private boolean isFirstEntry = true;
	private MyCallListener customPhoneListener;
	private BluetoothLeService mBluetoothLeService;

	private Msginfo curMsg = new Msginfo();

	private int sendOrderType = 0;

	private boolean Needresponse = true;

	private int isEnablesms = 0, isEnableCall = 0, isEnableMiscall = 0, isEnableemail = 0, isEnableschedule = 0,
			isEnablesocial = 0;

	private boolean isNeedConnect = false;
	private boolean mConnected = false;
	private int orderType = 1;

	private static int subversion;

	private long recentSetTime = 0;
	private static final int NO_RESPOND = -3;
	private static int sendOrderIndex = NO_RESPOND;

	private ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName arg0, IBinder arg1) {
			BluetoothLeService.LocalBinder localBinder = (BluetoothLeService.LocalBinder) arg1;
			mBluetoothLeService = localBinder.getService();

			Log.i(TAG, "onServiceConnected()-->mBluetoothLeService=" + mBluetoothLeService);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mBluetoothLeService = null;
			Log.i(TAG, "Service DISCONNECT...");

		}
	};

	private static final int AUTOSYN_INTERVAL = 60;
	private Timer timer1;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("MyPushMsgService", "MyNotiPushService  Create.............");
		lastSyncCheckTimeStamp = System.currentTimeMillis() - (AUTOSYN_INTERVAL - 20) * 1000;
		getPhoneStatus();
		registerObserver();
		bindLeService();
		unReadsmsNum = ContactUtils.UpdateUnreadMmsSms(getApplicationContext());
		Log.e("", "未读短信===" + unReadsmsNum);

		tm = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE));
		customPhoneListener = new MyCallListener(this);
		tm.listen(customPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);

		initReceiver();
		timer1 = new Timer();
		timer1.schedule(new TimerTask() {
			public void run() {

				if (System.currentTimeMillis() - recentSetTime > 8000) {
					sendOrderIndex = NO_RESPOND;
				}

				long nowTimeStamp = System.currentTimeMillis();
				long isAutoSynTime = Math.abs(nowTimeStamp - lastSyncCheckTimeStamp) / 1000;

				if (isAutoSynTime > AUTOSYN_INTERVAL && (PublicData.isSynningSportData) == false) {
					lastSyncCheckTimeStamp = System.currentTimeMillis();
					boolean isAwaysOn = (Boolean) ConfigHelper.getSharePref(PublicData.appContext2, "setting",
							"ALWAYS_ON_KEY", 4);

					String lbindID = (String) ConfigHelper.getSharePref(PublicData.appContext2, "setting",
							"CURRENT_BIND_ID_ITEM", 1);

					boolean isBinded = false;
					if (lbindID != null && !"".equals(lbindID)) {
						isBinded = true;
					}

					Log.d("MyPushMsgService", "isBinded:" + isBinded);

					if (isAwaysOn && isBinded) {
						TimeZone.getDefault();

						Log.d("MyPushMsgService", "start new SynBlueData Service");
						Intent intent = new Intent(MyPushMsgService.this.getApplicationContext(),
								SynBlueToothDataService.class);

						Log.d("MyPushMsgService", "Stop  SynBlueData Service");
						MyPushMsgService.this.stopService(intent);
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						Log.d("MyPushMsgService", "Start  SynBlueData Service");
						MyPushMsgService.this.startService(intent);
					} else {
						Log.d("MyPushMsgService", "isBinded:" + isBinded + "  isAwaysOn:" + isAwaysOn);
					}
				}
			}
		}, 1000, 1000);

	}

	private static int unReadsmsNum = 0;
	private static String smsTime, CallingName, smsName, callingNO, smsNO;
	private static String smsText;
	private static int qqCount, weixiCount, facebCount, twitterCount, gmailCount, outlookcount, skype1Count,
			skype2Count;
	private static int androidCalCount, gCalCount;
	private static int qqLiteCount, whatAppCount, lineCount, instCount;
	private static int qqmailCount;
	private static int misCallnum = 0;
	
	private static int mailMsgCount;
	private static int calMsgCount;
	private static int socMsgCount;
	private static boolean showDebugToast = false;

	private void refreshMsgCount() {
		mailMsgCount = gmailCount + outlookcount+ qqmailCount;
		calMsgCount = androidCalCount + gCalCount;
		socMsgCount = qqLiteCount + qqCount + facebCount + twitterCount + lineCount + whatAppCount + weixiCount
				+ skype1Count + skype2Count + instCount;
	}

	private boolean isAlphaNum(String str) {

		if (str == null) {
			return false;
		}
		Pattern p = Pattern.compile("^[\u00c0-\u017f\0-\u007fa-zA-Z0-9\\s]+$");

		return p.matcher(str).matches();
	}

	/**
	 * 读取来电、未接来电和短信提醒的开关
	 */
	private void getPhoneStatus() {
		try {
			boolean enableCall = (Boolean) ConfigHelper.getSharePref(this.getApplicationContext(), "setting",
					"NOTI_CALLSW_ITEM_KEY", 4);
			isEnableCall = enableCall ? 1 : 0;

			boolean enableMisCall = (Boolean) ConfigHelper.getSharePref(this.getApplicationContext(), "setting",
					"NOTI_MISCALLSW_ITEM_KEY", 4);
			isEnableMiscall = enableMisCall ? 1 : 0;
			boolean unReadsms = (Boolean) ConfigHelper.getSharePref(this.getApplicationContext(), "setting",
					"NOTI_SMSSW_ITEM_KEY", 4);

			isEnablesms = unReadsms ? 1 : 0;

			Log.d("MyPushMsgService", "isEnableCall,isEnableMiscall:" + isEnableCall + "," + isEnableMiscall);

		} catch (Exception e) {
			isEnablesms = isEnableCall = isEnableMiscall = 1;
		}

	}

	private int getMajorVer() {
		int majorver = 0;

		majorver = (Integer) ConfigHelper.getSharePref(this, "setting", "CURRENT_VER_MAJOR_ITEM", 2);
		return majorver;

	}

	/**
	 * 根据不同指令发送不同的命令
	 * 
	 * @param indexOrder
	 */
	public void sendOrderToDevice(int indexOrder) {
		if (PublicData.isSynningSportData == true) {
			return;
		}
		byte[] bb = null;

		if (mBluetoothLeService == null) {
			return;
		}

		switch (indexOrder)
		{

		case 0:
			Log.e(TAG, "推送当前的电话号码......");
			bb = new byte[56];

			bb[0] = 0x6E;
			bb[1] = 1;
			bb[2] = (byte) 0xB2; // 发命令表明是哪个功能。 B2是电话

			bb[55] = (byte) 0x8f;
			if (gLastName.length() == 0) {
				if (!gLastCallNo.equals("00000000000")) {
					System.arraycopy(gLastCallNo.getBytes(), 0, bb, 3, gLastCallNo.getBytes().length);
				}
			} else {
				byte[] tmpBt;
				if (this.isAlphaNum(gLastName) == true) {
					tmpBt = gLastName.getBytes();

				} else {
					tmpBt = gLastCallNo.getBytes();
				}
				if (tmpBt.length < 52) {
					System.arraycopy(tmpBt, 0, bb, 3, tmpBt.length);
				} else {
					// 联系人大于52字节时无法在一个包中传送完成，则截断处理
					System.arraycopy(tmpBt, 0, bb, 3, 52);
				}

			}

			break;

		case 2:
			int missnum = ContactUtils.UpdateUnAnsweredCalls(getApplicationContext());
			Logger.writeLog(TAG, "未接来电== " + missnum);
			bb = new byte[7];

			bb[0] = 0x6E;
			bb[1] = 1;
			bb[2] = (byte) 0xB3;
			bb[3] = 1;
			bb[4] = 2;
			bb[5] = (byte) (missnum > 100 ? 100 : missnum);

			bb[6] = (byte) 0x8f;
			break;
		case 5:
			int unreadSmsNum = ContactUtils.UpdateUnreadMmsSms(getApplicationContext());
			bb = new byte[7];

			bb[0] = 0x6E;
			bb[1] = 1;
			bb[2] = (byte) 0xB3;
			bb[3] = 1;
			bb[4] = 8;
			bb[5] = (byte) (unreadSmsNum > 100 ? 100 : unreadSmsNum);

			bb[6] = (byte) 0x8f;
			break;
		case 9:
			int obj = mailMsgCount;

			if (obj > 0) {
				int count = obj;
				bb = new byte[7];

				bb[0] = 0x6E;
				bb[1] = 1;
				bb[2] = (byte) 0xB3;
				bb[3] = 1;
				bb[4] = (byte) 0x01;
				bb[5] = (byte) (count > 100 ? 100 : count);

				bb[6] = (byte) 0x8f;

			}
			break;

		case 10:
			int obj2 = calMsgCount;

			if (obj2 > 0) {
				int count = obj2;
				bb = new byte[7];

				bb[0] = 0x6E;
				bb[1] = 1;
				bb[2] = (byte) 0xB3;
				bb[3] = 1;
				bb[4] = (byte) 0x04;
				bb[5] = (byte) (count > 100 ? 100 : count);

				bb[6] = (byte) 0x8f;
			}
			break;
		case 11:
			int obj3 = socMsgCount;

			if (obj3 > 0) {
				int count = obj3;
				bb = new byte[7];

				bb[0] = 0x6E;
				bb[1] = 1;
				bb[2] = (byte) 0xB3;
				bb[3] = 1;
				bb[4] = (byte) 0x20;
				bb[5] = (byte) (count > 100 ? 100 : count);
				bb[6] = (byte) 0x8f;
			}
			break;
		case 12:
			bb = new byte[7];
			bb[0] = 0x6E;
			bb[1] = 1;
			bb[2] = (byte) 0xB3;
			bb[3] = 2;
			bb[4] = (byte) 0x40;
			bb[5] = (byte) 0x00;
			bb[6] = (byte) 0x8f;
			break;
		default:
			break;
		}
		if (bb != null) {
			mBluetoothLeService.sendDataToPedometer(bb);

			Logger.w(TAG, "要发送的命令是=" + NumberUtils.bytes2HexString(bb));
		}

	}

	private String bytes2HexString(byte[] b) {
		String ret = "";
		if (b == null)
			return "";
		for (int i = 0; i < b.length; i++) {
			String hex = Integer.toHexString(b[i] & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			ret += hex.toUpperCase();
		}
		return ret;
	}

	public void bindLeService() {

		Intent mbleintent = new Intent(getApplicationContext(), BluetoothLeService.class);
		bindService(mbleintent, mServiceConnection, this.getApplication().BIND_AUTO_CREATE);

		IntentFilter mintentfilter = BluetoothLeService.makeGattUpdateIntentFilter();

		mintentfilter.addAction("com.selnorex.new_notification_l28t_augustfit");
		mintentfilter.addAction("com.selnorex.del_notification_l28t_augustfit");
		this.registerReceiver(this.mGattUpdateReceiver, mintentfilter);
	}

	private void hideCallingICON() {
		try {
			boolean enableCall = (Boolean) ConfigHelper.getSharePref(this.getApplicationContext(), "setting",
					"NOTI_CALLSW_ITEM_KEY", 4);
			if (!enableCall) {
				Log.d("MyPushMsgService", "call notification disable");
				return;
			}

			isNeedConnect = true;
			Needresponse = true;
			String macAddress = (String) ConfigHelper.getSharePref(getApplicationContext(), "setting", "MAC_KEY", 1);
			mBluetoothLeService.NeedSynTime = false;
			setSendIndex(12);
			if (mBluetoothLeService.isConnected == true) {
				Log.d("MyPushMsgService", "already connected ...");
				sendOrderToDevice(sendOrderIndex);
			} else {
				Log.d("MyPushMsgService", "need connected ...");
				mBluetoothLeService.connect(macAddress);
			}

		} catch (Exception e) {
		}
	}

	class MyCallListener extends PhoneStateListener {
		private String lastCallNo;
		private Context context;

		public MyCallListener(Context context) {
			this.context = context;
		}

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			final long nowTimeStamp = System.currentTimeMillis();
			long isAutoSynTime = Math.abs(nowTimeStamp - lastCallstateTimeStamp);
			if (isAutoSynTime < 500) {
				Log.d(TAG, "state change interval too fast, Skip...");
				return;
			}

			lastCallstateTimeStamp = System.currentTimeMillis();
			Logger.w(TAG, "<<==CallListener call state changed : " + incomingNumber);

			if (PublicData.isSynningSportData == true && SynBlueToothDataService.isInAutoSynMode == false) {
				return;
			}
			MyPushMsgService.this.getPhoneStatus();

			Logger.w(TAG, "<<==state:" + state + "  " + this.lastCallNo);

			// 未接来电
			if (lastetState == TelephonyManager.CALL_STATE_RINGING && TelephonyManager.CALL_STATE_IDLE == state) {
				String name = "";
				try {
					name = getContactNameByNumber(context, lastCallNo);
				} catch (Exception e2) {
					name = "";
					e2.printStackTrace();
				}
				if (showDebugToast) {
					Toast.makeText((Context) context, "：未接号码:" + lastCallNo + "   " + name, Toast.LENGTH_SHORT).show();
				}
				lastetState = state;
				if (isEnableMiscall == 1) {

					mhander.postDelayed(new Runnable() {
						@Override
						public void run() {

							isNeedConnect = true;
							Needresponse = true;
							mDeviceAddress = (String) ConfigHelper.getSharePref(getApplicationContext(), "setting",
									"MAC_KEY", 1);
							mBluetoothLeService.NeedSynTime = false;
							setSendIndex(2);
							if (mBluetoothLeService.isConnected == true) {
								Log.d("MyPushMsgService", "already connected ...");
								sendOrderToDevice(sendOrderIndex);
							} else {
								Log.d("MyPushMsgService", "need connected ...");
								mBluetoothLeService.connect(mDeviceAddress);
							}
						}
					}, 1000);

				}
			}
			lastetState = state;
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				try {
					lastCallNo = incomingNumber;
				} catch (Exception e1) {
					lastCallNo = "00000000000";
				}
				String name = "";
				try {
					name = getContactNameByNumber(context, lastCallNo);
				} catch (Exception e2) {
					name = "";
					e2.printStackTrace();
				}

				if (lastCallNo == null || lastCallNo.length() <= 2 || lastCallNo.matches("[0-9]+") == false) {
					lastCallNo = "00000000000";
				}

				if (lastCallNo != null && lastCallNo.length() > 2) {
					boolean enableCall = (Boolean) ConfigHelper.getSharePref(context, "setting", "NOTI_CALLSW_ITEM_KEY",
							4);
					if (!enableCall) {
						Log.d("MyPushMsgService", "call notification disable");
						return;
					}

					Log.d("MyPushMsgService", "incoming call" + incomingNumber + " , now connect bluetooth device..");
					gLastCallNo = lastCallNo;
					if (name != null && name.length() > 0) {
						gLastName = name;
						Logger.w(TAG, "incoming name is " + gLastName);

					} else {
						name = "";
					}
					gLastName = name;
					isNeedConnect = true;
					Needresponse = true;
					String macAddress = (String) ConfigHelper.getSharePref(context, "setting", "MAC_KEY", 1);
					mBluetoothLeService.NeedSynTime = false;
					setSendIndex(0);
					if (mBluetoothLeService.isConnected == true) {
						Log.d("MyPushMsgService", "already connected ...");
						sendOrderToDevice(sendOrderIndex);
					} else {
						Log.d("MyPushMsgService", "need connected ...");
						mBluetoothLeService.connect(macAddress);
					}
				}

				Logger.w(TAG, "<<==RINGING");
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				Log.d("MyPushMsgService", "call notification    " + "OOFHOK");
				hideCallingICON();
				Log.d(TAG, "<<==OFFHOOK");
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				if (isFirstEntry) {
					isFirstEntry = false;
				} else {
					hideCallingICON();
				}

				Log.d("MyPushMsgService", "call notification     " + "IDLE");
				break;
			default:

			}// end switch
		}
	}

	private static long lastCallstateTimeStamp;

	private static int lastetState;

	private String getContactNameByNumber(Context context, String phoneNo) throws Exception {
		Uri uri = Uri.parse("content://com.android.contacts/data/phones/filter/" + phoneNo);
		String[] projection = { "display_name" };
		Cursor result = null;
		try {
			result = context.getContentResolver().query(uri, projection, null, null, null);
			if (result != null && result.moveToFirst()) {
				String name = result.getString(0);
				Log.i(TAG, name);
				if (name != null)
					return name;
			}
		} catch (Exception e) {
			Log.d(TAG, e.toString());
		} finally {
			try {
				result.close();
			} catch (Exception e2) {
				Log.d(TAG, e2.toString());
			}
		}
		return null;
	}

	private class SmsMmsContentObserver extends ContentObserver {
		public SmsMmsContentObserver() {
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) { // 监听uri变化，如果同步监听多个uri
			// 则重写2个参数的函数 onChange(boolean selfChange, Uri uri)
			// this内容观察者回调方法里面的代码执行在主线程里面，不能执行耗时操作。
			// 如果需要执行耗时操作，只能够重新开启一个线程，把执行耗时代码放在这个新的线程里面执行。

			if (PublicData.isSynningSportData == true && SynBlueToothDataService.isInAutoSynMode == false) {
				return;
			}
			MyPushMsgService.this.getPhoneStatus();
			// 如果不开启短信提醒则直接返回
			if (isEnablesms == 0) {
				return;
			}

			int nNum = ContactUtils.UpdateUnreadMmsSms(getApplicationContext());

			Log.d("MyPushMsgService", "unreadnum:" + unReadsmsNum + "nNum:" + nNum);

			if (nNum == unReadsmsNum) {
				return;
			}

			if (nNum > 0 && nNum > unReadsmsNum) {
				curMsg = getSmsFromPhone();

				if(showDebugToast){
				Toast.makeText(getApplicationContext(), "  新短信数：" + nNum + ","+curMsg.content , Toast.LENGTH_LONG).show();
				}
				sendOrderType = 2;
				setSendIndex(5);
				if (mBluetoothLeService != null) // BLE
				{

					isNeedConnect = true;
					Needresponse = true;
					String macAddress = (String) ConfigHelper.getSharePref(getApplicationContext(), "setting",
							"MAC_KEY", 1);

					mBluetoothLeService.NeedSynTime = false;
					if (mBluetoothLeService.isConnected == true) {
						Log.d("MyPushMsgService", "already connected ...");
						sendOrderToDevice(sendOrderIndex);
					} else {
						Log.d("MyPushMsgService", "need connected ...");
						mBluetoothLeService.NeedSynTime = false;
						mBluetoothLeService.connect(macAddress);
					}
				}
			} else if (nNum < unReadsmsNum && showDebugToast) {
				Toast.makeText(getApplicationContext(), "未读短信数：" + nNum, Toast.LENGTH_SHORT).show();
			}
			Log.e(TAG, "------未读短信---" + nNum + "," + unReadsmsNum);
			unReadsmsNum = nNum;

			super.onChange(selfChange);
		}
	}

	private Uri SMS_INBOX = Uri.parse("content://sms/inbox");

	class Msginfo {
		public String name;
		public String phoneNo;
		public String content;
		public long recvTimeMs;
		public int nameindex = 1;
		public int namePacketCount = 1;
		public int contentindex = 1;
		public int contentPacketCount = 1;
	}

	class UnAnsCall {
		public String name = "";
		public String callNo = "";
		public int namePacketCount = 1;
		public int nameIndex = 1;
	}

	public Msginfo getSmsFromPhone() {

		try {
			Msginfo lmsg = new Msginfo();

			ContentResolver cr = this.getContentResolver();
			String[] projection = new String[] { "address", "person", "body", "date" };
			// 只接受30s内的消息提醒，
			String where = " type = 1 and read = 0 and  date >  " + (System.currentTimeMillis() - 30 * 1000);
			Cursor cur = cr.query(SMS_INBOX, projection, where, null, "date desc");
			if (cur == null) {
				return null;
			}
			if (cur.moveToNext()) {
				SimpleDateFormat sfd = new SimpleDateFormat("yyyyMMddHHmmss");

				String number = cur.getString(cur.getColumnIndex("address"));// 手机号
				String name = "1";
				try {
					name = getContactNameByNumber(getApplicationContext(), number);
				} catch (Exception e) {
					e.printStackTrace();
				}

				String body = cur.getString(cur.getColumnIndex("body"));

				sfd.format(new Date(cur.getLong(cur.getColumnIndex("date"))));

				lmsg.name = name;
				lmsg.phoneNo = number;
				lmsg.content = body;
				lmsg.recvTimeMs = cur.getLong(cur.getColumnIndex("date"));

				lmsg.contentindex = 1;
				lmsg.nameindex = 1;
				if (name == null) {
					lmsg.namePacketCount = 1;
				} else {
					if (name.getBytes().length > 57) {
						lmsg.namePacketCount = 2;
					} else {
						lmsg.namePacketCount = 1;
					}
				}
				if (body == null) {
					lmsg.contentPacketCount = 1;
				} else {
					if (body.getBytes().length > 57) {
						lmsg.contentPacketCount = 2;
					} else {
						lmsg.contentPacketCount = 1;
					}
				}
				return lmsg;

			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}


	
	private BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (PublicData.isSynningSportData == true && SynBlueToothDataService.isInAutoSynMode == false) {
				return;
			}
			String action = intent.getAction();
			Logger.i(TAG, "BroadcastReceiver.action=" + action);
			if ("cn.l28t_augustfit.selnorex.pedometer.service.ACTION_GATT_CONNECTED".equals(action)) {
				Log.d(TAG, "Connected......................");

				mConnected = true;
			} else if ("cn.l28t_augustfit.selnorex.pedometer.service.ACTION_GATT_DISCONNECTED".equals(action)) {
				Log.d(TAG, "DisConnected......................");
				mConnected = false;

			} else if ("cn.l28t_augustfit.selnorex.pedometer.service.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
				Log.d(TAG, "DISCOVERD......................");
				Log.d(TAG, "<<<==isNeedConnect:" + isNeedConnect);
				if (isNeedConnect == true) {
					isNeedConnect = false;

					MyPushMsgService.this.sendOrderToDevice(MyPushMsgService.sendOrderIndex);
				}

			} else if ("cn.l28t_augustfit.selnorex.pedometer.service.ACTION_DATA_AVAILABLE".equals(action)) {

				if (Needresponse == false) {
					Log.d(TAG, "--Not Need Response");
					return;
				}

				byte[] gattdatapacket2 = intent
						.getByteArrayExtra("cn.l28t_augustfit.selnorex.pedometer.service.EXTRA_DATA");
				

				Logger.writeLog(TAG, "获取到的数据2：" + NumberUtils.bytes2HexString(gattdatapacket2));

				parseBytesArray(gattdatapacket2);

			} else if (intent.getAction().equals("com.selnorex.new_notification_l28t_augustfit") == true) {
				String eventType = intent.getStringExtra("event");
				if (eventType == null) {
					return;
				}
				Log.d("new-test3", "get event :" + eventType);
				if (eventType.toLowerCase().contains("com.google.android.gm")) {
					gmailCount++;
					setSendIndex(9);
				} else if (eventType.contains("com.outlook.Z7")) {
					outlookcount++;
					setSendIndex(9);
				} else if (eventType.toLowerCase().contains("com.tencent.androidqqmail")) {
					qqmailCount++;
					setSendIndex(9);
				} else if (eventType.toLowerCase().contains("com.android.calendar")
						|| eventType.toLowerCase().contains("com.bbk.calendar")
						|| eventType.toLowerCase().contains("com.htc.calendar")) {
					androidCalCount++;
					setSendIndex(10);
				} else if (eventType.toLowerCase().contains("com.google.android.calendar")) {
					gCalCount++;
					setSendIndex(10);
				} else if (eventType.toLowerCase().contains("com.tencent.qqlite")) {
					qqLiteCount++;
					setSendIndex(11);
				} else if (eventType.toLowerCase().contains("com.tencent.mobileqq")) {
					qqCount++;
					setSendIndex(11);
				} else if (eventType.toLowerCase().contains("com.facebook.katana")
						|| eventType.toLowerCase().contains("com.facebook.orca")) {
					facebCount++;
					setSendIndex(11);
				} else if (eventType.toLowerCase().contains("com.twitter.android")) {
					twitterCount++;
					setSendIndex(11);
				} else if (eventType.toLowerCase().contains("com.whatsapp")) {
					whatAppCount++;
					setSendIndex(11);
				} else if (eventType.toLowerCase().contains("com.tencent.mm")) {
					weixiCount++;
					setSendIndex(11);
				} else if (eventType.toLowerCase().contains("jp.naver.line.android")) {
					lineCount++;
					setSendIndex(11);
				} else if (eventType.toLowerCase().contains("com.skype.android.verizon")) {
					skype1Count++;
					setSendIndex(11);
				} else if (eventType.toLowerCase().contains("com.skype.polaris")
						|| eventType.toLowerCase().contains("com.skype.rover")) {
					skype2Count++;
					setSendIndex(11);
				} else if (eventType.toLowerCase().contains("com.instagram.android")) {
					instCount++;
					setSendIndex(11);
				}

				if (sendOrderIndex < -1) {
					return;
				}

				sendOrderType = 3;

				refreshMsgCount();
				Log.d("new-test3", "add noti:  :" + eventType + ":sendindex :" + sendOrderIndex);

				boolean isEmailNotiEnable = false;
				boolean isSocialNotiEnable = false;
				boolean isCalendarNotiEnable = false;
				try {
					isEmailNotiEnable = (Boolean) ConfigHelper.getSharePref(getApplicationContext(), "setting",
							"NOTI_EMAILSW_ITEM_KEY", 4);
					isSocialNotiEnable = (Boolean) ConfigHelper.getSharePref(getApplicationContext(), "setting",
							"NOTI_SOCSW_ITEM_KEY", 4);
					isCalendarNotiEnable = (Boolean) ConfigHelper.getSharePref(getApplicationContext(), "setting",
							"NOTI_CALSW_ITEM_KEY", 4);
				} catch (Exception e) {
					// 读取失败的开关保持关闭，已读取的保留
				}

				if ((sendOrderIndex == 9 && isEmailNotiEnable) || (sendOrderIndex == 10 && isCalendarNotiEnable)
						|| (sendOrderIndex == 11 && isSocialNotiEnable)) {
					isNeedConnect = true;
					Needresponse = true;

					mDeviceAddress = (String) ConfigHelper.getSharePref(getApplicationContext(), "setting", "MAC_KEY",
							1);
					mBluetoothLeService.NeedSynTime = false;
					if (mBluetoothLeService.isConnected == true) {
						Log.d("MyPushMsgService", "already connected ...");
						sendOrderToDevice(sendOrderIndex);
					} else {
						Log.d("MyPushMsgService", "need connected ...");
						mBluetoothLeService.connect(mDeviceAddress);
					}
				}

			} else if (intent.getAction().equals("com.selnorex.del_notification_l28t_augustfit") == true) {
				String eventType = intent.getStringExtra("event");
				if (eventType == null) {
					return;
				}

				if (eventType.toLowerCase().contains("com.google.android.gm")) {
					gmailCount = 0;
					setSendIndex(9);
				} else if (eventType.contains("com.outlook.Z7")) {
					outlookcount = 0;
					setSendIndex(9);
				} else if (eventType.toLowerCase().contains("com.tencent.androidqqmail")) {
					qqmailCount = 0;
					setSendIndex(9);
				} else if (eventType.toLowerCase().contains("com.android.calendar")
						|| eventType.toLowerCase().contains("com.bbk.calendar")
						|| eventType.toLowerCase().contains("com.htc.calendar")) {
					androidCalCount = 0;
					setSendIndex(10);
				} else if (eventType.toLowerCase().contains("com.google.android.calendar")) {
					gCalCount = 0;
					setSendIndex(10);
				} else if (eventType.toLowerCase().contains("com.tencent.qqlite")) {
					qqLiteCount = 0;
					setSendIndex(11);
				} else if (eventType.toLowerCase().contains("com.tencent.mobileqq")) {
					qqCount = 0;
					setSendIndex(11);
				} else if (eventType.toLowerCase().contains("com.facebook.katana")
						|| eventType.toLowerCase().contains("com.facebook.orca")) {
					facebCount = 0;
					setSendIndex(11);
				} else if (eventType.toLowerCase().contains("com.twitter.android")) {
					twitterCount = 0;
					setSendIndex(11);
				} else if (eventType.toLowerCase().contains("com.whatsapp")) {
					whatAppCount = 0;
					setSendIndex(11);
				} else if (eventType.toLowerCase().contains("com.tencent.mm")) {
					weixiCount = 0;
					setSendIndex(11);
				} else if (eventType.toLowerCase().contains("jp.naver.line.android")) {
					lineCount = 0;
					setSendIndex(11);
				} else if (eventType.toLowerCase().contains("com.skype.android.verizon")) {
					skype1Count = 0;
					setSendIndex(11);
				} else if (eventType.toLowerCase().contains("com.skype.polaris")
						|| eventType.toLowerCase().contains("com.skype.rover")) {
					skype2Count = 0;
					setSendIndex(11);
				} else if (eventType.toLowerCase().contains("com.instagram.android")) {
					instCount = 0;
					setSendIndex(11);
				}

				if (sendOrderIndex < -1) {
					return;
				}

				Log.d("new-test3", "add noti:  :" + eventType + ":sendindex :" + sendOrderIndex);

				Log.d("new-test3", "remove noti: " + eventType);

			}

		}
	};

	private void initReceiver() {
	}

	private void parseBytesArray(byte[] result) {

	}

	private void unReceiver() {
	}

	@Override
	public IBinder onBind(Intent intent) {

		// 此服务没有与Activity由关联
		return null;
	}

	
	private void unregisterObserver() {
		getContentResolver().unregisterContentObserver(mSmsMmsObserver);
	}

	private void registerObserver() {
		// 能够用于观察短信数据库改变的uri
		Uri uri = Uri.parse("content://sms");
		getContentResolver().registerContentObserver(uri, true, mSmsMmsObserver);
	}

	
	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy()");
		super.onDestroy();
		this.unbindService(this.mServiceConnection);
		this.unregisterReceiver(this.mGattUpdateReceiver);

		tm.listen(customPhoneListener, PhoneStateListener.LISTEN_NONE);

		if (timer1 != null) {
			timer1.cancel();
			timer1 = null;

		}

		unregisterObserver();
		unReceiver();

	}

	private void setSendIndex(int order) {

		recentSetTime = System.currentTimeMillis();
		sendOrderIndex = order;
	}
}
