/*
 * Counts down a duration split into days, hours, minutes and seconds, keeping the initial split
 * for reset next to the remaining split. start marks the timer running (state 1) and stamps
 * lastUpdate. Each tick subtracts the whole seconds elapsed since lastUpdate from the remaining
 * total and splits the result again; at zero the timer either restarts or stops. serialize and the
 * ConfigBundle constructor round-trip every field under the same keys, and the string constructor
 * reads the " : " layout that toString writes.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.os.PowerManager;

import java.util.regex.Pattern;

public final class TaskTimer implements EventMatcher {
  private int initDays;
  private int initHours;
  private int initMinutes;
  private int initSeconds;
  private boolean repeat = false;
  private int remainDays;
  private int remainHours;
  private int remainMinutes;
  private int remainSeconds;
  private long lastUpdate;
  /**
   * Holds 1 while running and 0 when stopped; apart from the constructors, only tick, start, stop
   * and reset change it.
   */
  private int state;

  public TaskTimer() {
    this.repeat = false;
    this.initDays = 0;
    this.initHours = 0;
    this.initMinutes = 0;
    this.initSeconds = 0;
    this.state = 0;
    reset();
  }

  /**
   * Splits a total count of seconds: 90061 gives 1 day with 3661 left, then 1 hour with 61 left,
   * then 1 minute and 1 second. repeat stays false.
   */
  public TaskTimer(int timeSeconds) {
    this.initDays = (timeSeconds / 86400);
    int leftOver = (int)(timeSeconds - 86400L * this.initDays);
    this.initHours = (leftOver / 3600);
    leftOver = (int)(leftOver - 3600L * this.initHours);
    this.initMinutes = (leftOver / 60);
    this.initSeconds = (int)(leftOver - 60L * this.initMinutes);
    this.state = 0;
    reset();
  }

  public TaskTimer(int initDays, int initHours, int initMinutes, int initSeconds, boolean repeat)
  {
    this.initDays = initDays;
    this.initHours = initHours;
    this.initMinutes = initMinutes;
    this.initSeconds = initSeconds;
    this.repeat = repeat;
    this.state = 0;
    reset();
  }

  /**
   * Expects at least four parts separated by the literal text " : ", which Pattern.quote keeps
   * from being read as a regex; fewer parts throw ArrayIndexOutOfBoundsException. Feeding it
   * toString output makes the remaining time the new initial time.
   */
  public TaskTimer(String description) {
    String[] sa = description.split(Pattern.quote(" : "));
    this.initDays = TaskerUtils.parseInteger(sa[0]);
    this.initHours = TaskerUtils.parseInteger(sa[1]);
    this.initMinutes = TaskerUtils.parseInteger(sa[2]);
    this.initSeconds = TaskerUtils.parseInteger(sa[3]);
    this.state = 0;
    reset();
  }

  /**
   * Restores state and lastUpdate as stored, without calling reset. A timer saved while running
   * therefore measures its next tick from the saved lastUpdate.
   */
  public TaskTimer(ConfigBundle b)
  {
    this.initDays = b.getInt("id");
    this.initHours = b.getInt("ih");
    this.initMinutes = b.getInt("im");
    this.initSeconds = b.getInt("is");
    this.remainDays = b.getInt("d");
    this.remainHours = b.getInt("h");
    this.remainMinutes = b.getInt("m");
    this.remainSeconds = b.getInt("s");
    this.repeat = b.getBoolean("rp");
    this.lastUpdate = b.getLong("lu");
    this.state = b.getInt("st");
  }

  private String formatWith(String separator) {
    StringBuilder sb = new StringBuilder();
    sb.append(TaskerUtils.twoDigits(this.remainDays)).append(separator);
    sb.append(TaskerUtils.twoDigits(this.remainHours)).append(separator);
    sb.append(TaskerUtils.twoDigits(this.remainMinutes)).append(separator);
    sb.append(TaskerUtils.twoDigits(this.remainSeconds));
    return sb.toString();
  }

  /**
   * Remaining time in seconds; for example, 1 d 0 h 2 m 5 s gives 86400 + 120 + 5 = 86525.
   */
  public final int getTotalSeconds() {
    return 86400 * this.remainDays + 3600 * this.remainHours + 60 * this.remainMinutes + this.remainSeconds;
  }

  /**
   * Chooses the wait before the next update from the remaining seconds. Under 2 s it waits 1 s.
   * With the screen on it waits 10 s when more than 60 s remain and the count is a multiple of 10
   * (120 gives 10 s, 125 gives 1 s). With the screen off it waits until 1 s before the end (300
   * gives 299 s).
   */
  public final long getDelayMillis(Context c)
  {
    long totalSeconds = getTotalSeconds();
    if (totalSeconds < 2L)
      totalSeconds = 1L;
    else if (((PowerManager)c.getSystemService("power")).isScreenOn())
      totalSeconds = (totalSeconds > 60L) && ((totalSeconds % 10L) == 0L) ? 10L : 1L;
    else {
      totalSeconds = totalSeconds - 1L;
    }
    return totalSeconds * 1000L;
  }

  /**
   * Does nothing unless the timer is running, and returns true only on the tick that finds the
   * time used up.
   */
  public final boolean tick() {
    boolean expired = false;
    if (this.state == 1) {
      long now = System.currentTimeMillis();
      // Whole seconds since the previous tick; lastUpdate is then moved to now. For example, 90061
      // s left with 61 s elapsed leaves 90000, which splits into 1 day, 1 hour, 0 minutes and 0
      // seconds.
      long secondsPast = (now - this.lastUpdate) / 1000L;
      long remains = getTotalSeconds() - secondsPast;
      this.lastUpdate = now;
      if (remains <= 0L) {
        expired = true;
        // reset sets state to 0, so state is set back to 1 to keep a repeating timer running; the
        // new period counts from the lastUpdate just stamped.
        if (this.repeat) {
          reset();
          this.state = 1;
        } else {
          this.remainDays = 0;
          this.remainHours = 0;
          this.remainMinutes = 0;
          this.remainSeconds = 0;
          this.state = 0;
        }
      } else {
        this.remainDays = (int)(remains / 86400L);
        remains -= this.remainDays * 86400L;
        this.remainHours = (int)(remains / 3600L);
        remains -= this.remainHours * 3600L;
        this.remainMinutes = (int)(remains / 60L);
        this.remainSeconds = (int)(remains - this.remainMinutes * 60L);
      }
    }
    return expired;
  }

  public final int getInitDays() { return this.initDays; } 
  public final int getInitHours() { return this.initHours; } 
  public final int getInitMinutes() { return this.initMinutes; } 
  public final int getInitSeconds() { return this.initSeconds; }

  public final boolean isRepeat()
  {
    return this.repeat;
  }

  public final void start() {
    this.state = 1;
    this.lastUpdate = System.currentTimeMillis();
  }

  public final void stop() {
    this.state = 0;
  }

  public final boolean isRunning() { return this.state == 1; }

  /**
   * Copies the initial split into the remaining split and also stops the timer, so a caller that
   * wants it running must call start afterwards.
   */
  public final void reset() {
    this.remainDays = this.initDays;
    this.remainHours = this.initHours;
    this.remainMinutes = this.initMinutes;
    this.remainSeconds = this.initSeconds;
    this.state = 0;
  }

  public final String getRemainDaysText()
  {
    return TaskerUtils.twoDigits(this.remainDays);
  }

  public final String getRemainHoursText()
  {
    return TaskerUtils.twoDigits(this.remainHours);
  }

  public final String getRemainMinutesText()
  {
    return TaskerUtils.twoDigits(this.remainMinutes);
  }

  public final String getRemainSecondsText()
  {
    return TaskerUtils.twoDigits(this.remainSeconds);
  }

  /**
   * True only while stopped with at least one remaining field differing from its initial value.
   * Examples are a paused partial countdown or an expired non-repeating timer with a non-zero
   * initial time.
   */
  public final boolean isModified() {
    return (!isRunning()) && ((this.remainSeconds != this.initSeconds) || (this.remainHours != this.initHours) || (this.remainMinutes != this.initMinutes) || (this.remainDays != this.initDays));
  }

  /**
   * Writes remaining d, h, m, s, initial id, ih, im, is, state st, repeat rp and lastUpdate lu;
   * these keys must match the ConfigBundle constructor.
   */
  @Override
  public final ConfigBundle serialize(int i) {
    ConfigBundle b = new ConfigBundle("TaskTimer", 1);
    b.putInt("d", this.remainDays);
    b.putInt("h", this.remainHours);
    b.putInt("m", this.remainMinutes);
    b.putInt("s", this.remainSeconds);
    b.putInt("id", this.initDays);
    b.putInt("ih", this.initHours);
    b.putInt("im", this.initMinutes);
    b.putInt("is", this.initSeconds);
    b.putInt("st", this.state);
    b.putBoolean("rp", this.repeat);
    b.putLong("lu", this.lastUpdate);
    return b;
  }

  /**
   * Joins the same four fields with a bare colon for the widget text; only the " : " form from
   * toString is what the string constructor parses.
   */
  public final String toColonString()
  {
    return formatWith(":");
  }

  @Override
  public final String toString()
  {
    return formatWith(" : ");
  }
}
