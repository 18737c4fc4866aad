package evridor.sdk;

import com.jalnetec.nb.LifecycleListener;
import com.jalnetec.nb.NavComponent;
import com.jalnetec.nb.NavEvent;
import com.jalnetec.nb.NbComponent;
import com.jalnetec.nb.NbContext;
import com.jalnetec.nb.NbNode;
import com.jalnetec.pal.network.NetworkListener;
import com.jalnetec.pal.store.TileStore;

import java.util.IdentityHashMap;
import java.util.Vector;

/*
* Global Context - acts as a singleton for accessing various components
*/
public class NavContext {
    /**
     * Unix time in seconds minus 315964800, the gap between the Unix and GPS epochs. Computed once
     * at class load, so it does not advance while the process runs.
     */
    public static final long GPS_EPOCH_SECONDS = System.currentTimeMillis()/1000 - 315964800L;

    private static NavContext instance;

    private Vector listeners;
    private Vector components = new Vector();
    private PlatformServices session;
    private NbContext context;
    private String encoding;
    private RequestChannel transport;
    /** The transport made for each settings object set up with, by identity, until destroy. */
    private IdentityHashMap transports = new IdentityHashMap();
    private TaskQueue worker;
    private Vector callbacks;
    private Vector pendingQueue;
    private ResourceSource settings;
    private int retryCount;
    private NetworkStatusMonitor store;
    private Object userData;
    private NbNode rootNode;
    protected DebugLogger debug = DebugLog2.createCategory(1125899906842624L);

    /**
     * CTOR -
     * Creates the context and starts the main worker queue.
     */
    protected NavContext(NbContext context) {
        this.encoding = null;
        this.listeners = new Vector();
        this.context = context;
        callbacks = new Vector(1);
        pendingQueue = new Vector(1);
        worker = ObjectFactory.create("main");
        worker.start();
    }

    /**
     * initialize - creates the shared instance if needed and sets it up with
     * the platform services and properties
     */
    public static void initialize(PlatformServices pal, ResourceSource props, NbContext context) {
        if (instance == null) {
            instance = new NavContext(context);
        }
        instance.setup(pal, props);
    }

