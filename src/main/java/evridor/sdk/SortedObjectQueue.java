package evridor.sdk;

public class SortedObjectQueue extends ObjectQueueBase {
    private StoreListener store;

    public SortedObjectQueue(StoreListener callBackStore) {
        store = callBackStore;
    }

    // Adds the object if it is not queued yet and re-sorts the queue
    @Override
    public boolean addElement(Object object) {
        // Returns true only when the object was added. Null and objects already queued (matched by
        // equals) return false.
        if (object != null && !queue.contains(object)) {
            queue.addElement(object);
            MergeSorter.sort(queue, store);
            return true;
        }
        return false;
    }
}
