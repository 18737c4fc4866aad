/*
 * Adds to IterationRequest one PositionInfo, stored in a package-visible field with accessors.
 */
package evridor.sdk;

public class OfferHolder extends IterationRequest
{
    PositionInfo offer;
    
    public void setOffer(PositionInfo offer)
    {
        this.offer = offer;
    }
    
    public PositionInfo getOffer()
    {
        return offer;
    }
}
