/*
 * Converts speeds by scaling the input to km/h (k1) and then km/h to the target unit (k2); e.g. 60
 * KPH to MPH gives 1 × 0.6213712 × 60 ≈ 37.28.
 */
package dim.util;

public class Converter {
	public enum SPEED_UNIT {
		METERSPH, KPH, MPH,
	}

	public static float convert(float value, SPEED_UNIT initialUnit, SPEED_UNIT finalUnit) {
		float result;
		float k1=0;
		float k2=0;
		
		switch (initialUnit) {
		case METERSPH:
			k1=0.001f;
			break;
		case KPH:
			k1=1;
			break;
		case MPH:
			k1=1.609344f;
			break;
		}
		
		switch (finalUnit) {
		case METERSPH:
			k2=1000;
			break;
		case KPH:
			k2=1;
			break;
		case MPH:
			k2=0.6213712f;
			break;
		}
				
		result=k1*k2*value;
		
		return result;
	}
}
