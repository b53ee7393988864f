/*
 * Uploads locally stored sport rows, then sleep sessions, and deletes each part once the cloud has
 * accepted it. Sport rows go in a loop: each batch is posted through CloudDataService, message
 * 1001 deletes the sent rows, and uploadSportData reads again until nothing is left. Sleep upload
 * then runs on its own thread and posts 2001 on success or 1 on failure. Any failure stops the
 * service with no broadcast, and the unsent rows stay stored.
 */
package cn.selnorex.pedometer.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import apps.utils.CommonUtil;
import apps.utils.ConfigHelper;
import apps.utils.HttpUtil;
import apps.utils.TimesrUtils;

import cn.selnorex.pedometer.model.SleepData;
import cn.selnorex.pedometer.model.SleepTime;
import cn.selnorex.pedometer.model.SportsData;
import cn.selnorex.pedometer.networks.HttpConstant;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Uploads what an automatic Bluetooth sync stored: the sport rows in batches (each batch deleted
 * once the cloud took it), then the sleep sessions from a start mark (16) to an end mark (17), as
 * TabSportsNewActivity does after a manual sync. Broadcasts UPLOAD_DATA_OK when all went up.
 */
public class UploadDataService extends Service {
	public static final String TAG = UploadDataService.class.getSimpleName();
	public static final String UPLOAD_DATA_OK = "cn.selnorex_l28t_augustfit.pedometer.service.UPLOAD_DATA_OK";

	private DBService dbService;
	private CloudDataService cloudDataService;
	/**
	 * Keys of the batch in flight, refilled before each upload, so that 1001 deletes only rows
	 * that were actually sent.
	 */
	private List<Integer> pkList = new ArrayList<Integer>();

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				// Rows are deleted only after the cloud accepted them. A failed batch stays for
				// the next start.
				for (int pk : pkList)
					dbService.deleteSportsData(pk);
				uploadSportData();
				break;
			case 2001:
				sendBroadcast(new Intent(UPLOAD_DATA_OK));
				stopSelf();
				break;
			default:
				Log.d(TAG, "upload fail: " + msg.obj);
				stopSelf();
				break;
			}
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "Upload Service startCommand");
		// Each start builds a fresh DBService and CloudDataService. START_NOT_STICKY means a
		// killed upload is not restarted until the next sync starts it.
		dbService = new DBService(getApplicationContext());
		cloudDataService = new CloudDataService(getApplicationContext(), mHandler);
		cloudDataService.isShowMsgTip = false;
		uploadSportData();
		return START_NOT_STICKY;
	}

	private void uploadSportData() {
		List<SportsData> sportList = dbService.getSportsDataList();
		if (sportList.isEmpty()) {
			// uploadSleepSession makes blocking HTTP calls, so sleep runs off the main thread and
			// reports back through mHandler.
			new Thread(uploadSleepRunnable).start();
			return;
		}
		pkList.clear();
		for (SportsData data : sportList)
			pkList.add(data.sid);
		cloudDataService.setData();
		cloudDataService.saveCloudSportData(sportList);
	}

	private Runnable uploadSleepRunnable = new Runnable() {
		@Override
		public void run() {
			DBService dbService = new DBService(getApplicationContext()); // its own: a second start may be querying
			List<SleepData> sleepList = dbService.getSleepDataList();
			boolean ok = true;
			List<SleepData> session = null;
			for (SleepData data : sleepList) {
				// A 16 opens a new session and drops any unfinished one. Rows before the first 16
				// are skipped, and a 17 closes the session and uploads it. For types
				// 3,16,2,17,16,1, the rows 16,2,17 go up and the trailing 16,1 stays open.
				if (data.sleep_type == 16)
					session = new ArrayList<SleepData>();
				if (session == null)
					continue;
				session.add(data);
				if (data.sleep_type == 17) {
					// The call comes before && so every session is tried even after an earlier one
					// failed.
					ok = uploadSleepSession(session) && ok;
					session = null;
				}
			}
			// Sleep rows are cleared only when every session went up and none is left open.
			// Otherwise all rows are kept for the next start.
			if (ok && session == null && !sleepList.isEmpty())
				dbService.deleteSleepData();
			// What 1 falls to the handler's default branch, which stops the service without
			// UPLOAD_DATA_OK.
			mHandler.obtainMessage(ok ? 2001 : 1, "sleep upload").sendToTarget();
		}
	};

	/** Stamps in ms, durations in minutes, as in TabSportsNewActivity.saveCloudSleepData. */
	private boolean uploadSleepSession(List<SleepData> session) {
		Map<String, List<SleepTime>> map = DataService.getOneDaySleepTimeListlocal(session);
		// The totals are in milliseconds; dividing by 1000 and then 60 gives minutes.
		long light = DataService.totalLightSleep(map) / 1000 / 60;
		long deep = DataService.totalDeepSleep(map) / 1000 / 60;
		long awake = DataService.totalAwakeTime(map) / 1000 / 60;
		long sleep = DataService.totalSleepTime(map) / 1000 / 60;
		// start comes from the last type-3 row and end from the 17. A session without a type-3 row
		// is sent with start 0.
		long start = 0, end = 0;
		StringBuilder details = new StringBuilder();
		for (SleepData data : session) {
			if (data.sleep_type == 3)
				start = data.sleep_time_stamp;
			if (data.sleep_type == 17)
				end = data.sleep_time_stamp;
			details.append(details.length() > 0 ? "," : "").append(
					"{\"startTime\":" + data.sleep_time_stamp + ",\"status\":" + data.sleep_type + "}");
		}
		// Outside auto-sleep time the fragment is a single space, so the JSON built below stays
		// valid without a sleepDate field.
		String sleepDate = " ";
		if (CommonUtil.isInAutoSleepTime(getApplicationContext())) {
			// woken on a later day or before noon: that day; otherwise the next one
			boolean sameDay = TimesrUtils.getUnixDate(end / 1000) - TimesrUtils.getUnixDate(start / 1000) <= 0;
			// If sleep starts at 22h on day D and ends at 7h on D+1, the day difference is 1 and
			// sleepDate is end. If it starts at 13h and ends at 15h on the same day, the hour is
			// at least 12, so sleepDate is end plus one day.
			sleepDate = "\"sleepDate\":" + (sameDay && TimesrUtils.getUnixHours(end / 1000) >= 12 ? end + 86400000L : end) + ",";
		}
		String personId = (String) ConfigHelper.getCommonSharePref(getApplicationContext(), "setting", "CURRENT_USERID_ITEM", 1);
		String json = "{\"personId\":\"" + personId + "\",\"deviceType\":\"L28\",\"startTime\":" + start + ",\"endTime\":" + end
				+ ",\"quality\":99,\"sleepDuration\":" + sleep + ",\"awakeDuration\":" + awake + ",\"lightDuration\":" + light
				+ "," + sleepDate + "\"deepDuration\":" + deep + ",\"totalDuration\":" + (light + deep + awake + sleep)
				+ ",\"awakeCount\":" + DataService.awakeTimes2(map) + ",\"details\":[" + details + "]}";
		HttpUtil httpUtil = new HttpUtil(getApplicationContext());
		int respondStatus = httpUtil.httpPostWithJSON(HttpConstant.uploadSleepData, json);
		// Succeeds only when commonParse returns 0. The call blocks the sleep thread until the
		// reply arrives.
		return new HttpResDataService(getApplicationContext()).commonParse(respondStatus, httpUtil.httpResponseResult, "") == 0;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
