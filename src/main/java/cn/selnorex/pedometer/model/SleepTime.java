package cn.selnorex.pedometer.model;

import java.io.Serializable;

/**
 * One sleep segment, start and end in milliseconds.
 */
public class SleepTime implements Serializable {
    private static final long serialVersionUID = 1L;
    public long startTime;
    public long endTime;

    public SleepTime(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
