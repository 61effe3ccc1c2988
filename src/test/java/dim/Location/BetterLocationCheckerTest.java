/*
 * Pins BetterLocationChecker against one reference fix: gps, time 10000 ms, accuracy 10 m. A fix
 * over 1000 ms newer wins and one over 1000 ms older loses, whatever its accuracy. Closer in time,
 * the more accurate fix wins, and a newer, less accurate one wins only from the same provider and
 * at most 100 m worse.
 */
package dim.Location;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BetterLocationCheckerTest {
	private final LocationChecker checker = new BetterLocationChecker();
	private final Location best = location("gps", 10000, 10);

	private static Location location(String provider, long time, float accuracy) {
		Location location = new Location(provider);
		location.setTime(time);
		location.setAccuracy(accuracy);
		return location;
	}

	@Test
	public void fixesMoreThanASecondApartWinOrLoseOnTime() {
		assertTrue(checker.isBetter(location("gps", 0, 10), null));
		assertTrue(checker.isBetter(location("network", 11001, 500), best));
		assertFalse(checker.isBetter(location("gps", 8999, 1), best));
	}

	@Test
	public void withinASecondAccuracyDecides() {
		assertTrue(checker.isBetter(location("network", 9000, 9), best));
		// 10.9 m against 10 m still counts as no worse, so a newer network fix wins.
		assertTrue(checker.isBetter(location("network", 10001, 10.9f), best));
		assertFalse(checker.isBetter(location("gps", 10000, 10), best));
		assertFalse(checker.isBetter(location("gps", 9500, 11), best));
	}

	@Test
	public void aNewerLessAccurateFixWinsOnlyFromTheSameProviderWithin100Meters() {
		assertTrue(checker.isBetter(location("gps", 10500, 110), best));
		assertFalse(checker.isBetter(location("gps", 10500, 111), best));
		assertFalse(checker.isBetter(location("network", 10500, 20), best));
		// Two null providers count as the same provider.
		assertTrue(checker.isBetter(location(null, 10500, 20), location(null, 10000, 10)));
	}
}
