/*
 * Synchronises two local place lists, recents and favorites, with a server in two separate steps.
 * syncWithServer gathers each store's pending deletions and modified records into SyncRecords and
 * sends them together in one SyncRequest. applyServerSnapshot later writes each returned list into
 * its store inside a transaction and then notifies a listener. The GenerationalStore field carries
 * each list's database id and generation between the two steps: updateStore2 writes them, and
 * loadSyncData and isGenerationCurrent read them. Both steps share one pair-key scheme for
 * favorite names, order numbers and search filters, written by addPlaceProperties and read back by
 * readPlaceProperties.
 */
package evridor.sdk;

import android.util.Log;

import com.evridor.common.LTKContext;
import com.evridor.common.data.FavoritePlace;
import com.evridor.common.data.Place;
import com.evridor.common.data.SearchFilter;
import com.evridor.common.internal.NBIContextImpl;
import com.evridor.common.internal.SdkConfig;
import com.jalnetec.nb.data.Pair;
import com.jalnetec.nb.data.Place2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.List;

/**
 * The place sync manager syncs the locally stored Favorites and Recents
 * with the server.
 * 
 * <br><br>
 * 
 * The general syncing procedure is something like this:
 * <ul>
 * <li>The local changes are sent to the server by syncWithServer.
 * <li>The server snapshot is applied by applyServerSnapshot, which calls updateStore2
 * once per list. Each entry is then stored, updated or deleted depending on its kind.
 * </ul>
 */

public class  PlaceSyncManager
{	
	/**
	 * Log tag for the debug messages, which are written only when SdkConfig.useCustomTimeout is
	 * true.
	 */
	private static final String TAG = "SyncPlaceManager";

	/**
	 * Callback for applyServerSnapshot, called at most once for each store that received at least
	 * one entry.
	 */
	public interface SyncListener2 {
		public void onSynced(PlaceStore updatedLocalStore);
	};
	

	/**
	 * Keyed by list name, this holds the server database id and generation last applied for each
	 * list.
	 */
	GenerationalStore store = null;


	public PlaceSyncManager(GenerationalStore store)
	{
		this.store = store;
	}
	
	
	/**
	 * Applies one server list to placeStore and returns its entry count, which applyServerSnapshot
	 * uses to decide whether to notify.
	 */
	private <T extends Place> int updateStore2(ServerPlacesSource placesSource, Class<T> placeType, PlaceStore placeStore)
	{
		String  name = placesSource.getName();
		long  generation = placesSource.getGeneration();
		long  dbid = placesSource.getId();
		int count = placesSource.getSyncCount();
		
		if (SdkConfig.useCustomTimeout) {
			Log.d(TAG, "updateStore(name, generation, dbid) = (" + name + ", " + generation + ", " + dbid + ")");
		}
		
		placeStore.beginTransaction();
		
		try
		{
			// Both long values are cast to int, so only their low 32 bits are stored.
			store.setIntValue(name, (int)dbid);
			store.setGenerationInt(name, (int)generation);
			
			// map local ids to the ids the server assigned to them
			storeEntries(placeStore, placesSource.getParameters());
	
			// update store
			for (int i = 0; i < count; i++)
			{
				ResultEntry e = placesSource.getSyncEntryAt(i);
				
				// 1: addition, 2: change, anything else: deletion
				byte action = e.getKind()
						;
				if (action == 1)
				{
					storePlace(placeStore, placeType, e);
				}
				else if (action == 2)
				{
					updatePlace(placeStore, placeType, e);
				}
				else 
				{
					deletePlace(placeStore, e);
				}
			}
	
			// Records marked as deleted are purged. In that case the mod flags
			// are kept, except for the recents list.
			
			boolean am_clearing_permanent_deleted_data = false;
			
			// Worked cases: favorites with deleted records are purged and keep their mod flags,
			// recents with deleted records are purged and then cleared, and any list without
			// deleted records just has its mod flags cleared.
			if (placeStore.hasDeleted())
			{
				flushStore(placeStore);
				am_clearing_permanent_deleted_data = true;
			}
			
			if (am_clearing_permanent_deleted_data && !name.equalsIgnoreCase("recents"))
			{
				; // do nothing
			}
			else
			{
				finishStore(placeStore);
			}
		
			// Reached only when no exception broke off the steps above; a caught checked exception
			// skips this line but still ends the transaction, and the count is returned anyway.
			placeStore.setTransactionSuccessful();
		}
		catch (java.lang.InstantiationException e)
		{
			e.printStackTrace();
		}
		catch (java.lang.IllegalAccessException e)
		{
			e.printStackTrace();
		} 
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally {
			placeStore.endTransaction();
		}
		
		return count;
		
	}
	

