/*
 * Abstract source whose URL can be set; create returns an App2AppResultDispatcher built from the
 * listener and URL.
 */
package evridor.sdk;

public abstract class DataSource3 {
    public abstract void setSource(String strURL);

    public static DataSource3 create(ResultListener2 listerner, String strURL) {
        return new App2AppResultDispatcher(listerner, strURL);
    }
}
