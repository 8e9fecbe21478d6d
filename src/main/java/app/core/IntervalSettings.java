/*
 * Holds one interval's configuration: its length in minutes, a limit, a level, start and end
 * timestamps, and active and paused flags. The constructor and reset() share the same defaults.
 * Length can be read or set in minutes or milliseconds. equals compares every field.
 */
package app.core;

/**
 * The interval settings.
 */
public class IntervalSettings implements Icons {

  /**
   * The interval in minutes.
   */
  private int minutes;

  private int limit;

  private long startTime;

  private long endTime;

  private boolean active;

  private boolean paused;

  private int level;

  public IntervalSettings() {
    // Gives a new instance the same defaults as reset(), so a fresh object equals a reset one.
    reset();
  }

  public int getMinutes() {
    return minutes;
  }

  public long getMillis(){
    // The long literal makes the multiplication long, so 3 minutes gives 180000 without int
    // overflow.
    return minutes *60000l;
  }

  /**
   * @param minutes the period
   */
  public void setMinutes(int minutes) {
    this.minutes = minutes;
  }

  public void setMillis(long millis) {
    // Integer division drops any partial minute: 90000 ms stores 1 minute, and getMillis then
    // returns 60000.
    setMinutes((int) (millis/60000l));
  }

  public int getLimit() {
    return limit;
  }

  /**
   * @param limit the limit to set
   */
  public void setLimit(int limit) {
    this.limit= limit;
  }

  public int getLevel() {
    return level;
  }

  public void setLevel(int level) {
    this.level = level;
  }

  /**
   * @return the active
   */
  public boolean isActive() {
    return active;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  /**
   * @return the paused
   */
  public boolean isPaused() {
    return paused;
  }

  /**
   * @param paused the paused to set
   */
  public void setPaused(boolean paused) {
    this.paused = paused;
  }

  public long getStartTime() {
    return startTime;
  }

  public void setStartTime(long startTime) {
    this.startTime = startTime;
  }

  public long getEndTime() {
    return endTime;
  }

  public void setEndTime(long endTime) { 
    this.endTime= endTime;
  }

  public void reset() {
    minutes = 0;
    limit = 0;
    // Level is the only field that resets to a non-zero value.
    level = 4;
    active = false;
    paused = false;
    startTime = 0;
    endTime = 0l;
  }

  @Override
  public boolean equals(Object other) {
    boolean result = false;
    if (other != null && other instanceof IntervalSettings) {
      IntervalSettings that = (IntervalSettings) other;
      // All seven fields must match for two instances to be equal.
      result = minutes == that.minutes &&
        limit== that.limit &&
        startTime == that.startTime &&
        endTime == that.endTime &&
        active == that.active &&
        paused== that.paused &&
        level == that.level;
    }
    return result;
  }

  @Override
  public int hashCode() {
    // Hashing minutes alone agrees with equals, because equal objects always share minutes;
    // instances that differ only in other fields share a hash.
    return minutes;
  }

  @Override
  public String toString() {
    return super.toString();
  }
}
