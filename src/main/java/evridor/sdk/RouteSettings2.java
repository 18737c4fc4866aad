/*
 * Holds route settings that are copied once from a NavigationConfig at construction and then
 * exposed through getters and setters that can change them later. Only the two times are
 * converted, from seconds to milliseconds; every other value is copied as is.
 */
package evridor.sdk;

public class RouteSettings2
{
  /**
   * These are public static and not final, so the limits and the default ratio are shared by all
   * instances and can be reassigned.
   */
  public static int MAX_PRIORITY = 7;
  public static int MIN_PRIORITY = 1;
  public static double DEFAULT_RATIO = 3.0D;
  private int type;
  private int priority;
  private int level;
  private long startTime = 0L;
  private long endTime = 0L;
  private boolean enabled;
  private double threshold = 0.0D;
  private int bufferSize = 0;
  private int retryCount = 0;
  private int flags = 0;
  private int extent = 0;
  private int timezone;
  
  /**
   * Field initializers run before load, so the values it copies are not reset to their defaults
   * afterwards; a subclass that overrides load runs it before its own field initializers.
   */
  public RouteSettings2(NavigationConfig config)
  {
    load(config);
  }
  
  public int getExtent()
  {
    return extent;
  }
  
  public int getType()
  {
    return type;
  }
  
  public int getPriority()
  {
    return priority;
  }
  
  public int getLevel()
  {
    return level;
  }
  
  public long getStartTime()
  {
    return startTime;
  }
  
  public long getEndTime()
  {
    return endTime;
  }
  
  public boolean isTrackingRefreshEnabled()
  {
    return enabled;
  }
  
  public double getThreshold()
  {
    return threshold;
  }
  
  public int getBufferSize()
  {
    return bufferSize;
  }
  
  public int getRetryCount()
  {
    return retryCount;
  }
  
  public int getFlags()
  {
    return flags;
  }
  
  public void setStartTime(long startTime)
  {
    this.startTime = startTime;
  }
  
  public void setEndTime(long endTime)
  {
    this.endTime = endTime;
  }
  
  protected void load(NavigationConfig config)
  {
    // Several fields come from config getters with different names: level and bufferSize both
    // start from getMaxEntries, and timezone comes from getSegmentLimit.
    priority = config.getStepCount();
    timezone = config.getSegmentLimit();
    type = config.getQueueLimit();
    level = config.getMaxEntries();
    enabled = config.isPointsEnabled();
    threshold = config.getStepDistance();
    // the configuration holds the times in seconds
    startTime = (config.getStepLimit() * 1000);
    endTime = (config.getCacheTimeout() * 1000);
    bufferSize = config.getMaxEntries();
    retryCount = config.getRetryCount();
    flags = config.getPointCount();
    extent = config.getQueueSize();
  }
  
  public void setThreshold(double threshold)
  {
    this.threshold = threshold;
  }
  
  public void setEnabled(boolean enabled)
  {
    this.enabled = enabled;
  }
  
  public int getTimezone()
  {
    return timezone;
  }
  
  public void setLevel(int level)
  {
    this.level = level;
  }
  
  public void setBufferSize(int bufferSize)
  {
    this.bufferSize = bufferSize;
  }
  
  public void setRetryCount(int retryCount)
  {
    this.retryCount = retryCount;
  }
  
  public void setFlags(int flags)
  {
    this.flags = flags;
  }
  
  public void setExtent(int extent)
  {
    this.extent = extent;
  }
  
  public void setPriority(int priority)
  {
    this.priority = priority;
  }
  
  public void setType(int type)
  {
    this.type = type;
  }
  
  /**
   * The only setter whose name differs from its field: setTz writes timezone.
   */
  public void setTz(int timezone)
  {
    this.timezone = timezone;
  }
}
