package cn.selnorex.pedometer.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import apps.utils.CommonUtil;
import apps.utils.ConfigHelper;
import apps.utils.DialogUtil;
import apps.utils.Logger;
import apps.utils.PublicData;
import apps.utils.TimesrUtils;
import apps.utils.UIHelper;

import cn.selnorex.pedometer.UI.AllMonthSleepRecordView;
import cn.selnorex.pedometer.UI.AllRecordView;
import cn.selnorex.pedometer.UI.AllSleepRecordView;
import cn.selnorex.pedometer.UI.MyPullToRefreshView;
import cn.selnorex.pedometer.UI.SleepRecordView;
import cn.selnorex.pedometer.UI.StepRecordView;
import cn.selnorex.pedometer.application.GlobalApp;
import cn.selnorex.pedometer.model.AllRecordData;
import cn.selnorex.pedometer.model.AllSleepRecordData;
import cn.selnorex.pedometer.model.CircleRing;
import cn.selnorex.pedometer.model.SleepData;
import cn.selnorex.pedometer.model.SleepTime;
import cn.selnorex.pedometer.model.SportDataCache;
import cn.selnorex.pedometer.model.SportDataSendInfo;
import cn.selnorex.pedometer.model.SportsData;
import cn.selnorex.pedometer.model.SportsEveryDate;
import apps.utils.HttpUtil;
import cn.selnorex.pedometer.service.CloudDataService;
import cn.selnorex.pedometer.service.DBService;
import cn.selnorex.pedometer.service.DBService2;
import cn.selnorex.pedometer.service.DataService;
import cn.selnorex.pedometer.service.DownloadSportDataService;
import cn.selnorex.pedometer.service.HttpResDataService;
import cn.august.fit.activity.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabSportsNewActivity extends Fragment
{
    private static boolean isGetTodayData = false;
    private Uri SMS_INBOX = Uri.parse("content://sms/");
    private SmsObserver smsObserver;
    private HttpUtil httputil = null;
    private static final String TAG = "TabSportsActivity";
    private static final int REQUEST_ENABLE_BT = 111;
    private static final int REQUEST_DATA_LOADED = 222;
    private static final int RESULT_DATA_LOADED = 333;
    private static final int PROGRESSBAR_HIDE = 5551;
    public static boolean firstEnter = true;
    public static int llstep_width;
    private static final int HIDDEN_DIALOG = 999;
    private static final int HIDDEN_DELAYEDMSG_DIALOG = 888;
    private int daySteps;
    private int dayEner;
    private int dayTime;
    private double dayDistance;
    private int localDaySteps;
    private int localDayCalories;
    private double localDayDist;
    private int targetSteps;
    private int targetDistance;
    private int targetCalories;
    private int targetSleep;
    private Date firstDayOfWeek;
    private Date firstDayOfMonth;
    private String regImgUrl = "";
    public static boolean getCurMothDataOK;
    private BluetoothAdapter mBluetoothAdapter;
    private String mDeviceAddress;
    private Calendar calendar;
    private GlobalApp app;
    private Context mcontext = null;
    private DBService dbService;
    private List pkList = new ArrayList<>();
    private DBService2 dbService2;
    private SportsEveryDate mSportsEveryDate;
    private SimpleDateFormat df, df1, df2, df3;
    private MyPullToRefreshView mPullRefreshScrollView;
    private ScrollView mScrollView;
    private int[] current24HSteps = new int[24];
    private List<SportsData> mDaySportsDataList;
    private ImageButton btn_left, btn_right_bluetooth;
    private ImageButton imagebutton_sub, imagebutton_add;
    private File imgfile;
    private ProgressBar progressbar;
    private LinearLayout ll_steps, ll_steps_sub,
            ll_distances, ll_distances_sub,
            ll_calories, ll_calories_sub,
            ll_sleeps, ll_sleeps_sub,
            ll_steps_left, ll_distances_left, ll_calories_left, ll_sleep_left;
    private TextView tv_line_left_width;
    private FrameLayout fl_steps;
    private TextView textview_day, textview_week, textview_month, textview_top;
    private View rootView;
    private UIHelper mUiHelper;
    private Map<String, List<SleepTime>> mMapOneDaySleepTime;
    public boolean loadFinish, loadSleepFinish, loadMonthSleepFinish;
    private LinearLayout stepLayout, sleepLayout, allLayout, allSleepLayout, sleepLayoutMonths;
    private TextView textview_tagert_steps, textview_slept_hours, textview_slept_mins;
    private RatingBar ratingBar;
    //sleep
    private LinearLayout layout_sleep_detail, layoutSleep7day, layout_sleep01, layout_sleep02, layout_sleep03;
    private int sleep_flag = -1;
    private TextView textview_sleep_goal, textview_light_sleep, textview_deep_sleep, textview_awake_times, textview_awake_time;
    private TextView textview_sleep_time, textview_total_bed_time, tv_sleep_goal;
    private int slept_goal;
    private int slept_hours;
    private double slept_hours2;
    private int slept_mins;
    private int light_sleep_hours = 0, light_sleep_mins = 0, deep_sleep_hours = 0, deep_sleep_mins = 0;
    private int awake_times = 0, awake_hours = 0, awake_mins = 0, total_bed_hours = 0, total_bed_mins = 0;
    private String flag = "";
    private int mWeek = 0;
    private int days = 7;
    private int page = 1;
    private RelativeLayout relativelayout_24h_steps, relativelayout_steps, relativelayout_sleeps,
            common_day_layout, common_weekAndMonth_layout;
    private LinearLayout common_show_layout, common_layout;
    //new bar
    private TextView tv_bar_real_steps, tv_bar_real_distances, tv_bar_real_calories, tv_bar_real_sleeps,
            tv_bar_goalval_steps, tv_bar_goalval_distances, tv_bar_goalval_calories, tv_bar_goalval_sleeps, tv_left_hint02,
            tv_right_hint02;
    private TextView common_day_tv_left01, common_day_tv_left02, common_day_tv_right01, common_day_tv_right02;
    private TextView common_weekAndMonth_tv_center01, common_weekAndMonth_tv_center02, common_weekAndMonth_tv_center03;
    private RelativeLayout layout_set_up_deveice;
    private RelativeLayout rl_steps, rl_distances, rl_calories, rl_sleeps, rl_top_hint,
            rl_steps_right, rl_distances_right, rl_calories_right, rl_sleep_right;
    private ImageView iv_right_battery01, iv_right_battery02, iv_right_battery03, iv_right_battery04;
    private String commonShowType = "";
    public static float scale = 1f;
    private int screenWidth, screenHeight;
    private float x1, x2, y1, y2;

    private Map<String, Map<String, String>> sport7Days;
    public Map<String, Map<String, String>> sleep7Days;
    public static boolean getImgOnce = true;
    public static int WeightUnit;// 重量单位 0为公斤 1为磅
    public static int LengthUnit;// 高度单位 0为厘米CM 1为英尺FT

    private ProgressDialog mProgressDialog = null;
    private CloudDataService cloudDataService = null;

    public boolean isToKen = false;
    public boolean isSportSave = false;
    public boolean isSleepSave = false;
    public boolean isAddData = false;
    // True while the local sleep rows end with a start mark (16) that has no end mark (17) yet.
    private boolean isSleepOpen = false;
    public boolean ifshow = false;

    private String reqUrl = "";
    private String reqParams = "";
    private String showTime = "";

    private int currentDaySetpsDay = 0;
    private int currentDaySleepsDay = 0;
    private List<AllRecordData> mAllRecordDataList = new LinkedList<AllRecordData>();
    private List<AllSleepRecordData> mAllSleepRecordDataList = new LinkedList<AllSleepRecordData>();
    private List<AllSleepRecordData> mAllMonthSleepRecordDataList = new LinkedList<AllSleepRecordData>();

    public Handler smsHandler = new Handler()
    {
    };

    /**
     * 广播接收器
     */
    private final BroadcastReceiver mRecData = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            final String action = intent.getAction();
            Logger.i(TAG, "BroadcastReceiver.action=" + action);
            if ("cn.selnorex_l28t_augustfit.pedometer.service.DOWNLOAD_SPORTDATA_OK".equals(action)
                    || "cn.selnorex_l28t_augustfit.pedometer.service.UPLOAD_DATA_OK".equals(action))
            {
                closeProgress();
                getSportData();
            } else
            {
                if ("cn.selnorex_l28t_augustfit.pedometer.service.DOWNLOAD_SPORTDATA_FAIL".equals(action))
                {
                    closeProgress();
                    Toast.makeText(PublicData.appContext2,
                            R.string.download_sportdata_fail, Toast.LENGTH_LONG)
                            .show();
                }
            }
        }
    };

    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case HIDDEN_DELAYEDMSG_DIALOG:
                    btn_right_bluetooth.setVisibility(View.VISIBLE);
                    closeProgress();
                    Log.d(TAG, "<<<<sendDelayedMsg2---HIDDEN_DELAYEDMSG_DIALOG");
                    break;
                case HIDDEN_DIALOG:
                    btn_right_bluetooth.setVisibility(View.VISIBLE);
                    closeProgress();
                    break;
                case PROGRESSBAR_HIDE:
                    btn_right_bluetooth.setVisibility(View.VISIBLE);
                    progressbar.setVisibility(View.GONE);
                    break;
                case 10086:
                    btn_right_bluetooth.setVisibility(View.VISIBLE);
                    break;
                case 1001:
                    Log.d(TAG, (String) msg.obj);
                    if (isSportSave)
                    {
                        Log.d(TAG, "==>>1001上传云端运动数据成功");
                        Log.d(TAG, "==>>1001进入删除已上传的本地运动数据");
                        for (int i = 0; i < pkList.size(); i++)
                        {
                            int pk = (Integer) pkList.get(i);
                            dbService.deleteSportsData(pk);
                        }
                        SportDataSendInfo.totalSendedCount = SportDataSendInfo.totalSendedCount
                                + SportDataSendInfo.curCount;
                        SportDataSendInfo.totalTodaySendedCount = SportDataSendInfo.totalTodaySendedCount
                                + SportDataSendInfo.curTodayCount;
                        if (cloudDataService == null)
                            cloudDataService = new CloudDataService(PublicData.appContext2, mHandler);
                        List<SportsData> sportList = dbService.getSportsDataList();
                        if (sportList != null && sportList.size() > 0)
                        {
                            SportDataSendInfo.curCount = sportList.size();
                            SportDataSendInfo.curTodayCount = 0;
                            pkList.clear();
                            for (SportsData sportData : sportList)
                            {
                                int pk = sportData.sid;
                                pkList.add(pk);
                                if (isTodayData(sportData.sport_time_stamp))
                                {
                                    SportDataSendInfo.curTodayCount++;
                                }
                            }
                            isSportSave = true;
                            cloudDataService.setData();
                            cloudDataService.saveCloudSportData(sportList);
                        } else
                        {
                            isSportSave = false;
                            if (cloudDataService == null)
                                cloudDataService = new CloudDataService(PublicData.appContext2, mHandler);
                            List<SleepData> sleepList = new DBService(PublicData.appContext2).getSleepDataList();
                            Log.d(TAG, "==1上传运动数据成功，进入上传睡眠数据");
                            Logger.writeLog("debug", "==>>上传运动数据成功，开始进入上传睡眠数据  " + sleepList.size());
                            Log.d(TAG, "==1待上传的睡眠数据条数： " + sleepList.size());
                            if (sleepList != null && !sleepList.isEmpty() && sleepList.size() > 0)
                            {
                                isSleepSave = true;
                                saveCloudSleepData(sleepList);
                            } else
                            {
                                btn_right_bluetooth.setVisibility(View.VISIBLE);
                                isAddData = true;
                                new ThreadGetDBData().start();
                            }
                        }
                    }
                    closeProgress();
                    break;
                case 1002:
                    Log.d(TAG, (String) msg.obj);
                    Log.d(TAG, "==>>1002获取云端运动数据成功");
                    closeProgress();
                    break;
                case 2001:
                    Log.d(TAG, (String) msg.obj);
                    Log.d(TAG, "==>>2001上传云端睡眠数据成功");
                    Log.d(TAG, "==>>2001进入删除已上传的本地睡眠数据");
                    if (!isSleepOpen)
                        dbService.deleteSleepData();
                    btn_right_bluetooth.setVisibility(View.VISIBLE);
                    isAddData = true;
                    new ThreadGetDBData().start();
                    closeProgress();
                    break;
                case 2002:
                    Log.d(TAG, (String) msg.obj);
                    Log.d(TAG, "==>>2002获取云端睡眠数据成功");
                    synChangeBarHeight();
                    closeProgress();
                    break;
                case -4:
                case -3:
                case -2:
                    Log.d(TAG, (String) msg.obj);
                    btn_right_bluetooth.setVisibility(View.VISIBLE);
                    Log.d("showprogress", "dismiss all ");
                    closeProgress();
                    break;
                case -1:
                    Log.d(TAG, (String) msg.obj);
                    Toast.makeText(PublicData.appContext2,
                            PublicData.appContext2.getString(R.string.server_not_respond),
                            Toast.LENGTH_LONG).show();
                    btn_right_bluetooth.setVisibility(View.VISIBLE);
                    Log.d("showprogress", "dismiss all ");
                    closeProgress();
                    break;
                case 0:
                    Log.d(TAG, (String) msg.obj);
                    if (isToKen)
                    {
                        parseTokenVal();
                        isToKen = false;
                    }
                    closeProgress();
                    break;
                case 1:
                case 2:
                    Log.d(TAG, (String) msg.obj);
                    btn_right_bluetooth.setVisibility(View.VISIBLE);
                    closeProgress();
                    break;
                case 3:
                case 4:
                    Log.d(TAG, (String) msg.obj);
                    btn_right_bluetooth.setVisibility(View.VISIBLE);
                    Log.d("showprogress", "dismiss all ");
                    closeProgress();
                    break;
                default:
                    btn_right_bluetooth.setVisibility(View.VISIBLE);
                    closeProgress();
                    break;
            }
        }
    };

    private View.OnClickListener clicklistener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (v.getId() == R.id.textview_top)
            {
                Calendar.getInstance().setTime(calendar.getTime());
            }
        }
    };

    private MainActivity.MyTouchListener mTouchListener = new MainActivity.MyTouchListener()
    {
        @Override
        public void onTouchEvent(MotionEvent event)
        {
            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                x1 = event.getX();
                y1 = event.getY();
            }
            if (event.getAction() == MotionEvent.ACTION_UP)
            {
                x2 = event.getX();
                y2 = event.getY();
                Log.d(TAG, ">>>>y1:" + y1 + "|y2:" + y2);
                if (y1 - y2 > 200)
                {
                    Log.d(TAG, ">>>>>commonShowType:" + commonShowType);
                } else if (y2 - y1 > 200)
                {
                    Log.d(TAG, ">>>>>commonShowType:" + commonShowType);
                }
            }
        }
    };

    private void closeProgress()
    {

        Log.d("showprogress", "dismiss all ");
        try
        {

            if (mProgressDialog != null)
            {
                mProgressDialog.dismiss();
            }
        } catch (Exception e)
        {
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        httputil = new HttpUtil(getActivity().getApplicationContext());
        Log.d("test-data", "On activity createed.............");
        final IntentFilter intentFilter = DownloadSportDataService.makeGattUpdateIntentFilter();
        intentFilter.addAction("cn.selnorex_l28t_augustfit.pedometer.service.UPLOAD_DATA_OK");
        getActivity().registerReceiver(mRecData, intentFilter);
        Logger.w(TAG, "onResume()-->");

        isAddData = false;
        cloudDataService = new CloudDataService(PublicData.appContext2, mHandler);
        // 获取本地存储的token值
        String oldToKen = (String) ConfigHelper.getSharePref(
                PublicData.appContext2, "setting", "access_token_key", 1);
        Log.d(TAG, "==>>oldToKen exists:" + !"".equals(oldToKen));
        if ("".equals(oldToKen))
        {
            cloudDataService.setData();
            cloudDataService.getClondAccessToken();
            isToKen = true;
        }

        ll_steps.setVisibility(View.VISIBLE);
        ll_sleeps.setVisibility(View.VISIBLE);
        ll_distances.setVisibility(View.VISIBLE);
        ll_calories.setVisibility(View.VISIBLE);
        mPullRefreshScrollView.setVisibility(View.VISIBLE);
        btn_left.setVisibility(View.GONE);
        relativelayout_24h_steps.setVisibility(View.GONE);
        relativelayout_steps.setVisibility(View.GONE);
        relativelayout_sleeps.setVisibility(View.GONE);
        layout_sleep_detail.setVisibility(View.GONE);
        layoutSleep7day.setVisibility(View.GONE);

        targetSteps = 7000;
        int tmpTarget = (Integer) ConfigHelper.getSharePref(
                PublicData.appContext2, "setting",
                "total_target_steps_key", 2);
        // 加入个人配置的计划步数
        if (tmpTarget > 0)
            targetSteps = tmpTarget;

        // 加入个人配置的单位
        Boolean lenUnit = (Boolean) ConfigHelper.getSharePref(
                PublicData.appContext2, "setting",
                "is_cent_kilometers_key", 4);
        if (lenUnit)
        {
            LengthUnit = 0;
        } else
        {
            LengthUnit = 1;
        }
        Boolean weightUnit = (Boolean) ConfigHelper.getSharePref(
                PublicData.appContext2, "setting", "is_kilograms_key",
                4);
        if (weightUnit)
        {
            WeightUnit = 0;
        } else
        {
            WeightUnit = 1;
        }

        targetDistance = 5;// 默认值
        int tmpTargetDistance = (Integer) ConfigHelper.getSharePref(
                PublicData.appContext2, "setting",
                "total_target_distance_key", 2);
        if (tmpTargetDistance > 0)
            targetDistance = tmpTargetDistance;

        targetCalories = 350;// 默认值
        int tmpTargetCal = (Integer) ConfigHelper.getSharePref(
                PublicData.appContext2, "setting",
                "total_target_calories_key", 2);
        if (tmpTargetCal > 0)
            targetCalories = tmpTargetCal;

        targetSleep = 8;// 默认值
        int tmpTargetSleep = (Integer) ConfigHelper.getSharePref(
                PublicData.appContext2, "setting",
                "total_target_sleep_key", 2);
        if (tmpTargetSleep > 0)
            targetSleep = tmpTargetSleep;
        tv_bar_goalval_steps.setText("" + targetSteps);
        tv_bar_goalval_calories.setText(targetCalories + " "
                + getString(R.string.kcal));
        tv_bar_goalval_sleeps.setText(targetSleep + " " + getString(R.string.time_hour));

        String unit = (String) ConfigHelper.getSharePref(
                PublicData.appContext2, "setting", "heightunit", 1);
        Log.d(TAG, "unit is " + unit);

        textview_week.setVisibility(View.GONE);
        textview_month.setVisibility(View.GONE);

        Log.d(TAG, "<<==Global App:" + app);
        if (app != null)
        {
            Log.d(TAG, "<<==Global App is not null");
            calendar = app.getCalendar();
            if (calendar == null)
            {
                calendar = Calendar.getInstance();
            }
        } else
        {
            Log.d(TAG, "<<==Global App is null");
            calendar = Calendar.getInstance();
        }
        tv_sleep_goal.setText("" + targetSleep);
        flag = "";
        mWeek = 0;
        String language = getResources().getConfiguration().locale.getLanguage();
        Log.d(TAG, "--------language:" + language);
        updateShowLastSyncInfo();
        synChangeBarHeight();
        if ("en".equals(language))
        {
            String strDay = df3.format(calendar.getTime());
            String strMonth = new SimpleDateFormat("MMMM", Locale.ENGLISH).format(calendar.getTime());
            String strdd = new SimpleDateFormat("dd").format(calendar.getTime());
            String strYear = new SimpleDateFormat("yyyy").format(calendar.getTime());
            int dayVal = Integer.parseInt(strdd);
            switch (dayVal)
            {
                case 1:
                case 21:
                case 31:
                    textview_day.setText(strDay + ", "
                            + strMonth + " " + strdd
                            + "st " + strYear);
                    break;
                case 2:
                case 22:
                    textview_day.setText(strDay + ", "
                            + strMonth + " " + strdd
                            + "nd " + strYear);
                    break;
                case 3:
                case 23:
                    textview_day.setText(strDay + ", "
                            + strMonth + " " + strdd
                            + "rd " + strYear);
                    break;
                default:
                    textview_day.setText(strDay + ", "
                            + strMonth + " " + strdd
                            + "th " + strYear);
                    break;
            }
        } else if ("zh".equals(language))//中文版 yyyy年MM月dd日
        {
            String strMonth = new SimpleDateFormat("MM").format(calendar.getTime());
            String strdd = new SimpleDateFormat("dd").format(calendar.getTime());
            String strYear = new SimpleDateFormat("yyyy").format(calendar.getTime());

            textview_day.setText(strYear + "年" + strMonth + "月" + strdd + "日");
        } else if ("ko".equals(language))
        {
            String strMonth = new SimpleDateFormat("M").format(calendar.getTime());
            String strdd = new SimpleDateFormat("dd").format(calendar.getTime());
            String strYear = new SimpleDateFormat("yyyy").format(calendar.getTime());
            textview_day.setText(strYear + " " + strMonth + "월 " + strdd);
        } else
        {
            String strDay = df3.format(calendar.getTime());
            String strMonth = new SimpleDateFormat("MMMM").format(calendar.getTime());
            String strdd = new SimpleDateFormat("dd").format(calendar.getTime());
            String strYear = new SimpleDateFormat("yyyy").format(calendar.getTime());

            textview_day.setText(strDay + " "
                    + strdd + " " + strMonth + " " + strYear);
        }


        showDayCalendar(0);
        this.updateDisplayInfo();

        List<SportsData> dayDataList = dbService.getSportsDataList();
        Log.d(TAG, "<<==>>运动数据条数：" + dayDataList.size());

        getSportData();
        try
        {
            ((Integer) ConfigHelper.getSharePref(getActivity(),
                    "setting", "ISSHOW_SERVER_FW_UPDATE", 2)).intValue();
        } catch (Exception e)
        {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        Log.d(TAG, "TabSportsActivity Create... ");
        if (getActivity() != null)
        {
            app = (GlobalApp) getActivity().getApplication();
        }
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.sports_view_new, container,
                    false);
            mUiHelper = new UIHelper(getActivity());
            initView();
        }
        return rootView;
    }

    private void initView()
    {
        DisplayMetrics dm = new DisplayMetrics();
        dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        scale = dm.density;
        Log.d(TAG, ">>>>screenWidth:" + screenWidth
                + "|heightPixels:" + dm.heightPixels + "|scale:" + scale);
        Log.d(TAG, ">>sc dip2px:" + (int) (200 * scale + 0.5f));
        TextView tvtitle = (TextView) rootView.findViewById(R.id.title);
        tvtitle.setText(R.string.sports_title);
        rootView.findViewById(R.id.layout_bar).getLayoutParams().height = mUiHelper
                .computeHeightScale(60);
        regImgUrl = (String) ConfigHelper.getSharePref(getActivity(), "setting",
                "img_face_key", 1);

        tv_bar_real_steps = (TextView) rootView.findViewById(R.id.tv_bar_real_steps);
        tv_bar_real_distances = (TextView) rootView.findViewById(R.id.tv_bar_real_distances);
        tv_bar_real_calories = (TextView) rootView.findViewById(R.id.tv_bar_real_calories);
        tv_bar_real_sleeps = (TextView) rootView.findViewById(R.id.tv_bar_real_sleeps);
        tv_bar_goalval_steps = (TextView) rootView.findViewById(R.id.tv_bar_goalval_steps);
        tv_bar_goalval_distances = (TextView) rootView.findViewById(R.id.tv_bar_goalval_distances);
        tv_bar_goalval_calories = (TextView) rootView.findViewById(R.id.tv_bar_goalval_calories);
        tv_bar_goalval_sleeps = (TextView) rootView.findViewById(R.id.tv_bar_goalval_sleeps);

        ll_steps = (LinearLayout) rootView.findViewById(R.id.ll_steps);
        tv_line_left_width = (TextView) rootView.findViewById(R.id.tv_steps_targetlen);
        ll_distances = (LinearLayout) rootView.findViewById(R.id.ll_distances);
        ll_calories = (LinearLayout) rootView.findViewById(R.id.ll_calories);
        ll_sleeps = (LinearLayout) rootView.findViewById(R.id.ll_sleeps);

        ll_steps_left = (LinearLayout) rootView.findViewById(R.id.ll_steps_left);
        ll_distances_left = (LinearLayout) rootView.findViewById(R.id.ll_distances_left);
        ll_calories_left = (LinearLayout) rootView.findViewById(R.id.ll_calories_left);
        ll_sleep_left = (LinearLayout) rootView.findViewById(R.id.ll_sleep_left);

        relativelayout_24h_steps = (RelativeLayout) rootView.findViewById(R.id.relativelayout_24h_steps);
        relativelayout_steps = (RelativeLayout) rootView.findViewById(R.id.relativelayout_steps);
        relativelayout_sleeps = (RelativeLayout) rootView.findViewById(R.id.relativelayout_sleeps);

        rl_steps = (RelativeLayout) rootView.findViewById(R.id.rl_steps);
        rl_distances = (RelativeLayout) rootView.findViewById(R.id.rl_distances);
        rl_calories = (RelativeLayout) rootView.findViewById(R.id.rl_calories);
        rl_sleeps = (RelativeLayout) rootView.findViewById(R.id.rl_sleeps);
        rl_steps_right = (RelativeLayout) rootView.findViewById(R.id.rl_steps_right);
        rl_distances_right = (RelativeLayout) rootView.findViewById(R.id.rl_distances_right);
        rl_calories_right = (RelativeLayout) rootView.findViewById(R.id.rl_calories_right);
        rl_sleep_right = (RelativeLayout) rootView.findViewById(R.id.rl_sleep_right);

        ll_steps.setOnClickListener(clickLister);
        ll_sleeps.setOnClickListener(clickLister);
        ll_distances.setOnClickListener(clickLister);
        ll_calories.setOnClickListener(clickLister);
        layout_set_up_deveice = (RelativeLayout) rootView.findViewById(R.id.layout_set_up_deveice);
        layout_set_up_deveice.getLayoutParams().height = mUiHelper
                .computeHeightScale(55);


        ll_steps_sub = (LinearLayout) rootView.findViewById(R.id.ll_steps_sub);
        ll_distances_sub = (LinearLayout) rootView.findViewById(R.id.ll_distances_sub);
        ll_calories_sub = (LinearLayout) rootView.findViewById(R.id.ll_calories_sub);
        ll_sleeps_sub = (LinearLayout) rootView.findViewById(R.id.ll_sleeps_sub);

        fl_steps = (FrameLayout) rootView.findViewById(R.id.fl_steps);
        progressbar = (ProgressBar) rootView.findViewById(R.id.progressbar);
        mPullRefreshScrollView = (MyPullToRefreshView) rootView
                .findViewById(R.id.pull_refresh_scrollview);
        mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>()
        {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView)
            {
                // 检查蓝牙硬件
                if (mBluetoothAdapter == null)
                {
                    Toast.makeText(PublicData.appContext2, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
                    mPullRefreshScrollView.onRefreshComplete();
                    return;
                }
                boolean ifNetWorkConnected = httputil.isNetworkConnected();
                if (!ifNetWorkConnected)
                {
                    Toast.makeText(PublicData.appContext2,
                            PublicData.appContext2.getString(R.string.NetWorkError),
                            Toast.LENGTH_LONG).show();
                    mPullRefreshScrollView.onRefreshComplete();
                    return;
                }
                // 检查是否绑定
                PublicData.BindingPedometer = PublicData
                        .isBindingPedometer(getActivity(), 1);
                if (PublicData.BindingPedometer)
                {
                    if (!mBluetoothAdapter.isEnabled())
                    {
                        Intent enableBtIntent = new Intent(
                                BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        getActivity().startActivityForResult(enableBtIntent,
                                REQUEST_ENABLE_BT);
                        mPullRefreshScrollView.onRefreshComplete();

                    } else
                    {
                        sendDelayedMsg();
                        btn_right_bluetooth.setVisibility(View.GONE);
                        mDeviceAddress = (String) ConfigHelper.getSharePref(
                                PublicData.appContext2, "setting",
                                "MAC_KEY", 1);

                        Intent intent = new Intent(getActivity(), SynDataActivity2.class);
                        intent.putExtra("mac", mDeviceAddress);
                        startActivityForResult(intent, REQUEST_DATA_LOADED);
                    }
                }
            }
        });
        mScrollView = mPullRefreshScrollView.getRefreshableView();

        textview_top = (TextView) rootView.findViewById(R.id.textview_top);
        textview_top.setOnClickListener(clicklistener);
        textview_top.setVisibility(View.GONE);

        textview_day = (TextView) rootView.findViewById(R.id.textview_day);
        textview_week = (TextView) rootView.findViewById(R.id.textview_week);
        textview_month = (TextView) rootView.findViewById(R.id.textview_month);

        imagebutton_sub = (ImageButton) rootView
                .findViewById(R.id.imagebutton_sub);
        imagebutton_add = (ImageButton) rootView
                .findViewById(R.id.imagebutton_add);
        imagebutton_sub.setOnClickListener(clickLister);
        imagebutton_add.setOnClickListener(clickLister);

        df = new SimpleDateFormat("yyyy-MM-dd EEEE");
        df1 = new SimpleDateFormat("EEEE,MM-dd-yyyy");
        df2 = new SimpleDateFormat("MM-dd-yyyy");
        df3 = new SimpleDateFormat("EEEE");

        Log.d(TAG, "<<==Global App:" + app);
        if (app != null)
        {
            Log.d(TAG, "<<==Global App is not null");
            calendar = app.getCalendar();
            sport7Days = app.getSport7Days();
            sleep7Days = app.getSleep7Days();

            if (calendar == null)
            {
                calendar = Calendar.getInstance();
            }
        } else
        {
            Log.d(TAG, "<<==Global App is null");
            calendar = Calendar.getInstance();
        }

        textview_top.setText(getString(R.string.today));
        btn_left = (ImageButton) rootView.findViewById(R.id.btn_left);
        btn_right_bluetooth = (ImageButton) rootView
                .findViewById(R.id.btn_right_bluetooth);

        btn_left.setOnClickListener(clickLister);
        btn_right_bluetooth.setOnClickListener(clickLister);
        Logger.e(TAG, "android.os.Build.VERSION.SDK_INT="
                + android.os.Build.VERSION.SDK_INT);
        stepLayout = (LinearLayout) rootView.findViewById(R.id.step_layout);
        textview_tagert_steps = (TextView) rootView.findViewById(R.id.textview_tagert_steps);
        textview_slept_hours = (TextView) rootView.findViewById(R.id.textview_slept_hours);
        textview_slept_mins = (TextView) rootView.findViewById(R.id.textview_slept_mins);
        ratingBar = (RatingBar) rootView.findViewById(R.id.ratingBar);

        relativelayout_sleeps = (RelativeLayout) rootView.findViewById(R.id.relativelayout_sleeps);
        relativelayout_sleeps.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
            }
        });

        sleepLayout = (LinearLayout) rootView.findViewById(R.id.sleep_layout);
        allLayout =   (LinearLayout)rootView.findViewById(R.id.all_layout) ;
        allSleepLayout =  (LinearLayout)rootView.findViewById(R.id.sleep_layout_7day) ;
        sleepLayoutMonths =  (LinearLayout)rootView.findViewById(R.id.sleep_layout_months) ;
        layoutSleep7day =  (LinearLayout)rootView.findViewById(R.id.layout_sleep_7day) ;
        layout_sleep01 = (LinearLayout) rootView.findViewById(R.id.layout_sleep01);
        layout_sleep02 = (LinearLayout) rootView.findViewById(R.id.layout_sleep02);
        layout_sleep03 = (LinearLayout) rootView.findViewById(R.id.layout_sleep03);
        layout_sleep01.setOnClickListener(clickLister);
        layout_sleep02.setOnClickListener(clickLister);
        layout_sleep03.setOnClickListener(clickLister);
        layout_sleep_detail = (LinearLayout) rootView.findViewById(R.id.layout_sleep_detail);  //睡眠明细
        textview_slept_hours = (TextView) rootView.findViewById(R.id.textview_slept_hours);
        textview_sleep_goal = (TextView) rootView.findViewById(R.id.textview_sleep_goal);
        textview_light_sleep = (TextView) rootView.findViewById(R.id.textview_light_sleep);
        textview_deep_sleep = (TextView) rootView.findViewById(R.id.textview_deep_sleep);
        textview_awake_times = (TextView) rootView.findViewById(R.id.textview_awake_times);
        textview_awake_time = (TextView) rootView.findViewById(R.id.textview_awake_time);
        textview_sleep_time = (TextView) rootView.findViewById(R.id.textview_sleep_time);
        textview_total_bed_time = (TextView) rootView.findViewById(R.id.textview_total_bed_time);
        tv_sleep_goal = (TextView) rootView.findViewById(R.id.tv_sleep_goal2);

        common_layout = (LinearLayout)rootView.findViewById(R.id.common_layout);
        common_day_layout = (RelativeLayout)rootView.findViewById(R.id.common_day_layout);
        common_day_tv_left01 = (TextView)rootView.findViewById(R.id.common_day_tv_left01);
        common_day_tv_left02 = (TextView)rootView.findViewById(R.id.common_day_tv_left02);
        common_day_tv_right01 = (TextView)rootView.findViewById(R.id.common_day_tv_right01);
        common_day_tv_right02 = (TextView)rootView.findViewById(R.id.common_day_tv_right02);

        common_weekAndMonth_layout = (RelativeLayout)rootView.findViewById(R.id.common_weekAndMonth_layout);
        common_weekAndMonth_tv_center01 = (TextView)rootView.findViewById(R.id.common_weekAndMonth_tv_center01);
        common_weekAndMonth_tv_center02 = (TextView)rootView.findViewById(R.id.common_weekAndMonth_tv_center02);
        common_weekAndMonth_tv_center03 = (TextView)rootView.findViewById(R.id.common_weekAndMonth_tv_center03);

        common_show_layout = (LinearLayout)rootView.findViewById(R.id.common_show_layout);
        rl_top_hint = (RelativeLayout) rootView.findViewById(R.id.rl_top_hint);
        tv_left_hint02 = (TextView) rootView.findViewById(R.id.tv_left_hint02);
        tv_right_hint02 = (TextView) rootView.findViewById(R.id.tv_right_hint02);
        iv_right_battery01 = (ImageView) rootView.findViewById(R.id.iv_right_battery01);
        iv_right_battery02 = (ImageView) rootView.findViewById(R.id.iv_right_battery02);
        iv_right_battery03 = (ImageView) rootView.findViewById(R.id.iv_right_battery03);
        iv_right_battery04 = (ImageView) rootView.findViewById(R.id.iv_right_battery04);

        initCommonStepDayView(current24HSteps);//初始化

        if (Build.VERSION.SDK_INT < 18) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.os_hint_title)
                    .setMessage(getString(R.string.os_hint_content) + Build.VERSION.RELEASE)
                    .setPositiveButton(getString(android.R.string.ok),
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    getActivity().finish();
                                }
                            }).show();
            return;
        } else
        {
            final BluetoothManager bluetoothManager = (BluetoothManager) getActivity()
                    .getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();
            Logger.i(TAG, ">>>>>>>>>>>>>aaa:[" + mBluetoothAdapter + "]");
        }

        mDaySportsDataList = new ArrayList<SportsData>();
        mSportsEveryDate = new SportsEveryDate();
        dbService = new DBService(getActivity());
        dbService2 = new DBService2(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Logger.i(TAG, "requestCode=" + requestCode + " resultCode="
                + resultCode);
        PublicData.isSynningSportData = false;
        Log.d(TAG, "TabSportsActivity onActivetyResult");
        // User chose not to enable Bluetooth.
        if (requestCode == REQUEST_ENABLE_BT
                && resultCode == Activity.RESULT_CANCELED)
        {
            Toast.makeText(PublicData.appContext2, R.string.open_bluetooth_device,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        mPullRefreshScrollView.onRefreshComplete();
        // Check which request we're responding to
        if (requestCode == REQUEST_DATA_LOADED
                && resultCode == RESULT_DATA_LOADED)
        {
            Bundle extras = data.getExtras();
            int isSynDataFinish = extras.getInt("IS_FINISH_DATA");
            Log.d("test-data", "synfinish " + isSynDataFinish);
            if (isSynDataFinish != 1)
            {
                if (isSynDataFinish > -1)
                {
                    this.updateDisplayInfo();
                }
                Toast.makeText(PublicData.appContext2, getString(R.string.again),
                        Toast.LENGTH_LONG).show();
                btn_right_bluetooth.setVisibility(View.VISIBLE);
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }
            updateShowLastSyncInfo();
            showProgressDialog();
            this.sendDelayedMsg2();

            this.updateDisplayInfo();

            PublicData.dataSendedInfo.resetData();
            // 统计用户数据总数
            SportDataSendInfo.totalDataCount = dbService.getSportsDataCount();
            Log.d(TAG, PublicData.dataSendedInfo.toString());
            if (cloudDataService == null)
                cloudDataService = new CloudDataService(PublicData.appContext2,
                        mHandler);
            List<SportsData> sportList = dbService.getSportsDataList();
            if (sportList != null && sportList.size() > 0)
            {
                SportDataSendInfo.curCount = sportList.size();
                pkList.clear();
                SportDataSendInfo.curTodayCount = 0;

                for (SportsData sportData : sportList)
                {
                    int pk = sportData.sid;
                    pkList.add(pk);
                }

                Log.d(TAG, PublicData.dataSendedInfo.toString());
                isSportSave = true;
                // 上传运动数据到服务器
                cloudDataService.setData();
                cloudDataService.saveCloudSportData(sportList);

            } else
            {
                // 没有运动数据时检查是否有待上传的睡眠数据
                DBService dbService = new DBService(getActivity());
                List<SleepData> sleepList = dbService.getSleepDataList();

                Log.d(TAG, "==2进入上传睡眠数据");
                Log.d(TAG, "==2待上传的睡眠数据条数： " + sleepList.size());
                if ((sleepList == null || sleepList.isEmpty()
                        || sleepList.size() <= 0))
                {
                    new ThreadGetDBData().start();
                    mHandler.obtainMessage(HIDDEN_DIALOG, "HIDDEN_DIALOG")
                            .sendToTarget();
                } else
                {
                    isSleepSave = true;
                    saveCloudSleepData(sleepList);

                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume()
    {
        Log.d("new-test3", "sportview OnResume");

        super.onResume();
    }

    @Override
    public void onPause()
    {
        Logger.w(TAG, "onPause()-->");
        super.onPause();

    }

    @Override
    public void onDestroy()
    {
        getActivity().unregisterReceiver(mRecData);
        super.onDestroy();

    }


    private void getSportData()
    {

        if (getActivity() != null)
        {
            showProgressDialog();
            new ThreadGetDBData().start();
        }
    }

    public synchronized void GetDataFromLocalDay()
    {
        Calendar c = Calendar.getInstance();
        int n_getDay = c.get(Calendar.DAY_OF_MONTH);
        int now_getDay = calendar.get(Calendar.DAY_OF_MONTH);

        if (n_getDay == now_getDay)
        {
            isGetTodayData = true;
            Log.d("test-data", "is getToday Data");
        } else
        {
            isGetTodayData = false;
            Log.d("test-data", "Not getToday Data");
        }
        mSportsEveryDate = new DBService2(getActivity())
                .getSportsEveryDate(calendar);// 本地数据库
        if (mSportsEveryDate != null)
        {
            Log.i("test-data", "<<=========mSportsEveryDate is not null");
            dayEner = mSportsEveryDate.date_cal;
            daySteps = mSportsEveryDate.date_steps;
            Log.d("test-data", "daystep:" + daySteps);
            localDaySteps = mSportsEveryDate.date_steps;
            localDayCalories = mSportsEveryDate.date_cal;
        } else
        {
            Log.i(TAG, "<<=========mSportsEveryDate is null");
            dayEner = 0;
            daySteps = 0;
            dayDistance = 0;
            Log.d("test-data", "daystep:" + daySteps);
            localDaySteps = 0;
            localDayCalories = 0;
        }
        dayTime = 0;

        // 读取本地缓存的当天汇总数据
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String date1 = format.format(calendar.getTime());
        dayEner = 0;
        daySteps = 0;
        dayDistance = 0;

        int[] services_aout_id = {0};
        List<SportDataCache> cloudDayDatas = dbService.getCacheDataByDay(date1, date1, services_aout_id);
        //如果正在自动同步数据则直接返回
        if (services_aout_id[0] == 2000)
        {
            showProgressDialog();
            return;
        }
        Log.d(TAG, "return value: " + services_aout_id[0]);

        boolean isToDayExist = dbService.getSportsDataCount() > 0;

        if (isGetTodayData && !isToDayExist)
        {
            int oldDaysteps = 0;
            float oldDaydis = 0.000f;
            int oldDaycal = 0;

            ConfigHelper.setSharePref(PublicData.appContext2, "setting",
                    "TEMP_DAYSTEP", oldDaysteps);
            ConfigHelper.setSharePref(PublicData.appContext2, "setting",
                    "TEMP_DAYDIS", oldDaydis);
            ConfigHelper.setSharePref(PublicData.appContext2, "setting",
                    "TEMP_DAYCAL", oldDaycal);
        }

        daySteps = 0;
        dayEner = 0;
        dayDistance = 0;
        if (cloudDayDatas.size() > 0)
        {
            daySteps = cloudDayDatas.get(0).sportDataSteps;
            dayEner = cloudDayDatas.get(0).sportDataCal / 1000;
            dayDistance = cloudDayDatas.get(0).sportDataDis;// 总里程

        }

        if (isGetTodayData && !isToDayExist)
        {
            ConfigHelper.setSharePref(PublicData.appContext2, "setting",
                    "TEMP_DAYSTEP", daySteps);
            ConfigHelper.setSharePref(PublicData.appContext2, "setting",
                    "TEMP_DAYDIS", (float) dayDistance);
            ConfigHelper.setSharePref(PublicData.appContext2, "setting",
                    "TEMP_DAYCAL", dayEner);

            SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
            String str1 = format1.format(new Date());
            ConfigHelper.setSharePref(PublicData.appContext2, "setting",
                    "lastsynced_total_date_key", str1);
        }

        getSleepDataFromLocal();
        // 睡眠时间保留2位小数
        long tmp_sleep = DataService.totalDeepSleep(mMapOneDaySleepTime) / 1000
                + DataService.totalLightSleep(mMapOneDaySleepTime) / 1000;
        double slept_hours = (float) tmp_sleep / 3600;
        DecimalFormat df = new DecimalFormat("#####0.00");
        slept_hours2 = CommonUtil.roundDouble(slept_hours, 2);
        showTime = df.format(slept_hours);
        Log.d("new-test", "local get showtime:" + showTime);

        targetSteps = 7000;
        int tmpTarget = 0;
        try
        {
            tmpTarget = (Integer) ConfigHelper.getSharePref(
                    PublicData.appContext2, "setting",
                    "total_target_steps_key", 2);
        } catch (Exception e)
        {
        }
        // 加入个人配置的计划步数
        if (tmpTarget > 0)
            targetSteps = tmpTarget;

        targetDistance = 5;// 默认值
        int tmpTargetDistance = (Integer) ConfigHelper.getSharePref(
                PublicData.appContext2, "setting",
                "total_target_distance_key", 2);
        if (tmpTargetDistance > 0)
            targetDistance = tmpTargetDistance;

        targetCalories = 350;// 默认值
        int tmpTargetCal = (Integer) ConfigHelper.getSharePref(
                PublicData.appContext2, "setting",
                "total_target_calories_key", 2);
        if (tmpTargetCal > 0)
            targetCalories = tmpTargetCal;

        targetSleep = 8;// 默认值
        int tmpTargetSleep = (Integer) ConfigHelper.getSharePref(
                PublicData.appContext2, "setting",
                "total_target_sleep_key", 2);
        if (tmpTargetSleep > 0)
            targetSleep = tmpTargetSleep;

        current24HSteps = DataService.get24HourSportsData(mDaySportsDataList);

        mMapOneDaySleepTime = DataService.getOneDaySleepTimeListlocal(dbService
                .getSleepDataList(calendar));

        long lightSleep = DataService.totalLightSleep(mMapOneDaySleepTime) / 1000;
        long deepSleep = DataService.totalDeepSleep(mMapOneDaySleepTime) / 1000;
        long totalSleep = lightSleep + deepSleep; // 睡眠总时间(秒单位)
        this.slept_hours = (int) totalSleep / 3600;
        slept_mins = (int) totalSleep / 60 % 60;

        int tmp_awake_time = (int) (DataService.totalAwakeTime(mMapOneDaySleepTime) / 1000);// 清醒总时间(秒单位)
        awake_times = DataService.awakeTimes(mMapOneDaySleepTime);// 清醒次数

        int sleepItem = (Integer) ConfigHelper.getSharePref(
                PublicData.appContext2, "setting",
                "SLEEP_ITEM", 2);
        if (sleepItem == -1)
            sleepItem = 8;
        // 目标完成率
        slept_goal = (int) Math.rint(totalSleep * 100.0F / 60.0F / ((sleepItem + 1) * 60));

        light_sleep_hours = (int) (DataService.totalLightSleep(mMapOneDaySleepTime) / 1000 / 3600); // 浅度睡眠时间

        light_sleep_mins = (int) (DataService.totalLightSleep(mMapOneDaySleepTime) / 1000 / 60 % 60); // 浅度睡眠时间

        deep_sleep_hours = (int) (DataService.totalDeepSleep(mMapOneDaySleepTime) / 1000 / 3600); // 深度睡眠时间

        deep_sleep_mins = (int) (DataService.totalDeepSleep(mMapOneDaySleepTime) / 1000 / 60 % 60); // 深度睡眠时间

        awake_hours = tmp_awake_time / 3600;
        awake_mins = tmp_awake_time / 60 % 60; // 清醒时间

        total_bed_hours = (int) ((DataService.totalLightSleep(mMapOneDaySleepTime) / 1000
                + DataService.totalDeepSleep(mMapOneDaySleepTime) / 1000 + DataService
                .totalAwakeTime(mMapOneDaySleepTime) / 1000) / 3600); // 总的床上时间
        total_bed_mins = (int) ((DataService.totalLightSleep(mMapOneDaySleepTime)
                / 1000 + DataService.totalDeepSleep(mMapOneDaySleepTime) / 1000 + DataService
                .totalAwakeTime(mMapOneDaySleepTime) / 1000) / 60 % 60); // 总的床上时间

        if (getActivity() != null)
        {
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    updateDisplayInfo();
                }
            });
        }
    }

    private void updateDisplayInfo()
    {
        String showDayDistance3 = "0";// 日总里程英里为单位行驶距离

        Logger.i(TAG, "dayTime=" + dayTime + " dayEner =" + dayEner
                + " daySteps=" + daySteps);

        if (isGetTodayData)
        {// 当天数据使用本地缓存的数据

            String lastSyn = (String) ConfigHelper.getSharePref(PublicData.appContext2, "setting", "lastsynced_total_date_key", 1);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

            Log.d("test-data", "date  equal");
            dayEner = (Integer) ConfigHelper.getSharePref(PublicData.appContext2, "setting", "TEMP_DAYCAL", 2);

            daySteps = (Integer) ConfigHelper.getSharePref(PublicData.appContext2, "setting", "TEMP_DAYSTEP", 2);

            dayDistance = (Float) ConfigHelper.getSharePref(PublicData.appContext2, "setting", "TEMP_DAYDIS", 5);

            if (dayEner < 0)
                dayEner = 0;

            if (daySteps < 0)
                daySteps = 0;

            if (dayDistance < 0)
                dayDistance = 0;

            Log.d("test-data", "is get todaydata ............... steps:"
                    + daySteps + "dis" + dayDistance);
        } else
        {
            Log.d("test-data", "not get todaydata .................");
        }


        tv_bar_real_steps.setText(daySteps + " " + getString(R.string.steps).toLowerCase());
        Log.d("test-data", "real DaySteps:" + daySteps);

        String textDistance = Double.toString(dayDistance / 1000);
        Log.d("test-data", "dayDiss" + textDistance);
        int end = Math.min(textDistance.indexOf(".") + 3, textDistance.length());
        String showDayDistance2;// 日总里程千米为单位行驶距离
        try
        {
            showDayDistance2 = textDistance.substring(0, end);
            Log.d(TAG, "-----showDayDistance:" + showDayDistance2);
        }catch (Exception e)
        {
            Log.d(TAG, "-----showDayDistance..EXCEpion");
            showDayDistance2 = "0";
        }
        String heightUnit = (String)ConfigHelper.getSharePref(PublicData.appContext2,"setting","heightunit",1);
        // 米转换为英里
        if ("0".equals(heightUnit))
        {
            double tmpDayDistance2 = dayDistance*0.0006214;
            String str = Double.toString(tmpDayDistance2);
            int end3 = Math.min(str.indexOf(".") + 3, str.length());
            try
            {
                showDayDistance3 = str.substring(0, end3);
                Log.d(TAG, "-----showDayDistance3:" + showDayDistance3);
            }catch (Exception e)
            {
                Log.d(TAG, "-----showDayDistance3..EXCEpion");
            }

            tv_bar_real_distances.setText(showDayDistance3 + " " + getString(R.string.feetmiles));
            tv_bar_goalval_distances.setText(targetDistance + " " + getString(R.string.feetmiles));
        }else
        {
            tv_bar_real_distances.setText(showDayDistance2 + " " + getString(R.string.km));
            tv_bar_goalval_distances.setText(targetDistance + " " + getString(R.string.km));
        }

        tv_bar_real_calories.setText(dayEner + " " + getString(R.string.kcal));
        if("".equals(showTime))
        {
            tv_bar_real_sleeps.setText(slept_hours + "." + ((slept_mins * 100 / 60))
                    + " " + getString(R.string.time_hour));
        }else
        {
            tv_bar_real_sleeps.setText(showTime + " " + getString(R.string.time_hour));
        }
        tv_bar_goalval_steps.setText("" + targetSteps);
        tv_bar_goalval_calories.setText(targetCalories + " " + getString(R.string.kcal));
        tv_bar_goalval_sleeps.setText(targetSleep + " " + getString(R.string.time_hour));

        boolean ifshow = this.ifshow;
        if (!ifshow && ifshow)
        {
            mPullRefreshScrollView.setVisibility(View.GONE);
        } else
        {
            mPullRefreshScrollView.setVisibility(View.VISIBLE);
        }
        this.synChangeBarHeight();
    }

    private void initCommonStepDayView(int[] mstepss)
    {
        common_show_layout.removeAllViews();
        StepRecordView mStepView = new StepRecordView(rootView.getContext());
        mStepView.setLayoutParams(new ViewGroup.LayoutParams((int) (screenWidth - 40 * scale ),(int)( 280*scale)));
        mStepView.setContentSize((int) (screenWidth -  40 * scale), (int)(250 * scale));
        mStepView.setSpace((int) (5 * scale));
        mStepView.setData(mstepss);
        common_show_layout.addView(mStepView);
    }
    private void initCommonStepWeekView(List<AllRecordData> mstepss)
    {
        common_show_layout.removeAllViews();
        AllRecordView mStepView = new AllRecordView(rootView.getContext());
        mStepView.setLayoutParams(new ViewGroup.LayoutParams((int) (screenWidth - 40 * scale ),(int)( 270*scale)));
        mStepView.setContentSize((int) (screenWidth -  40 * scale), (int)(250 * scale));
        mStepView.setSpace((int) (15 * scale));
        mStepView.setData(mstepss);
        mStepView.setStandard(targetSteps);
        mStepView.setLoadCallBack(new MyLoadCallBack());
        common_show_layout.addView(mStepView);
    }
    private void initStepView(int[] mstepss)
    {
        stepLayout.removeAllViews();
        StepRecordView mStepView = new StepRecordView(rootView.getContext());
        mStepView.setLayoutParams(new ViewGroup.LayoutParams((int) (screenWidth - 40 * scale),(int)( 160*scale)));
        mStepView.setContentSize((int) (screenWidth - 40 * scale), (int)(160 * scale));
        mStepView.setSpace((int) (3 * scale));
        mStepView.setData(mstepss);

        stepLayout.addView(mStepView);
    }

    private void initSleepView(Map<String, List<SleepTime>> mMapOneDaySleepTimes)
    {
        sleepLayout.removeAllViews();
        if (mMapOneDaySleepTime == null) return;
        SleepRecordView mSleepView = new SleepRecordView(rootView.getContext());
        mSleepView.setLayoutParams(new ViewGroup.LayoutParams((int) (screenWidth - 40 * scale),
                (int) (378 * scale)));
        mSleepView.setContentSize((int) (screenWidth - 40 * scale), (int) (378 * scale));
        mSleepView.setData(mMapOneDaySleepTimes);
        mSleepView.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
            }
        });
        sleepLayout.addView(mSleepView);

    }
    private void initAllView(List<AllRecordData> mstepss)
    {
        allLayout.removeAllViews();
        AllRecordView mStepView = new AllRecordView(rootView.getContext());
        mStepView.setLayoutParams(new ViewGroup.LayoutParams((int) (screenWidth - 40 * scale ),(int)( 170*scale)));
        mStepView.setContentSize((int) (screenWidth -  40 * scale), (int)(150 * scale));
        mStepView.setSpace((int) (15 * scale));
        mStepView.setData(mstepss);
        mStepView.setStandard(targetSteps);
        mStepView.setLoadCallBack(new MyLoadCallBack());
        allLayout.addView(mStepView);
    }

    private void initAllSleepView(List<AllSleepRecordData> msleeps)
    {
        allSleepLayout.removeAllViews();
        AllSleepRecordView mSleepView = new AllSleepRecordView(rootView.getContext());
        mSleepView.setLayoutParams(new ViewGroup.LayoutParams((int) (screenWidth - 40 * scale), (int) (280 * scale)));
        mSleepView.setContentSize((int) (screenWidth - 40 * scale), (int) (250 * scale));
        mSleepView.setSpace((int) (15 * scale));
        mSleepView.setData(msleeps);
        mSleepView.setStandard(targetSleep);
        mSleepView.setLoadCallBack(new MySleepLoadCallBack());
        allSleepLayout.addView(mSleepView);
    }

    private void initAllMonthSleepView(List<AllSleepRecordData> msleeps)
    {
        sleepLayoutMonths.removeAllViews();
        AllMonthSleepRecordView mSleepView = new AllMonthSleepRecordView(rootView.getContext());
        mSleepView.setLayoutParams(new ViewGroup.LayoutParams((int) (screenWidth - 0 * scale), (int) (280 * scale)));
        mSleepView.setContentSize((int) (screenWidth - 0 * scale), (int) (250 * scale));
        mSleepView.setSpace((int) (5 * scale));
        mSleepView.setData(msleeps);
        mSleepView.setStandard(targetSleep);
        mSleepView.setLoadCallBack(new MyMonthSleepLoadCallBack());
        sleepLayoutMonths.addView(mSleepView);
    }

    private class MyLoadCallBack implements AllRecordView.LoadCallBack{

        @Override
        public void load() {
            if(loadFinish){
                Logger.i(TAG, "MyLoadCallBack-->");
                loadFinish = false;
                new ThreadGetDB7Data().start();

            }

        }

    }
    private class ThreadGetDB7Data extends Thread
    {
        @Override
        public synchronized void run()
        {
            mAllRecordDataList.addAll(0, dbService2.getAllRecordDataList2(currentDaySetpsDay, 7));
            Logger.i(TAG, "currentDaySetpsDay=" + currentDaySetpsDay +" size=" + mAllRecordDataList.size());
            currentDaySetpsDay=currentDaySetpsDay+7;
            targetSteps = totalTargetSteps();
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    List<AllRecordData>sync = new ArrayList<AllRecordData>();
                    for(int i=0;i<mAllRecordDataList.size();i++)
                    {
                        sync.add(mAllRecordDataList.get(i));
                    }
                    initAllView(sync);
                    loadFinish = true;
                }
            });
        }
    }
    private class MySleepLoadCallBack implements AllSleepRecordView.LoadCallBack{

        @Override
        public void load() {
            if(loadSleepFinish){
                Logger.i(TAG, "MySleepLoadCallBack-->");
                loadSleepFinish = false;
                new ThreadGetDB7SleepData().start();

            }

        }

    }
    private class MyMonthSleepLoadCallBack implements AllMonthSleepRecordView.LoadCallBack{

        @Override
        public void load() {
            if(loadMonthSleepFinish){
                Logger.i(TAG, "MyMonthSleepLoadCallBack-->");
                loadMonthSleepFinish = false;
                new ThreadGetDBMonthSleepData().start();

            }

        }

    }
    private class ThreadGetDB7SleepData extends Thread
    {
        @Override
        public synchronized void run()
        {
            DBService dbService = new DBService(getActivity());
            mAllSleepRecordDataList.clear();
            mAllSleepRecordDataList.addAll(0, dbService.getAllSleepRecordDataList(currentDaySleepsDay, 7,firstDayOfWeek));
            Logger.i(TAG, "currentDaySleepsDay=" + currentDaySleepsDay +" mAllSleepRecordDataList=" + mAllSleepRecordDataList.size());
            currentDaySleepsDay=currentDaySleepsDay+7;
            targetSteps = totalTargetSteps();
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    List<AllSleepRecordData>sync = new ArrayList<AllSleepRecordData>();
                    for(int i=0;i<mAllSleepRecordDataList.size();i++)
                    {
                        sync.add(mAllSleepRecordDataList.get(i));
                    }
                    initAllSleepView(sync);
                    loadSleepFinish = true;
                    mAllSleepRecordDataList.clear();
                }
            });
        }
    }
    private class ThreadGetDBMonthSleepData extends Thread
    {
        @Override
        public synchronized void run()
        {
            mAllMonthSleepRecordDataList.clear();
            mAllMonthSleepRecordDataList.addAll(0, dbService.getAllMonthSleepRecordDataList(currentDaySleepsDay, days,firstDayOfMonth));
            Logger.i(TAG, "currentDaySleepsDay=" + currentDaySleepsDay +" mAllMonthSleepRecordDataList=" + mAllMonthSleepRecordDataList.size());
            currentDaySleepsDay=currentDaySleepsDay+7;
            targetSteps = totalTargetSteps();
            getActivity().runOnUiThread(new Runnable()
            {

                @Override
                public void run()
                {
                    List<AllSleepRecordData>sync = new ArrayList<AllSleepRecordData>();
                    for(int i=0;i<mAllMonthSleepRecordDataList.size();i++)
                    {
                        sync.add(mAllMonthSleepRecordDataList.get(i));
                    }
                    initAllMonthSleepView(sync);
                    loadMonthSleepFinish = false;
                    mAllMonthSleepRecordDataList.clear();
                }
            });
        }
    }

    private class CommonThreadGetDBData extends Thread
    {
        @Override
        public synchronized void run()
        {
            Log.d(TAG, ">>进入CommonThreadGetDBData：");
            mSportsEveryDate = dbService2.getSportsEveryDate(calendar);
            if (mSportsEveryDate != null)
            {
                dayEner = mSportsEveryDate.date_cal;
                daySteps = mSportsEveryDate.date_steps;
                Date date1 = new Date(mSportsEveryDate.date_time_stamp);
                Log.d(TAG, ">>>>>>>>>>>>>>>>22daySteps:" + daySteps + "|dayEner:"
                        + dayEner + "|date:" + CommonUtil.formatDate1(date1));
            } else
            {
                dayEner = 0;
                daySteps = 0;
            }
            dayTime = 0;
            current24HSteps = DataService.get24HourSportsData2(mSportsEveryDate);
            mAllRecordDataList.clear();
            currentDaySetpsDay = 0;
            mAllRecordDataList.addAll(0, dbService2.getAllRecordDataList2(currentDaySetpsDay, 7));
            Logger.i(TAG, "currentDaySetpsDay=" + currentDaySetpsDay + " size=" + mAllRecordDataList.size());
            currentDaySetpsDay = currentDaySetpsDay + 7;
            targetSteps = totalTargetSteps();
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    showRealAndGoalData();
                    Log.d(TAG, ">>>>>>>>>>>>>>>>>>======commonShowType>" + commonShowType);
                    if ("1101".equals(commonShowType))
                    {
                        initCommonStepDayView(current24HSteps);
                    } else if ("1102".equals(commonShowType))
                    {
                        Log.d(TAG, "==============333");
                        List<AllRecordData> sync = new ArrayList<AllRecordData>();
                        for (int i = 0; i < mAllRecordDataList.size(); i++)
                        {
                            sync.add(mAllRecordDataList.get(i));
                        }
                        initCommonStepWeekView(sync);
                        loadFinish = true;
                    }
                }
            });
        }
    }

    private int totalTargetSteps() {
        int hourTolal = 0;
        int halfHourTolal = 0;
        int fiveTolal = 0;
        int tensTotal = 0;
        int hour = (Integer)ConfigHelper.getSharePref(PublicData.appContext2, "setting",
                "steps_item1",2);
        int halfHour = (Integer)ConfigHelper.getSharePref(PublicData.appContext2, "setting",
                "steps_item2",2);
        int five = (Integer)ConfigHelper.getSharePref(PublicData.appContext2, "setting",
                "steps_item3",2);
        int tens = (Integer)ConfigHelper.getSharePref(PublicData.appContext2, "setting",
                "steps_item4",2);
        boolean hourIsChecked = (Boolean)ConfigHelper.getSharePref(PublicData.appContext2, "setting",
                "current_togglebutton_time1",4);
        boolean halfHourIsChecked = (Boolean)ConfigHelper.getSharePref(PublicData.appContext2, "setting",
                "current_togglebutton_time2",4);
        boolean fiveIsChecked = (Boolean)ConfigHelper.getSharePref(PublicData.appContext2, "setting",
                "current_togglebutton_time3",4);
        boolean tensIsChecked = (Boolean)ConfigHelper.getSharePref(PublicData.appContext2, "setting",
                "current_togglebutton_time4",4);
        if (hourIsChecked) {
            hour =hour + 1;
            hourTolal =hourTolal + hour * 1000;

        }
        if (halfHourIsChecked) {
            halfHour =halfHour + 1;
            halfHourTolal =halfHourTolal + halfHour * 1000;

        }
        if (fiveIsChecked) {
            five =five+ 1;
            fiveTolal =fiveTolal+ five * 1000;

        }
        if (tensIsChecked) {
            tens =tens+ 1;
            tensTotal =tensTotal+tens * 1000;

        }
        int total = hourTolal+halfHourTolal+fiveTolal+tensTotal;
        if(total==0) total=7000;
        return total;
    }

    private boolean checkDataExist(Calendar cal)
    {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        String curDay = format.format(cal.getTime());
        Log.d(TAG, "<<==7days, checkDataExist/curDay=" + curDay);
        if ((null == sport7Days) || !sport7Days.containsKey(curDay))
        {
            return false;
        } else
        {
            return true;
        }
    }

    public boolean showDayCalendar(Calendar cal)
    {
        calendar = cal;
        isAddData = false;
        localDaySteps = 0;
        localDayCalories = 0;
        dayDistance = 0;


        textview_week.setVisibility(View.GONE);
        textview_month.setVisibility(View.GONE);
        Log.d(TAG, "==日历" + new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()));
        if (new SimpleDateFormat("yyyyMMdd").format(calendar.getTime())
                .compareTo(new SimpleDateFormat("yyyyMMdd").format(new Date())) > 0)
        {
            Log.d(TAG, " Date Diff more than 1 Day!!");
            Toast.makeText(getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            String currentTime = format.format(calendar.getTime());
            if (app != null)
            {
                app.setCalendar(calendar);
                app.setCurDate(calendar.getTime());
                app.setCurDateStr(currentTime);
            }
            return false;
        }
        String curDay = df2.format(new Date());
        String curDateStr = df2.format(calendar.getTime());

        String curDateStr2 = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());// 当前日历

        if (app != null)
        {
            app.setCalendar(calendar);
            app.setCurDate(calendar.getTime());
            app.setCurDateStr(curDateStr2);
        }

        String language = getResources().getConfiguration().locale.getLanguage();
        Log.d(TAG, "--------language:"+language);
        if (!curDay.equals(curDateStr))
        {
            textview_top.setText(df3.format(calendar.getTime()).toUpperCase());
            if("en".equals(language))
            {
                String strMonth = new SimpleDateFormat("MMMM", Locale.ENGLISH).format(calendar.getTime());
                String strdd = new SimpleDateFormat("dd").format(calendar.getTime());
                String strYear = new SimpleDateFormat("yyyy").format(calendar.getTime());
                int dayVal = Integer.parseInt(strdd);
                switch(dayVal)
                {
                    case 1:
                    case 21:
                    case 31:
                        textview_day.setText(strMonth + " "
                                + strdd + "st " + strYear);
                        break;
                    case 2:
                    case 22:
                        textview_day.setText(strMonth + " "
                                + strdd + "nd " + strYear);
                        break;
                    case 3:
                    case 23:
                        textview_day.setText(strMonth + " "
                                + strdd + "rd " + strYear);
                        break;
                    default:
                        textview_day.setText(strMonth + " "
                                + strdd + "th " + strYear);
                        break;
                }
            }else if("zh".equals(language))//中文版 yyyy年MM月dd日
            {
                String strMonth = new SimpleDateFormat("MM").format(calendar.getTime());
                String strdd = new SimpleDateFormat("dd").format(calendar.getTime());
                String strYear = new SimpleDateFormat("yyyy").format(calendar.getTime());
                textview_day.setText(strYear+"年"+strMonth+"月"+strdd+"日");
            }else if(  "ko".equals(language))
            {
                String strMonth = new SimpleDateFormat("M").format(calendar.getTime());
                String strdd = new SimpleDateFormat("d").format(calendar.getTime());
                String strYear = new SimpleDateFormat("yyyy").format(calendar.getTime());
                textview_day.setText(strYear+" "+strMonth+"월 "+strdd);
            } else if ("ja".equals(language)) { //yyyy年M月d日
                String strDay = df3.format(calendar.getTime());
                String strMonth = new SimpleDateFormat("M").format(calendar.getTime());
                String strdd = new SimpleDateFormat("d").format(calendar.getTime());
                String strYear = new SimpleDateFormat("yyyy").format(calendar.getTime());
                textview_day.setText(strYear+"年"+strMonth+"月"+strdd+"日");
            }else
            {
                String strMonth = new SimpleDateFormat("MMMM").format(calendar.getTime());
                String strdd = new SimpleDateFormat("dd").format(calendar.getTime());
                String strYear = new SimpleDateFormat("yyyy").format(calendar.getTime());

                textview_day.setText(strdd + " "
                        + strMonth + " " + strYear);
            }
        } else
        {
            textview_top.setText(getString(R.string.today));
            textview_day.setText(getString(R.string.today));
        }
        ifshow = true;
        return true;
    }

    public boolean showDayCalendar(int nextDay)
    {
        calendar.add(Calendar.DAY_OF_MONTH, nextDay);
        return showDayCalendar(calendar);
    }

    public boolean showWeekCalendar(int week)
    {
        textview_week.setVisibility(View.VISIBLE);
        textview_month.setVisibility(View.GONE);
        days = 7;
        mWeek = 7;
        calendar.add(Calendar.DAY_OF_MONTH, week);
        calendar.set(Calendar.DAY_OF_WEEK, 2);
        if (new SimpleDateFormat("yyyyMMdd").format(calendar.getTime())
                .compareTo(new SimpleDateFormat("yyyyMMdd").format(new Date())) > 0)
        {
            Toast.makeText(PublicData.appContext2, R.string.no_more_data,
                    Toast.LENGTH_SHORT).show();
            calendar.add(Calendar.DAY_OF_MONTH, -7);
            calendar.set(Calendar.DAY_OF_WEEK, 2);
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("MM/dd");
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy");
        Date date = calendar.getTime();
        Date date1 = CommonUtil.getLastDayOfWeek(date);
        textview_day.setText(format.format(date) + " - " + format.format(date1)
                + " " + format1.format(date1));
        firstDayOfWeek = date;
        ifshow = true;
        return true;
    }

    public boolean showMonthCalendar(int month)
    {
        textview_week.setVisibility(View.GONE);
        textview_month.setVisibility(View.VISIBLE);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, month);
        if (new SimpleDateFormat("yyyyMMdd").format(calendar.getTime())
                .compareTo(new SimpleDateFormat("yyyyMMdd").format(new Date())) > 0)
        {
            Toast.makeText(PublicData.appContext2, R.string.no_more_data,
                    Toast.LENGTH_SHORT).show();
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.add(Calendar.MONTH, -1);
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("MM yyyy");
        String year = format.format(calendar.getTime());
        textview_day.setText(year);
        firstDayOfMonth = calendar.getTime();

        days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        Log.d(TAG, ">>>>>>>>>>>>>>>>days:" + days);
        return true;
    }

    public void showRealAndGoalData()
    {
        String mshowType;
        String mshowDot;
        if (!"".equals(commonShowType) && commonShowType.length() >= 4)
        {
            mshowDot = commonShowType.substring(2, 4);
            mshowType = commonShowType.substring(0, 2);
        } else
        {
            mshowType = "11";
            mshowDot = "01";
        }

        if("11".equals(mshowType))
        {
            commonShowType = "1101";
            common_layout.setVisibility(View.VISIBLE);
            if("01".equals(mshowDot))
            {
                common_day_layout.setVisibility(View.VISIBLE);
                common_weekAndMonth_layout.setVisibility(View.GONE);
                common_day_tv_left01.setText(daySteps+"");
                common_day_tv_left02.setText(getString(R.string.bar_title_steps));

                int tmpRate = daySteps*100/targetSteps;//integer
                common_day_tv_right01.setText(tmpRate+"%");
            }else
            {
                common_day_layout.setVisibility(View.GONE);
                common_weekAndMonth_layout.setVisibility(View.VISIBLE);
                common_weekAndMonth_tv_center02.setText(targetSteps+"");
                common_weekAndMonth_tv_center03.setText(getString(R.string.bar_title_steps));
            }
            common_show_layout.setVisibility(View.VISIBLE);

        }else if("22".equals(mshowType))
        {
            // 按步长0.75米估算距离(千米)
            double dd = (float) daySteps;
            float dayDistance = Math.round(dd * 0.75 / 1000.0 * 100.0) / 100.0F;
            commonShowType = "2201";
            common_layout.setVisibility(View.VISIBLE);
            if("01".equals(mshowDot))
            {
                common_day_layout.setVisibility(View.VISIBLE);
                common_weekAndMonth_layout.setVisibility(View.GONE);
                common_day_tv_left01.setText(dayDistance+"");
                common_day_tv_left02.setText(getString(R.string.km));
                common_day_tv_right01.setText(dayDistance * 100.0F / targetDistance + "%");
            }else
            {
                common_day_layout.setVisibility(View.GONE);
                common_weekAndMonth_layout.setVisibility(View.VISIBLE);
                common_weekAndMonth_tv_center02.setText(targetDistance+"");
                common_weekAndMonth_tv_center03.setText(getString(R.string.km));
            }
            common_show_layout.setVisibility(View.VISIBLE);
        }else if("33".equals(mshowType))
        {
            commonShowType = "3301";
            common_layout.setVisibility(View.VISIBLE);
            if("01".equals(mshowDot))
            {
                common_day_layout.setVisibility(View.VISIBLE);
                common_weekAndMonth_layout.setVisibility(View.GONE);
                common_day_tv_left01.setText(dayEner+"");
                common_day_tv_left02.setText(getString(R.string.kcal));
                int tmpRate = dayEner*100/targetCalories;//integer
                common_day_tv_right01.setText(tmpRate+"%");
            }else
            {
                common_day_layout.setVisibility(View.GONE);
                common_weekAndMonth_layout.setVisibility(View.VISIBLE);
                common_weekAndMonth_tv_center02.setText(targetCalories+"");
                common_weekAndMonth_tv_center03.setText(getString(R.string.kcal));
            }
            common_show_layout.setVisibility(View.VISIBLE);
        }
    }
    public void updateShowLastSyncInfo()
    {
        //更新同步信息
        String language = getResources().getConfiguration().locale.getLanguage();
        Log.d(TAG, "--------language:"+language);
        String lastSyncDate = (String)ConfigHelper.getSharePref(PublicData.appContext2,
                "setting", "top_hint_lastsynced_date_key", 1);
        String lastSyncTime = (String)ConfigHelper.getSharePref(PublicData.appContext2,
                "setting", "top_hint_lastsynced_time_key", 1);
        int battery = (Integer)ConfigHelper.getSharePref(PublicData.appContext2, "setting",
                "top_hint_battery_key", 2);
        Log.i("TabSportsActivity",">>1lastDate:"+lastSyncDate);
        String yy = "";
        String mm = "";
        String dd = "";
        if("".equals(lastSyncDate))
        {
            rl_top_hint.setVisibility(View.GONE);
        }else
        {
            rl_top_hint.setVisibility(View.VISIBLE);
            Calendar cd = Calendar.getInstance();
            Date today =new Date();
            cd.setTime(today);
            cd.add(Calendar.DAY_OF_MONTH, -1);

            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            String today_str = format.format(new Date());
            String yesterday_str =  format.format(cd.getTime());
            Log.i("TabSportsActivity",">>1today:"+ today_str);
            Log.i("TabSportsActivity",">>1yesterday:"+yesterday_str);

            if(lastSyncDate.equals(today_str))
            {
                lastSyncDate = getString(R.string.today1) + " " + lastSyncTime;
            }
            else if(lastSyncDate.equals(yesterday_str))
            {
                lastSyncDate = getString(R.string.Yesterday) + " " + lastSyncTime;
            }else
            {
                String[] numbers = lastSyncDate.split("-");
                if(numbers.length == 3)
                {
                    yy = numbers[0];
                    mm = numbers[1];
                    dd = numbers[2];
                }

                String tmp1;
                if("en".equals(language))
                {
                    tmp1 = mm + "/" + dd + "/" + yy;
                }else if("zh".equals(language))
                {
                    tmp1 = yy + "/" + mm + "/" + dd;
                }else
                {
                    tmp1 = dd + "/" + mm + "/" + yy;
                }
                lastSyncDate = tmp1 + " " +  lastSyncTime;
            }
            tv_left_hint02.setText(lastSyncDate);
        }
        if(battery != -1)
        {
            tv_right_hint02.setText(battery+"%");
        }
        //设置电量图片的显示
        if(battery <= 20)
        {
            iv_right_battery01.setVisibility(View.VISIBLE);
            iv_right_battery02.setVisibility(View.GONE);
            iv_right_battery03.setVisibility(View.GONE);
            iv_right_battery04.setVisibility(View.GONE);
        }else if(battery > 20 && battery <= 50)
        {
            iv_right_battery01.setVisibility(View.GONE);
            iv_right_battery02.setVisibility(View.VISIBLE);
            iv_right_battery03.setVisibility(View.GONE);
            iv_right_battery04.setVisibility(View.GONE);
        }else if(battery > 50 && battery <= 75)
        {
            iv_right_battery01.setVisibility(View.GONE);
            iv_right_battery02.setVisibility(View.GONE);
            iv_right_battery03.setVisibility(View.VISIBLE);
            iv_right_battery04.setVisibility(View.GONE);
        }else if(battery > 75)
        {
            iv_right_battery01.setVisibility(View.GONE);
            iv_right_battery02.setVisibility(View.GONE);
            iv_right_battery03.setVisibility(View.GONE);
            iv_right_battery04.setVisibility(View.VISIBLE);
        }
    }

    // 根据当天数据与目标计算各进度条的长度
    public void synChangeBarHeight()
    {
        int total_width = tv_line_left_width.getWidth();
        int total_height = ll_steps.getHeight();
        if (total_width > 0) llstep_width = total_width;
        if (llstep_width > 0) total_width = llstep_width;
        int show_width = 0;
        Logger.i(TAG, ">>>>>>>>>>>|h:" + ll_steps.getHeight() + "|w:" + ll_steps.getWidth());
        CircleRing mCircleRing = new CircleRing();
        if (targetSteps > 0)
        {
            if (daySteps >= targetSteps)
            {
                show_width = total_width;
            } else
            {
                show_width = daySteps * total_width / targetSteps;
            }
        }
        mCircleRing.setRealStep(daySteps);
        mCircleRing.setTargetStep(targetSteps);
        Logger.i(TAG, ">>>>>>>>>>>daySteps:" + daySteps + " ||targetSteps:"
                + targetSteps);
        Logger.i(TAG, ">>>>>>>>>>>show_steps_width:" + show_width);

        //distance:

        double tmp_distance = dayDistance / 1000 * 100 / 100;
        Log.d(TAG, ">>>>tmp_distance:" + tmp_distance);
        int show_distances_width = 0;
        String heightUnit = (String)ConfigHelper.getSharePref(PublicData.appContext2,"setting","heightunit",1);
        double goal_distance = targetDistance;
        if ("0".equals(heightUnit))
        {
            goal_distance = CommonUtil.Mile2KM(goal_distance);
        }

        if (tmp_distance >= goal_distance)
        {
            show_distances_width = total_width;
        } else
        {
            show_distances_width = (int) (total_width * tmp_distance / goal_distance);
        }
        mCircleRing.setRealDist(tmp_distance);
        mCircleRing.setTargetDist(goal_distance);
        Logger.i(TAG, ">>>>>>>>>>>tmp_distance:" + tmp_distance
                + " ||goal_distance:" + targetDistance);
        Logger.i(TAG, ">>>>>>>>>>>show_distances_width:" + show_distances_width);

        // 如果正好到达计划的消耗卡路里，就等于总线条线长
        int show_calories_width = 0;
        if (dayEner >= targetCalories)
        {
            show_calories_width = total_width;
        } else
        {
            show_calories_width = dayEner * total_width / targetCalories;
        }

        mCircleRing.setRealCal(dayEner);
        mCircleRing.setTargetCal(targetCalories);
        Logger.i(TAG, ">>>>>>>>>>>dayEner:" + dayEner + " ||goal_calories:"
                + targetCalories);
        Logger.i(TAG, ">>>>>>>>>>>show_calories_width:" + show_calories_width);

        // 如果达到目标睡眠时间，就等于总线条线长
        int show_sleeps_width = total_width;
        double tmp_sleep = this.slept_hours2;
        if (!(tmp_sleep >= targetSleep))
        {
            show_sleeps_width = (int) (total_width * tmp_sleep) / targetSleep;
        }
        mCircleRing.setRealSleep(tmp_sleep);
        mCircleRing.setTargetSleep(targetSleep);
        Logger.i(TAG, ">>>>>>>>>>>tmp_sleep:" + tmp_sleep
                + " ||goal_sleep:" + targetSleep);
        Logger.i(TAG, ">>>>>>>>>>>show_sleeps_width:" + show_sleeps_width);

        if (screenHeight == 0)
        {
            DisplayMetrics dm = new DisplayMetrics();
            dm = getResources().getDisplayMetrics();
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
        }
        int titleheight = 270;
        if(getActivity() != null)
        {
            titleheight = CommonUtil.dip2px(getActivity(), 90);
        }
        Log.d(TAG, "<<<---标题栏+日历 像素高度："+titleheight);
        int remaining_height = (screenHeight - 169 - titleheight - 100) / 4;
        int mheight = mUiHelper
                .computeHeightScale(145);
        ViewGroup.LayoutParams params1 = rl_steps.getLayoutParams();
        params1.height = mheight;
        rl_steps.setLayoutParams(params1);

        ViewGroup.LayoutParams params4 = ll_steps_left.getLayoutParams();
        params4.height = mheight;
        ll_steps_left.setLayoutParams(params4);

        ViewGroup.LayoutParams params9 = rl_steps_right.getLayoutParams();
        params9.height = mheight;
        rl_steps_right.setLayoutParams(params9);

        ViewGroup.LayoutParams params2 = rl_distances.getLayoutParams();
        params2.height = mheight;
        rl_distances.setLayoutParams(params2);

        ViewGroup.LayoutParams params5 = ll_distances_left.getLayoutParams();
        params5.height = mheight;
        ll_distances_left.setLayoutParams(params5);

        ViewGroup.LayoutParams params10 = rl_distances_right.getLayoutParams();
        params10.height = mheight;
        rl_distances_right.setLayoutParams(params10);



        ViewGroup.LayoutParams params3 = rl_calories.getLayoutParams();
        params3.height = mheight;
        rl_calories.setLayoutParams(params3);

        ViewGroup.LayoutParams params6 = ll_calories_left.getLayoutParams();
        params6.height = mheight;
        ll_calories_left.setLayoutParams(params6);

        ViewGroup.LayoutParams params11 = rl_calories_right.getLayoutParams();
        params11.height = mheight;
        rl_calories_right.setLayoutParams(params11);


        ViewGroup.LayoutParams params7 = rl_sleeps.getLayoutParams();
        params7.height = mheight;
        rl_sleeps.setLayoutParams(params7);

        ViewGroup.LayoutParams params8 = ll_sleep_left.getLayoutParams();
        params8.height = mheight;
        ll_sleep_left.setLayoutParams(params8);

        ViewGroup.LayoutParams params12 = rl_sleep_right.getLayoutParams();
        params12.height = mheight;
        rl_sleep_right.setLayoutParams(params12);

        if(getActivity() != null)
        {

            RelativeLayout.LayoutParams params =
                    new RelativeLayout.LayoutParams(
                            show_width,
                            remaining_height);
            TextView tv = new TextView(getActivity());
            tv.setId(2);
            tv.setBackgroundColor(Color.parseColor("#18b474"));
            ll_steps_sub.removeAllViews();
            ll_steps_sub.addView(tv, params);

            RelativeLayout.LayoutParams params2_dis =
                    new RelativeLayout.LayoutParams(
                            show_distances_width,
                            remaining_height);
            TextView tv2_dis = new TextView(getActivity());
            tv2_dis.setId(2);
            tv2_dis.setBackgroundColor(Color.parseColor("#fbb040"));
            ll_distances_sub.removeAllViews();
            ll_distances_sub.addView(tv2_dis, params2_dis);

            RelativeLayout.LayoutParams params3_cal =
                    new RelativeLayout.LayoutParams(
                            show_calories_width,
                            remaining_height);
            TextView tv3_cal = new TextView(getActivity());
            tv3_cal.setId(2);
            tv3_cal.setBackgroundColor(Color.parseColor("#f37238"));
            ll_calories_sub.removeAllViews();
            ll_calories_sub.addView(tv3_cal, params3_cal);

            RelativeLayout.LayoutParams params4_slp =
                    new RelativeLayout.LayoutParams(
                            show_sleeps_width,
                            remaining_height);
            TextView tv4_slp = new TextView(getActivity());
            tv4_slp.setId(2);
            tv4_slp.setBackgroundColor(Color.parseColor("#7661AA"));
            ll_sleeps_sub.removeAllViews();
            ll_sleeps_sub.addView(tv4_slp, params4_slp);
        }
    }

    private class GetDataTask extends AsyncTask<Void, Void, String[]>
    {

        @Override
        protected String[] doInBackground(Void... params)
        {
            try
            {
                Thread.sleep(4000);
            } catch (InterruptedException e)
            {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] result)
        {
            mPullRefreshScrollView.onRefreshComplete();

            super.onPostExecute(result);
        }
    }

    private class ThreadGetDBData extends Thread
    {
        @Override
        public synchronized void run()
        {
            Calendar c = Calendar.getInstance();
            int n_getDay = c.get(Calendar.DAY_OF_MONTH);
            int now_getDay = calendar.get(Calendar.DAY_OF_MONTH);
            if (n_getDay == now_getDay)
            {
                isGetTodayData = true;
                Log.d("test-data", "is getToday Data");
            } else
            {
                isGetTodayData = false;
                Log.d("test-data", "Not getToday Data");
            }
            mSportsEveryDate = new DBService2(getActivity())
                    .getSportsEveryDate(calendar);// 本地数据库
            if (mSportsEveryDate != null)
            {
                Log.i("test-data", "<<=========mSportsEveryDate is not null");
                dayEner = mSportsEveryDate.date_cal;
                daySteps = mSportsEveryDate.date_steps;
                Log.d("test-data", "daystep:" + daySteps);
                localDaySteps = mSportsEveryDate.date_steps;
                localDayCalories = mSportsEveryDate.date_cal;
            } else
            {
                Log.i(TAG, "<<=========mSportsEveryDate is null");
                dayEner = 0;
                daySteps = 0;
                dayDistance = 0;
                Log.d("test-data", "daystep:" + daySteps);
                localDaySteps = 0;
                localDayCalories = 0;
            }
            dayTime = 0;

            ((Integer) ConfigHelper.getSharePref(
                    PublicData.appContext2, "setting", "cur_steps_total", 2)).intValue();
            ((Integer) ConfigHelper.getSharePref(
                    PublicData.appContext2, "setting", "cur_calories_total", 2)).intValue();
            HttpUtil util = new HttpUtil(PublicData.appContext2);
            Log.d(TAG, "----------getActivity():" + getActivity());
            // 当前日历
            String dateStr = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());

            dayEner = 0;
            daySteps = 0;
            dayDistance = 0;// 总里程
            String watchId = (String) ConfigHelper.getSharePref(
                    PublicData.appContext2, "setting",
                    "CURRENT_BIND_ID_ITEM", 1);

            String tmpstartTime = dateStr + " 00:00:00";
            String tmpendTime = dateStr + " 23:59:59";
            String param = "watchId=" + watchId + "&watchType=L28"
                    + "&startTime=" + tmpstartTime
                    + "&endTime=" + tmpendTime + "&queryType=1&userId="
                    + (String) ConfigHelper.getCommonSharePref(
                    PublicData.appContext2, "setting",
                    "CURRENT_USERID_ITEM", 1);
            int respondStatus = util.httpReq("POST", "http://cloud.example/sport/api/get_sport_total", param);
            String respondBody = util.httpResponseResult;
            try
            {
                if (respondStatus != 0) // 如果返回状态不为0,返回异常错误
                {
                    mHandler.obtainMessage(respondStatus, "Fail!")
                            .sendToTarget();
                } else
                {
                    boolean isToDayExist = dbService.getSportsDataCount() > 0;
                    Log.d("test-data", "local data count:" + dbService.getSportsDataCount());
                    if (respondBody.indexOf("\"result\"") != -1
                            && respondBody.indexOf("\"message\"") != -1
                            && respondBody.indexOf("\"data\"") != -1)
                    {
                        JSONObject myjsonObject = new JSONObject(respondBody);
                        String result = myjsonObject.getString("result");

                        if ("0".equals(result))
                        {
                            Log.d("test-data", "query success!");
                            String data = myjsonObject.getString("data");
                            Log.i(TAG, ">>data:" + data);
                            String mdata = data.substring(1, data.length() - 1);
                            Log.d(TAG, ">>mdata:" + mdata);
                            if (isGetTodayData && !isToDayExist)
                            {
                                int oldDaysteps = 0;

                                float oldDaydis = 0.000f;
                                int oldDaycal = 0;

                                ConfigHelper.setSharePref(
                                        PublicData.appContext2, "setting",
                                        "TEMP_DAYSTEP", oldDaysteps);
                                ConfigHelper.setSharePref(
                                        PublicData.appContext2, "setting",
                                        "TEMP_DAYDIS", oldDaydis);
                                ConfigHelper.setSharePref(
                                        PublicData.appContext2, "setting",
                                        "TEMP_DAYCAL", oldDaycal);

                            }
                            if (mdata != null && !"".equals(mdata))
                            {

                                JSONObject jsonObject2 = new JSONObject(mdata);
                                if (!jsonObject2.isNull("steps") && !jsonObject2.isNull("cal") && !jsonObject2.isNull("dist"))// 服务器步数、卡路里、距离
                                {
                                    daySteps = jsonObject2.getInt("steps");
                                    double calories = jsonObject2
                                            .getDouble("cal");
                                    dayEner = (int) calories;
                                    dayDistance = jsonObject2.getDouble("dist");

                                    // 当天且本地没有待上传的运动数据时，缓存云端当天数据
                                    if (isGetTodayData && !isToDayExist)
                                    {
                                        ConfigHelper.setSharePref(
                                                PublicData.appContext2,
                                                "setting", "TEMP_DAYSTEP",
                                                daySteps);
                                        ConfigHelper.setSharePref(
                                                PublicData.appContext2,
                                                "setting", "TEMP_DAYDIS",
                                                (float) dayDistance);
                                        ConfigHelper.setSharePref(
                                                PublicData.appContext2,
                                                "setting", "TEMP_DAYCAL",
                                                dayEner);

                                        SimpleDateFormat format = new SimpleDateFormat(
                                                "yyyy-MM-dd");
                                        String str1 = format.format(new Date());
                                        ConfigHelper
                                                .setSharePref(
                                                        PublicData.appContext2,
                                                        "setting",
                                                        "lastsynced_total_date_key",
                                                        str1);
                                    }

                                    Log.d("test-data", "save success!");
                                    Log.d(TAG, "<<=======当天云端步数：" + daySteps
                                            + " |云端卡路里:" + dayEner);
                                    Log.d(TAG,
                                            "<<=======当天手表汇总步数："
                                                    + localDaySteps
                                                    + " |当天手表汇总卡路里:"
                                                    + localDayCalories);

                                    SimpleDateFormat format = new SimpleDateFormat(
                                            "yyyy-MM-dd");

                                    Log.i(TAG, "<<===========str0:"
                                            + format.format(new Date()) + "|str1:"
                                            + format.format(calendar.getTime()));

                                }
                            }
                            mHandler.obtainMessage(1002, "operation success!")
                                    .sendToTarget();

                        } else
                        {
                            Log.d(TAG, "==>>HIDDEN_DIALOG!");
                            mHandler.obtainMessage(HIDDEN_DIALOG, "HIDDEN_DIALOG")
                                    .sendToTarget();

                        }
                    } else
                    {
                        Log.d(TAG, "==>>HIDDEN_DIALOG!");
                        mHandler.obtainMessage(HIDDEN_DIALOG, "HIDDEN_DIALOG")
                                .sendToTarget();

                    }

                }
            } catch (JSONException e)
            {
                e.printStackTrace();
                mHandler.obtainMessage(3, "JSONException!")
                        .sendToTarget();

            }

            getCloudSleepData(calendar);//获取云端的睡眠数据

            Log.d(TAG, "==>>云端返回数据：" + respondBody);
            Logger.i(TAG, "dayTime0=" + dayTime + " dayEne0r =" + dayEner
                    + " dayStep0s=" + daySteps);

            targetSteps = 7000;
            int tmpTarget = 0;
            try
            {
                tmpTarget = (Integer) ConfigHelper.getSharePref(
                        PublicData.appContext2, "setting",
                        "total_target_steps_key", 2);
            } catch (Exception e)
            {
            }
            // 加入个人配置的计划步数
            if (tmpTarget > 0)
                targetSteps = tmpTarget;

            targetDistance = 5;// 默认值
            int tmpTargetDistance = (Integer) ConfigHelper.getSharePref(
                    PublicData.appContext2, "setting",
                    "total_target_distance_key", 2);
            String heightUnit = (String)ConfigHelper.getSharePref(PublicData.appContext2,"setting","heightunit",1);
            if (tmpTargetDistance > 0)
                targetDistance = tmpTargetDistance;

            targetCalories = 350;// 默认值
            int tmpTargetCal = (Integer) ConfigHelper.getSharePref(
                    PublicData.appContext2, "setting",
                    "total_target_calories_key", 2);
            if (tmpTargetCal > 0)
                targetCalories = tmpTargetCal;

            targetSleep = 8;// 默认值
            int tmpTargetSleep = (Integer) ConfigHelper.getSharePref(
                    PublicData.appContext2, "setting",
                    "total_target_sleep_key", 2);
            if (tmpTargetSleep > 0)
                targetSleep = tmpTargetSleep;

            current24HSteps = DataService.get24HourSportsData(mDaySportsDataList);
            List<SleepData> sleepDataList = dbService.getSleepDataList(calendar);
            mMapOneDaySleepTime = DataService.getOneDaySleepTimeListlocal(sleepDataList);
            long lightSleep = DataService.totalLightSleep(mMapOneDaySleepTime) / 1000;
            long deepSleep = DataService.totalDeepSleep(mMapOneDaySleepTime) / 1000;
            long tmp_sleep = lightSleep + deepSleep;
            slept_hours = (int) tmp_sleep / 3600;
            slept_mins = (int) (tmp_sleep)/ 60 % 60 ;
            long tmp_awake_time = DataService.totalAwakeTime(mMapOneDaySleepTime) / 1000;// 清醒总时间(秒单位)
            awake_times = DataService.awakeTimes(mMapOneDaySleepTime);// 清醒次数

            int defaultSleep = (Integer) ConfigHelper.getSharePref(
                    PublicData.appContext2, "setting",
                    "SLEEP_ITEM", 2);
            if (defaultSleep == -1)
                defaultSleep = 8;
            // 睡眠达成率 = 总的睡眠时长（浅睡＋深睡）/（（设置值 + 1） * 60） * 100
            defaultSleep = defaultSleep + 1;
            slept_goal = (int) Math.rint(tmp_sleep * 100.0F / 60.0F / (defaultSleep * 60));

            light_sleep_hours = (int) lightSleep / 3600; // 浅度睡眠时间
            light_sleep_mins = (int) lightSleep / 60 % 60; // 浅度睡眠时间

            deep_sleep_hours = (int) deepSleep / 3600;
            deep_sleep_mins = (int) deepSleep / 60 % 60; // 深度睡眠时间

            awake_hours = (int) tmp_awake_time / 3600;
            awake_mins = (int) tmp_awake_time / 60 % 60; // 清醒时间

            total_bed_hours = (int) (tmp_sleep + tmp_awake_time) / 3600; // 总的床上时间

            total_bed_mins = (int) (tmp_sleep + tmp_awake_time) / 60 % 60; // 总的床上时间

            if (getActivity() != null)
            {
                getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        updateDisplayInfo();
                    }
                });
            }
        }
    }

    private void download7DaySports(Calendar cal)
    {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String endDay = format.format(cal.getTime());
        Calendar startCal = Calendar.getInstance();
        Date date;
        try
        {
            date = format.parse(endDay);
            Log.d(TAG, "<<==当 天日期:" + endDay);
        } catch (ParseException e)
        {
            e.printStackTrace();
            date = new Date();
        }
        startCal.setTime(date);
        startCal.add(Calendar.DAY_OF_YEAR, -6);
        Log.d(TAG, "<<==7 天前日期:" + format.format(startCal.getTime()));
        String startDay = format.format(startCal.getTime());
        HttpUtil util = new HttpUtil(getActivity());
        Log.d(TAG, "----------getActivity():" + getActivity());
        String watchId = (String) ConfigHelper.getSharePref(
                PublicData.appContext2, "setting",
                "CURRENT_BIND_ID_ITEM", 1);
        String tmpstartTime = startDay + " 00:00:00";
        String tmpendTime = endDay + " 23:59:59";
        int respondStatus = util.httpReq("POST", "http://cloud.example/sport/api/get_sport_total",
                "watchId=" + watchId + "&watchType=L28&startTime=" + tmpstartTime
                        + "&endTime=" + tmpendTime + "&queryType=1&userId="
                        + (String) ConfigHelper.getCommonSharePref(PublicData.appContext2,
                        "setting", "CURRENT_USERID_ITEM", 1));
        String respondBody = util.httpResponseResult;
        try
        {
            if (respondStatus != 0)
            {
                mHandler.obtainMessage(respondStatus, "Fail!").sendToTarget();
            } else if (respondBody.indexOf("\"result\"") != -1
                    && respondBody.indexOf("\"message\"") != -1
                    && respondBody.indexOf("\"data\"") != -1)
            {
                JSONObject myjsonObject = new JSONObject(respondBody);
                if ("0".equals(myjsonObject.getString("result")))
                {
                    String data = myjsonObject.getString("data");
                    Log.i(TAG, ">>7days data:" + data);
                    String mdata = data.substring(1, data.length() - 1);
                    Log.d(TAG, ">>7days mdata:" + mdata);
                    if (mdata != null && !"".equals(mdata))
                    {
                        JSONObject jsonObject2 = new JSONObject(mdata);
                        if (!jsonObject2.isNull("steps") && !jsonObject2.isNull("cal")
                                && !jsonObject2.isNull("dist"))
                        {
                            daySteps = jsonObject2.getInt("steps");
                            dayEner = jsonObject2.getInt("cal");
                            dayEner = Math.round(dayEner / 1000.0F);
                            dayDistance = jsonObject2.getDouble("dist");
                            jsonObject2.getString("days");
                        }
                    }
                    mHandler.obtainMessage(1002, "operation success!").sendToTarget();
                } else
                {
                    Log.d(TAG, "==>>HIDDEN_DIALOG!");
                    mHandler.obtainMessage(HIDDEN_DIALOG, "HIDDEN_DIALOG").sendToTarget();
                }
            } else
            {
                Log.d(TAG, "==>>HIDDEN_DIALOG!");
                mHandler.obtainMessage(HIDDEN_DIALOG, "HIDDEN_DIALOG").sendToTarget();
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
            mHandler.obtainMessage(3, "JSONException!").sendToTarget();
        }
    }

    private void saveSportData2(int steps, int calories)
    {
        HttpUtil util = new HttpUtil(getActivity());
        boolean sex = (Boolean) ConfigHelper.getSharePref(PublicData.appContext2, "setting", "SEX_ITEM", 4);
        ((Integer) ConfigHelper.getSharePref(PublicData.appContext2, "setting", "HEIGHT_ITEM", 2)).intValue();
        String height = (String) ConfigHelper.getSharePref(PublicData.appContext2, "setting", "info_height", 1);
        String heightUnit = (String) ConfigHelper.getSharePref(PublicData.appContext2, "setting", "heightunit", 1);
        int heightCm = 0;
        if (!"".equals(height))
        {
            if ("0".equals(heightUnit))
            {
                // 英寸转换为厘米
                heightCm = (int) (Float.valueOf(height).floatValue() * 2.54);
            } else
            {
                heightCm = (int) Float.valueOf(height).floatValue();
            }
        }
        // 步长(厘米)
        float stride;
        if (sex)
        {
            if ("".equals(height))
            {
                stride = 70.55F;
            } else
            {
                stride = (float) (heightCm * 0.415);
            }
        } else if ("".equals(height))
        {
            stride = 66.08F;
        } else
        {
            stride = (float) (heightCm * 0.413);
        }
        Log.d(TAG, "================时区偏移：" + TimeZone.getDefault().getRawOffset() / 3600000);
        long startTime = new Date().getTime() / 1000L + 28800L;
        long endTime = new Date().getTime() / 1000L + 28800L;
        ((Integer) ConfigHelper.getSharePref(PublicData.appContext2, "setting", "cur_steps_total", 2)).intValue();
        String value = "{\"startTime\":\"" + startTime + "\",\"endTime\":\"" + endTime + "\",\"steps\":\"" + steps
                + "\",\"dist\":\"" + stride * steps / 100.0F + "\",\"speed\":\"0\",\"cal\":\"" + calories / 1000.0F
                + "\",\"avgRate\":\"0\",\"minRate\":\"0\",\"maxRate\":\"0\"}";
        int respondStatus = util.httpReq("POST", "http://cloud.example/api/comm/api/sportdataupload",
                "sportDatas={\"watchId\":\""
                        + (String) ConfigHelper.getSharePref(PublicData.appContext2, "setting", "CURRENT_BIND_ID_ITEM", 1)
                        + "\",\"version\":\"1.0.0\",\"type\":\"L28\",\"customer\":\"examplecustomer\",\"values\":["
                        + value + "]}");
        String respondBody = util.httpResponseResult;
        Log.d(TAG, "<<===respondStatus:" + respondStatus);
        Log.d(TAG, "<<===respondBody:" + respondBody);
        new HttpResDataService(getActivity()).commonParse(respondStatus, respondBody, "");
    }

    private void sendDelayedMsg() {
        Message msg = new Message();
        msg.what = 10086;
        mHandler.sendMessageDelayed(msg, 30000);
    }

    /**
     * 获取当前calendar日期的本地睡眠数据
     */
    private void getSleepDataFromLocal()
    {
        if (!getCurMothDataOK)
            return;

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Calendar today = Calendar.getInstance();
        today.setTime(calendar.getTime());
        long currentTimeSlot = today.getTimeInMillis() / 1000;
        String cuurentTime = df.format(today.getTime());
        today.add(Calendar.DAY_OF_MONTH, -1);// 前一天
        String startTime = df.format(today.getTime());
        Log.d(TAG, "get local data region" + startTime + "  ," + cuurentTime);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        format.setTimeZone(TimeZone.getTimeZone("GMT"));

        int[] outQueryStatus = new int[1];
        List<SleepData> sleeps = dbService.getSleepCacheDataList(startTime,cuurentTime, outQueryStatus);
        //如果正在自动同步数据则直接返回
        if(outQueryStatus[0] == 2000)
        {
            showProgressDialog();
            return;
        }
        Log.d(TAG, "return value: " + outQueryStatus[0]);
        for (SleepData tSleep : sleeps)
        {
            Log.d(TAG, "get time from db   time :" + format.format(new Date(tSleep.sleep_time_stamp)) + " type: " + tSleep.sleep_type);
        }
        List listDay = DataService
                .getOneDaySleepTimeListByDate2(sleeps);

        if (listDay != null)
            Log.d(TAG, "listDay size :" + listDay.size());
        // 获取当日的数据
        mMapOneDaySleepTime = null;
        if (listDay == null)
        {
            Log.d(TAG, "GetDayResult is Null");
            return;
        }
        for (HashMap day : (List<HashMap>) listDay)
        {
            if (day.get("datetime") == null) continue;
            List<SleepTime> sleepLis = (List<SleepTime>) day.get("datetime");
            long tUTC_Start = sleepLis.get(0).endTime / 1000;
            if (CommonUtil.isSameDay(currentTimeSlot, tUTC_Start))
            {// in today
                if (mMapOneDaySleepTime == null)
                {
                    mMapOneDaySleepTime = new HashMap<>();
                }
                CommonUtil.myAddPieceSleepData(mMapOneDaySleepTime, day);
                Log.d(TAG, " In same day : UTC" + tUTC_Start + ",local" + currentTimeSlot);
            } else
            {
                Log.d(TAG, "Not in same day : UTC" + tUTC_Start + ",local" + currentTimeSlot);
            }
        }
    }

    private boolean isNetworkConnected(Context context)
    {
        if (context == null)
        {
            Log.d(TAG, "context is null..........");
            return false;
        }
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null)
            return false;
        NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
        if (networkInfo == null)
            return false;
        return (networkInfo.isAvailable() && networkInfo.isConnected());
    }

    // 发送本条消息，以通知handler自动关闭对话框
    private void sendDelayedMsg2() {
        Log.d(TAG, "<<<<sendDelayedMsg2");
        Message msg = new Message();
        msg.what = 888;
        mHandler.sendMessageDelayed(msg, 45000);
    }

    View.OnClickListener clickLister = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            String mshowDot;
            if (!"".equals(commonShowType) && commonShowType.length() >= 4)
            {
                mshowDot = commonShowType.substring(2, 4);
            } else
            {
                mshowDot = "01";
            }

            switch (v.getId())
            {
                case R.id.btn_right_bluetooth:
                    if (mBluetoothAdapter == null)
                    {
                        Toast.makeText(PublicData.appContext2, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    boolean ifNetWorkConnected = httputil.isNetworkConnected();
                    if (!ifNetWorkConnected)
                    {
                        Toast.makeText(PublicData.appContext2,
                                PublicData.appContext2.getString(R.string.NetWorkError),
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    PublicData.BindingPedometer = PublicData.isBindingPedometer(
                            getActivity(), 1);
                    if (PublicData.BindingPedometer)
                    {
                        if (!mBluetoothAdapter.isEnabled())
                        {
                            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            getActivity().startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                        } else
                        {
                            sendDelayedMsg();
                            app = (GlobalApp) getActivity().getApplication();

                            app.setCalendar(Calendar.getInstance());
                            showDayCalendar(app.getCalendar());
                            btn_right_bluetooth.setVisibility(View.GONE);
                            mDeviceAddress = (String) ConfigHelper
                                    .getSharePref(PublicData.appContext2,
                                            "setting", "MAC_KEY", 1);

                            FragmentActivity activity = getActivity();
                            Intent intent = new Intent(activity, SynDataActivity2.class);
                            intent.putExtra("mac", mDeviceAddress);
                            startActivityForResult(intent, REQUEST_DATA_LOADED);
                        }
                    }
                    break;
                case R.id.btn_left:
                    Log.d("new-test", "btn_left click");
                    CommonUtil.showShareView(getActivity());
                    break;
                case R.id.imagebutton_add:
                    Log.d("new-test", "img_add");
                    Log.d(TAG,">>>dateType:"+mshowDot);
                    if (!showDayCalendar(1))
                    {
                        mHandler.obtainMessage(HIDDEN_DIALOG, "operation success!")
                                .sendToTarget();
                    } else
                    {
                        getSportData();
                    }
                    break;
                case R.id.imagebutton_sub:
                    Log.d("new-test", "img_sub");
                    Log.d(TAG, ">>>dateType:" + mshowDot);
                    showDayCalendar(-1);
                    getSportData();

                    break;
                case R.id.ll_steps:
                    Log.d("new-test", "ll_step");
                    Logger.i(TAG, "steps>>>>>>>>>>-->");
                    FragmentActivity act1 = getActivity();
                    Intent intent1 = new Intent(act1, MainActivity.class);
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("dateType", "1101");
                    intent1.putExtras(bundle1);
                    getActivity().startActivity(intent1);
                    getActivity().finish();
                    getActivity().overridePendingTransition(
                            R.anim.slide_left_in, R.anim.slide_right_out);
                    break;
                case R.id.ll_sleeps:
                    Log.d("new-test", "ll_sleep");
                    Logger.i(TAG, "sleeps>>>>>>>>>>-->");
                    FragmentActivity act3 = getActivity();
                    Intent intent3 = new Intent(act3, MainActivity.class);
                    Bundle bundle3 = new Bundle();
                    bundle3.putString("dateType", "4401");
                    intent3.putExtras(bundle3);
                    getActivity().startActivity(intent3);
                    getActivity().finish();
                    getActivity().overridePendingTransition(
                            R.anim.slide_left_in, R.anim.slide_right_out);
                    break;
                case R.id.ll_calories:
                    Log.d("new-test", "ll_cal");
                    FragmentActivity act4 = getActivity();
                    Intent intent4 = new Intent(act4, MainActivity.class);
                    Bundle bundle4 = new Bundle();
                    bundle4.putString("dateType", "3301");
                    intent4.putExtras(bundle4);
                    getActivity().startActivity(intent4);
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                    break;
                case R.id.ll_distances:
                    Log.d("new-test", "lll_dis");
                    FragmentActivity act2 = getActivity();
                    Intent intent2 = new Intent(act2, MainActivity.class);
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("dateType", "2201");
                    intent2.putExtras(bundle2);
                    getActivity().startActivity(intent2);
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                    break;
                case R.id.layout_sleep01:
                    Log.d("new-test", "sleep01");

                    layout_sleep_detail.setVisibility(View.VISIBLE);
                    relativelayout_sleeps.setVisibility(View.GONE);
                    layoutSleep7day.setVisibility(View.VISIBLE);
                    tv_sleep_goal.setText("" + targetSleep);
                    RelativeLayout.LayoutParams  mLayoutParams = new RelativeLayout.LayoutParams(screenWidth,screenWidth*61/640);

                    //在layout_sleep02里面添加上小箭头
                    Context context = getActivity();
                    ImageView mImageSports = new ImageView(context);
                    mImageSports.setBackgroundResource(R.drawable.move_down);
                    layout_sleep02.removeAllViews();
                    layout_sleep02.addView(mImageSports, mLayoutParams);

                    layoutSleep7day.setVisibility(View.GONE);
                    textview_week.setVisibility(View.GONE);
                    textview_month.setVisibility(View.GONE);
                    sleep_flag = 101;
                    flag = "";
                    mWeek = 0;
                    commonShowType = "440101";
                    break;
                case R.id.layout_sleep02:
                    Log.d("new-test", "sleep02");
                    layout_sleep_detail.setVisibility(View.GONE);
                    relativelayout_sleeps.setVisibility(View.GONE);
                    layoutSleep7day.setVisibility(View.VISIBLE);
                    tv_sleep_goal.setText("" + targetSleep);
                    RelativeLayout.LayoutParams mLayoutParams_2 = new RelativeLayout.LayoutParams(screenWidth,screenWidth*61/640);

                    //在layout_sleep03里面添加上小箭头
                    Context context_2 = getActivity();
                    ImageView mImageSports_2 = new ImageView(context_2);
                    mImageSports_2.setBackgroundResource(R.drawable.move_down);
                    layout_sleep03.removeAllViews();
                    layout_sleep03.addView(mImageSports_2, mLayoutParams_2);
                    layout_sleep03.setVisibility(View.VISIBLE);
                    textview_month.setVisibility(View.GONE);
                    flag = "7DAYSLEEP";
                    calendar.add(Calendar.DAY_OF_MONTH, 0);
                    calendar.set(Calendar.DAY_OF_WEEK, 2);
                    firstDayOfWeek = calendar.getTime();
                    SimpleDateFormat format_2 = new SimpleDateFormat("MM/dd");
                    SimpleDateFormat format1_2 = new SimpleDateFormat("yyyy");
                    Date date = calendar.getTime();
                    Date date1 = CommonUtil.getLastDayOfWeek(date);
                    textview_day.setText(format_2.format(date) + " - "
                            + format_2.format(date1) + " "
                            + format1_2.format(date1));
                    textview_week.setVisibility(View.VISIBLE);
                    commonShowType = "4402";
                    new ThreadGetDB7SleepData().start();
                    break;
                case R.id.layout_sleep03:
                    Log.d("new-test", "sleep 03");
                    flag = "MONTHSLEEP";
                    textview_week.setVisibility(View.GONE);
                    textview_month.setVisibility(View.VISIBLE);
                    tv_sleep_goal.setText("" + targetSleep);
                    SimpleDateFormat format = new SimpleDateFormat("MM yyyy");
                    calendar.setTime(new Date());
                    textview_day.setText(format.format(calendar.getTime()));
                    layout_sleep03.setVisibility(View.GONE);
                    allSleepLayout.setVisibility(View.GONE);
                    sleepLayoutMonths.setVisibility(View.VISIBLE);
                    calendar.set(Calendar.DAY_OF_MONTH, 1);
                    int max_days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                    days = max_days;
                    firstDayOfMonth = calendar.getTime();
                    Log.d(TAG, ">>>>进入月睡眠图前时间：" + calendar.getTime());
                    commonShowType = "4403";
                    new ThreadGetDBMonthSleepData().start();
                    break;
                default:
                    break;
            }
        }
    };

    class SmsObserver extends ContentObserver
    {

        public SmsObserver(Context context, Handler handler)
        {
            super(handler);
        }

        @Override
        // 如果短信有变化执行的方法
        public void onChange(boolean selfChange)
        {
            super.onChange(selfChange);
            getSmsFromPhone();
        }

    }


    // 当短信发生变化的时候，获取短信的办法
    public void getSmsFromPhone()
    {
        Date date = new Date();
        Calendar ca = Calendar.getInstance();
        ca.setTime(date);
        long cacheDateStart = TimesrUtils.getTimesMorning(ca) * 1000L;
        if(getActivity() != null)
        {
            ContentResolver cr = getActivity().getContentResolver();
            String[] projection = new String[] { "body", "_id", "address",
                    "person", "date", "type", "subject" };
            // read = 0，未读；read = 1，已读
            String where = " type='1' and read='0' AND date > " + cacheDateStart;
            // 按照date排序
            Cursor cur = cr
                    .query(SMS_INBOX, projection, where, null, "date desc");
            if (null == cur)
                return;
            Log.d(TAG, "<<===cur count is:"+cur.getCount());
            int index = 1;
            while (cur.moveToNext())
            {
                String number = cur.getString(cur.getColumnIndex("address")); // 手机号
                String name = cur.getString(cur.getColumnIndex("person")); // 联系人
                String body = cur.getString(cur.getColumnIndex("body"));
                String subject = cur.getString(cur.getColumnIndex("subject"));
                Log.d(TAG, "<<==" + index + " |number:" + number + "|name:" + name + "|body:" + body + "|subject:" + subject);
                index++;
            }
            cur.close();
        }

    }

    private void initDataView()
    {
    }

    public boolean isTodayData(long time)
    {
        return true;
    }

    public void showProgressDialog()
    {
        if(getActivity() != null)
        {
            Log.d("showprogress", "=====<<showProgressDialog>>1=====");
            Log.d(TAG, "=====<<showProgressDialog>>=====");
            String title = getActivity().getString(R.string.app_name);
            String message = getActivity().getString(R.string.login_loading);
            if (mProgressDialog != null)
            {
                mProgressDialog.dismiss();
            }
            mProgressDialog = DialogUtil.comProDialog(
                    getActivity(), title, message);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
        }
    }

    Runnable mRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            Log.d(TAG, "---mRunnable---");
            Log.d(TAG, ">>云端请求地址：" + reqUrl);
            Log.d(TAG, ">>云端请求参数：" + reqParams);

            HttpUtil httpUtil = new HttpUtil(getActivity());
            int respondStatus = httpUtil.httpPostWithJSON(reqUrl, reqParams);
            String respondBody = httpUtil.httpResponseResult;

            HttpResDataService cloudDataService = new HttpResDataService(getActivity());
            String token = "";
            int result = cloudDataService.commonParse(respondStatus,
                    respondBody, token);
            Log.i(TAG, "------------->>>:" + result);
            switch (result)
            {
                case 0:
                    mHandler.obtainMessage(2001,
                            "operation success!").sendToTarget();
                    break;

                case 1:
                    String httpEorrMsg = "[" + cloudDataService.getResultCode()
                            + "]ERROR!";
                    Log.e(TAG, "msg=>>" + httpEorrMsg);
                    mHandler.obtainMessage(1, httpEorrMsg)
                            .sendToTarget();
                    break;

                case -2:
                    mHandler.obtainMessage(-2,
                            "ClientProtocolException!").sendToTarget();
                    break;

                case -4:
                    mHandler.obtainMessage(-4, "IOException!")
                            .sendToTarget();
                    break;

                case 3:
                    mHandler.obtainMessage(3, "JSONException!")
                            .sendToTarget();
                    break;

                case 2:
                    mHandler.obtainMessage(2,
                            "ERROR RESPOND INFO!").sendToTarget();
                    break;

                case -1:
                    mHandler.obtainMessage(-1,
                            "SERVER IS NOT RESPOND!").sendToTarget();
                    break;
                case -3:
                    mHandler.obtainMessage(-3,
                            "ParseException!").sendToTarget();
                    break;
                default:
                    break;
            }
        }
    };

    private void parseTokenVal()
    {
        String respondBody = cloudDataService.respondBody;
        try
        {
            if (respondBody.indexOf("\"result\"") != -1
                    && respondBody.indexOf("\"message\"") != -1
                    && respondBody.indexOf("\"data\"") != -1)
            {

                JSONObject myjsonObject = new JSONObject(respondBody);
                String result = myjsonObject.getString("result");
                if ((result != null) && ("0".equals(result)))
                {
                    String data = myjsonObject.getString("data");

                    ConfigHelper.setSharePref(PublicData.appContext2,
                            "setting", "access_token_key", data);
                    Log.d(TAG, "==>>newToKen saved");
                }
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }


    /**
     * 按入睡/醒来标记分段上传本地睡眠数据到云端
     */
    public void saveCloudSleepData(List<SleepData> sleepList)
    {
        Log.d(TAG, ">>进入saveCloudSleepData");
        Logger.writeLog("debug", ">>进入saveCloudSleepData");
        if (sleepList == null || sleepList.isEmpty()
                || sleepList.size() == 0)
        {
            Log.d(TAG, ">>睡眠数据为空  sleepList is null || size:" + (sleepList == null ? 0 : sleepList.size()));
            mHandler.obtainMessage(HIDDEN_DIALOG, "HIDDEN_DIALOG").sendToTarget();

            return;
        }

        List<List<SleepData>> list = new ArrayList<List<SleepData>>();

        List<SleepData> subList_mark = null;

        for (SleepData s : sleepList)
        {
            int tmpID = s.sleep_id;
            int tmpType = s.sleep_type;
            long tmpTime = s.sleep_time_stamp;
            Log.i(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>" + "id:" + tmpID
                    + "|type:" + tmpType
                    + "|time:"
                    + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    .format(new Date(tmpTime)));
            if (tmpType == 16)
            {//on
                subList_mark = new ArrayList<SleepData>();
                subList_mark.add(new SleepData(tmpID, tmpType, tmpTime));
            } else if (tmpType == 17)
            {//off
                if (subList_mark != null)
                {
                    subList_mark.add(new SleepData(tmpID, tmpType, tmpTime));
                    list.add(subList_mark);
                    subList_mark = null;
                }
            } else
            {
                if (subList_mark != null)
                {
                    subList_mark.add(new SleepData(tmpID, tmpType, tmpTime));
                }
            }

        }
        isSleepOpen = subList_mark != null;

        Log.d(TAG, "======================list.size():" + list.size());

        HttpUtil httpUtil = new HttpUtil(getActivity());
        for (int i = 0; i < list.size(); i++)
        {
            List<SleepData> subList = list.get(i);
            Map<String, List<SleepTime>> subMap = DataService.getOneDaySleepTimeListlocal(subList);
            long areaLight = DataService.totalLightSleep(subMap) / 1000;
            long areaDeep = DataService.totalDeepSleep(subMap) / 1000;
            long areaLightAndDeep = areaLight + areaDeep;

            long areaSleepDuration = DataService.totalSleepTime(subMap) / 1000;
            long area_awake_duration = DataService.totalAwakeTime(subMap) / 1000;
            int awakeCount = DataService.awakeTimes2(subMap);
            long area_total_duration = areaLightAndDeep + area_awake_duration + areaSleepDuration;

            int lightDurationHours = (int) areaLight / 3600;
            int lightDurationMins = (int) areaLight / 60 % 60;
            int deepDurationHours = (int) areaDeep / 3600;
            int deepDurationMins = (int) areaDeep / 60 % 60;
            int total_awake_hours = (int) area_awake_duration / 3600; // 清醒的时间小时
            int total_awake_mins = (int) area_awake_duration / 60 % 60; // 清醒的时间分钟
            int sleepDurationHours = (int) areaSleepDuration / 3600;
            int sleepDurationMins = (int) areaSleepDuration / 60 % 60;
            int totalDurationHours = (int) area_total_duration / 3600;
            int totalDurationMins = (int) area_total_duration / 60 % 60;

            int qualityVal = 99;

            int total_awake_duration_mins = total_awake_hours * 60 + total_awake_mins;
            int lightDurrationMins = lightDurationHours * 60 + lightDurationMins;
            int deepDurrationMins = deepDurationHours * 60 + deepDurationMins;
            int sleepDurrationMins = sleepDurationHours * 60 + sleepDurationMins;
            int totalDurrationMins = totalDurationHours * 60 + totalDurationMins;


            long sleepStart = 0;
            long sleepEnd = 0;
            Log.d(TAG, "======================list.size()-----subSize:" + subList.size());
            String detailsInfo = "";
            for (int j = 0; j < subList.size(); j++)
            {
                SleepData sData = subList.get(j);
                if (sData.sleep_type == 3)
                {
                    sleepStart = sData.sleep_time_stamp;
                }
                if (sData.sleep_type == 17)
                {
                    sleepEnd = sData.sleep_time_stamp;
                }

                if (!"".equals(detailsInfo))
                {
                    detailsInfo += ",";
                }
                // 格式为 {"startTime":时间戳, "status":睡眠类型}
                detailsInfo += "{\"startTime\":" + sData.sleep_time_stamp
                        + ",\"status\":" + sData.sleep_type + "}";
            }

            String personId = (String) ConfigHelper.getCommonSharePref(PublicData.appContext2,
                    "setting", "CURRENT_USERID_ITEM", 1);
            String chink;
            if(CommonUtil.isInAutoSleepTime(PublicData.appContext2))
            {
                // 跨天或中午12点前醒来的归属醒来当天，否则归属第二天
                if(TimesrUtils.getUnixDate(sleepEnd/1000)-TimesrUtils.getUnixDate(sleepStart/1000)>0)
                {
                    chink = "\"sleepDate\":" + sleepEnd + ",";
                }else {
                    if(TimesrUtils.getUnixHours(sleepEnd/1000)<12)
                    {
                        chink = "\"sleepDate\":" + sleepEnd + ",";
                    }else {
                        chink = "\"sleepDate\":" + (86400000L + sleepEnd) + ",";
                    }
                }
            } else
            {
                chink = " ";
            }

            reqUrl = "http://cloud.example/api/sleep/record/upload";
            reqParams = "{\"personId\":\"" + personId + "\","
                    + "\"deviceType\":" + "\"L28\"" + ","
                    + "\"startTime\":" + sleepStart + ","
                    + "\"endTime\":" + sleepEnd + ","
                    + "\"quality\":" + qualityVal + ","
                    + "\"sleepDuration\":" + sleepDurrationMins + ","
                    + "\"awakeDuration\":" + total_awake_duration_mins + ","
                    + "\"lightDuration\":" + lightDurrationMins + ","
                    + chink
                    + "\"deepDuration\":" + deepDurrationMins + ","
                    + "\"totalDuration\":" + totalDurrationMins + ","
                    + "\"awakeCount\":" + awakeCount + ","
                    + "\"details\":[" + detailsInfo + "]"
                    + "}";


            Log.d(TAG, "Upload reqParmas:" + reqParams);
            isSleepSave = true;
            new Thread(mRunnable).start();

        }
    }

    /**
     * 获取云端指定日期的睡眠数据
     */
    public void getCloudSleepData(Calendar calendar2)
    {
        Log.d(TAG,"---------进入获取云端睡眠数据"+new SimpleDateFormat("yyyy-MM-dd").format(calendar2.getTime()));
        int defaultOffset = TimeZone.getDefault().getRawOffset();// 时区偏移量
        Calendar ca = Calendar.getInstance();
        ca.setTime(calendar2.getTime());
        long cacheDateStart = PublicData.mIsNeedAdd8Hour ? (TimesrUtils.getTimesMorning(ca) * 1000L + defaultOffset): (TimesrUtils.getTimesMorning(ca) * 1000L);
        long cacheDateEnd = PublicData.mIsNeedAdd8Hour ? ((TimesrUtils.getTimesMorning(ca) + 86400) * 1000L + defaultOffset) : ((TimesrUtils.getTimesMorning(ca) + 86400) * 1000L);
        String respondBody;

        HttpUtil httpUtil = new HttpUtil(getActivity());
        if (httpUtil.isNetworkConnected())
        {
            Log.d(TAG, ">>11111有网络");
            String personId = (String) ConfigHelper.getCommonSharePref(
                    PublicData.appContext2, "setting",
                    "CURRENT_USERID_ITEM", 1);

            reqUrl = "http://cloud.example/api/sleep/total";
            reqParams = "personId=" + personId
                    + "&deviceType=L28"
                    + "&startDate=" + cacheDateStart
                    + "&endDate=" + cacheDateEnd
                    + "&qryType=" + "1";

            reqUrl = reqUrl + "?" + reqParams;

            Log.d(TAG, "get cloud sleep url:" + reqUrl);
            int respondStatus = httpUtil.httpGetReq(reqUrl);
            respondBody = httpUtil.httpResponseResult;
            Log.d(TAG, "==========respondBody:" + respondBody);
            Log.d(TAG, "--------respondStatus:" + respondStatus);
            showTime="";
            slept_hours2 = 0;
            try
            {
                if (respondStatus != 0)
                {
                    mHandler.obtainMessage(respondStatus, "Fail!")
                            .sendToTarget();
                } else
                {
                    if (respondBody.indexOf("\"result\"") != -1
                            && respondBody.indexOf("\"message\"") != -1
                            && respondBody.indexOf("\"data\"") != -1)
                    {
                        JSONObject myJson = new JSONObject(respondBody);
                        String result = myJson.getString("result");
                        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
                        String backDate = format.format(calendar2.getTime());
                        if ("0".equals(result))
                        {

                            JSONArray jsonArray = myJson.getJSONArray("data");
                            Log.d(TAG, ">>jsonArray Length:"+jsonArray.length());
                            if(jsonArray!=null&&!"".equals(jsonArray)&&jsonArray.length()>0)
                            {
                                for (int i = 0; i < jsonArray.length(); i++)
                                {
                                    JSONObject sleepData = jsonArray.getJSONObject(i);
                                    String time_days = sleepData.getString("days");
                                    if(time_days.equals(backDate))
                                    {
                                        if(!sleepData.isNull("sleepDuration"))
                                        {
                                            double sen_hour = sleepData.getDouble("sleepDuration");
                                            double tmp_sleep =  sleepData.getDouble("lightDuration")
                                                    + sleepData.getDouble("deepDuration");
                                            DecimalFormat df = new DecimalFormat("#####0.00");
                                            Log.d(TAG,"-------------double:"+CommonUtil.roundDouble(sen_hour, 2) );
                                            slept_hours2 = CommonUtil.roundDouble(tmp_sleep, 2);
                                            showTime = df.format(tmp_sleep);
                                            Log.d("new-test", "cloud get showtime:"+showTime);
                                            mHandler.obtainMessage(2002, "operation success!").sendToTarget();
                                        }else
                                        {
                                            mHandler.obtainMessage(HIDDEN_DIALOG, "HIDDEN_DIALOG").sendToTarget();
                                        }
                                    }
                                }
                            } else
                            {
                                Log.d(TAG, "==>>HIDDEN_DIALOG!");
                                mHandler.obtainMessage(HIDDEN_DIALOG, "HIDDEN_DIALOG").sendToTarget();

                            }
                        } else
                        {
                            Log.d(TAG, "==>>HIDDEN_DIALOG!");
                            mHandler.obtainMessage(HIDDEN_DIALOG, "HIDDEN_DIALOG").sendToTarget();

                        }
                    } else
                    {
                        Log.d(TAG, "==>>HIDDEN_DIALOG!");
                        mHandler.obtainMessage(HIDDEN_DIALOG, "HIDDEN_DIALOG").sendToTarget();

                    }
                }
                mHandler.obtainMessage(HIDDEN_DIALOG, "HIDDEN_DIALOG").sendToTarget();

            } catch (JSONException e)
            {
                e.printStackTrace();
                mHandler.obtainMessage(3, "JSONException!").sendToTarget();

            }
        }else
        {
            mHandler.obtainMessage(4, "Not NetworkConnected!").sendToTarget();
            respondBody = "";
        }
        Log.d(TAG, ">>respondBody:" + respondBody);
    }
}
