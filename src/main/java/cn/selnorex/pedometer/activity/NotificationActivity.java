/*
 * Lets the user switch seven notification categories on or off, and sends each change first to the
 * paired pedometer over Bluetooth LE and then to a web API; the setting is saved locally only
 * after both succeed. A checkbox change records the new flag and category, asks the bound
 * BluetoothLeService to connect, and schedules an 18-second timeout. The GATT broadcast receiver
 * sends the bitmask command once services are discovered, then parses the device's reply. A device
 * success starts an HTTP POST on a worker thread, whose outcome reaches the UI-thread Handler as
 * an OK or TIMEOUT message. The Handler either saves the flag and shows success, or flips the
 * checkbox back and shows failure; Randomcode and isAlreadyReturn limit each attempt to one
 * handled result.
 */
package cn.selnorex.pedometer.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import apps.utils.ConfigHelper;
import apps.utils.Logger;
import apps.utils.NumberUtils;
import apps.utils.PublicData;

import apps.utils.HttpUtil;
import cn.selnorex.pedometer.service.BluetoothLeService;
import cn.selnorex.pedometer.service.HttpResDataService;
import cn.august.fit.activity.R;

import java.util.List;
import java.util.Random;

public class NotificationActivity extends Fragment {

    private final String TAG = "NotificationActivity";
    private View rootView;
    private TextView tv_title;
    private TextView top_title_time;
    private TextView top_title_battery;
    private ImageButton btn_left1, btn_left2;

    private CheckBox noti_call_btn, noti_missed_btn, noti_sms_btn, noti_email_btn, noti_soc_btn, noti_cal_btn, noti_anti_btn;

    /**
     * Last chosen state of each switch. The listener writes them on every check change, including
     * programmatic reverts. Both the device bitmask and the uploaded status string are built from
     * these fields, so they must match the boxes when a sync starts.
     */
    private boolean is_call_on = false, is_miscall_on = false, is_sms_on = false, is_email_on = false, is_soc_on = false, is_cal_on = false, is_antilost_on = false;
    private boolean isSetPush = false;
    private EditText reset_email;

    private ScrollView sv_advanced, sv_timeformat, sv_lengthunits, sv_weightunits, sv_scrollpushView, sv_dateformat;
    /**
     * Message codes for mhander. The Handler acts only on SynNotiSW_TIMEOUT and SynNotiSW_OK.
     * TIMEOUT also stands for a device rejection or a failed upload, not just the real 18-second
     * timeout.
     */
    final int SynTimeTypeOK = 0x1221;
    final int SYnTimeTypeError = 0x1222;
    final int SYnTimeTIMEOUT = 0x1223;
    final int SynPushTypeOK = 0x1224;
    final int SynPushTypeERROR = 0x1225;
    final int SynNotiSW_TIMEOUT = 0x3226;
    final int SynNotiSW_OK = 0x3227;

    private BluetoothLeService mBluetoothLeService;
    private BluetoothGattService mGattPedometerService;
    private String mDeviceAddress;

    /**
     * Cleared by setCheckBoxStatus while it flips a box in code, so the listener does not start a
     * new sync for that revert.
     */
    private boolean needHandler = true;

    private Boolean isSynTimeFormatSuccess = false;
    private Boolean isSynPushData = false;

    private Boolean IsSyning = false;
    private int orderType = 1;//同步类型

    private int retValue = 0;

