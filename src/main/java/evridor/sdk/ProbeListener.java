package evridor.sdk;

import com.jalnetec.nb.ResultListener;

public interface ProbeListener
  extends ResultListener
{
  /**
   * Delivers the RouteRequestHolder for a received probe result.
   */
  public abstract void onProbeResult(RouteRequestHolder paramRouteRequestHolder);
}
