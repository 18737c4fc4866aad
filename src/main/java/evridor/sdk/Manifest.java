/*
 * Keeps an in-memory table of dataset entries and stores it as one record in a PersistentStore.
 * Each entry holds a list of content details, and each detail has an id, a version, a size, two
 * corner points and a status byte. saveManifest writes the whole table in a fixed binary layout,
 * and loadManifest reads it back in the same order, rejecting a record whose header name or format
 * byte differs. merge, resetDetails, pruneDeleted and, for some changes, updateDownloadState call
 * saveManifest themselves. setDetailVersion, updateVersions, addDefaultEntries and
 * removeUnavailable change only memory and leave saving to a later call. MetadataManager supplies
 * the versions, selection and deletion state that the sync and pruning methods compare against.
 */
package evridor.sdk;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Manifest
{
    /**
     * Used both as the store name and as the header string written first in the record;
     * loadManifest drops a record whose header differs.
     */
    public static final String MANIFEST_STORE_NAME = "enhancedDataManifestStore";
    /**
     * Refs for details that the last merge of a type 0 entry found this manifest did not yet list;
     * null before any such merge or when none were new.
     */
    private com.jalnetec.nb.data.DataItem[] newDatasets;
    /**
     * Maps dataset id to ManifestEntry. Hashtable rejects null keys and values with
     * NullPointerException, so every entry needs a non-null dataset id.
     */
    private Hashtable entries = new Hashtable();

    // format version written to the store; a stored copy with another
    // version is ignored when loading
    public static final byte       VERSION         = 1;
    
    /**
     * Number of deferred status changes between saves in updateDownloadState.
     */
    public static final byte   SAVE_INTERVAL     = 20;
    /**
     * Counts deferred status changes across calls and is never reset, so a save happens whenever
     * the running count reaches a multiple of SAVE_INTERVAL.
     */
    private int                saveCounter       = 0;

    /**
     * Starts with an empty table; loadManifest creates instances this way before filling them.
     */
    public Manifest() 
    {
    }

    /**
     * Replaces any existing entry for datasetId with a new one that has no details, so details
     * already recorded for that id are dropped.
     */
    private  void createEntry(String datasetId, String version, byte type)
    {
        ManifestEntry entry = new ManifestEntry();
        entry.setVersion(version);
        entry.setDatasetId(datasetId);
        entry.setType(type);
        putEntry(datasetId, entry);
        DebugLog3.logObjectBit38Level8("[MM] create empty manifest: datasetId=" +  datasetId +  
                " version=" + version + " type=" + type);
    }

    /**
     * Serialises the manifest into a byte array first and only then opens the store, so an
     * encoding failure returns false before the stored record is touched. The layout is the header
     * UTF string, the VERSION byte and the entry count, then for each entry its id, version, type
     * byte and detail count, then for each detail its id, version, size, four doubles and status
     * byte. A null manifest or one with no entries writes nothing and still returns true. Any
     * exception returns false; writeUTF, for example, throws NullPointerException for a null
     * version.
     */
    public static boolean saveManifest(Manifest manifest)
    {
        DebugLog3.logObjectBit38Level8("[MM] Saving Manifest information...");

        byte[] byteArray = null;
        DataOutputStream dos = null;
        ByteArrayOutputStream bos = null;
        try
        {
            if (manifest != null && manifest.getEntries().size() > 0)
            {
                bos = new ByteArrayOutputStream();
                dos = new DataOutputStream(bos);
                dos.writeUTF(MANIFEST_STORE_NAME);
                dos.writeByte(VERSION);
                Enumeration keys = manifest.getEntries().keys();
                // The count written here must equal the number of entries written next, because
                // loadManifest reads exactly that many.
                dos.writeInt(manifest.getEntries().size());
                while (keys.hasMoreElements())
                {
                    String datasetId = (String) keys.nextElement();
                    dos.writeUTF(datasetId);
                    ManifestEntry entry = (ManifestEntry) manifest.getEntries().
                            get(datasetId);
                    Vector details = entry.getDetails();

                    dos.writeUTF(entry.getVersion());
                    dos.writeByte(entry.getType());
                    dos.writeInt(details.size());
                    for (int i = 0; i < details.size(); i++)
                    {
                        ContentDetail detail = (ContentDetail) details.
                                elementAt(i);
                        dos.writeUTF(detail.getId());
                        dos.writeUTF(detail.getVersion());
                        dos.writeInt(detail.getSize());
                        dos.writeDouble(detail.getPoint1X());
                        dos.writeDouble(detail.getPoint1Y());
                        dos.writeDouble(detail.getPoint2X());
                        dos.writeDouble(detail.getPoint2Y());
                        // Status is stored last in each detail, matching the read order in
                        // loadManifest.
                        dos.writeByte(detail.getStatus());
                    }
                }
                dos.flush();
                byteArray = bos.toByteArray();
            }
        }
        catch (Exception e)
        {
            DebugLog3.logExceptionBit38Level4(e);
            return false;
        }
        finally
        {
            // The bytes were already copied out by toByteArray, so a failure while closing the
            // byte-array streams is ignored.
            try
            {
                if (dos != null)
                {
                    dos.close();
                }
                if (bos != null)
                {
                    bos.close();
                }
            }
            catch (IOException exe)
            {
            }
        }
        
        PersistentStore mStore = null;
        
        try
        {
            // Record 1 holds the whole manifest; an existing record is overwritten in place rather
            // than a second one being added.
            if ((mStore=PersistentStore.openStore(MANIFEST_STORE_NAME, true)) != null && byteArray != null)
            {
            	if (mStore.getRecordCount() < 1)
            		mStore.readBytes(byteArray, 0, byteArray.length, true);            	
            	else
            		mStore.writeRecordFlagged(1, byteArray, 0, byteArray.length, true);
            	
            	mStore.closeStore();
            }
            DebugLog3.logObjectBit38Level8("[MM] Manifest information saved");
        }
        catch (Exception e)
        {
            // a failure while storing is reported to the caller
            DebugLog3.logExceptionBit38Level4(e);
            return false;
        }            
        finally
        {
        	if (mStore != null)
        		mStore.closeStore();
        }
        return true;
    }

    /**
     * Returns null when the store cannot be opened or is empty, when record 1 is missing, when the
     * header name or format byte differs, or when reading fails part way. Otherwise it returns a
     * manifest rebuilt in stored order. Fields are read in exactly the order saveManifest writes
     * them, so a change to one method must be matched in the other.
     */
    public static Manifest loadManifest()
    {
        Manifest manifest = null;
        byte[] byteArray = null;
        ByteArrayInputStream bis = null;
        DataInputStream dis = null;
        // Opened outside the try so the finally block can close it on every return path, including
        // the early null returns.
        PersistentStore mStore = PersistentStore.openStore(MANIFEST_STORE_NAME, true);
        try
        {
            if (mStore != null && mStore.getRecordCount() > 0)
            {
                DebugLog3.logObjectBit38Level8("[MM] Loading persistent copy of Manifest");
                manifest = new Manifest();
                // Reads record 1, the record that saveManifest overwrites.
                byteArray = mStore.getRecord(1);
                if (byteArray == null)
                {
                    return null;
                }
                bis = new ByteArrayInputStream(byteArray);
                dis = new DataInputStream(bis);

                String s = dis.readUTF();
                byte version = dis.readByte();
                if (!s.equals(MANIFEST_STORE_NAME) || version != VERSION)
                {
                    // a different format. ignore
                    DebugLog3.logObjectBit38Level8("[MM] Persistent Manifest ignored -- " +
                                "name/version mismatch");
                    return null;
                }
                // A truncated record makes a later read throw EOFException, which the catch turns
                // into a null result rather than a partial manifest.
                int entrySize = dis.readInt();
                for (int i = 0; i < entrySize; i++)
                {
                    String datasetId = dis.readUTF();
                    String entryVer = dis.readUTF();
                    byte type = dis.readByte();
                    int detailSize = dis.readInt();
                    ManifestEntry entry = new ManifestEntry();
                    entry.setVersion(entryVer);
                    entry.setDatasetId(datasetId);
                    entry.setType(type);
                    for (int j = 0; j < detailSize; j++)
                    {
                        ContentDetail detail = new ContentDetail();
                        String id = dis.readUTF();
                        detail.setId(id);
                        detail.setVersion(dis.readUTF());
                        detail.setSize(dis.readInt());
                        double x = dis.readDouble();
                        double y = dis.readDouble();
                        detail.setPoint1(x, y);
                        x = dis.readDouble();
                        y = dis.readDouble();
                        detail.setPoint2(x, y);
                        // Applied after setVersion because setVersion on a fresh detail sets
                        // status to 1; reversing the order would lose the stored status.
                        detail.setStatus(dis.readByte());
                        entry.addDetail(detail);
                    }

                    // putEntry replaces an earlier entry with the same id, so a duplicated id
                    // keeps the last one read.
                    manifest.putEntry(datasetId, entry);
                }
                DebugLog3.logObjectBit38Level8("[MM] Loaded persistent copy of Manifest " +
                             manifest);
            }
        }
        catch (Exception e)
        {
        	manifest = null;
        	DebugLog3.logExceptionBit38Level4(e);        	
        }
        finally
        {
        	if (mStore != null)
        		mStore.closeStore();
        	
        	if (dis != null)
                try
                {
                    dis.close();
                }
                catch (IOException e1)
                {
                }
            if (bis != null)
                try
                {
                    bis.close();
                }
                catch (IOException e1)
                {
                }
        }            
        return manifest;
    }

    /**
     * Returns the stored version of the ref's dataset, or null when the dataset has no entry or
     * the table is null; the ref's detail key is not used.
     */
    public String getDatasetVersion(com.jalnetec.nb.data.DataItem ref)
    {
        String datasetVer = null;
        if (entries != null)
        {
            ManifestEntry entry = (ManifestEntry) entries.get(ref.
                    getDatasetId());
            if (entry != null)
            {
                datasetVer = entry.version;
            }
        }
        return datasetVer;
    }

    /**
     * Finds the first detail whose id equals ref's key ignoring case and returns true when its
     * status is nonzero. Returns false when the table, the dataset or the detail is missing.
     */
    public boolean isDetailReady(com.jalnetec.nb.data.DataItem ref)
    {
        if (entries != null)
        {
            ManifestEntry entry = (ManifestEntry) entries.get(ref.getDatasetId());
            if (entry != null)
            {
                if (entry.details != null)
                {
                    String detailId = ref.getKey();
                    int len = entry.details.size();

                    for (int i = 0; i < len; i++)
                    {
                        ContentDetail detail = (ContentDetail) entry.details.
                                elementAt(i);
                        if (detail.getId().equalsIgnoreCase(detailId))
                        {
                            return detail.status != 0;
                        }
                    }
                }
            }
            else
            {
                DebugLog3.logObjectBit38Level8("[MM] Dataset does not exist in Manifest for " +
                        ref);
            }
        }
        return false;
    }

    /**
     * Merges the entries of newInfo into this manifest and saves it.
     */
    public Manifest merge(Manifest newInfo)
    {
        ManifestEntry entry;
        

        Enumeration newEntries = newInfo.entries.elements();
        while (newEntries.hasMoreElements())
        {
            entry = (ManifestEntry) newEntries.nextElement();
            ManifestEntry myEntry = (ManifestEntry) entries.get(entry.
                    getDatasetId());
            if (myEntry != null)
            {
                // Type 0 entries only copy statuses and report unseen details, and their detail
                // list is not extended. newDatasets is overwritten by each such entry, so it ends
                // with the result of the last one enumerated, possibly null.
                if (myEntry.getType() == 0)
                {
                    newDatasets = myEntry.findNewDatasets(entry);
                }
                else
                {
                    // Other types copy statuses and append unseen details, but only when both
                    // entry versions match.
                    myEntry.mergeFrom(entry);
                }
            }
            else
            {
                // The entry object from newInfo is stored as is, so both manifests share it
                // afterwards.
                entries.put(entry.getDatasetId(), entry);
            }
        }
        // Saved before returning; the result of saveManifest is not checked.
        saveManifest(this);
        return this;
    }

    /**
     * Replaces any entry already stored under the same key.
     */
    public void putEntry(String cityId, ManifestEntry entry)
    {
        entries.put(cityId, entry);
    }

    /**
     * Sets the version of the detail whose id equals ref's key ignoring case; setVersion sets that
     * detail's status to 2 when the version differs. When no detail matches, a new one is appended
     * with default size and corner points and status 1. Nothing is saved here.
     */
    public void setDetailVersion(com.jalnetec.nb.data.DataItem ref, String version)
    {
        Object output = ref;
        if (entries != null)
        {
            ManifestEntry entry = (ManifestEntry) entries.get(ref.getDatasetId());
            if (entry != null)
            {
                if (entry.details != null)
                {
                    int len = entry.details.size();
                    String detailId = ref.getKey();
                    for (int i = 0; i < len; i++)
                    {
                        ContentDetail detail = (ContentDetail) entry.details.
                                elementAt(i);
                        if (detail.getId().equalsIgnoreCase(detailId))
                        {
                            DebugLog3.logObjectBit38Level8("[MM] update version to " +
                                         version + " : " + ref);
                            detail.setVersion(version);
                            return;
                        }
                    }
                    // Reached only when no detail matched; the new id keeps ref's key exactly as
                    // given.
                    ContentDetail detail = new ContentDetail();
                    // output switches to the new detail so the log line shows it instead of ref.
                    output = detail;
                    detail.setId(detailId);
                    detail.setVersion(version);
                    entry.addDetail(detail);
                    DebugLog3.logObjectBit38Level8("[MM] add content detail " + output);
                }
                else
                {
                    DebugLog3.logObjectBit38Level8(
                            "[MM] Dataset does not have content details " +
                             output);
                }
            }
            else
            {
                DebugLog3.logObjectBit38Level8("[MM] Dataset does not exist in Manifest for " +
                             output);
            }
        }
    }

    /**
     * Resets every detail of each listed city to status 1 and then saves, even when no city was
     * found. Cities unknown to metadata are skipped, and the entry is keyed by the id that
     * metadata returns. A null or empty array returns before saving.
     */
    public void resetDetails(CityInfo cities[], MetadataManager metadata)
    {
        if (cities == null || cities.length == 0)
        {
            return;
        }

        for (int i = 0; i < cities.length; i++)
        {
            CityInfo myCity = metadata.getCity(cities[i].getCityId());
            if (myCity != null)
            {
                ManifestEntry entry = (ManifestEntry) entries.get(myCity.
                        getCityId());
                if (entry != null)
                {
                    Vector details = entry.getDetails();
                    int size = details.size();
                    for (int k = 0; k < size; k++)
                    {
                        ContentDetail detail = (ContentDetail) details.
                                elementAt(k);
                        detail.reset();
                    }
                }
            }
        }
        saveManifest(this);
    }

    /**
     * Sets the detail matching ref's key to status 0 and reports whether every detail of the
     * dataset now has status 0. A dataset without an entry returns true without saving.
     */
    public boolean updateDownloadState(MetadataManager metadata, com.jalnetec.nb.data.DataItem ref)
    {
        boolean downloadComplete = true;
        boolean updateInfo = false;
        ManifestEntry entry = (ManifestEntry) entries.get(ref.getDatasetId());

        if (entry != null)
        {
            Vector details = entry.getDetails();
            String detailId = ref.getKey();
            int size = details.size();
            boolean found = false;
            // The scan stops only once the match is found and some detail is still pending,
            // because a pending detail after the match must still be seen. Example: statuses A=0,
            // B=1, C=1 with ref B. B becomes 0, C is pending, the loop breaks at C and the method
            // returns false.
            for (int k = 0; k < size; k++)
            {
                ContentDetail detail = (ContentDetail) details.elementAt(k);
                if (detail.getId().equalsIgnoreCase(detailId))
                {
                    found = true;
                    if (detail.getStatus() != 0)
                    {
                        detail.setStatus((byte) 0);
                        updateInfo = true;
                    }
                }
                // Checked after the status change so the matching detail itself counts as done.
                if (downloadComplete &&
                    detail.status != 0)
                {
                    downloadComplete = false;
                    DebugLog3.logObjectBit38Level8("[MM] Dataset download for " +
                                 ref.getDatasetId() +
                                 " not complete yet. Pending " +
                                 detail.getId());
                }
                if (found && !downloadComplete)
                {
                    break;
                }
            }
        }
        // Save only when a status actually changed. Then save at once for an on-demand (non-city)
        // ref or a finished dataset, and otherwise on every SAVE_INTERVAL-th such change. Because || stops
        // early, saveCounter counts only the changes not already saved, so with an interval of 20
        // the 20th, 40th and later deferred changes are written.
        if (updateInfo &&
            (ref.getDatasetType() != 0 || downloadComplete ||
             ++saveCounter % SAVE_INTERVAL == 0))
        {
            DebugLog3.logObjectBit38Level8("[MM] save manifest: " + ref);
            saveManifest(this);
        }
        return downloadComplete;
    }

    /**
     * Refreshes each entry's version from metadata by type and id. Nothing is saved, so a caller
     * must save to keep the change.
     */
    public void updateVersions(MetadataManager metadata)
    {
        if (entries == null)
        {
            return;
        }
        Enumeration e = entries.elements();
        while (e.hasMoreElements())
        {
            ManifestEntry entry = (ManifestEntry) e.nextElement();
            String version = metadata.getContentVersion(entry.getType(), entry.
                    getDatasetId());
            entry.setVersion(version);
        }
    }

    /**
     * Stops at the first city selected in metadata but not in predefined, and then saves the
     * manifest unchanged; this method modifies no entry. Cities unknown to metadata are skipped.
     */
    public void syncSelection(CityInfo[] predefined, MetadataManager metadata)
    {
        // save when a city selected in the metadata is not selected in
        // the given list
        boolean updated = false;
        for (int i = 0; i < predefined.length; i++)
        {
            CityInfo mine = metadata.getCity(predefined[i].getCityId());
            if (mine == null)
            {
                continue;
            }
            boolean selectInCM = mine.isSelected();
            boolean selectInManifest = predefined[i].isSelected();
            if (selectInCM && !selectInManifest)
            {
                updated = true;
                break;
            }
        }
        if (updated)
        {
            // save changes
            saveManifest(this);
        }
    }

    /**
     * Creates empty entries for the first ids of types 1, 4, 5 and 6 that metadata reports, each
     * with its current content version. createEntry replaces an existing entry with the same id,
     * dropping its details. Nothing is saved.
     */
    public void addDefaultEntries(MetadataManager metadata)
    {
        if (this.entries != null)
        {
            String id = metadata.getFirstId1();
            if (id != null)
            {
                String version = metadata.getContentVersion((byte) 1, id);
                createEntry(id, version, (byte) 1);
            }

            id = metadata.getFirstId4();
            if (id != null)
            {
                String version = metadata.getContentVersion((byte) 4, id);
                createEntry(id, version, (byte) 4);
            }

            id = metadata.getFirstId5();
            if (id != null)
            {
                String version = metadata.getContentVersion((byte) 5, id);
                createEntry(id, version, (byte) 5);
            }

            id = metadata.getFirstId6();
            if (id != null)
            {
                String version = metadata.getContentVersion((byte) 6, id);
                createEntry(id, version, (byte) 6);
            }
        }
    }

    /**
     * Stores the table as given. With null, the methods that guard entries return early, while the
     * others dereference it directly.
     */
    public void setEntries(Hashtable entries)
    {
        this.entries = entries;
    }

    /**
     * Drops type 0 entries that metadata marks for forced deletion; entries of other types stay
     * even when marked. Nothing is saved.
     */
    public void removeUnavailable(MetadataManager metadata)
    {
        Enumeration e = entries.elements();
        while (e.hasMoreElements())
        {
            ManifestEntry entry = (ManifestEntry) e.nextElement();
            // A ref for the whole dataset, built from the entry's type and id without a detail
            // key.
            com.jalnetec.nb.data.DataItem eRef = com.jalnetec.nb.data.DataItem.create(entry.getType(), entry.getDatasetId());
            if (metadata.isForceDelete(eRef) && entry.getType() == 0)
            {
                entries.remove(entry.getDatasetId());
            }
        }
    }

    // sum of the sizes of the details whose status is 0
    public int getCompletedSize(String datasetId)
    {
        // An unknown dataset gives 0.
        int completedSize = 0;
        ManifestEntry entry = (ManifestEntry) entries.get(datasetId);
        if (entry != null)
        {
            Vector details = entry.details;
            int len = details.size();
            for (int i = 0; i < len; i++)
            {
                ContentDetail detail = (ContentDetail) details.elementAt(i);
                if (detail.getStatus() == 0)
                {
                    completedSize += detail.getSize();
                }
            }
        }
        return completedSize;
    }

    /**
     * Builds one TileBox per detail, in detail order, from its two corner points and named by its
     * detail id. Details whose points were never set keep the -999 defaults. Returns null, not an
     * empty array, when the table or the entry is missing; an entry with no details gives an empty
     * array.
     */
    public com.jalnetec.nb.data.TileBox[] getContentAreas(String datasetId)
    {
        com.jalnetec.nb.data.TileBox areas[] = null;
        if (entries != null)
        {
            ManifestEntry entry = (ManifestEntry) entries.get(datasetId);
            if (entry != null)
            {
                int len = entry.details.size();
                areas = new com.jalnetec.nb.data.TileBox[len];
                for (int i = 0; i < len; i++)
                {
                    ContentDetail detail = (ContentDetail) entry.details.
                            elementAt(i);
                    areas[i] = new com.jalnetec.nb.data.TileBox();
                    areas[i].setPoint1(detail.getPoint1X(), detail.getPoint1Y());
                    areas[i].setPoint2(detail.getPoint2X(), detail.getPoint2Y());
                    areas[i].setName(detail.getId());
                }
            }
            else
            {
                DebugLog3.logObjectBit38Level4("[MM] city doesn't exist in Manifest " +
                        datasetId);
            }
        }
        return areas;
    }

    /**
     * Returns one type 0 ref per detail, carrying cityId and the detail id, in detail order. An
     * unknown id gives an empty array rather than null.
     */
    public com.jalnetec.nb.data.DataItem[] getDatasets(String cityId)
    {
        ManifestEntry entry = (ManifestEntry) entries.get(cityId);
        if (entry != null)
        {
            int len = entry.details.size();
            com.jalnetec.nb.data.DataItem[] refs = new com.jalnetec.nb.data.DataItem[len];
            for (int i = 0; i < len; i++)
            {
                refs[i] = com.jalnetec.nb.data.DataItem.create((byte) 0, cityId,
                        ((ContentDetail) entry.details.
                        elementAt(i)).detailId);
            }
            return refs;
        }
        return new com.jalnetec.nb.data.DataItem[0];
    }

    /**
     * Removes the entries whose dataset metadata no longer contains, and asks metadata to
     * force-delete each of them under its own type and under type 3. Saves only when something was
     * removed.
     */
    public void pruneDeleted(MetadataManager metadata)
    {
        if (entries == null)
        {
            return;
        }

        // Ids are collected first and removed after the key enumeration ends, so the table is not
        // changed while it is being walked.
        Vector deletedDatasets = new Vector();
        Enumeration e = entries.keys();

        while (e.hasMoreElements())
        {
            String datasetId = (String) e.nextElement();
            ManifestEntry entry = (ManifestEntry) entries.get(datasetId);
            com.jalnetec.nb.data.DataItem ref = com.jalnetec.nb.data.DataItem.create(entry.getType(), datasetId);

            // A dataset missing from metadata counts as deleted whatever its detail states are.
            if (!metadata.contains(ref))
            {
                deletedDatasets.addElement(datasetId);
                metadata.markForceDelete(ref);
                // also mark the type 3 dataset of the same id
                metadata.markForceDelete(com.jalnetec.nb.data.DataItem.create((byte) 3, datasetId));
            }
            else
            {
                DebugLog3.logObjectBit38Level8("[MM] found in metadata, datasetId=" + datasetId + " type=" + entry.getType());
            }
        }

        int count = deletedDatasets.size();
        for (int i = 0; i < count; i++)
        {
            String datasetId = (String) deletedDatasets.elementAt(i);
            DebugLog3.logObjectBit38Level8("[MM]  Remove deleted manifest: datasetId=" +
                         datasetId);
            entries.remove(datasetId);
        }

        if (count > 0)
        {
            saveManifest(this);
        }
    }

    /**
     * Returns the array held by the field itself; null until a merge finds new details.
     */
    public com.jalnetec.nb.data.DataItem[] getNewDatasets()
    {
        return newDatasets;
    }

    /**
     * Deletes the whole store and leaves the in-memory entries untouched. Returns false when the
     * delete throws.
     */
    public boolean clearPersistentCopy()
    {
        DebugLog3.logObjectBit38Level8("[MM] ManifestInformation.masterClear");
        try
        {
            PersistentStore.deleteStore(MANIFEST_STORE_NAME);
        }
        catch (Exception e)
        {
            DebugLog3.logExceptionBit38Level8(e);
            return false;
        }
        return true;
    }

    public Hashtable getEntries()
    {
        return entries;
    }

    /**
     * Concatenates each entry's text in Hashtable enumeration order, which follows no defined
     * order.
     */
    public String toString()
    {
        Enumeration e = entries.elements();
        StringBuffer value = new StringBuffer();
        while (e.hasMoreElements())
        {
            value.append(((ManifestEntry) e.nextElement()).toString());
        }
        return value.toString();
    }

    /**
     * Returns the size of the first detail whose id equals ref's key ignoring case, or 0 when the
     * dataset or the detail is missing.
     */
    public int getDetailSize(com.jalnetec.nb.data.DataItem ref)
    {
        ManifestEntry entry = (ManifestEntry) entries.get(ref.getDatasetId());
        if (entry != null)
        {
            Vector details = entry.getDetails();
            int size = details.size();
            for (int k = 0; k < size; k++)
            {
                ContentDetail detail = (ContentDetail) details.elementAt(k);
                if (detail.getId().equalsIgnoreCase(ref.getKey()))
                {
                    return detail.getSize();
                }
            }
        }
        return 0;
    }

    /**
     * One dataset with its id, version, type byte and an ordered Vector of ContentDetail. Details
     * are matched between entries with Vector.indexOf, which uses ContentDetail.equals and so
     * compares ids exactly, case included.
     */
    public static class ManifestEntry
    {
        private String datasetId;
        private String version = null;
        private Vector details = new Vector();
        private byte type = 0;

        /**
         * Copies newer's status into details present in both entries whose versions match ignoring
         * case. Then returns refs of this entry's type for newer's details this entry lacks, or
         * null when there are none; this entry's list is not extended. Example: mine {a, b} and
         * newer {b, c}, with b at the same version. b takes newer's status and the result holds
         * one ref, for c.
         */
        private com.jalnetec.nb.data.DataItem[] findNewDatasets(ManifestEntry newer)
        {
            Vector myDetails = this.details;
            Vector newDetails = newer.getDetails();
            Vector newDatasetIds = new Vector();

            // copy the status of details that have the same version
            int myDetailsLen = myDetails.size();
            for (int i = 0; i < myDetailsLen; i++)
            {
                ContentDetail myDetail = (ContentDetail) myDetails.elementAt(i);
                int index = newDetails.indexOf(myDetail);
                if (index != -1)
                {
                    ContentDetail newDetail = (ContentDetail) newDetails.
                                              elementAt(index);
                    if (newDetail.getVersion().
                        equalsIgnoreCase(myDetail.getVersion()))
                    {
                        myDetail.copyStatus(newDetail);
                    }
                }
            }

            int newDetailsLen = newDetails.size();
            // collect the details that this entry does not have
            for (int i = 0; i < newDetailsLen; i++)
            {
                ContentDetail newDetail = (ContentDetail) newDetails.
                        elementAt(i);
                if (myDetails.indexOf(newDetail) == -1)
                {
                    newDatasetIds.addElement(com.jalnetec.nb.data.DataItem.create(this.type,
                            this.datasetId, newDetail.detailId));
                }
            }

            int len = newDatasetIds.size();
            com.jalnetec.nb.data.DataItem refs[] = null;
            if (len > 0)
            {
                refs = new com.jalnetec.nb.data.DataItem[len];
                newDatasetIds.copyInto(refs);
            }
            return refs;
        }

        /**
         * Does nothing unless both entry versions match ignoring case, after each passes through
         * nullToEmpty. Otherwise matching details at the same version take newer's status, and
         * details this entry lacks are appended as the same objects newer holds.
         */
        private void mergeFrom(ManifestEntry newer)
        {
            Vector myDetails = this.details;
            Vector newDetails = newer.getDetails();
            String newVer = StringUtils2.nullToEmpty(newer.version);
            String myVer = StringUtils2.nullToEmpty(version);
	    if (! newVer.equalsIgnoreCase(myVer)) {
               return;
            }				
            int newDetailsLen = newDetails.size();
            for (int i = 0; i < newDetailsLen; i++)
            {
                ContentDetail newDetail = (ContentDetail) newDetails.
                        elementAt(i);
                int index = myDetails.indexOf(newDetail);
                if (index != -1)
                {
                    ContentDetail myDetail = (ContentDetail) myDetails.
                            elementAt(index);
                    if (myDetail.getVersion().equalsIgnoreCase(newDetail.
                    getVersion()))
                    {
                        myDetail.copyStatus(newDetail);
                    }
                }
                else
                {
                    addDetail(newDetail);
                }
            }
        }

        /**
         * Appends without a duplicate check.
         */
        public void addDetail(ContentDetail detail)
        {
            details.addElement(detail);
        }

        public void setVersion(String version)
        {
            this.version = version;
        }

        public void setDatasetId(String datasetId)
        {
            this.datasetId = datasetId;
        }

        public byte getType()
        {
            return type;
        }

        public String getVersion()
        {
            return version;
        }

        public void setType(byte t)
        {
            type = t;
        }

        public String getDatasetId()
        {
            return datasetId;
        }

        public String toString()
        {
            StringBuffer buf = new StringBuffer();
            buf.append("Manifest Info. Dataset=");
            buf.append(datasetId);
            buf.append(" Ver=");
            buf.append(version);
            buf.append("\r");
            int size = details.size();
            for (int i = 0; i < size; i++)
            {
                ContentDetail detail = (ContentDetail) details.elementAt(i);
                buf.append(detail.toString());
                buf.append("\r");
            }
            return buf.toString();
        }

        public Vector getDetails()
        {
            return details;
        }

        /**
         * Stores the list as given, so later changes through either reference show in both.
         */
        public void setDetails(Vector details)
        {
            this.details = details;
        }
    }

    /**
     * One content item with its id, version, size, two corner points and a status byte. status
     * starts at 1. setVersion sets 1 or 2, reset sets 1 and updateDownloadState sets 0.
     * getCompletedSize counts only status 0.
     */
    public static class ContentDetail
    {
        private String detailId = null;
        /**
         * Derived from the id by setId and used only as the hash code.
         */
        private int sortKey = 0;
        private String version = null;
        private int size = 0;
        /**
         * -999 marks a corner that was never set.
         */
        private double point1X = -999;
        private double point1Y = -999;
        private double point2X = -999;
        private double point2Y = -999;
        private byte status = 1;

        public ContentDetail copyStatus(ContentDetail newer)
        {
            // copies only the status
            this.status = newer.status;
            return this;
        }

        public void setPoint1(double x, double y)
        {
            this.point1X = x;
            this.point1Y = y;
        }

        public void setPoint2(double x, double y)
        {
            point2X = x;
            point2Y = y;
        }

        /**
         * Keeps the id unchanged. sortKey becomes the sum of the first two parts split on '_' when
         * there are at least two and both parse as integers, else 0. Example: "12_34" gives 46,
         * and "ab_3" gives 0 after the NumberFormatException. Because sortKey depends only on the
         * id, equal ids give equal hash codes.
         */
        public void setId(String delimited)
        {
            detailId = delimited;
            String parts[] = StringUtils2.splitTrimmed(delimited, '_', true);
            if (parts.length >= 2)
            {
                try
                {
                    sortKey = Integer.parseInt(parts[0]) +
                              Integer.parseInt(parts[1]);
                }
                catch (NumberFormatException ex)
                {
                    sortKey = 0;
                }
            }
            else
            {
                sortKey = 0;
            }
        }

        /**
         * Sets status 1 when no version was set before, and 2 when the new version differs
         * ignoring case; an equal version leaves status alone. Example: null then "3" gives 1, "3"
         * then "4" gives 2, and "3" then "3" keeps the current status. A null argument on a detail
         * that has a version gives 2.
         */
        public void setVersion(String version)
        {
            if (this.version == null)
            {
                this.status = 1;
            }
            else if (!this.version.equalsIgnoreCase(version))
            {
                this.status = 2;
            }
            this.version = version;
        }

        /**
         * Compares ids exactly, case included; the indexOf lookups in the entry merges rely on
         * this. A detail whose id is null throws NullPointerException here.
         */
        public boolean equals(Object obj)
        {
            if (obj == null)
            {
                return false;
            }
            if (!(obj instanceof ContentDetail))
            {
                return false;
            }
            ContentDetail detail = (ContentDetail) obj;
            return detailId.equals(detail.detailId);
        }

        public int getSize()
        {
            return size;
        }

        public String getVersion()
        {
            return version;
        }

        /**
         * Derived from the id, so details that are equal hash alike.
         */
        public int hashCode()
        {
            return sortKey;
        }

        public byte getStatus()
        {
            return status;
        }

        public void setStatus(byte status)
        {
            this.status = status;
        }

        /**
         * Sets status back to its initial value 1 without touching version, size or points.
         */
        public void reset()
        {
            this.status = 1;
        }

        public void setSize(int size)
        {
            this.size = size;
        }

        public String getId()
        {
            return detailId;
        }

        public double getPoint1X()
        {
            return point1X;
        }

        public double getPoint1Y()
        {
            return point1Y;
        }

        public double getPoint2X()
        {
            return point2X;
        }

        public double getPoint2Y()
        {
            return point2Y;
        }

        /**
         * Status is printed through MetadataManager.statusName rather than as a number.
         */
        public String toString()
        {
            StringBuffer value = new StringBuffer("id=");
            value.append(detailId);
            value.append(" ver=");
            value.append(version);
            value.append(" status=");
            value.append(MetadataManager.statusName(status));
            value.append(" size=");
            value.append(size);
            value.append(" pt1=");
            value.append(point1X);
            value.append(",");
            value.append(point1Y);
            value.append(" pt2=");
            value.append(point2X);
            value.append(",");
            value.append(point2Y);
            return value.toString();
        }
    }
}
