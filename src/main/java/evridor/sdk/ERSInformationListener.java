/*
 * Request listener callback receiving an ErrorInfo together with an NBRequest handler.
 */
package evridor.sdk;

public interface ERSInformationListener extends com.jalnetec.nb.RequestListener
{

    public abstract void onERSInformation(ErrorInfo errorinfo, com.jalnetec.nb.NBRequest handler);
}
