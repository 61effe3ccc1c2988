/*
 * Supplies the platform parts the app needs under Robolectric. These are a media entry for the
 * beep, a SurfaceView holder that draws into a Bitmap and hands out finished frames, and a
 * LocationManager shadow that keeps GpsStatus listeners and delivers status events and fixes.
 * Helpers that trigger main-thread work idle the main looper before returning, so callers can
 * assert right after.
 */
package dim.yspeed;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManagerGlobal;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Plays the host's parts under Robolectric and no more: the media framework knows the beep, the
 * window system gives YspeedView a surface over a Bitmap, and the location service takes GpsStatus
 * listeners as Android does for the app's target SDK.
 */
public class Host {

	/** The app's main activity from its manifest, its beep known to the media framework. */
	public static ActivityController<Yspeed> build() {
		// ShadowMediaPlayer needs info for each data source it is asked to play, and the key here
		// is the beep's raw resource URI.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://dim.yspeed/" + R.raw.beep),
				new ShadowMediaPlayer.MediaInfo());
		return Robolectric.buildActivity(Yspeed.class);
	}

	/** Launches the app as Android does: create, start, resume, visible, focus. */
	public static ActivityController<Yspeed> launch() {
		// setup() runs create, start, postCreate, resume and visible, and focus is given last, as
		// a real window would give it.
		return build().setup().windowFocusChanged(true);
	}

	/** The user leaves the app, say for its settings, and comes back. */
	public static void leaveAndReturn(ActivityController<Yspeed> controller) {
		// Pause with loss of focus, then resume with focus again, in the order a real return
		// brings them.
		controller.pause().windowFocusChanged(false).resume().windowFocusChanged(true);
	}

	public static Surface surface(Yspeed activity) {
		// The cast holds because SurfaceViewShadow hands out a Surface as every SurfaceView's
		// holder.
		return (Surface) view(activity).getHolder();
	}

	public static YspeedView view(Yspeed activity) {
		return (YspeedView) activity.findViewById(R.id.yspeed);
	}

	public static void touch(Yspeed activity, int action, double x, double y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, and idling afterwards lets the view finish
		// handling the event.
		view(activity).dispatchTouchEvent(MotionEvent.obtain(now, now, action, (float) x, (float) y, 0));
		idle();
	}

	/** A finger down and up at x, y on the app's view. */
	public static void tap(Yspeed activity, double x, double y) {
		touch(activity, MotionEvent.ACTION_DOWN, x, y);
		touch(activity, MotionEvent.ACTION_UP, x, y);
	}

	/** How many views of the app's windows, its options menu among them, show the text. */
	public static int shownWithText(String text) {
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		ArrayList<View> found = new ArrayList<View>();
		// FIND_VIEWS_WITH_TEXT matches substrings without regard to case, so one search can count
		// several differently worded views.
		for (String name : windows.getViewRootNames())
			windows.getRootView(name).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return found.size();
	}

	public static Gps gps() {
		return Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Implements(SurfaceView.class)
	public static class SurfaceViewShadow extends ShadowSurfaceView {
		private Surface surface;

		@Implementation
		@Override
		protected SurfaceHolder getHolder() {
			// Created once per view on first request and sized to the display metrics, so the
			// callbacks the view adds stay on one holder.
			if (surface == null) {
				DisplayMetrics metrics = realView.getContext().getResources().getDisplayMetrics();
				surface = new Surface(metrics.widthPixels, metrics.heightPixels);
			}
			return surface;
		}
	}

	/** A holder that draws on a Bitmap and keeps the last frame posted. */
	public static class Surface extends ShadowSurfaceView.FakeSurfaceHolder {
		private final Bitmap bitmap;
		private Bitmap frame;

		Surface(int width, int height) {
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			// Every frame draws over the same bitmap, and the dirty rect is ignored.
			return new Canvas(bitmap);
		}

		@Override
		public synchronized void unlockCanvasAndPost(Canvas canvas) {
			// Copies the finished frame so later drawing cannot change it, then wakes nextFrame.
			frame = bitmap.copy(Bitmap.Config.ARGB_8888, false);
			notifyAll();
		}

		/** A frame begun after this call, so drawn from the state now. */
		public synchronized Bitmap nextFrame() throws InterruptedException {
			// Two posts are awaited: the first may have been drawn from state older than this
			// call, while the second begins after it. Each wait gives up the lock so the drawing
			// thread can post.
			for (int i = 0; i < 2; i++) {
				frame = null;
				wait(10000);
				if (frame == null)
					throw new AssertionError("no frame drawn in 10 s");
			}
			return frame;
		}

		public void create() {
			// Fires the callbacks the view registered, as the window system does when a surface
			// appears.
			for (Callback callback : getCallbacks())
				callback.surfaceCreated(this);
		}

		public void destroy() {
			for (Callback callback : getCallbacks())
				callback.surfaceDestroyed(this);
		}
	}

	@Implements(LocationManager.class)
	public static class Gps extends ShadowLocationManager {
		/**
		 * A copy-on-write set lets status() iterate while listeners add or remove themselves, and
		 * it drops duplicate registrations.
		 */
		private final Set<GpsStatus.Listener> statusListeners = new CopyOnWriteArraySet<GpsStatus.Listener>();

		@Implementation
		@Override
		protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
			statusListeners.add(listener);
			return true;
		}

		@Implementation
		@Override
		protected void removeGpsStatusListener(GpsStatus.Listener listener) {
			statusListeners.remove(listener);
		}

		public void status(int event) {
			for (GpsStatus.Listener listener : statusListeners)
				listener.onGpsStatusChanged(event);
		}

		/** Delivers a GPS fix taken now. */
		public void fix(double latitude, double longitude, float speed, float accuracy) {
			Location location = new Location(LocationManager.GPS_PROVIDER);
			location.setLatitude(latitude);
			location.setLongitude(longitude);
			location.setSpeed(speed);
			location.setAccuracy(accuracy);
			// Stamped with the wall clock, so fixes from callers that sleep between them are that
			// far apart.
			location.setTime(System.currentTimeMillis());
			simulateLocation(location);
			idle();
		}
	}
}
