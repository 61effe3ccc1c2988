package dim.Location;

import android.location.Location;

public class BetterLocationChecker extends LocationChecker {

	@Override
	public boolean isBetter(Location location, Location currentBestLocation) {
		// Only currentBestLocation may be null. A null location throws at getTime.
		if (currentBestLocation == null) {
			// A new location is always better than no location
			return true;
		}

		// Check whether the new location fix is newer or older
		long timeDelta = location.getTime() - currentBestLocation.getTime();
		// Fix times are in milliseconds, so the window is one second either way.
		boolean isSignificantlyNewer = timeDelta > 1000;
		boolean isSignificantlyOlder = timeDelta < -1000;
		boolean isNewer = timeDelta > 0;

		// If it's been more than one second since the current location, use
		// the new location
		// because the user has likely moved
		if (isSignificantlyNewer) {
			return true;
			// If the new location is more than one second older, it must be
			// worse
		} else if (isSignificantlyOlder) {
			return false;
		}

		// Check whether the new location fix is more or less accurate
		// always init as int
		int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation
				.getAccuracy());
		// The cast truncates to whole meters, so accuracy gaps under one meter count as equal.
		boolean isLessAccurate = accuracyDelta > 0;
		boolean isMoreAccurate = accuracyDelta < 0;
		// A fix up to 100 m less accurate still wins if it is newer and comes from the same
		// provider.
		boolean isSignificantlyLessAccurate = accuracyDelta > 100;

		// Check if the old and new location are from the same provider
		boolean isFromSameProvider = equalsNullSafe(location.getProvider(),
				currentBestLocation.getProvider());

		// Determine location quality using a combination of timeliness and
		// accuracy
		if (isMoreAccurate) {
			return true;
		} else if (isNewer && !isLessAccurate) {
			return true;
		} else if (isNewer && !isSignificantlyLessAccurate
				&& isFromSameProvider) {
			return true;
		}else{
			return false;
		}
	}

}
