/*
 * Request listener that onManifest notifies with a Manifest and its ManifestRequest.
 */
package evridor.sdk;

import com.jalnetec.nb.RequestListener;

public interface RouteListener3 extends RequestListener
{

    public abstract void onManifest(Manifest manifest, ManifestRequest manifestRequest);
}
