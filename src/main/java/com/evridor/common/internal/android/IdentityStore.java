/*
 * Persists the device's GUID bytes and MDN string in the private "nbisdk" shared preferences file,
 * reached through the NBIContextImpl's Android context. Each accessor fetches the preferences
 * again rather than caching them, and each setter writes with a synchronous commit.
 */
package com.evridor.common.internal.android;

import android.app.Activity;
import android.content.SharedPreferences;

import com.evridor.common.internal.NBIContextImpl;

/**
 * Store SDK identity data persistently. Currently, SharedPreference is used.
 * 
 */
public class IdentityStore {
    private static final String guidKey = "guid";
    private static final String guidLenKey = "guid_len";
    private static final String mdnKey = "mdn";

    NBIContextImpl context;

    public IdentityStore(NBIContextImpl c) {
        this.context = c;
    }

    private SharedPreferences getSharedPreferences() {
        final String prefsName = "nbisdk";
        return context.getAndroidContext().getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
    }

    public void setMDN(String mdn) {
        SharedPreferences p = getSharedPreferences();
        SharedPreferences.Editor editor = p.edit();
        editor.putString(IdentityStore.mdnKey, mdn);
        editor.commit();
    }

    // each byte is stored as a separate integer
    public void setGuid(byte[] raw) {
        SharedPreferences p = getSharedPreferences();

        SharedPreferences.Editor editor = p.edit();
        editor.putInt(IdentityStore.guidLenKey, raw.length);
        for (int i = 0; i < raw.length; i++) {
            editor.putInt(IdentityStore.guidKey + String.valueOf(i), raw[i]);
        }
        editor.commit();
    }

    public byte[] getGuid() {
        if (hasGuid() == false)
            return null;

        SharedPreferences p = getSharedPreferences();
        // Reads exactly guid_len entries, so keys left from a longer earlier GUID are ignored.
        int len = p.getInt(IdentityStore.guidLenKey, 0);
        byte[] raw = new byte[len];

        for (int i = 0; i < len; i++) {
            int b = p.getInt(IdentityStore.guidKey + String.valueOf(i), 0);
            raw[i] = (byte) b;
        }

        return raw;
    }

    public boolean hasGuid() {
        SharedPreferences p = getSharedPreferences();
        int len = p.getInt(IdentityStore.guidLenKey, 0);

        return (len > 0);
    }

    /**
     * An unset MDN reads as the empty string, so this stays false until setMDN stores a non-empty
     * value.
     */
    public boolean hasMDN() {
        return (getMDN().length() > 0);
    }

    public String getMDN() {
        SharedPreferences p = getSharedPreferences();
        return p.getString(IdentityStore.mdnKey, "");
    }
}
