/*
 * Shows a full-screen WebView with no title bar and loads the page named by the "loadingUrl"
 * intent extra, or a fixed portal address when the intent has no extras. It also records the
 * screen's width and height in pixels.
 */
package cn.selnorex.pedometer.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.webkit.WebView;

import cn.august.fit.activity.R;

public class ShowWebActivity extends Activity {

	private  final String TAG = "ShowWebActivity";
	private WebView webview;
	public static String strDate = "";
	public static String strTime = "";
	private String loadingUrl;
	private int widthPixels;
	private int heightPixels;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "-->>showWebActivity");
		// Must be called before setContentView, since Android rejects window features requested
		// after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.showwebmain);
		// findView runs before init because init loads the URL into the webview that findView
		// looks up.
		findView();
		init();

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		widthPixels = metric.widthPixels;
		heightPixels = metric.heightPixels;

		Log.i(TAG, ">>metrics.toString:"+metric.toString());
		Log.i(TAG, ">>widthPixels:"+widthPixels);
		Log.i(TAG, ">>heightPixels:"+heightPixels);
		setListeners();
	}
	public void findView() {

		webview = (WebView) findViewById(R.id.webview);

	}

	public void init() {
		Bundle bundle = getIntent().getExtras();
		// The default address is used only when there are no extras at all; extras without a
		// "loadingUrl" key leave loadingUrl null.
		if(bundle != null) {
			loadingUrl = bundle.getString("loadingUrl");
		} else {
			loadingUrl = "http://www.portal.example/";
		}
		Log.d(TAG, "cur url is "+loadingUrl);
		webview.loadUrl(loadingUrl);
	}

	public void setListeners() {
	}
}
