package cn.selnorex.pedometer.Contact;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.util.Log;

/**
 * Counts read from the phone's content providers for the band's notification badges.
 */
public class ContactUtils {
    private static final String TAG = "ContactUtils";

    /**
     * Unread messages in the SMS inbox plus unread messages in the MMS inbox.
     */
    public static int UpdateUnreadMmsSms(Context context) {
        return count(context, Uri.parse("content://sms/inbox"), "read = 0", null)
                + count(context, Uri.parse("content://mms/inbox"), "read = 0", null);
    }

    /**
     * Missed calls in the call log that are still marked new.
     */
    public static int UpdateUnAnsweredCalls(Context context) {
        return count(context, CallLog.Calls.CONTENT_URI, CallLog.Calls.TYPE + " = ? AND " + CallLog.Calls.NEW + " = ?",
                new String[]{String.valueOf(CallLog.Calls.MISSED_TYPE), "1"});
    }

    private static int count(Context context, Uri uri, String selection, String[] args) {
        int count = 0;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{"_id"}, selection, args, null);
            if (cursor != null) {
                count = cursor.getCount();
            }
        } catch (Exception e) {
            // A refused READ_SMS/READ_CALL_LOG permission or a missing provider counts as none.
            Log.e(TAG, "query " + uri + " failed: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Log.d(TAG, uri + " count:" + count);
        return count;
    }
}
