/*
 * Background service that scans for BLE beacons, asks the server through LibrarySeatApi to confirm
 * each beacon, and refreshes the ID card widget when the server accepts. onStartCommand starts
 * scanning. The scan callback parses each advertisement and sends a check only while the process
 * runs at service importance and no success was recorded in the last minute. onResponse then
 * stores the success time and broadcasts to IdCardWidget. The service registers itself as an API
 * listener in onCreate and removes itself in onDestroy, where scanning also stops.
 */
package norlelor.ibeacon;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothAdapter.LeScanCallback;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.android.volley.VolleyError;

import java.util.Date;
import java.util.List;

import mmm.slpck.dankook.MyApplication;
import app.norlelor.api.ApiCallback;
import app.norlelor.api.LibrarySeatApi;
import norlelor.ibeacon.BeaconParser.Beacon;
import app.norlelor.model.BaseResponse;
import app.norlelor.network.ResponseParser;
import app.norlelor.pref.AppPrefs;
import mmm.slpck.dankook.ui.idcard2.IdCardWidget;

@SuppressLint("NewApi")
public class BeaconService extends Service implements ApiCallback {
	private boolean running;
	private Handler handler;

	private BluetoothAdapter bluetoothAdapter;

	private boolean scanning;

	private int scanCount = 0;

	private boolean ready = false;
	private LeScanCallback scanCallback = new LeScanCallback() {

		@Override
		public void onLeScan(BluetoothDevice device, final int rssi, byte[] scanRecord) {

			Log.d("iBeacon LOG", "[iBeacon LOG] iBeacon ???");

			// Results that arrive after onDestroy, or after scanning has stopped, are dropped.
			if (!scanning || !running) {
				return;
			}

			Beacon beacon = BeaconParser.parseBeacon(device, rssi, scanRecord);
			if (beacon != null) {
				Log.d("iBeacon LOG", "[iBeacon LOG] iBeacon Uuid = " + beacon.uuid);
				Log.d("iBeacon LOG", "[iBeacon LOG] iBeacon Address = " + beacon.address);
				if (isAppAtServiceImportance() && shouldUploadBeacon()) {
					LibrarySeatApi.getInstance().checkBeacon(beacon.uuid, "G");
				}
			}

			if (scanCount == 50) {
				scanCount = 0;

			} else {
				scanCount++;
			}
		}
	};

	/**
	 * Keeps the scanning flag in step with the adapter, so onDestroy knows whether stopLeScan is
	 * needed.
	 */
	private void setScanning(boolean enable) {
		if (enable) {
			scanning = true;
			bluetoothAdapter.startLeScan(scanCallback);
		} else {
			scanning = false;
			bluetoothAdapter.stopLeScan(scanCallback);
		}
	}

	private boolean shouldUploadBeacon() {
		long time = AppPrefs.getInstance(getApplicationContext()).getIdcardSmartOpenTime();
		long current = new Date().getTime();
		// A stored time of 0 means no success was ever recorded. With a stored time of 1000 ms, at
		// 61000 the gap is exactly 60000, which is not greater, so there is no upload; at 61001
		// the upload goes ahead.
		if (time == 0 || current - time > 60000) {
			return true;
		}
		return false;
	}

	// True when this app's process is running at service importance
	private boolean isAppAtServiceImportance() {
		// Any exception, including one from reading the process list, yields false, so no upload
		// happens.
		try {
			ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			List<RunningAppProcessInfo> processes = am.getRunningAppProcesses();
			for (RunningAppProcessInfo info : processes) {
				Log.i("iBeacon LOG", "[iBeacon LOG] PackageName : " + info.processName);
				Log.i("iBeacon LOG", "[iBeacon LOG] importance : " + info.importance);
				if (info.processName.equals(getPackageName()) && info.importance == RunningAppProcessInfo.IMPORTANCE_SERVICE) {
					return true;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onCreate() {

		super.onCreate();

		handler = new Handler();

		// Registered on the shared API so that onResponse gets the beacon-check answers, and
		// removed again in onDestroy.
		LibrarySeatApi.getInstance().addListener(this);
	}

	public void onDestroy() {
		super.onDestroy();
		Log.d("iBeacon LOG", "[iBeacon LOG] iBeacon service : Stop");

		running = false;
		if (scanning) {
			setScanning(false);
		}
		LibrarySeatApi.getInstance().removeListener(this);
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("iBeacon LOG", "[iBeacon LOG] iBeacon service : Start");

		running = true;

		final BluetoothManager bluetoothMgr = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		bluetoothAdapter = bluetoothMgr.getAdapter();

		setScanning(true);

		// START_STICKY asks the system to restart the service after it is killed, which calls
		// onStartCommand again and resumes scanning.
		return START_STICKY;
	}

	@Override
	public void onError(String apiName, VolleyError error) {
		if ("/beaconCheck.php".equals(apiName)) {
		}
	}

	@Override
	public void onResponse(String apiName, String response) {
		// Only beacon-check answers are handled, and a result code of "0" is taken as success.
		if ("/beaconCheck.php".equals(apiName)) {
			BaseResponse resp = ResponseParser.parseResponse(apiName, response, BaseResponse.class);
			if ("0".equals(resp.getResultCode())) {
				// Saving the time here is what holds off further checks for 60 seconds in
				// shouldUploadBeacon.
				AppPrefs.getInstance(getApplicationContext()).setIdcardSmartOpenTime(new Date().getTime());
				Context context = MyApplication.getAppContext();
				AppWidgetManager manager = AppWidgetManager.getInstance(context);
				Intent intent = new Intent("mmm.slpck.jjnu.action.ID_CARD_WIDGET");
				intent.setClass(context, IdCardWidget.class);
				intent.putExtra("android.appwidget.action.APPWIDGET_RESTORED", manager.getAppWidgetIds(new ComponentName(context, IdCardWidget.class)));
				context.sendBroadcast(intent);
			}
		}
	}

}
