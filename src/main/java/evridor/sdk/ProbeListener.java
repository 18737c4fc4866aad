package evridor.sdk;

import com.jalnetec.nb.RequestListener;

public interface ProbeListener
  extends RequestListener
{
  /**
   * Delivers the RouteRequestHolder for a received probe result.
   */
  public abstract void onProbeResult(RouteRequestHolder paramRouteRequestHolder);
}
