package cn.selnorex.pedometer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.august.fit.activity.R;

/**
 * Bind-flow step: asks the user to switch the band and the phone's Bluetooth on, then leads on to
 * DeviceSearchingActivity, which scans (and asks to enable Bluetooth if it is still off).
 */
public class TurnOnBluetoothActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.turn_on_bluetooth_view);
		((TextView) findViewById(R.id.title)).setText(R.string.device_name);
	}

	public void btn_next_clicked(View v) {
		startActivity(new Intent(this, DeviceSearchingActivity.class));
		finish();
	}

	public void btn_return_clicked(View v) {
		startActivity(new Intent(this, SetUpDeviceActivity.class));
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			btn_return_clicked(null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
