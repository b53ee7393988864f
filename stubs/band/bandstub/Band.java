/*
 * Stand-in for the band, the BLE pedometer wristband the app pairs with (a device, not to be had here). It is hosted
 * by Robolectric's Bluetooth shadows so that the app's own Bluetooth code runs unchanged: it advertises as "SWB1-xxxx"
 * to every LE scan, serves one GATT service (a write and a notify characteristic), and answers each command frame
 * (6E 01 OP ... 8F) from its own state (clock, profile, goals, reminders, display format, switches, sleep mode and
 * the step and sleep records it accumulates) with notifications posted to the main looper. It shows an incoming
 * caller and notification counters as the app pushes them.
 */
package bandstub;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothGatt;

public class Band {
    private static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final UUID TX = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    private static final UUID RX = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int CHUNK = 20, SHIFT = 8 * 3600; // the app adds 8 h to the band's stamps

    public final String address, name, serial, hardware = "HW-L28T-2.1";
    public final int fwMajor = 1, fwMinor = 7;
    /** Still found and connectable, but takes no command and answers none (for the timeout paths). */
    public boolean silent;
    public int battery = 80;
    // what the app has set (factory values until then)
    public long clockOffset;        // band wall time (read as UTC) minus real time, in ms
    public int sex, birthYear, birthMonth, birthDay, heightCm, weight; // weight in 0.01 kg
    public int stepGoal, calorieGoal, distanceGoal, format, switches, brightness, push;
    public int[] sleepWindow;
    public byte[] inactivity, stepAlerts;
    public Map<Integer, int[]> reminders;   // hh*60+mm -> {type, weekdays: bit 0 Monday ... bit 6 Sunday}
    public long sleepingSince;              // band stamp, 0 when not in sleep mode
    public List<int[]> steps, sleep;        // {stamp, steps, kcal} / {stamp, type}
    /** What the screen shows: the incoming caller (null when none) and the counters by kind (B3 01 kind n). */
    public String caller;
    public final Map<Integer, Integer> counters = new TreeMap<>(); // 02 missed calls, 08 SMS, 01 mail, 04 calendar, 20 social

    private final Handler main = new Handler(Looper.getMainLooper());
    private final BluetoothDevice device;
    private final byte[] advert;
    private Link link;

