/*
 * Wraps a caller-supplied array and element count as a ResultList2; insertAt overwrites the slot
 * in place, without shifting elements or changing the count.
 */
package evridor.sdk;

class ArrayBackedList implements ResultList2 {
    Object[] items;
    int size;

    ArrayBackedList(Object[] items, int size) {
        this.items = items;
        this.size = size;
    }

    @Override
    public void insertAt(Object value, int index) {
        items[index] = value;
    }

    @Override
    public int size() {

        return size;
    }

    @Override
    public Object get(int index) {

        return items[index];
    }

}
