/*
 * Static helpers with no shared state: emptiness checks, an intent for an app's details page in
 * settings, a check that a URL is http or https, and byte-size formatting built on one private
 * routine that steps through binary units.
 */
package com.ixridex.freevideodownloader.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Formatting and checks shared by the screens, the adapters and the DAO.
 */
public class AppUtils {

	private static final String[] UNITS = { "B", "KB", "MB", "GB", "TB" };

	public static boolean isEmpty(List<?> list) {
		return list == null || list.isEmpty();
	}

	/**
	 * Null or blank counts as empty.
	 */
	public static boolean isEmpty(String text) {
		// trim means a string of spaces counts as empty.
		return text == null || text.trim().length() == 0;
	}

	/**
	 * Opens that package's app-details page in the system settings.
	 */
	public static Intent getAppDetailsIntent(Context context, String packageName) {
		// Example: the package com.android.providers.downloads gives the data
		// package:com.android.providers.downloads, which BrowserTest checks.
		return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName));
	}

	/**
	 * DownloadManager takes http and https only.
	 */
	public static boolean isSupportedUrl(String url) {
		if (url == null) {
			return false;
		}
		// The scheme comparison ignores case, so HTTPS passes; an address without a scheme, such
		// as example.com, gives a null scheme and returns false.
		String scheme = Uri.parse(url).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}

	/**
	 * A video's size, or empty text when the size is unknown (0 or less).
	 */
	public static String formatFileSize(long size) {
		if (size <= 0) {
			return "";
		}
		return format(size);
	}

	/**
	 * DownloadManager's byte counts, where -1 (unknown) shows as 0 B.
	 */
	public static String formatBytes(int bytes) {
		// Negative counts are clamped to 0 before formatting.
		return format(Math.max(bytes, 0));
	}

	public static String formatDate(Date date) {
		// A new formatter on each call, since a SimpleDateFormat keeps internal state between
		// uses.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
	}

	private static String format(long bytes) {
		int unit = 0;
		double value = bytes;
		// Divides by 1024 until the value is below 1024 or the unit reaches TB. Example: 2097152
		// becomes 2048 KB and then 2.0 MB; values past TB stay in TB, such as 2048.0 TB.
		while (value >= 1024 && unit < UNITS.length - 1) {
			value /= 1024;
			unit++;
		}
		// Below 1024 the exact integer is printed with no decimals, such as 512 B.
		if (unit == 0) {
			return bytes + " B";
		}
		// Locale.US keeps the decimal separator a dot on every device.
		return String.format(Locale.US, "%.1f %s", value, UNITS[unit]);
	}
}