    public Band() {
        int n = Integer.getInteger("bandstub.count", 0) + 1; // one serial per band in this JVM (bindings outlive tests)
        System.setProperty("bandstub.count", String.valueOf(n));
        address = String.format("D7:3A:51:0C:%02X:%02X", n >> 8 & 0xff, n & 0xff);
        name = "SWB1-" + address.substring(12).replace(":", "");
        serial = "SWB1" + address.replace(":", "") + "0L28";
        byte[] nm = name.getBytes(StandardCharsets.US_ASCII);
        advert = new byte[5 + nm.length];
        advert[0] = 2; advert[1] = 1; advert[2] = 6; advert[3] = (byte) (nm.length + 1); advert[4] = 9;
        System.arraycopy(nm, 0, advert, 5, nm.length);
        factory();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::attach);
        advertise();
    }

    private void factory() { // clock at 2015-01-01 00:00, a 170 cm / 60 kg wearer, no goals
        clockOffset = 1420070400000L - System.currentTimeMillis();
        sex = 0; birthYear = 1990; birthMonth = 1; birthDay = 1; heightCm = 170; weight = 6000;
        stepGoal = 0; calorieGoal = 0; distanceGoal = 0; format = 0; switches = 0; brightness = 1; push = 0;
        sleepWindow = new int[4]; inactivity = null; stepAlerts = null; reminders = new TreeMap<>(); sleepingSince = 0;
        steps = new ArrayList<>(); sleep = new ArrayList<>();
    }

    // ---- the wearer ----

    /** The band's clock as a record stamp: its wall time in seconds, less the 8 h the app adds back. */
    public long now() {
        return (System.currentTimeMillis() + clockOffset) / 1000 - SHIFT;
    }

    /** Counts steps taken now (one record, kept at least 2 s after the one before). */
    public void walk(int count) {
        long t = Math.max(now(), steps.isEmpty() ? 0 : steps.get(steps.size() - 1)[0] + 2);
        steps.add(new int[] {(int) t, count, (int) ((long) metres(count) * weight / 100000)});
    }

    /** Records a night of the given length that ended now. */
    public void sleep(int minutes) {
        night(now() - minutes * 60L, now());
    }

    private int metres(long count) {
        return (int) (count * heightCm * 415 / 100000); // stride 0.415 x height
    }

    private void night(long from, long to) {
        int[] types = {16, 3, 1, 0, 1, 2, 17}, at = {0, 5, 10, 35, 70, 95, 100};
        for (int i = 0; i < types.length; i++) sleep.add(new int[] {(int) (from + (to - from) * at[i] / 100), types[i]});
    }

    private int[] today() { // steps, kcal, metres
        int[] sum = new int[3];
        for (int[] r : steps) {
            if ((r[0] + SHIFT) / 86400 != (now() + SHIFT) / 86400) continue;
            sum[0] += r[1];
            sum[1] += r[2];
        }
        sum[2] = metres(sum[0]);
        return sum;
    }

    // ---- the radio ----

    private void advertise() {
        if (link == null) {
            for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()))
                cb.onLeScan(device, -60, advert);
        }
        main.postDelayed(this::advertise, 1000);
    }

    private void attach(BluetoothGatt gatt) {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(TX, BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(RX, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        rx.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(tx);
        service.addCharacteristic(rx);
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(rx);
        shadow.setGattCallback(new Link(gatt, shadow.getGattCallback(), rx));
        // the shadow does not connect by itself: the band comes up a moment later
        main.post(() -> {
            if (!shadow.isClosed()) shadow.notifyConnection(address);
        });
    }

    /** One GATT connection: passes the stack's callbacks on to the app and reads what the app writes. */
    private class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback app;
        final BluetoothGattCharacteristic rx;
        boolean notifying;
        byte[] in = new byte[0];

        Link(BluetoothGatt gatt, BluetoothGattCallback app, BluetoothGattCharacteristic rx) {
            this.gatt = gatt;
            this.app = app;
            this.rx = rx;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
            if (state == BluetoothProfile.STATE_CONNECTED) link = this;
            else if (link == this) link = null;
            app.onConnectionStateChange(g, status, state);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            notifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            app.onDescriptorWrite(g, d, status);
        }

        // A frame longer than 20 bytes comes in several writes; a short write or the stop byte ends it.
        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] chunk = c.getValue();
            in = Arrays.copyOf(in, in.length + chunk.length);
            System.arraycopy(chunk, 0, in, in.length - chunk.length, chunk.length);
            if (chunk.length < CHUNK || chunk[chunk.length - 1] == (byte) 0x8F) {
                byte[] frame = in;
                in = new byte[0];
                if (!silent && frame.length >= 5 && link == this) command(frame);
            }
            app.onCharacteristicWrite(g, c, status);
        }

        void reply(byte[] frame) {
            for (int i = 0; i < frame.length; i += CHUNK) {
                byte[] chunk = Arrays.copyOfRange(frame, i, Math.min(frame.length, i + CHUNK));
                main.post(() -> {
                    if (link == this && notifying) app.onCharacteristicChanged(gatt, rx, chunk);
                });
            }
        }
    }

    // ---- the protocol ----

    private void send(int op, int... payload) {
        byte[] f = new byte[payload.length + 4];
        f[0] = 0x6E;
        f[1] = 0x01;
        f[2] = (byte) op;
        for (int i = 0; i < payload.length; i++) f[3 + i] = (byte) payload[i];
        f[f.length - 1] = (byte) 0x8F;
        link.reply(f);
    }

    private void send(int op, String text) { // 20 characters, NUL padded
        int[] p = new int[20];
        byte[] b = text.getBytes(StandardCharsets.US_ASCII);
        for (int i = 0; i < Math.min(20, b.length); i++) p[i] = b[i];
        send(op, p);
    }

    private static int[] le32(long... values) {
        int[] out = new int[values.length * 4];
        for (int i = 0; i < out.length; i++) out[i] = (int) (values[i / 4] >> (8 * (i % 4)));
        return out;
    }

    private static int[] join(int[] a, int... b) {
        int[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    private static int u(byte[] f, int i) {
        return f[i] & 0xff;
    }

    private static int le(byte[] f, int i, int n) {
        int v = 0;
        for (int k = n - 1; k >= 0; k--) v = v << 8 | u(f, i + k);
        return v;
    }

    /** Handles one frame; dispatches on [2] whatever [0] holds (one caller sends 06 there). */
    private void command(byte[] f) {
        int op = u(f, 2), a = u(f, 3), st = 0;
        switch (op) {
            case 0x03: // versions: the 6-byte and the 7-byte reply, each parser takes its own
                if (a == 2) {
                    send(0x08, hardware);
                } else {
                    send(0x09, fwMajor, fwMinor);
                    send(0x09, fwMajor, fwMinor, 0);
                }
                return;
            case 0x04:
                send(0x04, serial);
                return;
            case 0x06:
                for (int[] r : steps) send(0x05, join(join(new int[] {0}, le32(r[0], r[1], r[2])), 0, 0));
                send(0x01, 0x06, steps.isEmpty() ? 4 : 0);
                return;
            case 0x31:
                for (int[] r : sleep) send(0x13, join(new int[] {r[1]}, le32(r[0])));
                send(0x01, 0x31, sleep.isEmpty() ? 4 : 0);
                return;
            case 0x0F: {
                int[] t = today();
                send(0x0F, le32(t[2], t[1], t[0], distanceGoal));
                return;
            }
            case 0x1B:
                send(0x00, (battery + 2) / 5);
                return;
            case 0x14:
                send(0x15, le32(sleep.size()));
                return;
            case 0x30:
                send(a == 1 ? 0x12 : 0x15, le32(a == 1 ? steps.size() : sleep.size()));
                return;
            case 0x15: {
                Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                int month = u(f, 5), day = u(f, 6), h = u(f, 7), m = u(f, 8), s = u(f, 9);
                if (f.length < 11 || month < 1 || month > 12 || day < 1 || day > 31 || h > 23 || m > 59 || s > 59) {
                    st = 1;
                    break;
                }
                c.clear();
                c.set(le(f, 3, 2), month - 1, day, h, m, s);
                clockOffset = c.getTimeInMillis() - System.currentTimeMillis();
                break;
            }
            case 0x0B: case 0x0C: case 0x12: // profile: sex, birth date, height, weight
                if (f.length < 12 || u(f, 6) < 1 || u(f, 6) > 12 || u(f, 7) < 1 || u(f, 7) > 31) {
                    st = 1;
                    break;
                }
                sex = a; birthYear = le(f, 4, 2); birthMonth = u(f, 6); birthDay = u(f, 7); heightCm = u(f, 8); weight = le(f, 9, 2);
                break;
            case 0x0D:
                stepGoal = le(f, 3, 4);
                break;
            case 0xA2:
                if (a == 1) calorieGoal = le(f, 4, 4);
                else distanceGoal = le(f, 4, 4);
                break;
            case 0x11:
                factory();
                break;
            case 0x17:
                stepAlerts = Arrays.copyOfRange(f, 3, f.length - 1);
                break;
            case 0x21:
                reminders.clear();
                break;
            case 0x09: case 0x40: case 0x41: { // delete / add / modify a reminder
                int at = op == 0x09 ? 3 : 4;
                if (u(f, at) > 23 || u(f, at + 1) > 59) {
                    st = 1;
                    break;
                }
                if (op == 0x09) reminders.remove(u(f, 3) * 60 + u(f, 4));
                else reminders.put(u(f, 4) * 60 + u(f, 5), new int[] {a, u(f, 6)});
                break;
            }
            case 0x32:
                if (a == 1) steps.clear();
                if (a == 2) sleep.clear();
                break;
            case 0x34:
                format = a;
                break;
            case 0x36:
                if (a == 0x20 && sleepingSince != 0) {
                    send(0x1B, le32(sleepingSince));
                    return;
                } else if (a == 0x20) {
                    sleepingSince = now();
                } else if (a == 0x40) {
                    if (sleepingSince != 0) night(sleepingSince, now());
                    sleepingSince = 0;
                } else {
                    sleepWindow = new int[] {a, u(f, 4), u(f, 5), u(f, 6)};
                }
                break;
            case 0x37:
                st = a > 2 ? 1 : 0;
                if (st == 0) brightness = a;
                break;
            case 0x43:
                inactivity = Arrays.copyOfRange(f, 3, f.length - 1);
                break;
            case 0xB4:
                switches = a;
                break;
            case 0xB2: // incoming call: the caller's name or number, NUL padded
                caller = new String(f, 3, f.length - 4, StandardCharsets.UTF_8).replace("\0", "");
                break;
            case 0xB3:
                if (a == 1) counters.put(u(f, 4), u(f, 5));
                else if (a == 2 && u(f, 4) == 0x40) caller = null; // the call icon goes
                break;
            case 0xB0: // phone alerts on (09) or off (00)
                push = a;
                break;
            default: // the other push configuration (B1), 18: taken as they come
                break;
        }
        send(0x01, op, st);
    }
}
