/*
 * Supplies a DateChecker, which tests a date in a time zone, and start and end rules typed
 * PositionFix.
 */
package evridor.sdk;

import java.util.Date;
import java.util.TimeZone;

public abstract interface TimeRules
{
  public abstract DateChecker getDaylightRule();

  public abstract PositionFix getStartRule();

  public abstract PositionFix getEndRule();

  public static abstract interface DateChecker
  {
    public abstract boolean isInEffect(TimeZone zone, Date date);
  }
}
