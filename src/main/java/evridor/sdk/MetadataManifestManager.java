/*
 * Keeps a MetadataManager and a Manifest together and answers repository and listener calls
 * against them. Dataset items are mostly looked up in the metadata, other items in the manifest.
 * The constructor loads the persistent copies of both. Later, responses and notices merge new
 * metadata or manifests into the ones held here, finished requests update download state and
 * sizes, and destroy saves the manifest. Every overridden method is synchronized on this instance,
 * so the two fields are read and replaced under one lock.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.data.DataItem;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.TileBox;
import com.jalnetec.nb.data.ProjectionInfo;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Container of Manifest and MetadataManager.
 */
public class MetadataManifestManager implements PlaceRepository,
                                                ResponseListener3
{
    /**
     * Null when no valid persistent copy was loaded, until onResponse supplies one; the
     * null-checking methods return false, null or 0 in that state.
     */
    private MetadataManager metadata;
    private Manifest manifest;
    /**
     * Indexed by dataset type, both to fill the $fmt placeholder and to name local files.
     */
    private String[] fileExtensions;
    /**
     * Substituted for $fmtv when building download URLs in getTitle.
     */
    private String nbgmVersion;

    public MetadataManifestManager(String[] fileExtension, String nbgmVersion)
    {
        // Seven entries are required, one for each content type 0 through 6, the same range that
        // getCount and getRecents loop over.
        if (fileExtension == null || fileExtension.length < 7)
        {
            throw new IllegalArgumentException("Needs more file extensions");
        }

        if (nbgmVersion == null)
        {
            throw new IllegalArgumentException("NBGM Version is not set");
        }

        this.fileExtensions = fileExtension;
        this.nbgmVersion = nbgmVersion;
        metadata = MetadataManager.loadMetadata();

        Logger2
                .logObjectBit38Level8(metadata == null ? "[MM] No valid persitent copy of Metadata available"
                    : "[MM] Loaded persistent copy of Metadata: "
                        + metadata);

        // The manifest is loaded whether or not metadata was found.
        manifest = Manifest.loadManifest();

        if (DebugConfig.traceEnabled)
        {
            Logger2
                    .logObjectBit38Level8(manifest == null ? "[MM] No valid persitent copy of Manifest available"
                        : "[MM] Loaded persistent copy of Manifest: " + manifest);
        }

        // With no metadata the manifest is kept as loaded, possibly null. With both present, the
        // metadata sizes are refreshed from the manifest with no name. With metadata but no
        // manifest, a manifest is built from the metadata's default entries.
        if (metadata != null)
        {
            if (manifest != null)
            {
                metadata.refreshSizes(manifest, null);
            }
            else
            {
                manifest = new Manifest();
                manifest.addDefaultEntries(metadata);
            }
        }
    }

    @Override
    public synchronized boolean isStarred(DataItem detail)
    {
        // True when either store or either version is missing, or when the versions differ
        // ignoring case: content version "A1" against manifest version "a1" gives false. The
        // content version is always looked up under type 0.
        if (manifest != null && metadata != null)
        {
            String cv = metadata.getContentVersion((byte) 0,
                                                   detail.getDatasetId());
            String nv = manifest.getDatasetVersion(detail);

            return cv == null || nv == null
                   || !nv.equalsIgnoreCase(cv);
        }
        else
        {
            return true;
        }
    }

    @Override
    public synchronized boolean isHidden(DataItem detail)
    {
        // Items that are not datasets always report true; datasets report whether the metadata
        // contains them.
        if (detail.isDataset())
        {
            return metadata.contains(detail);
        }
        else
        {
            return true;
        }
    }

    @Override
    public synchronized boolean isPinned(DataItem detail)
    {
        // The result is the inverse of the download check. Datasets ask metadata.needsDownload,
        // and other items ask manifest.isDetailReady, so a ready detail reports false. A missing
        // store logs and returns false.
        boolean download = true;

        if (detail.isDataset())
        {
            if (metadata == null)
            {
                Logger2
                        .logObjectBit38Level4("No metadata available");

                return false;
            }

            download = metadata.needsDownload(detail);
        }
        else
        {
            if (manifest == null)
            {
                Logger2
                        .logObjectBit38Level4("No manifest available");

                return false;
            }

            download = manifest.isDetailReady(detail);
        }

        return !download;
    }

    @Override
    public synchronized boolean isShared(DataItem detail)
    {
        if (metadata != null)
        {
            return metadata.isSelected(detail);
        }

        return false;
    }

    @Override
    public synchronized String getLabel(DataItem d)
    {
        if (d != null)
        {
            return metadata.getContentVersion(d.getDatasetType(),
                                              d.getDatasetId());
        }
        else
        {
            return null;
        }
    }

    @Override
    public synchronized DataItem resolveRequest(DataItem d)
    {
        // Datasets are marked complete directly. A detail is processed only when the manifest
        // reports it ready; otherwise it is logged and skipped. If updateDownloadState returns
        // true, the whole dataset is marked complete; if not, only the detail's manifest size is
        // added to the downloaded total. Every path returns the next dataset to update.
        if (d.isDataset())
        {
            metadata.markDownloadComplete(d);
        }
        else if (manifest == null)
        {
            Logger2
                    .logObjectBit38Level4("No manifest available");
        }
        else if (!manifest.isDetailReady(d))
        {
            Logger2
                    .logObjectBit38Level8("[MM] Ignore item that has already been downloaded: "
                                          + d);
        }
        else
        {
            if (manifest.updateDownloadState(metadata, d))
            {
                metadata.markDownloadComplete(d);
            }
            else
            {
                metadata.addDownloadedSize(d,
                                                               manifest.getDetailSize(d));
            }
        }

        return getFirstPlace();
    }

    @Override
    public synchronized void cancelRequest(DataItem details)
    {
        // Resets content by the item's type and id. Nothing is done while metadata is missing.
        if (metadata != null)
            metadata.resetContent(details.getDatasetType(),
                                  details.getDatasetId());
    }

    @Override
    public synchronized void onResponse(MetadataManager metadata)
    {
        // The incoming metadata merges the held copy into itself, and the result replaces the
        // field.
        this.metadata = metadata.mergeFrom(this.metadata);

        if (manifest == null)
        {
            manifest = new Manifest();
            manifest.addDefaultEntries(this.metadata);
        }
        else
        {
            // A fresh manifest of default entries is built from the merged metadata. Entries no
            // longer available are stripped from the held manifest, which is then merged into the
            // fresh one. Deleted entries are pruned on both paths.
            Manifest tmp = new Manifest();
            tmp.addDefaultEntries(this.metadata);
            manifest.removeUnavailable(this.metadata);
            manifest = tmp.merge(manifest);
        }

        manifest.pruneDeleted(this.metadata);
    }

    /**
     * Failures are ignored; nothing is logged and no state changes.
     */
    @Override
    public synchronized void onFailure(DataItem details,
                                       NBException nbe)
    {
    }

    @Override
    public synchronized void onMessage(DataItem details,
                                       String message)
    {
        // The message is stored as a version: the manifest version in the metadata for datasets,
        // otherwise the detail version in the manifest. It is dropped when the matching store is
        // missing.
        if (details.isDataset())
        {
            if (metadata != null)
            {
                metadata.setManifestVersion(details, message);
            }
        }
        else
        {
            if (manifest != null)
            {
                manifest.setDetailVersion(details, message);
            }
        }

    }

    @Override
    public synchronized void onNotice(Manifest manifest, String name)
    {
        if (manifest == null)
            return;

        // The incoming manifest takes versions and default entries from the current metadata
        // before it is adopted or merged over the held one. Sizes are then refreshed for the given
        // name, but only on the merge path.
        manifest.updateVersions(metadata);
        manifest.addDefaultEntries(metadata);

        if (this.manifest == null)
        {
            this.manifest = manifest;
        }
        else
        {
            this.manifest = manifest.merge(this.manifest);

            if (metadata != null && this.manifest != null)
                metadata.refreshSizes(this.manifest, name);
        }
    }

    @Override
    public synchronized DataItem[] findPlaces(byte sk, String id)
    {
        // Content type 0 looks datasets up in the manifest by id, and finds none while there is no
        // manifest. Any other type returns one newly created detail.
        return sk == 0 ? (manifest != null ? manifest.getDatasets(id) : new DataItem[0])
            : new DataItem[]{DataItem.create(sk, id)};
    }

    @Override
    public synchronized void onData(Location sr)
    {
        if (metadata != null)
            metadata.setCurrentLocation(sr);
    }

    @Override
    public synchronized TileBox findPlace(String id)
    {
        return metadata.getTileSource(id);
    }

    @Override
    public synchronized TileBox[] findPlaceList(String id)
    {
        if (manifest != null)
            return manifest.getContentAreas(id);
        else
            return null;
    }

    @Override
    public synchronized void destroy()
    {
        // Only the manifest is saved here, and only when one exists.
        if (manifest != null)
            Manifest.saveManifest(manifest);
    }

    @Override
    public synchronized CityInfo findCategory(String catId)
    {
        return metadata.getCity(catId);
    }

    @Override
    public synchronized long getCount(String catId)
    {
        long total = 0;

        // Sums the dataset size of the category's content source over types 0 to 6; sizes 100, 0
        // and 250 with the rest 0 give 350. The table for each type must hold catId, since the
        // lookup result is used directly.
        for (byte i = 0; i < 7; i++)
        {
            total += ((MetadataManager.ContentSource) metadata
                    .getContentSources(i).get(catId)).getTileSource()
                    .getDatasetInfo().getSize();
        }

        return total;
    }

    @Override
    public synchronized ProjectionInfo findDetail(
        String detailId)
    {
        return metadata.getContentBoundary(detailId);
    }

    @Override
    public synchronized void onItemsAdded(CityInfo[] categories)
    {
        // The manifest is updated first, while the metadata still holds the earlier city
        // selection, and only then does the metadata apply the new selection.
        if (manifest != null)
            manifest.resetDetails(categories, metadata);

        metadata.applyCitySelection(categories);
    }

    @Override
    public synchronized void onItemsRemoved(CityInfo[] categories)
    {
        // Same order as onItemsAdded: the manifest syncs before the metadata resets the removed
        // cities.
        if (manifest != null)
            manifest.syncSelection(categories, metadata);

        metadata.resetCities(categories);
    }

    @Override
    public synchronized boolean isValid()
    {
        return metadata != null;
    }

    /**
     * These accessors return null while no metadata is loaded.
     */
    @Override
    public synchronized String getName()
    {
        return metadata != null ? metadata.getVersion()
            : null;
    }

    @Override
    public synchronized String getAddress()
    {
        return metadata != null ? metadata.getFirstId2()
            : null;
    }

    @Override
    public synchronized String getPhone()
    {
        return metadata != null ? metadata.getFirstId1()
            : null;
    }

    @Override
    public synchronized String getCity()
    {
        return metadata != null ? metadata.getFirstId4()
            : null;
    }

    @Override
    public synchronized String getState()
    {
        return metadata != null ? metadata.getFirstId5()
            : null;
    }

    @Override
    public synchronized String getZip()
    {
        return metadata != null ? metadata.getFirstId6()
            : null;
    }

    @Override
    public synchronized DataItem[] getFavorites()
    {
        // Null rather than an empty array when there is no manifest.
        return manifest != null ? manifest.getNewDatasets()
            : null;
    }

    /**
     * Return list of details that are marked for forced deletion, clearing the mark.
     */
    @Override
    public synchronized DataItem[] getRecents()
    {
        Vector items = new Vector();

        for (byte i = 0; i < 7; i++)
        {
            // Types with no content source table are skipped.
            Hashtable table = metadata.getContentSources(i);

            if (table == null)
                continue;

            Enumeration csList = table.elements();

            while (csList.hasMoreElements())
            {
                MetadataManager.ContentSource cs = (MetadataManager.ContentSource) csList
                        .nextElement();
                MetadataManager.DatasetInfo ds = cs
                        .getTileSource().getDatasetInfo();

                // A source is listed if either its dataset or the source itself is flagged. Only
                // the source's own flag is cleared below.
                if (ds.isForceDelete())
                {
                    items.addElement(DataItem.create(i, ds
                            .getId()));
                }
                else
                {
                    if (cs.isForceDelete())
                        items
                                .addElement(DataItem.create(i, ds
                                        .getId()));
                    else
                        continue;
                }

                cs.setForceDelete(false);
            }
        }

        // Returns null, not an empty array, when nothing is flagged.
        if (items.size() == 0)
            return null;

        DataItem[] results = new DataItem[items
                .size()];
        items.copyInto(results);

        return results;
    }

    @Override
    public synchronized boolean hasInbox()
    {
        boolean noInbox = true;

        // Both clears run even when the first fails, because &= does not short-circuit. The result
        // is true only when each present store cleared; an absent store counts as success.
        noInbox &= (metadata != null) ? metadata.masterClear()
            : true;
        noInbox &= (manifest != null) ? manifest.clearPersistentCopy()
            : true;

        return noInbox;
    }

    @Override
    public synchronized String toString()
    {
        // Sections are separated by carriage returns.
        return "MetadataManifestImpl: \r" + metadata + "\r" + manifest;
    }

    @Override
    public synchronized CityInfo[] getCategories()
    {
        return metadata.getOrderedCities();
    }

    @Override
    public synchronized DataItem[] getPlaces()
    {
        return metadata.getSelectedDatasets();
    }

    @Override
    public synchronized RequestStats getSettings()
    {
        return metadata.getDownloadStats();
    }

    @Override
    public synchronized DataItem getFirstPlace()
    {
        return metadata.getNextDatasetToUpdate();
    }

    /**
     * Return city associated with a dataset
     */
    @Override
    public synchronized CityInfo getCategory(
        DataItem detail)
    {
        return metadata.getCityFor(detail);
    }

    @Override
    public synchronized boolean isEnabled(DataItem d)
    {
        // False while no metadata is loaded.
        return metadata != null ? metadata.isAvailable(d) : false;
    }

    /**
     * Builds the download URL of a detail from its base URL and path template.
     */
    @Override
    public synchronized String getTitle(DataItem d)
    {
        MetadataManager.ContentSource cs = (MetadataManager.ContentSource) metadata
                .getContentSources(d.getDatasetType()).get(d.getDatasetId());
        String baseUrl = cs.getBaseUrl();

        // Without a base URL there is no download address, so null is returned.
        if (baseUrl == null || baseUrl.equals(""))
            return null;

        String path = cs.getTileSource().getTemplate();
        path = StringUtils2.replaceAll2(path, "$id",
                                                            d.getKey());
        path = StringUtils2.replaceAll2(path, "$ds",
                                                            d.getDatasetId());
        // $fmtv is replaced before $fmt because $fmt is a prefix of $fmtv.
        path = StringUtils2.replaceAll2(path, "$fmtv",
                                                            nbgmVersion);
        path = StringUtils2.replaceAll2(path, "$mv", cs
                .getTileSource().getDatasetInfo().getManifestVersion());
        path = StringUtils2
                .replaceAll2(path, "$fmt", fileExtensions[d.getDatasetType()]);

        return baseUrl + path;
    }

    // local file name of a detail
    @Override
    public synchronized String getDescription(DataItem d)
    {
        // Datasets are named by dataset id, details by key, and either name takes the extension
        // for its type: id D7 of type 2 gives "D7." plus fileExtensions[2].
        return d.isDataset() ? (d.getDatasetId() + "." + fileExtensions[d
                .getDatasetType()]) : (d.getKey() + "." + fileExtensions[d
                .getDatasetType()]);
    }

    @Override
    public synchronized int getRank(DataItem d)
    {
        // Returns the size from metadata for datasets and from the manifest for details, or 0 when
        // that store is missing.
        if (d.isDataset())
        {
            return metadata != null ? metadata.getContentSize(d)
                : 0;
        }
        else
        {
            return manifest != null ? manifest.getDetailSize(d)
                : 0;
        }
    }
}
