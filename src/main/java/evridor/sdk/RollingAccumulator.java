package evridor.sdk;

/**
 * <p>
 * Caches up to a fixed maximum number of points, and whenever
 * overflow occurs, calls an abstract <code>accumulate</code> method in order to
 * fill in entries based on the older entry they are replacing.
 * </p>
 *
 *
 */

public abstract class RollingAccumulator implements DataProvider {

    /**
     * The backing array for the cache
     */
    Object[] values;

    /**
     * A precomputed array, often used as a model of the derivative of the
     * values array.
     */
    double[] deltas;

    /**
     * The maximum number of items held
     */
    int capacity;

    /**
     * The oldest item in the cache
     */
    int head = 0;

    /**
     * The number of items in the cache
     */
    int count = 0;

    /**
     * Creates a new cache
     *
     * @param capacity the max number of items to be held in the cache
     */
    protected RollingAccumulator(int capacity) {
        // Capacity must be positive. A negative value throws NegativeArraySizeException below, and
        // zero makes the modulo in get and add throw ArithmeticException.
        this.capacity = capacity;
        this.values = new Object[capacity];
        this.deltas = new double[capacity];
        // This runs before subclass field initializers, so an initState override must not depend
        // on subclass fields.
        initState();
    }

    protected abstract void initState();

    protected void reset() {
        // Only the indexes are rewound. Old objects stay in values, and the next add passes that
        // stale slot to accumulate.
        head = 0;
        count = 0;
    }

    /**
     * Computes a double value representing the change between two data points,
     * such as displacement in one dimension or height difference, or just a
     * checksum... The value should be zero if the two are the same, and
     * maximum if the two elements are as different as possible.
     *
     * @param o1 first item in new buffer
     * @param o2 second item in new buffer
     * @return a double value representing the difference between the two,
     * and 0 at least when the two are equal.
     */
    protected abstract double computeDelta(Object o1, Object o2);

    /**
     * Accumulates two items
     *
     * @param o1 the item already at this location
     * @param o2 the item to be added
     * @return an accumulation of the two items
     */
    protected abstract Object accumulate(Object o1, Object o2);

    /**
     * Returns the item at a given index
     *
     * @param i the index to check
     * @return an Object, which has been added at this index
     */
    protected Object get(int i) {
        // i counts from the oldest item. It is not checked against count, so i >= count returns a
        // stale or null slot.
        return values[(head + i) % capacity];
    }

    /**
     * Adds an item to the cache
     *
     * @param i the item to add to this cache
     */
    protected void add(Object i) {

        //auto bump for overfull buffer.
        if (count == capacity) {
            // When full, the oldest item is dropped and its slot reused. For example, with
            // capacity 3, head 0 and count 3, head becomes 1 and count 2, so p = (1 + 2) % 3 = 0.
            head++;
            head = head % capacity;
            count--;
        }

        int p = (head + count) % capacity;

        // The slot's previous content, null on the first pass, goes to accumulate.
        values[p] = accumulate(values[p], i);

        // The first item has no predecessor, so its delta slot is left unwritten. Later deltas
        // compare the raw new item, not the accumulated value stored at p.
        if (count != 0) {
            int q = (head + count - 1) % capacity;
            deltas[p] = computeDelta(values[q], i);
        }

        count++;
    }
}
