/*
 * Request callback that delivers its result as a SettingsHolder through onResult.
 */
package evridor.sdk;

public interface AppRequestListener extends com.jalnetec.nb.NBRequest {
  public void onResult(SettingsHolder param);
}
