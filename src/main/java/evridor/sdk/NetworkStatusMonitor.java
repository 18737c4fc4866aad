package evridor.sdk;

import com.jalnetec.pal.network.NetworkInfo2;
import com.jalnetec.pal.network.NetworkListener;
import com.jalnetec.pal.network.NetworkProvider;

import java.lang.ref.WeakReference;
import java.util.Vector;

/**
 * The NetworkStatusMonitor class provides a tracking system via the
 * {@link NetworkListener} interface to follow any changes in the network
 * state.
 * 
 */
public class NetworkStatusMonitor implements NetworkListener {

    private static final int NOT_FOUND = -1;
    private NetworkProvider networkManager;
    /**
     * Holds WeakReference wrappers, so being registered does not keep a listener alive. Entries
     * whose referent was collected are pruned before every add, remove and notify.
     */
    private Vector listeners = null;

    protected DebugLogger debug = DebugLoggerFactory
            .createCategory(1125899906842624L);

    public NetworkStatusMonitor(NetworkProvider networkManager) {
        attach(networkManager);
    }

    /**
     * Inform all currently attached listeners that the status of the network
     * connection has changed. This method is invoked through a worker thread so
     * it will not block the user interface.
     */
    private synchronized void notifyConnectivityChanged() {
        // Runs under the monitor lock, so addListener and removeListener on other threads wait
        // until every listener has been called.
        removeClearedListeners();

        for (int i = 0; i < listeners.size(); i++) {
            NetworkListener listener = (NetworkListener) ((WeakReference) listeners
                    .elementAt(i)).get();
            // A referent can still be collected between the prune and this get, so null is checked
            // again.
            if (listener != null) {
                listener.onNetworkChanged();
            }
        }
    }

    /**
     * Inform all currently attached listeners that the network connection has
     * been started. This method is invoked through a worker thread so it will
     * not block the user interface.
     */
    private synchronized void notifyNetworkStarted() {
        removeClearedListeners();

        for (int i = 0; i < listeners.size(); i++) {
            NetworkListener listener = (NetworkListener) ((WeakReference) listeners
                    .elementAt(i)).get();
            if (listener != null) {
                listener.onNetworkAvailable();
            }
        }
    }

    /**
     * Remove any listeners from the listeners vector that have been marked for
     * cleanup by the garbage collector.
     */
    private void removeClearedListeners() {
        // Walks backwards so that removeElementAt does not shift entries not yet visited. It is
        // not synchronized itself; only synchronized methods call it.
        for (int i = listeners.size() - 1; i >= 0; i--) {
            if (((WeakReference) listeners.elementAt(i)).get() == null) {
                listeners.removeElementAt(i);
            }
        }
    }

    /**
     * Use the supplied <code>NetworkProvider</code> to interact with the network
     * connection. Also create a listeners <code>Vector</code> to manage any
     * registered listeners.
     * 
     * @param networkManager
     *            the <code>NetworkProvider</code> for the SDK
     */
    private void attach(NetworkProvider networkManager) {
        this.networkManager = networkManager;
        this.networkManager.setListener(this);
        this.listeners = new Vector();
    }

    /**
     * Obtain the <code>Vector</code> index for the supplied
     * <code>NetworkListener</code> if it exists within the listeners
     * <code>Vector</code>.
     * 
     * @param listener
     *            the <code>NetworkListener</code> to find
     * @return the correct index or {@link #NOT_FOUND} if the
     *         <code>NetworkListener</code> was not found
     */
    private int indexOfListener(NetworkListener listener) {
        for (int i = 0; i < listeners.size(); i++) {
            NetworkListener current = (NetworkListener) ((WeakReference) listeners
                    .elementAt(i)).get();
            // Matches with equals on the referent, so two distinct but equal listeners count as
            // one registration. Cleared entries never match.
            if ((current != null) && (current.equals(listener))) {
                return i;
            }
        }
        return NOT_FOUND;
    }

    /**
     * Register the supplied <code>NetworkListener</code> when a connection
     * status change occurs on the network. The
     * <code>NetworkListener.onNetworkChanged()</code> method of all
     * registered callbacks will be executed when there is a connectivity change
     * event.
     * 
     * <p>
     * The <code>NetworkListener.onNetworkAvailable()</code> method of all
     * registered callbacks will be executed when there is a network startup
     * event.
     * </p>
     * 
     * @param listener
     *            the specified listenr
     */
    public synchronized void addListener(NetworkListener listener) {
        removeClearedListeners();

        // A listener that is already registered is not added again.
        if (indexOfListener(listener) == NOT_FOUND) {
            listeners.addElement(new WeakReference(listener));
        }
    }

    /**
     * Notify the attached listeners when connectivity has changed. Posts a
     * <code>Task</code> to the {@link NavContext} worker queue.
     * 
     * @see NavContext
     * @see com.jalnetec.pal.network.NetworkListener#onNetworkChanged()
     */
    @Override
    public void onNetworkChanged() {

        // Delivery moves to the NavContext worker so the provider's thread is not held up. If
        // posting fails, the event is logged and dropped, with no retry.
        try {
            NavContext.getInstance().getWorker().post(new Task() {

                @Override
                public void execute() {
                    notifyConnectivityChanged();
                }
            });
        } catch (Exception e) {
            debug.logTrace("NetworkStatusMonitor-"
                    + "onConnectivityChanged Error");
            debug.logWarning(e);
        }
    }

    /**
     * Notify the attached listeners when the network connection has been
     * started. Posts a <code>Task</code> to the {@link NavContext} worker
     * queue.
     * 
     * @see NavContext
     * @see com.jalnetec.pal.network.NetworkListener#onNetworkAvailable()
     */
    @Override
    public void onNetworkAvailable() {

        // Same hand-off as onNetworkChanged. A failed post loses this start event.
        try {
            NavContext.getInstance().getWorker().post(new Task() {

                @Override
                public void execute() {
                    notifyNetworkStarted();
                }
            });
        } catch (Exception e) {
            debug.logTrace("NetworkStatusMonitor-"
                    + "onNetworkConnectionStarted Error");
            debug.logWarning(e);
        }
    }

    /**
     * Unregister the supplied <code>NetworkListener</code> when a connection
     * status change occurs on the network.
     * 
     * @param listener
     *            the specified listener
     */
    public synchronized void removeListener(NetworkListener listener) {
        removeClearedListeners();

        int index = indexOfListener(listener);
        if (index != NOT_FOUND) {
            listeners.removeElementAt(index);
        }
    }

    /**
     * Close the network connection and remove all registered listeners.
     */
    public void destroy() {
        networkManager.destroy();
        // After this, notifications that are still pending find no listeners to call.
        synchronized (this) {
            this.listeners.removeAllElements();
        }
    }

    /**
     * Get the connection of the specified type from the network provider.
     * 
     * @param connectionType
     *            The type of connection requested
     * @return An instance of the requested connection.
     */
    public NetworkInfo2 getConnection(byte connectionType) {
        return networkManager.getNetworkInfo(connectionType);
    }
}
