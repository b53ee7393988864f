/*
 * Stand-in for the phone's own parts that Robolectric does not play: the contacts, call log and SMS/MMS stores (one
 * content provider over an in-memory SQLite database, serving content://com.android.contacts, call_log, sms and
 * mms), calls that ring, are answered and end (told to the apps' PhoneStateListeners through the telephony shadow;
 * an unanswered call goes into the log as a new missed call), text messages that arrive in the inbox, and other
 * apps' notifications, which reach the notification listeners the user has allowed in the phone's settings.
 */
package phonestub;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Process;
import android.provider.CallLog;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

public class Phone {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<NotificationListenerService> listeners = new ArrayList<>();
    private String ringing;
    private boolean answered;
    private int posted;

    public Phone() {
        Store store = new Store();
        store.attachInfo(app, new ProviderInfo());
        for (String authority : new String[] {"com.android.contacts", "call_log", "sms", "mms"})
            ShadowContentResolver.registerProviderInternal(authority, store);
        // the settings screen where the user allows apps to read notifications
        ComponentName access = new ComponentName("com.android.settings", "com.android.settings.NotificationAccessSettings");
        IntentFilter filter = new IntentFilter(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(access);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(access, filter);
    }

    public void contact(String name, String number) {
        ContentValues v = new ContentValues();
        v.put("display_name", name);
        v.put("number", number);
        app.getContentResolver().insert(Uri.parse("content://com.android.contacts/data/phones"), v);
    }

    public void ring(String number) {
        ringing = number;
        answered = false;
        state(TelephonyManager.CALL_STATE_RINGING, number);
    }

    public void answer() {
        answered = true;
        state(TelephonyManager.CALL_STATE_OFFHOOK, null);
    }

    /** Ends the call; one never answered is logged as missed. */
    public void hangUp() {
        if (!answered) {
            ContentValues v = new ContentValues();
            v.put(CallLog.Calls.NUMBER, ringing);
            v.put(CallLog.Calls.TYPE, CallLog.Calls.MISSED_TYPE);
            v.put(CallLog.Calls.NEW, 1);
            v.put(CallLog.Calls.DATE, System.currentTimeMillis());
            app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
        }
        state(TelephonyManager.CALL_STATE_IDLE, null);
    }

    private void state(int state, String number) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state, number);
    }

    /** A text message arrives, unread. */
    public void sms(String from, String body) {
        ContentValues v = new ContentValues();
        v.put("address", from);
        v.put("body", body);
        v.put("date", System.currentTimeMillis());
        app.getContentResolver().insert(Uri.parse("content://sms/inbox"), v);
    }

    /** The user allows notification access in the settings: Android binds the app's notification listeners. */
    public void allowNotificationAccess() {
        Intent intent = new Intent(NotificationListenerService.SERVICE_INTERFACE).setPackage(app.getPackageName());
        for (ResolveInfo r : app.getPackageManager().queryIntentServices(intent, 0)) {
            if (!Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE.equals(r.serviceInfo.permission)) continue;
            try {
                listeners.add((NotificationListenerService) Robolectric.buildService(Class.forName(r.serviceInfo.name)
                        .asSubclass(NotificationListenerService.class)).create().get());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Another app posts a notification (or removes it, when posted is false); the listeners hear of it. */
    public void notification(String pkg, boolean add) {
        StatusBarNotification n = new StatusBarNotification(pkg, pkg, ++posted, null, Process.myUid(), 0,
                new Notification(), Process.myUserHandle(), null, System.currentTimeMillis());
        for (NotificationListenerService l : listeners) {
            if (add) l.onNotificationPosted(n);
            else l.onNotificationRemoved(n);
        }
    }

    /** The phone's stores: a table each, the rows a path names (inbox: received; filter/N: the number N). */
    public static class Store extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, number TEXT, display_name TEXT)");
            db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, type INTEGER, new INTEGER, date INTEGER)");
            db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, address TEXT, person INTEGER, body TEXT, date INTEGER,"
                    + " type INTEGER DEFAULT 1, read INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE mms (_id INTEGER PRIMARY KEY, msg_box INTEGER DEFAULT 1, read INTEGER DEFAULT 0)");
            return true;
        }

        private static String table(Uri uri) {
            switch (uri.getAuthority()) {
                case "com.android.contacts": return "phones";
                case "call_log": return "calls";
                default: return uri.getAuthority();
            }
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            List<String> where = new ArrayList<>(), values = new ArrayList<>();
            if (uri.getPath().contains("/filter/")) {
                where.add("number = ?");
                values.add(uri.getLastPathSegment());
            }
            if ("inbox".equals(uri.getLastPathSegment())) where.add(table(uri).equals("sms") ? "type = 1" : "msg_box = 1");
            if (selection != null) where.add("(" + selection + ")");
            if (args != null) values.addAll(java.util.Arrays.asList(args));
            return db.query(table(uri), projection, where.isEmpty() ? null : String.join(" AND ", where),
                    values.toArray(new String[0]), null, null, sort);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            long id = db.insert(table(uri), null, values);
            getContext().getContentResolver().notifyChange(uri, null);
            return ContentUris.withAppendedId(uri, id);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
