/*
 * Builds map tiles for a given column, row and zoom level, checking the tile address before asking
 * the native controller. A null or empty marker array, or an address outside the valid range,
 * yields null. The bitmap overload always returns null.
 */
package com.evridor.map3d.internal.model;

import android.graphics.Bitmap;

import com.evridor.map3d.internal.jni.NativeMapController;
import com.evridor.map3d.model.Marker;
import com.evridor.map3d.model.Tile;
import com.evridor.map3d.model.TileFactory;

public class TileFactoryImpl implements TileFactory {

    private static final int MIN_ZOOM_LEVEL = 2;
    private static final int MAX_ZOOM_LEVEL = 22;
    
    private NativeMapController nativeMapController;
    public TileFactoryImpl(NativeMapController nativeMapController) {
        this.nativeMapController = nativeMapController;
    }
    
    private static boolean isValidTile(int column,int row,int zoomLevel){
        if(zoomLevel < MIN_ZOOM_LEVEL || zoomLevel > MAX_ZOOM_LEVEL){
            return false;
        }
        
        // At zoom z the grid is 2^z by 2^z tiles, so indices run from 0 to 2^z − 1. At zoom 3 the
        // largest allowed column or row is 7, and at zoom 22 it is 4194303, which still fits in an
        // int.
        int maxColumnRow = (int)Math.pow(2,zoomLevel)-1;
        if(column < 0 || column > maxColumnRow || row < 0 || row > maxColumnRow){
            return false;
        }
        return true;
    }

    @Override
    public Tile create(Marker[] markers, int column, int row, int zoomLevel) {
        if(markers == null || markers.length <= 0){
            return null;
        }
        
        if(isValidTile(column, row, zoomLevel)){
            return nativeMapController.createTile(markers, column, row, zoomLevel);
        }
        
        return null;
    }

    @Override
    public Tile create(Bitmap image, int column, int row, int zoomLevel) {
        if(image == null || image.isRecycled()){
            return null;
        }
        
        if(isValidTile(column, row, zoomLevel)){
            // creating tiles from bitmaps is not supported
        }
        return null;
    }

}
