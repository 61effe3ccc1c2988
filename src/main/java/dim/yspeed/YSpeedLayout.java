/*
 * Computes the on-screen rectangles and anchor points of a speedometer dashboard in landscape
 * coordinates. Sizes come from bitmaps held by the ResourceManager singleton, scaled by one ratio
 * that fits the speedometer bitmap inside the screen. Most elements are placed relative to the
 * SPEEDOMETER rectangle, which getObjectRect rebuilds through recursive calls each time it is
 * needed. The constructor's resource-integer rectangles are filled once by recalculate, while
 * every other method recomputes its result on each call.
 */
package dim.yspeed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.WindowManager;

public class YSpeedLayout
{
  /**
   * Defaults only; the constructor always replaces both with the caller's dimensions.
   */
  private int mWidth = 480;
  private int mHeight = 320;
  private Resources mResources;
  private float mStretchFactorX = 1.0f;
  private float mStretchFactorY = 1.0f;
  private int mArrowCenterX = 0;
  private int mArrowCenterY = 0;
  private Rect mGpsButton;
  private Rect mGpsStatusIcon;
  /**
   * Filled by recalculate from the arrow_width resource integer, scaled by the vertical stretch
   * factor.
   */
  public int arrowWidth;
  private Rect mOdometer;
  public WindowManager mWndManager;


  /**
   * Swapping the dimensions makes mWidth the longer side, so a 480x800 portrait request is stored
   * as 800x480.
   */
  public YSpeedLayout(int width, int height, android.content.res.Resources resources)
  {
    // Always store the layout in landscape orientation
    if (width > height)
    {
      mWidth = width;
      mHeight = height;
    }
    else
    {
      mWidth = height;
      mHeight = width;
    }
    mResources = resources;
    mStretchFactorX = (float) width / (float) mResources.getInteger(R.integer.screen_width);
    mStretchFactorY = (float) height / (float) mResources.getInteger(R.integer.screen_height);
    mStretchFactorX = 1.0f;
    mStretchFactorY = 1.0f;
    // Runs last because it reads mResources and both stretch factors; with both factors at 1.0 the
    // resource integers are used unscaled.
    recalculate();
  }

  /**
   * The ODO_DIGIT constants must stay consecutive, because getObjectRect turns a digit into an
   * index by subtracting the ordinal of ODO_DIGIT_0.
   */
  public enum OBJECT
  {
    BACKGROUND,
    SPEEDOMETER,
    MENU_BUTTON,
    GPS_BUTTON,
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
    ODOMETER,
    SPEEDING_ARROW,
    ACCELEROMETER_ARROW,
    TRIP_PANEL
  };

  public int getHeight()
  {
    return mHeight;
  }

  @Deprecated
  private void recalculate()
  {
    mArrowCenterX = (int) (mResources.getInteger(R.integer.center_x) * mStretchFactorX);
    mArrowCenterY = (int) (mResources.getInteger(R.integer.center_y) * mStretchFactorY);

    mGpsButton = new Rect(
            (int) (mResources.getInteger(R.integer.gps_button_x1) * mStretchFactorX),
            (int) (mResources.getInteger(R.integer.gps_button_y1) * mStretchFactorY),
            (int) (mResources.getInteger(R.integer.gps_button_x2) * mStretchFactorX),
            (int) (mResources.getInteger(R.integer.gps_button_y2) * mStretchFactorY));

    mGpsStatusIcon = new Rect(
            (int) (mResources.getInteger(R.integer.gps_status_x1) * mStretchFactorX),
            (int) (mResources.getInteger(R.integer.gps_status_y1) * mStretchFactorY),
            (int) (mResources.getInteger(R.integer.gps_status_x2) * mStretchFactorX),
            (int) (mResources.getInteger(R.integer.gps_status_y2) * mStretchFactorY));

    mOdometer = new Rect(
            (int) (mResources.getInteger(R.integer.odo_x1) * mStretchFactorX),
            (int) (mResources.getInteger(R.integer.odo_y1) * mStretchFactorY),
            (int) (mResources.getInteger(R.integer.odo_x2) * mStretchFactorX),
            (int) (mResources.getInteger(R.integer.odo_y2) * mStretchFactorY));

    arrowWidth = (int) (mResources.getInteger(R.integer.arrow_width) * mStretchFactorY);
  }

  public int getArrowCenterX()
  {
    return mWidth / 2;
  }

  public int getArrowCenterY()
  {
    Rect speedometerRect = getObjectRect(OBJECT.SPEEDOMETER);
    // The pivot sits 24.5% of the speedometer height below its center, so a 460-pixel-tall dial
    // puts it 112 pixels lower.
    return speedometerRect.centerY() + (int) (speedometerRect.height() * 0.245);
  }

