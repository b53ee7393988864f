/*
 * Logs each telephony call-state change and shows a long toast with the last ringing number when a
 * call goes from ringing straight to idle. The previous state and number sit in static fields
 * shared by every instance, so each callback compares the new state against the one before it.
 */
package cn.selnorex.pedometer.call;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

public class CallListener extends PhoneStateListener {
    private static final String TAG = "CallListener";
    private Context context;

    /**
     * Starts at 0, the same value as CALL_STATE_IDLE, so the first callback is never read as a
     * missed call.
     */
    private static int lastetState;
    /**
     * Set only on RINGING and never cleared, so it keeps the most recent ringing number across
     * later calls.
     */
    private static String lastCallNo;

    public CallListener(Context context) {
        this.context = context;
    }

    /*
     * 呼叫状态改变时调用
     * @see android.telephony.PhoneStateListener#onCallStateChanged(int, java.lang.String)
     */
    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        Log.v(TAG, "<<==CallListener call state changed : " + incomingNumber);
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);// 获取电话服务
        Log.d(TAG, "<<==state:" + state + "  " + lastCallNo);

        // Checked before the store below: RINGING then IDLE gives a toast, while RINGING, OFFHOOK,
        // IDLE gives none because the previous state is then OFFHOOK.
        if (lastetState == TelephonyManager.CALL_STATE_RINGING) {
            if(TelephonyManager.CALL_STATE_IDLE == state && lastCallNo != null){
                Toast.makeText(context, "miss call： " + lastCallNo, Toast.LENGTH_LONG).show();
            }
        }
        lastetState = state;
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                Log.d(TAG, "<<==IDLE");
                break;

            case TelephonyManager.CALL_STATE_OFFHOOK:// 摘机
                Log.d(TAG, "<<==OFFHOOK");
                break;

            case TelephonyManager.CALL_STATE_RINGING:// 响铃
                lastCallNo = incomingNumber;
                Log.d(TAG, "<<==RINGING");
                break;

            default:
        }
    }

    private void procMissedCall(String Phone) {
    }

    private int readMissCall() {
        int count = 0;
        ContentResolver resolver = context.getContentResolver();
        // Counts call-log rows of missed type still flagged new; a null cursor leaves the result
        // at 0.
        Cursor cursor = resolver.query(CallLog.Calls.CONTENT_URI, new String[] {CallLog.Calls.TYPE}, " type=? and new=?"
                , new String[] {CallLog.Calls.MISSED_TYPE + "", "1"}, "date desc");
        if (cursor != null) {
            count = cursor.getCount();
            Log.d(TAG, "<<==cursor count is " + count);
            cursor.close();
        }
        return count;
    }

}
