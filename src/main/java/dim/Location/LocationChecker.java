package dim.Location;

import android.location.Location;

/**
 * Base for rules that decide whether a new fix should replace the current best one.
 */
public abstract class LocationChecker {

	/**
	 * Determines whether one Location reading is better than the current
	 * Location fix
	 * 
	 * @param location
	 *            The new Location that you want to evaluate
	 * @param currentBestLocation
	 *            The current Location fix, to which you want to compare the new
	 *            one.
	 */
	public abstract boolean isBetter(Location location,
			Location currentBestLocation);

	/**
	 * True when both are null or equal, without calling equals on null.
	 */
	protected boolean equalsNullSafe(String value1, String value2) {
		return value1 == null ? value2 == null : value1.equals(value2);
	}

}