  public int getAccelerometerArrowCenterX()
  {
    return mWidth / 6;
  }

  public int getAccelerometerArrowCenterY()
  {
    // On a 480-pixel-high layout this gives 137.
    return (int) (mHeight / 3.5);
  }

  @Deprecated
  public Rect getGpsButtonArea()
  {
    return mGpsButton;
  }

  @Deprecated
  public Rect getGpsStatusIconArea()
  {
    return mGpsStatusIcon;
  }

  public Rect getOdometerArea()
  {
    return mOdometer;
  }

  private Point getOdometerXY()
  {
    Point result = new Point();
    return result;
  }

  /**
   * Returns a new Rect on every call; object kinds without a case, such as ODO_DIGIT_6 to
   * ODO_DIGIT_9, come back as an empty rectangle.
   */
  public Rect getObjectRect(OBJECT object)
  {
    Rect result = new Rect();
    Rect speedometerRect;
    int objectWidth, objectHeight;

    final int width = mWidth;
    final int height = mHeight;

    final Bitmap speedometer = ResourceManager.getInstance().getBitmap(ResourceManager.BITMAP.SPEEDOMETER);
    double widthRatio = ((double)width / (double)speedometer.getWidth());
    double heightRatio = ((double)height / (double)speedometer.getHeight());
    // Takes the smaller ratio, so the speedometer fits both dimensions.
    // An 800x480 screen with a 600x600 bitmap gives min(1.333, 0.8) = 0.8.
    double ratio = Math.min(widthRatio, heightRatio);

    switch (object)
    {
      case BACKGROUND:
        BitmapDrawable background = ResourceManager.getInstance().getDrawable(ResourceManager.DRAWABLE.BACKGROUND);
        widthRatio = ((double)width / (double)background.getBitmap().getWidth());
        heightRatio = ((double)height / (double)background.getBitmap().getHeight());
        // Uses the larger ratio so the background covers the whole screen; an 800x480 screen with
        // a 400x400 bitmap scales by 2.0 to 800x800, overflowing at the bottom.
        ratio = Math.max(widthRatio, heightRatio);
        objectWidth = (int) (background.getBitmap().getWidth() * ratio);
        objectHeight = (int) (background.getBitmap().getHeight() * ratio);
        result.set(0, 0, objectWidth, objectHeight);
        break;
      case SPEEDOMETER:
        // The dial is 20 pixels smaller than the scaled bitmap in each direction: 600x600 at ratio
        // 0.8 gives 460x460.
        result.set(0, 0, (int)(speedometer.getWidth()*ratio) - 20, (int)(speedometer.getHeight()*ratio) - 20);
        // Centers the dial horizontally while its top stays at 0; on an 800-wide screen a 460-wide
        // dial starts at x 170.
        result.offset((width - result.width())/2, (height - result.height())/2*0);
        break;
      case MENU_BUTTON:
        speedometerRect = getObjectRect(OBJECT.SPEEDOMETER);
        BitmapDrawable menuButton = ResourceManager.getInstance().getDrawable(ResourceManager.DRAWABLE.MENU_BUTTON);
        objectWidth = (int) (menuButton.getBitmap().getWidth() * ratio);
        objectHeight = (int) (menuButton.getBitmap().getHeight() * ratio);
        int left = getObjectRect(OBJECT.SPEEDOMETER).left;
        int right = left + objectWidth;
        // The button is aligned to the dial's left edge and sits 3% of the dial height below its
        // top.
        int top = getObjectRect(OBJECT.SPEEDOMETER).top + (int)(speedometerRect.height() * 0.03);
        int bottom = top + objectHeight;
        result.set(left, top, right, bottom);
        break;
      case GPS_BUTTON:
        speedometerRect = getObjectRect(OBJECT.SPEEDOMETER);
        BitmapDrawable gpsOnDrawable = ResourceManager.getInstance().getDrawable(ResourceManager.DRAWABLE.GPS_ON_BUTTON);
        objectWidth = (int) (gpsOnDrawable.getBitmap().getWidth() * ratio);
        objectHeight = (int) (gpsOnDrawable.getBitmap().getHeight() * ratio);
        right = getObjectRect(OBJECT.SPEEDOMETER).right;
        // Mirrors the menu button by aligning to the dial's right edge.
        left = right - objectWidth;
        top = getObjectRect(OBJECT.SPEEDOMETER).top + (int)(speedometerRect.height() * 0.03);
        bottom = top + objectHeight;
        result.set(left, top, right, bottom);
        break;
      case ARROW:
        int center_x = getArrowCenterX();
        int center_y = getArrowCenterY();
        BitmapDrawable arrow = ResourceManager.getInstance().getDrawable(ResourceManager.DRAWABLE.ARROW);
        objectWidth = arrow.getBitmap().getWidth();
        objectHeight = arrow.getBitmap().getHeight();
        // The pivot lies half the scaled height in from the right edge, so the arrow body extends
        // left of the pivot and is centered on it vertically.
        right = center_x + (int) (objectHeight * 0.5 * ratio);
        left = right - (int) (objectWidth * ratio);
        top = center_y - (int) (objectHeight * ratio / 2.0);
        bottom = center_y + (int) (objectHeight * ratio / 2.0);
        result.set(left, top, right, bottom);
        break;
      case SPEEDING_ARROW:
        center_x = getArrowCenterX();
        center_y = getArrowCenterY();
        BitmapDrawable speeding_arrow = ResourceManager.getInstance().getDrawable(ResourceManager.DRAWABLE.SPEEDING_ARROW);
        objectWidth = speeding_arrow.getBitmap().getWidth();
        objectHeight = speeding_arrow.getBitmap().getHeight();
        speedometerRect = getObjectRect(OBJECT.SPEEDOMETER);
        // Shrinks the speeding arrow slightly relative to the normal arrow; a 460-wide dial gives
        // k = 460/490, about 0.94.
        double k = speedometerRect.width() / (speedometerRect.width()+30.0);
        objectWidth = (int)(objectWidth * k);
        objectHeight = (int)(objectHeight * k);
        right = center_x + (int) (objectHeight * 0.5 * ratio);
        left = right - (int) (objectWidth * ratio);
        top = center_y - (int) (objectHeight * ratio / 2.0);
        bottom = center_y + (int) (objectHeight * ratio / 2.0);
        result.set(left, top, right, bottom);
        break;
      case ACCELEROMETER_ARROW:
        center_x = getArrowCenterX();
        center_y = getArrowCenterY();
        BitmapDrawable acceleration_arrow = ResourceManager.getInstance().getDrawable(ResourceManager.DRAWABLE.ACCELEROMETER_ARROW);
        objectWidth = acceleration_arrow.getBitmap().getWidth();
        objectHeight = acceleration_arrow.getBitmap().getHeight();
        // These centers replace the ones read above, placing this arrow in the upper-left part of
        // the screen rather than on the dial.
        center_x = getAccelerometerArrowCenterX();
        center_y = getAccelerometerArrowCenterY();
        right = center_x + (int) (objectHeight * 0.5 * ratio);
        left = right - (int) (objectWidth * ratio);
        top = center_y - (int) (objectHeight * ratio / 2.0);
        bottom = center_y + (int) (objectHeight * ratio / 2.0);
        result.set(left, top, right, bottom);
        break;
      case NO_SATS_ICON:
      case GPS_DISABLED_ICON:
        BitmapDrawable no_sats_icon = ResourceManager.getInstance().getDrawable(ResourceManager.DRAWABLE.NO_SATS_ICON);
        // Both dimensions use the bitmap width, so the icon is always square, and both icon kinds
        // share this rectangle.
        result.set(0, 0, (int) (no_sats_icon.getBitmap().getWidth() * ratio), (int) (no_sats_icon.getBitmap().getWidth() * ratio));
        Rect rect = getObjectRect(OBJECT.SPEEDOMETER);
        // The icon's top-left corner sits one ninth of the dial width right of center and 20% of
        // its height below center.
        center_x = rect.centerX() + (rect.width() / 9);
        center_y = rect.centerY() + (int) (rect.height() * 0.2);
        result.offset(center_x, center_y);
        break;
      case ODO_DIGIT_0:
      case ODO_DIGIT_1:
      case ODO_DIGIT_2:
      case ODO_DIGIT_3:
      case ODO_DIGIT_4:
      case ODO_DIGIT_5:
        BitmapDrawable odo_d0 = ResourceManager.getInstance().getDrawable(ResourceManager.DRAWABLE.ODO_DIGIT_0);
        objectWidth = odo_d0.getBitmap().getWidth();
        objectHeight = odo_d0.getBitmap().getHeight();
        int digit = object.ordinal() - OBJECT.ODO_DIGIT_0.ordinal();
        speedometerRect = getObjectRect(OBJECT.SPEEDOMETER);
        // Digits 0 to 2 fall left of the dial center and 3 to 5 right of it; with 20-pixel digits,
        // digit 0 starts 60 pixels left and digit 5 starts 40 pixels right.
        int x_offset = speedometerRect.centerX() + (digit - 3) * (int) (objectWidth*ratio);
        int y_offset = speedometerRect.centerY() + (int)(speedometerRect.height() * 0.07);
        result.set(0, 0, (int) (objectWidth*ratio), (int) (objectHeight*ratio));
        result.offset(x_offset, y_offset);
        break;
      case ODOMETER:
        odo_d0 = ResourceManager.getInstance().getDrawable(ResourceManager.DRAWABLE.ODO_DIGIT_0);
        objectWidth = odo_d0.getBitmap().getWidth();
        objectHeight = odo_d0.getBitmap().getHeight();
        speedometerRect = getObjectRect(OBJECT.SPEEDOMETER);
        // Spans the same six digit cells as ODO_DIGIT_0 to ODO_DIGIT_5, from three digit widths
        // left of center to three right.
        x_offset = speedometerRect.centerX() - (int) (objectWidth*ratio)*3;
        y_offset = speedometerRect.centerY() + (int)(speedometerRect.height() * 0.07);
        result.set(0, 0, (int) (objectWidth*6*ratio), (int) (objectHeight*ratio));
        result.offset(x_offset, y_offset);
        break;
      case TRIP_PANEL:
        speedometerRect = getObjectRect(OBJECT.SPEEDOMETER);
        // The panel occupies the band from 22% to 1% of the dial width in from its right edge,
        // starting 4% below its top and 22% tall.
        left = speedometerRect.right - (int)(speedometerRect.width() * 0.22);
        right = speedometerRect.right - (int)(speedometerRect.width() *0.01);
        top = speedometerRect.top + (int)(speedometerRect.height() * 0.04);
        bottom = top + (int)(speedometerRect.height() * 0.22);
        result.set(left, top, right, bottom);
        break;
      default:
        break;
    }
    return result;
  }

