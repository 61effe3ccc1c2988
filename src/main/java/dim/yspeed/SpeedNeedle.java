package dim.yspeed;

import dim.util.Converter;

/**
 * Computes speed values
 *
 */
public class SpeedNeedle {
  
  /**
   * maxSpeed maps to 180 degrees: 65 gives 90 degrees.
   */
  private static float maxSpeed = 130f;
  private float angularSpeed = 0f;
  private long lastTime = System.currentTimeMillis();
  private float targetAngle = 0f;
  private float previousAngle = 0f;
  private float angle = 0f;
  private long deltaTime = 500;
  private long smoothingTime = deltaTime;

  public void update(long time, float value) {
    if (value < 0)
      value = 0f;
    previousAngle = this.angle;
    targetAngle = 180f * (value) / maxSpeed;
    deltaTime = time - this.lastTime;
    // Caps the interval at 500 ms, so a long gap does not stretch the averaged smoothingTime.
    if (deltaTime > 500)
      deltaTime = 500l;
    smoothingTime = (deltaTime + smoothingTime) / 2l;
    // Degrees per millisecond still to cover toward the target.
    angularSpeed = (targetAngle - this.angle) / smoothingTime;
    lastTime = time;
  }

  /**
   * Converts measured angle to speed in KPH (calculation may be costly)
   * @param angle
   * @return speed in KPH
   */
  public static float angleToSpeed(float angle) {
    // Full scale is maxSpeed read as MPH and converted to KPH; 90 degrees gives half of that.
    return  (Converter.convert(maxSpeed, Converter.SPEED_UNIT.MPH,  Converter.SPEED_UNIT.KPH)*angle)/180f;
  }

  
  /**
   * Converts KPH speed to dial angle (calculation may be costly)
   * @param speed in KPH
   * @return angle of needle in degrees
   */
  public static float speedToAngle(float speed) {
    return 180f * speed / (Converter.convert(maxSpeed, Converter.SPEED_UNIT.MPH,  Converter.SPEED_UNIT.KPH));
  }

  /**
   * Returns the angle of rotation
   * 
   * @param time
   * @return angle in degrees
   */
  public float getAngle(long time) {
    // Holds the needle once it has reached or passed the target in its direction of travel.
    if (angularSpeed <= 0f && this.angle <= this.targetAngle)
      return this.angle;

    if (angularSpeed >= 0f && this.angle >= this.targetAngle)
      return this.angle;

    if (this.lastTime != 0) {
      long deltaTime = time - this.lastTime;
      if (deltaTime > 0) {
        // Interpolates from previousAngle, the angle when the target was set.
        this.angle = previousAngle +  (float)deltaTime*this.angularSpeed;
      }
    }

    // Keeps the result within 0..180 degrees.
    if (this.angle < 0)
      this.angle = 0f;

    if (this.angle > 180f)
      this.angle = 180f;

    return this.angle;
  }

  /**
   * Maximum speed  in MPH (at 180 deg.)
   * @return maximum speed in MPH
   */
  public float getMaxSpeed() {
    return maxSpeed;
  }
  
}
