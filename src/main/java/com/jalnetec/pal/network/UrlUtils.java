package com.jalnetec.pal.network;

public class UrlUtils {

    private UrlUtils() {}

    /**
     * Resolve URL against NB server URL.
     * @param prefix NB server URL prefix.
     * @param url URL which needs to be resolved.
     * @returns a complete URL if relative URL specified.
     *          Unchanged URL if complete URL on the same NB server specified.
     *          null if valid URL on some other server is specified.
     */
    public static String resolveUrl (String prefix, String url) {
        if (url == null || url.length() == 0) {
            return null;
        }
        // Any URL without "://" counts as relative and is appended to prefix unchanged. No
        // separator is added between them.
        if (url.indexOf("://") == -1) {
            /* It's relative, we have to fix */
            url = prefix + url;
        } else {
            /* It's absolute, let's make sure it's for the same server */
            if (!url.startsWith(prefix)) {
                url = null;
            }
        }
        return url;
    }

    /* Adds port number to a URL. */
    public static String withPort(String prefix, String url, int port) {
        if (port <= 0) {
            return url;
        }

        int portInserionIdx;

        // The search starts at prefix.length(), so slashes inside the prefix are skipped. ":port"
        // goes before the first later slash, or at the end of the URL.
        int slashIdx = url.indexOf("/", prefix.length());
        if (slashIdx == -1) {
            portInserionIdx = url.length();
        } else {
            portInserionIdx = slashIdx;
        }

        StringBuffer sb = new StringBuffer(url);
        sb.insert(portInserionIdx, ":" + port);

        return sb.toString();
    }
}
