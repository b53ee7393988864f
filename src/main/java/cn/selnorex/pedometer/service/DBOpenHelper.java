/*
 * Defines the SQLite database "pedometer_app.db" for step, sleep, reminder, daily-total and hourly
 * cache records. onCreate builds all six tables. When the stored version is lower than DBVERSION,
 * SQLiteOpenHelper calls onUpgrade. onUpgrade drops every table, resets the saved sync date range
 * to -1 in shared preferences and in PublicData, and rebuilds the schema through onCreate, so all
 * earlier rows are lost.
 */
package cn.selnorex.pedometer.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import apps.utils.ConfigHelper;
import apps.utils.PublicData;

public class DBOpenHelper extends SQLiteOpenHelper {
	/**
	 * Raising this value makes existing installs run onUpgrade, which wipes every stored row.
	 */
	private static final int DBVERSION = 4;

	private Context mcontext;
	private String uid = "";

	public DBOpenHelper(Context context) {
		super(context, "pedometer_app.db", null, DBVERSION);
		mcontext = context;

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 创建初始数据表格
		String sqlString = "create table tb_sports_data (" + " sports_key_pk_id integer primary key autoincrement,"
				+ " sport_type int," + " sport_time_stamp long null unique," + " sport_steps int,"
				+ " sport_energy int," + " sport_cal int" + " )";
		// sport_time_stamp is unique with no conflict clause, so inserting a duplicate timestamp
		// fails instead of replacing the old row.
		db.execSQL(sqlString);

		sqlString = "create table tb_sleep (" + " sleep_key_pk_id integer primary key autoincrement,"
				+ " sleep_type int," + " sleep_time_stamp long null ,"
				+ " UNIQUE(sleep_time_stamp,sleep_type) on conflict replace  " + " )";
		// The "on conflict replace" clause makes a second insert of the same (timestamp, type)
		// pair overwrite the earlier row rather than raise an error.
		db.execSQL(sqlString);

		sqlString = "create table tb_remind_notes (" + " remind_key_pk_id integer primary key autoincrement,"
				+ " remind_type int," + " remind_text varchar(20)," + " remind_time_hours int ,"
				+ " remind_time_minutes int ," + " remind_week varchar(7)," + " remind_set_ok int" + " )";
		db.execSQL(sqlString);

		sqlString = "create table tb_sports_every_date (" + " date_key_pk_id integer primary key autoincrement,"
				+ " date_time_stamp long null unique," + " date_steps int," + " date_energy int," + " date_cal int,"
				+ " date_goal_energy int " + " )";
		db.execSQL(sqlString);

		sqlString = "create table tb_sports_cache_data (" + " cache_data_key_pk_id integer primary key autoincrement,"
				+ " cache_date long not null ," + " cache_hour int not null ," + " cache_steps int,"
				+ " cache_dis int," + " cache_cal int,"
				+ " UNIQUE(cache_date,cache_hour) on conflict replace  " + " )";
		// Rows are keyed by date plus hour, so writing the same hour again replaces that hour's
		// row and leaves only its latest values.
		db.execSQL(sqlString);

		sqlString = "create table tb_sleep_cache (" + " sleep_key_pk_id integer primary key autoincrement,"
				+ " sleep_type int," + " sleep_time_stamp long not null  ,"
				+ " UNIQUE(sleep_time_stamp,sleep_type) on conflict replace  " + " )";
		db.execSQL(sqlString);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d("test-data", "need upgrade Database.........");
		db.execSQL("DROP TABLE IF EXISTS tb_sports_data ");
		db.execSQL("DROP TABLE IF EXISTS tb_sleep ");
		db.execSQL("DROP TABLE IF EXISTS tb_remind_notes ");
		db.execSQL("DROP TABLE IF EXISTS tb_sports_every_date ");
		db.execSQL("DROP TABLE IF EXISTS tb_sports_cache_data ");
		db.execSQL("DROP TABLE IF EXISTS tb_sleep_cache ");
		// The preferences are written through PublicData.appContext2 rather than mcontext, so that
		// context must be set before an upgrade runs.
		ConfigHelper.setSharePref(PublicData.appContext2, "setting", "BEGIN_SYNSPORTDATE", -1);
		ConfigHelper.setSharePref(PublicData.appContext2, "setting", "END_SYNSPORTDATE", -1);
		PublicData.synSport_date_begin = -1L;
		PublicData.synSport_date_end = -1L;

		// Rebuilds the dropped tables at the current schema.
		this.onCreate(db);
	}

}
