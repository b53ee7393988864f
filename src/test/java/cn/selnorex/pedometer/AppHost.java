package cn.selnorex.pedometer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

import cn.selnorex.pedometer.service.BluetoothLeService;
import kankan.wheel.widget.WheelView;

/**
 * Plays Android's part for the app under Robolectric: starts the activities and services the app asks for, binds
 * BluetoothLeService, grants permissions as a user tapping Allow would, delivers activity results, and lets a test or
 * the start command look at the screen, tap, type, go back and wait.
 */
public class AppHost {
    public final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<Activity, int[]> forResult = new HashMap<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final List<Object> handledPermissionRequests = new ArrayList<>();
    private int toastsSeen;
    /** Intents the app sent to other apps, newest last. */
    public final List<Intent> outside = new ArrayList<>();
    public final ServiceController<BluetoothLeService> ble;
    /** The band stand-in, switched on and in range. */
    public final bandstub.Band band = new bandstub.Band();
    /** The phone's contacts, call log, messages, calls and other apps' notifications. */
    public final phonestub.Phone phone = new phonestub.Phone();

    private static cloudstub.CloudServer server;
    private static AppHost previous;

    public AppHost() {
        if (server == null) {
            try {
                server = cloudstub.CloudServer.start();
            } catch (java.net.BindException e) {
                // already serving from an earlier sandbox of this JVM
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        // a fresh phone: no app still running, no link, remembered band or sync left over from an earlier test of this JVM
        if (previous != null) previous.end();
        previous = this;
        BluetoothLeService.isConnected = BluetoothLeService.SendTimeOut = false;
        BluetoothLeService.NeedSynTime = true;
        BluetoothLeService.bluetoothdevice = BluetoothLeService.lastpairedble = null;
        BluetoothLeService.mDeviceAddress = null;
        cn.selnorex.pedometer.service.SynBlueToothDataService.isInAutoSynMode = apps.utils.PublicData.isSynningSportData = false;
        ShadowApplication shadowApp = shadowOf(app);
        ble = Robolectric.buildService(BluetoothLeService.class).create();
        shadowApp.setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class),
                ble.get().onBind(new Intent(app, BluetoothLeService.class)));
    }

