package cn.selnorex.pedometer.service;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import apps.utils.ConfigHelper;
import apps.utils.HttpUtil;

import cn.august.fit.activity.R;
import cn.selnorex.pedometer.model.SportsData;
import cn.selnorex.pedometer.networks.HttpConstant;

import java.util.List;

/**
 * Asynchronous client of the cloud sport and sleep APIs. Each request runs on its own thread, keeps
 * the raw reply in respondBody and then posts one message to the handler: 0 (1001 for a sport
 * upload) on success, otherwise the HttpUtil / HttpResDataService.commonParse code, or 4 when
 * there is no network. msg.obj is always a String.
 */
public class CloudDataService {
	private static final String TAG = "CloudDataService";

	private Context mContext;
	private Handler mHandler;
	private String userId = "";
	private String watchId = "";

	public String respondBody = "";
	/** false: no Toast when the network is down (background downloads). */
	public boolean isShowMsgTip = true;

	public CloudDataService(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	/** Loads the current user and band, and clears the last reply. Called before every request. */
	public void setData() {
		userId = (String) ConfigHelper.getCommonSharePref(mContext, "setting", "CURRENT_USERID_ITEM", 1);
		watchId = ConfigHelper.GetBind_DN(mContext);
		respondBody = "";
	}

	/** The reply's data is the token; the caller saves it as access_token_key on message 0. */
	public void getClondAccessToken() {
		String password = (String) ConfigHelper.getSharePref(mContext, "setting", "current_password_item_key", 1);
		request(HttpConstant.token + "/" + userId, "appId=" + "YOUR_APP_ID" + "&applyCode=" + password, 0);
	}

	/**
	 * @param start "yyyy-MM-dd HH:mm:ss"
	 * @param type  "1" per day (days), "2" per hour (hours), "3" per weekday (weeks)
	 */
	public void getCloudSportData(String start, String end, String type) {
		request(HttpConstant.get_sport_total, "watchId=" + watchId + "&watchType=L28&startTime=" + start
				+ "&endTime=" + end + "&queryType=" + type + "&userId=" + userId, 0);
	}

	/** Uploads the band's detail rows (stamps in band seconds, shifted by 8 h as the cache does); 1001 on success. */
	public void saveCloudSportData(List<SportsData> sportList) {
		boolean isMale = (Boolean) ConfigHelper.getSharePref(mContext, "setting", "SEX_OLD_ITEM", 4);
		int height = (Integer) ConfigHelper.getSharePref(mContext, "setting", "HEIGHT_OLD_ITEM", 2);
		float stride = height > 0 ? height * (isMale ? 0.415f : 0.413f) : (isMale ? 70.55f : 66.08f);
		StringBuilder values = new StringBuilder();
		for (SportsData data : sportList) {
			long time = data.sport_time_stamp + 28800L;
			if (values.length() > 0)
				values.append(",");
			values.append("{\"startTime\":\"" + time + "\",\"endTime\":\"" + time + "\",\"steps\":\"" + data.sport_steps
					+ "\",\"dist\":\"" + stride * data.sport_steps / 100.0F + "\",\"speed\":\"0\",\"cal\":\"" + data.sport_cal
					+ "\",\"avgRate\":\"0\",\"minRate\":\"0\",\"maxRate\":\"0\"}");
		}
		request(HttpConstant.uploadSportData, "sportDatas={\"watchId\":\"" + watchId
				+ "\",\"version\":\"1.0.0\",\"type\":\"L28\",\"customer\":\"examplecustomer\",\"values\":[" + values + "]}", 1001);
	}

	/** @param type "1" per day (days), "2" per weekday (weeks); durations come back in hours */
	public void getCloudSleepTotalData(long startMs, long endMs, String type) {
		request(HttpConstant.get_sleep_total_data + "?personId=" + userId + "&deviceType=L28&startDate=" + startMs
				+ "&endDate=" + endMs + "&qryType=" + type, null, 0);
	}

	/** The reply's data holds the records, each with details [{id, status, startTime(ms)}]. */
	public void getCloudSleepRecordData(long startMs, long endMs) {
		request(HttpConstant.get_sleep_record_data + "?personId=" + userId + "&deviceType=L28&startDate=" + startMs
				+ "&endDate=" + endMs, null, 0);
	}

	/** POSTs the form params, or GETs the url when params is null. */
	private void request(final String url, final String params, final int okWhat) {
		final HttpUtil httpUtil = new HttpUtil(mContext);
		if (!httpUtil.isNetworkConnected()) {
			if (isShowMsgTip)
				Toast.makeText(mContext, R.string.not_network, Toast.LENGTH_SHORT).show();
			mHandler.obtainMessage(4, "Not NetworkConnected!").sendToTarget();
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, ">>云端请求地址：" + url);
				int respondStatus = params == null ? httpUtil.httpGetReq(url) : httpUtil.httpReq("POST", url, params);
				respondBody = httpUtil.httpResponseResult;
				HttpResDataService parser = new HttpResDataService(mContext);
				int result = parser.commonParse(respondStatus, respondBody, "");
				Log.i(TAG, "------------->>>:" + result);
				String msg;
				switch (result) {
				case 0: msg = "operation success!"; result = okWhat; break;
				case 1: msg = "[" + parser.resultCode + "]ERROR!"; break;
				case 2: msg = "ERROR RESPOND INFO!"; break;
				case 3: msg = "JSONException!"; break;
				case -1: msg = "SERVER IS NOT RESPOND!"; break;
				case -2: msg = "ClientProtocolException!"; break;
				case -3: msg = "ParseException!"; break;
				case -4: msg = "IOException!"; break;
				default: msg = "ERROR!"; break;
				}
				mHandler.obtainMessage(result, msg).sendToTarget();
			}
		}).start();
	}
}
