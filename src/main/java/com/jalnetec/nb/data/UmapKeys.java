package com.jalnetec.nb.data;

/**
 * Key strings for UMAP specific attributes.
 * 
 *
 */
public class UmapKeys {
    
    /* Key of the UMAP 3D download parameter
     */
    public static final String UMAP_3D_DOWNLOAD_KEY = "PARA_KEY_UMAP_3D_DOWNLOAD";

}
