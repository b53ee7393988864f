/*
 * Shows and saves a pedometer band's advanced settings in one fragment, switching sub-pages by
 * toggling ScrollView visibility and keeping choices in shared preferences. Time format, push
 * alerts, brightness, preset sleep and inactivity alerts are synced to the band over BLE, and
 * sleep and inactivity are also sent to a server. A sync sets orderType and flags, asks
 * BluetoothLeService to connect and posts a 15-second timeout tagged with Randomcode. On service
 * discovery mGattUpdateReceiver sends the command, and parseBytesArray turns replies into mhander
 * messages. The handler closes the link, saves accepted values and shows a result dialog; all
 * steps share fields, so one sync runs at a time.
 */
package cn.selnorex.pedometer.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattService;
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
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import apps.utils.CommonUtil;
import apps.utils.ConfigHelper;
import apps.utils.DialogUtil;
import apps.utils.Logger;
import apps.utils.NumberUtils;
import apps.utils.PublicData;

import apps.utils.HttpUtil;
import cn.selnorex.pedometer.service.BluetoothLeService;
import cn.selnorex.pedometer.service.HttpResDataService;
import cn.selnorex.pedometer.service.SynBlueToothDataService;
import cn.august.fit.activity.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

/**
 * Every sub-page lives inside one root view, and only one ScrollView is shown at a time. btn_left1
 * leaves for MainActivity. btn_left2 goes back to the advanced list, or to the time-format page
 * when leaving the date page.
 */
public class AdvancedActivity extends Fragment {
	private final String TAG = "AdvancedActivity";
	private RelativeLayout layout_country;
	private TextView tv_title;
	// 上方还回按钮
	private ImageButton btn_left1, btn_left2;
	private EditText reset_email;

	private View rootView;
	/**
	 * 高级设置 界面
	 */
	private ScrollView sv_advanced;
	/**
	 * 长度单位设置 界面
	 */

	private ScrollView sv_lengthunits;
	/**
	 * 体重单位设置 界面
	 */
	private ScrollView sv_weightunits;
	/**
	 * 时间格式设置 界面
	 */
	private ScrollView sv_timeformat;
	/**
	 * 日期格式设置 界面
	 */
	private ScrollView sv_dateformat;
	/**
	 * push消息 界面
	 */
	private ScrollView sv_scrollpushView;
	private RelativeLayout sv_notifications;

	private ToggleButton tog_callpush, tog_smspush;
	/**
	 * 时间格式界面
	 */
	private RelativeLayout layout_timeformat_12, layout_timeformat_24,
			layout_timeformat, layout_dateform;

	private RelativeLayout layout_timeformat_12_vertical,
			layout_timeformat_24_vertical, layout_timeformat_24_date,
			layout_timeformat_24_date_battery, layout_timeformat_12_date,
			layout_timeformat_12_date_battery;

	private ImageView iv_timeformat_12, iv_timeformat_24, iv_timeformat_24_date,
			iv_timeformat_24_date_battery, iv_timeformat_24_vertical,
			iv_timeformat_12_vertical, iv_timeformat_12_date,
			iv_timeformat_12_date_battery;
	/**
	 * 距离单位和 体重单位
	 */
	private ImageView iv_lengthunits1, iv_lengthunits2, iv_weightunits1,
			iv_weightunits2;
	/**
	 * 日期设置
	 */
	private ImageView iv_datetype_dd, iv_datetype_mm, iv_datetype_yy;
	private RelativeLayout layout_date_dd, layout_date_mm, layout_date_yy;
	/**
	 * 预设睡眠
	 */
	private RelativeLayout layout_sleepsetup, layout_sleep_awakeTime,
			layout_sleep_bedtime;
	private ScrollView sv_sleepSet;
	/**
	 * Holds the last type code passed to setTimeFormat. It is static, so every instance of the
	 * fragment shares it and it outlives the view. The command bytes come from is24H, isShowDate,
	 * isShowBattery and showdateType, not from this number.
	 */
	private static int ATimeType = 0;

	private ToggleButton togglebutton_time1, togglebutton_time2,
			togglebutton_time3, togglebutton_time4, togglebutton_time5,
			togglebutton_time6, togglebutton_time7;
	/**
	 * 屏幕亮屏
	 */
	private ImageView img_bri01, img_bri02, img_bri03;
	/**
	 * Brightness level 1 to 3 as drawn by setBrightnessStaus. synBrightness sets it before
	 * syncing, and the command sends it minus one, so level 3 goes out as 2. It is static, like
	 * the sleep times below.
	 */
	private static int brinessValue;
	/**
	 * timepicerDialog 类变量 时间变量
	 */
	private TimePickerDialog tmPicker;
	/**
	 * UI_状态变量
	 */
	private boolean is24H, isShowDate, isShowBattery;
	/**
	 * Bedtime and wake time as hour and minute. initPresetSleepStatus loads them and the time
	 * pickers change them. They reach preferences only in SYNSleepTime_SUCCESS, after both the
	 * band and the server accepted them.
	 */
	private static int sleep_bedTimeH, sleep_bedTimeM, sleep_awakeTimeH,
			sleep_awakeTimeM;
	private TextView top_title_time, top_title_battery, tv_awakeTime,
			tv_bedTime, tv_sleepsw;
	private CheckBox cbxSleepSW;

	/**
	 * 警戒线
	 */
	private RelativeLayout layout_inactivity_interval,
			layout_inactivity_start, layout_inactivity_end;
	private TextView tv_interval, tv_start, tv_end;
	private RelativeLayout layout_inactivity;
	private ScrollView sv_inactivity;
	private CheckBox cbx_inactivitysw;
	/**
	 * These flags are raised around programmatic setChecked calls in set_inactivitysw and
	 * setAutoSleepSw. The checked-change listeners then skip their sync-to-band prompt for changes
	 * the code itself makes.
	 */
	private boolean isSkip_inactivitysw = false;
	private boolean skipSleepSw = false;
	/**
	 * Set true by setAutoSleepToDevice and set false when a time picker edits a sleep time. For a
	 * sleep reply, parseBytesArray uses it to choose SynAutoSleepOK or SynAutoSleepFAIL over
	 * SynSleepTimeOK or SYnTimeTypeError.
	 */
	private boolean isSynAutoSleepSW = false;
	/**
	 * Date layout 0, 1 or 2, matching the dd, mm and yy rows. The time command sets bit 0x08 for 1
	 * and bit 0x10 for 2, and neither bit for 0.
	 */
	private int showdateType = 0;
	private Spinner inActInterSpn = null;
	private ArrayAdapter<String> inActInterAdapter;
	private List<String> inActInterList = null;
	private boolean isInactivitySwON = false;
	/**
	 * Minutes between alerts, always a multiple of 15 once the spinner has set it: position p
	 * gives (p + 1) * 15, so the range is 15 to 240. Start and end are minutes since midnight,
	 * e.g. 615 is 10:15.
	 */
	private int inactivity_interval = 0;
	private int inactivity_start = 0, inactivity_end = 0;
	/**
	 * Seven '0'/'1' characters, one for each of togglebutton_time1 to togglebutton_time7 in that
	 * order. The string is rebuilt from the toggles when the inactivity command is made, and
	 * stored on SynInactivityOK.
	 */
	private String inactivity_weeks = "0000000";
	private int setPageMode = 0; // 0 没有设置模式。1：警戒线设置，2：自动睡眠设置

	// textview
	private TextView tv_save;
	// Handler 消息
	final int SynTimeTypeOK = 0x1221;
	final int SYnTimeTypeError = 0x1222;
	final int SynTimeTIMEOUT = 0x1223;
    final int SynInactivityTIMEOUT=0x1235;
	final int SynInactivityERROR=0x1236;
	final int SynInactivityOK=0x1237;
	final int SynPushTypeOK = 0x1224;
	final int SynPushTypeERROR = 0x1225;
	final int SynPushTypeTIMEOUT = 0x1226;
	final int SynSleepTimeOK = 0x1227;
	final int SynBrightnessOK = 0x1228;
	final int SYNSleepTime_SUCCESS = 0x1229;
	final int SynAutoSleepTIMEOUT = 0x1231;
	final int SynAutoSleepOK = 0x1232;
	final int SynAutoSleepFAIL = 0x1233;
	final int SynAutoSleepToSERVEROK = 0x1234;

	private Boolean isSynTimeFormatSuccess = false;
	private int setupType = 0; // 1: dateformatsetup
	/**
	 * synData 推送用参数
	 */
	private Boolean isSynPushData = false;
	/**
	 * True while a sync is in flight; syn_pushtoDevice will not start while it is set. The result
	 * handlers and onResume clear it.
	 */
	private Boolean IsSyning = false;
	/**
	 * The command id that sendOrderToDevice sends once the band answers: 2 time format, 4 push, 8
	 * brightness, 9 preset sleep, 10 inactivity. Id 1, the clock sync, is only sent as a step
	 * before time format.
	 */
	private int orderType = 1;
	/**
	 * Reset to 0 on each service discovery. The first clock-sync reply sets it to 1, so that reply
	 * sends the pending command once.
	 */
	private int retValue = 0;
	private Handler mhander = null;
	private Random rand = null;
	/**
	 * Tags the current sync attempt with a value from rand. A timeout message counts only while
	 * its arg1 still equals this, so a late timeout from an earlier attempt is dropped.
	 */
	private int Randomcode = 0;
	/**
	 * Gates mGattUpdateReceiver: broadcasts are ignored until a sync sets this, and onPause clears
	 * it again.
	 */
	private boolean Needresponse = false;
	private boolean mIsBind = false;
	private ProgressDialog mProgressDialog = null;
	private AlertDialog.Builder builder = null;
	/**
	 * Set by each sync starter while the service is bound. Service discovery sends a command only
	 * while it is true.
	 */
	private boolean isNeedConnect = false;
	/**
	 * Set when a result has been handled and in onResume; cleared when a sync starts. The timeout
	 * cases, and some failure cases, do nothing while it is set, so a timeout arriving after a
	 * result is ignored.
	 */
	private boolean isAlreadyReturn = false;
	/**
	 * BLE相关变量 BluetoothLeService
	 */
	private String mDeviceAddress;
	private boolean mConnected = false;
	private BluetoothLeService mBluetoothLeService;
	/**
	 * 手环版本信息
	 */
	private boolean needSynUnit = false;
	private int firmWareSubVersion = 0x00;
	private int firmWareMainVersion = 0x00;
	/**
	 * Starts true; while it is true, sendOrderToDevice replaces any command with the version
	 * request. The version reply clears it and resends orderType. Most sync starters clear it up
	 * front, but syn_pushtoDevice does not.
	 */
	private boolean isNeedGetVersion = true;

