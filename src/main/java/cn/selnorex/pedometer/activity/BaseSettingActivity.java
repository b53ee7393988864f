/*
 * Profile settings screen, hosted as a support Fragment. It shows the user's name, email, gender,
 * birth date, height and weight from the "setting" shared preferences, lets the user edit them
 * through wheel popups and a date picker, and uploads them to a web service on a worker thread.
 * Results come back through mHandler, which on success writes the edited values back to
 * preferences. Height and weight each use a display TextView plus a hidden "_tmp" TextView that
 * holds the bare number, while PublicData.heightVal_unit and weightVal_unit hold the current
 * units, which the popups' save handlers keep in the same measuring system. When a device is bound
 * and the height unit has changed, saving first runs SynBaseInfoActivity, whose result starts the
 * upload; Bluetooth LE helpers build and parse the byte frames exchanged with the device.
 */
package cn.selnorex.pedometer.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.BatteryManager;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import apps.utils.ConfigHelper;
import apps.utils.DialogUtil;
import apps.utils.FileOpreateUtils;
import apps.utils.Logger;
import apps.utils.NumberUtils;
import apps.utils.PublicData;

import cn.selnorex.pedometer.UI.BirthdayWheelPopupWindow;
import cn.selnorex.pedometer.UI.NewHeightPop;
import cn.selnorex.pedometer.UI.NewWeightPop;
import cn.selnorex.pedometer.UI.SelectWheelPopupWindow2;
import apps.utils.HttpUtil;
import cn.selnorex.pedometer.service.BluetoothLeService;
import cn.selnorex.pedometer.service.HttpResDataService;
import cn.august.fit.activity.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

/**
 * The upload runnables read EditTexts and TextViews of this fragment directly from their worker
 * thread, and many fields are written both by click handlers and by mHandler, so changes to one
 * path usually affect another.
 */
public class BaseSettingActivity extends Fragment {
	private static final String TAG = "BaseSettingActivity";

	private TextView title;
	private Button btn_save;
	private TextView tv_email;
	private TextView tv_save;
	private Button btn_modify_pwd;

	private RelativeLayout layout_img;
	private LinearLayout layout_gender;
	private LinearLayout layout_height;
	private LinearLayout layout_weight;
	private LinearLayout layout_birthdate;
	private LinearLayout layout_modify_password;
	private LinearLayout main;
	
	private TextView top_title_time;
    private TextView top_title_battery;
	
	private EditText edittext_name;
	private EditText oldpassword;
	private EditText newpassword;
	private EditText repeatedpassword;
	
	private TextView tv_gender;
	private TextView height_textview;
	private TextView height_textview_tmp;
	private TextView weight_textview;
	private TextView weight_textview_tmp;
	private TextView tv_height;
	private TextView tv_weight;
	
	private TextView tv_date_show;
	
	private TextView modify_password;
	
	private String current_name;
	private String current_email;
	/**
	 * These hold array indices, not raw values: height index = cm - 90, weight index = kg - 30,
	 * year index = year - 1900, and month and day indices are zero-based. initView converts the
	 * stored raw values into this form.
	 */
	private Integer current_height_item;
	private Integer current_weight_item;
	private Integer current_day_item;
    private Integer current_month_item;
    private Integer current_year_item;

	private DatePickerDialog mDatePickDialog;
	/**
	 * Lookup tables filled in initView, with arrYear[i] = 1900 + i and arrMonth[i] = arrDay[i] = i
	 * + 1, so an index maps straight to its label.
	 */
	private String[] arrYear;
	private String[] arrMonth;
	private String[] arrDay;
	
	/**
	 * Real calendar values, with the month 1-based, handed to DatePickerDialog by getDate. They
	 * are loaded from preferences on the first getDate call and updated by dateListener after
	 * that.
	 */
	private Integer current_day;
    private Integer current_month;
    private Integer current_year;
	
    private TextView textview_year;
    private TextView textview_month_day;
    
    private BirthdayWheelPopupWindow				wheelWindowBirth;
    private SelectWheelPopupWindow2 genderwheel;

    private NewHeightPop wheelWindowHeight;
    private NewWeightPop wheelWindowWeight;
    
	private String heightVal_s;
	private String weightVal_s;
	/**
	 * Snapshot of PublicData.heightVal_unit taken when the height popup opens; here 0 means feet
	 * and inches and 1 means centimetres.
	 */
	private Integer cur_height_unit;

	private Integer cur_height_dec;

	/**
	 * Snapshot of PublicData.weightVal_unit taken when the weight popup opens; here 0 means pounds
	 * and 1 means kilograms.
	 */
	private Integer cur_weight_unit = 0;

	private Integer cur_weight_intem = 0;

	private Integer cur_weight_dec = 0;

	private final int crop = 96;

	private File imgfile = null;
	/**
	 * Last confirmed height and weight as bare numbers (total inches in feet mode). mHeightUnit
	 * and mWeightUnit are set by mRunnable and saved by mHandler only when they are non-empty.
	 */
	private String mHeight = "";
	private String mWeight = "";
	private String mHeightUnit = "";
	private String mWeightUnit = "";
	/**
	 * Unit flag passed to both popups; each popup's save handler sets it to 0 for imperial or 1
	 * for metric.
	 */
	private Integer mTmpUnit = 0;
    private AlertDialog dialog = null;
    
    private void edittext_hide_input() {
    }

