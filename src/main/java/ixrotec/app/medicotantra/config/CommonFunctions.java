/*
 * Shared helpers for the activities: posting a SOAP request, checking connectivity, showing
 * alerts, holding one progress dialog, and reading and writing preferences. CallWebService reports
 * failure through the static errMessage instead of throwing, so a caller must read errMessage
 * right after the call, before it trusts the returned body. createProgressBar and
 * destroyProgressBar share one dialog field, so each create is meant to be paired with a destroy
 * on the UI thread.
 */
package ixrotec.app.medicotantra.config;

import ixrotec.app.medicotantra.doctors.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Web service call, alerts, the shared progress dialog and typed preferences.
 */
public final class CommonFunctions {

	/** "" after a good call, else the reason the last call failed. */
	public static volatile String errMessage = "";

	/**
	 * File name of the preferences store that every getPreference and setPreference call reads or
	 * writes.
	 */
	private static final String PREFERENCES = "MedicoDoctors";

	/**
	 * The dialog from the latest createProgressBar; null when none is held.
	 */
	private static ProgressDialog progressDialog;

	private CommonFunctions() {
	}

	/**
	 * Posts the SOAP envelope and returns the reply. A failure never escapes: it returns "" and
	 * leaves the reason in errMessage. A SOAP Fault (HTTP 500) is returned for the parser to read.
	 */
	public static String CallWebService(String url, String soapAction, String envelope) throws IOException {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// Allows 30 s to connect and 60 s for each read; a timeout arrives as an exception and
			// ends up in errMessage.
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(60000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			// The SOAPAction header value is sent wrapped in double quotes.
			connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			OutputStream out = connection.getOutputStream();
			// The body is encoded as UTF-8 to match the charset named in Content-Type.
			out.write(envelope.getBytes("UTF-8"));
			out.close();
			int code = connection.getResponseCode();
			// Any reply other than 200 carries its body on the error stream, which can be null.
			InputStream in = code == HttpURLConnection.HTTP_OK ? connection.getInputStream() : connection.getErrorStream();
			String body = in == null ? "" : readAll(in);
			// Besides 200, only a 500 whose body contains "Fault" counts as a reply. A 500 without
			// it, or a 404, returns "" with errMessage "HTTP 500" or "HTTP 404".
			if (code == HttpURLConnection.HTTP_OK || (code == HttpURLConnection.HTTP_INTERNAL_ERROR && body.contains("Fault"))) {
				errMessage = "";
				return body;
			}
			errMessage = "HTTP " + code;
		} catch (Exception e) {
			// The exception's toString, class name included, becomes the error, and the method
			// falls through to return "".
			errMessage = e.toString();
		} finally {
			// Runs on success and on failure alike.
			if (connection != null) {
				connection.disconnect();
			}
		}
		return "";
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		// Copies 8 KB at a time until read returns -1 at the end of the stream.
		for (int n; (n = in.read(buffer)) != -1;) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		// All bytes are decoded in one step, so a multi-byte character split across two reads is
		// still joined correctly.
		return bytes.toString("UTF-8");
	}

	public static boolean isNetworkAvailable(Context ctx) {
		ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service and no active network both count as offline.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Has a single OK button and cannot be cancelled, so only OK closes it; onOk may be null.
	 */
	public static void showAlert(Context ctx, String title, String message, int iconResId, DialogInterface.OnClickListener onOk) {
		new AlertDialog.Builder(ctx).setTitle(title).setMessage(message).setIcon(iconResId)
				.setCancelable(false).setPositiveButton(R.string.ok, onOk).show();
	}

	public static void showAlert(Context ctx, String title, String message, int iconResId) {
		showAlert(ctx, title, message, iconResId, (DialogInterface.OnClickListener) null);
	}

	public static void showAlert(Context ctx, String title, String message, int iconResId,
			DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative) {
		showAlert(ctx, title, message, iconResId, positive, negative, false);
	}

	public static void showAlert(Context ctx, String title, String message, int iconResId,
			DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative, boolean cancelable) {
		// Shows OK and Cancel; cancelable decides whether the back key can dismiss it.
		new AlertDialog.Builder(ctx).setTitle(title).setMessage(message).setIcon(iconResId).setCancelable(cancelable)
				.setPositiveButton(R.string.ok, positive).setNegativeButton(R.string.cancel, negative).show();
	}

	public static void createProgressBar(Context ctx, String message) {
		// The dialog has no title, and the new one replaces any dialog already held in the field.
		progressDialog = ProgressDialog.show(ctx, null, message);
	}

	public static void destroyProgressBar() {
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		} catch (IllegalArgumentException e) {
			Logger.debugE("destroyProgressBar", e.getMessage());
		}
		// Cleared in every case, so a second destroy does nothing.
		progressDialog = null;
	}

	private static SharedPreferences preferences(Context ctx) {
		return ctx.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public static void setPreference(Context ctx, String key, int value) {
		// commit writes synchronously, and its boolean result is ignored.
		preferences(ctx).edit().putInt(key, value).commit();
	}

	public static void setPreference(Context ctx, String key, String value) {
		preferences(ctx).edit().putString(key, value).commit();
	}

	public static void setPreference(Context ctx, String key, boolean value) {
		preferences(ctx).edit().putBoolean(key, value).commit();
	}

	public static int getPreference(Context ctx, String key, int defaultValue) {
		// Returns defaultValue when the key is absent.
		return preferences(ctx).getInt(key, defaultValue);
	}
}
