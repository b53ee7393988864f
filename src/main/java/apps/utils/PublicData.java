package apps.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;

import java.util.Locale;

import cn.august.fit.activity.R;
import cn.selnorex.pedometer.activity.SetUpDeviceActivity;
import cn.selnorex.pedometer.model.SportDataSendInfo;

/**
 * App-wide state shared between screens and services.
 */
public class PublicData {
	private static final String TAG = "PublicData";

	public static Context appContext2;
	public static String SAVE_IMG_PATH;
	/** A Bluetooth sync is running. */
	public static boolean isSynningSportData = false;
	/** Add the time zone offset to the millisecond windows of cloud sleep queries. */
	public static boolean mIsNeedAdd8Hour = false;
	/** Tab SetUpDeviceActivity returns to: 1 sports, 2 reminders, 3 settings. */
	public static int Is2ActivityIndex = 3;
	public static SportDataSendInfo dataSendedInfo = new SportDataSendInfo();
	/** Last result of isBindingPedometer. */
	public static boolean BindingPedometer = false;

	/** Days since 1970-01-01 of the range cached from the cloud; 0 or less means none. */
	public static long synSport_date_begin = 0L;
	public static long synSport_date_end = 0L;
	public static long synSleep_date_begin = 0L;
	public static long synSleep_date_end = 0L;

	public static int cloud_goal_step;
	public static int cloud_goal_dis;
	public static int cloud_goal_cal;
	public static int cloud_goal_activity;
	public static int cloud_goal_sleep;

	/** Picker tables; index 0 of a unit table is the imperial unit. */
	/** [0] male ("0"), [1] female ("1") */
	public static String[] arrgender;
	public static String[] arrHeightUnit = { "ft in", "cm" };
	public static String[] arrWeightUnit = { "lbs", "kg" };
	/** 90..250 cm */
	public static String[] arrHeight_Int = numbers(90, 250, "");
	/** ".0"..".9": joined onto a whole part and parsed as one number */
	public static String[] arrHeight_Dec = numbers(0, 9, ".");
	/** 3'..7' */
	public static String[] arrHeightFt_Int = { "3'", "4'", "5'", "6'", "7'" };
	/** inches 0..11 */
	public static String[] arrHeightFt_Dec = numbers(0, 11, "");
	/** 30..250 kg */
	public static String[] arrWeight_Int = numbers(30, 250, "");
	public static String[] arrWeight_Dec = numbers(0, 9, ".");
	/** 70..551 lbs */
	public static String[] arrWeightlbs_Int = numbers(70, 551, "");

	/** Wheel indices of the height and weight pickers; the defaults are 170.0 cm and 66.0 kg. */
	public static int heightVal_int = 80;
	public static int heightVal_dec = 0;
	public static int heightVal_unit = 1;
	public static int weightVal_int = 36;
	public static int weightVal_dec = 0;
	public static int weightVal_unit = 1;

	/**
	 * Fills the localised picker entries; the numeric tables are built with the class.
	 */
	public static void InitDragListData(Context context) {
		arrgender = new String[] { context.getString(R.string.gender_male),
				context.getString(R.string.gender_female) };
	}

	private static String[] numbers(int from, int to, String prefix) {
		String[] arr = new String[to - from + 1];
		for (int i = 0; i < arr.length; i++) {
			arr[i] = prefix + (from + i);
		}
		return arr;
	}

	/**
	 * Applies the system language to the activity's resources.
	 */
	public static void setCurrentLang(Activity activity) {
		Resources resource = activity.getResources();
		Configuration config = resource.getConfiguration();
		config.locale = Locale.getDefault();
		resource.updateConfiguration(config, resource.getDisplayMetrics());
	}

	public static String getCurSystemLang(Activity activity) {
		String lang = activity.getResources().getConfiguration().locale.getLanguage();
		Log.d(TAG, "current language:" + lang);
		return lang;
	}

	/**
	 * Whether a band is bound. If not, asks whether to bind one and, on yes, opens
	 * SetUpDeviceActivity that returns to tab (1 sports, 2 reminders, 3 settings).
	 */
	public static boolean isBindingPedometer(Context context, int tab) {
		boolean bound = isBindingPedometer(context, false);
		if (!bound) {
			showBindDialog(context, tab);
		}
		return bound;
	}

	/**
	 * Whether a band is bound (a MAC address is saved); asks to bind one when prompt is set.
	 */
	public static boolean isBindingPedometer(Context context, boolean prompt) {
		String mac = (String) ConfigHelper.getSharePref(context, "setting", "MAC_KEY", ConfigHelper.DATA_STRING);
		boolean bound = mac != null && mac.length() > 0;
		if (!bound && prompt) {
			showBindDialog(context, Is2ActivityIndex);
		}
		return bound;
	}

	private static void showBindDialog(final Context context, final int tab) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.tips);
		builder.setMessage(R.string.bind_device_prompt);
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Is2ActivityIndex = tab;
				context.startActivity(new Intent(context, SetUpDeviceActivity.class));
			}
		});
		builder.setNegativeButton(R.string.no, null);
		builder.show();
	}
}
