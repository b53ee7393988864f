/*
 * Owns one GATT link to the band at a time and hands itself out through LocalBinder. After
 * connect(), a successful connection starts service discovery, servicesDiscovered picks the band's
 * service and queues its notification descriptor, and the end of that write makes the link ready,
 * setting isConnected and the static device fields. GATT callbacks are re-posted to the main
 * looper and checked against mBluetoothGatt, so events from a dropped link are ignored.
 */
package cn.selnorex.pedometer.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/**
 * Keeps the GATT link to the band. Frames written by the callers go out one GATT operation at a
 * time (20-byte chunks); each complete frame the band notifies is broadcast as ACTION_DATA_AVAILABLE.
 */
public class BluetoothLeService extends Service {
	public static final String TAG = BluetoothLeService.class.getSimpleName();
	private static final String P = "cn.l28t_augustfit.selnorex.pedometer.service.";
	private static final String ACTION_GATT_CONNECTED = P + "ACTION_GATT_CONNECTED";
	private static final String ACTION_GATT_DISCONNECTED = P + "ACTION_GATT_DISCONNECTED";
	private static final String ACTION_GATT_SERVICES_DISCOVERED = P + "ACTION_GATT_SERVICES_DISCOVERED";
	private static final String ACTION_DATA_AVAILABLE = P + "ACTION_DATA_AVAILABLE";
	private static final String ACTION_GATT_TIMEOUT = P + "ACTION_GATT_TIMEOUT";
	private static final String EXTRA_DATA = P + "EXTRA_DATA";
	private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	private static final int CHUNK = 20;
	private static final long REPLY_TIMEOUT = 3000;

	/**
	 * When true, each time the link becomes ready, or connect() is called on an already ready
	 * link, a clock frame is sent to the band.
	 */
	public static boolean NeedSynTime = true;
	public static boolean SendTimeOut = false;
	public static boolean isConnected = false;
	public static BluetoothDevice bluetoothdevice;
	/**
	 * Set together with bluetoothdevice when the link becomes ready but, unlike it, kept by
	 * close() and cleared only by real_close().
	 */
	public static BluetoothDevice lastpairedble;
	public static String mDeviceAddress;
	public static long lastSendCommandTime = 0;

	private final IBinder mBinder = new LocalBinder();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private BluetoothGatt mBluetoothGatt;
	private String mConnectAddress;
	private BluetoothGattService mPedometerService;
	private BluetoothGattCharacteristic mWriteCharacteristic;
	private final List<Object> mOps = new ArrayList<Object>(); // descriptors and frame chunks
	/**
	 * True from the moment an operation is issued until opDone runs for it, so at most one GATT
	 * write is outstanding.
	 */
	private boolean mBusy = false;
	/**
	 * Bytes received that do not yet make a whole frame; they are joined with the next
	 * notification.
	 */
	private byte[] mRx = new byte[0];

	public class LocalBinder extends Binder {
		public BluetoothLeService getService() {
			return BluetoothLeService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public synchronized void onDestroy() {
		dropLink();
		mHandler.removeCallbacks(mTimeoutRunnable);
		super.onDestroy();
	}

	public static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_GATT_CONNECTED);
		intentFilter.addAction(ACTION_GATT_DISCONNECTED);
		intentFilter.addAction(ACTION_GATT_SERVICES_DISCOVERED);
		intentFilter.addAction(ACTION_DATA_AVAILABLE);
		intentFilter.addAction(ACTION_GATT_TIMEOUT);
		return intentFilter;
	}

	// Receivers run on the main thread, in the order the broadcasts were made.
	private void broadcastUpdate(final String action, final byte[] data) {
		final Intent intent = new Intent(action);
		if (data != null) {
			intent.putExtra(EXTRA_DATA, data);
		}
		mHandler.post(new Runnable() {
			public void run() {
				sendBroadcast(intent);
			}
		});
	}

	/**
	 * Returns false only for a missing adapter, an invalid address or a failed connectGatt; true
	 * means a link exists or is being opened, not that it is ready.
	 */
	public synchronized boolean connect(final String address) {
		BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
		if (adapter == null || address == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
			Log.d(TAG, "connect: no adapter or bad address " + address);
			return false;
		}
		// A second call for the same address keeps the existing link; if it is already ready,
		// servicesReady repeats the clock sync and the ready broadcast.
		if (mBluetoothGatt != null && address.equals(mConnectAddress)) {
			Log.d(TAG, "connect: link to " + address + " already " + (isConnected ? "up" : "coming up"));
			if (isConnected) {
				servicesReady();
			}
			return true;
		}
		dropLink();
		mConnectAddress = address;
		mBluetoothGatt = adapter.getRemoteDevice(address).connectGatt(this, false, mGattCallback);
		if (mBluetoothGatt == null) {
			Log.d(TAG, "connect: connectGatt failed");
			broadcastUpdate(ACTION_GATT_DISCONNECTED, null);
			return false;
		}
		return true;
	}

	public synchronized void close() {
		dropLink();
		broadcastUpdate(ACTION_GATT_DISCONNECTED, null);
	}

