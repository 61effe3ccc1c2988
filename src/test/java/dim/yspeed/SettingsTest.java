/*
 * Drives the options menu, the on-screen menu and GPS buttons, and the settings screen. It checks
 * each setting's default and its effect after a return to the app: speed and distance units, GPS
 * update interval, the speeding arrow, keeping the screen on and the battery keeper's receiver.
 * Returning from settings follows the window system's order, so the view's thread is rebuilt on a
 * new surface and reads the stored preferences.
 */
package dim.yspeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.location.LocationRequest;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import dim.Location.LocationData.DISTANCE_UNIT;
import dim.battery.BatteryKeeper;
import dim.util.Converter.SPEED_UNIT;

/** The options menu and on-screen taps, and the settings screen with what it drives. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
	private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	@Test
	public void menuKeyAndButtonOpenTheMenuAndItsItemsTheirScreens() {
		ActivityController<Yspeed> first = Host.launch();
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP })
			first.get().getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_MENU));
		Host.idle();
		// Both "Settings" and "GPS settings" match, since text matching ignores case and accepts
		// substrings.
		assertEquals(2, Host.shownWithText("Settings"));
		assertEquals(1, Host.shownWithText("GPS settings"));
		assertEquals(1, Host.shownWithText("New trip"));
		assertEquals(1, Host.shownWithText("Ad free"));

		// a second start of the app: its menu button opens one more menu
		Yspeed activity = Host.launch().get();
		// GPS stays off to the end, so the cancelled GPS settings result sends the app back.
		Host.gps().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		Host.surface(activity).create();
		MainScreenLayout layout = new MainScreenLayout(800, 480, activity.getResources());
		Host.tap(activity, layout.getRect(4).centerX(), layout.getRect(4).centerY());
		// The first activity's menu is still open, so two menus now list New trip.
		assertEquals(2, Host.shownWithText("New trip"));

		ShadowActivity shadow = shadowOf(activity);
		shadow.clickMenuItem(R.id.settings);
		assertEquals(YspeedPreferenceActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		// Rect 7 is the GPS icon, and a tap on it opens the location source settings directly, not
		// for a result.
		Host.tap(activity, layout.getRect(7).centerX(), layout.getRect(7).centerY());
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadow.getNextStartedActivity().getAction());
		shadow.clickMenuItem(R.id.gps_settings);
		ShadowActivity.IntentForResult gpsSettings = shadow.getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, gpsSettings.intent.getAction());
		shadow.receiveResult(gpsSettings.intent, Activity.RESULT_CANCELED, null);
		assertTrue(shadow.isTaskMovedToBack()); // GPS is still off
		Host.surface(activity).destroy();
	}

	@Test
	public void settingsScreenShowsTheDefaultsAndWhatIsSetTakesEffect() throws Exception {
		ActivityController<Yspeed> controller = Host.launch();
		Yspeed activity = controller.get();
		Host.Surface surface = Host.surface(activity);
		surface.create();
		// the red alert arrow at 70 km/h
		MainScreenLayout layout = new MainScreenLayout(800, 480, activity.getResources());
		double angle = Math.toRadians(SpeedNeedle.speedToAngle(70));
		// The point 120 px from the pivot along the 70 km/h angle lies on the alert arrow.
		int arrowX = (int) (layout.getCenterX() - 120 * Math.cos(angle)), arrowY = (int) (layout.getArrowY() - 120 * Math.sin(angle));
		assertEquals(0xffe01010, surface.nextFrame().getPixel(arrowX, arrowY));

		PreferenceActivity settings = Robolectric.buildActivity(YspeedPreferenceActivity.class).setup().get();
		String[][] lists = { { "gps_refresh_rate", "0", "1000" }, { "units_speed", "1", "2" }, { "units_distance", "0", "1" },
				{ "battery_state_threshold", "10", "20" }, { "shutdown_on_lowbattery_inverval", "15", "30" } };
		for (String[] list : lists) {
			ListPreference preference = (ListPreference) settings.findPreference(list[0]);
			assertEquals(list[1], preference.getValue());
			// Each list preference starts at its default and is set to a new value, which the
			// framework stores in the default preferences.
			preference.setValue(list[2]);
		}
		String[][] checks = { { "enable_speeding", "true" }, { "keep_screen_on", "true" }, { "enable_battery_keeper", "false" },
				{ "display_warning_about_shutdown", "true" }, { "enable_status_bar_notification", "true" } };
		for (String[] check : checks) {
			CheckBoxPreference preference = (CheckBoxPreference) settings.findPreference(check[0]);
			assertEquals(Boolean.parseBoolean(check[1]), preference.isChecked());
			// Flips every check box, which turns speeding and keep screen on off and the battery
			// keeper on.
			preference.setChecked(!preference.isChecked());
		}
		// Read back from shared preferences, showing that the settings screen wrote through to the
		// store the app reads.
		assertEquals("20", preferences.getString("battery_state_threshold", ""));

		// back from the settings: the window system gives the app a new surface
		controller.pause().windowFocusChanged(false);
		surface.destroy();
		controller.resume();
		surface.create();
		// Pause, focus loss, surface gone, resume, new surface, then focus: the thread that now
		// draws is built from the stored settings.
		controller.windowFocusChanged(true);
		SpeedometerThread thread = Host.view(activity).getThread();
		// units_speed "2" gives MPH and units_distance "1" gives KM.
		assertEquals(SPEED_UNIT.MPH, thread.getSpeedUnit());
		assertEquals(DISTANCE_UNIT.KM, thread.getDistanceUnit());
		boolean oneSecond = false;
		// gps_refresh_rate "1000" shows up as a location request with a 1000 ms interval.
		for (LocationRequest request : Host.gps().getLocationRequests(LocationManager.GPS_PROVIDER))
			oneSecond |= request.getIntervalMillis() == 1000;
		assertTrue(oneSecond);
		assertFalse(0xffe01010 == surface.nextFrame().getPixel(arrowX, arrowY)); // no alert arrow
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		boolean keeper = false;
		// Robolectric's registered receiver wrappers expose each receiver, and one of them must be
		// the BatteryKeeper.
		for (Object receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
			keeper |= ((org.robolectric.shadows.ShadowApplication.Wrapper) receiver).broadcastReceiver instanceof BatteryKeeper;
		assertTrue(keeper);

		// a later return hands a changed setting to the new surface's thread
		preferences.edit().putBoolean("enable_speeding", true).commit();
		// leaveAndReturn keeps the same surface, and the arrow comes back from the changed
		// preference.
		Host.leaveAndReturn(controller);
		assertEquals(0xffe01010, surface.nextFrame().getPixel(arrowX, arrowY));
		surface.destroy();
	}
}
