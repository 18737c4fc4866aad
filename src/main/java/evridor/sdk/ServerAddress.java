/*
 * Adapts an SdkConfig to NetworkConfig. setHostConfig works out the host name and port once, while
 * flags and properties are read from the config on each call.
 */
package evridor.sdk;

import com.jalnetec.pal.network.NetworkConfig;

/**
 * Network configuration that supplies the host name and port of the server
 * and forwards property lookups to the host configuration.
 */
public class ServerAddress implements NetworkConfig {
    private SdkConfig hostConfig;

    private String hostName;

    private int port;

    private boolean useShortName;

    public ServerAddress(SdkConfig config, boolean useShortName) {
        // useShortName is set first because setHostConfig reads it.
        this.useShortName = useShortName;
        setHostConfig(config);
    }

    @Override
    public boolean getFlag(String key) {
        return hostConfig.getBooleanProperty(key);
    }

    @Override
    public Object getObject(String key) {
        // Only "default_apn" yields an object, the valid services from the NavContext transport
        // info; any other key gives null.
        if ("default_apn".equals(key)) {
            return NavContext.getInstance().getTransportInfo().getValidServices();
        }
        return null;
    }

    void setHostConfig(SdkConfig config) {
        this.hostConfig = config;
        // The setting "short_host_name" asks for the plain host name too, e.g. for a server on this machine.
        if (useShortName || hostConfig.getBooleanProperty("short_host_name")) {
            this.hostName = this.hostConfig.getHostName();
        } else {
            // Unless verbose debugging is on, the host name is prefixed with CryptoUtil.sha1Hex of
            // the authentication token followed by a dot.
            String prefix = "";
            if (!DebugConfig.verboseEnabled) {
                prefix = CryptoUtil.sha1Hex(this.hostConfig.getAuthenticationToken()) + ".";
            }
            this.hostName = prefix + this.hostConfig.getHostName();
        }
        // The port is taken from getBufferSize. Any value below 1, such as 0 or -5, falls back to
        // 8128.
        this.port = this.hostConfig.getBufferSize();
        if (this.port < 1) {

            this.port = 8128;
        }
    }

    @Override
    public String getHostName() {
        return this.hostName;
    }

    @Override
    public String getProperty(String key) {
        return this.hostConfig.getProperty(key);
    }

    @Override
    public int getPort() {
        return this.port;
    }

    @Override
    public String getClientId() {
        byte[] guid = hostConfig.getClientGuid();
        // A null GUID gives a null client id; otherwise the id is the CryptoUtil.toHex text of the
        // GUID bytes.
        return guid == null ? null : CryptoUtil.toHex(guid);
    }

    public String getProxyAddress() {
        return null;
    }


}
