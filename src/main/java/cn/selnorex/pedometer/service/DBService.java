/*
 * Stores the pedometer's local data in SQLite and turns rows into model objects: hourly sport
 * cache buckets, raw sport records, raw and cached sleep records, and reminder notes. Each
 * database method gets a writable database from the helper built by the Context constructor, runs
 * its statements, and closes that database on a normal return. Most methods are synchronized on
 * the instance, so upDateSportsCacheData can call saveSportsCacheData while it already holds the
 * lock. Range readers parse "yyyy-MM-dd" strings in GMT. Three of them first compare the requested
 * start with a sync begin date held in PublicData. If local data does not reach back far enough,
 * they start a download service and return null instead of reading. Sleep timestamps read from
 * either sleep table are multiplied by 1000 before they go into SleepData.
 */
package cn.selnorex.pedometer.service;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import apps.utils.CommonUtil;
import apps.utils.ConfigHelper;
import apps.utils.Logger;
import apps.utils.PublicData;
import apps.utils.TimesrUtils;

import cn.selnorex.pedometer.model.AllRecordData;
import cn.selnorex.pedometer.model.AllSleepRecordData;
import cn.selnorex.pedometer.model.RemindNotesData;
import cn.selnorex.pedometer.model.SleepData;
import cn.selnorex.pedometer.model.SleepTime;
import cn.selnorex.pedometer.model.SportDataCache;
import cn.selnorex.pedometer.model.SportsData;
import cn.august.fit.activity.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * The Class DBService, the service class of database
 */
public class DBService {

    /**
     * Set only by the Context constructor. The range readers use it to start the download
     * services, the weekly sleep summary uses it for string resources, and the delete-all methods
     * use it for shared preferences, so those paths need it non-null.
     */
    private Context mContext;
    private static final String TAG = "DBService";
    /**
     * Put into getState[0] when the requested start date is covered by local data. In that case
     * the returned list was read from the local cache table.
     */
    public static final int DATA_IN_LOCAL = 1000;
    /**
     * Put into getState[0] when no sync begin date is recorded or the requested start is earlier
     * than it. The method has then started a download service and returns null, so callers must
     * check this flag before they use the result.
     */
    public static final int DATA_NOT_IN_LOCAL = 2000;

    /**
     * Only this constructor creates the database helper and records the context. Every method that
     * touches the database, resources or preferences relies on both being set here.
     */
    public DBService(Context context) {
        this.dbOpenHelper = new DBOpenHelper(context);
        mContext = context;
    }

    /**
     * Leaves both the helper and the context unset, so an instance built this way has no database
     * or context for the other methods to use.
     */
    public DBService() {
    }

