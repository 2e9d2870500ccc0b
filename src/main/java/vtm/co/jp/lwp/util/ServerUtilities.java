package vtm.co.jp.lwp.util;

import static vtm.co.jp.lwp.util.Constants.REGISTER_APP;
import static vtm.co.jp.lwp.util.Constants.REGISTER_ID;
import static vtm.co.jp.lwp.util.Constants.SERVER_URL;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import vtm.co.jp.gcm.GCMRegistrar;

/**
 * Talks to the app server that sends the pushes.
 */
public final class ServerUtilities {
	public static final String TAG = ServerUtilities.class.getSimpleName();

	/**
	 * Posts the app's package and the registration id to the app server, at SERVER_URL unless the
	 * system property serverUrl names another. On HTTP 200 the device is marked as registered on
	 * the server and true is returned; any other answer or a network failure gives false.
	 */
	public static boolean register(final Context context, final String regId) {
		HttpURLConnection conn = null;
		try {
			final byte[] body = (REGISTER_APP + "=" + URLEncoder.encode(context.getPackageName(), "UTF-8") + "&"
					+ REGISTER_ID + "=" + URLEncoder.encode(regId, "UTF-8")).getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(System.getProperty("serverUrl", SERVER_URL)).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			conn.setFixedLengthStreamingMode(body.length);
			final OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				GCMRegistrar.setRegisteredOnServer(context, true);
				return true;
			}
			Log.i(TAG, "App server answered " + conn.getResponseCode());
		} catch (IOException e) {
			Log.i(TAG, "Registration on the app server failed: " + e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return false;
	}
}
