/*
 * Launches the app and checks what its start sets up: the custom Application class, the drawing
 * thread, an ad view showing "Ad", and crash reporting as the default uncaught exception handler.
 * It also checks the ad-free purchase, which hides the ad and its menu item only once the billing
 * service reports the item bought.
 */
package dim.yspeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;

import org.acra.ACRA;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The start, crash reporting, ads and the ad-free purchase. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	private static TextView ad(Activity activity) {
		return (TextView) activity.findViewById(R.id.adView);
	}

	@Test
	public void launchShowsTheSpeedometerAndAnAd() {
		Yspeed activity = Host.launch().get();

		assertTrue(RuntimeEnvironment.getApplication() instanceof YspeedApplication);
		assertTrue(Host.view(activity).getThread() != null);
		assertEquals(View.VISIBLE, ad(activity).getVisibility());
		assertEquals("Ad", ad(activity).getText().toString());
	}

	@Test
	public void applicationStartsCrashReporting() {
		Host.launch();
		assertEquals("YOUR_ACRA_FORM_KEY", ACRA.getConfig().formKey());
		assertSame(ACRA.getErrorReporter(), Thread.getDefaultUncaughtExceptionHandler());
	}

	@Test
	public void aPurchaseAnswerAfterStopLoadsNoAd() {
		// Stopping before the looper runs leaves the posted purchase check for Host.idle, so its
		// answer arrives after stop.
		ActivityController<Yspeed> controller = Host.build().create().start().stop();
		Host.idle();
		assertEquals(View.GONE, ad(controller.get()).getVisibility());
		assertEquals("", ad(controller.get()).getText().toString());
	}

	@Test
	public void adFreePurchaseHidesTheAdAndItsMenuItem() {
		Yspeed activity = Host.launch().get();
		ShadowActivity shadow = shadowOf(activity);
		shadow.clickMenuItem(R.id.adfree);
		ShadowActivity.IntentForResult purchase = shadow.getNextStartedActivityForResult();
		assertEquals(InAppBillingService.ACTION_PURCHASE, purchase.intent.getAction());
		// A cancelled flow triggers a new check, which still finds nothing bought.
		shadow.receiveResult(purchase.intent, Activity.RESULT_CANCELED, null);
		assertFalse(activity.isAdFree());
		assertEquals(View.VISIBLE, ad(activity).getVisibility());

		shadow.clickMenuItem(R.id.adfree);
		purchase = shadow.getNextStartedActivityForResult();
		// Marks the item bought on the billing service, so the check run for the OK result finds
		// it.
		InAppBillingService.connect(activity).markPurchased("adfree");
		shadow.receiveResult(purchase.intent, Activity.RESULT_OK, null);
		assertTrue(activity.isAdFree());
		assertEquals(View.GONE, ad(activity).getVisibility());
		// Menu key down and up on the decor view open the options menu, as a hardware key would.
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP })
			activity.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_MENU));
		Host.idle();
		// There is only one match, so just this activity's menu is open.
		assertEquals(1, Host.shownWithText("New trip"));
		assertEquals(0, Host.shownWithText("Ad free"));
	}
}
