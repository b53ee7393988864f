/*
 * Shows five daily goals (steps, distance, active minutes, calories and sleep), loads them from
 * shared preferences into labels and edit boxes, and lets the user change them through wheel
 * popups or by typing. Confirming a steps, distance or calories change leads through SynClick and
 * connectBluetooth to a bound BluetoothLeService. GATT broadcasts then drive a reply-by-reply
 * exchange in parseBytesArray, which sends goal commands and ends by posting all goals to a server
 * on a worker thread. A sleep change skips Bluetooth and goes straight to the server. Worker
 * results and a 20-second timeout come back as mHandler messages, which store preferences, close
 * the progress dialog and show the outcome. onResume binds the service and registers receivers,
 * and onPause releases them.
 */
package cn.selnorex.pedometer.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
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
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import apps.utils.ConfigHelper;
import apps.utils.DialogUtil;
import apps.utils.Logger;
import apps.utils.NumberUtils;
import apps.utils.PublicData;

import cn.selnorex.pedometer.UI.SelectWheelPopupWindow;
import cn.selnorex.pedometer.UI.SelectWheelPopupWindow2;
import apps.utils.HttpUtil;
import cn.selnorex.pedometer.service.BluetoothLeService;
import cn.selnorex.pedometer.service.HttpResDataService;
import cn.selnorex.pedometer.service.SynBlueToothDataService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

import cn.august.fit.activity.R;

/**
 * Fields here are shared by the main thread, both broadcast receivers and the worker threads
 * started for connecting and uploading. The worker threads hand results back only by posting
 * mHandler messages, and those messages are where preferences and dialogs are updated.
 */
public class TabGoalsActivity extends Fragment {
    private View rootView;
    private static final String TAG = "TabGoalsActivity";
    public static boolean is_showupdatefirm;

    private TextView dis_unit;
    private TextView top_title_time, top_title_battery;
    private ImageButton btn_notes_edit, btn_notes_edit_ok;
    private ImageButton btn_syn = null;

    private LinearLayout rl_step, rl_distance, rl_minutes, rl_calories, rl_sleep;
    private TextView tv_goal_bar_step_val, tv_goal_bar_distance_val, tv_goal_bar_active_minutes_val, tv_goal_bar_calories_val, tv_goal_bar_sleep_val;
    private EditText et_goal_bar_step_val, et_goal_bar_distance_val, et_goal_bar_active_minutes_val, et_goal_bar_calories_val, et_goal_bar_sleep_val;

    /**
     * Cleared just before Bluetooth is requested to be enabled, so the onResume that follows that
     * screen does not call ReadGoalData and overwrite the wheel indices just chosen. onResume sets
     * it back to true.
     */
    private boolean CanReLoadData = true;
    /**
     * Indices into arrStep, arrDistance, arrMinutes, arrCalories and arrSleep. The upload, the
     * Bluetooth commands and the SYNGOAL_SUCCESS branch read goal values through these indices,
     * not through the target fields or the labels.
     */
    private Integer current_step_item, current_distance_item, current_minutes_item, current_calories_item, current_sleep_item;
    /**
     * Goal values as last read from preferences in ReadGoalData, used only to fill the labels and
     * edit boxes.
     */
    private int targetSteps, targetDistance, targetActiveMinutes, targetCalories, targetSleep;

    /**
     * Each popup is built on first use and then reused, so the start index passed to its
     * constructor only matters the first time it is shown.
     */
    private SelectWheelPopupWindow2 wheelWindowStep, wheelWindowDistance, wheelWindowCalories, wheelWindowSleep;
    private SelectWheelPopupWindow wheelWindowMinutes;

    // 蓝牙相关
    private static final long SCAN_PERIOD = 20000L;
    /**
     * Request code sent with the enable-Bluetooth intent and matched in onActivityResult.
     */
    private static final int REQUEST_ENABLE_BT = 5111;
    private String mDeviceAddress;
    private BluetoothLeService mBluetoothLeService = null;
    private BluetoothGattService mGattPedometerService;

    /**
     * synGoalMode selects how much parseBytesArray sends: 0 sends steps, calories and distance, 1
     * steps only, 2 calories only, 3 distance only. orderType records which command was sent last,
     * so an acknowledgement can be matched to it. retValue separates the first reply after
     * connecting from later acknowledgements. reCount counts reconnect attempts.
     */
    private int synGoalMode = 0, reCount, orderType = 0, retValue;
    /**
     * Filled from bytes 3 and 4 of the 7-byte device reply in parseBytesArray.
     */
    private int firmWareMainVersion = 0, firmWareSubVersion = 0;
    private boolean mConnected = false;
    /**
     * Set before each connect or reconnect, and cleared on the first services-discovered broadcast
     * that follows, so only one exchange starts per connection.
     */
    private boolean needConnect = false;
    /**
     * Gate for mGattUpdateReceiver. It is true only between a confirmed sync dialog and either
     * onPause or the start of the server upload, so broadcasts outside a sync are ignored.
     */
    private boolean Needresponse = false;
    /**
     * True from bindLeService until onPause unbinds. mHandler drops every message while it is
     * false, so results that arrive after the fragment is paused change nothing.
     */
    private boolean mIsBind = false;
    private Boolean isSynTimeFormatSuccess = false, IsSyning = isSynTimeFormatSuccess;
    private Intent mIntent;

    AlertDialog.Builder builder = null;
    private ProgressDialog mProgressDialog = null;

