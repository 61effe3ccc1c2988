package dim.Location;

import android.location.Location;

/**
 * Android implementation of best location search algorithm
 */
public class AndroidBestLocationStrategy extends
        BestLocationStrategy {
    /**
     * Milliseconds, compared with Location.getTime() differences: 2 * 60 * 1000 = 120000, which is
     * two minutes.
     */
    private static final int MAX_TIME_INTERVAL  = 2 * 60 * 1000;
    /**
     * Largest accepted increase in the accuracy radius, in metres, for a newer fix from the same
     * provider.
     */
    private static final int MIN_ACCURACY       = 200;

    @Override
    public boolean isBetterLocation(final Location newLocation, final Location currentBestLocation) {
        if (currentBestLocation == null) {
            // A new location is always better than no location
            return true;
        }
        
        // Check whether the time interval is significant
        final long timeDelta = newLocation.getTime() - currentBestLocation.getTime();
        // A difference of exactly 120000 ms in either direction is not significant and goes on to
        // the accuracy checks.
        final boolean isSignificantlyNewer = timeDelta > MAX_TIME_INTERVAL;
        final boolean isSignificantlyOlder = timeDelta < -MAX_TIME_INTERVAL;
        final boolean isNewer = timeDelta > 0;

        // If it's been more than two minutes since the current location, use the new location
        // because the user has likely moved
        if (isSignificantlyNewer) {
            return true;
        // If the new location is more than two minutes older, it must be worse
        } else if (isSignificantlyOlder) {
            return false;
        }

        // Check whether the accuracy is significant
        final int accuracyDelta = (int) (newLocation.getAccuracy() - currentBestLocation.getAccuracy());
        // The cast drops the fraction, so radii under a metre apart count as equal: 10.7 - 10.0
        // gives 0, neither more nor less accurate.
        final boolean isLessAccurate = accuracyDelta > 0;
        final boolean isMoreAccurate = accuracyDelta < 0;
        final boolean isSignificantlyLessAccurate = accuracyDelta > MIN_ACCURACY;

        // Check if the old and new location are from the same provider
        final boolean isFromSameProvider = isSameProvider(newLocation.getProvider(),
                currentBestLocation.getProvider());

        // Determine location quality using a combination of timeliness and accuracy
        if (isMoreAccurate) {
            // The branch order matters: a more accurate fix wins even when it is slightly older,
            // as long as it is within the time window.
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            // A newer fix that is worse by at most 200 m is accepted only when it comes from the
            // same provider.
            return true;
        }
        return false;
    }
}
