package fr.dralavo.caravane2014.util;

/**
 * Application log: every message goes to android.util.Log under one tag.
 */
public class Log {

	private static final String TAG = "Caravane";

	public static void d(String message) {
		android.util.Log.d(TAG, message);
	}

	public static void d(String message, Throwable throwable) {
		android.util.Log.d(TAG, message, throwable);
	}

	public static void e(String message) {
		android.util.Log.e(TAG, message);
	}

	public static void e(String message, Throwable throwable) {
		android.util.Log.e(TAG, message, throwable);
	}
}
