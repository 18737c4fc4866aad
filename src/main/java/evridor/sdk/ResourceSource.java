package evridor.sdk;

import java.io.InputStream;

/**
 * Interface for something that provides resources
 */
public interface ResourceSource
{
	/**
	 * Configuration object behind this source.
	 */
	SdkConfig getCache();
	
    /**
     * Open input stream for reading this resource
     */
    InputStream openStream();

    /**
     * Get the network address for this resource
     * @param expr resource id
     * @return url as String
     */
    String getUrl(Object expr);

    /**
     * Get the path for this resource
     * @param expr resource id
     */
    String getPath(Object expr);

    /**
     * String resource looked up by id, the same way getUrl and getPath take an id.
     */
    String getString(Object expr);
    long getNativeContext();
    
    /** Return true if the given type flag is enabled */
    boolean isEnabled(int typeFlag);

    /**
     * Name for a type value. isEnabled takes a type flag, not this value.
     */
    String getName(int type);

    /** Display text of a location: its address or freeform text, else street, city and state, else lat,lon. */
    default String formatGeoPoint(com.jalnetec.nb.data.GeoPoint p) {
        if (p.getAddress() != null) return p.getAddress();
        if (p.getFreeform() != null) return p.getFreeform();
        StringBuilder b = new StringBuilder();
        for (String s : new String[] {p.getStreet(), p.getCity(), p.getState()}) {
            if (s != null && s.length() > 0) b.append(b.length() > 0 ? ", " : "").append(s);
        }
        return b.length() > 0 ? b.toString() : p.getLatitude() + "," + p.getLongitude();
    }

    /** "+country (area) number xext", parts that are empty left out. */
    default String formatPhoneNumber(com.jalnetec.nb.data.PhoneNumber n) {
        String ext = n.getExtension();
        return (n.getCountryCode().length() > 0 ? "+" + n.getCountryCode() + " " : "")
                + (n.getAreaCode().length() > 0 ? "(" + n.getAreaCode() + ") " : "") + n.getNumber()
                + (ext != null && ext.length() > 0 ? " x" + ext : "");
    }

    /** Route type and vehicle, e.g. "fastest car". */
    default String formatRouteOptions(RouteOptions2 o) {
        return (o.getRouteTypeName() + " " + o.getVehicleTypeName()).trim();
    }
}
