/*
 * Tests that phone events reach the simulated band through the app: incoming calls, missed calls,
 * text messages and other apps' notifications. They also cover sharing a picture of the screen and
 * the double back press that quits the app. The Phone stub from AppHost raises the events.
 * Assertions read the Band's caller name and its counters map. call() spaces state changes in real
 * time and then lets simulated time run, so every call change goes through it. host.outside
 * records the intents the app sends outside itself, which the access and share tests inspect.
 */
package cn.selnorex.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import java.security.Permission;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import bandstub.Band;
import cn.august.fit.activity.R;
import cn.selnorex.pedometer.activity.MainActivity;
import cn.selnorex.pedometer.service.MyPushMsgService;
import phonestub.Phone;

@RunWith(RobolectricTestRunner.class)
public class PhoneTest {
    private final AppHost host = new AppHost();
    private final Band band = host.band;
    private final Phone phone = host.phone;

    /** Turns alerts on in Settings > Notifications (each synced to the band and the server), back on the home tab. */
    private void alertsOn(String... switches) {
        host.tap("tab_rb_c").tap("settings_notifications");
        // Each switch opens a dialog whose OK sends the change, so every tapped switch is followed
        // by OK.
        for (String s : switches) host.tap(s).tap("OK");
        host.tap("tab_rb_a");
    }

    /** A change of the call's state, half a second (real time) after the one before: the app skips quicker ones. */
    private void call(Runnable change) {
        // 0.6 s of real time keeps each change more than half a second after the one before.
        host.realWait(0.6);
        change.run();
        host.waitSeconds(2); // a missed call is counted a second after it ends
    }

    @Test
    public void anIncomingCallShowsTheCallerOnTheBandUntilItEnds() throws Exception {
        BandSteps.bind(host);
        alertsOn("noti_call_btn");
        phone.contact("Anna Berg", "5551234");
        call(() -> phone.ring("5551234"));
        assertEquals("Anna Berg", band.caller);
        call(phone::answer);
        // Hanging up clears the band's caller to null.
        call(phone::hangUp);
        assertNull(band.caller);
        call(() -> phone.ring("5559876")); // no contact: the number
        assertEquals("5559876", band.caller);
    }

    @Test
    public void missedCallsAndUnreadMessagesAreCountedOnTheBandOnceTheirAlertsAreOn() throws Exception {
        BandSteps.bind(host);
        call(() -> phone.ring("5550001"));
        call(phone::hangUp);
        phone.sms("5550001", "are you there");
        host.settle();
        assertTrue(band.counters.toString(), band.counters.isEmpty()); // a new account has the alerts off
        alertsOn("noti_missed_btn", "btn_sleepsw");
        call(() -> phone.ring("5550002"));
        call(phone::hangUp);
        // Counts are read per key and only after alertsOn has turned the alerts on.
        assertEquals(2, (int) band.counters.get(0x02));
        phone.sms("5550002", "call me");
        host.settle();
        assertEquals(2, (int) band.counters.get(0x08));
    }

    @Test
    public void appNotificationsAreCountedOnTheBandOnceAccessIsAllowed() throws Exception {
        BandSteps.bind(host);
        host.tap("tab_rb_c").tap("settings_notifications");
        // Opening the screen without notification access sends the settings intent for it, which
        // is the latest entry in host.outside.
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, host.outside.get(host.outside.size() - 1).getAction());
        phone.allowNotificationAccess();
        for (String s : new String[] {"noti_email_btn", "noti_social_btn", "noti_cal_btn"}) host.tap(s).tap("OK");
        for (String app : new String[] {"com.google.android.gm", "com.google.android.gm", "com.google.android.calendar", "com.whatsapp"}) {
            phone.notification(app, true);
            host.waitSeconds(1);
        }
        // Map.equals needs exactly these three keys. The two notifications from one package add up
        // to 2 under one key, and each other package counts 1.
        assertEquals(Map.of(0x01, 2, 0x04, 1, 0x20, 1), band.counters);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareSendsAPictureOfTheScreenThroughTheShareSheet() throws Exception {
        BandSteps.bind(host).tap("ll_distances").tap("btn_right_share");
        Intent chooser = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real ACTION_SEND intent in EXTRA_INTENT. The typed
        // getParcelableExtra needs API 33 or later.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Bitmap shot = BitmapFactory.decodeStream(host.app.getContentResolver().openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class)));
        View screen = host.top().getWindow().getDecorView(), button = host.view("btn_right_share");
        // The shot must cover the whole decor view, compared as "width x height".
        assertEquals(screen.getWidth() + "x" + screen.getHeight(), shot.getWidth() + "x" + shot.getHeight());
        int[] at = new int[2];
        // at receives the button's window position, and the sample is taken one pixel inside its
        // top-left corner.
        button.getLocationInWindow(at);
        assertEquals(0xFF1565C0, shot.getPixel(at[0] + 1, at[1] + 1)); // the share button's blue
    }

    @Test
    public void backTwiceWithinASecondStopsThePushServiceAndClosesTheApp() throws Exception {
        BandSteps.bind(host);
        host.back();
        // A real 1.5 s wait is longer than the one-second window for the second press.
        host.realWait(1.5);
        host.back(); // too late: the first press again
        String screen = host.screen();
        assertTrue(screen, screen.contains(host.app.getString(R.string.press_again_exit)));
        assertTrue(host.top() instanceof MainActivity);
        SecurityManager was = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() { // MainActivity ends with System.exit(0): stop it there
            // Allowing every permission keeps this manager from refusing other checks, including
            // setting the previous manager back, so only exit is blocked.
            @Override
            public void checkPermission(Permission p) {
            }

            @Override
            public void checkExit(int status) {
                // The status goes into the message so the catch can check that it was 0.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            host.back();
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restored in finally, so later tests run without the exit block even if this one
            // fails.
            System.setSecurityManager(was);
        }
        host.settle();
        // After the exit, no push service is running and no activity is on top.
        assertNull(host.service(MyPushMsgService.class));
        assertNull(host.top());
    }
}
