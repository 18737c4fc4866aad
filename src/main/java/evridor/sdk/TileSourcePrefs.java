/*
 * Saves and loads tile-source settings for an Overlay in the "nbisdk" SharedPreferences file. Each
 * setting key is the caller's prefix plus a suffix; for example, BASE_MAP_PREFIX gives
 * "base_mapUrl" and "base_mapMaxZoom". A stored URL marks a saved source: without one,
 * loadTileSource returns null.
 */
package evridor.sdk;

import android.content.SharedPreferences;

import com.evridor.common.internal.NBIContextImpl;

public class TileSourcePrefs
{

    NBIContextImpl context;
    public static final String BASE_MAP_PREFIX = "base_map";

    public TileSourcePrefs(NBIContextImpl internalContext)
    {
        context = internalContext;
    }

    private SharedPreferences getSharedPreferences()
    {
        return context.getAndroidContext().getSharedPreferences("nbisdk", 0);
    }

    public Overlay loadTileSource(String prefix)
    {
        SharedPreferences prefs = getSharedPreferences();
        String url = prefs.getString((new StringBuilder(String.valueOf(prefix))).append("Url").toString(), null);
        Overlay overlay;
        if(url != null)
        {
            // Fallback values when a key is missing are max zoom 19, min zoom 1 and tile size 256;
            // a missing tile type falls back to the prefix itself.
            int maxZoom = prefs.getInt((new StringBuilder(String.valueOf(prefix))).append("MaxZoom").toString(), 19);
            int minZoom = prefs.getInt((new StringBuilder(String.valueOf(prefix))).append("MinZoom").toString(), 1);
            int tileSize = prefs.getInt((new StringBuilder(String.valueOf(prefix))).append("TileSize").toString(), 256);
            String tileType = prefs.getString((new StringBuilder(String.valueOf(prefix))).append("TileType").toString(), prefix);
            // Only the type, URL, zoom range and tile size come from the preferences; the other
            // constructor arguments are fixed.
            overlay = new Overlay(tileType, url, "", "", "", true, minZoom, maxZoom, 0, "", "", tileSize);
        } else
        {
            overlay = null;
        }
        return overlay;
    }

    public void saveTileSource(String prefix, Overlay overlay)
    {
        android.content.SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putInt((new StringBuilder(String.valueOf(prefix))).append("MaxZoom").toString(), overlay.getMaxZoom());
        editor.putInt((new StringBuilder(String.valueOf(prefix))).append("MinZoom").toString(), overlay.getMinZoom());
        // Tile size is stored as at least 128, so an overlay with size 64 is saved as 128;
        // loadTileSource does not apply this limit.
        editor.putInt((new StringBuilder(String.valueOf(prefix))).append("TileSize").toString(), Math.max(overlay.getTileSize(), 128));
        editor.putString((new StringBuilder(String.valueOf(prefix))).append("TileType").toString(), overlay.getType());
        editor.putString((new StringBuilder(String.valueOf(prefix))).append("Url").toString(), overlay.getUrl());
        // commit writes the change at once and returns only after it is stored.
        editor.commit();
    }
}
