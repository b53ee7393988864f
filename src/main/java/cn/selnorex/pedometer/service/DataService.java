/*
 * Turns raw pedometer records into chart and summary values: step, distance and calorie arrays
 * bucketed by local hour, day totals, and sleep intervals grouped by stage. The sleep path runs in
 * two layers. getOneDaySleepTimeListByDate (or ...ByDate2) scans a record list for sessions
 * bracketed by type 16 and type 17 records and hands each slice to getOneDaySleepTimeListlocal (or
 * ...2local). It then adds a "datetime" entry to each map that comes back. Those workers walk
 * consecutive records and close an interval from the previous point to the current one, filing it
 * under "AWAKE", "LIGHT", "DEEP" and, in the first variant, "SLEEP" and "AWAKE2". The total... and
 * awakeTimes methods read the same key strings back, so both sides must keep them in step.
 */
package cn.selnorex.pedometer.service;

import android.util.Log;

import apps.utils.Logger;

import cn.selnorex.pedometer.model.SleepData;
import cn.selnorex.pedometer.model.SleepTime;
import cn.selnorex.pedometer.model.SportsData;
import cn.selnorex.pedometer.model.SportsEveryDate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All methods are static and read only their arguments. The only field is the log tag, so calls
 * share no state and may come in any order.
 */
public class DataService
{
    /**
     * Tag used for android.util.Log calls; the hourly methods pass the same text as a literal to
     * Logger instead.
     */
    private static final String TAG = "DataService";

    /**
     * 当天的运动数据(24小时)
     */
    public static int[] get24HourSportsData(List<SportsData> sportsDataList)
    {
        // Buckets each record's steps by the hour of day of its timestamp in the device's default
        // time zone. Each record lands in exactly one of the 24 slots, so the array sums to
        // getCurrentDaySteps for the same list. Example: a record at 14:30 with 120 steps adds 120
        // to slot 14. The list is scanned once per hour, 24 passes in all, and a null list throws
        // NullPointerException.
        int[] sportsData24H = new int[24];
        // One Calendar is reused for every record; setTime overwrites it fully each time, so no
        // value carries over from one record to the next.
        Calendar c = Calendar.getInstance();
        for (int hour = 0; hour < 24; hour++)
        {
            sportsData24H[hour] = 0;
            for (SportsData data : sportsDataList)
            {
                // The timestamp is taken as milliseconds since the epoch, which is what the Date
                // constructor expects.
                c.setTime(new Date(data.sport_time_stamp));
                //两个时间点在同一个小时刻度内的数据累加功能
                if (hour == c.get(Calendar.HOUR_OF_DAY))
                {
                    sportsData24H[hour] += data.sport_steps;
                }
            }
        }

        return sportsData24H;
    }

    /**
     * Places a single day record's step count into the slot matching the hour of its
     * date_time_stamp and leaves the other 23 slots at zero. Example: a stamp at 00:00 puts all
     * steps in slot 0. The local variable date holds the same hour and is only logged.
     */
    public static int[] get24HourSportsData2(SportsEveryDate sportsDataList)
    {
        int[] sportsData24H = new int[24];
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(sportsDataList.date_time_stamp));
        int date = c.get(Calendar.HOUR_OF_DAY);
        for (int hour = 0; hour < 24; hour++)
        {
            sportsData24H[hour] = 0;
            //　两个时间点在同一个小时刻度内的数据累加功能
            if (hour == c.get(Calendar.HOUR_OF_DAY))
            {
                sportsData24H[hour] += sportsDataList.date_steps;
                Logger.i("DataService", "i=" + hour + " date=" + date);
            }
        }

