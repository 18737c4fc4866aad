/*
 * Holds a busy flag that handle() sets before starting the exchange and that every callback except
 * progress clears before forwarding it. Each event reaches the AuthListener2 with this object as
 * the request.
 */
package evridor.sdk;

import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.NBException;
import com.jalnetec.tps.TpsNode;

/**
 * Runs one AuthRequest3 at a time and forwards its lifecycle to the AuthListener2.
 */
public class AuthRequest2 extends MapTileSession
  implements RequestStatusListener
{
  private AuthListener2 listener;
  private boolean requestInProgress;
  private AuthRequest3 authHandler;

  public AuthRequest2(AuthListener2 paramAuthenticationListener, NBContext paramNBContext)
  {
    // The context is only validated, not stored.
    if ((paramAuthenticationListener == null) || (paramNBContext == null) || (!paramNBContext.isValid()))
      throw new IllegalArgumentException("Input parameter(s) are invalid");
    this.listener = paramAuthenticationListener;
  }

  @Override
  public void cancelRequest()
  {
    // authHandler is set before the flag turns true in handle(), so it is non-null here; when
    // idle, cancel does nothing.
    if (this.requestInProgress)
    {
      this.requestInProgress = false;
      this.authHandler.cancel();
    }
  }

  @Override
  public void handle(LicenseRequest3 paramLicenseRequestData)
    throws IllegalStateException
  {
    // A second call while busy throws IllegalStateException; null data is checked only after that
    // and throws IllegalArgumentException.
    if (this.requestInProgress)
      throw new IllegalStateException("Another request is in progress");
    if (paramLicenseRequestData == null)
      throw new IllegalArgumentException("Invalid input parameter");
    this.authHandler = new AuthRequest3(paramLicenseRequestData, this);
    // The flag and onRequestStart come before start(), so a callback arriving during start() finds
    // the request busy and the listener already told it began.
    this.requestInProgress = true;
    this.listener.onRequestStart(this);
    this.authHandler.start();
  }

  @Override
  public boolean isRequestInProgress()
  {
    return this.requestInProgress;
  }

  @Override
  public void onRequestCancelled(LocationRequestCallback paramLocationRequestCallback)
  {
    this.requestInProgress = false;
    this.listener.onRequestCancelled(this);
  }

  @Override
  public void onRequestCompleted(LocationRequestCallback paramLocationRequestCallback, TpsNode paramTpsNode)
  {
    try
    {
      // Clearing the flag before onAuth lets the listener call handle() again from inside onAuth
      // without the busy check failing.
      this.requestInProgress = false;
      this.listener.onAuth(this.authHandler.getAuthResponse(), this);
      this.listener.onRequestComplete(this);
      return;
    }
    catch (Exception localException)
    {
      DebugLog2.logMessage("Internal Exception on Auth Handling", 8388608L, (byte)2);
      DebugLog2.logExceptionLevel(localException, 8388608L, (byte)2);
      this.listener.onRequestError(new NBException(66, localException), this);
    }
  }

  @Override
  public void onRequestError(LocationRequestCallback paramLocationRequestCallback, NBException paramNBException)
  {
    this.requestInProgress = false;
    this.listener.onRequestError(paramNBException, this);
  }

  @Override
  public void onRequestProgress(LocationRequestCallback paramLocationRequestCallback, int paramInt)
  {
    this.listener.onRequestProgress(paramInt, this);
  }

  @Override
  public void onRequestTimedOut(LocationRequestCallback paramLocationRequestCallback)
  {
    this.requestInProgress = false;
    this.listener.onRequestTimedOut(this);
  }

  public void release()
  {
  }
}
