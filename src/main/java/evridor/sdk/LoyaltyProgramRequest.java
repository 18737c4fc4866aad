package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBRequest;

public class LoyaltyProgramRequest extends AppRequestAdapter
{
  public LoyaltyProgramRequest(ResultListener6 paramLoyaltyProgramListener)
  {
    super(paramLoyaltyProgramListener);
  }

  @Override
  public void onRequestStatusUpdate(NBRequest paramNBHandler, int paramInt1, NBException paramNBException, int paramInt2, Object paramObject)
  {
    // Status 93 carries an ItemList with a StatusCallback handler. Every other status takes the
    // default path.
    if (paramInt1 == 93)
      processCards((ItemList)paramObject, (StatusCallback)paramNBHandler);
    else
      super.onRequestStatusUpdate(paramNBHandler, paramInt1, paramNBException, paramInt2, paramObject);
  }

  public void processCards(ItemList paramItemList, StatusCallback paramStatusCallback)
  {
    logMessage("GetLoyaltyProgramRequest: cards count - " + paramItemList.getCount() + ";");
    // With no listener, the cards are only logged.
    if (this.listener != null)
      ((ResultListener6)this.listener).onResult(paramItemList, paramStatusCallback);
  }
}
