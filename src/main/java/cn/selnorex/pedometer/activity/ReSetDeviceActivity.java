/*
 * Resets the paired pedometer over Bluetooth LE once the user confirms, using the device address
 * stored in shared preferences. onResume binds BluetoothLeService and registers a receiver for its
 * GATT broadcasts. ReSetDevice starts a connect and arms a 30-second timeout. The
 * services-discovered broadcast then sends a five-byte command, and the handler turns RESET_OK,
 * RESET_ERROR or RESET_TIMEOUT into a result dialog. The flags IsSyning and isAlreadyReturn are
 * shared by the handler, the receiver and the click path. They keep a second attempt from starting
 * while one runs and stop later messages from reopening a dialog for a finished attempt.
 */
package cn.selnorex.pedometer.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import apps.utils.ConfigHelper;
import apps.utils.Logger;
import apps.utils.NumberUtils;

import cn.selnorex.pedometer.service.BluetoothLeService;
import cn.selnorex.pedometer.service.SynBlueToothDataService;
import cn.august.fit.activity.R;

import java.util.Random;

public class ReSetDeviceActivity extends Activity{
	private static final String TAG = "ReSetDeviceActivity";
	private static final int REQUEST_ENABLE_BT = 3111;
	private RelativeLayout  layout_set_up_deveice;
	private Button btn_reset = null ;
	private int orderType = 0;
	private BluetoothLeService mBluetoothLeService;
	private boolean mIsBind = false;
	private boolean mConnected = false;
	private String mDeviceAddress;
	private final int RESET_OK = 12833;
	private final int RESET_ERROR = 12834;
	private final int RESET_TIMEOUT = 12835;
	private static final long MAXSYNTIME = 30*1000;
	private Boolean isRESETSuccess= false;
	private Boolean IsSyning = false;
	private int retValue = 0;
	private Random rand = null;
	private int Randomcode = 0;
	private ProgressDialog mProgressDialog = null;
	private AlertDialog.Builder builder = null ;
	private boolean isNeedConnect = false;
	private boolean isAlreadyReturn = false;
	private TextView top_title_time, top_title_battery;
	
    private Handler mhander = new Handler(){
        public void handleMessage(Message msg) {
        	// While unbound, results are dropped. A timeout whose code matches the current attempt
        	// still clears IsSyning so the next click is not blocked.
        	if(!mIsBind){
        		if(msg.what == RESET_TIMEOUT && msg.arg1 == Randomcode) IsSyning = false;
        		return;
        	}
            switch (msg.what) {
				case RESET_OK:
					// RESET_OK can be queued several times per attempt, from discovery and from
					// each matching reply, so only the first one shows a dialog.
					if(isAlreadyReturn) break;
					isAlreadyReturn = true;
					IsSyning = false;
					isRESETSuccess = true;
					closeProgressDiag();
					builder = new AlertDialog.Builder(ReSetDeviceActivity.this);
					builder.setTitle(R.string.tips);
					builder.setMessage(R.string.success);
					builder.setPositiveButton(
						getString(android.R.string.ok),null);
					builder.show();
					break;
				case RESET_ERROR:
					// Marking the attempt as returned makes its pending timeout a no-op.
					isAlreadyReturn = true;
					IsSyning = false;
					isRESETSuccess = false;
					closeProgressDiag();
					builder = new AlertDialog.Builder(ReSetDeviceActivity.this);
					builder.setTitle(R.string.tips);
					builder.setMessage(R.string.setting_failed);
					builder.setPositiveButton(
					getString(android.R.string.ok),null);
					builder.show();
					break;
				case RESET_TIMEOUT:
					// A timeout left over from an earlier attempt carries that attempt's code. For
					// example, attempt A posts 4123, then attempt B draws 871; when A's message
					// arrives, 4123 != 871 and nothing happens.
					if(msg.arg1 == Randomcode && !isAlreadyReturn){
						IsSyning = false;
						isRESETSuccess = false;
						closeProgressDiag();
						builder = new AlertDialog.Builder(ReSetDeviceActivity.this);
						builder.setTitle(R.string.tips);
						builder.setMessage(R.string.setting_failed);
						builder.setPositiveButton(
						getString(android.R.string.ok),null);
						builder.show();
					}
					break;

				default:
					break;
			}
        }
    };
    
