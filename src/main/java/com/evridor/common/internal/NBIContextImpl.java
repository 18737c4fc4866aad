package com.evridor.common.internal;

import android.app.Activity;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.evridor.common.LTKContext.OnDistanceUnitChangeListener;
import com.evridor.common.LTKContextListener;
import com.evridor.common.LTKException;
import com.evridor.common.LTKLooper;
import com.evridor.common.LTKNetworkListener;
import com.evridor.common.LTKVersion;
import com.evridor.common.internal.android.DeviceInfoProvider;
import com.evridor.common.internal.android.IdentityStore;
import com.evridor.common.jni.NativeNBContext;
import com.evridor.common.jni.NetworkOptions;
import com.evridor.common.qa.QALogUploadListener;
import com.jalnetec.nb.LogBase;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NbComponent;
import com.jalnetec.nb.NbContext;
import com.jalnetec.pal.network.NetworkListener;

import java.util.Vector;

import evridor.sdk.AndroidPlatform;
import evridor.sdk.NavContext;
import evridor.sdk.PlatformServices;
import evridor.sdk.SdkConfig;
import evridor.sdk.Task;

/**
 * The internal side of an LTKContext: sets up NavContext with the Android platform and the server
 * settings taken from the credential, creates the native context, and is the SDK context that
 * requests are created with.
 */
public class NBIContextImpl implements NbContext {
    /** Where resources are read from: the navigation kit or the map resource pack. */
    public enum ResSource { navres, mapres }

    private static NBIContextImpl instance;
    /**
     * Contexts created and not yet destroyed. NavContext, one per process, and the platform it runs on (the
     * context's it points at; its providers are process-wide) end with the last of them.
     */
    private static int liveContexts;
    /** The context NavContext was set up with last, at its creation or in inUse. */
    private static NBIContextImpl pointedAt;
    /** Platforms of the contexts destroyed so far; they share those providers, so all end with the last context. */
    private static final Vector<PlatformServices> endedPlatforms = new Vector<PlatformServices>();

    private final Context androidContext;
    private String credential;
    private final String carrier;
    private String locale;
    private String[] availableLocales;
    private LTKLooper looper;
    private LTKContextListener errorListener;
    private LTKNetworkListener networkListener;
    private final Vector<NbComponent> components = new Vector<NbComponent>();
    private final Vector<ContextListener> contextListeners = new Vector<ContextListener>();
    private final Vector<OnDistanceUnitChangeListener> unitListeners = new Vector<OnDistanceUnitChangeListener>();
    private final DeviceInfoProvider deviceInfo;
    private final IdentityStore identityStore;
    private final NetworkOptions networkOptions = new NetworkOptions();
    private final NativeNBContext nativeContext = new NativeNBContext();
    private PlatformServices platform;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean valid;
    private Bitmap sharedBitmap;
    private int sharedBitmapOwner;

    private final ComponentCallbacks memoryCallbacks = new ComponentCallbacks() {
        public void onConfigurationChanged(Configuration newConfig) {
        }

        public void onLowMemory() {
            for (ContextListener l : new Vector<ContextListener>(contextListeners)) {
                l.onLowMemory();
            }
        }
    };

    /**
     * The server host is the credential's suffix ("token.host"), the port SdkConfig's, so a
     * credential ending in a host of this machine points every request there.
     */
    public NBIContextImpl(Context context, float dpi, String credential, String carrier, String pushGuid,
            String deviceUniqueId, String locale, String productName) {
        this.androidContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.credential = credential;
        this.carrier = carrier;
        this.locale = locale;
        identityStore = new IdentityStore(this);
        deviceInfo = new DeviceInfoProvider(androidContext, credential, deviceUniqueId);
        SdkConfig config = deviceInfo.getCache();
        config.setPushMessageGuid(pushGuid);
        config.setLocale(locale);
        if (carrier != null) {
            config.setCarrier(carrier);
        }
        // Settings that point the SDK at a server of this machine: its port, and the host without the token's hash.
        config.setBufferSize(Integer.getInteger("sdk.port", config.getBufferSize()).intValue());
        config.setBooleanProperty("short_host_name", Boolean.getBoolean("sdk.shortHost"));
        if (identityStore.hasGuid()) {
            config.setClientGuid(identityStore.getGuid());
        }
        platform = new AndroidPlatform(androidContext);
        NavContext.initialize(platform, deviceInfo, this);
        pointedAt = this;
        liveContexts++;
        valid = true;

        networkOptions.credential = credential;
        networkOptions.productName = productName;
        networkOptions.carrier = config.getCarrier();
        networkOptions.device = config.getDevice();
        networkOptions.mdn = config.getMdn();
        networkOptions.min = config.getMinVersion();
        networkOptions.language = locale;
        networkOptions.pushMessageGuid = pushGuid;
        networkOptions.deviceUniqueIdentifier = config.getDeviceUniqueId();
        networkOptions.guid = config.getClientGuid();
        networkOptions.hostname = config.getHostName();
        networkOptions.port = config.getBufferSize();
        networkOptions.protocol = NetworkOptions.NetworkProtocol_TCP;
        nativeContext.create(networkOptions, Float.parseFloat(LTKVersion.API.substring(0, LTKVersion.API.lastIndexOf('.'))),
                androidContext.getFilesDir().getAbsolutePath());
        deviceInfo.put(ServiceConfig.NATIVE_CONTEXT_KEY, Long.valueOf(nativeContext.getNativeContext()));
        androidContext.registerComponentCallbacks(memoryCallbacks);
        instance = this;
    }

