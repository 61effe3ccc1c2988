/*
 * Converts the level and scale extras of a battery-changed intent into a percentage; its own
 * onReceive does nothing, so subclasses supply the handling.
 */
package dim.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

public class BatteryLevelReceiver extends BroadcastReceiver {

	public BatteryLevel getBatteryLevel(Intent intent) {
		BatteryLevel batteryLevel = new BatteryLevel(this);

		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int maxLevel = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		// A level of 45 on a scale of 50 gives 90; if both extras are missing, -1 / -1 gives 100.
		batteryLevel.level = Math.round(((float) level / maxLevel) * 100);// return percentage of battery charged. 0..100
		return batteryLevel;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

	}

}
