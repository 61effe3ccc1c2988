/*
 * Tests the trip statistics that the activity loads from preferences at launch and writes back on
 * pause: savedTrip stores them first, and the data read from the running thread is checked against
 * them. A new trip asks for confirmation, opened from the menu, the trip view's distance or the
 * dial view's odometer. Only the positive answer clears both the data and the stored values. A
 * second launch reads what the pause saved.
 */
package dim.yspeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import dim.Location.LocationData;
import dim.Location.LocationData.DISTANCE_UNIT;

/** A new trip, and the statistics kept across pause, resume and restart. */
@RunWith(RobolectricTestRunner.class)
public class TripTest {
	private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	private void savedTrip() {
		// view_mode 1 is the trip view, as the restart test's first assertions show; the alert of
		// 80 is read back too.
		preferences.edit().putFloat("average_speed", 20).putFloat("max_speed", 50).putFloat("all_covered_distance", 1000)
				.putLong("previous_time", 180000).putFloat("speeding_value_float", 80).putInt("view_mode", 1).commit();
	}

	private void answer(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(button).performClick();
		Host.idle();
		// Reset so the next getLatestAlertDialog finds only a dialog opened after this answer.
		ShadowAlertDialog.reset();
	}

	@Test
	public void newTripAsksThenClearsTheStatistics() {
		savedTrip();
		Yspeed activity = Host.launch().get();
		Host.surface(activity).create();
		LocationData data = Host.view(activity).getThread().getLocationData();
		shadowOf(activity).clickMenuItem(R.id.new_trip);
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1000f, data.getDistance(DISTANCE_UNIT.METERS), 0f);

		// trip view: a tap on the trip distance
		Rect distance = new SpeedDialLayout(800, 480, activity.getResources()).getRect(4);
		Host.tap(activity, distance.centerX(), distance.centerY());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0f, data.getDistance(DISTANCE_UNIT.METERS), 0f);
		assertEquals(0f, data.getMaxSpeed(), 0f);
		assertEquals(0f, data.getAverageSpeed(), 0f);
		// The stored values are cleared at once, not only at the next pause.
		assertEquals(0f, preferences.getFloat("all_covered_distance", -1), 0f);
		assertEquals(0f, preferences.getFloat("max_speed", -1), 0f);

		// dial view: a tap on the odometer
		Host.view(activity).getThread().toggleViewMode();
		Rect odometer = new MainScreenLayout(800, 480, activity.getResources()).getRect(20);
		Host.tap(activity, odometer.centerX(), odometer.centerY());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		Host.surface(activity).destroy();
	}

	@Test
	public void statisticsAreKeptAcrossPauseResumeAndRestart() throws Exception {
		savedTrip();
		ActivityController<Yspeed> controller = Host.launch();
		// No surface is created; the statistics are already loaded when launch returns.
		SpeedometerThread thread = Host.view(controller.get()).getThread();
		LocationData data = thread.getLocationData();
		assertEquals(1000f, data.getDistance(DISTANCE_UNIT.METERS), 0f);
		assertEquals(50f, data.getMaxSpeed(), 0f);
		assertEquals(20f, data.getAverageSpeed(), 0f);
		assertEquals(80f, data.getUserWarningSpeed(), 0f);
		assertEquals(SpeedometerThread.MODE_TRIP, thread.getViewMode());

		Host.gps().fix(48, 2, 3, 5);
		Host.gps().fix(48, 2, 3, 5);
		Thread.sleep(1000);
		Host.gps().fix(48.0009, 2, 3, 5); // 100 m on
		// Both settings are changed so the pause must save the new values, 90 and the speedometer
		// mode.
		data.setUserWarningSpeed(90);
		thread.toggleViewMode();
		float average = data.getAverageSpeed();
		controller.pause();
		// 0.0009 degrees of latitude is about 0.0009 × 111,200 = 100 m, added to the saved 1000.
		assertEquals(1100f, preferences.getFloat("all_covered_distance", 0), 0.5f);
		assertEquals(average, preferences.getFloat("average_speed", 0), 0f);
		assertEquals(50f, preferences.getFloat("max_speed", 0), 0f);
		assertTrue(preferences.getLong("previous_time", 0) >= 180000 + 2000);
		assertEquals(90f, preferences.getFloat("speeding_value_float", 0), 0f);
		assertEquals(SpeedometerThread.MODE_SPEEDOMETER, preferences.getInt("view_mode", -1));

		Host.leaveAndReturn(controller);
		// Leaving and returning keeps the same data without adding the stored distance again.
		assertEquals(1100f, data.getDistance(DISTANCE_UNIT.METERS), 0.5f);
		// A second launch builds a new activity whose data is read back from what the pause saved.
		data = Host.view(Host.launch().get()).getThread().getLocationData();
		assertEquals(1100f, data.getDistance(DISTANCE_UNIT.METERS), 0.5f);
		assertEquals(average, data.getAverageSpeed(), 0f);
		assertEquals(90f, data.getUserWarningSpeed(), 0f);
		assertFalse(data.getTotalTime() < 180000 + 2000);
	}
}
