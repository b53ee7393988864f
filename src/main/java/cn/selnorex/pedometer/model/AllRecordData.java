package cn.selnorex.pedometer.model;

/**
 * One bar of a step, distance or calorie chart. steps holds kcal in the calorie series; dist is
 * in metres.
 */
public class AllRecordData {
    public int steps;
    public String date;
    public double dist;

    public AllRecordData(int steps, String date) {
        this.steps = steps;
        this.date = date;
    }

    public AllRecordData(int steps, String date, double dist) {
        this.steps = steps;
        this.date = date;
        this.dist = dist;
    }
}
