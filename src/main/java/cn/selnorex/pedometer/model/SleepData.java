package cn.selnorex.pedometer.model;

/**
 * A sleep state change: sleep_type 0 deep, 1 light, 2 awake, 3 asleep, 16 start, 17 end.
 * sleep_time_stamp is in seconds in the database and in milliseconds once DBService has read it.
 */
public class SleepData {
    public int sleep_id;
    public int sleep_type;
    public long sleep_time_stamp;

    public SleepData() {
    }

    public SleepData(int sleep_type, long sleep_time_stamp) {
        this.sleep_type = sleep_type;
        this.sleep_time_stamp = sleep_time_stamp;
    }

    public SleepData(int sleep_id, int sleep_type, long sleep_time_stamp) {
        this.sleep_id = sleep_id;
        this.sleep_type = sleep_type;
        this.sleep_time_stamp = sleep_time_stamp;
    }
}
