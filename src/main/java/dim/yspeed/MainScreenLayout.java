/*
 * Computes pixel rectangles for each numbered element of the main speedometer screen, nearly all
 * placed relative to the scaled speedometer dial (id 3). Most cases read bitmap sizes from the
 * ResourceManager singleton, scale them by one fit factor taken from the speedometer bitmap, and
 * anchor them to a freshly recomputed dial rect. getCenterX and getArrowY give the needle pivot
 * used by the arrow cases and by angleTo, which turns a point into a dial angle. Ids without their
 * own case fall through to BaseLayout.
 */
package dim.yspeed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

/**
 * Defines main screen layout; positions, dimensions, etc.
 */
public class MainScreenLayout extends BaseLayout {

  private Rect gpsButtonRect;
  private Rect gpsStatusRect;
  private Rect odometerRect;
  private int centerX = 0;
  private int centerY = 0;
  /**
   * Arrow width in pixels, from the arrow_width resource scaled by the vertical factor scaleY; set
   * once by initRects in the constructor.
   */
  public int arrowWidth;

  public MainScreenLayout(int screenWidth, int screenHeight, Resources resources) {
    super(screenWidth, screenHeight, resources);
    // initRects reads scaleX, scaleY and resources, so it runs only after super(...) has been
    // called.
    initRects();
  }
  
  /**
   * Hard coded rectangles
   *  TODO: Do we really need these - getElementRects() seems enough???
   */
  @Deprecated
  private void initRects() {
    // Each resource integer is a design-space coordinate; multiplying by scaleX or scaleY maps it
    // onto this view's pixels before truncation to int.
    centerX = (int) (scaleX * resources.getInteger(R.integer.center_x));
    centerY = (int) (scaleY* resources.getInteger(R.integer.center_y));

    gpsButtonRect = new Rect((int) (scaleX* resources.getInteger(R.integer.gps_button_x1)), (int) (scaleY* resources.getInteger(R.integer.gps_button_y1)), (int) (scaleX* resources
        .getInteger(R.integer.gps_button_x2)), (int) (scaleY*resources.getInteger(R.integer.gps_button_y2)));

    gpsStatusRect = new Rect((int) (scaleX* resources.getInteger(R.integer.gps_status_x1)), (int) (scaleY*resources.getInteger(R.integer.gps_status_y1)), (int) (scaleX* resources
        .getInteger(R.integer.gps_status_x2)), (int) (scaleY*resources.getInteger(R.integer.gps_status_y2)));

    odometerRect = new Rect((int)(scaleX*resources.getInteger(R.integer.odo_x1)), (int)(scaleY*resources.getInteger(R.integer.odo_y1)), (int)(scaleX*resources.getInteger(R.integer.odo_x2)), (int)(scaleY*resources.getInteger(R.integer.odo_y2)));
    arrowWidth = (int) (scaleY * resources.getInteger(R.integer.arrow_width));
  }

  /**
   * Half the view width, not the centerX field filled in initRects; the arrows and angleTo pivot
   * on this value.
   */
  public int getCenterX() {
    return viewWidth/2;
  }

  /**
   * Arrow ref point (center, near bottom).
   * Gives the center of the speed arrows.
   * @return Y coordinate
   */
  public int getArrowY(){
    // The pivot sits 24.5% of the dial height below the dial's middle: a 460 px tall dial at top 0
    // gives 230 + 112 = 342.
    Rect dialRect = getElementRect(3);
    int centerY = dialRect.centerY();
    int arrowY =  centerY + (int)(0.245*dialRect.height());
    return arrowY;
  }
  
  /**
   * Second accelerometer indicator - X coord. # 1.
   * 1/6 fraction of screen width is used.
   * @return X coordinate (left).
   */
  public int getLeftX(){
    // For an 800 px wide view this is 133.
    int x = viewWidth/6;
    return x;
  }
  
  /**
   * Second accelerometer indicator - Y coord. (bottom) # 1.
   * @return Y coordinate (bottom).
   */
  public int getBottomY(){
    // Divides the height by 3.5, so a 480 px tall view gives 137 after truncation.
    int y = (int)(viewHeight/3.5);
    return y;
  }
  
