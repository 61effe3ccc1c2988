/*
 * Checks the rects that MainScreenLayout, SpeedDialLayout and YSpeedLayout return for an 800x480
 * screen, including one given in portrait order. It also checks the angle convention for touches
 * around the needle pivot. Ids with no element give an empty Rect.
 */
package dim.yspeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.graphics.Rect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rects that drawing and taps use, on an 800x480 screen (the 683 px dial scales by 0.7). */
@RunWith(RobolectricTestRunner.class)
public class LayoutTest {
	private Resources resources;

	@Before
	public void setUp() {
		resources = RuntimeEnvironment.getApplication().getResources();
		// The layouts are built only after ResourceManager, a shared instance, has the resources.
		ResourceManager.getInstance().load(resources);
	}

	@Test
	public void dialLayoutKeepsItsButtonsAndOdometerInOrder() {
		MainScreenLayout layout = new MainScreenLayout(480, 800, resources);
		// portrait sizes are taken as landscape; the background covers the screen
		assertEquals(new Rect(0, 0, 808, 480), layout.getRect(0));
		Rect dial = layout.getRect(3);
		// 460 px wide and centred on the 800 px width: (800 - 460) / 2 = 170.
		assertEquals(new Rect(170, 0, 630, 460), dial);
		assertEquals(342, layout.getArrowY());
		// menu at the dial's left edge, GPS at its right, view button between
		assertEquals(dial.left, layout.getRect(4).left);
		assertEquals(dial.right, layout.getRect(5).right);
		assertTrue(layout.getRect(24).left > layout.getRect(4).right);
		// odometer digits 10 to 15 run left to right across the odometer bar, 15 holding the units
		Rect bar = layout.getRect(20);
		assertEquals(bar.left, layout.getRect(10).left);
		// Each digit starts where the one before ends, leaving no gaps or overlaps.
		for (int id = 11; id <= 15; id++)
			assertEquals(layout.getRect(id - 1).right, layout.getRect(id).left);
		assertTrue(bar.contains(layout.getRect(15)));
		assertEquals(new Rect(), layout.getRect(99));
	}

	@Test
	public void tripLayoutStacksSpeedDistanceAndTheAlertRing() {
		SpeedDialLayout layout = new SpeedDialLayout(800, 480, resources);
		assertEquals(new Rect(240, 96, 544, 240), layout.getRect(3));
		assertEquals(new Rect(240, 273, 544, 321), layout.getRect(4));
		assertEquals(new Rect(88, 200, 168, 280), layout.getRect(5));
		// Rect 6 is centred over rect 5, the alert ring.
		assertEquals(layout.getRect(5).centerX(), layout.getRect(6).centerX());
		assertEquals(0.7f, layout.getScale(), 0.01f);
		assertEquals(new Rect(), layout.getRect(0));
	}

	@Test
	public void aTouchLevelWithThePivotIsAt0Or180Degrees() {
		YSpeedLayout layout = new YSpeedLayout(800, 480, resources);
		// A touch left of the pivot at its height is 0 degrees and one right of it is 180,
		// matching the needle's angles.
		assertEquals(0f, layout.calculateSpeedWarningAngle(layout.getArrowCenterX() - 50, layout.getArrowCenterY()), 0.001f);
		assertEquals(180f, layout.calculateSpeedWarningAngle(layout.getArrowCenterX() + 50, layout.getArrowCenterY()), 0.001f);
		MainScreenLayout dial = new MainScreenLayout(800, 480, resources);
		// MainScreenLayout.angleTo uses the same convention around its centre and arrow Y.
		assertEquals(180f, dial.angleTo(dial.getCenterX() + 50, dial.getArrowY()), 0.001f);
	}
}
