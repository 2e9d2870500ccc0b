/*
 * Shared keys, sample-label layout and URL constants; the sample values feed
 * CommonUtilities.drawSampleText, and the message keys feed its preference and broadcast helpers.
 */
package vtm.co.jp.lwp.util;

public class Constants {
	public static final int SAMPLE_TEXT_SIZE = 50;
	public static final int SAMPLE_TEXT_X = 0;
	public static final int SAMPLE_TEXT_Y = 95;

	public static final String SAMPLE_TEXT = "ACME サンプル";
	public static final String PROPERTY_TXT_MESSAGE = "txtMessage";
	public static final String REGISTER_APP = "appId";
	public static final String REGISTER_ID = "regId";
	public static final String EXTRA_PUSH_TXT = "txt";
	public static final String DEFAULT_LOGO_URL = "http://google.co.jp/";

	/**
	 * Must match the action that receivers filter on to get displayMessage broadcasts.
	 */
	public static final String DISPLAY_MESSAGE_ACTION = "vtm.co.jp.gcm.DISPLAY_MESSAGE";
	public static final String SENDER_ID = "YOUR_SENDER_ID";
	public static final String SERVER_URL = "http://acme-push.example/push";
}
