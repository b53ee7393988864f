/*
 * Holds one sport detail row with public fields, filled field by field or through one of the
 * constructors.
 */
package cn.selnorex.pedometer.model;

/**
 * A detail record of tb_sports_data; sport_time_stamp is in seconds.
 */
public class SportsData {
    public int sid;
    public int sport_type;
    public long sport_time_stamp;
    public int sport_steps;
    public int sport_energy;
    public int sport_cal;

    /**
     * Leaves every field at zero, for callers that fill it afterwards.
     */
    public SportsData() {
    }

    public SportsData(int sport_type, long sport_time_stamp, int sport_steps, int sport_energy, int sport_cal) {
        this.sport_type = sport_type;
        this.sport_time_stamp = sport_time_stamp;
        this.sport_steps = sport_steps;
        this.sport_energy = sport_energy;
        this.sport_cal = sport_cal;
    }

    public SportsData(int sid, int sport_type, long sport_time_stamp, int sport_steps, int sport_energy,
                      int sport_cal) {
        // Delegates the five data fields, then sets sid; the five-argument form leaves sid at 0.
        this(sport_type, sport_time_stamp, sport_steps, sport_energy, sport_cal);
        this.sid = sid;
    }

    @Override
    public String toString() {
        // Prints sid first, then the fields in declaration order.
        return "sid:" + sid + " type:" + sport_type + " time:" + sport_time_stamp + " steps:" + sport_steps
                + " energy:" + sport_energy + " cal:" + sport_cal;
    }
}