	/**
	 * Builds a typed place by copying a plain Place made from the entry source into a fresh
	 * instance, then applies the name, order and filter pairs; newInstance needs an accessible
	 * no-argument constructor.
	 */
	private <T extends Place> T deserializePlace(Class<T> placeType, ResultEntry entry) throws InstantiationException, IllegalAccessException {
		Place place = new Place(entry.getSource());
		T result =  placeType.newInstance();
		result.copy(place);
		readPlaceProperties(entry, result);
		return result;
				
	}
	
	/**
	 * Builds the outgoing SyncRecord for one list, starting from the generation and id saved by
	 * the last applied snapshot.
	 */
	private <T extends Place> SyncRecord loadSyncData(String name, Class<T> placeType, PlaceStore placeStore)
	{
		int generation = store.getGenerationInt(name);
		int dbid = store.getIntValue(name);
		
		SyncRecord syncData = new SyncRecord(name, generation, dbid);
		
		if (SdkConfig.useCustomTimeout) {
			Log.d(TAG, "SyncData(name, generation, dbid) = (" + name + ", " + generation + ", " + dbid+ ")");
		}
		
		loadRemovedIds(syncData, placeStore);
		
		// The place contents are only loaded when no deletions are pending,
		// except for recents, which are always loaded.
		if (syncData.getSyncCount() == 0 || name.equalsIgnoreCase("recents")) 
		{
			// Example: favorites with two deleted server-known records send only those two removal
			// entries, while recents would also append their modified records.
			loadPlaces(syncData, placeType, placeStore);
		}
		return syncData;
	}
	
	/**
	 * Adds one entry for each record whose mod flag is nonzero; a record that fails to deserialize
	 * is skipped, so one bad row does not stop the rest.
	 */
	private <T extends Place> void loadPlaces(SyncRecord syncData, Class<T> placeType, PlaceStore placeStore)
	{
		List<PlaceStore.PlaceRecord> list = placeStore.getAll();
				
		for (int i = 0; i < list.size(); i++)
		{
			PlaceStore.PlaceRecord e = list.get(i);
			if (e.getModFlag() != 0)
			{
				ByteArrayInputStream bis = new ByteArrayInputStream(e.getData());
                DataInputStream dis = new DataInputStream(bis);  
                Place entry = null;
				try
				{
					entry = placeType.newInstance();
					entry.deserialize(dis);
                    entry.setRowId(e.getRowId());
				}
				catch (InstantiationException e1)
				{
					e1.printStackTrace();
					continue;
				}
				catch (IllegalAccessException e1)
				{
					e1.printStackTrace();
					continue;
				}
				catch (IOException e1)
				{
					e1.printStackTrace();
					continue;
				}

				
		        // Records that have neither a server id nor a local id
		        // get their row id as local id.
                if (e.getServerId() == 0 && e.getLocalId() == 0)
                {
	                // The row id is cast to int, and update2 persists it so the same local id is
	                // reported on later syncs.
	                e.setLocalId((int)e.getRowId());
	                placeStore.update2(e);
                }
                
				Place2 place = (Place2) entry.getInternalObject();

				boolean addedButNotYetConfirmed;
				
                if (e.getServerId() == 0) {
                	addedButNotYetConfirmed = true;
                } else {
                	addedButNotYetConfirmed = false;
                }
                
				// Example: a new record with row id 7 and no ids gets local id 7 and is sent as
				// "7", flagged as unconfirmed; once storeEntries has mapped it, the server id is
				// sent instead and the flag is false.
				int id = addedButNotYetConfirmed ? e.getLocalId() : e.getServerId();
				ResultEntry re = new ResultEntry(place, Integer.toString(id), e.getTimestamp(), addedButNotYetConfirmed);
				
				addPlaceProperties(re, entry);
		
				syncData.addSyncEntry(re);
			}
		}
	}
	
