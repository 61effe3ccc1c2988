/*
 * Lays out a digital speed screen as rectangles taken from fractions of the view size, with the
 * speed number (id 3) serving as the anchor for the unit, the GPS area and the GPS icon. Only the
 * icon case also scales by the fit factor of the speedometer bitmap. Ids without a case return an
 * empty Rect.
 */
package dim.yspeed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

/**
 * Defines screen layout; positions, dimensions, etc.
 */
public class SpeedDialLayout extends BaseLayout {
  
  public SpeedDialLayout(int rootWidth, int rootHeight, Resources resources) {
    super(rootWidth, rootHeight, resources);
  }  
  
  /**
   * Returns object(Bitmap, Drawable, String) pixel size & location.
   * Applies scaling if needed.
   * @return element Rect
   */
  @Override
  public Rect getElementRect( int id) {
    Rect result = new Rect();
    int screenWidth = viewWidth;
    int screenHeight = viewHeight;
    // Fit factor: the smaller of the width and height ratios between the view and the dial bitmap,
    // used here only for the GPS icon.
    final Bitmap dialBitmap = ResourceManager.getInstance().getBitmap(ResourceManager.BITMAP.SPEEDOMETER);      
    // To adapt for decreased size ?
    double scaleValue = Math.min((double)screenWidth/(double)dialBitmap.getWidth(), (double)screenHeight/(double)dialBitmap.getHeight());
        
    switch(id) {
      case 3:{ // speed number
        // An 800x480 view gives (240, 96, 544, 240).
        result = new Rect((int)(0.3*viewWidth) , (int)(0.2*viewHeight), (int)(0.68*viewWidth), (int)(0.5*viewHeight));
        break;
      }
      case 4:{ // unit, below the speed number
        Rect speedRect = getElementRect(3);
        // Same width as the speed number, in a band from 7% to 17% of the view height below its
        // bottom.
        result = new Rect(speedRect.left, speedRect.bottom  + (int)(viewHeight*0.07), speedRect.right, (int)(speedRect.bottom + viewHeight*0.17));
        break;
      }
      case 5:{ // GPS area
        Rect speedRect = getElementRect(3);
        int gpsRectExtent = (int)(screenWidth*0.05);
        // Half the width lying right of the speed rect, measured from x = 0: 800 - 544 = 256 gives
        // 128.
        int centerX = (int)((viewWidth - speedRect.right)/2.0);
        int centerY = speedRect.bottom;
        // A square whose side is 2 × 5% of the view width, centred level with the speed number's
        // bottom.
        result = new Rect(centerX - gpsRectExtent, centerY - gpsRectExtent, centerX + gpsRectExtent, centerY + gpsRectExtent);
        break;
      }
      case 6:
      case 7: {
        // icon      
        final Rect gpsRect = getElementRect(5);
        final BitmapDrawable gpsIcon = ResourceManager.getInstance().getDrawable(ResourceManager.DRAWABLE.NO_SATS_ICON); 
        // A square sized by the icon's scaled width, centred horizontally on the GPS area, with
        // its top at 65% of the view height.
        result.set(0, 0, (int)(gpsIcon.getBitmap().getWidth() * scaleValue), (int)(gpsIcon.getBitmap().getWidth()*scaleValue));
        result.offset((int)(gpsRect.centerX()-result.width()*0.5), (int)(viewHeight*0.65));
        break;
      }
      default:
          break;
    }
    return result;
  }
}
