/*
 * Wraps an SDK profile object, received as a plain Object, and passes every profile accessor
 * through to it. User, version, error code, error message and the default-value flag go straight
 * to the wrapped object. The get and set value lists are converted at the boundary. Adding a value
 * unwraps the application Pair to its internal SDK pair. Reading a list wraps each SDK element in
 * a new application Pair.
 */
package com.evridor.appsupport.profile.internal;

import com.evridor.appsupport.profile.ProfileInformation;
import com.evridor.common.data.Pair;

import java.util.Vector;

import evridor.sdk.ServiceError2;

/**
 * Internal implementation of the profile information interface.
 */
public class ProfileInformationImpl implements ProfileInformation {
    /**
     * Every method delegates to this object. If the constructor received null, every later call
     * throws NullPointerException.
     */
    private ServiceError2 profileInfo;

    public ProfileInformationImpl(Object obj) {
        // A non-null argument of the wrong type throws ClassCastException here. Null passes the
        // cast and is stored.
        this.profileInfo = (ServiceError2) obj;
    }

    @Override
    public void addGetValue(Pair pair) {
        // A null pair is ignored. Otherwise its internal object must be a
        // com.jalnetec.nb.data.Pair or the cast throws.
        if (pair != null) {
            com.jalnetec.nb.data.Pair newPair = (com.jalnetec.nb.data.Pair
                    ) pair.getInternalObject();
            profileInfo.addGetValue(newPair);
        }
    }

    @Override
    public void addSetValue(Pair pair) {
        if (pair != null) {
            // Same rules as addGetValue: a null pair is skipped, and any other internal object
            // must be the SDK pair type or the cast throws.
            com.jalnetec.nb.data.Pair newPair = (com.jalnetec.nb.data.Pair
                    ) pair.getInternalObject();
            profileInfo.addSetValue(newPair);
        }
    }

    @Override
    public String getErrorCode() {
        return profileInfo.getErrorCode();
    }

    @Override
    public String getErrorMsg() {
        return profileInfo.getErrorMsg();
    }

    @Override
    public Vector getGetValues() {
        // The elements are copied into a fresh Vector of wrappers. For example, an SDK list of two
        // pairs gives a new Vector of two application Pairs in the same order. Adding to or
        // removing from the returned Vector leaves the SDK list unchanged.
        Vector manual = profileInfo.getGetValues();
        if (manual != null && manual.size() > 0) {
            Vector newPairs = new Vector();
            for (int i = 0; i < manual.size(); i++) {
                newPairs.add(new Pair(manual.get(i)));
            }
            return newPairs;
        } else {
            // A null list or an empty list is returned unconverted. Callers must therefore handle
            // null, and an empty result is the SDK's own Vector.
            return manual;
        }
    }

    @Override
    public Vector getSetValues() {
        // Works exactly like getGetValues, but reads the set-value list.
        Vector manual = profileInfo.getSetValues();
        if (manual != null && manual.size() > 0) {
            Vector newPairs = new Vector();
            for (int i = 0; i < manual.size(); i++) {
                newPairs.add(new Pair(manual.get(i)));
            }
            return newPairs;
        } else {
            return manual;
        }
    }

    @Override
    public String getUser() {
        return profileInfo.getUser();
    }

    @Override
    public int getVersion() {
        return profileInfo.getVersion();
    }

    @Override
    public boolean isDefaultValue() {
        return profileInfo.isDefaultValue();
    }

    @Override
    public void setDefaultValue(boolean isDefaultValue) {
        this.profileInfo.setDefaultValue(isDefaultValue);
    }

    @Override
    public void setErrorCode(String errorCode) {
        profileInfo.setErrorCode(errorCode);
    }

    @Override
    public void setErrorMsg(String errorMsg) {
        profileInfo.setErrorMsg(errorMsg);
    }

    @Override
    public void setUser(String user) {
        profileInfo.setUser(user);
    }

    @Override
    public void setVersion(int version) {
        profileInfo.setVersion(version);
    }
}
