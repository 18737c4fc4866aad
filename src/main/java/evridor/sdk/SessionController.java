/*
 * Abstract lifecycle contract: start, stop, destroy and masterClear, plus checks for running and
 * ready and a way to cancel a request.
 */
package evridor.sdk;

public abstract class SessionController
{
  public abstract void start();

  public abstract void stop();

  public abstract void destroy();

  public abstract void masterClear();

  public abstract boolean isRunning();

  public abstract boolean isReady();

  public abstract void cancelRequest();
}
