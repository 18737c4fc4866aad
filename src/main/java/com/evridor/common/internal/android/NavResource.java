/*
 * Builds asset paths under NavKit/ for the common, localized and voice resource zips, taking the
 * language from the NBIContextImpl behind an LTKContext.
 */
package com.evridor.common.internal.android;

import com.evridor.common.LTKContext;
import com.evridor.common.internal.NBIContextImpl;

public class NavResource {

    public static final String commonResourceZip = "NavKit/NK_common.zip";

    public static enum ResType {
        common, localized, voices;

        /**
         * The name must match a constant exactly, including case; Enum.valueOf throws
         * IllegalArgumentException otherwise.
         */
        public static ResType parse(String valueName) {
            return Enum.valueOf(ResType.class, valueName);
        }

        public static ResType[] allValues() {
            // Callers get their own array, so changing it does not affect later calls.
            return values().clone();
        }
    }

    public static String getResourceZipName(LTKContext c) {
        String lang = getLocale2(c);
        String name = "NK_" + lang + ".zip";

        return "NavKit/" + name;
    }

    public static String getAudioZipName(LTKContext c, String voice) {
        String name = getAudioBaseName(c, voice);
        return name + ".zip";
    }

    public static String getLocale2(LTKContext c) {
        // Assumes the internal object is an NBIContextImpl; the cast fails otherwise.
        NBIContextImpl nb = (NBIContextImpl) c.getInternalObject();
        return nb.getLocale();
    }

    /**
     * For locale "en" and voice "v1" this gives "NavKit/NK_en-v1_audio"; a null or empty voice
     * gives "NavKit/NK_en_audio".
     */
    public static String getAudioBaseName(LTKContext c, String voice) {
        String format = "_audio";

        String lang = getLocale2(c);

        String name = "NK_" + lang;
        if (voice != null && !voice.isEmpty())
            name = name + "-" + voice;

        name = name + format;

        return "NavKit/" + name;
    }
}
