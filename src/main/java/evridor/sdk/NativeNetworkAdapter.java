/*
 * Connects the SDK's request handling to a native network layer and routes its callbacks back in.
 * enqueue wraps each request in a NativeRequest, keys it by its ID in pendingRequests and passes
 * it to native code. Native code then reports progress, completion or error for that ID through
 * the onPacket and onError methods. Completion and error remove the entry, while progress leaves
 * it in place. Connection open, close, identity and native-wide errors go to the InternalManager
 * singleton. Many other interface methods return null or 0, or do nothing.
 */
package evridor.sdk;

import com.jalnetec.jni.NativeNetwork;
import com.jalnetec.jni.NativeRequest;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NetworkProvider;
import com.jalnetec.pal.network.HttpClient;
import com.jalnetec.pal.network.NetworkConfig;
import com.jalnetec.pal.network.NetworkListener;
import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.UnpackError;
import com.jalnetec.util.stream.StreamException;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * NativeNetworkAdapter is a wrapper of the native network layer.
 * 
 */

public class NativeNetworkAdapter implements NetworkProvider, NetworkListener,
RequestChannel
{

    private ResourceSource settings;

    private SdkConfig settingsHolder;

    private com.jalnetec.tps.TemplateSource packetContext;

    private Hashtable pendingRequests = new Hashtable();

    private DebugLogger debug = DebugLog2.createCategory(1125899906842624L);

    // native provides network capabilities
    private NativeNetwork nativeNetwork;

    /**
     * Creates the native network adapter
     * @param settings settings
     */
    public NativeNetworkAdapter(ResourceSource settings)
    {
        this.settings = settings;
        settingsHolder = settings.getCache();
        // Sets a static flag on TpsElement from setting 50, so the choice applies to all
        // TpsElement use in the process, not just this adapter.
        TpsElement.featureEnabled = settings.isEnabled(50);
        // NativeNetwork receives this adapter so that its callbacks return here, and it must exist
        // before createNativeNetwork is called.
        nativeNetwork = new NativeNetwork(this);
        // forward the native context to native
        nativeNetwork.createNativeNetwork(settings.getNativeContext());
    }

    @Override
    public byte[] getPayload()
    {
        return null;
    }

    @Override
    public int getStatus()
    {
        return 0;
    }

    @Override
    public int getFlags()
    {
        return 0;
    }

    @Override
    public int getRetryCount()
    {
        return 0;
    }

    @Override
    public void reset()
    {

    }

    @Override
    public NetworkConfig getNetworkInfo()
    {
        return null;
    }

    // returns a vector containing the requests that were pending but not processed
    @Override
    public Vector abortAll()
    {
        debug.info("Shutdown native network");
        // Pending native work is cancelled before the native layer is destroyed. The returned
        // vector holds the NativeRequest wrappers rather than the original requests.
        nativeNetwork.cancelPendingRequests();
        nativeNetwork.destroyNativeNetwork();
        Enumeration pending = pendingRequests.elements();
        Vector requests = new Vector();
        while (pending.hasMoreElements())
            requests.addElement(pending.nextElement());
        pendingRequests.clear();
        return requests;
    }

    @Override
    public SdkConfig getServerConfig()
    {
        return settingsHolder;
    }

    @Override
    public InputStream openInputStream()
    {
        return settings.openStream();
    }

    @Override
    public void onOpen()
    {
    }

    @Override
    public void onClose()
    {
    }

    @Override
    public void onIdentity(com.jalnetec.nb.NavEvent identity)
    {
    }

    @Override
    public void addListener(RequestResult listener)
    {
    }

    @Override
    public void onStart()
    {

    }

    @Override
    public void onStop()
    {

    }

    @Override
    public void removeListener(RequestResult listener)
    {

    }

    @Override
    public void enqueue(LocationRequestCallback request)
    {
        debug.info("Add a request to native network");
        NativeRequest wrapper = new NativeRequest(request);
        request.setNativeRequest(wrapper);
        // The Integer form of the wrapper ID is the key that every callback uses for lookup. The
        // entry is stored before native gets the request, so a fast callback can still find it.
        pendingRequests.put(new Integer(wrapper.getID()), wrapper);

        nativeNetwork.request(wrapper);
    }

    @Override
    public void cancelPendingRequests()
    {
        debug.info("Add all pending native request");
        nativeNetwork.cancelPendingRequests();
        pendingRequests.clear();
    }

    @Override
    public boolean removeRequest(LocationRequestCallback request)
    {
        debug.info("Cancle a native request ");
        // Returns false without calling native when the ID is no longer pending, for example after
        // completion or an error has removed it.
        if (pendingRequests.remove(new Integer(request.getNativeRequest()
                .getID())) == null)
            return false;
        return nativeNetwork.cancel(request.getNativeRequest().getID());
    }

    @Override
    public int getMaxConnections(int protocol)
    {
        return 0;
    }

    public void onNativeError(int err)
    {
        if (LogFlags.DEBUG) {
            debug.info("native doError: " + err);
        }
        debug.info("Shutdown native network");
        // A native-wide error goes to InternalManager, and pendingRequests is left unchanged.
        InternalManager.getInstance().onError(new NBException(err));
    }

    public void doConnectionClose()
    {
        if (LogFlags.DEBUG) {
            debug.info("native doConnectionClose ");
        }
        InternalManager.getInstance().notifyStop();
    }

    public void doConnectionOpen()
    {
        if (LogFlags.DEBUG) {
            debug.info("native doConnectionOpen ");
        }
        InternalManager.getInstance().notifyStart();
    }

    @Override
    public void setUserAgent(String userAgent)
    {

    }

    @Override
    public int getIntProperty(String id)
    {
        return 0;
    }

    @Override
    public void onFailure(NBException e)
    {

    }

    @Override
    public void onWarning(NBException e)
    {

    }

    @Override
    public com.jalnetec.tps.TemplateSource getEncoder()
    {
        // Created lazily on first use and then reused, including by onPacketComplete for
        // unpacking.
        if (packetContext == null)
            packetContext = TemplateSourceFactory.create(this);
        return packetContext;
    }

    @Override
    public HttpClient getNetwork()
    {
        return null;
    }

    public void onError(int rId, int errno)
    {
        if (LogFlags.DEBUG) {
            debug.info("native onError rid: " + rId + "  errorCode:" + errno);
        }
        // The entry is removed, so later callbacks for this ID are ignored, and an unknown ID does
        // nothing.
        NativeRequest nativeRequest = (NativeRequest) pendingRequests
                .remove(new Integer(rId));
        if (nativeRequest != null) {
            nativeRequest.getRequest().setError(new NBException(errno));
        }
    }

    @Override
    public void onError(Throwable e)
    {

    }

    public void onPacketComplete(int rId, byte paket[])
    {
        if (LogFlags.DEBUG) {
            debug.info("native onPacketComplete rid:" + rId);
        }
        NativeRequest nativeRequest = (NativeRequest) pendingRequests
                .remove(new Integer(rId));
        if (nativeRequest != null) {
            try {
                AsyncResponse response = new AsyncResponse(
                        nativeRequest.getRequest());
                com.jalnetec.tps.TpsNode node = com.jalnetec.tps.TpsUnpacker.unpack(
                        getEncoder(), paket);
                // the response is the second child when there is more than one
                response.setPayload(node.getChildCount() > 1 ? node.getChild(1)
                        : node.getChild(0));
                // Hands the unpacked response to the owning request through its removeListener
                // method.
                nativeRequest.getRequest().removeListener(response);
            }
            catch (UnpackError | StreamException e) {
                // An unpack or stream failure is reported on the request as NBException 4001, and
                // the entry is already gone.
                nativeRequest.getRequest().setError(new NBException(4001));
            }
        }
    }

    public void onPacketProgress(int rId, float percent)
    {
        if (LogFlags.DEBUG) {
            debug.info("native onPacketProgress rid:" + rId + " ibp:" + percent);
        }

        // Uses get rather than remove, so the request stays pending for further progress and its
        // final result. Each call builds a new AsyncResponse.
        NativeRequest nativeRequest = (NativeRequest) pendingRequests.get(
                new Integer(rId));
        if (nativeRequest != null) {
            AsyncResponse response = new AsyncResponse(
                    nativeRequest.getRequest());
            response.setProgress(percent);
            nativeRequest.getRequest().notifyListener(response);
        }

    }

    public void onIdentityReceived(byte iden[])
    {
        if (LogFlags.DEBUG) {
            debug.info("native doIden: " + iden);
        }
        // The raw identity bytes are wrapped in a NavEvent and broadcast through InternalManager.
        InternalManager.getInstance().notifyEvent(
                new com.jalnetec.nb.NavEvent(iden));
    }

    @Override
    public void setUrl(String url)
    {
    }

    @Override
    public void onNetworkAvailable()
    {
    }

    @Override
    public void onNetworkChanged()
    {
    }
}