	public synchronized void real_close() {
		close();
		mHandler.removeCallbacks(mTimeoutRunnable);
		lastpairedble = null;
	}

	public BluetoothGattService getPedometerGattService() {
		return mPedometerService;
	}

	/**
	 * Silently drops the frame unless the link is ready. A 45-byte frame is queued as chunks of
	 * 20, 20 and 5 bytes, each sent as its own characteristic write.
	 */
	public synchronized void sendDataToPedometer(byte[] data) {
		if (data == null || !isConnected || mBluetoothGatt == null) {
			return;
		}
		for (int i = 0; i < data.length; i += CHUNK) {
			mOps.add(Arrays.copyOfRange(data, i, Math.min(data.length, i + CHUNK)));
		}
		lastSendCommandTime = System.currentTimeMillis();
		mHandler.removeCallbacks(mTimeoutRunnable);
		mHandler.postDelayed(mTimeoutRunnable, REPLY_TIMEOUT);
		nextOp();
	}

	private final Runnable mTimeoutRunnable = new Runnable() {
		public void run() {
			long left = lastSendCommandTime - System.currentTimeMillis(); // set ahead to hold it off
			// With the stamp from sendDataToPedometer the remainder here is about minus three
			// seconds, so the timeout branch is taken; only a stamp moved into the future
			// postpones the check.
			if (left > 0) {
				mHandler.postDelayed(this, left);
			} else if (SendTimeOut && isConnected) {
				Log.d(TAG, "no reply from the band");
				broadcastUpdate(ACTION_GATT_TIMEOUT, new byte[0]);
			}
		}
	};

	private void dropLink() {
		if (mBluetoothGatt != null) {
			BluetoothGatt gatt = mBluetoothGatt;
			// mBluetoothGatt is cleared before disconnecting so every callback still queued for
			// this gatt fails the identity checks.
			mBluetoothGatt = null;
			gatt.disconnect();
			gatt.close();
		}
		mConnectAddress = null;
		mPedometerService = null;
		mWriteCharacteristic = null;
		mOps.clear();
		mBusy = false;
		mRx = new byte[0];
		isConnected = false;
		bluetoothdevice = null;
		mDeviceAddress = null;
	}

	private synchronized void linkLost(BluetoothGatt gatt) {
		if (gatt == mBluetoothGatt) {
			Log.d(TAG, "link lost");
			close();
		}
	}

	private void nextOp() {
		if (mBusy || mOps.isEmpty() || mBluetoothGatt == null) {
			return;
		}
		final Object op = mOps.remove(0);
		boolean ok;
		if (op instanceof BluetoothGattDescriptor) {
			((BluetoothGattDescriptor) op).setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			ok = mBluetoothGatt.writeDescriptor((BluetoothGattDescriptor) op);
		} else {
			mWriteCharacteristic.setValue((byte[]) op);
			ok = mBluetoothGatt.writeCharacteristic(mWriteCharacteristic);
		}
		// Set even when the write was refused; the posted opDone then clears it and moves on, so a
		// refused chunk is skipped rather than retried.
		mBusy = true;
		if (!ok) {
			Log.d(TAG, "GATT write refused");
			final BluetoothGatt gatt = mBluetoothGatt;
			mHandler.post(new Runnable() {
				public void run() {
					opDone(gatt, op instanceof BluetoothGattDescriptor);
				}
			});
		}
	}

	private synchronized void opDone(BluetoothGatt gatt, boolean descriptor) {
		if (gatt != mBluetoothGatt) {
			return;
		}
		mBusy = false;
		// The completed descriptor write is the point at which notifications are on, so the link
		// becomes ready here; the write's status is not looked at.
		if (descriptor && !isConnected) {
			linkReady();
		}
		nextOp();
	}

