package com.evridor.common.internal;

import android.graphics.Bitmap;

import java.util.Hashtable;

/**
 * Holds one bitmap and its integer key in a Hashtable under two fixed entry names. store must get
 * a non-null bitmap, because Hashtable rejects null values. getKey returns -1 when no key is set.
 */
public class OssImageHolder {
    private static final String BITMAP_KEY = "ossBitmap";
    private static final String KEY_KEY = "ossKey";
    private Hashtable entries = new Hashtable();

    OssImageHolder() {
    }

    public void store(Bitmap bitmap, int key) {
        entries.put(BITMAP_KEY, bitmap);
        entries.put(KEY_KEY, (Integer) key);
    }

    public int getKey() {
        Integer key = (Integer) entries.get(KEY_KEY);
        if (key == null) {
            return -1;
        } else {
            return key.intValue();
        }
    }

    /**
     * Recycles the bitmap and then sets the table to null, so this must be the last call made on
     * the holder.
     */
    public void destroy() {
        Bitmap bitmap = getBitmap();
        if (bitmap != null) {
            bitmap.recycle();
        }
        entries.clear();
        entries = null;
    }

    public Bitmap getBitmap() {
        return (Bitmap) entries.get(BITMAP_KEY);
    }

    public void setKey(int key) {
        entries.put(KEY_KEY, key);
    }

}
