package dim.Location;

import android.location.Location;

/**
 * Custom implementation of location search best location specific to Yspeed needs 
 */
public class YspeedBestLocationStrategy extends BestLocationStrategy {

    /**
     * Time interval from the current location after which new location is used
     * even is less accurate
     */
    private static final int MAX_TIME_INTERVAL  = 1000;

    /**
     * Public, in metres, and half of the 200 m tolerance used by the Android strategy.
     */
    public static final int MIN_ACCURACY        = 100;

    @Override
    public boolean isBetterLocation(final Location newLocation, final Location currentBestLocation) {
        // Only the current best may be null; newLocation is dereferenced below.
        if (currentBestLocation == null) {
            return true;
        }

        // Check whether the time interval is significant
        final long timeDelta = newLocation.getTime() - currentBestLocation.getTime();
        // With a 1000 ms window, a fix 1001 ms newer always wins whatever its accuracy, while one
        // exactly 1000 ms newer goes on to the accuracy checks.
        final boolean isSignificantlyNewer = timeDelta > MAX_TIME_INTERVAL;
        final boolean isSignificantlyOlder = timeDelta < -MAX_TIME_INTERVAL;
        final boolean isNewer = timeDelta > 0;

        // If it's been more than a second since the current location, use the new location
        // because the user has likely moved
        if (isSignificantlyNewer) {
            return true;
        // If the new location is more than a second older, it must be worse
        } else if (isSignificantlyOlder) {
            return false;
        }

        // Check whether the accuracy is significant
        final int accuracyDelta = (int) (newLocation.getAccuracy() - currentBestLocation.getAccuracy());
        // Truncated to int, so 50.9 m against 50.0 m gives 0 and counts as equally accurate.
        final boolean isLessAccurate = accuracyDelta > 0;
        final boolean isMoreAccurate = accuracyDelta < 0;
        final boolean isSignificantlyLessAccurate = accuracyDelta > MIN_ACCURACY;

        // Check if the old and new location are from the same provider
        final boolean isFromSameProvider = isSameProvider(newLocation.getProvider(),
                currentBestLocation.getProvider());

        // Determine location quality using a combination of timeliness and accuracy
        if (isMoreAccurate) {
            // A more accurate fix is taken even if up to a second older.
            return true;
        } else if (isNewer && !isLessAccurate) {
            // A newer fix of the same or better accuracy replaces the current best from any
            // provider.
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            // A newer fix worse by at most 100 m is accepted only from the same provider.
            return true;
        }
        return false;
    }
}
