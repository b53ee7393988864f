/*
 * Fragment screen with two tabs: one edits a daily step target split into four optional groups,
 * the other lists reminder notes stored through DBService and keeps them matched with a Bluetooth
 * LE pedometer and an HTTP server. A user action records what to do in mCurHandleType,
 * mCurListIndex, mRemindNotesData and orderType, then connectBluetooth asks the service bound in
 * onResume to connect, and once services are discovered getGattServiceAndSendData sends the frame
 * that orderType selects. Device replies reach parseBytesArray through mGattUpdateReceiver, which
 * either sends a follow-up frame or starts a worker Runnable that calls the server. Results come
 * back as Messages to mHandler on the main thread, which updates the database, the list and the
 * dialogs. A 20-second timeout message tagged with RandCode ends attempts that get no reply, and
 * onPause unbinds the service so later messages are dropped.
 */
package cn.selnorex.pedometer.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import apps.utils.ConfigHelper;
import apps.utils.DialogUtil;
import apps.utils.Logger;
import apps.utils.NumberUtils;
import apps.utils.PublicData;

import cn.selnorex.pedometer.UI.SelectWheelPopupWindow;
import cn.selnorex.pedometer.model.RemindNotesData;
import apps.utils.HttpUtil;
import cn.selnorex.pedometer.service.BluetoothLeService;
import cn.selnorex.pedometer.service.DBService;
import cn.selnorex.pedometer.service.HttpResDataService;
import cn.selnorex.pedometer.service.RemindNotesAdapter;
import cn.selnorex.pedometer.service.SynBlueToothDataService;
import cn.august.fit.activity.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

/**
 * One sync runs at a time: the action fields are written before connecting and read later by the
 * reply parser, the worker Runnables and the handler, so starting a second action before the first
 * ends overwrites what the first will read.
 */
public class TabRemindsActivity extends Fragment {

	private static final String TAG = "TabRemindsActivity";
	private View rootView;
	private TextView textview_target_steps;
	private ImageButton btn_add;
	private TextView btn_notes_edit;
	private FrameLayout framelayout_top_right;
	private TextView btn_notes_edit_ok;
	private ImageButton btn_steps_commit;
	private RadioGroup	radiogroup;
	private int retValue;
	
	private LinearLayout linelayout_remind_notes;
	private LinearLayout	linelayout_no_remind_notes;
	private ListView	listview_remind_notes;
	private LinearLayout ll_add_note;
	
	private LinearLayout	linelayout_steps_remind;
	/**
	 * Labels for the step wheel, filled in initView: index i shows (i+1)*1000, so index 0 is
	 * "1000" and index 99 is "100000".
	 */
	private String[] arr;
	private RemindNotesAdapter mRemindNotesAdapter;
	
	private TextView top_title_time;
	private TextView top_title_battery;
	private ToggleButton togglebutton_time1;
	private ToggleButton togglebutton_time2;
	private ToggleButton togglebutton_time3;
	private ToggleButton togglebutton_time4;
	private TextView textview_steps1;
	private TextView textview_steps2;
	private TextView textview_steps3;
	private TextView	textview_steps4;
	/**
	 * Created on the first click in clickListener and reused afterwards; its scroll listener
	 * writes into whichever group current_textview_steps names.
	 */
	private SelectWheelPopupWindow wheelWindow;    
	private Button btn_addReminder;
	/**
	 * Replaced by the list from DBService in readDB and handed to the adapter; the worker
	 * Runnables and the handler read entries from it by mCurListIndex.
	 */
	private List<RemindNotesData> mRemindNotesDataList;
	/**
	 * The reminder whose hour and minute go into the clear frame; set from a list view's tag or
	 * from the OLDDATA extra.
	 */
	private RemindNotesData mRemindNotesData;
	/**
	 * Which of the four step groups the wheel is editing, 1 to 4; set in clickListener before the
	 * wheel is shown.
	 */
	private int current_textview_steps = 0;
	/**
	 * Indexes into arr for the four groups, loaded from SharedPreferences; -1 means no value is
	 * shown and counts as 0 steps in totalTargetSteps.
	 */
	private Integer current_textview_steps_item1;
	private Integer current_textview_steps_item2;
	private Integer current_textview_steps_item3;
	private Integer current_textview_steps_item4;
	/**
	 * On/off states of the four groups as loaded from SharedPreferences; they are written back
	 * only after the device accepts a steps-target frame.
	 */
	private Boolean current_togglebutton_time1;
	private Boolean current_togglebutton_time2;
	private Boolean current_togglebutton_time3;
	private Boolean current_togglebutton_time4;
	private int total_target_steps = 0;
	private Intent mIntent;
	/**
	 * The reminder sent back by RemindActivity in the OLDDATA extra; keeps its last value when the
	 * result has no readable extra.
	 */
	private RemindNotesData mData1;
	private ProgressDialog mProgressDialog;
	
	/**
	 * Request code for the system dialog that turns Bluetooth on; onActivityResult resumes the
	 * pending sync when it is accepted.
	 */
	private final int REQUEST_ENABLE_BT_T1 = 881;
	
	private static final long SCAN_PERIOD = 20000;
	/**
	 * What codes for mHandler; worker threads and the reply parser post these so UI and database
	 * work runs on the main thread.
	 */
	private static final int PROGRESSBAR_HIDE = 6551;
	private static final int SYNREMIN_OK = 6552;
	private static final int SYNREMIN_ERROR = 6553;
	/**
	 * Gate for mGattUpdateReceiver: true from the start of a sync until onPause, so broadcasts
	 * outside a sync are ignored.
	 */
	private boolean Needresponse = false;
	/**
	 * Position in mRemindNotesDataList of the reminder being synced; read by the add frame, the
	 * worker Runnables and the handler.
	 */
	private int	mCurListIndex = 0;
	/**
	 * The action being synced, as set in this class: 0 adds or enables a reminder, 2 deletes it, 3
	 * disables it.
	 */
	private int	mCurHandleType = 0;
	private String mDeviceAddress;
	
	private boolean	IsShowingProgress = false;

	private BluetoothLeService mBluetoothLeService = null;
	private boolean mConnected = false;
	/**
	 * Set once a reply has ended the attempt (success or error), so the timeout message for that
	 * attempt shows nothing.
	 */
	private boolean AlreadyReturn = false;
	
