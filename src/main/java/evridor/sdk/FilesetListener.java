/*
 * Request listener that also receives probe requests, each paired with a ProbeListener.
 */
package evridor.sdk;

import com.jalnetec.nb.RequestListener;

public interface FilesetListener
    extends RequestListener
{

    public abstract void onProbe(Description proberequest, ProbeListener probelistener);
}
