/*
 * Watches battery broadcasts and, once the charge falls to the threshold, schedules a shutdown
 * after a set number of minutes. onReceive sets shutdownPending and starts a ShutdownTask timer.
 * If a later broadcast shows the level above the threshold, the flag is cleared and the task does
 * nothing when it fires. Settings come from preferences in the constructor, before monitoring
 * starts, and broadcasts are received only when the feature is enabled.
 */
package dim.battery;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.widget.Toast;

import java.util.Timer;

public class BatteryKeeper extends BatteryLevelReceiver {

	/**
	 * The same id is used to post the notification and is passed to the listener, so the listener
	 * can refer to that notification.
	 */
	public static final int notificationId = "BatteryKeeper".hashCode(); 
	
	public boolean shutdownPending = false;
	public boolean registered = false;

	ShutdownListener shutdownListener;
		
	private int thresholdPercent;
	private int shutdownMinutes;
	private boolean warnBeforeShutdown;
	private boolean enabled;

	boolean statusBarNotification;

	private Context context;

	public BatteryKeeper(Context context, ShutdownListener shutdownListener, SharedPreferences preferences) {
		this.context = context;
		this.shutdownListener = shutdownListener;
		loadPreferences(preferences); 
		
		startMonitoring();
	}
	
	public void startMonitoring() {
		// The registered flag keeps to one registration, so repeated calls do not register twice;
		// nothing is registered while disabled.
		if (isEnabled() && !registered) {
			context.registerReceiver(this, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			registered = true;
		}
	}
	public void stopMonitoring() {
		if (registered) {
			context.unregisterReceiver(this);
			registered = false;
		}
	}

	protected void finalize() {
		context.unregisterReceiver(this);
	}

	public void onReceive(Context context, Intent intent) {
		if (!isEnabled())
			return;
		// With the default threshold of 10, a level of 10 or less starts the countdown; the
		// pending check stops each later low broadcast from starting another timer.
		if (getBatteryLevel(intent).level <= getThreshold()) {
			if(!isShutdownPending())
				startShutdownCountdown(); // when battery level has been got below of threshold
		} else {
			setShutdownPending(false); //when battery level has been got greater of threshold
		}

	}

	private void startShutdownCountdown() {
		setShutdownPending(true);

		if (warnBeforeShutdown)
			showShutdownWarning();
		
		Timer countdown = new Timer();
		// The delay is shutdownMinutes * 60000 ms, so 15 gives 15 minutes. The task cancels its
		// timer, so it runs once.
		countdown.schedule(new ShutdownTask(this, countdown), shutdownMinutes * 60 * 1000, Long.MAX_VALUE);
	}

	public void loadPreferences(SharedPreferences preferences) {
		enabled = preferences.getBoolean("enable_battery_keeper", false);

		warnBeforeShutdown = preferences.getBoolean("display_warning_about_shutdown",true);
		// Both numbers are stored as strings, so a non-numeric value makes parseInt throw
		// NumberFormatException.
		thresholdPercent = Integer.parseInt(preferences.getString("battery_state_threshold", "10"));
		shutdownMinutes = Integer.parseInt(preferences.getString("shutdown_on_lowbattery_inverval","15"));
		statusBarNotification = preferences.getBoolean("enable_status_bar_notification",true);
	}

	private void showShutdownWarning() {
		Toast.makeText(context, "Application will be turned off due to low battery status", Toast.LENGTH_LONG).show();
	}

	public boolean isEnabled() {
		return enabled;
	}

	public float getThreshold() {
		return thresholdPercent;
	}

	/**
	 * Synchronized because the timer thread reads the flag while broadcasts set it.
	 */
	synchronized private void setShutdownPending(boolean shutdownPending) {
		this.shutdownPending = shutdownPending;
	}

	synchronized final boolean isShutdownPending() {
		return shutdownPending;
	}

	final void showShutdownNotification() {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		CharSequence title = "Yspeed";
		CharSequence message = "Yspeed has been turned off due to low battery status";

		Notification notification = new Notification(android.R.drawable.ic_menu_gallery, "Yspeed turned off", System
				.currentTimeMillis());

		// Tapping the notification starts the component of the given context's class, and
		// auto-cancel removes the notification.
		Intent notificationIntent = new Intent(context, context.getClass());

		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

		notification.setLatestEventInfo(context, title, message, pendingIntent);

		notification.flags = Notification.FLAG_AUTO_CANCEL;

		notificationManager.notify(notificationId, notification);
	}

}
