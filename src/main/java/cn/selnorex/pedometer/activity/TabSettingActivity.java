/*
 * Builds the settings list once per fragment and sends every tap through one listener. Most
 * entries close the hosting activity and start another in its place. The always-on checkbox is
 * saved to shared preferences at once, then sent to the server on a worker thread, and the outcome
 * comes back through mHandler as a Toast.
 */
package cn.selnorex.pedometer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import apps.utils.ConfigHelper;
import apps.utils.HttpUtil;
import apps.utils.Logger;
import apps.utils.PublicData;

import cn.selnorex.pedometer.networks.HttpConstant;
import cn.selnorex.pedometer.service.HttpResDataService;
import cn.selnorex.pedometer.service.MyPushMsgService;
import cn.august.fit.activity.R;

/**
 * The settings tab: a list of entries. Each entry reopens MainActivity on one settings page by its
 * dateType key; device setup, the band reset, log out and the always-on sync switch are handled here.
 */
public class TabSettingActivity extends Fragment {
	private static final String TAG = "TabSettingActivity";
	/**
	 * Message codes the worker sends to mHandler; only SET_SYNC_SWITCH_OK selects the success
	 * text, and any other code shows the failure text.
	 */
	private static final int SET_SYNC_SWITCH_OK = 7101;
	private static final int SET_SYNC_SWITCH_FAIL = 7102;
	private View rootView;
	private CheckBox checkbox_always_on;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept in rootView, so a later onCreateView returns the same view and
		// initView runs only once per fragment instance.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.tab_setting_view, container, false);
			initView();
		}
		return rootView;
	}

	private void initView() {
		((TextView) rootView.findViewById(org.litepal.R.id.title)).setText(R.string.settings_title);
		int[] ids = {R.id.settings_profile, R.id.settings_goals, R.id.settings_time_format, R.id.settings_advanced,
				R.id.settings_notifications, R.id.settings_device, R.id.settings_reset, R.id.settings_help, R.id.settings_about, R.id.settings_logout};
		for (int id : ids) {
			rootView.findViewById(id).setOnClickListener(clickListener);
		}
		checkbox_always_on = (CheckBox) rootView.findViewById(R.id.checkbox_always_on);
		checkbox_always_on.setChecked((Boolean) ConfigHelper.getSharePref(getActivity(), "setting", "ALWAYS_ON_KEY", 4));
		checkbox_always_on.setOnClickListener(clickListener);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.settings_profile:
					toSettingPage("settings_my_profile_item_key");
					break;
				case R.id.settings_goals:
					toSettingPage("settings_goals_item_key");
					break;
				case R.id.settings_time_format:
					toSettingPage("settings_timeformat_item_key");
					break;
				case R.id.settings_advanced:
					toSettingPage("settings_advanced_settings_item_key");
					break;
				case R.id.settings_notifications:
					toSettingPage("settings_notifi_item_key");
					break;
				case R.id.settings_help:
					toSettingPage("settings_help_item_key");
					break;
				case R.id.settings_about:
					toSettingPage("settings_about_us_item_key");
					break;
				case R.id.settings_device:
					// SetUpDeviceActivity returns to the settings tab for index 3.
					PublicData.Is2ActivityIndex = 3;
					startActivity(new Intent(getActivity(), SetUpDeviceActivity.class));
					getActivity().finish();
					break;
				case R.id.settings_reset:
					// Unlike the other entries, the hosting activity stays open below the reset
					// screen.
					startActivity(new Intent(getActivity(), ReSetDeviceActivity.class));
					break;
				case R.id.settings_logout:
					logout();
					break;
				case R.id.checkbox_always_on:
					// isChecked already holds the new state when the click arrives; it is saved
					// locally first, then sent to the server as status 1 or 0.
					boolean on = checkbox_always_on.isChecked();
					ConfigHelper.setSharePref(getActivity(), "setting", "ALWAYS_ON_KEY", on);
					new Thread(new SetSyncSwitchRunnable(on ? "1" : "0")).start();
					break;
			}
		}
	};

	/**
	 * Passes the page key in the dateType extra and closes the current activity; the transition is
	 * overridden right after finish so the slide animations replace the default ones.
	 */
	private void toSettingPage(String dateType) {
		Intent intent = new Intent(getActivity(), MainActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("dateType", dateType);
		intent.putExtras(bundle);
		startActivity(intent);
		getActivity().finish();
		getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	/**
	 * LoginActivity does not log in by itself while logout_key is 1, and the noautologin extra
	 * keeps WelcomeActivity from going on to it.
	 */
	private void logout() {
		Logger.i(TAG, "logout");
		// The flag is written before WelcomeActivity starts, so it is already in place when the
		// login flow reads it.
		ConfigHelper.setSharePref(getActivity(), "setting", "logout_key", 1);
		getActivity().stopService(new Intent(getActivity(), MyPushMsgService.class));
		Intent intent = new Intent(getActivity(), WelcomeActivity.class);
		intent.putExtra("noautologin", 1);
		startActivity(intent);
		getActivity().finish();
	}

	/**
	 * Runs the blocking HTTP request off the main thread and reports only success or failure
	 * through mHandler.
	 */
	private class SetSyncSwitchRunnable implements Runnable {
		private String status;

		SetSyncSwitchRunnable(String status) {
			this.status = status;
		}

		@Override
		public void run() {
			Log.d(TAG, "请求地址：" + HttpConstant.set_sync_switch);
			// The form body joins the user id from common preferences, the bound device from
			// ConfigHelper.GetBind_DN and the new status, for example status=1 when the box was
			// ticked.
			String params = "userId=" + ConfigHelper.getCommonSharePref(PublicData.appContext2, "setting", "CURRENT_USERID_ITEM", 1)
					+ "&watchId=" + ConfigHelper.GetBind_DN(PublicData.appContext2) + "&status=" + status;
			Log.d(TAG, "请求Params：" + params);
			HttpUtil httpUtil = new HttpUtil(PublicData.appContext2);
			int returnCode = httpUtil.httpReq("post", HttpConstant.set_sync_switch, params);
			// commonParse gets the HTTP return code, the response text and the expected code
			// "200"; a result of 0 is taken as success.
			int result = new HttpResDataService(PublicData.appContext2).commonParse(returnCode, httpUtil.httpResponseResult, "200");
			Log.i(TAG, "------------->>>:" + result);
			mHandler.sendEmptyMessage(result == 0 ? SET_SYNC_SWITCH_OK : SET_SYNC_SWITCH_FAIL);
		}
	}

	/**
	 * A Handler built without a Looper binds to the thread that creates the fragment, so the Toast
	 * is shown there, not on the worker thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(PublicData.appContext2, msg.what == SET_SYNC_SWITCH_OK ? R.string.setting_success
					: R.string.setting_failed, Toast.LENGTH_SHORT).show();
		}
	};
}
