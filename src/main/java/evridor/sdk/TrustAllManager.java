package evridor.sdk;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Checks certificates with the platform's default trust manager.
 */
class TrustAllManager implements X509TrustManager {

	/**
	 * Looked up once per instance. It stays null when the factory has no X509 trust manager or the
	 * lookup throws.
	 */
	private final X509TrustManager defaultTrustManager = findDefaultTrustManager();

	private static X509TrustManager findDefaultTrustManager() {
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the platform's default trusted certificates.
			factory.init((KeyStore) null);
			for (TrustManager manager : factory.getTrustManagers()) {
				if (manager instanceof X509TrustManager) {
					return (X509TrustManager) manager;
				}
			}
		} catch (GeneralSecurityException e) {
		}
		return null;
	}

	/**
	 * Checks if the client-side certificate is trusted.
	 * 
	 * @param certificates The client certificate.
	 * @param authType The authorization type. The rules are determined by the client runtime. 
	 */
	@Override
	public void checkClientTrusted(X509Certificate[] certificates, String authType)
			throws CertificateException {
		// Without a default manager every client chain is rejected rather than accepted.
		if (defaultTrustManager == null) {
			throw new CertificateException("No default trust manager available");
		}
		defaultTrustManager.checkClientTrusted(certificates, authType);
	}
	
	/**
	 * Checks if the server-side certificate is trusted.
	 * 
	 * @param certificates The server certificate.
	 * @param authType The authorization type. The rules are determined by the server runtime. 
	 */
	@Override
	public void checkServerTrusted(X509Certificate[] certificates, String authType)
			throws CertificateException {
		// Without a default manager every server chain is rejected rather than accepted.
		if (defaultTrustManager == null) {
			throw new CertificateException("No default trust manager available");
		}
		defaultTrustManager.checkServerTrusted(certificates, authType);
	}
	
	/**
	 * Get the accepted issuers
	 */
	@Override
	public X509Certificate[] getAcceptedIssuers() {
		// Returns an empty array rather than null when no default manager exists.
		if (defaultTrustManager == null) {
			return new X509Certificate[0];
		}
		return defaultTrustManager.getAcceptedIssuers();
	}

}
