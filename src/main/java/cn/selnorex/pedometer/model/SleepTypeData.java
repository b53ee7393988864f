package cn.selnorex.pedometer.model;

/**
 * Pixel range of one drawn sleep segment: type 1 awake, 2 light, 3 deep.
 */
public class SleepTypeData {
    public int type;
    public int startTimePx;
    public int endTimePx;
}
