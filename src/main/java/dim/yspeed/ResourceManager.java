/*
 * Process-wide cache of the app's images, keyed by the DRAWABLE and BITMAP enums. load() must run
 * before any getter: it creates fresh maps, decodes each resource once and sets rendering flags on
 * some of them, replacing whatever an earlier call held. The getters cast the raw map values back.
 * Calling one before load throws, because the maps are still null.
 */
package dim.yspeed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.util.HashMap;
import java.util.Map;

public class ResourceManager {

	/**
	 * Images kept as plain Bitmaps rather than drawables, so their pixel size can be read
	 * directly, as DisplayScale does.
	 */
	public enum BITMAP {
		SPEEDOMETER
	}

	/**
	 * Images kept as BitmapDrawables; load() puts an entry for every constant listed here.
	 */
	public enum DRAWABLE {
		BACKGROUND,
		MENU_BUTTON,
		VIEW_BUTTON,
		GPS_ON_BUTTON,
		GPS_OFF_BUTTON,
		ARROW,
		NO_SATS_ICON,
		GPS_DISABLED_ICON,
		ODO_DIGIT_0,
		ODO_DIGIT_1,
		ODO_DIGIT_2,
		ODO_DIGIT_3,
		ODO_DIGIT_4,
		ODO_DIGIT_5,
		ODO_DIGIT_6,
		ODO_DIGIT_7,
		ODO_DIGIT_8,
		ODO_DIGIT_9,
		SPEEDING_ARROW,
		ACCELEROMETER_ARROW,
		SIGN_RED
	}

	/**
	 * Untyped maps created in load(), so each getter casts its value back to the expected class.
	 */
	private Map drawables;
	private Map bitmaps;
	
	/**
	 * Eager singleton created when the class loads; the Resources it needs only arrive later
	 * through load().
	 */
	private static final ResourceManager instance=new ResourceManager();
	
	public static ResourceManager getInstance() {	
		return instance;
	}
	
	public void load(Resources resources) {
		
		// New maps on every call, so a second load replaces all entries instead of merging with
		// the old ones.
		drawables=new HashMap();
		bitmaps=new HashMap();
		
		/** DRAWABLES
		 * 
		 */
		
		drawables.put(DRAWABLE.BACKGROUND, (BitmapDrawable)resources.getDrawable(R.drawable.background));
		((BitmapDrawable)drawables.get(DRAWABLE.BACKGROUND)).setAntiAlias(true);
		((BitmapDrawable)drawables.get(DRAWABLE.BACKGROUND)).setDither(true);
		((BitmapDrawable)drawables.get(DRAWABLE.BACKGROUND)).setFilterBitmap(true);
		
		// These buttons keep their default paint flags; only BACKGROUND and NO_SATS_ICON get
		// anti-aliasing here.
		drawables.put(DRAWABLE.MENU_BUTTON, (BitmapDrawable)resources.getDrawable(R.drawable.menu_btn));
		drawables.put(DRAWABLE.VIEW_BUTTON, (BitmapDrawable)resources.getDrawable(R.drawable.view_btn));
		drawables.put(DRAWABLE.GPS_ON_BUTTON, (BitmapDrawable)resources.getDrawable(R.drawable.turn_on_gps));
		drawables.put(DRAWABLE.GPS_OFF_BUTTON, (BitmapDrawable)resources.getDrawable(R.drawable.turn_off_gps));
		drawables.put(DRAWABLE.ARROW, (BitmapDrawable)resources.getDrawable(R.drawable.arrow_v2));
			// The no-satellites icon gets anti-aliasing, but not the dithering or filtering that
			// the background gets.
			drawables.put(DRAWABLE.NO_SATS_ICON, (BitmapDrawable)resources.getDrawable(R.drawable.no_sats_icon));
		((BitmapDrawable)drawables.get(DRAWABLE.NO_SATS_ICON)).setAntiAlias(true);
		drawables.put(DRAWABLE.GPS_DISABLED_ICON, (BitmapDrawable)resources.getDrawable(R.drawable.gps_disabled_icon));
		drawables.put(DRAWABLE.SPEEDING_ARROW, (BitmapDrawable)resources.getDrawable(R.drawable.speeding_arrow));
		drawables.put(DRAWABLE.ACCELEROMETER_ARROW, (BitmapDrawable)resources.getDrawable(R.drawable.accel_arrow));
		drawables.put(DRAWABLE.SIGN_RED, (BitmapDrawable)resources.getDrawable(R.drawable.sign_red));
		
		// The digit constants are declared in a row, so ODO_DIGIT_0's ordinal plus n is the
		// ordinal of the constant for digit n.
		drawables.put(DRAWABLE.ODO_DIGIT_0, (BitmapDrawable)resources.getDrawable(R.drawable.digit_0));
		drawables.put(DRAWABLE.ODO_DIGIT_1, (BitmapDrawable)resources.getDrawable(R.drawable.digit_1));
		drawables.put(DRAWABLE.ODO_DIGIT_2, (BitmapDrawable)resources.getDrawable(R.drawable.digit_2));
		drawables.put(DRAWABLE.ODO_DIGIT_3, (BitmapDrawable)resources.getDrawable(R.drawable.digit_3));
		drawables.put(DRAWABLE.ODO_DIGIT_4, (BitmapDrawable)resources.getDrawable(R.drawable.digit_4));
		drawables.put(DRAWABLE.ODO_DIGIT_5, (BitmapDrawable)resources.getDrawable(R.drawable.digit_5));
		drawables.put(DRAWABLE.ODO_DIGIT_6, (BitmapDrawable)resources.getDrawable(R.drawable.digit_6));
		drawables.put(DRAWABLE.ODO_DIGIT_7, (BitmapDrawable)resources.getDrawable(R.drawable.digit_7));
		drawables.put(DRAWABLE.ODO_DIGIT_8, (BitmapDrawable)resources.getDrawable(R.drawable.digit_8));
		drawables.put(DRAWABLE.ODO_DIGIT_9, (BitmapDrawable)resources.getDrawable(R.drawable.digit_9));
				
		/** BITMAPS
		 * 
		 */
		
		bitmaps.put(BITMAP.SPEEDOMETER, BitmapFactory.decodeResource(resources, R.drawable.speedometer));
		
	}
		
	/**
	 * Returns null for a key that has no entry, and throws if load has not run.
	 */
	public BitmapDrawable getDrawable(DRAWABLE id) {
		return (BitmapDrawable)drawables.get(id);
	}
	
	public Bitmap getBitmap(BITMAP id) {
		return (Bitmap)bitmaps.get(id);
	}
	

}
