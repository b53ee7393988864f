/*
 * Fetches a 65-day window of hourly sport totals from the cloud and stores it in the local cache.
 * onStartCommand turns the window into day numbers and GMT date strings and asks CloudDataService
 * for per-hour data. The reply comes back through mHandler, which runs parseData, broadcasts OK or
 * FAIL and stops the service. SynDate_Begin and SynDate_End are set by the request and read again
 * by parseData, so a reply is stored under the range of the most recent start.
 */
package cn.selnorex.pedometer.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import apps.utils.CommonUtil;
import apps.utils.PublicData;
import apps.utils.TimesrUtils;

import cn.selnorex.pedometer.model.SportDataCache;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads the hourly sport data of the 64 days before the cached range (or before today when
 * nothing is cached) into tb_sports_cache_data, widens the cached range and broadcasts the outcome.
 * Started by DBService when a requested day is not cached.
 */
public class DownloadSportDataService extends Service {
	public static final String TAG = DownloadSportDataService.class.getSimpleName();
	public static final String DOWNLOAD_DATA_FAIL = "cn.selnorex_l28t_augustfit.pedometer.service.DOWNLOAD_SPORTDATA_FAIL";
	public static final String DOWNLOAD_DATA_OK = "cn.selnorex_l28t_augustfit.pedometer.service.DOWNLOAD_SPORTDATA_OK";

	private DBService dbService;
	private CloudDataService cloudDataService = null;
	private long SynDate_Begin = 0;
	private long SynDate_End = 0;
	private SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Receivers waiting for a download register with this filter; each reply the handler sees
	 * produces one of the two broadcasts.
	 */
	public static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(DOWNLOAD_DATA_FAIL);
		intentFilter.addAction(DOWNLOAD_DATA_OK);
		return intentFilter;
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the service, the main
	 * thread, so handleMessage runs there even though CloudDataService posts from its worker
	 * thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only what 0 counts as a reply to parse; error codes and 4 for no network go to the
			// fail branch. respondBody was set on the worker thread before the message was posted.
			if (msg.what == 0 && parseData(cloudDataService.respondBody)) {
				Log.d(TAG, "Download sport data success");
				sendBroadcast(new Intent(DOWNLOAD_DATA_OK));
			} else {
				Log.d(TAG, "Download sport data Fail " + msg.obj);
				sendBroadcast(new Intent(DOWNLOAD_DATA_FAIL));
			}
			stopSelf();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		dbService = new DBService(getApplicationContext());
		// Day numbers are multiplied by 86400000 to give midnight UTC, so formatting in the local
		// zone would print the previous day west of GMT.
		dayFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A positive begin means a range is already cached; the new window then ends on that
		// range's first day, which overlaps it by one day.
		if (PublicData.synSport_date_begin > 0) {
			SynDate_End = PublicData.synSport_date_begin;
		} else {
			// Adding the raw offset to the current time gives local wall-clock time as if it were
			// UTC, so the day number is the local day. DST is not included in the raw offset.
			SynDate_End = TimesrUtils.getUnixDate((System.currentTimeMillis() + TimeZone.getDefault().getRawOffset()) / 1000);
		}
		// For example, an end of day 100 gives a begin of 36, and 36 through 100 inclusive is 65
		// days.
		SynDate_Begin = SynDate_End - 64;
		String start = dayFormat.format(new Date(SynDate_Begin * 86400000L)) + " 00:00:00";
		String end = dayFormat.format(new Date(SynDate_End * 86400000L)) + " 23:59:59";
		Log.d(TAG, "download sport data region is " + start + " -- " + end);
		// Built once and reused across starts. With isShowMsgTip false, a background start shows
		// no Toast when offline.
		if (cloudDataService == null) {
			cloudDataService = new CloudDataService(getApplicationContext(), mHandler);
			cloudDataService.isShowMsgTip = false;
		}
		// setData must come first: it reloads user and band and clears respondBody, so an old
		// reply cannot be parsed again. Query type "2" asks for per-hour rows.
		cloudDataService.setData();
		cloudDataService.getCloudSportData(start, end, "2");
		return super.onStartCommand(intent, flags, startId);
	}

	/** Replaces the cached hours of the range with the reply's data[].{hours, steps, cal, dist}. */
	private boolean parseData(String respondBody) {
		try {
			JSONObject jsonObject = new JSONObject(respondBody);
			// getString coerces a numeric result, so both 0 and "0" pass.
			if (!"0".equals(jsonObject.getString("result")))
				return false;
			long serverDate = -1;
			// servertime is optional; serverDate stays -1 when it is absent or null.
			if (!jsonObject.isNull("servertime"))
				serverDate = TimesrUtils.getUnixDate(jsonObject.getLong("servertime"));
			SimpleDateFormat hourFormat = new SimpleDateFormat("yyyyMMdd");
			hourFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
			List<SportDataCache> list = new ArrayList<SportDataCache>();
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject item = jsonArray.getJSONObject(i);
				String hours = item.getString("hours");
				// hours must be "yyyyMMddHH". The first eight characters are parsed as a GMT day
				// and the last two are the hour, so a value ending in "07" is hour 7.
				if (hours.length() != 10)
					continue;
				long date = TimesrUtils.getUnixDate(hourFormat.parse(hours.substring(0, 8)).getTime() / 1000);
				list.add(new SportDataCache(date, Integer.parseInt(hours.substring(8)), item.getInt("steps"),
						item.getInt("cal"), (float) item.getDouble("dist")));
			}
			// The same window is passed as strings so the cache replaces exactly that range.
			dbService.upDateSportsCacheData(list, dayFormat.format(new Date(SynDate_Begin * 86400000L)),
					dayFormat.format(new Date(SynDate_End * 86400000L)));
			CommonUtil.setSynSportDateToLocal(getApplicationContext(), SynDate_Begin, SynDate_End, serverDate);
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			// A JSON or date parse failure returns false, which the handler reports as a failed
			// download.
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
