/*
 * Holds the settings for a metadata manifest sync: screen size and resolution, country, language,
 * the manifest, its store and sync listener, two request callbacks, an NBContext and five boolean
 * flags. Callers fill it through setters and then call init, which throws IllegalArgumentException
 * for the first required value found missing or invalid. init checks nothing else and changes no
 * state. The getters return the stored values, several of them under names that differ from their
 * setters.
 */
package evridor.sdk;

import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.RequestListener;

/**
 * A class that holds the data for the sync of the metadata manifest.
 * It also provides methods to validate such data.
 *
 */
public class MetadataSync {
    // The enhanced data manager's sync settings; the boolean fields keep their first names (forceSync = ECM ... dryRun = speed-limit signs).

    private int screenWidth;
    /**
     * The screen values default to 0, and init rejects 0 or negative.
     */
    private int screenHeight;
    private int screenResolution;

    private String country;
    private String language;

    /**
     * Set by setMetadata and read by getPlaceRepository; required by init.
     */
    private PlaceRepository manifest;
    /**
     * Set by setDatasetStore and read by getMetadataStore; required by init.
     */
    private ResponseListener3 manifestSync;
    /**
     * Set by setSyncListener and read by getSyncStatus; required by init.
     */
    private ResultListener8 manifestSyncListener;

    /**
     * setEcmEnabled feeds wantsCoreContent, setMjoEnabled wantsSecondaryContent, setSarEnabled
     * wantsExtendedContent, setTextureEnabled wantsOptionalContentA and setSpeedLimitSignEnabled
     * wantsOptionalContentB. All five default to false, and init does not check them.
     */
    private boolean forceSync;
    private boolean incremental;
    private boolean compressed;
    private boolean verbose;
    private boolean dryRun;

    /**
     * listener is set by setMetadataRequestListener and returned by getMetadataCallback;
     * responseListener is set by setManifestRequestListener and returned by getManifestCallback.
     * init requires neither.
     */
    private RequestListener listener;
    private RequestListener responseListener;

    private NBContext nbContext;
    
    /**
     * @param listener the listener to set
     */
    public void setMetadataRequestListener(RequestListener listener) {
        this.listener = listener;
    }

    public void setDatasetStore(ResponseListener3 manifestSync) {
        this.manifestSync = manifestSync;
    }

    public void setSyncListener(ResultListener8 manifestSyncListener) {
        this.manifestSyncListener = manifestSyncListener;
    }

    public void setEcmEnabled(boolean forceSync) {
        this.forceSync = forceSync;
    }

    public void setMjoEnabled(boolean incremental) {
        this.incremental = incremental;
    }

    public void setSarEnabled(boolean compressed) {
        this.compressed = compressed;
    }

    public void setTextureEnabled(boolean verbose) {
        this.verbose = verbose;
    }

    public void setSpeedLimitSignEnabled(boolean dryRun) {
        this.dryRun = dryRun;
    }

    public void setManifestRequestListener(RequestListener responseListener) {
        this.responseListener = responseListener;
    }

    public void setMetadata(PlaceRepository manifest) {
        this.manifest = manifest;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public void setScreenResolution(int screenResolution) {
        this.screenResolution = screenResolution;
    }

    public void setNbContext(NBContext nbContext) {
        this.nbContext = nbContext;
    }

    public String getCountry() {
        return country;
    }

    public String getLanguage() {
        return language;
    }

    /**
     * Checks run in a fixed order, so only the first failure is reported. For example, with both
     * height and width at 0, the message names height.
     */
    public void init() {
        if (manifest == null) {
            throw new IllegalArgumentException("MetadataManifest is null");
        }
        if (manifestSync == null) {
            throw new IllegalArgumentException("MetadataManifestSync is null");
        }
        if (manifestSyncListener == null) {
            throw new IllegalArgumentException("MetadataManifestSyncListener is null");
        }
        if (nbContext == null) {
            throw new IllegalArgumentException("NBContext is null");
        }
        // Only null is rejected, so an empty country or language passes.
        if (country == null) {
            throw new IllegalArgumentException("Country is null");
        }
        if (language == null) {
            throw new IllegalArgumentException("Language is null");
        }
        if (screenHeight <= 0) {
            throw new IllegalArgumentException("Screen Height is invalid");
        }
        if (screenWidth <= 0) {
            throw new IllegalArgumentException("Screen Width is invalid");
        }
        if (screenResolution <= 0) {
            throw new IllegalArgumentException("Screen Resolution is invalid");
        }
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public int getScreenResolution() {
        return screenResolution;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public PlaceRepository getPlaceRepository() {
        return manifest;
    }

    public ResponseListener3 getMetadataStore() {
        return manifestSync;
    }

    public boolean wantsCoreContent() {
        return forceSync;
    }

    public boolean wantsSecondaryContent() {
        return incremental;
    }

    public boolean wantsExtendedContent() {
        return compressed;
    }

    public boolean wantsOptionalContentA() {
        return verbose;
    }

    public boolean wantsOptionalContentB() {
        return dryRun;
    }

    public ResultListener8 getSyncStatus() {
        return manifestSyncListener;
    }

    public RequestListener getMetadataCallback() {
        return listener;
    }

    public RequestListener getManifestCallback() {
        return responseListener;
    }

    public NBContext getContext() {
        return nbContext;
    }
}
