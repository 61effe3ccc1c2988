package dim.Location;

import android.location.Location;

/**
 *Base class for strategy of the best location search
 */
public abstract class BestLocationStrategy {

    /**
     * Returns true when newLocation should replace currentBestLocation; currentBestLocation may be
     * null, newLocation must not be.
     */
    abstract public boolean isBetterLocation(Location newLocation,
            Location currentBestLocation);

    /**
     * Two null providers count as the same; a null and a non-null provider never do.
     */
    protected boolean isSameProvider(String provider1, String provider2) {
        if (provider1 == null) {
          return provider2 == null;
        }
        return provider1.equals(provider2);
    }
}
