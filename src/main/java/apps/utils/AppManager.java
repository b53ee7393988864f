package apps.utils;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Stack;

/**
 * The open activities, so that the app can close them all on exit.
 */
public class AppManager {
	private static final String TAG = "AppManager";
	public static Stack<Activity> activityStack = new Stack<Activity>();
	private static AppManager instance;

	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void finishAllActivity() {
		// a copy, because finishing activities remove themselves from the stack
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		activityStack.clear();
		Log.d(TAG, "finishAllActivity");
	}
}
