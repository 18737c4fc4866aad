package evridor.sdk;

/**
 * Receives position fixes, provider errors and provider state changes.
 */
public interface LocationListener3
{
   /**
    * Callback method called on provider error
    * @param errorCode provider error code
    */
   void onLocationError(int errorCode);
   
   /**
    * Callback method called when the location provider state is changed
    * @param pstate the new provider state
    */
   void providerStateChanged(int pstate);

   /**
    * get called when a {@link PositionFix} is received 
    * @param positionFix position fix info
    */
   void onLocationUpdate(PositionFix positionFix);
}