        return sportsData24H;
    }

    /**
     * Uses the same single-slot placement as get24HourSportsData2, but the value stored is steps
     * times 0.75, divided by 1000, rounded to two decimals.
     */
    public static float[] get24HourSportsData2_Distance(SportsEveryDate sportsDataList)
    {
        float[] sportsData24H = new float[24];
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(sportsDataList.date_time_stamp));
        int date = c.get(Calendar.HOUR_OF_DAY);
        for (int hour = 0; hour < 24; hour++)
        {
            sportsData24H[hour] = 0;
            //　两个时间点在同一个小时刻度内的数据累加功能
            if (hour == c.get(Calendar.HOUR_OF_DAY))
            {
                // Example: 1234 steps gives 925.5, then 0.9255, times 100 is 92.55. Math.round
                // turns that into the long 93, and dividing by 100 as a float gives 0.93. The
                // float cast on the divisor stops this from being integer division, which would
                // give 0.
                float distance = Math.round((float) sportsDataList.date_steps * 0.75 / 1000 * 100) / (float)100;
                sportsData24H[hour] += distance;
                Logger.i("DataService", "i=" + hour + " date=" + date);
            }
        }

        return sportsData24H;
    }

    /**
     * Uses the same single-slot placement as get24HourSportsData2, storing the record's date_cal
     * as an int.
     */
    public static int[] get24HourSportsData2_Calories(SportsEveryDate sportsDataList)
    {
        int[] sportsData24H = new int[24];
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(sportsDataList.date_time_stamp));
        int date = c.get(Calendar.HOUR_OF_DAY);
        for (int hour = 0; hour < 24; hour++)
        {
            sportsData24H[hour] = 0;
            //　两个时间点在同一个小时刻度内的数据累加功能
            if (hour == c.get(Calendar.HOUR_OF_DAY))
            {
                sportsData24H[hour] += sportsDataList.date_cal;
                Logger.i("DataService", "i=" + hour + " date=" + date);
            }
        }

        return sportsData24H;
    }


    /**
     * Sums sport_steps over the list. An empty list gives 0, a null list throws, and the int total
     * wraps if it passes Integer.MAX_VALUE.
     */
    public static int getCurrentDaySteps(List<SportsData> sportsDataList)
    {
        int steps = 0;
        for (SportsData data : sportsDataList)
        {
            steps += data.sport_steps;
        }
        return steps;
    }

    /**
     * Sums sport_cal the same way as getCurrentDaySteps, with the same empty, null and overflow
     * behaviour.
     */
    public static int getCurrentDayEner(List<SportsData> sportsDataList)
    {
        int ener = 0;
        for (SportsData data : sportsDataList)
        {
            ener += data.sport_cal;
        }
        return ener;
    }

    /**
     * 获得浅睡时间
     *
     * @param sleepTimeList
     */
    public static long totalLightSleep(Map<String, List<SleepTime>> sleepTimeList)
    {
        // Adds endTime minus startTime for every interval under "LIGHT". A null map or a missing
        // key returns 0 instead of throwing. For maps from the local builders, this list also
        // holds one appended 60-unit entry (for example 1180 to 1240), so the sum includes those
        // 60.
        long totalLightSleep = 0;
        if (sleepTimeList == null)
        {
            return 0;
        }
        List<SleepTime> lightSleepList = sleepTimeList.get("LIGHT");
        if (lightSleepList == null)
        {
            return 0;
        }
        for (SleepTime t : lightSleepList)
        {
            totalLightSleep += (t.endTime - t.startTime);
        }
        return totalLightSleep;
    }

    /**
     * 获得深睡时间
     *
     * @param sleepTimeList
     */
    public static long totalDeepSleep(Map<String, List<SleepTime>> sleepTimeList)
    {
        // Works like totalLightSleep over "DEEP". Maps from the local builders carry one appended
        // 60-unit entry here as well.
        long totalDeepSleep = 0;
        if (sleepTimeList == null)
        {
            return 0;
        }
        List<SleepTime> deepSleepList = sleepTimeList.get("DEEP");
        if (deepSleepList == null)
        {
            return 0;
        }
        for (SleepTime t : deepSleepList)
        {
            totalDeepSleep += (t.endTime - t.startTime);
        }
        return totalDeepSleep;
    }

    /**
     * 获得清醒时间
     *
     * @param sleepTimeList
     */
    public static long totalAwakeTime(Map<String, List<SleepTime>> sleepTimeList)
    {
        // Works like totalLightSleep over "AWAKE". For maps from getOneDaySleepTimeListlocal the
        // list holds one appended 60-unit entry; for maps from the 2local builders it holds two.
        long totalAwakeTime = 0;
        if (sleepTimeList == null)
        {
            return 0;
        }
        List<SleepTime> awakeSleepList = sleepTimeList.get("AWAKE");
        if (awakeSleepList == null)
        {
            return 0;
        }
        for (SleepTime t : awakeSleepList)
        {
            totalAwakeTime += (t.endTime - t.startTime);
        }
        return totalAwakeTime;
    }

    /**
     * 获得入睡时间
     *
     * @param sleepTimeList
     */
    public static long totalSleepTime(Map<String, List<SleepTime>> sleepTimeList)
    {
        // Only getOneDaySleepTimeListlocal stores a "SLEEP" list. Maps from the other builders
        // therefore return 0 through the missing-key check.
        long totalSleepTime = 0;
        if (sleepTimeList == null)
        {
            return 0;
        }
        List<SleepTime> sleepList = sleepTimeList.get("SLEEP");
        if (sleepList == null)
        {
            return 0;
        }
        for (SleepTime t : sleepList)
        {
            totalSleepTime += (t.endTime - t.startTime);
        }
        return totalSleepTime;
    }

    /**
     * 获得入睡时间
     *
     * @param sleepTimeList
     */
    public static long EnterSleepTime(Map<String, List<SleepTime>> sleepTimeList)
    {
        // Computes the same total as totalSleepTime, from the same "SLEEP" list with the same null
        // and missing-key handling.
        long totalSleepTime = 0;
        if (sleepTimeList == null)
        {
            return 0;
        }
        List<SleepTime> sleepList = sleepTimeList.get("SLEEP");
        if (sleepList == null)
        {
            return 0;
        }
        for (SleepTime t : sleepList)
        {
            totalSleepTime += (t.endTime - t.startTime);
        }
        return totalSleepTime;
    }

    /**
     * 计算当天睡醒次数
     *
     * @param sleepTimeList
     */
    public static int awakeTimes(Map<String, List<SleepTime>> sleepTimeList)
    {
        // Counts the list size minus one, clamped at zero. Three intervals give 2, one gives 0,
        // and an empty list gives -1, which becomes 0.
        if (sleepTimeList == null)
        {
            return 0;
        }
        List<SleepTime> awakeList = sleepTimeList.get("AWAKE");
        if (awakeList == null)
        {
            return 0;
        }
        // getOneDaySleepTimeListlocal appends exactly one entry to AWAKE on its last record. For
        // its maps, size minus one therefore equals the number of awake intervals taken from the
        // data.
        int awakeTimes = awakeList.size() - 1;
        return awakeTimes < 0 ? 0 : awakeTimes;
    }

    /**
     * Counts the same way over "AWAKE2", which only getOneDaySleepTimeListlocal fills. Its single
     * appended entry there likewise makes size minus one equal the intervals taken from the data.
     */
    public static int awakeTimes2(Map<String, List<SleepTime>> sleepTimeList)
    {
        if (sleepTimeList == null)
        {
            return 0;
        }
        List<SleepTime> awakeList = sleepTimeList.get("AWAKE2");
        if (awakeList == null)
        {
            return 0;
        }
        int awakeTimes = awakeList.size() - 1;
        return awakeTimes < 0 ? 0 : awakeTimes;
    }

    public static long getFirstBedTime(Map<String, List<SleepTime>> sleepTimeList)
    {
        return 0;
    }

    public static long getLastWakeUpTime(Map<String, List<SleepTime>> sleepTimeList)
    {
        return 0;
    }

    /**
     * Splits the record list into sessions, each running from a type 16 record to the next type 17
     * record, and returns one stage map per session. It returns null when the input has fewer than
     * two records and an empty list when no session qualifies.
     */
    public static List<HashMap<String, List<SleepTime>>> getOneDaySleepTimeListByDate(List<SleepData> mSleepDataList)
    {
        Log.d(TAG, "==========<<getOneDaySleepTimeList>>==========size:" + (mSleepDataList == null ? 0 : mSleepDataList.size()));
        if (mSleepDataList == null || mSleepDataList.size() < 2)
        {
            return null;
        }
        Map<String, List<SleepTime>> sleepTimeListHashMap = new HashMap<>();
        HashMap<String, List<SleepTime>> data;
        Map<String, List<SleepTime>> sleepTimeListHashMapTemp;
        List<HashMap<String, List<SleepTime>>> sleepTimeLists = new ArrayList<>();
        int indexStart = 0;
        int indexEnd = 0;
        // Starts below any real index so the first session passes the indexStart > oldindexStart
        // test. After that it stops a later 17 from reusing a start that has already produced a
        // session.
        int oldindexStart = -100;
        for (SleepData item : mSleepDataList)
        {
            if (item.sleep_type == 16)
            {
                // indexOf returns the first element equal to item. If the record just before has
                // the same timestamp, the start widens to include it: records [type 1 @100, type
                // 16 @100] at indices 0 and 1 give indexStart 0.
                indexStart = mSleepDataList.indexOf(item);
                if (indexStart != 0 && item.sleep_time_stamp == mSleepDataList.get(indexStart - 1).sleep_time_stamp)
                {
                    indexStart = indexStart - 1;
                }
            }
            else if (item.sleep_type == 17)
            {
                indexEnd = mSleepDataList.indexOf(item);
                // Works like the start widening. A record right after the 17 with the same
                // timestamp is pulled in, so [type 17 @500, type 2 @500] at indices 3 and 4 give
                // indexEnd 4. The size check keeps indexEnd + 1 inside the list.
                if (mSleepDataList.size() > (indexEnd + 1) && item.sleep_time_stamp == mSleepDataList.get(indexEnd + 1).sleep_time_stamp)
                {
                    indexEnd = indexEnd + 1;
                }
                sleepTimeListHashMap = new HashMap<>();
                // indexEnd > indexStart rejects a 17 that comes before the current start.
                // indexStart > oldindexStart rejects a second 17 with no new 16 in between.
                if (indexStart > -1 && indexEnd > indexStart && indexStart > oldindexStart)
                {
                    // The slice is copied into a new list, so removing markers below leaves the
                    // caller's list untouched. subList's end is exclusive, hence indexEnd + 1.
                    List<SleepData> lists = new ArrayList<>();
                    lists.addAll(mSleepDataList.subList(indexStart, indexEnd + 1));

                    //　删除前两个带开始/结束标志位的item
                    for (int i = 0; i < lists.size(); i++)
                    {
                        // Each pass removes only the first 16 or 17 record it finds and then
                        // stops. Together the two passes strip at most two markers, and any
                        // further marker stays in the slice.
                        if (lists.get(i).sleep_type == 16 || lists.get(i).sleep_type == 17)
                        {

                            lists.remove(i);
                            break;
                        }
                    }

                    // The first removal shifts later indices down by one, so the second pass
                    // starts again from 0 to find the next marker.
                    for (int i = 0; i < lists.size(); i++)
                    {
                        if (lists.get(i).sleep_type == 16 || lists.get(i).sleep_type == 17)
                        {

                            lists.remove(i);
                            break;
                        }
                    }

                    // Set before the map is built, so even a slice too short to give a map uses up
                    // this start.
                    oldindexStart = indexStart;
                    // Returns null when fewer than two records remain after the markers are
                    // removed, and that session is then skipped.
                    sleepTimeListHashMapTemp = getOneDaySleepTimeListlocal(lists);
                    data = new HashMap<>();

                    if (sleepTimeListHashMapTemp != null)
                    {
                        // Adds a zero-length interval whose start and end both equal the 17
                        // record's timestamp, which gives the caller the session's end time under
                        // "datetime".
                        sleepTimeListHashMapTemp.put("datetime", new ArrayList<>(Arrays.asList(new SleepTime(item.sleep_time_stamp, item.sleep_time_stamp))));
                        // The cast holds because getOneDaySleepTimeListlocal builds its result as
                        // a HashMap.
                        data = ((HashMap<String, List<SleepTime>>) sleepTimeListHashMapTemp);
                        sleepTimeLists.add(data);
                    }
                }
            }
        }

        return sleepTimeLists;
    }


    /**
     * Finds sessions with the same 16/17 search and guards as getOneDaySleepTimeListByDate. The
     * slice passed on is a view from indexStart up to but not including indexEnd, with markers
     * left in. The record at indexEnd is therefore left out: the 17 itself, or the record after it
     * when the end was widened.
     */
    public static List<HashMap<String, List<SleepTime>>> getOneDaySleepTimeListByDate2(List<SleepData> mSleepDataList)
    {
        Log.d(TAG, "==========<<getOneDaySleepTimeList>>==========size:" + (mSleepDataList == null ? 0 : mSleepDataList.size()));
        if (mSleepDataList == null || mSleepDataList.size() < 2)
        {
            return null;
        }
        Map<String, List<SleepTime>> sleepTimeListHashMap = new HashMap<>();
        HashMap<String, List<SleepTime>> data;
        Map<String, List<SleepTime>> sleepTimeListHashMapTemp;
        List<HashMap<String, List<SleepTime>>> sleepTimeLists = new ArrayList<>();
        int indexStart = 0;
        int indexEnd = 0;
        int oldindexStart = -100;
        for (SleepData item : mSleepDataList)
        {
            if (item.sleep_type == 16)
            {
                indexStart = mSleepDataList.indexOf(item);
                if (indexStart != 0 && item.sleep_time_stamp == mSleepDataList.get(indexStart - 1).sleep_time_stamp)
                {
                    indexStart = indexStart - 1;
                }
            }
            else if (item.sleep_type == 17)
            {
                indexEnd = mSleepDataList.indexOf(item);
                if (mSleepDataList.size() > (indexEnd + 1) && item.sleep_time_stamp == mSleepDataList.get(indexEnd + 1).sleep_time_stamp)
                {
                    indexEnd = indexEnd + 1;
                }
                sleepTimeListHashMap = new HashMap<>();
                if (indexStart > -1 && indexEnd > indexStart && indexStart > oldindexStart)
                {
                    oldindexStart = indexStart;
                    // subList returns a view over the caller's list, and the worker only reads it.
                    // When the slice begins with the 16 record, that record becomes the previous
                    // point and matches no inner case, so the first interval after it is not
                    // recorded.
                    sleepTimeListHashMapTemp = getOneDaySleepTimeList2local(mSleepDataList.subList(indexStart, indexEnd));
                    data = new HashMap<>();

                    if (sleepTimeListHashMapTemp != null)
                    {
                        // Gives the session's end time under "datetime" as a zero-length interval,
                        // the same way as in getOneDaySleepTimeListByDate.
                        sleepTimeListHashMapTemp.put("datetime", new ArrayList<>(Arrays.asList(new SleepTime(item.sleep_time_stamp, item.sleep_time_stamp))));
                        // The cast holds because getOneDaySleepTimeList2local builds its result as
                        // a HashMap.
                        data = ((HashMap<String, List<SleepTime>>) sleepTimeListHashMapTemp);
                        sleepTimeLists.add(data);
                    }
                }
            }
        }

        return sleepTimeLists;
    }

    /**
     * Turns each pair of consecutive records into an interval from the previous point's timestamp
     * to the current one. The previous point's type chooses the list: 0 deep, 1 light, 2 awake
     * (and AWAKE2 under the rule below), 3 SLEEP; -1 and other types are dropped. Example: types
     * 1@1000, 0@4000, 2@9000 give LIGHT [1000,4000] and DEEP [4000,9000]. A null list or one with
     * fewer than two records returns null.
     */
    public static Map<String, List<SleepTime>> getOneDaySleepTimeListlocal(List<SleepData> mSleepDataList)
    {
        Log.d(TAG, "==========<<getOneDaySleepTimeList>>==========size:" + (mSleepDataList == null ? 0 : mSleepDataList.size()));
        if (mSleepDataList == null || mSleepDataList.size() < 2)
        {
            return null;
        }

        Map<String, List<SleepTime>> sleepTimeListHashMap = new HashMap<>();
        List<SleepTime> awakeTimeList = new ArrayList<>();    //醒着的时间
        List<SleepTime> lightSleepTimeList = new ArrayList<>();    //浅睡时间
        List<SleepTime> deepSleepTimeList = new ArrayList<>();    //深睡时间
        List<SleepTime> sleepTimeList = new ArrayList<>();    //睡着的时间
        List<SleepTime> awakeTimeList2 = new ArrayList<>();    //醒着的时间(AWAKE2)

        // The first record only seeds the previous state and never closes an interval itself.
        int preSleepType = mSleepDataList.get(0).sleep_type;//前一个时间点状态的类型
        long preSleepDateTimeMillis = mSleepDataList.get(0).sleep_time_stamp;
        Log.d(TAG, "===前一个状态的类型为：" + preSleepType);
        // SimpleDateFormat uses the device's default time zone and locale; the formatted text is
        // only logged.
        String dateTime = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date(preSleepDateTimeMillis));
        Log.d(TAG, "===前一个状态时间点为：" + dateTime);
        for (int i = 1; i < mSleepDataList.size(); i++)
        {
            Log.d(TAG, "======<<第：" + i + " 个 | 睡眠类型：" + mSleepDataList.get(i).sleep_type);    //正常走
            Log.d(TAG, "======<<前一个状态的类型为：" + preSleepType);
            dateTime = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date(preSleepDateTimeMillis));
            Log.d(TAG, "======<<前一个状态时间点为：" + dateTime);

            // Only current types 0 to 3 are handled. Any other type, such as a 16 or 17 marker,
            // matches no case, so no interval closes and the previous point stays as it was. The
            // next handled record then closes one longer interval across it.
            switch (mSleepDataList.get(i).sleep_type)
            {
                case 0://深睡

                    //如果前一个点的类型是清醒 则加入到清醒List
                    //如果前一个点的类型是浅睡，则加入到浅睡List
                    //如果前一个点的类型是深睡，则加入到深睡List
                    //无论如何在处理完成后要改变前一个状态及时间点
                    switch (preSleepType)
                    {
                        case -1:
                            break;
                        case 0:
                            deepSleepTimeList.add(new SleepTime(preSleepDateTimeMillis, mSleepDataList.get(i).sleep_time_stamp));
                            break;
                        case 1:
                            lightSleepTimeList.add(new SleepTime(preSleepDateTimeMillis, mSleepDataList.get(i).sleep_time_stamp));
                            break;
                        case 2:

                            // One SleepTime object goes into both awake lists, so AWAKE and AWAKE2
                            // share the same instance.
                            SleepTime tmp = new SleepTime(preSleepDateTimeMillis, mSleepDataList.get(i).sleep_time_stamp);

                            awakeTimeList.add(tmp);
                            awakeTimeList2.add(tmp);

                            break;
                        case 3:
                            sleepTimeList.add(new SleepTime(preSleepDateTimeMillis, mSleepDataList.get(i).sleep_time_stamp));
                            break;
                        //默认情况
                        default:
                            break;
                    }
                    preSleepType = mSleepDataList.get(i).sleep_type;
                    preSleepDateTimeMillis = mSleepDataList.get(i).sleep_time_stamp;
                    break;
                case 1://浅睡
                    switch (preSleepType)
                    {
                        case -1:
                            break;
                        case 0:
                            deepSleepTimeList.add(new SleepTime(preSleepDateTimeMillis, mSleepDataList.get(i).sleep_time_stamp));
                            break;
                        case 1:
                            lightSleepTimeList.add(new SleepTime(preSleepDateTimeMillis, mSleepDataList.get(i).sleep_time_stamp));
                            break;
                        case 2:

                            SleepTime tmp = new SleepTime(preSleepDateTimeMillis, mSleepDataList.get(i).sleep_time_stamp);

                            awakeTimeList.add(tmp);
                            awakeTimeList2.add(tmp);

                            break;
                        case 3:
                            sleepTimeList.add(new SleepTime(preSleepDateTimeMillis, mSleepDataList.get(i).sleep_time_stamp));
                            break;
                        //默认情况
                        default:
                            break;
                    }

                    preSleepType = mSleepDataList.get(i).sleep_type;
                    preSleepDateTimeMillis = mSleepDataList.get(i).sleep_time_stamp;
                    break;
                case 2://清醒

                    switch (preSleepType)
                    {
                        case -1:
                            break;
                        case 0:
                            deepSleepTimeList.add(new SleepTime(preSleepDateTimeMillis, mSleepDataList.get(i).sleep_time_stamp));
                            break;
                        case 1:
                            lightSleepTimeList.add(new SleepTime(preSleepDateTimeMillis, mSleepDataList.get(i).sleep_time_stamp));
                            break;
                        case 2:

                            SleepTime tmp = new SleepTime(preSleepDateTimeMillis, mSleepDataList.get(i).sleep_time_stamp);

                            // Example: awake points at 100, 200 and 300 followed by a light point.
                            // [100,200] closes while the next record, at 300, is type 2, so it
                            // stays out of AWAKE2. [200,300] closes with a light record next, so
                            // it goes in. When the current record is the last one, the check is
                            // skipped and the interval stays out of AWAKE2.
                            awakeTimeList.add(tmp);
                            //下一个点不是清醒或结束标志时才计入AWAKE2
                            if (i < mSleepDataList.size() - 1)
                                if (mSleepDataList.get(i + 1).sleep_type != 17 && mSleepDataList.get(i + 1).sleep_type != 2 && mSleepDataList.get(i + 1).sleep_type != 18)
                                {
                                    awakeTimeList2.add(tmp);
                                }
                            break;
                        case 3:
                            sleepTimeList.add(new SleepTime(preSleepDateTimeMillis, mSleepDataList.get(i).sleep_time_stamp));
                            break;
                        //默认情况
                        default:
                            break;
                    }
                    preSleepType = mSleepDataList.get(i).sleep_type;
                    preSleepDateTimeMillis = mSleepDataList.get(i).sleep_time_stamp;
                    break;
                // A type 3 record closes no interval here; it only becomes the previous point, so
                // the time from the record before it up to it goes into no list.
                case 3://睡着了
                    preSleepType = mSleepDataList.get(i).sleep_type;
                    preSleepDateTimeMillis = mSleepDataList.get(i).sleep_time_stamp;
                    break;
            }

            // On the last record, four entries 60 units long are appended after the final previous
            // point. With that point at 1000, AWAKE gets [1060,1120], LIGHT [1180,1240], DEEP
            // [1300,1360] and AWAKE2 [1420,1480]. Every list except SLEEP is therefore non-empty
            // whenever a map is returned.
            if (i == mSleepDataList.size() - 1)
            {
                Log.d(TAG, "<<== i=" + i + " | mSleepDataList.size()=" + mSleepDataList.size());
                SleepTime tmp2, tmp3, tmp4, tmp5;

                tmp2 = new SleepTime(preSleepDateTimeMillis + 60, preSleepDateTimeMillis + 120);
                tmp3 = new SleepTime(preSleepDateTimeMillis + 180, preSleepDateTimeMillis + 240);
                tmp4 = new SleepTime(preSleepDateTimeMillis + 300, preSleepDateTimeMillis + 360);
                tmp5 = new SleepTime(preSleepDateTimeMillis + 420, preSleepDateTimeMillis + 480);

                awakeTimeList.add(tmp2);
                lightSleepTimeList.add(tmp3);
                deepSleepTimeList.add(tmp4);
                awakeTimeList2.add(tmp5);
            }
        }

        // These key strings must match the ones the total... and awakeTimes methods look up; a
        // mismatch makes those methods return 0.
        sleepTimeListHashMap.put("AWAKE", awakeTimeList);
        sleepTimeListHashMap.put("LIGHT", lightSleepTimeList);
        sleepTimeListHashMap.put("DEEP", deepSleepTimeList);
        sleepTimeListHashMap.put("SLEEP", sleepTimeList);
        sleepTimeListHashMap.put("AWAKE2", awakeTimeList2);
        return sleepTimeListHashMap;
    }

    /**
     * Does the same pairwise walk as getOneDaySleepTimeListlocal, with two differences. A current
     * type 3 record closes the interval before it like the other stages do, and a previous point
     * of type 3 files its interval under AWAKE. Only AWAKE, LIGHT and DEEP are stored, so
     * totalSleepTime and awakeTimes2 return 0 for these maps.
     */
    public static Map<String, List<SleepTime>> getOneDaySleepTimeList2local(List<SleepData> mSleepDataList)
    {
        Log.d(TAG, "==========<<getOneDaySleepTimeList>>==========size:" + (mSleepDataList == null ? 0 : mSleepDataList.size()));
        if (mSleepDataList == null || mSleepDataList.size() < 2)
        {
            return null;
        }
        Map<String, List<SleepTime>> sleepTimeListHashMap = new HashMap<>();
        List<SleepTime> awakeTimeList = new ArrayList<>();    //醒着的时间
        List<SleepTime> lightSleepTimeList = new ArrayList<>();    //浅睡时间
        List<SleepTime> deepSleepTimeList = new ArrayList<>();    //深睡时间
        List<SleepTime> sleepTimeList = new ArrayList<>();    //睡着的时间   暂时未使用！

        // The first record only seeds the previous state. In a slice from
        // getOneDaySleepTimeListByDate2 it may be the 16 marker or the same-time record before it.
        int preSleepType = mSleepDataList.get(0).sleep_type;//前一个时间点状态的类型
        long preSleepDateTimeMillis = mSleepDataList.get(0).sleep_time_stamp;
        Log.d(TAG, "===前一个状态的类型为：" + preSleepType);
        String dateTime = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date(preSleepDateTimeMillis));
        Log.d(TAG, "===前一个状态时间点为：" + dateTime);
        for (int i = 1; i < mSleepDataList.size(); i++)
        {
            Log.d(TAG, "======<<第：" + i + " 个 | 睡眠类型：" + mSleepDataList.get(i).sleep_type);    //正常走
            Log.d(TAG, "======<<前一个状态的类型为：" + preSleepType);
            dateTime = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date(preSleepDateTimeMillis));
            Log.d(TAG, "======<<前一个状态时间点为：" + dateTime);
            // Types outside 0 to 3, such as the 16 and 17 markers that
            // getOneDaySleepTimeListByDate2 leaves in its slice, match no case here and leave the
            // previous point unchanged.
            switch (mSleepDataList.get(i).sleep_type)
            {
                case 0://深睡
                    switch (preSleepType)
                    {
                        case -1:
                            break;
                        case 0:
                            deepSleepTimeList.add(new SleepTime(preSleepDateTimeMillis, mSleepDataList.get(i).sleep_time_stamp));
                            break;
                        case 1:
                            lightSleepTimeList.add(new SleepTime(preSleepDateTimeMillis, mSleepDataList.get(i).sleep_time_stamp));
                            break;
                        case 2:
                            awakeTimeList.add(new SleepTime(preSleepDateTimeMillis, mSleepDataList.get(i).sleep_time_stamp));
                            break;
                        case 3:
                            awakeTimeList.add(new SleepTime(preSleepDateTimeMillis, mSleepDataList.get(i).sleep_time_stamp));
                            break;
                        //默认情况
                        default:
                            break;
                    }
                    preSleepType = mSleepDataList.get(i).sleep_type;
                    preSleepDateTimeMillis = mSleepDataList.get(i).sleep_time_stamp;
                    break;
                case 1://浅睡
                    switch (preSleepType)
                    {
                        case -1:
                            break;
                        case 0:
                            deepSleepTimeList.add(new SleepTime(preSleepDateTimeMillis, mSleepDataList.get(i).sleep_time_stamp));
                            break;
                        case 1:
                            lightSleepTimeList.add(new SleepTime(preSleepDateTimeMillis, mSleepDataList.get(i).sleep_time_stamp));
                            break;
                        case 2:
                            awakeTimeList.add(new SleepTime(preSleepDateTimeMillis, mSleepDataList.get(i).sleep_time_stamp));
                            break;
                        case 3:
                            awakeTimeList.add(new SleepTime(preSleepDateTimeMillis, mSleepDataList.get(i).sleep_time_stamp));
                            break;
                        //默认情况
                        default:
                            break;
                    }

                    preSleepType = mSleepDataList.get(i).sleep_type;
                    preSleepDateTimeMillis = mSleepDataList.get(i).sleep_time_stamp;
                    break;
                case 2://清醒
                    switch (preSleepType)
                    {
                        case -1:
                            break;
                        case 0:
                            deepSleepTimeList.add(new SleepTime(preSleepDateTimeMillis, mSleepDataList.get(i).sleep_time_stamp));
                            break;
                        case 1:
                            lightSleepTimeList.add(new SleepTime(preSleepDateTimeMillis, mSleepDataList.get(i).sleep_time_stamp));
                            break;
                        case 2:
                            awakeTimeList.add(new SleepTime(preSleepDateTimeMillis, mSleepDataList.get(i).sleep_time_stamp));
                            break;
                        case 3:
                            awakeTimeList.add(new SleepTime(preSleepDateTimeMillis, mSleepDataList.get(i).sleep_time_stamp));
                            break;
                        //默认情况
                        default:
                            break;
                    }

                    preSleepType = mSleepDataList.get(i).sleep_type;
                    preSleepDateTimeMillis = mSleepDataList.get(i).sleep_time_stamp;
                    break;
                case 3://睡着了
                    switch (preSleepType)
                    {
                        case -1:
                            break;
                        case 0:
                            deepSleepTimeList.add(new SleepTime(preSleepDateTimeMillis, mSleepDataList.get(i).sleep_time_stamp));
                            break;
                        case 1:
                            lightSleepTimeList.add(new SleepTime(preSleepDateTimeMillis, mSleepDataList.get(i).sleep_time_stamp));
                            break;
                        case 2:
                            awakeTimeList.add(new SleepTime(preSleepDateTimeMillis, mSleepDataList.get(i).sleep_time_stamp));
                            break;
                        case 3:
                            awakeTimeList.add(new SleepTime(preSleepDateTimeMillis, mSleepDataList.get(i).sleep_time_stamp));
                            break;
                        //默认情况
                        default:
                            break;
                    }

                    preSleepType = mSleepDataList.get(i).sleep_type;
                    preSleepDateTimeMillis = mSleepDataList.get(i).sleep_time_stamp;
                    break;
            }

            // Appends the same four entries as getOneDaySleepTimeListlocal, except that the fourth
            // also goes to AWAKE. With the previous point at 1000, AWAKE ends with [1060,1120] and
            // [1420,1480].
            if (i == mSleepDataList.size() - 1)
            {
                Log.d(TAG, "<<== i=" + i + " | mSleepDataList.size()=" + mSleepDataList.size());
                SleepTime tmp2, tmp3, tmp4, tmp5;

                tmp2 = new SleepTime(preSleepDateTimeMillis + 60, preSleepDateTimeMillis + 120);
                tmp3 = new SleepTime(preSleepDateTimeMillis + 180, preSleepDateTimeMillis + 240);
                tmp4 = new SleepTime(preSleepDateTimeMillis + 300, preSleepDateTimeMillis + 360);
                tmp5 = new SleepTime(preSleepDateTimeMillis + 420, preSleepDateTimeMillis + 480);

                awakeTimeList.add(tmp2);
                lightSleepTimeList.add(tmp3);
                deepSleepTimeList.add(tmp4);
                awakeTimeList.add(tmp5);

            }
        }

        // No "SLEEP" or "AWAKE2" key is stored, so lookups of those keys on this map return null
        // and the readers fall back to 0.
        sleepTimeListHashMap.put("AWAKE", awakeTimeList);
        sleepTimeListHashMap.put("LIGHT", lightSleepTimeList);
        sleepTimeListHashMap.put("DEEP", deepSleepTimeList);
        return sleepTimeListHashMap;
    }


    /**
     * Works like getOneDaySleepTimeList2local with one extra case for type 17: the end marker
     * closes the interval before it and then becomes the previous point. When the marker is the
     * last record, the appended entries are placed after the marker's time.
     */
    public static Map<String, List<SleepTime>> getOneDaySleepTimeList2(List<SleepData> mSleepDataList)
    {
        Log.d(TAG, "==========<<getOneDaySleepTimeList>>==========size:" + (mSleepDataList == null ? 0 : mSleepDataList.size()));
        if (mSleepDataList == null || mSleepDataList.size() < 2)
        {
            return null;
        }
        Map<String, List<SleepTime>> sleepTimeListHashMap = new HashMap<>();
        List<SleepTime> awakeTimeList = new ArrayList<>();    //醒着的时间
        List<SleepTime> lightSleepTimeList = new ArrayList<>();    //浅睡时间
        List<SleepTime> deepSleepTimeList = new ArrayList<>();    //深睡时间
        List<SleepTime> sleepTimeList = new ArrayList<>();    //睡着的时间   暂时未使用！
        int preSleepType = mSleepDataList.get(0).sleep_type;//前一个时间点状态的类型
        long preSleepDateTimeMillis = mSleepDataList.get(0).sleep_time_stamp;
        Log.d(TAG, "===前一个状态的类型为：" + preSleepType);
        String dateTime = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date(preSleepDateTimeMillis));
        Log.d(TAG, "===前一个状态时间点为：" + dateTime);
        for (int i = 1; i < mSleepDataList.size(); i++)
        {
            Log.d(TAG, "======<<第：" + i + " 个 | 睡眠类型：" + mSleepDataList.get(i).sleep_type);    //正常走
            Log.d(TAG, "======<<前一个状态的类型为：" + preSleepType);
            dateTime = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date(preSleepDateTimeMillis));
            Log.d(TAG, "======<<前一个状态时间点为：" + dateTime);
            switch (mSleepDataList.get(i).sleep_type)
            {
                case 0://深睡
                    switch (preSleepType)
                    {
                        case -1:
                            break;
                        case 0:
                            deepSleepTimeList.add(new SleepTime(preSleepDateTimeMillis, mSleepDataList.get(i).sleep_time_stamp));
                            break;
                        case 1:
                            lightSleepTimeList.add(new SleepTime(preSleepDateTimeMillis, mSleepDataList.get(i).sleep_time_stamp));
                            break;
                        case 2:
                            awakeTimeList.add(new SleepTime(preSleepDateTimeMillis, mSleepDataList.get(i).sleep_time_stamp));
                            break;
                        case 3:
                            awakeTimeList.add(new SleepTime(preSleepDateTimeMillis, mSleepDataList.get(i).sleep_time_stamp));
                            break;
                        //默认情况
                        default:
                            break;
                    }
                    preSleepType = mSleepDataList.get(i).sleep_type;
                    preSleepDateTimeMillis = mSleepDataList.get(i).sleep_time_stamp;
                    break;
                case 1://浅睡
                    switch (preSleepType)
                    {
                        case -1:
                            break;
                        case 0:
                            deepSleepTimeList.add(new SleepTime(preSleepDateTimeMillis, mSleepDataList.get(i).sleep_time_stamp));
                            break;
                        case 1:
                            lightSleepTimeList.add(new SleepTime(preSleepDateTimeMillis, mSleepDataList.get(i).sleep_time_stamp));
                            break;
                        case 2:
                            awakeTimeList.add(new SleepTime(preSleepDateTimeMillis, mSleepDataList.get(i).sleep_time_stamp));
                            break;
                        case 3:
                            awakeTimeList.add(new SleepTime(preSleepDateTimeMillis, mSleepDataList.get(i).sleep_time_stamp));
                            break;
                        //默认情况
                        default:
                            break;
                    }

                    preSleepType = mSleepDataList.get(i).sleep_type;
                    preSleepDateTimeMillis = mSleepDataList.get(i).sleep_time_stamp;
                    break;
                case 2://清醒
                    switch (preSleepType)
                    {
                        case -1:
                            break;
                        case 0:
                            deepSleepTimeList.add(new SleepTime(preSleepDateTimeMillis, mSleepDataList.get(i).sleep_time_stamp));
                            break;
                        case 1:
                            lightSleepTimeList.add(new SleepTime(preSleepDateTimeMillis, mSleepDataList.get(i).sleep_time_stamp));
                            break;
                        case 2:
                            awakeTimeList.add(new SleepTime(preSleepDateTimeMillis, mSleepDataList.get(i).sleep_time_stamp));
                            break;
                        case 3:
                            awakeTimeList.add(new SleepTime(preSleepDateTimeMillis, mSleepDataList.get(i).sleep_time_stamp));
                            break;
                        //默认情况
                        default:
                            break;
                    }

                    preSleepType = mSleepDataList.get(i).sleep_type;
                    preSleepDateTimeMillis = mSleepDataList.get(i).sleep_time_stamp;
                    break;
                case 3://睡着了
                    switch (preSleepType)
                    {
                        case -1:
                            break;
                        case 0:
                            deepSleepTimeList.add(new SleepTime(preSleepDateTimeMillis, mSleepDataList.get(i).sleep_time_stamp));
                            break;
                        case 1:
                            lightSleepTimeList.add(new SleepTime(preSleepDateTimeMillis, mSleepDataList.get(i).sleep_time_stamp));
                            break;
                        case 2:
                            awakeTimeList.add(new SleepTime(preSleepDateTimeMillis, mSleepDataList.get(i).sleep_time_stamp));
                            break;
                        case 3:
                            awakeTimeList.add(new SleepTime(preSleepDateTimeMillis, mSleepDataList.get(i).sleep_time_stamp));
                            break;
                        //默认情况
                        default:
                            break;
                    }
                    preSleepType = mSleepDataList.get(i).sleep_type;
                    preSleepDateTimeMillis = mSleepDataList.get(i).sleep_time_stamp;
                    break;
                // Once a 17 is the previous point, no inner case matches it. A record after the
                // marker therefore closes nothing and only moves the previous point on.
                case 17://结束标志
                    switch (preSleepType)
                    {
                        case -1:
                            break;
                        case 0:
                            deepSleepTimeList.add(new SleepTime(preSleepDateTimeMillis, mSleepDataList.get(i).sleep_time_stamp));
                            break;
                        case 1:
                            lightSleepTimeList.add(new SleepTime(preSleepDateTimeMillis, mSleepDataList.get(i).sleep_time_stamp));
                            break;
                        case 2:
                            awakeTimeList.add(new SleepTime(preSleepDateTimeMillis, mSleepDataList.get(i).sleep_time_stamp));
                            break;
                        case 3:
                            awakeTimeList.add(new SleepTime(preSleepDateTimeMillis, mSleepDataList.get(i).sleep_time_stamp));
                            break;
                        //默认情况
                        default:
                            break;
                    }
                    preSleepType = mSleepDataList.get(i).sleep_type;
                    preSleepDateTimeMillis = mSleepDataList.get(i).sleep_time_stamp;
                    break;
            }

            // Appends the same four entries as in getOneDaySleepTimeList2local, two of them to
            // AWAKE, all offset from whichever record was last taken as the previous point.
            if (i == (mSleepDataList.size() - 1))
            {
                Log.d(TAG, "<<== i=" + i + " | mSleepDataList.size()=" + mSleepDataList.size());
                SleepTime tmp2, tmp3, tmp4, tmp5;

                tmp2 = new SleepTime(preSleepDateTimeMillis + 60, preSleepDateTimeMillis + 120);
                tmp3 = new SleepTime(preSleepDateTimeMillis + 180, preSleepDateTimeMillis + 240);
                tmp4 = new SleepTime(preSleepDateTimeMillis + 300, preSleepDateTimeMillis + 360);
                tmp5 = new SleepTime(preSleepDateTimeMillis + 420, preSleepDateTimeMillis + 480);

                awakeTimeList.add(tmp2);
                lightSleepTimeList.add(tmp3);
                deepSleepTimeList.add(tmp4);
                awakeTimeList.add(tmp5);
            }
        }
        sleepTimeListHashMap.put("AWAKE", awakeTimeList);
        sleepTimeListHashMap.put("LIGHT", lightSleepTimeList);
        sleepTimeListHashMap.put("DEEP", deepSleepTimeList);
        return sleepTimeListHashMap;
    }
}
