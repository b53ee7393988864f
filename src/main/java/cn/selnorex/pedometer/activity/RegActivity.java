/*
 * Runs the sign-up screen. It collects a username, email, password, gender, birth date, height and
 * weight, checks them, and posts them from a background thread. On success it stores the account
 * and profile in the "setting" shared preferences and opens the login screen. Height and weight
 * come either from the two spinners, which fill reg_height and reg_weight, or from wheel popups
 * that share unit state through PublicData and keep both values in the same metric or imperial
 * system. The worker thread reports back through regHandler with integer codes. findView must run
 * before init and setListeners, because both use the bound views.
 */
package cn.selnorex.pedometer.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import apps.utils.AppManager;
import apps.utils.CommonUtil;
import apps.utils.ConfigHelper;
import apps.utils.DialogUtil;
import apps.utils.PublicData;
import apps.utils.UIHelper;

import cn.selnorex.pedometer.UI.NewHeightPop;
import cn.selnorex.pedometer.UI.NewWeightPop;
import cn.selnorex.pedometer.UI.SelectWheelPopupWindow;
import apps.utils.HttpUtil;
import cn.selnorex.pedometer.service.HttpResDataService;
import cn.august.fit.activity.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Fields are shared between the UI thread and the thread that runs regRunnable. The worker reads
 * the input views and sex, then hands its outcome back through regHandler rather than touching
 * dialogs itself.
 */
public class RegActivity extends Activity {
    private static final String TAG = "WelcomeActivity";
    private static final int IMAGE_REQUEST_CODE = 1302;
    private static final int CAMERA_REQUEST_CODE = 1303;
    private static final int RESULT_REQUEST_CODE = 1304;
    private static final int CROP_REQUEST_CODE = 1305;

    private TextView tv_title;
    private TextView top_title_time;
    private TextView top_title_battery;
    private Context mContext;
    private UIHelper mUiHelper;
    private Intent mIntent;

    private Button btn_login;
    private Button btn_reg;
    private RadioGroup reg_radiogroup;
    private RadioButton radiobutton_female;
    private RadioButton radiobutton_male;

    private TextView height_textview;
    private TextView weight_textview;
    private EditText reg_username;
    private EditText reg_email;
    private EditText reg_password;
    private EditText reg_height;
    private EditText reg_weight;
    private TextView reg_birthday;
    private TextView tv_agree;
    private TextView tv_country;

    private LinearLayout ll_baseinfo;
    /**
     * Birth date as year-month-day without zero padding, for example "1990-3-7". It stays empty
     * until the date dialog accepts a date, and check() refuses to register while it is empty.
     */
    private String reg_birthS = "";

    /**
     * These hold the bare number behind the unit-labelled height and weight labels: centimetres or
     * total inches for height, kilograms or pounds for weight. regRunnable sends these numbers,
     * and the wheel handlers rewrite them when they convert units.
     */
    private TextView height_textview_tmp;
    private TextView weight_textview_tmp;

    // 出生年月日变量
    private DatePickerDialog mDatePickDialog;
    /** 当前选择的年份. */
    int mCurrentYear;
    /** 当前选择的月份. */
    int mCurrentMonth;
    /** 当前选择的日. */
    int mCurrentDay;

    /**
     * Both popups are rebuilt on every open. The click handlers dismiss any old instance and set
     * the field to null before creating a new one.
     */
    private NewHeightPop wheelWindowHeight;
    private NewWeightPop wheelWindowWeight;

    /**
     * Created for each registration attempt just before the worker starts. Every regHandler branch
     * for the codes the worker sends dismisses it when it is non-null.
     */
    private ProgressDialog regProgressDialog = null;

    private Thread regThread;
    private SelectWheelPopupWindow wheelWindowgender;
    private Uri photoUri;

    /**
     * Unit flags sent to the server. regRunnable sets them to "1" when the matching PublicData
     * unit is 0, which the wheel code uses for feet/inches and pounds, and to "0" otherwise.
     */
    String heightUnit = "0";
    String weightUnit = "0";

    /**
     * Starting row indexes handed to the wheel popups. They are set in init and recomputed by
     * height_clicked and weight_clicked.
     */
    private Integer current_height_item, current_weight_item;
    /**
     * This no-argument instance is replaced in onCreate by one built with the activity.
     * isNetworkConnected and httpReq therefore run on the context-bearing instance.
     */
    private HttpUtil httpUtil = new HttpUtil();

    private CheckBox cb_register_agree;
    private boolean isChose = true;
    private TextView tv_register_policy_website;
    /**
     * "0" for male and "1" for female, set by the radio group listener. It stays empty until a
     * button is chosen, and check() rejects the form while it is empty.
     */
    private String sex = "";

    /**
     * Filled in init with every whole value in the spinner ranges, in ascending order.
     */
    private List<String> spinnerHeightList = new ArrayList<>();
    private List<String> spinnerWeightList = new ArrayList<>();
    private String[] spinnerHeightArray, spinnerWeightArray;
    private Spinner spHeight, spWeight;

    private final int crop = 96;
    private List<String> countryList = null;
    private Spinner countrySpn = null;

