/*
 * Stand-in for the push service's client library (GCMRegistrar), which no package registry
 * serves. It is not the library: it keeps the registration on the device in SharedPreferences and
 * hands out an id made from its input, with no device service behind it.
 */
package vtm.co.jp.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

public final class GCMRegistrar {
	private static final String PREFERENCES = "vtm.co.jp.gcm";
	private static final String PROPERTY_REG_ID = "regId";
	private static final String PROPERTY_ON_SERVER = "onServer";

	private GCMRegistrar() {
	}

	/**
	 * The stand-in's device always supports the push service.
	 */
	public static void checkDevice(Context context) {
	}

	/**
	 * Throws IllegalStateException when the app does not declare its C2D_MESSAGE permission.
	 */
	public static void checkManifest(Context context) {
		final String permission = context.getPackageName() + ".permission.C2D_MESSAGE";
		try {
			context.getPackageManager().getPermissionInfo(permission, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Application does not define permission " + permission);
		}
	}

	/**
	 * The stored registration id, or an empty string when the device is not registered.
	 */
	public static String getRegistrationId(Context context) {
		return prefs(context).getString(PROPERTY_REG_ID, "");
	}

	/**
	 * Registers at once: the id is made from the package, the sender ids and the time.
	 */
	public static void register(Context context, String... senderIds) {
		final StringBuilder id = new StringBuilder(context.getPackageName());
		for (String senderId : senderIds) {
			id.append(':').append(senderId);
		}
		id.append(':').append(Long.toHexString(System.currentTimeMillis()));
		prefs(context).edit().putString(PROPERTY_REG_ID, id.toString()).putBoolean(PROPERTY_ON_SERVER, false).commit();
	}

	/**
	 * Forgets the registration id and the on-server flag.
	 */
	public static void unregister(Context context) {
		prefs(context).edit().remove(PROPERTY_REG_ID).remove(PROPERTY_ON_SERVER).commit();
	}

	public static boolean isRegisteredOnServer(Context context) {
		return prefs(context).getBoolean(PROPERTY_ON_SERVER, false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		prefs(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
	}

	/**
	 * The stand-in holds no receiver or connection, so there is nothing to release.
	 */
	public static void onDestroy(Context context) {
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