    /**
     * Ends the app of an earlier test as Android ends its process. Robolectric resets Android's state between tests,
     * but the java.util.Timer threads of the services that test left running would go on ticking into this one.
     */
    private void end() {
        for (ServiceController<? extends Service> c : services.values()) {
            for (java.lang.reflect.Field f : c.get().getClass().getDeclaredFields()) {
                if (f.getType() != java.util.Timer.class || java.lang.reflect.Modifier.isStatic(f.getModifiers())) continue;
                try {
                    f.setAccessible(true);
                    if (f.get(c.get()) != null) ((java.util.Timer) f.get(c.get())).cancel();
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** Starts the manifest's MAIN/LAUNCHER activity, as the launcher does. */
    public AppHost launch() {
        startActivity(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), null, -1);
        settle();
        return this;
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    private void startActivity(Intent intent, Activity caller, int requestCode) {
        ComponentName target = intent.getComponent() != null ? intent.getComponent() : intent.resolveActivity(app.getPackageManager());
        if (target == null || !target.getPackageName().equals(app.getPackageName())) {
            // an activity of another app (settings, browser, mail, permission dialog): Android shows it; here it is
            // only recorded
            outside.add(intent);
            return;
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(target.getClassName());
            if (!stack.isEmpty() && stack.get(stack.size() - 1).get().isResumed()) stack.get(stack.size() - 1).pause();
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
            stack.add(c);
            c.setup();
            if (caller != null && requestCode >= 0) forResult.put(c.get(), new int[] {requestCode, stack.indexOf(find(caller))});
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private ActivityController<? extends Activity> find(Activity a) {
        for (ActivityController<? extends Activity> c : stack) if (c.get() == a) return c;
        return null;
    }

    /** Runs the main looper and the app's background work until nothing more happens. */
    public void settle() {
        long deadline = System.currentTimeMillis() + 30000;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean did = dispatch();
            if (busyThreads()) {
                did = true;
                try { Thread.sleep(15); } catch (InterruptedException e) { return; }
            }
            quiet = did ? 0 : quiet + 1;
        }
    }

    /** Lets seconds pass on the app's clock, the screen drawn each tenth (views that scroll move as they are drawn). */
    public void waitSeconds(double seconds) {
        long steps = Math.max(1, Math.round(seconds * 10));
        for (int i = 0; i < steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            draw();
            settle();
        }
    }

    /** Lets real seconds pass as the app runs, for its java.util.Timer (which the app's clock above does not move). */
    public void realWait(double seconds) {
        for (long end = System.currentTimeMillis() + (long) (seconds * 1000); System.currentTimeMillis() < end; ) {
            try { Thread.sleep(100); } catch (InterruptedException e) { return; }
            waitSeconds(0.1);
        }
    }

    private boolean busyThreads() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.isAlive() && t.getName().startsWith("Thread-")) return true;
        }
        return false;
    }

    private boolean dispatch() {
        boolean did = false;
        ShadowApplication shadowApp = shadowOf(app);
        Intent svc;
        while ((svc = shadowApp.getNextStoppedService()) != null) {
            ServiceController<? extends Service> c = services.remove(svc.getComponent().getClassName());
            if (c != null) c.destroy();
            did = true;
        }
        while ((svc = shadowApp.getNextStartedService()) != null) {
            startService(svc);
            did = true;
        }
        for (String name : new ArrayList<>(services.keySet())) {
            ServiceController<? extends Service> c = services.get(name);
            if (shadowOf(c.get()).isStoppedBySelf()) {
                services.remove(name);
                c.destroy();
                did = true;
            }
        }
        Activity top = top();
        if (top != null) {
            ShadowActivity sa = shadowOf(top);
            ShadowActivity.PermissionsRequest req = sa.getLastRequestedPermission();
            if (req != null && !handledPermissionRequests.contains(req)) {
                handledPermissionRequests.add(req);
                int[] granted = new int[req.requestedPermissions.length];
                shadowApp.grantPermissions(req.requestedPermissions);
                top.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, granted);
                did = true;
            }
        }
        List<ShadowActivity.IntentForResult> starts = new ArrayList<>();
        ShadowActivity.IntentForResult next;
        while ((next = shadowApp.getNextStartedActivityForResult()) != null) starts.add(0, next);
        shadowApp.clearNextStartedActivities();
        for (ShadowActivity.IntentForResult s : starts) {
            startActivity(s.intent, top(), s.requestCode);
            did = true;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().isFinishing()) {
                boolean wasTop = i == stack.size() - 1;
                stack.remove(i);
                int[] res = forResult.remove(c.get());
                if (res != null && res[1] >= 0 && res[1] < stack.size() && stack.get(res[1]).get() != null) {
                    ShadowActivity finished = shadowOf(c.get());
                    shadowOf(stack.get(res[1]).get()).callOnActivityResult(res[0], finished.getResultCode(), finished.getResultIntent());
                }
                if (wasTop && !stack.isEmpty()) stack.get(stack.size() - 1).resume();
                // as on Android, an activity that finishes before it was resumed (in onCreate) is not paused
                if (c.get().isResumed()) c.pause();
                c.stop().destroy();
                did = true;
            }
        }
        return did;
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> c = services.get(name);
        try {
            if (c == null) {
                c = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                services.put(name, c);
            }
            c.withIntent(intent).startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public <T extends Service> T service(Class<T> cls) {
        ServiceController<? extends Service> c = services.get(cls.getName());
        return c == null ? null : cls.cast(c.get());
    }

    // ---- what the user sees and does ----

    private List<View> windows() {
        List<View> out = new ArrayList<>();
        List<View> covered = new ArrayList<>();
        for (int i = 0; i < stack.size() - 1; i++) covered.add(stack.get(i).get().getWindow().getDecorView());
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (v.isAttachedToWindow() && v.getVisibility() == View.VISIBLE && !covered.contains(v)) out.add(v);
        }
        return out;
    }

    /** Each visible view with an id or a text, window by window (the top window last). */
    public String screen() {
        StringBuilder sb = new StringBuilder();
        Activity top = top();
        sb.append("== ").append(top == null ? "(no activity)" : top.getClass().getSimpleName()).append('\n');
        for (View root : windows()) {
            sb.append("-- window ").append(root.getClass().getSimpleName()).append('\n');
            dump(root, sb);
        }
        if (org.robolectric.shadows.ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = org.robolectric.shadows.ShadowToast.shownToastCount();
            sb.append("-- toast: ").append(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()).append('\n');
        }
        return sb.toString();
    }

    private void dump(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = idName(v);
        String text = v instanceof TextView ? ((TextView) v).getText().toString().trim() : "";
        if (v instanceof CompoundButton) text += ((CompoundButton) v).isChecked() ? " [on]" : " [off]";
        if (v instanceof WebView) text = "(page " + ((WebView) v).getUrl() + ")"; // pages are not rendered here
        if (v instanceof EditText && text.isEmpty() && ((EditText) v).getHint() != null) text = "(" + ((EditText) v).getHint() + ")";
        if (id != null || !text.isEmpty()) sb.append("  ").append(id == null ? "-" : id).append(": ").append(text.replace('\n', ' ')).append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), sb);
        }
    }

    private String idName(View v) {
        if (v.getId() == View.NO_ID || v.getId() == 0) return null;
        try {
            return app.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The visible view with that id name, or else with that text, in the top-most window that has one. */
    public View view(String target) {
        List<View> w = windows();
        for (int i = w.size() - 1; i >= 0; i--) {
            View found = find(w.get(i), target);
            if (found != null) return found;
        }
        throw new AssertionError("no view \"" + target + "\" on screen:\n" + screen());
    }

    private View find(View v, String target) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (target.equals(idName(v))) return v;
        if (v instanceof TextView && target.equalsIgnoreCase(((TextView) v).getText().toString().trim())) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), target);
                if (f != null) return f;
            }
        }
        return null;
    }

    public String text(String target) {
        return ((TextView) view(target)).getText().toString();
    }

    public AppHost tap(String target) {
        View v = view(target);
        View item = v;
        for (ViewParent p = v.getParent(); p instanceof View && !item.isClickable(); item = (View) p, p = p.getParent()) {
            if (p instanceof AdapterView) { // a row's own button (clickable) takes the tap itself
                AdapterView<?> list = (AdapterView<?>) p;
                int pos = list.getPositionForView(item);
                list.performItemClick(item, pos, list.getItemIdAtPosition(pos));
                settle();
                return this;
            }
        }
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        settle();
        return this;
    }

    /** Types text into a field, or sets a time picker to "H:mm" as its wheels would. */
    public AppHost type(String target, String text) {
        View v = view(target);
        if (v instanceof TimePicker) {
            ((TimePicker) v).setHour(Integer.parseInt(text.split(":")[0]));
            ((TimePicker) v).setMinute(Integer.parseInt(text.split(":")[1]));
        } else {
            ((TextView) v).setText(text);
        }
        settle();
        return this;
    }

    /** Turns the n-th wheel (0 = first) of the top-most window that has wheels to an item, as a user's swipe does. */
    public AppHost wheel(int n, int item) {
        List<View> w = windows();
        List<kankan.wheel.widget.WheelView> wheels = new ArrayList<>();
        for (int i = w.size() - 1; i >= 0 && wheels.isEmpty(); i--) wheels(w.get(i), wheels);
        kankan.wheel.widget.WheelView wheel = wheels.get(n);
        wheel.setCurrentItem(item, true);
        for (int i = 0; i < 60; i++) { // the wheel moves as it is drawn
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            wheel.computeScroll();
        }
        settle();
        return this;
    }

    private void wheels(View v, List<kankan.wheel.widget.WheelView> out) {
        if (v instanceof kankan.wheel.widget.WheelView && v.isShown()) out.add((kankan.wheel.widget.WheelView) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) wheels(((ViewGroup) v).getChildAt(i), out);
    }

    /** Drags a picker wheel with a finger by the given number of rows (positive: on to later entries) and lets go. */
    public AppHost drag(String target, int rows) {
        WheelView w = (WheelView) view(target);
        int goal = w.getCurrentItem() + rows;
        long t = SystemClock.uptimeMillis();
        float x = w.getWidth() / 2f, y = w.getHeight() / 2f;
        w.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; w.getCurrentItem() != goal && i < 10000; i++) {
            y -= Integer.signum(rows);
            w.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        w.dispatchTouchEvent(MotionEvent.obtain(t, t + 100000, MotionEvent.ACTION_UP, x, y, 0));
        // the screen goes on drawing frames, which run the wheel's settling
        View root = w.getRootView();
        Canvas frame = new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            root.draw(frame);
            waitSeconds(0.05);
        }
        return this;
    }

    /** The back key: it closes a popup (such as a wheel picker) if one is up, else goes to the activity. */
    public AppHost back() {
        List<View> w = windows();
        if (!w.isEmpty()) { // the back key, as Android hands it to the top window (a popup, a dialog or the activity)
            View target = w.get(w.size() - 1);
            target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        settle();
        return this;
    }

    /** A finger drags dy pixels down (up if negative) over the view, slowly, and lifts; then a second passes. */
    public AppHost drag(View v, int dy) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x, y + dy, 0));
        waitSeconds(1);
        return this;
    }

    /** Draws every window onto one picture the size of the screen and saves it as PNG. */
    public void screenshot(File file) throws Exception {
        Bitmap bmp = draw();
        if (bmp == null) return;
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private Bitmap draw() {
        List<View> w = windows();
        if (w.isEmpty()) return null;
        View base = w.get(0);
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, base.getWidth()), Math.max(1, base.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.WHITE);
        for (View root : w) {
            int[] at = new int[2];
            root.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            root.draw(canvas);
            canvas.restore();
        }
        return bmp;
    }

    /** The texts the app draws itself on the screen (chart labels and values), in drawing order. */
    public List<String> drawn() {
        List<String> out = new ArrayList<>();
        View base = windows().get(0);
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, base.getWidth()), Math.max(1, base.getHeight()), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, android.graphics.Paint paint) {
                out.add(text);
            }
        };
        for (View root : windows()) root.draw(canvas);
        return out;
    }

    /** Runs steps such as `tap btn_login`, `tap "OK"`, `type login_email a@b.c`, `back`, `wait 2`, `realwait 25`, `walk 1200` (steps on the band),
     * and the phone's: `contact "Anna Berg" 5551234`, `ring 5551234`, `answer`, `hangup`, `sms 5551234 text`,
     * `allow-notifications` (the user allows the app's notification listener), `notify com.whatsapp` (an app posts one),
     * `wheel 0 3` (first wheel on screen to item 3), `drag wheel_select 3`. */
    public void step(String line) {
        List<String> words = new ArrayList<>();
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(line.trim());
        while (m.find()) words.add(m.group(1) != null ? m.group(1) : m.group(2));
        if (words.isEmpty()) return;
        switch (words.get(0)) {
            case "tap": tap(String.join(" ", words.subList(1, words.size()))); break;
            case "type": type(words.get(1), String.join(" ", words.subList(2, words.size()))); break;
            case "drag": drag(words.get(1), Integer.parseInt(words.get(2))); break;
            case "back": back(); break;
            case "wheel": wheel(Integer.parseInt(words.get(1)), Integer.parseInt(words.get(2))); break;
            case "wait": waitSeconds(Double.parseDouble(words.get(1))); break;
            case "realwait": realWait(Double.parseDouble(words.get(1))); break;
            case "walk": band.walk(Integer.parseInt(words.get(1))); break;
            case "contact": phone.contact(words.get(1), words.get(2)); break;
            case "ring": phone.ring(words.get(1)); break;
            case "answer": phone.answer(); break;
            case "hangup": phone.hangUp(); break;
            case "sms": phone.sms(words.get(1), String.join(" ", words.subList(2, words.size()))); break;
            case "allow-notifications": phone.allowNotificationAccess(); break;
            case "notify": phone.notification(words.get(1), true); break;
            default: throw new IllegalArgumentException("unknown step: " + line);
        }
    }
}
