/*
 * Turns the level and scale extras of a battery intent into a rounded percentage in a
 * BatteryStatus; onReceive does nothing with broadcasts.
 */
package dim.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

public class BatteryStatusReceiver extends BroadcastReceiver
{
	public class BatteryStatus
	{
		public int batteryPct = 0;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		
	}

	public BatteryStatus getBatteryStatus(Intent batteryIntent)
	{
		BatteryStatus batteryStatus = new BatteryStatus();
		
		int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		// Level 1 on scale 3 gives 33.33, rounded to 33.
		batteryStatus.batteryPct = Math.round(100 * ((float)level/(float)scale));
		
		return batteryStatus;
	}
}