	private boolean		mIsBind = false;
	//侦探是否蓝牙连接上了设备，true：连接上了，有数据交换，false，没有数据交换，没有连接上
	private boolean isConnected = false;
	/**
	 * Sent 20 s after each connect with arg2 = RandCode; the handler ignores it unless RandCode
	 * still matches.
	 */
	private final int SYNREMIN_TIMEOUT = 6601;
	private boolean IsSynsuccessed = false;
	/**
	 * Set when the timeout fires first; a later SYNREMIN_ERROR is then ignored so the failure
	 * dialog is shown once.
	 */
	private boolean IsTimeOut = false;
	//1--同步目标步数   2---增加提醒 3---修改提醒 4--清除一条具体的提醒
	private int orderType = 0;
	private int currentRemindAction = 0;
	private final int DEL_REMIND = 11;
	private final int DEL_MODIFY = 22;
	private HttpUtil	mhttpUtil;
	/**
	 * Request code for RemindActivity; its result carries REMIND_EXTRA with one of the
	 * REMIND_ACTIVITY_ values below.
	 */
	private final int REMIND_ACTIVITY_FINISH = 6666;
	private final String REMIND_EXTRA = "REMIND_EXTRA";
	private final int REMIND_ACTIVITY_NOTHING = 6667;
	private final int REMIND_ACTIVITY_ADDNEW = 6668;
	private final int REMIND_ACTIVITY_MODIFIY = 6699;
	//提醒相关参数
	private Random rand = new Random(25);
	/**
	 * Tag of the current connect attempt, copied into the timeout Message so an old timeout can be
	 * told apart from the current one.
	 */
	private int RandCode = 0;
	/**
	 * arg1 values telling the handler which list update to apply: ADD marks the reminder as set,
	 * DEL removes or disables it by mCurHandleType.
	 */
	private final int REMIND_MSG_ADD = 6700;
	private final int REMIND_MSG_DEL = 6701;
	private final int REMIND_MSG_MODIFY = 6702;
	/**
	 * Set by connectBluetooth and cleared when services are discovered, so the order is sent once
	 * per connect even if discovery is reported again.
	 */
	private boolean isNeedConnect = false;
	/**
	 * True while the list is in edit mode; passed to RemindActivity under the "mCurHandleType" key
	 * and cleared on any click or result.
	 */
	boolean isModify = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		// The view and all listeners are built once per fragment instance; later calls return the
		// same cached view.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.reminds_view, container, false);
			initView();
			mhttpUtil = new HttpUtil(getActivity());
		}
		return rootView;
	}
	/**
	 * Reuses one ProgressDialog: shows a new one with the syndata text the first time, afterwards
	 * re-shows whatever mProgressDialog holds, which may be the loading_setting dialog created by
	 * the steps commit button.
	 */
	private void ShowProgressDiag()
	{
		if( IsShowingProgress )
		{
			return;
		}
		if( mProgressDialog == null )
		{
			mProgressDialog =  ProgressDialog.show(getActivity(), null, 
					getString( R.string.syndata) , true, true);
		}
		else
		{
			mProgressDialog.show();
		}
		// The dialog stays cancelable with the back key (the last show() argument) but not by a
		// touch outside it.
		mProgressDialog.setCanceledOnTouchOutside(false);
	}
	private void CloseProgressDiag()
	{
		if( mProgressDialog != null )
		{
			mProgressDialog.dismiss();
		}
	}
	/**
	 * Left-pads srcStr with copies of tagStr until it reaches len; e.g. padStr("10", "0", 8) gives
	 * "00000010". A string already len long or longer is returned as is.
	 */
	public String padStr(String srcStr, String tagStr, int len) {
		while (srcStr.length() < len) {
			srcStr = tagStr + srcStr;
		}
		return srcStr;
	}
	
	/**
	 * Must run once after inflation: it binds every view field, restores the step groups from
	 * SharedPreferences, attaches the adapter and creates dbService, which readDB in onResume
	 * needs.
	 */
	private void initView(){
		((TextView) rootView.findViewById(R.id.title)).setText(R.string.reminds_title);
		top_title_time = (TextView) rootView.findViewById(R.id.top_title_time);
		top_title_battery = (TextView) rootView.findViewById(R.id.top_title_battery);
		
		togglebutton_time1 = (ToggleButton) rootView.findViewById(R.id.togglebutton_time1);
		togglebutton_time2 = (ToggleButton) rootView.findViewById(R.id.togglebutton_time2);
		togglebutton_time3 = (ToggleButton) rootView.findViewById(R.id.togglebutton_time3);
		togglebutton_time4 = (ToggleButton) rootView.findViewById(R.id.togglebutton_time4);
		togglebutton_time1.setOnCheckedChangeListener(listenerValuechanged);
		togglebutton_time2.setOnCheckedChangeListener(listenerValuechanged);
		togglebutton_time3.setOnCheckedChangeListener(listenerValuechanged);
		togglebutton_time4.setOnCheckedChangeListener(listenerValuechanged);
		
		textview_steps1 = (TextView) rootView.findViewById(R.id.textview_steps1);
		textview_steps2 = (TextView) rootView.findViewById(R.id.textview_steps2);
		textview_steps3 = (TextView) rootView.findViewById(R.id.textview_steps3);
		textview_steps4 = (TextView) rootView.findViewById(R.id.textview_steps4);
		
		textview_target_steps = (TextView) rootView.findViewById(R.id.textview_target_steps);
		
		// Index i maps to (i+1)*1000 steps; totalTargetSteps and setStepsTargetOrder use the same
		// formula, so the labels and the sent values agree.
		arr = new String[100];
		for (int i = 0; i < arr.length; i++) {
			arr[i] = String.valueOf((i+1)*1000);
		}
		current_textview_steps_item1 = (Integer) ConfigHelper.getSharePref(getActivity(), "setting","steps_item1",2);
		current_textview_steps_item2 = (Integer) ConfigHelper.getSharePref(getActivity(), "setting","steps_item2",2);
		current_textview_steps_item3 = (Integer) ConfigHelper.getSharePref(getActivity(), "setting","steps_item3",2);
		current_textview_steps_item4 = (Integer) ConfigHelper.getSharePref(getActivity(), "setting","steps_item4",2);
		// -1 marks a group with no stored index; its label is left as the layout set it until the
		// user taps it.
		if( current_textview_steps_item1 != -1)
		{
			textview_steps1.setText(arr[current_textview_steps_item1]);
		}
		if( current_textview_steps_item2 != -1)
		{
			textview_steps2.setText(arr[current_textview_steps_item2]);
		}
		if( current_textview_steps_item3 != -1)
		{
			textview_steps3.setText(arr[current_textview_steps_item3]);
		}
		if( current_textview_steps_item4 != -1)
		{
			textview_steps4.setText(arr[current_textview_steps_item4]);
		}
		
		current_togglebutton_time1 = (Boolean) ConfigHelper.getSharePref(getActivity(), "setting","current_togglebutton_time1",4);
		current_togglebutton_time2 = (Boolean) ConfigHelper.getSharePref(getActivity(), "setting","current_togglebutton_time2",4);
		current_togglebutton_time3 = (Boolean) ConfigHelper.getSharePref(getActivity(), "setting","current_togglebutton_time3",4);
		current_togglebutton_time4 = (Boolean) ConfigHelper.getSharePref(getActivity(), "setting","current_togglebutton_time4",4);
		// Setting a toggle fires listenerValuechanged, which recomputes the total shown; the
		// explicit setText below covers the case where nothing was toggled.
		if(current_togglebutton_time1)
		{
			togglebutton_time1.setChecked(true);
		}
		if(current_togglebutton_time2)
		{
			togglebutton_time2.setChecked(true);
		}
		if(current_togglebutton_time3)
		{
			togglebutton_time3.setChecked(true);
		}
		if(current_togglebutton_time4)
		{
			togglebutton_time4.setChecked(true);
		}
		textview_target_steps.setText(String.valueOf(totalTargetSteps()));
		
		textview_steps1.setOnClickListener(clickListener);
		textview_steps2.setOnClickListener(clickListener);
		textview_steps3.setOnClickListener(clickListener);
		textview_steps4.setOnClickListener(clickListener);
		
		btn_add = (ImageButton) rootView.findViewById(R.id.btn_add);
		framelayout_top_right = (FrameLayout) rootView.findViewById(R.id.framelayout_top_right);
		
		btn_notes_edit= (TextView) rootView.findViewById(R.id.btn_notes_edit);
		btn_notes_edit_ok= (TextView) rootView.findViewById(R.id.btn_notes_edit_ok);
		btn_steps_commit = (ImageButton) rootView.findViewById(R.id.btn_steps_commit);
		
		btn_add.setOnClickListener(clickListener);
		btn_notes_edit.setOnClickListener(clickListener);
		btn_notes_edit_ok.setOnClickListener(clickListener);
		btn_steps_commit.setOnClickListener(clickListener);

		radiogroup = (RadioGroup) rootView.findViewById(R.id.radiogroup);
		linelayout_remind_notes = (LinearLayout) rootView.findViewById(R.id.linelayout_remind_notes);
		linelayout_no_remind_notes = (LinearLayout) rootView.findViewById(R.id.linelayout_no_remind_notes);
	
		listview_remind_notes = (ListView) rootView.findViewById(R.id.listview_remind_notes);
		mRemindNotesDataList = new ArrayList<RemindNotesData>();
		// The adapter shares mRemindNotesDataList and gets the delete and toggle click handlers;
		// false starts it without delete buttons.
		mRemindNotesAdapter = new RemindNotesAdapter(getActivity(),mRemindNotesDataList,delItemClicke, itemToggleButtonClicked,false);
		//将数据绑定到listview
		listview_remind_notes.setAdapter(mRemindNotesAdapter);
				
		linelayout_steps_remind = (LinearLayout) rootView.findViewById(R.id.linelayout_steps_remind);
		// Switches the tab content and the top-right controls: the notes tab shows the add and
		// edit buttons, the steps tab shows the commit button.
		radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				switch (checkedId)
				{
				case R.id.radiobutton_remind_notes:
					framelayout_top_right.setVisibility(View.VISIBLE);
					btn_add.setVisibility(View.VISIBLE);
					btn_steps_commit.setVisibility(View.GONE);
					linelayout_remind_notes.setVisibility(View.VISIBLE);
					linelayout_steps_remind.setVisibility(View.GONE);
					break;
				case R.id.radiobutton_steps_remind:
					framelayout_top_right.setVisibility(View.GONE);
					btn_add.setVisibility(View.GONE);
					btn_steps_commit.setVisibility(View.VISIBLE);
					linelayout_remind_notes.setVisibility(View.GONE);
					linelayout_steps_remind.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			}
		});
		dbService = new DBService(getActivity());
	}
	/**
	 * Maps the pending action to the first frame to send: types 0, 2 and 3 all start by clearing
	 * the reminder's time slot on the device (order 4), type 1 sends the modify frame (order 3).
	 * The follow-up frame or server call is chosen later in parseBytesArray from the clear reply.
	 */
	void SynRemindsToDevice()
	{
		Needresponse = true;
		Log.d( TAG , "now SYn REminds.. connect:"+mDeviceAddress);
		
		if( mCurHandleType == 0 )
		{
			orderType = 4;
		}else if( mCurHandleType == 1 ){
			
			orderType = 3;
		}else if( mCurHandleType == 2 ){
			
			orderType = 4;
		}else if( mCurHandleType == 3 ){
			
			orderType = 4;
		}
		retValue = 0;
		// Does nothing if the service is not bound yet; see connectBluetooth.
		connectBluetooth();
	}
	@Override
	public void onActivityResult(int arg0, int arg1, Intent arg2) {
		isModify = false;
		if( arg0 == REQUEST_ENABLE_BT_T1 && arg1 == 0 )
		{
			Toast.makeText(getActivity(), R.string.open_bluetooth_device, Toast.LENGTH_SHORT).show();
			return;
		}
		if( arg0 == REQUEST_ENABLE_BT_T1 && arg1 == -1 )
		{
			// Resumes the action whose mCurHandleType and mCurListIndex were stored before the
			// enable request was started.
			SynRemindsToDevice();
		}
		// The Intent may be null or lack the extra; the exception is swallowed and mData1 keeps
		// its previous value.
		try
		{
			mData1 = (RemindNotesData) arg2.getSerializableExtra("OLDDATA");
		}
		catch (Exception e1)
		{
			
		}
		if( arg0 == REMIND_ACTIVITY_FINISH )
		{
			mRemindNotesData = mData1; // the re-sync clears the note's old time on the band
			// Read inside try so a null Intent ends handling here instead of throwing.
			int remindaction = 0;
			try
			{
				remindaction = arg2.getIntExtra(REMIND_EXTRA, 0);
			}
			catch (Exception e)
			{
				return;
			}			
			//同步记录
			if( mData1 != null )
			{
				// Binding is asynchronous; connectBluetooth does nothing until onServiceConnected
				// sets mBluetoothLeService, and the 200 ms delay below leaves room for that.
				bindLeService();
				if( mData1.remind_set_ok == 1 )
				{
					int m=0;
					// Finds the first list entry with the same remind_id as the returned note; if
					// none matches, m ends equal to the size and falls back to 0.
					for( m=0; m<mRemindNotesDataList.size(); m++ )
					{
						if( mData1.remind_id == mRemindNotesDataList.get(m).remind_id )
						{
							break;
						}					
					}
					//未找到时使用第一条
					if( m >= mRemindNotesDataList.size() )
					{
						m = 0;
					}
					Log.d("test-data", "remind data is "+mData1.remind_set_ok + " index:"+m);
					mCurHandleType = 0;
					mCurListIndex = m;
					mHandler.postDelayed(new Runnable()
					{
						
						@Override
						public void run()
						{
							SynRemindsToDevice();
						}
					}, 200);
				}
			}
			// A newly added reminder is only offered for syncing: Yes syncs the entry at index 0
			// as an add, No leaves it stored only locally.
			if( remindaction == REMIND_ACTIVITY_ADDNEW )
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) 
					{
						// isBindingPedometer refreshes the shared flag; without a bound pedometer
						// the Yes button does nothing.
						PublicData.BindingPedometer = PublicData.isBindingPedometer(getActivity(), 2);
						if( PublicData.BindingPedometer )
						{
							BluetoothAdapter mBluetoothAdapter;
							final BluetoothManager mBluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
							mBluetoothAdapter = mBluetoothManager.getAdapter();
							if( mBluetoothAdapter == null )
							{
								Toast.makeText(getActivity(), R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
								return;
							}
							// With Bluetooth off, the type and index are stored first so
							// onActivityResult can finish the same add after the user turns it on.
							if (!mBluetoothAdapter.isEnabled())
							{
					        	mCurHandleType = 0;
								mCurListIndex = 0;
					    		Intent enableBtIntent = new Intent(
					    				BluetoothAdapter.ACTION_REQUEST_ENABLE);
					    		getActivity().startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT_T1);
							}
							else
							{
								mCurHandleType = 0;
								mCurListIndex = 0;
								SynRemindsToDevice();
							}
						}
					}
				});
				builder.setNegativeButton(getString(android.R.string.no),  new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				builder.setMessage(getString(R.string.synPedometer)).setTitle(getString(R.string.tips));
				builder.create().show();
			}			
		}
	}
	/**
	 * Delete path for one list entry: the view tag holds the reminder, which becomes
	 * mRemindNotesData for the clear frame, and its list position becomes mCurListIndex with type
	 * 2.
	 */
	private void HandleDelBT(View v)
	{
		mRemindNotesData = (RemindNotesData) v.getTag(); // 进行取值 
		// Reset so that if no data arrives the handler's PROGRESSBAR_HIDE case reports that no
		// device was found.
		isConnected = false;
		PublicData.BindingPedometer = PublicData.isBindingPedometer(getActivity(), 2);
		if( PublicData.BindingPedometer )
		{
			mCurListIndex = mRemindNotesDataList.indexOf(mRemindNotesData);
			mCurHandleType = 2;
			PublicData.BindingPedometer = PublicData.isBindingPedometer(getActivity(), 2);
			if( PublicData.BindingPedometer )
			{
				BluetoothAdapter mBluetoothAdapter;
				final BluetoothManager mBluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
				mBluetoothAdapter = mBluetoothManager.getAdapter();
				if (!mBluetoothAdapter.isEnabled())
				{
		    		Intent enableBtIntent = new Intent(
		    				BluetoothAdapter.ACTION_REQUEST_ENABLE);
		    		getActivity().startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT_T1);
				}
				else
				{
					SynRemindsToDevice();
				}
			}
		}
	}
	
	/**
	 * Called after the toggle has already changed state, so isChecked() is the new state: on means
	 * re-add the reminder (type 0), off means disable it (type 3).
	 */
	private void HandleToggleBT(View v)
	{
		Log.d(TAG, "Toggle..........................click...........................");
		mRemindNotesData = (RemindNotesData) v.getTag(); // 进行取值 
		final ToggleButton btnToggle = (ToggleButton) v;
		isConnected = false;
		mCurListIndex = mRemindNotesDataList.indexOf(mRemindNotesData);
		if(btnToggle.isChecked())
		{
			mCurHandleType = 0;
		}else{
			mCurHandleType = 3;
		}
		PublicData.BindingPedometer = PublicData.isBindingPedometer(getActivity(), 2);
		if( PublicData.BindingPedometer )
		{
			BluetoothAdapter mBluetoothAdapter;
			final BluetoothManager mBluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
			mBluetoothAdapter = mBluetoothManager.getAdapter();
			if( mBluetoothAdapter == null )
			{
				Toast.makeText(getActivity(), R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
				return;
			}
			if (!mBluetoothAdapter.isEnabled())
			{
	    		Intent enableBtIntent = new Intent(
	    				BluetoothAdapter.ACTION_REQUEST_ENABLE);
	    		getActivity().startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT_T1);
			}
			else
			{
				SynRemindsToDevice();
			}
		}
	}
	
	/**
	 * Shared handler for the four step labels, the add button, the edit and done buttons and the
	 * steps commit button.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			isModify = false;
			if(wheelWindow== null)
			{
				wheelWindow = new SelectWheelPopupWindow(getActivity(), arr,8,0, scrollListener);
			}
			switch (v.getId()) {
			case R.id.textview_steps1:
				//弹出对话框
				current_textview_steps=1;
				// An unset group gets index 0 (1000 steps) as soon as it is tapped, so the wheel
				// and the total start from a valid entry.
				if (current_textview_steps_item1 == -1) {
					current_textview_steps_item1 = 0;
					textview_steps1.setText(arr[current_textview_steps_item1]);
					textview_target_steps.setText(String.valueOf(totalTargetSteps()));
				}
				wheelWindow.setWheelCurrentItem(current_textview_steps_item1);
				wheelWindow.showAtLocation((View) rootView.findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			case R.id.textview_steps2:
				current_textview_steps=2;
				if (current_textview_steps_item2 == -1) {
					current_textview_steps_item2 = 0;
					textview_steps2.setText(arr[current_textview_steps_item2]);
					textview_target_steps.setText(String.valueOf(totalTargetSteps()));
				}
				wheelWindow.setWheelCurrentItem(current_textview_steps_item2);
				wheelWindow.showAtLocation((View) rootView.findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			case R.id.textview_steps3:
				current_textview_steps = 3;
				if (current_textview_steps_item3 == -1) {
					current_textview_steps_item3 = 0;
					textview_steps3.setText(arr[current_textview_steps_item3]);
					textview_target_steps.setText(String.valueOf(totalTargetSteps()));
				}
				wheelWindow.setWheelCurrentItem(current_textview_steps_item3);
				wheelWindow.showAtLocation((View) rootView.findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			case R.id.textview_steps4:
				current_textview_steps = 4;
				if (current_textview_steps_item4 == -1) {
					current_textview_steps_item4 = 0;
					textview_steps4.setText(arr[current_textview_steps_item4]);
					textview_target_steps.setText(String.valueOf(totalTargetSteps()));
				}
				wheelWindow.setWheelCurrentItem(current_textview_steps_item4);
				wheelWindow.showAtLocation((View) rootView.findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
				// 进入添加提醒页
			case R.id.btn_add:
				// At most 10 reminders can be created from this screen; the count is that of the
				// list last loaded.
				if ( mRemindNotesDataList.size()<10 ) {										
					mIntent = new Intent(getActivity(), RemindActivity.class);
					startActivityForResult(mIntent, REMIND_ACTIVITY_FINISH);
				} else {
				    Toast.makeText(getActivity(), "No More than 10 reminders", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.btn_notes_edit:
				// Edit mode shows delete buttons and lets a row tap open RemindActivity with that
				// reminder; the done button and onResume undo it.
				isModify = true;
				btn_notes_edit.setVisibility(View.GONE);
				btn_notes_edit_ok.setVisibility(View.VISIBLE);
				mRemindNotesAdapter.setRemindNotesAdapterDelButton(true);
				mRemindNotesAdapter.notifyDataSetChanged();
				listview_remind_notes.setOnItemClickListener(itemClickListener);
				
				break;
				// 退出编辑提醒页
			case R.id.btn_notes_edit_ok:
				btn_notes_edit.setVisibility(View.VISIBLE);
				btn_notes_edit_ok.setVisibility(View.GONE);
				mRemindNotesAdapter.setRemindNotesAdapterDelButton(false);
				mRemindNotesAdapter.notifyDataSetChanged();
				listview_remind_notes.setOnItemClickListener(null);
				
				break;
				
			// The steps target is sent through the same connect path with orderType 1; the reply
			// handling in parseBytesArray saves the groups to SharedPreferences.
			case R.id.btn_steps_commit:
				isConnected = false;
	    		PublicData.BindingPedometer = PublicData.isBindingPedometer(getActivity(), 2);
				if( PublicData.BindingPedometer )
				{
					BluetoothManager manager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
					BluetoothAdapter adapter = manager.getAdapter();
					// Unlike the reminder paths, this one does not ask the system to turn
					// Bluetooth on; it only shows a toast and stops.
					if( adapter.isEnabled() == false )
					{
						Toast.makeText(getActivity(), R.string.open_bluetooth_device, Toast.LENGTH_SHORT).show();
						return;
					}
					mProgressDialog =  ProgressDialog.show(getActivity(), null, 
							getString( R.string.loading_setting) , true, true);
					mDeviceAddress = (String)ConfigHelper.getSharePref(getActivity(), 
							"setting",	"MAC_KEY",1);
					orderType = 1;
					Needresponse = true;
					connectBluetooth();
				}				
				break;
			}
			
		}
	};

	OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
		@Override
		public void onScrollingStarted(WheelView wheel) {
			
		}

		// Only the group selected in clickListener is updated; the wheel's current item is used
		// directly as the new index into arr.
		@Override
		public void onScrollingFinished(WheelView wheel) {
			switch (current_textview_steps) {
			case 1:
				current_textview_steps_item1 = wheel.getCurrentItem();
				textview_steps1.setText(arr[current_textview_steps_item1]);
				break;
			case 2:
				current_textview_steps_item2 = wheel.getCurrentItem();
				textview_steps2.setText(arr[current_textview_steps_item2]);
				break;
			case 3:
				current_textview_steps_item3 = wheel.getCurrentItem();
				textview_steps3.setText(arr[current_textview_steps_item3]);
				break;
			case 4:
				current_textview_steps_item4 = wheel.getCurrentItem();
				textview_steps4.setText(arr[current_textview_steps_item4]);
				break;
			}
			textview_target_steps.setText(String.valueOf(totalTargetSteps()));
		}
	};
	
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Opens RemindActivity for the tapped reminder with the edit flag; the result comes
			// back through onActivityResult with REMIND_ACTIVITY_FINISH.
			if (id > -1) {
				RemindNotesData data = (RemindNotesData) mRemindNotesAdapter
						.getItem(position);
				Logger.i(TAG, "id=" + id + " position=" + position);
				Intent intent = new Intent(getActivity(), RemindActivity.class);
				intent.putExtra("remindNotesData", data);
				intent.putExtra("mCurHandleType", isModify);
				startActivityForResult(intent, REMIND_ACTIVITY_FINISH);
			}
		}
		
		
	};
	/**
	 * Asks for confirmation before deleting; only Yes reaches HandleDelBT, so No leaves the
	 * device, server and list untouched.
	 */
	private View.OnClickListener delItemClicke = new View.OnClickListener(){
		
		@Override
		public void onClick(final View v) {

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) 
				{
					HandleDelBT(v);
				}
			});
			builder.setNegativeButton(getString(android.R.string.no),  new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.setMessage(getString(R.string.synPedometer)).setTitle(getString(R.string.tips));
			builder.create().show();
		}
	};
	View.OnClickListener itemToggleButtonClicked = new View.OnClickListener(){
		
		@Override
		public void onClick(final View v) {

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) 
				{
					HandleToggleBT(v);
				}
			});
			builder.setNegativeButton(getString(android.R.string.no),  new DialogInterface.OnClickListener() {
				// The click already flipped the toggle, so No flips it back to keep the row
				// showing the state it had.
				public void onClick(DialogInterface dialog, int which) {
					((ToggleButton)v).setChecked(!((ToggleButton)v).isChecked());
				}
			});
			builder.setMessage(getString(R.string.synPedometer)).setTitle(getString(R.string.tips));
			builder.create().show();

		}
	};
	
	/**
	 * Keeps the total label current whenever any of the four group toggles changes.
	 */
	CompoundButton.OnCheckedChangeListener listenerValuechanged=new CompoundButton.OnCheckedChangeListener(){

		@Override
		public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
			textview_target_steps.setText(String.valueOf(totalTargetSteps()));
		}
		
	};

	/**
	 * Sums (index+1)*1000 over the checked groups; e.g. groups 2 and 4 on with indexes 2 and 4
	 * give 3000 + 5000 = 8000. A checked group with index -1 adds 0.
	 */
	private int totalTargetSteps(){
		total_target_steps = 0;
		if (togglebutton_time1.isChecked()) {
			total_target_steps += (current_textview_steps_item1+1)*1000;
		} 
		if (togglebutton_time2.isChecked()) {
			total_target_steps += (current_textview_steps_item2+1)*1000;
		} 
		if (togglebutton_time3.isChecked()) {
			total_target_steps += (current_textview_steps_item3+1)*1000;
		} 
		if (togglebutton_time4.isChecked()) {
			total_target_steps += (current_textview_steps_item4+1)*1000;
		} 
		return total_target_steps;
	}
	
	/**
	 * Updates both the battery text and the clock text; ACTION_BATTERY_CHANGED is sticky, so
	 * registering in onResume delivers the current value at once.
	 */
	public BroadcastReceiver mBatteryInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
				// 获取当前电量
				int level = intent.getIntExtra("level", 0);
				// 获取手机总电量
				int scale = intent.getIntExtra("scale", 100);
				// Integer percent; e.g. level 45 with scale 100 gives 45. scale defaults to 100
				// when the extra is missing.
				int percent = level * 100 / scale;
				Log.d(TAG, "===电量：" + percent + "%");
				top_title_battery.setText(percent+"%");
				
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
				String date = sdf.format(new Date());
				top_title_time.setText(date);
			}
		}
	};
	
	@Override
	public void onResume() {
		getActivity().registerReceiver(mBatteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		Logger.w(TAG,"onResume()-->");
		bindLeService();
		
		btn_notes_edit.setVisibility(View.VISIBLE);
		btn_notes_edit_ok.setVisibility(View.GONE);
		mRemindNotesAdapter.setRemindNotesAdapterDelButton(false);
		mRemindNotesAdapter.notifyDataSetChanged();
		listview_remind_notes.setOnItemClickListener(null);
		
		readDB();
		mDeviceAddress = (String)ConfigHelper.getSharePref(getActivity(), 
				"setting",	"MAC_KEY",1);
		super.onResume();
	}
	
	@Override
	public void onPause() {
		// Must pair with the registration in onResume; the GATT receiver and service are released
		// only if bindLeService bound them.
		getActivity().unregisterReceiver(mBatteryInfoReceiver);
		// Cleared so that GATT broadcasts arriving during or after unbinding are ignored.
		Needresponse = false;
		Logger.w(TAG,"onPause()-->");
		if(mIsBind){
			getActivity().unbindService(mServiceConnection);
			getActivity().unregisterReceiver(mGattUpdateReceiver);
			if( mBluetoothLeService != null )
			{
				mBluetoothLeService.close();
			}
			mBluetoothLeService = null;
			// The handler checks mIsBind, so messages still queued for this sync, including its
			// timeout, are dropped after this.
			mIsBind = false;
		}
		super.onPause();
	}
	
	@Override
	public void onStop() {
		Logger.w(TAG,"onStop-->");
		super.onStop();
	}
	@Override
	public void onDestroy() {
		Logger.w(TAG,"onDestroy()-->");
		
		super.onDestroy();
	}
	
	private int dbBookmarkCount;
	private DBService dbService;
	/**
	 * Uses the row count to choose between the list and the empty-state view; only a positive
	 * count replaces mRemindNotesDataList with fresh rows from the database.
	 */
	private void readDB(){
		dbBookmarkCount = dbService.getRemindNotesCount();
		Logger.i(TAG,"dbBookmarkCount=" + dbBookmarkCount);
		if(dbBookmarkCount > 0){
			linelayout_no_remind_notes.setVisibility(View.GONE);
			listview_remind_notes.setVisibility(View.VISIBLE);
			btn_notes_edit.setVisibility(View.VISIBLE);
			btn_notes_edit_ok.setVisibility(View.GONE);
			
			mRemindNotesDataList = dbService.getRemindNotesList();
			mRemindNotesAdapter.setRemindNotesDataList(mRemindNotesDataList);
			mRemindNotesAdapter.notifyDataSetChanged();
		}else{
			linelayout_no_remind_notes.setVisibility(View.VISIBLE);
			listview_remind_notes.setVisibility(View.GONE);
			btn_notes_edit.setVisibility(View.GONE);
		}
		
	}
	
	
	//蓝牙连接，发送命令部分
	private void bindLeService(){
		// mIsBind is set before binding completes, so repeated calls from onResume and
		// onActivityResult bind and register once.
		if( mIsBind == true )
			return;
		mIsBind = true;
        //启动服务
		Intent gattServiceIntent = new Intent(getActivity(),BluetoothLeService.class);
        getActivity().bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        getActivity().registerReceiver(mGattUpdateReceiver, 
        		BluetoothLeService.makeGattUpdateIntentFilter());
	}
	//处理服务的绑定和解，通过该接口操作服务
	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		
	    @Override
	    public void onServiceConnected(ComponentName componentName, IBinder service) {
	        
	    	// The service runs in this process, so the binder is its LocalBinder and gives the
	    	// service object directly.
	    	mBluetoothLeService = ((BluetoothLeService .LocalBinder) service).getService();
	    	Log.i(TAG, "onServiceConnected()-->mBluetoothLeService="+mBluetoothLeService);
	    }
	    @Override
	    public void onServiceDisconnected(ComponentName componentName) {
	    	mBluetoothLeService = null;
	    }
	};
	//接收蓝牙服务的广播
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Nothing is handled while no sync is pending or while SynBlueToothDataService is
			// syncing on its own.
			if( Needresponse && !SynBlueToothDataService.isInAutoSynMode )
			{
				final String action = intent.getAction();
				Logger.i(TAG, "BroadcastReceiver.action=" + action);
				if ("cn.l28t_augustfit.selnorex.pedometer.service.ACTION_GATT_CONNECTED".equals(action)) {
					mConnected = true;
				} else if ("cn.l28t_augustfit.selnorex.pedometer.service.ACTION_GATT_DISCONNECTED".equals(action)) {
					mConnected = false;
				} else if ("cn.l28t_augustfit.selnorex.pedometer.service.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
					// The order is sent only after service discovery, because sendDataToPedometer
					// needs the discovered services; isNeedConnect makes it happen once per
					// connect.
					if( isNeedConnect )
					{
						isNeedConnect = false;
						getGattServiceAndSendData();
					}
				} else if ("cn.l28t_augustfit.selnorex.pedometer.service.ACTION_DATA_AVAILABLE".equals(action)) {
					byte[] bytes = intent.getByteArrayExtra("cn.l28t_augustfit.selnorex.pedometer.service.EXTRA_DATA");
					Logger.w(TAG, "获取到的数据=" + NumberUtils.bytes2HexString(bytes));
					parseBytesArray(bytes);
				}
			}
		}
	};
	/**
	 * Starts one attempt: clears the result flags, connects to the MAC stored under MAC_KEY, shows
	 * the progress dialog and schedules a timeout 20000 ms later tagged with a fresh RandCode. The
	 * connect call runs inside the log statement, so it happens on every call. With no bound
	 * service nothing is done.
	 */
	private void connectBluetooth(){
		if( mBluetoothLeService != null )
		{
			IsSynsuccessed = false;
			AlreadyReturn = false;
			isNeedConnect = true;
			mDeviceAddress = (String)ConfigHelper.getSharePref(getActivity(), 
					"setting",	"MAC_KEY",1);
			// Clears a static flag on the service before connecting; it is left unchanged by
			// anything else in this class.
			BluetoothLeService.NeedSynTime = false;
			Log.d(TAG, "mBluetoothLeService.connect(mDeviceAddress)--》clicked--》"+mBluetoothLeService.connect(mDeviceAddress));
			RandCode = rand.nextInt(10000);
			ShowProgressDiag();
			Message msg = Message.obtain();
			msg.arg2 = RandCode;
			msg.what = SYNREMIN_TIMEOUT;
			IsTimeOut = false;
			mHandler.sendMessageDelayed(msg, 20000);
		}
	}
	/**
	 * Matches 6-byte replies of the form 110 (0x6e), a command code at index 3, a status byte at
	 * index 4 where 0 means success, and 0x8f at index 5. The checks run in turn and differ in the
	 * command byte, so at most one branch acts for a given reply.
	 */
	private void parseBytesArray( byte[] bytes)
	{
		// Any reply proves the device answered, which stops PROGRESSBAR_HIDE from reporting that
		// no device was found.
		isConnected = true;
		// Reply to the clear-all frame that clearALLRemindNotesOrder builds; a non-zero status
		// shows a failure toast, and either way the progress dialog is closed through the handler.
		if( bytes.length == 6 && bytes[0] == 110 && bytes[1] == 0x01 &&
				bytes[3] == 0x21 && bytes[5] == (byte)0x8f )
		{
			Logger.i(TAG,"清除提醒指令已经执行-->");
			if( bytes[4] == 0x00 )
			{
				if( currentRemindAction == DEL_REMIND )
				{
					dbService.deleteRemindNoteByID(mRemindNotesData.remind_id);
					mRemindNotesDataList = dbService.getRemindNotesList();
					mRemindNotesAdapter.setRemindNotesDataList(mRemindNotesDataList);
					mRemindNotesAdapter.notifyDataSetChanged();
							
				}else if( currentRemindAction == DEL_REMIND ){
					
					if( mRemindNotesData.remind_set_ok == 1 )
					{
						mRemindNotesData.remind_set_ok = 2;
						dbService.saveRemindNotesData(mRemindNotesData);
						
					}else{
						mRemindNotesData.remind_set_ok = 1;
						dbService.saveRemindNotesData(mRemindNotesData);
						
					}
					
				}				
				for( RemindNotesData data1 : mRemindNotesDataList )
				{
					orderType = 2;
					if( data1.remind_set_ok == 1 )
					{
						sendOrderToDevice(orderType, data1);
					}
					try
					{
						Thread.sleep(2000);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			}else{
				Toast.makeText(getActivity(), R.string.setting_failed, Toast.LENGTH_SHORT).show();
			}
			mHandler.sendEmptyMessage(PROGRESSBAR_HIDE);
		}if( bytes.length == 6 && bytes[0] == 110 && bytes[1] == 0x01 &&
				bytes[3] == 0x40 && bytes[5] == (byte)0x8f )
			{
				//温馨提示：如果回包0表示发送【使能提醒】命令成功，否则，发送【使能提醒】命令失败。
				Message msg = Message.obtain();
				// Reply to the add command (0x40). On success, on a worker thread, a note the server
				// does not have yet (remind_set_ok 0) is added there, any other has its server
				// status set to 1. On failure an add error goes straight to the handler.
				if( bytes[4] == 0x00 )
				{
					new Thread(mRemindNotesDataList.get(mCurListIndex).remind_set_ok == 0 ? AddRemindRunnable : EnableRemindRunnable).start();
				}
				else
				{
					msg.arg1 = REMIND_MSG_ADD;
					msg.arg2 = mCurListIndex;
					msg.what = SYNREMIN_ERROR;
					mHandler.sendMessage(msg);
				}
			}
			// Reply to the clear frame that starts every reminder action: an error status ends the
			// attempt, otherwise the action type chooses the next step. Delete and disable go to
			// the server on a worker thread; add sends the add frame for mCurListIndex and waits
			// for its reply.
			if( bytes.length == 6 && bytes[0] == 110 && bytes[1] == 0x01 &&
					bytes[3] == 0x09 && bytes[5] == (byte)0x8f )
			{
				Message msg = Message.obtain();
				Log.d(TAG, "mcruHandelType"+ mCurHandleType);
				if( bytes[4] != 0x00 )
				{
					msg.what = SYNREMIN_ERROR;
					mHandler.sendMessage(msg);
				}else if( mCurHandleType == 2 )
				{
					new Thread(DelRemindRunnable).start();
				}else if( mCurHandleType == 3 ){
					
					new Thread(DisableRemindRunnable).start();
				} else if( mCurHandleType == 0 )
				{
					orderType = 2;
					sendOrderToDevice(orderType, null);
				}
			}if( bytes.length == 6 && bytes[0] == 110 && bytes[2] == 0x01 &&
					bytes[3] == 0x17 && bytes[5] == (byte)0x8f )
				{
					mHandler.sendEmptyMessage(PROGRESSBAR_HIDE);
					if( bytes[4] == 0x00 )
					{
						IsSynsuccessed = true;
						AlreadyReturn = true;
						Toast.makeText(getActivity(), R.string.setting_success, Toast.LENGTH_SHORT).show();
						//更新本地记录
						ConfigHelper.setSharePref(getActivity(), 
								"setting",
								"current_togglebutton_time1",
								togglebutton_time1.isChecked());
						ConfigHelper.setSharePref(getActivity(), 
								"setting",
								"current_togglebutton_time2",
								togglebutton_time2.isChecked());
						ConfigHelper.setSharePref(getActivity(), 
								"setting",
								"current_togglebutton_time3",
								togglebutton_time3.isChecked());
						ConfigHelper.setSharePref(getActivity(), 
								"setting",
								"current_togglebutton_time4",
								togglebutton_time4.isChecked());
						ConfigHelper.setSharePref(getActivity(), 
								"setting",
								"steps_item1",
								current_textview_steps_item1);
						ConfigHelper.setSharePref(getActivity(), 
								"setting",
								"steps_item2",
								current_textview_steps_item2);
						ConfigHelper.setSharePref(getActivity(), 
								"setting",
								"steps_item3",
								current_textview_steps_item3);
						ConfigHelper.setSharePref(getActivity(), 
								"setting",
								"steps_item4",
								current_textview_steps_item4);
					}else{
						Toast.makeText(getActivity(), R.string.setting_failed, Toast.LENGTH_SHORT).show();
					}
				}
	}
	/**
	 * Runs on a worker thread and reports through mHandler with arg1 REMIND_MSG_DEL; the handler
	 * removes the row only for type 2. The id parameter is a JSON array, e.g. id=[{"id":"42"}] for
	 * remind_id 42.
	 */
	Runnable	DelRemindRunnable = new Runnable()
	{
		
		@Override
		public void run()
		{
			Log.d(TAG, "--DelRemindRunable---");
			final String 
			DEL_REMIND_LE_URL = "http://server.example/sport/api/delete_remind_info";
			Log.d(TAG, "请求地址："+DEL_REMIND_LE_URL);
			
			String userid = (String) ConfigHelper.getCommonSharePref(getActivity(),"setting","CURRENT_USERID_ITEM", 1);
			String	watchId = ConfigHelper.GetBind_DN(getActivity());
			
			String params = "userId=" + userid + "&watchId=" + watchId 
			 + "&id=";
			String Json_ExAttr = "[{\"id\":\""+mRemindNotesDataList.get(mCurListIndex).remind_id+"\"}]";
			Log.d(TAG, "请求地址："+DEL_REMIND_LE_URL+params+Json_ExAttr);
			int iRet = mhttpUtil.httpReq("post", DEL_REMIND_LE_URL, params+Json_ExAttr);
			String strRet = mhttpUtil.httpResponseResult;
			HttpResDataService service = new HttpResDataService(getActivity());
			// commonParse turns the HTTP status and body into one code; 0 is treated as success.
			int iRet1 = service.commonParse(iRet, strRet, "11");
			Log.i(TAG, "------------->>>:"+iRet1);
			Message msg = Message.obtain();
			if( iRet1 != 0 )
			{
				msg.arg1 = REMIND_MSG_DEL;
				msg.arg2 = mCurListIndex;
				msg.what = SYNREMIN_ERROR;
				mHandler.sendMessage(msg);
			}else{
				msg.arg1 = REMIND_MSG_DEL;
				msg.arg2 = mCurListIndex;
				msg.what = SYNREMIN_OK;
				mHandler.sendMessage(msg);
			}
		}
	};
	/**
	 * Sets the server status of the reminder at mCurListIndex to 1 and reports with
	 * REMIND_MSG_ADD, so the handler marks the entry with remind_set_ok 1.
	 */
	Runnable	EnableRemindRunnable = new Runnable()
	{
		
		@Override
		public void run()
		{
			Log.d(TAG, "--EnableRemindRunable---");
			final String 
			MODIFY_REMIND_LEVEL_URL = "http://server.example/sport/api/modify_remind_status";
			Log.d(TAG, "请求地址："+MODIFY_REMIND_LEVEL_URL);
			
			RemindNotesData data = mRemindNotesDataList.get(mCurListIndex);
			Log.d(TAG, "mCurListIndex is  " + mCurListIndex);
			
			
			String params = "id=" + data.remind_id + "&status=" + 1;
			Log.d(TAG, "请求地址："+MODIFY_REMIND_LEVEL_URL+"params" + params);
			int iRet = mhttpUtil.httpReq("post", MODIFY_REMIND_LEVEL_URL, params);
			String strRet = mhttpUtil.httpResponseResult;
			HttpResDataService service = new HttpResDataService(getActivity());
			int iRet1 = service.commonParse(iRet, strRet, "11");
			Log.i(TAG, "------------->>>:"+iRet1);
			if( iRet1 == 0 )
			{
				Message msg = Message.obtain();
				msg.arg1 = REMIND_MSG_ADD;
				msg.arg2 = mCurListIndex;
				msg.what = SYNREMIN_OK;
				mHandler.sendMessage(msg);
			}else{
				Message msg = Message.obtain();
				msg.arg1 = REMIND_MSG_ADD;
				msg.arg2 = mCurListIndex;
				msg.what = SYNREMIN_ERROR;
				mHandler.sendMessage(msg);
			}
		}
	};
	/**
	 * Sets the server status to 0 and reports with REMIND_MSG_DEL; with type 3 the handler then
	 * stores remind_set_ok 2 for the entry.
	 */
	Runnable DisableRemindRunnable = new Runnable()
	{
		
		@Override
		public void run()
		{
			Log.d(TAG, "--DisableRemindRunable---");
			final String 
			MODIFY_REMIND_LEVEL_URL = "http://server.example/sport/api/modify_remind_status";
			Log.d(TAG, "请求地址："+MODIFY_REMIND_LEVEL_URL);
					
			RemindNotesData data = mRemindNotesDataList.get(mCurListIndex);
			String params = "id=" + data.remind_id + "&status=" + 0;
			Log.d(TAG, "请求地址："+MODIFY_REMIND_LEVEL_URL+"params" + params);
			int iRet = mhttpUtil.httpReq("post", MODIFY_REMIND_LEVEL_URL, params);
			String strRet = mhttpUtil.httpResponseResult;
			HttpResDataService service = new HttpResDataService(getActivity());
			int iRet1 = service.commonParse(iRet, strRet, "11");
			Log.i(TAG, "------------->>>:"+iRet1);
			if( iRet1 == 0 )
			{
				Message msg = Message.obtain();
				msg.arg1 = REMIND_MSG_DEL;
				msg.arg2 = mCurListIndex;
				msg.what = SYNREMIN_OK;
				mHandler.sendMessage(msg);
			}else{
				Message msg = Message.obtain();
				msg.arg1 = REMIND_MSG_DEL;
				msg.arg2 = mCurListIndex;
				msg.what = SYNREMIN_ERROR;
				mHandler.sendMessage(msg);
			}
		}
	};
	/**
	 * Creates the reminder on the server for a note with remind_set_ok 0; id is sent as 0, and the
	 * id the server assigns comes back encoded in the commonParse result.
	 */
	Runnable AddRemindRunnable = new Runnable()
	{
		
		@Override
		public void run()
		{
			Log.d(TAG, "--GetAddRemindRunable---");
			final String 
			ADD_REMIND_LEVEL_URL = "http://server.example/sport/api/add_remind_info";
			Log.d(TAG, "请求地址："+ADD_REMIND_LEVEL_URL);
			
			String userid = (String) ConfigHelper.getCommonSharePref(getActivity(),"setting","CURRENT_USERID_ITEM", 1);
			String	watchId = ConfigHelper.GetBind_DN(getActivity());
			RemindNotesData data = mRemindNotesDataList.get(mCurListIndex);
			//请求参数
			String repeat = new StringBuffer(data.remind_week).reverse().toString();
			// Minutes are zero-padded but hours are not, e.g. 7 and 5 give "7:05".
			String time = data.remind_time_hours + ":" + String.format("%02d", data.remind_time_minutes);
			// Type 6 is sent as all ones; other types go through CoverOldRemindToCloudRemind and
			// become an 8-digit binary string, e.g. type 5 gives 4 and then "00000100".
			String type;
			if(data.remind_type == 6){
				type = "11111111";
			}else{
				type = padStr(Integer.toBinaryString(CoverOldRemindToCloudRemind(data.remind_type)), "0", 8);
			}
			String text ,detail;
			text = detail = data.remind_text;
			String status = "1" ;
			String doType = "1" ;
			String id = "0" ,params;
			params = "userId=" + userid + "&watchId=" + watchId 
					 + "&repeat=" + repeat +"&time=" + time + "&type=" + type + "&text=" + text +
					 "&detail=" + detail + "&status=" + status + "&doType=" + doType + "&id=" + id; 
			Log.d(TAG, "请求地址："+ADD_REMIND_LEVEL_URL+"params" + params);
			int iRet = mhttpUtil.httpReq("post", ADD_REMIND_LEVEL_URL, params);
			String strRet = mhttpUtil.httpResponseResult;
			HttpResDataService service = new HttpResDataService(getActivity());
			int iRet1 = service.commonParse(iRet, strRet, "9");
			Log.i(TAG, "------------->>>:"+iRet1);
			// A result of 90000 or more means success with the new id added on top, e.g. 90042
			// gives remind_id 42. The old row is deleted and the id changed here; the handler then
			// saves the entry under the new id.
			if( iRet1 >= 90000 )
			{
				dbService.deleteRemindNoteByID(data.remind_id);
				data.remind_id = iRet1 - 90000;
				Message msg = Message.obtain();
				msg.arg1 = REMIND_MSG_ADD;
				msg.arg2 = mCurListIndex;
				msg.what = SYNREMIN_OK;
				mHandler.sendMessage(msg);
			}else{
				Message msg = Message.obtain();
				msg.arg1 = REMIND_MSG_ADD;
				msg.arg2 = mCurListIndex;
				msg.what = SYNREMIN_ERROR;
				mHandler.sendMessage(msg);
			}
		}
	};
	//本地提醒类型转换为云端提醒类型
	private int CoverOldRemindToCloudRemind( int oldtype )
	{
		int newvalue = 0;
		switch( oldtype )
		{
		case 1:
			newvalue = 0x2;
			break;
		case 2:
			newvalue = 0x03;
			break;
		case 4:
			newvalue = 0x01;
			break;
		case 5:
			newvalue = 0x04;
			break;
		case 6:
			newvalue = 0x06;
			break;
		default:
			break;
		}
		return newvalue;
	}
	/**
	 * Created on the main thread with its Looper, so the updates it makes to views, dialogs and
	 * the adapter run there, while the Runnables only post to it.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// After onPause every message is dropped, including timeouts and worker results that
			// arrive late.
			if( ! mIsBind )
				return;
			Log.d(TAG, "MSG is " + msg.what);
			switch( msg.what )
			{
			case PROGRESSBAR_HIDE:
				if( mProgressDialog != null && mProgressDialog.isShowing() )
				{
					mProgressDialog.dismiss();
				}
				// isConnected is reset before each steps commit or reminder action and set by any
				// reply, so false here means the device sent nothing.
				if( isConnected == false )
				{
					Toast.makeText(getActivity(), R.string.no_found_device, Toast.LENGTH_SHORT).show();
				}
				break;
			case SYNREMIN_OK:
				if( mBluetoothLeService != null )
				{
					// The connection is closed after each finished action; the next action
					// connects again through connectBluetooth.
					mBluetoothLeService.close();
				}
				IsSynsuccessed = true;
				AlreadyReturn = true;
				CloseProgressDiag();
				// Add or enable succeeded: the entry is marked with remind_set_ok 1 and saved,
				// which also stores a new remind_id set by AddRemindRunnable.
				if( msg.arg1 == REMIND_MSG_ADD )
				{
					RemindNotesData data = mRemindNotesDataList.get(mCurListIndex);
					data.remind_set_ok = 1;
					dbService.saveRemindNotesData(data);
					mRemindNotesAdapter.notifyDataSetChanged();

				}else if( msg.arg1 == REMIND_MSG_DEL )
				{
					if( mCurHandleType == 2 )
					{
						//删除记录所在位置
						dbService.deleteRemindNoteByID(mRemindNotesDataList.get(mCurListIndex).remind_id);
						mRemindNotesDataList.remove(mCurListIndex);
						mRemindNotesAdapter.notifyDataSetChanged();		
						// When the last reminder is deleted, the empty-state view replaces the
						// list and the edit button is hidden, as in readDB.
						if( mRemindNotesDataList.size() == 0 )
						{
							linelayout_no_remind_notes.setVisibility(View.VISIBLE);
							listview_remind_notes.setVisibility(View.GONE);
							btn_notes_edit.setVisibility(View.GONE);
						}
					}else if( mCurHandleType == 3 ){
						RemindNotesData data = mRemindNotesDataList.get(mCurListIndex);
						data.remind_set_ok = 2;
						dbService.saveRemindNotesData(data);
						mRemindNotesAdapter.notifyDataSetChanged();
					}
					
				}
				DialogUtil.commonDialog(getActivity(), getString(R.string.app_name), getString(R.string.setting_success));
				break;
			case SYNREMIN_TIMEOUT:
				// A timeout from an earlier attempt carries an older code and is ignored, so it
				// cannot end the current one.
				if( RandCode != msg.arg2 )
					return;
				Log.d(TAG,"timout.............");
				// Only an attempt with no reply at all counts as timed out; closing the connection
				// and reloading the list drops any half-applied state.
				if( IsSynsuccessed == false && AlreadyReturn == false )
				{
					IsTimeOut = true;					
					//断开连接
					if( mBluetoothLeService != null )
					{
						mBluetoothLeService.close();
					}
					readDB();
				}
				if( IsSynsuccessed == false && AlreadyReturn == false )
				{
					CloseProgressDiag();
					DialogUtil.commonDialog(getActivity(), getString(R.string.app_name), getString(R.string.setting_failed));
				}
				break;
			case SYNREMIN_ERROR:
				// The timeout already closed the connection and showed the failure dialog, so a
				// late error is not reported twice.
				if( IsTimeOut == true )
					return;
				//断开连接
				if( mBluetoothLeService != null )
				{
					mBluetoothLeService.close();
				}
				AlreadyReturn = true;
				IsSynsuccessed = false;
				// Reloads the list from stored rows so a toggle flipped in the list returns to
				// what the database holds.
				readDB();
				if( IsSynsuccessed == false )
				{
					CloseProgressDiag();
					DialogUtil.commonDialog(getActivity(), getString(R.string.app_name), getString(R.string.setting_failed));
				}
				break;
			}
		}
		
	};
	private void getGattServiceAndSendData() {
			
		Log.d(TAG,"SERVICE IS RUNING  SEND ordertype is."+orderType );
		sendOrderToDevice( orderType ,null);
	}
	/**
	 * Builds the frame for ordertype (1 steps target, 2 add, 3 modify, 4 clear one) and writes it
	 * to the device. The data argument is not read; the add frame uses the entry at mCurListIndex
	 * and the modify and clear frames use mRemindNotesData.
	 */
	private void sendOrderToDevice(int ordertype,RemindNotesData data )
	{
		if( mBluetoothLeService != null )
		{
			byte[] order = null;
			switch( ordertype )
			{
			case 1:
				order = setStepsTargetOrder();
				break;
			case 2:
				order = addRemindNoteOrder(mRemindNotesDataList.get(mCurListIndex));
				break;
			case 3:
				order = modifyRemindNoteOrder();
				break;
			case 4:	//清除一条提醒
				order = clearARemindNoteOrder();
				break;
			}
			if( mBluetoothLeService!=null )
				mBluetoothLeService.sendDataToPedometer(order);
			Logger.w(TAG,"要发送的命令是="+ NumberUtils.bytes2HexString(order));
		}else{
			Log.d(TAG,"BLUETOOLS is null.............");
		}
	}
	 
	/**
	 * 20-byte frame: 0x6e, 0x01, 0x17, then four cumulative percentages in bytes 3 to 10, the
	 * total target in bytes 11 to 14, an on flag per group in bytes 15 to 18 and 0x8f at the end.
	 * A total of 0 sends all middle bytes as 0.
	 */
	private byte[] setStepsTargetOrder() {
		//设置目标步数及各组预警步数（开启、关闭）
		byte[] setStepsTargetOrder = new byte[20];
		setStepsTargetOrder[0] = 0x6e;						
		setStepsTargetOrder[1] = 0x01;						
		setStepsTargetOrder[2] = 0x17;
		// The parse of String.valueOf returns the same int; e.g. four toggles on at indexes 1, 2,
		// 3 and 0 give 2000 + 3000 + 4000 + 1000 = 10000.
		int targetstep = Integer.parseInt(String.valueOf(totalTargetSteps()));
		int percentstep1 = Integer.parseInt(String.valueOf(current_textview_steps_item1 + 1)) * 1000;
		int percentstep2 = Integer.parseInt(String.valueOf(current_textview_steps_item2 + 1)) * 1000;
		int percentstep3 = Integer.parseInt(String.valueOf(current_textview_steps_item3 + 1)) * 1000;
		int percentstep4 = Integer.parseInt(String.valueOf(current_textview_steps_item4 + 1)) * 1000;
		if ( targetstep == 0 ) {
			setStepsTargetOrder[3] = 0;
			setStepsTargetOrder[4] = 0;
			setStepsTargetOrder[5] = 0;
			setStepsTargetOrder[6] = 0;
			setStepsTargetOrder[7] = 0;
			setStepsTargetOrder[8] = 0;
			setStepsTargetOrder[9] = 0;
			setStepsTargetOrder[10] = 0;
			setStepsTargetOrder[11] = 0;
			setStepsTargetOrder[12] = 0;
			setStepsTargetOrder[13] = 0;
			setStepsTargetOrder[14] = 0;
			setStepsTargetOrder[15] = 0;
			setStepsTargetOrder[16] = 0;
			setStepsTargetOrder[17] = 0;
			setStepsTargetOrder[18] = 0;
		}else{
			// 设置预警目标步数
			if (togglebutton_time1.isChecked()==true && percentstep1!=0) {
				int percent_step1 = percentstep1*100 / targetstep;
				setStepsTargetOrder[3] = NumberUtils.intToByteArray(percent_step1)[3];
				setStepsTargetOrder[4] = NumberUtils.intToByteArray(percent_step1)[2];
				setStepsTargetOrder[15] = 0x01;
			}else{
				setStepsTargetOrder[3] = 0;
				setStepsTargetOrder[4] = 0;
				setStepsTargetOrder[15] = 0;	
				// Zeroed so an off group adds nothing to the cumulative sums of the groups after
				// it.
				percentstep1 = 0;
			}
			if (togglebutton_time2.isChecked()==true && percentstep2!=0) {
				int percent_step2 = (percentstep1 + percentstep2)*100 / targetstep;
				setStepsTargetOrder[5] = NumberUtils.intToByteArray(percent_step2)[3];
				setStepsTargetOrder[6] = NumberUtils.intToByteArray(percent_step2)[2];
				setStepsTargetOrder[16] = 0x01;
			}else{
				setStepsTargetOrder[5] = 0;
				setStepsTargetOrder[6] = 0;
				setStepsTargetOrder[16] = 0;
				percentstep2 = 0;
			}
			if (togglebutton_time3.isChecked()==true && percentstep3!=0) {
				int percent_step3 = (percentstep1 + percentstep2 + percentstep3)*100 / targetstep;
				setStepsTargetOrder[7] = NumberUtils.intToByteArray(percent_step3)[3];
				setStepsTargetOrder[8] = NumberUtils.intToByteArray(percent_step3)[2];
				setStepsTargetOrder[17] = 0x01;
			}else{
				setStepsTargetOrder[7] = 0;
				setStepsTargetOrder[8] = 0;
				setStepsTargetOrder[17] = 0;
				percentstep3 = 0;
			}
			if (togglebutton_time4.isChecked()==true && percentstep4!=0) {
				// The fourth group is the last part of the total, so when it is on its cumulative
				// sum equals the total and its percentage is 100.
				int percent_step4 = 100 ;
				setStepsTargetOrder[9] = NumberUtils.intToByteArray(percent_step4)[3];
				setStepsTargetOrder[10] = NumberUtils.intToByteArray(percent_step4)[2];
				setStepsTargetOrder[18] = 0x01;
			}else{
				setStepsTargetOrder[9] = 0;
				setStepsTargetOrder[10] = 0;
				setStepsTargetOrder[18] = 0;
				percentstep4 = 0;
			}
			// The target is written as elements 3, 2, 1 and 0 of the array that
			// NumberUtils.intToByteArray returns, in that order, matching the two-byte percentages
			// above that use elements 3 then 2.
			setStepsTargetOrder[11] = NumberUtils.intToByteArray(targetstep)[3];
			setStepsTargetOrder[12] = NumberUtils.intToByteArray(targetstep)[2];
			setStepsTargetOrder[13] = NumberUtils.intToByteArray(targetstep)[1];
			setStepsTargetOrder[14] = NumberUtils.intToByteArray(targetstep)[0];

		}
		setStepsTargetOrder[19] = (byte) 0x8f;
		Logger.d(TAG,"设置的current_steps1=" + percentstep1 + " current_steps2=" + percentstep2 
				+ " current_steps3="+percentstep3 +" current_steps4="+percentstep4);
		return setStepsTargetOrder;	
	}
	/**
	 * 8-byte frame: 0x6e, 0x01, 0x40, a device type code, hour, minute, a week byte from
	 * remind_week and 0x8f. Types 1 to 5 map as in CoverOldRemindToCloudRemind except type 3 sends
	 * 0; any other type, 6 included, sends 0xff. With null data the middle bytes stay 0.
	 */
	private byte[] addRemindNoteOrder(RemindNotesData data) {
		RemindNotesData notesData = data;
		byte[] addARemindNoteOrder = new byte[8];
		addARemindNoteOrder[0] = 0x6e;						
		addARemindNoteOrder[1] = 0x01;						
		addARemindNoteOrder[2] = 0x40;
		if( data != null )
		{
			if( notesData.remind_type == 1 ) {
				addARemindNoteOrder[3] = 0x02;									
			}else if( notesData.remind_type == 2 ) {
				addARemindNoteOrder[3] = 0x03;									
			}else if( notesData.remind_type == 3 ) {
				addARemindNoteOrder[3] = 0x00;
			}else if( notesData.remind_type == 4 ) {
				addARemindNoteOrder[3] = 0x01;
			}else if( notesData.remind_type == 5 ) {
				addARemindNoteOrder[3] = 0x04;									
			}else{
				addARemindNoteOrder[3] = (byte) 0xff;				
			}
			addARemindNoteOrder[4] = NumberUtils.intToByteArray(notesData.remind_time_hours)[3];
			addARemindNoteOrder[5] = NumberUtils.intToByteArray(notesData.remind_time_minutes)[3];
			// Only the first byte that NumberUtils.binaryStr2Bytes makes from the week string is
			// sent.
			addARemindNoteOrder[6] = NumberUtils.binaryStr2Bytes(notesData.remind_week)[0];
		}
		addARemindNoteOrder[7] = (byte) 0x8f;
		return addARemindNoteOrder;		
	}
	/**
	 * Frame with command byte 0x41 built from mRemindNotesData, using the same type mapping as
	 * addRemindNoteOrder; 0x8f is placed at index 7 of the 11-byte array.
	 */
	private byte[] modifyRemindNoteOrder(){
		//修改一条智能提醒
		byte[] modifyRemindNoteOrder = new byte[11];
		modifyRemindNoteOrder[0] = 0x6e;						
		modifyRemindNoteOrder[1] = 0x01;						
		modifyRemindNoteOrder[2] = 0x41;
		if( mRemindNotesData != null )
		{
			if( mRemindNotesData.remind_type == 1 ) {
				modifyRemindNoteOrder[3] = 0x02;									
			}else if( mRemindNotesData.remind_type == 2 ) {
				modifyRemindNoteOrder[3] = 0x03;									
			}else if( mRemindNotesData.remind_type == 3 ) {
				modifyRemindNoteOrder[3] = 0x00;
			}else if( mRemindNotesData.remind_type == 4 ) {
				modifyRemindNoteOrder[3] = 0x01;
			}else if( mRemindNotesData.remind_type == 5 ) {
				modifyRemindNoteOrder[3] = 0x04;									
			}else{
				modifyRemindNoteOrder[3] = (byte) 0xff;				
			}
			modifyRemindNoteOrder[4] = NumberUtils.intToByteArray(mRemindNotesData.remind_time_hours)[3];
			modifyRemindNoteOrder[5] = NumberUtils.intToByteArray(mRemindNotesData.remind_time_hours)[3];
			modifyRemindNoteOrder[6] = NumberUtils.binaryStr2Bytes(mRemindNotesData.remind_week)[0];
		}
		modifyRemindNoteOrder[7] = (byte) 0x8f;
		return modifyRemindNoteOrder;		
	}
	
	
	/**
	 * 6-byte clear frame. The reminder is named only by its hour and minute, so two reminders at
	 * the same time share one key on the device. mRemindNotesData is the reminder as the band has
	 * it: the tapped one, or an edited one as it was before the edit.
	 */
	private byte[] clearARemindNoteOrder(){
		//清除一条智能提醒，需要选择一条记录
		RemindNotesData notesData = mRemindNotesData;
		byte[] clearARemindNoteOrder = new byte[6];
		clearARemindNoteOrder[0] = 0x6e;						
		clearARemindNoteOrder[1] = 0x01;						
		clearARemindNoteOrder[2] = 0x09;
		// Only the low hour and minute bytes are sent; the device reply to this frame carries 0x09
		// at index 3 and is handled in parseBytesArray.
		clearARemindNoteOrder[3] = NumberUtils.intToByteArray(notesData.remind_time_hours)[3];
		clearARemindNoteOrder[4] = NumberUtils.intToByteArray(notesData.remind_time_minutes)[3];
		clearARemindNoteOrder[5] = (byte) 0x8f;
		return clearARemindNoteOrder;		
	}
	
	/**
	 * 5-byte frame 0x6e, 0x01, 0x21, 0x01, 0x8f; its reply is matched by the 0x21 branch of
	 * parseBytesArray.
	 */
	private byte[] clearALLRemindNotesOrder(){
		//清除所有智能提醒
		byte[] clearALLRemindNotesOrder = new byte[5];
		clearALLRemindNotesOrder[0] = 0x6e;						
		clearALLRemindNotesOrder[1] = 0x01;						
		clearALLRemindNotesOrder[2] = 0x21;
		clearALLRemindNotesOrder[3] = 0x01;
		clearALLRemindNotesOrder[4] = (byte) 0x8f;
		return clearALLRemindNotesOrder;		
	}
}