  /**
   * The result holds two points on a ray from the arrow pivot rather than a sorted box: left/top
   * lies 25 and right/bottom 47 bitmap pixels inside the dial radius, both scaled by ratio.
   */
  public Rect getSpeedLimitArrowRect(int angleInDegrees)
  {
    Rect result = new Rect();
    final int width = mWidth;
    final int height = mHeight;

    final Bitmap speedometer = ResourceManager.getInstance().getBitmap(ResourceManager.BITMAP.SPEEDOMETER);
    double widthRatio = ((double)width / (double)speedometer.getWidth());
    double heightRatio = ((double)height / (double)speedometer.getHeight());
    double ratio = Math.min(widthRatio, heightRatio);
    int center_x = getArrowCenterX();
    int center_y = getArrowCenterY();

    int speedometerRadius = speedometer.getWidth() / 2;
    // Subtracting the cosine makes 0 degrees point left of the pivot and 90 degrees point up; at
    // 180 degrees left ends up greater than right.
    int left = (int)(center_x - (speedometerRadius - 25) * Math.cos(angleInDegrees * Math.PI / 180.0) * ratio);
    int top = (int)(center_y - (speedometerRadius - 25) * Math.sin(angleInDegrees * Math.PI / 180.0) * ratio);
    int right = (int)(center_x - (speedometerRadius - 47) * Math.cos(angleInDegrees * Math.PI / 180.0) * ratio);
    int bottom = (int)(center_y - (speedometerRadius - 47) * Math.sin(angleInDegrees * Math.PI / 180.0) * ratio);
    result.set(left, top, right, bottom);
    return result;
  }

