package dim.yspeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launchShowsTheSpeedometerAndAnAd() {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://dim.yspeed/" + R.raw.beep), new ShadowMediaPlayer.MediaInfo());
		Yspeed activity = Robolectric.buildActivity(Yspeed.class).setup().get();

		assertTrue(RuntimeEnvironment.getApplication() instanceof YspeedApplication);
		YspeedView view = (YspeedView) activity.findViewById(R.id.yspeed);
		assertTrue(view.getThread() != null);
		View ad = activity.findViewById(R.id.adView);
		assertEquals(View.VISIBLE, ad.getVisibility());
		assertEquals("Ad", ((TextView) ad).getText().toString());
	}
}
