/*
 * Turns the string state of a phone-state broadcast into the matching CALL_STATE_ code before
 * passing it on.
 */
package cn.selnorex.pedometer.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * Receives android.intent.action.PHONE_STATE and hands each state change to CallListener, which
 * keeps the last state and number in static fields across instances.
 */
public class CallReceiver extends BroadcastReceiver {
    private static final String TAG = "CallReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
            // Other actions delivered to this receiver are ignored.
            return;
        }
        String stateStr = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        Log.d(TAG, "<<==phone state:" + stateStr);
        // Idle is the default, so a missing or unrecognised state string, as well as
        // EXTRA_STATE_IDLE, becomes CALL_STATE_IDLE.
        int state = TelephonyManager.CALL_STATE_IDLE;
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(stateStr)) {
            state = TelephonyManager.CALL_STATE_RINGING;
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(stateStr)) {
            state = TelephonyManager.CALL_STATE_OFFHOOK;
        }
        // The number is forwarded as read and is null whenever the extra is absent.
        new CallListener(context).onCallStateChanged(state, number);
    }
}
