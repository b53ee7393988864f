/*
 * Fragment screen for choosing 12- or 24-hour time and the day/month order, and for pushing those
 * choices to a paired pedometer over Bluetooth LE. Picking a row updates the check marks, and a
 * confirm dialog then starts a sync. The sync connects through BluetoothLeService, waits for the
 * services-discovered broadcast, sends the current clock, then sends a format command built from
 * ATimeType, daymonth and the stored height unit. Each reply arrives as a broadcast and
 * parseBytesArray turns it into the next command or a result, which it posts to a Handler that
 * closes the progress dialog and shows success or failure. Preferences are written only after the
 * device accepts the format command. The service is bound and the receiver registered in onResume,
 * and both are released in onPause.
 */
package cn.selnorex.pedometer.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import apps.utils.CommonUtil;
import apps.utils.ConfigHelper;
import apps.utils.DialogUtil;
import apps.utils.HttpUtil;
import apps.utils.Logger;
import apps.utils.NumberUtils;
import apps.utils.PublicData;

import cn.selnorex.pedometer.service.BluetoothLeService;
import cn.august.fit.activity.R;

import java.util.Calendar;
import java.util.Random;

/**
 * Extends the support Fragment, so every Context use goes through getActivity(), which returns
 * null while the fragment is not attached.
 */
public class TimeFormatActivity extends Fragment
{
	/**
	 * A single listener class serves every clickable row, switching on the view id. As an inner
	 * class it reads and writes the fragment's fields directly.
	 */
	class LinterLister implements View.OnClickListener 
	{
		@Override
		public void onClick(View view) 
		{
			int id = view.getId();
			switch(id)
			{
				// Both back buttons open MainActivity with dateType set to settings_item_key and
				// finish the host activity. overridePendingTransition is called right after finish
				// so the slide animation applies to that transition.
				case R.id.btn_left1:
				case R.id.btn_left2:
					Log.d(TAG,"---------onclick return1");
					Intent intent = new Intent(getActivity(),MainActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("dateType", "settings_item_key");
					intent.putExtras(bundle);
					getActivity().startActivity(intent);
					getActivity().finish();
					getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
					break;
				case R.id.layout_country:
					Intent intent1 = new Intent();
					intent1.setClass(getActivity(), CountryActivity.class);
	                startActivity(intent1);
					break;
				// Choosing 12-hour only updates the marks and ATimeType. The preference is written
				// later by parseBytesArray once the device accepts, and answering No in the dialog
				// restores both from preferences through setTimeformat.
				case R.id.layout_timeformat_12:
					iv_timeformat_12.setVisibility(View.VISIBLE);
					iv_timeformat_24.setVisibility(View.GONE);
					ATimeType=12;
					SetTimeToDevice();
					
					break;
				case R.id.layout_timeformat_24:
					iv_timeformat_12.setVisibility(View.GONE);
					iv_timeformat_24.setVisibility(View.VISIBLE);
					ATimeType=24;
					SetTimeToDevice();
					break;
				// Re-reads the stored format and date order, which discards any choice that has
				// not been synced.
				case R.id.layout_timeformat:
					setTimeformat();
					break;
				// Date-order rows follow the same pattern as the time rows: daymonth true shows
				// the day/month mark, and the choice is persisted only after a successful sync.
				case R.id.layout_daymonth:
					iv_monthday.setVisibility(View.GONE);
					iv_daymonth.setVisibility(View.VISIBLE);
					daymonth=true;
					SetTimeToDevice();
					break;
				case R.id.layout_monthday:
					iv_monthday.setVisibility(View.VISIBLE);
					iv_daymonth.setVisibility(View.GONE);
					daymonth=false;
					SetTimeToDevice();
					break;
					
			}
		}
	}

	private final String TAG = "TimeFormatActvity";
	private View rootView;

	private ImageButton btn_left1,btn_left2;
	private TextView tv_title,top_title_time,top_title_battery;
	private EditText reset_email;
		
	private RelativeLayout layout_country,layout_timeformat,layout_timeformat_12,layout_timeformat_24,layout_daymonth,layout_monthday;
	private ImageView iv_timeformat_12,iv_timeformat_24,iv_daymonth,iv_monthday,iv_weightunits1,iv_weightunits2,iv_lengthunits1,iv_lengthunits2;
	private ScrollView sv_advanced,sv_timeformat,sv_lengthunits,sv_weightunits;
	
	/**
	 * Static, so the chosen format is shared by every instance of this fragment and outlives any
	 * one of them. setTimeformat reloads it from preferences as 12 or 24.
	 */
	private static int ATimeType=24 ;
	/**
	 * Pending date-order choice, which sets bit 0x04 of the format command when true.
	 */
	private boolean daymonth=false; 
	
	/**
	 * Handler message codes. The timeout message also carries its sync's Randomcode in arg1.
	 */
	final int SynTimeTypeOK=4641;
	final int SYnTimeTypeError=4642;
	final int SYnTimeTIMEOUT=4643;
	
	/**
	 * Delay in milliseconds before SYnTimeTIMEOUT fires: 10 * 1000 = 10 s.
	 */
	private static final long MAXSYNTIME=10*1000;
	private int firmWareSubVersion;
	
