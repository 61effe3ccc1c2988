/*
 * Counts ticks; start() zeroes the count and records the wall-clock start time in milliseconds.
 */
package dim.yspeed;

public class CountingTimer {
  private long count;
  private long stepSize;
  private long startTime;
  
  public CountingTimer() {
    stepSize = 1;
  }
  
  public void start() {
    count = 0;
    startTime = System.currentTimeMillis();
  }

  public void tick() {
    count++;
  }
}
