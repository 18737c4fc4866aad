/*
 * Forwards each message or throwable to DebugLog2 with the id fixed at construction and a level
 * byte chosen per method: 4 for logDebug and logError, 1 for logTrace and logWarning, 2 for
 * logFatal and severe, and 8 for info.
 */
package evridor.sdk;

public class LogWrapper
  implements DebugLogger
{
  private long logId;

  public LogWrapper(long logId)
  {
    this.logId = logId;
  }

  public void logDebug(String message)
  {
    DebugLog2.logMessage(message, this.logId, (byte) 4);
  }

  public void logTrace(String message)
  {
    DebugLog2.logMessage(message, this.logId, (byte) 1);
  }

  public void logError(Throwable throwable)
  {
    DebugLog2.logExceptionLevel(throwable, this.logId, (byte) 4);
  }

  public void logWarning(Throwable throwable)
  {
    DebugLog2.logExceptionLevel(throwable, this.logId, (byte) 1);
  }

  public void logFatal(Throwable throwable)
  {
    DebugLog2.logExceptionLevel(throwable, this.logId, (byte) 2);
  }

  public void info(String message)
  {
    DebugLog2.logMessage(message, this.logId, (byte) 8);
  }

  public void severe(String message)
  {
    DebugLog2.logMessage(message, this.logId, (byte) 2);
  }
}
