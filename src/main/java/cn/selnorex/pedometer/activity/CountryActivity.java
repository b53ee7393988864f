/*
 * Shows the country names from a string array resource as a list and marks the stored choice with
 * a check image. The choice is kept in the "setting" preferences under "country_code_key" as a
 * 1-based number, while the list works with 0-based positions. init reads it into lastPosition,
 * getData uses lastPosition to decide which row gets the image, and a tap saves the new position
 * and rebuilds the list through onResume. A battery broadcast receiver is registered in onResume
 * and removed in onPause, and it updates the header's time and battery text.
 */
package cn.selnorex.pedometer.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import apps.utils.ConfigHelper;

import cn.august.fit.activity.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CountryActivity extends Activity {
	private final String TAG = this.getClass().getName();
	List<Map<String, Object>> list = null;
	private SimpleAdapter adapter;
	private ListView lv;
	private TextView tv_title, top_title_time, top_title_battery;
	/**
	 * Filled by getData and used only there to build the rows.
	 */
	private String[] strs = null;
	/**
	 * 0-based index of the selected row, or -1 before init runs.
	 */
	public int lastPosition = -1;
	/**
	 * Image view of the row tapped most recently, hidden when a different row is tapped.
	 */
	public ImageView lastSelectView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.country_view);
		findView();
		init();
		setListeners();
	}

	private void findView() {
		tv_title = (TextView) findViewById(R.id.title);
		lv = (ListView) findViewById(R.id.lv_country);
		top_title_time = (TextView) findViewById(R.id.top_title_time);
		top_title_battery = (TextView) findViewById(R.id.top_title_battery);
	}

	public void init() {
		// When nothing is stored the default 2 gives lastPosition 1, so the second country is
		// marked.
		lastPosition = ((Integer)ConfigHelper.getSharePref(this, "setting", "country_code_key", 2))-1;
	}

	public void setListeners() {
		lv.setOnItemClickListener(mClickEvent);
	}

	@Override
	protected void onPause() {
		unregisterReceiver(mBatteryInfoReceiver);
		super.onPause();
	}

	@Override
	protected void onResume() {
		registerReceiver(mBatteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		super.onResume();
		// The adapter is rebuilt on every resume so the check image follows the current
		// lastPosition.
		adapter = new SimpleAdapter(this, getData(), R.layout.country_item_view,
				new String[] { "ItemTitle", "ItemImage" }, new int[] {
				R.id.ItemTitle, R.id.ItemImage });
		lv.setAdapter(adapter);
		// Scrolls the list so the selected row sits at the top of the visible area.
		lv.setSelectionFromTop(lastPosition, 0);

	}

	public void btn_return_clicked(View view) {
		finish();
	}

	private List<Map<String, Object>> getData() {
		list = new ArrayList<Map<String, Object>>();
		strs = getResources().getStringArray(R.array.countries);
		for (int i = 0; i < strs.length; i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("ItemTitle", strs[i]);
			// Only the row at lastPosition gets the check drawable; 0 gives every other row no
			// image.
			item.put("ItemImage", i == lastPosition ? R.drawable.advanced_select : 0);
			list.add(item);
		}
		return list;
	}

	public AdapterView.OnItemClickListener mClickEvent = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			Log.d(TAG, "----position:" + position);
			Log.d(TAG, "----id:" + id);
			String itemTitle = (String) list.get(position).get("ItemTitle");
			Log.i(TAG, "ItemTitle:" + itemTitle);
			// The stored value is read again here so the comparison below uses the saved selection
			// rather than a value changed elsewhere.
			lastPosition = (Integer) ConfigHelper.getSharePref(CountryActivity.this, "setting", "country_code_key",
					2) - 1; //这里减少1，因为保存的值是从数字1开始，而适配器是从数字0开始。所以需要1的差
			ImageView itemImage = (ImageView) view.findViewById(R.id.ItemImage);
			// The old row's image is hidden only when a different row is tapped; tapping the
			// selected row again leaves it shown.
			if (position != lastPosition) {
				if (lastSelectView != null)
					lastSelectView.setVisibility(View.INVISIBLE);
			}
			itemImage.setVisibility(View.VISIBLE);
			itemImage.setBackgroundResource(R.drawable.advanced_select);
			lastSelectView = itemImage;
			lastPosition = position;
			// Saving position+1 keeps the 1-based format: tapping the third row (position 2)
			// stores 3.
			ConfigHelper.setSharePref(CountryActivity.this, "setting", "country_code_key",
					position+1);

			adapter.notifyDataSetChanged();
			adapter.notifyDataSetInvalidated();
			// Calling onResume again runs getData with the new lastPosition, so the marked row is
			// rebuilt from data and not just from the recycled views.
			CountryActivity.this.onResume();
		}
	};

	private BroadcastReceiver mBatteryInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				int current = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				int total = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
				// Scales the level to a percentage: level 45 on scale 100 shows 45%, and level 90
				// on scale 200 also shows 45%.
				int percent = current * 100 / total;
				Log.d(TAG, "===电量：" + percent + "%");
				top_title_battery.setText(percent + "%");
				SimpleDateFormat format = new SimpleDateFormat("HH:mm");
				String time = format.format(new Date());
				top_title_time.setText(time);
			}
		}
	};


}
