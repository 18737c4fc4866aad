/*
 * Keeps map layers keyed by name and returns them ordered by getLevel. A Hashtable holds the
 * layers. The inner SortCache builds the ascending and descending vectors lazily from that table
 * with HeapSorter2. Adding or removing a layer clears both vectors, so the next read rebuilds them
 * from the current table.
 */
package evridor.sdk;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class MarkerRegistry {

	private Hashtable<String, MapLayer2> markersByName;
	private SortCache sortCache;
	
	class SortCache {
		private Vector<MapLayer2> ascending;
		private Vector<MapLayer2> descending;
		
		private void addAll(Vector<MapLayer2> v, Hashtable<String, MapLayer2> table) {
			Enumeration enu = table.elements();
			while (enu.hasMoreElements()) {
				Object nextElement = enu.nextElement();
				((Vector)v).add(nextElement);
			}
		}
		
		private void fillAscending(final Vector<MapLayer2> v, final Hashtable<String, MapLayer2> table) {
			addAll(v, table);
			HeapSorter2.sortVector(v, new HeapSorter2.ItemComparator() {
				@Override
				public int compare(Object lhs, Object rhs) {
					MapLayer2 lt = ((MapLayer2)lhs);
					MapLayer2 rt = ((MapLayer2)rhs);
					// With levels 3, 1 and 2, this comparator sorts them as 1, 2, 3. The
					// descending comparator below sorts them as 3, 2, 1.
					return (lt.getLevel() < rt.getLevel()) ? -1 : 1;
				}
			});
		}
		
		private void fillDescending(final Vector<MapLayer2> v, final Hashtable<String, MapLayer2> table) {
			addAll(v, table);
			HeapSorter2.sortVector(v, new HeapSorter2.ItemComparator() {
				@Override
				public int compare(Object lhs, Object rhs) {
					MapLayer2 lt = ((MapLayer2) lhs);
					MapLayer2 rt = ((MapLayer2) rhs);
					return (lt.getLevel() > rt.getLevel()) ? -1 : 1;
				}
			});
		}
		
		/**
		 * Each vector is filled and sorted only on its first request after an invalidate. The
		 * caller gets the cached instance itself, so any change it makes lasts until the next add
		 * or remove.
		 */
		Vector<MapLayer2> getAscending() {
			if (ascending == null) {
				ascending = new Vector<MapLayer2>();
				fillAscending(ascending, markersByName);
			}
			return ascending;
		}
		
		Vector<MapLayer2> getDescending() {
			if (descending == null) {
				descending = new Vector<MapLayer2>();
				fillDescending(descending, markersByName);
			}
			return descending;
		}
		
		void invalidate() {
			ascending = null;
			descending = null;
		}
	}
	
	public MarkerRegistry() {
		markersByName = new Hashtable<String, MapLayer2>();
		sortCache = new SortCache();
	}
	
	public MapLayer2 getMarker(String name) {
		return markersByName.get(name);
	}
	
	/**
	 * A layer whose name is already present replaces the earlier one. A null name makes Hashtable
	 * throw NullPointerException.
	 */
	public void addMarker(MapLayer2 marker) {
		sortCache.invalidate();
		markersByName.put(marker.getName(), marker);
	}
	public void removeMarker(MapLayer2 marker) {
		sortCache.invalidate();
		markersByName.remove(marker.getName());
	}
	
	/**
	 * Reads the descending order, so with levels 3, 1 and 2 it returns the level-3 layer. It
	 * returns null when the registry is empty.
	 */
	public MapLayer2 getFirst() {
		Vector<MapLayer2> asc = sortCache.getDescending();
		return asc.size() > 0 ? asc.elementAt(0) : null;
	}
	
	/**
	 * Walks from the highest level down and returns the first layer whose isVisible is true, or
	 * null if none is visible.
	 */
	public MapLayer2 getFirstVisible() {
		Vector<MapLayer2> asc = sortCache.getDescending();
		if (asc != null) {
			for (int i=0; i < asc.size(); ++i) {
				MapLayer2 m = asc.elementAt(i);
				if (m.isVisible()) {
					return m;
				}
			}
		}
		return null;
	}
	
	public Vector<MapLayer2> getAscending() {
		return sortCache.getAscending();
	}
	
	public Vector<MapLayer2> getDescending() {
		return sortCache.getDescending();
	}
}