	private Boolean isSynTimeFormatSuccess=false; 
	/**
	 * Blocks overlapping syncs in Syn_TimeFormatToDevice. It is set only after connect has been
	 * called, and it is cleared by each handler outcome and by the handler's unbound check.
	 */
	private Boolean IsSyning=false;
	/**
	 * Command type last passed to sendOrderToDevice: case 0, 1 (clock) or 2 (format command).
	 */
	private int orderType=0;
	/**
	 * 0 after services are discovered and 1 once the first clock acknowledgement has caused the
	 * clock to be resent.
	 */
	private int retValue=0;
	private Handler mhander=null;
	private Random rand=null;
	/**
	 * Tag of the current sync, from 0 to 9999, which the timeout handler compares with arg1.
	 */
	private int Randomcode=0;
	private static final int REQUEST_ENABLE_BT = 1111;
	
	/**
	 * Gate for mGattUpdateReceiver. It becomes true only when the user confirms a sync and false
	 * again in onPause, so broadcasts that arrive before a confirm are dropped.
	 */
	private boolean Needresponse = false;
	private BluetoothLeService mBluetoothLeService;
	/**
	 * True from bindLeService until onPause. The handler treats false as meaning the fragment no
	 * longer listens for results.
	 */
	private boolean mIsBind=false;
	private String mDeviceAddress;
	private BluetoothGattService mGattPedometerService;
	
	private ProgressDialog mProgressDialog=null; 
	private AlertDialog.Builder builder=null;
	/**
	 * One-shot flag set by Syn_TimeFormatToDevice and consumed by the first services-discovered
	 * broadcast, so a later rediscovery does not restart the exchange.
	 */
	private boolean isNeedConnect = false;
	/**
	 * Set once an OK or error result is handled, so the still-pending timeout for the same sync is
	 * skipped.
	 */
	private boolean isAlreadyReturn = false; 
	private boolean mConnected=false;
	private boolean needSynUnit=false;
	
	private int firmWareMainVer=0;

	private int fireWareModVer=0;
    
