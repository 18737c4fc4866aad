package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.internal.data.PlaceXmlMapper;
import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;
import com.jalnetec.tps.attrio.AttrStrings;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Builds a send-place-message query from a ResultBatch. Per-recipient outcomes go to the
 * ShareRequest and lifecycle events go to the ShareListener.
 */
class PlaceMessageRequest extends AbstractRequest
{
  ResultBatch messageSpec;
  ShareListener listener;
  ShareRequest request;

  PlaceMessageRequest(ResultBatch paramResultBatch, ShareListener paramShareListener, ShareRequest paramShareRequest)
  {
    this.messageSpec = paramResultBatch;
    this.listener = paramShareListener;
    this.request = paramShareRequest;
  }

  /**
   * Matches recipients ignoring case, and the first match wins. Returns null when nothing matches.
   */
  private SocialRecipient findRecipient(String paramString)
  {
    int i = this.messageSpec.getItemCount();
    for (int j = 0; j < i; j++)
    {
      if (this.messageSpec.getItem(j).getRecipient().equalsIgnoreCase(paramString))
        return this.messageSpec.getItem(j);
    }
    return null;
  }

  @Override
  public void onRequestCancelled(LocationRequestCallback paramLocationRequestCallback)
  {
    super.onRequestCancelled(paramLocationRequestCallback);
    this.listener.onRequestCancelled(this.request);
  }

  @Override
  public void onRequestCompleted(LocationRequestCallback paramLocationRequestCallback, TpsNode paramTpsNode)
  {
    Vector localVector = new Vector();
    // A reply with no recipient results yields null here, and onResults then gets an empty Vector.
    Enumeration localEnumeration = paramTpsNode.findChild("place-msg-recipient-result");
    if (localEnumeration != null)
      while (localEnumeration.hasMoreElements())
      {
        TpsNode localTpsNode1 = (TpsNode)localEnumeration.nextElement();
        String str2 = AttrStrings.getString(localTpsNode1, "to");
        boolean bool = AttrChild.hasChild(localTpsNode1, "place-msg-error");
        String str4 = null;
        // The error code and message id each stay null when their child element is absent.
        String str3 = bool
          ? AttrStrings.getString(AttrChild.getChild(localTpsNode1, "place-msg-error"), "code") : null;
        if (AttrChild.hasChild(localTpsNode1, "place-msg-id"))
          str4 = AttrStrings.getString(AttrChild.getChild(localTpsNode1, "place-msg-id"), "id");
        SocialRecipient localSocialRecipient = findRecipient(str2);
        // A recipient the reply names that is not in the batch gets a fresh SocialRecipient, so
        // every entry has one.
        if (localSocialRecipient == null)
          localSocialRecipient = new SocialRecipient(str2);
        // One entry per recipient result, whether or not it carries an error, all sharing the
        // batch summary.
        localVector.addElement(new ServiceError(str4, localSocialRecipient, this.messageSpec.getSummary(), str3, null));
      }
    this.request.onResults(localVector);
  }

  @Override
  protected String getType()
  {
    return "send-place-message";
  }

  @Override
  public void onRequestError(LocationRequestCallback paramLocationRequestCallback, NBException paramNBException)
  {
    super.onRequestError(paramLocationRequestCallback, paramNBException);
    this.listener.onRequestError(paramNBException, this.request);
    // Error and timeout reset the request's in-progress state after the listener has been told.
    this.request.resetInProgress();
  }

  @Override
  public void onRequestProgress(LocationRequestCallback paramLocationRequestCallback, int paramInt)
  {
    super.onRequestProgress(paramLocationRequestCallback, paramInt);
    this.listener.onRequestProgress(paramInt, this.request);
  }

  @Override
  public void onRequestTimedOut(LocationRequestCallback paramLocationRequestCallback)
  {
    super.onRequestTimedOut(paramLocationRequestCallback);
    this.listener.onRequestTimedOut(this.request);
    this.request.resetInProgress();
  }

  @Override
  public void populateQuery(TpsElement paramTpsElement)
  {
    int i = 0;
    // The summary must be a Banner; any other type throws ClassCastException.
    Banner localBanner = (Banner)this.messageSpec.getSummary();
    paramTpsElement.addChild(PlaceXmlMapper.toElement(localBanner.getData()));
    int j = this.messageSpec.getItemCount();
    while (i < j)
    {
      // One recipient element per batch item, in batch order.
      AttrStrings.putString(new TpsElement("place-msg-recipient", paramTpsElement), "to", this.messageSpec.getItem(i).getRecipient());
      i++;
    }
    if (localBanner.getBannerID() != null)
      AttrStrings.putString(new TpsElement("place-msg-banner", paramTpsElement), "id", localBanner.getBannerID());
    // want-id is an empty marker element, added only when the batch reports isComplete.
    if (this.messageSpec.isComplete())
      new TpsElement("place-msg-want-id", paramTpsElement);
    SmsMessage localSmsMessage = this.messageSpec.getSource();
    AttrStrings.putString(paramTpsElement, "from", localSmsMessage.getSenderNumber());
    AttrStrings.putString(paramTpsElement, "from-name", localSmsMessage.getSenderAddress());
    // from-code is written only for a non-null body. from, from-name, signature and message are
    // always written.
    if (localSmsMessage.getBody() != null)
      AttrStrings.putString(paramTpsElement, "from-code", localSmsMessage.getBody());
    AttrStrings.putString(paramTpsElement, "signature", localBanner.getSignature());
    AttrStrings.putString(paramTpsElement, "message", localBanner.getMessage());
  }
}
