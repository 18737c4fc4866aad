package evridor.sdk;

import android.content.SharedPreferences;

import com.evridor.common.internal.NBIContextImpl;

/**
 * Stores tile layer settings in the "nbisdk" preferences under keys prefixed with the layer name,
 * for example "base_mapUrl" and "base_mapMaxZoom".
 */
public class TileSourcePrefs
{

    NBIContextImpl context;
    public static final String BASE_MAP_PREFIX = "base_map";

    public TileSourcePrefs(NBIContextImpl nbicontextimpl)
    {
        context = nbicontextimpl;
    }

    private SharedPreferences getSharedPreferences()
    {
        // Mode 0 is Context.MODE_PRIVATE.
        return context.getAndroidContext().getSharedPreferences("nbisdk", 0);
    }

    public Overlay loadTileSource(String s)
    {
        SharedPreferences sharedpreferences = getSharedPreferences();
        String s1 = sharedpreferences.getString((new StringBuilder(String.valueOf(s))).append("Url").toString(), null);
        Overlay tilelayerconfig;
        // Only the Url key decides whether a layer exists. Without it the result is null, even if
        // the other keys are present.
        if(s1 != null)
        {
            // Missing keys fall back to max zoom 19, min zoom 1, tile size 256, and a type equal
            // to the prefix.
            int i = sharedpreferences.getInt((new StringBuilder(String.valueOf(s))).append("MaxZoom").toString(), 19);
            int j = sharedpreferences.getInt((new StringBuilder(String.valueOf(s))).append("MinZoom").toString(), 1);
            int k = sharedpreferences.getInt((new StringBuilder(String.valueOf(s))).append("TileSize").toString(), 256);
            String s2 = sharedpreferences.getString((new StringBuilder(String.valueOf(s))).append("TileType").toString(), s);
            tilelayerconfig = new Overlay(s2, s1, "", "", "", true, j, i, 0, "", "", k);
        } else
        {
            tilelayerconfig = null;
        }
        return tilelayerconfig;
    }

    public void saveTileSource(String s, Overlay tilelayerconfig)
    {
        android.content.SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putInt((new StringBuilder(String.valueOf(s))).append("MaxZoom").toString(), tilelayerconfig.getMaxZoom());
        editor.putInt((new StringBuilder(String.valueOf(s))).append("MinZoom").toString(), tilelayerconfig.getMinZoom());
        // Sizes below 128 are stored as 128, so 64 is saved as 128.
        editor.putInt((new StringBuilder(String.valueOf(s))).append("TileSize").toString(), Math.max(tilelayerconfig.getTileSize(), 128));
        editor.putString((new StringBuilder(String.valueOf(s))).append("TileType").toString(), tilelayerconfig.getType());
        editor.putString((new StringBuilder(String.valueOf(s))).append("Url").toString(), tilelayerconfig.getUrl());
        // commit writes synchronously, and its result is not checked.
        editor.commit();
    }
}
