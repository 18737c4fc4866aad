/*
 * Handle to a native tile identified by id, where 0 means recycled. recycle destroys the native
 * tile once and zeroes the id, while detach only zeroes it without calling the controller.
 */
package com.evridor.map3d.internal.model;

import com.evridor.map3d.internal.jni.NativeMapController;
import com.evridor.map3d.model.Tile;

public class TileImpl implements Tile {
    private NativeMapController nativeMapController;
    private long id = 0;
    
    public TileImpl(NativeMapController nativeMapController, long id) {
        this.nativeMapController = nativeMapController;
        this.id = id;
    }
    
    public void detach() {
        this.id = 0;
    }
    
    public long getId() {
        return this.id;
    }
    
    @Override
    public boolean isRecycled() {
        return id == 0;
    }

    @Override
    public void recycle() {
        if(id != 0){
            nativeMapController.destroyTile(this.id);
            this.id = 0;   
        }
    }

}
