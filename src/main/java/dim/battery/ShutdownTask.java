/*
 * Timer task that ends the countdown: it cancels its timer first so it runs once, then, only if
 * shutdown is still pending, posts the notification if enabled and calls the listener.
 */
package dim.battery;

import java.util.Timer;
import java.util.TimerTask;

class ShutdownTask extends TimerTask {
	final BatteryKeeper keeper;
	private final Timer timer;

	ShutdownTask(BatteryKeeper keeper, Timer timer) {
		this.keeper = keeper;
		this.timer = timer;
	}
	@Override
	public void run() {
		timer.cancel();
		if (keeper.isShutdownPending()) {
			if(keeper.statusBarNotification)
				keeper.showShutdownNotification();
			keeper.shutdownListener.onShutdownRequested(BatteryKeeper.notificationId);

		}
	}

}
