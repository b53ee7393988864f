/*
 * Puts a Bluetooth LE pedometer into sleep mode when the screen opens and takes it out when the
 * awake button is pressed, showing elapsed sleep time in hours and minutes. onCreate binds
 * BluetoothLeService, which connects to the stored device address. The services-discovered
 * broadcast sends the command chosen by orderType, and the data-available broadcast hands the
 * reply to parseBytesArray. That method posts SynSleepOK or SynSleepAlreadyIN to mhander, which
 * records or clears the start time and, for a wake command, closes the screen. A delayed timeout
 * message tagged with randomcode shows a failure dialog unless a reply arrived first, and a timer
 * refreshes the clock every two seconds once a reply confirms sleep.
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
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import apps.utils.ConfigHelper;
import apps.utils.Logger;
import apps.utils.NumberUtils;
import apps.utils.PublicData;

import cn.selnorex.pedometer.service.BluetoothLeService;
import cn.selnorex.pedometer.service.SynBlueToothDataService;
import cn.august.fit.activity.R;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class StartSleepActivity extends Activity {
    private final String TAG = this.getClass().getName();
    private ImageButton btn_left;
    private TextView tv_title;
    private BluetoothLeService mBluetoothLeService;
    private String mDeviceAddress;
    private boolean mIsBind = false;
    private TextView sleep_hour, sleep_min;
    /**
     * Static, so other classes can check it; true from onCreate until onDestroy.
     */
    public static boolean isInSleepMode = false;
    /**
     * Elapsed sleep in whole seconds, recomputed on each timer tick.
     */
    private long recLen = 0;
    /**
     * Set to 1 in bindLeService and to 2 in btn_awake_clicked; it picks the command
     * sendOrderToDevice builds and how mhander treats the reply.
     */
    private int orderType = 0; // 1：开始 2：结束
    private AlertDialog.Builder builder = null;
    /**
     * Stays false until the device confirms sleep, so the timer does not change the display before
     * then.
     */
    private boolean isNeedAddTime = false;
    private ProgressDialog mProgressDialog = null;
    /**
     * Start of sleep in milliseconds, persisted under LAST_SLEEP_TIME_KEY so a later visit can
     * resume the count; 0 in storage means no sleep is recorded.
     */
    private long lastSleepTimeStamp = 0;
    private Timer timer1;
    /**
     * Set when any recognised reply is handled, so the pending timeout message is ignored.
     */
    private boolean isAlreadyReturn = false;

    /**
     * Gate for the broadcast receiver: it is cleared by the first data packet, so later packets
     * are ignored until a new command re-arms it.
     */
    private boolean isNeedRespond = true;

    private Random rand = null;// 产生随机数

    // Token matched against the delayed timeout message
    private int randomcode = 0;
    /**
     * Created in onCreate on the main thread, so messages posted from parseBytesArray are handled
     * there.
     */
    private Handler mhander = null;
    /**
     * How long, in milliseconds, a request may wait for a device reply before the failure dialog
     * appears.
     */
    private static final long MAXSYNTIME = 15000;
    /**
     * Message codes for mhander; they only need to be distinct from each other.
     */
    final int SynSleepTIMEOUT = 37429;
    final int SynSleepOK = 37430;
    final int SynSleepAlreadyIN = 37431;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.startsleep_view);
        isInSleepMode = true;
        findView();
        init();
        // 产生随机数
        rand = new Random();

        mhander = new Handler() {
            @SuppressWarnings("deprecation")
            @Override
            public void handleMessage(Message msg) {
                // After unBindLeService clears mIsBind, every message is dropped, including
                // pending timeouts and late replies.
                if (!mIsBind)
                    return;

                Log.d(TAG, "msg.what:" + msg.what);
                switch (msg.what) {
                    case SynSleepOK:
                        Log.d(TAG, "startsleepstatus:synokordertype:"
                                + orderType);
                        isAlreadyReturn = true;
                        closeProgressDiag();
                        // A start command succeeded, so counting begins now, and the time is
                        // stored for later visits.
                        if (orderType == 1) {
                            isNeedAddTime = true;
                            lastSleepTimeStamp = System.currentTimeMillis();
                            ConfigHelper.setSharePref(PublicData.appContext2,
                                    "setting",
                                    "LAST_SLEEP_TIME_KEY",
                                    lastSleepTimeStamp);

                        } else if (orderType == 2) {
                            // Storing 0 marks that no sleep is in progress before the screen
                            // closes.
                            ConfigHelper.setSharePref(PublicData.appContext2,
                                    "setting",
                                    "LAST_SLEEP_TIME_KEY", 0);
                            finish();
                        }

                        break;
                    case SynSleepAlreadyIN:// already in Sleep mode
                        Log.d(TAG, "startsleepstatus:synalreadyinordertype:"
                                + orderType);
                        isAlreadyReturn = true;
                        closeProgressDiag();
                        // The device was already asleep, so the count resumes from the stored
                        // start time instead of restarting.
                        if (orderType == 1) {

                            isNeedAddTime = true;
                            try {
                                lastSleepTimeStamp = (Long) ConfigHelper
                                        .getSharePref(PublicData.appContext2,
                                                "setting",
                                                "LAST_SLEEP_TIME_KEY",
                                                3);
                            } catch (Exception e) {
                                lastSleepTimeStamp = 0;
                            }
                            // If the read failed or the stored value is 0, the count starts from
                            // now, showing 0 hours and 0 minutes.
                            if (lastSleepTimeStamp <= 0L) {
                                lastSleepTimeStamp = System.currentTimeMillis();
                            }

                        } else if (orderType == 2) {
                            ConfigHelper.setSharePref(PublicData.appContext2,
                                    "setting",
                                    "LAST_SLEEP_TIME_KEY", 0);
                            finish();
                        }
                        break;
                    case SynSleepTIMEOUT:// 同步时间超时
                        Log.d(TAG, "SynSleepTimeout");
                        // Each showProressDiag call draws a new token, so a timeout posted by an
                        // earlier request (such as the one from onCreate) is discarded here.
                        if (msg.arg1 != randomcode)
                            return;
                        if (isAlreadyReturn)
                            return;

                        // Reached only when no reply arrived within MAXSYNTIME for the current
                        // request.
                        closeProgressDiag();
                        builder = new AlertDialog.Builder(StartSleepActivity.this);
                        builder.setTitle(R.string.tips);
                        builder.setMessage(R.string.setting_failed);
                        builder.setPositiveButton(getString(android.R.string.ok), null);
                        builder.show();
                        break;

                }
            }
        };
        setListeners();
        bindLeService();

        // The timer runs off the main thread, so the view update is posted through runOnUiThread;
        // first tick after 2 s, then every 2 s.
        timer1 = new Timer();
        timer1.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        if (isNeedAddTime) {
                            try {
                                StartSleepActivity.this.runOnUiThread(new Runnable() { // 提交到UI线程改变UI

                                            @Override
                                            public void run() {
                                                // Example: 5,430,000 ms since the start gives recLen
                                                // 5430, hours 5430/3600 = 1, and minutes 5430/60 =
                                                // 90, 90 % 60 = 30, displayed as 1 and 30.
                                                recLen = Math
                                                        .abs(System
                                                                .currentTimeMillis()
                                                                - lastSleepTimeStamp)
                                                        / 1000;
                                                int hours = (int) recLen / 3600;
                                                int min = (int) recLen / 60
                                                        % 60;
                                                sleep_hour.setText("" + hours);
                                                sleep_min.setText("" + min);
                                            }

                                        }
                                );
                            } catch (Exception e) {
                            }
                        }
                    }
                }
                , 2000, 2000);
        // Started after binding, so the 15 s limit covers connecting, service discovery and the
        // reply.
        showProressDiag();
    }

    private void showProressDiag() {
        // Reset so the timeout for this new request can fire.
        isAlreadyReturn = false;
        // 设置发送超时
        Message msg = Message.obtain();
        // A fresh token invalidates any timeout still queued from a previous request.
        randomcode = rand.nextInt();
        msg.arg1 = randomcode;
        msg.what = SynSleepTIMEOUT;
        mhander.sendMessageDelayed(msg, MAXSYNTIME);

        // The dialog is created once and reused; the back key can cancel it, but touches outside
        // it cannot.
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog.show(this, null,
                    getString(R.string.loading), true, true);
        } else {
            mProgressDialog.show();
        }
        mProgressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Only hides the dialog; the object is kept so showProressDiag can show it again.
     */
    private void closeProgressDiag() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    private void findView() {
        tv_title = (TextView) findViewById(R.id.title);
        btn_left = (ImageButton) findViewById(R.id.btn_left);
        sleep_hour = (TextView) findViewById(R.id.sleep_hour);
        sleep_min = (TextView) findViewById(R.id.sleep_min);
    }

    public void init() {
        tv_title.setText(getString(R.string.sleep));
    }

    public void setListeners() {

    }

    private void bindLeService() {
        // The first services-discovered broadcast after binding therefore sends the start command.
        orderType = 1;
        // Set before binding so mhander accepts replies and the timeout from the start.
        mIsBind = true;
        Intent gattServiceIntent = new Intent(StartSleepActivity.this,
                BluetoothLeService.class);
        bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
        registerReceiver(mGattUpdateReceiver,
                BluetoothLeService.makeGattUpdateIntentFilter());
    }

    private void unBindLeService() {
        // The guard stops a second call from unbinding or unregistering again, since mIsBind is
        // cleared at the end.
        if (mIsBind) {
            unbindService(mServiceConnection);
            unregisterReceiver(mGattUpdateReceiver);
            if (mBluetoothLeService != null)
                mBluetoothLeService.close();
            mBluetoothLeService = null;
            mIsBind = false;
        }
    }

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName,
                                       IBinder service) {
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service)
                    .getService();
            BluetoothLeService.NeedSynTime = false;
            // The device address comes from shared preferences under MAC_KEY; isNeedRespond is
            // re-armed so the coming discovery and reply are handled.
            mDeviceAddress = (String) ConfigHelper.getSharePref(
                    StartSleepActivity.this, "setting",
                    "MAC_KEY", 1);
            isNeedRespond = true;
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

    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Logger.i(TAG, "BroadcastReceiver.action=" + action
                    + "isNeedRepond:" + isNeedRespond);
            // 非自动同步进入的
            if (isNeedRespond == false
                    || SynBlueToothDataService.isInAutoSynMode) {
                Log.d(TAG,
                        "isNeedRespond ||  SynBlueToothDataService.isInAutoSynMode : True");
                return;
            }

            // The connected, disconnected and timeout actions do nothing here, so a failure
            // surfaces only through the mhander timeout.
            if ("cn.l28t_augustfit.selnorex.pedometer.service.ACTION_GATT_CONNECTED".equals(action)) {

            } else if ("cn.l28t_augustfit.selnorex.pedometer.service.ACTION_GATT_DISCONNECTED".equals(action)
                    || "cn.l28t_augustfit.selnorex.pedometer.service.ACTION_GATT_TIMEOUT".equals(action)) {
                // 接收到同步数据操作超时广播
            } else if ("cn.l28t_augustfit.selnorex.pedometer.service.ACTION_GATT_SERVICES_DISCOVERED"
                    .equals(action)) {// 发现服务
                BluetoothLeService.SendTimeOut = false;
                // Sends whichever command orderType currently selects, start on first open or wake
                // after the awake button.
                sendOrderToDevice(orderType);
            } else if ("cn.l28t_augustfit.selnorex.pedometer.service.ACTION_DATA_AVAILABLE".equals(action)) {
                // Cleared before parsing, so only the first data packet after a command is
                // examined.
                isNeedRespond = false;
                byte[] dataPool = intent
                        .getByteArrayExtra("cn.l28t_augustfit.selnorex.pedometer.service.EXTRA_DATA");
                Logger.e(TAG,
                        "获取到的数据：" + NumberUtils.bytes2HexString(dataPool));
                Log.d(TAG, "<<==data length is " + dataPool.length);
                parseBytesArray(dataPool);
            }
        }
    };
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
        }
    };

    /**
     * Does nothing until the service is bound. The two eight-byte commands differ only in their
     * fourth byte.
     */
    private void sendOrderToDevice(int orderType) {
        if (mBluetoothLeService == null)
            return;
        byte[] orders = null;
        switch (orderType) {
            case 1:
                orders = new byte[]{110, 1, 0x36, 0x20, 0, 0, 0, -113};
                break;
            case 2:
                orders = new byte[]{110, 1, 0x36, 0x40, 0, 0, 0, -113};
                break;
            default:
                break;
        }
        mBluetoothLeService.sendDataToPedometer(orders);
        Logger.w(TAG,
                "要发送的命令是=" + NumberUtils.bytes2HexString(orders));
    }

    /**
     * Recognises two reply shapes: six bytes with fixed first, second, fourth and last bytes, or
     * eight bytes with fixed first, second, third and last bytes. Any other packet posts nothing,
     * so the timeout reports failure.
     */
    private void parseBytesArray(byte[] buffer) {
        if (buffer.length == 6 && buffer[0] == 110 && buffer[1] == 0x01
                && buffer[3] == 0x36 && buffer[5] == -113) {
            mhander.sendEmptyMessage(SynSleepOK);
            Log.d(TAG, "set sucessful");
        } else if (buffer.length == 8 && buffer[0] == 110 && buffer[1] == 0x01
                && buffer[2] == 0x1b && buffer[7] == -113) {
            Log.d(TAG, "set sucessful,already in sleep Mode");
            mhander.sendEmptyMessage(SynSleepAlreadyIN);
        }

    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops view updates. Clearing isNeedRespond and unbinding (which
        // clears mIsBind) make late broadcasts and queued handler messages do nothing.
        isInSleepMode = false;
        super.onDestroy();
        timer1.cancel();
        timer1 = null;
        isNeedRespond = false;
        unBindLeService();
        closeProgressDiag();
    }

    /**
     * The timeout is armed before any check, so if Bluetooth is off or missing and no command goes
     * out, the failure dialog still appears after 15 s.
     */
    public void btn_awake_clicked(View v) {
        showProressDiag();
        System.out.println("onclick awake btn");
        // Set after arming the timeout, but before any command is sent, so both the direct send
        // and a later services-discovered broadcast use the wake command.
        orderType = 2;
        BluetoothManager bluetoothManager = (BluetoothManager) this
                .getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            Toast.makeText(this, R.string.error_bluetooth_not_supported,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // This only asks the user to enable Bluetooth; no wake command is queued for afterwards.
        if (!bluetoothAdapter.isEnabled()) {
            Intent intent = new Intent(
                    BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivity(intent);
        } else {
            // If already connected, the wake command goes out at once. Otherwise a reconnect is
            // requested, and the services-discovered broadcast sends it.
            if (BluetoothLeService.isConnected == true) {
                isNeedRespond = true;
                sendOrderToDevice(orderType);
            } else {
                isNeedRespond = true;
                mDeviceAddress = (String) ConfigHelper.getSharePref(
                        StartSleepActivity.this,
                        "setting",
                        "MAC_KEY", 1);

                // If the service is not bound yet, no connection is attempted and the request ends
                // in the timeout dialog.
                if (mBluetoothLeService != null)
                    mBluetoothLeService.connect(mDeviceAddress);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void btn_return_clicked(View v) {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Leaving by back, like the return button, sends no wake command, so the stored start time
        // stays in place for the next visit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