	private synchronized void servicesDiscovered(BluetoothGatt gatt) {
		if (gatt != mBluetoothGatt) {
			return;
		}
		BluetoothGattCharacteristic notify = null;
		for (BluetoothGattService service : gatt.getServices()) {
			String uuid = service.getUuid().toString();
			if (uuid.startsWith("00001800-") || uuid.startsWith("00001801-") || uuid.startsWith("0000180a-")
					|| uuid.startsWith("0000180f-")) {
				continue;
			}
			// Both picks restart for each service, and the first notify and the first writable
			// characteristic within a service win.
			notify = null;
			mWriteCharacteristic = null;
			for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
				int props = c.getProperties();
				if (notify == null && (props & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
					notify = c;
				}
				if (mWriteCharacteristic == null && (props & (BluetoothGattCharacteristic.PROPERTY_WRITE
						| BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
					mWriteCharacteristic = c;
				}
			}
			if (notify != null && mWriteCharacteristic != null) {
				mPedometerService = service;
				break;
			}
		}
		if (mPedometerService == null) {
			Log.d(TAG, "no pedometer service");
			linkLost(gatt);
			return;
		}
		gatt.setCharacteristicNotification(notify, true);
		BluetoothGattDescriptor cccd = notify.getDescriptor(CCCD);
		// Without the descriptor there is nothing to write, so the link is made ready at once;
		// otherwise readiness waits for the descriptor write to finish.
		if (cccd == null) {
			linkReady();
		} else {
			mOps.add(cccd);
			nextOp();
		}
	}

	// Notifications are on: the link can be used.
	private void linkReady() {
		isConnected = true;
		bluetoothdevice = mBluetoothGatt.getDevice();
		lastpairedble = bluetoothdevice;
		mDeviceAddress = mConnectAddress;
		servicesReady();
	}

	private void servicesReady() {
		if (NeedSynTime) {
			Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			// The year goes out low byte first, then high byte, and the month is raised by one
			// because Calendar months start at 0. The frame is queued before
			// ACTION_GATT_SERVICES_DISCOVERED is broadcast.
			sendDataToPedometer(new byte[] { 0x6E, 0x01, 0x15, (byte) year, (byte) (year >> 8),
					(byte) (c.get(Calendar.MONTH) + 1), (byte) c.get(Calendar.DAY_OF_MONTH),
					(byte) c.get(Calendar.HOUR_OF_DAY), (byte) c.get(Calendar.MINUTE),
					(byte) c.get(Calendar.SECOND), (byte) 0x8F });
		}
		broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED, null);
	}

	// Length of a band frame from its type byte [2]; 0 when the type does not tell.
	private static int frameLength(byte[] b) {
		// For example, a buffer whose byte [2] is 0x04 yields 24, so 24 bytes are cut off as one
		// frame and any rest stays for the next one.
		switch (b[2]) {
		case 0x00: return 5;
		case 0x01: return 6;
		case 0x04: case 0x08: return 24;
		case 0x05: return 19;
		// Type 0x09 comes in two lengths: 6 when byte [5] is 0x8F, otherwise 7; with fewer than 6
		// bytes in hand it answers 7 and the caller waits for more.
		case 0x09: return b.length >= 6 && b[5] == (byte) 0x8F ? 6 : 7;
		case 0x0b: return 12;
		case 0x0f: return 20;
		case 0x12: case 0x15: case 0x1b: return 8;
		case 0x13: return 9;
		default: return 0;
		}
	}

	private synchronized void dataReceived(BluetoothGatt gatt, byte[] value) {
		if (gatt != mBluetoothGatt || value == null) {
			return;
		}
		// Any notification counts as a reply and cancels the pending timeout.
		mHandler.removeCallbacks(mTimeoutRunnable);
		byte[] rx = Arrays.copyOf(mRx, mRx.length + value.length);
		System.arraycopy(value, 0, rx, mRx.length, value.length);
		while (rx.length >= 3) {
			int n = frameLength(rx);
			// An unknown type is accepted as one frame spanning the whole buffer only when the
			// buffer ends in 0x8F and this notification was shorter than a full 20-byte chunk.
			if (n == 0 && rx[rx.length - 1] == (byte) 0x8F && value.length < CHUNK) {
				n = rx.length;
			}
			// Unknown or incomplete frames stay in mRx until later notifications add bytes.
			if (n == 0 || rx.length < n) {
				break;
			}
			broadcastUpdate(ACTION_DATA_AVAILABLE, Arrays.copyOf(rx, n));
			rx = Arrays.copyOfRange(rx, n, rx.length);
		}
		mRx = rx;
	}

	// GATT callbacks come on a binder thread; their work is done on the main thread.
	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
			Log.d(TAG, "onConnectionStateChange status=" + status + " newState=" + newState);
			mHandler.post(new Runnable() {
				public void run() {
					if (gatt != mBluetoothGatt) {
						return;
					}
					// Only a successful change to connected starts discovery; any other status or
					// state, or a refused discoverServices call, is handled as a lost link.
					if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
						broadcastUpdate(ACTION_GATT_CONNECTED, null);
						if (!gatt.discoverServices()) {
							linkLost(gatt);
						}
					} else {
						linkLost(gatt);
					}
				}
			});
		}

		@Override
		public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
			mHandler.post(new Runnable() {
				public void run() {
					if (status == BluetoothGatt.GATT_SUCCESS) {
						servicesDiscovered(gatt);
					} else {
						linkLost(gatt);
					}
				}
			});
		}

		@Override
		public void onDescriptorWrite(final BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			mHandler.post(new Runnable() {
				public void run() {
					opDone(gatt, true);
				}
			});
		}

		@Override
		public void onCharacteristicWrite(final BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
			mHandler.post(new Runnable() {
				public void run() {
					opDone(gatt, false);
				}
			});
		}

		// Before API 33
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic c) {
			onCharacteristicChanged(gatt, c, c.getValue());
		}

		@Override
		public void onCharacteristicChanged(final BluetoothGatt gatt, BluetoothGattCharacteristic c, byte[] value) {
			// The bytes are copied before posting so a later notification cannot change them while
			// they wait on the main thread.
			final byte[] data = value == null ? null : value.clone();
			mHandler.post(new Runnable() {
				public void run() {
					dataReceived(gatt, data);
				}
			});
		}
	};
}