    /**
     * Created on the UI thread in onCreateView, so results posted from worker threads are handled
     * on the main thread, where dialogs and checkboxes may be touched.
     */
    private Handler mhander = null;//处理卡死问题
    private Random rand = null;
    /**
     * Token for the result that is currently valid. Every posted result carries it in arg1, and
     * the Handler drops any message whose arg1 differs. Each real result draws a fresh value, so a
     * pending 18-second timeout stops matching once a device or server result has been posted.
     */
    private int Randomcode = 0;
    /**
     * Gate for mGattUpdateReceiver. It is set true when an attempt starts and false in onPause;
     * while false, every GATT broadcast is ignored.
     */
    private boolean Needresponse = false;//默认发送命令，同步完之后就不管
    private boolean mIsBind = false;
    private ProgressDialog mProgressDialog;
    private AlertDialog.Builder builder = null;
    /**
     * Set by the sync thread and consumed by the next services-discovered broadcast, so the
     * command is sent once per connect rather than on every rediscovery.
     */
    private boolean isNeedConnect = false;//是否在这里去建立连接
    /**
     * Set once the Handler has handled a result, and again on resume. It is cleared only at the
     * start of an attempt, so any further result for the same attempt is ignored.
     */
    private boolean isAlreadyReturn = false; //Is Handling Completed completed
    private boolean isNeedGetVersion = true;

    private HttpUtil httpUtil = null;

    /**
     * Length of one attempt: 18 * 1000 = 18000 ms from the connect call until SynNotiSW_TIMEOUT
     * fires.
     */
    private static final long MAXSYNTIME = 18 * 1000;
    /**
     * Static, so it is shared by every instance of this fragment. It names the switch of the
     * current attempt (1 call … 7 anti-lost). setCheckBoxStatus uses it to pick the box to revert,
     * and the OK branch uses it to pick the preference key to save.
     */
    private static int curSynType = 0; //0->无效值、1->来电、2->未接来电、3->短信、4->邮件、5->SNS、6-->日历  ;7->防丢器

    private static final int REQUEST_ENABLE_BT = 1111;

