/*
 * Surface view that owns the SpeedometerThread drawing the gauges and turns touches into actions.
 * surfaceCreated builds both layouts from the display size, applies the unit preferences and
 * starts the thread; if the old thread had ended, it first makes a new one restored from the old
 * one's state. surfaceDestroyed sets state 3 and joins until the thread exits. Touches are tested
 * against layout rectangles picked by number, and dragging near the warning needle changes the
 * user warning speed, which the unit-picker dialog can also set when it is dismissed.
 */
package dim.yspeed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.TextView;

import dim.Location.LocationData.DISTANCE_UNIT;
import dim.util.Converter.SPEED_UNIT;

public class YspeedView extends SurfaceView implements DialogInterface.OnDismissListener, SurfaceHolder.Callback   {
	/**
	 * Replaced in surfaceCreated after the old one ends, so a reference fetched earlier through
	 * getThread may be stale.
	 */
	SpeedometerThread thread;
	TextView statusView;
	private MainScreenLayout gauge;
	private SpeedDialLayout secondaryGauge;
	private DisplayScale activeGauge;
		
	public SpeedometerThread getThread() {
			return thread;
    	}	
	
	public YspeedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		SurfaceHolder holder=getHolder();
		holder.addCallback(this);
		// The first thread gets TextStatusHandler; replacements made in surfaceCreated get
		// TextStatusHandlerAlt.
		thread=new SpeedometerThread(holder, context, new TextStatusHandler(this));
		setFocusable(true);
		setClickable(true);		
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {		
		// A Java thread cannot be started twice, so an ended thread's state is copied into a
		// Bundle and a new thread resumes from it.
		if (thread.getState()==Thread.State.TERMINATED) {
			Bundle savedBundle=new Bundle();
			savedBundle=thread.saveState(savedBundle);			
			thread=new SpeedometerThread(holder, this.getContext(), new TextStatusHandlerAlt(this));
			thread.pauseThread(savedBundle);
		}		
		Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();		
		// Both layouts are rebuilt from the current display size each time the surface is created.
		gauge=new MainScreenLayout(display.getWidth(), display.getHeight(), getContext().getResources());
		secondaryGauge=new SpeedDialLayout(display.getWidth(), display.getHeight(), getContext().getResources());
		activeGauge=secondaryGauge;
		thread.setLayouts(gauge, secondaryGauge);		
		SharedPreferences preferences = PreferenceManager .getDefaultSharedPreferences(getContext());
		int defaultDistanceUnits=0;
        // The unit preferences are stored as index strings into the enums, so unset values pick
        // index 0 for distance and 1 (KPH) for speed.
        defaultDistanceUnits=Integer.parseInt(preferences.getString("units_distance", "0"));
		thread.setDistanceUnit(DISTANCE_UNIT.values()[defaultDistanceUnits]);
		int defaultSpeedUnits=1;
        defaultSpeedUnits=Integer.parseInt(preferences.getString("units_speed", "1"));
		thread.setSpeedUnit(SPEED_UNIT.values()[defaultSpeedUnits]);		
		// State 1 is set before start, so the thread's loop begins in that state.
		thread.setThreadState(1);
		thread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		boolean retry=true;
		// ask the thread to exit, then wait for it
		thread.setThreadState(3);
		// join is retried after each interruption, so this method only returns once the thread has
		// ended.
		while (retry) {
			try {
				thread.join();
				retry=false;
			} catch (InterruptedException e) {}
		}
	}
	
	public void setTextView(TextView textView) {
		this.statusView=textView;
	}
		