  /**
   * Maps a touch point to degrees in the same convention as getSpeedLimitArrowRect, with 0 to the
   * left of the pivot and 90 straight above it.
   */
  public float calculateSpeedWarningAngle(float x, float y)
  {
    int arrowCenterX = getArrowCenterX();
    int arrowCenterY = getArrowCenterY();
    float dx = (float) arrowCenterX - x;
    float dy = (float) arrowCenterY - y;
    double angle = .0;
    // A point level with the pivot gives 0 degrees when it lies to the left and 180 degrees
    // otherwise, including the pivot itself.
    if (dy == 0)
    {
      if (dx > 0)
        angle = 0;
      else
        angle = Math.PI;
    }
    else if (dy < 0)
    {
      // Points below the pivot give -1 radian, returned as about -57.3 degrees.
      angle = -1;
    }
    else
    {
      // Here dy is positive, so dividing both arguments by the same positive maximum leaves atan2
      // unchanged and the result stays between 0 and 180 degrees.
      angle = Math.atan2((double)dy / (double)Math.max(dx, dy), (double)dx / (double)Math.max(dx, dy));
    }
    return (float) (angle * 180 / Math.PI);
  }

  public float getFontSize(float base_size)
  {
    // Scales relative to a 683-pixel-high reference, so a base size of 40 on a 480-pixel-high
    // layout becomes about 28.1.
    return base_size * mHeight / 683.0f;
  }
}
