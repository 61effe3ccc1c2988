/*
 * Exercises BatteryKeeper through the launched app and directly. A level at or below the threshold
 * warns once and starts a shutdown countdown, whose length in minutes comes from
 * shutdown_on_lowbattery_inverval. A level above the threshold cancels it, and a countdown that
 * runs out sends the task back and posts a notification. BatteryLevelReceiver turns level and
 * scale into a rounded percentage.
 */
package dim.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import dim.yspeed.Host;
import dim.yspeed.Yspeed;

@RunWith(RobolectricTestRunner.class)
public class BatteryKeeperTest {
	private final Application application = RuntimeEnvironment.getApplication();
	private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(application);

	private static Intent battery(int level, int scale) {
		Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
		// A negative level leaves both extras out, so the receiver falls back to its defaults.
		if (level >= 0)
			intent.putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, scale);
		return intent;
	}

	private void broadcast(int percent) {
		application.sendBroadcast(battery(percent, 100));
		// Running the main looper lets registered receivers handle the broadcast before the caller
		// asserts.
		Host.idle();
	}

	@Test
	public void lowBatteryWarnsThenNotifiesAndSendsTheAppBack() throws Exception {
		preferences.edit().putBoolean("enable_battery_keeper", true).putString("shutdown_on_lowbattery_inverval", "1").commit();
		ActivityController<Yspeed> controller = Host.launch();
		Yspeed activity = controller.get();
		NotificationManager notifications = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
		broadcast(10);
		broadcast(9);
		// The toast comes with the first level at the 10 % threshold, and 9 % while the countdown
		// runs shows none.
		assertEquals(1, ShadowToast.shownToastCount());
		Thread.sleep(1500); // the countdown is in minutes
		assertFalse(shadowOf(activity).isTaskMovedToBack());
		assertNull(shadowOf(notifications).getNotification(BatteryKeeper.notificationId));
		broadcast(11); // charged above the threshold before the countdown ran out

		// 0 minutes makes the next countdown end at once, and leaveAndReturn makes the app read
		// the new value.
		preferences.edit().putString("shutdown_on_lowbattery_inverval", "0").commit();
		Host.leaveAndReturn(controller);
		broadcast(8);
		assertEquals(2, ShadowToast.shownToastCount());
		// Polls up to 50 times at 100 ms each, 5 s in all, for the countdown's end.
		for (int i = 0; i < 50 && !shadowOf(activity).isTaskMovedToBack(); i++)
			Thread.sleep(100);
		assertTrue(shadowOf(activity).isTaskMovedToBack());
		assertNotNull(shadowOf(notifications).getNotification(BatteryKeeper.notificationId));
		broadcast(11); // the minute-long countdown then ends with nothing to do
	}

	@Test
	public void batteryLevelIsARoundedPercentage() {
		BatteryLevelReceiver receiver = new BatteryLevelReceiver();
		// 30 of 200 is 15 % and 37 of 50 is 74 %.
		assertEquals(15, receiver.getBatteryLevel(battery(30, 200)).level);
		assertEquals(74, receiver.getBatteryLevel(battery(37, 50)).level);
		assertEquals(100, receiver.getBatteryLevel(battery(-1, 0)).level); // no extras: -1 / -1
	}

	@Test
	public void thresholdStartsTheCountdownOnlyWhileEnabled() {
		// Default preferences leave the keeper disabled, so a 5 % broadcast neither registers it
		// nor starts a countdown.
		BatteryKeeper keeper = new BatteryKeeper(application, null, preferences);
		keeper.onReceive(application, battery(5, 100));
		assertFalse(keeper.registered || keeper.isShutdownPending());

		preferences.edit().putBoolean("enable_battery_keeper", true).putBoolean("display_warning_about_shutdown", false).commit();
		// The changed preferences count only once loadPreferences reads them.
		keeper.loadPreferences(preferences);
		keeper.startMonitoring();
		assertTrue(keeper.registered);
		keeper.onReceive(application, battery(20, 200)); // 10 %: at the threshold
		assertTrue(keeper.isShutdownPending());
		// display_warning_about_shutdown is off, so no toast is shown.
		assertEquals(0, ShadowToast.shownToastCount());
		keeper.onReceive(application, battery(11, 100));
		assertFalse(keeper.isShutdownPending());
		keeper.stopMonitoring();
		assertFalse(keeper.registered);
	}
}
