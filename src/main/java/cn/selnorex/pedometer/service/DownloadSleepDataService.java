/*
 * Downloads up to 64 days of sleep records from the cloud, stores them in the local sleep cache,
 * reports the outcome by broadcast and then stops itself. onStartCommand creates mHandler once,
 * picks the time window and calls getCloundSleepData, which checks connectivity and asks
 * CloudDataService for the records, with mHandler receiving the reply. On what 0 the handler
 * parses cloudDataService.respondBody, records the synced range through CommonUtil and broadcasts
 * DOWNLOAD_DATA_OK; each failure path broadcasts DOWNLOAD_DATA_FAIL instead. SynDate_Begin and
 * SynDate_End are set in onStartCommand and read later by the handler.
 */
package cn.selnorex.pedometer.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import apps.utils.CommonUtil;
import apps.utils.Logger;
import apps.utils.PublicData;
import apps.utils.TimesrUtils;

import cn.selnorex.pedometer.model.SleepData;
import cn.selnorex.pedometer.model.SportDataCache;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadSleepDataService extends Service{
	public static final String TAG = DownloadSleepDataService.class.getSimpleName();
	/**
	 * These action strings are sent with an otherwise empty Intent, so receivers tell the outcome
	 * apart only by which of the two actions arrives.
	 */
	public static final String DOWNLOAD_DATA_FAIL = "cn.selnorex_l28t_augustfit.pedometer.service.DOWNLOADSLEEP_DATA_FAIL";
	public static final String DOWNLOAD_DATA_OK   = "cn.selnorex_l28t_augustfit.pedometer.service.DOWNLOADSLEEP_DATA_OK";
	
	private String respondBody = "";
	private DBService dbService;
	private CloudDataService cloudDataService = null;
	private List pkList = new ArrayList();
	private List<SportDataCache> mSportDataCacheList;
	private boolean isSportSave = false;
	private boolean parseFailed = false;
	
	private long SynDate_End = 0;
	private long SynDate_Begin = 0;
	private long serverCurDate = 0;
	private long CurTimeMs = 0;
	
	private List<SleepData> mSleepDataList = null;
	
	/**
	 * Returns true as soon as any network from getAllNetworkInfo reports connected, and false when
	 * the ConnectivityManager or the array is missing.
	 */
	private boolean isNetConnected() {
		ConnectivityManager connectivity = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
        	return false;
        } else {
        	NetworkInfo[] info = connectivity.getAllNetworkInfo();
        	if (info != null) {
        		for (int i = 0; i < info.length; i++) {
        			if (info[i].isConnected()) {
        				Log.d(TAG, "NetWork is OK....");
        				return true;
        			}
				}
        	}
        }
        return false;
    }
	private void broadcastUpdate(final String action) {
		final Intent intent = new Intent(action);
		sendBroadcast(intent);
	}
	/**
	 * Gives receivers one filter that matches both result actions, so a single registration hears
	 * both success and failure.
	 */
	public static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(DOWNLOAD_DATA_FAIL);
		intentFilter.addAction(DOWNLOAD_DATA_OK);
		return intentFilter;
	}

	
	/**
	 * Fills mSleepDataList from the response and hands it on for saving. Only a JSONException sets
	 * parseFailed, so a body lacking the three keys, or one carrying a result other than "0",
	 * saves nothing yet leaves the flag false.
	 */
	private void parseData(String respondBody2) {
		
		JSONObject jasonObject;
		parseFailed = false;
		try {
			
			// The list is reused across calls, so it is emptied first to keep records from an
			// earlier download out of this save.
			mSleepDataList.clear();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

			// This list is read only to log how many cached sleep rows exist before this save.
			List localSleepCacheDataList = dbService.getAllSleepCacheDataList();
            Log.d(TAG, "before add sleep data,count is "+localSleepCacheDataList.size());
			// The raw text is checked for the quoted key names before parsing, so a body missing
			// any of "result", "message" or "data" never reaches the JSON parser.
			if(respondBody2.indexOf("\"result\"")!=-1 && respondBody2.indexOf("\"message\"")!=-1 && respondBody2.indexOf("\"data\"")!=-1){
				
				jasonObject= new JSONObject(respondBody2);
				
				//0-success
	        	String result= jasonObject.getString("result");
	      
	        	if("0".equals(result)){

	        		JSONArray jsonArrayDate = jasonObject.getJSONArray("data");
	        		Log.d(TAG,  ">>jsonArray Length:" + jsonArrayDate.length());
	        		if (jsonArrayDate != null && !"".equals(jsonArrayDate) && jsonArrayDate.length() > 0) {
	        			for (int i = 0; i < jsonArrayDate.length(); i++) {
		        			
		        			// Each element of data is one group whose details array holds the
		        			// status records; a group with an empty details array adds nothing.
		        			JSONArray jsonArrayDetail = jsonArrayDate.getJSONObject(i).getJSONArray("details");
		        			
		        			if (jsonArrayDetail != null && !"".equals(jsonArrayDetail) && jsonArrayDetail.length() > 0) {
		        				
		        				// a start record (status 16) is prepended when the details contain none
		        				boolean hasHead = true;						
		    					
		    					// This first pass only looks for a status-16 record anywhere in
		    					// the group, before any record is added.
		    					for (int j = 0; j < jsonArrayDetail.length(); j++) {
		    						int type1 = jsonArrayDetail.getJSONObject(j).getInt("status");
									if (type1 == 16) {
										hasHead = false;
									}
								}
		    					
		        				for (int j = 0; j < jsonArrayDetail.length(); j++) {
		        					JSONObject tempObject = jsonArrayDetail.getJSONObject(j);
		        					int id = tempObject.getInt("id");
		        					int type = tempObject.getInt("status");
		        					// Server times are milliseconds and are stored as seconds,
		        					// e.g. 86,400,000 becomes 86,400; the log line multiplies by
		        					// 1000 again to format the value.
		        					long startTime = tempObject.getLong("startTime") / 1000;
		        					if (hasHead) {
		        						hasHead = false;
		        						// The added start record takes id -1 and the start time of
		        						// the group's first detail, and clearing hasHead limits it
		        						// to one per group.
		        						SleepData mSleepData = new SleepData(-1, 16, startTime);
		        						Logger.i(TAG, "getSleep mData.type=" + mSleepData.sleep_type + "date" + sdf.format(new Date(startTime * 1000)));
		        						this.mSleepDataList.add(mSleepData);
									}
		        					
		        					SleepData mSleepData = new SleepData(id, type, startTime);
		        					Logger.i(TAG, "getSleep mData.type=" + mSleepData.sleep_type + "date" + sdf.format(new Date(startTime * 1000)));
		        					this.mSleepDataList.add(mSleepData);
		    						
								}
		        				
		        				
							}
	        				
	        			}
					}
	        		// This call runs on the complete list before the save, and the same list
	        		// object is what saveSleepCacheDataList then writes.
	        		DataService.getOneDaySleepTimeListByDate(this.mSleepDataList);
	        		this.dbService.saveSleepCacheDataList(this.mSleepDataList);
	        	}
	        }else{
	        	Log.d(TAG, "==>Parse sleep data Fail!");
	        }
			
		 } catch (JSONException e) {
				e.printStackTrace();
				parseFailed = true;
		}
		
	}
	/**
	 * Times are epoch milliseconds shifted by the local raw offset. When offline, the service
	 * fails at once, broadcasting DOWNLOAD_DATA_FAIL and stopping before any request; otherwise
	 * the reply arrives later on mHandler rather than as a return value.
	 */
	private void getCloundSleepData(long start_time,long end_time){
		if(!isNetConnected()) {
		  broadcastUpdate(DOWNLOAD_DATA_FAIL);
		  stopSelf();
		  return;
		}
	     	        
	    // The CloudDataService is created once per service instance around mHandler, so mHandler
	    // must already exist here, which onStartCommand ensures by building it first.
	    if(cloudDataService == null)
	       cloudDataService = new CloudDataService(getApplicationContext(),mHandler);
	    cloudDataService.setData();
	    cloudDataService.getCloudSleepRecordData(start_time,end_time);
   	        
   	    try {
   	          Log.d(TAG, "download sleep serivcie get date regon is "+start_time+"  -- "+end_time);
		} catch (Exception e) {
			
		}
	}
	/**
	 * Built lazily in onStartCommand and kept for later starts. It is created with no Looper
	 * argument, so it binds to the thread running onStartCommand, which is the main thread for a
	 * Service.
	 */
	private Handler mHandler = null;
	/**
	 * Only logs; the default onStartCommand reached at the end of this class's onStartCommand
	 * calls this method.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		Log.d(TAG, "Download Service start");
		super.onStart(intent, startId);
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "Download Service startCommand");
		if (mHandler==null){
			mHandler = new Handler() {
	            @Override
	            public void handleMessage(Message msg) {
	            	// Any non-zero what from CloudDataService is treated as a failed download.
	            	if (msg.what != 0) {
	            		Log.d("new-test", "Download Sleep  data Fail\n");
	            		broadcastUpdate(DOWNLOAD_DATA_FAIL);
	            		stopSelf();
					}else {
						 Log.d("new-test", "Download Sleep  data success\n");
		                 respondBody = cloudDataService.respondBody;
		                 parseData(respondBody);
		                 if (parseFailed) {
		                	 broadcastUpdate(DOWNLOAD_DATA_FAIL);
		                	 stopSelf();
		                	 return;
		                 }
		                 		                 
                         // The synced range is stored only after a parse without a JSON error.
                         CommonUtil
						.setSynSleepDateToLocal(PublicData.appContext2,SynDate_Begin,SynDate_End,serverCurDate);
		                 
		                 // The OK broadcast is posted 100 ms later through the same handler, while
		                 // stopSelf is called right away.
		                 mHandler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								 broadcastUpdate(DOWNLOAD_DATA_OK);
							}
						}, 100);
		                 stopSelf();
					}
	            	
	            }
	        };
		}
		
		// GETTYPE stays -1 when the intent, its extras or the key are missing, because the null
		// access or cast failure lands in the empty catch; -1 takes the last branch.
		int getType  = -1;
		try {
			getType= (Integer) intent.getExtras().get("GETTYPE");
		}catch (Exception e) {
		}
	
		// Adding the raw offset turns the times into local wall-clock values written as if they
		// were UTC, e.g. UTC+8 adds 28,800,000 ms, so the GMT formatters print local time.
		int offset = TimeZone.getDefault().getRawOffset();
		
		// each download covers the 64 days before the end time
		if(getType == 1){
			// With no stored begin day, the window ends now. Otherwise synSleep_date_begin is
			// taken as days since the epoch, e.g. 19000 gives 19000 × 86,400,000 =
			// 1,641,600,000,000 ms, and the window ends there.
			if(PublicData.synSleep_date_begin <= 0){
				
				CurTimeMs = System.currentTimeMillis() + offset;
				 
		        // The L on the last factor is required: 64*24*60*60 = 5,529,600 still fits in an
		        // int, but 5,529,600,000 ms does not, so the final multiply must be done in long.
		        long start_time = CurTimeMs - 64*24*60*60*1000L;
		        SynDate_Begin =  TimesrUtils.getUnixDate(start_time/1000);
		        SynDate_End =  TimesrUtils.getUnixDate(CurTimeMs/1000);
		        
		        Log.d(TAG, start_time+","+CurTimeMs);
	            this.getCloundSleepData(start_time, CurTimeMs);
			}
			else{
		        CurTimeMs = PublicData.synSleep_date_begin * 24L*60*60*1000L;
		        
		        long start_time = CurTimeMs - 64*24*60*60*1000L;

		        Log.d(TAG, start_time+","+CurTimeMs);
		        SynDate_Begin =  TimesrUtils.getUnixDate(start_time/1000);
		        SynDate_End =  TimesrUtils.getUnixDate(CurTimeMs/1000);
		        this.getCloundSleepData(start_time, CurTimeMs);
			}
		}
		else{
			// Any GETTYPE other than 1, including the -1 default, ends the window at the current
			// time.
			CurTimeMs = System.currentTimeMillis() + offset;
			
	        long start_time = CurTimeMs - 64*24*60*60*1000L;

	        Log.d(TAG, start_time+","+CurTimeMs);
	        SynDate_Begin =  TimesrUtils.getUnixDate(start_time/1000);
	        SynDate_End =  TimesrUtils.getUnixDate(CurTimeMs/1000);
	        
	        
	        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
	        Log.d(TAG, "donnload time region is :"+sdf.format(new Date(start_time))+","+sdf.format(new Date(CurTimeMs)));

	        this.getCloundSleepData(start_time, CurTimeMs);
		}
		
		// The superclass result decides the restart mode, and that same call triggers onStart
		// above.
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onCreate() {
        Log.i(TAG, "DownloadService onCreate().");
        super.onCreate();
        // Both are created here because parseData uses dbService and mSleepDataList without null
        // checks, and onCreate runs before any onStartCommand.
        dbService = new DBService(getApplicationContext());
        this.mSleepDataList = new ArrayList<SleepData>();
	}
	
	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy().");
		super.onDestroy();
	}
	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound.
		return null;
	}

}
