/*
 * Animates a needle from 0 to 180 degrees, with 130 at full scale: setTargetSpeed sets a target
 * and a per-millisecond rate, and getAngle moves the needle toward it.
 */
package dim.yspeed;

public class SpeedometerArrow {
	
	private float mArrowSpeed 					= 0;	// arrow speed between two adjacent positions
	private long mTime 							= System.currentTimeMillis();		// time of the last set position 

	private float mTargetAngle					= 0;     // target angle of the view
    private float mPrevTargetAngle 				= 0;
    private float mCurrentAngle 				= 0;

    private long mUpdateInterval				= 500;    // interval for position change
    private long mAveragedUpdateInterval		= mUpdateInterval; // averaged update interval
    
    private static long mMaxSpeed				= 130; 
    
	public void setTargetSpeed(long time, float fSpeed) {
		fSpeed = fSpeed < 0 ? 0 : fSpeed;
      	mPrevTargetAngle = mCurrentAngle;
      	// 65 maps to 65*180/130 = 90 degrees.
      	mTargetAngle = (fSpeed * 180) / mMaxSpeed;
      	mUpdateInterval = time - mTime;
      	if(mUpdateInterval > 500)
      		mUpdateInterval = 500;

      	mAveragedUpdateInterval = (mUpdateInterval + mAveragedUpdateInterval) / 2;
      	
        // The capped interval is averaged with the last one: 200 after 500 gives 350, so 0 to 90
        // degrees runs at about 0.26 degrees per ms.
        mArrowSpeed = (mTargetAngle - mCurrentAngle) / mAveragedUpdateInterval;
        mTime = time;
	}
	
	/**
	 * These static conversions use 209.21 as full scale while the animation uses 130: 180 degrees
	 * is 209.21, and speed 100 is about 86.04 degrees.
	 */
	static public float getSpeedFromAngle(float fAngle)
	{
		return (fAngle*209.21f)/180;
	}
	
	static public float getAngleFromSpeed(float fSpeed)
	{
		return (fSpeed * 180) / 209.21f;
	}
	
	public float getAngle(long currentTime)
	{
        // The needle stops once it reaches or passes the target.
        if ((mArrowSpeed > 0 || mCurrentAngle > mTargetAngle) && 
            (mArrowSpeed < 0 || mCurrentAngle < mTargetAngle)) {
        	if (mTime != 0)
        	{
        		long interval = currentTime - mTime;
        		if (interval > 0)
        			mCurrentAngle = mPrevTargetAngle + mArrowSpeed * interval;
        	}
            mCurrentAngle = (mCurrentAngle < 0) ? 0 : mCurrentAngle;
            mCurrentAngle = (mCurrentAngle > 180) ? 180 : mCurrentAngle;            
        }
        return mCurrentAngle;
	}
}
