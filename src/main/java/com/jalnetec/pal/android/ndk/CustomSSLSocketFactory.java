/*
 * Apache HttpClient SSLSocketFactory whose sockets come from its own TLS SSLContext, so the trust
 * managers installed here decide which servers are accepted. The no-arg constructor asks native
 * code for a trust flag and an expected domain. It then installs either HappyTrustManager or
 * CertCheckTrustManager, which adds a common-name match, and builds a client-mode SSLEngine that
 * CertCheckTrustManager uses on newer Android. The KeyStore constructor installs
 * AdditionalKeyStoresTrustManager instead, which trusts the platform store plus the given store.
 */
package com.jalnetec.pal.android.ndk;

import android.os.Build;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedTrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.HttpParams;

import evridor.sdk.CertificateCns;

public class CustomSSLSocketFactory extends SSLSocketFactory {
	/**
	 * Each constructor initialises this context exactly once; getSocketFactory and createSSLEngine
	 * need that init first.
	 */
	protected SSLContext sslContext = SSLContext.getInstance("TLS"); 
	private String domainName;
	private SSLEngine sslEngine;

	public CustomSSLSocketFactory() throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException,
			SecurityException, IOException {
		super(null, null,null,null,null,null);
		// Any nonzero native value selects HappyTrustManager, and 0 selects the common-name check.
		boolean bSslTrust = (GetSslTrust() != 0);
		domainName = GetDomainName();
		// initSocket must come before createSSLEngine, because an SSLContext has to be initialised
		// before it can create engines.
		initSocket(bSslTrust); 
		sslEngine = sslContext.createSSLEngine();
		sslEngine.setUseClientMode(true);
	}

	public CustomSSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException,
			UnrecoverableKeyException {       
		super(null, null,null,null,null,null);
		sslContext.init(null, new TrustManager[] { new AdditionalKeyStoresTrustManager(truststore) }, null);
	}

	/**
	 * Managers from the platform default store come first, followed by those from each supplied
	 * store in order.
	 */
	public static class AdditionalKeyStoresTrustManager implements X509TrustManager {
		protected ArrayList<X509TrustManager> x509TrustManagers = new ArrayList<X509TrustManager>();

		protected AdditionalKeyStoresTrustManager(KeyStore... additionalkeyStores) {
			final ArrayList<TrustManagerFactory> factories = new ArrayList<TrustManagerFactory>();

			try {
				final TrustManagerFactory original = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				// A null KeyStore makes the factory use the platform's default trust store.
				original.init((KeyStore) null); 
				factories.add(original);

				for (KeyStore keyStore : additionalkeyStores) {
					final TrustManagerFactory additionalCerts = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
					additionalCerts.init(keyStore);
					factories.add(additionalCerts);
				}

			} catch (Exception e) {
				throw new RuntimeException(e);
			}

			for (TrustManagerFactory tmf : factories)
				for (TrustManager tm : tmf.getTrustManagers())
					if (tm instanceof X509TrustManager)
						x509TrustManagers.add((X509TrustManager) tm);

			// An empty list throws, so later get(0) calls and loops always have at least one
			// manager.
			if (x509TrustManagers.size() == 0)
				throw new RuntimeException("Couldn't find any X509TrustManagers");
		}

		/*
		 * Delegate to the default trust manager.
		 */
		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			// Client chains are checked only against the first manager, not against the extra
			// stores.
			final X509TrustManager defaultX509TrustManager = x509TrustManagers.get(0);
			defaultX509TrustManager.checkClientTrusted(chain, authType);
		}

