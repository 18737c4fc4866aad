/*
 * Request type extending NBRequest whose implementers have onProbeResult called with a
 * RouteRequestHolder.
 */
package evridor.sdk;

import com.jalnetec.nb.NBRequest;

public interface ProbeListener
  extends NBRequest
{
  public abstract void onProbeResult(RouteRequestHolder request);
}