	/**
	 * Adds a removal entry holding only the server id for each record whose delete flag is exactly
	 * 1.
	 */
	private void loadRemovedIds(SyncRecord data, PlaceStore placeStore) {

		List<PlaceStore.PlaceRecord> list = placeStore.getAll();
		
		for (int i = 0; i < list.size(); i++)
		{
			PlaceStore.PlaceRecord e = list.get(i);
			
			if (e.getDelFlag() != 1) {
				continue;
			}

			// Records without a server id are skipped, so a place added and then deleted locally
			// before any sync sends nothing.
			if (e.getServerId() != 0) 
			{
				data.addSyncEntry(new ResultEntry(Integer.toString(e.getServerId())));
			}
		}
	}
	
	/**
	 * Inserts a new record when no local record has the entry's server id, and otherwise
	 * overwrites the one found; both paths mark it synced and unmodified. Exceptions, including
	 * NumberFormatException from a non-numeric id, propagate to updateStore2.
	 */
	private <T extends Place> void storePlace(PlaceStore placeStore, Class<T> placeType, ResultEntry entry) throws InstantiationException, IllegalAccessException, IOException {
		
		PlaceStore.PlaceRecord place = placeStore.findByServerId(Integer.parseInt(entry.getId()));

		if (place == null)
		{	
			place = new PlaceStore.PlaceRecord();

			T deserialized = deserializePlace(placeType, entry);
            place.setData(serializePlace(deserialized));
			place.setModFlag(0);
			place.setServerId(Integer.parseInt(entry.getId()));
			place.setSyncFlag(1);
			
			place.setTimestamp(entry.getTimestamp());
			
			if (deserialized instanceof FavoritePlace) {
				place.setOrderNumber(((FavoritePlace) deserialized).getOrderNumber());
			}

			placeStore.insert2(place);
		}
		else
		{
			T deserialized = deserializePlace(placeType, entry);
			place.setData(serializePlace(deserialized));
			place.setModFlag(0);
			place.setSyncFlag(1);
			
			place.setTimestamp(entry.getTimestamp());
			
			if (deserialized instanceof FavoritePlace) {
				place.setOrderNumber(((FavoritePlace) deserialized).getOrderNumber());
			}
			
			placeStore.update2(place);
		}
	}
	
	/**
	 * Each mapping tells the store that the record with this local id now has this server id.
	 */
	private void storeEntries(PlaceStore placeStore, Hashtable<String, String> map) {
		
		for(String key : map.keySet()) {
			String val = map.get(key); // misnomer: "key" is actually the db id. val is server-side id.
			
			int localId = Integer.parseInt(key); 
			int serverId = Integer.parseInt(val);
			placeStore.markSynced(serverId, localId);
		}
	}
	
