/*
 * Decodes BLE advertisement bytes into a Beacon record and estimates its distance from signal
 * strength. parseBeacon looks for a known header at offsets 2 to 5 and reads the iBeacon UUID,
 * major, minor and transmit power at fixed distances from the match. It then formats the distance
 * to two decimals. Two other headers give a placeholder record, and anything else gives null.
 */
package norlelor.ibeacon;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;

import java.io.Serializable;
import java.text.DecimalFormat;

public class BeaconParser {
	/**
	 * An rssi above 0 gives -1.0. Otherwise ratio = rssi / txPower: with txPower -59 and rssi -30
	 * the ratio is 0.508, which is below 1, so the result is 0.508^10 ≈ 0.0012. With rssi -59 the
	 * ratio is 1.0, so the result is 0.89976 + 0.111 = 1.01076.
	 */
	public static double calculateDistance(int txPower, double rssi) {
		if (rssi > 0) {
			return -1.0;
		}

		double ratio = rssi * 1.0 / txPower;
		if (ratio < 1.0) {
			return Math.pow(ratio, 10);
		} else {
			double accuracy = (0.89976) * Math.pow(ratio, 7.7095) + 0.111;
			return accuracy;
		}
	}

	private static String toHex(byte[] bytes) {
		String buf = "";
		String byteHex = "";

		// Null or empty input gives null. Bytes 0x0A and 0xFF give "0aff", because single-digit
		// values get a leading zero.
		if (bytes != null && bytes.length > 0) {
			for (int i = 0; i < bytes.length; i++) {
				int unsignedByte = bytes[i] & 0xff;
				byteHex = Integer.toHexString(unsignedByte);
				if (byteHex.length() < 2) {
					buf += 0;
				}
				buf += byteHex;
			}

			return buf;
		} else {
			return null;
		}
	}

	static DecimalFormat format = new DecimalFormat("#0.00");

	@SuppressLint("DefaultLocale")
	public static Beacon parseBeacon(BluetoothDevice device, int rssi, byte[] scanRecord) {
		int i = 2;
		boolean isBeacon = false;
		// Look for the iBeacon prefix (0x02 0x15); two other headers yield a placeholder beacon
		do {
			// Only offsets 2 to 5 are tried, and a match at i needs the record to hold at least i
			// + 25 bytes.
			if (i > 5) {
				break;
			}
			if (((int) scanRecord[i + 2] & 0xff) == 0x02 && ((int) scanRecord[i + 3] & 0xff) == 0x15) {
				isBeacon = true;
				break;
			} else if (((int) scanRecord[i] & 0xff) == 0x2d && ((int) scanRecord[i + 1] & 0xff) == 0x24
					&& ((int) scanRecord[i + 2] & 0xff) == 0xbf && ((int) scanRecord[i + 3] & 0xff) == 0x16) {
				// The placeholder record leaves rssi, address, deviceName and distance unset.
				Beacon beacon = new Beacon();
				beacon.major = 0;
				beacon.minor = 0;
				beacon.uuid = "00000000-0000-0000-0000-000000000000";
				beacon.txPower = -55;
				return beacon;
			} else if (((int) scanRecord[i] & 0xff) == 0xad && ((int) scanRecord[i + 1] & 0xff) == 0x77
					&& ((int) scanRecord[i + 2] & 0xff) == 0x00 && ((int) scanRecord[i + 3] & 0xff) == 0xc6) {
				Beacon beacon = new Beacon();
				beacon.major = 0;
				beacon.minor = 0;
				beacon.uuid = "00000000-0000-0000-0000-000000000000";
				beacon.txPower = -55;
				return beacon;
			}
			i++;

		} while (true);

		if (!isBeacon) {
			return null;
		}

		Beacon beacon = new Beacon();
		// Big-endian: bytes 0x01 and 0x02 give 258.
		beacon.major = (scanRecord[i + 20] & 0xff) * 0x100 + (scanRecord[i + 21] & 0xff);
		beacon.minor = (scanRecord[i + 22] & 0xff) * 0x100 + (scanRecord[i + 23] & 0xff);
		// Read as a signed byte, so 0xC5 becomes -59.
		beacon.txPower = (int) scanRecord[i + 24];
		beacon.rssi = rssi;
		if (device != null) {
			beacon.address = device.getAddress();
			beacon.deviceName = device.getName();
		}

		byte[] proximityUuidBytes = new byte[16];
		System.arraycopy(scanRecord, i + 4, proximityUuidBytes, 0, 16);
		String hexString = toHex(proximityUuidBytes);
		StringBuilder sb = new StringBuilder();
		sb.append(hexString.substring(0, 8));
		sb.append("-");
		sb.append(hexString.substring(8, 12));
		sb.append("-");
		sb.append(hexString.substring(12, 16));
		sb.append("-");
		sb.append(hexString.substring(16, 20));
		sb.append("-");
		sb.append(hexString.substring(20, 32));

		beacon.uuid = sb.toString().toUpperCase();
		beacon.distance = format.format(calculateDistance(scanRecord[i + 24], rssi));
		return beacon;
	}

	public static class Beacon implements Serializable {
		public String uuid;
		public String address;
		public String deviceName;
		public int major;
		public int minor;
		public int txPower;
		public int rssi;
		public String distance;
	}

}
