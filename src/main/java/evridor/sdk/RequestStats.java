package evridor.sdk;

/**
 * This interface provides a set of methods to keep statistical data about a request.
 * The request life cycle statistical information is: start time, end time,
 * duration, number of bytes sent by this request, number of bytes received
 * and number of errors happened for this request.
 *
 */

public interface RequestStats
{

  public abstract long getStartTime();

  public abstract long getEndTime();

  public abstract long getDuration();

  /**
   * Sent and received counts are separate totals that cover this one request only.
   */
  public abstract long getBytesSent();

  public abstract long getBytesReceived();

  public abstract int getErrorCount();

  /**
   * Override <code>String</code> representation.
   */
  public abstract String toString();
}
