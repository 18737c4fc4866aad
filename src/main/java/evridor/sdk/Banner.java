/*
 * Carries a banner id, a signature and Place2 data on top of the URL handled by MessageBase. The
 * constructor stores the given Place2 through setData. The signature starts as an empty string,
 * while bannerId stays null until setBannerId is called.
 */
package evridor.sdk;

import com.jalnetec.nb.data.Place2;

public class Banner extends MessageBase
{

    private String bannerId;
    private String signature = "";
    private Place2 bannerData;
    
    public Banner(Place2 poi, String url)
    {

        super(url);
        setData(poi);
    }

    public void setBannerId(String bannerId)
    {

        this.bannerId = bannerId;
    }

    public void setSignature(String signature)
    {

        this.signature = signature;
    }

    public void setData(Place2 data)
    {

        this.bannerData = data;
    }

    public String getBannerID()
    {

        return bannerId;
    }
    
    public String getSignature()
    {
        return this.signature ;
    }
    
    public Place2 getData()
    {

        return bannerData;
    }

}
