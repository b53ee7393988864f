/*
 * Shows the app's about/help screen as a fragment. The layout is inflated once and filled with the
 * hardware version from shared preferences, the app version from package info and the bound device
 * number. All taps go through one ClickListener that switches on the view id. mIsBack2Main records
 * whether the list or the company text is showing, which decides whether back leaves for
 * MainActivity or restores the list. A battery broadcast receiver is registered in onResume and
 * removed in onPause, and it refreshes the battery and clock labels in the header.
 */
package cn.selnorex.pedometer.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import apps.utils.ConfigHelper;
import apps.utils.Logger;
import apps.utils.UIHelper;

import cn.selnorex.pedometer.UI.JustifyTextView;
import cn.selnorex.pedometer.application.GlobalApp;
import cn.august.fit.activity.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class HelpActivity extends Fragment {
	private static final String TAG="HelpActivity";
	private List<View> dots;
	private int currentItem = 0; // 记录当前滑动到哪个指引页面
	private Bundle bundle;
	private Intent mIntent;
	private int[] imageResId;
	private List<ImageView> imageViews;
	private String[] titles;
	private TextView tv_title;
	private ViewPager viewPager;
	private WebView webview;
	private  RelativeLayout rl_question;
	private  RelativeLayout rl_service;
	private RelativeLayout mLayout_about_us;
	private RelativeLayout layout_contact_support;
	private JustifyTextView tv_company_info;
	private Button btn_contact_support;
	private ImageButton mIgb_btn_left;
	/**
	 * True while the button list is showing; the about-us click sets it false and
	 * btn_return_clicked sets it back.
	 */
	private boolean mIsBack2Main = true;
	private LinearLayout mLayout_content;

	private TextView title;
	private TextView top_title_time;
	private TextView top_title_battery;
	private TextView tv_SN;
	private View rootView;
	private TextView tv_hwver;

	private RelativeLayout layout_zefit_version;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating and wiring happen only on the first call, so later calls return the same root
		// view and listeners are not attached a second time.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.help_view2, container,
					false);
			initView();
			setListeners();
		}
		return rootView;
	}

	/**
	 * rootView must already be inflated, because the version row is looked up from it. Returning
	 * false means the long press is not reported as consumed.
	 */
	public void openLogData(){
		layout_zefit_version = (RelativeLayout) rootView.findViewById(R.id.layout_zefit_version);
		layout_zefit_version.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				Logger.LOG_SWITCH = true;
				GlobalApp.mIsCatchException = true;
				Toast.makeText(getActivity(), "open switch",1000).show();
				return false;
			}
		});
	}
	private void initView() {
		//长按版本栏打开打印日志的开关
		openLogData();
		//about us
		mLayout_about_us = (RelativeLayout) rootView.findViewById(R.id.layout_about_us);
		tv_company_info = (JustifyTextView) rootView.findViewById(R.id.tv_company_info);
		mLayout_content = (LinearLayout) rootView.findViewById(R.id.layout_content);
		mIgb_btn_left = (ImageButton) rootView.findViewById(R.id.btn_left);
		//设置Contact support字体大小
		UIHelper helper = new UIHelper(getActivity());
		btn_contact_support = (Button) rootView.findViewById(R.id.btn_contact_support);
		// On non-pad devices the button text size is set in pixels to the value
		// UIHelper.getFontSizeByPic gives for 34 and 1280; on pads the layout's size stays.
		if(!helper.isPad()) {
			int margin = helper.getFontSizeByPic(34, 1280);
			btn_contact_support.setTextSize(TypedValue.COMPLEX_UNIT_PX, margin);
		}

		// The title view id is taken from org.litepal.R, not the app's own R.
		title = (TextView) rootView.findViewById(org.litepal.R.id.title);
		title.setText(R.string.about_our_app);
		top_title_time =(TextView) rootView.findViewById(R.id.top_title_time);
		top_title_battery =(TextView) rootView.findViewById(R.id.top_title_battery);
		tv_SN=(TextView)rootView.findViewById(R.id.tv_Deivice_SN);
		
		//三个按钮
		rl_question = (RelativeLayout)rootView.findViewById(R.id.layout_frequently_asked_questions);
		rl_service = (RelativeLayout)rootView.findViewById(R.id.layout_terms_service);
		layout_contact_support = (RelativeLayout) rootView.findViewById(R.id.layout_contact_support);
		tv_hwver = (TextView) rootView.findViewById(R.id.tv_help_hwver);
		int Major_ep =(Integer)ConfigHelper.getSharePref(getActivity(), "setting", "CURRENT_VER_MAJOR_ITEM", 2);
		int Minor_ep =(Integer)ConfigHelper.getSharePref(getActivity(), "setting", "CURRENT_VER_MINOR_ITEM", 2);
		// The minor part is padded to two digits, so major 1 and minor 5 show as "1.05". When
		// neither part is above zero, the label is blank.
		if (Major_ep > 0 || Minor_ep > 0) {
			tv_hwver.setText((Major_ep + "." + String.format("%02d", Minor_ep)));
		} else {
			tv_hwver.setText("");
		}
		// These defaults are shown if the package lookup throws NameNotFoundException.
		String version = "1.0";
		int versionCode = 1;
		try {
			version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
			versionCode = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		TextView version_title = (TextView)rootView.findViewById(R.id.zefit_version_title);
		// For example, version name "2.3" and code 15 give the zefit_version string followed by
		// "2.3(build 15)".
		version_title.setText(getResources().getString(R.string.zefit_version)+version+"(build "+versionCode+")");
		//SN显示
		String mac =(String)ConfigHelper.getSharePref(getActivity(), "setting", "CURRENT_BIND_ID_ITEM", 1);
		// Only a bind id of exactly 20 characters is shown after "D/N:"; any other length leaves
		// just the prefix.
		if (mac.length() == 20) {
			tv_SN.setText("D/N:" + mac);
		}else {
			tv_SN.setText("D/N:");
		}
	}

	/**
	 * Each view gets its own ClickListener instance, but all of them dispatch on the view id, so
	 * one class serves all six views.
	 */
	public void setListeners() {
		
	    rl_question.setOnClickListener(new ClickListener());
	    rl_service.setOnClickListener(new ClickListener());
	    mLayout_about_us.setOnClickListener(new ClickListener());
	    layout_contact_support.setOnClickListener(new ClickListener());
	    mIgb_btn_left.setOnClickListener(new ClickListener());
	    btn_contact_support.setOnClickListener(new ClickListener());
	}

	public void btn_return_clicked() {
		// From the list, this opens MainActivity with dateType "settings_item_key" and finishes
		// the host activity. From the company text, it restores the title and list and resets the
		// flag, so the next back tap leaves.
		if(mIsBack2Main){
			Intent intent = new Intent(getActivity(), MainActivity.class);
	        Bundle bundle = new Bundle();
	        bundle.putString("dateType", "settings_item_key");
	        intent.putExtras(bundle);
	        getActivity().startActivity(intent);
	        getActivity().finish();
	        // Called after finish so the slide-left-in / slide-right-out animation replaces the
	        // default transition.
	        getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
		}else{
			title.setText(getResources().getString(R.string.about_our_app));
			tv_company_info.setVisibility(View.GONE);
			mLayout_content.setVisibility(View.VISIBLE);
			btn_contact_support.setVisibility(View.VISIBLE);
			mIsBack2Main = true;
		}
	}
	
	
	//点击按钮
	class ClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			String emailServer;
			String language;
			
			switch (v.getId()) {
				//关于我们
			case R.id.layout_about_us:
				// Clearing the flag makes the next back tap return to the list instead of leaving
				// the screen.
				mIsBack2Main = false;
				tv_company_info.setVisibility(View.VISIBLE);
				mLayout_content.setVisibility(View.GONE);
				btn_contact_support.setVisibility(View.GONE);
				break;
			case R.id.btn_left:
				btn_return_clicked();
				break;
			// The row and the button fall through to the same email code.
			case R.id.layout_contact_support:
			case R.id.btn_contact_support:
				 // The language is only logged; the address below does not depend on it.
				 language = HelpActivity.this.getResources().getConfiguration().locale.getLanguage();
				Log.e(TAG, "language=======" + language);
					emailServer = "support@vendor.example";
				Log.d(TAG, "sEmail=======" + emailServer);
				String[] email={emailServer};
				// The body uses the stored bind id without the 20-character check applied to the
				// on-screen label.
				String mac =(String)ConfigHelper.getSharePref(getActivity(), "setting", "CURRENT_BIND_ID_ITEM", 1);
				Uri uri = Uri.parse("mailto:" + emailServer);
				String[] cc = {};
				// ACTION_SENDTO with a mailto URI limits handlers to email apps. The subject is
				// fixed and the body carries the device number.
				Intent it = new Intent(Intent.ACTION_SENDTO, uri);
				it.putExtra(Intent.EXTRA_CC, cc);
				it.putExtra(Intent.EXTRA_SUBJECT, "[Pedometer Android App]Help request");
				it.putExtra(Intent.EXTRA_TEXT,"D/N:"+mac );
				// startActivity throws if no app can handle the intent. The catch turns that into
				// the no_email_client toast.
				try {
					startActivity(it);
				} catch (Exception e1) {
					Log.e(TAG, "" + e1.toString());
					Toast.makeText(HelpActivity.this.getActivity(), R.string.no_email_client, Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.layout_terms_service:
					String url="http://www.vendor.example/article.php?id=37";
					Log.d(TAG, "请求地址："+url);
					// ACTION_VIEW with an http URI is handled by a browser; this call has no
					// try/catch around it.
					Intent intent3 = new Intent(Intent.ACTION_VIEW);
					intent3.setData(Uri.parse(url));
					startActivity(intent3);
				break;
			default:
				break;
			}
		}
		
	}

	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Holds the previously selected page, so only that dot is reset to normal before the new
		 * one is marked focused.
		 */
		private int oldPosition = 0;

		/**
		 * This method will be invoked when a new page becomes selected.
		 * position: Position index of the new selected page.
		 */
		public void onPageSelected(int position) {
			currentItem = position;
			tv_title.setText(titles[position]);// 设置标题
			dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
			dots.get(position).setBackgroundResource(R.drawable.dot_focused);
			oldPosition = position;
		}

		public void onPageScrollStateChanged(int arg0) {

		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

	}

	/**
	 * 填充ViewPager的数据适配器
	 *
	 */
	private class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// The page count follows imageResId, and imageViews must hold at least that many views
			// for instantiateItem's lookups.
			return imageResId.length;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(imageViews.get(position));
			return imageViews.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	
	
	}
	
	//电量变化广播接收器，更新顶部的电量和时间
	private BroadcastReceiver mBatteryInfoReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				// 得到当前电量
				int level = intent.getIntExtra("level", 0);
				// 得到电池总容量
				int scale = intent.getIntExtra("scale", 100);
				// 得到百分比数值
				int percent = level * 100 / scale;
				Log.d(TAG, "===电量：" + percent + "%");
				top_title_battery.setText(percent + "%");
				@SuppressWarnings("deprecation")
				SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
				Date curDate = new Date();
				String date = formatter.format(curDate);
				top_title_time.setText(date);
			}
		}
	};
	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, so the receiver only updates the header while
		// the fragment is resumed.
		getActivity().unregisterReceiver(mBatteryInfoReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
		// battery state at once and fills the header without waiting for a change.
		getActivity().registerReceiver(mBatteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}
}
