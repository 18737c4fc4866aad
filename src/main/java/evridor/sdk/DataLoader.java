package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.data.MapProjection;

public interface DataLoader {
    
    /**
     * Declared int while the other modes are byte, so passing it to load needs an explicit (byte)
     * cast.
     */
    public static final int MODE_NONE = 0;
    public static final byte MODE_FIRST = 1;
    public static final byte MODE_SECOND = 2;
    public static final byte MODE_THIRD = 3;

    /**
     * Load data
     * @param mapProjection
     * @param mode
     */
    void load (MapProjection[] mapProjection, byte mode);
    
    /**
     * Create items for the given coordinates
     * @param mapProjection
     */
    TileDescriptor[] createItems (int[][] mapProjection);
    
    /** 
     * Cleanup
     */
    public void destroy ();
    
    
    /**
     * Check base data ready or not.
     * @throws NBException 
     */
    boolean isReady(int x, int y, int z) throws NBException;
    
}
