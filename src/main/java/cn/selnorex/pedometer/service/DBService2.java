package cn.selnorex.pedometer.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import apps.utils.Logger;
import apps.utils.TimesrUtils;

import cn.august.fit.activity.R;
import cn.selnorex.pedometer.model.AllRecordData;
import cn.selnorex.pedometer.model.SportsEveryDate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The day totals read from the band, in tb_sports_every_date. date_time_stamp is the start of the
 * local day in seconds in the database and in milliseconds once read. Distances are metres at the
 * 0.75 m step DataService uses.
 */
public class DBService2 {
	private static final String TAG = "DBService2";
	private static final int[] WEEK_NAMES = { R.string.reminder_sun, R.string.reminder_mon, R.string.reminder_tues,
			R.string.reminder_wed, R.string.reminder_thu, R.string.reminder_fri, R.string.reminder_sat };

	private DBOpenHelper dbOpenHelper;
	private Context mContext;

	public DBService2(Context context) {
		this.dbOpenHelper = new DBOpenHelper(context);
		mContext = context;
	}

	/** One row per day: a second save of the same day replaces the first. */
	public synchronized void saveSportsEveryDate(SportsEveryDate data) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.execSQL("insert or replace into tb_sports_every_date values(null, ? , ? , ? , ? , ?)", new Object[] {
				data.date_time_stamp, data.date_steps, data.date_energy, data.date_cal, data.date_goal_energy });
		db.close();
	}

	/** @return the row of the calendar's day, or null */
	public synchronized SportsEveryDate getSportsEveryDate(Calendar calendar) {
		long morning = TimesrUtils.getTimesMorning(calendar);
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		Cursor c = db.rawQuery("select date_time_stamp, date_steps, date_energy, date_cal, date_goal_energy from tb_sports_every_date"
				+ " where date_time_stamp >= ? and date_time_stamp < ?",
				new String[] { String.valueOf(morning), String.valueOf(morning + 86400) });
		SportsEveryDate data = null;
		if (c.moveToFirst()) {
			data = new SportsEveryDate();
			data.date_time_stamp = c.getLong(0) * 1000;
			data.date_steps = c.getInt(1);
			data.date_energy = c.getInt(2);
			data.date_cal = c.getInt(3);
			data.date_goal_energy = c.getInt(4);
		}
		c.close();
		db.close();
		Logger.i(TAG, "getSportsEveryDate=" + data);
		return data;
	}

	/** The days days ending startDays before today, oldest first, labelled "M/dd". */
	public List<AllRecordData> getAllRecordDataList2(int startDays, int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, -startDays - days + 1);
		return getList(calendar, days, 0);
	}

	/** The days days from startDays after firstDayOfWeek, labelled with the weekday. */
	public List<AllRecordData> getAllRecordDataList2(int startDays, int days, Date firstDayOfWeek) {
		return getList(startOf(firstDayOfWeek, startDays), days, 1);
	}

	/** As getAllRecordDataList2(int, int, Date), with steps holding the calories. */
	public List<AllRecordData> getAllRecordDataList2_Calories(int startDays, int days, Date firstDayOfWeek) {
		return getList(startOf(firstDayOfWeek, startDays), days, 3);
	}

	/** Every day of the month, labelled with the day number. */
	public List<AllRecordData> getAllRecordDataList(int days, Date firstDayOfMonth) {
		return getList(startOf(firstDayOfMonth, 0), days, 2);
	}

	/** As getAllRecordDataList(int, Date), with steps holding the calories. */
	public List<AllRecordData> getAllRecordDataList_Calories(int days, Date firstDayOfMonth) {
		return getList(startOf(firstDayOfMonth, 0), days, 4);
	}

	private Calendar startOf(Date date, int addDays) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.DAY_OF_MONTH, addDays);
		return calendar;
	}

	/** kind: 0 "M/dd", 1 weekday, 2 day of month; 3 and 4 are 1 and 2 with calories as steps. */
	private synchronized List<AllRecordData> getList(Calendar day, int days, int kind) {
		List<AllRecordData> records = new ArrayList<AllRecordData>();
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		for (int i = 0; i < days; i++) {
			long morning = TimesrUtils.getTimesMorning(day);
			Cursor c = db.rawQuery("select sum(date_steps), sum(date_cal) from tb_sports_every_date"
					+ " where date_time_stamp >= ? and date_time_stamp < ?",
					new String[] { String.valueOf(morning), String.valueOf(morning + 86400) });
			int steps = 0, cal = 0;
			if (c.moveToFirst()) {
				steps = c.getInt(0);
				cal = c.getInt(1);
			}
			c.close();
			String label;
			if (kind == 0)
				label = new SimpleDateFormat("M/dd").format(day.getTime());
			else if (kind % 2 == 1)
				label = mContext.getString(WEEK_NAMES[day.get(Calendar.DAY_OF_WEEK) - 1]);
			else
				label = String.valueOf(day.get(Calendar.DAY_OF_MONTH));
			records.add(new AllRecordData(kind > 2 ? cal : steps, label, steps * 0.75));
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		db.close();
		return records;
	}
}
