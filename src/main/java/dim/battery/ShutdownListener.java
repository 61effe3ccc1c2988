/*
 * Callback run when the low-battery countdown expires, given the notification id.
 */
package dim.battery;

public interface ShutdownListener {
	public void onShutdownRequested(int notificationId);
}
