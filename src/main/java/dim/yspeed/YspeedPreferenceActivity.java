/*
 * Shows the preference screen built from the preferences XML, and each change the user makes lands
 * in the app's default shared preferences.
 */
package dim.yspeed;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen for the preferences that the app reads.
 */
public class YspeedPreferenceActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
