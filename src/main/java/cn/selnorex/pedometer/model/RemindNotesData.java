/*
 * Carries one reminder between RemindActivity and its caller as a Serializable extra, with public
 * fields edited in place.
 */
package cn.selnorex.pedometer.model;

import java.io.Serializable;

/**
 * A row of tb_remind_notes. remind_id -1 means not saved yet; remind_week is a 7-character bit
 * string; remind_set_ok 1 means the reminder is on.
 */
public class RemindNotesData implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized copies readable by this class.
     */
    private static final long serialVersionUID = 1L;
    public int remind_id;
    public int remind_type;
    public String remind_text;
    public int remind_time_hours;
    public int remind_time_minutes;
    public String remind_week;
    public int remind_set_ok;

    /**
     * Stores each argument as given, with no checks.
     */
    public RemindNotesData(int remind_id, int remind_type, String remind_text, int remind_time_hours,
                           int remind_time_minutes, String remind_week, int remind_set_ok) {
        this.remind_id = remind_id;
        this.remind_type = remind_type;
        this.remind_text = remind_text;
        this.remind_time_hours = remind_time_hours;
        this.remind_time_minutes = remind_time_minutes;
        this.remind_week = remind_week;
        this.remind_set_ok = remind_set_ok;
    }

    @Override
    public String toString() {
        // Minutes are not padded: a note at 7:05 with id 3 prints as "id:3 … time:7:5", and
        // remind_set_ok appears after on:.
        return "id:" + remind_id + " type:" + remind_type + " text:" + remind_text + " time:" + remind_time_hours
                + ":" + remind_time_minutes + " week:" + remind_week + " on:" + remind_set_ok;
    }
}
