/*
 * Sends a send-place-message query for a ResultBatch and turns the per-recipient reply into
 * results. populateQuery writes the banner's place data, one recipient element per batch item, the
 * optional banner id and want-id marker, the sender fields, the signature and the message.
 * onRequestCompleted builds one ServiceError per recipient result and passes the list to the
 * ShareRequest. Each other callback runs the inherited handling first and then notifies the
 * ShareListener.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.internal.data.PlaceXmlMapper;
import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;
import com.jalnetec.tps.attrio.AttrStrings;

import java.util.Enumeration;
import java.util.Vector;

class PlaceMessageRequest extends AbstractRequest
{
  ResultBatch messageSpec;
  ShareListener listener;
  ShareRequest request;

  PlaceMessageRequest(ResultBatch messageSpec, ShareListener listener, ShareRequest request)
  {
    this.messageSpec = messageSpec;
    this.listener = listener;
    this.request = request;
  }

  /**
   * Linear search returning the first case-insensitive match, or null when none matches or the
   * batch is empty. Every item's recipient must be non-null.
   */
  private SocialRecipient findRecipient(String recipient)
  {
    int count = this.messageSpec.getItemCount();
    for (int j = 0; j < count; j++)
    {
      if (this.messageSpec.getItem(j).getRecipient().equalsIgnoreCase(recipient))
        return this.messageSpec.getItem(j);
    }
    return null;
  }

  @Override
  public void onRequestCancelled(LocationRequestCallback callback)
  {
    super.onRequestCancelled(callback);
    // Cancel and completion leave the in-progress state alone; only error and timeout reset it.
    this.listener.onRequestCancelled(this.request);
  }

  @Override
  public void onRequestCompleted(LocationRequestCallback callback, TpsNode reply)
  {
    // If the reply has no recipient results, onResults is still called, with an empty vector.
    Vector results = new Vector();
    Enumeration recipientResults = reply.findChild("place-msg-recipient-result");
    if (recipientResults != null)
      while (recipientResults.hasMoreElements())
      {
        TpsNode result = (TpsNode)recipientResults.nextElement();
        String address = AttrStrings.getString(result, "to");
        boolean hasError = AttrChild.hasChild(result, "place-msg-error");
        String messageId = null;
        // errorCode stays null without a place-msg-error child, and messageId stays null without a
        // place-msg-id child.
        String errorCode = hasError
          ? AttrStrings.getString(AttrChild.getChild(result, "place-msg-error"), "code") : null;
        if (AttrChild.hasChild(result, "place-msg-id"))
          messageId = AttrStrings.getString(AttrChild.getChild(result, "place-msg-id"), "id");
        SocialRecipient recipient = findRecipient(address);
        // Addresses not found in the batch get a new SocialRecipient, so every reply entry still
        // produces a result.
        if (recipient == null)
          recipient = new SocialRecipient(address);
        // A ServiceError is built for every recipient, including successful ones, which carry a
        // null error code.
        results.addElement(new ServiceError(messageId, recipient, this.messageSpec.getSummary(), errorCode, null));
      }
    this.request.onResults(results);
  }

  @Override
  protected String getType()
  {
    return "send-place-message";
  }

  @Override
  public void onRequestError(LocationRequestCallback callback, NBException error)
  {
    super.onRequestError(callback, error);
    // resetInProgress runs only after the listener callback has returned.
    this.listener.onRequestError(error, this.request);
    this.request.resetInProgress();
  }

  @Override
  public void onRequestProgress(LocationRequestCallback callback, int progress)
  {
    super.onRequestProgress(callback, progress);
    this.listener.onRequestProgress(progress, this.request);
  }

  @Override
  public void onRequestTimedOut(LocationRequestCallback callback)
  {
    super.onRequestTimedOut(callback);
    this.listener.onRequestTimedOut(this.request);
    this.request.resetInProgress();
  }

  @Override
  public void populateQuery(TpsElement query)
  {
    int i = 0;
    // The batch summary is cast to Banner, so it must be a Banner or the query fails with
    // ClassCastException.
    Banner banner = (Banner)this.messageSpec.getSummary();
    query.addChild(PlaceXmlMapper.toElement(banner.getData()));
    int count = this.messageSpec.getItemCount();
    while (i < count)
    {
      AttrStrings.putString(new TpsElement("place-msg-recipient", query), "to", this.messageSpec.getItem(i).getRecipient());
      i++;
    }
    if (banner.getBannerID() != null)
      AttrStrings.putString(new TpsElement("place-msg-banner", query), "id", banner.getBannerID());
    // The empty place-msg-want-id element acts as a flag: its presence is the whole signal.
    if (this.messageSpec.isComplete())
      new TpsElement("place-msg-want-id", query);
    SmsMessage source = this.messageSpec.getSource();
    AttrStrings.putString(query, "from", source.getSenderNumber());
    AttrStrings.putString(query, "from-name", source.getSenderAddress());
    // from-code is written only when the body is non-null; from, from-name, signature and message
    // are always written.
    if (source.getBody() != null)
      AttrStrings.putString(query, "from-code", source.getBody());
    AttrStrings.putString(query, "signature", banner.getSignature());
    AttrStrings.putString(query, "message", banner.getMessage());
  }
}
