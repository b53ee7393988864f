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

    private static cloudstub.CloudServer server;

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
        // a fresh phone: no link, remembered band or sync left over from an earlier test of this JVM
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
            if (!stack.isEmpty()) stack.get(stack.size() - 1).pause();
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

    /** Lets seconds pass on the app's clock. */
    public void waitSeconds(double seconds) {
        long steps = Math.max(1, Math.round(seconds * 10));
        for (int i = 0; i < steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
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
            if (t.isAlive() && t.getName().startsWith("Thread-") && t.getState() != Thread.State.WAITING) return true;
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
                if (wasTop && !stack.isEmpty()) stack.get(stack.size() - 1).resume();
                if (res != null && res[1] >= 0 && res[1] < stack.size() && stack.get(res[1]).get() != null) {
                    ShadowActivity finished = shadowOf(c.get());
                    shadowOf(stack.get(res[1]).get()).callOnActivityResult(res[0], finished.getResultCode(), finished.getResultIntent());
                }
                c.pause().stop().destroy();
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
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (v.isAttachedToWindow() && v.getVisibility() == View.VISIBLE) out.add(v);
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
        View popup = w.isEmpty() ? null : w.get(w.size() - 1);
        Activity top = top();
        if (popup != null && popup.getClass().getSimpleName().equals("PopupDecorView")) {
            popup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            popup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else if (top != null) top.onBackPressed();
        settle();
        return this;
    }

    /** Draws every window onto one picture the size of the screen and saves it as PNG. */
    public void screenshot(File file) throws Exception {
        List<View> w = windows();
        if (w.isEmpty()) return;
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
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Runs steps such as `tap btn_login`, `tap "OK"`, `type login_email a@b.c`, `drag wheel_select 3`, `back`, `wait 2`, `realwait 25`, `walk 1200` (steps on the band). */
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
            case "wait": waitSeconds(Double.parseDouble(words.get(1))); break;
            case "realwait": realWait(Double.parseDouble(words.get(1))); break;
            case "walk": band.walk(Integer.parseInt(words.get(1))); break;
            default: throw new IllegalArgumentException("unknown step: " + line);
        }
    }
}