    /**
     * Registers the activity in AppManager.activityStack, which onDestroy undoes. It binds views,
     * fills the spinners and wires listeners, in that order, and then removes a leftover cropped
     * face image.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.reg_view);
        AppManager.activityStack.add(this);
        mContext = this;
        mUiHelper = new UIHelper(mContext);
        httpUtil = new HttpUtil(this);

        findView();
        init();
        setListeners();

        {// delete the cropped face image left from earlier
            // A missing file is not an error here: File.delete just returns false. Any exception
            // from the delete is caught and ignored so that screen creation carries on.
            File f = new File(PublicData.SAVE_IMG_PATH,
                    BaseSettingActivity.CROPED_FACE_IMG);
            try {
                f.delete();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Looks up every view the activity uses. Nothing else in the class assigns these fields, so
     * any use before this runs would hit null.
     */
    private void findView() {
        tv_title = (TextView) findViewById(R.id.title);

        top_title_time = (TextView) this.findViewById(R.id.top_title_time);
        top_title_battery = (TextView) this.findViewById(R.id.top_title_battery);

        // 注册
        btn_reg = (Button) findViewById(R.id.btn_reg);
        height_textview = (TextView) findViewById(R.id.height_textview);
        height_textview_tmp = (TextView) findViewById(R.id.height_textview_tmp);
        weight_textview = (TextView) findViewById(R.id.weight_textview);
        weight_textview_tmp = (TextView) findViewById(R.id.weight_textview_tmp);

        reg_username = (EditText) findViewById(R.id.reg_username);
        reg_email = (EditText) findViewById(R.id.reg_email);
        reg_password = (EditText) findViewById(R.id.reg_password);

        reg_height = (EditText) findViewById(R.id.reg_height);
        reg_weight = (EditText) findViewById(R.id.reg_weight);
        reg_birthday = (TextView) findViewById(R.id.reg_birthday);
        tv_agree = (TextView) findViewById(R.id.tv_agree);
        ll_baseinfo = (LinearLayout) findViewById(R.id.ll_baseinfo);
        reg_radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
        radiobutton_male = (RadioButton) findViewById(R.id.radiobutton_male);
        radiobutton_female = (RadioButton) findViewById(R.id.radiobutton_female);

        spHeight = (Spinner) findViewById(R.id.spHeight);
        spWeight = (Spinner) findViewById(R.id.spWeight);

        cb_register_agree = (CheckBox) findViewById(R.id.cb_register_agree);
        tv_register_policy_website = (TextView) findViewById(R.id.tv_register_policy_website);

    }