    /**
     * Never throws: a missing instance, a missing queue or a queue failure drops the task. Null
     * data routes the task through post instead of submitWith.
     */
    public static void postEvent(Task r, Object data) {
        NavContext ctx = null;
        try {
            ctx = NavContext.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (ctx != null) {
            // Uses the same lock as the synchronized instance methods, so posting waits while
            // destroy runs and finds a null worker afterwards.
            synchronized (ctx) {
                try {
                    TaskQueue queue = ctx.getWorker();
                    if (queue != null) {
                        if (data != null) {
                            queue.submitWith(r, data);
                        } else {
                            queue.post(r);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void setInstance(NavContext ctx) {
        NavContext.instance = ctx;
    }

    public static void postEventSimple(Task r) {
        postEvent(r, null);
    }

    /**
     * Settings must be assigned before getIntProperty and createTransport, which both read them.
     */
    private void setup(PlatformServices session, ResourceSource props) {
        this.session = session;
        this.store = new NetworkStatusMonitor(session.getNetworkInfo());
        this.settings = props;
        PersistentStore.init(session.getSettingsStore(), session.getFileStore());

        // A failure reading property 19 leaves the encoding null.
        try {
            this.encoding = props.getName(19);
        } catch (Exception e) {
        }

        // getIntProperty gives -1 for a missing or non-numeric value, so any negative result falls
        // back to 4.
        retryCount = getIntProperty(11);
        retryCount = (retryCount < 0) ? 4 : retryCount;

        createTransport();
    }

    /**
     * Throws until initialize has run, and again once destroy has cleared the instance.
     */
    public static synchronized NavContext getInstance() {
        if (instance == null) {
            throw new RuntimeException("NBInternal not initialized");
        }
        return instance;
    }

    /**
     * Each settings object has its own transport: the first setup with it makes one, a later setup
     * takes that one up again (listening to the new store), and the others' requests, sent or
     * waiting, stay on theirs. Property 50 takes priority over property 9 when choosing the type.
     */
    private void createTransport() {
        transport = (RequestChannel) transports.get(settings);
        if (transport != null) {
            store.addListener((NetworkListener) transport);
            return;
        }

        transport = (settings.isEnabled(50)) ? new NativeNetworkAdapter(settings): ((settings.isEnabled(9)) ? new ProxyRequest(session, settings) : new DefaultRequest(session, settings));
        transports.put(settings, transport);
    }

    public SdkConfig getTransportInfo() {
        return transport.getServerConfig();
    }

    public void notifyStart() {
        // When property 41 is enabled, start, stop, error and log forwarding to the components are
        // all skipped.
        if (settings.isEnabled(41)) return;
        
        NbComponent[] comps = context.getComponents();
        for (int i = 0; i < comps.length; i++) {
            comps[i].start();
        }
    }

    public void notifyStop() {
        if (settings.isEnabled(41)) return;
        
        NbComponent[] comps = context.getComponents();
        for (int i = 0; i < comps.length; i++) {
            comps[i].stop();
        }
    }

    public synchronized void addListener(LifecycleListener listener) {
        listeners.addElement(listener);
    }

    public void notifyEvent(NavEvent cache) {
        NbComponent[] comps = context.getComponents();
        for (int i = 0; i < comps.length; i++) {
            comps[i].onNotification(cache);
        }
    }

    /** Keeps the component until destroy, which sends it event 1. */
    public synchronized void notifyEvent(NavComponent component) {
        components.addElement(component);
    }

    public void setRootNode(NbNode n) {
        this.rootNode = n;
    }

    /**
     * The list is changed on the worker rather than the caller's thread. Only the first callback
     * schedules the delayed task, with a delay of 1000 ms.
     */
    public synchronized void addCallback(final RefreshListener callback) {
        worker.isRunning(new Task() {
            @Override
            public void execute() {
                callbacks.addElement(callback);
                if (callbacks.size() == 1) {
                    worker.submit(DelayedTask.create(1000),1000L);
                }
            }
        });
    }

    public NbContext getContext() {
        return context;
    }

    public PlatformServices getSession() {
        return session;
    }

    public synchronized void removeListener(LifecycleListener listener) {
        listeners.removeElement(listener);
    }

    /**
     * The delayed task is removed only after the last callback is gone.
     */
    public synchronized void removeCallback(final RefreshListener callback) {
        worker.isRunning(new Task() {
            @Override
            public void execute() {
                callbacks.removeElement(callback);
                if (callbacks.isEmpty()) {
                    worker.remove(DelayedTask.create(1000));
                }
            }
        });

    }

    /**
     * Returns true when property 11 is unset or equals "4".
     *
     * @param s The resource source configuration
     */
    public boolean checkLegacy(ResourceSource s) {
        String name = s.getName(11);
        return (name == null) || name.equalsIgnoreCase("4");
    }

    /**
     * Listeners are called while this object's lock is held, so other threads that add or remove
     * listeners wait until every listener has returned.
     */
    public synchronized void notifyListeners(short event) {
        int sz = listeners.size();
        for (int i = 0; i < sz; i++) {
            ( (LifecycleListener) listeners.elementAt(i)).onLifecycleEvent(event);
        }
    }

    /**
     * Worker and transports shut down before listeners receive event 1. Afterwards callbacks, store
     * and global cache are released and the instance is cleared, so getInstance throws. Requests
     * drained here are discarded. The worker is ended and the transports aborted before this lock is
     * taken: its running task may post, and postEvent waits for this lock; closing the connection
     * waits for the transport's lock, which its triage thread holds while a query it encodes may
     * add a listener here.
     */
    public void destroy() {
        TaskQueue running = worker;
        if (running != null) running.end();
        for (Object channel : transports.values().toArray()) ((RequestChannel) channel).abortAll();
        destroyLocked();
    }

    private synchronized void destroyLocked() {
        if (worker != null) {
            worker.destroy();
            worker = null;
        }
        transport = null;
        notifyListeners((short) 1);
        for (int i = 0; i < components.size(); i++) {
            ((NavComponent) components.elementAt(i)).onNotify((short) 1);
        }
        components.removeAllElements();
        callbacks.removeAllElements();
        callbacks = null;
        pendingQueue.removeAllElements();
        store.destroy();
        store = null;

        GlobalCache.close();

        session = null;
        context = null;
        setInstance(null);
    }

    public void reportError(Throwable t) {
        if (settings.isEnabled(41)) return;
        
        context.handleError(t);
    }

    public String getEncoding() {
        return encoding;
    }

    /**
     * Returns -1 for a missing or non-numeric value; callers treat a negative result as unset.
     */
    public int getIntProperty(int id) {
        try {
            return Integer.parseInt(settings.getName(id));
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Defaults to "en" when property 31 is unset.
     */
    public String getLanguage() {
        String language = settings.getName(31);
        return ((language == null) ? "en" : language);
    }

    /**
     * Any exception, including a null settings object, reads as false.
     */
    public boolean isEnabled(int id) {
        try {
            return settings.isEnabled(id);
        } catch (Exception e) {
            return false;
        }
    }

    public void setUserData(Object data) {
        userData = data;
    }

    /**
     * Only listeners receive event 2; components are not notified.
     */
    public void masterClear() {
        notifyListeners((short) 2);
    }


    public void onError(Throwable t) {
        if (settings.isEnabled(41)) return;
        
        NbComponent[] comps = context.getComponents();
        for (int i = 0; i < comps.length; i++) {
            comps[i].onError(t);
        }
    }

    public void resume() {
        worker.resume();
    }

    public void suspend() {
        worker.end();
    }

    public void logMessage(String message) {
        if (settings.isEnabled(41)) return;
        
        NbComponent[] comps = context.getComponents();
        for (int i = 0; i < comps.length; i++) {
            comps[i].logMessage(message);
        }
    }

    public RequestChannel getRequestChannel() {
        return transport;
    }

    public ResourceSource getSettings() {
        return settings;
    }

    public TaskQueue getWorker() {
        return worker;
    }

    public Object getUserData() {
        return userData;
    }

    public boolean isLegacyMode() {
        return checkLegacy(settings);
    }

    public int getRetryCount() {
        return retryCount;
    }

    public NetworkStatusMonitor getStore() {
        return store;
    }

    public TileStore getPlatformStore() {
        return session.getPersistentStore();
    }

    /**
     * Returns the live vector, not a copy, and the worker thread changes it. Not synchronized: the
     * worker reads it while destroy holds the lock and waits for the worker to end.
     */
    public Vector getPendingCallbacks() {
        return callbacks;
    }

    public Vector getRequestTracker() {
        return pendingQueue;
    }

    public NbNode getRootNode() {
        return rootNode;
    }
}