    /** The context created last. */
    public static NBIContextImpl getInstance() {
        return instance;
    }

    public void setLocale(String locale) {
        this.locale = locale;
        deviceInfo.getCache().setLocale(locale);
    }

    public void setAvailableLocales(String[] locales) {
        this.availableLocales = locales;
    }

    public void setLooper(LTKLooper looper) {
        this.looper = looper;
    }

    public void setContextErrorListener(LTKContextListener listener) {
        this.errorListener = listener;
    }

    public void setNetworkListener(LTKNetworkListener listener) {
        this.networkListener = listener;
    }

    /** Switches the credential, and with it the token and the server host, keeping the context. */
    public void switchCredential(String newCredential) {
        ServiceId id = new ServiceId(newCredential);
        id.parseName();
        credential = newCredential;
        SdkConfig config = deviceInfo.getCache();
        config.setAuthenticationToken(id.name());
        config.setHostName(id.getSuffix());
        networkOptions.credential = newCredential;
        networkOptions.hostname = config.getHostName();
        if (nativeContext.getNativeContext() != 0) {
            nativeContext.updateToken(nativeContext.getNativeContext(), networkOptions);
        }
        // The open connection was identified with the old key: it is dropped (its requests kept), so the next opens with the new.
        if (NavContext.getInstance().getRequestChannel() instanceof NetworkListener) {
            ((NetworkListener) NavContext.getInstance().getRequestChannel()).onNetworkChanged();
        }
    }

    public String getAPIKey() {
        return credential;
    }

    public Context getAndroidContext() {
        return androidContext;
    }

    public String getLocale() {
        return locale;
    }

    public String[] getAvailableLocales() {
        return availableLocales;
    }

    public String getCarrier() {
        return carrier;
    }

    public byte[] getClientGuid() {
        return deviceInfo.getCache().getClientGuid();
    }

    public long getNativeContext() {
        return nativeContext.getNativeContext();
    }

    public LTKLooper getLooper() {
        return looper;
    }

    public Handler getHandler() {
        return handler;
    }

    public PlatformServices getPlatformServices() {
        return platform;
    }

    /** The server settings (host, port, identity) the requests of this context use. */
    public ConfigStore getUploadConfig() {
        return deviceInfo;
    }

    /**
     * The SDK context that requests are created with; every getter below hands out this object, once the one NavContext
     * (its settings and request channel, and with them the credential) points at this context.
     */
    public LogBase getNbContext() {
        return inUse();
    }

    public LogBase getNBContext() {
        return inUse();
    }

    public LogBase getLogBase() {
        return inUse();
    }

    public LogBase getSearchEngine() {
        return inUse();
    }

    public LogBase getSdkContext() {
        return inUse();
    }

    public LogBase getTaskExecutor() {
        return inUse();
    }

    public LogBase getTaskQueue() {
        return inUse();
    }

    /** Points NavContext back at this context when another context (now live or ended) set it up since. */
    private NBIContextImpl inUse() {
        if (valid && pointedAt != this) {
            NavContext.initialize(platform, deviceInfo, this);
            pointedAt = this;
        }
        return this;
    }

    public boolean isValid() {
        return valid;
    }

    /** Runs the runnable on the SDK's worker thread. */
    public void execute(final Runnable runnable) {
        NavContext.postEventSimple(new Task() {
            public void execute() {
                runnable.run();
            }
        });
    }

