package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBRequest;
import com.jalnetec.nb.RequestListener;

/**
 * Routes transaction replies (operation 103) to a TransactionReplyListener and leaves all other
 * operations to the base adapter.
 */
public class TransactionRequestListener extends AppRequestAdapter  {

   public TransactionRequestListener(RequestListener appListener) {

      super(appListener);
   }

   /**
    * Called when the status of the request changes.
    */

   @Override
   public void onRequestStatusUpdate(NBRequest request, int operation, NBException ex, int status,
    Object data) {
    
    switch (operation) {
                  
       case 103:
          // Operation 103 must carry a TransactionReply as data and a RouteRequest3 as the
          // request; anything else fails the casts.
          onTransaction((TransactionReply)data, (RouteRequest3)request);
          break;
         
       default:
          super.onRequestStatusUpdate(request, operation, ex, status, data);
          break;
    }
 }
     
   /**
    * Called when the reply to a transaction request is received. 
    */

   protected void onTransaction(TransactionReply transactionReply, RouteRequest3 request) {
    
      logMessage("onTransaction: action is "+transactionReply.getAction()+
          ", results:"+transactionReply.getCompletionCode());
      
      // The app listener must implement TransactionListener, because it is cast to that type.
      if (listener != null) {
         
         ((TransactionListener) listener).onTransaction(transactionReply, request);
      }
   }

}
