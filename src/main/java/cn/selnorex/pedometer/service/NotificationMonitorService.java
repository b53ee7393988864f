/*
 * Rebroadcasts every notification that is posted or removed, using one action for each case. Only
 * the notifying app's package name is sent, in the "event" extra.
 */
package cn.selnorex.pedometer.service;

import android.content.Intent;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

/**
 * 通知监听: 其他应用发出或移除通知时，把应用包名广播给MyPushMsgService，由它推送计数到手环
 */
public class NotificationMonitorService extends NotificationListenerService {
	private static final String TAG = "NotificationMonitorService";

	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		sendEvent("com.selnorex.new_notification_l28t_augustfit", sbn);
	}

	@Override
	public void onNotificationRemoved(StatusBarNotification sbn) {
		sendEvent("com.selnorex.del_notification_l28t_augustfit", sbn);
	}

	/**
	 * The notification's title and text never leave this service; receivers learn only which
	 * package posted or removed something.
	 */
	private void sendEvent(String action, StatusBarNotification sbn) {
		Log.d(TAG, action + " event:" + sbn.getPackageName());
		Intent intent = new Intent(action);
		intent.putExtra("event", sbn.getPackageName());
		sendBroadcast(intent);
	}
}
