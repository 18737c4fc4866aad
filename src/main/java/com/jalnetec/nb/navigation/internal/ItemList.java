/*
 * Acts as an ItemFilter backed by a list of RouteRegion items. accept is true only for a non-null
 * item the list contains by equals, add appends without checking for duplicates, and remove drops
 * one occurrence.
 */
package com.jalnetec.nb.navigation.internal;

import com.jalnetec.nb.data.RouteRegion;

import java.util.ArrayList;
import java.util.List;

import evridor.sdk.ItemFilter;

public class ItemList
implements ItemFilter
{
    private List items;

    public ItemList()
    {
        items = new ArrayList();
    }

    @Override
    public List getItems()
    {
        // Returns the backing list itself, so edits made through it change what accept returns.
        return items;
    }

    @Override
    public boolean accept(RouteRegion item)
    {
        if (item == null)
            return false;
        else
            return items.contains(item);
    }

    public void add(RouteRegion item)
    {
        items.add(item);
    }

    public void remove(RouteRegion item)
    {
        if (item == null)
            return;

        items.remove(item);
    }
}