  /**
   * Returns object(Bitmap, Drawable, String) pixel size & location.
   * Applies scaling if needed.
   * @return Icon Rect
   */
  @Override
  public Rect getElementRect( int id) {
    Rect result = new Rect();
    int screenWidth = viewWidth;
    int screenHeight = viewHeight;
    // The fit factor computed below is the smaller of the width and height ratios, so the dial
    // fits both ways: an 800x480 view and a 400x400 bitmap give min(2.0, 1.2) = 1.2.
    final Bitmap dialBitmap = ResourceManager.getInstance().getBitmap(ResourceManager.BITMAP.SPEEDOMETER);      
    // To adapt for decreased size ?
    final double scaleValue = Math.min((double)screenWidth/(double)dialBitmap.getWidth(), (double)screenHeight/(double)dialBitmap.getHeight());    
    
    switch(id) {
      case 3:{ // speedometer dial
        // Scaled size less 20 px: 400 * 1.2 = 480, minus 20 gives 460 for each side.
        int w = (int)(dialBitmap.getWidth()*scaleValue)-20;
        int h = (int)(dialBitmap.getHeight()*scaleValue)-20;
        result.set(0, 0, w, h);
        // Centres the dial horizontally while offsetY is forced to 0 so it hugs the top; with an
        // 800 px width, (800 - 460) / 2 = 170 gives (170, 0, 630, 460).
        int offsetX = (screenWidth - result.width())/2;
        int offsetY = 0 * (screenHeight - result.height())/2; // top aligned;
        result.offset(offsetX, offsetY);
        break;
      }
      case 4:{ // menu button
        // The menu icon sits at the dial's left edge, 3% of the dial height below its top, sized
        // by the same fit factor.
        Rect dialRect = getElementRect(3);
        final BitmapDrawable menuIcon = ResourceManager.getInstance().getDrawable(ResourceManager.DRAWABLE.MENU_BUTTON);        
        int left = getElementRect(3).left;
        int right = left + (int)(menuIcon.getBitmap().getWidth()*scaleValue);
        int top = getElementRect(3).top + (int)(dialRect.height()*0.03);
        int bottom = top + (int)(menuIcon.getBitmap().getHeight()*scaleValue);
      
        result.set(left, top, right, bottom);
        break;
      }    
      case 5:{ // GPS button
        Rect dialRect = getElementRect(3);
        // icon      
        int left;
        int right;
        int top;
        int bottom;
        final BitmapDrawable gpsIcon = ResourceManager.getInstance().getDrawable(ResourceManager.DRAWABLE.GPS_ON_BUTTON); 
        
        // Mirrors the menu button: the right edge is flush with the dial's right edge and the icon
        // width extends leftwards.
        right = getElementRect(3).right;      
        left = right-(int)(gpsIcon.getBitmap().getWidth()*scaleValue);
        top     = getElementRect(3).top+ (int)(dialRect.height()*0.03);
        bottom  = top+(int)(gpsIcon.getBitmap().getHeight()*scaleValue);
                
        result.set(left, top, right, bottom);
        break;
      }
      case 6:{ // speed arrow
        int centerX = getCenterX();
        int centerY = getArrowY();
        final BitmapDrawable arrowBitmap = ResourceManager.getInstance().getDrawable(ResourceManager.DRAWABLE.ARROW); 
        
        int w = arrowBitmap.getBitmap().getWidth();
        int h = arrowBitmap.getBitmap().getHeight();

        // The rect's right edge lies half the scaled arrow height right of the pivot; it spans the
        // scaled arrow width leftwards and is vertically centred on the pivot Y.
        int arrowCenterX = centerX + (int)(0.5*h*scaleValue);
        int arrowCenterY = centerY;
        result.set(arrowCenterX - (int)(w*scaleValue), arrowCenterY - (int)(0.5*h*scaleValue), arrowCenterX, arrowCenterY + (int)(0.5*h*scaleValue));
        break;
      }
      case 21:{ // speeding arrow
        int centerX = getCenterX();
        int centerY = getArrowY();
        final BitmapDrawable arrowBitmap = ResourceManager.getInstance().getDrawable(ResourceManager.DRAWABLE.SPEEDING_ARROW); 
        
        int w = arrowBitmap.getBitmap().getWidth();
        int h = arrowBitmap.getBitmap().getHeight();
        Rect dialRect = getElementRect(3);
        // Shrinks the speeding arrow by dial width over dial width plus 30: a 460 px dial gives
        // 460 / 490 ≈ 0.94 of the bitmap size before scaling.
        double spaceDelta = 30.0;
        double ratio = dialRect.width()/(double)(dialRect.width()+spaceDelta);
        h = (int)(ratio*h);
        w = (int)(ratio*w);
        int arrowCenterX = centerX + (int)(0.5*h*scaleValue);
        int arrowCenterY = centerY;
        result.set(arrowCenterX - (int)(w*scaleValue), arrowCenterY - (int)(0.5*h*scaleValue), arrowCenterX, arrowCenterY + (int)(0.5*h*scaleValue));
        break;
      }
      case 22:{ // accelerometer arrow
        int centerX = getCenterX();
        int centerY = getArrowY();
        final BitmapDrawable arrowBitmap = ResourceManager.getInstance().getDrawable(ResourceManager.DRAWABLE.ACCELEROMETER_ARROW); 
        
        int w = arrowBitmap.getBitmap().getWidth();
        int h = arrowBitmap.getBitmap().getHeight();

        // Same shape as the speed arrow but anchored at getLeftX and getBottomY in the upper-left
        // area instead of at the dial pivot.
        int arrowCenterX = getLeftX() + (int)(0.5*h*scaleValue);
        int arrowCenterY = getBottomY();
        result.set(arrowCenterX - (int)(w*scaleValue), arrowCenterY - (int)(0.5*h*scaleValue), arrowCenterX, arrowCenterY + (int)(0.5*h*scaleValue));
        break;
      }
      case 23:{ // distance
        Rect dialRect = getElementRect(3);
        // Spans from 22% to 1% of the dial width in from its right edge, starting 4% of the dial
        // height below its top and 22% of that height tall.
        int left    = dialRect.right-(int)(dialRect.width()*0.22);
        int right   = dialRect.right-(int)(dialRect.width()*0.01);    
        int top     = dialRect.top+(int)(dialRect.height()*0.04);
        int bottom  = top + (int)(dialRect.height()*0.22);
        result.set(left, top, right, bottom);
        break;
      }
      case 24:{ // view button
        Rect dialRect = getElementRect(3);
        final BitmapDrawable viewOnIcon = ResourceManager.getInstance().getDrawable(ResourceManager.DRAWABLE.VIEW_BUTTON); 
        
        // Offset from the dial's left edge by 12% of the root width, not of the dial width.
        int left = (int)(getElementRect(3).left + getRootWidth()*0.12);
        int right = left + (int)(viewOnIcon.getBitmap().getWidth()*scaleValue);
        int top = getElementRect(3).top+(int)(dialRect.height()*0.01);
        int bottom  = top+(int)(viewOnIcon.getBitmap().getHeight()*scaleValue);
        
        result.set(left, top, right, bottom);
        break;
      }    
      
      case 7:
      case 8:{ // GPS satellites icon
        // icon      
        final BitmapDrawable gpsIcon = ResourceManager.getInstance().getDrawable(ResourceManager.DRAWABLE.NO_SATS_ICON); 
        
        // Square box: both sides use the icon's scaled width, and the icon's height is not read.
        result.set(0, 0, (int)(gpsIcon.getBitmap().getWidth() * scaleValue), (int)(gpsIcon.getBitmap().getWidth()*scaleValue));
        Rect r = getElementRect(3);
        // The top-left corner goes one ninth of the dial width right of the dial centre and 20% of
        // the dial height below it.
        int left = r.centerX() +  r.width()/9;
        int bottom  = r.centerY()+(int)(r.height()*0.20);
        result.offset(left, bottom);
        break;
      }      
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 15: { // odometer digits
        final BitmapDrawable digitIcon = ResourceManager.getInstance().getDrawable(ResourceManager.DRAWABLE.ODO_DIGIT_0);
        int w = digitIcon.getBitmap().getWidth();
        int h = digitIcon.getBitmap().getHeight();
        Rect dialRect = getElementRect(3);
        // Places a digit id - 13 slots from the dial centre, w being the truncated scaled digit
        // width: id 10 starts three widths left and id 15 two widths right, so the six digits span
        // centre - 3w to centre + 3w.
        int x = dialRect.centerX() + (id - 9 - 1 - 3)*(int)(w*scaleValue);
        int y = dialRect.centerY()+(int)(dialRect.height()*0.07);
        result.set(0, 0, (int)(w*scaleValue), (int)(h*scaleValue));
        result.offset(x, y);
        break;
      }
      case 20:{ // odometer bar
        final BitmapDrawable digitIcon = ResourceManager.getInstance().getDrawable(ResourceManager.DRAWABLE.ODO_DIGIT_0);
        int w = digitIcon.getBitmap().getWidth();
        int h = digitIcon.getBitmap().getHeight();
        Rect dialRect = getElementRect(3);
        // Covers the six digit slots of ids 10 to 15 at the same Y, with the width taken from the
        // unrounded 6 * w * scale.
        int x = dialRect.centerX() -  3*(int)(w*scaleValue);
        int y = dialRect.centerY()+(int)(dialRect.height()*0.07);
        result.set(0, 0, (int)(w*6*scaleValue), (int)(h*scaleValue));
        result.offset(x, y);
        break;      
        
      }
      default:
        // All remaining ids are resolved by BaseLayout.
        result = super.getElementRect(id);
        break;
    }
    return result;
  }
  
