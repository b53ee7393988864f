/*
 * Takes an email address, checks it, and asks a server to start a password reset for it. A button
 * tap calls check; if that passes and the network is up, a progress dialog opens and mRunnable
 * runs on a new thread. mRunnable posts the email and the UI language, turns the server's reply
 * into a code through HttpResDataService, and sends that code to mHandler. mHandler runs on the
 * main thread, shows a dialog chosen by the code and closes the progress dialog. A battery
 * broadcast receiver, registered in onResume and removed in onPause, keeps the header's time and
 * battery text current.
 */
package cn.selnorex.pedometer.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import apps.utils.CommonUtil;
import apps.utils.DialogUtil;
import apps.utils.PublicData;
import apps.utils.UIHelper;

import apps.utils.HttpUtil;
import cn.selnorex.pedometer.service.HttpResDataService;
import cn.august.fit.activity.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ForgotPwdActivity extends Activity {
    private static final String TAG = "ForgotPwdActivity";

    /**
     * Created only when a request starts, so it is still null if the first message is the
     * no-network one.
     */
    private ProgressDialog mProgressDialog = null;
    private EditText reset_email;
    private Button btn_reset_pwd;
    private TextView tv_title, top_title_time, top_title_battery;
    private Intent mIntent;

    private Thread mThread;
    private UIHelper mUiHelper;
    /**
     * The field initializer is replaced in onCreate by an instance built with this activity as its
     * Context.
     */
    private HttpUtil httpUtil = new HttpUtil();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PublicData.setCurrentLang(ForgotPwdActivity.this);
        setContentView(R.layout.forgot_pwd_view);
        // Must be built before initView, because initViewSize calls it to size the email field and
        // button.
        mUiHelper = new UIHelper(this);
        httpUtil = new HttpUtil(this);
        initView();
        setListeners();
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.title);
        tv_title.setText(getString(R.string.forgot_password));
        top_title_time = (TextView) findViewById(R.id.top_title_time);
        top_title_battery = (TextView) findViewById(R.id.top_title_battery);
        reset_email = (EditText) findViewById(R.id.reset_email);
        btn_reset_pwd = (Button) findViewById(R.id.btn_reset_pwd);
        initViewSize();
    }

  // 按屏幕比例设置控件尺寸
  public void initViewSize(){
      // The fixed sizes passed in are turned by UIHelper into sizes for this screen, and written
      // straight into the existing layout params.
      reset_email.getLayoutParams().height = mUiHelper.computeHeightScale(50);
      reset_email.getLayoutParams().width = mUiHelper.computeWidthScale(570);
      btn_reset_pwd.getLayoutParams().height = mUiHelper.computeHeightScale(60);
      btn_reset_pwd.getLayoutParams().width = mUiHelper.computeWidthScale(570);
  }

    public void setListeners() {
        ClickListener listener = new ClickListener();
        btn_reset_pwd.setOnClickListener(listener);
    }

    public void btn_return_clicked(View view) {
        finish();
    }

    class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_reset_pwd:
                    // check shows its own dialog when it fails, so this branch only acts on valid
                    // input.
                    if (check()) {
                        if (httpUtil.isNetworkConnected()) {
                            mProgressDialog = DialogUtil.comProDialog(ForgotPwdActivity.this,
                                    getString(R.string.app_name), getString(R.string.loading));
                            mProgressDialog.show();
                            mThread = new Thread(mRunnable);
                            mThread.start();
                        } else {
                            // The text here is only logged; what 4 makes the handler show the
                            // not_network string instead.
                            mHandler.obtainMessage(4, "Not NetworkConnected!").sendToTarget();
                        }
                    }
                    break;

            }
        }
    }

    /**
     * The empty test uses the untrimmed text and the format test the trimmed text, so an input of
     * only spaces passes the first test and is then judged by CommonUtil.emailFormat.
     */
    private boolean check() {
        if ("".equals(reset_email.getText().toString())) {
            DialogUtil.commonDialog(this, this.getString(R.string.app_name),
                    this.getString(R.string.reg_email_null));
            return false;
        } else {
            if (!CommonUtil.emailFormat(reset_email.getText().toString().trim())) {
                DialogUtil.commonDialog(this, this.getString(R.string.app_name),
                        this.getString(R.string.reg_email_wrong));
                return false;
            }
            return true;
        }
    }

    @Override
    protected void onPause() {
        unregisterReceiver(mBatteryInfoReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        registerReceiver(mBatteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        super.onResume();
    }

    // 获取当前语言
    private String getLanguage() {
        // Maps the locale's language code to the name sent to the server: "zh" gives "chinese",
        // "es" gives "spanish", and any code not listed, such as "ko", gives "english".
        String languageStr = getResources().getConfiguration().locale.getLanguage();
        if (languageStr.startsWith("zh")) {
            return "chinese";
        } else if (languageStr.startsWith("en")) {
            return "english";
        } else if (languageStr.startsWith("fr")) {
            return "french";
        } else if (languageStr.startsWith("de")) {
            return "german";
        } else if (languageStr.startsWith("it")) {
            return "italian";
        } else if (languageStr.startsWith("ja")) {
            return "japanese";
        } else if (languageStr.startsWith("es")) {
            return "spanish";
        } else {
            return "english";
        }
    }

    Runnable mRunnable = new Runnable() {

        // Runs off the main thread, so every result goes back through mHandler instead of touching
        // views here.
        public void run() {
            Log.d(TAG, "---mRunnable---");
            String requestUrl = "http://sport-server.example/sport/api/forgot_passwd";
            Log.d(TAG, "请求地址：" + requestUrl);
            String language = getLanguage();
            String p = "email=" + ForgotPwdActivity.this.reset_email.getText().toString().trim() + "&language=" + language ;
            Log.e(">>>>>>>>>>>>",">>>>>>>>>>>>>>>>>>>>>>>>>>>"+p);
            // httpReq returns a status, and the response body is then read from httpUtil's
            // httpResponseResult field, so that read has to come after this call.
            int status = httpUtil.httpReq("post", requestUrl, p);
            String result = httpUtil.httpResponseResult;
            HttpResDataService commonServer = new HttpResDataService(
                    getApplicationContext());
            // commonParse turns the HTTP status and body into one code, which the switch below
            // maps to a handler message with the same what value.
            int code = commonServer.commonParse(status, result, "3");
            Log.i(TAG, "------------->>>:" + code);
            switch (code) {
                case 0:
                    mHandler.obtainMessage(0,
                            getString(R.string.success)).sendToTarget();
                    new Intent();
                    break;
                case -2:
                    mHandler.obtainMessage(-2,
                            "ClientProtocolException!").sendToTarget();
                    break;
                case -4:
                    mHandler.obtainMessage(-4,
                            "IOException!").sendToTarget();
                    break;
                case -3:
                    mHandler.obtainMessage(-3,
                            "ParseException!").sendToTarget();
                    break;
                case 3:
                    mHandler.obtainMessage(3,
                            "JSONException!").sendToTarget();
                    break;
                case -1:
                    mHandler.obtainMessage(-1,
                            "SERVER IS NOT RESPOND!").sendToTarget();
                    break;
                case 2:
                    mHandler.obtainMessage(2,
                            "ERROR RESPOND INFO!").sendToTarget();
                    break;
                case 1:
                    // Code 1 means the server answered with its own result code; "4000" and "1102"
                    // get their own messages and any other result code gets setting_failed.
                    String codeStr = commonServer.getResultCode();
                    String msg = "";
                    if ("4000".equals(codeStr)) {
                        msg = ForgotPwdActivity.this.getString(R.string.send_email_failed);

                    } else if ("1102".equals(codeStr)){
                        msg = ForgotPwdActivity.this
                                .getString(R.string.login_username_exist);
                    } else {
                        msg = ForgotPwdActivity.this
                                .getString(R.string.setting_failed);
                    }
                    if ("".equals(msg)) {
                        msg = "[" + codeStr + "]ERROR!";
                    }
                    Log.e(TAG, "msg=>>" + msg);
                    mHandler.obtainMessage(1, msg).sendToTarget();
                    break;
                // Codes not listed post no message.
                default:
                    break;
            }

        }
    };

    // 处理找回密码请求结果的Handler
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Drops results that arrive after the activity has started finishing, so no dialog is
            // opened on a closing screen.
            if (isFinishing()) return;
            // Only cases 0 and 1 show msg.obj; the other cases log it and show a fixed text or
            // string resource chosen by msg.what.
            switch (msg.what) {
                case 0:
                    Log.d(TAG, (String) msg.obj);
                    DialogUtil.commonDialog(ForgotPwdActivity.this,
                            getString(R.string.app_name), (String) msg.obj);
                    // Each case closes the progress dialog after showing its result; the null
                    // check covers case 4, which is sent before any progress dialog exists.
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    break;

                case -2:
                    Log.d(TAG, (String) msg.obj);
                    DialogUtil.commonDialog(ForgotPwdActivity.this,
                            getString(R.string.app_name), "ClientProtocolException");
                    if (mProgressDialog != null)
                        mProgressDialog.dismiss();
                    break;
                case -4:
                    Log.d(TAG, (String) msg.obj);
                    DialogUtil.commonDialog(
                            ForgotPwdActivity.this, getString(R.string.app_name),
                            getResources().getString(R.string.NetWorkError));
                    if (mProgressDialog != null)
                        mProgressDialog.dismiss();
                    break;
                case -3:
                    Log.d(TAG, (String) msg.obj);
                    DialogUtil.commonDialog(ForgotPwdActivity.this,
                            getString(R.string.app_name), "ParseException");
                    if (mProgressDialog != null)
                        mProgressDialog.dismiss();
                    break;
                case 3:
                    Log.d(TAG, (String) msg.obj);
                    DialogUtil.commonDialog(ForgotPwdActivity.this,
                            getString(R.string.app_name), "JSONException");
                    if (mProgressDialog != null)
                        mProgressDialog.dismiss();
                    break;
                case -1:
                    Log.d(TAG, (String) msg.obj);
                    DialogUtil.commonDialog(ForgotPwdActivity.this,
                            getString(R.string.app_name), getResources()
                                    .getString(R.string.server_not_respond));
                    if (mProgressDialog != null)
                        mProgressDialog.dismiss();
                    break;
                case 2:
                    Log.d(TAG, (String) msg.obj);
                    DialogUtil.commonDialog(ForgotPwdActivity.this,
                            getString(R.string.app_name), "ERROR RESPOND INFO");
                    if (mProgressDialog != null)
                        mProgressDialog.dismiss();
                    break;
                case 1:
                    Log.d(TAG, (String) msg.obj);
                    DialogUtil.commonDialog(ForgotPwdActivity.this,
                            getString(R.string.app_name), (String) msg.obj);
                    if (mProgressDialog != null)
                        mProgressDialog.dismiss();
                    break;
                case 4:
                    Log.d(TAG, (String) msg.obj);
                    DialogUtil.commonDialog(ForgotPwdActivity.this,
                            getString(R.string.app_name), getResources()
                                    .getString(R.string.not_network));
                    if (mProgressDialog != null)
                        mProgressDialog.dismiss();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    // 时间，电量显示
    private BroadcastReceiver mBatteryInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                int current = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int total = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                // Same percentage as the level times 100 divided by the scale: level 30 on scale
                // 100 shows 30%.
                int percent = current * 100 / total;
                Log.d(TAG, "===电量：" + percent + "%");
                top_title_battery.setText(percent + "%");
                // The time is refreshed only when a battery broadcast arrives, so the clock
                // changes on battery updates rather than every minute.
                SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                String time = format.format(new Date());
                top_title_time.setText(time);
            }
        }
    };
}
