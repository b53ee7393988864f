/*
 * Shows the share layout and offers showProgressDialog, which puts up a loading dialog titled with
 * the app name that a touch outside it does not dismiss.
 */
package cn.selnorex.pedometer.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import apps.utils.DialogUtil;

import cn.august.fit.activity.R;

public class ShareMsgActivity extends Activity {

	/**
	 * Uses the runtime class name, so a subclass logs under its own name.
	 */
	private  String TAG = getClass().getName();

	private Button back;
	private EditText share_msg_text;
	private TextView msg_lenght_text;
	private ImageView share_img;
	private TextView title_text;
	private TextView share_text;
	private String path;
	private String shareName;
	private int textLength;
	private ProgressDialog mProgressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sharesocview);
	}

	public void showProgressDialog() {
		Log.d("showprogress", "=====<<showProgressDialog>>1=====");
		Log.d(TAG, "=====<<showProgressDialog>>=====");
		// Kept in mProgressDialog so the same dialog can be reached again after it is shown.
		mProgressDialog = DialogUtil.comProDialog(this, getString(R.string.app_name),
				getString(R.string.login_loading));
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();
	}
}
