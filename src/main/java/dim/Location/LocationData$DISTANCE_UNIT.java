package dim.Location;

/**
 * Chooses the unit getDistance converts the meter total into.
 */
public enum LocationData$DISTANCE_UNIT{ // enum for get Distance selection
	METERS, KM, MILES
}
