/*
 * Sends a request through the BaseRequest3 machinery and turns the reply into a status descriptor
 * for a SearchCallback. handleResponse wraps the incoming request in an
 * EnrollLoyaltyProgramRequest and starts it. onRequestCompleted parses the reply's status and
 * description and always reports a result afterwards.
 */
package evridor.sdk;

import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.NBException;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrStrings;

public class ServerRequest extends BaseRequest3 implements ResponseListener6 {
  SearchCallback listener;
  EnrollLoyaltyProgramRequest responseHandler;

  public ServerRequest(SearchCallback callback, NBContext ctxt) {
    super(callback, ctxt);
    this.listener = callback;
  }

  private Descriptor parseStatus(TpsNode element) {
    DefaultAdapter status = new DefaultAdapter();
    status.setAlternateName(AttrStrings.getString(element, "status"));
    status.setDescription(AttrStrings.getString(element, "description"));
    return status;
  }

  @Override
  public void onRequestCompleted(LocationRequestCallback request, TpsNode responseData) {
    NBException ne = null;
    // Any exception from reset, parsing or the listener becomes an NBException with code 66; the
    // finally block reports null on success and the wrapped error on failure.
    try {
      super.resetState();
      Descriptor status = parseStatus(responseData);
      listener.onResult(status, this);
    } catch (Exception e) {
      ne = new NBException(66, e);
    } finally {
      super.reportResult(ne);
    }
  }

  @Override
  public void handleResponse(SearchRequest4 request) {
    // The handler is kept in a field and given this object before it is started.
    this.responseHandler = new EnrollLoyaltyProgramRequest(request, this);
    super.startRequest(this.responseHandler);
  }
}
