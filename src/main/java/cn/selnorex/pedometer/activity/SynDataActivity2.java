/*
 * Runs one sync with the band through a bound BluetoothLeService, whose GATT events arrive as
 * broadcasts. mGattUpdateReceiver passes every data payload to parseBytesArray, and each reply it
 * recognises sets the next order sent through sendOrderToDevice, so the chain moves one step per
 * reply. The fields orderType, retValue, isSaveData and the two finished flags carry the chain's
 * state between these callbacks, all on the main thread. The Handler ends the screen 3000 ms after
 * the step totals are saved, and it builds the result from the flags as they stand at that moment.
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
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import apps.utils.ConfigHelper;
import apps.utils.Logger;
import apps.utils.NumberUtils;
import apps.utils.TimesrUtils;

import cn.selnorex.pedometer.model.SleepData;
import cn.selnorex.pedometer.model.SportsData;
import cn.selnorex.pedometer.model.SportsEveryDate;
import cn.selnorex.pedometer.service.BluetoothLeService;
import cn.selnorex.pedometer.service.DBService;
import cn.selnorex.pedometer.service.DBService2;
import cn.august.fit.activity.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Progress screen that reads the live step totals from the band over Bluetooth LE, stores them as
 * today's record, then stores the band's sport records (order 6) and sleep records (order 49) and
 * closes. The flow runs bind, connect, service discovery, send order 1, then parse the replies. A
 * caller gets RESULT_DATA_LOADED only if a record was saved, with IS_FINISH_DATA 1 once both record
 * lists were stored.
 */
public class SynDataActivity2 extends Activity {
    private static final String TAG = "SynDataActivity2";
    private TextView textview_battery;
    private TextView textview_today_steps;
    private TextView tv_syndata;

    private BluetoothLeService mBluetoothLeService;
    private boolean mConnected = false;
    private BluetoothGattService mGattPedometerService;
    private BluetoothGattCharacteristic mGattPedometerCharacteristic_1;
    private BluetoothGattCharacteristic mGattPedometerCharacteristic_2;
    private String mDeviceAddress;
    /**
     * Delay between saving today's totals and closing the screen.
     */
    private static final long SPLASHTIME = 3000L;
    private static final int STOPSPLASH = 0;
    /**
     * Order sent when services are discovered. Each reply handler overwrites it, so a reconnect
     * resends the last order set.
     */
    private int orderType = 0;
    /**
     * Stays 0 until a battery reply or a 6-byte status reply arrives. While it is 0, a status
     * reply makes the code send order 1 again.
     */
    private int retValue = 0;

    private boolean mIsBind = false;
    /**
     * Set by the first 20-byte step reply. It decides whether a closing path sets
     * RESULT_DATA_LOADED and whether the record orders are started.
     */
    private boolean isSaveData = false;

    private static final int FINISH_CLOSE = 1112;
    private static final int UNFINISH_CLOSE = 1111;
    private static final int SPORTS_DATA_LOADED = 11333;
    private static final int SLEEP_DATA_LOADED = 11222;

    private ProgressBar progress_horizontal;
    private DBService2 dbService;

    private List<SleepData> mGetPedometerSleepDataList;
    private List<SportsData> mGetPedometerSportsDataList;
    /**
     * Both flags start true. They turn false together when order 6 is first sent, and each turns
     * true again once its list is stored. IS_FINISH_DATA is 1 only if both are true when the
     * screen closes.
     */
    private boolean isGetSportsDataFinished = true;
    private boolean isGetSleepDataFinished = true;
    private static final int RESULT_DATA_LOADED = 333;


    private int currentSteps = 0;
    private static final long TIME_PERIOD = 15000;

    /**
     * Called on every 20-byte step reply, so several STOPSPLASH messages can be queued. The first
     * one to run closes the screen.
     */
    private void sendDelayedMsg() {
        android.os.Message msg = new android.os.Message();
        msg.what = STOPSPLASH;
        mHandler.sendMessageDelayed(msg, SPLASHTIME);
    }

