/*
 * Drives LocationData with one fix per simulated second and checks what it derives. The reported
 * speed is the previous fix's own speed, or distance over time when that fix had none. A change of
 * more than 4 m/s² against the last kept sample is undone up to five times in a row. Speed is
 * capped by the allowed maximum and the average by the highest speed seen, distance restarts past
 * 999999 m, and saved statistics reload.
 */
package dim.Location;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import dim.Location.LocationData.DISTANCE_UNIT;
import dim.util.Converter.SPEED_UNIT;

/** LocationData's rules, on the host's clock (instrumented, so System.currentTimeMillis is it). */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "dim.Location")
public class LocationDataTest {
	private LocationData data;

	@Before
	public void setUp() {
		data = new LocationData();
		data.setMaxAllowedSpeed(200);
	}

	/** A fix a second after the last, latitude in degrees; speed below 0 means none. */
	private void fix(double latitude, float speed) {
		// Advancing the shadow clock puts each fix 1000 ms after the last, so per-second rates can
		// be asserted.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		Location location = new Location("gps");
		location.setLatitude(latitude);
		if (speed >= 0)
			location.setSpeed(speed);
		data.updateLocation(location);
	}

	private float kph() {
		return data.getSpeed(SPEED_UNIT.KPH);
	}

	@Test
	public void speedIsThePreviousFixSpeedOrDistanceOverTime() {
		fix(0, -1);
		fix(0.00003, 2); // 3.32 m in 1 s without a speed: 11.94 km/h
		assertEquals(11.94f, kph(), 0.01f);
		fix(0.00003, 3); // the previous fix said 2 m/s
		assertEquals(7.2f, kph(), 0.001f);
		assertEquals(4.47f, data.getSpeed(SPEED_UNIT.MPH), 0.01f);
		assertEquals(7200f, data.getSpeed(SPEED_UNIT.METERSPH), 0.1f);
	}

	@Test
	public void speedIsClampedToTheMaximumAllowed() {
		data.setMaxAllowedSpeed(5);
		fix(0, 1);
		fix(0, 1);
		// The previous fix's 1 m/s is 3.6 km/h, under the 5 km/h cap.
		assertEquals(3.6f, kph(), 0.001f);
		fix(0, 1.5f);
		fix(0, 1.5f);
		// 1.5 m/s is 5.4 km/h, which the cap cuts to 5.
		assertEquals(5f, kph(), 0.001f);
	}

	@Test
	public void fiveAccelerationSpikesAreUndoneAndTheSixthKept() {
		fix(0, 30);
		for (int i = 0; i < 5; i++) {
			fix(0, 30); // 30 m/s in 1 to 5 s since the last kept sample
			assertEquals(0f, kph(), 0f);
		}
		fix(0, 0); // 30 m/s in 6 s is still above 4 m/s²: kept, and the count starts again
		assertEquals(108f, kph(), 0.001f);
		// Falling from 30 to 0 m/s in 1 s is a new spike, so the kept 108 km/h stays.
		fix(0, 0);
		assertEquals(108f, kph(), 0.001f);
	}

	@Test
	public void anUndoneSpikeMeasuresTheNextFixFromTheLastKeptOne() {
		fix(0, -1);
		fix(0.00005, -1); // 5.53 m in 1 s without a speed: 5.5 m/s², undone
		assertEquals(0f, kph(), 0f);
		assertEquals(0f, data.getDistance(DISTANCE_UNIT.METERS), 0f);
		fix(0.00008, -1); // 8.85 m in the 2 s since the last kept fix
		// 8.85 m over 2 s is 4.43 m/s, or 15.92 km/h, only 2.2 m/s² from rest, so this fix is
		// kept.
		assertEquals(15.92f, kph(), 0.01f);
		assertEquals(8.85f, data.getDistance(DISTANCE_UNIT.METERS), 0.01f);
	}

	@Test
	public void distanceWrapsPast999999Meters() {
		fix(0, 0);
		fix(8.9, 0);
		// 8.9 degrees of latitude are about 984 km, or 611.5 miles; the fix carries speed 0, so it
		// is no spike.
		assertEquals(984.1f, data.getDistance(DISTANCE_UNIT.KM), 0.5f);
		assertEquals(611.5f, data.getDistance(DISTANCE_UNIT.MILES), 0.5f);
		fix(9.05, 0);
		// The total goes past 999999 m and restarts at exactly 0.
		assertEquals(0f, data.getDistance(DISTANCE_UNIT.METERS), 0f);
	}

	@Test
	public void averageIsClampedToTheMaximumSpeed() {
		fix(0, 1);
		fix(0.009, 1); // 1 km in 2 s since the start, while the speed says 3.6 km/h
		assertEquals(3.6f, data.getMaxSpeed(), 0.001f);
		// 1 km in 2 s would average 1800 km/h, but the average is cut to the highest speed seen,
		// 3.6 km/h.
		assertEquals(3.6f, data.getAverageSpeed(), 0.001f);
	}

	@Test
	public void savedStatisticsLoadAndResetClearsThem() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		fix(0, 2);
		fix(0.00009, 2);
		fix(0.00018, 2); // 20 m in 3 s since the start at 7.2 km/h
		data.save(preferences);
		LocationData loaded = new LocationData();
		loaded.setMaxAllowedSpeed(200);
		loaded.load(preferences);
		assertEquals(7.2f, loaded.getMaxSpeed(), 0.001f);
		assertEquals(data.getAverageSpeed(), loaded.getAverageSpeed(), 0.001f);
		assertEquals(20f, loaded.getDistance(DISTANCE_UNIT.METERS), 0.1f);
		// the time of earlier sessions goes on under the new one's
		assertEquals(3000 + 1000, loaded.getTotalTime());

		loaded.reset(preferences);
		// reset clears the saved values, so loading into data overwrites its own statistics with
		// zeros.
		data.load(preferences);
		assertEquals(0f, data.getMaxSpeed(), 0f);
		assertEquals(0f, data.getAverageSpeed(), 0f);
		assertEquals(0f, data.getDistance(DISTANCE_UNIT.METERS), 0f);
	}
}
