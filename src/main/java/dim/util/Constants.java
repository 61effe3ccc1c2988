package dim.util;

public class Constants {	
	/**
	 * Compile-time flags: code guarded by them is fixed when the app is built.
	 */
	public static final boolean AD_ENABLED = true;
	public static final boolean AD_DEBUG = false;	
	
	/**
	 *  Whether to show acceleration
	 */
	public static final boolean FEATURE_ACCELERATION = false;
	
	/**
	 * Whether to use speed alert dialog
	 */
	public static final boolean FEATURE_SPEED_ALERT_DIALOG = true;
	
	public static final boolean DEBUG = false;
}
