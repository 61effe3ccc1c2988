/*
 * Connects to the billing service, checks on the main thread whether the ad-free item is owned,
 * caches the answer and hands it to one listener. A purchase starts the buy activity with a fixed
 * request code. handleActivityResult matches that code and runs the check again, so the listener
 * hears the state after the flow.
 */
package dim.inappbilling.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;

/**
 * Asks the billing service whether the ad-free item is bought and starts its purchase.
 */
public class BillingHelper {
	static final int PURCHASE_REQUEST_CODE = 10001;
	static final String SKU_ADFREE = "adfree";

	private InAppBillingService service;
	private BillingListener listener;
	/**
	 * The last checked answer, which stays false until a check completes.
	 */
	private boolean purchased = false;

	/**
	 * The check is posted to the main thread, so its answer reaches the listener set right after
	 * this call.
	 */
	public void init(Activity activity) {
		service = InAppBillingService.connect(activity);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				checkPurchase();
			}
		});
	}

	public void setListener(BillingListener listener) {
		this.listener = listener;
	}

	private void checkPurchase() {
		// Disposed helpers no longer answer.
		if (service == null)
			return;
		purchased = service.isPurchased(SKU_ADFREE);
		// setListener must have run before any check, since the listener is called without a null
		// test.
		listener.onPurchaseChecked(purchased);
	}

	public boolean isPurchased() {
		return purchased;
	}

	public void launchPurchaseFlow(Activity activity) {
		activity.startActivityForResult(service.getBuyIntent(SKU_ADFREE), PURCHASE_REQUEST_CODE);
	}

	/**
	 * Returns false for results of other requests.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != PURCHASE_REQUEST_CODE)
			return false;
		checkPurchase();
		return true;
	}

	public void dispose() {
		service = null;
	}
}
