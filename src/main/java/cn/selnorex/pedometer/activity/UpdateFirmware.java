package cn.selnorex.pedometer.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.august.fit.activity.R;

/**
 * Shown by DeviceSearchingActivity when the server offers a newer band firmware than the band
 * reports. It only tells the user so; the app has no firmware transfer.
 */
public class UpdateFirmware extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_firmware_view);
		((TextView) findViewById(R.id.title)).setText(R.string.update_firmware_title);
	}

	public void btn_return_clicked(View v) {
		finish();
	}
}
