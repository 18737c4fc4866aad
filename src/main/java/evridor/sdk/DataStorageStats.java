package evridor.sdk;

/**
 * Download progress snapshot exposed through the RequestStats getters.
 */
public class DataStorageStats
  implements RequestStats
{
  private long downloaded;
  private long downloading;
  private long limit;
  private long offset;
  private long started;
  private long total;

  /**
   * The arguments are downloaded, total, offset and limit. Downloaded and total must be
   * non-negative, and downloaded must not exceed total. Offset and limit are stored without
   * checks.
   */
  public DataStorageStats(long paramLong1, long paramLong2, long paramLong3, long paramLong4)
  {
    if ((paramLong1 < 0L) || (paramLong2 < 0L))
      throw new IllegalArgumentException("size < 0");
    if (paramLong1 > paramLong2)
      throw new IllegalArgumentException("downloaded size > total size");
    this.downloaded = paramLong1;
    this.total = paramLong2;
    this.offset = paramLong3;
    this.limit = paramLong4;
    // downloading starts at zero and changes only through setDownloading.
    this.downloading = 0L;
  }

  @Override
  public long getBytesReceived()
  {
    return this.started;
  }

  @Override
  public long getBytesSent()
  {
    return this.limit;
  }

  @Override
  public long getDuration()
  {
    return this.offset;
  }

  @Override
  public long getEndTime()
  {
    return this.total;
  }

  // Progress in percent of the total size, counting the part still downloading
  @Override
  public int getErrorCount()
  {
    // A zero total reports 0 instead of dividing by zero. The multiply by 100 happens in long
    // before the divide: downloaded 30, downloading 20, total 200 gives 25. downloading is not
    // bounded, so the result can pass 100.
    if (this.total == 0L)
      return 0;
    return (int)(100L * (this.downloaded + this.downloading) / this.total);
  }

  @Override
  public long getStartTime()
  {
    return this.downloaded;
  }

  public void setStarted(long paramLong)
  {
    this.started = paramLong;
  }

  public void setDownloading(long paramLong)
  {
    this.downloading = paramLong;
  }

  @Override
  public String toString()
  {
    StringBuffer localStringBuffer = new StringBuffer();
    localStringBuffer.append("Data Storage Stats: ");
    localStringBuffer.append(" progress=").append(getErrorCount());
    localStringBuffer.append(" downloaded=").append(this.downloaded);
    localStringBuffer.append(" downloading=").append(this.downloading);
    localStringBuffer.append(" total=").append(this.total);
    return localStringBuffer.toString();
  }
}
