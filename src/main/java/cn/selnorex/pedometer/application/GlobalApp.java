package cn.selnorex.pedometer.application;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import apps.utils.Logger;
import apps.utils.PublicData;

/**
 * The application. Holds the day selected on the sports and sleep screens, so that every screen
 * opens on the same day.
 */
public class GlobalApp extends Application {
	private static final String TAG = "GlobalApp";
	public static Context mContext;
	/** When set (from the help screen), uncaught exceptions are written to the debug log file. */
	public static boolean mIsCatchException = false;

	private Calendar calendar;
	private Date curDate;
	private String curDateStr;
	private Map<String, Map<String, String>> sport7Days = new HashMap<String, Map<String, String>>();
	private Map<String, Map<String, String>> sleep7Days = new HashMap<String, Map<String, String>>();

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
		PublicData.appContext2 = mContext;
		final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				if (mIsCatchException) {
					StringWriter sw = new StringWriter();
					ex.printStackTrace(new PrintWriter(sw));
					Logger.write(sw.toString());
				}
				if (defaultHandler != null) {
					defaultHandler.uncaughtException(thread, ex);
				}
			}
		});
	}

	/** May be null until a screen has chosen a day. */
	public Calendar getCalendar() {
		return calendar;
	}

	public void setCalendar(Calendar calendar) {
		this.calendar = calendar;
	}

	public Date getCurDate() {
		return curDate;
	}

	public void setCurDate(Date curDate) {
		this.curDate = curDate;
	}

	/** yyyy-MM-dd */
	public void setCurDateStr(String curDateStr) {
		this.curDateStr = curDateStr;
		Log.d(TAG, "current day " + curDateStr);
	}

	/** Day totals keyed by yyyyMMdd. */
	public Map<String, Map<String, String>> getSport7Days() {
		return sport7Days;
	}

	public Map<String, Map<String, String>> getSleep7Days() {
		return sleep7Days;
	}
}
