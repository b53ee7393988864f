/*
 * Pairs a date string with a sleep figure, set either as the int sleeps or as the double dsleeps;
 * toString shows only the int.
 */
package cn.selnorex.pedometer.model;

public class AllSleepRecordData {
    public int sleeps;
    public String date;
    public double dsleeps;


    public AllSleepRecordData(int count, String date) {
        this.sleeps = count;
        this.date = date;
    }

    public AllSleepRecordData() {
    }

    public AllSleepRecordData(double sleepTime2, String date) {
        this.dsleeps = sleepTime2;
        this.date = date;
    }

    @Override
    public String toString() {
        return "sleeps:" + sleeps + " date:" + date;
    }
}