  /**
   * Angle from any located Point (x,y) towards spedo center. 
   * @param x coord.
   * @param y coord.
   * @return Angle in degrees.
   */
  public float angleTo(float x, float y) {
    // Angles are measured from the needle pivot (getCenterX, getArrowY).
    int centerX = getCenterX();
    int centerY = getArrowY();
    double angle = 0.0;

    float deltaX = centerX - x;
    float deltaY = centerY - y;
    // For a point level with the pivot, the angle is 0 when it lies to the left and π otherwise,
    // the pivot itself included; a point below the pivot gets -1 rad.
    if (deltaY == 0)
      if (deltaX > 0)
        angle = 0.0;
      else
        angle = Math.PI;
    else if (deltaY < 0)
      angle = -1.0;
    else
      angle = Math.atan2((double) deltaY / Math.max(deltaX, deltaY), (double) deltaX / Math.max(deltaX, deltaY));

    // Above the pivot, both atan2 arguments are divided by the same positive max, which leaves the
    // angle unchanged: a point 100 px left of and 100 px above the pivot gives 45, and one 100 px
    // right of and above it gives 135; the -1 rad case becomes about -57.3.
    angle = angle * 180.0 / Math.PI;// to degrees (0..180 up; negative below center)
    return (float) angle;
  }
  
}