	@Override
	public void onWindowFocusChanged(boolean focused) {
		// Losing window focus, e.g. when a dialog or menu covers the window, stops tracking;
		// getting focus back resumes it.
		if (!focused) {
			thread.stopTracking();
		} else {
			thread.resumeTracking();
		}
	}

	
	public void confirmNewTrip() {
		Resources res=getContext().getResources();
		AlertDialog.Builder alert=new AlertDialog.Builder(getContext());		
		alert.setMessage(res.getString(R.string.new_trip_confirmation));
		alert.setCancelable(true);
		alert.setPositiveButton(res.getString(R.string.yes), new StopClickListener(this)); 
		alert.setNegativeButton(res.getString(R.string.no), new CancelClickListener(this)); 
		alert.create().show();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {		
		float x, y;
		Rect area, touch;
		
		// Touches that arrive before surfaceCreated has built the layouts are consumed and do
		// nothing.
		if (gauge==null || secondaryGauge==null)
			return true;
		x=event.getX();
		y=event.getY();
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// element 4 opens the options menu, element 24 toggles the view mode
			area=gauge.getRect(4);
			// Zero-size rect at the touch point; Rect.intersects needs strict overlap, so for an
			// area (10,10,50,50) a touch at x=10 misses and x=11 hits.
			touch=new Rect((int)x, (int)y, (int)x, (int)y);
			if (Rect.intersects(area, touch)) {
				Activity activity=(Activity)getContext();
				if (activity!=null) {
					activity.openOptionsMenu();
				}
			} else {
				area=gauge.getRect(24);
				touch=new Rect((int)x, (int)y, (int)x, (int)y);
				if (Rect.intersects(area, touch)) {
					thread.toggleViewMode();
				}
			}
			
			// The view mode is read after any toggle above, so the same touch is then tested
			// against the new mode's areas.
			if (thread.getViewMode()==SpeedometerThread.MODE_SPEEDOMETER) {
				
				area=gauge.getRect(7);
				touch=new Rect((int)x, (int)y, (int)x, (int)y);
				if (Rect.intersects(area, touch)) {
					Intent i2=new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);    				
			    	getContext().startActivity(i2);
			    	return true;
				}
	
				area=gauge.getRect(20);
				touch=new Rect((int)x, (int)y, (int)x, (int)y);
				if (Rect.intersects(area, touch)) {
			    	confirmNewTrip();
					return true;
				}
				
				// A tap on the dial's upper arc (angle in (0,180]) at least 10 degrees from the
				// warning needle, between 40% and 100% of the dial radius from the arrow centre,
				// opens the unit picker; e.g. with a 400 px dial the distance must fall in (80,
				// 200).
				float touchAngle=gauge.angleTo(x, y);
				float currentAngle=SpeedNeedle.speedToAngle(thread.getLocationData().getUserWarningSpeed());
				if  (touchAngle>0 && touchAngle<=180 && Math.abs(touchAngle-currentAngle)>=10) {
					int centerX=gauge.getCenterX();
					int centerY=gauge.getArrowY();
					Rect dialRect=gauge.getRect(3);
					int arrowRadius=dialRect.width()/2;
					double distance=Math.sqrt(Math.pow((centerX-x),2)+Math.pow((centerY-y),2));
					if (distance<arrowRadius && distance>arrowRadius*0.4 )
						showUnitPicker();
				}								
			} else {
				// In this mode only the secondary layout's rects are tested, and the first match
				// ends handling.
				area=secondaryGauge.getRect(4);
				touch=new Rect((int)x, (int)y, (int)x, (int)y);
				if (Rect.intersects(area, touch)) {
					confirmNewTrip();
					return true;
				}
				
				area=secondaryGauge.getRect(3);
				touch=new Rect((int)x, (int)y, (int)x, (int)y);
				if (Rect.intersects(area, touch)) {
					showUnitPicker();
					return true;
				}

				area=secondaryGauge.getRect(5);
				touch=new Rect((int)x, (int)y, (int)x, (int)y);
				if (Rect.intersects(area, touch)) {
					showUnitPicker();
					return true;
				}
				
				area=secondaryGauge.getRect(6);
				touch=new Rect((int)x, (int)y, (int)x, (int)y);
				if (Rect.intersects(area, touch)) {
					Intent i2=new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);    				
			    	getContext().startActivity(i2);
			    	return true;
				}

			}

			break;
		case MotionEvent.ACTION_MOVE:
			// Move events use the main layout's geometry in either mode: a drag within 10 degrees
			// of the needle and inside the dial radius sets the warning speed for that angle,
			// truncated to an int.
			float touchAngle=gauge.angleTo(x, y);
			float currentAngle=SpeedNeedle.speedToAngle(thread.getLocationData().getUserWarningSpeed());
			int centerX=gauge.getCenterX();
			int centerY=gauge.getArrowY();
			Rect dialRect=gauge.getRect(3);
			int arrowRadius=dialRect.width()/2;
			double distance=Math.sqrt(Math.pow((centerX-x),2)+Math.pow((centerY-y),2));
			if  (touchAngle>0 && touchAngle<=180 && Math.abs(touchAngle-currentAngle)<10 && distance<arrowRadius) {
				thread.getLocationData().setUserWarningSpeed((int)(SpeedNeedle.angleToSpeed(touchAngle)));
			}
			break;
		default:
			// Other actions, such as ACTION_UP, are consumed without doing anything.
			return true;
		}
		
		return true;
	}	

	protected void showUnitPicker() {		
		int defaultSpeedUnits=1;
		SharedPreferences preferences = PreferenceManager .getDefaultSharedPreferences(getContext());
        // Reads the same index preference as surfaceCreated, so the picker opens in the chosen
        // speed unit.
        defaultSpeedUnits=Integer.parseInt(preferences.getString("units_speed", "1"));		
		SpeedAlertDialog dlg;
		dlg=new SpeedAlertDialog(getContext(), SPEED_UNIT.values()[defaultSpeedUnits]);
		dlg.setOnDismissListener(this);
		dlg.show();
	}

	/**
	 * Size changes are ignored; the layouts are only rebuilt in surfaceCreated.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		SpeedAlertDialog dlg=(SpeedAlertDialog)dialog;
		// A speed of 0 from the dialog leaves the current warning speed unchanged.
		if (dlg!=null && dlg.getSpeedKph()!=0)		
			thread.getLocationData().setUserWarningSpeed(dlg.getSpeedKph());	
	}	
	
}
