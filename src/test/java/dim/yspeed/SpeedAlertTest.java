/*
 * Checks the alert speed held in the location data: a dialog from the dial ring or the trip view
 * sets it, a drag near the red arrow moves it, and a beep plays while the GPS speed is above it.
 * Each test launches the activity through Host and creates its surface before any touch. Touch
 * points come from layouts built for an 800 by 480 screen. The beep test captures the media player
 * as it is created, so it can watch whether it plays.
 */
package dim.yspeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import dim.Location.LocationData;

/** The alert speed, set from its dialog or by dragging the red arrow, and the beep over it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpeedAlertTest {
	private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	/**
	 * Built on the first touch, as it needs the activity's resources.
	 */
	private MainScreenLayout layout;

	/** Touches the dial at an angle (0 left, 90 up) and a distance from the needle's pivot. */
	private void touchDial(Yspeed activity, int action, double degrees, double distance) {
		if (layout == null)
			layout = new MainScreenLayout(800, 480, activity.getResources());
		double angle = Math.toRadians(degrees);
		// Subtracting both terms puts 0 degrees to the left and 90 degrees up, since screen y
		// grows downward; 150 degrees at 160 pixels lands at centerX + 138.6, arrowY - 80.
		Host.touch(activity, action, layout.getCenterX() - distance * Math.cos(angle), layout.getArrowY() - distance * Math.sin(angle));
	}

	/**
	 * The tap must open a dialog; after the click, Host idles before the check that the dialog
	 * closed.
	 */
	private float pickSpeed(Yspeed activity, Runnable tap, int buttonId) {
		tap.run();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(buttonId).performClick();
		Host.idle();
		assertFalse(dialog.isShowing());
		return Host.view(activity).getThread().getLocationData().getUserWarningSpeed();
	}

	@Test
	public void dialogSetsTheAlertSpeedInTheSpeedUnit() {
		final Yspeed activity = Host.launch().get();
		Host.surface(activity).create();
		Runnable tapRing = new Runnable() {
			public void run() {
				touchDial(activity, MotionEvent.ACTION_DOWN, 150, 160);
			}
		};
		assertEquals(80f, pickSpeed(activity, tapRing, 4), 0f);
		// Cancel keeps the 80 chosen before.
		assertEquals(80f, pickSpeed(activity, tapRing, R.id.CancelButton), 0f);
		preferences.edit().putString("units_speed", "2").commit();
		// The stored speed is in km/h while the dialog uses mph: 60 × 1.609 = 96.56.
		assertEquals(96.56f, pickSpeed(activity, tapRing, 4), 0.01f); // 60 mph

		// trip view: the speed and the alert ring open it too
		Host.view(activity).getThread().toggleViewMode();
		final SpeedDialLayout trip = new SpeedDialLayout(800, 480, activity.getResources());
		// Still in mph, the first button gives 30 mph, and 30 × 1.609 = 48.28 km/h.
		assertEquals(48.28f, pickSpeed(activity, new Runnable() {
			public void run() {
				Host.tap(activity, trip.getRect(5).centerX(), trip.getRect(5).centerY());
			}
		}, 1), 0.01f);
		Host.surface(activity).destroy();
	}

	@Test
	public void draggingTheRedArrowMovesTheAlertSpeed() {
		Yspeed activity = Host.launch().get();
		Host.surface(activity).create();
		LocationData data = Host.view(activity).getThread().getLocationData();
		// 70 km/h is at 60.2 degrees
		touchDial(activity, MotionEvent.ACTION_DOWN, 62, 150);
		// A touch at the arrow's radius opens no dialog, unlike the ring touch at 160 pixels in
		// the dialog test.
		assertNull(ShadowDialog.getLatestDialog());
		touchDial(activity, MotionEvent.ACTION_MOVE, 65, 150);
		assertEquals(75f, data.getUserWarningSpeed(), 0f);
		touchDial(activity, MotionEvent.ACTION_MOVE, 80, 150);
		assertEquals(75f, data.getUserWarningSpeed(), 0f);
		Host.surface(activity).destroy();
	}

	@Test
	public void beepPlaysOverTheAlertSpeedWhileEnabled() throws Exception {
		// An array, so the anonymous listener can hand the player back.
		final MediaPlayer[] beep = new MediaPlayer[1];
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				beep[0] = player;
			}
		});
		// Written before launch so the activity starts with a 5 km/h alert, below the fixes' 3
		// m/s, which is 10.8 km/h.
		preferences.edit().putFloat("speeding_value_float", 5).commit();
		ActivityController<Yspeed> controller = Host.launch();
		Yspeed activity = controller.get();
		Host.Surface surface = Host.surface(activity);
		surface.create();
		Host.gps().fix(48, 2, 3, 5);
		Host.gps().fix(48, 2, 3, 5);
		Thread.sleep(1000);
		Host.gps().fix(48.0001, 2, 3, 5); // 10.8 km/h
		surface.nextFrame();
		assertTrue(beep[0].isPlaying());

		preferences.edit().putBoolean("enable_speeding", false).commit();
		// The preference is changed first, and the activity is left and returned to before the
		// next frame is checked.
		Host.leaveAndReturn(controller);
		surface.nextFrame();
		assertFalse(beep[0].isPlaying());

		preferences.edit().putBoolean("enable_speeding", true).commit();
		Host.leaveAndReturn(controller);
		surface.nextFrame();
		assertTrue(beep[0].isPlaying());

		Thread.sleep(1000);
		// Every registered listener hears the GPS go out of service; the beep stops although the
		// last speed was above the alert.
		for (LocationListener listener : Host.gps().getLocationUpdateListeners())
			listener.onStatusChanged(LocationManager.GPS_PROVIDER, LocationProvider.OUT_OF_SERVICE, null);
		surface.nextFrame();
		assertFalse(beep[0].isPlaying());
		surface.destroy();
	}

	@Test
	public void aStoppedSpeedingSoundTakesLaterCalls() {
		Host.build(); // the beep known to the media framework
		SpeedingSound sound = new SpeedingSound(RuntimeEnvironment.getApplication());
		sound.play();
		sound.stop();
		// These calls pass if they don't throw; only the enabled flag is asserted.
		sound.play();
		sound.setEnabled(false);
		sound.stop();
		assertFalse(sound.isEnabled());
	}
}
