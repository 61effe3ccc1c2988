/*
 * Turns a stream of location fixes into trip statistics: current speed in km/h, acceleration,
 * distance in meters, and average and maximum speed. updateLocation drives everything. Its first
 * call only stores the fix and starts the clock. Each later call measures the distance from the
 * previous fix, derives speed and acceleration, undoes spikes, then calls updateAverages. load,
 * save and reset share the preference keys, and previous_time is added to the current session so
 * that averages cover earlier runs. setMaxAllowedSpeed needs a positive value before any updates,
 * because speed and the average are capped at it and it starts at 0.
 */
package dim.Location;

import android.content.SharedPreferences;
import android.location.Location;

import dim.util.Converter.SPEED_UNIT;

import java.io.Serializable;

public class LocationData implements Serializable {

	public enum DISTANCE_UNIT{ // enum for get Distance selection
		METERS, KM, MILES
	}

	private static final long serialVersionUID = 4745L;
	public static float kphFactor = 1f;
	public static float mphFactor = 0.6213712f;
	public static float metersPerHourFactor = 1000f;
	public static float kmFactor = 0.001f;
	public static float milesFactor = 6.213712e-4f;
	public static float metersFactor = 1;

	private float mSpeed = 0.0f;
	private float mMaxAllowedSpeed = 0.0f;
	/**
	 * Transient, so Java serialization drops it; it survives restarts only through the
	 * all_covered_distance preference.
	 */
	private transient float totalDistance = 0;
	private float mLastCoveredDistance = 0.0f;
	private transient Location lastLocation = null;
	private float mAverageSpeed = 0.0f;
	private float mMaxSpeed = 0.0f;
	private long mLastKnownTime = 0;
	private long mStartTime = System.currentTimeMillis();
	private float mAcceleration = 0.0f;
	private float MAX_ALLOWED_ACCELERATION = 4.0f;
	private int mCounterSpeedReset = 0;
	private float mUserWarningSpeed = 50.0f;
	
	/**
	 * Milliseconds from earlier sessions, read by load and added into getTotalTime and the
	 * average.
	 */
	private long mPreviousTime=0;

	public void updateLocation(Location location) {
		if (location == null) {
			return;
		}
		if (lastLocation != null) {
				mLastCoveredDistance =  location.distanceTo(lastLocation);
				totalDistance += mLastCoveredDistance;
				// The distance is in meters, so the running total goes back to 0 after about 1000
				// km.
				if (totalDistance > 999999) {
					resetDistance();
				}
				if (mLastKnownTime != 0) {
					long now = System.currentTimeMillis();
					float interval = now - mLastKnownTime;

					float oldSpeed = mSpeed;
					long oldLastKnownTime=mLastKnownTime;
					
					// Without a reported speed, speed is distance over wall-clock time; otherwise
					// the previous fix's speed in m/s is multiplied by 3.6, so 10 m/s gives 36
					// km/h.
					if (!lastLocation.hasSpeed()) {
						// Meters per millisecond times 3600 is km/h: 10 m in 1000 ms gives 0.01 *
						// 3600 = 36 km/h.
						mSpeed = mLastCoveredDistance / interval * 3600f; // in km/h
					} else
						mSpeed = lastLocation.getSpeed() * 36f / 10f; // lastLocation should not be null
					mLastKnownTime = now;


					// Speed is kept between 0 and the max allowed speed.
					if (mSpeed > this.getMaxAllowedSpeed()) {

						mSpeed = this.getMaxAllowedSpeed();
					} else if (mSpeed < 0.0f) {
						mSpeed = 0.0f;
					}

					float oldAcceleration=mAcceleration;
					// km/h times 10/36 gives m/s; dividing by the interval in ms and multiplying
					// by 1000 gives m/s², so going from 0 to 36 km/h over 1000 ms is 10 m/s²,
					// above the 4.0 limit.
					mAcceleration = (mSpeed - oldSpeed) * 10 / 36 / interval * 1000;
					// Up to five spikes above 4 m/s² are undone, including the clock, the distance
					// and the location, so the next interval starts from the last kept sample. The
					// sixth spike is kept and the count restarts.
					if(Math.abs(this.mAcceleration)>this.MAX_ALLOWED_ACCELERATION){
						if(mCounterSpeedReset<5){
							mSpeed = oldSpeed;
							mAcceleration = oldAcceleration;
							mLastKnownTime=oldLastKnownTime;
							totalDistance = Math.max(0, totalDistance - mLastCoveredDistance);
							location = lastLocation;
							mCounterSpeedReset++;
						}else{
							mCounterSpeedReset=0;
						}
						
					}
				} else
					mSpeed = 0.0f;
				lastLocation = location;

				this.updateAverages();
			

		} else {
			if (location != null) {
				lastLocation = location;
				mLastKnownTime = System.currentTimeMillis();
				mStartTime=mLastKnownTime-1000; //to avoid devide by zero when calculate average speed without any time passing
			}
		}
	}

