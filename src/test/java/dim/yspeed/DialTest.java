/*
 * Runs the app with its surface drawn into a Bitmap, feeds GPS status and fixes through Host, then
 * checks LocationData on the view's thread and sample pixels of the next frame. The constants are
 * the ARGB colours expected at those points. The cases are the needle after a run of fixes, the
 * GPS icon's colour in each state, a lost fix zeroing the speed, and the view button switching to
 * the trip view, which a new launch keeps.
 */
package dim.yspeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.location.GpsStatus;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import dim.Location.LocationData;
import dim.Location.LocationData.DISTANCE_UNIT;
import dim.util.Converter.SPEED_UNIT;

/** Live speed, GPS state and the dial / trip view toggle, through the running app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DialTest {
	static final int NEEDLE = 0xffff8c00, DIAL = 0xff101010, NO_SATS = 0xfff0d000, GPS_DISABLED = 0xffc02020;

	@Test
	public void fixesMoveTheNeedleOdometerAndStatistics() throws Exception {
		Yspeed activity = Host.launch().get();
		Host.Surface surface = Host.surface(activity);
		surface.create();
		Host.gps().status(GpsStatus.GPS_EVENT_FIRST_FIX);
		float[] speeds = { 2, 3.5f, 7, 10, 10 };
		for (int i = 0; i < speeds.length; i++) {
			// 0.0009 degrees of latitude are 100 m
			Host.gps().fix(48 + 0.0009 * i, 2, speeds[i], 5);
			// Gps.fix stamps the wall clock, so real sleeps put the fixes 1 s apart.
			Thread.sleep(1000);
		}
		Bitmap frame = surface.nextFrame();
		surface.destroy();

		// the first fix seeds the thread and the second LocationData; speed is the previous fix's
		LocationData data = Host.view(activity).getThread().getLocationData();
		// The last fix's previous one said 10 m/s, which is 36 km/h.
		assertEquals(36f, data.getSpeed(SPEED_UNIT.KPH), 0.01f);
		// Fixes two to five add three 100 m steps.
		assertEquals(300f, data.getDistance(DISTANCE_UNIT.METERS), 1f);
		assertEquals(36f, data.getMaxSpeed(), 0.01f);
		assertTrue(data.getAverageSpeed() > 0 && data.getAverageSpeed() <= 36f);
		MainScreenLayout layout = new MainScreenLayout(800, 480, activity.getResources());
		double angle = Math.toRadians(SpeedNeedle.speedToAngle(36f));
		// The point 60 px from the pivot along the needle's angle must show the needle colour; 0
		// degrees points left and larger angles turn upwards.
		assertEquals(NEEDLE, frame.getPixel((int) (layout.getCenterX() - 60 * Math.cos(angle)),
				(int) (layout.getArrowY() - 60 * Math.sin(angle))));
	}

	@Test
	public void gpsIconsShowTheStateAndALostFixDropsTheSpeed() throws Exception {
		Yspeed activity = Host.launch().get();
		Host.Surface surface = Host.surface(activity);
		surface.create();
		Rect icon = new MainScreenLayout(800, 480, activity.getResources()).getElementRect(7);
		Host.Gps gps = Host.gps();
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		assertEquals(GPS_DISABLED, surface.nextFrame().getPixel(icon.centerX(), icon.centerY()));
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		assertEquals(NO_SATS, surface.nextFrame().getPixel(icon.centerX(), icon.centerY()));
		gps.status(GpsStatus.GPS_EVENT_FIRST_FIX);
		assertEquals(DIAL, surface.nextFrame().getPixel(icon.centerX(), icon.centerY()));

		LocationData data = Host.view(activity).getThread().getLocationData();
		gps.fix(48, 2, 3, 5);
		// Two identical fixes seed the thread and then LocationData, so the next fix yields a
		// speed.
		gps.fix(48, 2, 3, 5);
		Thread.sleep(1000);
		gps.fix(48.00001, 2, 3, 5);
		// The 3 m/s reported by the previous fix is 10.8 km/h.
		assertEquals(10.8f, data.getSpeed(SPEED_UNIT.KPH), 0.01f);
		Thread.sleep(1000);
		// Telling every location listener that the provider is temporarily unavailable drops the
		// speed to 0.
		for (LocationListener listener : gps.getLocationUpdateListeners())
			listener.onStatusChanged(LocationManager.GPS_PROVIDER, LocationProvider.TEMPORARILY_UNAVAILABLE, null);
		assertEquals(0f, data.getSpeed(SPEED_UNIT.KPH), 0f);

		// satellites without a fix for 3 s end the fix
		Thread.sleep(3000);
		gps.status(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
		assertEquals(NO_SATS, surface.nextFrame().getPixel(icon.centerX(), icon.centerY()));
		surface.destroy();
	}

	@Test
	public void viewButtonTogglesTheTripViewKeptAcrossRestarts() throws Exception {
		ActivityController<Yspeed> controller = Host.launch();
		Yspeed activity = controller.get();
		Host.Surface surface = Host.surface(activity);
		surface.create();
		MainScreenLayout dial = new MainScreenLayout(800, 480, activity.getResources());
		Host.tap(activity, dial.getRect(24).centerX(), dial.getRect(24).centerY());
		// Rect 24 is the view button, and Host.tap idles the main looper before the mode is read.
		assertEquals(SpeedometerThread.MODE_TRIP, Host.view(activity).getThread().getViewMode());
		// the alert ring of the trip view, where the dial view has its dark dial
		Rect ring = new SpeedDialLayout(800, 480, activity.getResources()).getRect(5);
		Bitmap frame = surface.nextFrame();
		// 4 px inside the ring's right edge lies on the ring itself.
		assertEquals(0xffff0000, frame.getPixel(ring.right - 4, ring.centerY()));
		// and no average and max panel of the dial view
		Rect stats = dial.getRect(23);
		// Every pixel of the panel must match pixel (0, 479), which is taken as the background.
		for (int x = stats.left; x < stats.right; x++)
			for (int y = stats.top; y < stats.bottom; y++)
				assertEquals(frame.getPixel(0, 479), frame.getPixel(x, y));
		controller.pause();
		surface.destroy();

		// A fresh activity's thread starts in MODE_TRIP, so the mode outlives the first activity.
		assertEquals(SpeedometerThread.MODE_TRIP, Host.view(Host.launch().get()).getThread().getViewMode());
	}
}
