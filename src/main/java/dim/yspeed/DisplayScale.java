/*
 * Holds the screen size in landscape order, with the longer side as width, and derives drawing
 * sizes from it. scale() fits a 1150×683 design into the screen, and getRect(0) sizes the
 * background so it covers the whole screen.
 */
package dim.yspeed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

import dim.yspeed.ResourceManager.BITMAP;
import dim.yspeed.ResourceManager.DRAWABLE;

public class DisplayScale {

	protected Resources resources;
	protected int width=480;
	protected int height=320;
	protected float scaleX=1;
	protected float scaleY=1;
	
	public DisplayScale(int width, int height, Resources resources) {
		if (width>height) {
			this.width=width;
			this.height=height;
		} else {
			this.width=height;
			this.height=width;
		}
		this.resources=resources;
		scaleX=(float)width/resources.getInteger(R.integer.screen_width);
		scaleY=(float)height/resources.getInteger(R.integer.screen_height);
		scaleX=1;
		scaleY=1;
	}

	public int getWidth() {
		return width;
	}
		
	public float scale(float number) {
		// The smaller ratio keeps the design inside both axes; e.g. on 1920×1080, min(1080/683 ≈
		// 1.581, 1920/1150 ≈ 1.670) = 1.581, so scale(10) ≈ 15.8.
		return Math.min((float)height/683, (float)width/1150)*number;
	}
	
	public Rect getRect(int number) {
		Rect rect=new Rect();
		double k1, k2;
		int x, y;		
		
		int scrWidth=width;
		int screenHeight=height;
		// ResourceManager.load must have run before this, because its maps are created there.
		Bitmap bitmap=ResourceManager.getInstance().getBitmap(BITMAP.SPEEDOMETER);				

		k1=(double)scrWidth/bitmap.getWidth();
		k2=(double)screenHeight/bitmap.getHeight();
		
		k1=Math.min(k1, k2);
		
		k2=k1;
		
		switch (number) {
		case 0:
			BitmapDrawable drawable=ResourceManager.getInstance().getDrawable(DRAWABLE.BACKGROUND);
			// The larger ratio makes the background cover the screen and overflow on the other
			// axis; e.g. a 1000×500 image on 1920×1080 gives max(1.92, 2.16) = 2.16 and a
			// 2160×1080 rect.
			k1=Math.max((double)scrWidth/drawable.getBitmap().getWidth(), (double)screenHeight/drawable.getBitmap().getHeight());
			k2=k1;
			x=(int)(drawable.getBitmap().getWidth()*k1);
			y=(int)(drawable.getBitmap().getHeight()*k2);
			rect.set(0, 0, x, y);
			break;
		// Any other number yields an empty rect at the origin.
		default:
			break;
		}
				
		return rect;
	}
	
		
}