    public void post(Runnable runnable) {
        execute(runnable);
    }

    public NbComponent[] getComponents() {
        return components.toArray(new NbComponent[0]);
    }

    public void addListener(NbComponent component) {
        components.addElement(component);
    }

    public void removeListener(NbComponent component) {
        components.removeElement(component);
    }

    /** Network errors (2000-2999) go to the network listener, the others to the error listener. */
    public void handleError(Throwable error) {
        NBException e = (error instanceof NBException) ? (NBException) error
                : new NBException(NBException.InternalError.getErrorCode(), error.getMessage(), error);
        if (e.getErrorCode() >= 2000 && e.getErrorCode() < 3000) {
            if (networkListener != null) {
                networkListener.onConnectionLost();
            }
        } else if (errorListener != null) {
            errorListener.onError(new LTKException(e));
        }
    }

    public void addContextListener(ContextListener listener) {
        if (!contextListeners.contains(listener)) {
            contextListeners.addElement(listener);
        }
    }

    public void removeContextListener(ContextListener listener) {
        contextListeners.removeElement(listener);
    }

    public void addOnDistanceUnitChangeListener(OnDistanceUnitChangeListener listener) {
        unitListeners.addElement(listener);
    }

    public void removeOnDistanceUnitChangeListener(OnDistanceUnitChangeListener listener) {
        unitListeners.removeElement(listener);
    }

    public void onDistanceUnitChange() {
        for (OnDistanceUnitChangeListener l : new Vector<OnDistanceUnitChangeListener>(unitListeners)) {
            l.onDistanceUnitChange();
        }
    }

    public void clearCache() {
        for (ContextListener l : new Vector<ContextListener>(contextListeners)) {
            l.onClearCache();
        }
    }

    public void destroy() {
        for (ContextListener l : new Vector<ContextListener>(contextListeners)) {
            l.onContextDestroy();
        }
        contextListeners.removeAllElements();
        androidContext.unregisterComponentCallbacks(memoryCallbacks);
        valid = false;
        endedPlatforms.addElement(platform);
        if (--liveContexts == 0) {
            NavContext.getInstance().destroy();
            for (PlatformServices p : endedPlatforms) {
                p.destroy();
            }
            endedPlatforms.removeAllElements();
        }
        nativeContext.destroy();
        if (instance == this) {
            instance = null;
        }
    }

    /** Opens the URL with the activity; false when nothing can open it. */
    public boolean launchURL(String launchUrl, boolean isPayment, Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(launchUrl)));
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** An app2app command ("&key=value..." parameters) for a navigation application, in App2AppParser's "header?params" form. */
    private Intent app2AppIntent(String params) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("navigator:app2app?" + params)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /** True when an application on the device takes app2app commands. */
    public boolean isNavigationSupported() {
        return androidContext.getPackageManager().resolveActivity(app2AppIntent(""), 0) != null;
    }

    /** Runs the navigation application with the command; does nothing when there is none. */
    public void invokeApp2App(String params) {
        if (isNavigationSupported()) {
            androidContext.startActivity(app2AppIntent(params));
        }
    }

    /** No service application is known to this SDK, so there is no link to it. */
    public String getServiceApplicationInstallLink() {
        return "";
    }

    public void registerQALogUploadListner(QALogUploadListener listener) {
        nativeContext.registerQALogUploadListner(listener);
    }

    /** Opens the native QA log with this context's network options. */
    public void initQALog() {
        nativeContext.createQalog(nativeContext.getNativeContext(), networkOptions);
    }

    /** Verbose logs everything, otherwise errors only. */
    public void setQALogVerbose(boolean verbose) {
        nativeContext.startLogging(nativeContext.getNativeContext(), !verbose);
    }

    public void startQALogUpload() {
        nativeContext.uploadLogFile(nativeContext.getNativeContext());
    }

    public void cancelQALogUpload() {
        nativeContext.cancelUpload(nativeContext.getNativeContext());
    }

    public void setSharedBitmap(Bitmap bitmap, int owner) {
        sharedBitmap = bitmap;
        sharedBitmapOwner = owner;
    }

    public Bitmap getBitmap() {
        return sharedBitmap;
    }

    public int getSharedBitmapOwner() {
        return sharedBitmapOwner;
    }

    public void setSharedBitmapOwner(int owner) {
        sharedBitmapOwner = owner;
    }
}
