/*
 * Animates an arrow between 0 and 80 degrees: setTargetValue sets a target and a rate in degrees
 * per millisecond, and getAngle moves the arrow from its angle at that call toward the target.
 */
package dim.yspeed;

public class AccelerometerArrow {
	
	private float mArrowSpeed 					= 0;	// arrow speed between two adjacent positions
	private long mTime 							= System.currentTimeMillis();		// time of the last set position 

	private float mTargetAngle					= 0;     // target angle of the view
    private float mPrevTargetAngle 				= 0;
    private float mCurrentAngle 				= 0;

    private long mUpdateInterval				= 500;    // interval for position change
    private long mAveragedUpdateInterval		= mUpdateInterval; // averaged update interval
    
    private static long mMaxValue				= 4; 
    
	public void setTargetValue(long time, float fValue) {
		fValue = fValue < 0 ? 0 : fValue;
      	mPrevTargetAngle = mCurrentAngle;
      	// Negative values become 0, and 2 maps to 2*80/4 = 40 degrees.
      	mTargetAngle = (fValue * 80) / mMaxValue;
      	mUpdateInterval = time - mTime;
      	if(mUpdateInterval > 500)
      		mUpdateInterval = 500;

      	mAveragedUpdateInterval = (mUpdateInterval + mAveragedUpdateInterval) / 2;
      	
        // The interval is capped at 500 ms and averaged with the last average: 300 after 500 gives
        // 400, so 0 to 40 degrees runs at 0.1 degrees per ms.
        mArrowSpeed = (mTargetAngle - mCurrentAngle) / mAveragedUpdateInterval;
        mTime = time;
	}
	
	public float getAngle(long currentTime)
	{
        // The arrow moves only while it is short of the target in the rate's direction; after that
        // the angle stays put.
        if ((mArrowSpeed > 0 || mCurrentAngle > mTargetAngle) && 
            (mArrowSpeed < 0 || mCurrentAngle < mTargetAngle)) {
        	if (mTime != 0)
        	{
        		long interval = currentTime - mTime;
        		if (interval > 0)
        			mCurrentAngle = mPrevTargetAngle + mArrowSpeed * interval;
        	}
            mCurrentAngle = (mCurrentAngle < 0) ? 0 : mCurrentAngle;
            mCurrentAngle = (mCurrentAngle > 80) ? 80 : mCurrentAngle;            
        }
        return mCurrentAngle;
	}
}
