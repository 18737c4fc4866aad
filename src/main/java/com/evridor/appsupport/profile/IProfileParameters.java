package com.evridor.appsupport.profile;

import com.evridor.common.data.Pair;

import java.util.Vector;

/**
 * The values a profile request reads and writes: get and set pairs, the target user, the version
 * and whether defaults are asked for.
 */
public interface IProfileParameters {
    void addGetValue(Pair pair);
    void addSetValue(Pair pair);
    Vector getGetValues();
    Vector getSetValues();
    String getUser();
    int getVersion();
    boolean isDefaultValue();
    void setDefaultValue(boolean defaultValue);
    void setUser(String user);
    void setVersion(int version);
}