	private int synPushType = 1;
	private boolean is_callpush = false, is_smspush = false, isSetPush = false;
	private int gpush_type = 1;
	private BluetoothGattService mGattPedometerService;
	/**
	 * HTTP GET/POST方式请求数据
	 */
	private HttpUtil mHttpUtil;
	private static final int REQUEST_ENABLE_BT = 1111;
	/**
	 * Delay in milliseconds, 15 seconds, before a sync's timeout message is delivered.
	 */
	private static final long MAXSYNTIME = 15000;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		Log.d(TAG, "----------->Create_View");
		// The view is inflated and wired only once. A later onCreateView returns the cached
		// rootView with all field state kept and does not run init again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.advanced_view, container,
					false);
			mHttpUtil = new HttpUtil(getActivity());
			findView();
			init();
			setupType = 0;
			// With a fixed seed, each new view draws the same sequence of Randomcode values; the
			// tags only need to differ between successive attempts.
			rand = new Random(0x19);
			// Built on the thread running onCreateView, the main thread, so result handling,
			// dialogs and view updates run there even when the server threads post the messages.
			mhander = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					// Messages that arrive after onPause unbound the service are dropped, pending
					// timeouts included.
					if (!mIsBind) {
						return;
					}
					Log.d(TAG, "msg.what:" + msg.what);

					switch (msg.what) {

					case SynTimeTIMEOUT: // 超时处理
						// Acts only for the current attempt's timeout when no result has been
						// handled yet. synBrightness and synSleepTime also post this code as their
						// timeout, so initTimeFormat runs for them too.
						if (msg.arg1 == Randomcode && !isAlreadyReturn) {
							isSynPushData = false;
							if (mBluetoothLeService != null) {
								mBluetoothLeService.close();
							}
							IsSyning = false;
							isSynTimeFormatSuccess = false;
							closeProgressDiag();
							builder = new AlertDialog.Builder(getActivity());
							builder.setTitle(R.string.tips);
							builder.setMessage(R.string.setting_failed);
							builder.setPositiveButton(
									getString(android.R.string.ok), null);
							builder.show();
							initTimeFormat();
						}
						break;

					// Many command failures post this, not only time format, and so does
					// SetSleepTimeRunnable when the server rejects the sleep times. It has no
					// Randomcode check and always reports failure.
					case SYnTimeTypeError: // 同步时间失败
						isSynPushData = false;
						if (mBluetoothLeService != null) {
							mBluetoothLeService.close();
						}
						isAlreadyReturn = true;
						IsSyning = false;
						isSynTimeFormatSuccess = false;
						closeProgressDiag();
						builder = new AlertDialog.Builder(getActivity());
						builder.setTitle(R.string.tips);
						builder.setMessage(R.string.setting_failed);
						builder.setPositiveButton(
								getString(android.R.string.ok), null);
						builder.show();
						// 恢复SynTimeFormat UI
						initTimeFormat();
						break;

					case SynTimeTypeOK:// 同步时间格式成功
						isSynPushData = false;
						// The stored time_format_key is built from the three flags: 12 or 24, then
						// _d if the date is shown, then _b if the battery is too. E.g. 24h with
						// date and no battery gives 24_d, and initTimeFormat parses the same
						// strings back.
						if (!isShowDate) {// 不显示日期
							if (is24H) {
								ConfigHelper.setSharePref(getActivity(),
										"setting", "time_format_key", "24");
							} else {
								ConfigHelper.setSharePref(getActivity(),
										"setting", "time_format_key", "12");
							}
						} else {
							if (is24H) {
								if (isShowBattery) {
									ConfigHelper.setSharePref(getActivity(),
											"setting", "time_format_key",
											"24_d_b"); // 带日期带电池
								} else {
									ConfigHelper.setSharePref(getActivity(),
											"setting", "time_format_key",
											"24_d");
								}

							} else {
								if (isShowBattery) {
									ConfigHelper.setSharePref(getActivity(),
											"setting", "time_format_key",
											"12_d_b"); // 带日期带电池
								} else {
									ConfigHelper.setSharePref(getActivity(),
											"setting", "time_format_key",
											"12_d");
								}
							}

							// The date layout is stored only when a date is shown.
							ConfigHelper.setSharePref(getActivity(), "setting",
									"DATE_TYPES_ITEM_KEY", showdateType);
						}
						if (mBluetoothLeService != null) {
							mBluetoothLeService.close();
						}
						isAlreadyReturn = true;
						IsSyning = false;
						isSynTimeFormatSuccess = true;
						closeProgressDiag();
						builder = new AlertDialog.Builder(getActivity());
						builder.setTitle(R.string.tips);
						builder.setMessage(R.string.success);
						builder.setPositiveButton(
								getString(android.R.string.ok), null);
						builder.show();
						break;
					case SynPushTypeOK: // 推送设置成功
						isSynPushData = false;
						// gpush_type records which toggle started the sync, 1 for call and 2 for
						// SMS; only that toggle's current state is saved.
						if (gpush_type == 1) {
							is_callpush = tog_callpush.isChecked();
							ConfigHelper.setSharePref(getActivity(), "setting",
									"is_call_push", is_callpush);
						} else {
							is_smspush = tog_smspush.isChecked();
							ConfigHelper.setSharePref(getActivity(), "setting",
									"is_sms_push", is_smspush);
						}

						if (mBluetoothLeService != null) {
							mBluetoothLeService.close();
						}
						isAlreadyReturn = true;
						IsSyning = false;
						isSynTimeFormatSuccess = true;
						closeProgressDiag();
						builder = new AlertDialog.Builder(getActivity());
						builder.setTitle(R.string.tips);
						builder.setMessage(R.string.success);
						builder.setPositiveButton(
								getString(android.R.string.ok), null);
						builder.show();
						break;
					case SynPushTypeERROR:// 推送设置失败
						isSynPushData = false;
						// The click had already flipped the toggle before the sync started, so
						// failure flips it back to match the band.
						if (gpush_type == 1) {
							tog_callpush.setChecked(!tog_callpush.isChecked());
						} else {
							tog_smspush.setChecked(!tog_smspush.isChecked());
						}

						if (mBluetoothLeService != null) {
							mBluetoothLeService.close();
						}
						isAlreadyReturn = true;
						IsSyning = false;
						isSynTimeFormatSuccess = false;
						closeProgressDiag();
						builder = new AlertDialog.Builder(getActivity());
						builder.setTitle(R.string.tips);
						builder.setMessage(R.string.setting_failed);
						builder.setPositiveButton(
								getString(android.R.string.ok), null);
						builder.show();
						break;
					case SynPushTypeTIMEOUT:
						if (msg.arg1 == Randomcode && !isAlreadyReturn) {
							isSynPushData = false;
							// Same rollback as the error case, but only for the current attempt's
							// timeout.
							if (gpush_type == 1) {
								tog_callpush.setChecked(!tog_callpush
										.isChecked());
							} else {
								tog_smspush
										.setChecked(!tog_smspush.isChecked());
							}

							if (mBluetoothLeService != null) {
								mBluetoothLeService.close();
							}
							IsSyning = false;
							isSynTimeFormatSuccess = false;
							closeProgressDiag();

							builder = new AlertDialog.Builder(getActivity());
							builder.setTitle(R.string.tips);
							builder.setMessage(R.string.setting_failed);
							builder.setPositiveButton(
									getString(android.R.string.ok), null);
							builder.show();
						}
						break;
					case SynAutoSleepOK:

						// The band accepted the sleep command, so the switch state is stored now.
						// The times then go to the server on a worker thread, whose result comes
						// back as SYNSleepTime_SUCCESS or SYnTimeTypeError.
						ConfigHelper.setSharePref(getActivity(), "setting",
								"AUTOSLEEP_SW_ITEM_KEY",
								cbxSleepSW.isChecked());
						Thread SetSleepTimeThread = new Thread(
								SetSleepTimeRunnable);
						SetSleepTimeThread.start();
						break;

					case SynAutoSleepTIMEOUT:
					case SynAutoSleepFAIL: // 同步超时或失败
						// parseBytesArray puts Randomcode into the FAIL message's arg1, so the
						// same guard covers both cases. The checkbox goes back to the last stored
						// switch value through setAutoSleepSw, which suppresses the confirm
						// prompt.
						if (msg.arg1 == Randomcode && !isAlreadyReturn) {
							if (mBluetoothLeService != null) {
								mBluetoothLeService.close();
							}

							IsSyning = false;
							isAlreadyReturn = true;
							boolean syn_ASw = (Boolean)ConfigHelper.getSharePref(getActivity(),
									"setting", "AUTOSLEEP_SW_ITEM_KEY", 4);
							setAutoSleepSw(syn_ASw);
							closeProgressDiag();

							builder = new AlertDialog.Builder(getActivity());
							builder.setTitle(R.string.tips);
							builder.setMessage(R.string.setting_failed);
							builder.setPositiveButton(
									getString(android.R.string.ok), null);
							builder.show();
						}
						break;
					// Final step of the sleep sync, reached only after both the band and the
					// server accepted: the labels and preferences take the new times and switch
					// state.
					case SYNSleepTime_SUCCESS:
						isSynPushData = false;
						if (mBluetoothLeService != null) {
							mBluetoothLeService.close();
						}
						isAlreadyReturn = true;
						IsSyning = false;
						isSynTimeFormatSuccess = true;
						tv_awakeTime.setText(String.format("%02d",
								sleep_awakeTimeH)
								+ ":"
								+ String.format("%02d", sleep_awakeTimeM));
						tv_bedTime.setText(String.format("%02d", sleep_bedTimeH)
								+ ":" + String.format("%02d", sleep_bedTimeM));

						ConfigHelper.setSharePref(getActivity(), "setting",
								"SLEEP_AWAKETIMEH_KEY", sleep_awakeTimeH);
						ConfigHelper.setSharePref(getActivity(), "setting",
								"SLEEP_AWAKETIMEM_KEY", sleep_awakeTimeM);
						ConfigHelper.setSharePref(getActivity(), "setting",
								"SLEEP_BEDTIMEH_KEY", sleep_bedTimeH);
						ConfigHelper.setSharePref(getActivity(), "setting",
								"SLEEP_BEDTIMEM_KEY", sleep_bedTimeM);
						ConfigHelper.setSharePref(getActivity(), "setting",
								"AUTOSLEEP_SW_ITEM_KEY",
								cbxSleepSW.isChecked());

						closeProgressDiag();
						builder = new AlertDialog.Builder(getActivity());
						builder.setTitle(R.string.tips);
						builder.setMessage(R.string.success);
						builder.setPositiveButton(
								getString(android.R.string.ok), null);
						builder.show();

						break;

					// The images are redrawn and the level stored only here, so a failed
					// brightness sync leaves the stored level as it was.
					case SynBrightnessOK:
						isSynPushData = false;
						if (mBluetoothLeService != null) {
							mBluetoothLeService.close();
						}
						isAlreadyReturn = true;
						IsSyning = false;
						isSynTimeFormatSuccess = true;
						setBrightnessStaus(brinessValue);
						ConfigHelper.setSharePref(getActivity(), "setting",
								"BRIGHTNESS_ITEM_KEY", brinessValue);
						closeProgressDiag();
						builder = new AlertDialog.Builder(getActivity());
						builder.setTitle(R.string.tips);
						builder.setMessage(R.string.success);
						builder.setPositiveButton(
								getString(android.R.string.ok), null);
						builder.show();
						break;
					case SynInactivityERROR:
						// Posted with sendEmptyMessage, so arg1 is 0; unlike the timeout it only
						// checks isAlreadyReturn.
						if (!isAlreadyReturn) {
							if (mBluetoothLeService != null) {
								mBluetoothLeService.close();
							}

							IsSyning = false;
							isAlreadyReturn = true;
							closeProgressDiag();

							builder = new AlertDialog.Builder(getActivity());
							builder.setTitle(R.string.tips);
							builder.setMessage(R.string.setting_failed);
							builder.setPositiveButton(
									getString(android.R.string.ok), null);
							builder.show();
						}

						break;
					case SynInactivityTIMEOUT:
						if (msg.arg1 == Randomcode && !isAlreadyReturn) {
							if (mBluetoothLeService != null) {
								mBluetoothLeService.close();
							}

							IsSyning = false;
							isAlreadyReturn = true;
							closeProgressDiag();

							builder = new AlertDialog.Builder(getActivity());
							builder.setTitle(R.string.tips);
							builder.setMessage(R.string.setting_failed);
							builder.setPositiveButton(
									getString(android.R.string.ok), null);
							builder.show();
						}

						break;
					case SynInactivityOK:
						// Reached from SetInactivityTimeRunnable after the band and the server
						// both accepted. The weeks string saved below was rebuilt from the toggles
						// when the command bytes were made.
						if (mBluetoothLeService != null) {
							mBluetoothLeService.close();
						}
						isAlreadyReturn=true;
						IsSyning = false;
						ConfigHelper.setSharePref(getActivity(), "setting",
								"INACTIVITY_SW_KEY", cbx_inactivitysw.isChecked());
						ConfigHelper.setSharePref(getActivity(), "setting",
								"INACTIVITY_INTERVAL_KEY", inactivity_interval);
						ConfigHelper.setSharePref(getActivity(), "setting",
								"INACTIVITY_START_KEY", inactivity_start);
						ConfigHelper.setSharePref(getActivity(), "setting",
								"INACTIVITY_END_KEY", inactivity_end);
						ConfigHelper.setSharePref(getActivity(), "setting",
								"INACTIVITY_WEEKS_KEY", inactivity_weeks);
						closeProgressDiag();
						builder = new AlertDialog.Builder(getActivity());
						builder.setTitle(R.string.tips);
						builder.setMessage(R.string.success);
						builder.setPositiveButton(
								getString(android.R.string.ok), null);
						builder.show();
						break;
					}
				}

			};
			// Each sync starter reads the address again just before connecting, so a changed
			// stored address is used by the next sync.
			mDeviceAddress = (String) ConfigHelper.getSharePref(getActivity(),
					"setting", "MAC_KEY", 1);
			setListeners();
		}
		return rootView;
	}

	private void initDateTypes() {
		// dateformat
		setupType = 1;
		btn_left2.setVisibility(View.VISIBLE);
		btn_left1.setVisibility(View.GONE);
		setTitleName(getString(R.string.advanced_setting1));
		sv_advanced.setVisibility(View.GONE);
		sv_timeformat.setVisibility(View.GONE);
		sv_lengthunits.setVisibility(View.GONE);
		sv_weightunits.setVisibility(View.GONE);
		sv_scrollpushView.setVisibility(View.GONE);
		sv_dateformat.setVisibility(View.VISIBLE);

		int showDateType = (Integer) ConfigHelper.getSharePref(
				PublicData.appContext2, "setting", "DATE_TYPES_ITEM_KEY", 2);
		// A stored value other than 0, 1 or 2 leaves all three check marks as they were.
		switch (showDateType) {
		case 0:
			iv_datetype_dd.setVisibility(View.VISIBLE);
			iv_datetype_mm.setVisibility(View.INVISIBLE);
			iv_datetype_yy.setVisibility(View.INVISIBLE);
			break;
		case 1:
			iv_datetype_dd.setVisibility(View.INVISIBLE);
			iv_datetype_mm.setVisibility(View.VISIBLE);
			iv_datetype_yy.setVisibility(View.INVISIBLE);
			break;
		case 2:
			iv_datetype_dd.setVisibility(View.INVISIBLE);
			iv_datetype_mm.setVisibility(View.INVISIBLE);
			iv_datetype_yy.setVisibility(View.VISIBLE);
			break;

		}
	}

	/**
	 * find view
	 */
	private void findView() {
		// Every later method relies on these lookups; the title id comes from the org.litepal R
		// class, the rest from the app's R.
		tv_title = (TextView) rootView.findViewById(org.litepal.R.id.title);
		tv_sleepsw = (TextView) rootView.findViewById(R.id.tv_sleepsw);
		cbxSleepSW = (CheckBox) rootView.findViewById(R.id.btn_sleepsw);
		top_title_time = (TextView) rootView.findViewById(R.id.top_title_time);
		top_title_battery = (TextView) rootView
				.findViewById(R.id.top_title_battery);
		img_bri01 = (ImageView) rootView.findViewById(R.id.img_bri01);
		img_bri02 = (ImageView) rootView.findViewById(R.id.img_bri02);
		img_bri03 = (ImageView) rootView.findViewById(R.id.img_bri03);
		tv_awakeTime = (TextView) rootView.findViewById(R.id.tv_awakeTime);
		tv_bedTime = (TextView) rootView.findViewById(R.id.tv_bedtime);
		layout_sleep_bedtime = (RelativeLayout) rootView
				.findViewById(R.id.layout_sleep_bedtime);
		layout_sleep_awakeTime = (RelativeLayout) rootView
				.findViewById(R.id.layout_sleep_wakeuptime);
		sv_sleepSet = (ScrollView) rootView.findViewById(R.id.sv_sleepSet);

		btn_left1 = (ImageButton) rootView.findViewById(R.id.btn_left1);
		btn_left2 = (ImageButton) rootView.findViewById(R.id.btn_left2);

		sv_advanced = (ScrollView) rootView.findViewById(R.id.sv_advanced);
		sv_lengthunits = (ScrollView) rootView
				.findViewById(R.id.sv_lengthunits);
		sv_weightunits = (ScrollView) rootView
				.findViewById(R.id.sv_weightunits);
		sv_scrollpushView = (ScrollView) rootView
				.findViewById(R.id.scroll_pushView);
		sv_notifications = (RelativeLayout) rootView
				.findViewById(R.id.layout_pushset);
		layout_country = (RelativeLayout) rootView
				.findViewById(R.id.layout_country);

		sv_timeformat = (ScrollView) rootView.findViewById(R.id.sv_timeformat);
		sv_dateformat = (ScrollView) rootView.findViewById(R.id.sv_DateForm);

		layout_timeformat = (RelativeLayout) rootView
				.findViewById(R.id.layout_timeformat);
		layout_dateform = (RelativeLayout) rootView
				.findViewById(R.id.layout_dateform);

		layout_timeformat_12 = (RelativeLayout) rootView
				.findViewById(R.id.layout_timeformat_12);
		layout_timeformat_24 = (RelativeLayout) rootView
				.findViewById(R.id.layout_timeformat_24);

		layout_timeformat_24_date = (RelativeLayout) rootView
				.findViewById(R.id.layout_timeformat_24_date);
		layout_timeformat_24_date_battery = (RelativeLayout) rootView
				.findViewById(R.id.layout_timeformat_24_date_battery);
		layout_timeformat_24_vertical = (RelativeLayout) rootView
				.findViewById(R.id.layout_timeformat_24_vertical);
		layout_timeformat_12_vertical = (RelativeLayout) rootView
				.findViewById(R.id.layout_timeformat_12_vertical);
		layout_timeformat_12_date = (RelativeLayout) rootView
				.findViewById(R.id.layout_timeformat_12_date);
		layout_timeformat_12_date_battery = (RelativeLayout) rootView
				.findViewById(R.id.layout_timeformat_12_date_battery);

		// 推送
		tog_callpush = (ToggleButton) rootView.findViewById(R.id.togCall);
		tog_smspush = (ToggleButton) rootView.findViewById(R.id.togSMS);

		iv_timeformat_12 = (ImageView) rootView
				.findViewById(R.id.iv_timeformat_12);
		iv_timeformat_24 = (ImageView) rootView
				.findViewById(R.id.iv_timeformat_24);

		iv_timeformat_24_date = (ImageView) rootView
				.findViewById(R.id.iv_timeformat_24_date);
		iv_timeformat_24_date_battery = (ImageView) rootView
				.findViewById(R.id.iv_timeformat_24_date_battery);
		iv_timeformat_24_vertical = (ImageView) rootView
				.findViewById(R.id.iv_timeformat_24_vertical);
		iv_timeformat_12_vertical = (ImageView) rootView
				.findViewById(R.id.iv_timeformat_12_vertical);
		iv_timeformat_12_date = (ImageView) rootView
				.findViewById(R.id.iv_timeformat_12_date);
		iv_timeformat_12_date_battery = (ImageView) rootView
				.findViewById(R.id.iv_timeformat_12_date_battery);

		iv_lengthunits1 = (ImageView) rootView
				.findViewById(R.id.iv_lengthunits1);
		iv_lengthunits2 = (ImageView) rootView
				.findViewById(R.id.iv_lengthunits2);
		iv_weightunits1 = (ImageView) rootView
				.findViewById(R.id.iv_weightunits1);
		iv_weightunits2 = (ImageView) rootView
				.findViewById(R.id.iv_weightunits2);

		iv_datetype_dd = (ImageView) rootView.findViewById(R.id.imgdd);
		iv_datetype_mm = (ImageView) rootView.findViewById(R.id.imgmm);
		iv_datetype_yy = (ImageView) rootView.findViewById(R.id.imgyy);

		layout_date_dd = (RelativeLayout) rootView
				.findViewById(R.id.layout_date_dd);
		layout_date_mm = (RelativeLayout) rootView
				.findViewById(R.id.layout_date_mm);
		layout_date_yy = (RelativeLayout) rootView
				.findViewById(R.id.layout_date_yy);

		layout_sleepsetup = (RelativeLayout) rootView
				.findViewById(R.id.layout_presetsleep);
		layout_inactivity = (RelativeLayout) rootView
				.findViewById(R.id.layout_inactivity);
		sv_inactivity = (ScrollView) rootView.findViewById(R.id.sv_inactivity);

		cbx_inactivitysw = (CheckBox) rootView
				.findViewById(R.id.cbx_inactivitysw);
		layout_inactivity_interval = (RelativeLayout) rootView
				.findViewById(R.id.layout_inactivity_interval);
		layout_inactivity_start = (RelativeLayout) rootView
				.findViewById(R.id.layout_inactivity_start);
		layout_inactivity_end = (RelativeLayout) rootView
				.findViewById(R.id.layout_inactivity_end);
		tv_interval = (TextView) rootView.findViewById(R.id.tv_interval);
		tv_start = (TextView) rootView.findViewById(R.id.tv_start);
		tv_end = (TextView) rootView.findViewById(R.id.tv_end);

		togglebutton_time1 = (ToggleButton) rootView
				.findViewById(R.id.togglebutton_time1);
		togglebutton_time2 = (ToggleButton) rootView
				.findViewById(R.id.togglebutton_time2);
		togglebutton_time3 = (ToggleButton) rootView
				.findViewById(R.id.togglebutton_time3);
		togglebutton_time4 = (ToggleButton) rootView
				.findViewById(R.id.togglebutton_time4);
		togglebutton_time5 = (ToggleButton) rootView
				.findViewById(R.id.togglebutton_time5);
		togglebutton_time6 = (ToggleButton) rootView
				.findViewById(R.id.togglebutton_time6);
		togglebutton_time7 = (ToggleButton) rootView
				.findViewById(R.id.togglebutton_time7);

		inActInterSpn = (Spinner) rootView.findViewById(R.id.intervalSpn);
		tv_save = (TextView) rootView.findViewById(R.id.tv_save);
	}

	/**
	 * Swaps drawables so that levels 1, 2 and 3 light the images from left to right; any other
	 * value leaves them unchanged.
	 */
	private void setBrightnessStaus(int statusCode) {
		switch (statusCode) {
		case 1:
			img_bri01.setImageResource(R.drawable.briness_lf);
			img_bri02.setImageResource(R.drawable.briness_me);
			img_bri03.setImageResource(R.drawable.briness_re);
			break;

		case 2:
			img_bri01.setImageResource(R.drawable.briness_lf);
			img_bri02.setImageResource(R.drawable.briness_mf);
			img_bri03.setImageResource(R.drawable.briness_re);
			break;

		case 3:
			img_bri01.setImageResource(R.drawable.briness_lf);
			img_bri02.setImageResource(R.drawable.briness_mf);
			img_bri03.setImageResource(R.drawable.briness_rf);
			break;
		}

	}

	/**
	 * 事件初始化化工作
	 */
	private void init() {
		// Order matters here. initPresetSleepStatus shows the sleep page and sets setPageMode to
		// 2. The simulated btn_left2 click at the end runs its else branch because setupType is
		// still 0, which shows the advanced list. setPageMode stays 2 until another page sets it.
		initPresetSleepStatus();
		initTimeFormat(); // it also fills the inactivity interval spinner
		brinessValue = (Integer) ConfigHelper.getSharePref(getActivity(),
				"setting", "BRIGHTNESS_ITEM_KEY", 2);
		// Only levels above zero are drawn; zero leaves the images as the layout has them.
		if (brinessValue > 0) {
			setBrightnessStaus(brinessValue);
		}
		new ClickListener().onClick(btn_left2); // open on the advanced list

	}

	/**
	 * 时间界面初始化
	 */
	private void initTimeFormat() {
		// timeformat
		String timeFormat = (String) ConfigHelper.getSharePref(getActivity(),
				"setting", "time_format_key", 1);
		// A null preference counts as empty. An empty or unknown value matches no branch below, so
		// the three flags and the check marks keep their earlier state.
		if (timeFormat == null) {
			timeFormat = "";
		} else if (timeFormat.equals("")) {
			timeFormat = "";
		}

		Log.d(TAG, "timeformat read :" + timeFormat);
		showdateType = (Integer) ConfigHelper.getSharePref(getActivity(),
				"setting", "DATE_TYPES_ITEM_KEY", 2);

		if ("12".equals(timeFormat)) {// 12小时制
			showSelectImageView(iv_timeformat_12);
			is24H = false;
			isShowDate = false;
			isShowBattery = false;

		} else if ("24".equals(timeFormat)) { // 24小时制
			showSelectImageView(iv_timeformat_24);
			is24H = true;
			isShowDate = false;
			isShowBattery = false;
		} else if ("24_d".equals(timeFormat)) { // 24time format &show date
			showSelectImageView(iv_timeformat_24_date);
			is24H = true;
			isShowDate = true;
			isShowBattery = false;
		} else if ("24_d_b".equals(timeFormat)) { // 24time format &show date &battery
			showSelectImageView(iv_timeformat_24_date_battery);
			is24H = true;
			isShowDate = true;
			isShowBattery = true;
		} else if ("12_d".equals(timeFormat)) {
			showSelectImageView(iv_timeformat_12_date);
			is24H = false;
			isShowDate = true;
			isShowBattery = false;
		} else if ("12_d_b".equals(timeFormat)) {
			showSelectImageView(iv_timeformat_12_date_battery);
			is24H = false;
			isShowDate = true;
			isShowBattery = true;
		}
		// The spinner adapter is rebuilt on every call, including each visit to the time-format
		// page and each failure that restores it.
		inActInterList = getIntervalData();
		inActInterAdapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_item, inActInterList);
		inActInterAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		inActInterSpn.setAdapter(inActInterAdapter);

	}

	// 初始化警醒线时间间隔
	private List<String> getIntervalData() {
		// Sixteen labels in 15-minute steps: position p stands for (p + 1) * 15 minutes. Both the
		// spinner listener and initInActivityStatus assume this mapping.
		List<String> list = new ArrayList<String>();
		list.add("15 minutes");
		list.add("30 minutes");
		list.add("45 minutes");
		list.add("1 hour");
		list.add("1h 15 min");
		list.add("1h 30 min");
		list.add("1h 45 min");
		list.add("2 hours");
		list.add("2h 15 min");
		list.add("2h 30 min");
		list.add("2h 45 min");
		list.add("3  hours");
		list.add("3h 15 min");
		list.add("3h 30 min");
		list.add("3h 45 min");
		list.add("4  hours");
		return list;
	}

	/**
	 * 点击事件的监听
	 */
	class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// One switch handles every wired view. setListeners gives each view its own instance,
			// and init calls it directly with btn_left2.
			switch (v.getId()) {
			// 上方的信息按钮，跳转回main
			case R.id.btn_left1:// 返回上一级，跳转到选项界面

				Log.d(TAG, "---------onclick return1");

				// 跳转目标
				Intent intent = new Intent(getActivity(), MainActivity.class);

				// 需要跳转的值
				Bundle bundle = new Bundle();
				// MainActivity receives dateType = settings_item_key in the extras. The hosting
				// activity is then finished with a slide transition.
				bundle.putString("dateType", "settings_item_key");
				intent.putExtras(bundle);

				getActivity().startActivity(intent);
				getActivity().finish();

				getActivity().overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);

				break;
			case R.id.btn_left2:
				Log.d(TAG, "left2 click...");

				// After the date page (setupType 1), back goes to the time-format page and
				// setupType resets. Otherwise every sub-page and the save label are hidden and the
				// advanced list is shown.
				if (setupType == 1) {
					timeFormatClick();
					setupType = 0;

				} else {
					btn_left1.setVisibility(View.VISIBLE);
					btn_left2.setVisibility(View.GONE);
					setTitleName(getString(R.string.advanced_setting1));
					sv_advanced.setVisibility(View.VISIBLE);
					sv_timeformat.setVisibility(View.GONE);
					sv_lengthunits.setVisibility(View.GONE);
					sv_weightunits.setVisibility(View.GONE);
					sv_scrollpushView.setVisibility(View.GONE);
					sv_dateformat.setVisibility(View.GONE);
					sv_sleepSet.setVisibility(View.GONE);
					sv_inactivity.setVisibility(View.GONE);
					tv_save.setVisibility(View.INVISIBLE);

				}
				break;
			case R.id.layout_lengthunits:
				layout_lengthunits_clicked(v);
				break;
			case R.id.layout_lengthunits1:
				layout_lengthunits1_clicked(v);
				break;
			case R.id.layout_lengthunits2:
				layout_lengthunits2_clicked(v);
				break;
			case R.id.layout_weightunits:
				layout_weightunits_clicked(v);
				break;
			case R.id.layout_weightunits1:
				layout_weightunits1_clicked(v);
				break;
			case R.id.layout_weightunits2:
				layout_weightunits2_clicked(v);
				break;
			// Each image sends its own level: the left one 1, the middle one 2, the right one 3.
			case R.id.img_bri01:
				synBrightness(1); // 亮度调节
				break;
			case R.id.img_bri02:
				synBrightness(2);
				break;
			case R.id.img_bri03:
				synBrightness(3);
				break;
			// 国家
			case R.id.layout_country: {
				isSetPush = false;
				Intent countryIntent = new Intent();
				countryIntent.setClass(getActivity(), CountryActivity.class);
				startActivity(countryIntent);
			}
				break;
			// The date rows set showdateType to 0, 1 or 2 and then ask to sync the time format.
			// The number passed to setTimeFormat is only stored in ATimeType.
			case R.id.layout_date_dd:
				iv_datetype_dd.setVisibility(View.VISIBLE);
				iv_datetype_mm.setVisibility(View.INVISIBLE);
				iv_datetype_yy.setVisibility(View.INVISIBLE);
				showdateType = 0; // dd
				setTimeFormat(3);
				break;

			case R.id.layout_date_mm:

				iv_datetype_dd.setVisibility(View.INVISIBLE);
				iv_datetype_mm.setVisibility(View.VISIBLE);
				iv_datetype_yy.setVisibility(View.INVISIBLE);
				showdateType = 1; // mm
				setTimeFormat(2);
				break;

			case R.id.layout_date_yy:
				iv_datetype_dd.setVisibility(View.INVISIBLE);
				iv_datetype_mm.setVisibility(View.INVISIBLE);
				iv_datetype_yy.setVisibility(View.VISIBLE);
				showdateType = 2; // yy
				setTimeFormat(4);
				break;
			case R.id.layout_pushset:

				// Opens the push page with the call and SMS toggles.
				btn_left1.setVisibility(View.GONE);
				btn_left2.setVisibility(View.VISIBLE);
				sv_advanced.setVisibility(View.GONE);
				sv_timeformat.setVisibility(View.GONE);
				sv_lengthunits.setVisibility(View.GONE);
				sv_weightunits.setVisibility(View.GONE);
				sv_scrollpushView.setVisibility(View.VISIBLE);
				sv_dateformat.setVisibility(View.GONE);
				break;
			// sleep
			case R.id.layout_presetsleep:

				btn_left1.setVisibility(View.GONE);
				btn_left2.setVisibility(View.VISIBLE);
				sv_advanced.setVisibility(View.GONE);
				sv_timeformat.setVisibility(View.GONE);
				sv_lengthunits.setVisibility(View.GONE);
				sv_weightunits.setVisibility(View.GONE);
				sv_dateformat.setVisibility(View.GONE);
				sv_sleepSet.setVisibility(View.VISIBLE);
				sv_inactivity.setVisibility(View.GONE);
				tv_save.setVisibility(View.VISIBLE);
				// setPageMode 2 makes the save label sync the auto-sleep switch. The checkbox is
				// reset to the stored value without prompting.
				setPageMode = 2;
				boolean Asw = (Boolean)ConfigHelper.getSharePref(getActivity(),
						"setting", "AUTOSLEEP_SW_ITEM_KEY", 4);
				setAutoSleepSw(Asw);
				break;

			case R.id.layout_inactivity:
				btn_left1.setVisibility(View.GONE);
				btn_left2.setVisibility(View.VISIBLE);
				sv_advanced.setVisibility(View.GONE);
				sv_timeformat.setVisibility(View.GONE);
				sv_lengthunits.setVisibility(View.GONE);
				sv_weightunits.setVisibility(View.GONE);
				sv_dateformat.setVisibility(View.GONE);
				sv_sleepSet.setVisibility(View.GONE);
				sv_inactivity.setVisibility(View.VISIBLE);
				tv_save.setVisibility(View.VISIBLE);
				// setPageMode 1 makes the save label sync the inactivity settings;
				// initInActivityStatus loads them from preferences first.
				setPageMode = 1;
				initInActivityStatus();
				break;
			/*
			 * 警戒时长的设定
			 */
			case R.id.layout_inactivity_interval:

				// The row opens the spinner's drop-down, and the item-selected listener updates
				// inactivity_interval.
				inActInterSpn.performClick();
				break;
			case R.id.layout_inactivity_start:
				tmPicker = new TimePickerDialog(getActivity(),
						new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker view,
									int hourOfDay, int minute) {
								// Callbacks are ignored when the picker view is not shown. The
								// time is kept as minutes since midnight, e.g. 21:30 becomes 1290,
								// and shown as HH:mm through / 60 and % 60.
								if (!view.isShown()) {
									return;
								}
								inactivity_start = hourOfDay * 60 + minute;
								tv_start.setText(String.format("%02d",
										inactivity_start / 60)
										+ ":"
										+ String.format("%02d",
												inactivity_start % 60));

							}
						}, inactivity_start / 60, inactivity_start % 60, true);
				tmPicker.show();
				break;
			case R.id.layout_inactivity_end:
				tmPicker = new TimePickerDialog(getActivity(),
						new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker view,
									int hourOfDay, int minute) {
								if (!view.isShown()) {
									return;
								}
								inactivity_end = hourOfDay * 60 + minute;
								tv_end.setText(String
										.format("%02d", inactivity_end / 60)
										+ ":"
										+ String.format("%02d",
												inactivity_end % 60));

							}
						}, inactivity_end / 60, inactivity_end % 60, true);
				tmPicker.show();
				break;
			/*
			 * 警戒时间的设定结束
			 */

			/**
			 * 时间显示格式的选择
			 */
			case R.id.layout_timeformat:
				timeFormatClick();
				break;
			// 推送
			case R.id.togCall:
				Log.d(TAG, "<<==enter tb_push");
				set_callPush(1);
				break;

			case R.id.togSMS:
				set_callPush(2);
				break;

			// 12时间格式设置
			case R.id.layout_timeformat_12:
				// The plain 12h and 24h formats hide the date and battery and reset showdateType
				// to 0, so no date bits are sent.
				isSetPush = false;
				showSelectImageView(iv_timeformat_12);
				is24H = false;
				isShowDate = false;
				isShowBattery = false;
				showdateType = 0;
				setTimeFormat(12);
				break;
			// 24时间格式
			case R.id.layout_timeformat_24: {
				isSetPush = false;
				showSelectImageView(iv_timeformat_24);
				is24H = true;
				isShowDate = false;
				isShowBattery = false;
				showdateType = 0;
				setTimeFormat(24);
			}
				break;
			// 24格式(No Battery) & display date
			case R.id.layout_timeformat_24_date: {
				isSetPush = false;
				showSelectImageView(iv_timeformat_24_date);
				// The date formats open the date page first so a layout can be chosen. The confirm
				// dialog from setTimeFormat shows at once and syncs with the current showdateType.
				initDateTypes(); // dateformat
				is24H = true;
				isShowDate = true;
				isShowBattery = false;
				setTimeFormat(15);
			}
				break;
			// 24格式(Battery) & display date
			case R.id.layout_timeformat_24_date_battery: {
				isSetPush = false;
				showSelectImageView(iv_timeformat_24_date_battery);
				initDateTypes(); // dateformat

				is24H = true;
				isShowDate = true;
				isShowBattery = true;
				setTimeFormat(16);
			}
				break;
			// 12格式(No Battery) & display date
			case R.id.layout_timeformat_12_date: {
				isSetPush = false;
				showSelectImageView(iv_timeformat_12_date);
				initDateTypes(); // dateformat
				is24H = false;
				isShowDate = true;
				isShowBattery = false;
				setTimeFormat(18);
			}
				break;
			// 12格式(Battery) & display date
			case R.id.layout_timeformat_12_date_battery: {
				isSetPush = false;
				showSelectImageView(iv_timeformat_12_date_battery);
				initDateTypes(); // dateformat

				is24H = false;
				isShowDate = true;
				isShowBattery = true;
				setTimeFormat(17);
			}
				break;
			// 就寝时间
			case R.id.layout_sleep_bedtime:
				// Bed and wake times can be edited only while the auto-sleep switch is checked;
				// otherwise the click is ignored.
				if (!cbxSleepSW.isChecked()) {
					return;
				}
				tmPicker = new TimePickerDialog(getActivity(),
						new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker view,
									int hourOfDay, int minute) {
								if (!view.isShown()) {
									return;
								}
								int realHourOfDay = hourOfDay;
								int realMinute = minute;
								Log.d(TAG, "======================>");
								// 通过反射读取对话框中 TimePicker 的实际值
								try {
									// Reflection reads the dialog's private mTimePicker and takes
									// its current hour and minute. If the field is missing or not
									// accessible, the exception is logged and the callback's
									// values are kept.
									Field field = tmPicker.getClass()
											.getDeclaredField("mTimePicker");
									field.setAccessible(true);
									TimePicker view_timepicker = (TimePicker) field
											.get(tmPicker);
									view_timepicker.requestFocus();
									realHourOfDay = view_timepicker
											.getCurrentHour();
									realMinute = view_timepicker
											.getCurrentMinute();

									Log.d(TAG,
											" realHourOfDay=>"
													+ view_timepicker
															.getCurrentHour()
													+ " realMinute=>"
													+ view_timepicker
															.getCurrentMinute());

								} catch (Exception e) {
									Log.e(TAG, e.toString());
								}
								// Editing a time clears isSynAutoSleepSW until
								// setAutoSleepToDevice sets it again. The new time is only shown
								// here; it is stored after a successful sync.
								isSynAutoSleepSW = false;
								Log.d(TAG, "isSynAutoSleepSW :"+isSynAutoSleepSW);
								sleep_bedTimeH = realHourOfDay;
								sleep_bedTimeM = realMinute;
								tv_bedTime.setText(String.format("%02d",
										sleep_bedTimeH)
										+ ":"
										+ String.format("%02d", sleep_bedTimeM));
							}
						}, sleep_bedTimeH, sleep_bedTimeM, true);
				tmPicker.show();

				break;

			/**
			 *
			 * 日期 格式
			 */
			case R.id.layout_dateform:
				isSetPush = false;
				setTitleName(getString(R.string.timeformat));
				btn_left1.setVisibility(View.GONE);
				btn_left2.setVisibility(View.VISIBLE);
				sv_advanced.setVisibility(View.GONE);
				sv_timeformat.setVisibility(View.GONE);
				sv_lengthunits.setVisibility(View.GONE);
				sv_weightunits.setVisibility(View.GONE);
				sv_scrollpushView.setVisibility(View.GONE);
				sv_dateformat.setVisibility(View.VISIBLE);
				sv_inactivity.setVisibility(View.GONE);
				break;

			/**
			 * 唤醒时间
			 */
			case R.id.layout_sleep_wakeuptime:
				if (!cbxSleepSW.isChecked()) {
					return;
				}
				int sleep_a_h = (Integer) ConfigHelper.getSharePref(
						getActivity(), "setting", "SLEEP_AWAKETIMEH_KEY", 2);
				int sleep_a_m = (Integer) ConfigHelper.getSharePref(
						getActivity(), "setting", "SLEEP_AWAKETIMEM_KEY", 2);

				tmPicker = new TimePickerDialog(getActivity(),
						new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker view,
									int hourOfDay, int minute) {
								if (!view.isShown()) {
									return;
								}
								int realHourOfDay = hourOfDay;
								int realMinute = minute;
								Log.d(TAG, "======================>");
								// 通过反射读取对话框中 TimePicker 的实际值
								try {
									Field field = tmPicker.getClass()
											.getDeclaredField("mTimePicker");
									field.setAccessible(true);
									TimePicker view_timepicker = (TimePicker) field
											.get(tmPicker);
									view_timepicker.requestFocus();
									realHourOfDay = view_timepicker
											.getCurrentHour();
									realMinute = view_timepicker
											.getCurrentMinute();

									Log.d(TAG,
											" realHourOfDay=>"
													+ view_timepicker
															.getCurrentHour()
													+ " realMinute=>"
													+ view_timepicker
															.getCurrentMinute());
								} catch (Exception e) {
									Log.e(TAG, e.toString());
								}
								isSynAutoSleepSW = false;
								Log.d(TAG, "isSynAutoSleepSW :"+isSynAutoSleepSW);

								// Same rule as bedtime: the wake time is shown now and stored only
								// after a successful sleep sync.
								sleep_awakeTimeH = realHourOfDay;
								sleep_awakeTimeM = realMinute;
								tv_awakeTime.setText(String.format("%02d",
										sleep_awakeTimeH)
										+ ":"
										+ String.format("%02d", sleep_awakeTimeM));

							}
						}, sleep_awakeTimeH, sleep_awakeTimeM, true);

				tmPicker.show();
				break;

			/**
			 * 保存设置
			 */
			case R.id.tv_save:
				Log.d(TAG, "now setpageMode :" + setPageMode);
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setPositiveButton(getString(android.R.string.yes),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// The save label syncs the page picked by setPageMode after a
								// confirm: 1 syncs inactivity, 2 syncs auto sleep with the
								// checkbox state. Any other mode does nothing on yes.
								if(setPageMode == 1){
									Syn_InactivityToDevice();
								}else if(setPageMode == 2){
									setAutoSleepToDevice(cbxSleepSW.isChecked());
								}
							}
						});
				builder.setNegativeButton(getString(android.R.string.no),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
							}
						});
				builder.setMessage(getString(R.string.synPedometer)).setTitle(
						getString(R.string.tips));
				// 两个按钮
				builder.create().show();
				break;
			default:
				break;
			}
		}

		/**
		 * Shows the time-format page and reloads its state from preferences, dropping flag changes
		 * that were never synced.
		 */
		private void timeFormatClick() {
			isSetPush = false;
			setTitleName(getString(R.string.adseting_clocktype_title));
			btn_left1.setVisibility(View.GONE);
			btn_left2.setVisibility(View.VISIBLE);
			sv_advanced.setVisibility(View.GONE);
			sv_timeformat.setVisibility(View.VISIBLE);
			sv_lengthunits.setVisibility(View.GONE);
			sv_weightunits.setVisibility(View.GONE);
			sv_scrollpushView.setVisibility(View.GONE);
			sv_dateformat.setVisibility(View.GONE);
			initTimeFormat();

		}
	}

	/**
	 * 设置选中的ImageView
	 * 
	 * @param img
	 */
	public void showSelectImageView(ImageView img) {
		// Hides all eight format check marks and then shows the given one, so only the passed mark
		// is visible afterwards.
		iv_timeformat_12.setVisibility(View.GONE);
		iv_timeformat_24.setVisibility(View.GONE);
		iv_timeformat_12_vertical.setVisibility(View.GONE);
		iv_timeformat_24_vertical.setVisibility(View.GONE);
		iv_timeformat_24_date.setVisibility(View.GONE);
		iv_timeformat_24_date_battery.setVisibility(View.GONE);
		iv_timeformat_12_date.setVisibility(View.GONE);
		iv_timeformat_12_date_battery.setVisibility(View.GONE);
		img.setVisibility(View.VISIBLE);
	}


	/**
	 * Setup按钮返回
	 */
	public void btn_return1_clicked(View view) {
		Log.d(TAG, ">>>>>>>>>>>return1");
		getActivity().finish();

	}

	/**
	 * 上方还回建,返回advanced
	 */
	public void btn_return2_clicked(View view) {
		// Returns to the advanced list by hiding the time, unit and sleep pages; the date, push
		// and inactivity pages keep their visibility.
		btn_left1.setVisibility(View.VISIBLE);
		btn_left2.setVisibility(View.GONE);
		sv_advanced.setVisibility(View.VISIBLE);
		sv_timeformat.setVisibility(View.GONE);
		sv_lengthunits.setVisibility(View.GONE);
		sv_weightunits.setVisibility(View.GONE);
		sv_sleepSet.setVisibility(View.GONE);

	}


	// countryclick
	public void layout_country_clicked(View view) {

		// Opens CountryActivity, as the layout_country click case does.
		Intent intent = new Intent();
		intent.setClass(getActivity(), CountryActivity.class);
		startActivity(intent);

	}

	/**
	 * 时间格式 设置界面
	 *
	 * @param view
	 */
	public void layout_timeformat_clicked(View view) {
		setTitleName(getString(R.string.adseting_clocktype_title));
		btn_left1.setVisibility(View.GONE);
		btn_left2.setVisibility(View.VISIBLE);
		sv_scrollpushView.setVisibility(View.GONE);
		sv_advanced.setVisibility(View.GONE);
		sv_timeformat.setVisibility(View.VISIBLE);
		sv_lengthunits.setVisibility(View.GONE);
		sv_weightunits.setVisibility(View.GONE);

	}

	/**
	 * push set
	 * 
	 * @param view
	 */
	public void layout_pushset_clicked(View view) {
		btn_left1.setVisibility(View.GONE);
		btn_left2.setVisibility(View.VISIBLE);
		sv_advanced.setVisibility(View.GONE);
		sv_timeformat.setVisibility(View.GONE);
		sv_lengthunits.setVisibility(View.GONE);
		sv_weightunits.setVisibility(View.GONE);
		sv_scrollpushView.setVisibility(View.VISIBLE);
	}

	/**
	 * 距离单位设置界面
	 * 
	 * @param view
	 */
	public void layout_lengthunits_clicked(View view) {
		btn_left1.setVisibility(View.GONE);
		btn_left2.setVisibility(View.VISIBLE);
		sv_advanced.setVisibility(View.GONE);
		sv_timeformat.setVisibility(View.GONE);
		sv_lengthunits.setVisibility(View.VISIBLE);
		sv_weightunits.setVisibility(View.GONE);
	}

	/**
	 * 体重单位设置界面
	 * 
	 * @param view
	 */
	public void layout_weightunits_clicked(View view) {
		btn_left1.setVisibility(View.GONE);
		btn_left2.setVisibility(View.VISIBLE);
		sv_advanced.setVisibility(View.GONE);
		sv_timeformat.setVisibility(View.GONE);
		sv_lengthunits.setVisibility(View.GONE);
		sv_weightunits.setVisibility(View.VISIBLE);

	}

	// 12时间格式设置
	public void layout_timeformat_12_clicked(View view) {
		Log.d(TAG, "-------------layout_timeformat_12_clicked");

		// Swaps only the two basic marks; the date-variant marks keep their visibility, unlike
		// with showSelectImageView.
		iv_timeformat_12.setVisibility(View.VISIBLE);
		iv_timeformat_24.setVisibility(View.GONE);
	}

	// 24时间格式
	public void layout_timeformat_24_clicked(View view) {
		Log.d(TAG, "-------------layout_timeformat_24_clicked");
		iv_timeformat_12.setVisibility(View.GONE);
		iv_timeformat_24.setVisibility(View.VISIBLE);
	}

	/**
	 * 距离单位设置
	 * 
	 * @param view
	 */
	// 启动 公制
	public void layout_lengthunits1_clicked(View view) {
		Log.d(TAG, "-------------layout_lengthunits1_clicked");
		iv_lengthunits1.setVisibility(View.VISIBLE);
		iv_lengthunits2.setVisibility(View.GONE);
		// Stores the metric choice as two opposite booleans plus the localized unit label.
		// layout_lengthunits2_clicked writes the reverse pair, so after either call only one flag
		// reads true.
		ConfigHelper.setSharePref(getActivity(), "setting",
				"is_cent_kilometers_key", true);
		ConfigHelper.setSharePref(getActivity(), "setting", "is_feetmiles_key",
				false);
		// kilometers:公里 miles:英里
		ConfigHelper.setSharePref(getActivity(), "setting", "length_unit_key",
				getString(R.string.cent_kilometers));

	}

	// 启动 英制
	public void layout_lengthunits2_clicked(View view) {
		Log.d(TAG, "-------------layout_lengthunits2_clicked");
		iv_lengthunits1.setVisibility(View.GONE);
		iv_lengthunits2.setVisibility(View.VISIBLE);
		ConfigHelper.setSharePref(getActivity(), "setting",
				"is_cent_kilometers_key", false);
		ConfigHelper.setSharePref(getActivity(), "setting", "is_feetmiles_key",
				true);
		ConfigHelper.setSharePref(getActivity(), "setting", "length_unit_key",
				getString(R.string.feetmiles));

	}

	/**
	 * 体重单位设置
	 * 
	 * @param view
	 */
	public void layout_weightunits1_clicked(View view) {
		Log.d(TAG, "-------------layout_weightunits1_clicked");
		iv_weightunits1.setVisibility(View.VISIBLE);
		iv_weightunits2.setVisibility(View.GONE);
		// 保存选中状态
		ConfigHelper.setSharePref(getActivity(), "setting", "is_kilograms_key",
				true);
		ConfigHelper
				.setSharePref(getActivity(), "setting", "is_pounds_key", false);
		// kilograms千克 pounds磅
		ConfigHelper.setSharePref(getActivity(), "setting", "weight_unit_key",
				getString(R.string.kilograms));
	}

	// 选择英制(磅)
	public void layout_weightunits2_clicked(View view) {
		Log.d(TAG, "-------------layout_weightunits2_clicked");
		iv_weightunits1.setVisibility(View.GONE);
		iv_weightunits2.setVisibility(View.VISIBLE);
		ConfigHelper.setSharePref(getActivity(), "setting", "is_kilograms_key",
				false);
		ConfigHelper
				.setSharePref(getActivity(), "setting", "is_pounds_key", true);
		ConfigHelper.setSharePref(getActivity(), "setting", "weight_unit_key",
				getString(R.string.pounds));
	}

	/**
	 * 检测邮箱是否为空
	 * 
	 * @return
	 */
	private boolean check() {
		String regEmailNull = "";
		String regEmailWrong = "";
		// Returns false after a dialog when the email field is empty or CommonUtil.emailFormat
		// rejects it, and true otherwise.
		if ("".equals(reset_email.getText().toString())) {
			// 邮箱没填写
			regEmailNull = getString(R.string.reg_email_null);
			DialogUtil.commonDialog(getActivity(),
					getString(org.litepal.R.string.app_name), regEmailNull);
			return false;
		} else if (!CommonUtil.emailFormat(reset_email.getText().toString())) {
			// 邮箱格式错误
			regEmailWrong = getString(R.string.reg_email_wrong);
			DialogUtil.commonDialog(getActivity(),
					getString(org.litepal.R.string.app_name), regEmailWrong);
			return false;
		}
		return true;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		Log.d(TAG, "-------->Start");
		super.onStart();

	}

	@Override
	public void onResume() {
		Log.d(TAG, "-------->Resume");
		// Binds the service and registers the receiver on each resume, matching the unbind in
		// onPause. The push toggles are refreshed from preferences. Setting isAlreadyReturn makes
		// a timeout posted before the pause do nothing.
		bindLeService();
		is_callpush = (Boolean) ConfigHelper.getSharePref(getActivity(),
				"setting", "is_call_push", 4);
		is_smspush = (Boolean) ConfigHelper.getSharePref(getActivity(),
				"setting", "is_sms_push", 4);
		Log.d(TAG, "<<<==is_push:" + is_callpush);
		tog_callpush.setChecked(is_callpush);
		tog_smspush.setChecked(is_smspush);
		closeProgressDiag();
		isAlreadyReturn = true;
		IsSyning = false;

		super.onResume();
	}

	@Override
	public void onPause() {
		Log.d(TAG, "-------->Pause");
		// Clearing Needresponse first stops the receiver from acting. Unbind and unregister run
		// only if bindLeService ran, and mIsBind false makes mhander drop later messages.
		Needresponse = false;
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

		Log.d(TAG, "--NeedResponse is false");
		super.onPause();
	}

	@Override
	public void onStop() {
		Log.d(TAG, "STOP...................");
		super.onStop();
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "----------->Destroy");
		super.onDestroy();
	}

	private void setTitleName(String name) {
		tv_title.setText(name);
		// Titles longer than 12 characters get the smaller text size, 16 instead of 22.
		if (name.length() > 12) {
			tv_title.setTextSize(16);
		} else {
			tv_title.setTextSize(22);
		}
	}

	/**
	 * 设置警戒线相关控件是否可点击
	 */
	public void setClickAble(boolean isClickable) {

		// Enables or disables all the inactivity controls together: the switch, the three rows,
		// the spinner and the seven day toggles.
		if (isClickable) {
			cbx_inactivitysw.setClickable(true);
			layout_inactivity_interval.setClickable(true);
			layout_inactivity_start.setClickable(true);
			layout_inactivity_end.setClickable(true);
			inActInterSpn.setClickable(true);

			togglebutton_time1.setClickable(true);
			togglebutton_time2.setClickable(true);
			togglebutton_time3.setClickable(true);
			togglebutton_time4.setClickable(true);
			togglebutton_time5.setClickable(true);
			togglebutton_time6.setClickable(true);
			togglebutton_time7.setClickable(true);
		} else {
			cbx_inactivitysw.setClickable(false);
			layout_inactivity_interval.setClickable(false);
			layout_inactivity_start.setClickable(false);
			layout_inactivity_end.setClickable(false);
			inActInterSpn.setClickable(false);

			togglebutton_time1.setClickable(false);
			togglebutton_time2.setClickable(false);
			togglebutton_time3.setClickable(false);
			togglebutton_time4.setClickable(false);
			togglebutton_time5.setClickable(false);
			togglebutton_time6.setClickable(false);
			togglebutton_time7.setClickable(false);
		}

	}

	/**
	 * This runs from init, which then turns back to the advanced list.
	 */
	private void initPresetSleepStatus() {

		// Leaves the sleep page visible with setPageMode 2; init switches to the advanced list
		// afterwards.
		setTitleName(getString(R.string.adseting_presetsleep_title));
		setPageMode = 2;
		btn_left1.setVisibility(View.VISIBLE);
		btn_left2.setVisibility(View.GONE);
		tv_save.setVisibility(View.VISIBLE);
		sv_advanced.setVisibility(View.GONE);
		sv_timeformat.setVisibility(View.GONE);
		sv_lengthunits.setVisibility(View.GONE);
		sv_weightunits.setVisibility(View.GONE);
		sv_dateformat.setVisibility(View.GONE);
		sv_sleepSet.setVisibility(View.VISIBLE);
		sv_inactivity.setVisibility(View.GONE);

		boolean Asw =  (Boolean)ConfigHelper.getSharePref(getActivity(),
				"setting", "AUTOSLEEP_SW_ITEM_KEY", 4);
		setAutoSleepSw(Asw);
		// -From 00:00-24:00
		// Bed time
		try {
			// If a stored value cannot be cast to Integer, the defaults are used: 23:00 bedtime
			// and 07:00 wake time. Negative stored values get the same defaults below.
			sleep_bedTimeH = (Integer) ConfigHelper.getSharePref(getActivity(),
					"setting", "SLEEP_BEDTIMEH_KEY", 2);
			sleep_bedTimeM = (Integer) ConfigHelper.getSharePref(getActivity(),
					"setting", "SLEEP_BEDTIMEM_KEY", 2);
			// wake up time
			sleep_awakeTimeH = (Integer) ConfigHelper.getSharePref(
					getActivity(), "setting", "SLEEP_AWAKETIMEH_KEY", 2);
			sleep_awakeTimeM = (Integer) ConfigHelper.getSharePref(
					getActivity(), "setting", "SLEEP_AWAKETIMEM_KEY", 2);
		} catch (Exception e) {
			sleep_bedTimeH = 23;
			sleep_bedTimeM = 0;
			// wake up time
			sleep_awakeTimeH = 7;
			sleep_awakeTimeM = 0;
		}

		if (sleep_bedTimeH < 0 || sleep_bedTimeM < 0 || sleep_awakeTimeH < 0
				|| sleep_awakeTimeM < 0) {
			sleep_bedTimeH = 23;
			sleep_bedTimeM = 0;
			// wake up time
			sleep_awakeTimeH = 7;
			sleep_awakeTimeM = 0;
		}

		// Times are shown zero-padded, e.g. hour 7 and minute 0 become 07:00.
		tv_awakeTime.setText(String.format("%02d", sleep_awakeTimeH) + ":"
				+ String.format("%02d", sleep_awakeTimeM));
		tv_bedTime.setText(String.format("%02d", sleep_bedTimeH) + ":"
				+ String.format("%02d", sleep_bedTimeM));
	}

	private void initInActivityStatus() {

		isInactivitySwON = (Boolean) ConfigHelper.getSharePref(
				PublicData.appContext2, "setting", "INACTIVITY_SW_KEY", 4);
		set_inactivitysw(isInactivitySwON);

		// 加载interval
		inactivity_interval = (Integer) ConfigHelper.getSharePref(
				PublicData.appContext2, "setting", "INACTIVITY_INTERVAL_KEY", 2);
		// Stored intervals under 15 become 15, so the index is at least 0; e.g. 45 selects
		// position 2, the 45 minutes label.
		if(inactivity_interval<15){
			inactivity_interval=15;
		}
		inActInterSpn.setSelection((inactivity_interval / 15) - 1);

		inactivity_start = (Integer) ConfigHelper.getSharePref(
				PublicData.appContext2, "setting", "INACTIVITY_START_KEY", 2);
		// Zero counts as unset, so a stored start of 00:00 is replaced by 10:00 (600 minutes). The
		// end likewise defaults to 20:00 (1200).
		if (inactivity_start < 1) {
			inactivity_start = 10 * 60;
		}
		tv_start.setText(String.format("%02d", inactivity_start / 60) + ":"
				+ String.format("%02d", inactivity_start % 60));

		inactivity_end = (Integer) ConfigHelper.getSharePref(
				PublicData.appContext2, "setting", "INACTIVITY_END_KEY", 2);
		if (inactivity_end < 1) {
			inactivity_end = 20 * 60;
		}
		tv_end.setText(String.format("%02d", inactivity_end / 60) + ":"
				+ String.format("%02d", inactivity_end % 60));

		inactivity_weeks = (String) ConfigHelper.getSharePref(
				PublicData.appContext2, "setting", "INACTIVITY_WEEKS_KEY", 1);
		// A missing or malformed weeks string means every day is off. Each of the seven characters
		// then sets one day toggle.
		if (inactivity_weeks == null || inactivity_weeks.length() != 7) {
			inactivity_weeks = "0000000";
		}
		if (inactivity_weeks.charAt(0) == '1') {
			togglebutton_time1.setChecked(true);
		} else {
			togglebutton_time1.setChecked(false);
		}
		if (inactivity_weeks.charAt(1) == '1') {
			togglebutton_time2.setChecked(true);
		} else {
			togglebutton_time2.setChecked(false);
		}
		if (inactivity_weeks.charAt(2) == '1') {
			togglebutton_time3.setChecked(true);
		} else {
			togglebutton_time3.setChecked(false);
		}
		if (inactivity_weeks.charAt(3) == '1') {
			togglebutton_time4.setChecked(true);
		} else {
			togglebutton_time4.setChecked(false);
		}
		if (inactivity_weeks.charAt(4) == '1') {
			togglebutton_time5.setChecked(true);
		} else {
			togglebutton_time5.setChecked(false);
		}
		if (inactivity_weeks.charAt(5) == '1') {
			togglebutton_time6.setChecked(true);
		} else {
			togglebutton_time6.setChecked(false);
		}
		if (inactivity_weeks.charAt(6) == '1') {
			togglebutton_time7.setChecked(true);
		} else {
			togglebutton_time7.setChecked(false);
		}

	}

	private void setAutoSleepSw(boolean ASleepSw){
		// Sets the checkbox with skipSleepSw raised so its listener does not prompt. Labels longer
		// than 20 characters are drawn at size 14, shorter ones at 18.
		skipSleepSw =true;
		if(ASleepSw){
			cbxSleepSW.setChecked(true);
		}else{
			cbxSleepSW.setChecked(false);
		}
		skipSleepSw=false;
		if(tv_sleepsw.getText().length()>20){
			tv_sleepsw.setTextSize(14);
		}else{
			tv_sleepsw.setTextSize(18);
		}
	}

	public void setListeners() {
		// Each view gets its own stateless ClickListener; all of them dispatch on the view id.
		btn_left2.setOnClickListener(new ClickListener());
		layout_country.setOnClickListener(new ClickListener());
		layout_timeformat.setOnClickListener(new ClickListener());
		layout_dateform.setOnClickListener(new ClickListener());
		sv_notifications.setOnClickListener(new ClickListener());
		tog_callpush.setOnClickListener(new ClickListener());
		tog_smspush.setOnClickListener(new ClickListener());
		layout_timeformat_12.setOnClickListener(new ClickListener());
		layout_timeformat_24.setOnClickListener(new ClickListener());
		layout_timeformat_24_date.setOnClickListener(new ClickListener());
		layout_timeformat_24_date_battery.setOnClickListener(new ClickListener());
		layout_timeformat_24_vertical.setOnClickListener(new ClickListener());
		layout_timeformat_12_vertical.setOnClickListener(new ClickListener());
		layout_timeformat_12_date.setOnClickListener(new ClickListener());
		layout_timeformat_12_date_battery
				.setOnClickListener(new ClickListener());

		layout_date_dd.setOnClickListener(new ClickListener());
		layout_date_mm.setOnClickListener(new ClickListener());
		layout_date_yy.setOnClickListener(new ClickListener());

		img_bri01.setOnClickListener(new ClickListener());
		img_bri02.setOnClickListener(new ClickListener());
		img_bri03.setOnClickListener(new ClickListener());
		layout_sleep_awakeTime.setOnClickListener(new ClickListener());
		layout_sleep_bedtime.setOnClickListener(new ClickListener());

		// 睡眠
		layout_sleepsetup.setOnClickListener(new ClickListener());
		layout_inactivity.setOnClickListener(new ClickListener());
		layout_inactivity_end.setOnClickListener(new ClickListener());
		layout_inactivity_interval.setOnClickListener(new ClickListener());
		layout_inactivity_start.setOnClickListener(new ClickListener());
		tv_save.setOnClickListener(new ClickListener());
		// the unit rows' *_clicked handlers are named for layout onClick, which Android would look up on MainActivity
		for (int id : new int[] { R.id.layout_lengthunits, R.id.layout_lengthunits1, R.id.layout_lengthunits2,
				R.id.layout_weightunits, R.id.layout_weightunits1, R.id.layout_weightunits2 }) {
			rootView.findViewById(id).setOnClickListener(new ClickListener());
		}
		// Only turning the switch off prompts at once: yes syncs the off state, and no re-checks
		// it silently. Turning it on is sent later by the save label.
		cbx_inactivitysw
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isSkip_inactivitysw) {
							return;
						}

						if (!isChecked) {

							// 关闭时询问是否同步到手环
							AlertDialog.Builder builder = new AlertDialog.Builder(
									getActivity());
							builder.setPositiveButton(
									getString(android.R.string.yes),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											Syn_InactivityToDevice();
										}
									});

							builder.setNegativeButton(
									getString(android.R.string.no),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											set_inactivitysw(!cbx_inactivitysw.isChecked());
										}
									});

							builder.setMessage(
									getString(R.string.synPedometer)).setTitle(
									getString(R.string.tips));
							// 两个按钮
							builder.create().show();

						}
					}
				});
		inActInterSpn
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View arg1, int position, long id) {
						// Position p maps to (p + 1) * 15 minutes, e.g. position 3 gives 60.
						inactivity_interval = (position + 1) * 15;
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
		// Same pattern as the inactivity switch. Turning auto sleep off asks to sync, and no
		// restores the check without prompting again; turning it on waits for the save label.
		cbxSleepSW.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(skipSleepSw){
					return;
				}
				if (!isChecked) {
					// 关闭时询问是否同步到手环
					AlertDialog.Builder builder = new AlertDialog.Builder(
							getActivity());
					builder.setPositiveButton(
							getString(android.R.string.yes),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									setAutoSleepToDevice(cbxSleepSW.isChecked());
								}
							});

					builder.setNegativeButton(
							getString(android.R.string.no),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									setAutoSleepSw(!cbxSleepSW.isChecked());
								}
							});

					builder.setMessage(
							getString(R.string.synPedometer)).setTitle(
							getString(R.string.tips));
					// 两个按钮
					builder.create().show();

				}

			}
		});
	}

	private void set_inactivitysw(boolean statu) {
		// Raises isSkip_inactivitysw while changing the checkbox, so the listener does not open
		// the sync prompt.
		isSkip_inactivitysw = true;
		cbx_inactivitysw.setChecked(statu);
		isSkip_inactivitysw = false;
	}

	/**
	 * BLE Gatt Service Connection
	 */
	private ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder service) {
			// The service arrives asynchronously after bindService, so the sync starters check it
			// for null; until it arrives they only arm the timeout.
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service)
					.getService();
			Log.i(TAG, "onServiceConnected()-->mBluetoothLeService="
					+ mBluetoothLeService);
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			mBluetoothLeService = null;
			Log.i(TAG, "DISCONNECT...");
		}
	};

	/**
	 * Bind service
	 */
	public void bindLeService() {
		// mIsBind is set before the bind completes; it tells onPause to unbind and unregister.
		mIsBind = true;
		Log.d(TAG, "bind le Service");
		Intent gattServiceIntent = new Intent(getActivity(),
				BluetoothLeService.class);
		getActivity().bindService(gattServiceIntent, mServiceConnection,
				Context.BIND_AUTO_CREATE);
		getActivity().registerReceiver(mGattUpdateReceiver,
				BluetoothLeService.makeGattUpdateIntentFilter());

	}

	/**
	 * 注册蓝牙广播服务
	 */
	private BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts are ignored unless a sync asked for replies and the auto-sync service is
			// not running.
			if (!Needresponse || SynBlueToothDataService.isInAutoSynMode) {
				Log.d(TAG, "--Not Need Response");
				return;
			}
			final String action = intent.getAction();
			Logger.i(TAG, "BroadcastReceiver.action=" + action);
			if ("cn.l28t_augustfit.selnorex.pedometer.service.ACTION_GATT_CONNECTED".equals(action)) {
				Log.d(TAG, "Connected......................");
				mConnected = true;

			} else if ("cn.l28t_augustfit.selnorex.pedometer.service.ACTION_GATT_DISCONNECTED"
					.equals(action)) {
				Log.d(TAG, "DisConnected......................");
				mConnected = false;

			} else if ("cn.l28t_augustfit.selnorex.pedometer.service.ACTION_GATT_SERVICES_DISCOVERED"
					.equals(action)) {
				Log.d(TAG, "DISCOVERD......................");
				Log.d(TAG, "<<<==isNeedConnect:" + isNeedConnect);
				// With a command pending, time format (orderType 2) is preceded by a clock sync;
				// every other type is sent directly.
				if (isNeedConnect) {
					retValue = 0;
					Log.d(TAG, "<<<==orderType:" + orderType);

					if (orderType == 2) {// 先同步时间
						sendOrderToDevice(1);
					} else {
						sendOrderToDevice(orderType);
					}
				}

			} else if ("cn.l28t_augustfit.selnorex.pedometer.service.ACTION_DATA_AVAILABLE".equals(action)) {
				// The payload is logged in hex and passed to parseBytesArray.
				byte[] packet = intent
						.getByteArrayExtra("cn.l28t_augustfit.selnorex.pedometer.service.EXTRA_DATA");
				Logger.e(TAG, "获取到的数据2：" + NumberUtils.bytes2HexString(packet));

				parseBytesArray(packet);
			}
		}
	};

		/**
		 * Runs on a worker thread after the band accepted the sleep settings. It posts the user
		 * id, the bound device id, bed and wake times as HH:mm and the switch as 1 or 0 to the
		 * server, and reports through mhander. A commonParse result of 0 counts as success.
		 */
		Runnable SetSleepTimeRunnable = new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "--SetSleepTimeRunable---");
				String userId = (String) ConfigHelper.getCommonSharePref(
						getActivity(), "setting", "CURRENT_USERID_ITEM", 1);
				String deviceToken = ConfigHelper
						.GetBind_DN(getActivity());

				String params = "";
				String requestUrl = "http://server.example/sport/api/set_sleep_remind";
				Log.d(TAG, "请求地址：" + requestUrl);
				// The switch is read back from preferences, where SynAutoSleepOK stored it just
				// before starting this thread.
				boolean sleepStatus=(Boolean)ConfigHelper.getSharePref(getActivity(),
						"setting",
						"AUTOSLEEP_SW_ITEM_KEY",4);
				String sts="0";
				if(sleepStatus){
					sts="1";
				}
				params = "userId=" + userId +
						"&watchId=" + deviceToken +
						"&startTime=" + String.format("%02d", sleep_bedTimeH)+":"+String.format("%02d", sleep_bedTimeM)+
						"&endTime=" + String.format("%02d", sleep_awakeTimeH)+":"+String.format("%02d", sleep_awakeTimeM)+
						"&status="+sts;

				Log.d(TAG, "请求Params：" + params);
				// httpReq blocks this worker thread. The response body is read from
				// mHttpUtil.httpResponseResult after the call returns.
				int retValue = mHttpUtil.httpReq("post", requestUrl, params);
				String responseResult = mHttpUtil.httpResponseResult;
				HttpResDataService hrs = new HttpResDataService(getActivity()
						.getApplicationContext());
				int synState = hrs.commonParse(retValue, responseResult, "200");
				Log.i(TAG, "------------->>>:" + synState);
				if (synState != 0) {
					mhander.obtainMessage(SYnTimeTypeError, "BingNO!")
							.sendToTarget();
				} else {

					mhander.obtainMessage(SYNSleepTime_SUCCESS, "BingOK!")
							.sendToTarget();
				}

			}
		};

	/**
	 * Started by parseBytesArray once the band accepts the inactivity command. It sends the
	 * switch, start and end as HH:mm, the interval in minutes and the weeks string, then posts
	 * SynInactivityOK or SynInactivityERROR.
	 */
	Runnable SetInactivityTimeRunnable = new Runnable() {
		@Override
		public void run() {
			Log.d(TAG, "--SetSleepTimeRunable---");
			String userId = (String) ConfigHelper.getCommonSharePref(
					getActivity(), "setting", "CURRENT_USERID_ITEM", 1);
			String deviceToken = ConfigHelper
					.GetBind_DN(getActivity());

			String params = "";
			String requestUrl = "http://server.example/vendor/api/sport-info/target/set";
			Log.d(TAG, "请求地址：" + requestUrl);

			String sts="0";
			if(cbx_inactivitysw.isChecked()){
				sts="1";
			}
			params = "userId=" + userId +
					"&watchId=" + deviceToken +
					"&startTime=" + String.format("%02d", inactivity_start/60)+":"+String.format("%02d", inactivity_start%60)+
					"&endTime=" + String.format("%02d", inactivity_end/60)+":"+String.format("%02d", inactivity_end%60)+
				    "&interval="+inactivity_interval+
				    "&repeat="+inactivity_weeks+
					"&status="+sts;

			Log.d(TAG, "请求Params：" + params);
			int retValue = mHttpUtil.httpReq("post", requestUrl, params);
			String responseResult = mHttpUtil.httpResponseResult;
			HttpResDataService hrs = new HttpResDataService(getActivity()
					.getApplicationContext());
			int synState = hrs.commonParse(retValue, responseResult, "200");
			Log.i(TAG, "------------->>>:" + synState);
			if (synState != 0) {
				mhander.obtainMessage(SynInactivityERROR, "BingNO!")
						.sendToTarget();
			} else {

				mhander.obtainMessage(SynInactivityOK, "BingOK!")
						.sendToTarget();
			}

		}
	};
	/**
	 * 校正时间命令
	 */
	private byte[] SynTimeToZefit() {
		// Builds the 11-byte clock-sync frame from the current local time. The year is split over
		// two bytes, low byte first. Calendar.MONTH counts from zero, hence the +1.
		byte gt_buff[] = new byte[11];
		// 获取当前时间
		Calendar mCalendar = Calendar.getInstance();
		int year = mCalendar.get(Calendar.YEAR); // 获取年
		gt_buff[0] = 0x6E; // 起始字节
		gt_buff[1] = 1; // 设备信息
		gt_buff[2] = 0x15; // 协议类型
		gt_buff[3] = (byte) year; // 获取系统的时间：年-月-日-时-分-秒
		gt_buff[4] = (byte) (year >> 8);
		gt_buff[5] = (byte) (mCalendar.get(Calendar.MONTH) + 1); // 月份+1/0~11
		gt_buff[6] = (byte) mCalendar.get(Calendar.DAY_OF_MONTH);// 日
		gt_buff[7] = (byte) mCalendar.get(Calendar.HOUR_OF_DAY); // 时
		gt_buff[8] = (byte) mCalendar.get(Calendar.MINUTE); // 分
		gt_buff[9] = (byte) mCalendar.get(Calendar.SECOND); // 秒
		gt_buff[10] = (byte) 0x8F; // 停止字节
		return gt_buff;
	}

	/**
	 * SEND CMD
	 * 
	 * @param orderId
	 */
	private void sendOrderToDevice(int orderId) {

		// Does nothing while the service is not bound. Each case builds a frame that starts with
		// 0x6E and ends with 0x8F, and parseBytesArray later matches the reply by its fourth byte.
		if (mBluetoothLeService != null) {
			byte odBytes[] = null;
			String unit = (String) ConfigHelper.getSharePref(getActivity(),
					"setting", "heightunit", 1);
			Log.d(TAG, "unit,needsys:" + unit + "," + needSynUnit);
			switch (orderId) {
			case 0:
				odBytes = new byte[] { 0x6E, 1, 0x03, 0x03, (byte) 0x8F };
				break;
			case 1: // 同步时间
				odBytes = SynTimeToZefit();
				break;
			case 2: // 时间显示格式 ,日期显示
				odBytes = getTimeorderBytes(getActivity(), is24H, isShowDate,
						isShowBattery, showdateType);
				break;

			case 4:
				// synPushType, set by IsNeedSynDevice_PushCall, chooses between the two variants
				// of this frame.
				if (synPushType == 1) {
					// 来电
					odBytes = new byte[] { 0x6E, 1, (byte) 0xB0, 9, (byte) 0x8F };
				} else {
					odBytes = new byte[] { 0x6E, 1, (byte) 0xB0, 0, (byte) 0x8F };
				}
				break;
			case 5:
				odBytes = new byte[] { 0x6E, 1, (byte) 0xB1, 2, (byte) 0x8F };
				break;
			case 6: // 推送号码
				odBytes = new byte[] { 0x6E, 1, (byte) 0xB2, 0x31, 0x33, 0x38,
						0x30, 0x30, 0x31, 0x33, 0x38, 0x30, 0x30, 0x30, 0, 0,
						0, 0, (byte) 0x8F };
				break;
			case 8: // 屏幕亮度
				// Levels 1 to 3 go out as 0 to 2.
				odBytes = new byte[] { 0x6E, 1, (byte) 0x37,
						(byte) (brinessValue - 1), (byte) 0x8F };
				break;
			case 9: // 同步预设睡眠

				// With the switch off, all four time bytes are zero. Otherwise they carry the
				// bedtime and wake time, hour then minute.
				if (cbxSleepSW.isChecked()) {
					odBytes = new byte[] { 0x6E, 1, (byte) 0x36,
							(byte) sleep_bedTimeH, (byte) sleep_bedTimeM,
							(byte) sleep_awakeTimeH, (byte) sleep_awakeTimeM,
							(byte) 0x8F };
				} else {
					odBytes = new byte[] { 0x6E, 1, (byte) 0x36, (byte) 0x0,
							(byte) 0x0, (byte) 0x0, (byte) 0x0, (byte) 0x8F };
				}

				break;

			case 10: // 同步警戒线

				// Builds a day mask with the switch in bit 7 and toggles 1 to 7 in bits 0 to 6,
				// along with the matching weeks string. E.g. switch on with days 1 and 3 gives
				// 0x80 | 0x01 | 0x04 = 0x85 and the string 1010000.
				isInactivitySwON = cbx_inactivitysw.isChecked();
				int interval_v1 = 0;
				StringBuilder weeks_vsb=new StringBuilder();
				if (isInactivitySwON) {
					interval_v1 = interval_v1 | 0x80;// 1000 0000
				}
				if (togglebutton_time1.isChecked()) {
					interval_v1 = interval_v1 | 0x01;// 0000 0001
					weeks_vsb.append('1');
				}else{
					weeks_vsb.append('0');
				}
				if (togglebutton_time2.isChecked()) {
					interval_v1 = interval_v1 | 0x02;// 0000 0010
					weeks_vsb.append('1');
				}else{
					weeks_vsb.append('0');
				}
				if (togglebutton_time3.isChecked()) {
					interval_v1 = interval_v1 | 0x04;// 0000 0100
					weeks_vsb.append('1');
				}else{
					weeks_vsb.append('0');
				}
				if (togglebutton_time4.isChecked()) {
					interval_v1 = interval_v1 | 0x08;// 0000 1000
					weeks_vsb.append('1');
				}else{
					weeks_vsb.append('0');
				}
				if (togglebutton_time5.isChecked()) {
					interval_v1 = interval_v1 | 0x10;// 0001 0000
					weeks_vsb.append('1');
				}else{
					weeks_vsb.append('0');
				}
				if (togglebutton_time6.isChecked()) {
					interval_v1 = interval_v1 | 0x20;// 0010 0000
					weeks_vsb.append('1');
				}else{
					weeks_vsb.append('0');
				}
				if (togglebutton_time7.isChecked()) {
					interval_v1 = interval_v1 | 0x40;// 0100 0000
					weeks_vsb.append('1');
				}else{
					weeks_vsb.append('0');
				}
				inactivity_weeks=weeks_vsb.toString();
				Log.d(TAG, "inactivity v1 :" + interval_v1);

				// The interval goes out as one unsigned byte, e.g. 240 minutes is written as 0xF0.
				// Start and end are each split into an hour byte and a minute byte.
				odBytes = new byte[] { 0x6E, 1, (byte) 0x43, 1,
										(byte) interval_v1, // 开关及星期
										(byte) this.inactivity_interval, // 间隔
										(byte) (inactivity_start / 60),// StartH
										(byte) (inactivity_start % 60),// StartM
										(byte) (inactivity_end / 60), (byte) (inactivity_end % 60), // endtime
										(byte) 100, (byte) 0, (byte) 0x8F };

				break;
			}

			// This overrides whatever the case chose. While no version reply has cleared the flag,
			// the band only receives the version request.
			if (isNeedGetVersion) {
				odBytes = new byte[] { 0x6E, 1, 0x03, 0x03, (byte) 0x8F };
			}

			mBluetoothLeService.sendDataToPedometer(odBytes);
			Logger.w(TAG, "要发送的命令是=" + NumberUtils.bytes2HexString(odBytes));
		}

	}

	/**
	 * 时间格式命令, 第4字节各位:
	 * bit0 12小时制; bit1 非公制距离单位; bit2 显示日期;
	 * bit3 日期类型1; bit4 日期类型2; bit5 显示电池
	 * 
	 * @param is24H
	 * @param isShowDate
	 * @param isShowBattery
	 * @return
	 */
	public static byte[] getTimeorderBytes(final Context mContext,
			final boolean is24H, final boolean isShowDate,
			final boolean isShowBattery, final int showdateType) {
		Log.i("--------qqqqqqq-------->", "" + showdateType);
		// The distance bit 0x02 comes from the stored heightunit: only the string 0 means
		// non-metric, and null or empty counts as metric. E.g. 12h, date shown, battery shown,
		// showdateType 2 and metric give 0x01 | 0x04 | 0x20 | 0x10 = 0x35.
		byte timeOrderBytes[] = new byte[] { 0x6E, 1, (byte) 0x34, 0, (byte)0x8F };

		String unit = (String) ConfigHelper.getSharePref(mContext, "setting",
				"heightunit", 1);
		boolean isKM = true;
		if (unit != null && unit.length() > 0) {
			isKM = "0".equals(unit) ? false : true;
		}

		byte time_f = 0;
		if (!is24H) {
			time_f |= (byte) 0x01; // 12time_f
		}
		if (!isKM) {
			time_f |= (byte) 0x02;
		}

		if (isShowDate) {
			time_f |= (byte) 0x04;
		}

		if (isShowBattery) {
			time_f |= (byte) 0x20;
		}
        if(showdateType==1){
        	time_f |= (byte) 0x08;
        }else if(showdateType==2){
        	time_f |= (byte) 0x10;
        }
		timeOrderBytes[3] = time_f;

		return timeOrderBytes;
	}

	private void parseBytesArray(byte[] bytes) {
		// Only six-byte replies starting with 0x6E are read. When the third byte is 0x01, the
		// fourth names the command being answered and the fifth is 0 for success.
		if (bytes.length == 6 && bytes[0] == 0x6E && bytes[2] == 0x01) {
			// The first clock-sync reply after discovery sends the pending command. A later
			// successful clock-sync reply moves on to the time-format step, orderType 2.
			if (retValue == 0 && bytes[3] == (byte) 0x15) {
				retValue = 1;
				sendOrderToDevice(orderType);
			} else if (bytes[4] == 0 && bytes[3] == (byte) 0x15) {
				orderType = 2;// 进行下一步，校正时间格式
				sendOrderToDevice(orderType);

			} else if (bytes[3] == (byte) 0x35) {
				if (bytes[4] == 0) {
					mhander.sendEmptyMessage(SynTimeTypeOK);
				} else {
					mhander.sendEmptyMessage(SYnTimeTypeError);
				}
			} else if (bytes[3] == (byte) 0x36) {
				// Sleep replies are routed by isSynAutoSleepSW. The FAIL message carries
				// Randomcode in arg1, so the handler's guard treats it as the current attempt.
				if (bytes[4] == 0) {
					 Log.d(TAG, "isSynAutoSleepSw:"+isSynAutoSleepSW);
				 if(isSynAutoSleepSW){
					 mhander.sendEmptyMessage(SynAutoSleepOK);
				 }else{
					 mhander.sendEmptyMessage(SynSleepTimeOK);
				 }

				} else {
					if(isSynAutoSleepSW){
						mhander.obtainMessage(SynAutoSleepFAIL, Randomcode, 0).sendToTarget();
					}else{
						mhander.sendEmptyMessage(SYnTimeTypeError);
					}

				}
			} else if (bytes[3] == (byte) 0x37) {
				if (bytes[4] == 0) {
					mhander.sendEmptyMessage(SynBrightnessOK);
				} else {
					mhander.sendEmptyMessage(SYnTimeTypeError);
				}
			} else if (bytes[3] == (byte) 0x34) {
				if (bytes[4] == 0) {
					mhander.sendEmptyMessage(SynTimeTypeOK);
				} else {
					mhander.sendEmptyMessage(SYnTimeTypeError);
				}
			}else if (bytes[3] == (byte) 0x43) {
				// An accepted inactivity command is followed by the server update on a new thread;
				// success is reported only after that.
				if (bytes[4] == 0) {
					new Thread(SetInactivityTimeRunnable).start();
				} else {
					mhander.sendEmptyMessage(SynInactivityERROR);
				}
			} else if (bytes[3] == (byte) 0xB0) {
				// Push replies post SynPushTypeOK or SynPushTypeERROR; the handler then uses
				// gpush_type to pick the toggle.
				mhander.sendEmptyMessage(bytes[4] == 0 ? SynPushTypeOK : SynPushTypeERROR);
			}
		} else if (bytes.length == 6 && bytes[0] == 0x6E && bytes[2] == 0x09
				&& bytes[5] == (byte) 0x8F) {
			// 版本信息
			firmWareMainVersion = bytes[3];
			// A version reply has third byte 0x09 and last byte 0x8F. Storing it clears
			// isNeedGetVersion, and the pending command is then sent for real.
			firmWareSubVersion = bytes[4];
			isNeedGetVersion = false;
			Log.d(TAG, "FireVersion is " + firmWareMainVersion + ":"
					+ firmWareSubVersion);
			if (firmWareMainVersion < 2) {
				if (firmWareSubVersion < 16) {
					orderType = orderType;
				}
			}
			sendOrderToDevice(orderType);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "ONActivityReslutrequestcode:" + requestCode);
		// A declined Bluetooth enable request only shows a toast; the setting is not retried, so
		// the user has to tap again.
		if (requestCode == REQUEST_ENABLE_BT
				&& resultCode == Activity.RESULT_CANCELED) {
			Toast.makeText(getActivity(), R.string.open_bluetooth_device,
					Toast.LENGTH_SHORT).show();
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * 关闭Progressdialog
	 */
	private void closeProgressDiag() {
		// Dismisses the shared dialog if one was ever created; the instance is kept for reuse.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * app 开启 关闭 ProgressDialog
	 */
	private void showProressDiag() {
		// Reuses the single ProgressDialog. It is created on first use as indeterminate and
		// cancelable, but a touch outside does not dismiss it.
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(getActivity(), null,
					getString(R.string.loading), true, true);
		} else {
			mProgressDialog.show();
		}
		mProgressDialog.setCanceledOnTouchOutside(false);

	}

	private void setAutoSleepToDevice(boolean isChecked) {
		// Starts the auto-sleep sync: isSynAutoSleepSW routes the reply to the auto-sleep cases,
		// and orderType 9 sends the preset-sleep frame. A SynAutoSleepTIMEOUT tagged with a fresh
		// Randomcode fires after 15 seconds unless a result is handled first.
		isSynAutoSleepSW = true;
		Log.d(TAG, "is synAutoSleepSw :" + isSynAutoSleepSW);
		Log.d(TAG, "now begin Syn autosleep parameter.");
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(getActivity(), null,
					getString(R.string.syndata), true, true);
		} else {
			mProgressDialog.show();
		}
		mProgressDialog.setCanceledOnTouchOutside(false);
		if (mBluetoothLeService != null) {
			isNeedGetVersion = false;
			isSynTimeFormatSuccess = true;
			orderType = 9;// 同步预设睡眠
			isNeedConnect = true;
			Needresponse = true;
			isAlreadyReturn = false;
			mDeviceAddress = (String) ConfigHelper.getSharePref(getActivity(),
					"setting", "MAC_KEY", 1);
			BluetoothLeService.NeedSynTime = false;
			mBluetoothLeService.connect(mDeviceAddress);
			IsSyning = true;
			Randomcode = rand.nextInt(10000);
		} else {
			// Without a bound service no connection is attempted; only the tag is renewed, so the
			// timeout below reports the failure.
			isAlreadyReturn = false;
			Randomcode = rand.nextInt(10000);
		}

		Message message = Message.obtain();
		message.arg1 = Randomcode;// 超时随机数相同认为是同一次连接超时。
		message.what = SynAutoSleepTIMEOUT;
		mhander.sendMessageDelayed(message, MAXSYNTIME);

	}

	private void Syn_TimeFormatToDevice(int timetypes) {
		// Needresponse is not set here; the confirm handler in setTimeFormat sets it before
		// calling. orderType 2 makes discovery send a clock sync first and the format frame after
		// its reply.
		Log.d(TAG, "now begin Syn_time");
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(getActivity(), null,
					getString(R.string.syndata), true, true);
		} else {
			mProgressDialog.show();
		}
		mProgressDialog.setCanceledOnTouchOutside(false);
		if (mBluetoothLeService != null) {
			isNeedGetVersion = false;
			isSynTimeFormatSuccess = true;
			orderType = 2;// 进行下一步，校正时间格式
			isNeedConnect = true;
			isAlreadyReturn = false;
			mDeviceAddress = (String) ConfigHelper.getSharePref(getActivity(),
					"setting", "MAC_KEY", 1);
			BluetoothLeService.NeedSynTime = false;
			mBluetoothLeService.connect(mDeviceAddress);
			IsSyning = true;
			Randomcode = rand.nextInt(10000);
		} else {
			// Without the service nothing is sent, so the timeout below reports the failure.
			isAlreadyReturn = false;
			Randomcode = rand.nextInt(10000);
		}

		Message message = Message.obtain();
		message.arg1 = Randomcode;// 超时随机数相同认为是同一次连接超时。
		message.what = SynTimeTIMEOUT;
		mhander.sendMessageDelayed(message, MAXSYNTIME);
	}
	
	private void Syn_InactivityToDevice() {

		// At least one day must be on; otherwise a toast is shown and nothing is sent.
		if (!togglebutton_time1.isChecked() && !togglebutton_time2.isChecked()
				&& !togglebutton_time3.isChecked()
				&& !togglebutton_time4.isChecked()
				&& !togglebutton_time5.isChecked()
				&& !togglebutton_time6.isChecked()
				&& !togglebutton_time7.isChecked()) {
			Toast.makeText(getActivity(),
					R.string.select_day_no,
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(getActivity(), null,
					getString(R.string.syndata), true, true);
		} else {
			mProgressDialog.show();
		}
		mProgressDialog.setCanceledOnTouchOutside(false);
		if (mBluetoothLeService != null) {
			isNeedGetVersion = false;
			isSynTimeFormatSuccess = true;
			orderType = 10;// 进行下一步，同步警戒线
			isNeedConnect = true;
			Needresponse = true;
			isAlreadyReturn = false;
			mDeviceAddress = (String) ConfigHelper.getSharePref(getActivity(),
					"setting", "MAC_KEY", 1);
			BluetoothLeService.NeedSynTime = false;
			mBluetoothLeService.connect(mDeviceAddress);
			IsSyning = true;
			Randomcode = rand.nextInt(10000);
		} else {
			isAlreadyReturn = false;
			Randomcode = rand.nextInt(10000);
		}

		Message message = Message.obtain();
		message.arg1 = Randomcode;// 超时随机数相同认为是同一次连接超时。
		message.what = SynInactivityTIMEOUT;
		mhander.sendMessageDelayed(message, MAXSYNTIME);
	}

	// 同步推送
	private void syn_pushtoDevice() {
		Log.d(TAG, "now begin syn push");
		// Will not start while another sync is running. Unlike the other starters it leaves
		// isNeedGetVersion as it is. If that flag is still set, the band is asked for its version
		// first, and the push frame follows the version reply.
		if (IsSyning) { // 同步过程中不执行
			Log.d(TAG, "--already Syning..");
			return;
		}

		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(getActivity(), null,
					getString(R.string.syndata), true, true);
		} else {
			mProgressDialog.show();
		}
		mProgressDialog.setCanceledOnTouchOutside(false);
		if (mBluetoothLeService != null) {
			orderType = 4;// 进行push
			isSynPushData = true;
			isSynTimeFormatSuccess = false;
			isNeedConnect = true;
			isAlreadyReturn = false;
			mDeviceAddress = (String) ConfigHelper.getSharePref(getActivity(),
					"setting", "MAC_KEY", 1);
			BluetoothLeService.NeedSynTime = false;
			mBluetoothLeService.connect(mDeviceAddress);

			IsSyning = true;

			// The timeout below uses SynPushTypeTIMEOUT, whose handler flips the tapped toggle
			// back if no result arrived.
			Randomcode = rand.nextInt(10000);
		} else {
			isAlreadyReturn = false;
			Randomcode = rand.nextInt(10000);
		}

		Message message = Message.obtain();
		message.arg1 = Randomcode;// 超时随机数相同认为是同一次连接超时。
		message.what = SynPushTypeTIMEOUT;
		mhander.sendMessageDelayed(message, MAXSYNTIME);

	}

	/**
	 * 根据来电/短信推送开关计算推送类型
	 * 
	 * @return 0 不需要同步到手环, 大于0 需要同步
	 */
	private int IsNeedSynDevice_PushCall(int type) {
		// Runs after the tap has flipped the toggle but before is_callpush and is_smspush are
		// updated, so they still hold the previous saved states. Both on gives 0 and both off
		// gives 1; the tapped type already on gives 2, anything else 0. E.g. both off and call
		// tapped gives 1, a sync. Call on, SMS off and SMS tapped gives 0: it is saved without a
		// sync.
		if (is_callpush && is_smspush) {
			synPushType = 0;
		} else if (is_callpush == false && is_smspush == false) {
			synPushType = 1;
		} else if (is_callpush == true && type == 1) {
			synPushType = 2;
		} else if (is_smspush == true && type == 2) {
			synPushType = 2;
		} else {
			synPushType = 0;
		}

		return synPushType;
	}

	private void set_callPush(final int type) {
		gpush_type = type;
		int isNeedDevice = IsNeedSynDevice_PushCall(type);
		// A positive result asks first, and the dialog cannot be cancelled, so yes or no always
		// runs. A zero result stores the toggle state straight away.
		if (isNeedDevice > 0) {

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(getString(R.string.tips));
			builder.setMessage(getString(R.string.synPedometer));
			builder.setPositiveButton(getString(android.R.string.yes),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							Needresponse = true;
							// Needresponse is raised before the adapter checks. No adapter, or a
							// disabled adapter, flips the toggle back; only with Bluetooth on does
							// syn_pushtoDevice run.
							final BluetoothManager bluetoothManager = (BluetoothManager) getActivity()
									.getSystemService(Context.BLUETOOTH_SERVICE);
							BluetoothAdapter mBluetoothAdapter = bluetoothManager
									.getAdapter();
							if (mBluetoothAdapter == null) {
								Toast.makeText(
										getActivity(),
										R.string.error_bluetooth_not_supported,
										Toast.LENGTH_SHORT).show();
								if (type == 1) {
									tog_callpush.setChecked(!tog_callpush
											.isChecked());
								} else {
									tog_smspush.setChecked(!tog_smspush
											.isChecked());
								}
								return;
							}

							if (!mBluetoothAdapter.isEnabled()) {
								Intent enableBtIntent = new Intent(
										BluetoothAdapter.ACTION_REQUEST_ENABLE);
								getActivity().startActivity(enableBtIntent);
								if (type == 1) {
									tog_callpush.setChecked(!tog_callpush
											.isChecked());
								} else {
									tog_smspush.setChecked(!tog_smspush
											.isChecked());
								}
							} else {
								syn_pushtoDevice();
							}

						}
					});

			builder.setNegativeButton(getString(android.R.string.no),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {

							if (type == 1) {
								tog_callpush.setChecked(!tog_callpush
										.isChecked());
							} else {
								tog_smspush.setChecked(!tog_smspush.isChecked());
							}
						}
					});

			builder.setCancelable(false);
			builder.show();
		} else {
			//更改界面值
			if (type == 1) {
				is_callpush = tog_callpush.isChecked();
				ConfigHelper.setSharePref(getActivity(), "setting",
						"is_call_push", is_callpush);
			} else {
				is_smspush = tog_smspush.isChecked();
				ConfigHelper.setSharePref(getActivity(), "setting",
						"is_sms_push", is_smspush);
			}
		}

	}

	/**
	 * 屏幕亮度
	 * 
	 * @param value
	 */
	private void synBrightness(int value) {
		// brinessValue changes before the Bluetooth checks. If Bluetooth is off, an enable request
		// starts and nothing is synced; the images still show the old level because they are
		// redrawn only on success.
		brinessValue = value;

		final BluetoothManager bluetoothManager = (BluetoothManager) getActivity()
				.getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			Toast.makeText(getActivity(),
					R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT)
					.show();

			return;
		}

		if (!mBluetoothAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent,
					REQUEST_ENABLE_BT);
		} else {
			if (mProgressDialog == null) {
				mProgressDialog = ProgressDialog.show(getActivity(), null,
						getString(R.string.syndata), true, true);
			} else {
				mProgressDialog.show();
			}
			mProgressDialog.setCanceledOnTouchOutside(false);
			if (mBluetoothLeService != null) {
				orderType = 8;// 同步亮度
				isNeedGetVersion = false;
				isSynTimeFormatSuccess = true;
				isNeedConnect = true;
				Needresponse = true;
				isAlreadyReturn = false;
				mDeviceAddress = (String) ConfigHelper.getSharePref(
						getActivity(), "setting", "MAC_KEY", 1);
				BluetoothLeService.NeedSynTime = false;
				mBluetoothLeService.connect(mDeviceAddress);

				IsSyning = true;
				Randomcode = rand.nextInt(10000);
			} else {
				isAlreadyReturn = false;
				Randomcode = rand.nextInt(10000);
			}
			Message message = Message.obtain();
			message.arg1 = Randomcode;// 超时随机数相同认为是同一次连接超时。
			// The timeout uses SynTimeTIMEOUT, so a brightness timeout is handled by the
			// time-format branch.
			message.what = SynTimeTIMEOUT;
			mhander.sendMessageDelayed(message, MAXSYNTIME);
		}

	}

	private void synSleepTime() {

		// Same flow as synBrightness but with orderType 9. The reply is routed by isSynAutoSleepSW
		// as the last sleep action left it.
		final BluetoothManager bluetoothManager = (BluetoothManager) getActivity()
				.getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			Toast.makeText(getActivity(),
					R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT)
					.show();

			return;
		}

		if (!mBluetoothAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent,
					REQUEST_ENABLE_BT);
		} else {
			if (mProgressDialog == null) {
				mProgressDialog = ProgressDialog.show(getActivity(), null,
						getString(R.string.syndata), true, true);
			} else {
				mProgressDialog.show();
			}
			mProgressDialog.setCanceledOnTouchOutside(false);
			if (mBluetoothLeService != null) {
				orderType = 9;// 同步预设睡眠
				isNeedGetVersion = false;
				isSynTimeFormatSuccess = true;
				isNeedConnect = true;
				Needresponse = true;
				isAlreadyReturn = false;
				mDeviceAddress = (String) ConfigHelper.getSharePref(
						getActivity(), "setting", "MAC_KEY", 1);
				BluetoothLeService.NeedSynTime = false;
				mBluetoothLeService.connect(mDeviceAddress);

				IsSyning = true;
				Randomcode = rand.nextInt(10000);
			} else {
				isAlreadyReturn = false;
				Randomcode = rand.nextInt(10000);
			}

			Message message = Message.obtain();
			message.arg1 = Randomcode;// 超时随机数相同认为是同一次连接超时。
			message.what = SynTimeTIMEOUT;
			mhander.sendMessageDelayed(message, MAXSYNTIME);
		}

	}

	private void setTimeFormat(int type_time) {
		// Asks whether to sync. Yes sets Needresponse, checks the adapter and, with Bluetooth on,
		// calls Syn_TimeFormatToDevice. No keeps the chosen flags and check mark in memory without
		// storing them, and the next initTimeFormat restores both from preferences.
		ATimeType = type_time;
		Log.d(TAG, "timetype :" + ATimeType);
		int syn_MajorVer = (Integer) ConfigHelper.getSharePref(getActivity(),
				"setting", "CURRENT_VER_MAJOR_ITEM", 2);
		int syn_MinorVer = (Integer) ConfigHelper.getSharePref(getActivity(),
				"setting", "CURRENT_VER_MINOR_ITEM", 2);
		Log.d(TAG, "MinorVer:" + syn_MinorVer);

			needSynUnit = false;

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setPositiveButton(getString(android.R.string.yes),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							Needresponse = true;
							final BluetoothManager bluetoothManager = (BluetoothManager) getActivity()
									.getSystemService(Context.BLUETOOTH_SERVICE);
							BluetoothAdapter mBluetoothAdapter = bluetoothManager
									.getAdapter();
							if (mBluetoothAdapter == null) {
								Toast.makeText(
										getActivity(),
										R.string.error_bluetooth_not_supported,
										Toast.LENGTH_SHORT).show();

								return;
							}

							// If Bluetooth is off, the enable request replaces the sync. The
							// chosen format is not resent after Bluetooth comes on.
							if (!mBluetoothAdapter.isEnabled()) {
								Intent enableBtIntent = new Intent(
										BluetoothAdapter.ACTION_REQUEST_ENABLE);
								startActivityForResult(
										enableBtIntent, REQUEST_ENABLE_BT);
							} else {
								Syn_TimeFormatToDevice(ATimeType);
							}
						}

					});

			builder.setNegativeButton(getString(android.R.string.no),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {

						}
					});

			builder.setMessage(getString(R.string.synPedometer)).setTitle(
					getString(R.string.tips));
			// 两个按钮
			builder.create().show();

	}

	/**
	 * 生成时间格式命令, 距离单位由参数指定
	 * 
	 * @param is24H
	 * @param isShowDate
	 * @param isShowBattery
	 * @param showdateType
	 * @param isKM
	 * @return
	 */
	public static byte[] getTimeorderBytesWithUnit(final Context mContext,
			final boolean is24H, final boolean isShowDate,
			final boolean isShowBattery, final int showdateType, boolean isKM) {
		// Uses the same bit layout as getTimeorderBytes, but the distance bit comes from isKM
		// instead of preferences. E.g. 24h, date shown, no battery, showdateType 1 and not metric
		// give 0x02 | 0x04 | 0x08 = 0x0E.
		byte time_f = 0;
		if (!is24H) {
			time_f |= (byte) 0x01;
		}
		if (!isKM) {
			time_f |= (byte) 0x02;
		}
		if (isShowDate) {
			time_f |= (byte) 0x04;
		}
		if (isShowBattery) {
			time_f |= (byte) 0x20;
		}
		if (showdateType == 1) {
			time_f |= (byte) 0x08;
		} else if (showdateType == 2) {
			time_f |= (byte) 0x10;
		}

		return new byte[] { 0x6E, 1, (byte) 0x34, time_f, (byte) 0x8F };

	}

}
