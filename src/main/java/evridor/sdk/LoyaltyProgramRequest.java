package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBRequest;

public class LoyaltyProgramRequest extends AppRequestAdapter
{
  public LoyaltyProgramRequest(ResultListener6 listener)
  {
    super(listener);
  }

  @Override
  public void onRequestStatusUpdate(NBRequest request, int status, NBException exception, int percent, Object datum)
  {
    // Status 93 carries an ItemList with a StatusCallback handler. Every other status takes the
    // default path.
    if (status == 93)
      processCards((ItemList)datum, (StatusCallback)request);
    else
      super.onRequestStatusUpdate(request, status, exception, percent, datum);
  }

  public void processCards(ItemList cards, StatusCallback handler)
  {
    logMessage("GetLoyaltyProgramRequest: cards count - " + cards.getCount() + ";");
    // With no listener, the cards are only logged.
    if (this.listener != null)
      ((ResultListener6)this.listener).onResult(cards, handler);
  }
}
