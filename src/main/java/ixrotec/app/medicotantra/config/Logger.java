/*
 * Writes error-level log lines under one fixed tag; the two-argument form joins label and message
 * with a space.
 */
package ixrotec.app.medicotantra.config;

import android.util.Log;

/**
 * Error log under one short tag.
 */
public final class Logger {

	private static final String TAG = "MedicoDoctors";

	public static void debugE(String message) {
		Log.e(TAG, String.valueOf(message));
	}

	public static void debugE(String label, String message) {
		Log.e(TAG, label + " " + message);
	}
}
