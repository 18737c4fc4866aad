/*
 * Forwards cancel, progress, error and time-out callbacks to a RequestStatusListener. In each
 * override the AbstractRequest handling runs first, so the base bookkeeping is done before the
 * delegate hears of the event.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;

public abstract class DelegatingRequest extends AbstractRequest {
   protected RequestStatusListener delegate;


   public DelegatingRequest(RequestStatusListener delegate) {
      // The delegate must be non-null, because every override calls it without a check.
      this.delegate = delegate;
   }

   @Override
   public void onRequestCancelled(LocationRequestCallback request) {
      super.onRequestCancelled(request);
      this.delegate.onRequestCancelled(request);
   }

   @Override
   public void onRequestProgress(LocationRequestCallback request, int progress) {
      super.onRequestProgress(request, progress);
      this.delegate.onRequestProgress(request, progress);
   }

   @Override
   public void onRequestError(LocationRequestCallback request, NBException nbe) {
      super.onRequestError(request, nbe);
      this.delegate.onRequestError(request, nbe);
   }

   @Override
   public void onRequestTimedOut(LocationRequestCallback request) {
      super.onRequestTimedOut(request);
      this.delegate.onRequestTimedOut(request);
   }
}
