package dim.yspeed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;

import dim.Location.BetterLocationChecker;
import dim.Location.LocationChecker;
import dim.Location.LocationData;
import dim.Location.LocationData.DISTANCE_UNIT;
import dim.fix.FixHolder;
import dim.util.Converter;
import dim.util.Converter.SPEED_UNIT;

/**
 * Render thread that is also the GPS listener: location and GPS-status callbacks feed LocationData
 * and the SpeedNeedle, and run() redraws the surface from them in a loop. The surfaceHolder object
 * doubles as the lock shared by frame drawing, the unit and layout setters, state changes and GPS
 * registration.
 */
class SpeedometerThread extends Thread implements GpsStatus.Listener,
		LocationListener {

	/**
	 * Thread states 0 and 1; run() also treats 2 as paused and 3 as the signal to leave its loop,
	 * both passed as plain numbers.
	 */
	public final int GPS_OFF_STATE = 0;
	public final int GPS_ON_STATE = 1;
	private MainScreenLayout layout = null;
	private SpeedDialLayout tripLayout = null;
	/**
	 * The view-mode values that toggleViewMode() cycles through and that are stored under
	 * "view_mode".
	 */
	public static int MODE_SPEEDOMETER = 0;
	public static int MODE_TRIP = 1;
	private int viewMode = MODE_SPEEDOMETER;
	
	static float lastSpeed = 0f;
	public static double totalDistance = 0.0d;
	public static long startTime;
	private FixHolder fixHolder = null;

	final Paint speedometerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);


	/**
	 * Volatile because run() polls it in a loop on this thread while other threads change it
	 * through setThreadState().
	 */
	private volatile int threadState = 0;
	private boolean hasFix = false;
	private long lastFixTime = 0;
	private boolean gpsActive = false;
	private long lastUpdateTime = 0;


	private ResourceManager resourceManager = null;
	
	/**
	 * Ticked once per drawn frame inside run().
	 */
	private CountingTimer frameTimer;

	/**
	 * The last fix accepted by the filter; handleNoFix() sets its speed to 0 in place.
	 */
	private Location lastLocation;
	private LocationChecker locationFilter = null;

	private LocationData locationData = null;

	private int gpsRefreshRate = 0;
	private Context context;
	private SurfaceHolder surfaceHolder;

	LocationManager locationManager;

	private Handler handler;

	private int textState;
	private int[] digitDrawables;
	private SpeedNeedle speedTracker;
	private Resources resources;
	private BeepPlayer speedingAlert;
	/**
	 * Both units start null, so the caller must set them before the first frame, because drawing
	 * converts and labels with them.
	 */
	private DISTANCE_UNIT distanceUnit = null;
	private SPEED_UNIT speedUnit = null;
	private Typeface boldTypeface;
	private Typeface digitalTypeface;

	public SpeedometerThread(SurfaceHolder surfaceHolder, Context context,
			Handler handler) {

		setName("YspeedThread");

		this.surfaceHolder = surfaceHolder;
		this.handler = handler;
		this.context = context;

		// surfaceHolder must be assigned first, since requestGpsUpdates() locks on it.
		this.locationManager = (LocationManager) this.context
				.getSystemService(Context.LOCATION_SERVICE);

		// A failure to register with the GPS provider is dropped here so the thread can still be
		// built; resumeTracking() and setRefreshRate() try again.
		try {
			requestGpsUpdates();
		} catch (Exception e) {
		}
		resourceManager = ResourceManager.getInstance();
		resources = context.getResources();
		this.resourceManager.load( this.resources );
		this.locationFilter = new BetterLocationChecker();

		this.locationData = new LocationData();
		this.locationData
				.load(PreferenceManager.getDefaultSharedPreferences(this.context));

		// LocationData holds its speeds in KPH, so the 130 MPH cap is converted before it is
		// stored.
		this.locationData.setMaxAllowedSpeed(Converter.convert(130, SPEED_UNIT.MPH, SPEED_UNIT.KPH));
		this.digitDrawables = new int[] { R.drawable.digit_0,
				R.drawable.digit_1, R.drawable.digit_2, R.drawable.digit_3,
				R.drawable.digit_4, R.drawable.digit_5, R.drawable.digit_6,
				R.drawable.digit_7, R.drawable.digit_8, R.drawable.digit_9, };

		// locationData and speedingAlert must exist before loadPreferences(), which writes the
		// warning speed and the alert switch into them.
		this.speedTracker = new SpeedNeedle();
		frameTimer = new CountingTimer();
		speedingAlert = new BeepPlayer(this.context);
		this.loadPreferences();

		boldTypeface = Typeface.createFromAsset(this.context.getAssets(),
				"fonts/verdanab.ttf");
		digitalTypeface = Typeface.createFromAsset(this.context.getAssets(),
				"fonts/DS-DIGIB.TTF");

		this.setThreadState(this.GPS_OFF_STATE);

	}

	public void loadPreferences() {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this.context);
		// The rate is stored as a string and parsed; a value that is not a number makes parseInt
		// throw. It becomes the minimum time between updates that is passed to
		// requestLocationUpdates.
		int prefRefreshRate = Integer.parseInt(settings.getString(
				"gps_refresh_rate", "0"));

		// gpsRefreshRate starts at 0, so the default "0" does not trigger a second GPS
		// registration; any other value removes the updates and registers again.
		if (prefRefreshRate != getRefreshRate()) {
			setRefreshRate(prefRefreshRate);
		}
		// Read back from the same key that stopTracking() writes, so the warning speed carries
		// over between instances.
		float warningSpeed = settings
				.getFloat("speeding_value_float", 70f);
		locationData.setUserWarningSpeed(warningSpeed);
		speedingAlert.setEnabled(settings.getBoolean("enable_speeding", true));
		
		this.viewMode =settings.getInt("view_mode", MODE_SPEEDOMETER);
	}

	public LocationData getLocationData() {
		return locationData;
	}

	/**
	 * Takes the surfaceHolder lock so that a state change cannot land in the middle of a frame.
	 */
	public void setThreadState(int newState) {
		synchronized (surfaceHolder) {
			sendStatusMessage(newState, null);
		}
		
	}

	/**
	 * Stores the new state in both textState and threadState, then posts a message to the UI
	 * handler. Either branch sends a Bundle with an empty "text" and "viz" set to INVISIBLE.
	 */
	public void sendStatusMessage(int newState, CharSequence message) {
		synchronized (surfaceHolder) {
			textState = newState;
			threadState = newState;
			if (this.textState == this.GPS_ON_STATE) {
				Message msg = handler.obtainMessage();
				Bundle b = new Bundle();
				b.putString("text", "");
				b.putInt("viz", View.INVISIBLE);
				msg.setData(b);
				handler.sendMessage(msg);
			} else {
				Message msg = handler.obtainMessage();
				Bundle b = new Bundle();
				b.putString("text", "");
				b.putInt("viz", View.INVISIBLE);
				msg.setData(b);
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Shown only while the GPS provider is switched off, in layout element 8.
	 */
	private void drawGpsDisabledIcon(Canvas c) {
		// draw the gps disabled png
		if (!this.isGpsEnabled()) {
			BitmapDrawable gpsDisabled = this.resourceManager
					.getDrawable(ResourceManager.DRAWABLE.GPS_DISABLED_ICON);
			gpsDisabled.setBounds(layout.getElementRect(8));
			gpsDisabled.draw(c);
		}
	}

	/**
	 * Shown only while the provider is on but isGpsFixed() is false, so this icon and the disabled
	 * icon never appear together.
	 */
	private void drawNoSatsIcon(Canvas c) {
		if (this.isGpsEnabled() && !this.isGpsFixed()) {
			BitmapDrawable noSats = this.resourceManager
					.getDrawable(ResourceManager.DRAWABLE.NO_SATS_ICON);
			noSats.setBounds(layout.getElementRect(7));
			noSats.draw(c);
		}
	}

	
	  private void drawBackground(Canvas c)
	  {
	    BitmapDrawable background = this.resourceManager.getDrawable(ResourceManager.DRAWABLE.BACKGROUND);

	    background.setBounds(this.layout.getElementRect(0));
	    background.setAntiAlias(true);
	    background.setDither(true);

	    background.draw(c);
	  }

	  /**
	   * Scales the whole dial bitmap into layout element 3; bitmap filtering smooths the resize. A
	   * drawing error is dropped so the rest of the frame still draws.
	   */
	  private void drawSpeedometerBitmap(Canvas c)
	  {
	    Bitmap speedometerBitmap = this.resourceManager.getBitmap(ResourceManager.BITMAP.SPEEDOMETER);

	    
	    Rect sourceRect = new Rect(0, 0, speedometerBitmap.getWidth(), speedometerBitmap.getHeight());

	    Rect targetRect = this.layout.getElementRect(3);

	    this.speedometerPaint.setFilterBitmap(true);
	    this.speedometerPaint.setDither(true);
	    try{
	    c.drawBitmap(speedometerBitmap, sourceRect, targetRect, this.speedometerPaint);
	    }catch(Exception e){
	    }
	  }

	  /**
	   * Draws two concentric scales, each swept over 180 degrees by rotating a horizontal tick
	   * drawn left of centre about (centerX, arrowY). The outer scale is in the selected unit and
	   * the inner one in the other unit. speedTracker's maximum is in MPH, so it is converted for
	   * whichever scale is in KPH.
	   */
	  private void drawSpeedScale(Canvas c)
	  {
	    Paint paint = new Paint();
	    paint.setAntiAlias(true);
	    paint.setStrokeWidth(3.0F);
	    paint.setColor(Color.WHITE);
	    paint.setTypeface(this.boldTypeface);
	    paint.setTextSize(this.layout.scale(42.0F));

	    int centerX = this.layout.getElementRect(3).centerX();
	    int centerY = this.layout.getArrowY();
	    int radius = this.layout.getElementRect(3).width() / 2;

	    float outerMaxSpeed = speedTracker.getMaxSpeed();
	    float innerMaxSpeed = speedTracker.getMaxSpeed();

	    if (getSpeedUnit() == SPEED_UNIT.KPH )
	      outerMaxSpeed = Converter.convert(outerMaxSpeed, SPEED_UNIT.MPH, SPEED_UNIT.KPH);
	    else {
	      innerMaxSpeed = Converter.convert(innerMaxSpeed, SPEED_UNIT.MPH, SPEED_UNIT.KPH);
	    }
	    int subDialStep = 0;
	    // Example: an outer maximum of 160 gives 16 labelled steps and 80 ticks spaced 180/80 =
	    // 2.25 degrees apart; loop runs markers 0 to 80 inclusive, so the last tick lands on 180
	    // degrees.
	    int subDialCount = (int)(outerMaxSpeed / 10.0F);
	    float tickDistance = 180.0F / (outerMaxSpeed / 10.0F * 5.0F);
	    double accumulatedAngle = 0.0D;

	    for (int marker = 0; marker < subDialCount * 5 + 1; marker++) {
	      // Every 10th tick is a long white major tick. Every 5th tick is a medium grey tick when
	      // the maximum is above 200 and otherwise white. All other ticks are short and grey.
	      if (marker % 10 == 0){
	        subDialStep = 0;
	      }
	      else if (marker % 5 == 0)
	      {
	        if (outerMaxSpeed > 200.0F)
	          subDialStep = 1;
	        else {
	          subDialStep = 0;
	        }

	      }
	      else {
	        subDialStep = 2;
	      }
	      switch (subDialStep) {
	      case 1:
	        paint.setColor(Color.GRAY);
	        paint.setStrokeWidth(3.0F);

	        c.save();
	        c.rotate((float)accumulatedAngle, this.layout.getCenterX(), this.layout.getArrowY());

	        c.drawLine((int)(centerX - radius * 0.91F), this.layout.getArrowY(), (int)(centerX - radius * 0.81F), this.layout.getArrowY(), paint);

	        c.restore();

	        break;
	      case 0:
	        paint.setColor(Color.WHITE);
	        paint.setStrokeWidth(5.0F);

	        c.save();
	        c.rotate((float)accumulatedAngle, this.layout.getCenterX(), this.layout.getArrowY());

	        c.drawLine((int)(centerX - radius * 0.91F), this.layout.getArrowY(), (int)(centerX - radius * 0.81F), this.layout.getArrowY(), paint);

	        c.restore();

	        break;
	      case 2:
	        paint.setColor(Color.GRAY);
	        paint.setStrokeWidth(2.0F);

	        c.save();
	        c.rotate((float)accumulatedAngle, this.layout.getCenterX(), this.layout.getArrowY());

	        c.drawLine((int)(centerX - radius * 0.88F), this.layout.getArrowY(), (int)(centerX - radius * 0.82F), this.layout.getArrowY(), paint);

	        c.restore();

	        break;
	      }

	      // The angle grows by tickDistance each pass; drawing always starts at 0 degrees, the
	      // left end of the dial.
	      accumulatedAngle += tickDistance;
	    }

	    paint.setColor(Color.WHITE);
	    // One label every 5 ticks, reading markerValue*10; with 2.25-degree ticks they sit 11.25
	    // degrees apart. Above 200 only the even ones are drawn, so the labels step by 20.
	    for (int markerValue = 0; markerValue <= subDialCount; markerValue++) {
	      if ((outerMaxSpeed > 200.0F) && 
	        (markerValue % 2 != 0)) {
	        continue;
	      }

	      double angleRad = Math.toRadians(5.0F * tickDistance * markerValue);

	      String speedLabel = Integer.toString(markerValue * 10);

	      Rect helperRect = new Rect();
	      paint.getTextBounds(speedLabel, 0, speedLabel.length(), helperRect);
	      // Places the label at 0.765 of the radius. Shifting left by the text width times
	      // sin(angle/2) lets labels near the right end (180 degrees) end at the circle instead of
	      // starting on it. Adding height times sin(angle) lowers labels near the top.
	      double x = centerX - radius * Math.cos(angleRad) * 0.765F;
	      x -= helperRect.width() * Math.sin(Math.toRadians(5.0F * tickDistance * markerValue * 0.5D));

	      double y = centerY - radius * Math.sin(angleRad) * 0.765F;
	      y += helperRect.height() * Math.sin(angleRad);

	      c.drawText(speedLabel, (float)x, (float)y, paint);
	    }

	    if (getSpeedUnit() == SPEED_UNIT.KPH){
	    	
	    }

	    // The inner scale starts at marker 1, so it has neither a zero tick nor a zero label. Its
	    // ticks sit 180/(innerMax/20) degrees apart, one per 20 units.
	    subDialCount = (int)(innerMaxSpeed / 20.0F);

	    paint.setColor(Color.parseColor("#e5cc77"));
	    paint.setTextSize(this.layout.scale(30.0F));
	    for (int markerValue = 1; markerValue <= subDialCount; markerValue++) {
	      paint.setStrokeWidth(2.0F);

	      c.save();
	      c.rotate(180.0F / (innerMaxSpeed / 20.0F) * markerValue, this.layout.getCenterX(), this.layout.getArrowY());

	      c.drawLine((int)(centerX - radius * 0.58F), this.layout.getArrowY(), (int)(centerX - radius * 0.55F), this.layout.getArrowY(), paint);

	      c.restore();
	    }

	    for (int markerValue = 1; markerValue <= subDialCount; markerValue++) {
	      // Above 300, only the even inner labels are drawn, so the labels step by 40.
	      if ((innerMaxSpeed > 300.0F) && 
	        (markerValue % 2 != 0)) {
	        continue;
	      }

	      double angleRad = Math.toRadians(180.0F / (innerMaxSpeed / 20.0F) * markerValue);

	      String speedLabel = Integer.toString(markerValue * 20);

	      Rect helperRect = new Rect();
	      paint.getTextBounds(speedLabel, 0, speedLabel.length(), helperRect);

	      double x = centerX - radius * Math.cos(angleRad) * 0.48F;
	      x -= helperRect.width() * Math.sin(Math.toRadians(90.0F / subDialCount * markerValue));

	      double y = centerY - radius * Math.sin(angleRad) * 0.48F;
	      y += helperRect.height() * Math.sin(angleRad);

	      c.drawText(speedLabel, (float)x, (float)y, paint);
	    }

	    paint.setTypeface(this.boldTypeface);
	    paint.setTextSize(this.layout.scale(24.14F));
	    paint.setColor(Color.parseColor("#796c3e"));

	    // The inactive unit label is drawn at 0.478 of the radius and the active one at 0.735,
	    // both just below the needle's rectangle (element 6).
	    int unitStringActive = 0;
	    int unitStringInactive = 0;
	    if (getSpeedUnit() == SPEED_UNIT.KPH) {
	      unitStringActive = R.string.kph;
	      unitStringInactive = R.string.mph;
	    }
	    else {
	      unitStringActive = R.string.mph;
	      unitStringInactive = R.string.kph;
	    }

	    c.drawText(this.resources.getString(unitStringInactive), (int)(centerX + radius * 0.478F), this.layout.getElementRect(6).bottom + radius * 0.03F, paint);

	    paint.setColor(Color.GRAY);

	    c.drawText(this.resources.getString(unitStringActive), (int)(centerX + radius * 0.735F), this.layout.getElementRect(6).bottom + radius * 0.03F, paint);
	  }

	  private void drawMenuButton(Canvas c)
	  {
	    BitmapDrawable menuDrawable = this.resourceManager.getDrawable(ResourceManager.DRAWABLE.MENU_BUTTON);
	    menuDrawable.setBounds(this.layout.getElementRect(4));
	    menuDrawable.draw(c);
	  }

	  private void drawViewButton(Canvas c)
	  {
		    BitmapDrawable viewDrawable = this.resourceManager.getDrawable(ResourceManager.DRAWABLE.VIEW_BUTTON);
		    viewDrawable.setBounds(this.layout.getElementRect(24));
		    viewDrawable.draw(c);
	  }
	
	  /**
	   * Takes six digits from the integer distance. Example: 1234.7 becomes 1234; digit 0 is 1234
	   * % 10 / 1 = 4 and digit 1 is 1234 % 100 / 10 = 3. Digit 0 goes to element 15 and digit 5 to
	   * element 10, so the ones digit is drawn rightmost. Distances of 1,000,000 or more show only
	   * their last six digits.
	   */
	  private void drawOdometer(Canvas c) {
	    int digitCount = 6;
	    for (int digit = 0; digit < digitCount; digit++) {
	      int digitValue = (int)this.locationData.getDistance(getDistanceUnit()) % (int)Math.pow(10.0D, digit + 1) / (int)Math.pow(10.0D, digit);

	      // Relies on ODO_DIGIT_0 to ODO_DIGIT_9 being consecutive in the DRAWABLE enum, so that
	      // adding the digit to the ordinal picks its image.
	      ResourceManager.DRAWABLE digitImage = ResourceManager.DRAWABLE.values()[(digitValue + ResourceManager.DRAWABLE.ODO_DIGIT_0.ordinal())];

	      BitmapDrawable bmpDigit = this.resourceManager.getDrawable(digitImage);
	      bmpDigit.setBounds(this.layout.getElementRect(5 - digit + 9 + 1));

	      bmpDigit.draw(c);
	    }
	  }

	  private void drawNeedle(Canvas c)
	  {
	    c.save();

	    BitmapDrawable bmpArrow = this.resourceManager.getDrawable(ResourceManager.DRAWABLE.ARROW);
	    bmpArrow.setBounds(this.layout.getElementRect(6));

	    // The angle is taken at the current time rather than at the last fix, so SpeedNeedle can
	    // move the needle between GPS updates.
	    c.rotate(speedTracker.getAngle(System.currentTimeMillis()), this.layout.getCenterX(), this.layout.getArrowY());

	    bmpArrow.draw(c);
	    c.restore();
	  }

	  private void drawSpeedingArrow(Canvas c) {
	    c.save();

	    BitmapDrawable bmpArrow = this.resourceManager.getDrawable(ResourceManager.DRAWABLE.SPEEDING_ARROW);
	    bmpArrow.setBounds(this.layout.getElementRect(21));

	    // Rotates about the same pivot as the needle, so the marker points at the user's warning
	    // speed on the dial.
	    c.rotate(SpeedNeedle.speedToAngle(this.locationData.getUserWarningSpeed()), this.layout.getCenterX(), this.layout.getArrowY());

	    bmpArrow.draw(c);
	    c.restore();
	  }

	  /**
	   * Average and maximum speeds are stored in KPH and converted to the selected unit. Each
	   * value is right-aligned against a label: the average ends at the width of the first 7
	   * characters of its title, and the maximum ends at 70% of the rectangle's width.
	   */
	  private void drawTripStats(Canvas c)
	  {
	    String sSpeedUnit = "";
	    switch (getSpeedUnit()) {
	    case KPH:
	      sSpeedUnit = this.resources.getString(R.string.kph);
	      break;
	    case MPH:
	      sSpeedUnit = this.resources.getString(R.string.mph);
	      break;
	    default:
	    }
	    String maxSpeedTitle = this.resources.getString(R.string.max_speed_title);
	    String averageSpeedTitle = this.resources.getString(R.string.average_speed_title);

	    float averageSpeed = Converter.convert(this.locationData.getAverageSpeed(), SPEED_UNIT.KPH, getSpeedUnit());

	    float maxSpeed = Converter.convert(this.locationData.getMaxSpeed(), SPEED_UNIT.KPH, getSpeedUnit());

	    Rect helperRect = new Rect();

	    Rect tripRect = this.layout.getElementRect(23);
	    float tripRectY = tripRect.top;
	    float verdanaSize = this.layout.scale(25.0F);
	    float digitalSize = this.layout.scale(50.0F);

	    Paint textPaint = new Paint();
	    textPaint.setColor(Color.WHITE);
	    textPaint.setTextSize(verdanaSize);
	    textPaint.setAntiAlias(true);
	    textPaint.setTypeface(this.digitalTypeface);
	    // Measures only the first 7 characters, so the average-speed title must have at least that
	    // many; the max-speed title below needs at least 3.
	    textPaint.getTextBounds(averageSpeedTitle, 0, 7, helperRect);
	    float labelStart = tripRectY + helperRect.height();

	    c.drawText(averageSpeedTitle, tripRect.left, labelStart, textPaint);

	    float averageSpeedX = tripRect.left + helperRect.width();
	    // Rows sit at 43% and 73% of the rectangle's height, and the maximum value sits on its
	    // bottom edge.
	    float startY = tripRect.top + 43 * tripRect.height() / 100;

	    textPaint.setTextSize(digitalSize);
	    textPaint.setColor(Color.YELLOW);
	    textPaint.setTypeface(this.digitalTypeface);

	    String averageSpeedString = Long.toString(Math.round(averageSpeed));
	    textPaint.getTextBounds(averageSpeedString, 0, averageSpeedString.length(), helperRect);
	    c.drawText(averageSpeedString, averageSpeedX - helperRect.width(), startY, textPaint);

	    textPaint.setTextSize(verdanaSize);
	    textPaint.setColor(Color.WHITE);
	    c.drawText(sSpeedUnit, tripRect.left + tripRect.width() / 2, startY, textPaint);

	    textPaint.setColor(Color.WHITE);
	    textPaint.setTextSize(verdanaSize);
	    textPaint.setAntiAlias(true);
	    textPaint.getTextBounds(maxSpeedTitle, 0, 3, helperRect);
	    float topSpeedX = tripRect.left + tripRect.width() * 7 / 10;

	    startY = tripRect.top + 73 * tripRect.height() / 100;
	    c.drawText(maxSpeedTitle, topSpeedX - helperRect.width(), startY, textPaint);
	    textPaint.setTextSize(digitalSize);
	    textPaint.setColor(Color.YELLOW);
	    startY = tripRect.bottom;

	    String maxSpeedString = Integer.toString(Math.round(maxSpeed));
	    textPaint.getTextBounds(maxSpeedString, 0, maxSpeedString.length(), helperRect);
	    c.drawText(maxSpeedString, topSpeedX - helperRect.width(), startY, textPaint);

	    textPaint.setTextSize(verdanaSize);
	    textPaint.setColor(Color.WHITE);
	    c.drawText(sSpeedUnit, tripRect.left + tripRect.width() * 8 / 10, startY, textPaint);
	  }
	
	  /**
	   * Draws one character at a time, from the last to the first, stepping left by the width of
	   * "5" plus 10%. This gives every digit the same pitch, so a changing number does not shift
	   * sideways. Example: "123" at x=300 with "5" 20 wide puts '3' at 300, '2' at 278 and '1' at
	   * 256. It leaves the paint right-aligned, which is why callers set LEFT again afterwards.
	   */
	  private void drawRightAlignedText ( Canvas canvas, String text, int x, int y, Paint paint )
	  {
	      paint.setTextAlign(Paint.Align.RIGHT);
	    	float preferredCharWidth = paint.measureText("5");
	    	float space = preferredCharWidth * 0.1f;
	    	for (int i=0; i<text.length(); i++){
		    	canvas.drawText( text, text.length() - i - 1, text.length() - i, x - (preferredCharWidth + space)*i, y, paint);
	    	}
	  }

	  /**
	   * Draws the background and view button, then the view chosen by viewMode, and finally the
	   * menu button on top in both views. It also starts or pauses the speeding alert on each
	   * frame.
	   */
	  private void drawFrame(Canvas c)
	  {
		  drawBackground(c);
		  drawViewButton(c);
		  
		  if (this.viewMode == this.MODE_TRIP){
			  
			  Paint speedPaint = new Paint();
		      speedPaint.setAntiAlias(true);
		      speedPaint.setStrokeWidth(1.0F);
		      speedPaint.setColor(Color.WHITE);
		      speedPaint.setTypeface(this.digitalTypeface);
		      			      
		      speedPaint.setTextSize(this.tripLayout.scale(300f));
		      // Shows "--" until isGpsFixed() is true.
		      String speedString = this.isGpsFixed() ? Integer.toString((int)this.locationData.getSpeed(this.getSpeedUnit())) : "--" ;
		      Rect tripStatsRect = this.tripLayout.getElementRect(4);
		      Rect tripSpeedRect = this.tripLayout.getElementRect(3);
		      drawRightAlignedText(c, speedString, tripSpeedRect.right, tripSpeedRect.bottom, speedPaint);
		      
		      
		      
		      
		      speedPaint.setTextSize(layout.scale(50.0F));
		      float unitX = (float) (tripStatsRect.right + this.tripLayout.getScale()*.01);
		      String unit = this.getSpeedUnitLabel();
		      speedPaint.setTextAlign(Paint.Align.LEFT);
		      c.drawText(unit, unitX, tripSpeedRect.bottom, speedPaint);
		      
		      speedString = Integer.toString( (int) this.locationData.getDistance( this.getDistanceUnit() ) );
		      speedPaint.setTextSize(layout.scale(100.0F));
		      speedPaint.setColor(Color.parseColor("#3ad85c"));
		      drawRightAlignedText(c, speedString, tripStatsRect.right, tripStatsRect.bottom, speedPaint);
		      
		      speedPaint.setTextSize(layout.scale(30.0F));
		      speedPaint.setTextAlign(Paint.Align.LEFT);
		      Rect helperRect = new Rect();
		      String label = "trip";
		      speedPaint.getTextBounds(label, 0, label.length(), helperRect);
		      c.drawText("trip", unitX, tripStatsRect.top + helperRect.height(), speedPaint);
		      unit = this.getDistanceUnitLabel();
		      speedPaint.getTextBounds(unit, 0, unit.length(), helperRect);
		      c.drawText(unit, unitX, tripStatsRect.bottom, speedPaint);
		      
		      Rect warnRect = this.tripLayout.getElementRect( 5 );
		      
		      //draw outer red circle
		      speedPaint.setColor( Color.RED);
		      // The warning-speed badge is a red disc with a white disc at 0.4 of the width inside
		      // it. The warning speed is converted from KPH and centred on the badge, horizontally
		      // by half its measured width.
		      c.drawCircle(warnRect.exactCenterX(), warnRect.centerY(), (float)(warnRect.width() / 2.), speedPaint);
		      
		      //draw inner white circle
		      speedPaint.setColor( Color.WHITE);
		      c.drawCircle(warnRect.exactCenterX(), warnRect.centerY(), (float)(warnRect.width() * .4), speedPaint);
		      
		      int warningSpeedInUserUnit = (int) Converter.convert( this.locationData.getUserWarningSpeed(), SPEED_UNIT.KPH, this.speedUnit);
		      speedPaint.setTextSize(layout.scale(60.f));
		      speedPaint.setColor( Color.BLACK);
		      speedString = Integer.toString(warningSpeedInUserUnit);
		      speedPaint.getTextBounds(unit, 0, 1, helperRect);
		      speedPaint.setTextAlign(Paint.Align.LEFT);
		      int speedX =(int) (warnRect.centerX() - (speedPaint.measureText(speedString) * .5) );
		      int speedY =(int) (warnRect.centerY() + (helperRect.height() * .5) );
		      c.drawText(speedString, speedX, speedY, speedPaint);
		      
		      // Trip view uses its own layout slots for the same GPS icons: 7 for disabled and 6
		      // for no satellites.
		      if (!this.isGpsEnabled()) {
					BitmapDrawable gpsDisabled = this.resourceManager
							.getDrawable(ResourceManager.DRAWABLE.GPS_DISABLED_ICON);
					gpsDisabled.setBounds(this.tripLayout.getElementRect(7));
					gpsDisabled.draw(c);
				}else if ( !this.isGpsFixed() ){
					BitmapDrawable noSats = this.resourceManager
							.getDrawable(ResourceManager.DRAWABLE.NO_SATS_ICON);
					noSats.setBounds(this.tripLayout.getElementRect(6));
					noSats.draw(c);
				}
	  	  }else{
			  
			  this.drawSpeedometerBitmap(c);
			  this.drawSpeedScale( c);
			  this.drawOdometer(c);
			  this.drawGpsDisabledIcon(c);
			  this.drawNoSatsIcon(c);
			  
			  this.drawNeedle(c);	    
			  this.drawTripStats( c );
			  if ( this.speedingAlert.isEnabled() ){
				  this.drawSpeedingArrow( c);
			  }
			   
	  	  }
	  
	    // Checked on every frame, so the beep starts and stops as soon as the speed crosses the
	    // warning value either way.
	    if(this.locationData.isOverWarningSpeed() && this.speedingAlert.isEnabled()){
	    	this.speedingAlert.play();
	    }else{
	    	this.speedingAlert.pause();
	    }
	    
	    // The menu button is drawn last in both views; a tap on it opens the menu in either.
	    this.drawMenuButton(c);    
	    
	  }

	/**
	 * The Bundle is ignored; state 2 makes run() stop drawing until another state is set.
	 */
	public synchronized void pauseThread(Bundle state) {
		synchronized (this.surfaceHolder) {
			setThreadState(2);
		}
	}

	@Override
	public void run() {
		Log.w( getClass().getName(), "Thread is started");
		Canvas canvas;
		
		
		frameTimer.start();
		// Kept in a static field, so the value is shared across every instance.
		startTime = System.currentTimeMillis();
		// state 3 ends the thread, 1 draws frames, 0 switches to drawing
		while (this.threadState != 3) {
			// In state 2 the loop neither draws nor changes state until resumeTracking() sets 1 or
			// the state is set to 3.
			if (this.threadState == 1) {
				// Yes, lock canvas, the draw, and post the result each loop
				canvas = null;
				try {
					canvas = surfaceHolder.lockCanvas(null);

					if (canvas == null ) {
						continue;
					}
						// A continue inside try still runs the finally block, so a locked canvas
						// is always posted, even while the layouts are not yet set.
						if ( this.layout == null ){
							continue;
						}
	
						// Drawing under the surfaceHolder lock keeps the setters that take that
						// lock from changing units, layouts or state in the middle of a frame.
						synchronized (this.surfaceHolder) {
							this.drawFrame(canvas);
							frameTimer.tick();
						}
					
				} catch (Exception e) {
					e.printStackTrace();
				} 

				finally {
					// Always unlock canvas for next loop
					if (canvas != null) {
						surfaceHolder.unlockCanvasAndPost(canvas);
					}
				}
			} else if (this.threadState == 0) {
				// State 0, set by the constructor, switches to drawing on the first pass.
				setThreadState(1);
			}
		}
	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	/**
	 * Reports gpsActive, which only onGpsStatusChanged sets; hasFix has no effect on it.
	 */
	private boolean isGpsFixed() {
		return this.gpsActive;
	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	/**
	 * With no fix, the speed of the last stored location is set to 0 and that location is passed
	 * back in, so LocationData records a stop without a new position. The needle is then sent the
	 * zero speed in MPH.
	 */
	private void handleNoFix() {
		if (lastLocation != null) {
			lastLocation.setSpeed(0);
			locationData.updateLocation(lastLocation);
		} else {
			locationData.setSpeed(0f);
		}
		this.speedTracker.update(System.currentTimeMillis(), this.locationData
				.getSpeed(SPEED_UNIT.MPH));
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

		synchronized (surfaceHolder) {
			this.hasFix = false;
			// Any status other than AVAILABLE zeroes the speed straight away.
			if (status == LocationProvider.AVAILABLE) {
				this.hasFix = true;
			} else {
				this.handleNoFix();
				return;
			}
		}

	}

	@Override
	public synchronized void onLocationChanged(Location location) {
		this.hasFix = true;
		
		
		// The time is recorded before filtering, so a rejected fix still counts as recent in
		// onGpsStatusChanged.
		if (location != null)
			lastFixTime = System.currentTimeMillis();
		
		long nowMillis = System.currentTimeMillis();
		// filter-out worst location fixes

		if (this.locationFilter.isBetter(location, this.lastLocation) == false) {
			// location fails filter, use last location
			location = this.lastLocation;
		}

		// The first fix is only stored, and LocationData and the needle are updated from the
		// second fix on.
		if (this.lastLocation != null) {
			this.locationData.updateLocation(location);
			this.speedTracker.update(nowMillis, this.locationData
					.getSpeed(SPEED_UNIT.MPH));
		}
		this.lastLocation = location;
	}

	/**
	 * Stops drawing, unregisters both GPS listeners and silences the alert, then saves the warning
	 * speed, view mode and LocationData for loadPreferences() and load() to read back.
	 */
	public void stopTracking() {
		synchronized (this.surfaceHolder) {
			setThreadState(2);
			locationManager.removeUpdates(this);
			locationManager.removeGpsStatusListener(this);
			this.speedingAlert.pause();

			float warningSpeed = this.locationData.getUserWarningSpeed();

			// Store values between instances here
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(this.context);
			SharedPreferences.Editor editor = settings.edit();
			editor.putFloat( "speeding_value_float", warningSpeed);
			editor.putInt("view_mode", this.viewMode);
					editor.commit();
		
			this.locationData.save(settings);
		}

	}

	/**
	 * Registers for GPS again, because the refresh rate may have changed, and reloads the saved
	 * trip data before drawing resumes in state 1.
	 */
	public void resumeTracking() {
		synchronized (this.surfaceHolder) {
			// when resuming, the preferences could have changed -- so try to
			// register for updates again

			this.requestGpsUpdates();
		}
		this.locationData.load(PreferenceManager
				.getDefaultSharedPreferences(this.context));
		setThreadState(1);
	}

	/**
	 * Returns the given bundle unchanged.
	 * 
	 * @return the given bundle
	 */
	public Bundle saveState(Bundle state) {
		return state;
	}

	/**
	 * Updates are removed and requested again so the new minimum time takes effect.
	 */
	public void setRefreshRate(int refreshRate) {
		synchronized (this.surfaceHolder) {
			this.gpsRefreshRate = refreshRate;
			locationManager.removeUpdates(this);
			this.requestGpsUpdates();
		}
	}

	public int getRefreshRate() {
		return this.gpsRefreshRate;
	}

	/**
	 * Queries LocationManager on every call; drawFrame calls it on each frame.
	 */
	public boolean isGpsEnabled() {
		synchronized (this.surfaceHolder) {
			
			return this.locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
		}

	}

	/**
	 * Minimum distance 0, so only gpsRefreshRate limits how often fixes arrive; both this listener
	 * and the status listener are registered.
	 */
	private void requestGpsUpdates() {
		synchronized (this.surfaceHolder) {
			this.locationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, this.gpsRefreshRate, 0, this);
			this.locationManager.addGpsStatusListener(this);
		}
	}

	public void setDistanceUnit(DISTANCE_UNIT unit) {
		synchronized (this.surfaceHolder) {
			this.distanceUnit = unit;
		}
	}

	public DISTANCE_UNIT getDistanceUnit() {
		synchronized (this.surfaceHolder) {
			return this.distanceUnit;
		}
	}

	public void setSpeedUnit(SPEED_UNIT unit) {
		synchronized (this.surfaceHolder) {
			this.speedUnit = unit;
		}
	}

	public SPEED_UNIT getSpeedUnit() {
		synchronized (this.surfaceHolder) {
			return this.speedUnit;
		}
	}

	/**
	 * Until this is called, layout is null and run() posts frames without drawing them.
	 */
	public void setLayouts ( MainScreenLayout layout, SpeedDialLayout tripLayout )
	{
		synchronized ( this.surfaceHolder ){
				this.layout = layout;
				this.tripLayout = tripLayout;
		}
	}
	
	public void loadLocationPreferences() {
		this.locationData.load(PreferenceManager
				.getDefaultSharedPreferences(this.context));

	}

	@Override
	public void onGpsStatusChanged(int event) {

		switch (event) {

		// The first fix marks GPS active straight away. Later satellite reports keep it active
		// only while the last fix is under 3000 ms old. Example: a fix at t=10000 and a report at
		// 12500 stay active; a report at 13500 makes it inactive. No change is made before any
		// location has been stored.
		case GpsStatus.GPS_EVENT_FIRST_FIX:
			this.gpsActive = true;
			break;

		case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
			if (lastLocation != null) {
				this.gpsActive = System.currentTimeMillis() - lastFixTime < 3000;
			}

			break;
		}

		// always call handle nofix, its only true statuses will clear the no
		// fix case
		if (!this.gpsActive)
			this.handleNoFix();

	}
	
	public void toggleViewMode(){
		// Alternates between the two modes: (0+1)%2 = 1 and (1+1)%2 = 0.
		this.viewMode = (this.viewMode + 1) % 2;
	}

	public int getViewMode(){
		return this.viewMode;
	}
	
	private String getSpeedUnitLabel(){
		int id = this.getSpeedUnit() == SPEED_UNIT.KPH ? R.string.kph : R.string.mph;
		return resources.getString( id);
	}
	
	private String getDistanceUnitLabel(){
		// METERS and KM map to their own strings; any other value, including null, gets the miles
		// label.
		int id = this.getDistanceUnit() == DISTANCE_UNIT.METERS ? R.string.meter : this.getDistanceUnit() == DISTANCE_UNIT.KM ? R.string.km : R.string.miles;
		return resources.getString( id);
	}
	
}
