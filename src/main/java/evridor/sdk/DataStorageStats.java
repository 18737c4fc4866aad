/*
 * Records storage download progress and exposes it through the RequestStats getters, each of which
 * returns one field. getStartTime returns downloaded, getEndTime total, getDuration offset,
 * getBytesSent limit and getBytesReceived started. getErrorCount returns the percentage. The
 * constructor checks only the two sizes; offset and limit are stored as given.
 */
package evridor.sdk;

public class DataStorageStats
  implements RequestStats
{
  private long downloaded;
  private long downloading;
  private long limit;
  private long offset;
  private long started;
  private long total;

  public DataStorageStats(long downloaded, long total, long offset, long limit)
  {
    // Together these checks ensure 0 <= downloaded <= total at construction.
    if ((downloaded < 0L) || (total < 0L))
      throw new IllegalArgumentException("size < 0");
    if (downloaded > total)
      throw new IllegalArgumentException("downloaded size > total size");
    this.downloaded = downloaded;
    this.total = total;
    this.offset = offset;
    this.limit = limit;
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
    // A zero total returns 0 instead of dividing by zero.
    if (this.total == 0L)
      return 0;
    // Multiplying before dividing keeps precision in integer math. Example: downloaded 30,
    // downloading 20 and total 200 give 100*50/200 = 25.
    return (int)(100L * (this.downloaded + this.downloading) / this.total);
  }

  @Override
  public long getStartTime()
  {
    return this.downloaded;
  }

  public void setStarted(long started)
  {
    this.started = started;
  }

  public void setDownloading(long downloading)
  {
    this.downloading = downloading;
  }

  @Override
  public String toString()
  {
    StringBuffer buffer = new StringBuffer();
    buffer.append("Data Storage Stats: ");
    buffer.append(" progress=").append(getErrorCount());
    buffer.append(" downloaded=").append(this.downloaded);
    buffer.append(" downloading=").append(this.downloading);
    buffer.append(" total=").append(this.total);
    return buffer.toString();
  }
}
