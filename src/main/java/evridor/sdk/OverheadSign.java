package evridor.sdk;

/**
 * An item with title, subtitle, url, path and image data, to which custom
 * data can be attached.
 * 
 */
public interface OverheadSign {

    public abstract String getTitle();

    public abstract String getSubtitle();

    public abstract String getUrl();
    
    public abstract String getPath();

    public abstract void release();

    public abstract byte[] getThumbnail();

    public abstract byte[] getIconData();

    /**
     * Custom data is an untyped Object; callers cast it back to whatever type they stored with
     * setCustomData.
     */
    public abstract Object getCustomData();

    public abstract void setCustomData(Object customData);

}