    /**
     * save sports cache data list
     *
     * @param cacheList the cache data list
     */
    public synchronized void saveSportsCacheData(List<SportDataCache> cacheList) {
        // Merges hourly buckets into tb_sports_cache_data. If a row already has the same
        // cache_date and cache_hour, the incoming steps, distance and calories are added to it;
        // otherwise a new row is inserted. All writes share one transaction. A null list returns
        // before the database is opened. Example: a stored bucket of 120 steps plus an incoming
        // entry of 30 steps for the same date and hour leaves one row of 150.
        if (cacheList == null) {
            return;
        }
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            // These accumulators are shared across loop iterations. Each matching row overwrites
            // all four from the stored values before use, so nothing carries over from one entry
            // to the next.
            int mid = 0;
            int mstep = 0;
            float mDis = 0;
            int mCal = 0;

            for (SportDataCache data : cacheList) {
                // Looks up the bucket for this entry's date and hour. The query runs inside the
                // open transaction, so it sees rows written earlier in this same list. Two entries
                // for one date and hour therefore add up into a single row instead of creating
                // two.
                Cursor c = db.rawQuery("select * from  tb_sports_cache_data where cache_date=" + String.valueOf(data.sportDataDate) + " and cache_hour=" + data.sportDataHour, null);
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    Log.d(TAG, "mid,mstep,mDis,mCal" + mid + ",," + mstep + "," + mDis + "," + mCal);
                    // These positional reads follow the insert's column order: 0 is the key, 1 the
                    // date, 2 the hour, 3 steps, 4 distance and 5 calories. Changing the table
                    // layout breaks them.
                    mid = c.getInt(0);
                    mstep = c.getInt(3) + data.sportDataSteps;
                    mDis = c.getFloat(4) + data.sportDataDis;
                    mCal = c.getInt(5) + data.sportDataCal;
                    Log.d(TAG, "atfer mid,mstep,mDis,mCal" + mid + ",," + mstep + "," + mDis + "," + mCal);
                    // Updates by primary key, so only the bucket just read changes, even if
                    // several rows somehow shared the date and hour.
                    db.execSQL("update tb_sports_cache_data set cache_steps=?,cache_dis=?,cache_cal=? where cache_data_key_pk_id=?", new Object[]{mstep, mDis, mCal, mid});
                    Log.d(TAG, "update a record success!");
                    c.close();

                } else {
                    //if no sport data , insert data
                    c.close();
                    // The null key lets SQLite assign a new row id. Values go in as date, hour,
                    // steps, distance and calories, the order the positional reads above depend
                    // on.
                    db.execSQL("insert  into tb_sports_cache_data values(null, ? , ? , ? ,? , ?)", new Object[]{
                            data.sportDataDate, data.sportDataHour, data.sportDataSteps, data.sportDataDis, data.sportDataCal
                    });
                    Log.d(TAG, "insert a record success! date: " + data);
                }
            }
            // Marks the transaction for commit. Without this call, endTransaction would roll back
            // every insert and update made for this list.
            db.setTransactionSuccessful();
            Log.d("data-cache", "save list finish ,clean list!");
        } finally {
            db.endTransaction();
            // Runs whether or not the transaction committed, so the caller's list is emptied even
            // after a failed save and cannot be resubmitted as it was.
            cacheList.clear();
        }
        db.close();
    }

    /*
        get all cache data
     */
    public synchronized List<SportDataCache> getAllCacheData() {
        // Returns every hourly bucket, unfiltered and in the table's natural order, reading
        // columns by name. An empty table gives an empty list.
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        Cursor c = db.rawQuery("select * from  tb_sports_cache_data", null);
        List<SportDataCache> data = new ArrayList<SportDataCache>();
        Log.d(TAG, "get all datarecord:" + c.getCount());
        while (c.moveToNext()) {
            int key_id = c.getInt(c.getColumnIndex("cache_data_key_pk_id"));
            long date = c.getLong(c.getColumnIndex("cache_date"));
            int hour = c.getInt(c.getColumnIndex("cache_hour"));
            int steps = c.getInt(c.getColumnIndex("cache_steps"));
            float dis = c.getFloat(c.getColumnIndex("cache_dis"));
            int cal = c.getInt(c.getColumnIndex("cache_cal"));
            // The SportDataCache constructor takes calories before distance, the reverse of the
            // column order, so the arguments are swapped on purpose.
            data.add(new SportDataCache(date, hour, steps, cal, dis));
        }
        c.close();
        db.close();
        return data;
    }

    /*
    get cache data between date in hours
  */
    public synchronized List<SportDataCache> getCacheDataByHours3(String startDateStr, String endDateStr) {
        // Same hourly read as getCacheDataByHours but without the local-coverage check or a status
        // output. It returns null only when a date string fails to parse, and an empty list when
        // no bucket falls in the range.
        long startDateTime, endDateTime;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Parsing in GMT maps each date string to its UTC midnight. Dividing by 1000 turns that
        // into seconds, and TimesrUtils.getUnixDate then converts it into the value compared with
        // cache_date.
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            long time1300 = (dateFormat.parse(startDateStr)).getTime() / 1000;
            startDateTime = TimesrUtils.getUnixDate(time1300);
            long time1400 = (dateFormat.parse(endDateStr)).getTime() / 1000;
            endDateTime = TimesrUtils.getUnixDate(time1400);
        } catch (ParseException e) {
            Log.d(TAG, "parse date error");
            return null;
        }
        Log.d(TAG, "startDate,endDate   " + startDateStr + "," + endDateStr + "," + startDateTime + "," + endDateTime);
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        // BETWEEN includes both ends, so buckets dated exactly at the converted start or end value
        // are returned.
        Cursor c = db.rawQuery("select * from  tb_sports_cache_data where cache_date between " + startDateTime + " and " + endDateTime, null);
        List<SportDataCache> data = new ArrayList<SportDataCache>();
        Log.d(TAG, "get all  datarecord By Hours:" + c.getCount());
        while (c.moveToNext()) {
            int key_id = c.getInt(c.getColumnIndex("cache_data_key_pk_id"));
            long date = c.getLong(c.getColumnIndex("cache_date"));
            int hour = c.getInt(c.getColumnIndex("cache_hour"));
            int steps = c.getInt(c.getColumnIndex("cache_steps"));
            float dis = c.getFloat(c.getColumnIndex("cache_dis"));
            int cal = c.getInt(c.getColumnIndex("cache_cal"));
            data.add(new SportDataCache(date, hour, steps, cal, dis));
        }
        c.close();
        db.close();
        return data;
    }

    /*
    get cache data between date in hours
     */
    public synchronized List<SportDataCache> getCacheDataByHours(String startDateStr, String endDateStr, int[] getState) {
        // getState needs at least one slot. It receives DATA_IN_LOCAL or DATA_NOT_IN_LOCAL on
        // every path except a parse failure; there it is left untouched and null is returned.
        long startDateTime, endDateTime;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            long time0 = (dateFormat.parse(startDateStr)).getTime() / 1000;
            startDateTime = TimesrUtils.getUnixDate(time0);
            long time1 = (dateFormat.parse(endDateStr)).getTime() / 1000;
            endDateTime = TimesrUtils.getUnixDate(time1);

            Log.d(TAG, "date" + startDateTime + "  ,local date:" + PublicData.synSport_date_begin);
            // Local data counts as enough only when a sync begin date is recorded (greater than
            // zero) and the requested start is not earlier than it. Example: with a begin value of
            // 1000, a start of 900 triggers a download, while a start of 1000 reads locally.
            if (startDateTime < PublicData.synSport_date_begin || PublicData.synSport_date_begin <= 0) {
                //localdata not enought,get data
                getState[0] = DATA_NOT_IN_LOCAL;
                // Starting DownloadSportDataService only requests a fetch; this call still returns
                // null right away. The caller must ask again later to get rows.
                Intent intentService = new Intent(mContext, DownloadSportDataService.class);
                mContext.startService(intentService);
                Log.d(TAG, "data not in local " + startDateTime + "  ,local date:" + PublicData.synSport_date_begin);
                return null;
            } else {
                //local data enough
                getState[0] = DATA_IN_LOCAL;
            }

        } catch (ParseException e) {
            Log.d(TAG, "parse date error");
            return null;
        }
        Log.d(TAG, "startDate,endDate   " + startDateStr + "," + endDateStr + "," + startDateTime + "," + endDateTime);
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        // Returns one entry per hourly bucket whose date lies in the inclusive range, keeping each
        // bucket's own hour.
        Cursor c = db.rawQuery("select * from  tb_sports_cache_data where cache_date between " + startDateTime + " and " + endDateTime, null);
        List<SportDataCache> data = new ArrayList<SportDataCache>();
        Log.d(TAG, "get all  datarecord By Hours:" + c.getCount());
        while (c.moveToNext()) {
            int key_id = c.getInt(c.getColumnIndex("cache_data_key_pk_id"));
            long date = c.getLong(c.getColumnIndex("cache_date"));
            int hour = c.getInt(c.getColumnIndex("cache_hour"));
            int steps = c.getInt(c.getColumnIndex("cache_steps"));
            float dis = c.getFloat(c.getColumnIndex("cache_dis"));
            int cal = c.getInt(c.getColumnIndex("cache_cal"));
            data.add(new SportDataCache(date, hour, steps, cal, dis));
        }
        c.close();
        db.close();
        return data;
    }


    /*
   get cache data between date withoutHours
 */
    public synchronized List<SportDataCache> getCacheDataByDay(String startDateStr, String endDateStr, int[] getState) {
        // Runs the same coverage check and status output as getCacheDataByHours. It then returns
        // one entry per cache_date, with the hourly steps, distance and calories summed.
        long startDateTime, endDateTime;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            long time1300 = (dateFormat.parse(startDateStr)).getTime() / 1000;
            startDateTime = TimesrUtils.getUnixDate(time1300);
            long time1400 = (dateFormat.parse(endDateStr)).getTime() / 1000;
            endDateTime = TimesrUtils.getUnixDate(time1400);

            Log.d(TAG, "date" + startDateTime + "  ,local date:" + PublicData.synSport_date_begin);
            if (startDateTime < PublicData.synSport_date_begin || PublicData.synSport_date_begin <= 0) {
                //localdata not enought,get data
                getState[0] = DATA_NOT_IN_LOCAL;
                Intent intentService = new Intent(mContext, DownloadSportDataService.class);
                mContext.startService(intentService);
                Log.d(TAG, "data not in local " + startDateTime + "  ,local date:" + PublicData.synSport_date_begin);
                return null;
            } else {
                getState[0] = DATA_IN_LOCAL;
            }
        } catch (ParseException e) {
            Log.d(TAG, "parse date error");
            return null;
        }
        Log.d(TAG, "startDate,endDate   " + startDateStr + "," + endDateStr + "," + startDateTime + "," + endDateTime);
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        // GROUP BY cache_date collapses the hourly buckets into one row per date. The aliases keep
        // the original column names so the by-name reads below still work. Example: hour 8 with
        // 100 steps and hour 9 with 50 steps on the same date give one entry of 150 steps.
        Cursor c = db.rawQuery("select cache_date,  sum(cache_steps) as cache_steps,sum(cache_dis) as cache_dis ,sum(cache_cal) as cache_cal from  tb_sports_cache_data where cache_date between " + startDateTime + " and " + endDateTime + " group by cache_date ", null);
        List<SportDataCache> data = new ArrayList<SportDataCache>();
        while (c.moveToNext()) {
            long date = c.getLong(c.getColumnIndex("cache_date"));
            int steps = c.getInt(c.getColumnIndex("cache_steps"));
            float dis = c.getFloat(c.getColumnIndex("cache_dis"));
            int cal = c.getInt(c.getColumnIndex("cache_cal"));
            Log.d(TAG, "get all  datarecord By Day:  day" + date + ", sum step" + steps);
            // The hour is passed as 0 because a grouped row spans all hours of its date.
            data.add(new SportDataCache(date, 0, steps, cal, dis));
        }
        c.close();
        db.close();
        return data;
    }

    /**
     * delete cache data
     *
     * @param startDateStr
     * @param endDateStr
     */
    public synchronized void delSportsCacheData(String startDateStr, String endDateStr) {
        // Converts both dates the same way as the range readers, then deletes every bucket whose
        // cache_date falls in the inclusive range. If either string fails to parse, it returns
        // without deleting anything.
        long startDateTime, endDateTime;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            long time1300 = (dateFormat.parse(startDateStr)).getTime() / 1000;
            startDateTime = TimesrUtils.getUnixDate(time1300);
            long time1400 = (dateFormat.parse(endDateStr)).getTime() / 1000;
            endDateTime = TimesrUtils.getUnixDate(time1400);
        } catch (ParseException e) {
            Log.d(TAG, "parse date error");
            return;
        }
        Log.d(TAG, "startDate,endDate   " + startDateStr + "," + endDateStr + "," + startDateTime + "," + endDateTime);
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        Log.d(TAG, "delete cache table data");
        try {
            db.beginTransaction();
            db.execSQL("delete from  tb_sports_cache_data where cache_date between " + startDateTime + " and " + endDateTime);
            db.setTransactionSuccessful();
            Log.d(TAG, "delete from  tb_sports_cache_data where cache_date between " + startDateTime + " and " + endDateTime);
        } finally {
            db.endTransaction();
        }
        db.close();
    }

    /*
       update cache data  by startDateStr and endDateStr date
    */
    public synchronized void upDateSportsCacheData(List<SportDataCache> data, String startDateStr, String endDateStr) {
        // Replaces the cached buckets of a range. A null list returns before anything is deleted;
        // otherwise the range is cleared and the list is then merged in by saveSportsCacheData. A
        // parse failure also returns before deleting.
        if (data == null) {
            return;
        }
        long startDateTime, endDateTime;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            long time1300 = (dateFormat.parse(startDateStr)).getTime() / 1000;
            startDateTime = TimesrUtils.getUnixDate(time1300);
            long time1400 = (dateFormat.parse(endDateStr)).getTime() / 1000;
            endDateTime = TimesrUtils.getUnixDate(time1400);
        } catch (ParseException e) {
            Log.d(TAG, "parse date error");
            return;
        }
        Log.d(TAG, "startDate,endDate   " + startDateStr + "," + endDateStr + "," + startDateTime + "," + endDateTime);
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        //1.delete table data
        Log.d(TAG, "delete cache table data");
        try {
            // The delete commits in its own transaction before the save starts. If the later save
            // fails, the range stays empty.
            db.beginTransaction();
            db.execSQL("delete from  tb_sports_cache_data where cache_date between " + startDateTime + " and " + endDateTime);
            db.setTransactionSuccessful();
            Log.d(TAG, "delete from  tb_sports_cache_data where cache_date between " + startDateTime + " and " + endDateTime);
        } finally {
            db.endTransaction();
        }
        db.close();

        //2 insert list data
        Log.d(TAG, "now update data ......");
        // This call re-enters the monitor this thread already holds, which Java allows. The call
        // opens its own database. Entries dated outside the deleted range are added onto the rows
        // already there, and the call empties data afterward.
        saveSportsCacheData(data);
    }

    /**
     * save sports data
     *
     * @param sportsData the sports data
     */
    public synchronized void saveSportsData(SportsData sportsData) {
        // Appends one raw sport record. The null key gives it a new row id, and values go in as
        // type, timestamp, steps, energy and calories.
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL("insert or replace into tb_sports_data values(null, ? , ? , ? ,? , ?)", new Object[]{
                    sportsData.sport_type, sportsData.sport_time_stamp, sportsData.sport_steps, sportsData.sport_energy, sportsData.sport_cal
            });
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        db.close();
    }

    public synchronized void saveSportsDataList(List<SportsData> sportsDataLists) {
        // Inserts the whole list in one transaction. Either every record is stored or, if a
        // statement throws, the transaction is rolled back and none are.
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (SportsData data : sportsDataLists) {
                db.execSQL("insert or replace into tb_sports_data values(null, ? , ? , ? ,? , ?)", new Object[]{
                        data.sport_type, data.sport_time_stamp, data.sport_steps, data.sport_energy, data.sport_cal
                });

            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        db.close();
    }

    /**
     * delete SportsData  removedata
     *
     * @param postionID position id of sport data
     */
    public synchronized void deleteSportsData(int postionID) {
        // Removes the single record whose primary key equals the given id. An id that no row has
        // deletes nothing.
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL("delete from tb_sports_data where sports_key_pk_id = ?", new Object[]{
                    postionID
            });
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        db.close();
    }

    /**
     * delete All SportsData
     */
    public synchronized void deleteSportsData() {
        // Clears the whole raw sport table in one statement inside a transaction.
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL("delete from tb_sports_data", new Object[]{
            });
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        db.close();
    }

    /**
     * get sports data list
     *
     * @return the sports data list
     */
    public List<SportsData> getSportsDataList() {
        // Returns at most 500 records, newest key first, with keys included so callers can delete
        // uploaded rows one by one. Unlike the Calendar overload, this method is not synchronized.
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        Cursor c = db.rawQuery("select * from  tb_sports_data ORDER BY sports_key_pk_id desc limit 500", null);
        List<SportsData> sportsDatas = new ArrayList<SportsData>();
        Log.d(TAG, ">>获取到的所有待上传的运动数据条数：" + c.getCount());
        while (c.moveToNext()) {
            int key_id = c.getInt(c.getColumnIndex("sports_key_pk_id"));
            int sport_type = c.getInt(c.getColumnIndex("sport_type"));
            long sport_time_stamp = c.getLong(c.getColumnIndex("sport_time_stamp"));
            int sport_steps = c.getInt(c.getColumnIndex("sport_steps"));
            int sport_energy = c.getInt(c.getColumnIndex("sport_energy"));
            int sport_cal = c.getInt(c.getColumnIndex("sport_cal"));
            sportsDatas.add(new SportsData(key_id, sport_type, sport_time_stamp, sport_steps, sport_energy, sport_cal));
        }
        c.close();
        db.close();
        return sportsDatas;
    }


    /**
     * Same mapping as getSportsDataList, but without the 500-row limit, so it returns every
     * record, newest key first.
     */
    public List<SportsData> getAllSportsDataList() {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        Cursor c = db.rawQuery("select * from  tb_sports_data ORDER BY sports_key_pk_id desc ", null);
        List<SportsData> sportsDatas = new ArrayList<SportsData>();
        Log.d(TAG, ">>获取到的所有待上传的运动数据条数：" + c.getCount());
        while (c.moveToNext()) {
            int key_id = c.getInt(c.getColumnIndex("sports_key_pk_id"));
            int sport_type = c.getInt(c.getColumnIndex("sport_type"));
            long sport_time_stamp = c.getLong(c.getColumnIndex("sport_time_stamp"));
            int sport_steps = c.getInt(c.getColumnIndex("sport_steps"));
            int sport_energy = c.getInt(c.getColumnIndex("sport_energy"));
            int sport_cal = c.getInt(c.getColumnIndex("sport_cal"));
            sportsDatas.add(new SportsData(key_id, sport_type, sport_time_stamp, sport_steps, sport_energy, sport_cal));
        }
        c.close();
        db.close();
        return sportsDatas;
    }

    /**
     * get sports data list
     *
     * @return the sports data list
     */
    public synchronized List<SportsData> getSportsDataList(Calendar mCalendar) {
        // A null calendar leaves the WHERE clause empty, and every record is returned.
        String where = "";
        if (mCalendar != null) {
            long startTimeStamp = TimesrUtils.getTimesMorning(mCalendar);
            // The window is half-open. It runs from the value TimesrUtils.getTimesMorning gives
            // for the calendar, inclusive, to 86400 seconds later, exclusive. A record stamped
            // exactly at the next day's start therefore belongs to that next day.
            long endTimeStamp = startTimeStamp + 1 * 24 * 3600;
            where = "where " + startTimeStamp + " <= sport_time_stamp AND sport_time_stamp < " + endTimeStamp;
        }
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        Cursor c = db.rawQuery("select * from  tb_sports_data " + where + " ORDER BY sports_key_pk_id desc", null);
        List<SportsData> sportsDatas = new ArrayList<SportsData>();
        while (c.moveToNext()) {
            int sport_type = c.getInt(c.getColumnIndex("sport_type"));
            long sport_time_stamp = c.getLong(c.getColumnIndex("sport_time_stamp"));
            int sport_steps = c.getInt(c.getColumnIndex("sport_steps"));
            int sport_energy = c.getInt(c.getColumnIndex("sport_energy"));
            int sport_cal = c.getInt(c.getColumnIndex("sport_cal"));
            // Records built here carry no key id, unlike those from the two unfiltered readers.
            SportsData mSportsData = new SportsData(sport_type, sport_time_stamp, sport_steps, sport_energy, sport_cal);
            Logger.i(TAG, "getSportsDataList->mSportsData=" + mSportsData);
            sportsDatas.add(mSportsData);
        }
        c.close();
        db.close();
        return sportsDatas;
    }

    /**
     * get the daily step totals of the given days
     *
     * @return the step record list, one entry per day
     */
    public synchronized List<AllRecordData> getAllRecordDataList(int startDays, int afterDays) {
        // Builds afterDays daily step totals ending at the value TimesrUtils.getTimesNight gives
        // for the day startDays before today. Entries come out oldest first. An afterDays of zero
        // or less returns an empty list.
        Logger.i(TAG, "getAllRecordDataList:startDays=" + startDays + " afterDays=" + afterDays);
        Calendar mCalendar = Calendar.getInstance();
        List<AllRecordData> records = new ArrayList<AllRecordData>();
        DateFormat dateFormat = new SimpleDateFormat("M/dd");
        mCalendar.add(Calendar.DAY_OF_MONTH, -startDays);
        long previousDaysData = 24 * 3600;
        long endTimeStamp = TimesrUtils.getTimesNight(mCalendar);
        while (afterDays > 0) {
            // Example with afterDays 3 and end E: the loop sums [E-259200, E-172800), then
            // [E-172800, E-86400), then [E-86400, E). Each window is one day, and the last one
            // ends exactly at E.
            long startTimeStamp = endTimeStamp - previousDaysData * afterDays;
            long next = endTimeStamp - previousDaysData * (afterDays - 1);
            String where = "where " + startTimeStamp + " <= sport_time_stamp AND sport_time_stamp < " + next;
            SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
            // An aggregate with no GROUP BY returns exactly one row, even when no record falls in
            // the window. The loop below therefore reads one value per day.
            Cursor c = db.rawQuery("select sum(sport_steps) from  tb_sports_data " + where + " ORDER BY sports_key_pk_id desc", null);
            int sport_steps = 0;
            while (c.moveToNext()) {
                sport_steps = c.getInt(0);
            }
            c.close();
            // The database is opened and closed once per day inside the loop rather than once for
            // the whole call.
            db.close();

            // The label is the window start, converted from seconds to milliseconds and formatted
            // "M/dd" in the device's default time zone.
            AllRecordData mAllRecordData = new AllRecordData(sport_steps, dateFormat.format((startTimeStamp) * 1000));
            Logger.i(TAG, "getAllRecordDataList=" + mAllRecordData);
            records.add(mAllRecordData);
            afterDays--;
        }
        return records;
    }

    /**
     * The WHERE 1=1 matches every row. A COUNT always returns one row, so moveToFirst succeeds
     * even on an empty table, giving 0.
     */
    public synchronized int getSportsDataCount() {
        int count = 0;
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        Cursor c = db.rawQuery("select count( * ) from  tb_sports_data where 1=1", null);
        c.moveToFirst();
        count = c.getInt(0);//返回总行数
        c.close();
        db.close();
        return count;
    }

    /**
     * Counts every raw sleep record the same way the sport count does. An empty table gives 0.
     */
    public synchronized int getSleepDataCount() {
        int count = 0;
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        Cursor c = db.rawQuery("select count( * ) from  tb_sleep where 1=1", null);
        c.moveToFirst();
        count = c.getInt(0);//返回总行数
        c.close();
        db.close();
        return count;
    }

    /**
     * save sleep data
     *
     * @param sleepData the sleep data
     */
    public synchronized void saveSleepData(SleepData sleepData) {
        // Stores the type and timestamp exactly as given. The readers multiply the stored
        // timestamp by 1000, so callers are expected to pass seconds here.
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL("insert or replace into tb_sleep values(null, ? , ? )", new Object[]{
                    sleepData.sleep_type, sleepData.sleep_time_stamp
            });
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        db.close();
    }

    /**
     * Inserts every record of the list into tb_sleep in one transaction, so the list is stored all
     * together or not at all.
     */
    public synchronized void saveSleepDataList(List<SleepData> sleepsList) {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {


            for (SleepData item : sleepsList) {
                db.execSQL("insert or replace into tb_sleep values(null, ? , ? )", new Object[]{
                        item.sleep_type, item.sleep_time_stamp
                });
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        db.close();
    }

    /**
     * delete All Sleep Data
     */
    public synchronized void deleteSleepData() {
        // Clears the whole raw sleep table inside a transaction.
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL("delete from tb_sleep", new Object[]{
            });
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        db.close();
    }


    /**
     * get sleep data list
     *
     * @return the sleep data list
     */
    public List<SleepData> getSleepDataList() {
        // Returns every raw sleep record, oldest key first, with timestamps turned from stored
        // seconds into milliseconds. Not synchronized.
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        Cursor c = db.rawQuery("select * from  tb_sleep ORDER BY sleep_key_pk_id asc", null);
        List<SleepData> sleepDatas = new ArrayList<SleepData>();
        Log.d(TAG, ">>获取到的所有待上传的睡眠数据条数：" + c.getCount());
        while (c.moveToNext()) {
            int key_id = c.getInt(c.getColumnIndex("sleep_key_pk_id"));
            int sleep_type = c.getInt(c.getColumnIndex("sleep_type"));
            long sleep_time_stamp = c.getLong(c.getColumnIndex("sleep_time_stamp"));
            sleepDatas.add(new SleepData(key_id, sleep_type, sleep_time_stamp * 1000));
        }
        c.close();
        db.close();

        return sleepDatas;
    }


    /**
     * Removes the raw sleep record with this primary key. An id no row has deletes nothing.
     */
    public synchronized void deleteSleepData(int key_id) {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL("delete from tb_sleep where sleep_key_pk_id = ?", new Object[]{
                    key_id
            });
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        db.close();
    }


    /**
     * The result starts with at most one record dated before the day, followed by every record
     * inside the day in time order. Both queries share one open database, which is closed only
     * after the second query.
     */
    public synchronized List<SleepData> getSleepDataList(Calendar mCalendar) {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        List<SleepData> sleepDatas = new ArrayList<SleepData>();
        // the last record before the start of the day
        String last = "select * from  tb_sleep where sleep_time_stamp <" + TimesrUtils.getTimesMorning(mCalendar) + " ORDER BY sleep_time_stamp DESC limit 0,1";
        // DESC with LIMIT 0,1 keeps only the latest record earlier than the day's start. If
        // nothing precedes the day, nothing is added.
        Cursor cursor = db.rawQuery(last, null);
        Logger.i(TAG, "cursor0=" + last);
        Logger.i(TAG, "cursor0.count=" + cursor.getCount());
        while (cursor.moveToNext()) {
            int key_id = cursor.getInt(cursor.getColumnIndex("sleep_key_pk_id"));
            int sleep_type = cursor.getInt(cursor.getColumnIndex("sleep_type"));
            long sleep_time_stamp = cursor.getLong(cursor.getColumnIndex("sleep_time_stamp"));
            SleepData mData = new SleepData(key_id, sleep_type, sleep_time_stamp * 1000);
            Logger.i(TAG, "getSleepDataList->mData0=" + mData);
            sleepDatas.add(mData);
        }
        cursor.close();

        String where = "";
        if (mCalendar != null) {
            long startTimeStamp = TimesrUtils.getTimesMorning(mCalendar);
            // Uses the same half-open window as the sport reader: from the morning value,
            // inclusive, to 86400 seconds later, exclusive.
            long endTimeStamp = startTimeStamp + 1 * 24 * 3600;
            where = "where " + startTimeStamp + " <= sleep_time_stamp AND sleep_time_stamp < " + endTimeStamp;
        }
        // Ascending time order keeps the earlier record from the first query at the front,
        // followed by the day's records in sequence.
        Cursor c = db.rawQuery("select * from  tb_sleep " + where + " ORDER BY sleep_time_stamp ASC", null);

        while (c.moveToNext()) {
            int key_id = c.getInt(c.getColumnIndex("sleep_key_pk_id"));
            int sleep_type = c.getInt(c.getColumnIndex("sleep_type"));
            long sleep_time_stamp = c.getLong(c.getColumnIndex("sleep_time_stamp"));
            SleepData mData = new SleepData(key_id, sleep_type, sleep_time_stamp * 1000);
            Logger.i(TAG, "getSleepDataList->mData=" + mData);
            sleepDatas.add(mData);
        }

        c.close();
        db.close();
        return sleepDatas;
    }

    /**
     * get the sleep hours of each weekday of the week containing inDate
     *
     * @return the sleep record list
     */
    public synchronized List<AllSleepRecordData> getAllSleepRecordDataList(int startDays, int afterDays, Date inDate) {
        Logger.i(TAG, ">>>getAllSleepRecordDataList:startDays=" + startDays + " afterDays=" + afterDays + "|date:" + inDate);
        // Each pass resets the calendar to inDate and moves it to one weekday, counting from
        // Monday, so entries follow Monday to Sunday of inDate's week. Each day's records are
        // turned by DataService into light plus deep sleep milliseconds. A null inDate means the
        // current date.
        Calendar mCalendar = Calendar.getInstance();


        if (inDate == null) {
            inDate = new Date();
        }


        DateFormat dateFormat = new SimpleDateFormat("M/dd");

        List<AllSleepRecordData> records = new ArrayList<AllSleepRecordData>();

        long endTimeStamp = TimesrUtils.getTimesNight(mCalendar);
        String dateWeekDays = "";
        Calendar calendar = Calendar.getInstance();
        for (int i = 0; i < afterDays; i++) {
            if (i == 0) {
                //mon
                dateWeekDays = mContext.getString(R.string.reminder_mon);
                // Making Monday the first day of the week before setting DAY_OF_WEEK keeps all
                // seven days in the week that contains inDate. With a Sunday-first locale, asking
                // for Sunday would otherwise move back to the Sunday before inDate.
                calendar.setFirstDayOfWeek(Calendar.MONDAY);
                calendar.setTime(inDate);
                calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            } else if (i == 1) {
                dateWeekDays = mContext.getString(R.string.reminder_tues);
                calendar.setFirstDayOfWeek(Calendar.MONDAY);
                calendar.setTime(inDate);
                calendar.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
            } else if (i == 2) {
                dateWeekDays = mContext.getString(R.string.reminder_wed);
                calendar.setFirstDayOfWeek(Calendar.MONDAY);
                calendar.setTime(inDate);
                calendar.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);

            } else if (i == 3) {
                dateWeekDays = mContext.getString(R.string.reminder_thu);
                calendar.setFirstDayOfWeek(Calendar.MONDAY);
                calendar.setTime(inDate);
                calendar.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
            } else if (i == 4) {
                dateWeekDays = mContext.getString(R.string.reminder_fri);
                calendar.setFirstDayOfWeek(Calendar.MONDAY);
                calendar.setTime(inDate);
                calendar.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
            } else if (i == 5) {
                dateWeekDays = mContext.getString(R.string.reminder_sat);
                calendar.setFirstDayOfWeek(Calendar.MONDAY);
                calendar.setTime(inDate);
                calendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
            } else if (i == 6) {
                dateWeekDays = mContext.getString(R.string.reminder_sun);
                calendar.setFirstDayOfWeek(Calendar.MONDAY);
                calendar.setTime(inDate);
                calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
            }


            // The calendar positioned above supplies the day window for the raw sleep query.
            List<SleepData> oneDaySleepData = getSleepDataList(calendar);
            //Return the data of a day
            Map<String, List<SleepTime>> map = DataService.getOneDaySleepTimeListlocal(oneDaySleepData);
            //Gets the length of the total sleep time a day (light + deep)
            int totalDataTimes = (int) (DataService.totalLightSleep(map) / 1000 + DataService.totalDeepSleep(map) / 1000);

            // Example: 27000 seconds gives 7 hours and 30 minutes. 28740 seconds (7 h 59 min)
            // still gives 7 hours, because integer division truncates.
            int hours = totalDataTimes / (60 * 60);
            int mins = ((totalDataTimes / 60) % 60);

            String sleepFractionH = "";
            sleepFractionH = hours + "." + (mins * 100 / 60);


            Log.d(TAG, ">>>>>>>>>>>>>>>>hours:" + hours + "|mins:" + mins);

            Log.d(TAG, ">>>>>>date:" + dateFormat.format(calendar.getTime()));


            // Only the whole hours and the weekday label from resources go into the record; the
            // minutes are dropped.
            AllSleepRecordData mAllRecordData = new AllSleepRecordData(hours, dateWeekDays);
            Logger.i(TAG, "getAllSleepRecordDataList=" + mAllRecordData);
            records.add(mAllRecordData);
        }
        return records;
    }


    public synchronized List<AllSleepRecordData> getAllMonthSleepRecordDataList(int startDays, int afterDays, Date inDate) {
        // Returns one entry per day number 1 to afterDays of the month of inDate. Only inDate's
        // year and month are used. When inDate is null, the first day of the current month is
        // used.
        Logger.i(TAG, ">>>>getAllMonthSleepRecordDataList:startDays=" + startDays + " afterDays=" + afterDays + "|firstDayOfMonth:" + inDate);
        Calendar mCalendar = Calendar.getInstance();

        if (inDate == null) {
            mCalendar.set(Calendar.DAY_OF_MONTH, 1);
            inDate = mCalendar.getTime();
            Log.d(TAG, ">>>>>>>firstDayOfMonth:" + inDate);
        }


        DateFormat dateFormatY = new SimpleDateFormat("yyyy-MM");
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        DateFormat ShowDateFormat = new SimpleDateFormat("M/dd");
        String yStr = dateFormatY.format(inDate);


        Date date = null;
        List<AllSleepRecordData> records = new ArrayList<AllSleepRecordData>();

        long endTimeStamp = TimesrUtils.getTimesNight(mCalendar);
        Calendar calendar = Calendar.getInstance();
        for (int i = 1; i <= afterDays; i++) {

            // The day is appended without zero padding. Parsing with "yyyy-MM-dd" accepts a
            // one-digit day. Because default parsing is lenient, a day past the month's end rolls
            // over, so day 31 of a 30-day month becomes the 1st of the next month.
            String dateStr = yStr + "-" + i;

            try {
                // This formatter uses the device's default time zone, unlike the GMT parsing in
                // the cache readers.
                date = dateFormat.parse(dateStr);
                Log.i(TAG, ">>>>>>date" + (i) + ":" + date);
            } catch (ParseException e1) {
                e1.printStackTrace();
                // If parsing fails, the current date is used for that entry.
                date = new Date();
            }

            calendar.setTime(date);

            List<SleepData> oneDaySleepData = getSleepDataList(calendar);
            //Return the data of a day
            Map<String, List<SleepTime>> map = DataService.getOneDaySleepTimeListlocal(oneDaySleepData);
            //Gets the length of the total sleep time a day (light + deep)
            int totalDataTimes = (int) (DataService.totalLightSleep(map) / 1000 + DataService.totalDeepSleep(map) / 1000);

            int hours = totalDataTimes / (60 * 60);
            int mins = ((totalDataTimes / 60) % 60);

            String sleepFractionH = "";
            sleepFractionH = hours + "." + (mins * 100 / 60);


            Log.d(TAG, ">>>>>>>>>>>>>>>>hours:" + hours + "|mins:" + mins);

            Log.d(TAG, ">>>>>>date:" + ShowDateFormat.format(calendar.getTime()));


            // The label is left empty; the entry's position in the list identifies the day, and
            // hours are truncated as in the weekly summary.
            AllSleepRecordData mAllRecordData = new AllSleepRecordData(hours, "");
            Logger.i(TAG, "getAllSleepRecordDataList=" + mAllRecordData);
            records.add(mAllRecordData);
        }
        return records;
    }


    /**
     * save Remind Notes Data list
     *
     * @param collectionData the Remind Notes data
     */
    public synchronized void saveRemindNotesData(RemindNotesData collectionData) {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        // The transaction is begun once before branching, and each branch ends it in its own
        // finally block.
        db.beginTransaction();

        // if remind_id is -1 the id is auto-generated (new reminder), otherwise the existing row is replaced (modify reminder)
        if (collectionData.remind_id == -1) {
            try {
                // Values go in as type, text, hour, minute, week and set-flag, the same order
                // getRemindNotesList reads by name.
                db.execSQL("insert or replace into tb_remind_notes values(null, ? , ? , ? ,? , ?, ?)", new Object[]{
                        collectionData.remind_type, collectionData.remind_text, collectionData.remind_time_hours, collectionData.remind_time_minutes, collectionData.remind_week, collectionData.remind_set_ok
                });
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } else {
            try {
                // With an explicit key, INSERT OR REPLACE removes the row holding that key and
                // writes the new values, so a modified reminder keeps its id. If no row has that
                // key, a row with that id is created.
                db.execSQL("insert or replace into tb_remind_notes values(?, ? , ? , ? ,? , ?, ?)", new Object[]{
                        collectionData.remind_id, collectionData.remind_type, collectionData.remind_text, collectionData.remind_time_hours, collectionData.remind_time_minutes, collectionData.remind_week, collectionData.remind_set_ok
                });
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        db.close();
    }

    /**
     * get Remind Notes data list
     *
     * @return the Remind Notes data list
     */
    public synchronized List<RemindNotesData> getRemindNotesList() {
        // Returns every reminder, newest key first. An empty table gives an empty list.
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        Cursor c = db.rawQuery("select * from  tb_remind_notes  ORDER BY remind_key_pk_id desc", null);
        List<RemindNotesData> sportsData = new ArrayList<RemindNotesData>();

        while (c.moveToNext()) {
            int key_id = c.getInt(c.getColumnIndex("remind_key_pk_id"));
            int type = c.getInt(c.getColumnIndex("remind_type"));
            String text = c.getString(c.getColumnIndex("remind_text"));
            int timeHours = c.getInt(c.getColumnIndex("remind_time_hours"));
            int timeMinutes = c.getInt(c.getColumnIndex("remind_time_minutes"));
            String week = c.getString(c.getColumnIndex("remind_week"));
            int setOK = c.getInt(c.getColumnIndex("remind_set_ok"));

            RemindNotesData data = new RemindNotesData(key_id, type, text, timeHours, timeMinutes, week, setOK);
            Logger.i(TAG, "getRemindNotesList->mData=" + data);
            sportsData.add(data);
        }
        c.close();
        db.close();

        return sportsData;
    }


    public synchronized int findSameTimesID(int timeHours, int timeMinutes, int alarmID) {
        // Returns the key of another reminder set for the same hour and minute, excluding alarmID,
        // or -1 if there is none. When several match, the first row SQLite returns is used.
        // Passing an id no row has compares against every reminder.
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        Cursor c = db.rawQuery("select remind_key_pk_id from  tb_remind_notes where remind_time_hours=? AND remind_time_minutes=? AND remind_key_pk_id!=?", new String[]{"" + timeHours, "" + timeMinutes, "" + alarmID});
        int key = -1;
        if (c.moveToFirst()) {
            key = c.getInt(0);
        }
        c.close();
        db.close();
        return key;
    }

    public synchronized int getRemindNotesCount() {
        // Counts every reminder row. The COUNT row always exists, so an empty table gives 0.
        int count = 0;
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        Cursor c = db.rawQuery("select count( * ) from  tb_remind_notes where 1=1", null);
        c.moveToFirst();
        count = c.getInt(0);//返回总行数
        c.close();
        db.close();
        return count;
    }

    public synchronized void deleteRemindNotesTableData() {
        // Clears every reminder inside a transaction.
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL("DELETE FROM tb_remind_notes ", new Object[]{
            });
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        db.close();
    }

    public synchronized void deleteRemindNoteByID(int key_id) {
        // Removes only the reminder with this key. An unknown key deletes nothing.
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL("DELETE FROM tb_remind_notes WHERE remind_key_pk_id = ?", new Object[]{
                    key_id
            });
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        db.close();
    }


    public synchronized int getBookmark(int newsId) {
        // Looks up the first tb_sports_data row whose news_id equals the argument and returns that
        // row's first column. It returns 0 when no row matches.
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        Cursor c = db.rawQuery("select * from  tb_sports_data where news_id = ?", new String[]{"" + newsId});
        int bookmark = 0;
        if (c.moveToFirst()) {
            bookmark = c.getInt(0);
        }
        c.close();
        db.close();
        return bookmark;
    }


    /**
     * save sleep cache data list
     *
     * @param sleepsList
     */

    public synchronized void saveSleepCacheDataList(List<SleepData> sleepsList) {
        // Writes into tb_sleep_cache, not tb_sleep, storing each type and timestamp in one
        // transaction for the whole list.
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (SleepData item : sleepsList) {
                Log.d(TAG, "save sleep cache type:" + item.sleep_type + item);
                db.execSQL("insert or replace into tb_sleep_cache values(null, ? , ? )", new Object[]{
                        item.sleep_type, item.sleep_time_stamp
                });
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        db.close();

    }

    /**
     * get sleep cache data  list
     *
     * @return
     * @param startDateStr
     * @param endDateStr
     */

    public List<SleepData> getSleepCacheDataList(String startDateStr, String endDateStr, int[] getState) {
        long startDateTime, endDateTime;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        // 本地没存数据或起始日期早于同步日期，则启动后台服务请求数据，返回标志 2000
        // 否则直接本地取数据，返回标志 1000
        try {
            // Runs the same coverage check as the sport readers, but against
            // PublicData.synSleep_date_begin, and starts DownloadSleepDataService with GETTYPE set
            // to 1. The method is not synchronized. getState needs at least one slot.
            long time0 = (dateFormat.parse(startDateStr)).getTime() / 1000;
            startDateTime = TimesrUtils.getUnixDate(time0);
            long time1 = (dateFormat.parse(endDateStr)).getTime() / 1000;
            endDateTime = TimesrUtils.getUnixDate(time1);

            Log.d(TAG, "GetSleep date" + startDateTime + "  ,local date:" + PublicData.synSleep_date_begin);

            if (startDateTime < PublicData.synSleep_date_begin || PublicData.synSleep_date_begin <= 0) {
                //localdata not enought,get data
                getState[0] = DATA_NOT_IN_LOCAL;
                Intent intentService = new Intent(mContext, DownloadSleepDataService.class);
                intentService.putExtra("GETTYPE", 1);
                mContext.startService(intentService);
                Log.d(TAG, "sleep data not in local " + startDateTime + "  ,local date:" + PublicData.synSleep_date_begin);
                return null;
            } else {
                getState[0] = DATA_IN_LOCAL;
            }

        } catch (ParseException e) {
            Log.d(TAG, "parse date error");
            return null;
        }

        Date date = null;
        long startTime;
        long endTime;
        try {
            // This second conversion does not go through TimesrUtils.getUnixDate. The query window
            // is in raw GMT seconds, while the coverage check above used the converted values.
            date = dateFormat.parse(startDateStr);
            startTime = date.getTime() / 1000;
            date = dateFormat.parse(endDateStr);
            // Extends the end to the last second of the end date in GMT. Example: if the end
            // date's midnight is E seconds, the window ends at E+86399. BETWEEN is inclusive, so a
            // record stamped at E+86399 is returned.
            endTime = date.getTime() / 1000 + 60 * 60 * 24 - 1;//23时59分59秒
        } catch (Exception e) {
            Log.d(TAG, "getSleepCacheDataList covert time Error");
            return null;
        }

        Log.d(TAG, "getSleepCacheDataList startTime,endTime:" + startTime + "," + endTime);
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        // Sorts by time ascending, so records come back in chronological order whatever their
        // keys.
        Cursor c = db.rawQuery("select * from  tb_sleep_cache where  sleep_time_stamp between " + startTime + " and " + endTime + " ORDER BY sleep_time_stamp asc", null);
        List<SleepData> data = new ArrayList<SleepData>();
        Log.d(TAG, ">>获取到的所有待上传的睡眠数据条数：" + c.getCount());
        while (c.moveToNext()) {


            int sleep_type = c.getInt(c.getColumnIndex("sleep_type"));
            int key_id = c.getInt(c.getColumnIndex("sleep_key_pk_id"));
            long sleep_time_stamp = c.getLong(c.getColumnIndex("sleep_time_stamp"));
            data.add(new SleepData(key_id, sleep_type, sleep_time_stamp * 1000));
        }
        c.close();
        db.close();

        return data;
    }


    public List<SleepData> getAllSleepCacheDataList() {
        // Returns every cached sleep record, sorted by time, with timestamps in milliseconds. Not
        // synchronized.
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        Cursor c = db.rawQuery("select * from  tb_sleep_cache ORDER BY sleep_time_stamp asc", null);
        List<SleepData> data = new ArrayList<SleepData>();
        Log.d(TAG, ">>获取到的所有待上传的睡眠数据条数：" + c.getCount());
        while (c.moveToNext()) {
            int key_id = c.getInt(c.getColumnIndex("sleep_key_pk_id"));
            int sleep_type = c.getInt(c.getColumnIndex("sleep_type"));
            long sleep_time_stamp = c.getLong(c.getColumnIndex("sleep_time_stamp"));
            data.add(new SleepData(key_id, sleep_type, sleep_time_stamp * 1000));
        }
        c.close();
        db.close();

        return data;
    }


    /*
        delete all sports cache data and reset the sports sync dates
     */
    public synchronized void delAllSportsCacheData() {
        // Empties the whole sport cache. It then sets BEGIN_SYNSPORTDATE and END_SYNSPORTDATE to 0
        // in the "setting" preferences and calls CommonUtil.refreshCacheRegion.
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        Log.d(TAG, "delete Sportcache table data");
        try {
            db.beginTransaction();
            db.execSQL("delete from  tb_sports_cache_data ");
            db.setTransactionSuccessful();
            // These preference writes come after setTransactionSuccessful and are not part of the
            // SQLite transaction. Even if they throw, endTransaction in finally still commits the
            // delete.
            ConfigHelper.setSharePref(mContext, "setting", "BEGIN_SYNSPORTDATE", 0x00);
            ConfigHelper.setSharePref(mContext, "setting", "END_SYNSPORTDATE", 0x00);
            CommonUtil.refreshCacheRegion(mContext);
            Log.d(TAG, "delete from  tb_sports_cache_data all");
        } finally {
            db.endTransaction();
        }
        db.close();
    }


    /**
     * Sleep counterpart of delAllSportsCacheData. It empties tb_sleep_cache, sets
     * BEGIN_SYNSLEEPDATE and END_SYNSLEEPDATE to 0, and calls refreshCacheRegion, with the same
     * commit behaviour.
     */
    public synchronized void delAllSleepCacheData() {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        Log.d(TAG, "delete AllSleepCache data");
        try {
            db.beginTransaction();

            db.execSQL("delete from  tb_sleep_cache ");
            db.setTransactionSuccessful();
            ConfigHelper.setSharePref(mContext, "setting", "BEGIN_SYNSLEEPDATE", 0x00);
            ConfigHelper.setSharePref(mContext, "setting", "END_SYNSLEEPDATE", 0x00);
            CommonUtil.refreshCacheRegion(mContext);
            Log.d(TAG, "delete from  AllSleepCache  all");
        } finally {
            db.endTransaction();
        }
        db.close();
    }


    /**
     * Assigned only by the Context constructor. Each method gets a writable database from it and
     * closes that database before returning normally.
     */
    private DBOpenHelper dbOpenHelper;

    private Calendar mCalendar = Calendar.getInstance();
}
