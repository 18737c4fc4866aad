/*
 * Builds launch URLs and icon info for named apps from templates delivered in a metadata query
 * reply. requestFeatures sends the query with this object as the result callback, and onResult
 * stores the returned templates. Until then, buildUrl returns an empty string and getAppInfo
 * returns null. Every lookup goes through findExternalApp.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBRequest;
import com.jalnetec.nb.data.PairSet;
import com.jalnetec.nb.data.GeoPoint;
import com.jalnetec.nb.data.Pair;
import com.jalnetec.nb.data.StringPair;
import com.jalnetec.nb.internal.data.DataXmlCodec;

import java.util.Vector;

public class ExternalAppProvider extends ParserFactory implements ResultCallback2{
    /**
     * Null until the first reply with template content arrives; afterwards it holds ExternalApp
     * elements.
     */
    private Vector externalApps ;
    
    /**
     * Passes the template through StringUtils2.replaceAll2 once per placeholder. The address
     * placeholders are handled only when destnAddress is non-null, followed by language, platform,
     * carrier and the POI label (empty text when destination is null), and finally "$" plus each
     * key in args. args must be non-null whenever url is, because its pair count is read. A null
     * url is returned unchanged.
     */
    private String expandUrlTemplate(String url, String destination,  GeoPoint destnAddress,  PairSet args){
        
        if (url != null){
            if (destnAddress != null){
            
                url = StringUtils2.replaceAll2(url, "$GPSstreet", destnAddress.getStreet());
                url = StringUtils2.replaceAll2(url, "$GPScity", destnAddress.getCity());
                url = StringUtils2.replaceAll2(url, "$GPSstate", destnAddress.getState());
                url = StringUtils2.replaceAll2(url, "$GPSzip", destnAddress.getPostalCode());
                // Latitude and longitude become text by concatenating the numeric value onto an
                // empty string.
                url = StringUtils2.replaceAll2(url, "$GPSlat", "" + destnAddress.getLatitude());
                url = StringUtils2.replaceAll2(url, "$GPSlong", "" + destnAddress.getLongitude());
                                
                
            }
            url = StringUtils2.replaceAll2(url, "$GPSlang", InternalManager.getInstance().getLanguage());
            url = StringUtils2.replaceAll2(url, "$GPSplatform", InternalManager.getInstance().getTransportInfo().getPlatform());
            url = StringUtils2.replaceAll2(url, "$GPScarrier", InternalManager.getInstance().getTransportInfo().getCarrier());
            url = StringUtils2.replaceAll2(url, "$GPSPOIlabel", StringUtils2.nullToEmpty(destination));
            
            for (int i=0; i<args.getPairCount(); ++i){
                url = StringUtils2.replaceAll2(url, "$" + args.getPair(i).getKey(), args.getPair(i).getValue());
            }
        }
        return url;
    }

    @Override
    public String buildUrl(PairSet request, GeoPoint destination, String destinationLabel) {
        ExternalApp app = findExternalApp(request.getName());    
        StringBuffer buffer = new StringBuffer();
        if (app != null){
            final UrlElement baseUrl = app.getUrl();
            if (baseUrl != null)
                buffer.append(baseUrl.getValue());
            final UrlArgsTemplate args = app.getUrlArgsTemplate();
            if (args != null){
                buffer.append(expandUrlTemplate(args.getTemplate(), destinationLabel, destination, request));
            }
        }
        return buffer.toString();
    }

    /**
     * Turns each feature into a Pair keyed "name" holding the feature's toString text. A null
     * vector yields empty contents.
     */
    private ExtAppContents buildFeatureList (Vector features){
        ExtAppContents appContents = new ExtAppContents();
        Pair pair;
        if(features != null){
            
            for (int i=0; i<features.size() ;i++){
                pair = new Pair ("name" , (features.elementAt(i).toString()));
                appContents.addPair(DataXmlCodec.toKeyValue(pair));
                
            }
        
        }
        
        return appContents;
        
    }
    
    @Override
    public void requestFeatures(FeatureSet featureSet) {
        // The handler gets this object as its callback, so the reply arrives in onResult. The
        // query carries the feature list and the feature set's language.
        final ResultStatus status = ResultStatus.createNavigationHandler(this, InternalManager.getInstance().getContext());
        MetadataSourceQuery mQuery = new MetadataSourceQuery();
        ExtAppContents list = buildFeatureList(featureSet.getFeatures());
        mQuery.setNestedSource(list);
        mQuery.setLanguage(featureSet.getLanguage());
        status.start(mQuery);
    }

    /**
     * A linear scan returns the first app whose name equals the given one, ignoring case. Apps
     * without names are skipped, and a null name never matches because equalsIgnoreCase(null) is
     * false.
     */
    private ExternalApp findExternalApp(String name){
        if (externalApps != null){
            for (int i=0; i<externalApps.size(); ++i){
                String appName = ((ExternalApp)externalApps.elementAt(i)).getName();
                if(appName != null){
                    if (appName.equalsIgnoreCase(name))
                        return (ExternalApp)externalApps.elementAt(i);
                }
            }
        }  
        return null;
    }
    
    /*returns the name and description of the external app's icon*/
    @Override
    public StringPair getAppInfo(String appName) {
        // Returns the icon's name and description as a pair, or null when the app or its icon is
        // missing.
        ExternalApp app = findExternalApp(appName);
        if (app != null){
            IconLocation appIcon = app.getIcon();
            if (appIcon != null){
                return new StringPair(appIcon.getName(), appIcon.getDescription());
            }
        }
        return null;
    }
    
    @Override
    public void onResult(MetadataSourceReply response, ResultStatus status) {
    	// A reply without template content keeps the previously stored list.
    	ExtAppTemplates templatesContents=response.getTemplatesContent();
    	if (templatesContents!=null)
            externalApps = templatesContents.getTemplates();        
    }
    
	/**
	 * The request lifecycle callbacks do nothing; only onResult changes state.
	 */
	@Override
	public void onRequestCancelled(NBRequest requestlistener) {
		
	}
	@Override
	public void onRequestComplete(NBRequest requestlistener) {
		
	}
	@Override
	public void onRequestError(NBException nbexception,	NBRequest requestlistener) {
		
	}
	@Override
	public void onRequestProgress(int i, NBRequest requestlistener) {
		
	}
	@Override
	public void onRequestStart(NBRequest requestlistener) {
		
	}
	@Override
	public void onRequestTimedOut(NBRequest requestlistener) {
		
	}    
}