	/**
	 * Converts the stored km/h value; a unit that the switch does not list gets the km/h value
	 * unchanged.
	 */
	public float getSpeed(SPEED_UNIT to_unit) {
		float value = mSpeed;
		switch (to_unit) {
		case METERSPH:
			value = mSpeed * LocationData.metersPerHourFactor;
			break;
		case KPH:
			value = mSpeed * LocationData.kphFactor;
			break;
		case MPH:
			value = mSpeed * LocationData.mphFactor;
			break;

		}
		return value;
	}

	public void setSpeed(float speedinKPH) {
		mSpeed = speedinKPH;
	}

	public float getDistance(DISTANCE_UNIT to_unit) {
		float value = totalDistance;
		switch (to_unit) {
		case METERS:
			value = totalDistance * LocationData.metersFactor;
			break;
		case KM:
			value = totalDistance * LocationData.kmFactor;
			break;
		case MILES:
			value = totalDistance * LocationData.milesFactor;
			break;

		}
		return value;
	}

	public void resetDistance() {
		totalDistance = 0;
	}

	public void setMaxAllowedSpeed(float maxAllowedSpeed) {
		this.mMaxAllowedSpeed = maxAllowedSpeed;
	}

	public float getMaxAllowedSpeed() {
		return mMaxAllowedSpeed;
	}
	public void setUserWarningSpeed(float warningSpeed){
		mUserWarningSpeed=warningSpeed;
	}
	public float getUserWarningSpeed(){
		return mUserWarningSpeed;
	}
	
	public boolean isOverWarningSpeed(){
		return (mSpeed>mUserWarningSpeed);
	}

	public float getAverageSpeed() {
		return mAverageSpeed;
	}

	public float getMaxSpeed() {
		return mMaxSpeed;
	}
	/**
	 * Zeroes the statistics and writes them out at once, so a later load does not bring back the
	 * old values.
	 */
	public void reset(SharedPreferences pref){
		mAverageSpeed=0;
		mMaxSpeed=0;
		totalDistance=0;
		this.mPreviousTime=0;
		this.mStartTime=this.mLastKnownTime-1000;//to avoid devideByzero when update Average Speed
		this.save(pref);
	}

	public void load(SharedPreferences pref) {

		mAverageSpeed = pref.getFloat("average_speed", 0);
		mMaxSpeed = pref.getFloat("max_speed", 0);
		totalDistance=pref.getFloat("all_covered_distance", 0);
		this.mPreviousTime=pref.getLong("previous_time", 0);
		System.out.println("DEBUG: loaded previous_time is "+String.valueOf(mPreviousTime));
		// The clock restarts at load time, so the time the app was closed is not counted.
		mLastKnownTime=System.currentTimeMillis();
		mStartTime=mLastKnownTime-1000; //to avoid devide by zero when update Average Speed
		clampStatistics();

	}

	/**
	 * commit writes synchronously; the stored time is the whole total, which load then reads back
	 * as previous time.
	 */
	public void save(SharedPreferences pref) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putFloat("average_speed", mAverageSpeed);
		editor.putFloat("max_speed", mMaxSpeed);
		editor.putFloat("all_covered_distance", totalDistance);
		long tmptime=this.getTotalTime();
		System.out.println("DEBUG: save previous_time is "+String.valueOf(tmptime));
		editor.putLong("previous_time", tmptime);
		editor.commit();

		
		
	}

	private void updateAverages() {
		long timePeriod = mLastKnownTime - mStartTime+this.mPreviousTime;
		if(timePeriod==0){
			timePeriod=1000;
		}
		// Meters times 3600 over milliseconds is km/h: 1000 m in 120000 ms gives 30 km/h.
		mAverageSpeed = totalDistance * 3600f / timePeriod;
		if (mSpeed > mMaxSpeed) {
			mMaxSpeed = mSpeed;
		}
		clampStatistics();
	}

	/**
	 * The average is capped first by the max allowed speed and then by the max speed, so it ends
	 * no higher than either.
	 */
	private void clampStatistics() {
		if (this.mMaxSpeed < 0) {
			mMaxSpeed = 0;
		}
		if (mAverageSpeed < 0) {
			mAverageSpeed = 0;
		} else if (mAverageSpeed > this.getMaxAllowedSpeed()) {
			mAverageSpeed = this.getMaxAllowedSpeed();
		}
		if (mAverageSpeed > mMaxSpeed) {
			mAverageSpeed = mMaxSpeed;
		}

	}
	
	public long getTotalTime(){
		return mLastKnownTime-mStartTime+this.mPreviousTime;
	}
}
