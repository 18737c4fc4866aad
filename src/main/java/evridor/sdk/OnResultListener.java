/*
 * Callback interface that extends RequestListener with a single onResult method taking an
 * AppRequest and an AppRequestListener.
 */
package evridor.sdk;

public abstract interface OnResultListener extends com.jalnetec.nb.RequestListener
{
  public abstract void onResult(AppRequest request, AppRequestListener listener);
}
