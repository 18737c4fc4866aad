/*
 * Holds the download and selection state of one city's map data: a base part and a delta part,
 * each with its own expected, downloaded and error byte counts, plus the city's id, version, name,
 * bounding box and center. Callers feed progress in through the setters and read derived figures
 * back: isDataComplete, getTotalDataSize, getDownloadedTotal and getDownloadPercent. getStatus
 * folds the current and pending status bytes into one value. reset clears progress and selection
 * but keeps sizes and statuses, so a download can start over against the same targets.
 */
package evridor.sdk;

public class CityInfo {
    public final static byte STATUS_NONE = 0;
    public final static byte STATUS_PARTIAL = 1;
    public final static byte STATUS_FULL = 2;
    private boolean isSelected = false;
    private boolean isDataReady = false;
    private String cityId;
    private String version;
    private String displayName;
    private int baseSize;
    /**
     * Both status fields start at FULL, so a new city reports FULL from getStatus until either one
     * is changed.
     */
    private byte currentStatus = CityInfo.STATUS_FULL;
    private byte pendingStatus = CityInfo.STATUS_FULL;

    private int downloadedSize;

    private int errorSize;

    /**
     * Starts with no base size and no progress, unselected and not ready; diffSize becomes both
     * totalSize and originalSize, and the given bounds and center are each passed to a newly
     * constructed object rather than stored as given.
     */
    public CityInfo(String cityId, String version, int diffSize, String cityName, com.jalnetec.nb.data.BoundingBox bounds, com.jalnetec.nb.data.GeoPoint center) {
        this.cityId = cityId;
        this.version = version;
        displayName = cityName;
        dataSource = null;
        baseSize = 0;
        downloadedSize = 0;
        errorSize = 0;
        totalSize = diffSize;
        originalSize = diffSize;
        downloadedDelta = 0;
        errorDelta = 0;
        isSelected = false;
        this.bounds = new com.jalnetec.nb.data.BoundingBox(bounds);
        this.center = new com.jalnetec.nb.data.GeoPoint(center);
        currentStatus = CityInfo.STATUS_FULL;
        pendingStatus = CityInfo.STATUS_FULL;
        isDataReady = false;
    }

    /**
     * Field-by-field duplicate of source; bounds and center are rebuilt as new objects, while the
     * strings are shared.
     */
    public CityInfo(CityInfo source) {
        cityId = source.cityId;
        version = source.version;
        displayName = source.displayName;
        dataSource = source.dataSource;
        baseSize = source.baseSize;
        downloadedSize = source.downloadedSize;
        errorSize = source.errorSize;
        totalSize = source.totalSize;
        originalSize = source.originalSize;
        downloadedDelta = source.downloadedDelta;
        errorDelta = source.errorDelta;
        isSelected = source.isSelected;
        bounds = new com.jalnetec.nb.data.BoundingBox(source.bounds);
        center = new com.jalnetec.nb.data.GeoPoint(source.center);
        currentStatus = source.currentStatus;
        pendingStatus = source.pendingStatus;
        isDataReady = source.isDataReady;
    }

