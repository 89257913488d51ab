/*
 * Reads device identifiers, the app version name, and the Build model and OS release strings; each
 * static method stands alone and shares no state.
 */
package android.common;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class DeviceUtility {
	/**
	 * Builds a UUID string whose high 64 bits come from the ANDROID_ID hash and whose low 64 bits
	 * come from the device id and SIM serial hashes; a null from any of the three lookups throws
	 * NullPointerException.
	 */
	public static String getDeviceId(Application app) {
		final TelephonyManager tm = (TelephonyManager) app
				.getSystemService(Context.TELEPHONY_SERVICE);
		final String tmDevice, tmSerial, androidId;
		tmDevice = tm.getDeviceId();
		tmSerial = tm.getSimSerialNumber();
		androidId = Settings.Secure.getString(app.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		UUID deviceUuid = new UUID(androidId.hashCode(),
				tmDevice.hashCode() << 32 | tmSerial.hashCode());
		return deviceUuid.toString();
	}

	public static String getSubscriberId(Application app) {
		final TelephonyManager telephonyManager = (TelephonyManager) app
				.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getSubscriberId();
	}

	/**
	 * Returns an empty string when the package manager cannot find this app's own package.
	 */
	public static String getVersionName(Application app) {
		String versionName = "";
		try {
			versionName = app.getPackageManager().getPackageInfo(
					app.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionName;
	}

	public static String getDeviceInfo() {
		return Build.MODEL;
	}

	public static String getDeviceOsInfo() {
		return Build.VERSION.RELEASE;
	}

}
