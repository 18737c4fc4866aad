/*
 * Vector-backed list of NamedNumbered items, kept in insertion order and exposed through the
 * ItemList index and count methods.
 */
package evridor.sdk;

import java.util.Vector;

public class ItemCollection extends MapItemInfo
    implements ItemList
{

    Vector items;

    public ItemCollection()
    {
        items = new Vector();
    }

    /**
     * Throws ArrayIndexOutOfBoundsException for any index outside 0 to getCount()-1.
     */
    @Override
    public NamedNumbered getItemAt(int index)
    {
        return (NamedNumbered)items.elementAt(index);
    }

    public void addItem(NamedNumbered item)
    {
        items.addElement(item);
    }

    @Override
    public int getCount()
    {
        return items.size();
    }
}