    public NotificationActivity() {
    }

    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "----------->Create_View");
        // The view is inflated and wired once and then reused on later onCreateView calls. So
        // everything below, including opening the notification-listener settings, runs only on
        // this instance's first creation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.notifications, container, false);
            httpUtil = new HttpUtil(PublicData.appContext2);
            curSynType = 0;
            findView();
            init();

            rand = new Random(25);
            //打开通知访问设置
            Intent toNotification = new Intent(
                    "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            // Opens the system notification-listener settings only when some activity resolves the
            // intent, which avoids an ActivityNotFoundException where that screen does not exist.
            PackageManager packageManager = getActivity().getPackageManager();
            List<ResolveInfo> activities = packageManager
                    .queryIntentActivities(toNotification,
                            PackageManager.MATCH_DEFAULT_ONLY);
            boolean isIntentSafe = activities.size() > 0;

            if (isIntentSafe) {
                startActivity(toNotification);
            }


            mhander = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    // Results that arrive while unbound, i.e. after onPause, are dropped. This
                    // includes a timeout scheduled before the pause.
                    if (!mIsBind) {
                        return;
                    }
                    switch (msg.what) {
                        case SynNotiSW_TIMEOUT:
                            // Drops stale messages, such as a timeout whose token was replaced by
                            // a posted result, and any second result for an attempt already
                            // handled.
                            if (msg.arg1 != Randomcode || isAlreadyReturn) {
                                return;
                            }
                            isAlreadyReturn = true;
                            IsSyning = false;
                            isSynTimeFormatSuccess = false;
                            closeProgressDiag();
                            // The box still shows the user's new choice, so failure flips it back.
                            // The listener still updates the matching is_* flag but, with
                            // needHandler false, starts no sync.
                            setCheckBoxStatus(curSynType); //Set Swtich
                            builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle(R.string.tips);
                            builder.setMessage(R.string.setting_failed);
                            builder.setPositiveButton(getString(android.R.string.ok), null);
                            builder.show();
                            break;
                        case SynNotiSW_OK:
                            if (msg.arg1 != Randomcode || isAlreadyReturn) {
                                return;
                            }
                            if (null != mBluetoothLeService) {
                                mBluetoothLeService.close();
                            }
                            isAlreadyReturn = true;
                            IsSyning = false;
                            isSynTimeFormatSuccess = true;
                            closeProgressDiag();

                            // Example: curSynType 3 stores is_sms_on under NOTI_SMSSW_ITEM_KEY.
                            // curSynType 0 matches no case and saves nothing.
                            switch (curSynType) { //处理成功了才保存值
                                case 1:
                                    ConfigHelper.setSharePref(getActivity(), "setting", "NOTI_CALLSW_ITEM_KEY", is_call_on);
                                    break;
                                case 2:
                                    ConfigHelper.setSharePref(getActivity(), "setting", "NOTI_MISCALLSW_ITEM_KEY", is_miscall_on);
                                    break;
                                case 3:
                                    ConfigHelper.setSharePref(getActivity(), "setting", "NOTI_SMSSW_ITEM_KEY", is_sms_on);
                                    break;
                                case 4:
                                    ConfigHelper.setSharePref(getActivity(), "setting", "NOTI_EMAILSW_ITEM_KEY", is_email_on);
                                    break;
                                case 5:
                                    ConfigHelper.setSharePref(getActivity(), "setting", "NOTI_SOCSW_ITEM_KEY", is_soc_on);
                                    break;
                                case 6:
                                    ConfigHelper.setSharePref(getActivity(), "setting", "NOTI_CALSW_ITEM_KEY", is_cal_on);
                                    break;
                                case 7:
                                    ConfigHelper.setSharePref(getActivity(), "setting", "NOTI_ANTILOST_SW_ITEM_KEY", is_antilost_on);
                                    break;

                            }

                            builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle(R.string.tips);
                            builder.setMessage(R.string.success);
                            builder.setPositiveButton(getString(android.R.string.ok), null);
                            builder.show();
                            break;
                    }
                }
            };

            // Read here and again at the start of each attempt, so a device address saved later is
            // still picked up.
            mDeviceAddress = (String) ConfigHelper.getSharePref(getActivity(), "setting", "MAC_KEY", 1);

            setListeners();
        }
        return rootView;
    }

    /**
     * Reverts the box for synType by inverting its current checked state; 1 to 7 run in the order
     * call, missed call, SMS, email, social, calendar, anti-lost, and 0 does nothing. It assumes
     * the box still shows the user's new choice, so calling it twice for one attempt would reapply
     * that choice.
     */
    public void setCheckBoxStatus(int synType) {
        switch (synType) {
            case 0:
                break;
            case 1:
                needHandler = false;
                noti_call_btn.setChecked(!noti_call_btn.isChecked());
                needHandler = true;
                break;
            case 2:
                needHandler = false;
                noti_missed_btn.setChecked(!noti_missed_btn.isChecked());
                needHandler = true;

                break;
            case 3:
                needHandler = false;
                noti_sms_btn.setChecked(!noti_sms_btn.isChecked());
                needHandler = true;

                break;
            case 4:
                needHandler = false;
                noti_email_btn.setChecked(!noti_email_btn.isChecked());
                needHandler = true;
                break;
            case 5:
                needHandler = false;
                noti_soc_btn.setChecked(!noti_soc_btn.isChecked());
                needHandler = true;
                break;
            case 6:
                needHandler = false;
                noti_cal_btn.setChecked(!noti_cal_btn.isChecked());
                needHandler = true;
                break;
            case 7:
                needHandler = false;
                noti_anti_btn.setChecked(!noti_anti_btn.isChecked());
                needHandler = true;
                break;
        }
    }


    private void findView() {
        tv_title = (TextView) rootView.findViewById(R.id.title);
        top_title_time = (TextView) rootView.findViewById(R.id.top_title_time);
        top_title_battery = (TextView) rootView.findViewById(R.id.top_title_battery);
        btn_left1 = (ImageButton) rootView.findViewById(R.id.btn_left1);
        btn_left2 = (ImageButton) rootView.findViewById(R.id.btn_left2);
        noti_missed_btn = (CheckBox) rootView.findViewById(R.id.noti_missed_btn);
        noti_call_btn = (CheckBox) rootView.findViewById(R.id.noti_call_btn);
        noti_sms_btn = (CheckBox) rootView.findViewById(R.id.btn_sleepsw); //短信这里为了统一,命名时候没有用更新过
        noti_email_btn = (CheckBox) rootView.findViewById(R.id.noti_email_btn);
        noti_soc_btn = (CheckBox) rootView.findViewById(R.id.noti_social_btn);
        noti_cal_btn = (CheckBox) rootView.findViewById(R.id.noti_cal_btn);
        noti_anti_btn = (CheckBox) rootView.findViewById(R.id.noti_anti_btn);

    }

    private void init() {

        tv_title.setText(getString(R.string.notice_title));
        btn_left1.setVisibility(View.VISIBLE);
        btn_left2.setVisibility(View.GONE);

        //获取缓存的数据
        is_call_on = (Boolean) ConfigHelper.getSharePref(getActivity(), "setting", "NOTI_CALLSW_ITEM_KEY", 4);
        is_miscall_on = (Boolean) ConfigHelper.getSharePref(getActivity(), "setting", "NOTI_MISCALLSW_ITEM_KEY", 4);
        is_sms_on = (Boolean) ConfigHelper.getSharePref(getActivity(), "setting", "NOTI_SMSSW_ITEM_KEY", 4);
        is_email_on = (Boolean) ConfigHelper.getSharePref(getActivity(), "setting", "NOTI_EMAILSW_ITEM_KEY", 4);
        is_soc_on = (Boolean) ConfigHelper.getSharePref(getActivity(), "setting", "NOTI_SOCSW_ITEM_KEY", 4);
        is_cal_on = (Boolean) ConfigHelper.getSharePref(getActivity(), "setting", "NOTI_CALSW_ITEM_KEY", 4);
        is_antilost_on = (Boolean) ConfigHelper.getSharePref(getActivity(), "setting", "NOTI_ANTILOST_SW_ITEM_KEY", 4);

        // The boxes are set before setListeners runs at the end of init, so restoring the saved
        // state does not fire the listener or start a sync.
        noti_call_btn.setChecked(is_call_on);
        noti_missed_btn.setChecked(is_miscall_on);
        noti_sms_btn.setChecked(is_sms_on);
        noti_email_btn.setChecked(is_email_on);
        noti_soc_btn.setChecked(is_soc_on);
        noti_cal_btn.setChecked(is_cal_on);
        noti_anti_btn.setChecked(is_antilost_on);

        setListeners();
    }

    /**
     * One listener instance serves all seven boxes and tells them apart by view id.
     */
    private mOnChencListener ccklis = new mOnChencListener();

    public void setListeners() {
        btn_left2.setOnClickListener(new ClickListener());
        noti_call_btn.setOnCheckedChangeListener(ccklis);
        noti_missed_btn.setOnCheckedChangeListener(ccklis);
        noti_sms_btn.setOnCheckedChangeListener(ccklis);
        noti_email_btn.setOnCheckedChangeListener(ccklis);
        noti_soc_btn.setOnCheckedChangeListener(ccklis);
        noti_cal_btn.setOnCheckedChangeListener(ccklis);
        noti_anti_btn.setOnCheckedChangeListener(ccklis);
    }


    @Override
    public void onStart() {
        Log.d(TAG, "-------->Start");
        super.onStart();
    }


    @Override
    public void onPause() {
        Log.d(TAG, "-------->Pause");
        // Stops the receiver from acting on any GATT broadcast that arrives after the pause.
        Needresponse = false;
        Log.d(TAG, "--NeedResponse is false");
        // Unbinds, unregisters and closes only if bindLeService ran. Setting mIsBind to false
        // afterwards also makes mhander ignore results still in the queue.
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
    public void onDestroy() {
        Log.d(TAG, "----------->Destroy");
        super.onDestroy();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "-------->Resume");

        // Rebinds each time the fragment comes to the front. Marking the attempt as returned and
        // hiding the dialog means a sync cut off by a pause is abandoned, not resumed.
        bindLeService();
        closeProgressDiag();
        isAlreadyReturn = true;
        IsSyning = false;
        super.onResume();
    }


    public void btn_return1_clicked(View view) {
        Log.d(TAG, ">>>>>>>>>>>return1");
        getActivity().finish();

    }

    public void btn_return2_clicked(View view) {

        btn_left1.setVisibility(View.VISIBLE);
        btn_left2.setVisibility(View.GONE);

    }

    /**
     * Handles every switch change, whether from the user or from code. It first records the new
     * flag and curSynType, then either starts a device sync or reverts the box when no bound
     * pedometer or no service is available.
     */
    private class mOnChencListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Log.d(TAG, "on checked.." + isChecked);
            switch (buttonView.getId()) {
                case R.id.noti_missed_btn:
                    curSynType = 2;
                    if (isChecked) {
                        is_miscall_on = true;
                    } else {
                        is_miscall_on = false;
                    }
                    break;
                case R.id.noti_call_btn:
                    curSynType = 1;
                    if (isChecked) {
                        is_call_on = true;
                    } else {
                        is_call_on = false;
                    }
                    break;
                case R.id.btn_sleepsw:
                    curSynType = 3;
                    if (isChecked) {
                        is_sms_on = true;
                    } else {
                        is_sms_on = false;
                    }
                    break;
                case R.id.noti_email_btn:
                    curSynType = 4;
                    if (isChecked) {
                        is_email_on = true;
                    } else {
                        is_email_on = false;
                    }
                    break;
                case R.id.noti_social_btn:
                    curSynType = 5;
                    if (isChecked) {
                        is_soc_on = true;
                    } else {
                        is_soc_on = false;
                    }
                    break;

                case R.id.noti_cal_btn:
                    curSynType = 6;
                    if (isChecked) {
                        is_cal_on = true;
                    } else {
                        is_cal_on = false;
                    }
                    break;
                case R.id.noti_anti_btn:
                    curSynType = 7;
                    if (isChecked) {
                        is_antilost_on = true;
                    } else {
                        is_antilost_on = false;
                    }
                    break;


            }

            // The bound-pedometer state is checked again on each change and cached in
            // PublicData.BindingPedometer.
            PublicData.BindingPedometer = PublicData.isBindingPedometer(getActivity(), 3);

            if (PublicData.BindingPedometer && mBluetoothLeService != null) {

                // A programmatic revert exits here after its flag update, so it never starts a
                // sync.
                if (!needHandler) {
                    Log.d(TAG, "No need deal with this..");
                    return;
                }

                // The dialog is shown on the UI thread; the connect call and the timeout
                // scheduling then run on a separate thread.
                showProgressDiag(getActivity().getString(R.string.loading));
                new Thread() {
                    public void run() {
                        // 启用正在连接的服务时候发送这个数据（连接超时时间18s）
                        orderType = 1;
                        // These three flags arm one attempt. Needresponse lets broadcasts through,
                        // isNeedConnect makes the next services-discovered event send the command,
                        // and isAlreadyReturn=false lets exactly one result through the Handler.
                        Needresponse = true;
                        isNeedConnect = true;
                        isAlreadyReturn = false;
                        mDeviceAddress = (String) ConfigHelper.getSharePref(getActivity(), "setting", "MAC_KEY", 1);
                        BluetoothLeService.NeedSynTime = false;
                        mBluetoothLeService.connect(mDeviceAddress);

                        // A new token is drawn before the timeout is scheduled. The delayed
                        // message counts only if no device or server result has replaced
                        // Randomcode within 18000 ms.
                        Randomcode = rand.nextInt(10000);
                        Message msg = Message.obtain();
                        msg.arg1 = Randomcode;
                        msg.what = SynNotiSW_TIMEOUT;
                        mhander.sendMessageDelayed(msg, MAXSYNTIME);
                    }

                }.start();

            } else {
                // With no bound pedometer or no service yet, the change is undone at once and the
                // device is never contacted.
                setCheckBoxStatus(curSynType);
            }

        }


    }

    /**
     * Runs on a worker thread after the device accepts the command. It posts the new switch status
     * to the server, then reports through mhander: SynNotiSW_OK when the reply parses as success,
     * SynNotiSW_TIMEOUT when it does not or when an exception is thrown.
     */
    Runnable SetNotiSwRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "--Set NotiSwRunable---");
            String strURL = "http://sport-api.example/sport/api/set_notify_info";
            Log.d(TAG, "请求地址：" + strURL);

            String Tag_param = "POST";

            // Form-encoded body holding the stored user id, the bound device id, and the
            // seven-character switch string from getNofiSwstatus.
            String Params = "userId=" +
                    ConfigHelper.getCommonSharePref(getActivity(), "setting", "CURRENT_USERID_ITEM", 1)
                    + "&watchId=" + ConfigHelper.GetBind_DN(getActivity())
                    + "&status=" + getNofiSwstatus();

            Log.d(TAG, "请求Params：" + Params);

            // The response text is read from httpUtil.httpResponseResult after this blocking call
            // returns; the returned value is the status passed to commonParse.
            int iReturn = httpUtil.httpReq(Tag_param, strURL, Params);
            // 从返回信息中获取json
            String retStr = httpUtil.httpResponseResult;

            HttpResDataService resDataService = new HttpResDataService(getActivity());
            try {
                // A result of 0 from commonParse, with "200" passed in, counts as success; any
                // other value falls through to the failure message.
                int iret = resDataService.commonParse(iReturn, retStr, "200");
                Log.i(TAG, "------------->>>:" + iret);
                if (iret == 0) {// 如果请求成功
                    Log.d(TAG, "upload setnoti successful  !  " + retStr);

                    // A fresh token makes the still-pending 18-second timeout stop matching, so
                    // only this success is handled.
                    Message msg = Message.obtain();
                    Randomcode = rand.nextInt(10000);
                    msg.what = SynNotiSW_OK;
                    msg.arg1 = Randomcode;
                    mhander.sendMessage(msg);
                    return;
                }

            } catch (Exception e) {

            }

            // Reached on a non-zero parse result or an exception. It is handled exactly like a
            // timeout: the box is flipped back and nothing is saved.
            Message msg = Message.obtain();
            Randomcode = rand.nextInt(10000);
            msg.what = SynNotiSW_TIMEOUT;
            msg.arg1 = Randomcode;
            mhander.sendMessage(msg);
        }

        // Builds one character per switch, 1 for on and 0 for off, in the order call, missed call,
        // SMS, email, social, calendar, anti-lost. For example, with only call and SMS on it
        // returns "1010000".
        private String getNofiSwstatus() {
            StringBuilder stringBuilder = new StringBuilder();
            if (is_call_on) {
                stringBuilder.append("1");
            } else {
                stringBuilder.append("0");
            }

            if (is_miscall_on) {
                stringBuilder.append("1");
            } else {
                stringBuilder.append("0");
            }
            if (is_sms_on) {
                stringBuilder.append("1");
            } else {
                stringBuilder.append("0");
            }
            if (is_email_on) {
                stringBuilder.append("1");
            } else {
                stringBuilder.append("0");
            }
            if (is_soc_on) {
                stringBuilder.append("1");
            } else {
                stringBuilder.append("0");
            }
            if (is_cal_on) {
                stringBuilder.append("1");
            } else {
                stringBuilder.append("0");
            }
            if (is_antilost_on) {
                stringBuilder.append("1");
            } else {
                stringBuilder.append("0");
            }
            return stringBuilder.toString();
        }
    };


    /**
     * Handles the title-bar buttons; setListeners attaches this listener only to btn_left2.
     */
    class ClickListener implements View.OnClickListener {
        public void onClick(View v) {
            switch (v.getId()) {
                // Goes back to MainActivity with dateType set to settings_item_key, finishes the
                // hosting activity, and plays a slide animation.
                case R.id.btn_left1:

                    Log.d(TAG, "---------onclick return1");

                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    Bundle paData = new Bundle();
                    paData.putString("dateType", "settings_item_key");
                    intent.putExtras(paData);
                    getActivity().startActivity(intent);
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.slide_left_in,
                            R.anim.slide_right_out);

                    break;
                case R.id.btn_left2:
                    btn_left1.setVisibility(View.VISIBLE);
                    btn_left2.setVisibility(View.GONE);

                    tv_title.setText(getString(R.string.advanced_setting1));
                    sv_advanced.setVisibility(View.VISIBLE);
                    sv_timeformat.setVisibility(View.GONE);
                    sv_lengthunits.setVisibility(View.GONE);
                    sv_weightunits.setVisibility(View.GONE);
                    sv_scrollpushView.setVisibility(View.GONE);
                    sv_dateformat.setVisibility(View.GONE);
                    break;


            }
        }

    }

    /**
     * Stores the service once the bind completes. Until then mBluetoothLeService is null, so a
     * switch change is reverted instead of synced.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName,
                                       IBinder service) {
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service)
                    .getService();

            Log.i(TAG, "onServiceConnected()-->mBluetoothLeService=" + mBluetoothLeService);

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mBluetoothLeService = null;
            Log.i(TAG, "DISCONNECT...");
        }
    };

    /**
     * Drives the device half of an attempt: the services-discovered broadcast sends the command,
     * and a data broadcast carries the reply to parseBytesArray. Connect and disconnect broadcasts
     * are only logged.
     */
    private BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (!Needresponse) { // 不需要应答，就不管
                Log.d(TAG, "--Not Need Response");
                return;
            }

            final String action = intent.getAction();
            Logger.i(TAG, "BroadcastReceiver.action=" + action);

            if ("cn.l28t_augustfit.selnorex.pedometer.service.ACTION_GATT_CONNECTED".equals(action)) { // GATT
                // 连接上
                Log.d(TAG, "Connected......................");
            } else if ("cn.l28t_augustfit.selnorex.pedometer.service.ACTION_GATT_DISCONNECTED" // GATT 断掉的情况
                    .equals(action)) {
                Log.d(TAG, "DisConnected......................");
            } else if ("cn.l28t_augustfit.selnorex.pedometer.service.ACTION_GATT_SERVICES_DISCOVERED"// 发现Service
                    .equals(action)) {
                Log.d(TAG, "DISCOVERD......................");
                // 是否需要进行连接上去、
                Log.d(TAG, "<<<==isNeedConnect:" + isNeedConnect);
                // Consumed here, so the command goes out once per attempt even if services are
                // discovered again on the same connection.
                if (isNeedConnect) {
                    isNeedConnect = false;
                    retValue = 0;
                    Log.d(TAG, "<<<==orderType:" + orderType);
                    sendOrderToDevice(orderType);
                }

            } else if ("cn.l28t_augustfit.selnorex.pedometer.service.ACTION_DATA_AVAILABLE"// PEDOMETER
                    // 发送数据达到Andrord上
                    .equals(action)) {
                // Reply bytes taken from the service's data extra. parseBytesArray ignores
                // anything other than the six-byte answer to the switch command.
                byte[] values = intent.getByteArrayExtra("cn.l28t_augustfit.selnorex.pedometer.service.EXTRA_DATA");
                Logger.e(TAG, "获取到的数据2：" + NumberUtils.bytes2HexString(values));
                parseBytesArray(values);
            }
        }
    };


    /**
     * Sets mIsBind at once, before the connection callback arrives, so onPause knows to unbind and
     * unregister. This is the only place the receiver is registered.
     */
    public void bindLeService() {
        mIsBind = true;
        Intent intent = new Intent(getActivity(), BluetoothLeService.class);
        getActivity().bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        getActivity().registerReceiver(mGattUpdateReceiver, BluetoothLeService.makeGattUpdateIntentFilter());
    }

    @Override
    public void onStop() {
        Log.d(TAG, "STOP...................");
        super.onStop();
    }

    /**
     * Only ordertype 1, which the sync thread sets, builds a payload, here the switch bitmask
     * frame.
     */
    private void sendOrderToDevice(int ordertype) {
        if (mBluetoothLeService == null) {
            return;
        }
        byte[] s = null;
        switch (ordertype) {
            case 1:
                s = getNotiSwBytes();
                break;
            default:
                break;
        }
        mBluetoothLeService.sendDataToPedometer(s);
        Logger.w(TAG, "要发送的命令是=" + NumberUtils.bytes2HexString(s));
    }

    //获取开关设置信息
    private byte[] getNotiSwBytes() {
        // Fixed eight-byte frame. Only index 3 is replaced, by the switch bitmask built below; the
        // other bytes are sent unchanged.
        byte[] notySwBytes = new byte[]{0x6e, 0x01, (byte) 0xb4, 0x41, 0x00, 0x00, 0x00, (byte) 0x8f};
        Log.d(TAG, "getNOtiBytes  original data :" + is_call_on + "" + is_miscall_on + "" + is_sms_on + "" + is_email_on
                + "" + is_soc_on + "" + is_cal_on + "" + is_antilost_on);

        // Bits 5 and 6 carry calendar and anti-lost. Example: call and SMS on gives 1 | 4 = 5. All
        // seven on gives 127, which still fits a positive byte.
        byte val = 0x00;
        //BIT0: incoming call ;BIT1: incoming missed call ;BIT2:incoming message
        //		BIT3:incoming email ;BIT4:others apps;
        if (is_call_on) {
            val |= 1;
        }
        if (is_miscall_on) {
            val |= 1 << 1;
        }
        if (is_sms_on) {
            val |= 1 << 2;
        }
        if (is_email_on) {
            val |= 1 << 3;
        }
        if (is_soc_on) {
            val |= 1 << 4;
        }

        if (is_cal_on) {
            val |= 1 << 5;
        }
        if (is_antilost_on) {
            val |= 1 << 6;
        }

        // Index 3 of the template is always overwritten, so its initial value is never sent.
        notySwBytes[3] = val;

        return notySwBytes;

    }

    private void parseBytesArray(byte[] values) {
        // Accepts only a six-byte reply whose first four bytes match; -76 is 0xb4 as a signed Java
        // byte, the same value as the third byte of the sent frame. Any other payload is ignored,
        // so the pending timeout decides the attempt.
        if (values.length == 6 && values[0] == 0x6e && values[1] == 1 && values[2] == 1 && values[3] == -76) {
            // Byte 4 is the status: 0 starts the server upload on a new thread, and any other
            // value fails the attempt at once.
            switch (values[4]) {
                case 0://success
                    new Thread(SetNotiSwRunnable).start();
                    break;
                default: //error
                    Message msg = Message.obtain();
                    Randomcode = rand.nextInt(10000);
                    msg.what = SynNotiSW_TIMEOUT;
                    msg.arg1 = Randomcode;
                    mhander.sendMessage(msg);
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "ONActivityReslutrequestcode:" + requestCode);
        switch (requestCode) {
            case REQUEST_ENABLE_BT:
                // A cancelled Bluetooth-enable request shows a toast and returns without calling
                // super.
                if (Activity.RESULT_CANCELED == resultCode) {
                    Toast.makeText(getActivity(), R.string.open_bluetooth_device, Toast.LENGTH_SHORT).show();
                    return;
                }
                break;

            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void closeProgressDiag() {
        if (null != mProgressDialog) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Reuses a single dialog instance. It is created cancelable, so the back key dismisses it, but
     * touching outside does not.
     */
    private void showProgressDiag(String msg) {
        if (null == mProgressDialog) {
            mProgressDialog = ProgressDialog.show(getActivity(), null, msg, true, true);
        } else {
            mProgressDialog.show();
        }
        mProgressDialog.setCanceledOnTouchOutside(false);
    }

}
