package cn.selnorex.pedometer.model;

/**
 * One day's totals (tb_sports_every_date); date_time_stamp is the start of the day.
 */
public class SportsEveryDate {
    public long date_time_stamp;
    public int date_steps;
    public int date_energy;
    public int date_cal;
    public int date_goal_energy;

    @Override
    public String toString() {
        return "time:" + date_time_stamp + " steps:" + date_steps + " energy:" + date_energy + " cal:" + date_cal
                + " goalEnergy:" + date_goal_energy;
    }
}
