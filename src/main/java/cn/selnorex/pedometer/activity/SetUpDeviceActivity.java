/*
 * Shows the device settings screen, where a user with no bound pedometer is sent to the pairing
 * screen and a user with one can unbind it through a server request. Clicking unbind asks for
 * confirmation, then UnBindRunnable sends the request on a worker thread and reports a result code
 * to mHandler. On the main thread, mHandler closes the Bluetooth service, clears stored bind data
 * when the unbind succeeds, and shows a dialog. testBinding picks which of the two buttons is
 * visible from the shared PublicData.BindingPedometer flag and the launching intent. A separate
 * path binds BluetoothLeService, listens for GATT broadcasts and, once services are discovered,
 * builds a byte command for the device, while the title bar shows the phone's battery level and
 * time whenever the screen is resumed.
 */
package cn.selnorex.pedometer.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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

import apps.utils.ConfigHelper;
import apps.utils.Logger;
import apps.utils.NumberUtils;
import apps.utils.PublicData;

import apps.utils.HttpUtil;
import cn.selnorex.pedometer.service.BluetoothLeService;
import cn.selnorex.pedometer.service.HttpResDataService;
import cn.august.fit.activity.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SetUpDeviceActivity extends Activity {
    private static final String TAG = "SetUpDeviceActivity";

    private Button btn_bind = null;
    private Button btn_unbind = null;
    private Handler mHandler = null;
    /**
     * Command code last chosen by getGattServiceAndSendData; sendOrderToDevice switches on it to
     * build the frame.
     */
    private int orderType = 0;

    private BluetoothLeService mBluetoothLeService;
    private boolean mIsBind = false;//是否绑定 BluetoothLeService
    private BluetoothGattService mGattPedometerService;//The pedometer customize Service
    private BluetoothGattCharacteristic mGattPedometerCharacteristic_1;
    private BluetoothGattCharacteristic mGattPedometerCharacteristic_2;
    private String mDeviceAddress;
    /**
     * Set true or false only by the GATT connected and disconnected broadcasts in
     * mGattUpdateReceiver.
     */
    private boolean mConnected = false;
    private HttpUtil mHttpUtil = null;
    private TextView top_title_time;
    private TextView top_title_battery;

    private RelativeLayout layout_set_up_deveice;

    //解绑结果的msg标记
    private static final int UnbindingSuccess = 4820;
    private static final int UnbindingFail = 4821;
    private static final int NetWorkError = 4822;

    /**
     * Shared by all three handler outcomes; each outcome builds a new dialog into it before
     * showing.
     */
    AlertDialog.Builder builder = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.set_up_device_view);
        initView();
        mHttpUtil = new HttpUtil(this);
        // Created on the main thread with no looper argument, so messages sent from the unbind
        // worker thread are handled here on the UI thread, where views and dialogs may be touched.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case UnbindingSuccess:
                        if (mBluetoothLeService != null) {
                            mBluetoothLeService.close();
                        }
                        //0.关闭
                        //1.显示解绑成功
                        PublicData.BindingPedometer = false;
                        // Runs after the flag is cleared, so unless the launching intent carries
                        // "REG" it hides unbind and shows bind.
                        testBinding();


                        // The bind ID cleared here is the same key UnBindRunnable reads as
                        // watchId; the MAC key is cleared with it, so nothing stored points at the
                        // old device.
                        ConfigHelper.setSharePref(SetUpDeviceActivity.this, "setting", "CURRENT_BIND_ID_ITEM", "");
                        ConfigHelper.setSharePref(SetUpDeviceActivity.this, "setting", "MAC_KEY", "");

                        if(mBluetoothLeService != null) {
                            // real_close comes after the close call at the start of this case; the
                            // failure and network-error cases call only close.
                            mBluetoothLeService.real_close();
                        }

                        builder = new AlertDialog.Builder(SetUpDeviceActivity.this);
                        builder.setTitle(R.string.tips);
                        builder.setMessage(R.string.success);
                        builder.setPositiveButton(getString(android.R.string.ok), null);
                        builder.show();
                        break;

                    case UnbindingFail:
                        if (mBluetoothLeService != null) {
                            mBluetoothLeService.close();
                        }
                        //0.关闭
                        //1.显示解绑失败
                        builder = new AlertDialog.Builder(SetUpDeviceActivity.this);
                        builder.setTitle(R.string.tips);
                        builder.setMessage(R.string.setting_failed);
                        builder.setPositiveButton(getString(android.R.string.ok), null);
                        builder.show();

                        break;

                    case NetWorkError:
                        if (mBluetoothLeService != null) {
                            mBluetoothLeService.close();
                        }
                        //0.关闭
                        //1.显示网络不可用
                        builder = new AlertDialog.Builder(SetUpDeviceActivity.this);
                        builder.setTitle(R.string.tips);
                        builder.setMessage(R.string.NetWorkError);
                        builder.setPositiveButton(getString(android.R.string.ok), null);
                        builder.show();

                        break;

                    default:
                        break;
                }
            }

        };


    }

    private void initView() {
	    
	    ((TextView)findViewById(R.id.title)).setText(R.string.device_name);
        btn_bind = (Button) findViewById(R.id.bt_bind);
        btn_unbind = (Button) findViewById(R.id.bt_remove);
        top_title_time = (TextView) findViewById(R.id.top_title_time);
        top_title_battery = (TextView) findViewById(R.id.top_title_battery);
        btn_bind.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //跳转到绑定界面
                Intent intent = new Intent(SetUpDeviceActivity.this,TurnOnBluetoothActivity.class);
                startActivity(intent);
                // Finishes this screen, so the pairing screen replaces it rather than sitting
                // above it on the back stack.
                SetUpDeviceActivity.this.finish();
            }
        });
        // Loads the stored binding state into the shared flag before any click can depend on it;
        // onResume reads it again on every return.
        PublicData.BindingPedometer = PublicData.isBindingPedometer(this, false);
        btn_unbind.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //提示窗口
                AlertDialog.Builder builder = new AlertDialog.Builder(SetUpDeviceActivity.this);
                builder.setTitle(R.string.remove_hint);
                builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The server call blocks, so it runs off the UI thread and reports back
                        // only through mHandler.
                        new Thread(UnBindRunnable).start();
                    }
                });
                builder.setNegativeButton(getString(R.string.Cancel), null);
                builder.show();
            }
        });

    }
    
    /**
     * Chooses which button is visible: a "result" extra equal to "REG" forces the bind button,
     * otherwise the shared flag decides, e.g. flag true with no extra shows only unbind. Exactly
     * one of the two buttons ends up visible.
     */
    private void testBinding(){
        Bundle bundle_activity = getIntent().getExtras();
        String mdata = "";
        if(bundle_activity != null) {
            mdata = bundle_activity.getString("result");
        }
        Log.d(TAG, "=========BindingPedometer flag:" + PublicData.BindingPedometer);
        Log.d(TAG, "=========result flag:" + mdata);
        // Calling equals on the literal keeps a missing "result" value, which leaves mdata null,
        // from throwing.
        if("REG".equals(mdata)){
            btn_unbind.setVisibility(View.GONE);
            btn_bind.setVisibility(View.VISIBLE);
        } else if(!PublicData.BindingPedometer) {
            btn_unbind.setVisibility(View.GONE);
            btn_bind.setVisibility(View.VISIBLE);
        } else {
            btn_unbind.setVisibility(View.VISIBLE);
            btn_bind.setVisibility(View.GONE);
        }
    }
	@Override
	protected void onResume() {
		// Paired with the unregister in onPause, so each resume registers once; battery-changed is
		// a sticky broadcast, so the receiver gets the last state at once and the title fills in
		// immediately.
		registerReceiver(mBatteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		// Re-reads the binding state on each resume, so a bind done on another screen shows up
		// here.
		PublicData.BindingPedometer = PublicData.isBindingPedometer(this, false);
        Log.d(TAG, "bindeing ="+ PublicData.BindingPedometer);
		testBinding();		
		super.onResume();
	}

    @Override
    protected void onPause() {
        // Must match the registration in onResume, or unregistering would throw.
        unregisterReceiver(mBatteryInfoReceiver);
        super.onPause();
    }

    //点击左上角返回
    public void btn_return_clicked(View v) {
        // Opens MainActivity with a "dateType" extra chosen from PublicData.Is2ActivityIndex: 3
        // gives "settings_item_key", 2 gives "remind_item_key", and any other value an empty
        // string.
        Intent intent = new Intent(this, MainActivity.class);

        Bundle bundle = new Bundle();
        if (PublicData.Is2ActivityIndex == 3) {
            bundle.putString("dateType", "settings_item_key");
        } else if (PublicData.Is2ActivityIndex ==2) {
            bundle.putString("dateType", "remind_item_key");
        } else {
            bundle.putString("dateType", "");
        }

        intent.putExtras(bundle);

        startActivity(intent);
        // Reset to 3 only after the extra is built, so it does not change the value sent above.
        PublicData.Is2ActivityIndex = 3;
        this.finish();
    }

    @Override
    public void onDestroy()
    {
        Logger.w(TAG, "onDestroy()-->");
        super.onDestroy();
    }

    /**
     * Marks the service as bound, binds with BIND_AUTO_CREATE so the service is created if needed,
     * and registers mGattUpdateReceiver with the service's own filter so GATT broadcasts reach
     * this screen.
     */
    public void bindLeService()
    {
        mIsBind = true;
        bindService(new Intent(this,BluetoothLeService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
        registerReceiver(mGattUpdateReceiver, BluetoothLeService.makeGattUpdateIntentFilter());
    }

    private final ServiceConnection mServiceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service)
        {
            // Casts the binder to BluetoothLeService.LocalBinder to reach the service object
            // directly; mBluetoothLeService stays null until this runs, which is why the handler
            // checks it before closing.
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            Log.i(TAG, "onServiceConnected()-->mBluetoothLeService=" + mBluetoothLeService);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName)
        {
            // Dropping the reference makes later handler messages skip their close calls.
            mBluetoothLeService = null;
        }
    };

    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            final String action = intent.getAction();
            Logger.i(TAG, "BroadcastReceiver.action=" + action);

            if ("cn.l28t_augustfit.selnorex.pedometer.service.ACTION_GATT_CONNECTED".equals(action))
            {
                mConnected = true;

            }
            else if ("cn.l28t_augustfit.selnorex.pedometer.service.ACTION_GATT_DISCONNECTED".equals(action))
            {
                mConnected = false;

            }
            else if ("cn.l28t_augustfit.selnorex.pedometer.service.ACTION_GATT_SERVICES_DISCOVERED".equals(action))
            {
                //===sendOrder
                getGattServiceAndSendData();
            }
            else if ("cn.l28t_augustfit.selnorex.pedometer.service.ACTION_DATA_AVAILABLE".equals(action))
            {
                // Payload bytes the service attached under EXTRA_DATA; parseBytesArray reads
                // bytes.length, so this path expects a non-null array.
                byte[] data = intent.getByteArrayExtra("cn.l28t_augustfit.selnorex.pedometer.service.EXTRA_DATA");

                Logger.e(TAG, "获取到的数据：" + NumberUtils.bytes2HexString(data));

                parseBytesArray(data);
            }
        }
    };

    /**
     * Recognizes two response shapes by length and a first byte of 110 (0x6E, the lead byte
     * sendOrderToDevice writes): five bytes with byte 2 equal to 0, whose byte 4 is read as a
     * state, and six bytes, whose byte 2 is read as a command code.
     */
    private void parseBytesArray(byte[] bytes) {
        Logger.d(TAG, "===>>parseBytesArray");
        Logger.d(TAG, "===>>bytes.length:" + bytes.length);
        Logger.d(TAG, "===>>获取到的bytes:" + NumberUtils.bytes2HexString(bytes));

        // 读取响应字段，目前不做处理
        if (bytes.length == 5 && bytes[0] == 110 && bytes[2] == 0) {
            byte state = bytes[4];
        }
        if (bytes.length == 6 && bytes[0] == 110) {
            byte cmd = bytes[2];
        }
    }

    /**
     * Caches the pedometer GATT service from mBluetoothLeService, which must already be connected,
     * then requests command 0x0b, which is 11 and selects the five-byte case 11 frame.
     */
    private void getGattServiceAndSendData() {
        mGattPedometerService = mBluetoothLeService.getPedometerGattService();
        Logger.i(TAG, "mGattPedometerService=" + mGattPedometerService + " Ch_1="+mGattPedometerCharacteristic_1 + " Ch_2=" +mGattPedometerCharacteristic_2);

        orderType = 0x0b;
        sendOrderToDevice(orderType);
    }



    /**
     * 发送命令到手环上
     * @param orderType 命令类型
     */

    private void sendOrderToDevice(int orderType) {
        // Returns without sending when the service or either characteristic field is null.
        if(null==mBluetoothLeService||null==mGattPedometerCharacteristic_1||null==mGattPedometerCharacteristic_2)
            return;
        Logger.i(TAG, "b================b>>>orderType:" + orderType);
        byte[] orderData = null;

        // One Calendar snapshot feeds every date and time field, so all of them come from the same
        // instant.
        Calendar mCalendar = Calendar.getInstance();
        switch (orderType) {

            // Each case builds a frame starting with 0x6E, 0x01 and a command byte and ending with
            // 0x8F.
            case 18:
                orderData = new byte[]{0x6e, 0x01, 0x18, 0x01, (byte) 0x8f};
                break;

            case 19:
                // Twelve bytes: header, command 0x0B, a zero byte, the year as element 3 then
                // element 2 of intToByteArray, month, day of month, the fixed values 170, 50 and
                // 50, then 0x8F.
                orderData = new byte[12];
                orderData[0] = 0X6E;
                orderData[1] = 0X01;
                orderData[2] = 0X0B;
                orderData[3] = 0X00;
                orderData[4] = NumberUtils.intToByteArray(mCalendar.get(Calendar.YEAR))[3];
                orderData[5] = NumberUtils.intToByteArray(mCalendar.get(Calendar.YEAR))[2];
                // Calendar.MONTH is zero-based, so adding 1 sends March as 3.
                orderData[6] = NumberUtils.intToByteArray(mCalendar.get(Calendar.MONTH)+1)[3];
                orderData[7] = NumberUtils.intToByteArray(mCalendar.get(Calendar.DATE))[3];
                orderData[8] = NumberUtils.intToByteArray(170)[3];
                orderData[9] = NumberUtils.intToByteArray(50)[3];
                orderData[10] = NumberUtils.intToByteArray(50)[3];
                orderData[11] = (byte)0x8f;
                break;
            case 2:
                orderData = new byte[5];
                orderData[0] = 0X6E;
                orderData[1] = 0X01;
                orderData[2] = 0X1B;
                orderData[3] = 0X01;
                orderData[4] = (byte)0x8f;
                break;
            case 11:
                orderData = new byte[]{0x6e, 0x01, 0x04, 0x01,(byte)0x8f};
                break;

            case 1:
                orderData = new byte[5];
                orderData[0] = 0X6E;
                orderData[1] = 0X01;
                orderData[2] = 0X0F;
                orderData[3] = 0X01;
                orderData[4] = (byte)0x8f;
                break;
            case 15:
                // Eleven bytes of current date and time; HOUR_OF_DAY gives the 24-hour value, so
                // at 14:05:30 bytes 7 to 9 hold 14, 5 and 30.
                orderData = new byte[11];
                orderData[0] = 0X6E;
                orderData[1] = 0X01;
                orderData[2] = 0X15;
                orderData[3] = NumberUtils.intToByteArray(mCalendar.get(Calendar.YEAR))[3];
                orderData[4] = NumberUtils.intToByteArray(mCalendar.get(Calendar.YEAR))[2];
                orderData[5] = NumberUtils.intToByteArray(mCalendar.get(Calendar.MONTH)+1)[3];
                orderData[6] = NumberUtils.intToByteArray(mCalendar.get(Calendar.DATE))[3];
                orderData[7] = NumberUtils.intToByteArray(mCalendar.get(Calendar.HOUR_OF_DAY))[3];
                orderData[8] = NumberUtils.intToByteArray(mCalendar.get(Calendar.MINUTE))[3];
                orderData[9] = NumberUtils.intToByteArray(mCalendar.get(Calendar.SECOND))[3];
                orderData[10] = (byte)0x8f;

                Logger.i(TAG, "当前时间=" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(mCalendar.getTime()));
                break;
        }

        mBluetoothLeService.sendDataToPedometer(orderData);
        Logger.w(TAG, "要发送的命令是=" + NumberUtils.bytes2HexString(orderData));
    }


    /**
     * 向服务器请求解绑手环
     */
    Runnable UnBindRunnable = new Runnable() {

        @Override
        public void run() {
            Log.d(TAG, "---BindRunnable---");
            String url = "http://api.example/sport/api/device_unbind";
            Log.d(TAG, "请求地址："+url);

            // Builds a form-style body from the stored user ID and bound device ID; the casts
            // assume both preference helpers return strings.
            String paramBody = "userId=" +(String) ConfigHelper.getCommonSharePref(SetUpDeviceActivity.this, "setting", "CURRENT_USERID_ITEM", 1)
                    + "&watchId=" +(String) ConfigHelper.getSharePref(SetUpDeviceActivity.this, "setting", "CURRENT_BIND_ID_ITEM", 1);

            // Blocking POST that returns a status code; the response text is then read from
            // mHttpUtil.httpResponseResult.
            int httpReqRetCode = mHttpUtil.httpReq("post", url, paramBody);
            String strReturn = mHttpUtil.httpResponseResult;
            // commonParse turns the status and body into one result code, with "5" passed as its
            // last argument.
            int retCode = (new HttpResDataService(getApplicationContext())).commonParse(httpReqRetCode, strReturn, "5");
            Log.i(TAG, "------------->>>:"+retCode);
            // 0 means unbound, 1 and 7784 mean the server refused, and every other code is shown
            // as a network error.
            switch (retCode) {
                case 0:
                    mHandler.obtainMessage(UnbindingSuccess, "UnBingOK!").sendToTarget();
                    break;
                case 1:
                case 7784:
                    //解绑失败
                    mHandler.obtainMessage(UnbindingFail, "UnBindFail!").sendToTarget();
                    break;
                default:
                    //网络错误
                    mHandler.obtainMessage(NetWorkError, "UnBindFail!").sendToTarget();
                    break;
            }
        }
    };

    /**
     * Also refreshes the title clock as HH:mm, so the shown time changes only when a battery
     * broadcast arrives.
     */
    private BroadcastReceiver mBatteryInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                int level = intent.getIntExtra("level", 0);
                int scale = intent.getIntExtra("scale", 100);
                // Integer percent from level and scale, e.g. level 45 on scale 50 gives 45*100/50
                // = 90; a missing scale defaults to 100.
                int curPower = level * 100 / scale;
                Log.d(TAG, "===电量：" + curPower + "%");
                top_title_battery.setText(curPower + "%");

                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                String str = sdf.format(new Date());
                top_title_time.setText(str);
            }

        }
    };
}
