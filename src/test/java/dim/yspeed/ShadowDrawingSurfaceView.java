package dim.yspeed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Plays the window system's part: the holder draws on a Bitmap the size of the display and keeps
 * the last frame posted.
 */
@Implements(SurfaceView.class)
public class ShadowDrawingSurfaceView extends ShadowSurfaceView {
	private Surface surface;

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		if (surface == null) {
			DisplayMetrics metrics = realView.getContext().getResources().getDisplayMetrics();
			surface = new Surface(metrics.widthPixels, metrics.heightPixels);
		}
		return surface;
	}

	public static class Surface extends FakeSurfaceHolder {
		private final Bitmap bitmap;
		private Bitmap frame;

		Surface(int width, int height) {
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			return new Canvas(bitmap);
		}

		@Override
		public synchronized void unlockCanvasAndPost(Canvas canvas) {
			frame = bitmap.copy(Bitmap.Config.ARGB_8888, false);
			notifyAll();
		}

		/** The first frame posted after this call begins, so it was drawn from the state now. */
		public synchronized Bitmap nextFrame() throws InterruptedException {
			for (int i = 0; i < 2; i++) {
				frame = null;
				while (frame == null)
					wait();
			}
			return frame;
		}

		public void create() {
			for (Callback callback : getCallbacks())
				callback.surfaceCreated(this);
		}

		public void destroy() {
			for (Callback callback : getCallbacks())
				callback.surfaceDestroyed(this);
		}
	}
}
