package vtm.co.jp.lwp.service;

import static vtm.co.jp.lwp.util.Constants.EXTRA_PUSH_TXT;
import static vtm.co.jp.lwp.util.Constants.PROPERTY_TXT_MESSAGE;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import vtm.co.jp.lwp.util.CommonUtilities;

/**
 * Receives the push service's messages: the text is kept for wallpapers started later and handed
 * to the running ones.
 */
public class PushReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		final String txt = intent.getStringExtra(EXTRA_PUSH_TXT);
		if (txt != null) {
			// Stored where CommonUtilities.getTxtMessage reads it.
			context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
					.putString(PROPERTY_TXT_MESSAGE, txt).commit();
			CommonUtilities.displayMessage(context, txt);
		}
	}
}