	/**
	 * Holds the service reference taken from the binder. The reference is null until
	 * onServiceConnected, so a sync confirmed before binding completes sends nothing and ends with
	 * the timeout's failure dialog.
	 */
	private ServiceConnection mServiceConnection = new ServiceConnection()
	{
		/**参数1为类名，参数2为服务中暴露出来的onBind里的返回值对象*/
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder iBinder)
		{
			// The cast succeeds only for the LocalBinder returned by the in-process
			// BluetoothLeService.
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) iBinder).getService();
			Log.i(TAG, "onServiceConnected()-->mBluetoothLeService=" + mBluetoothLeService);
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName)
		{
			mBluetoothLeService=null;
			Log.i(TAG,"DISCONNECT...");
		}
	};
    
	private BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() 
    {
        @Override
        public void onReceive(Context context, Intent intent) 
        {
        	// Every broadcast is ignored until the user has confirmed a sync.
        	if(Needresponse==false)
        	{
        		Log.d(TAG,"--Not Need Response");
        		return;
        	}
            final String action = intent.getAction();
            Logger.i(TAG, "BroadcastReceiver.action=" + action);
            if ("cn.l28t_augustfit.selnorex.pedometer.service.ACTION_GATT_CONNECTED".equals(action))  
            {
            	Log.d(TAG,"Connected......................");
    	        mConnected = true;
            } 
            else if ("cn.l28t_augustfit.selnorex.pedometer.service.ACTION_GATT_DISCONNECTED".equals(action))  
            {
            	Log.d(TAG,"DisConnected......................");
            	mConnected = false;
            } 
            else if ("cn.l28t_augustfit.selnorex.pedometer.service.ACTION_GATT_SERVICES_DISCOVERED".equals(action))  
            {
            	Log.d(TAG,"DISCOVERD......................");
            	// Starts the exchange by clearing retValue and sending the clock first. The
            	// device's reply then drives parseBytesArray to the next step.
            	if(isNeedConnect)
        		{
        			isNeedConnect = false;
        			retValue=0;
        			orderType = 1;
        			sendOrderToDevice(orderType);
        		}
            } 
            else if ("cn.l28t_augustfit.selnorex.pedometer.service.ACTION_DATA_AVAILABLE".equals(action)) 
            {
                // Payload of the notification, passed whole to parseBytesArray, which reacts only
                // to 6-byte replies.
                final byte[] bytesArray = intent.getByteArrayExtra("cn.l28t_augustfit.selnorex.pedometer.service.EXTRA_DATA");
                Logger.e(TAG, "获取到的数据2：" + NumberUtils.bytes2HexString(bytesArray));
                parseBytesArray(bytesArray);
            }
        }
    };
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
    {
    	Log.d(TAG,"----------->Create_View");

    	// The view is built once and cached. When the view is created again, the same tree,
    	// handler and listeners are reused and none of this setup runs twice.
    	if (rootView == null) 
		{    		
			rootView = inflater.inflate(R.layout.time_view, container, false);
			findView();
			init();
			// Seeded with 25, so each fragment instance draws the same sequence of sync codes.
			rand=new Random(25);
			
			// Created on the main thread in onCreateView, so it can show dialogs. Results from
			// parseBytesArray and the delayed timeout all arrive here.
			mhander=new Handler()
			{
				public void handleMessage(android.os.Message message) 
				{
					// After onPause clears mIsBind, no result is shown for the OK, Error and
					// timeout messages, but the sync state and progress dialog are cleared.
					if(mIsBind==false){IsSyning=false;closeProgressDiag();return;}
					
					switch (message.what) 
					{
						// Failure path: closes the GATT link, marks the sync as answered so its
						// timeout is ignored, and shows setting_failed.
						case SYnTimeTypeError:
							if(mBluetoothLeService!=null)mBluetoothLeService.close();
							isAlreadyReturn = true;
							IsSyning=false;
							isSynTimeFormatSuccess=false;
							closeProgressDiag();
							builder = new AlertDialog.Builder(getActivity());
							builder.setTitle(R.string.tips);
							HttpUtil httpUtil = new HttpUtil(getActivity());
							builder.setMessage(R.string.setting_failed);
			                builder.setPositiveButton(getString(android.R.string.ok), null);
		                    builder.show();
							break;
						// Success path: same teardown as the error case. The preferences were
						// already written by parseBytesArray before this message was sent.
						case SynTimeTypeOK:
							if(mBluetoothLeService!=null)mBluetoothLeService.close();
							isAlreadyReturn = true;
							IsSyning=false;
							isSynTimeFormatSuccess=true;
							closeProgressDiag();
							builder = new AlertDialog.Builder(getActivity());
							builder.setTitle(R.string.tips);
							builder.setMessage(R.string.success);
			                builder.setPositiveButton(getString(android.R.string.ok), null);
		                    builder.show();
							break;
						case SYnTimeTIMEOUT:
							// Example: a sync tagged 4821 fails, and a later sync tagged 903
							// resets isAlreadyReturn and posts its own timeout. When the 4821
							// timeout arrives, arg1 no longer matches Randomcode, so it is
							// dropped.
							if(message.arg1!=Randomcode ||isAlreadyReturn)
							{// only Current synTime is working.
								return;
							}
							// No reply settled the sync within MAXSYNTIME, so the link is closed
							// and failure is shown with the same dialog as a rejection.
							if(mBluetoothLeService!=null)mBluetoothLeService.close();
							IsSyning=false;
							isSynTimeFormatSuccess=false;
							closeProgressDiag();
							builder = new AlertDialog.Builder(getActivity());
							builder.setTitle(R.string.tips);
							builder.setMessage(R.string.setting_failed);
			                builder.setPositiveButton(getString(android.R.string.ok), null);
		                    builder.show();
							break;
						default:
							break;
					}
				}
			};
			// Read as a String (type 1). Syn_TimeFormatToDevice reads it again before each
			// connect, so an address saved later is picked up.
			mDeviceAddress = (String) ConfigHelper.getSharePref(getActivity(), "setting", "MAC_KEY", 1);

			setListeners();
		}	
    	
        return rootView;
    }    
     
    private void findView() 
    {
    	tv_title = (TextView)rootView.findViewById(R.id.title);
    	top_title_time=(TextView)rootView.findViewById(R.id.top_title_time);
		top_title_battery=(TextView)rootView.findViewById(R.id.top_title_battery);    	  								
		btn_left1 = (ImageButton) rootView.findViewById(R.id.btn_left1);
    	btn_left2 = (ImageButton) rootView.findViewById(R.id.btn_left2);
    	sv_advanced = (ScrollView)rootView.findViewById(R.id.sv_advanced);
    	sv_timeformat = (ScrollView)rootView.findViewById(R.id.sv_timeformat);
    	sv_lengthunits = (ScrollView)rootView.findViewById(R.id.sv_lengthunits);
		sv_weightunits = (ScrollView)rootView.findViewById(R.id.sv_weightunits);
	
		layout_country = (RelativeLayout)rootView.findViewById(R.id.layout_country);
		layout_timeformat = (RelativeLayout)rootView.findViewById(R.id.layout_timeformat);
		layout_timeformat_12 = (RelativeLayout)rootView.findViewById(R.id.layout_timeformat_12);
		layout_timeformat_24 = (RelativeLayout)rootView.findViewById(R.id.layout_timeformat_24);
		layout_daymonth = (RelativeLayout)rootView.findViewById(R.id.layout_daymonth);
		layout_monthday = (RelativeLayout)rootView.findViewById(R.id.layout_monthday);
		
		iv_timeformat_12 = (ImageView)rootView.findViewById(R.id.iv_timeformat_12);
		iv_timeformat_24 = (ImageView)rootView.findViewById(R.id.iv_timeformat_24);
		
		iv_monthday = (ImageView)rootView.findViewById(R.id.iv_monthday);
		iv_daymonth = (ImageView)rootView.findViewById(R.id.iv_day_month);
		iv_lengthunits1 = (ImageView)rootView.findViewById(R.id.iv_lengthunits1);
		iv_lengthunits2 = (ImageView)rootView.findViewById(R.id.iv_lengthunits2);
		iv_weightunits1 = (ImageView)rootView.findViewById(R.id.iv_weightunits1);
		iv_weightunits2 = (ImageView)rootView.findViewById(R.id.iv_weightunits2);
		
	}
	
	private void init() 
	{
		setTimeformat();
		// In this file the fourth argument of getSharePref matches the cast: 1 for String reads, 4
		// for Boolean reads and 2 for Integer reads.
		Boolean datalengthunits = (Boolean)ConfigHelper.getSharePref(getActivity(), "setting", "is_cent_kilometers_key", 4);
		if(datalengthunits){
			iv_lengthunits1.setVisibility(View.VISIBLE);
			iv_lengthunits2.setVisibility(View.GONE);
		}else{
			iv_lengthunits1.setVisibility(View.GONE);
			iv_lengthunits2.setVisibility(View.VISIBLE);
		}
		Boolean dataweightunits = (Boolean)ConfigHelper.getSharePref(getActivity(), "setting", "is_kilograms_key", 4);
		if(dataweightunits){
			iv_weightunits1.setVisibility(View.VISIBLE);
			iv_weightunits2.setVisibility(View.GONE);
		}else{
			iv_weightunits1.setVisibility(View.GONE);
			iv_weightunits2.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Each clickable row gets its own LinterLister, and all of them route through the same switch
	 * on view id.
	 */
	public void setListeners() 
	{
		 btn_left2.setOnClickListener(new LinterLister());
		 layout_country.setOnClickListener(new LinterLister());
		 layout_timeformat.setOnClickListener(new LinterLister());
		 layout_timeformat_12.setOnClickListener(new LinterLister());
		 layout_timeformat_24.setOnClickListener(new LinterLister());
		 layout_daymonth.setOnClickListener(new LinterLister());
		 layout_monthday.setOnClickListener(new LinterLister());
	}

	@Override
	public void onStart() 
	{
		Log.d(TAG,"-------->Start");
		super.onStart();
	}

	@Override
	public void onPause() 
	{
		Log.d(TAG,"-------->Pause");
		// Turned off first, so no broadcast restarts or advances a sync once the fragment is
		// paused.
		Needresponse = false;
		Log.d(TAG,"--NeedResponse is false");
		if(mIsBind)
        {
        	Log.d(TAG,"STOP bind servcie / unreg recver");
        	// Unbinding and unregistering happen only when bindLeService ran, because
        	// unregistering a receiver that is not registered throws IllegalArgumentException.
        	getActivity().unbindService(mServiceConnection);
			getActivity().unregisterReceiver(mGattUpdateReceiver);
			// Closes the GATT connection before the reference is dropped. A sync still running
			// then receives no replies, and the handler, seeing mIsBind false, only clears
			// IsSyning and the dialog.
			if(mBluetoothLeService!=null)mBluetoothLeService.close();
			mBluetoothLeService=null;
			mIsBind=false;
        }
		super.onPause();
	}

	@Override
	public void onDestroy() 
	{
		Log.d(TAG,"----------->Destroy");
		super.onDestroy();
	}
	
	@Override
	public void onResume() 
	{
		Log.d(TAG,"-------->Resume");
        // Binds before super. It is paired with the unbind in onPause, so each resume/pause cycle
        // binds once.
        bindLeService();
		super.onResume();
	}
	
	public void btn_return1_clicked(View view)
	{
		Log.d(TAG,">>>>>>>>>>>return1");
		getActivity().finish();
	}
	
	/**
	 * Returns from a detail panel to the advanced list by showing btn_left1 and sv_advanced and
	 * hiding the other panels.
	 */
	public void btn_return2_clicked(View view)
	{
		btn_left1.setVisibility(View.VISIBLE);
		btn_left2.setVisibility(View.GONE);
		sv_advanced.setVisibility(View.VISIBLE);
		sv_timeformat.setVisibility(View.GONE);
		sv_lengthunits.setVisibility(View.GONE);
		sv_weightunits.setVisibility(View.GONE);
	}
	public void layout_country_clicked(View view)
	{
		Intent intent = new Intent();
		intent.setClass(getActivity(), CountryActivity.class);
        startActivity(intent);
	}
	/**
	 * Shows the time-format panel like setTimeformat does, but without reloading the stored
	 * values.
	 */
	public void layout_timeformat_clicked(View view)
	{
        tv_title.setText(getString(R.string.timeformat));
		btn_left1.setVisibility(View.GONE);
		btn_left2.setVisibility(View.VISIBLE);
		sv_advanced.setVisibility(View.GONE);
		sv_timeformat.setVisibility(View.VISIBLE);
		sv_lengthunits.setVisibility(View.GONE);
		sv_weightunits.setVisibility(View.GONE);
	}
	public void layout_lengthunits_clicked(View view)
	{
		btn_left1.setVisibility(View.GONE);
		btn_left2.setVisibility(View.VISIBLE);
		sv_advanced.setVisibility(View.GONE);
		sv_timeformat.setVisibility(View.GONE);
		sv_lengthunits.setVisibility(View.VISIBLE);
		sv_weightunits.setVisibility(View.GONE);
	}
	public void layout_weightunits_clicked(View view)
	{
		btn_left1.setVisibility(View.GONE);
		btn_left2.setVisibility(View.VISIBLE);
		sv_advanced.setVisibility(View.GONE);
		sv_timeformat.setVisibility(View.GONE);
		sv_lengthunits.setVisibility(View.GONE);
		sv_weightunits.setVisibility(View.VISIBLE);
	}
	/**
	 * Unlike the LinterLister path, this writes time_format_key immediately and leaves both
	 * ATimeType and the device unchanged.
	 */
	public void layout_timeformat_12_clicked(View view)
	{
		Log.d(TAG,"-------------layout_timeformat_12_clicked");
		iv_timeformat_12.setVisibility(View.VISIBLE);
		iv_timeformat_24.setVisibility(View.GONE);
		ConfigHelper.setSharePref(getActivity(), "setting", "time_format_key", "12");
	}
	public void layout_timeformat_24_clicked(View view)
	{
		Log.d(TAG,"-------------layout_timeformat_24_clicked");
		iv_timeformat_12.setVisibility(View.GONE);
		iv_timeformat_24.setVisibility(View.VISIBLE);
		ConfigHelper.setSharePref(getActivity(), "setting", "time_format_key", "24");
	}
	
	/**
	 * Keeps the three length-unit preferences consistent: the two flags are opposites, and
	 * length_unit_key holds the matching localized label.
	 */
	public void layout_lengthunits1_clicked(View view)
	{
		Log.d(TAG,"-------------layout_lengthunits1_clicked");
		iv_lengthunits1.setVisibility(View.VISIBLE);
		iv_lengthunits2.setVisibility(View.GONE);
		ConfigHelper.setSharePref(getActivity(), "setting", "is_cent_kilometers_key", true);
		ConfigHelper.setSharePref(getActivity(), "setting", "is_feetmiles_key", false);
		ConfigHelper.setSharePref(getActivity(), "setting", "length_unit_key", getString(R.string.cent_kilometers));
	}
	
	public void layout_lengthunits2_clicked(View view)
	{
		Log.d(TAG,"-------------layout_lengthunits2_clicked");
		iv_lengthunits1.setVisibility(View.GONE);
		iv_lengthunits2.setVisibility(View.VISIBLE);
		ConfigHelper.setSharePref(getActivity(), "setting", "is_cent_kilometers_key", false);
		ConfigHelper.setSharePref(getActivity(), "setting", "is_feetmiles_key", true);
		ConfigHelper.setSharePref(getActivity(), "setting", "length_unit_key", getString(R.string.feetmiles));
	}
	/**
	 * Same three-way update for weight: the kilogram and pound flags are opposites, and
	 * weight_unit_key gets the matching label.
	 */
	public void layout_weightunits1_clicked(View view)
	{
		Log.d(TAG,"-------------layout_weightunits1_clicked");
		iv_weightunits1.setVisibility(View.VISIBLE);
		iv_weightunits2.setVisibility(View.GONE);
		ConfigHelper.setSharePref(getActivity(), "setting", "is_kilograms_key", true);
		ConfigHelper.setSharePref(getActivity(), "setting", "is_pounds_key", false);
		ConfigHelper.setSharePref(getActivity(), "setting", "weight_unit_key", getString(R.string.kilograms));
	}
	public void layout_weightunits2_clicked(View view)
	{
		Log.d(TAG,"-------------layout_weightunits2_clicked");
		iv_weightunits1.setVisibility(View.GONE);
		iv_weightunits2.setVisibility(View.VISIBLE);
		ConfigHelper.setSharePref(getActivity(), "setting", "is_kilograms_key", false);
		ConfigHelper.setSharePref(getActivity(), "setting", "is_pounds_key", true);
		ConfigHelper.setSharePref(getActivity(), "setting", "weight_unit_key", getString(R.string.pounds));
	}
	
	/**
	 * Returns false after showing a dialog when the email text is empty or fails
	 * CommonUtil.emailFormat. The empty check runs first, so an empty field gets the
	 * reg_email_null message.
	 */
	private boolean check() 
	{
		if ("".equals(reset_email.getText().toString())) 
		{
			DialogUtil.commonDialog(getActivity(),getString(R.string.app_name),getString(R.string.reg_email_null));
			return false;
		} 
		else if (!CommonUtil.emailFormat(reset_email.getText().toString())) 
		{
			DialogUtil.commonDialog(getActivity(),getString(R.string.app_name),getString(R.string.reg_email_wrong));
			return false;
		}
		return true;
	}
	
	public void setTimeformat() 
	{	
		tv_title.setText(getString(R.string.timeformat));
		btn_left1.setVisibility(View.GONE);
		btn_left2.setVisibility(View.VISIBLE);
		sv_advanced.setVisibility(View.GONE);
		sv_timeformat.setVisibility(View.VISIBLE);
		sv_lengthunits.setVisibility(View.GONE);
		sv_weightunits.setVisibility(View.GONE);
       
		
        // Any stored value other than the string 12, including null, selects 24-hour.
        if("12".equals((String)ConfigHelper.getSharePref(getActivity(), "setting", "time_format_key", 1)))
        {
        	ATimeType=12;
    		iv_timeformat_12.setVisibility(View.VISIBLE);
    		iv_timeformat_24.setVisibility(View.GONE);
        }
        else
        {
        	ATimeType=24;
        	iv_timeformat_12.setVisibility(View.GONE);
            iv_timeformat_24.setVisibility(View.VISIBLE);
        }
        
        // Also reloads the date order, which overwrites any daymonth choice that has not been
        // synced.
        daymonth = (Boolean) ConfigHelper.getSharePref(getActivity(), "setting", "DATE_MONTH_KEY", 4);
		Log.e(TAG, "daymonth->"+daymonth);
		if(daymonth)
		{
			Log.e(TAG, "iv_daymonth->VISIBLE");
			iv_daymonth.setVisibility(View.VISIBLE);
			iv_monthday.setVisibility(View.GONE);
		}
		else
		{
			Log.e(TAG, "iv_daymonth->GONE");
			iv_daymonth.setVisibility(View.GONE);
			iv_monthday.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onStop() 
	{
		Log.d(TAG, "STOP...................");
		super.onStop();
	}
	

	public void bindLeService()
	{
		// Set before bindService is called. onPause uses it to decide whether to undo both the
		// bind and the receiver registration.
		mIsBind=true;
        Intent serviceIntent = new Intent(getActivity(), BluetoothLeService.class);
		getActivity().bindService(serviceIntent, mServiceConnection,Context.BIND_AUTO_CREATE);
		getActivity().registerReceiver(mGattUpdateReceiver,BluetoothLeService.makeGattUpdateIntentFilter());
	}
	
	/**
	 * Builds the 11-byte clock command from local time. Bytes 3 and 4 hold the year, low byte
	 * first, followed by month, day, hour, minute and second, each truncated to a byte. Example:
	 * the year 2024 is 0x07E8, so it is sent as 0xE8 then 0x07.
	 */
	private byte[] SynTimeToZefit() 
	{
		Calendar localCalendar1 = Calendar.getInstance();
        int nowy = localCalendar1.get(Calendar.YEAR);

        byte bt[] = new byte[11];
        bt[0] = 0x6e;//110
        bt[1] = 0x01;//1
        bt[2] = 0x15;//21
        bt[3] = (byte)nowy;
        bt[4] = (byte)(nowy>>8);
        // Calendar.MONTH is zero-based, so March (2) is sent as 3.
        bt[5] = (byte) (1+ localCalendar1.get(Calendar.MONTH));
        bt[6] = (byte) localCalendar1.get(Calendar.DATE);

        // HOUR_OF_DAY is 0 to 23 whatever ATimeType is. The display format is sent separately as
        // order 2.
        bt[7] = (byte) localCalendar1.get(Calendar.HOUR_OF_DAY);
        bt[8] = (byte) localCalendar1.get(Calendar.MINUTE);
        bt[9] = (byte) localCalendar1.get(Calendar.SECOND);
        bt[10] = (byte) 0x8f;
        
        return bt;
	}
	
	/**
	 * Builds the command for orderType and hands it to the service. Nothing is built or sent while
	 * the service reference is null.
	 */
	private void sendOrderToDevice(int orderType)
	{
		if(mBluetoothLeService!=null)
        {
			byte[] orderBytes = null;
            String unit;
            // heightunit is read for every command, but only order 2 uses it: the string 0 sets
            // bit 0x02.
            unit=(String)ConfigHelper.getSharePref(getActivity(), "setting", "heightunit", 1);
            
        	Log.d(TAG,"unit,needsys:"+unit+","+needSynUnit);
			switch(orderType)
			{
				case 0:
			        orderBytes = new byte[5];
			        orderBytes[0]=(byte)0x6e;
			        orderBytes[1]=(byte)0x01;
			        orderBytes[2]=(byte)0x03;
			        orderBytes[3]=(byte)0x03;
			        orderBytes[4]=(byte)0x8f;
		            break;
				case 2:
					// Example: 12-hour, unit 0 and day/month give 0x01 | 0x02 | 0x04 = 0x07.
					// 24-hour, any other unit and month/day give 0x00.
					byte Command=0x00;// 24
					if(ATimeType==12)
					{
						Command |= 1;
					}
					if("0".equals(unit))
					{
						Command |= 2;
					}
					if(daymonth)
					{
						Command |= 4;
					}		
			        orderBytes = new byte[5];
			        orderBytes[0]=(byte)0x6e;
			        orderBytes[1]=(byte)0x01;
			        orderBytes[2]=(byte)0x34;
			        orderBytes[3]=(byte)Command;
			        orderBytes[4]=(byte)0x8f;
					break;
				case 1:
					orderBytes=SynTimeToZefit();
					break;
			}

			
			mBluetoothLeService.sendDataToPedometer(orderBytes);
			Logger.w(TAG, "要发送的命令是="+NumberUtils.bytes2HexString(orderBytes));
        }
	}
	
	/**
	 * Advances the sync according to the reply. Replies of any length other than 6 are ignored.
	 * Branches are tried in order and the first match wins.
	 */
	private void parseBytesArray(byte[] bytesArray) 
	{
		if(bytesArray.length==6&&bytesArray[0]==(byte)0x6e&&bytesArray[2]==(byte)0x01)
		{
			// The first clock acknowledgement after discovery, whatever its status byte, causes
			// the clock to be sent once more and sets retValue to 1.
			if(retValue==0&&bytesArray[3]==(byte)0x15)
			{
				retValue=1;
				orderType=1;
				sendOrderToDevice(orderType);
				return;
			}
			else if(bytesArray[4]==(byte)0&&bytesArray[3]==(byte)0x15)
			{
				// A later clock acknowledgement with status 0 moves on to the format command. A
				// nonzero status sends nothing, leaving the sync to its timeout.
				orderType=2;
				sendOrderToDevice(orderType);
				return;	
			}
			else if(bytesArray[4]==(byte)1&&bytesArray[3]==(byte)0x34)
			{
				// Format command answered with status 1, so the sync is reported as failed.
				mhander.sendEmptyMessage(SYnTimeTypeError);
				return;
			}
			else if(bytesArray[4]==(byte)0&&bytesArray[3]==(byte)0x34)
			{
				// On acceptance, the format, the date order and DATE_TYPES_ITEM_KEY (1 for
				// day/month, 2 otherwise) are persisted before the handler is told the sync
				// succeeded.
				if(ATimeType==12)
				{
					ConfigHelper.setSharePref(getActivity(), "setting", "time_format_key", "12");
				}
				else
				{
					ConfigHelper.setSharePref(getActivity(), "setting", "time_format_key", "24");
				}
				ConfigHelper.setSharePref(getActivity(), "setting", "DATE_MONTH_KEY", daymonth);
				if(daymonth==true){
					Log.i(TAG, "daymonth"+daymonth+"设置 1");
					ConfigHelper.setSharePref(getActivity(), "setting", "DATE_TYPES_ITEM_KEY", 1);
				}else{
					Log.i(TAG, "daymonth"+daymonth+"  设置2");
					ConfigHelper.setSharePref(getActivity(), "setting", "DATE_TYPES_ITEM_KEY", 2);
				}
				mhander.sendEmptyMessage(SynTimeTypeOK);
				return;
			}
		}
		else if(bytesArray.length == 6&&bytesArray[4]==1&&bytesArray[3] == 0x34)
		{
			// Same rejection for 6-byte replies that miss the first branch's markers but carry
			// 0x34 with status 1.
			mhander.sendEmptyMessage(SYnTimeTypeError);
		}else if(bytesArray.length==6 && bytesArray[0] == (byte)0x6e && bytesArray[2] == (byte)0x09 && bytesArray[5] == (byte)0x8f) {
            // Version reply: bytes 3 and 4 are stored as the major and minor version, and the mod
            // item is reset to -1, before the clock sync starts. The (int) casts keep the byte
            // sign, so values above 0x7F are stored as negative. SetTimeToDevice reads
            // CURRENT_VER_MINOR_ITEM back.
            firmWareSubVersion = bytesArray[4];
            firmWareMainVer = bytesArray[3];
            ConfigHelper.setSharePref(getActivity(), "setting", "CURRENT_VER_MAJOR_ITEM", (int) bytesArray[3]);
            ConfigHelper.setSharePref(getActivity(), "setting", "CURRENT_VER_MINOR_ITEM", (int) bytesArray[4]);
            ConfigHelper.setSharePref(getActivity(), "setting", "CURRENT_MOD_MINOR_ITEM", -1);
            orderType = 1;
            sendOrderToDevice(orderType);
		}
		
	}
	
	@Override  
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {  
		Log.d(TAG,"ONActivityReslutrequestcode:"+requestCode);
        // A cancelled Bluetooth-enable request only shows a toast. Any other result goes to super,
        // and no sync is started here.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == FragmentActivity.RESULT_CANCELED)
        {
            Toast.makeText(getActivity(),R.string.open_bluetooth_device, Toast.LENGTH_SHORT).show();
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);    
    }
    
	private void closeProgressDiag()
    {
    	// Does nothing before the first sync has created the dialog. The dismissed instance stays
    	// in mProgressDialog and is shown again by the next sync.
    	if(mProgressDialog!=null)
		{
			mProgressDialog.dismiss();			
		}
    }
    
	private void Syn_TimeFormatToDevice(int TimeFormat) 
	{	
		Log.d(TAG,"now begin Syn_time");
		// Only one sync runs at a time. A second confirm during a sync is ignored and shows no
		// dialog.
		if(IsSyning==true)
		{
			Log.d(TAG,"--already Syning..");
			return;
		}
		
		// Created once as cancelable, but not by touching outside it. Backing out hides the dialog
		// without stopping the sync.
		if(mProgressDialog == null)
		{
			mProgressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.syndata), true, true);
		}
		else
		{
			mProgressDialog.show();
		}
		mProgressDialog.setCanceledOnTouchOutside(false);  
		
		isAlreadyReturn = false;
		// New tag for this attempt. The timeout message posted below carries it.
		Randomcode=rand.nextInt(10000);
		// With no bound service nothing is sent and IsSyning stays false. The timeout is still
		// posted and ends with the failure dialog after 10 s.
		if(mBluetoothLeService!=null)
		{
			isSynTimeFormatSuccess = false;
			isNeedConnect = true;
			mDeviceAddress = (String) ConfigHelper.getSharePref(getActivity(), "setting", "MAC_KEY", 1);
			BluetoothLeService.NeedSynTime=true;
			mBluetoothLeService.connect(mDeviceAddress);
			IsSyning=true;
		}

		Message m=Message.obtain();
		m.arg1=Randomcode;
		m.what = SYnTimeTIMEOUT;
		mhander.sendMessageDelayed(m, MAXSYNTIME);
		return;
    }
	
	private void SetTimeToDevice()
    {
		// Integer read of the minor firmware version saved by the version branch of
		// parseBytesArray.
		int Mver=(Integer) ConfigHelper.getSharePref(getActivity(), "setting", "CURRENT_VER_MINOR_ITEM", 2);
		Log.d(TAG,"MinorVer:"+Mver);
		if(Mver<12)
			needSynUnit=false;
		else
			needSynUnit=true;
		needSynUnit=false;
    	// Asks for confirmation before any Bluetooth work. Yes needs a bound pedometer, a
    	// Bluetooth adapter and Bluetooth switched on. No reloads the stored settings.
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setPositiveButton(getString(android.R.string.yes),
		new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				// Refreshes the shared binding flag. Without a bound pedometer the dialog just
				// closes and the marks keep the choice that was not synced.
				PublicData.BindingPedometer =PublicData.isBindingPedometer(getActivity(), 3);
				if(PublicData.BindingPedometer==true)
				{
					// Set before the adapter checks, so it stays true until onPause even when
					// Bluetooth is missing or off.
					Needresponse = true;
					final BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
			        BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();

			        if (mBluetoothAdapter == null)
			        {
			            Toast.makeText(getActivity(), R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
			            return;
			        }
			        
			        // Ensures Bluetooth is enabled on the device.  If Bluetooth is not currently enabled,
			        // fire an intent to display a dialog asking the user to grant permission to enable it.
			        if (!mBluetoothAdapter.isEnabled()) 
			        {
			            // The sync is not started on this path, so after enabling Bluetooth the
			            // user has to choose the option again.
			            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
						getActivity().startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
			        }
			        else
			        {
				    	Syn_TimeFormatToDevice(ATimeType);
			        }
				}
				
					
			}
		});
		
		builder.setNegativeButton(getString(android.R.string.no),
		new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// Declining restores ATimeType, daymonth and the marks from preferences.
				setTimeformat();
			}
		});
		builder.setMessage(this.getString(R.string.synPedometer)).setTitle(this.getString(R.string.tips));
		AlertDialog dlg= builder.create();
		dlg.show();
    }
	
	/**
	 * 注意：该命令必须与当前计步器协议一致.
	 */
	public static byte []getTimeorderBytes(Context context,boolean TimeFormat,boolean DateType,
			boolean LigthScreen,int BandColor)
	{
        // Static builder of the same 5-byte format command that sendOrderToDevice sends as order
        // 2, with extra screen-light and band-colour bits. The unit bit comes from the stored
        // heightunit string.
        String uintMtStr = (String) ConfigHelper.getSharePref(context, "setting", "heightunit", 1);
        boolean isMetric = false;
        // Null, empty, or any string other than 0 counts as not metric.
        if (uintMtStr != null && uintMtStr.length() > 0 && "0".equals(uintMtStr))
            isMetric = true;
        else
            isMetric = false;
		byte []dataBytes=new byte[5];
		// Example: TimeFormat true, metric, DateType false, LigthScreen true and BandColor 2 give
		// 0x02 | 0x20 | 0x10 = 0x32. A BandColor other than 1 or 2 adds no bit.
		byte Command=0x00;// 24
		if(!TimeFormat)
			Command|= 1; //12
		if(isMetric)
			Command|= 2; //unit
		if(DateType)
			Command|= 4;
		if(LigthScreen)
			Command|= 0x20;//light
		switch(BandColor)
		{
			case 0:
				break;
			case 1:
				Command|= 0x08;
				break;
			case 2:
				Command|= 0x10;
				break;
		}
		dataBytes[0]=(byte)0x6e;
		dataBytes[1]=(byte)0x01;
		dataBytes[2]=(byte)0x34;
		dataBytes[3]=(byte)Command;
		dataBytes[4]=(byte)0x8f;
		return dataBytes;
	}

	/**
	 * Same layout as getTimeorderBytes, but the unit comes from the caller and bit 0x02 is set
	 * when isMetric is false. The context parameter is not read.
	 */
	public static byte []getTimeorderBytesWithUnit(Context context,boolean TimeFormat,boolean DateType,
									   boolean LigthScreen,int BandColor, boolean isMetric)
	{

		byte []dataBytes=new byte[5];
		// Example: TimeFormat false, DateType true, LigthScreen false, BandColor 1 and isMetric
		// true give 0x01 | 0x04 | 0x08 = 0x0D.
		byte Command=0x00;// 24
		if(!TimeFormat)
			Command|= 1; //12
		if(!isMetric)
			Command|= 2; //unit
		if(DateType)
			Command|= 4;
		if(LigthScreen)
			Command|= 0x20;//light
		switch(BandColor)
		{
			case 0:
				break;
			case 1:
				Command|= 0x08;
				break;
			case 2:
				Command|= 0x10;
				break;
		}
		dataBytes[0]=(byte)0x6e;
		dataBytes[1]=(byte)0x01;
		dataBytes[2]=(byte)0x34;
		dataBytes[3]=(byte)Command;
		dataBytes[4]=(byte)0x8f;
		return dataBytes;
	}
}
