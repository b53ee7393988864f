/*
 * Plain holder for one cached hour of steps, calories and distance, built in one call and printed
 * by toString.
 */
package cn.selnorex.pedometer.model;

/**
 * One hour of cached sport totals (tb_sports_cache_data). sportDataDate is whole days since
 * 1970-01-01, sportDataDis is in metres.
 */
public class SportDataCache {
    public long sportDataDate;
    /**
     * Together with sportDataDate, the hour picks out one row; hour values are stored as given.
     */
    public int sportDataHour;
    public int sportDataSteps;
    public int sportDataCal;
    public float sportDataDis;

    public SportDataCache(long sportDataDate, int sportDataHour, int sportDataSteps, int sportDataCal,
                          float sportDataDis) {
        this.sportDataDate = sportDataDate;
        this.sportDataHour = sportDataHour;
        this.sportDataSteps = sportDataSteps;
        this.sportDataCal = sportDataCal;
        this.sportDataDis = sportDataDis;
    }

    /**
     * Used for logging; fields print in declaration order.
     */
    @Override
    public String toString() {
        return "date:" + sportDataDate + " hour:" + sportDataHour + " steps:" + sportDataSteps + " cal:"
                + sportDataCal + " dis:" + sportDataDis;
    }
}
