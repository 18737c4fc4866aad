package evridor.sdk;

import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The pins of a pin layer in insertion order, plus a draw order sorted north to south, so pins
 * lower on the screen are drawn over the ones above them. A pin added without an id gets the next
 * one, unique over all layers (the map finds a pin's layer by its id).
 */
public class PlaceList2 {
    private static final AtomicInteger lastId = new AtomicInteger();
    private Vector<MapPinItem> items = new Vector<MapPinItem>();
    private Vector<MapPinItem> sorted = new Vector<MapPinItem>();

    public int size() { return items.size(); }

    public MapPinItem get(int i) { return items.elementAt(i); }

    public MapPinItem getSorted(int i) { return sorted.elementAt(i); }

    public void add(MapPinItem item) { if (item.getID() == -1) item.setID(lastId.incrementAndGet()); items.addElement(item); resort(); }

    public void remove(MapPinItem item) { items.removeElement(item); resort(); }

    public void removeAt(int i) { items.removeElementAt(i); resort(); }

    public void replaceAt(int i, MapPinItem item) { items.setElementAt(item, i); resort(); }

    public void removeAll() { items.removeAllElements(); sorted.removeAllElements(); }

    public void resort() {
        sorted = new Vector<MapPinItem>(items);
        HeapSorter2.sortVector(sorted, new HeapSorter2.ItemComparator() {
            public int compare(Object o1, Object o2) {
                return Double.compare(((MapPinItem) o2).getLatitude(), ((MapPinItem) o1).getLatitude());
            }
        });
    }
}
