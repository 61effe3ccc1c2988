package dim.yspeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launchShowsTheSpeedometerAndAnAd() {
		Yspeed activity = Host.launch().get();

		assertTrue(RuntimeEnvironment.getApplication() instanceof YspeedApplication);
		YspeedView view = (YspeedView) activity.findViewById(R.id.yspeed);
		assertTrue(view.getThread() != null);
		View ad = activity.findViewById(R.id.adView);
		assertEquals(View.VISIBLE, ad.getVisibility());
		assertEquals("Ad", ((TextView) ad).getText().toString());
	}
}
