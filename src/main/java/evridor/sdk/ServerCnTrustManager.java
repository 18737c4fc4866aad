/*
 * Extends the platform's default X.509 trust checks for servers: once the default manager accepts
 * a chain, the leaf certificate's first CN must end with the TLS_SERVER_CN value from the network
 * config. Client checks and accepted issuers are passed to the default manager unchanged.
 */
package evridor.sdk;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class ServerCnTrustManager implements X509TrustManager {
    private X509TrustManager defaultTrustManager;
    private com.jalnetec.pal.network.NetworkConfig config;

    ServerCnTrustManager(com.jalnetec.pal.network.NetworkConfig config) throws SecurityException {
        this.config = config;
        defaultTrustManager = loadDefaultTrustManager();
    }

    /**
     * Initialising the factory with a null KeyStore makes it use the platform's default trust
     * store.
     */
    private X509TrustManager loadDefaultTrustManager() throws SecurityException {
        TrustManagerFactory tmf = null;
        try {
            tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
        } catch (KeyStoreException kse) {
            throw new SecurityException("KSE: " + kse);
        } catch (NoSuchAlgorithmException nsae) {
            throw new SecurityException("NSAE: " + nsae);
        }

        TrustManager tms[] = tmf.getTrustManagers();

        // Throws unless the factory returns exactly one manager and that manager is an
        // X509TrustManager.
        if ((tms.length != 1) || !(tms[0] instanceof X509TrustManager)) { throw new SecurityException("more than one trust manager"); }

        return (X509TrustManager) tms[0];
    }

    private void checkServerCn(X509Certificate c) throws CertificateException {
        String CNs[] = CertificateCns.getCNs(c);
        String validCN = config.getProperty("TLS_SERVER_CN");

        // A missing or empty TLS_SERVER_CN rejects every server. Only the first CN of the leaf
        // certificate is checked, as a suffix match on a label boundary.
        if (validCN == null || "".equals(validCN) || CNs == null || CNs.length < 1 || !cnMatches(CNs[0], validCN)) { throw new CertificateException("NBI - server CN check failed"); }
    }

    /**
     * Example with suffix "example.com": "api.example.com" matches because a '.' comes before the
     * suffix, "example.com" matches because start is 0, and "badexample.com" fails. A suffix that
     * begins with "." accepts any CN ending in it.
     */
    private static boolean cnMatches(String cn, String suffix) {
        if (!cn.endsWith(suffix)) { return false; }
        int start = cn.length() - suffix.length();
        return start == 0 || suffix.startsWith(".") || cn.charAt(start - 1) == '.';
    }

    @Override
    public void checkClientTrusted(X509Certificate[] certificates, String authType) throws CertificateException {
        defaultTrustManager.checkClientTrusted(certificates, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] certificates, String authType) throws CertificateException {
        // The default chain validation runs first, so the CN check only sees chains the platform
        // already accepts; certificates[0] is taken as the leaf.
        defaultTrustManager.checkServerTrusted(certificates, authType);
        checkServerCn(certificates[0]);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return defaultTrustManager.getAcceptedIssuers();
    }
}