		/*
		 * Loop over the trustmanagers until we find one that accepts our server
		 */
		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			// A chain passes as soon as any manager accepts it. Each rejection is swallowed, and
			// only a final CertificateException with no detail is thrown.
			for (X509TrustManager tm : x509TrustManagers) {
				try {
					tm.checkServerTrusted(chain, authType);
					return;
				} catch (CertificateException e) {
					// ignore
				}
			}
			throw new CertificateException();
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			// Union of every manager's issuers; duplicates across stores are kept.
			final ArrayList<X509Certificate> list = new ArrayList<X509Certificate>();
			for (X509TrustManager tm : x509TrustManagers)
				list.addAll(Arrays.asList(tm.getAcceptedIssuers()));
			return list.toArray(new X509Certificate[list.size()]);
		}
	}

	/**
	 * true picks HappyTrustManager and false picks CertCheckTrustManager, and either way exactly
	 * one manager reaches SSLContext.init.
	 */
	private TrustManager[] createTrustManagers(boolean trustBadCerts) throws SecurityException {
		TrustManager trustManagers[] = null;
		if (trustBadCerts) {
			trustManagers = new TrustManager[] { new HappyTrustManager() };
		} else {
			trustManagers = new TrustManager[] { new CertCheckTrustManager() };
		}
		return trustManagers;
	}

	/**
	 * An inner class, so checkCommonName can read the factory's domainName and checkServerTrusted
	 * can pass its sslEngine.
	 */
	class CertCheckTrustManager implements X509TrustManager {
		private X509TrustManager defaultTrustManager = null;

		CertCheckTrustManager() throws SecurityException {
			defaultTrustManager = loadDefaultTrustManager();
		}

		private X509TrustManager loadDefaultTrustManager() throws SecurityException {
			TrustManagerFactory trustManagerFactory = null;
			try {
				String algorithm = TrustManagerFactory.getDefaultAlgorithm();
				trustManagerFactory = TrustManagerFactory.getInstance(algorithm);
				trustManagerFactory.init((KeyStore) null);
			} catch (KeyStoreException kse) {
				throw new SecurityException("KSE: " + kse);
			} catch (NoSuchAlgorithmException nsae) {
				throw new SecurityException("NSAE: " + nsae);
			}

			// Anything other than a single X509TrustManager, including a single non-X509 manager,
			// ends in SecurityException.
			TrustManager trustManagers[] = trustManagerFactory.getTrustManagers();

			// We should have only X509 trust managers, we check and take one
			// that's it
			if (trustManagers.length == 1) {
				if (trustManagers[0] instanceof X509TrustManager) {
					return (X509TrustManager) trustManagers[0];
				}
			}
			throw new SecurityException("more than one trust manager");
		}

		/**
		 * Compares only the first name from CertificateCns.getCNs with the last two labels of
		 * domainName. Example: "api.maps.test" splits into 3 labels, so subDomain is "maps.test";
		 * a CN of "maps.test" or "eu.maps.test" passes and "maps.test.org" fails. A domain with
		 * two or fewer labels is used whole, and a null or empty domainName always fails.
		 */
		private void checkCommonName(X509Certificate cert) throws CertificateException {
			String cns[] = CertificateCns.getCNs(cert);
			if (null == domainName || "".equals(domainName)) {
				throw new CertificateException("NBI - server CN check failed");
			}
			String subDomain = "";
			String[] temp = domainName.split("\\.");
			if (temp.length > 2) {
				subDomain = temp[temp.length - 2] + "." + temp[temp.length - 1];
			} else {
				subDomain = domainName;
			}
			if (subDomain == null || "".equals(subDomain) || cns == null || cns.length < 1
					|| (cns[0].equals(subDomain) == false && cns[0].endsWith("." + subDomain) == false)) {
				throw new CertificateException("NBI - server CN check failed");
			}
		}

		@Override
		public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
			defaultTrustManager.checkClientTrusted(certs, authType);
		}

		@Override
		public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
			// On Android N and later, the engine-aware overload is used when the platform manager
			// supports it, and it passes sslEngine. Otherwise the plain two-argument check runs.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && (defaultTrustManager instanceof X509ExtendedTrustManager)){
				((X509ExtendedTrustManager) defaultTrustManager).checkServerTrusted(certs, authType, sslEngine);
			}
			else{
				defaultTrustManager.checkServerTrusted(certs, authType);
			}
			// Runs only after the chain check succeeds, on certs[0], the server's own certificate.
			checkCommonName(certs[0]);
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return defaultTrustManager.getAcceptedIssuers();
		}
	}

	/**
	 * Implemented in native code. The no-arg constructor reads each value once, so later changes
	 * do not affect an existing factory.
	 */
	public native String GetDomainName();
	public native int GetSslTrust();

	/**
	 * Class that checks server certificates against the platform trust store,
	 * without the server name check
	 * 
	 */
	public class HappyTrustManager implements X509TrustManager {
		private final X509TrustManager platformTrustManager;

		public HappyTrustManager() throws SecurityException {
			platformTrustManager = loadPlatformTrustManager();
		}

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) {
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			platformTrustManager.checkServerTrusted(chain, authType);
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return platformTrustManager.getAcceptedIssuers();
		}
	}

	/**
	 * Unlike loadDefaultTrustManager, this takes the first X509TrustManager among any number
	 * returned.
	 */
	private static X509TrustManager loadPlatformTrustManager() throws SecurityException {
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			for (TrustManager tm : factory.getTrustManagers()) {
				if (tm instanceof X509TrustManager) {
					return (X509TrustManager) tm;
				}
			}
		} catch (KeyStoreException kse) {
			throw new SecurityException("KSE: " + kse);
		} catch (NoSuchAlgorithmException nsae) {
			throw new SecurityException("NSAE: " + nsae);
		}
		throw new SecurityException("no X509 trust manager");
	}

	protected void initSocket(boolean bSslTrust) throws IOException, SecurityException {
		try {
			TrustManager tm[] = createTrustManagers(bSslTrust);
			// The checked KeyManagementException is rethrown as an unchecked SecurityException.
			sslContext.init(null, tm, null);
		} catch (KeyManagementException kme) {
			throw new SecurityException("KME: " + kme);
		}
	}

	@Override
	public Socket createSocket() throws IOException {
		// Sockets come from sslContext rather than the superclass, so they use the trust managers
		// installed above.
		return sslContext.getSocketFactory().createSocket();
	}

	@Override
	public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort, HttpParams params)
			throws IOException {
		return super.connectSocket(sock, host, port, localAddress, localPort, params);
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		// Layers TLS over an already connected socket using the same context; autoClose decides
		// whether closing the TLS socket also closes the underlying one.
		return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
	}

	/**
	 * Null when the KeyStore constructor was used, since only the no-arg constructor creates the
	 * engine.
	 */
	public SSLEngine getSslEngine() {
		return sslEngine;
	}
}
