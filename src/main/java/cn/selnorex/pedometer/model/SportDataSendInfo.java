/*
 * Every counter is static, so all instances share one set of values.
 */
package cn.selnorex.pedometer.model;

/**
 * Counters of the sport data upload in progress.
 */
public class SportDataSendInfo {
    public static int totalDataCount;
    public static int curCount;
    public static int curTodayCount;
    public static int totalSendedCount;
    public static int totalTodaySendedCount;

    /**
     * Though an instance method, resetData zeroes the shared counters for every holder at once.
     */
    public void resetData() {
        totalDataCount = 0;
        curCount = 0;
        curTodayCount = 0;
        totalSendedCount = 0;
        totalTodaySendedCount = 0;
    }

    @Override
    public String toString() {
        // toString also reads the shared static values.
        return "totalDataCount:" + totalDataCount + " curCount:" + curCount + " curTodayCount:" + curTodayCount
                + " totalSendedCount:" + totalSendedCount + " totalTodaySendedCount:" + totalTodaySendedCount;
    }
}