    /**
     * Built during field initialisation on the main thread, so every message below runs there, in
     * order with the broadcast callbacks.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case STOPSPLASH:

                    // Set the result only after a save, so the caller can tell a finished sync
                    // from one that just closed, and whether the records came too.
                    if (isSaveData)
                    {
                        // If records are still arriving when the delay runs out, the result
                        // carries IS_FINISH_DATA 0. Example: sport records stored but sleep
                        // records not yet stored gives true && false, which is 0.
                        Logger.i(TAG,"isSaveData="+isSaveData);
                        Intent intent = new Intent().putExtra("IS_FINISH_DATA",
                                isGetSportsDataFinished && isGetSleepDataFinished ? 1 : 0);
                        setResult(RESULT_DATA_LOADED, intent);
                    }
                    finish();

                    break;
                case SLEEP_DATA_LOADED:
                    // Choosing yes reconnects. The next service discovery then resends the current
                    // orderType through getGattServiceAndSendData. Choosing no closes without
                    // setting a result.
                    AlertDialog.Builder builder0 = new AlertDialog.Builder(SynDataActivity2.this);
                    builder0.setTitle("");
                    builder0.setMessage("获取睡眠详细数据意外中断，要继续获取吗？");
                    builder0.setPositiveButton(getString(android.R.string.yes),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                    mBluetoothLeService.connect(mDeviceAddress);

                                }
                            });
                    builder0.setNegativeButton(getString(android.R.string.no),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    finish();
                                }
                            });
                    builder0.show();

                    break;
                case SPORTS_DATA_LOADED:
                    // Same choice as the sleep dialog: reconnect and resend the current order, or
                    // close without a result.
                    AlertDialog.Builder builder2 = new AlertDialog.Builder(SynDataActivity2.this);
                    builder2.setTitle("");
                    builder2.setMessage("获取运动详细数据意外中断，要继续获取吗？");
                    builder2.setPositiveButton(getString(android.R.string.yes),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                    mBluetoothLeService.connect(mDeviceAddress);
                                }
                            });
                    builder2.setNegativeButton(getString(android.R.string.no),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    finish();
                                }
                            });
                    builder2.show();

                    break;
                case UNFINISH_CLOSE:
                    // orderType is below 2 only while the step order (1) is pending, so this path
                    // shows the toast before closing. In every case it continues into the
                    // FINISH_CLOSE handling.
                    if (orderType < 2) {
                        Toast.makeText(SynDataActivity2.this,
                                R.string.make_sure_zefit, Toast.LENGTH_SHORT)
                                .show();

                        finish();
                    }
                    // fall through
                case FINISH_CLOSE:

                    if (isSaveData)
                    {
                        Logger.i(TAG,"isSaveData="+isSaveData);
                        Intent intent = new Intent().putExtra("IS_FINISH_DATA",
                                isGetSportsDataFinished && isGetSleepDataFinished ? 1 : 0);
                        setResult(RESULT_DATA_LOADED, intent);
                    }

                    finish();

                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.syn_data_view);
        // Keeps a touch outside this window from closing the sync before it completes.
        setFinishOnTouchOutside(false);
        initView();
    }

    private void initView() {
        textview_battery = (TextView) findViewById(R.id.textview_battery);
        textview_today_steps = (TextView) findViewById(R.id.textview_today_steps);
        tv_syndata = (TextView) findViewById(R.id.tv_syndata);
        progress_horizontal = (ProgressBar) findViewById(R.id.progress_horizontal);

        // retrieve data that is MAC address of device from login activity
        mDeviceAddress = (String) ConfigHelper.getSharePref(this,
                "setting", "MAC_KEY", 1);
        Logger.i(TAG, "mac=" + mDeviceAddress);
        dbService = new DBService2(this);
        // Binding is asynchronous and its callback runs on the main thread after initView returns,
        // so the first service discovery always sends order 1.
        bindLeService();
        orderType = 1;

        // Records from orders 6 and 49 collect here until their end-of-list status reply arrives,
        // and then they are written in one call.
        mGetPedometerSleepDataList = new ArrayList<SleepData>();
        mGetPedometerSportsDataList = new ArrayList<SportsData>();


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

        // The receiver and the binding were made together in bindLeService, so they are released
        // together here, and only once.
        if (mIsBind) {
            unbindService(mServiceConnection);
            unregisterReceiver(mGattUpdateReceiver);
            mBluetoothLeService = null;
            mIsBind = false;
        }

        super.onDestroy();
    }

    public void bindLeService() {
        // Set before the bind call, so onDestroy also cleans up when the screen closes before
        // onServiceConnected has run.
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
            // Connecting starts the broadcast chain: connected, then services discovered, then
            // data replies.
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();

            // Automatically connects to the device upon successful start-up
            // initialization.
            mBluetoothLeService.connect(mDeviceAddress);

            Log.i(TAG, "onServiceConnected()-->mBluetoothLeService="
                    + mBluetoothLeService);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mBluetoothLeService = null;
        }

    };

    // Handles the broadcasts sent by the Bluetooth LE service.
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();
            Logger.i(TAG, "BroadcastReceiver.action=" + action);
            if ("cn.l28t_augustfit.selnorex.pedometer.service.ACTION_GATT_CONNECTED".equals(action)) {
                mConnected = true;

            } else if ("cn.l28t_augustfit.selnorex.pedometer.service.ACTION_GATT_DISCONNECTED"
                    .equals(action)) {
                mConnected = false;

            } else if ("cn.l28t_augustfit.selnorex.pedometer.service.ACTION_GATT_SERVICES_DISCOVERED"
                    .equals(action)) {
                // Sends the current orderType, which starts or resumes the chain.
                getGattServiceAndSendData();

            } else if ("cn.l28t_augustfit.selnorex.pedometer.service.ACTION_DATA_AVAILABLE"
                    .equals(action)) {
                final byte[] bytes = intent
                        .getByteArrayExtra("cn.l28t_augustfit.selnorex.pedometer.service.EXTRA_DATA");
                Logger.e(TAG, "获取到的数据：" + NumberUtils.bytes2HexString(bytes));
//处理返回的数据
                parseBytesArray(bytes);

            } else {

                // Any other action that the filter lets through is also read as a data payload.
                final byte[] bytes = intent
                        .getByteArrayExtra("cn.l28t_augustfit.selnorex.pedometer.service.EXTRA_DATA");
                Logger.e(TAG, "获取到的数据111：" + NumberUtils.bytes2HexString(bytes));

                parseBytesArray(bytes);
            }
        }
    };


    private void parseBytesArray(byte[] bytes) {
        Logger.d(TAG, "===>>parseBytesArray");
        Logger.d(TAG, "===>>bytes.length:" + bytes.length);
        Logger.d(TAG, "===>>获取到的bytes:" + NumberUtils.bytes2HexString(bytes));
        // Battery reply. The level is the fourth byte times 5, capped at 100. Example: 18 gives
        // 90%, and 21 gives 105, which becomes 100%. The reply then triggers order 2.
        if (bytes.length == 5 && bytes[0] == 0x6E && bytes[2] == 0x00 && bytes[4] == (byte) 0x8F) {
            int battery = bytes[3] * 5;

            if (battery > 100) battery = 100;
            textview_battery.setText(battery + "%");
            retValue = 1;
            orderType = 2;
            sendOrderToDevice(orderType);
        }
        // A status reply that comes before any battery or status reply resends order 1. The
        // end-of-records checks below test these same 6-byte frames.
        if (bytes.length == 6 && bytes[0] == 0x6E && bytes[2] == 0x01) {
            if (retValue == 0) {
                orderType = 1;
                sendOrderToDevice(orderType);
            }
            retValue = 1;
        }
        /**
         * 返回实时的步数信息，20 字节长度
         */
        if (bytes.length == 20 && bytes[0] == 0x6E && bytes[2] == 0x0F && bytes[19] == (byte) 0x8F) {
            // Steps are bytes 11–14. Calories, energy and the goal value are read the same way
            // from bytes 7–10, 3–6 and 15–18.
            currentSteps = NumberUtils.byteReverseToInt(new byte[]{bytes[11], bytes[12], bytes[13], bytes[14]});

            int totalTargetSteps = (int) ConfigHelper.getSharePref(this,
                    "setting",
                    "total_target_steps_key", 2);
            // A missing or non-positive target falls back to 7000, which also keeps the division
            // below from dividing by zero.
            if (totalTargetSteps <= 0) {
                totalTargetSteps = 7000;
            }

            // Integer percent of the target. Example: 3500 steps against 7000 gives 3500*100/7000
            // = 50%.
            textview_today_steps.setText(getString(R.string.today_steps1) + " " + currentSteps * 100 / totalTargetSteps + "% " + getString(R.string.today_steps2));


            SportsEveryDate sportsEveryDate = new SportsEveryDate();
            // The record is keyed by the start of today, so each repeated reply saves today's
            // totals again under the same stamp.
            sportsEveryDate.date_time_stamp = TimesrUtils.getTimesMorning(Calendar.getInstance());
            sportsEveryDate.date_steps = currentSteps;
            sportsEveryDate.date_cal = NumberUtils.byteReverseToInt(new byte[]{bytes[7], bytes[8], bytes[9], bytes[10]});
            sportsEveryDate.date_energy = NumberUtils.byteReverseToInt(new byte[]{bytes[3], bytes[4], bytes[5], bytes[6]});
            sportsEveryDate.date_goal_energy = NumberUtils.byteReverseToInt(new byte[]{bytes[15], bytes[16], bytes[17], bytes[18]});

            Logger.i(TAG, "SportsEveryDate=" + sportsEveryDate);

            dbService.saveSportsEveryDate(sportsEveryDate);
            // Today's steps, calories and energy are also kept in preferences, with energy stored
            // as a float.
            ConfigHelper.setSharePref(this, "setting", "TEMP_DAYSTEP", currentSteps);
            ConfigHelper.setSharePref(this, "setting", "TEMP_DAYCAL", sportsEveryDate.date_cal);
            ConfigHelper.setSharePref(this, "setting", "TEMP_DAYDIS", (float) sportsEveryDate.date_energy);
            // The records are asked for once: order 1 may be re-sent and its reply read again.
            if (!isSaveData) {
                isGetSportsDataFinished = false;
                isGetSleepDataFinished = false;
                orderType = 6;
                sendOrderToDevice(orderType);
            }
            isSaveData = true;

            // The progress views are hidden on the first step reply, while the record orders
            // continue in the background.
            progress_horizontal.setVisibility(View.GONE);
            tv_syndata.setVisibility(View.GONE);
            // 延迟退出
            sendDelayedMsg();


        }
        // A sport record, 19 bytes: stamp, steps and calories as SynBlueToothDataService reads them.
        if (bytes.length == 19 && bytes[0] == 0x6E && bytes[2] == 0x05 && bytes[18] == (byte) 0x8F) {
            // Every record from this reply is typed 1. The stamp is bytes 4–7, steps are bytes
            // 8–11 and calories are bytes 12–15.
            SportsData sportsData = new SportsData();
            sportsData.sport_type = 1;
            sportsData.sport_time_stamp = NumberUtils.byteReverseToInt(new byte[]{bytes[4], bytes[5], bytes[6], bytes[7]});
            sportsData.sport_steps = NumberUtils.byteReverseToInt(new byte[]{bytes[8], bytes[9], bytes[10], bytes[11]});
            sportsData.sport_cal = NumberUtils.byteReverseToInt(new byte[]{bytes[12], bytes[13], bytes[14], bytes[15]});
            mGetPedometerSportsDataList.add(sportsData);
        }
        // A sleep record, 9 bytes: the type, and the stamp plus 8 hours.
        if (bytes.length == 9 && bytes[0] == 0x6E && bytes[2] == 0x13 && bytes[8] == (byte) 0x8F) {
            // The type is byte 3. The stamp is bytes 4–7 plus 28800 seconds.
            mGetPedometerSleepDataList.add(new SleepData(NumberUtils.byteToInt(new byte[]{bytes[3]}),
                    NumberUtils.byteReverseToInt(new byte[]{bytes[4], bytes[5], bytes[6], bytes[7]}) + 60 * 60 * 8));
        }
        // The end of the sport records (status 04: none) stores them and asks for the sleep records.
        if (bytes.length == 6 && bytes[0] == 0x6E && bytes[2] == 0x01 && bytes[3] == 0x06 && !isGetSportsDataFinished) {
            // The sport list is written through DBService, not the DBService2 used for the daily
            // totals. The flag check makes sure a repeated status reply stores the list only once.
            new DBService(this).saveSportsDataList(mGetPedometerSportsDataList);
            isGetSportsDataFinished = true;
            orderType = 49;
            sendOrderToDevice(orderType);
        }
        // The end of the sleep records stores them.
        if (bytes.length == 6 && bytes[0] == 0x6E && bytes[2] == 0x01 && bytes[3] == 0x31 && !isGetSleepDataFinished) {
            // Once both flags are true, a close after this point reports IS_FINISH_DATA 1.
            new DBService(this).saveSleepDataList(mGetPedometerSleepDataList);
            isGetSleepDataFinished = true;
        }
    }


    private void getGattServiceAndSendData() {
        // The service is stored and logged. The order goes out whether or not the lookup found it.
        mGattPedometerService = mBluetoothLeService.getPedometerGattService();
        Logger.i(TAG, "mGattPedometerService=" + mGattPedometerService
                + " Ch_1=" + mGattPedometerCharacteristic_1 + " Ch_2="
                + mGattPedometerCharacteristic_2);
        sendOrderToDevice(orderType);
    }


    /**
     * 根据命令类型，向蓝牙设备发送对应的命令
     */
    private void sendOrderToDevice(final int orderType) {
        // With no bound service the order is dropped, and nothing retries it.
        if (mBluetoothLeService != null) {
            byte[] sendBytes = null;
            Logger.i(TAG, "b================b>>>orderType:" + orderType);

            Calendar calendar = Calendar.getInstance();
            // Each frame starts 0x6E 0x01, then the order code, and ends with 0x8F. For orders 4,
            // 6, 11, 21, 23, 24 and 49 the code byte equals the order number, for example 49 =
            // 0x31, while orders 1 and 2 use 0x0F and 0x1B.
            switch (orderType) {
                case 1:
                    /**
                     * 获取记步信息
                     *
                     * 发送：0x6E 0x01 0x0F 0x01 0x8F
                     */
                    sendBytes = new byte[]{0x6E, 0x01, 0x0F, 0x01, (byte) 0x8F};

                    break;

                case 2:
                    /**
                     * 获取电池电量数据
                     */
                    sendBytes = new byte[]{0x6E, 0x01, 0x1B, 0x01, (byte) 0x8F};


                    break;

                case 4:
                    sendBytes = new byte[]{0x6E, 0x01, 0x04, 0x01, (byte) 0x8F};
                    break;

                case 6:
                    sendBytes = new byte[]{0x6E, 0x01, 0x06, 0x01, (byte) 0x8F};
                    break;

                case 21:
                    /**
                     * 同步时间数据
                     */
                    sendBytes = new byte[]{0x6E, 0x01, 0x15,
                            NumberUtils.intToByteArray(calendar.get(Calendar.YEAR))[3],
                            NumberUtils.intToByteArray(calendar.get(Calendar.YEAR))[2],
                            NumberUtils.intToByteArray(calendar.get(Calendar.MONTH) + 1)[3],
                            NumberUtils.intToByteArray(calendar.get(Calendar.DATE))[3],
                            NumberUtils.intToByteArray(calendar.get(Calendar.HOUR_OF_DAY))[3],
                            NumberUtils.intToByteArray(calendar.get(Calendar.MINUTE))[3],
                            NumberUtils.intToByteArray(calendar.get(Calendar.SECOND))[3], (byte) 0x8F};
                    Logger.i(TAG, "当前时间=" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calendar.getTime()));
                    break;

                case 11:
                    /**
                     * 同步用户数据
                     */
                    sendBytes = new byte[]{0x6E, 0x01, 0x0B, 0x00,
                            NumberUtils.intToByteArray(calendar.get(Calendar.YEAR))[3],
                            NumberUtils.intToByteArray(calendar.get(Calendar.YEAR))[2],
                            NumberUtils.intToByteArray(calendar.get(Calendar.MONTH) + 1)[3],
                            NumberUtils.intToByteArray(calendar.get(Calendar.DATE))[3],
                            NumberUtils.intToByteArray(170)[3],
                            NumberUtils.intToByteArray(50)[3],
                            NumberUtils.intToByteArray(50)[3],
                            (byte) 0x8F};
                    break;

                case 23:
                    sendBytes = setStepsTargetOrder();
                    break;
                case 49:
                    sendBytes = new byte[]{0x6E, 0x01, 0x31, 0x01, (byte) 0x8F};
                    break;
                case 24:
                    sendBytes = new byte[]{0x6E, 0x01, 0x18, 0x01, (byte) 0x8F};
                    break;
                default:
                    break;
            }

            // Each order is handed to the service as one frame, and the reply comes back later as
            // a broadcast.
            mBluetoothLeService.sendDataToPedometer(sendBytes);
            Logger.w(TAG, "要发送的命令是=" + NumberUtils.bytes2HexString(sendBytes));
        }

    }


    private byte[] setStepsTargetOrder() {

        // 20 bytes in decimal: 110, 1, 23 and 143 are 0x6E, 0x01, 0x17 and 0x8F, and every byte
        // between them is zero.
        byte[] orderBytes = new byte[]{110, 1, 23, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, (byte) 143};


        return orderBytes;
    }

}