	/**
	 * Any failure, such as a non-numeric id, is printed and swallowed so the remaining entries
	 * still run.
	 */
	private void deletePlace(PlaceStore placeStore, ResultEntry entry)
	{
		try 
		{
			int serverId = Integer.parseInt(entry.getId());
			placeStore.deleteByServerId(serverId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes the pairs that readPlaceProperties reads back, so a place survives the round trip
	 * through a ResultEntry.
	 */
	private <T extends Place> void addPlaceProperties(ResultEntry entry, T place)
	{
		if (place instanceof FavoritePlace) 
		{
			FavoritePlace favorite = (FavoritePlace) place;
			entry.addPair(new Pair("favorite-name", favorite.getName()));
			entry.addPair(new Pair("order-number", Integer.toString(favorite.getOrderNumber())));
		}
			
		writeSearchFilter(entry, place);
			
	}
	
	private void flushStore(PlaceStore placeStore)
	{
		placeStore.purgeDeleted();
		
	}
	
	/**
	 * Handles a record the same way as the update branch of storePlace, but prints and swallows
	 * any exception so that one bad entry does not stop the loop.
	 */
	private <T extends Place> void updatePlace(PlaceStore placeStore, Class<T> placeType, ResultEntry entry)
	{
		try 
		{			
			PlaceStore.PlaceRecord place = placeStore.findByServerId(Integer.parseInt(entry.getId()));
			
			if (place == null)
			{
				// No local record with this server id yet: store it as a new one.
				storePlace(placeStore, placeType, entry);
			}
			else 
			{
				T deserialized = deserializePlace(placeType, entry);
				place.setData(serializePlace(deserialized));
					
				place.setSyncFlag(1);
				place.setModFlag(0);
				place.setTimestamp(entry.getTimestamp());
				
				if (deserialized instanceof FavoritePlace) {
					place.setOrderNumber(((FavoritePlace) deserialized).getOrderNumber());
				}
				
				placeStore.update2(place);

			}
				
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}	
	
	
	private <T extends Place> void readPlaceProperties(ResultEntry entry, T place)
	{
		// T may be an instance of Place or FavoritePlace

		Pair pair;
		
		for (int i=0; i < entry.getPairCount(); i++)
		{
			pair = entry.getPair(i);

			String key=pair.getKey();

			// A plain Place ignores these pairs. Keys match without regard to case, and a
			// non-numeric order-number throws NumberFormatException.
			if (place instanceof FavoritePlace)
			{
				if (key.equalsIgnoreCase("favorite-name"))
				{
					((FavoritePlace) place).setName(pair.getValue());
				}
				else if (key.equalsIgnoreCase("order-number"))
				{
					((FavoritePlace) place).setOrderNumber(Integer.parseInt(pair.getValue()));
				}
			}
		}
		
		// Search filter too!
		readSearchFilter(entry, place);
	}
	
	/**
	 * After this, loadPlaces, which sends only records with a nonzero mod flag, skips every record
	 * that was cleared.
	 */
	private void finishStore(PlaceStore placeStore)
	{
		placeStore.clearAllModFlags();
	}
	

	/**
	 * Example: a filter with the pair (cat, food) and style full adds "search-filter:pair:cat" =
	 * "food" and "search-filter:result-style:full" = "". The style travels in the key and its
	 * value is empty.
	 */
	private <T extends Place> void writeSearchFilter(ResultEntry entry, T place)
	{
		SearchFilter filter = place.getSearchFilter();
		
		if (filter == null) return;
		
		for (int i = 0; i < filter.getFilterCount(); ++i) 
		{
			com.evridor.common.data.Pair searchPair = filter.getSearchPair(i);
			String filterName = searchPair.getKey();
			String filterValue = searchPair.getValue();
			
			entry.addPair(new Pair("search-filter:pair:" + filterName, filterValue));
		}
		
		String style = filter.getResultStyle();
		entry.addPair(new Pair("search-filter:result-style:" + style, ""));
		
	}

	private <T extends Place> void readSearchFilter(ResultEntry entry, T place)
	{
		// The first pass only looks for any search-filter key, so a place without one keeps its
		// current filter instead of getting an empty one.
		SearchFilter filter = null;
		
		// first: check if the entry contains a search filter.
		for (int i = 0; i < entry.getPairCount(); ++i)
		{
			Pair p = entry.getPair(i);
			String key = p.getKey();
			
			if (key.startsWith("search-filter:"))
			{
				filter = new SearchFilter();
				break;
			}
		}
		
		if (filter == null)
		{
			return;
		}
		
		for (int i = 0; i < entry.getPairCount(); ++i)
		{
			Pair p = entry.getPair(i);
			String key = p.getKey();
			
			if (key.startsWith("search-filter:pair:"))
			{
				filter.addKeyValuePair(key.replace("search-filter:pair:",""), p.getValue());
			}
			else if (key.startsWith("search-filter:result-style:"))
			{
				// If several style keys occur, the last one wins.
				filter.setResultStyle(key.replace("search-filter:result-style:", ""));
			}
		}
		
		place.setSearchFilter(filter);
	}
	
	/**
	 * DataOutputStream writes straight through to the byte buffer, so no flush is needed before
	 * toByteArray.
	 */
	private <T extends Place> byte[] serializePlace(T place)  throws IOException {
		ByteArrayOutputStream bos = null;
		DataOutputStream dos = null;
		
		bos = new ByteArrayOutputStream();
		dos = new DataOutputStream(bos);

		place.serialize(dos);

		return bos.toByteArray();
	}

	
	// Sends the local recents and favorites changes to the server.
	public void syncWithServer(LTKContext ctx, PlaceStore recentsStore, PlaceStore favoritesStore, ResultsListener listener)
	{
    	// Dispatch sync requests of differing data types...

		SyncListener3 mylistener = new SyncListener3(listener);
		// The context's internal object must be an NBIContextImpl, and any other type makes this
		// cast throw.
		SyncRequest syncRequest = SyncRequest.create(mylistener, ((NBIContextImpl) ctx.getInternalObject()).getNBContext());
		
		// Recents are read as plain Place and favorites as FavoritePlace, so favorite names and
		// order numbers are sent only for favorites. The request array keeps recents first.
		SyncRecord recentsRecord = loadSyncData("recents", Place.class, recentsStore);
		SyncRecord favoritesRecord = loadSyncData("favorites", FavoritePlace.class, favoritesStore);
		
		ItemArray syncRequestData = new ItemArray(new SyncRecord[] { recentsRecord, favoritesRecord });
		syncRequest.execute(syncRequestData);
		
	}

	
	/**
	 * A source named exactly "recents" (matched with case) updates recentsStore, and any other
	 * name goes to favoritesStore. When several sources map to one store, only the last count
	 * decides the notification.
	 */
	public void applyServerSnapshot(ServerPlacesSource[] placeSources, PlaceStore recentsStore, PlaceStore favoritesStore, SyncListener2 listener)
	{
		int recentsCount = 0;
		int favoritesCount = 0;
		
		for (ServerPlacesSource placeSource : placeSources)
		{
			if (placeSource.getName().equals("recents")) {
				recentsCount = updateStore2(placeSource, Place.class, recentsStore);
			}
			else {
				favoritesCount = updateStore2(placeSource, FavoritePlace.class, favoritesStore);
			}
		}
		// A null listener is allowed, and a store that received zero entries is not reported.
		if (recentsCount > 0 && listener != null) {
			listener.onSynced(recentsStore);
		}
		
		if (favoritesCount > 0 && listener != null) {
			listener.onSynced(favoritesStore);
		}
	}
	
	/*
	 * Returns whether the stored generation is not newer than the given one.
	 * @param db_name e.g. "recents"
	 */
	
    public boolean isGenerationCurrent(String db_name, int snapshot_generation) 
    {
    	// Example: a saved value of 5 gives true for snapshot 5 or 6 and false for snapshot 4.
    	int saved_generation = store.getGenerationInt(db_name);
		return (saved_generation <= snapshot_generation);
    }		

}