    /**
     * Stores the given instance itself, unlike the constructors, which build a new BoundingBox;
     * toString calls bounds.toString(), so it needs a non-null value here.
     */
    public void setBounds(com.jalnetec.nb.data.BoundingBox b) {
        bounds = b;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setDataReady(boolean isDataReady) {
        this.isDataReady = isDataReady;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public void setBaseSize(int size) {
        baseSize = size;
    }

    public void setTotalSize(int size) {
        totalSize = size;
    }

    public void setOriginalSize(int size) {
        originalSize = size;
    }

    public void setDownloadedSize(int size) {
        downloadedSize = size;
    }

    public void setDownloadedDelta(int size) {
        downloadedDelta = size;
    }

    public void setErrorSize(int size) {
        errorSize = size;
    }

    public void setErrorDelta(int size) {
        errorDelta = size;
    }

    public void setCurrentStatus(byte status) {
        currentStatus = status;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getVersion() {
        return version;
    }

    public void setPendingStatus(byte status) {
        pendingStatus = status;
    }

    /**
     * True when the base part's downloaded count equals its expected size; with baseSize 0 and
     * nothing downloaded this already holds.
     */
    private boolean isBaseDownloaded() {
        return downloadedSize == baseSize;
    }


    /**
     * Compares delta progress against totalSize, not originalSize, so calling setTotalSize moves
     * the completion point.
     */
    private boolean isDownloadComplete() {
        return downloadedDelta == totalSize;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Only matching pairs give FULL or NONE: current FULL with pending NONE gives PARTIAL, and any
     * value other than the three constants also ends in PARTIAL.
     */
    public byte getStatus() {
        if (pendingStatus == CityInfo.STATUS_FULL
                && currentStatus == CityInfo.STATUS_FULL) {
            return CityInfo.STATUS_FULL;
        }
        if (pendingStatus == CityInfo.STATUS_NONE
                && currentStatus == CityInfo.STATUS_NONE) {
            return CityInfo.STATUS_NONE;
        } else {
            return CityInfo.STATUS_PARTIAL;
        }
    }

    public String getCityId() {
        return cityId;
    }

    public com.jalnetec.nb.data.BoundingBox getBounds() {
        return bounds;
    }

    public com.jalnetec.nb.data.GeoPoint getCenter() {
        return center;
    }

    public boolean isDataComplete() {
        return isBaseDownloaded() && isDownloadComplete();
    }

    public byte getCurrentStatus() {
        return currentStatus;
    }

    public byte getPendingStatus() {
        return pendingStatus;
    }

    /**
     * Base plus delta; for baseSize 400 and totalSize 100 this is 500.
     */
    public long getTotalDataSize() {
        return baseSize + totalSize;
    }

    public long getDownloadedTotal() {
        return downloadedSize + downloadedDelta;
    }

    public String getDataSource() {
        return dataSource;
    }

    public int getBaseSize() {
        return baseSize;
    }

    public int getTotalSize() {
        return totalSize;
    }

    public int getOriginalSize() {
        return originalSize;
    }

    public int getDownloadedSize() {
        return downloadedSize;
    }

    public int getDownloadedDelta() {
        return downloadedDelta;
    }

    /**
     * Zeroes both downloaded and both error counters and clears selection; sizes, statuses, data
     * source and the data-ready flag are kept.
     */
    public void reset() {
        downloadedDelta = 0;
        downloadedSize = 0;
        errorDelta = 0;
        errorSize = 0;
        isSelected = false;
    }

    public int getErrorSize() {
        return errorSize;
    }

    public int getErrorDelta() {
        return errorDelta;
    }

    public int getErrorDataSize() {
        return errorSize + errorDelta;
    }

    /**
     * Long arithmetic, truncated: 250 downloaded of 500 gives 25000 / 500 = 50, and 333 of 1000
     * gives 33. The total data size must be nonzero, or the division throws ArithmeticException.
     */
    public int getDownloadPercent() {
        return (int) (getDownloadedTotal() * 100 / getTotalDataSize());
    }

    public boolean isDataReady() {
        return isDataReady;
    }

    /**
     * Prints derived values (status, completeness, sizes) rather than the raw counters, and needs
     * bounds and center to be non-null.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("CityInfo: ")
                .append(displayName)
                .append(" cityID=")
                .append(cityId)
                .append(" status=")
                .append(getStatus())
                .append(" isSelected = ")
                .append(isSelected)
                .append(" isDataComplete = ")
                .append(isDataComplete())
                .append(" version=")
                .append(version)
                .append(" totalDataSize=")
                .append(getTotalDataSize())
                .append(" downloadedDataSize=")
                .append(getDownloadedTotal())
                .append(" errorDataSize=")
                .append(getErrorDataSize()).append(" ").append(bounds.toString())
                .append(" center=").append(center.toString());
        return buffer.toString();
    }

    /**
     * Expected delta size, compared with downloadedDelta by isDownloadComplete.
     */
    private int totalSize;
    /**
     * Set from diffSize at construction and changed only through setOriginalSize; none of the
     * derived figures read it.
     */
    private int originalSize;
    private String dataSource;
    private int errorDelta;
    private int downloadedDelta;
    private com.jalnetec.nb.data.BoundingBox bounds;
    private com.jalnetec.nb.data.GeoPoint center;

}
