package evridor.sdk;

import com.jalnetec.nb.NBException;

import java.util.Vector;

/**
 * Forwards store calls like {@link KeyValueStore#get(MarkerItem)} or
 * {@link KeyValueStore#put(MarkerItem, Object)} to another KeyValueStore
 * and reports results and errors to a {@link ResultListener3}
 * with that store as the request.
 */
public class DelegatingKeyValueStore extends KeyValueStore
{
    private KeyValueStore target;
    private ResultListener3 callback;
	
    public DelegatingKeyValueStore(KeyValueStore target, ResultListener3 callback)
    {
	this.target = target;
	this.callback = callback;
    }

    @Override
    public Object get(MarkerItem m) { return target.get(m); }
    @Override
    public Vector query(ItemList2 items) throws NBException { return target.query(items); }
    @Override
    public void put(MarkerItem m, Object value) { target.put(m, value); }
    /**
     * Not forwarded to the target.
     */
    @Override
    public void commit() {}
    /**
     * Results and errors name the target as the request, not this wrapper.
     */
    public void onResult(KeyedBytes kb) { callback.onBytesReceived(kb, target); }
    @Override
    public void cancelRequest() { target.cancelRequest(); }
    @Override
    public void clear(boolean f) { target.clear(f); }
    /**
     * Never forwarded. It always returns false.
     */
    @Override
    public boolean remove(Vector v) { return false; }

    public void notifyError(NBException e) { callback.onRequestError(e, target); }

    @Override
    public boolean contains(MarkerItem mt) { return target.contains(mt); }
    @Override
    public boolean isRequestInProgress() { return target.isRequestInProgress(); }
}
