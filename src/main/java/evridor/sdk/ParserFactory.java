/*
 * Abstract source of request features, template-based URL building and app info by type; create
 * always returns an ExternalAppProvider.
 */
package evridor.sdk;

import com.jalnetec.nb.data.GeoPoint;
import com.jalnetec.nb.data.StringPair;
import com.jalnetec.nb.data.PairSet;

public abstract class ParserFactory {

    public static ParserFactory create() {
        return new ExternalAppProvider();
    }

    public abstract void requestFeatures(FeatureSet fs);

    public abstract String buildUrl(PairSet template, GeoPoint origin, String queryString);

    public abstract StringPair getAppInfo(String type);

}
