package evridor.sdk;

/**
 * A realistic road sign: its image ids (landscape and portrait), type, version and image data, to
 * which custom data can be attached.
 * 
 */
public interface OverheadSign {

    public abstract String getId();

    public abstract String getPortraitId();

    public abstract String getType();
    
    public abstract String getVersion();

    public abstract void invalidate();

    public abstract byte[] getDataBytes();

    public abstract byte[] getExtraBytes();

    /**
     * Custom data is an untyped Object; callers cast it back to whatever type they stored with
     * setCustomData.
     */
    public abstract Object getCustomData();

    public abstract void setCustomData(Object customData);

}
