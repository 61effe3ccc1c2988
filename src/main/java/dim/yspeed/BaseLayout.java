/*
 * Holds the landscape size that DisplayScale settled on and sends every getRect lookup through
 * getElementRect, so a subclass overriding getElementRect changes both.
 */
package dim.yspeed;

import android.content.res.Resources;
import android.graphics.Rect;

/**
 * Base of the screen layouts: the landscape view size and the element rects that drawing and
 * touches use.
 */
public class BaseLayout extends DisplayScale {

  protected int viewWidth;
  protected int viewHeight;

  public BaseLayout(int width, int height, Resources resources) {
    super(width, height, resources);
    viewWidth = this.width;
    viewHeight = this.height;
  }

  /**
   * Ids without a layout of their own fall back to DisplayScale (0 is the background).
   */
  public Rect getElementRect(int id) {
    return super.getRect(id);
  }

  @Override
  public Rect getRect(int number) {
    return getElementRect(number);
  }

  public int getRootWidth() {
    return viewWidth;
  }

  /**
   * The factor that scale(float) applies.
   */
  public float getScale() {
    // Scaling 1 yields the factor itself, for example 0.7 for the 683 px dial on an 800x480
    // screen.
    return scale(1);
  }
}