	/**
	 * A single listener class serves every clickable view and dispatches on the view id, so
	 * tv_save and btn_save take the same save path. The selection rows close the soft keyboard
	 * before opening a picker popup.
	 */
	class ClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {    //实现方法  
			switch (v.getId()) {
			case R.id.tv_save:
				btn_save_clicked(v);
				break;
			case R.id.btn_save:
				btn_save_clicked(v);
				break;
			case R.id.modify_password:
				btn_changepwd_clicked(v);
				break;
			case R.id.btn_modify_pwd:
				btn_modifypwd_clicked(v);
				break;
			case R.id.layout_gender:
				hindSoftWindow();
				gender_clicked(v);
				break;
			case R.id.layout_height:
				hindSoftWindow();
				height_clicked(v);
				break;
			case R.id.layout_weight:
				hindSoftWindow();
				weight_clicked(v);
				break;
			case R.id.layout_birthdate:
				hindSoftWindow();
				birth_clicked(v);
				break;
			default:
				break;
			}
		}
	}

	private static final int IMAGE_REQUEST_CODE = 1302;
	private static final int CAMERA_REQUEST_CODE = 1303;
	private static final int RESULT_REQUEST_CODE = 1304;
	private static final int CROP_REQUEST_CODE = 1305;
    /**
     * File names under PublicData.SAVE_IMG_PATH; after a successful upload, mHandler copies the
     * CROPED_FACE_IMG file onto the SAVED_FACE_IMG file.
     */
    public static String SAVED_FACE_IMG = "Zecircle002.jpg";
    public  static String CROPED_FACE_IMG = "Zecircle001.jpg";

    private Uri photoUri;

    /**
     * Replaced in onCreateView by an instance built with the activity context; network checks and
     * requests go through it.
     */
    private HttpUtil httpUtil = new HttpUtil();

    private String regImgUrl = "";
    
	/**
	 * Bound to the looper of the thread that constructs the fragment, so worker threads post
	 * results here before views are touched. msg.what carries the result code and msg.obj a text.
	 * Codes 0 to 4 and -1 to -4 mirror the results of commonParse, -5 comes from onActivityResult,
	 * and PROGRESSBAR_HIDE is the Bluetooth timeout.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				Log.d(TAG, (String)msg.obj);
				DialogUtil.commonDialog(getActivity(), 
						getActivity().getString(R.string.app_name), 
						getActivity().getString(R.string.revisedsuccessfully));
				
				// Success case, shared by the profile upload and the password change. It writes
				// the name, gender, birth date, image key, height, weight and units back to
				// preferences, which is where the next initView reads them from.
				ConfigHelper.setSharePref(getActivity(), "setting", "CURRENT_NAME_ITEM", edittext_name.getText().toString());
				// SEX_ITEM is stored as a boolean that is true for sex "0", which matches how
				// initView reads it back.
				boolean isGender = "0".equals(sex);
				mBeforeHeight = mCurHeight;
				mBeforeWeight = mCurWeight;
				// When the last picked date was rejected as being in the future, the indices are
				// shifted by the same offsets initView subtracts (1900, 1 and 1) before the arrays
				// are indexed.
				if (mBrithDayInvalid) {
					current_year_item -= 1900;
					current_month_item -= 1;
					current_day_item -= 1;
				}
				ConfigHelper.setSharePref(getActivity(), "setting", "SEX_ITEM", isGender);
				// The preference holds the real value, not the index: index 90 stores 1990 and
				// month index 2 stores 3.
				ConfigHelper.setSharePref(getActivity(), "setting","YEAR_ITEM", Integer.parseInt(arrYear[current_year_item]));
				ConfigHelper.setSharePref(getActivity(), "setting","MONTH_ITEM", Integer.parseInt(arrMonth[current_month_item]));
				ConfigHelper.setSharePref(getActivity(), "setting","DAY_ITEM", Integer.parseInt(arrDay[current_day_item]));
				ConfigHelper.setSharePref(getActivity(), "setting","img_face_key", regImgUrl);

				FileOpreateUtils.copyfile(new File(PublicData.SAVE_IMG_PATH, CROPED_FACE_IMG),
						new File(PublicData.SAVE_IMG_PATH, SAVED_FACE_IMG), true);

				String h_value = height_textview_tmp.getText().toString();
				String w_value = weight_textview_tmp.getText().toString();
                mHeight = h_value;
                mWeight = w_value;
                // Empty strings are skipped, so a blank hidden field never overwrites a stored
                // height or weight.
                if (!"".equals(mHeight)) {
                	ConfigHelper.setSharePref(getActivity(), "setting", "info_height", mHeight);
                }
                if (!"".equals(mWeight)) {
                	ConfigHelper.setSharePref(getActivity(), "setting", "info_weight", mWeight);
                }
                Log.d(TAG, "info_h:"+mHeight+" info_w: "+mWeight);
    			if (!"".equals(mHeightUnit)) {
    				ConfigHelper.setSharePref(getActivity(), "setting", "heightunit", mHeightUnit);
    			}
    			if (!"".equals(mWeightUnit)) {
    				ConfigHelper.setSharePref(getActivity(), "setting", "weightunit", mWeightUnit);
    			}
    			Log.d("new-test", "save height,weight,hu,wu"+mHeight+" ,"+mWeight+
        				" ," +mHeightUnit+ " ,"+mWeightUnit);
				if (mProgressDialog!=null) {mProgressDialog.dismiss();}
				break;
			case 1:
				Log.d(TAG, (String)msg.obj);
                DialogUtil.commonDialog(getActivity(), 
                		getActivity().getString(R.string.app_name), 
                		(String)msg.obj);
				if (mProgressDialog!=null) {mProgressDialog.dismiss();}
				break;
			case 2:
				Log.d(TAG, (String)msg.obj);
                DialogUtil.commonDialog(getActivity(), 
                		getActivity().getString(R.string.app_name), 
                		"ERROR RESPOND INFO");
				if (mProgressDialog!=null) {mProgressDialog.dismiss();}
				break;
			case 3:
				Log.d(TAG, (String)msg.obj);
                DialogUtil.commonDialog(getActivity(), 
                		getActivity().getString(R.string.app_name), 
                		"JSONException");
				if (mProgressDialog!=null) {mProgressDialog.dismiss();}
				break;
			case 4:
				Log.d(TAG, (String)msg.obj);
				DialogUtil.commonDialog(getActivity(), 
						getActivity().getString(R.string.app_name), 
						getActivity().getString(R.string.not_network));
				if (mProgressDialog!=null) {mProgressDialog.dismiss();}
				break;
			case -1:
				Log.d(TAG, (String)msg.obj);
				DialogUtil.commonDialog(getActivity(), 
						getActivity().getString(R.string.app_name), 
						getActivity().getResources().getString(R.string.server_not_respond));
				if (mProgressDialog!=null) {mProgressDialog.dismiss();}
				break;
			case -2:
				Log.d(TAG, (String)msg.obj);
                DialogUtil.commonDialog(getActivity(), 
                		getActivity().getString(R.string.app_name), 
                		"ClientProtocolException");
				if (mProgressDialog!=null) {mProgressDialog.dismiss();}
				break;
			case -3:
				Log.d(TAG, (String)msg.obj);
                DialogUtil.commonDialog(getActivity(), 
                		getActivity().getString(R.string.app_name), 
                		"ParseException");
				if (mProgressDialog!=null) {mProgressDialog.dismiss();}
				break;
			case -4:
				Log.d(TAG, (String)msg.obj);
                DialogUtil.commonDialog(getActivity(), 
                		getActivity().getString(R.string.app_name), 
                		getActivity().getResources().getString(R.string.NetWorkError));
				if (mProgressDialog!=null) {mProgressDialog.dismiss();}
				break;
			case -5:
				// This code only shows a toast; unlike the other cases, it leaves mProgressDialog
				// alone.
				Toast.makeText(getActivity(), getResources().getString(R.string.again),Toast.LENGTH_SHORT).show();
				break;
			// Posted by sendOrder SCAN_PERIOD after a device request. isConnected is still false
			// unless parseBytesArray ran in the meantime, so in that case the toast reports that
			// no device answered.
			case PROGRESSBAR_HIDE:
				if (mProgressDialog != null && mProgressDialog.isShowing()){
					mProgressDialog.dismiss();
				}
				if (!isConnected) {
					Toast.makeText(getActivity(), R.string.no_found_device, Toast.LENGTH_SHORT).show();
				}
				break;
			}
		};
	};

	private List<String> countryList = null;

	private String userName = "";
	private String sex = "";
	private View rootView;

	/**
	 * The inflated view is cached in rootView. When the fragment's view is recreated, the same
	 * hierarchy is returned, so initView (listeners, tables and preference reads) runs only once
	 * per fragment instance.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.base_setting_view, container, false);
			httpUtil = new HttpUtil(getActivity());
			initView();
		}
		return rootView;
	}

	/**
	 * Looks up the views, wires the listeners, builds the date tables, then reads the saved
	 * profile and converts the raw values into indices before filling the texts. Every click
	 * handler relies on the fields set here.
	 */
	private void initView() {
		title = (TextView) rootView.findViewById(R.id.title);
		title.setText(R.string.base_setting1);

		top_title_time = (TextView) rootView.findViewById(R.id.top_title_time);
        top_title_battery = (TextView) rootView.findViewById(R.id.top_title_battery);
        
        tv_gender = (TextView) rootView.findViewById(R.id.tvgender1);
        edittext_name = (EditText) rootView.findViewById(R.id.edittext_name);
        tv_email = (TextView) rootView.findViewById(R.id.tv_email);
        height_textview = (TextView) rootView.findViewById(R.id.height_textview);
        height_textview_tmp = (TextView)rootView.findViewById(R.id.height_textview_tmp);
        weight_textview = (TextView) rootView.findViewById(R.id.weight_textview);
        weight_textview_tmp = (TextView)rootView.findViewById(R.id.weight_textview_tmp);
        tv_save = (TextView) rootView.findViewById(R.id.tv_save);
        // Shrinks the save label when its text is five or more characters long.
        if(tv_save.getText().toString().length()>=5){
            tv_save.setTextSize(15);
        }
        
        modify_password  = (TextView) rootView.findViewById(R.id.modify_password);
        
        tv_save.setOnClickListener(new ClickListener());
        modify_password.setOnClickListener(new ClickListener());
        textview_year = (TextView) rootView.findViewById(R.id.textview_year);
        textview_month_day = (TextView)  rootView.findViewById(R.id.textview_month_day);
        tv_date_show = (TextView) rootView.findViewById(R.id.tv_date_show);
        main = ((LinearLayout) rootView.findViewById(R.id.main));
        layout_modify_password = (LinearLayout) rootView.findViewById(R.id.layout_modify_password);
        btn_save = (Button) rootView.findViewById(R.id.btn_save);
        btn_modify_pwd = (Button)rootView.findViewById(R.id.btn_modify_pwd);
        btn_save.setOnClickListener(new ClickListener());
        btn_modify_pwd.setOnClickListener(new ClickListener());
        oldpassword = (EditText) rootView.findViewById(R.id.oldpassword);
        newpassword = (EditText) rootView.findViewById(R.id.newpassword);
        repeatedpassword = (EditText)  rootView.findViewById(R.id.repeatedpassword);
        layout_gender = (LinearLayout)  rootView.findViewById(R.id.layout_gender);
        layout_height = (LinearLayout) rootView.findViewById(R.id.layout_height);
        layout_weight = (LinearLayout) rootView.findViewById(R.id.layout_weight);
        layout_birthdate = (LinearLayout)  rootView.findViewById(R.id.layout_birthdate);
        
        layout_gender.setOnClickListener(new ClickListener());
        layout_height.setOnClickListener(new ClickListener());
        layout_weight.setOnClickListener(new ClickListener());
        layout_birthdate.setOnClickListener(new ClickListener());
        // 年份
        arrYear = new String[3000];
        for (int i = 0; i < arrYear.length; i++) {
        	arrYear[i] = (i + 1900) + "";
        }
        // 月份
        arrMonth = new String[12];
        for (int i = 0; i < arrMonth.length; i++) {
        	arrMonth[i] = (i + 1) + "";
        }
        // 日
        arrDay = new String[31];
        for (int i = 0; i < arrDay.length; i++) {
        	arrDay[i] = (i + 1) + "";
        }
        
        // The casts pair the last getSharePref argument 1 with String, 2 with Integer and 4 with
        // Boolean; the same codes are used throughout the class.
        current_name = (String)ConfigHelper.getSharePref(getActivity(), "setting", "CURRENT_NAME_ITEM", 1);
        current_email = (String)ConfigHelper.getSharePref(getActivity(), "setting", "CURRENT_EMAIL_ITEM", 1);

        current_height_item = (Integer)ConfigHelper.getSharePref(getActivity(), "setting", "HEIGHT_ITEM", 2);
        current_weight_item = (Integer)ConfigHelper.getSharePref(getActivity(), "setting", "WEIGHT_ITEM", 2);
        
        String h_tmp = (String)ConfigHelper.getSharePref(getActivity(), "setting", "info_height", 1);
        String w_tmp = (String)ConfigHelper.getSharePref(getActivity(), "setting", "info_weight", 1);
        mHeight = h_tmp;
        mWeight = w_tmp;
        
        // These start as the stored raw numbers and are replaced by popup labels once a popup
        // saves.
        heightVal_s = Integer.toString(current_height_item);
        weightVal_s = Integer.toString(current_weight_item);
        
        current_year_item = (Integer)ConfigHelper.getSharePref(getActivity(), "setting","YEAR_ITEM", 2);
        current_month_item = (Integer)ConfigHelper.getSharePref(getActivity(), "setting","MONTH_ITEM", 2);
        current_day_item = (Integer)ConfigHelper.getSharePref(getActivity(), "setting","DAY_ITEM", 2);
        
        Log.d(TAG, ">>>current_name:"+current_name);
        Log.d(TAG, ">>>current_height_item:"+current_height_item);
        Log.d(TAG, ">>>current_weight_item:"+current_weight_item);
        Log.d(TAG, ">>>current_year_item:"+current_year_item);
        Log.d(TAG, ">>>current_month_item:"+current_month_item);
        Log.d(TAG, ">>>current_day_item:"+current_day_item);
        String cur_w_u = (String)ConfigHelper.getSharePref(getActivity(), "setting", "weight_unit_key", 1);                
        
        if ("".equals(cur_w_u)) {
        	cur_w_u = getString(R.string.kilograms);
        }
      
        tv_height = (TextView)rootView.findViewById(R.id.tv_height);
        tv_weight = (TextView)rootView.findViewById(R.id.tv_weight);
        tv_height.setText(getString(R.string.height));
        tv_weight.setText(getString(R.string.weight));
        edittext_name.setText(current_name);
        tv_email.setText(current_email);
        // A stored height in cm becomes an index, so 170 gives 80. A stored -1, or any value below
        // 90, falls back to index 80.
        if (current_height_item == -1) {
        	current_height_item = 80;
        } else {
        	int h = current_height_item - 90;
        	current_height_item = h >= 0 ? h : 80;
        }
        // Weight index = kg - 30, so 66 gives 36. A stored -1, or anything below 30, falls back to
        // 36.
        if (current_weight_item == -1) {
        	current_weight_item = 36;
        } else {
        	int w = current_weight_item - 30;
        	current_weight_item = w >= 0 ? w : 36;
        }
        // Year index = year - 1900, so 1990 gives 90. A stored -1, or a year before 1900, falls
        // back to 82, which displays as 1982.
        if (current_year_item == -1) {
        	current_year_item = 82;
        } else {
        	int year = current_year_item - 1900;
        	current_year_item = year >= 0 ? year : 82;
        }
        // Month and day become zero-based, and -1 maps to the first entry (January and day 1).
        if (current_month_item == -1) {
        	current_month_item = 0;
        } else {
        	current_month_item = current_month_item -1;
        }
        if (current_day_item == -1) {
        	current_day_item = 0;
        } else {
        	current_day_item = current_day_item -1;
        }
        // Shown as, for example, "1990-" and "3-15"; mRunnable later joins these two texts to form
        // the birthDay value.
        textview_year.setText(arrYear[current_year_item]+"-");
        textview_month_day.setText(arrMonth[current_month_item]+"-"+arrDay[current_day_item]);
        
        String hu = (String)ConfigHelper.getSharePref(getActivity(), "setting", "heightunit", 1);
        String wu = (String)ConfigHelper.getSharePref(getActivity(), "setting", "weightunit", 1);
        // heightunit "0" means the stored height is total inches: 70 is displayed as 5'10'' ft in,
        // and the hidden field keeps 70. Any other value treats the number as centimetres.
        if ("0".equals(hu)) {
        	int tmp = (int)Float.parseFloat(h_tmp);
        	height_textview.setText(tmp/12 + "'"+ tmp%12+"''"+" ft in");
        	height_textview_tmp.setText(tmp+"");
        	PublicData.heightVal_unit = 0;
        	mTmpUnit = 0;
        } else {
        	height_textview.setText(h_tmp + " " + getString(R.string.cm));
        	height_textview_tmp.setText(h_tmp);
        	PublicData.heightVal_unit = 1;
        	mTmpUnit = 1;
        }
        // weightunit "0" shows pounds and any other value shows kilograms; the hidden field keeps
        // the bare number either way. Because this branch runs after the height branch, mTmpUnit
        // ends up holding the weight unit.
        if ("0".equals(wu)) {
        	Double tmp = Double.parseDouble(w_tmp);
        	weight_textview.setText(w_tmp + " lbs");
        	weight_textview_tmp.setText(w_tmp);
        	PublicData.weightVal_unit = 0;
        	mTmpUnit = 0;
        } else {
        	weight_textview.setText(w_tmp + " " + getString(R.string.kg));
        	weight_textview_tmp.setText(w_tmp);
        	PublicData.weightVal_unit = 1;
        	mTmpUnit = 1;
        }
        Log.d(TAG, "<<===init mTmpUnit:"+mTmpUnit);
        // The date line reads day / month / year, for example "15 / 3 / 1990".
        tv_date_show.setText(arrDay[current_day_item]+" / "+arrMonth[current_month_item]+" / "+arrYear[current_year_item]);

        regImgUrl = (String)ConfigHelper.getSharePref(getActivity(), "setting", "img_face_key", 1);

        // SEX_ITEM true selects arrgender[0] and sex "0"; false selects arrgender[1] and sex "1".
        // This lets sex double as the gender wheel index.
        boolean isgender = (Boolean)ConfigHelper.getSharePref(getActivity(), "setting","SEX_ITEM", 4);
        if(isgender){
        	tv_gender.setText(PublicData.arrgender[0]);
        	sex = "0";
        }else{
        	tv_gender.setText(PublicData.arrgender[1]);
        	sex = "1";
        }
        // Display strings recorded as the before values; mHandler's success case copies mCurHeight
        // and mCurWeight into them.
        mBeforeWeight = weight_textview.getText().toString();
        mBeforeHeight = height_textview.getText().toString();
	}

	/**
	 * Uses the name field's window token to close the soft keyboard before a popup opens.
	 */
	public void hindSoftWindow(){
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
		imm.hideSoftInputFromWindow(edittext_name.getWindowToken(), 0);
	}
	
	/**
	 * Applies a date picked in mDatePickDialog, preferring the date held by the picker's calendar
	 * view over the callback arguments; if that read throws, the callback values stay. A date
	 * after now sets mBrithDayInvalid and changes nothing else. Otherwise the indices and real
	 * values are updated together: 15 March 1990 gives day index 14, month index 2, year index 90
	 * and current_month 3.
	 */
	DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year2, int monthOfYear, int dayOfMonth) {
			if (!view.isShown()) {
				return;
			}
			int year = year2;
			int month = monthOfYear;
			int day = dayOfMonth;
			Calendar cal = Calendar.getInstance();
			try {
				mDatePickDialog.getDatePicker().requestFocus();
				Log.d(TAG, "DatePickerDialog   "
						+ mDatePickDialog.getDatePicker().getCalendarView().getDate());
				Calendar picked = Calendar.getInstance();
				picked.setTime(new Date(mDatePickDialog.getDatePicker().getCalendarView().getDate()));
				year = picked.get(Calendar.YEAR);
				month = picked.get(Calendar.MONTH);
				day = picked.get(Calendar.DAY_OF_MONTH);
			} catch (Exception ex) {
				Log.d(TAG, "DatePickerDialog   " + ex.toString());
			}
			cal.set(year, month, day);
			// cal keeps the current time of day, so a date is in the future only if it lies after
			// today.
			if (cal.getTimeInMillis() > System.currentTimeMillis()) {
				mBrithDayInvalid = true;
				return;
			} else {
				mBrithDayInvalid = false;
			}
			current_day_item = day - 1;
			current_month_item = month;
			current_year_item = year - 1900;
			mIsFirst = false;
			current_year = year;
        	current_month = month + 1;
        	current_day = day;
        	// The year label uses the callback's year2, while every other field uses the year read
        	// from the calendar view.
        	textview_year.setText(Integer.toString(year2)+"-");
        	textview_month_day.setText(arrMonth[current_month_item]+"-"+arrDay[current_day_item]);
			tv_date_show.setText(arrDay[current_day_item]+" / "+arrMonth[current_month_item]+" / "+arrYear[current_year_item]);
		}
	};

	/**
	 * True until a date has been accepted; while it is true, getDate reloads the stored date into
	 * current_year, current_month and current_day.
	 */
	boolean mIsFirst = true;
    /**
     * Opens a fresh DatePickerDialog on the current real date values each time it is called. The
     * stored 1-based month is turned into the 0-based month the dialog expects, so a stored
     * 1990/3/15 opens on March 15, 1990.
     */
    public void getDate() {
		Calendar currentTime = Calendar.getInstance();
		int year = 0, month = 0, day = 0;

			if (mIsFirst) {
				current_year = (Integer)ConfigHelper.getSharePref(getActivity(), "setting", "YEAR_ITEM", 2);
				current_month = (Integer)ConfigHelper.getSharePref(getActivity(), "setting", "MONTH_ITEM", 2);
				current_day = (Integer)ConfigHelper.getSharePref(getActivity(), "setting", "DAY_ITEM", 2);
			}

		// These guards only touch the index fields; the dialog is opened from current_year,
		// current_month and current_day.
		if (current_year_item < 0) {
			current_year_item = 82;
		}
		if (current_month_item < 0) {
			current_month_item = 1;
		}
		if (current_day_item < 0) {
			current_day_item = 1;
		}
		year = current_year;
		month = current_month - 1;
		day = current_day;
		Log.d(TAG, "year,month,day"+year+" , "+month+", "+day);
		mDatePickDialog = new DatePickerDialog(getActivity(), dateListener, year, month, day);
		Calendar maxdate = Calendar.getInstance();
		// Sets the maximum date to now so the picker itself blocks future dates; dateListener
		// still checks the date again.
		mDatePickDialog.getDatePicker().setMaxDate(maxdate.getTime().getTime());
		mDatePickDialog.show();
		Log.d(TAG, "----" + "选择返回:" + "");
	}
    
	/**
	 * Finishes the whole host activity, not only this fragment.
	 */
	public void btn_return_clicked(View view) {
		getActivity().finish();
	}
	
	/**
	 * Acts only when PublicData.isBindingPedometer reports a bound device. With Bluetooth off it
	 * only shows a toast. Otherwise it shows a cancelable progress dialog, reloads the device MAC
	 * and calls sendOrder, whose timeout later hides the dialog. isConnected is reset first so
	 * that timeout can tell whether a reply arrived.
	 */
	public void btn_ok_clicked(View view) {
		isConnected = false;
		current_name = edittext_name.getText().toString().trim();
		
		PublicData.BindingPedometer = PublicData.isBindingPedometer(
				getActivity(), 3);
	
		if (PublicData.BindingPedometer) {
			final BluetoothManager bluetoothManager =
					(BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
			BluetoothAdapter adapter = bluetoothManager.getAdapter();
			boolean bluetoothEnabled = adapter.isEnabled();
			if (!bluetoothEnabled){
				Toast.makeText(getActivity(), R.string.open_bluetooth_device, Toast.LENGTH_SHORT)
				.show();
			}else {
				mProgressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.loading_setting), true,true);
				mDeviceAddress = (String)ConfigHelper.getSharePref(getActivity(), "setting", "MAC_KEY", 1);
				sendOrder();
			}
		}
		
	}
	
	/**
	 * The name and gender must both be non-empty; the first failure shows a dialog and stops the
	 * save.
	 */
	private boolean check() {
		if ("".equals(edittext_name.getText().toString())) {
			DialogUtil.commonDialog(getActivity(), getString(R.string.app_name),
					getString(R.string.reg_username_null));
			return false;
		}

		if ("".equals(sex)) {
			DialogUtil.commonDialog(getActivity(), getString(R.string.app_name),
					getString(R.string.reg_gender_null));
			return false;
		}
		return true;
	}
	/**
	 * The checks run in order and stop at the first failure: the old, new and repeated passwords
	 * must be non-empty, the new and repeated ones must match, and the new one must be 6 to 16
	 * characters inclusive, so 5 fails and 16 passes.
	 */
	private boolean checkpwd() {
		if ("".equals(oldpassword.getText().toString())) {
			DialogUtil.commonDialog(getActivity(), getString(R.string.app_name),
					getString(R.string.inputoldpassword));
			return false;
		}
		if ("".equals(newpassword.getText().toString())) {
			DialogUtil.commonDialog(getActivity(), getString(R.string.app_name),
					getString(R.string.inputnewpassword));
			return false;
		}
		if ("".equals(repeatedpassword.getText().toString())) {
			DialogUtil.commonDialog(getActivity(), getString(R.string.app_name),
					getString(R.string.inputrepeatedpassword));
			return false;
		}
		if (!newpassword.getText().toString().equals(repeatedpassword.getText().toString())) {
			DialogUtil.commonDialog(getActivity(), getString(R.string.app_name),
					getString(R.string.notconformity));
			return false;
		}
		if (newpassword.getText().toString().length() >= 6&&newpassword.getText().toString().length() <= 16) {
			
		} else {
			DialogUtil.commonDialog(getActivity(), getString(R.string.app_name),
					getString(R.string.password_length));
			return false;
		}
		return true;
	}
	
	/**
	 * Pairs with the registration in onResume; unregisterReceiver throws for a receiver that is
	 * not registered, so the two calls must stay balanced.
	 */
	@Override
    public void onPause() {
        getActivity().unregisterReceiver(mBatteryInfoReceiver);
        super.onPause();
    }
	
	@Override
    public void onResume() {
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the latest battery
		// state right after registering and the header fills at once.
		getActivity().registerReceiver(mBatteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		PublicData.getCurSystemLang(getActivity());
		super.onResume();
    }
	
	/**
	 * Starts the same way as btn_ok_clicked. Then, if both pedometer characteristics are set, it
	 * sends a 10-byte time frame made of three fixed leading bytes, the year over two bytes, then
	 * month, day, minute and second, and a fixed trailing byte. The frame is logged in hex before
	 * it is sent.
	 */
	public void test() {
		PublicData.BindingPedometer = PublicData.isBindingPedometer(
				getActivity(), 3);
	
        Logger.d(TAG, ">>>>>>>BindingPedometer>>>>>:"+PublicData.BindingPedometer);
		if (PublicData.BindingPedometer) {
			final BluetoothManager bluetoothManager =
				(BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
			BluetoothAdapter adapter = bluetoothManager.getAdapter();
			boolean bluetoothEnabled = adapter.isEnabled();
			if (!bluetoothEnabled){
				Toast.makeText(getActivity(), R.string.open_bluetooth_device, Toast.LENGTH_SHORT)
				.show();
			}else {
				mProgressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.loading_setting), true,true);
				mDeviceAddress = (String)ConfigHelper.getSharePref(getActivity(), "setting", "MAC_KEY", 1);
				sendOrder();
				Logger.i(TAG, "a======================================a");
				Logger.i(TAG, "mBluetoothLeService=["+mBluetoothLeService+"]");
				Logger.i(TAG, "Characteristic_1="+mGattPedometerCharacteristic_1+" Characteristic_2="+mGattPedometerCharacteristic_2);
				if (mGattPedometerCharacteristic_1 != null && mGattPedometerCharacteristic_2 != null) {
					byte[] bs = new byte[10];
					Calendar calendar = Calendar.getInstance();
					bs[0] = 0x6e;
					bs[1] = 0x01;
					bs[2] = 0x15;
					// The year takes two bytes, indices 3 and then 2 of the array
					// NumberUtils.intToByteArray returns.
					bs[3] = NumberUtils.intToByteArray(calendar.get(Calendar.YEAR))[3];
					bs[4] = NumberUtils.intToByteArray(calendar.get(Calendar.YEAR))[2];
					// Calendar.MONTH is zero-based, hence the + 1.
					bs[5] = NumberUtils.intToByteArray(calendar.get(Calendar.MONTH) + 1)[3];
					bs[6] = NumberUtils.intToByteArray(calendar.get(Calendar.DAY_OF_MONTH))[3];
					bs[7] = NumberUtils.intToByteArray(calendar.get(Calendar.MINUTE))[3];
					bs[8] = NumberUtils.intToByteArray(calendar.get(Calendar.SECOND))[3];
					bs[9] = (byte) 0x8F;
					
					String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calendar.getTime());
					Logger.i(TAG, "当前时间="+ time);
					Logger.i(TAG, "设置的当前时间bytes2="+NumberUtils.bytes2HexString(bs));
					mBluetoothLeService.sendDataToPedometer(bs);
				}
			}
		}
	}
	
	/**
	 * mBrithDayInvalid records whether the last picked date was in the future; mBefore and mCur
	 * hold the display strings of height and weight.
	 */
	private boolean mBrithDayInvalid = false;
	private String mBeforeWeight = "";
	private String mCurWeight = "";
	private String mBeforeHeight = "";
	private String mCurHeight = "";

	public void birth_clicked(View view) {
		getDate();
	}
	
	/**
	 * Opens a height popup whose wheels start at the hidden height value. In feet mode that value
	 * is total inches, so 70 gives index 70 / 12 - 3 = 2 and decimal 70 % 12 = 10. In cm mode,
	 * "175.5" gives index 175 - 90 = 85 and decimal 5, taken from the first digit after the point.
	 */
	public void height_clicked(View view) {
		edittext_hide_input();
        cur_height_unit = PublicData.heightVal_unit;
        Log.d(TAG, "<<===mTmpUnit:"+mTmpUnit);
		// The previous popup is dismissed and dropped, so a new one is built with the current
		// values and unit.
		if (null != wheelWindowHeight){
			wheelWindowHeight.dismiss();
			wheelWindowHeight=null;
	    }
		String cur_height_val = height_textview_tmp.getText().toString();
		String tmpw = weight_textview_tmp.getText().toString();
		// wheel positions derived from the current height text; a failed decimal parse keeps the integer part
		int height_intem = 0;
		int height_dec = 0;
		try {
			if (cur_height_unit == 0) {	
				height_dec = Integer.parseInt(cur_height_val)%12;
				height_intem = Integer.parseInt(cur_height_val)/12 - 3;
			} else {
				String[] ht = cur_height_val.split("\\.");
				if (ht != null) {
					if (ht.length == 1) {
						height_intem = Integer.parseInt(ht[0])-90;
						height_dec = 0;
					} else if (ht.length == 2) {
						height_intem = Integer.parseInt(ht[0])-90;
						height_dec = Integer.parseInt(ht[1].substring(0,1));
					} else {
						height_intem = 0;
						height_dec = 0;
					}
				} else {
					height_intem = 0;
					height_dec = 0;
				}
			}
		} catch (Exception e) {
			height_dec = 0;
		}
		
		if (null == wheelWindowHeight) {
			wheelWindowHeight = 
					new NewHeightPop(getActivity(),PublicData.arrHeight_Int,
						height_intem, null, height_dec, null, mTmpUnit, 8,
					new OnClickListener(){

						@Override
						public void onClick(View v) {
							// Save reads the selection from PublicData.heightVal_int and
							// heightVal_dec, writes the display and hidden texts, and converts the
							// weight so both values use the same system. Any other button only
							// closes the popup.
							if (v.getId() == R.id.HeightWheelSave) {
					            if (PublicData.heightVal_unit == 0) {
									PublicData.heightVal_unit = 0;
						            height_textview.setText
						            (PublicData.arrHeightFt_Int[PublicData.heightVal_int]+PublicData.heightVal_dec+"\""+" "+PublicData.arrHeightUnit[PublicData.heightVal_unit]);
						            current_height_item = PublicData.heightVal_int;
						            heightVal_s = PublicData.arrHeightFt_Int[current_height_item];
						            // The feet label is parsed up to its first apostrophe: feet 5
						            // with 10 inches gives mHeight = 5 * 12 + 10 = 70.
						            mHeight = String.valueOf(Integer.parseInt(heightVal_s.split("\'")[0])*12+
						            				Integer.parseInt(PublicData.heightVal_dec+""));
						            height_textview_tmp.setText(mHeight);	
						            mTmpUnit = 0;
						            // Choosing feet also moves a kilogram weight to pounds: 70 kg
						            // becomes 70 * 2.2046226, printed as "154.32" with two
						            // decimals. The US locale keeps the decimal separator a dot
						            // for later parsing.
						            if (PublicData.weightVal_unit == 1) {
						            	PublicData.weightVal_unit = 0;
						            	Float n = Float.valueOf(weight_textview_tmp.getText().toString());
						        		double ret = n * 2.2046226;
						        		n = (float) ret;
						        		String ret_str = String.format(Locale.US, "%.2f", ret);
						        		weight_textview.setText(ret_str+" "+PublicData.arrWeightUnit[PublicData.weightVal_unit]);
						        		weight_textview_tmp.setText(ret_str);
						            }
						            PublicData.weightVal_unit = 0;
					            } else {
					            	PublicData.heightVal_unit = 1;
						            height_textview.setText
						            (PublicData.arrHeight_Int[PublicData.heightVal_int]+"."+PublicData.heightVal_dec+" "+PublicData.arrHeightUnit[PublicData.heightVal_unit]);
						            current_height_item = PublicData.heightVal_int;
						            heightVal_s = PublicData.arrHeight_Int[current_height_item];
						            mHeight = heightVal_s + "." +PublicData.heightVal_dec;
						            height_textview_tmp.setText(mHeight);
						            mTmpUnit = 1;
						            // Choosing cm also moves a pound weight to kilograms. The text
						            // is cut, not rounded, to one digit after the point, so 150
						            // lbs gives 68.03886 and then "68.0". The formatted fallback
						            // runs only if substring throws.
						            if (PublicData.weightVal_unit == 0) {
						            	PublicData.weightVal_unit = 1;
						            	Float n = Float.valueOf(weight_textview_tmp.getText().toString());
						        		double ret = n * 0.4535924;
						        		String s = Double.toString(ret);
						        		int pos = s.indexOf(".");
						        		int intX = (int) ret;
						        		String sx = intX+"";
						        		String ret_str;
						        		try {
						        			ret_str = s.substring(0, pos+2);
						        		} catch (Exception e) {
						        			ret_str = String.format(Locale.US, "%.2f", ret);
						        		}
						        		weight_textview.setText(ret_str+" "+PublicData.arrWeightUnit[PublicData.weightVal_unit]);
						        		weight_textview_tmp.setText(ret_str);
						            }
						            PublicData.weightVal_unit = 1;
					            }
					            
					            Log.d(TAG, "<<===onclick save /mTmpUnit:"+mTmpUnit+"");
								wheelWindowHeight.dismiss();
							} else {
								wheelWindowHeight.dismiss();
							}
						}});
		}
        wheelWindowHeight.showAtLocation((View) getActivity().findViewById(R.id.main),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	int mCurrentItem = 0;
	/**
	 * mCurrentItem starts at the saved gender, so pressing Save without scrolling keeps it. The
	 * popup is built once and reused: the scroll listener tracks the wheel, Save copies the
	 * position into sex and the label, and Cancel moves the wheel back to sex.
	 */
	public void gender_clicked(View view) {
		mCurrentItem = Integer.parseInt(sex);
		edittext_hide_input();
		if(null == genderwheel){
			genderwheel = new SelectWheelPopupWindow2(getActivity(),
                    PublicData.arrgender, 8, Integer
                    .parseInt(sex), new OnWheelScrollListener() {
                        @Override
                        public void onScrollingStarted(WheelView wheel) {
                        }

                        @Override
                        public void onScrollingFinished(WheelView wheel) {
                            mCurrentItem = wheel.getCurrentItem();
                        }
                    }, null, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                                case R.id.WheelCancel: {
                                		genderwheel.setWheelCurrentItem(Integer.parseInt(sex));
                                        genderwheel
                                                .dismiss();
                                    break;
                                }
                                case R.id.WheelSave: {
                                		sex = Integer
                                                .toString(mCurrentItem);
                                    	tv_gender
                                                .setText(PublicData.arrgender[Integer
                                                        .parseInt(sex)]);
                                    	genderwheel
                                                .dismiss();
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                    });
		}
		genderwheel.showAtLocation((View) getActivity().findViewById(R.id.main),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	/**
	 * Same pattern as height_clicked, with the hidden weight split on its point. In pounds,
	 * "154.3" gives index 154 - 70 = 84 and decimal 3; in kilograms, "66.5" gives 66 - 30 = 36 and
	 * decimal 5. A parse failure resets only the decimal.
	 */
	public void weight_clicked(View view) {
		edittext_hide_input();
        cur_weight_unit = PublicData.weightVal_unit;
        Log.d(TAG, "<<===mTmpUnit:"+mTmpUnit);
		if (null != wheelWindowWeight){
			wheelWindowWeight.dismiss();
			wheelWindowWeight=null;
	    }
		String cur_height_val = height_textview_tmp.getText().toString();
        String tmpw = weight_textview_tmp.getText().toString();
		int weight_intem = 0;
		int weight_dec = 0;
		try {
			String[] wt = tmpw.split("\\.");
			if (wt != null) {
				if (wt.length == 1) {
					if (cur_weight_unit == 0) {
						weight_intem = Integer.parseInt(wt[0])-70;
					} else {
						weight_intem = Integer.parseInt(wt[0])-30;
					}
					weight_dec = 0;
				} else if (wt.length == 2) {
					if (cur_weight_unit == 0) {
						weight_intem = Integer.parseInt(wt[0])-70;
					} else {
						weight_intem = Integer.parseInt(wt[0])-30;
					}
					weight_dec = Integer.parseInt(wt[1].substring(0,1));
				} else {
					weight_intem = 0;
					weight_dec = 0;
				}
			} else {
				weight_intem = 0;
				weight_dec = 0;
			}
		} catch (Exception e) {
			weight_dec = 0;
		}
		
		if (null == wheelWindowWeight) {
			wheelWindowWeight = 
					new NewWeightPop(getActivity(),PublicData.arrWeight_Int,
					weight_intem, null, weight_dec, null, mTmpUnit, 8,
					new OnClickListener(){

						@Override
						public void onClick(View v) {
							// Save writes the display and hidden weight, then converts the height
							// so both values use the same system; the popup is dismissed in every
							// case.
							if (v.getId() == R.id.WeightWheelSave) {
					            if (PublicData.weightVal_unit == 0) {
					            	PublicData.weightVal_unit = 0;
						            weight_textview.setText
						            (PublicData.arrWeightlbs_Int[PublicData.weightVal_int]+"."+PublicData.weightVal_dec+" "+PublicData.arrWeightUnit[PublicData.weightVal_unit]);
						            current_weight_item = PublicData.weightVal_int;
						            weightVal_s = PublicData.arrWeightlbs_Int[current_weight_item];
						            mWeight = PublicData.arrWeightlbs_Int[PublicData.weightVal_int] + "." + PublicData.weightVal_dec;
						            weight_textview_tmp.setText(mWeight);
						            mTmpUnit = 0;
						        	// Choosing pounds turns a cm height into whole inches and
						        	// keeps the feet between 3 and 7. For example, 175 cm gives
						        	// (int)(175 * 0.3937008) = 68, shown as 5'8". A height of 80
						        	// cm gives 31 inches, so the feet are raised to 3 and 3 * 12 +
						        	// 7 = 43 is stored.
						        	if (PublicData.heightVal_unit == 1) {
						        		PublicData.heightVal_unit = 0;
							            Float n = Float.valueOf(height_textview_tmp.getText().toString());
							            int nd = n.intValue();
							    	    int inc = (int) (nd * 0.3937008);
							    	    int curft = (int) (inc/12);
							    	    int curin = inc%12;
							    	    if(curft > 7 ) {
							    	    	curft = 7;
							    	    } else if(curft < 3) {
							    	    	curft = 3;
							    	    }
							    	    int cm_val = curft*12+curin;
							            height_textview.setText(curft+"\'"+curin+"\""+" "+PublicData.arrHeightUnit[PublicData.heightVal_unit]);
							            height_textview_tmp.setText(cm_val+"");
						        	}
						        	PublicData.heightVal_unit = 0;
					            } else {
					            	PublicData.weightVal_unit = 1;
						            weight_textview.setText
						            (PublicData.arrWeight_Int[PublicData.weightVal_int]+"."+PublicData.weightVal_dec+" "+PublicData.arrWeightUnit[PublicData.weightVal_unit]);
						            current_weight_item = PublicData.weightVal_int;
						            weightVal_s = PublicData.arrWeight_Int[current_weight_item];
						            mWeight = PublicData.arrWeight_Int[PublicData.weightVal_int] + "." + PublicData.weightVal_dec;
						            weight_textview_tmp.setText(mWeight);
						            mTmpUnit = 1;
						        	// Choosing kilograms turns total inches into whole
						        	// centimetres: 68 * 2.54 = 172.72, which is truncated to 172.
						        	if (PublicData.heightVal_unit == 0) {
						        		PublicData.heightVal_unit = 1;
							            Float n = Float.valueOf(height_textview_tmp.getText().toString());
							            int nd = n.intValue();
							    	    int inc = (int) (nd * 2.54);
							            height_textview.setText(inc+" "+PublicData.arrHeightUnit[PublicData.heightVal_unit]);
							            height_textview_tmp.setText(inc+"");
						        	}
						        	PublicData.heightVal_unit = 1;
					            }
					            
					            Log.d(TAG, "<<===onclick save /mTmpUnit:"+mTmpUnit+"");
					            wheelWindowWeight.dismiss();
							} 
							wheelWindowWeight.dismiss();
						}});
		}
        wheelWindowWeight.showAtLocation((View) getActivity().findViewById(R.id.main),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	/**
	 * Handles three results: Bluetooth enabling canceled shows a toast; SynBaseInfoActivity
	 * returning RESULT_DATA_LOADED starts the upload, or reports no network; and result code 1112
	 * posts the -5 toast.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.i(TAG, "requestCode="+requestCode+" resultCode="+resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_CANCELED) {
			Toast.makeText(getActivity(), R.string.open_bluetooth_device, Toast.LENGTH_SHORT)
			.show();
			return;
		}
		// The device step has finished, so the same upload as the direct path in btn_save_clicked
		// starts now.
		if (requestCode == REQUEST_DATA_LOADED && resultCode == RESULT_DATA_LOADED) {
		       if (httpUtil.isNetworkConnected()) {
					String ALERT_DIALOG = getActivity().getString(R.string.app_name);
					String CONNECTION_HINT = getActivity().getString(R.string.loading);
					mProgressDialog = DialogUtil.comProDialog(getActivity(), ALERT_DIALOG, CONNECTION_HINT);
					mProgressDialog.show();
					mThread = new Thread(mRunnable);
					mThread.start();
		       } else {
		    	   mHandler.obtainMessage(4, "Not NetworkConnected!").sendToTarget();
		       }
		} else if (resultCode == 1112) {
			mHandler.obtainMessage(-5, "finish close").sendToTarget();
		}
	}

	/**
	 * Compares the in-memory height unit with the saved heightunit preference; a null or empty
	 * preference counts as changed. Only the height unit is compared.
	 */
	private boolean isUnitChanged() {
		String ucu = (String)ConfigHelper.getSharePref(getActivity(), "setting", "heightunit", 1);
		if (ucu == null || ucu.equals("") || 
				PublicData.heightVal_unit != Integer.parseInt(ucu)) {
			return true;
		}
		return false;
	}
	private static final int REQUEST_DATA_LOADED = 222;
	private static final int RESULT_DATA_LOADED = 333;

	/**
	 * After check() passes, saving takes one of two paths: a direct upload, or a detour through
	 * SynBaseInfoActivity when the device must be updated first. In the second case the upload
	 * starts from onActivityResult.
	 */
	public void btn_save_clicked(View view) {
		Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>");
		if (check()) {
	        String bindId = (String)ConfigHelper.getSharePref(getActivity(), "setting", "CURRENT_BIND_ID_ITEM", 1);
			
			// Read only to be logged.
			int ver_minor = (Integer) ConfigHelper.getSharePref(getActivity(), "setting",
					"CURRENT_VER_MINOR_ITEM", 2);
			Log.d(TAG, "<<===ver_minor:"+ver_minor);
	        // With no bound device, or with the height unit unchanged, the device step is skipped
	        // and the profile is uploaded straight away.
	        if (bindId==null || "".equals(bindId) || !isUnitChanged()) {
	        	Log.d(TAG, "<<===直接上传");
				if (httpUtil.isNetworkConnected()) {
					String ALERT_DIALOG = getActivity().getString(R.string.app_name);
					String CONNECTION_HINT = getActivity().getString(R.string.loading);
					mProgressDialog = DialogUtil.comProDialog(getActivity(), ALERT_DIALOG, CONNECTION_HINT);
					mProgressDialog.show();
					mThread = new Thread(mRunnable);
					mThread.start();
				} else {
					mHandler.obtainMessage(4, "Not NetworkConnected!").sendToTarget();
				}
	        } else {
				final BluetoothManager bluetoothManager =
						(BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
				BluetoothAdapter adapter = bluetoothManager.getAdapter();
				// getAdapter returns null on hardware without Bluetooth, which ends the save with
				// a toast.
				if (adapter == null) {
					Toast.makeText(getActivity(), R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT)
					.show();
					return;
				}
				boolean bluetoothEnabled = adapter.isEnabled();
				if (!bluetoothEnabled){
			           // The enable request is started on the host activity with
			           // REQUEST_ENABLE_BT, and this save goes no further.
			           Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			           getActivity().startActivityForResult(intent, REQUEST_ENABLE_BT);
				}else {
					String strheight = height_textview_tmp.getText().toString();
					String strweight = weight_textview_tmp.getText().toString();
					// Feet mode converts total inches to whole cm and back to a float string, so
					// 70 gives (int)(70 * 2.54) = 177 and then "177.0".
					if (PublicData.heightVal_unit == 0) { //ft
						strheight =  Float.toString((int)(((int)Float.parseFloat(strheight))*2.54));
					}
					// Converts pounds to kilograms without rounding, so 150 gives 68.03886.
					if (PublicData.weightVal_unit == 0) {
						double n = Double.parseDouble(strweight);
				       	double ret = n * 0.4535924;
				       	strweight = Double.toString(ret);
				    } else {
				    	strweight = weight_textview_tmp.getText().toString();
				    }

					mDeviceAddress = (String)ConfigHelper.getSharePref(getActivity(), "setting", "MAC_KEY", 1);
					Intent synBaseInfoIntent = new Intent(getActivity(),SynBaseInfoActivity.class);
		        	synBaseInfoIntent.putExtra("mac", mDeviceAddress);
		        	synBaseInfoIntent.putExtra("sex", sex);
		        	synBaseInfoIntent.putExtra("height", strheight);
		        	synBaseInfoIntent.putExtra("weight", strweight);
		        	// The birth date is passed as real values looked up from the tables, so year
		        	// index 90 gives "1990".
		        	synBaseInfoIntent.putExtra("year", arrYear[current_year_item]);
		        	synBaseInfoIntent.putExtra("month", arrMonth[current_month_item]);
		        	synBaseInfoIntent.putExtra("day", arrDay[current_day_item]);
		        	synBaseInfoIntent.putExtra("unit", PublicData.heightVal_unit);
				    // Started from the fragment, so the result returns to this fragment's
				    // onActivityResult with REQUEST_DATA_LOADED.
				    startActivityForResult(synBaseInfoIntent, REQUEST_DATA_LOADED);
				    return;
				}
	        }
		}
	}

	/**
	 * Swaps the profile panel for the password panel in place; nothing in this method switches
	 * back.
	 */
	public void btn_changepwd_clicked(View view) {
		title.setText(R.string.newpassword);
	    main.setVisibility(View.GONE);
	    layout_modify_password.setVisibility(View.VISIBLE);
	    btn_save.setVisibility(View.GONE);
	    tv_save.setVisibility(View.GONE);
	    btn_modify_pwd.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Runs mRunnable2 on a new worker thread once checkpwd passes, with the same progress dialog
	 * and no-network handling as the profile upload.
	 */
	public void btn_modifypwd_clicked(View view) {
		if (checkpwd()) {
			if (httpUtil.isNetworkConnected()) {
				String ALERT_DIALOG = getActivity().getString(R.string.app_name);
				String CONNECTION_HINT = getActivity().getString(R.string.loading);
				mProgressDialog = DialogUtil.comProDialog(getActivity(), ALERT_DIALOG, CONNECTION_HINT);
				mProgressDialog.show();
				mThread = new Thread(mRunnable2);
				mThread.start();
			} else {
				mHandler.obtainMessage(4, "Not NetworkConnected!").sendToTarget();
			}
		}
	}

   /**
    * Binds BluetoothLeService and registers mGattUpdateReceiver. Once bound, mServiceConnection
    * connects to mDeviceAddress, so the address must be set before this call.
    */
   private void bindLeService(){
        Intent gattServiceIntent = new Intent(getActivity(), BluetoothLeService.class);
        getActivity().bindService(gattServiceIntent, mServiceConnection,getActivity().BIND_AUTO_CREATE);
        getActivity().registerReceiver(mGattUpdateReceiver, BluetoothLeService.makeGattUpdateIntentFilter());
    }

	/**
	 * Delay in milliseconds before sendOrder's PROGRESSBAR_HIDE fires.
	 */
	private static final long SCAN_PERIOD = 30000;
	private String mDeviceAddress;
	private BluetoothGattService mGattPedometerService;
	private BluetoothGattCharacteristic mGattPedometerCharacteristic_1;
	private BluetoothGattCharacteristic mGattPedometerCharacteristic_2;
	private ProgressDialog mProgressDialog;
	private Thread mThread = null;
	/**
	 * Runs on a worker thread started by btn_save_clicked or onActivityResult. Builds a form
	 * parameter named userInfo whose value is JSON text put together by string concatenation,
	 * posts it, parses the reply with HttpResDataService, and posts the mapped result to mHandler.
	 */
	Runnable mRunnable = new Runnable(){

		@Override
		public void run() {
            Log.d(TAG, "---mRunnable---");
			String url = "http://pedometer-api.example/sport/api/set_user_info";
			Log.d(TAG, "请求地址：" + url);
			String account = (String)ConfigHelper.getCommonSharePref(getActivity(), "setting", "CURRENT_USERID_ITEM", 1);
			String email = (String)ConfigHelper.getSharePref(getActivity(), "setting", "CURRENT_EMAIL_ITEM1", 1);
			String str_h = height_textview_tmp.getText().toString();
			String str_w = weight_textview_tmp.getText().toString();
			Log.d("new-test","cur_h_w "+str_h+" ,"+str_w);
			Log.d(TAG, "<<==height>>:" + str_h);
			Log.d(TAG, "<<==mail>>:" + email);
			// The heightUnit sent to the server is "1" in feet mode and "0" in cm mode, the
			// opposite of mHeightUnit kept for preferences; weightUnit follows the same inverted
			// mapping against mWeightUnit.
			String heightunit = "1";
			String weightunit = "1";
			if (PublicData.heightVal_unit == 0) {
				mHeightUnit = "0";
				heightunit = "1";
			} else {
				mHeightUnit = "1";
				heightunit = "0";
			}
			if (PublicData.weightVal_unit == 0) {
				mWeightUnit = "0";
			} else {
				mWeightUnit = "1";
				weightunit = "0";
			}

			// birthDay is the year text followed by the month-day text, for example "1990-" +
			// "3-15" = "1990-3-15".
			String ye = textview_year.getText().toString();
			String mo = textview_month_day.getText().toString();

			String params = "userInfo={\"userId\":\""+account+"\""+",\"userName\":\""+edittext_name.getText().toString()+"\""+
			",\"gender\":\""+sex+"\""+
			",\"email\":\""+email+"\""+
			",\"height\":\""+str_h+"\""+
			",\"heightUnit\":\""+heightunit+"\""+
			",\"weight\":\""+str_w+"\""+
			",\"weightUnit\":\""+weightunit+"\""+
			",\"birthDay\":\""+ye+mo+"\""+
			",\"nickName\":\""+edittext_name.getText().toString()+"\""+
			",\"telephone\":\"\""+
			",\"city\":\"\""+
			",\"imgUrl\":\"\""+
			",\"QQ\":\"\""+
			",\"weibo\":\"\""+
			"}";
			Log.d(TAG, "update params: "+params);
			// httpReq returns a status type and leaves the body in httpUtil.httpResponseResult,
			// which is read right after and shared with mRunnable2.
			int type = httpUtil.httpReq("post", url, params);
			String body = httpUtil.httpResponseResult;
			// The fragment may have been detached while the request ran; without an activity there
			// is no context to parse with, so the result is dropped.
			if (getActivity() == null) return;
			HttpResDataService httpResDataService = new HttpResDataService(getActivity().getApplicationContext());
			int res = httpResDataService.commonParse(type, body, "3");
			Log.i(TAG,"------------->>>:"+res);
			Intent intent;
			// Each parse result is posted to mHandler with the same what value.
			switch (res) {
			case 0: // success，operation success!
				mHandler.obtainMessage(0, "operation success!").sendToTarget();
				intent = new Intent();
				break;
			case 1: // 服务器返回信息错误
				// Known server codes get localized texts, and any other code is shown as
				// "[code]ERROR!".
				String code = httpResDataService.getResultCode();
				String msg = "";
                if ("9999".equals(code)) {
                	msg = getString(R.string.server_not_respond);
                } else if ("4001".equals(code)) {
                	msg = getString(R.string.login_username_exist);
                } else if ("7794".equals(code)) {
                	msg = getString(R.string.nickname_exist);
                }
                if ("".equals(msg)) {
                	msg = "["+code+"]ERROR!";
                }
				Log.e(TAG, "msg=>>"+msg);
				mHandler.obtainMessage(1, msg).sendToTarget();
				break;
			case 2: // 返回数据错误
				mHandler.obtainMessage(2, "ERROR RESPOND INFO!").sendToTarget();
				break;
			case 3:
				mHandler.obtainMessage(3, "JSONException!").sendToTarget();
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
			case -4:
				mHandler.obtainMessage(-4, "IOException!").sendToTarget();
				break;
			}
		}
	};
	
	/**
	 * Changes the password: posts accountId, oldPassword and newPassword as a form body, parses
	 * the reply with an empty third argument instead of "3", and reports through the same mHandler
	 * codes. Success therefore also runs the profile-saving case 0.
	 */
	Runnable mRunnable2 = new Runnable(){

        @Override
        public void run() {
            Log.d(TAG, "---mRunnable2---");
            String url = "http://pedometer-api.example/sport/api/modify_password";
            Log.d(TAG, "请求地址：" + url);
            String account = (String)ConfigHelper.getSharePref(getActivity(), "setting", "CURRENT_REGID_ITEM", 1);

            String params = "accountId="+account+"&oldPassword="+
            oldpassword.getText().toString()+"&newPassword="+newpassword.getText().toString();
            int type = httpUtil.httpReq("post", url, params);
            String body = httpUtil.httpResponseResult;
            if (getActivity() == null) return;
            HttpResDataService httpResDataService = new HttpResDataService(getActivity().getApplicationContext());
            int res = httpResDataService.commonParse(type, body, "");
            Log.i(TAG,"------------->>>:"+res);
            Intent intent;
            switch (res) {
            case 0: // success，operation success!
                mHandler.obtainMessage(0, "operation success!").sendToTarget();
                intent = new Intent();
                break;
            case 1: // 服务器返回信息错误
                String code = httpResDataService.getResultCode();
                String msg = "";
                // The server code 1111 maps to the incorrect-old-password text.
                if ("1111".equals(code)) {
                	msg = getString(R.string.oldincorrect);
                }
                if ("".equals(msg)) {
                	msg = "["+code+"]ERROR!";
                }
                Log.e(TAG, "msg=>>"+msg);
                mHandler.obtainMessage(1, msg).sendToTarget();
                break;
            case 2: // 返回数据错误
                mHandler.obtainMessage(2, "ERROR RESPOND INFO!").sendToTarget();
                break;
            case 3:
                mHandler.obtainMessage(3, "JSONException!").sendToTarget();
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
            case -4:
                mHandler.obtainMessage(-4, "IOException!").sendToTarget();
                break;
            }
        }
    };
	
    /**
     * Set from GATT broadcasts by mGattUpdateReceiver.
     */
    private boolean mConnected = false;
    /**
     * Stores the bound service and immediately asks it to connect to mDeviceAddress; the reference
     * is cleared when the service disconnects.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            mBluetoothLeService.connect(mDeviceAddress);
            Log.i(TAG, "onServiceConnected()-->mBluetoothLeService="+String.valueOf(mBluetoothLeService));
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mBluetoothLeService = null;
        }
    }; 
    
    /**
     * If the service is already bound, reloads the MAC and connects again. The connect call sits
     * inside the log statement, so removing the log would also remove the connect. In every case
     * it schedules PROGRESSBAR_HIDE after SCAN_PERIOD.
     */
    private void sendOrder() {
        if (mBluetoothLeService != null) {
        	mDeviceAddress = (String)ConfigHelper.getSharePref(getActivity(), "setting", "MAC_KEY", 1);
        	Log.d(TAG, "mBluetoothLeService.connect(mDeviceAddress)--》clicked--》"+mBluetoothLeService.connect(mDeviceAddress));
        }
        Logger.i(TAG, "bindLeService()-sendOrder");
        mHandler.sendEmptyMessageDelayed(PROGRESSBAR_HIDE, SCAN_PERIOD);
    }
    
    /**
     * Marks that the device answered, then checks 6-byte frames with fixed bytes at positions 0,
     * 1, 2 and 5. If byte 3 equals the profile frame's third byte (0x0c), a zero byte 4 saves the
     * index values and a nonzero one hides the dialog at once. If byte 3 equals the time frame's
     * third byte (0x15), it only hides the dialog.
     */
    private void parseBytesArray(byte[] bs) {
    	Log.d(TAG, "<<==>>进入解析数据");
    	isConnected = true;
		if (bs.length == 6 && bs[0] == 0x6e && bs[1] == 0x01 && bs[2] == 0x01 &&
				bs[3] == 0x0c && bs[5] == (byte) 0x8f) {
			if (bs[4] == (byte)0) {
				ConfigHelper.setSharePref(getActivity(), "setting", "CURRENT_NAME_ITEM", current_name);
				ConfigHelper.setSharePref(getActivity(), "setting", "SEX_ITEM", Integer.parseInt(sex));
				ConfigHelper.setSharePref(getActivity(), "setting", "YEAR_ITEM", current_year_item);
				ConfigHelper.setSharePref(getActivity(), "setting", "MONTH_ITEM", current_month_item);
				ConfigHelper.setSharePref(getActivity(), "setting", "DAY_ITEM", current_day_item);
				ConfigHelper.setSharePref(getActivity(), "setting", "HEIGHT_ITEM", current_height_item);
				ConfigHelper.setSharePref(getActivity(), "setting", "WEIGHT_ITEM", current_weight_item);
			} else {
	            mHandler.sendEmptyMessage(PROGRESSBAR_HIDE);
			}
		} else if (bs.length == 6 && bs[0] == 0x6e && bs[1] == 0x01 && bs[2] == 0x01 &&
				bs[3] == 0x15 && bs[5] == (byte) 0x8f) {
	        mHandler.sendEmptyMessage(PROGRESSBAR_HIDE);
		}
    }
    
    /**
     * Builds a 12-byte profile frame from preferences by changing a fixed default array in place.
     * If anything throws, the array is returned as written so far.
     */
    private byte[] getSynPerSonData() {
    	byte[] defaultData = {0x6e,(byte) 0x01,(byte) 0x0c,(byte) 0x00,(byte) 0x07,(byte) 0xba,(byte) 0x08,(byte) 0x02,(byte) 0xaa,(byte) 0x58,(byte) 0x1b,(byte) 0x8f};
		byte[] wbytearr = defaultData;
    	try {
			boolean isGender = (Boolean) ConfigHelper.getSharePref(getActivity(), "setting", "SEX_ITEM", 4);
			int height = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "HEIGHT_ITEM", 2);
			int weight = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "WEIGHT_ITEM", 2);
			int year = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "YEAR_ITEM", 2);
			int month = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "MONTH_ITEM", 2);
			int day = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "DAY_ITEM", 2);
    	
    		if (isGender) {
    			wbytearr[3] = (byte)0;
    		} else {
    			wbytearr[3] = (byte)1;
    		}
    		
    		// Out-of-range values are replaced: height outside 50..280 becomes 170, weight outside
    		// 2000..40000 becomes 7500, a year before 1900 becomes 2014, and an invalid month or
    		// day becomes 1.
    		if (height < 50 || height > 280) {
    			height = 170;
    		}
    		if (weight < 2000 || weight > 40000) {
    			weight = 7500;
    		}
            if (year < 1900) {
            	year = 2014;
        	} 
            if (month < 1 || month > 12) {
            	month = 1;
        	}
            if (day < 1 || day > 31) {
            	day = 1;
        	}
    		
    		// Multi-byte values take indices 3 and then 2 of NumberUtils.intToByteArray, in the
    		// same way as the year and the weight * 100.
    		wbytearr[4] = NumberUtils.intToByteArray(year)[3];
    		wbytearr[5] = NumberUtils.intToByteArray(year)[2];
    		wbytearr[6] = (byte)month;
        	wbytearr[7] = (byte)day;
    		wbytearr[8] = (byte)height;
    		weight = weight * 100;
    		wbytearr[9] = NumberUtils.intToByteArray(weight)[3];
    		wbytearr[10] = NumberUtils.intToByteArray(weight)[2];
    		Log.d(TAG, NumberUtils.binaryToHexString(wbytearr));
		} catch (Exception e) {
		}		
    	return wbytearr;
    }

    
    /**
     * Fetches the pedometer service from mBluetoothLeService, which must already be bound, then
     * sends a 12-byte profile frame if both characteristic fields are set. Indices are turned back
     * into real values: height index 80 gives 170, and year index 90 gives 1990.
     */
    private void getGattServiceAndSendData() {
    	mGattPedometerService = mBluetoothLeService.getPedometerGattService();
		Logger.i(TAG, "Characteristic_1="+mGattPedometerCharacteristic_1+" Characteristic_2="+mGattPedometerCharacteristic_2);
		if (mGattPedometerCharacteristic_1 != null && mGattPedometerCharacteristic_2 != null) {
			byte[] bs = new byte[12];
			bs[0] = 0x6e;
			bs[1] = 0x01;
			bs[2] = 0x0c;
			// The gender byte is 0 for sex "0" and 1 for anything else.
			if (Integer.parseInt(sex) == 0) {
				bs[3] = (byte) 0x00;
			} else {
				bs[3] = (byte)0x01;
			}
			bs[4] = NumberUtils.intToByteArray(current_year_item + 1900)[3];
			bs[5] = NumberUtils.intToByteArray(current_year_item + 1900)[2];
			bs[6] = NumberUtils.intToByteArray(current_month_item + 1)[3];
			bs[7] = NumberUtils.intToByteArray(current_day_item + 1)[3];
			bs[8] = NumberUtils.intToByteArray(current_height_item + 90)[3];
			// Weight index 36 gives 66 kg, which is sent as 6600 over two bytes.
			bs[9] = NumberUtils.intToByteArray((current_weight_item + 30) * 100)[3];
			bs[10] = NumberUtils.intToByteArray((current_weight_item + 30) * 100)[2];
			bs[11] = (byte) 0x8F;

			Logger.i(TAG, "设置的bytes="+NumberUtils.bytes2HexString(bs));
			mBluetoothLeService.sendDataToPedometer(bs);
		}
	}
    
    /**
     * Must stay distinct from the -5 to 4 result codes that mHandler also switches on.
     */
    private static final int PROGRESSBAR_HIDE = 5551;
    private static final int REQUEST_ENABLE_BT = 111;
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    
    private BluetoothLeService mBluetoothLeService;
    /**
     * Reset in btn_ok_clicked, set by parseBytesArray, and read by the PROGRESSBAR_HIDE case.
     */
    private boolean isConnected = false;
    
    // Handles various events fired by the Service.
    // ACTION_GATT_CONNECTED: connected to a GATT server.
    // ACTION_GATT_DISCONNECTED: disconnected from a GATT server.
    // ACTION_GATT_SERVICES_DISCOVERED: discovered GATT services.
    // ACTION_DATA_AVAILABLE: received data from the device.
    // This can be a result of read or notification operations.
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Actions are matched by their full string names. Only data frames are parsed;
            // connection events just update mConnected.
            final String action = intent.getAction();
            Logger.i(TAG, "BroadcastReceiver.action="+action);
            if ("cn.l28t_augustfit.selnorex.pedometer.service.ACTION_GATT_CONNECTED".equals(action)) {
                mConnected = true;
            } else if ("cn.l28t_augustfit.selnorex.pedometer.service.ACTION_GATT_DISCONNECTED".equals(action)) {
                mConnected = false;
            } else if ("cn.l28t_augustfit.selnorex.pedometer.service.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
            	Log.d(TAG, "<<==>>BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)");
            } else if ("cn.l28t_augustfit.selnorex.pedometer.service.ACTION_DATA_AVAILABLE".equals(action)) {
            	// 解释手环返回的数据
            	byte[] bytesArray = intent.getByteArrayExtra("cn.l28t_augustfit.selnorex.pedometer.service.EXTRA_DATA");
            	Logger.i(TAG, "获取到的数据："+NumberUtils.bytes2HexString(bytesArray));
            	// The raw bytes come from the EXTRA_DATA extra and go straight to parseBytesArray.
            	parseBytesArray(bytesArray);
            }
        }
    };
    
	private BroadcastReceiver mBatteryInfoReceiver = new BroadcastReceiver(){      
        @Override      
        public void onReceive(Context context, Intent intent) {      
            String action = intent.getAction();  
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
        		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        		// Integer arithmetic gives a whole percentage: level 180 of scale 200 gives 90%.
        		int batVal = (level*100)/scale;
        		Log.d(TAG, "===电量："+ batVal +"%");
                top_title_battery.setText(batVal+"%"); 
  
                // The clock is refreshed only here, so it changes only when a battery broadcast
                // arrives.
                String str = new SimpleDateFormat("HH:mm").format(new Date()); 
                top_title_time.setText(str);
            } 
        }  
	};
}
