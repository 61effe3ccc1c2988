/*
 * Holds a battery charge percentage together with the receiver that produced it.
 */
package dim.battery;

public class BatteryLevel {
	final BatteryLevelReceiver batteryReceiver;
	public int level;

	public BatteryLevel(BatteryLevelReceiver batteryLevelReceiver) {
		batteryReceiver = batteryLevelReceiver;
		level = 0;		
	}
}
