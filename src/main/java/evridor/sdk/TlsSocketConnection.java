/*
 * Opens a TLS client socket to the host and port in a NetworkConfig. connect builds a TLS
 * SSLContext whose trust managers depend on the TLSMODE property, then uses that context's socket
 * factory to create the socket and stores it in the inherited socket field. Setup failures from
 * the security APIs are rethrown as SecurityException.
 */
package evridor.sdk;

import android.content.Context;

import com.jalnetec.pal.network.NetworkConfig;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class TlsSocketConnection extends AbstractSocketConnection
{

    public TlsSocketConnection(NetworkConfig connInfo, Context context)
            throws IOException, SecurityException
    {
        super(connInfo, context);
    }

    private TrustManager[] createTrustManagers(NetworkConfig connInfo)
    throws SecurityException
    {
        // Any value other than exactly INSECURE, including a missing property, selects
        // ServerCnTrustManager.
        String tlsMode = connInfo.getProperty("TLSMODE");
        TrustManager tmm;

        // the "INSECURE" mode uses the platform's default certificate
        // validation without the server name check
        if ("INSECURE".equals(tlsMode))
        {
            try
            {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(
                        TrustManagerFactory.getDefaultAlgorithm());
                // Passing a null KeyStore makes the factory use the platform's default trust
                // store.
                tmf.init((KeyStore) null);
                return tmf.getTrustManagers();
            }
            catch (NoSuchAlgorithmException NSAE)
            {
                throw new SecurityException("TLS not supported");
            }
            catch (KeyStoreException KSE)
            {
                throw new SecurityException("KSE: " + KSE);
            }
        }
        else
        {
            tmm = new ServerCnTrustManager(connInfo);
        }

        return new TrustManager[]{tmm};
    }

    @Override
    protected void connect(NetworkConfig connInfo)
    throws IOException, SecurityException
    {

        SSLContext sslCtx;
        try
        {
            sslCtx = SSLContext.getInstance("TLS");
            // Null key managers and a null random source leave those to the provider defaults, so
            // no client key is configured here.
            sslCtx.init(null, createTrustManagers(connInfo), null);
        }
        catch (NoSuchAlgorithmException NSAE)
        {
            throw new SecurityException("TLS not supported");
        }
        catch (KeyManagementException KME)
        {
            throw new SecurityException("KME: " + KME);
        }

        SocketFactory socketFactory = sslCtx.getSocketFactory();
        // The factory connects to the host and port while creating the socket.
        socket = socketFactory.createSocket(
                                 connInfo.getHostName(),
                                 connInfo.getPort()
                             );

    }
}
