/*
 * Adapts loyalty-program replies for a ResultListener6. The get-loyalty-program complete status
 * goes to processCards, which logs the card count and forwards the list and handler to the
 * listener. Every other status goes to the inherited handling.
 */
package evridor.sdk;

import com.evridor.connector.dispatch.NBRequestEvent;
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
    // The get-loyalty-program complete status carries an ItemList with a StatusCallback handler.
    // Every other status takes the default path.
    if (status == NBRequestEvent.NB_GET_LOYALTY_PROGRAM_COMPLETE)
      processCards((ItemList)datum, (StatusCallback)request);
    else
      super.onRequestStatusUpdate(request, status, exception, percent, datum);
  }

  public void processCards(ItemList cards, StatusCallback handler)
  {
    // The count is logged before the listener check, so it is logged even with no listener. cards
    // must be non-null here.
    logMessage("GetLoyaltyProgramRequest: cards count - " + cards.getCount() + ";");
    if (this.listener != null)
      ((ResultListener6)this.listener).onResult(cards, handler);
  }
}