    /**
     * AlreadyReturn is set once a sync has finished through success, failure or onResume. Together
     * with IsSynsuccessed it lets a late timeout message pass without showing a second failure
     * dialog.
     */
    private boolean AlreadyReturn = false;
    /**
     * Message codes for mHandler. They are posted by connectBluetooth (timeout) and by the two
     * upload runnables (success or fail).
     */
    private final int SYNGOAL_TIMEOUT = 5601;
    private final int SYNGOAL_SUCCESS = 5602;
    private final int SYNGOAL_FAIL = 5603;
    private final int SYNSLEEPGOAL_SUCCESS = 5608;
    private final int CLOUD_SET_SUCCESS = 5606;
    private final int CLOUD_SET_FAIL = 5607;
    private boolean IsSynsuccessed = false, IsTimeOut = false;
    /**
     * Fixed seed, so every new fragment instance yields the same sequence of timeout codes. The
     * codes only need to differ between one connect attempt and the next.
     */
    private Random rand = new Random(25L);
    /**
     * Code of the newest connect attempt. A timeout message is honoured only when its arg2 equals
     * this value.
     */
    private int RandCode = 0;
    private boolean IsNeedSynCalDis = false;
    /**
     * One instance is shared by SetGoalRunnable and SetSleepGoalRunnable. Each runnable reads
     * httpResponseResult from it right after its own httpReq.
     */
    private HttpUtil mHttpUtil;
    List<Map<String, Object>> list = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The inflated view is kept, so a later call returns the same view without running
        // initView again or creating a new HttpUtil.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.goals_view, container, false);
            initView();
            mHttpUtil = new HttpUtil(getActivity());
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        Logger.w(TAG, "onDestroy()-->");
        super.onDestroy();
    }

    /**
     * Finds the views, wires click handlers, loads the stored goals and builds the wheel value
     * lists. It must run before any wheel is shown, because the popups and sendOrderToDevice index
     * into these arrays.
     */
    private void initView() {
        TextView mTextId = (TextView) rootView.findViewById(org.litepal.R.id.title);
        mTextId.setText(R.string.goals_title);

        dis_unit = (TextView) rootView.findViewById(R.id.dis_unit);
        // The preference is read as a String. "0" selects the feet/miles label, and the same "0"
        // test in sendOrderToDevice makes a distance be sent as miles converted to meters.
        if ("0".equals((String) ConfigHelper.getSharePref(PublicData.appContext2, "setting", "heightunit", 1))) {
            dis_unit.setText(getResources().getString(R.string.feetmiles));
        } else {
            dis_unit.setText(getResources().getString(R.string.km));
        }

        top_title_time = (TextView) rootView.findViewById(R.id.top_title_time);
        top_title_battery = (TextView) rootView.findViewById(R.id.top_title_battery);

        btn_notes_edit = (ImageButton) rootView.findViewById(R.id.btn_notes_edit);
        btn_notes_edit_ok = (ImageButton) rootView.findViewById(R.id.btn_notes_edit_ok);

        rl_step = (LinearLayout) rootView.findViewById(R.id.rl_step);
        rl_distance = (LinearLayout) rootView.findViewById(R.id.rl_distance);
        rl_minutes = (LinearLayout) rootView.findViewById(R.id.rl_minutes);
        rl_calories = (LinearLayout) rootView.findViewById(R.id.rl_calories);
        rl_sleep = (LinearLayout) rootView.findViewById(R.id.rl_sleep);

        tv_goal_bar_step_val = (TextView) rootView.findViewById(R.id.goal_bar_step_val);
        tv_goal_bar_distance_val = (TextView) rootView.findViewById(R.id.goal_bar_distance_val);
        tv_goal_bar_active_minutes_val = (TextView) rootView.findViewById(R.id.goal_bar_active_minutes_val);
        tv_goal_bar_calories_val = (TextView) rootView.findViewById(R.id.goal_bar_calories_val);
        tv_goal_bar_sleep_val = (TextView) rootView.findViewById(R.id.goal_bar_sleep_val);

        et_goal_bar_step_val = (EditText) rootView.findViewById(R.id.et_goal_bar_step_val);
        et_goal_bar_distance_val = (EditText) rootView.findViewById(R.id.et_goal_bar_distance_val);
        et_goal_bar_active_minutes_val = (EditText) rootView.findViewById(R.id.et_goal_bar_active_minutes_val);
        et_goal_bar_calories_val = (EditText) rootView.findViewById(R.id.et_goal_bar_calories_val);
        et_goal_bar_sleep_val = (EditText) rootView.findViewById(R.id.et_goal_bar_sleep_val);

        btn_syn = (ImageButton) rootView.findViewById(R.id.btn_right_bluetooth);
        // The title-bar button always starts a sync of all three device goals, because mode 0
        // chains steps, calories and distance.
        btn_syn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                synGoalMode = 0;
                SynClick.onClick(null);
            }
        });

        btn_notes_edit.setOnClickListener(clickListener);
        btn_notes_edit_ok.setOnClickListener(clickListener);

        rl_step.setOnClickListener(clickListener);
        rl_distance.setOnClickListener(clickListener);
        rl_minutes.setOnClickListener(clickListener);
        rl_calories.setOnClickListener(clickListener);
        rl_sleep.setOnClickListener(clickListener);

        // ReadGoalData reads only preferences and views, so it can run before the wheel arrays
        // below exist. The indices it computes assume the same layout these loops build.
        ReadGoalData();

        // 步数
        arrStep = new String[100];

        for (int i = 0; i < arrStep.length; i++) {
            arrStep[i] = "" + (1000 * i + 1000);
        }

        // 距离
        arrDistance = new String[500];
        for (int i = 0; i < arrDistance.length; i++) {
            arrDistance[i] = "" + (1 * i + 1);
        }

        // 运动时间
        arrMinutes = new String[34];
        // Active minutes go in 15-minute steps from 15 (index 0) to 510 (index 33).
        for (int i = 0; i < arrMinutes.length; i++) {
            arrMinutes[i] = "" + (15 * i + 15);
        }

        // 卡路里
        arrCalories = new String[100];
        for (int i = 0; i < arrCalories.length; i++) {
            arrCalories[i] = "" + (50 * i + 50);
        }

        // 睡眠时间
        arrSleep = new String[24];
        for (int i = 0; i < arrSleep.length; i++) {
            arrSleep[i] = "" + (1 * i + 1);
        }

    }

    /**
     * For each of the five goals, it sets the default value, replaces it with the stored int when
     * that is above 0, and derives a wheel index clamped to the array bounds. It then writes the
     * values to both the labels and the edit boxes. onResume calls it again, so goals saved
     * elsewhere show up when the fragment returns.
     */
    private void ReadGoalData() {
        // ///////////////// 获取手机端存储的目标数据 ////////////////////
        targetSteps = 7000;

        // The result is cast to Integer, so each goal preference has to be stored as an int. Both
        // save paths in this class store ints.
        int total_target_steps_key = (Integer) ConfigHelper.getSharePref(getActivity(),
                "setting", "total_target_steps_key", 2);
        if (total_target_steps_key > 0) {
            targetSteps = total_target_steps_key;
            // Index is value / 1000 - 1, e.g. 7000 gives 6, which is arrStep[6] = "7000". A typed
            // 7500 also gives 6; a value under 1000 gives -1 and is clamped to 0, and a value
            // past 100000 is clamped to 99, the last entry.
            current_step_item = total_target_steps_key / 1000 - 1;
            if (current_step_item < 0) {
                current_step_item = 0;
            }
            if (current_step_item > 99) {
                current_step_item = 99;
            }
        } else {
            current_step_item = 6;
        }

        targetDistance = 5;
        int total_target_distance_key = (Integer) ConfigHelper.getSharePref(getActivity(),
                "setting", "total_target_distance_key", 2);
        // Distance index is value - 1, e.g. a stored 5 gives index 4 ("5"). Values over 500 clamp
        // to 499, and the default index 4 matches the default 5.
        if (total_target_distance_key > 0) {
            targetDistance = total_target_distance_key;
            current_distance_item = total_target_distance_key - 1;
            if (current_distance_item < 0) {
                current_distance_item = 0;
            }
            if (current_distance_item > 499) {
                current_distance_item = 499;
            }
        } else {
            current_distance_item = 4;
        }

        targetActiveMinutes = 60;
        int total_target_active_minutes_key = (Integer) ConfigHelper.getSharePref(getActivity(),
                "setting", "total_target_active_minutes_key", 2);
        // A stored 0 or less keeps the default: the shown value stays 60 and the index stays 3
        // ("60"). 60 / 15 - 1 = 3.
        if (total_target_active_minutes_key > 0) {
            targetActiveMinutes = total_target_active_minutes_key;
            current_minutes_item = total_target_active_minutes_key / 15 - 1;
            if (current_minutes_item < 0) {
                current_minutes_item = 0;
            }
            if (current_minutes_item > 33) {
                current_minutes_item = 33;
            }
        } else {
            current_minutes_item = 3;
        }

        targetCalories = 350;
        int total_target_calories_key = (Integer) ConfigHelper.getSharePref(getActivity(),
                "setting", "total_target_calories_key", 2);
        // Calories index is value / 50 - 1, e.g. 375 gives 6, which is "350". The default index 6
        // matches the default value of 350.
        if (total_target_calories_key > 0) {
            targetCalories = total_target_calories_key;
            current_calories_item = total_target_calories_key / 50 - 1;
            if (current_calories_item < 0) {
                current_calories_item = 0;
            }
            if (current_calories_item > 99) {
                current_calories_item = 99;
            }
        } else {
            current_calories_item = 6;
        }

        targetSleep = 8;
        int total_target_sleep_key = (Integer) ConfigHelper.getSharePref(getActivity(),
                "setting", "total_target_sleep_key", 2);
        // Sleep index is hours - 1, clamped to 0..23. The default index 7 is "8", matching the
        // default of 8 hours.
        if (total_target_sleep_key > 0) {
            targetSleep = total_target_sleep_key;
            current_sleep_item = total_target_sleep_key - 1;
            if (current_sleep_item < 0) {
                current_sleep_item = 0;
            }
            if (current_sleep_item > 23) {
                current_sleep_item = 23;
            }
        } else {
            current_sleep_item = 7;
        }

        // Labels show the stored number itself, which can fall between wheel steps when it was
        // typed in edit mode.
        tv_goal_bar_step_val.setText("" + targetSteps);
        tv_goal_bar_distance_val.setText("" + targetDistance);
        tv_goal_bar_active_minutes_val.setText("" + targetActiveMinutes);
        tv_goal_bar_calories_val.setText("" + targetCalories);
        tv_goal_bar_sleep_val.setText("" + targetSleep);

        // 初始化 修改框
        et_goal_bar_step_val.setText("" + targetSteps);
        et_goal_bar_distance_val.setText("" + targetDistance);
        et_goal_bar_active_minutes_val.setText("" + targetActiveMinutes);
        et_goal_bar_calories_val.setText("" + targetCalories);
        et_goal_bar_sleep_val.setText("" + targetSleep);

    }

    /**
     * Called from each onResume. It marks the fragment bound before binding, then registers the
     * GATT receiver. onPause unbinds and unregisters both when mIsBind is set.
     */
    public void bindLeService() {
        mIsBind = true;
        // 启动蓝牙服务
        Intent gattServiceIntent = new Intent(getActivity(), BluetoothLeService.class);
        getActivity().bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        // 绑定广播接收器
        getActivity().registerReceiver(mGattUpdateReceiver, BluetoothLeService.makeGattUpdateIntentFilter());
    }

    /**
     * Builds a time command from the current local time. The year is split into its low byte and
     * then its high byte, and one is added to the month because Calendar.MONTH counts from 0.
     */
    private byte[] SynTimeToZefit() {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);

        byte[] command = { (byte) 0x6E, // 命令类型
                (byte) 0x01,
                (byte) 0x15,
                (byte) year, // 年
                (byte) (year >> 8), // 年
                (byte) (cal.get(Calendar.MONTH) + 1), // 月
                (byte) cal.get(Calendar.DAY_OF_MONTH), // 日
                (byte) cal.get(Calendar.HOUR_OF_DAY), // 时
                (byte) cal.get(Calendar.MINUTE), // 分
                (byte) cal.get(Calendar.SECOND), // 秒
                (byte) 0x8F };// CheckCode
        return command;
    }

    /**
     * Builds the command for ordertype from the current wheel selections and writes it through the
     * bound service. Order 0 is the fixed query sent at the start of an exchange, 1 the step goal,
     * 2 the calorie goal and 3 the distance goal. Nothing is sent while the service is not bound.
     */
    private void sendOrderToDevice(int ordertype) {

        if (mBluetoothLeService != null) {
            byte[] sendData = null;
            switch (ordertype) {
            case 0:
                sendData = new byte[] {
                        (byte) 0x6E, (byte) 0x01, (byte) 0x03, (byte) 0x03,
                        (byte) 0x8F, };
                break;
            case 1:
                int steps = Integer.valueOf(arrStep[current_step_item]);
                // Only the top wheel entry exceeds 99000: index 99 gives "100000", which is sent
                // as 99999.
                if (steps > 99000) {
                    steps = 99999;
                }
                sendData = GetStepsBytes(steps);
                break;

            case 2:
                int cal = Integer.valueOf(arrCalories[current_calories_item]);
                sendData = GetCalorieBytes(cal);
                break;

            case 3:
                String hu = (String) ConfigHelper.getSharePref(getActivity(), "setting",
                        "heightunit", 1);

                // When heightunit is "0" the wheel value is taken as miles and sent in meters,
                // e.g. 5 * 1609.344 = 8046.72, truncated to 8046. Otherwise it is taken as
                // kilometres, so 5 becomes 5000.
                int targetDistance = Integer.valueOf((arrDistance[current_distance_item]));
                Double tmp = (double) (targetDistance);
                tmp = tmp * 1609.344;
                int dis = tmp.intValue();
                if (hu.equals("0")) {
                    sendData = GetDistanceBytes(dis);
                } else {
                    dis = Integer.valueOf((arrDistance[current_distance_item])) * 1000;
                    sendData = GetDistanceBytes(dis);
                }
                break;
            }

            // Checked again before sending because the service can be cleared by onPause or
            // onServiceDisconnected.
            if (mBluetoothLeService != null) {
                // 发送命令
                mBluetoothLeService.sendDataToPedometer(sendData);

                Logger.w(TAG, "要发送的命令是=" + NumberUtils.bytes2HexString(sendData));
            }
        }
    }

    /**
     * 9-byte calorie command. The value bytes at positions 4 to 7 are taken from intToByteArray's
     * result in reverse index order (3, 2, 1, 0).
     */
    public static byte[] GetCalorieBytes(int calorie) {
        byte[] ll = new byte[] { (byte) 0x6E, (byte) 0x01, (byte) 0xA2, // 类型
                (byte) 0x01, // 设置子类型为卡路里
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, // 卡路里值
                (byte) 0x8F };// CheckCode

        ll[4] = NumberUtils.intToByteArray(calorie)[3];
        ll[5] = NumberUtils.intToByteArray(calorie)[2];
        ll[6] = NumberUtils.intToByteArray(calorie)[1];
        ll[7] = NumberUtils.intToByteArray(calorie)[0];
        return ll;
    }

    /**
     * Same layout as GetCalorieBytes, with a different sub-type byte at position 3. The distance
     * arrives already converted to meters by sendOrderToDevice.
     */
    public static byte[] GetDistanceBytes(int distance) {
        byte[] ll = new byte[] { (byte) 0x6E, (byte) 0x01, (byte) 0xA2, // 类型
                (byte) 0x02, // 设置子类型为距离
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, // 距离值
                (byte) 0x8F };// CheckCode

        ll[4] = NumberUtils.intToByteArray(distance)[3];
        ll[5] = NumberUtils.intToByteArray(distance)[2];
        ll[6] = NumberUtils.intToByteArray(distance)[1];
        ll[7] = NumberUtils.intToByteArray(distance)[0];
        return ll;

    }

    /**
     * 8-byte step command. The value occupies positions 3 to 6, again taken from intToByteArray's
     * result in reverse index order.
     */
    public static byte[] GetStepsBytes(int steps) {
        byte[] ll = new byte[] { (byte) 0x6E, // 命令类型
                (byte) 0x01,
                (byte) 0x0D, // 类型
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, // 计步的目标值4bytes
                (byte) 0x8F };// CheckCode

        ll[3] = NumberUtils.intToByteArray(steps)[3];
        ll[4] = NumberUtils.intToByteArray(steps)[2];
        ll[5] = NumberUtils.intToByteArray(steps)[1];
        ll[6] = NumberUtils.intToByteArray(steps)[0];
        return ll;
    }

    /**
     * Advances the device exchange on each reply. The first 6-byte reply re-sends order 0. The
     * 7-byte reply stores the firmware bytes and sends the first goal for synGoalMode. Each
     * acknowledged goal either sends the next one or starts SetGoalRunnable. For mode 0 the order
     * is steps, then calories, then distance, then upload. Replies that match no pattern are
     * ignored.
     */
    private void parseBytesArray(byte[] receiveData) {
        if ((receiveData.length == 6)
                && (receiveData[0] == (byte) 0x6E)
                && (receiveData[2] == 0x01)) {
            // retValue is reset to 0 when services are discovered. The first matching reply
            // therefore re-sends order 0 and flips retValue, so later replies of the same shape
            // are treated as goal acknowledgements.
            if (retValue == 0) {

                retValue = 1;
                orderType = 0;
                // 发送命令
                sendOrderToDevice(orderType);
            } else if ((receiveData[4] == 0x00)
                    && (receiveData[3] == 0x0D)) {
                // Mode 1 ends after the step goal. Needresponse is cleared before the upload so
                // further GATT broadcasts cannot restart the exchange.
                if (synGoalMode == 1) {
                    Log.d(TAG, "start A new Thread ......");
                    Needresponse = false;
                    new Thread(SetGoalRunnable).start();
                } else {
                    // Set when the firmware's main byte is at least 2 or its sub byte is at least
                    // 6, e.g. 1 and 7 set it, while 1 and 5 clear it.
                    if ((firmWareMainVersion >= 2) || (firmWareSubVersion >= 6)) {
                        IsNeedSynCalDis = true;
                    } else {
                        IsNeedSynCalDis = false;
                    }
                    orderType = 2;
                    // 发送命令
                    sendOrderToDevice(orderType);
                }
                Log.d(TAG, "step2");
            } else if ((receiveData[4] == 0x00)
                    && (receiveData[3] == (byte) 0xA2)) {
                Log.d(TAG, "now ......");
                // Calories and distance share the same acknowledgement bytes, so orderType decides
                // which goal was just confirmed. Mode 2 uploads after calories, while other modes
                // go on to distance and upload after that.
                if (orderType == 2) {
                    if (synGoalMode == 2) {
                        Needresponse = false;
                        new Thread(SetGoalRunnable).start();
                    } else {
                        orderType = 3;
                        // 发送命令
                        sendOrderToDevice(orderType);
                    }
                } else if (orderType == 3) {
                    Log.d(TAG, "start A new Thread ......");
                    Needresponse = false;
                    new Thread(SetGoalRunnable).start();
                }
            }

        } else if ((receiveData.length == 7)
                && (receiveData[0] == (byte) 0x6E)
                && (receiveData[2] == 0x09)
                && (receiveData[6] == (byte) 0x8F)) {
            // The version bytes are Java bytes, so values above 127 would be stored as negative
            // ints.
            firmWareMainVersion = receiveData[3];
            firmWareSubVersion = receiveData[4];
            // Picks the first goal command for the mode: steps for modes 0 and 1, calories for
            // mode 2 and distance for mode 3. Any other mode falls back to steps.
            if ((synGoalMode == 0) || (synGoalMode == 1)) {
                orderType = 1;
            } else if (synGoalMode == 2) {
                orderType = 2;
            } else if (synGoalMode == 3) {
                orderType = 3;
            } else {
                orderType = 1;
            }
            // 发送命令
            sendOrderToDevice(orderType);
        }

    }

    /**
     * Undoes onResume. The battery receiver is always unregistered, and Needresponse is cleared so
     * no exchange continues. When bound, the service is closed and unbound and the GATT receiver
     * is removed. mIsBind is then cleared, so later handler messages are dropped.
     */
    @Override
    public void onPause() {
        getActivity().unregisterReceiver(mBatteryInfoReceiver);
        Needresponse = false;
        Log.d(TAG, "===onPause()");

        if (mIsBind) {
            Log.d(TAG, "STOP bind servcie / unreg recver");
            getActivity().unbindService(mServiceConnection);
            getActivity().unregisterReceiver(mGattUpdateReceiver);

            if (mBluetoothLeService != null) {
                mBluetoothLeService.close();
            }
            mBluetoothLeService = null;
            mIsBind = false;
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        Log.d(TAG, "STOP...................");

        super.onStop();
    }

    /**
     * Re-registers the battery receiver and re-binds the service each time the fragment resumes.
     * It reloads the goals unless returning from the enable-Bluetooth screen. It also closes any
     * leftover progress dialog and marks the pending sync as returned, so its timeout shows
     * nothing.
     */
    @Override
    public void onResume() {
        getActivity().registerReceiver(mBatteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        Log.d(TAG, "===onResume()");

        // 绑定广播接收器
        bindLeService();
        if (CanReLoadData) {
            ReadGoalData();
        }

        // Re-arms reloading after the one skipped reload.
        if (!CanReLoadData) {
            CanReLoadData = true;
        }

        CloseProgressDiag();
        AlreadyReturn = true;

        super.onResume();
    }

    /**
     * The service reference is available only between onServiceConnected and onServiceDisconnected
     * or onPause. Code that uses it checks for null, except connectBluetooth, which relies on its
     * exception handler.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            Log.i(TAG, "onServiceConnected()-->mBluetoothLeService=" + mBluetoothLeService);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mBluetoothLeService = null;
            Log.i(TAG, "SERVICE DISCONNECT...");
        }
    };

    /**
     * Handles connection, disconnection, service discovery and data broadcasts from
     * BluetoothLeService while a manual sync is running. Received data is passed to
     * parseBytesArray, which decides the next command.
     */
    private BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!Needresponse)
                return;
            // While the background sync service is in its automatic mode, broadcasts belong to
            // that service and are left alone here.
            if (SynBlueToothDataService.isInAutoSynMode)
                return;
            final String action = intent.getAction();
            Logger.i(TAG, "BroadcastReceiver.action=" + action);
            if ("cn.l28t_augustfit.selnorex.pedometer.service.ACTION_GATT_CONNECTED".equals(action)) {
                Log.d(TAG, "Connected......................");
                mConnected = true;
            } else if ("cn.l28t_augustfit.selnorex.pedometer.service.ACTION_GATT_DISCONNECTED".equals(action)) {
                Log.d(TAG, "DisConnected......................");
                if ((mBluetoothLeService == null) || (Needresponse == false)) {
                    return;
                }
                // reCount is reset to 0 in connectBluetooth, so each sync allows at most two
                // reconnects; the third disconnect is left for the timeout to end.
                reCount++;
                if (reCount < 3) {
                    Log.d(TAG, "ReConnected......................");
                    needConnect = true;
                    // 自动连接到设备
                    mBluetoothLeService.connect(mDeviceAddress);
                }
            } else if ("cn.l28t_augustfit.selnorex.pedometer.service.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                Log.d(TAG, "DISCOVERD......................");
                // Repeated discovery broadcasts on the same connection are ignored. Only the first
                // after a connect or reconnect starts the exchange.
                if (!needConnect) {
                    return;
                } else {
                    needConnect = false;
                }

                // Starts the exchange over, so a reconnect begins again with the first reply
                // rather than resuming mid-sequence.
                retValue = 0;
                orderType = 0;

                // 发送命令
                sendOrderToDevice(orderType);

            } else if ("cn.l28t_augustfit.selnorex.pedometer.service.ACTION_DATA_AVAILABLE".equals(action)) {
                byte[] receiveData = intent
                        .getByteArrayExtra("cn.l28t_augustfit.selnorex.pedometer.service.EXTRA_DATA");
                Logger.e("TabGoalsActivity", "获取到的数据2："
                        + NumberUtils.bytes2HexString(receiveData) + "ordertype:" + orderType);
                parseBytesArray(receiveData);

            }
        }
    };

    /**
     * Registered in onResume and removed in onPause. Each battery broadcast refreshes both the
     * battery percentage and the HH:mm clock in the title bar.
     */
    public BroadcastReceiver mBatteryInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                int level = intent.getIntExtra("level", 0);
                int scale = intent.getIntExtra("scale", 100);
                // Scales the raw level to a percentage, e.g. level 45 with scale 50 gives 90.
                level = (level * 100) / scale;// 获取当前电量
                Log.d(TAG, "===电量：" + level + "%");
                top_title_battery.setText(level + "%");
                SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                String time = format.format(new Date());
                top_title_time.setText(time);
            }
        }
    };

    /**
     * Runs the outcome of a sync or upload. Success and fail messages come from the upload
     * runnables, and the timeout comes from connectBluetooth. Messages are dropped while unbound,
     * i.e. after onPause.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!mIsBind)
                return;

            Log.d(TAG, "MSG is " + msg.what);

            switch (msg.what) {
            case SYNGOAL_TIMEOUT:
                // 目标同步超时
                if (RandCode != msg.arg2) {
                    return;
                }
                // The timeout only reports failure if no success, failure or onResume has ended
                // the sync first.
                if (!AlreadyReturn && !IsSynsuccessed) {
                    if (mBluetoothLeService != null) {
                        mBluetoothLeService.close();
                    }
                    IsSynsuccessed = false;
                    CloseProgressDiag();

                    DialogUtil.commonDialog(getActivity(), getString(org.litepal.R.string.app_name),getString(R.string.setting_failed));
                }
                break;
            // After a full sync all five goals are saved from the wheel indices, including active
            // minutes and sleep, which were not sent to the device.
            case SYNGOAL_SUCCESS:
                if (mBluetoothLeService != null) {
                    mBluetoothLeService.close();
                }
                AlreadyReturn = true;
                IsSynsuccessed = true;
                ConfigHelper.setSharePref(getActivity(), "setting",
                        "total_target_steps_key",
                        Integer.valueOf(arrStep[current_step_item]));
                ConfigHelper.setSharePref(
                        getActivity(), "setting",
                        "total_target_distance_key",
                        Integer.valueOf(arrDistance[current_distance_item]));

                ConfigHelper.setSharePref(getActivity(), "setting",
                        "total_target_calories_key",
                        Integer.valueOf(arrCalories[current_calories_item]));
                ConfigHelper.setSharePref(getActivity(), "setting",
                        "total_target_sleep_key",
                        Integer.valueOf(arrSleep[current_sleep_item]));
                ConfigHelper.setSharePref(getActivity(), "setting",
                        "total_target_active_minutes_key",
                        Integer.valueOf(arrMinutes[current_minutes_item]));

                CloseProgressDiag();

                DialogUtil.commonDialog(getActivity(),getString(org.litepal.R.string.app_name),getString(R.string.success));
                break;
            // Only the sleep goal is saved, and the Bluetooth service is left open because no
            // connection was made for it.
            case SYNSLEEPGOAL_SUCCESS:
                AlreadyReturn = true;
                IsSynsuccessed = true;
                ConfigHelper.setSharePref(getActivity(), "setting",
                        "total_target_sleep_key",
                        Integer.valueOf(arrSleep[current_sleep_item]));

                CloseProgressDiag();

                DialogUtil.commonDialog(getActivity(),getString(org.litepal.R.string.app_name),getString(R.string.success));
                break;
            // Shared by both upload runnables and by connectBluetooth's exception path.
            case SYNGOAL_FAIL:
                if (mBluetoothLeService != null) {
                    mBluetoothLeService.close();
                }
                AlreadyReturn = true;
                IsSynsuccessed = false;
                CloseProgressDiag();
                DialogUtil.commonDialog(getActivity(), getString(org.litepal.R.string.app_name), getString(R.string.setting_failed));
                break;
            }
        }
    };
    /**
     * Runs on a worker thread after the device has acknowledged the last goal. It posts all five
     * wheel selections to the server, and a parse result of 0 becomes SYNGOAL_SUCCESS; anything
     * else becomes SYNGOAL_FAIL. Preferences are written later by the handler, not here.
     */
    Runnable SetGoalRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "--SetGoalRunable---");
            String user_id = (String) ConfigHelper.getCommonSharePref(getActivity(), "setting",
                    "CURRENT_USERID_ITEM", 1);
            boolean IsSetSynGoalSuccess = false;

            // 上传服务器
            String url = "http://fitness.example/api/sport-info/target/set/" + user_id;
            Log.d(TAG, "请求地址：" + url);
            // The values come from the wheel indices, so goals typed in edit mode but not picked
            // on a wheel are not sent here.
            String params = "personId=" + user_id
                    + "&stepsTarget=" + arrStep[current_step_item]
                    + "&distanceTarget=" + arrDistance[current_distance_item]
                    + "&activeTimeTarget="
                    + arrMinutes[current_minutes_item]
                    + "&caloriesTarget=" + arrCalories[current_calories_item]
                    + "&sleepTarget=" + arrSleep[current_sleep_item];
            Log.d(TAG, "请求Params：" + params);

            // httpReq's return code and the response body read from the shared HttpUtil are both
            // passed to commonParse.
            int ret = mHttpUtil.httpReq("post", url, params);
            String mHttpResult = mHttpUtil.httpResponseResult;

            // 解析返回的数据
            HttpResDataService httpResDataService = new HttpResDataService(
                    getActivity().getApplicationContext());
            ret = httpResDataService.commonParse(ret, mHttpResult, "7");
            Log.i(TAG, "------------->>>:" + ret);
            if (ret != 0) {
                IsSetSynGoalSuccess = false;
            } else {
                IsSetSynGoalSuccess = true;
            }

            if (IsSetSynGoalSuccess) {
                mHandler.obtainMessage(SYNGOAL_SUCCESS, "BingOK!")
                        .sendToTarget();
            } else {
                mHandler.obtainMessage(SYNGOAL_FAIL, "BingNO!")
                        .sendToTarget();
            }

        }
    };
    /**
     * Each of these dismiss listeners opens the sync confirmation when its popup closes. All
     * except ls1 first set synGoalMode for the goal they cover, and ls1 keeps whatever mode was
     * set last.
     */
    private OnDismissListener ls1 = new OnDismissListener() {
        @Override
        public void onDismiss() {
            SynClick.onClick(null);
        }

    };

    private OnDismissListener lsStep = new OnDismissListener() {
        @Override
        public void onDismiss() {
            synGoalMode = 1;
            SynClick.onClick(null);
        }

    };

    private OnDismissListener lsCal = new OnDismissListener() {
        @Override
        public void onDismiss() {
            synGoalMode = 2;
            SynClick.onClick(null);
        }

    };

    private OnDismissListener lsDis = new OnDismissListener() {
        @Override
        public void onDismiss() {
            synGoalMode = 3;
            SynClick.onClick(null);
        }

    };

    private String[] arrStep, arrDistance, arrMinutes, arrCalories, arrSleep;

    /**
     * Closing the sleep popup through this listener uploads only the sleep goal, with no Bluetooth
     * step.
     */
    private OnDismissListener lsSleep = new OnDismissListener() {
        @Override
        public void onDismiss() {
            ShowProgressDiag();

            // 上传服务器
            new Thread(SetSleepGoalRunnable).start();

        }

    };

    /**
     * Worker-thread upload of the sleep goal alone. Success posts SYNSLEEPGOAL_SUCCESS, which
     * saves only the sleep preference. Failure shares SYNGOAL_FAIL with the full sync.
     */
    Runnable SetSleepGoalRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "--SetSleepGoalRunable---");
            String user_id = (String) ConfigHelper.getCommonSharePref(getActivity(), "setting",
                    "CURRENT_USERID_ITEM", 1);
            boolean IsSetSynGoalSuccess = false;

            String url = "http://fitness.example/api/sleep/target/";
            Log.d(TAG, "请求地址：" + url + user_id);
            String params = "personId=" + user_id
                    + "&target=" + arrSleep[current_sleep_item];
            Log.d(TAG, "请求Params：" + params);
            int ret = mHttpUtil
                    .httpReq("post", url + user_id, params);
            String mHttpResult = mHttpUtil.httpResponseResult;
            // 解析返回的数据
            HttpResDataService mHttpResDataService = new HttpResDataService(
                    getActivity().getApplicationContext());
            // Uses "200" as the expected code where SetGoalRunnable uses "7"; a result of 0 from
            // commonParse counts as success in both.
            ret = mHttpResDataService.commonParse(ret, mHttpResult, "200");
            Log.i(TAG, "------------->>>:" + ret);
            if (ret != 0) {
                IsSetSynGoalSuccess = false;
            } else {
                IsSetSynGoalSuccess = true;
            }

            if (IsSetSynGoalSuccess) {
                mHandler.obtainMessage(SYNSLEEPGOAL_SUCCESS, "BingOK!")
                        .sendToTarget();
            } else {
                mHandler.obtainMessage(SYNGOAL_FAIL, "BingNO!")
                        .sendToTarget();
            }

        }
    };

    /**
     * Asks the user to confirm a device sync for the current synGoalMode. On yes it continues only
     * when a pedometer is bound and Bluetooth is present. A disabled adapter leads to the system
     * enable request instead of a connection.
     */
    private OnClickListener SynClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setPositiveButton(getString(android.R.string.yes),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // 先判断手机端是否已绑定计步器
                            PublicData.BindingPedometer = PublicData.isBindingPedometer(
                                    getActivity(), 3);
                            if (PublicData.BindingPedometer) {
                                // Set before connecting so mGattUpdateReceiver starts handling
                                // broadcasts for this sync.
                                Needresponse = true;
                                // 同步目标到计步器：连接设备后依次设置步数、卡路里、距离目标，再上传服务器

                                // 检查手机是否开启蓝牙功能，或是否支持蓝牙功能
                                // 初始化蓝牙适配器
                                final BluetoothManager bluetoothManager = (BluetoothManager) getActivity()
                                        .getSystemService(Context.BLUETOOTH_SERVICE);
                                BluetoothAdapter mBluetoothAdapter = bluetoothManager
                                        .getAdapter();
                                if (mBluetoothAdapter == null) {
                                    // 系统不支持蓝牙
                                    Toast.makeText(
                                            getActivity(),
                                            R.string.error_bluetooth_not_supported,
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                if (!mBluetoothAdapter.isEnabled()) {
                                    Intent enableBtIntent = new Intent(
                                            BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                    // The connection is not started on this path; only the enable
                                    // screen is shown.
                                    CanReLoadData = false;
                                    getActivity().startActivityForResult(
                                            enableBtIntent, REQUEST_ENABLE_BT);
                                } else {
                                    // Reset so a stray acknowledgement before the exchange
                                    // restarts cannot be read as a calorie or distance
                                    // acknowledgement.
                                    orderType = 0;
                                    // 连接蓝牙设备
                                    connectBluetooth();
                                }
                            }
                        }
                    });
            builder.setNegativeButton(getString(android.R.string.no),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
            builder.setMessage(getString(R.string.synPedometer)).setTitle(
                    getString(R.string.tips));
            AlertDialog alertDialog = builder.create();
            alertDialog.show();

        }
    };

    /**
     * Shows the step wheel. If this method creates the popup, scrolling sets current_step_item at
     * once, and closing the popup runs lsStep (mode 1 sync). The popup is shared with the rl_step
     * case in clickListener, so whichever path builds it first fixes its listeners for the
     * fragment's life.
     */
    public void step_clicked(View v) {

        if (wheelWindowStep == null) {

            wheelWindowStep = new SelectWheelPopupWindow2(getActivity(), arrStep,
                    8, current_step_item, new OnWheelScrollListener() {
                        @Override
                        public void onScrollingFinished(WheelView wheel) {
                            // Unlike the rl_step popup, this commits the index on every finished
                            // scroll, not only on save.
                            current_step_item = wheel.getCurrentItem();

                        }

                        @Override
                        public void onScrollingStarted(WheelView wheel) {

                        }
                    }, lsStep, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                            // 点击了取消按钮
                            case R.id.WheelCancel:
                                break;
                            // 点击了保存按钮
                            case R.id.WheelSave:
                                break;

                            default:
                                break;
                            }
                        }
                    });
        }

        wheelWindowStep.showAtLocation((View) getActivity().findViewById(R.id.main),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Opens the progress dialog, then, on a new thread, resets the sync flags and asks the service
     * to connect to the saved device address. It then schedules the timeout. The exchange itself
     * continues in mGattUpdateReceiver once services are discovered.
     */
    private void connectBluetooth() {
        ShowProgressDiag();
        new Thread() {

            @Override
            public void run() {

                super.run();

                try {
                    IsSynsuccessed = false;
                    AlreadyReturn = false;
                    reCount = 0;
                    needConnect = true;
                    mDeviceAddress = (String) ConfigHelper.getSharePref(getActivity(),
                            "setting", "MAC_KEY", 1);

                    Log.d(TAG, "maddr is :" + mDeviceAddress);
                    // The connect call runs inside this log expression, so removing the log line
                    // would also remove the connection attempt.
                    Log.d(TAG,
                            "mBluetoothLeService.connect(mDeviceAddress)--》clicked--》"
                                    + mBluetoothLeService.connect(mDeviceAddress));

                    // 消息队列控制
                    RandCode = rand.nextInt(10000);
                    // The timeout carries this attempt's RandCode in arg2 and fires after
                    // SCAN_PERIOD (20 seconds) unless a newer attempt has replaced the code.
                    Message msg = Message.obtain();
                    msg.arg2 = RandCode;
                    msg.what = SYNGOAL_TIMEOUT;
                    IsTimeOut = false;
                    mHandler.sendMessageDelayed(msg, SCAN_PERIOD);

                } catch (Exception e) {
                    // Any exception here, including a null service reference before binding
                    // completes, ends the sync through the failure message.
                    mHandler.obtainMessage(SYNGOAL_FAIL).sendToTarget();
                }

            }

        }.start();

    }

    /**
     * When the user declines to enable Bluetooth, only a hint is shown and the result is not
     * passed to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 用户拒绝打开蓝牙时
        if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_CANCELED) {
            Toast.makeText(getActivity(), R.string.open_bluetooth_device, Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only opens the progress dialog; it is closed by the next handler outcome or by onResume.
     */
    private void GetCloudGoals() {

        ShowProgressDiag();
    }

    /**
     * Creates the dialog once and re-shows the same instance afterwards. The back key can cancel
     * it, but a touch outside cannot.
     */
    private void ShowProgressDiag() {
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog.show(getActivity(), null,
                    getString(R.string.syndata), true, true);
        } else {
            mProgressDialog.show();
        }
        mProgressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Safe to call before any dialog exists, which is the case when onResume runs first.
     */
    private void CloseProgressDiag() {

        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }

    }

    /**
     * Handles the edit toggle and the five goal rows. Each goal row shows its wheel popup, and
     * saving steps, distance or calories leads into the device sync. Saving sleep goes straight to
     * the server, and the minutes wheel applies its value while scrolling.
     */
    private OnClickListener clickListener = new OnClickListener() {

        // One pending-selection slot shared by the step, distance, calorie and sleep wheels. Each
        // row click first loads it with that goal's committed index, so scrolling one wheel cannot
        // leak into another's save.
        int mCurrentItem = 0;

        @Override
        public void onClick(View v) {

            switch (v.getId()) {

            // 编辑目标
            case R.id.btn_notes_edit:
                // Edit mode swaps every label for its edit box. The edit boxes keep the text set
                // by the last ReadGoalData or by earlier typing.
                btn_notes_edit.setVisibility(View.GONE);
                btn_notes_edit_ok.setVisibility(View.VISIBLE);

                tv_goal_bar_step_val.setVisibility(View.GONE);
                tv_goal_bar_distance_val.setVisibility(View.GONE);
                tv_goal_bar_active_minutes_val.setVisibility(View.GONE);
                tv_goal_bar_calories_val.setVisibility(View.GONE);
                tv_goal_bar_sleep_val.setVisibility(View.GONE);

                et_goal_bar_step_val.setVisibility(View.VISIBLE);
                et_goal_bar_distance_val.setVisibility(View.VISIBLE);
                et_goal_bar_active_minutes_val.setVisibility(View.VISIBLE);
                et_goal_bar_calories_val.setVisibility(View.VISIBLE);
                et_goal_bar_sleep_val.setVisibility(View.VISIBLE);
                break;

            // 完成编辑记录按钮
            case R.id.btn_notes_edit_ok:
                // Leaves edit mode by copying the typed text into the labels, saving it and
                // swapping the boxes back. No device sync or upload is started from here.
                btn_notes_edit.setVisibility(View.VISIBLE);
                btn_notes_edit_ok.setVisibility(View.GONE);

                // Typed values are stored as entered, not snapped to wheel steps, and the wheel
                // indices stay as they were until the next ReadGoalData. Empty or non-numeric text
                // makes Integer.valueOf throw NumberFormatException, which stops saving at that
                // field.
                tv_goal_bar_step_val.setText(et_goal_bar_step_val.getText().toString());
                tv_goal_bar_distance_val.setText(et_goal_bar_distance_val.getText()
                        .toString());
                tv_goal_bar_active_minutes_val.setText(et_goal_bar_active_minutes_val
                        .getText().toString());
                tv_goal_bar_calories_val
                        .setText(et_goal_bar_calories_val.getText().toString());
                tv_goal_bar_sleep_val.setText(et_goal_bar_sleep_val.getText().toString());

                // 保存到本地配置
                try {
                    ConfigHelper.setSharePref(getActivity(), "setting",
                            "total_target_steps_key",
                            Integer.valueOf(et_goal_bar_step_val.getText().toString()));
                    ConfigHelper.setSharePref(getActivity(), "setting",
                            "total_target_distance_key",
                            Integer.valueOf(et_goal_bar_distance_val.getText().toString()));
                    ConfigHelper.setSharePref(getActivity(), "setting",
                            "total_target_active_minutes_key",
                            Integer.valueOf(et_goal_bar_active_minutes_val.getText().toString()));
                    ConfigHelper.setSharePref(getActivity(), "setting",
                            "total_target_calories_key",
                            Integer.valueOf(et_goal_bar_calories_val.getText().toString()));
                    ConfigHelper.setSharePref(getActivity(), "setting",
                            "total_target_sleep_key",
                            Integer.valueOf(et_goal_bar_sleep_val.getText().toString()));
                } catch (NumberFormatException e) {
                    Log.w(TAG, "goal value is not a number");
                }

                tv_goal_bar_step_val.setVisibility(View.VISIBLE);
                tv_goal_bar_distance_val.setVisibility(View.VISIBLE);
                tv_goal_bar_active_minutes_val.setVisibility(View.VISIBLE);
                tv_goal_bar_calories_val.setVisibility(View.VISIBLE);
                tv_goal_bar_sleep_val.setVisibility(View.VISIBLE);

                et_goal_bar_step_val.setVisibility(View.GONE);
                et_goal_bar_distance_val.setVisibility(View.GONE);
                et_goal_bar_active_minutes_val.setVisibility(View.GONE);
                et_goal_bar_calories_val.setVisibility(View.GONE);
                et_goal_bar_sleep_val.setVisibility(View.GONE);
                break;

            // 步数
            case R.id.rl_step:

                // Loaded before showing, so saving without scrolling keeps the committed index.
                mCurrentItem = current_step_item;
                if (wheelWindowStep == null) {
                    wheelWindowStep = new SelectWheelPopupWindow2(getActivity(),
                            arrStep, 8, current_step_item,
                            new OnWheelScrollListener() {
                                @Override
                                public void onScrollingFinished(WheelView wheel) {
                                    mCurrentItem = wheel.getCurrentItem();
                                }

                                @Override
                                public void onScrollingStarted(WheelView wheel) {

                                }
                            }, null, new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    switch (v.getId()) {
                                    // 点击了取消按钮
                                    case R.id.WheelCancel:
                                        // Cancel moves the wheel back to the committed index and
                                        // leaves current_step_item unchanged.
                                        wheelWindowStep.setWheelCurrentItem(current_step_item);
                                        wheelWindowStep.dismiss();
                                        break;
                                    // 点击了保存按钮
                                    case R.id.WheelSave:
                                        // Only Save commits the scrolled index. The label then
                                        // shows the wheel value, and synGoalMode 1 limits the sync
                                        // to the step goal.
                                        current_step_item = mCurrentItem;
                                        tv_goal_bar_step_val
                                                .setText(arrStep[current_step_item]);

                                        wheelWindowStep.dismiss();

                                        synGoalMode = 1;
                                        // 同步数据到手表
                                        SynClick.onClick(null);
                                        break;

                                    default:
                                        break;
                                    }
                                }
                            });
                }

                wheelWindowStep.showAtLocation((View) getActivity().findViewById(R.id.main),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;

            // 距离
            case R.id.rl_distance:

                mCurrentItem = current_distance_item;
                if (wheelWindowDistance == null) {

                    wheelWindowDistance = new SelectWheelPopupWindow2(getActivity(),
                            arrDistance, 8, current_distance_item,
                            new OnWheelScrollListener() {
                                @Override
                                public void onScrollingFinished(WheelView wheel) {
                                    mCurrentItem = wheel.getCurrentItem();
                                }

                                @Override
                                public void onScrollingStarted(WheelView wheel) {

                                }
                            }, null, new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    switch (v.getId()) {
                                    // 点击了取消按钮
                                    case R.id.WheelCancel:
                                        wheelWindowDistance.setWheelCurrentItem(current_distance_item);
                                        wheelWindowDistance.dismiss();
                                        break;
                                    // 点击了保存按钮
                                    case R.id.WheelSave:
                                        current_distance_item = mCurrentItem;
                                        tv_goal_bar_distance_val
                                                .setText(arrDistance[current_distance_item]);
                                        wheelWindowDistance.dismiss();
                                        // Mode 3 makes parseBytesArray send only the distance goal
                                        // before uploading.
                                        synGoalMode = 3;

                                        // 同步数据到手表
                                        SynClick.onClick(null);
                                        break;

                                    default:
                                        break;
                                    }
                                }
                            });
                }

                wheelWindowDistance.showAtLocation((View) getActivity().findViewById(R.id.main),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;

            // 运动时间
            case R.id.rl_minutes:
                // The minutes popup has no save or cancel handling. Each finished scroll commits
                // the index and updates the label, and no sync or upload follows. The value
                // reaches preferences and the server only with a later full sync.
                if (wheelWindowMinutes == null) {

                    wheelWindowMinutes = new SelectWheelPopupWindow(getActivity(),
                            arrMinutes, 8, current_minutes_item,
                            new OnWheelScrollListener() {
                                @Override
                                public void onScrollingFinished(WheelView wheel) {
                                    current_minutes_item = wheel.getCurrentItem();
                                    tv_goal_bar_active_minutes_val
                                            .setText(arrMinutes[current_minutes_item]);
                                }

                                @Override
                                public void onScrollingStarted(WheelView wheel) {

                                }
                            });

                }

                wheelWindowMinutes.showAtLocation((View) getActivity().findViewById(R.id.main),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;

            // 卡路里
            case R.id.rl_calories:
                // Same pending, save and cancel pattern as the step row, but saving starts a
                // calorie-only sync through mode 2.
                mCurrentItem = current_calories_item;
                if (wheelWindowCalories == null) {

                    wheelWindowCalories = new SelectWheelPopupWindow2(getActivity(),
                            arrCalories, 8, current_calories_item,
                            new OnWheelScrollListener() {
                                @Override
                                public void onScrollingFinished(WheelView wheel) {
                                    mCurrentItem = wheel.getCurrentItem();
                                }

                                @Override
                                public void onScrollingStarted(WheelView wheel) {

                                }
                            }, null, new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    switch (v.getId()) {
                                    // 点击了取消按钮
                                    case R.id.WheelCancel:
                                        wheelWindowCalories.setWheelCurrentItem(current_calories_item);
                                        wheelWindowCalories.dismiss();
                                        break;
                                    // 点击了保存按钮
                                    case R.id.WheelSave:
                                        current_calories_item = mCurrentItem;
                                        tv_goal_bar_calories_val
                                                .setText(arrCalories[current_calories_item]);

                                        wheelWindowCalories.dismiss();
                                        synGoalMode = 2;

                                        // 同步数据到手表
                                        SynClick.onClick(null);
                                        break;

                                    default:
                                        break;
                                    }
                                }
                            });
                }

                wheelWindowCalories.showAtLocation((View) getActivity().findViewById(R.id.main),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;

            // 睡眠时间
            case R.id.rl_sleep:
                // The sleep row follows the same pattern, but saving uploads the sleep goal
                // directly without Bluetooth.
                mCurrentItem = current_sleep_item;
                if (wheelWindowSleep == null) {

                    wheelWindowSleep = new SelectWheelPopupWindow2(getActivity(),
                            arrSleep, 8, current_sleep_item,
                            new OnWheelScrollListener() {
                                @Override
                                public void onScrollingFinished(WheelView wheel) {
                                    mCurrentItem = wheel.getCurrentItem();
                                }

                                @Override
                                public void onScrollingStarted(WheelView wheel) {

                                }
                            }, null, new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    switch (v.getId()) {
                                    // 点击了取消按钮
                                    case R.id.WheelCancel:
                                        wheelWindowSleep.setWheelCurrentItem(current_sleep_item);
                                        wheelWindowSleep.dismiss();
                                        break;
                                    // 点击了保存按钮
                                    case R.id.WheelSave:
                                        current_sleep_item = mCurrentItem;
                                        tv_goal_bar_sleep_val
                                                .setText(arrSleep[current_sleep_item]);
                                        wheelWindowSleep.dismiss();
                                        // The dialog is closed by mHandler when
                                        // SetSleepGoalRunnable posts its result.
                                        ShowProgressDiag();
                                        // 保存到云端
                                        new Thread(SetSleepGoalRunnable).start();

                                        break;

                                    default:
                                        break;
                                    }
                                }
                            });
                }

                wheelWindowSleep.showAtLocation((View) getActivity().findViewById(R.id.main),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

                break;
            }

        }
    };
}
