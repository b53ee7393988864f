/*
 * Hosts the app's bottom tab bar and swaps its content by restarting itself. onCreate reads the
 * "dateType" extra to choose the fragment for slot 0 of the tab list. It always appends the
 * reminders and settings fragments after that, and hands the list to FragmentTabAdapter together
 * with the RadioGroup. Screens move between each other by launching a new MainActivity with a
 * different dateType and finishing the current one. The activity also registers itself in the
 * static AppManager.activityStack while alive, requires two back presses within one second to
 * quit, and forwards every touch event to registered MyTouchListener objects before normal
 * dispatch.
 */
package cn.selnorex.pedometer.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import apps.utils.AppManager;
import apps.utils.CommonUtil;
import apps.utils.Logger;
import apps.utils.PublicData;

import cn.selnorex.pedometer.service.MyPushMsgService;
import cn.selnorex.pedometer.service.SynBlueToothDataService;
import cn.august.fit.activity.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends FragmentActivity {
    /**
     * Only the first three buttons are looked up in onCreate. The set*Color helpers recolour them,
     * and onCreate checks tab_rb_b for the reminders entry point and tab_rb_c for every settings
     * entry point.
     */
    RadioButton tab_rb_a;
    RadioButton tab_rb_b;
    RadioButton tab_rb_c;
    RadioButton tab_rb_d;
    /**
     * Always holds exactly three fragments once onCreate finishes. Slot 0 depends on dateType, and
     * slots 1 and 2 are a reminders fragment and a settings fragment in that order. The adapter's
     * index callback below relies on this order.
     */
    public List<Fragment> fragments = new ArrayList<Fragment>();
    private RadioGroup rgs;

    @Override
    protected void onDestroy() {
        // Removes this instance from the static stack that onCreate added it to, so the stack does
        // not keep a reference to a destroyed activity.
        if (AppManager.activityStack.contains(this)) {
            AppManager.activityStack.remove(this);
        }
        super.onDestroy();
    }

    /**
     * Overwrites the locale in the shared Resources configuration with French and pushes it back
     * with updateConfiguration. Strings loaded from resources afterwards resolve against French
     * resources.
     */
    private void setFranceTest() {
        Resources resource = this.getResources();
        Configuration config = resource.getConfiguration();
        DisplayMetrics dm = resource.getDisplayMetrics();
        config.locale = Locale.FRENCH;
        resource.updateConfiguration(config, dm);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PublicData.setCurrentLang(MainActivity.this);
        PublicData.InitDragListData(getApplicationContext());
        // Cleared every time this activity is created, whichever screen the intent asks for.
        SynBlueToothDataService.isInAutoSynMode = false;
        // The contains check keeps the stack free of duplicates if the same instance ever reaches
        // this line twice.
        if (!AppManager.activityStack.contains(this)) {
            AppManager.activityStack.add(this);
        }
        // Started on every creation. Android delivers repeated startService calls to the already
        // running service instead of creating a second one. The double back press in onKeyDown
        // stops it again.
        Intent serviceIntent = new Intent(this, MyPushMsgService.class);
        startService(serviceIntent);
        CommonUtil.updateGobalcontext(this);
        // Image save path points at the app's internal files directory.
        PublicData.SAVE_IMG_PATH = getFilesDir().toString();
        setContentView(R.layout.main_view);
        PublicData.getCurSystemLang(MainActivity.this);

        tab_rb_a = (RadioButton) findViewById(R.id.tab_rb_a);
        tab_rb_b = (RadioButton) findViewById(R.id.tab_rb_b);
        tab_rb_c = (RadioButton) findViewById(R.id.tab_rb_c);
        Bundle mainBundle = this.getIntent().getExtras();
        //如果屏幕上放的文字太多导致里面放不下
        int maxLen = 0;
        if (tab_rb_a.getText().length() > 0)
            maxLen = tab_rb_a.getText().length();
        if (tab_rb_b.getText().length() > maxLen)
            maxLen = tab_rb_b.getText().length();
        if (tab_rb_c.getText().length() > maxLen)
            maxLen = tab_rb_c.getText().length();
        if (maxLen > 14) {
            tab_rb_a.setTextSize(8);
            tab_rb_b.setTextSize(8);
            tab_rb_c.setTextSize(8);
        } else if (maxLen > 12) {
            tab_rb_a.setTextSize(10);
            tab_rb_b.setTextSize(10);
            tab_rb_c.setTextSize(10);
        } else if (maxLen > 9) {
            tab_rb_a.setTextSize(13);
            tab_rb_b.setTextSize(13);
            tab_rb_c.setTextSize(13);
        } else {
            tab_rb_a.setTextSize(15);
            tab_rb_b.setTextSize(15);
            tab_rb_c.setTextSize(15);
        }

        // If the intent carries no extras, dateType stays empty and the final else branch is
        // taken. If extras exist without the key, getString returns null; every
        // "literal".equals(null) is false, so null also falls through to the default home
        // fragment.
        String dateType = "";
        if (mainBundle != null) {
            dateType = mainBundle.getString("dateType");
        }
        Log.d(TAG, "=====dateType:" + dateType);
        // The numeric codes select a sports detail screen for slot 0. Codes 11xx give steps, 22xx
        // distance, 33xx calories and 44xx sleep fragments, while endings 01, 02 and 03 give day,
        // week and month variants. "440101" opens the sleep day detail and "4404" the add-sleep
        // screen. All of them highlight the sports tab without changing which button is checked.
        if ("1101".equals(dateType)) {
            setSportColor();
            fragments.add(new TabSportsNewStepDayActivity());
        } else if ("1102".equals(dateType)) {
            setSportColor();
            fragments.add(new TabSportsNewStepWeekActivity());
        } else if ("1103".equals(dateType)) {
            setSportColor();
            fragments.add(new TabSportsNewStepMonthActivity());
        } else if ("2201".equals(dateType)) {
            setSportColor();
            fragments.add(new TabSportsNewDistanceDayActivity());
        } else if ("2202".equals(dateType)) {
            setSportColor();
            fragments.add(new TabSportsNewDistanceWeekActivity());
        } else if ("2203".equals(dateType)) {
            setSportColor();
            fragments.add(new TabSportsNewDistanceMonthActivity());
        } else if ("3301".equals(dateType)) {
            setSportColor();
            fragments.add(new TabSportsNewCaloriesDayActivity());
        } else if ("3302".equals(dateType)) {
            setSportColor();
            fragments.add(new TabSportsNewCaloriesWeekActivity());
        } else if ("3303".equals(dateType)) {
            setSportColor();
            fragments.add(new TabSportsNewCaloriesMonthActivity());
        } else if ("4401".equals(dateType)) {
            setSportColor();
            fragments.add(new TabSportsNewSleepDayActivity());
        } else if ("440101".equals(dateType)) {
            setSportColor();
            fragments.add(new TabSportsNewSleepDayDetailActivity());
        } else if ("4402".equals(dateType)) {
            setSportColor();
            fragments.add(new TabSportsNewSleepWeekActivity());
        } else if ("4403".equals(dateType)) {
            setSportColor();
            fragments.add(new TabSportsNewSleepMonthActivity());
        } else if ("4404".equals(dateType)) {
            setSportColor();
            fragments.add(new AddSleepActivity());
        } else if ("settings_item_key".equals(dateType)) {//设置--填充数据
            fragments.add(new TabSettingActivity());
            tab_rb_c.setChecked(true);
            setSettingColor();
        }else if ("settings_my_profile_item_key".equals(dateType)) {//设置--BaseSettingActivity
            fragments.add(new BaseSettingActivity());
            tab_rb_c.setChecked(true);
            setSettingColor();
        } else if ("settings_timeformat_item_key".equals(dateType)) {//设置--time format
            fragments.add(new TimeFormatActivity());
            tab_rb_c.setChecked(true);
            setSettingColor();
        } else if ("settings_advanced_settings_item_key".equals(dateType)) {//设置--advanced
            fragments.add(new AdvancedActivity());
            tab_rb_c.setChecked(true);
            setSettingColor();
        } else if ("settings_notifi_item_key".equals(dateType)) {//设置-- Notifications
            fragments.add(new NotificationActivity());
            tab_rb_c.setChecked(true);
            setSettingColor();
        }else if ("settings_help_item_key".equals(dateType)) {//设置-- help
            fragments.add(new HelpActivity());
            tab_rb_c.setChecked(true);
            setSettingColor();
        }else if ("settings_about_us_item_key".equals(dateType)) {//设置-- about us
            fragments.add(new HelpActivity());
            tab_rb_c.setChecked(true);
            setSettingColor();
        }else if ("remind_item_key".equals(dateType)) {//提醒
            fragments.add(new TabRemindsActivity());
            tab_rb_b.setChecked(true);
            setReminderColor();
        } else if ("settings_goals_item_key".equals(dateType)) {//goals目标
            fragments.add(new TabGoalsActivity());
            tab_rb_c.setChecked(true);
            setSettingColor();
        } else {//首页--填充数据
            fragments.add(new TabSportsNewActivity());
            setSportColor();
        }

        // Appended after the switch, so their positions (1 and 2) never change, whatever slot 0
        // holds.
        fragments.add(new TabRemindsActivity());
        fragments.add(new TabSettingActivity());
        rgs = (RadioGroup) findViewById(R.id.tabs_rg);
        FragmentTabAdapter tabAdapter = new FragmentTabAdapter(this, fragments, R.id.tab_content, rgs);
        // Index 0 does not show a cached fragment. It relaunches MainActivity with an empty
        // dateType, which lands in the default branch and rebuilds the home sports fragment, and
        // finishes this instance. Tapping the first tab from any detail screen therefore resets to
        // the home screen with a slide animation. Indexes 1 and 2 only recolour the labels.
        tabAdapter.setOnRgsExtraCheckedChangedListener(new FragmentTabAdapter.OnRgsExtraCheckedChangedListener() {
            @Override
            public void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index) {
                Logger.i(TAG, "Extra---- " + index + " checked!!! ");
                if (index == 0) {
                    Logger.i(TAG, ">>重新进入");
                    MainActivity.this.setSportColor();
                    Intent intent = new Intent(MainActivity.this, MainActivity.class);
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("dateType", "");
                    intent.putExtras(bundle1);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                } else if (index == 1) {
                    MainActivity.this.setReminderColor();
                } else if (index == 2) {
                    MainActivity.this.setSettingColor();
                } else if (index == 3) {
                    MainActivity.this.setSettingColor();
                }
            }
        });
        // On a fresh start, each field gets a new fragment built by Fragment.instantiate from its
        // class name, using the public no-argument constructor. After a restart, each field is
        // looked up in the saved bundle by the class name used as key. These instances are
        // separate objects from the ones placed in the fragments list.
        if (savedInstanceState == null) {
            Log.d(TAG, "<<==MainActivity--savedInstanceState is null");
            tabSportsNewActivity = (TabSportsNewActivity) TabSportsNewActivity.instantiate(this, TabSportsNewActivity.class.getName());
            tabGoalsActivity = (TabGoalsActivity) TabGoalsActivity.instantiate(this, TabGoalsActivity.class.getName());
            tabRemindsActivity = (TabRemindsActivity) TabRemindsActivity.instantiate(this, TabRemindsActivity.class.getName());
            tabSettingActivity = (TabSettingActivity) TabSettingActivity.instantiate(this, TabSettingActivity.class.getName());
            tabSportsNewStepDayActivity = (TabSportsNewStepDayActivity) TabSportsNewStepDayActivity.instantiate(this, TabSportsNewStepDayActivity.class.getName());
            tabSportsNewStepWeekActivity = (TabSportsNewStepWeekActivity) TabSportsNewStepWeekActivity.instantiate(this, TabSportsNewStepWeekActivity.class.getName());
            tabSportsNewStepMonthActivity = (TabSportsNewStepMonthActivity) TabSportsNewStepMonthActivity.instantiate(this, TabSportsNewStepMonthActivity.class.getName());
            tabSportsNewDistanceDayActivity = (TabSportsNewDistanceDayActivity) TabSportsNewDistanceDayActivity.instantiate(this, TabSportsNewDistanceDayActivity.class.getName());
            tabSportsNewDistanceWeekActivity = (TabSportsNewDistanceWeekActivity) TabSportsNewDistanceWeekActivity.instantiate(this, TabSportsNewDistanceWeekActivity.class.getName());
            tabSportsNewDistanceMonthActivity = (TabSportsNewDistanceMonthActivity) TabSportsNewDistanceMonthActivity.instantiate(this, TabSportsNewDistanceMonthActivity.class.getName());
            tabSportsNewCaloriesDayActivity = (TabSportsNewCaloriesDayActivity) TabSportsNewCaloriesDayActivity.instantiate(this, TabSportsNewCaloriesDayActivity.class.getName());
            tabSportsNewCaloriesWeekActivity = (TabSportsNewCaloriesWeekActivity) TabSportsNewCaloriesWeekActivity.instantiate(this, TabSportsNewCaloriesWeekActivity.class.getName());
            tabSportsNewCaloriesMonthActivity = (TabSportsNewCaloriesMonthActivity) TabSportsNewCaloriesMonthActivity.instantiate(this, TabSportsNewCaloriesMonthActivity.class.getName());
            tabSportsNewSleepDayActivity = (TabSportsNewSleepDayActivity) TabSportsNewSleepDayActivity.instantiate(this, TabSportsNewSleepDayActivity.class.getName());
            tabSportsNewSleepDayDetailActivity = (TabSportsNewSleepDayDetailActivity) TabSportsNewSleepDayDetailActivity.instantiate(this, TabSportsNewSleepDayDetailActivity.class.getName());
            tabSportsNewSleepWeekActivity = (TabSportsNewSleepWeekActivity) TabSportsNewSleepWeekActivity.instantiate(this, TabSportsNewSleepWeekActivity.class.getName());
            tabSportsNewSleepMonthActivity = (TabSportsNewSleepMonthActivity) TabSportsNewSleepMonthActivity.instantiate(this, TabSportsNewSleepMonthActivity.class.getName());
        } else {
            Log.d(TAG, "<<==MainActivity--savedInstanceState is not null");
            tabSportsNewActivity = (TabSportsNewActivity) getSupportFragmentManager().getFragment(savedInstanceState, TabSportsNewActivity.class.getName());
            tabGoalsActivity = (TabGoalsActivity) getSupportFragmentManager().getFragment(savedInstanceState, TabGoalsActivity.class.getName());
            tabRemindsActivity = (TabRemindsActivity) getSupportFragmentManager().getFragment(savedInstanceState, TabRemindsActivity.class.getName());
            tabSettingActivity = (TabSettingActivity) getSupportFragmentManager().getFragment(savedInstanceState, TabSettingActivity.class.getName());
            tabSportsNewStepDayActivity = (TabSportsNewStepDayActivity) getSupportFragmentManager().getFragment(savedInstanceState, TabSportsNewStepDayActivity.class.getName());
            tabSportsNewStepWeekActivity = (TabSportsNewStepWeekActivity) getSupportFragmentManager().getFragment(savedInstanceState, TabSportsNewStepWeekActivity.class.getName());
            tabSportsNewStepMonthActivity = (TabSportsNewStepMonthActivity) getSupportFragmentManager().getFragment(savedInstanceState, TabSportsNewStepMonthActivity.class.getName());
            tabSportsNewDistanceDayActivity = (TabSportsNewDistanceDayActivity) getSupportFragmentManager().getFragment(savedInstanceState, TabSportsNewDistanceDayActivity.class.getName());
            tabSportsNewDistanceWeekActivity = (TabSportsNewDistanceWeekActivity) getSupportFragmentManager().getFragment(savedInstanceState, TabSportsNewDistanceWeekActivity.class.getName());
            tabSportsNewDistanceMonthActivity = (TabSportsNewDistanceMonthActivity) getSupportFragmentManager().getFragment(savedInstanceState, TabSportsNewDistanceMonthActivity.class.getName());
            tabSportsNewCaloriesDayActivity = (TabSportsNewCaloriesDayActivity) getSupportFragmentManager().getFragment(savedInstanceState, TabSportsNewCaloriesDayActivity.class.getName());
            tabSportsNewCaloriesWeekActivity = (TabSportsNewCaloriesWeekActivity) getSupportFragmentManager().getFragment(savedInstanceState, TabSportsNewCaloriesWeekActivity.class.getName());
            tabSportsNewCaloriesMonthActivity = (TabSportsNewCaloriesMonthActivity) getSupportFragmentManager().getFragment(savedInstanceState, TabSportsNewCaloriesMonthActivity.class.getName());
            tabSportsNewSleepDayActivity = (TabSportsNewSleepDayActivity) getSupportFragmentManager().getFragment(savedInstanceState, TabSportsNewSleepDayActivity.class.getName());
            tabSportsNewSleepDayDetailActivity = (TabSportsNewSleepDayDetailActivity) getSupportFragmentManager().getFragment(savedInstanceState, TabSportsNewSleepDayDetailActivity.class.getName());
            tabSportsNewSleepWeekActivity = (TabSportsNewSleepWeekActivity) getSupportFragmentManager().getFragment(savedInstanceState, TabSportsNewSleepWeekActivity.class.getName());
            tabSportsNewSleepMonthActivity = (TabSportsNewSleepMonthActivity) getSupportFragmentManager().getFragment(savedInstanceState, TabSportsNewSleepMonthActivity.class.getName());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only logs; super saves the fragment manager's and views' state.
        Log.d(TAG, "<<==onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    private static final String TAG = "MainActivity";
    /**
     * Counts back presses within the current one-second window. onResume resets it, and so does
     * the timer scheduled on the first press.
     */
    private int keyBackClickCount = 0;
    private TabSportsNewActivity tabSportsNewActivity;
    private TabGoalsActivity tabGoalsActivity;
    private TabRemindsActivity tabRemindsActivity;
    private TabSettingActivity tabSettingActivity;
    private TabSportsNewDistanceDayActivity tabSportsNewDistanceDayActivity;
    private TabSportsNewDistanceMonthActivity tabSportsNewDistanceMonthActivity;
    private TabSportsNewDistanceWeekActivity tabSportsNewDistanceWeekActivity;
    private TabSportsNewStepDayActivity tabSportsNewStepDayActivity;
    private TabSportsNewStepMonthActivity tabSportsNewStepMonthActivity;
    private TabSportsNewStepWeekActivity tabSportsNewStepWeekActivity;
    private TabSportsNewCaloriesDayActivity tabSportsNewCaloriesDayActivity;
    private TabSportsNewCaloriesMonthActivity tabSportsNewCaloriesMonthActivity;
    private TabSportsNewCaloriesWeekActivity tabSportsNewCaloriesWeekActivity;
    private TabSportsNewSleepDayActivity tabSportsNewSleepDayActivity;
    private TabSportsNewSleepDayDetailActivity tabSportsNewSleepDayDetailActivity;
    private TabSportsNewSleepMonthActivity tabSportsNewSleepMonthActivity;
    private TabSportsNewSleepWeekActivity tabSportsNewSleepWeekActivity;

    @Override
    protected void onResume() {
        super.onResume();
        // Resetting here keeps a first press made before the activity was covered from turning the
        // next back press into an exit.
        this.keyBackClickCount = 0;

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Post-increment, so n is the count before this press. Press one sees n = 0: a
                // toast is shown and a timer clears the count after 1000 ms. A second press inside
                // that second sees n = 1 and exits. If the timer fires first, the next press sees
                // 0 again. The timer thread writes the field outside the UI thread.
                final int n = keyBackClickCount++;
                switch (n) {
                    case 0:
                        Toast.makeText(this, getResources().getString(R.string.press_again_exit), Toast.LENGTH_SHORT).show();
                        final Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                keyBackClickCount = 0;
                                timer.cancel();
                            }
                        }, 1000);
                        break;
                    case 1:
                        // Stops the push service, finishes every activity tracked by AppManager,
                        // then System.exit(0) ends the whole process, so no lifecycle code runs
                        // after this.
                        Intent serviceIntent = new Intent(this, MyPushMsgService.class);
                        stopService(serviceIntent);

                        AppManager.getAppManager().finishAllActivity();
                        Log.d(TAG, " exec finish....");
                        finish();
                        System.exit(0);
                        break;
                }
                // Returning true consumes every back press, including presses with n of 2 or more,
                // so the default back handling never finishes the activity.
                return true;
        }
        // Keys other than back get the default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Receivers of raw touch events for the whole window. Fragments or views add themselves
     * through registerMyTouchListener and must remove themselves when done, because the list holds
     * strong references.
     */
    private ArrayList<MyTouchListener> myTouchListeners = new ArrayList<>();

    public interface MyTouchListener {
        void onTouchEvent(MotionEvent event);
    }

    public void registerMyTouchListener(MyTouchListener listener) {
        // The same listener added twice is notified twice per event. unRegisterMyTouchListener
        // removes only the first occurrence.
        myTouchListeners.add(listener);
    }

    public void unRegisterMyTouchListener(MyTouchListener listener) {
        myTouchListeners.remove(listener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event reaches every listener before normal view dispatch, and listeners cannot
        // consume it because nothing is returned. Registering or unregistering from inside
        // onTouchEvent changes the ArrayList during this for-each loop and throws
        // ConcurrentModificationException.
        for (MyTouchListener listener : myTouchListeners) {
            listener.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Public with a single View parameter, the signature a layout's android:onClick attribute
     * needs. It relaunches this activity at the main settings screen (TabSettingActivity, third
     * tab checked) and finishes the current instance.
     */
    public void btn_return_clicked(View v) {
        Intent intent = new Intent(this, MainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("dateType", "settings_item_key");
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    /**
     * Same relaunch as btn_return_clicked, plus a log line.
     */
    public void btn_return1_clicked(View v) {
        Log.d(TAG, ">>>>>>>>>>>return1");
        Intent intent = new Intent(this, MainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("dateType", "settings_item_key");
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    /**
     * Highlights the first tab in green and greys the other two. Each helper colours all three
     * buttons, so calling any one fully replaces the previous highlight.
     */
    private void setSportColor() {
        tab_rb_a.setTextColor(Color.parseColor("#48b947"));
        tab_rb_b.setTextColor(Color.parseColor("#A6A8AB"));
        tab_rb_c.setTextColor(Color.parseColor("#A6A8AB"));
    }

    /**
     * Greys all three labels, leaving no tab highlighted.
     */
    private void setGoalColor() {
        tab_rb_a.setTextColor(Color.parseColor("#A6A8AB"));
        tab_rb_b.setTextColor(Color.parseColor("#A6A8AB"));
        tab_rb_c.setTextColor(Color.parseColor("#A6A8AB"));
    }

    /**
     * Highlights the second tab, the one checked for the reminders entry point.
     */
    private void setReminderColor() {
        tab_rb_b.setTextColor(Color.parseColor("#48b947"));
        tab_rb_a.setTextColor(Color.parseColor("#A6A8AB"));
        tab_rb_c.setTextColor(Color.parseColor("#A6A8AB"));
    }

    /**
     * Highlights the third tab. Every settings entry point and adapter indexes 2 and 3 use it.
     */
    private void setSettingColor() {
        tab_rb_c.setTextColor(Color.parseColor("#48b947"));
        tab_rb_a.setTextColor(Color.parseColor("#A6A8AB"));
        tab_rb_b.setTextColor(Color.parseColor("#A6A8AB"));
    }
}
