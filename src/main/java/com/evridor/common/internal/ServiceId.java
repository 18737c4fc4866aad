/*
 * Splits a dotted service name at its first dot into a name and a suffix. parseName must run
 * before name or getSuffix, which return null until then.
 */
package com.evridor.common.internal;

public class ServiceId {
    String suffix = null;

    String mName = null;

    String fullName = null;

    public ServiceId(String name) {
        fullName = name;
    }

    /**
     * For example, "maps.a.b" gives name "maps" and suffix "a.b". A name with no dot, or with only
     * a trailing dot such as "maps.", stays whole as the name and gets the default suffix, because
     * split drops trailing empty strings. fullName must be non-null.
     */
    public void parseName() {
        String[] result = fullName.split("\\."); //$NON-NLS-1$
        System.out.println(result);
        if (result.length > 1) {
            mName = result[0];
            suffix = fullName.substring(mName.length() + 1);
        } else {
            mName = fullName;
            suffix = "mobile.location.studio";
        }
    }

    public String getSuffix() {
        return suffix;
    }

    public String name() {
        return mName;
    }
}
