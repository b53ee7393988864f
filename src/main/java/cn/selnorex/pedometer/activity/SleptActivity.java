/*
 * Shows one day's sleep totals and a sleep record chart, with buttons that step the shown day back
 * or forward. initView binds the views, sets the shared calendar from the "calendar" extra, reads
 * the "slept" extra into mMapOneDaySleepTime and starts the first load. Each ThreadGetDBData
 * copies the calendar, queries DBService, derives totals through DataService and posts the text
 * and chart to the UI thread. The day buttons move the shared calendar and start a new load, and
 * loadGen keeps stale loads from showing.
 */
package cn.selnorex.pedometer.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import apps.utils.ConfigHelper;

import cn.selnorex.pedometer.UI.SleepRecordView;
import cn.selnorex.pedometer.model.SerializableMap;
import cn.selnorex.pedometer.model.SleepData;
import cn.selnorex.pedometer.model.SleepTime;
import cn.selnorex.pedometer.service.DBService;
import cn.selnorex.pedometer.service.DataService;
import cn.august.fit.activity.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Shows the sleep data history of one day.
 */

public class SleptActivity extends Activity {
    private static final String TAG = "SleptActivity";
    /**
     * Formats day changes as year-month-day plus a weekday name, unlike the raw extra shown first.
     */
    private SimpleDateFormat df;
    /**
     * The shown day, changed only by the click handler on the UI thread; loads work on their own
     * clone of it.
     */
    private Calendar calendar;
    private DBService dbService;
    /**
     * slept_goal is the percentage of the sleep goal reached, not the goal itself.
     */
    private int slept_hours, slept_mins, slept_goal;
    private int light_sleep_hours = 0, light_sleep_mins = 0, deep_sleep_hours = 0, deep_sleep_mins = 0, awake_times =
            0, awake_hours = 0, awake_mins = 0, total_bed_hours = 0, total_bed_mins = 0;
    /**
     * First filled from the intent extra, then replaced by each load with segments rebuilt from
     * the database.
     */
    private Map<String, List<SleepTime>> mMapOneDaySleepTime;
    private LinearLayout sleepLayout;
    private TextView textview_day, textview_slept_hours, textview_slept_mins, textview_sleep_goal, textview_light_sleep,
            textview_deep_sleep, textview_awake_times, textview_awake_time, textview_sleep_time,
            textview_total_bed_time;
    private ImageButton imagebutton_add, imagebutton_sub;
    private int screenWidth;
    /**
     * Each new loader takes the next value, so the highest value marks the newest load; volatile
     * lets worker threads and posted runnables see the latest value.
     */
    private volatile int loadGen = 0;
    /**
     * Display density, used to turn the chart's dp sizes into pixels.
     */
    public static float scale = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slept_view);
        initView();
    }

    private void initView() {
        TextView titleTv = (TextView) this.findViewById(org.litepal.R.id.title);
        // Expected as "yyyy-MM-dd"; when absent, the calendar stays on the current date.
        String curDay = getIntent().getStringExtra("calendar");
        titleTv.setText(R.string.sports_title);
        textview_slept_hours = (TextView) findViewById(R.id.textview_slept_hours);
        textview_slept_mins = (TextView) findViewById(R.id.textview_slept_mins);
        textview_sleep_goal = (TextView) findViewById(R.id.textview_sleep_goal);
        textview_light_sleep = (TextView) findViewById(R.id.textview_light_sleep);
        textview_deep_sleep = (TextView) findViewById(R.id.textview_deep_sleep);
        textview_awake_times = (TextView) findViewById(R.id.textview_awake_times);
        textview_awake_time = (TextView) findViewById(R.id.textview_awake_time);
        textview_sleep_time = (TextView) findViewById(R.id.textview_sleep_time);
        textview_total_bed_time = (TextView) findViewById(R.id.textview_total_bed_time);

        sleepLayout = (LinearLayout) findViewById(R.id.sleep_layout);
        textview_day = (TextView) findViewById(R.id.textview_day);
        imagebutton_sub = (ImageButton) findViewById(R.id.imagebutton_sub);
        imagebutton_add = (ImageButton) findViewById(R.id.imagebutton_add);

        imagebutton_sub.setOnClickListener(clickLister);
        imagebutton_add.setOnClickListener(clickLister);

        df = new SimpleDateFormat("yyyy-MM-dd E");
        calendar = Calendar.getInstance();
        if (curDay != null) {
            try {
                Calendar day = Calendar.getInstance();
                day.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(curDay));
                // Only the date fields are copied, so the calendar keeps the current time of day;
                // the forward-limit check in the click handler relies on this.
                calendar.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
            } catch (ParseException e) {
            }
        }

        // Shows the extra string exactly as passed, so before the first day change the weekday is
        // not shown.
        textview_day.setText(curDay);
        dbService = new DBService(SleptActivity.this);

        DisplayMetrics metric = new DisplayMetrics();
        metric = getResources().getDisplayMetrics();
        screenWidth = metric.widthPixels;
        scale = metric.density;
        // Requires extras holding a SerializableMap under "slept"; without it this line throws and
        // the activity fails to start.
        mMapOneDaySleepTime = (Map<String, List<SleepTime>>) ((SerializableMap) getIntent()
                .getExtras().get("slept")).getMap();

        new ThreadGetDBData().start();

    }

    /**
     * Loads and computes one day's sleep figures off the UI thread, then posts them to the views.
     * Every day change starts a new instance. Loads run one at a time, and only the most recently
     * started load is computed and shown.
     */
    private class ThreadGetDBData extends Thread {
        private final int gen;
        private final Calendar day;

        /**
         * Runs on the thread that creates the loader, so the generation and the day are both fixed
         * before any later click can change the calendar.
         */
        ThreadGetDBData() {
            gen = ++loadGen;
            day = (Calendar) calendar.clone();
        }

        public void run() {
            // Locking on the activity makes loads run one after another, so their shared fields
            // are never written by two at once.
            synchronized (SleptActivity.this) {
            // A newer loader was created while this one waited, so the database work is skipped.
            if (gen != loadGen) {
                return;
            }
            List<SleepData> sleepDataList = dbService.getSleepDataList(day);
            mMapOneDaySleepTime = DataService.getOneDaySleepTimeListlocal(sleepDataList);


            // The DataService totals are in milliseconds and are turned into whole seconds here.
            long light_sleep_sec = DataService.totalLightSleep(mMapOneDaySleepTime) / 1000;
            long deep_sleep_sec = DataService.totalDeepSleep(mMapOneDaySleepTime) / 1000;
            long awake_sec = DataService.totalAwakeTime(mMapOneDaySleepTime) / 1000;
            awake_times = DataService.awakeTimes(mMapOneDaySleepTime);
            // Worked example: 10800 s light plus 5400 s deep gives 16200 s, so 4 hours and 16200 /
            // 60 % 60 = 30 minutes.
            slept_hours = (int) (light_sleep_sec + deep_sleep_sec) / 3600; //得到小时
            slept_mins = (int) (light_sleep_sec + deep_sleep_sec) / 60 % 60;//得到分钟
            // Falls back to 2 when the setting is missing, and -1 is treated as 7, an eight-hour
            // goal.
            int setttingValue = (Integer) ConfigHelper.getSharePref(SleptActivity.this, "setting",
                    "SLEEP_ITEM", 2);
            if (setttingValue == -1) {
                setttingValue = 7;
            }
            // the stored setting is the goal in hours minus one
            slept_goal = (int) Math.rint((light_sleep_sec + deep_sleep_sec) * 100.0f / 60.0f / (60 * (setttingValue + 1)));

            light_sleep_hours = (int) light_sleep_sec / 3600;
            light_sleep_mins = (int) light_sleep_sec / 60 % 60;
            deep_sleep_hours = (int) deep_sleep_sec / 3600;
            deep_sleep_mins = (int) deep_sleep_sec / 60 % 60;
            awake_hours = (int) awake_sec / 3600;
            awake_mins = (int) awake_sec / 60 % 60;
            // Time in bed counts awake time as well as light and deep sleep.
            total_bed_hours = (int) (light_sleep_sec + deep_sleep_sec + awake_sec) / 3600;
            total_bed_mins = (int) (light_sleep_sec + deep_sleep_sec + awake_sec) / 60 % 60;
            // The views may only be touched on the UI thread, so the results are handed over in a
            // runnable.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A newer load may have started while this runnable was queued, so it is
                    // checked again to keep an older day from being drawn.
                    if (gen != loadGen) {
                        return;
                    }
                    // Only the chart depends on the map; the text fields are still updated when it
                    // is null.
                    if (null != mMapOneDaySleepTime) {
                        initSleepView(mMapOneDaySleepTime);
                    }
                    textview_slept_hours.setText(slept_hours + "");
                    textview_slept_mins.setText(slept_mins + "");
                    textview_sleep_goal.setText(slept_goal + "%");
                    textview_light_sleep.setText(light_sleep_hours + " " + getString(R.string.sleeps_hint_hours) + " "
                            + light_sleep_mins + " " + getString(R.string.sleeps_hint_mins));
                    textview_deep_sleep.setText(deep_sleep_hours + " " + getString(R.string.sleeps_hint_hours) + " "
                            + deep_sleep_mins + " " + getString(R.string.sleeps_hint_mins));
                    textview_awake_times.setText(awake_times + " " + getString(R.string.times));
                    textview_awake_time.setText(awake_hours + " " + getString(R.string.sleeps_hint_hours) + " "
                            + awake_mins + " " + getString(R.string.sleeps_hint_mins));
                    textview_sleep_time.setText(slept_hours + " " + getString(R.string.sleeps_hint_hours) + " "
                            + slept_mins + " " + getString(R.string.sleeps_hint_mins));
                    textview_total_bed_time.setText(total_bed_hours + " " + getString(R.string.sleeps_hint_hours) +
                            "  " + total_bed_mins + " " + getString(R.string.sleeps_hint_mins));
                }
            });
            }
        }
    }

    /**
     * Going back is always allowed. Going forward is undone with a toast when the new date and
     * time would be later than now.
     */
    View.OnClickListener clickLister = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imagebutton_sub:
                    calendar.add(Calendar.DATE, -1);
                    textview_day.setText(df.format(calendar.getTime()));
                    new ThreadGetDBData().start();
                    break;
                case R.id.imagebutton_add:
                    calendar.add(Calendar.DATE, 1);
                    // Example: the activity was opened yesterday at 10:00 and it is now 10:05.
                    // Moving to today gives 10:00, which is not later than now, so it is accepted;
                    // the next step, tomorrow, is rejected.
                    if (calendar.getTime().getTime() > new Date().getTime()) {
                        Toast.makeText(SleptActivity.this, R.string.no_more_data, Toast.LENGTH_SHORT).show();
                        calendar.add(Calendar.DATE, -1);
                    } else {
                        textview_day.setText(df.format(calendar.getTime()));
                        new ThreadGetDBData().start();
                    }
                    break;
            }
        }
    };

    public void btn_return_clicked(View view) {
        finish();
    }


    /**
     * Replaces any earlier chart with a new one each time, so repeated loads don't stack views.
     */
    private void initSleepView(Map<String, List<SleepTime>> mMapOneDaySleepTime) {
        sleepLayout.removeAllViews();
        SleepRecordView sleepRecordView = new SleepRecordView(this);
        // Chart size is the screen width less 40 dp by 278 dp; with a 1080 px width and scale 3
        // that is 960 by 834 px.
        ViewGroup.LayoutParams mParams = new ViewGroup.LayoutParams(
                (int) (screenWidth - 40 * scale), (int) (278 * scale));
        sleepRecordView.setLayoutParams(mParams);
        sleepRecordView.setContentSize(
                (int) (screenWidth - 40 * scale), (int) (278 * scale));
        sleepRecordView.setData(mMapOneDaySleepTime);
        // Setting a listener, even an empty one, makes the chart view clickable.
        sleepRecordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        sleepLayout.addView(sleepRecordView);
    }

}
