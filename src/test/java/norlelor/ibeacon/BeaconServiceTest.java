/*
 * Tests BeaconService with Robolectric shadows in place of the process list, permissions and
 * Bluetooth adapter. startService sets the app's process importance, grants scan and connect
 * permissions, turns the smart-open preference on and runs the service's create and start command;
 * advertise then builds an iBeacon scan record for a uuid and hands it to each LE scan callback
 * registered on the adapter. Together they check that a library beacon opens the ID card screen,
 * that a destroyed service instance stops reacting, and that beacon checks are skipped in the
 * foreground, for unknown uuids and for quick repeats.
 */
package norlelor.ibeacon;

import android.Manifest;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;

import com.android.volley.VolleyError;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.norlelor.api.ApiCallback;
import app.norlelor.api.LibrarySeatApi;
import app.norlelor.pref.AppPrefs;
import mmm.slpck.dankook.AppTestBase;
import mmm.slpck.dankook.ui.idcard2.IdCardActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BeaconServiceTest extends AppTestBase {
    /**
     * The library beacon's uuid; other test classes pass it to advertise.
     */
    public static final String LIBRARY = "E2C56DB5-DFFB-48D2-B060-D0F5A71096E0";

    /** Sets the importance the app's process runs at. */
    static void importance(int importance) {
        Application app = RuntimeEnvironment.getApplication();
        // One process entry named after the package with pid 1; setProcesses replaces the whole
        // list, so the service sees only this importance.
        RunningAppProcessInfo info = new RunningAppProcessInfo(app.getPackageName(), 1, null);
        info.importance = importance;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
    }

    /** Starts BeaconService as the smart-open switch does, with the process at the given importance. */
    public static void startService(int importance) {
        importance(importance);
        // Permissions are granted before the service is created, so any permission check it makes
        // passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        AppPrefs.getInstance(RuntimeEnvironment.getApplication()).setIdcardSmartOpenSetting(true);
        // startCommand(0, 1) passes no flags and start id 1.
        Robolectric.buildService(BeaconService.class).create().startCommand(0, 1);
    }

    /** Hands an iBeacon advertisement of the uuid to the scan callback BeaconService registered. */
    public static void advertise(String uuid) {
        BluetoothAdapter adapter = ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // A fixed template of scan-record bytes; only the sixteen bytes from index 9 are rewritten
        // below.
        byte[] scanRecord = {2, 1, 6, 0x1a, (byte) 0xff, 0x4c, 0, 2, 0x15, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -59};
        String hex = uuid.replace("-", "");
        // Each pair of hex digits in the dash-free uuid becomes one byte: a 36-character uuid
        // leaves 32 digits, filling exactly indexes 9 to 24.
        for (int i = 0; i < 16; i++) scanRecord[9 + i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        // Every registered callback gets the same record from one fixed device at signal -60, so
        // whichever scan the service registered sees it.
        for (BluetoothAdapter.LeScanCallback c : shadowOf(adapter).getLeScanCallbacks()) c.onLeScan(adapter.getRemoteDevice("00:11:22:33:44:55"), -60, scanRecord);
    }

    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void aLibraryBeaconOpensTheIdCard() {
        AppPrefs.getInstance(RuntimeEnvironment.getApplication()).setAutoLogin(true);
        startService(RunningAppProcessInfo.IMPORTANCE_SERVICE);
        advertise(LIBRARY);
        Intent[] started = new Intent[1];
        // The one-element array keeps the intent the lambda popped, since each nextStarted call
        // removes what it returns.
        waitFor(() -> (started[0] = nextStarted()) != null);
        assertEquals(IdCardActivity.class.getName(), started[0].getComponent().getClassName());
    }

    @Test
    public void aStoppedServiceNoLongerOpensTheIdCard() {
        AppPrefs.getInstance(RuntimeEnvironment.getApplication()).setAutoLogin(true);
        startService(RunningAppProcessInfo.IMPORTANCE_SERVICE);
        // A second instance is created, started and destroyed; exactly one scan callback must
        // remain registered on the adapter afterwards.
        Robolectric.buildService(BeaconService.class).create().startCommand(0, 1).destroy();
        BluetoothAdapter adapter = ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());
        advertise(LIBRARY);
        // The library beacon still opens a screen once; after idling, no second start may follow.
        waitFor(() -> nextStarted() != null);
        idleFor(100);
        assertNull(nextStarted());
    }

    /** Not checked in the foreground; an unknown beacon opens nothing; a second within a minute is not checked. */
    @Test
    public void onlyKnownBeaconsAtMostOnceAMinuteAndNotInTheForeground() throws Exception {
        AppPrefs.getInstance(RuntimeEnvironment.getApplication()).setAutoLogin(true);
        List<String> checks = new ArrayList<>();
        // Collects only /beaconCheck.php replies, so the test counts the checks the service made.
        LibrarySeatApi.getInstance().addListener(new ApiCallback() {
            public void onError(String tag, VolleyError error) { }
            public void onResponse(String tag, String response) { if ("/beaconCheck.php".equals(tag)) checks.add(response); }
        });
        // In the foreground the library beacon is not checked; after dropping to service
        // importance the unknown uuid makes the single check, whose reply carries result code 1
        // and opens nothing.
        startService(RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        advertise(LIBRARY);
        importance(RunningAppProcessInfo.IMPORTANCE_SERVICE);
        advertise("11111111-2222-3333-4444-555555555555");
        waitFor(() -> checks.size() == 1);
        assertTrue(checks.get(0), checks.get(0).contains("<resultCode>1</resultCode>"));
        assertNull(nextStarted());
        // Back in the background, the library beacon makes a second check and opens a screen.
        advertise(LIBRARY);
        waitFor(() -> checks.size() == 2 && nextStarted() != null);
        // An immediate repeat must not be checked: after the sleep and idle the count stays at
        // two.
        advertise(LIBRARY);
        Thread.sleep(300);
        idleFor(100);
        assertEquals(2, checks.size());
    }
}
