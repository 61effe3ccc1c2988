/*
 * Checks Converter's factor of 1.609344 between mph and km/h, and its conversion to metres per
 * hour. It also checks SpeedNeedle's mapping, in which 209.21472 km/h is 180 degrees. The needle
 * turns towards its target at 180 degrees per second and stays within 0 to 180.
 */
package dim.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import dim.util.Converter.SPEED_UNIT;
import dim.yspeed.SpeedNeedle;

/** Unit conversion, and the needle's speed to angle and back (180 degrees are 130 mph). */
public class ConverterTest {

	@Test
	public void convertsBetweenKphAndMph() {
		assertEquals(16.09344f, Converter.convert(10, SPEED_UNIT.MPH, SPEED_UNIT.KPH), 1e-4f);
		assertEquals(6.213712f, Converter.convert(10, SPEED_UNIT.KPH, SPEED_UNIT.MPH), 1e-4f);
		assertEquals(10f, Converter.convert(10, SPEED_UNIT.MPH, SPEED_UNIT.MPH), 1e-4f);
		assertEquals(10000f, Converter.convert(10, SPEED_UNIT.KPH, SPEED_UNIT.METERSPH), 1e-2f);
		assertEquals(10f, Converter.convert(16093.44f, SPEED_UNIT.METERSPH, SPEED_UNIT.MPH), 1e-4f);
	}

	@Test
	public void needleAngleAndSpeedConvertBothWays() {
		assertEquals(180f, SpeedNeedle.speedToAngle(209.21472f), 1e-3f);
		assertEquals(90f, SpeedNeedle.speedToAngle(104.60736f), 1e-3f);
		assertEquals(104.60736f, SpeedNeedle.angleToSpeed(90), 1e-3f);
		assertEquals(50f, SpeedNeedle.angleToSpeed(SpeedNeedle.speedToAngle(50)), 1e-3f);
	}

	@Test
	public void needleMovesTowardsTheSpeedWithinTheDial() {
		SpeedNeedle needle = new SpeedNeedle();
		long start = System.currentTimeMillis();
		needle.update(start + 1000, 65); // 65 mph is 90 degrees, reached in 500 ms
		// The update at start+1000 begins the turn, so 250 ms later the needle is halfway, at 45
		// degrees.
		assertEquals(45f, needle.getAngle(start + 1250), 0.01f);
		assertEquals(90f, needle.getAngle(start + 1500), 0.01f);
		needle.update(start + 2000, 300); // beyond the dial
		// 300 clamps to 180, reached from 90 in half of the second that follows.
		assertEquals(180f, needle.getAngle(start + 3000), 0f);
		needle.update(start + 3000, -10);
		// -10 clamps to 0, and 180 degrees take 1 s, so 2 s later the needle is there.
		assertEquals(0f, needle.getAngle(start + 5000), 0f);
	}
}