    /**
     * Asks the input method manager to close the soft keyboard for the window of each input field.
     * It is called before a popup or dialog opens and when gender changes, so the keyboard does
     * not cover them.
     */
    public void hindSoftWindow() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(reg_username.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(reg_email.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(reg_password.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(reg_height.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(reg_weight.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(reg_birthday.getWindowToken(), 0);
    }


    /**
     * Sets the title and underlines the agreement link. It then builds the spinner data and
     * attaches the adapters; setListeners needs the spinners to have adapters before selections
     * arrive.
     */
    private void init() {
        tv_title.setText(getString(R.string.btn_reg));
        tv_agree.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线

        // Heights run from 90 to 290 inclusive, which is 201 values. That exactly fills the
        // 201-slot array, with index i holding 90 + i; for example, index 80 holds "170".
        spinnerHeightArray = new String[201];
        for (int height = 90, i = 0; height <= 290; i++, height++) {
            spinnerHeightList.add("" + height);
            spinnerHeightArray[i] = "" + height;
        }

        // Weights run from 30 to 250 inclusive, which is 221 values. That matches the array size
        // of 201 + 20, with index i holding 30 + i; for example, index 36 holds "66".
        spinnerWeightArray = new String[201 + 20];
        for (int height = 30, i = 0; height <= 250; i++, height++) {
            spinnerWeightList.add("" + height);
            spinnerWeightArray[i] = "" + height;
        }

        // Read the saved weight unit
        String weight_unit = (String) ConfigHelper.getSharePref(this, "setting", "weight_unit_key", 1);
        if ("英磅".equals(weight_unit) || "Pounds".equals(weight_unit) || "Livres".equals(weight_unit)) {
            getString(R.string.pounds);
        } else {
            getString(R.string.kg);
        }

        // The stored wheel indexes are read from preferences as Integer through the type selector
        // 2 of ConfigHelper.getSharePref.
        current_height_item = (Integer) ConfigHelper.getSharePref(this, "setting", "HEIGHT_ITEM", 2);
        current_weight_item = (Integer) ConfigHelper.getSharePref(this, "setting", "WEIGHT_ITEM", 2);
        // After init the wheel indexes are always 80 and 36. The value 36 is also the default row
        // weight_clicked uses when no saved weight with a decimal point is shown.
        current_height_item = 80;
        current_weight_item = 36;

        // Both adapters use the platform simple_spinner_item layout. SpinnerAdapter restyles each
        // row.
        SpinnerAdapter adapterH = new SpinnerAdapter(this, android.R.layout.simple_spinner_item, spinnerHeightArray);
        spHeight.setAdapter(adapterH);

        SpinnerAdapter adapterW = new SpinnerAdapter(this, android.R.layout.simple_spinner_item, spinnerWeightArray);
        spWeight.setAdapter(adapterW);
    }

    /**
     * An ArrayAdapter that draws both the closed spinner and its drop-down rows through one
     * method. This gives every row the same black 15-size text. items refers to the array passed
     * to the superclass, so getItem(position) and the text shown agree.
     */
    private class SpinnerAdapter extends ArrayAdapter<String> {
        String[] items = new String[]{};
        Context context;

        public SpinnerAdapter(final Context context, final int textViewResourceId,
                              final String[] objects) {
            super(context, textViewResourceId, objects);
            items = objects;
            this.context = context;
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
            return getCustomView(position, cnvtView, prnt);
        }

        @Override
        public View getView(int pos, View cnvtView, ViewGroup prnt) {
            return getCustomView(pos, cnvtView, prnt);
        }

        /**
         * Inflates simple_spinner_item only when no recycled view is offered, then rewrites its
         * text1 child. The text, colour and size are set every time, so a recycled row never keeps
         * an old value.
         */
        public View getCustomView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_item, parent, false);
            }

            final TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
            tv.setText(items[position]);
            tv.setTextColor(Color.parseColor("#000000"));
            tv.setTextSize(15);

            return convertView;
        }
    }

    /**
     * Each clickable view gets its own ClickListener, which dispatches on the view id. The
     * spinners and radio group get the shared field listeners.
     */
    public void setListeners() {
        btn_reg.setOnClickListener(new ClickListener());
        // 选择出生日期
        reg_birthday.setOnClickListener(new ClickListener());
        ll_baseinfo.setOnClickListener(new ClickListener());
        tv_agree.setOnClickListener(new ClickListener());
        reg_radiogroup.setOnCheckedChangeListener(mRadioGroupChanged);
        spHeight.setOnItemSelectedListener(mSelectedHeightEvent);
        spWeight.setOnItemSelectedListener(mSelectedWeightEvent);
        // ClickListener has no case for the checkbox id, so a click only toggles it. check() reads
        // its checked state when registering.
        cb_register_agree.setOnClickListener((new ClickListener()));
        tv_register_policy_website.setOnClickListener(new ClickListener());
    }

    /**
     * Uses getCheckedRadioButtonId rather than the checkedId argument. It closes the keyboard
     * first, and any id other than the two buttons leaves sex unchanged.
     */
    public RadioGroup.OnCheckedChangeListener mRadioGroupChanged = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            int radioButtonId = group.getCheckedRadioButtonId();
            hindSoftWindow();
            switch (radioButtonId) {
                case R.id.radiobutton_male:
                    Log.d(TAG, "sex is male.");
                    sex = "0";
                    break;

                case R.id.radiobutton_female:
                    Log.d(TAG, "sex is female.");
                    sex = "1";
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Routes clicks by view id. Ids without a case fall out of the switch with no effect.
     */
    class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_reg: {
                    // Registration starts only when every field passes check() and a network is
                    // connected. The progress dialog is shown before the thread starts, so it is
                    // on screen when the first handler message can arrive.
                    if (check()) {
                        if (httpUtil.isNetworkConnected()) {
                            regProgressDialog = DialogUtil.logining(RegActivity.this);
                            regProgressDialog.show();
                            regThread = new Thread(regRunnable);
                            regThread.start();
                        } else {
                            // The offline case reuses handler code 3. It shows the not_network
                            // dialog and dismisses any progress dialog left from an earlier
                            // attempt.
                            regHandler
                                    .obtainMessage(3, "Not NetworkConnected!")
                                    .sendToTarget();
                        }
                    }
                    break;
                }
                // Tapping the base-info area closes the keyboard for every input, as
                // hindSoftWindow does.
                case R.id.ll_baseinfo: {
                    // 解决输入框不能消失的问题
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(reg_username.getWindowToken(), 0);
                    imm.hideSoftInputFromWindow(reg_email.getWindowToken(), 0);
                    imm.hideSoftInputFromWindow(reg_password.getWindowToken(), 0);
                    imm.hideSoftInputFromWindow(reg_height.getWindowToken(), 0);
                    imm.hideSoftInputFromWindow(reg_weight.getWindowToken(), 0);
                    imm.hideSoftInputFromWindow(reg_birthday.getWindowToken(), 0);
                    break;
                }
                case R.id.reg_birthday: {
                    getDate();

                    break;
                }
                // Opens the agreement page inside the app by passing its address to
                // ShowWebActivity under the "loadingUrl" extra.
                case R.id.tv_agree: {
                    String url = "http://www.vendor.example/article.php?id=37";
                    android.util.Log.d(TAG, "请求地址：" + url);

                    mIntent = new Intent();
                    mIntent.setClass(RegActivity.this, ShowWebActivity.class);
                    Bundle bund = new Bundle();
                    bund.putString("loadingUrl", url);
                    mIntent.putExtras(bund);
                    startActivity(mIntent);
                    break;
                }
                // Hands the policy address to whichever app handles ACTION_VIEW, with request code
                // 0. Any exception from starting it, such as no app being able to open it, is
                // caught and printed so the screen stays open.
                case R.id.tv_register_policy_website:
                    try {
                        String html = "https://policy.vendor.example/privacyNew.html?url=http://www.brand.example&&name=Demo%20App&&email=support@brand.example&&service=serviceAgreement&&language=201&company=Demo";
                        Uri uri = Uri.parse(html);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivityForResult(intent, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Closes this screen, returning to whatever activity is below it in the task.
     */
    public void btn_return_clicked(View view) {
        finish();
    }

    public int lastPosition = -1;

    /**
     * Checks the fields in a fixed order and stops at the first failure, showing a dialog for that
     * field only. The order is username, email presence, email format, password presence, password
     * length of 6 to 16 characters inclusive, gender, height, weight, birth date, then the
     * agreement box. For example, a five-character password such as "abc12" passes every check
     * before it and fails on length with the password_length message.
     */
    private boolean check() {
        if ("".equals(reg_username.getText().toString())) {
            DialogUtil.commonDialog(RegActivity.this,
                    getString(R.string.app_name),
                    getString(R.string.reg_username_null));
            return false;
        } else if ("".equals(reg_email.getText().toString())) {
            DialogUtil.commonDialog(RegActivity.this,
                    getString(R.string.app_name),
                    getString(R.string.reg_email_null));
            return false;
        } else if (reg_email.getText().toString().indexOf("@") == -1
                || !CommonUtil.emailFormat(reg_email.getText().toString())) {
            DialogUtil.commonDialog(RegActivity.this,
                    getString(R.string.app_name),
                    getString(R.string.reg_email_wrong));
            return false;
        } else if ("".equals(reg_password.getText().toString())) {
            DialogUtil.commonDialog(RegActivity.this,
                    getString(R.string.app_name),
                    getString(R.string.reg_password_null));
            return false;
        } else if (reg_password.getText().toString().length() < 6 || reg_password.getText().toString().length() > 16) {
            DialogUtil.commonDialog(RegActivity.this,
                    getString(R.string.app_name),
                    getString(R.string.password_length));
            return false;
        } else if ("".equals(sex)) {
            DialogUtil.commonDialog(RegActivity.this,
                    getString(R.string.app_name),
                    getString(R.string.reg_gender_null));
            return false;
        } else if ("".equals(reg_height.getText().toString())) {
            DialogUtil.commonDialog(RegActivity.this,
                    getString(R.string.app_name),
                    getString(R.string.reg_height_null));
            return false;
        } else if ("".equals(reg_weight.getText().toString())) {
            DialogUtil.commonDialog(RegActivity.this,
                    getString(R.string.app_name),
                    getString(R.string.reg_weight_null));
            return false;
        } else if ("".equals(reg_birthS)) {
            DialogUtil.commonDialog(RegActivity.this,
                    getString(R.string.app_name),
                    getString(R.string.reg_birthday_null));
            return false;
        } else if (!cb_register_agree.isChecked()) {
            DialogUtil.commonDialog(RegActivity.this,
                    getString(R.string.app_name),
                    getString(R.string.s_agree_protocol));
            return false;
        }

        if (!isChose) {
            return false;
        }

        return true;
    }

    /**
     * Runs on the thread started by the register button, so it must not touch dialogs. It builds
     * the form body, posts it synchronously, turns the reply into a status code with
     * HttpResDataService, and passes exactly one message to regHandler for every outcome.
     */
    Runnable regRunnable = new Runnable() {
        public void run() {
            Log.d(TAG, "---regRunnable---");

            String strHeight = height_textview_tmp.getText().toString();
            String strWeight = weight_textview_tmp.getText().toString();

            // Both flags are reset on each run, so a retry after a unit change sends the current
            // units. An imperial PublicData unit (0) becomes "1" for the server.
            heightUnit = "0";
            weightUnit = "0";
            if (PublicData.heightVal_unit == 0) {
                heightUnit = "1";
            }
            if (PublicData.weightVal_unit == 0) {
                weightUnit = "1";
            }
            // Maps the locale's language code to the word the server expects. For example, "de"
            // becomes "german", and any language without a branch, such as "pt", is sent as
            // "english".
            String current_language = getResources().getConfiguration().locale.getLanguage();
            if (current_language.equals("zh")) {
                current_language = "chinese";
            } else if (current_language.equals("de")) {
                current_language = "german";
            } else if (current_language.equals("es")) {
                current_language = "spanish";
            } else if (current_language.equals("fr")) {
                current_language = "french";
            } else if (current_language.equals("it")) {
                current_language = "italian";
            } else if (current_language.equals("ja")) {
                current_language = "japanese";
            } else {
                current_language = "english";
            }
            // The body joins the fields with & in a fixed order, with validCode sent empty. Height
            // and weight come from the bare-number labels, and the birth date uses reg_birthS in
            // year-month-day form.
            String urlStr = "userName=" + reg_username.getText().toString()
                    + "&email=" + reg_email.getText().toString() + "&password="
                    + reg_password.getText().toString() + "&gender=" + sex
                    + "&birthDay=" + reg_birthS + "&height="
                    + strHeight + "&weight=" + strWeight + "&heightUnit=" + heightUnit
                    + "&weightUnit=" + weightUnit + "&language=" + current_language
                    // 验证码
                    + "&validCode=";

            String regUrl = "http://api.vendor.example/sport/api/reg_for_france";
            // the params carry the password, so only the address is logged
            Log.d(TAG,
                    "请求地址url：" + regUrl
            );
            // httpReq blocks this worker thread until the request ends. httpResponseResult is read
            // straight after it, so the reply text belongs to this call.
            int response = httpUtil.httpReq("post", regUrl, urlStr);

            String result = httpUtil.httpResponseResult;
            HttpResDataService httpResDataService = new HttpResDataService(
                    getApplicationContext());
            // commonParse turns the response code and body into the status this switch handles.
            // The "1" argument is passed through as given. When the status is 1, getResultCode
            // supplies the server's error code.
            int regResult = httpResDataService.commonParse(response, result,
                    "1");
            Log.i(TAG, "------------->>>:" + regResult);
            switch (regResult) {
                case 0:// 进行下一步
                    regHandler.obtainMessage(0, "REG SUCCESS!").sendToTarget();
                    break;
                case 1:// 显示错误内容
                    String errorCode = httpResDataService.getResultCode();
                    String errorContent = "";
                    // Only three server codes have their own messages: 1101 (username wrong), 1102
                    // (username exists) and 1105 (email exists).
                    if ("1101".equals(errorCode)) {
                        errorContent = getString(R.string.login_username_wrong);
                    } else if ("1102".equals(errorCode)) {
                        errorContent = getString(R.string.login_username_exist);
                    } else if ("1105".equals(errorCode)) {
                        errorContent = getString(R.string.email_exist);
                    }

                    // Any other code is shown in raw form. For example, a code of "1307" produces
                    // the dialog text "[1307]ERROR!".
                    if ("".equals(errorContent)) {
                        errorContent = "[" + errorCode + "]ERROR!";
                    }
                    Log.e(TAG, "msg=>>" + errorContent);
                    regHandler.obtainMessage(1, errorContent).sendToTarget();
                    break;
                case 2:// 响应数据错误
                    regHandler.obtainMessage(2, "ERROR RESPOND INFO!")
                            .sendToTarget();
                    break;

                case 3:// JSONException
                    regHandler.obtainMessage(3, "JSONException!").sendToTarget();
                    break;
                case -2:// ClientProtocolException
                    regHandler.obtainMessage(-2, "ClientProtocolException!")
                            .sendToTarget();
                    break;
                case -4:// IOException
                    regHandler.obtainMessage(-4, "IOException!").sendToTarget();
                    break;
                case -3:// ParseException
                    regHandler.obtainMessage(-3, "ParseException!")
                            .sendToTarget();
                    break;
                case -1:// SERVER IS NOT RESPOND
                    regHandler.obtainMessage(-1, "SERVER IS NOT RESPOND!").sendToTarget();
                    break;
                // Any status without its own case is reported like a bad response, through handler
                // code 2.
                default:
                    regHandler.obtainMessage(2, "ERROR RESPOND INFO!").sendToTarget();
                    break;
            }
        }
    };

    /**
     * Created on the main thread during activity construction, so handleMessage runs there and can
     * update views and dialogs. Each branch handles one code from regRunnable or from the offline
     * click path, and every branch shown dismisses the progress dialog.
     */
    private Handler regHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    Log.d(TAG, (String) msg.obj);

                    String param = "userName=" + reg_username.getText().toString()
                            + "&email=" + reg_email.getText().toString() + "&password="
                            + reg_password.getText().toString() + "&gender=" + sex
                            + "&birthDay=" + reg_birthday.getText().toString() + "&height="
                            + reg_height.getText().toString() +
                            "&weight=" + reg_weight.getText().toString() + "&validCode=";


                    // Save login info to preferences
                    boolean gender = "0".equals(sex);//这里的"0"代表男性，"1"代表女性
                    // Parses reg_birthS, which getDate writes as year-month-day. For example,
                    // "1990-3-7" gives 1990, 3 and 7. If the split does not yield exactly three
                    // parts, the stored birth date stays 1980-1-1.
                    String[] t_birth = reg_birthS.split("-");
                    int birthYear = 1980;
                    int birthMonth = 1;
                    int birthDay = 1;
                    if (t_birth.length == 3) {
                        birthYear = Integer.parseInt(t_birth[0]);
                        birthMonth = Integer.parseInt(t_birth[1]);
                        birthDay = Integer.parseInt(t_birth[2]);
                    }
                    if (!"".equals(reg_height.getText().toString()) && CommonUtil.isNumeric(reg_height.getText().toString())) {
                        Integer.parseInt(reg_height.getText().toString());
                    }

                    if (!"".equals(reg_weight.getText().toString()) && CommonUtil.isNumeric(reg_weight.getText().toString())) {
                        Integer.parseInt(reg_weight.getText().toString());
                    }

                    // Relies on mHeight and mWeight having been set by a wheel save. Their initial
                    // empty string would make parseDouble throw NumberFormatException. The cast
                    // drops the fraction, so "170.5" is stored as 170 and an imperial total of
                    // "67" stays 67.
                    int height = (int) Double.parseDouble(mHeight);
                    int weight = (int) Double.parseDouble(mWeight);

                    {
                        // Stores the account for the login screen. The email doubles as the login
                        // username, and SEX_ITEM is true for male.
                        ConfigHelper.setSharePref(RegActivity.this, "setting",
                                "CURRENT_EMAIL_ITEM", reg_email.getText().toString());
                        ConfigHelper.setSharePref(RegActivity.this, "setting",
                                "CURRENT_NAME_ITEM", reg_username.getText().toString());

                        ConfigHelper.setSharePref(RegActivity.this, "setting",
                                "login_username_key", reg_email.getText()
                                        .toString());

                        ConfigHelper.setSharePref(RegActivity.this, "setting",
                                "SEX_ITEM", gender);
                        ConfigHelper.setSharePref(RegActivity.this, "setting",
                                "YEAR_ITEM", birthYear);
                        ConfigHelper.setSharePref(RegActivity.this, "setting",
                                "MONTH_ITEM",
                                birthMonth);
                        ConfigHelper.setSharePref(RegActivity.this, "setting",
                                "DAY_ITEM", birthDay);
                        ConfigHelper.setSharePref(RegActivity.this, "setting",
                                "HEIGHT_ITEM",
                                height);
                        ConfigHelper.setSharePref(RegActivity.this, "setting",
                                "WEIGHT_ITEM",
                                weight);

                        // The password is written under both the current-password key and the
                        // login key.
                        ConfigHelper.setSharePref(RegActivity.this, "setting", "current_password_item_key", reg_password.getText().toString());
                        ConfigHelper.setSharePref(RegActivity.this, "setting", "login_password_key", reg_password.getText().toString());

                        ConfigHelper.setSharePref(RegActivity.this, "setting",
                                "info_height", String.valueOf(height));
                        ConfigHelper.setSharePref(RegActivity.this, "setting",
                                "info_weight", String.valueOf(weight));
                        // Unit choices are stored as the PublicData codes, where 0 means imperial
                        // and 1 means metric. These are the reverse of the heightUnit and
                        // weightUnit flags sent to the server.
                        ConfigHelper.setSharePref(RegActivity.this, "setting",
                                "heightunit", String.valueOf(PublicData.heightVal_unit));
                        ConfigHelper.setSharePref(RegActivity.this, "setting",
                                "weightunit", String.valueOf(PublicData.weightVal_unit));
                        ConfigHelper.setSharePref(RegActivity.this, "setting",
                                "logout_key", 0);
                    }
                    {// delete the save img when register success.
                        // A saved face image from before registration is removed only after
                        // success, and only if it exists.
                        File fb = new File(PublicData.SAVE_IMG_PATH, BaseSettingActivity.SAVED_FACE_IMG);
                        if (fb.exists()) {
                            fb.delete();
                        }
                    }
                    if (regProgressDialog != null) {
                        regProgressDialog.dismiss();
                    }
                    // 注册成功，返回登录界面
                    Intent intent = new Intent();
                    // LoginActivity receives "result" = "REG" to mark that it was opened right
                    // after registration.
                    intent.setClass(RegActivity.this, LoginActivity.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putString("result", "REG");
                    intent.putExtras(mBundle);
                    startActivity(intent);
                    // Finishing is delayed by one second and posted on this same handler, so the
                    // login screen starts before this activity closes.
                    regHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();

                        }
                    }, 1000);
                    break;
                }
                // Shows the message that regRunnable resolved from the server error code, or the
                // raw-code fallback.
                case 1: {
                    Log.d(TAG, (String) msg.obj);
                    DialogUtil.commonDialog(RegActivity.this,
                            getString(R.string.app_name),
                            (String) msg.obj);

                    if (regProgressDialog != null) {
                        regProgressDialog.dismiss();
                    }
                    break;
                }
                // An I/O failure shows the localized network-error text instead of the exception
                // name carried in msg.obj.
                case -4: {// IOException
                    Log.d(TAG, (String) msg.obj);
                    DialogUtil.commonDialog(RegActivity.this,
                            getString(R.string.app_name),
                            getResources().getString(R.string.NetWorkError));

                    if (regProgressDialog != null) {
                        regProgressDialog.dismiss();
                    }
                    break;
                }
                case 2: {// 响应失败
                    Log.d(TAG, (String) msg.obj);
                    DialogUtil.commonDialog(RegActivity.this,
                            getString(R.string.app_name),
                            (String) msg.obj);

                    if (regProgressDialog != null) {
                        regProgressDialog.dismiss();
                    }
                    break;
                }
                case -3: {// ParseException
                    Log.d(TAG, (String) msg.obj);
                    DialogUtil.commonDialog(RegActivity.this,
                            getString(R.string.app_name),
                            "ParseException");

                    if (regProgressDialog != null) {
                        regProgressDialog.dismiss();
                    }
                    break;
                }
                case -2: {// ClientProtocolException
                    Log.d(TAG, (String) msg.obj);
                    DialogUtil.commonDialog(RegActivity.this,
                            getString(R.string.app_name),
                            "ClientProtocolException");

                    if (regProgressDialog != null) {
                        regProgressDialog.dismiss();
                    }
                    break;
                }
                // Code 3 covers both a JSON parse failure reported by the worker and the offline
                // click path. Both show the not_network message.
                case 3: {// JSONException
                    Log.d(TAG, (String) msg.obj);
                    DialogUtil.commonDialog(RegActivity.this,
                            getString(R.string.app_name),
                            getResources().getString(R.string.not_network));

                    if (regProgressDialog != null) {
                        regProgressDialog.dismiss();
                    }
                    break;
                }
                case -1: {// SERVER IS NOT RESPOND
                    Log.d(TAG, (String) msg.obj);
                    DialogUtil.commonDialog(RegActivity.this,
                            getString(R.string.app_name),
                            getResources().getString(R.string.server_not_respond));

                    if (regProgressDialog != null) {
                        regProgressDialog.dismiss();
                    }
                    break;
                }
            }
            // Passed on to the base Handler after the switch, whichever code arrived.
            super.handleMessage(msg);
        }
    };

    /**
     * Unregisters the battery receiver that onResume registered. The lifecycle always runs
     * onResume before onPause, so each unregister has a matching registration.
     */
    @Override
    protected void onPause() {
        unregisterReceiver(mBatteryInfoReceiver);
        super.onPause();
    }

    /**
     * Registers for the sticky battery broadcast. The receiver gets the current battery state as
     * soon as it is registered, so the title bar fills in immediately on each resume.
     */
    @Override
    protected void onResume() {
        registerReceiver(mBatteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        super.onResume();
    }

    private Handler mHandler = new Handler();
    boolean mIsFirst = true;

    /**
     * Opens a date dialog whose selection becomes the birth date. The first time it starts at
     * today; later it reopens at the last accepted date. Future dates are refused both by the
     * picker's maximum and by a check in the callback.
     */
    public void getDate() {
        // CommonUtil's month is treated as 1-based, so 1 is subtracted to match the 0-based month
        // DatePickerDialog expects.
        if (mIsFirst) {
            mCurrentYear = Integer.parseInt(CommonUtil
                    .getCurYear(new Date()));
            mCurrentMonth = Integer.parseInt(CommonUtil
                    .getCurMonthOfYear(new Date())) - 1;
            mCurrentDay = Integer.parseInt(CommonUtil
                    .getCurDayOfMonth(new Date()));
        }
        // mCurrentMonth is 0-based here, like the monthOfYear argument the callback receives.
        mDatePickDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // Callbacks that arrive while the picker view is not on screen are
                        // ignored, leaving the previous birth date untouched.
                        if (!view.isShown()) {
                            return;
                        }
                        Calendar c = Calendar.getInstance();
                        int t_year = year;
                        int t_month = monthOfYear;
                        int t_day = dayOfMonth;
                        // Tries to take the date from the picker's calendar view instead of the
                        // callback arguments. If getting it fails, the catch keeps the values the
                        // callback passed in.
                        try {
                            mDatePickDialog.getDatePicker().requestFocus();
                            Log.d(TAG,
                                    "DatePickerDialog   "
                                            + mDatePickDialog.getDatePicker()
                                            .getCalendarView().getDate());
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(new Date(mDatePickDialog.getDatePicker().getCalendarView().getDate()));
                            t_year = calendar.get(Calendar.YEAR); //获取年份
                            t_month = calendar.get(Calendar.MONTH);//获取月份
                            t_day = calendar.get(Calendar.DATE);//获取日
                        } catch (Exception e) {
                            Log.d(TAG, "DatePickerDialog   " + e.toString());
                        }

                        c.set(t_year, t_month, t_day);
                        // The candidate date keeps the current time of day. A date later than now
                        // is dropped silently and the dialog result has no effect.
                        long currentTime = c.getTimeInMillis();

                        // 不能选择将来的日期
                        if (currentTime > System.currentTimeMillis()) {
                            return;
                        }

                        // From here on, reopening the dialog starts at this date instead of today.
                        mIsFirst = false;
                        mCurrentYear = t_year;
                        mCurrentMonth = t_month;
                        mCurrentDay = t_day;
                        // reg_birthS is built from the callback arguments with the month shifted
                        // to 1-based, while the label uses the values read back from the calendar
                        // view. For example, year 1990, monthOfYear 2 and day 7 give "1990-3-7"
                        // and the label "1990 / 3 / 7".
                        StringBuilder temBuilder = new StringBuilder();
                        temBuilder.append(year).append("-")
                                .append((monthOfYear + 1)).append("-")
                                .append(dayOfMonth);
                        reg_birthday.setText(mCurrentYear + " / "
                                + (mCurrentMonth + 1) + " / " + mCurrentDay);
                        reg_birthS = temBuilder.toString();

                        Log.d(TAG, ">>date:" + temBuilder.toString());
                    }
                }, mCurrentYear, mCurrentMonth, mCurrentDay);
        // The maximum selectable date is the moment the dialog opens, so the picker itself cannot
        // scroll past today.
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        mDatePickDialog.getDatePicker().setMaxDate(
                calendar.getTime().getTime());
        mDatePickDialog.show();
        Log.d(TAG, "----选择返回:");
    }

    /**
     * Opens the height wheel at the row that matches the current height label. On save it writes
     * the label, reg_height, mHeight and the bare-number label. If the weight is in the other unit
     * system, it converts the weight too, so both values always share one system.
     */
    public void height_clicked(View v) {
        this.hindSoftWindow();
        if (wheelWindowHeight != null) {
            wheelWindowHeight.dismiss();
            wheelWindowHeight = null;
        }


        // UIHelper reads the displayed text with mode 1 (height) to get the starting wheel row.
        current_height_item = mUiHelper.initWheelView(1, height_textview.getText().toString());//HEIGHT = 1;
        if (wheelWindowHeight == null) {
            wheelWindowHeight = new NewHeightPop(this, PublicData.arrHeight_Int, current_height_item,
                    null, PublicData.heightVal_dec, null, PublicData.heightVal_unit, 8, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.HeightWheelSave:
                            // Unit 0 is the feet-and-inches branch. The label shows the feet
                            // entry, the inch digits from heightVal_dec and an inch mark.
                            if (PublicData.heightVal_unit == 0) {// 英寸
                                height_textview
                                        .setText(PublicData.arrHeightFt_Int[PublicData.heightVal_int]
                                                + PublicData.heightVal_dec
                                                + "\"   " + PublicData.arrHeightUnit[PublicData.heightVal_unit]);
                                reg_height.setText(PublicData.arrHeightFt_Int[PublicData.heightVal_int]);
                                String tmp = PublicData.arrHeightFt_Int[PublicData.heightVal_int];
                                // mHeight becomes total inches: the number before the apostrophe
                                // times 12, plus heightVal_dec. For example, an entry of the form
                                // 5' with heightVal_dec 7 gives 67.
                                mHeight = String.valueOf(Integer.parseInt(tmp.split("'")[0]) * 12 + PublicData.heightVal_dec);
                                height_textview_tmp
                                        .setText(mHeight);

                                // 千克更新为磅
                                if (PublicData.weightVal_unit == 1) {
                                    // Switches the shared weight unit to pounds before converting,
                                    // so weight_clicked and regRunnable see the new unit.
                                    PublicData.weightVal_unit = 0;//千克改磅

                                    double a = Float.valueOf(weight_textview_tmp.getText().toString());//获取千克值
                                    // Converts kilograms to pounds and keeps one decimal by
                                    // cutting the string after the first fractional digit, without
                                    // rounding. For example, 70 gives 154.323582..., shown as
                                    // "154.3". If the substring fails, the catch falls back to the
                                    // integer part.
                                    double a1 = a * 2.2046226d;
                                    String a2 = Double.toString(a1);
                                    int index = a2.indexOf(".");
                                    String a3 = (int) a1 + "";
                                    try {
                                        a3 = a2.substring(0, index + 1 + 1);
                                        Log.d(TAG, "-----a0:" + a3);
                                    } catch (Exception e) {
                                        a3 = (int) a1 + "";
                                        Log.d(TAG, "-----a0..EXCEpion");
                                    }
                                    weight_textview.setText(a3 + " " + PublicData.arrWeightUnit[PublicData.weightVal_unit]);
                                    weight_textview_tmp.setText(a3);
                                }
                            } else {// 厘米
                                // The centimetre branch shows the whole-number entry, a point, the
                                // decimal digit and the unit name.
                                height_textview.setText(PublicData.arrHeight_Int[PublicData.heightVal_int]
                                        + "." + PublicData.heightVal_dec
                                        + "   " + PublicData.arrHeightUnit[PublicData.heightVal_unit]);
                                reg_height.setText(PublicData.arrHeight_Int[PublicData.heightVal_int]);
                                // mHeight is the centimetre value with its single decimal, for
                                // example "170.5". regHandler later truncates it to 170.
                                mHeight = PublicData.arrHeight_Int[PublicData.heightVal_int] + "." + PublicData.heightVal_dec;
                                height_textview_tmp
                                        .setText(mHeight);

                                // 磅更新为千克
                                if (PublicData.weightVal_unit == 0) {
                                    // Switches the shared weight unit to kilograms and converts
                                    // the pound value with the same one-decimal cut. For example,
                                    // 154.3 gives 69.989..., shown as "69.9".
                                    PublicData.weightVal_unit = 1;//磅改千克

                                    double a = Float.valueOf(weight_textview_tmp.getText().toString());//获取磅值
                                    double a1 = a * 0.4535924d;
                                    String a2 = Double.toString(a1);
                                    int index = a2.indexOf(".");
                                    String a3 = (int) a1 + "";
                                    try {
                                        a3 = a2.substring(0, index + 1 + 1);
                                        Log.d(TAG, "-----a0:" + a3);
                                    } catch (Exception e) {
                                        a3 = (int) a1 + "";
                                        Log.d(TAG, "-----a0..EXCEpion");
                                    }
                                    weight_textview.setText(a3 + " " + PublicData.arrWeightUnit[PublicData.weightVal_unit]);
                                    weight_textview_tmp.setText(a3);
                                }
                            }
                            wheelWindowHeight.dismiss();
                            break;
                        default:
                            wheelWindowHeight.dismiss();
                            break;
                    }
                }
            });
        }
        wheelWindowHeight.showAtLocation(
                (View) this.findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
                0);
    }

    /**
     * Opens the weight wheel. On save it writes the weight label, reg_weight, mWeight and the
     * bare-number label. If the height is in the other unit system, it converts the height too, so
     * height and weight stay in one system.
     */
    public void weight_clicked(View v) {
        this.hindSoftWindow();
        if (wheelWindowWeight != null) {
            wheelWindowWeight.dismiss();
            wheelWindowWeight = null;
        }
        // A saved weight label always contains a decimal point, so a point means a prior save
        // exists and its row is recovered by UIHelper. Otherwise the wheel starts in kilograms at
        // row 36 with decimal 0, and the shared unit is reset to match.
        if (weight_textview.getText().toString().indexOf(".") != -1) {
            current_weight_item = mUiHelper.initWheelView(2, weight_textview.getText().toString());
        } else { // 默认千克
            PublicData.weightVal_unit = 1;//千克是1
            PublicData.weightVal_dec = 0;
            current_weight_item = 36;
        }

        // The popup receives the wheel row together with the current shared decimal and unit, so
        // it opens at the state just computed.
        if (wheelWindowWeight == null) {
            wheelWindowWeight = new NewWeightPop(this, PublicData.arrWeight_Int, current_weight_item,
                    null, PublicData.weightVal_dec,
                    null, PublicData.weightVal_unit,
                    8, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.WeightWheelSave:
                            // In the pound branch, mWeight holds the pound entry and its decimal
                            // digit, for example "154.3".
                            if (PublicData.weightVal_unit == 0) {// 英磅
                                weight_textview.setText(PublicData.arrWeightlbs_Int[PublicData.weightVal_int]
                                        + "." + PublicData.weightVal_dec
                                        + "   " + PublicData.arrWeightUnit[PublicData.weightVal_unit]);
                                reg_weight.setText(PublicData.arrWeightlbs_Int[PublicData.weightVal_int]);
                                mWeight = PublicData.arrWeightlbs_Int[PublicData.weightVal_int] + "." + PublicData.weightVal_dec;
                                weight_textview_tmp
                                        .setText(mWeight);

                                // 厘米更新为英寸
                                if (PublicData.heightVal_unit == 1) {
                                    // Converts centimetres to inches. The height is truncated to
                                    // whole centimetres, multiplied by 0.3937008 and truncated
                                    // again. For example, 170.5 becomes 170, then 66.93, then 66
                                    // inches, which is 5 feet 6 inches.
                                    PublicData.heightVal_unit = 0;

                                    double a__ = (int) Float.valueOf(height_textview_tmp.getText().toString()).floatValue();
                                    int a02 = (int) (a__ * 0.3937008d);
                                    // 换算为英尺和英寸
                                    int a01 = a02 / 12;
                                    int a2 = a02 % 12;
                                    // Feet are clamped to the range 3 to 7 while the leftover
                                    // inches are kept. So 250 cm gives 98 inches, 8 feet 2 inches,
                                    // and is stored as 7 feet 2 inches, a total of 86.
                                    if (a01 > 7) a01 = 7;
                                    else if (a01 < 3) a01 = 3;

                                    int a3 = a01 * 12 + a2;

                                    height_textview.setText(a01 + "'" + a2 + "\" "
                                            + PublicData.arrHeightUnit[PublicData.heightVal_unit]);
                                    height_textview_tmp.setText(a3 + "");
                                }
                            } else {// 千克
                                // In the kilogram branch, mWeight holds the kilogram entry and its
                                // decimal digit, for example "70.0".
                                weight_textview.setText(PublicData.arrWeight_Int[PublicData.weightVal_int]
                                        + "." + PublicData.weightVal_dec
                                        + "   " + PublicData.arrWeightUnit[PublicData.weightVal_unit]);
                                reg_weight.setText(PublicData.arrWeight_Int[PublicData.weightVal_int]);
                                mWeight = PublicData.arrWeight_Int[PublicData.weightVal_int] + "." + PublicData.weightVal_dec;
                                weight_textview_tmp
                                        .setText(mWeight);

                                // 英寸更新为厘米
                                if (PublicData.heightVal_unit == 0) {
                                    // Converts total inches to centimetres by truncating both the
                                    // input and the result. For example, 66 inches gives 167.64,
                                    // stored and shown as 167.
                                    PublicData.heightVal_unit = 1;

                                    double a__ = (int) Float.valueOf(height_textview_tmp
                                            .getText().toString()).floatValue();// 获取英寸值
                                    int a3 = (int) (a__ * 2.54d);
                                    height_textview.setText(a3
                                            + " "
                                            + PublicData.arrHeightUnit[PublicData.heightVal_unit]);
                                    height_textview_tmp.setText(a3 + "");
                                }
                            }
                            wheelWindowWeight.dismiss();
                            break;
                        default:
                            wheelWindowWeight.dismiss();
                            break;
                    }
                    wheelWindowWeight.dismiss();
                }
            });
        }
        wheelWindowWeight.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Removes the entry that onCreate added to AppManager.activityStack before the base class
     * tears the activity down.
     */
    @Override
    protected void onDestroy() {
        AppManager.activityStack.remove(this);
        super.onDestroy();
    }

    private void edittext_hide_input() {
    }


    /**
     * Copies the chosen spinner text into reg_height. check() then sees a height even if the wheel
     * was never used.
     */
    public AdapterView.OnItemSelectedListener mSelectedHeightEvent = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view,
                                   int position, long id) {
            Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>position:" + position + "   id:" + id);
            reg_height.setText((String) spHeight.getAdapter().getItem(position));
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    };

    /**
     * Copies the chosen spinner text into reg_weight, which check() requires to be non-empty.
     */
    public AdapterView.OnItemSelectedListener mSelectedWeightEvent = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view,
                                   int position, long id) {
            Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>position:" + position + "   id:" + id);
            reg_weight.setText((String) spWeight.getAdapter().getItem(position));
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    };

    //监听电量和系统时间的广播接收器
    private BroadcastReceiver mBatteryInfoReceiver = new BroadcastReceiver() {
        // Each battery-change broadcast updates the battery percentage and the clock in the title
        // bar. The time therefore refreshes only when such a broadcast arrives.
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                int level = intent.getIntExtra("level", 0);
                int scale = intent.getIntExtra("scale", 100);
                // Integer percentage with truncation: level 45 of scale 50 gives 90. Missing
                // extras fall back to 0 of 100, which shows 0%.
                int curPower = level * 100 / scale;
                Log.d(TAG, "===电量：" + curPower + "%");
                top_title_battery.setText(curPower + "%");

                //将系统时间转换为想要的格式
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                Date curDate = new Date(System.currentTimeMillis());
                String curTime = sdf.format(curDate);

                top_title_time.setText(curTime);
            }
        }
    };

    /**
     * The last values saved from the wheels, as decimal strings in whatever unit was active then.
     * They start empty, and regHandler parses them when registration succeeds.
     */
    private String mHeight = "";
    private String mWeight = "";
}