    private void closeProgressDiag(){
		if(mProgressDialog !=null){
			mProgressDialog.dismiss();
		}
	}
    
    @Override
	public void onStop() {
		// unbindService and unregisterReceiver throw if nothing is bound or registered, hence the
		// guard. Clearing mIsBind lets onResume bind again.
		if(mIsBind){
			unbindService(mServiceConnection);
			unregisterReceiver(mGattUpdateReceiver);
			if(mBluetoothLeService != null){
				mBluetoothLeService.close();
			}
			mBluetoothLeService = null;
			mIsBind = false;
		}
		super.onStop();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_device_view);
		initView();
		// The fixed seed gives each new activity instance the same sequence of codes in 0..9999.
		// Codes only match a timeout to the attempt that posted it.
		rand = new Random(0x19);
		mDeviceAddress = (String)ConfigHelper.getSharePref(this, "setting", "MAC_KEY",Context.MODE_WORLD_READABLE);
	}
	private void ShowProgressDiag(){
		 // The dialog is created once and reused. It can still be cancelled with Back, but touches
		 // outside it do not dismiss it.
		 if (mProgressDialog == null)
		    	mProgressDialog = ProgressDialog.show(ReSetDeviceActivity.this, null,getString(R.string.syndata), true, true);
		 else
			 mProgressDialog.show();
		   mProgressDialog.setCanceledOnTouchOutside(false);
	}
	private void ReSetDevice(){
		// A running attempt makes extra clicks no-ops, so no second timeout is armed.
		if(IsSyning){
			return;
		}
		ShowProgressDiag();
		isAlreadyReturn = false;
		Randomcode = rand.nextInt(10000);
		// If the service has not connected yet, no connect is issued and IsSyning stays false. The
		// progress dialog and the timeout still go ahead, so the attempt ends as a failure after
		// 30 seconds.
		if(mBluetoothLeService != null){
			isRESETSuccess = false;
			// This tells the receiver that the next services-discovered broadcast belongs to this
			// attempt.
			isNeedConnect = true;
			// The address is read again here so that a device paired since onCreate is used.
			mDeviceAddress = (String)ConfigHelper.getSharePref(this, "setting", "MAC_KEY",Context.MODE_WORLD_READABLE);
			mBluetoothLeService.connect(mDeviceAddress);
			IsSyning = true;
			// The code is drawn for every attempt, so the timeout below carries the current code.
		}
		Message msg = Message.obtain();
		msg.arg1 = Randomcode;
		msg.what = RESET_TIMEOUT;
		// The timeout fires even after success; isAlreadyReturn makes it harmless then.
		mhander.sendMessageDelayed(msg, MAXSYNTIME );
	}
	private void initView(){
		TextView title = (TextView) findViewById(org.litepal.R.id.title);
		title.setText(org.litepal.R.string.app_name);
		
		btn_reset = (Button)findViewById(R.id.bt_rest);
		top_title_time = (TextView)findViewById(R.id.top_title_time);
		top_title_battery = (TextView)findViewById(R.id.top_title_battery);
		
		btn_reset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ReSetDeviceActivity.this);
				builder.setNegativeButton(
						getString(android.R.string.no),null);
				builder.setPositiveButton(
						getString(android.R.string.yes),new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								final BluetoothManager bluetoothManager = 
						        		(BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
								BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
						        // Checks if Bluetooth is supported on the device.
						        if (mBluetoothAdapter == null) {
						            Toast.makeText(ReSetDeviceActivity.this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
						            return ;
						        }
						        // When Bluetooth is off, the system asks the user to enable it,
						        // and onActivityResult continues the reset only on RESULT_OK.
						        if (!mBluetoothAdapter.isEnabled()) {
						            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
						            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
						        }else{
						        	ReSetDevice();
						        }
							}
						});
						builder.show();	
			}
		});
	}
	@Override
    protected void onResume() {
        super.onResume();
        if(!mIsBind) bindLeService();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	public void btn_return_clicked(View v){
		finish();
	}

	@Override
	public void onDestroy() {
		Logger.w(TAG, "onDestroy()-->");
		super.onDestroy();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // A refusal returns before super.onActivityResult is called.
	    if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_CANCELED) {
	    	Toast.makeText(this, R.string.open_bluetooth_device, Toast.LENGTH_SHORT).show();
	    	return;
	    }else if(requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_OK){
	    	ReSetDevice();
	    }
	    super.onActivityResult(requestCode, resultCode, data);
	}
	
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			Logger.i(TAG, "BroadcastReceiver.action=" + action);
			
			if ("cn.l28t_augustfit.selnorex.pedometer.service.ACTION_GATT_CONNECTED".equals(action)) {
				Log.d(TAG, "Connected......................");
				
				mConnected = true;
				
			} else if ("cn.l28t_augustfit.selnorex.pedometer.service.ACTION_GATT_DISCONNECTED".equals(action)) {
				Log.d(TAG, "DisConnected......................");
				
				mConnected = false;
				
			} else if ("cn.l28t_augustfit.selnorex.pedometer.service.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
				Log.d(TAG, "DISCOVERD......................");
				
				// While the background sync service is in auto-sync mode, nothing is sent.
				// isNeedConnect stays set, so a later discovery can still send the command.
				if (SynBlueToothDataService.isInAutoSynMode) {
					return;
				}
				if(isNeedConnect){
					isNeedConnect = false;
					// retValue is reset so that parseBytesArray resends the command once, on the
					// first matching reply of this attempt.
					retValue = 0;
					orderType = 1;
					sendOrderToDevice(orderType);
					// Success is posted one second after sending, whether or not the device
					// replies.
					mhander.sendEmptyMessageDelayed(RESET_OK, 1000);
				}
			} else if ("cn.l28t_augustfit.selnorex.pedometer.service.ACTION_DATA_AVAILABLE".equals(action)) {
				final byte[] data = intent.getByteArrayExtra("cn.l28t_augustfit.selnorex.pedometer.service.EXTRA_DATA");
				Logger.e(TAG, "获取到的数据2："+NumberUtils.bytes2HexString(data));
				parseBytesArray(data);
				
			}
		}
	};
	
	/**
	 * mIsBind is set before bindService, so a quick second onResume does not bind twice. The
	 * receiver listens with the service's own intent filter.
	 */
	public void bindLeService() {
		
		mIsBind = true;
		/*To bind BLE service */
		Intent bindIntent = new Intent(this, BluetoothLeService.class);
		bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
		registerReceiver(mGattUpdateReceiver, BluetoothLeService.makeGattUpdateIntentFilter());
	}
	
	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) {
			// The binder is a local in-process binder, so the service object is used directly.
			// Until this runs, ReSetDevice skips the connect.
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			mBluetoothLeService = null;
		}
	};
	
	/**
	 * 解析从计步器接受到的数据
	 * 
	 * @param data
	 */
	private void parseBytesArray(byte[] data) {
	
		// Only 6-byte notifications with 0x6E at index 0, 0x01 at index 2 and 0x15 at index 3
		// count as a reset reply. The first reply of an attempt resends the command and sets
		// retValue to 1. Every matching reply posts another RESET_OK, and the handler ignores all
		// but the first.
		if(data.length == 6){
			if(data[0] == 0x6E && data[2] == 0x01 && data[3] == 0x15){
				if(retValue == 0 && data[3] == 0x15){
					retValue = 1;
					orderType = 1;
					sendOrderToDevice(orderType);
				}
				mhander.sendEmptyMessageDelayed(RESET_OK, 1000);
			}
		}
	}
	
	
	/**
	 * 向计步器发送指令
	 * @param orderType
	 */
	private void sendOrderToDevice(final int orderType) {
		
		// With no bound service, nothing is sent and nothing is logged.
		if (mBluetoothLeService != null) {
			
			Logger.i(TAG, "b================b>>>orderType:" + orderType);
			byte[] packdatas=null;
			// orderType 1 maps to this fixed five-byte packet, the only packet built here.
			if(orderType == 1){
				 packdatas = new byte[]{0x6E, 0x01, 0x11, 0x01, (byte) 0x8F};
			}
			mBluetoothLeService.sendDataToPedometer(packdatas);
			Logger.w(TAG, "要发送的命令是="+NumberUtils.bytes2HexString(packdatas));
		}
	}
}
