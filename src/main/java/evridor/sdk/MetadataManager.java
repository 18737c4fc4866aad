/*
 * Keeps the catalogue of downloadable map content in memory and in a persistent store. The
 * catalogue is seven hash tables of content sources indexed by a content type byte and keyed by
 * dataset id, plus a table of cities keyed by city id. loadMetadata rebuilds an instance from
 * record 1 of the store, and saveMetadata writes one back in exactly the same field order, so the
 * two must change together. mergeFrom lets a fresh instance take over statuses, downloaded byte
 * counts, city selections and location from an older one. Download code asks getPendingUpdates and
 * getNextDatasetToUpdate what to fetch and reports progress through addDownloadedSize and
 * markDownloadComplete; several state-changing calls end by saving.
 */
package evridor.sdk;

import com.jalnetec.nb.data.BoundingBox;
import com.evridor.common.data.Coordinates;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class MetadataManager {
    /**
     * saveMetadata writes the value 1 as the second header field, and loadMetadata accepts only a
     * stored byte of 1; any other value makes the load return null.
     */
    public static final byte FORMAT_VERSION = (byte) 1;
    /**
     * Used both as the persistent store's name and as the first string of the saved record, which
     * loadMetadata checks before reading further.
     */
    public static final String STORE_NAME = "enhancedDataMetaStore";
    /**
     * An entry with this status counts as fully downloaded and current: needsDownload returns
     * false for it, and markDownloadComplete sets it.
     */
    public static final byte STATUS_NOCHANGE = (byte) 0;
    /**
     * Default for every new ContentSource and the status that reset restores, so such entries
     * count as needing download.
     */
    public static final byte STATUS_NEW = (byte) 1;
    /**
     * Set when a dataset's manifest version changes, either in updateManifestVersion or while
     * preserving sources in mergeFrom.
     */
    public static final byte STATUS_UPDATED = (byte) 2;
    private Coordinates currentLocation;
    /**
     * City id to CityInfo. It stays null until setCities or loadMetadata fills it, and
     * syncCitySizes, getSelectedDatasets and getDownloadStats dereference it without a check.
     */
    private Hashtable cities;
    /**
     * City ids in their saved order, used by getNextDatasetToUpdate when no distance-sorted order
     * exists.
     */
    private String[] cityOrder;
    /**
     * One table per content type 0 to 6, each mapping dataset id to ContentSource. Tables 0 and 3
     * are keyed by city id, and the ids of entries in table 1 are looked up in table 3.
     */
    private Hashtable[] contentSources = new Hashtable[7];
    /**
     * City ids nearest first, rebuilt by setCurrentLocation and cleared whenever the location
     * changes.
     */
    private String[] sortedCityIds;
    /**
     * A free-form string that is saved and restored but not checked when loading.
     */
    private String version;

    /**
     * One downloadable dataset: where it comes from, its download status, and a tile source whose
     * DatasetInfo holds the id, manifest version and byte sizes.
     */
    public static class ContentSource {
        private byte dataType;
        /**
         * Set by preserveContentSources for changed non-base content and read by isForceDelete.
         * saveMetadata does not write it, so it is false after a load.
         */
        private boolean forceDelete = false;
        private boolean internalSource;
        private String baseUrl;
        private String generation;
        private String manifestUrl;
        private TileSourceInfo tileSource;
        private String country;
        private byte status = MetadataManager.STATUS_NEW;

        public String getCountry() {
            return this.country;
        }

        public byte getStatus() {
            return this.status;
        }

        public void setStatus(byte status) {
            this.status = status;
        }

        public void setDataType(byte dataType) {
            this.dataType = dataType;
        }

        /**
         * Needs a tile source with dataset info. It returns the entry to NEW with zero bytes
         * downloaded, so needsDownload is true again and the stats count from zero.
         */
        public void reset() {
            this.status = MetadataManager.STATUS_NEW;
            this.tileSource.getDatasetInfo().setDownloadedSize(0);
        }

        public byte getDataType() {
            return this.dataType;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public String toString() {
            return new StringBuffer().append("Content source: ").append(" Country=").append(this.country).append(" DataType=").append(WantedContent.toName(this.dataType)).append(" Status=").append(MetadataManager.statusName(this.status)).append(" BaseUrl=").append(this.baseUrl).append(" gen=").append(this.generation).append(" Internal Source=").append(this.internalSource).append(" ").append(this.tileSource).toString();
        }

        public boolean isInternalSource() {
            return this.internalSource;
        }

        public boolean isForceDelete() {
            return this.forceDelete;
        }

        public TileSourceInfo getTileSource() {
            return this.tileSource;
        }

        /**
         * Reads the same field as isInternalSource; saveMetadata uses this accessor.
         */
        public boolean isInternal() {
            return this.internalSource;
        }

        public String getBaseUrl() {
            return this.baseUrl;
        }

        public String getGeneration() {
            return this.generation;
        }

        public String getManifestUrl() {
            return this.manifestUrl;
        }

        public void setTileSource(TileSourceInfo tileSource) {
            this.tileSource = tileSource;
        }

        public void setInternalSource(boolean internalSource) {
            this.internalSource = internalSource;
        }

        public void setForceDelete(boolean forceDelete) {
            this.forceDelete = forceDelete;
        }

        public void setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
        }

        public void setGeneration(String generation) {
            this.generation = generation;
        }

        public void setManifestUrl(String manifestUrl) {
            this.manifestUrl = manifestUrl;
        }

        /**
         * Compares without regard to case and does nothing when no version was known before. For
         * example, "7" to "8" stores "8" and marks the entry UPDATED, while "v2" to "V2" leaves
         * the entry as it was.
         */
        public void updateManifestVersion(String newVersion) {
            String oldVersion = this.tileSource.getDatasetInfo().getManifestVersion();
            if (oldVersion != null && !oldVersion.equalsIgnoreCase(newVersion)) {
                this.tileSource.getDatasetInfo().setManifestVersion(newVersion);
                this.status = MetadataManager.STATUS_UPDATED;
                DebugLog3.debug(new StringBuffer().append("[MM] Metadata version changed from ").append(oldVersion).append(" to ").append(newVersion).toString());
            }
        }
    }

    /**
     * Identity, manifest version, two corner points, optional projection and byte sizes of one
     * dataset.
     */
    public static class DatasetInfo {
        private com.jalnetec.nb.data.ProjectionInfo boundary;
        /**
         * Persisted by saveMetadata, unlike the ContentSource flag of the same name;
         * markForceDelete sets it.
         */
        private boolean forceDelete;
        private String id;
        private String manifestVersion;
        /**
         * loadMetadata turns the two points into a city's bounding box and takes their midpoint as
         * the city center.
         */
        private double point1Lat;
        private double point1Lon;
        private double point2Lat;
        private double point2Lon;
        private String displayName;
        /**
         * Equal to size right after loading. refreshSizes copies it back into size when a city is
         * reset.
         */
        private int originalSize;
        /**
         * Bytes fetched so far. It grows through addDownloadedSize and equals size once
         * markDownloadComplete runs.
         */
        private int downloadedSize;
        private int size;

        public void setBoundary(com.jalnetec.nb.data.ProjectionInfo boundary) {
            this.boundary = boundary;
        }

        public void setForceDelete(boolean forceDelete) {
            this.forceDelete = forceDelete;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setPoint1(double lat, double lon) {
            this.point1Lat = lat;
            this.point1Lon = lon;
        }

        public void setOriginalSize(int originalSize) {
            this.originalSize = originalSize;
        }

        public void setDownloadedSize(int downloadedSize) {
            this.downloadedSize = downloadedSize;
        }

        public void setPoint2(double lat, double lon) {
            this.point2Lat = lat;
            this.point2Lon = lon;
        }

        public void setManifestVersion(String manifestVersion) {
            this.manifestVersion = manifestVersion;
        }

        public String getDisplayName() {
            return this.displayName;
        }

        public String getId() {
            return this.id;
        }

        public int getSize() {
            return this.size;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public void setSize(int size) {
            this.size = size;
        }

        public double getPoint1Lat() {
            return this.point1Lat;
        }

        public double getPoint1Lon() {
            return this.point1Lon;
        }

        public double getPoint2Lat() {
            return this.point2Lat;
        }

        public double getPoint2Lon() {
            return this.point2Lon;
        }

        public String getManifestVersion() {
            return this.manifestVersion;
        }

        public int getOriginalSize() {
            return this.originalSize;
        }

        public int getDownloadedSize() {
            return this.downloadedSize;
        }

        public String toString() {
            return new StringBuffer().append("Metadata: diplayName=").append(this.displayName).append(" downloadedContentSize=").append(this.downloadedSize).append(" totalSize=").append(this.size).append(" forceDelete=").append(this.forceDelete).append(" id=").append(this.id).append(" manifestVersion=").append(this.manifestVersion).append(" point1Lat=").append(this.point1Lat).append(" point1Lon=").append(this.point1Lon).append(" point2Lat=").append(this.point2Lat).append(" point2Lon=").append(this.point2Lon).append(" ").append(this.boundary).toString();
        }

        public com.jalnetec.nb.data.ProjectionInfo getBoundary() {
            return this.boundary;
        }

        public boolean isForceDelete() {
            return this.forceDelete;
        }
    }

    /**
     * Tile URL template, zoom range, tile size, cache id and type of a content source, together
     * with the DatasetInfo it owns.
     */
    public static class TileSourceInfo {
        private DatasetInfo datasetInfo;
        private boolean forceLoad;
        private int cacheId;
        private int maxZoom;
        private int minZoom;
        private int tileSize;
        private String template;
        private String type;

        public void setCacheId(int cacheId) {
            this.cacheId = cacheId;
        }

        public void setDatasetInfo(DatasetInfo datasetInfo) {
            this.datasetInfo = datasetInfo;
        }

        public void setForceLoad(boolean forceLoad) {
            this.forceLoad = forceLoad;
        }

        public void setTemplate(String template) {
            this.template = template;
        }

        public void setTileSize(int tileSize) {
            this.tileSize = tileSize;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setMaxZoom(int maxZoom) {
            this.maxZoom = maxZoom;
        }

        public void setMinZoom(int minZoom) {
            this.minZoom = minZoom;
        }

        public int getTileSize() {
            return this.tileSize;
        }

        public int getMaxZoom() {
            return this.maxZoom;
        }

        public String getType() {
            return this.type;
        }

        public String toString() {
            return new StringBuffer().append("Url arguement: ").append(" cacheId=").append(this.cacheId).append(" forceLoad=").append(this.forceLoad).append(" maxZoom=").append(this.maxZoom).append(" minZoom=").append(this.minZoom).append(" template=").append(this.template).append(" type=").append(this.type).append(" tileSize=").append(this.tileSize).append(" ").append(this.datasetInfo).toString();
        }

        public int getCacheId() {
            return this.cacheId;
        }

        public DatasetInfo getDatasetInfo() {
            return this.datasetInfo;
        }

        public boolean isForceLoad() {
            return this.forceLoad;
        }

        public String getTemplate() {
            return this.template;
        }

        public int getMinZoom() {
            return this.minZoom;
        }
    }

    /**
     * Each of the seven tables starts with a placeholder entry, so no index in contentSources is
     * null on a new instance.
     */
    public MetadataManager() {
        initContentSources();
    }

    /**
     * Adds a type 3 item for every table 1 entry whose matching table 3 entry is not NOCHANGE.
     */
    private void collectMjoUpdates(Vector updates) {
        Hashtable mjoPointers = this.contentSources[1];
        Hashtable mjoContent = this.contentSources[3];
        // Without either table nothing is added and the caller sees only common updates.
        if (mjoPointers == null || mjoContent == null) {
            DebugLog3.debug("[MM] Content source for MJO or specific textures is not present");
            return;
        }
        Enumeration enu = mjoPointers.elements();
        while (enu.hasMoreElements()) {
            ContentSource pointerContentSrc = (ContentSource) enu.nextElement();
            String mjoId = pointerContentSrc.getTileSource().getDatasetInfo().getId();
            ContentSource mjoCs = (ContentSource) mjoContent.get(mjoId);
            // Table 1 ids with no table 3 entry are skipped silently.
            if (mjoCs != null) {
                byte status = mjoCs.getStatus();
                if (status != STATUS_NOCHANGE) {
                    // The item carries type 3, the type of the content entry rather than of the
                    // table 1 entry that named it.
                    com.jalnetec.nb.data.DataItem item = com.jalnetec.nb.data.DataItem.create((byte) 3, mjoId);
                    updates.addElement(item);
                    DebugLog3.debug(new StringBuffer().append("[MM] Need to update MJO textures ").append(item).toString());
                }
            }
        }
    }

    /**
     * Adds a type 2 item for every table 2 entry that is NEW or UPDATED, keyed by that entry's
     * dataset id.
     */
    private void collectCommonUpdates(Vector updates) {
        Hashtable groundTerrains = this.contentSources[2];
        if (groundTerrains != null) {
            Enumeration enu = groundTerrains.elements();
            while (enu.hasMoreElements()) {
                ContentSource cs = (ContentSource) enu.nextElement();
                if (cs != null) {
                    byte status = cs.getStatus();
                    if (status != STATUS_NOCHANGE) {
                        com.jalnetec.nb.data.DataItem item = com.jalnetec.nb.data.DataItem.create((byte) 2, cs.getTileSource().getDatasetInfo().getId());
                        updates.addElement(item);
                        DebugLog3.debug(new StringBuffer().append("[MM] Need to update common city textures ").append(item).toString());
                    }
                }
            }
            return;
        }
        DebugLog3.debug("[MM] Content source for common textures is not present");
    }

    /**
     * True only when table 1 holds an entry under the item's dataset id.
     */
    private boolean hasMjoSource(com.jalnetec.nb.data.DataItem key) {
        Hashtable mjoSources = this.contentSources[1];
        if (mjoSources != null) {
            return mjoSources.get(key.getDatasetId()) != null;
        } else {
            return false;
        }
    }

	/**
	 * Walks this instance's tables and matches old entries by dataset id. Entries that exist only
	 * here keep their defaults, and entries that exist only in the old instance are dropped.
	 */
	private void preserveContentSources(MetadataManager old) {
		DebugLog3.debug("[MM] Preserving the content sources");
		for (byte type = (byte) 0; type < (byte) 7; type++) {
			Hashtable oldCss = old.getContentSources(type);
			// A type is skipped when either instance lacks its table.
			if (oldCss != null && this.contentSources[type] != null) {
				Enumeration enu = this.contentSources[type].elements();
				while (enu.hasMoreElements()) {
					ContentSource contentSrc = (ContentSource) enu.nextElement();
					DatasetInfo metaData = contentSrc.getTileSource().getDatasetInfo();
					String datasetId = metaData.getId();
					if (oldCss.containsKey(datasetId)) {
						ContentSource oldContentSrc = (ContentSource) oldCss.get(datasetId);
						DatasetInfo oldMetadata = oldContentSrc.getTileSource().getDatasetInfo();
						DebugLog3.debug(new StringBuffer().append("[MM] Preserving ").append(oldContentSrc).toString());
						String oldVersion = oldMetadata.getManifestVersion();
						String newVersion = metaData.getManifestVersion();
						// Base content keeps the size learned earlier. For example, an old size of
						// 52000 replaces a new manifest size of 50000.
						if (type == (byte) 0) {
							DatasetInfo newMetaData = metaData;
							newMetaData.setSize(oldMetadata.getSize());
						}
						// Same version: the old status carries over. For example, old NOCHANGE at
						// version "5", with the new entry also at "5", stays NOCHANGE, and its
						// downloaded bytes are copied below, so nothing is fetched again.
						if (oldVersion.equalsIgnoreCase(newVersion)) {
							contentSrc.setStatus(oldContentSrc
									.getStatus());
						} else {
							contentSrc
									.setStatus(MetadataManager.STATUS_UPDATED);
							// Changed base content is not skipped, so it keeps its downloaded
							// bytes and is marked UPDATED.
							if (type != (byte) 0) {
								// Changed non-base content is deleted rather than resumed
								contentSrc.setForceDelete(true);
								continue;
							}
						}
						// Reached for same-version entries of every type and for changed type 0
						// entries only.
						metaData.setDownloadedSize(oldMetadata
								.getDownloadedSize());
					}
				}
			}
		}
	}

	/**
	 * Matches cities by id. New cities keep their defaults, and old cities missing from the new
	 * table are dropped.
	 */
	private void preserveCityList(MetadataManager old) {
		DebugLog3.debug("[MM] Preserving the city list");
		Hashtable oldCities = old.getCities();
		if (oldCities != null) {
			Enumeration enu = this.cities.elements();
			while (enu.hasMoreElements()) {
				CityInfo city = (CityInfo) enu.nextElement();
				if (oldCities.containsKey(city.getCityId())) {
					CityInfo oldCity = (CityInfo) oldCities.get(city.getCityId());
					city.setSelected(oldCity.isSelected());
					city.setDownloadedDelta(oldCity.getDownloadedDelta());
					city.setTotalSize(oldCity.getTotalSize());
					// The current status uses 0, the same value as STATUS_NOCHANGE, when the
					// versions match without regard to case, and 1 otherwise.
					if (oldCity.getVersion().equalsIgnoreCase(
							city.getVersion())) {
						city.setCurrentStatus((byte) 0);
					} else {
						city.setCurrentStatus((byte) 1);
					}
					// The data source holds the type 3 manifest version after a load. When it
					// matches, the downloaded bytes are kept; when it differs, the pending status
					// is set to 1 and the count restarts at 0.
					if (oldCity.getDataSource().equalsIgnoreCase(
							city.getDataSource())) {
						city.setPendingStatus((byte) 0);
						city.setDownloadedSize(oldCity.getDownloadedSize());
					} else {
						city.setPendingStatus((byte) 1);
						city.setDownloadedSize(0);
					}
				}
			}
		}
	}

    /**
     * Goes through setCurrentLocation, so the distance order is rebuilt for this instance's own
     * cities.
     */
    private void preserveLocation(MetadataManager old) {
        setCurrentLocation(old.currentLocation);
    }

	/**
	 * Serializes the whole instance into one byte array and stores it as record 1. With a null
	 * argument no data is built and the store is only opened and closed. Any exception while
	 * serializing is logged and the method returns before touching the store.
	 */
	public static void saveMetadata(MetadataManager sourcesInfo) {
		DebugLog3.debug("[MM] Saving metadata information...");
		ByteArrayOutputStream bis;
		DataOutputStream out;
		byte[] data = null;
		if (sourcesInfo != null) {
			bis = null;
			out = null;
			try {
				ByteArrayOutputStream bao = new ByteArrayOutputStream();
				out = new DataOutputStream(bao);
				bis = bao;
				// Header: store name, format byte, version string, read back in this order by
				// loadMetadata.
				out.writeUTF(STORE_NAME);
				out.writeByte(1);
				out.writeUTF(StringUtils2.nullToEmpty(sourcesInfo
						.getVersion()));
				int i;
				// A null order is written as count 0, which loadMetadata turns back into a null
				// cityOrder.
				if (sourcesInfo.cityOrder != null) {
					i = sourcesInfo.cityOrder.length;
					out.writeInt(i);
					for (int col = 0; col < i; col++) {
						out.writeUTF(sourcesInfo.cityOrder[col]);
					}
				} else {
					out.writeInt(0);
				}
				// The table count is written so the loader knows how many tables follow.
				i = 7;
				out.writeByte(i);
				for (byte type = (byte) 0; type < i; type++) {
					Hashtable css = sourcesInfo.getContentSources(type);
					ContentSource contentSrc;
					// Each table must be non-null. Each entry needs non-null strings in every
					// field written with writeUTF, because writeUTF throws NullPointerException on
					// null, and the catch then drops the whole save.
					out.writeInt(css.size());
					Enumeration enu = css.elements();
					while (enu.hasMoreElements()) {
						contentSrc = (ContentSource) enu.nextElement();
						// The field order here must mirror the read order in loadMetadata exactly;
						// any mismatch shifts every later field.
						out.writeUTF(contentSrc.getBaseUrl());
						out.writeUTF(contentSrc.getCountry());
						out.writeByte(contentSrc.getDataType());
						out.writeUTF(contentSrc.getGeneration());
						out.writeBoolean(contentSrc.isInternal());
						out.writeUTF(contentSrc.getManifestUrl());
						out.writeByte(contentSrc.getStatus());
						TileSourceInfo ts = contentSrc.getTileSource();
						out.writeInt(ts.getCacheId());
						out.writeBoolean(ts.isForceLoad());
						out.writeInt(ts.getMaxZoom());
						out.writeInt(ts.getMinZoom());
						out.writeUTF(ts.getTemplate());
						out.writeInt(ts.getTileSize());
						out.writeUTF(ts.getType());
						DatasetInfo datasetInfo = ts.getDatasetInfo();
						out.writeUTF(datasetInfo.getDisplayName());
						out.writeBoolean(datasetInfo.isForceDelete());
						out.writeUTF(datasetInfo.getId());
						out.writeUTF(datasetInfo.getManifestVersion());
						out.writeDouble(datasetInfo.getPoint1Lat());
						out.writeDouble(datasetInfo.getPoint1Lon());
						out.writeDouble(datasetInfo.getPoint2Lat());
						out.writeDouble(datasetInfo.getPoint2Lon());
						com.jalnetec.nb.data.ProjectionInfo proj = datasetInfo.getBoundary();
						// A boolean marks whether the projection block follows, so a dataset
						// without a boundary costs one byte.
						if (proj == null) {
							out.writeBoolean(false);
						} else {
							out.writeBoolean(true);
							out.writeUTF(proj.getProjectionName());
							out.writeDouble(proj.getFalseEasting());
							out.writeDouble(proj.getFalseNorthing());
							out.writeDouble(proj.getCentralMeridian());
							out.writeDouble(proj.getScaleFactor());
							out.writeDouble(proj.getOriginLatitude());
							out.writeDouble(proj.getStandardParallel());
							out.writeUTF(proj.getDatumName());
						}
						// originalSize is not written; loadMetadata rebuilds it from size.
						out.writeInt(datasetInfo.getSize());
						out.writeInt(datasetInfo.getDownloadedSize());
					}
				}
				// Only id and selection are stored per city. Everything else is rebuilt at load
				// from the type 0 and type 3 entries with the same id.
				Hashtable cities = sourcesInfo.getCities();
				out.writeInt(cities.size());
				Enumeration enuCi = cities.elements();
				while (enuCi.hasMoreElements()) {
					CityInfo city = (CityInfo) enuCi.nextElement();
					out.writeUTF(city.getCityId());
					out.writeBoolean(city.isSelected());
				}
				// Flushing pushes any buffered bytes into the array before it is copied.
				out.flush();
				data = bis.toByteArray();
			} catch (Exception e3) {
				DebugLog3.error(e3);
				return;
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
					}
				}
				if (bis != null) {
					try {
						bis.close();
					} catch (IOException e2) {
					}
				}
			}
		}
		PersistentStore store = null;
		try {
			// The create flag makes the store exist even on a first save.
			store = PersistentStore.openStore(STORE_NAME, true);
			if (store != null && data != null) {
				// The serialized metadata lives in record 1
				if (store.getRecordCount() < 1) {
					store.readBytes(data, 0, data.length, true);
				} else {
					store.writeRecordFlagged(1, data, 0, data.length, true);
				}
				store.closeStore();
			}
			DebugLog3.debug("[MM] Metadata information saved...");
		} catch (Exception e4) {
			DebugLog3.warn(e4);
		} finally {
			if (store != null) {
				store.closeStore();
			}
		}
	}

   /**
    * Any byte other than 0, 1 or 2 maps to "UNKNOWN STATUS".
    */
   public static String statusName(byte status) {
        return status == STATUS_NEW ? "STATUS_NEW" : status == STATUS_NOCHANGE ? "STATUS_NOCHANGE" : status == STATUS_UPDATED ? "STATUS_UPDATED" : "UNKNOWN STATUS";
    }

    /**
     * Each placeholder has data type -1, status NEW, and a DatasetInfo whose fields are all unset.
     */
    private void initContentSources() {
        int count = this.contentSources.length;
        for (byte type = (byte) 0; type < count; type++) {
            // Each type starts with a placeholder entry under the empty key
            Hashtable cs = new Hashtable();
            ContentSource csi = new ContentSource();
            TileSourceInfo tsi = new TileSourceInfo();
            tsi.setDatasetInfo(new DatasetInfo());
            csi.setTileSource(tsi);
            csi.setStatus(STATUS_NEW);
            csi.setDataType((byte) -1);
            cs.put("", csi);
            this.contentSources[type] = cs;
        }
    }

	/**
	 * Returns null when the store has no records, when the header name or format byte does not
	 * match, or when any exception occurs while reading.
	 */
	public static MetadataManager loadMetadata() {
		MetadataManager sourcesInfo = null;
		DataInputStream in = null;
		ByteArrayInputStream bis = null;
		PersistentStore store = null;
		try {
			// Opening with create set gives a first run an empty store, which the record count check
			// turns into a null result.
			store = PersistentStore.openStore(STORE_NAME, true);
			if (store != null && store.getRecordCount() > 0) {
				DebugLog3.debug("[MM] Loading persistent copy of Metadata");
				// Record 1 is the record saveMetadata writes.
				byte[] persistentData = store.getRecord(1);
				bis = new ByteArrayInputStream(persistentData);
				in = new DataInputStream(bis);
				// The new instance starts with placeholder tables. Each table read below replaces
				// one of them wholly.
				sourcesInfo = new MetadataManager();
				String storeName = in.readUTF();
				byte ver = in.readByte();
				int i;
				int cityOrderSize;
				String[] cityOrder;
				int count;
				ContentSource contentSrc;
				TileSourceInfo tsi;
				DatasetInfo datasetInfo;
				String manifestId;
				// For example, a record with format byte 2 takes the else branch and the load
				// yields null.
				if (storeName.equals(STORE_NAME) && ver == (byte) 1) {
					sourcesInfo.setVersion(in.readUTF());
					cityOrderSize = in.readInt();
					// A count of 0 leaves cityOrder null rather than an empty array.
					if (cityOrderSize > 0) {
						cityOrder = new String[cityOrderSize];
						for (i = 0; i < cityOrderSize; i++) {
							cityOrder[i] = in.readUTF();
						}
						sourcesInfo.setCityOrder(cityOrder);
					}
					byte type;
					// saveMetadata always writes 7 here. A larger stored count would index past
					// the seven-slot array, throw, and make the load return null.
					byte dataType = in.readByte();
					for (type = (byte) 0; type < dataType; type++) {
						Hashtable cs = new Hashtable();
						count = in.readInt();
						for (i = 0; i < count; i++) {
							contentSrc = new ContentSource();
							contentSrc.setBaseUrl(in.readUTF());
							contentSrc.setCountry(in.readUTF());
							contentSrc.setDataType(in.readByte());
							contentSrc.setGeneration(in.readUTF());
							contentSrc
									.setInternalSource(in.readBoolean());
							contentSrc.setManifestUrl(in.readUTF());
							// Status is restored, but the ContentSource force-delete flag stays
							// false because it is never stored.
							contentSrc.setStatus(in.readByte());
							tsi = new TileSourceInfo();
							tsi.setCacheId(in.readInt());
							tsi.setForceLoad(in.readBoolean());
							tsi.setMaxZoom(in.readInt());
							tsi.setMinZoom(in.readInt());
							tsi.setTemplate(in.readUTF());
							tsi.setTileSize(in.readInt());
							tsi.setType(in.readUTF());
							datasetInfo = new DatasetInfo();
							tsi.setDatasetInfo(datasetInfo);
							datasetInfo.setDisplayName(in.readUTF());
							datasetInfo.setForceDelete(in.readBoolean());
							datasetInfo.setId(in.readUTF());
							datasetInfo.setManifestVersion(in.readUTF());
							datasetInfo.setPoint1(in.readDouble(), in
									.readDouble());
							datasetInfo.setPoint2(in.readDouble(), in
									.readDouble());
							boolean haveProj = in.readBoolean();
							if (haveProj) {
								String projName = in.readUTF();
								double falseEast = in.readDouble();
								double falseNorth = in.readDouble();
								double center = in.readDouble();
								double scale = in.readDouble();
								double origin = in.readDouble();
								double stdPar = in.readDouble();
								String datumName = in.readUTF();
								datasetInfo
										.setBoundary(new ProjectionParams(
												projName, falseEast,
												falseNorth, center, scale,
												origin, stdPar, datumName));
							}
							datasetInfo.setSize(in.readInt());
							// The size as loaded becomes the baseline that refreshSizes and
							// syncCitySizes return to when a city is reset.
							datasetInfo
									.setOriginalSize(datasetInfo.getSize());
							datasetInfo.setDownloadedSize(in.readInt());
							contentSrc.setTileSource(tsi);
							// Entries are keyed by their stored dataset id, so after a load every
							// key equals its entry's id.
							cs.put(datasetInfo.getId(), contentSrc);
						}
						sourcesInfo.setContentSources(cs, type);
					}
					// cityOrderSize is reused below as the count of cities read.
					count = in.readInt();
					Hashtable cities = new Hashtable();
					cityOrderSize = 0;
					Hashtable baseCss = sourcesInfo
							.getContentSources((byte) 0);
					Hashtable mjoCs = sourcesInfo
							.getContentSources((byte) 3);
					// Cities are rebuilt from their base and MJO content sources
					while (cityOrderSize < count) {
						manifestId = in.readUTF();
						boolean selected = in.readBoolean();
						// Each saved city id must have entries in both table 0 and table 3. A
						// missing entry makes the dereference throw, and the whole load returns
						// null.
						ContentSource baseContent = (ContentSource) baseCss
								.get(manifestId);
						DatasetInfo baseMetaData = baseContent
								.getTileSource().getDatasetInfo();
						ContentSource mjoContent = (ContentSource) mjoCs
								.get(manifestId);
						DatasetInfo mjoMetaData = mjoContent.getTileSource()
								.getDatasetInfo();
						// The center is the midpoint of the two corners. For example, corners
						// (48.0, 2.0) and (49.0, 3.0) give a center of (48.5, 2.5).
						CityInfo city = new CityInfo(
								manifestId,
								baseMetaData
										.getManifestVersion(),
								baseMetaData.getSize(),
								baseMetaData.getDisplayName(),
								new BoundingBox(new Coordinates(baseMetaData.getPoint1Lat(),baseMetaData.getPoint1Lon()), new Coordinates(baseMetaData.getPoint2Lat(),baseMetaData.getPoint2Lon())),
								new com.jalnetec.nb.data.GeoPoint((baseMetaData
										.getPoint1Lat() + baseMetaData
										.getPoint2Lat()) / 2.0d,
										(baseMetaData
												.getPoint1Lon() + baseMetaData
												.getPoint2Lon()) / 2.0d));
						// Base bytes go into the downloaded delta and base status into the current
						// status. The type 3 version, size, bytes and status fill the data source,
						// base size, downloaded size and pending status.
						city.setDownloadedDelta(baseMetaData
								.getDownloadedSize());
						city.setCurrentStatus(baseContent.getStatus());
						city.setDataSource(mjoMetaData
								.getManifestVersion());
						city.setBaseSize(mjoMetaData.getSize());
						city.setDownloadedSize(mjoMetaData
								.getDownloadedSize());
						city.setPendingStatus(mjoContent.getStatus());
						city.setSelected(selected);
						cities.put(city.getCityId(), city);
						cityOrderSize++;
					}
					sourcesInfo.setCities(cities);
				} else {
					DebugLog3.debug("[MM] Persistent Metadata ignored -- name version mismatch");
					sourcesInfo = null;
				}
				// On the normal path the streams are closed here and the store after the try.
				if (in != null) {
					try {
						in.close();
					} catch (Exception e) {
					}
				}
				if (bis != null) {
					try {
						bis.close();
					} catch (IOException e2) {
					}
				}
			} else {
				sourcesInfo = null;
			}
		} catch (Exception e4) {
			sourcesInfo = null;
			DebugLog3.error(e4);
			DebugLog3.info("Exception during loading of persistent Metadata");
			if (store != null) {
				store.closeStore();
			}
			if (in != null) {
				try {
					in.close();
				} catch (Exception e6) {
				}
			}
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e7) {
				}
			}
			return sourcesInfo;
		} catch (Throwable th) {
			if (store != null) {
				store.closeStore();
			}
			if (in != null) {
				try {
					in.close();
				} catch (Exception e9) {
				}
			}
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e10) {
				}
			}
			throw th;
		}
		if (store != null) {
			store.closeStore();
		}
		return sourcesInfo;
	}

    /**
     * For types 0 and 3 a known city answers with its own selection, and an unknown id counts as
     * selected only when table 1 holds it. Every other type is always treated as selected.
     */
    public boolean isSelected(com.jalnetec.nb.data.DataItem key) {
        byte type = key.getDatasetType();
        if (type == (byte) 0 || type == (byte) 3) {
            CityInfo city = (CityInfo) this.cities.get(key.getDatasetId());
            if (city != null) {
                return city.isSelected();
            }
            if (hasMjoSource(key)) {
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * True unless an entry exists with status NOCHANGE. A missing table or entry therefore means
     * download; for example, a NEW or UPDATED entry returns true.
     */
    public boolean needsDownload(com.jalnetec.nb.data.DataItem key) {
        boolean z = true;
        if (this.contentSources[key.getDatasetType()] != null) {
            ContentSource contentSrc = (ContentSource) this.contentSources[key.getDatasetType()].get(key.getDatasetId());
            if (contentSrc != null && contentSrc.getStatus() == STATUS_NOCHANGE) {
                z = false;
            }
        }
        return z;
    }

    /**
     * Reads the ContentSource flag set by preserveContentSources. A null key or an unknown id
     * gives false.
     */
    public boolean isForceDelete(com.jalnetec.nb.data.DataItem key) {
        if (key == null) {
            return false;
        }
        ContentSource entry = (ContentSource) this.contentSources[key.getDatasetType()].get(key.getDatasetId());
        if (entry == null) {
            return false;
        }
        return entry.isForceDelete();
    }

    /**
     * A null item gives false. The item's table must exist.
     */
    public boolean contains(com.jalnetec.nb.data.DataItem item) {
        return item == null ? false : this.contentSources[item.getDatasetType()].get(item.getDatasetId()) != null;
    }

    /**
     * The entry must exist. It becomes NOCHANGE with all of its bytes counted, the city's matching
     * counter is set to its full total, and the result is saved.
     */
    public void markDownloadComplete(com.jalnetec.nb.data.DataItem item) {
        byte type = item.getDatasetType();
        ContentSource csi = (ContentSource) this.contentSources[type].get(item.getDatasetId());
        DatasetInfo info2 = csi.getTileSource().getDatasetInfo();
        csi.setStatus(STATUS_NOCHANGE);
        info2.setDownloadedSize(info2.getSize());
        DebugLog3.debug(new StringBuffer().append("[MM] Download complete for ").append(item).toString());
        if (type == (byte) 0 || type == (byte) 3) {
            CityInfo ci = getCityFor(item);
            if (ci != null) {
                if (type == (byte) 0) {
                    ci.setDownloadedDelta(ci.getTotalSize());
                } else {
                    ci.setDownloadedSize(ci.getBaseSize());
                }
            }
        }
        saveMetadata(this);
    }

    /**
     * An unknown key gets a stub entry holding only the id and the force-delete flag, so later
     * lookups find it. The stub's strings are empty and its status is NEW.
     */
    public void markForceDelete(com.jalnetec.nb.data.DataItem item) {
        // For a known entry only the DatasetInfo flag is set, which saveMetadata persists; the
        // status stays as it was.
        if (contains(item)) {
            ((ContentSource) getContentSources(item.getDatasetType()).get(item.getDatasetId())).getTileSource().getDatasetInfo().setForceDelete(true);
            return;
        }
        DatasetInfo metaData = new DatasetInfo();
        metaData.setId(item.getDatasetId());
        metaData.setForceDelete(true);
        // Filling every string that saveMetadata writes lets the stub be serialized without
        // writeUTF throwing.
        metaData.setDisplayName("");
        metaData.setManifestVersion("");
        TileSourceInfo tsi = new TileSourceInfo();
        tsi.setDatasetInfo(metaData);
        tsi.setTemplate("");
        tsi.setType("");
        ContentSource csi = new ContentSource();
        csi.setTileSource(tsi);
        csi.setBaseUrl("");
        csi.setCountry("");
        csi.setGeneration("");
        csi.setManifestUrl("");
        // The item's table must exist, or put throws.
        Hashtable css = getContentSources(item.getDatasetType());
        css.put(item.getDatasetId(), csi);
    }

    /**
     * Replaces the whole table for that type; the caller's Hashtable is stored as given.
     */
    public void setContentSources(Hashtable cs, byte type) {
        this.contentSources[type] = cs;
    }

    /**
     * Adds to the running byte count without saving. For example, 1000 bytes plus a 500-byte chunk
     * gives 1500. Only type 0 also updates the city's downloaded delta; type 3 reaches the city
     * through syncCitySizes.
     */
    public void addDownloadedSize(com.jalnetec.nb.data.DataItem item, int bytes) {
        byte type = item.getDatasetType();
        TileSourceInfo tsi = ((ContentSource) this.contentSources[type].get(item.getDatasetId())).getTileSource();
        DatasetInfo datasetInfo = tsi.getDatasetInfo();
        datasetInfo.setDownloadedSize(datasetInfo.getDownloadedSize() + bytes);
        if (type == (byte) 0) {
            CityInfo ci = getCityFor(item);
            if (ci != null) {
                ci.setDownloadedDelta(datasetInfo.getDownloadedSize());
            }
        }
    }

    /**
     * Logs instead of failing when no entry exists. A version change marks the entry UPDATED but
     * is not saved here.
     */
    public void setManifestVersion(com.jalnetec.nb.data.DataItem item, String version) {
        ContentSource contentSrc = (ContentSource) this.contentSources[item.getDatasetType()].get(item.getDatasetId());
        if (contentSrc != null) {
            DebugLog3.info(new StringBuffer().append("update manifest version: for dataset ").append(item).toString());
            contentSrc.updateManifestVersion(version);
            return;
        }
        DebugLog3.info("cannot update manifest version: no metadata found for " + item);
    }

	/**
	 * Every table must be non-null. Each entry is set to its full size if NOCHANGE, to the
	 * manifest's completed count if its data type is 0, and to 0 otherwise; then city sizes are
	 * synced and everything is saved.
	 */
	public void refreshSizes(Manifest manifest, String cityToReset) {
		for (byte type = (byte) 0; type < (byte) 7; type++) {
			Enumeration enu = this.contentSources[type].elements();
			while (enu.hasMoreElements()) {
				ContentSource contentSrc = (ContentSource) enu.nextElement();
				DatasetInfo metaData = contentSrc.getTileSource()
						.getDatasetInfo();
				// The reset is chosen by the entry's dataType field, not by the table it sits in.
				if (cityToReset != null && cityToReset.equals(metaData.getId())
						&& contentSrc.getDataType() == 0) {
					metaData.setSize(metaData.getOriginalSize());
				}
				int downloadedSize = 0;
				if (contentSrc.getStatus() == 0) {
					downloadedSize = metaData.getSize();
				} else if (contentSrc.getDataType() == 0) {
					downloadedSize = manifest.getCompletedSize(metaData.getId());
				} else {
					metaData.setDownloadedSize(0);
				}
				metaData.setDownloadedSize(downloadedSize);
			}
		}
		syncCitySizes(cityToReset);
		saveMetadata(this);
	}

    /**
     * The entry must exist under that type and id, or a NullPointerException follows.
     */
    public void resetContent(byte type, String contentId) {
        ((ContentSource) this.contentSources[type].get(contentId)).reset();
    }

    /**
     * With a location and a city order, the cities are sorted nearest first by the distance
     * GeoUtils.losDistance gives to their centers, and the ids are kept in that order.
     */
    public void setCurrentLocation(Coordinates coordinate) {
		// Clearing first means a null location or a missing city order leaves
		// getNextDatasetToUpdate using cityOrder.
		this.sortedCityIds = null;
		this.currentLocation = coordinate;
		if (this.currentLocation != null) {
			DebugLog3.debug(new StringBuffer().append(
					"[MM] setCurrentLocation: ").append(coordinate).toString());
			CityInfo[] ordered = getOrderedCities();
			if (ordered != null) {
				final Coordinates location = coordinate;
				// Nearest city centers first
				HeapSorter.sort(ordered, new StoreListener() {

					// Orders by distance ascending. For example, a center 3.2 away sorts before
					// one 7.5 away, and equal distances compare as 0.
					public int compare(Object o1, Object o2) {
						CityInfo city1 = (CityInfo) o1;
						CityInfo city2 = (CityInfo) o2;
						com.jalnetec.nb.data.GeoPoint center1 = city1.getCenter();
						double distance1 = GeoUtils.losDistance(
								location.getLatitude(), location.getLongitude(),
								center1.getLatitude(), center1.getLongitude(),
								null);
						com.jalnetec.nb.data.GeoPoint center2 = city2.getCenter();
						double distance2 = GeoUtils.losDistance(
								location.getLatitude(), location.getLongitude(),
								center2.getLatitude(), center2.getLongitude(),
								null);
						if (distance1 > distance2) {
							return 1;
						}
						if (distance1 < distance2) {
							return -1;
						}
						return 0;
					}
				});
				this.sortedCityIds = new String[ordered.length];
				for (int i = 0; i < ordered.length; i++) {
					this.sortedCityIds[i] = ordered[i].getCityId();
					DebugLog3.debug(new StringBuffer().append(
							"[MM] cities sorted by distance: ").append(i)
							.append(" ").append(this.sortedCityIds[i])
							.toString());
				}
			}
		}
	}

    /**
     * Null when the table or entry is missing.
     */
    public String getContentVersion(byte type, String id) {
        if (this.contentSources[type] != null) {
            ContentSource contentSource = (ContentSource) this.contentSources[type].get(id);
            if (contentSource != null) {
                return contentSource.getTileSource().getDatasetInfo().getManifestVersion();
            }
        }
        return null;
    }

    /**
     * Null both when no city table is set and when the id is unknown.
     */
    public CityInfo getCity(String cityId) {
        return this.cities != null ? (CityInfo) this.cities.get(cityId) : null;
    }

    /**
     * Looks only at type 0 entries; null when there is none or no projection was stored.
     */
    public com.jalnetec.nb.data.ProjectionInfo getContentBoundary(String contentId) {
        if (this.contentSources[0] != null) {
            ContentSource contentSrc = (ContentSource) this.contentSources[0].get(contentId);
            if (contentSrc != null) {
                return contentSrc.getTileSource().getDatasetInfo().getBoundary();
            }
        }
        return null;
    }

    /** The city's bounding box as a TileBox named by the city id (EDM getCityBounds). */
    public com.jalnetec.nb.data.TileBox getTileSource(String cityId) {
        if (this.cities != null) {
            CityInfo ci = (CityInfo) this.cities.get(cityId);
            if (ci != null) {
                BoundingBox b = ci.getBounds();
                com.jalnetec.nb.data.TileBox box = new com.jalnetec.nb.data.TileBox();
                box.setName(cityId);
                box.setPoint1(b.getTopLeft().getLatitude(), b.getTopLeft().getLongitude());
                box.setPoint2(b.getBottomRight().getLatitude(), b.getBottomRight().getLongitude());
                return box;
            }
        }
        return null;
    }

    public void setCities(Hashtable cities) {
        this.cities = cities;
    }

    /**
     * Every city needs entries in tables 0 and 3. The city's counters are copied from those
     * entries, and only the city named by cityToReset has its total restored to its original size.
     */
    public void syncCitySizes(String cityToReset) {
        Enumeration enu = this.cities.elements();
        Hashtable baseContents = this.contentSources[0];
        Hashtable mjoContents = this.contentSources[3];
        while (enu.hasMoreElements()) {
            CityInfo city = (CityInfo) enu.nextElement();
            String cityId = city.getCityId();
            ContentSource baseSrc = (ContentSource) baseContents.get(cityId);
            DatasetInfo baseMetaData = baseSrc.getTileSource().getDatasetInfo();
            ContentSource mjoSrc = (ContentSource) mjoContents.get(cityId);
            DatasetInfo mjoMetaData = mjoSrc.getTileSource().getDatasetInfo();
            city.setDownloadedDelta(baseMetaData.getDownloadedSize());
            city.setDownloadedSize(mjoMetaData.getDownloadedSize());
            if (cityToReset != null && cityToReset.equals(cityId)) {
                city.setTotalSize(city.getOriginalSize());
            }
        }
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Called on the newer instance. Old state is applied onto this one, and the result is saved
     * even when there is no old instance.
     */
    public MetadataManager mergeFrom(MetadataManager old) {
        if (old != null) {
            DebugLog3.debug("[MM] Preserving the metadata");
            preserveContentSources(old);
            preserveCityList(old);
            preserveLocation(old);
            DebugLog3.debug("[MM] Preserving the metadata done");
        } else {
            DebugLog3.debug("[MM] Don't have old metadata. Nothing to preserve.");
        }
        saveMetadata(this);
        return this;
    }

    /**
     * Ids without a city here are ignored. The save happens only when at least one selection
     * actually changed.
     */
    public void applyCitySelection(CityInfo[] cities) {
        DebugLog3.debug("[MM] Updating Metadata with selected cities");
        boolean dirty = false;
        for (CityInfo scCity : cities) {
            CityInfo city = getCity(scCity.getCityId());
            if (city != null) {
                boolean oldSelected = city.isSelected();
                boolean newSelected = scCity.isSelected();
                city.setSelected(newSelected);
                if (oldSelected != newSelected) {
                    dirty = true;
                }
            }
        }
        if (dirty) {
            saveMetadata(this);
        }
    }

    /**
     * For each known city its type 3 and type 0 entries go back to NEW with zero bytes before the
     * city itself is reset.
     */
    public void resetCities(CityInfo[] cities) {
        DebugLog3.debug("[MM] Reset city information");
        if (cities != null && cities.length != 0) {
            for (CityInfo scCity : cities) {
                CityInfo city = getCity(scCity.getCityId());
                if (city != null) {
                	resetContent((byte) 3, scCity.getCityId());
                    resetContent((byte) 0, scCity.getCityId());
                    city.reset();
                    DebugLog3.debug(new StringBuffer().append("[MM] City resetted: ").append(city.getCityId()).toString());
                }
            }
            // Saves once for any non-empty array, even if no id matched.
            saveMetadata(this);
        }
    }

    public void setCityOrder(String[] cityOrder) {
        this.cityOrder = cityOrder;
    }

    /**
     * Returns the live table, so changes through it alter this instance directly.
     */
    public Hashtable getContentSources(byte i) {
        return this.contentSources[i];
    }

    public String getVersion() {
        return this.version;
    }

    /**
     * Hashtable key order is unspecified, so this is whichever key the enumeration yields first;
     * null for a missing or empty table.
     */
    public String getFirstId2() {
        Hashtable css = this.contentSources[2];
        String result = null;
        if (css != null) {
            Enumeration e = css.keys();
            if (e.hasMoreElements()) {
                result = (String) e.nextElement();
            }
        }
        return result;
    }

    /**
     * Same choice of key as getFirstId2, applied to table 1.
     */
    public String getFirstId1() {
        Hashtable css = this.contentSources[1];
        String result = null;
        if (css != null) {
            Enumeration e = css.keys();
            if (e.hasMoreElements()) {
                result = (String) e.nextElement();
            }
        }
        return result;
    }

    /**
     * Same choice of key as getFirstId2, applied to table 4.
     */
    public String getFirstId4() {
        Hashtable css = this.contentSources[4];
        String result = null;
        if (css != null) {
            Enumeration e = css.keys();
            if (e.hasMoreElements()) {
                result = (String) e.nextElement();
            }
        }
        return result;
    }

    /**
     * Same choice of key as getFirstId2, applied to table 5.
     */
    public String getFirstId5() {
        Hashtable css = this.contentSources[5];
        String result = null;
        if (css != null) {
            Enumeration e = css.keys();
            if (e.hasMoreElements()) {
                result = (String) e.nextElement();
            }
        }
        return result;
    }

    /**
     * Same choice of key as getFirstId2, applied to table 6.
     */
    public String getFirstId6() {
        Hashtable css = this.contentSources[6];
        String result = null;
        if (css != null) {
            Enumeration e = css.keys();
            if (e.hasMoreElements()) {
                result = (String) e.nextElement();
            }
        }
        return result;
    }

    /**
     * Deletes only the persisted store; the in-memory state is untouched, and the next save
     * recreates the store.
     */
    public boolean masterClear() {
        DebugLog3.debug("[MM] MetadataSourceInformation.masterClear");
        try {
            PersistentStore.deleteStore(STORE_NAME);
            return true;
        } catch (Exception e) {
            DebugLog3.exception(e);
            return false;
        }
    }

    /**
     * Joins every entry's description with carriage returns, for debug output.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        for (byte type = (byte) 0; type < this.contentSources.length; type++) {
            if (this.contentSources[type] != null) {
                Enumeration enu = this.contentSources[type].elements();
                while (enu.hasMoreElements()) {
                    buffer.append((ContentSource) enu.nextElement()).append("\r");
                }
            }
        }
        return buffer.toString();
    }

    /**
     * Builds a type 0 item for each selected city, in the table's enumeration order.
     */
    public com.jalnetec.nb.data.DataItem[] getSelectedDatasets() {
        Vector selected = new Vector();
        Enumeration enu = this.cities.elements();
        while (enu.hasMoreElements()) {
            CityInfo city = (CityInfo) enu.nextElement();
            if (city.isSelected()) {
                selected.addElement(com.jalnetec.nb.data.DataItem.create((byte) 0, city.getCityId()));
            }
        }
        com.jalnetec.nb.data.DataItem[] datasets = new com.jalnetec.nb.data.DataItem[selected.size()];
        selected.copyInto(datasets);
        return datasets;
    }

    /**
     * City data counts a city with any downloaded bytes or any selection, summing its type 0 and
     * type 3 entries, which must exist. Table 2 entries and table 3 entries reached through table
     * 1 go into the separate common totals.
     */
    public RequestStats getDownloadStats() {
        DebugLog3.debug("[MM] getDownloadStats");
        long downloadSize = 0;
        long totalSize = 0;
        if (this.contentSources[0] != null) {
            Enumeration enuCities = this.cities.elements();
            while (enuCities.hasMoreElements()) {
                CityInfo ci = (CityInfo) enuCities.nextElement();
                if (ci.getDownloadedTotal() > 0 || ci.isSelected()) {
                    String ciId = ci.getCityId();
                    DatasetInfo baseInfo = ((ContentSource) this.contentSources[0].get(ciId)).getTileSource().getDatasetInfo();
                    DatasetInfo mjoInfo = ((ContentSource) this.contentSources[3].get(ciId)).getTileSource().getDatasetInfo();
                    downloadSize += (long) (baseInfo.getDownloadedSize() + mjoInfo.getDownloadedSize());
                    totalSize += (long) (baseInfo.getSize() + mjoInfo.getSize());
                    DebugLog3.debug(new StringBuffer().append("[MM] After adding city ").append(ci.getCityId()).append(" ").append(downloadSize).append("/").append(totalSize).toString());
                }
            }
        }
        // Shared textures are counted apart from the city data
        long commonDownloadSize = 0;
        long commonTotalSize = 0;
        if (this.contentSources[2] != null) {
            Enumeration enuGt = this.contentSources[2].elements();
            while (enuGt.hasMoreElements()) {
                DatasetInfo gtInfo = ((ContentSource) enuGt.nextElement()).getTileSource().getDatasetInfo();
                commonTotalSize += (long) gtInfo.getSize();
                commonDownloadSize += (long) gtInfo.getDownloadedSize();
                DebugLog3.debug(new StringBuffer().append("[MM] After adding common textures ").append(commonDownloadSize + downloadSize).append("/").append(commonTotalSize + totalSize).toString());
            }
        }
        Hashtable mjoPointers = this.contentSources[1];
        Hashtable mjoContent = this.contentSources[3];
        if (mjoPointers != null && mjoContent != null) {
            Enumeration enuMjo = mjoPointers.elements();
            while (enuMjo.hasMoreElements()) {
                ContentSource pointerCs = (ContentSource) enuMjo.nextElement();
                ContentSource csi = (ContentSource) mjoContent.get(pointerCs.getTileSource().getDatasetInfo().getId());
                if (csi != null) {
                    DatasetInfo mjoInfo = csi.getTileSource().getDatasetInfo();
                    commonTotalSize += (long) mjoInfo.getSize();
                    commonDownloadSize += (long) mjoInfo.getDownloadedSize();
                    DebugLog3.debug(new StringBuffer().append("[MM] After adding MJO textures ").append(csi.getTileSource().getDatasetInfo().getId()).append(" ").append(commonDownloadSize + downloadSize).append("/").append(commonTotalSize + totalSize).toString());
                }
            }
        }
        // Returns downloaded and total bytes for city data, then for common content.
        return new DataStorageStats(downloadSize, totalSize, commonDownloadSize, commonTotalSize);
    }

    /**
     * Pending common updates come first. Otherwise the first selected city that is not yet
     * complete is chosen, nearest first when a location is set and in saved order otherwise. Null
     * means nothing is left.
     */
    public com.jalnetec.nb.data.DataItem getNextDatasetToUpdate() {
        DebugLog3.debug("[MM] Getting next datasets to update");
        com.jalnetec.nb.data.DataItem[] toUpdate = getPendingUpdates();
        if (toUpdate != null) {
            // Items from table 3 precede table 2 items because collectMjoUpdates runs first.
            return toUpdate[0];
        }
        DebugLog3.debug("[MM] Common textures are all upto date");
        String[] sortedCities = this.sortedCityIds != null ? this.sortedCityIds : this.cityOrder;
        if (sortedCities != null) {
            int i = 0;
            while (i < sortedCities.length) {
                CityInfo city = (CityInfo) this.cities.get(sortedCities[i]);
                // Each id in the order must name a known city.
                if (!city.isSelected() || city.isDataComplete()) {
                    i++;
                } else {
                    ContentSource mjoContent = (ContentSource) this.contentSources[3].get(city.getCityId());
                    // The city's type 3 content is fetched before its base data. For example, a
                    // selected city whose type 3 entry is NEW yields a type 3 item; once that
                    // entry is NOCHANGE, the same city yields a type 0 item.
                    if (mjoContent.getStatus() == STATUS_NOCHANGE) {
                        return com.jalnetec.nb.data.DataItem.create((byte) 0, city.getCityId());
                    }
                    return com.jalnetec.nb.data.DataItem.create((byte) 3, city.getCityId());
                }
            }
        }
        return null;
    }

    /**
     * Null without a saved order. An id missing from the city table leaves a null slot in the
     * array.
     */
    public CityInfo[] getOrderedCities() {
        if (this.cityOrder == null) {
            return null;
        }
        Vector ordered = new Vector();
        int count = this.cityOrder.length;
        for (int i = 0; i < count; i++) {
            ordered.addElement(this.cities.get(this.cityOrder[i]));
        }
        CityInfo[] cityArray = new CityInfo[count];
        ordered.copyInto(cityArray);
        return cityArray;
    }

    public Hashtable getCities() {
        return this.cities;
    }

    /**
     * Returns null rather than an empty array when nothing is pending.
     */
    public com.jalnetec.nb.data.DataItem[] getPendingUpdates() {
        DebugLog3.debug("[MM] Getting common textures to update");
        Vector pendingUpdates = new Vector();
        collectMjoUpdates(pendingUpdates);
        collectCommonUpdates(pendingUpdates);
        com.jalnetec.nb.data.DataItem[] result = null;
        if (pendingUpdates.size() > 0) {
            result = new com.jalnetec.nb.data.DataItem[pendingUpdates.size()];
            pendingUpdates.copyInto(result);
        }
        return result;
    }

    public CityInfo getCityFor(com.jalnetec.nb.data.DataItem ds) {
        return getCity(ds.getDatasetId());
    }

    /**
     * Null items and non-base types count as available. A type 0 item must name a known city, or a
     * NullPointerException follows.
     */
    public boolean isAvailable(com.jalnetec.nb.data.DataItem ds) {
        if (ds == null || ds.getDatasetType() != 0) {
            return true;
        }
        return ((CityInfo) this.cities.get(ds.getDatasetId())).isSelected();
    }

    /**
     * Returns the entry's total size in bytes, or 0 for a null item or an unknown id.
     */
    public int getContentSize(com.jalnetec.nb.data.DataItem ds) {
        if (ds != null) {
            ContentSource contentSrc = (ContentSource) this.contentSources[ds.getDatasetType()].get(ds.getDatasetId());
            if (contentSrc != null) {
                return contentSrc.getTileSource().getDatasetInfo().getSize();
            }
        }
        return 0;
    }
}
