package evridor.sdk;

import com.jalnetec.nb.data.GeoPoint;

/**
 * Defines parameters for search request.
 *
 */
public class SearchParams2 {

    public static final String TYPE_ADDRESS = "address";
    public static final String TYPE_AIRPORT = "airport";
    public static final String TYPE_POI = "poi";
    public static final String TYPE_CAROUSEL = "carousel";
    public static final String TYPE_MAP = "map";
    public static final String TYPE_NAVIGATION = "navigation";
    public static final String LANGUAGE_EN_US = "en-US";

    /**
     * Defaults are the carousel type and en-US. startIndex and maxResults are 0 until set, and
     * filter, text and audio are null.
     */
    private String type = TYPE_CAROUSEL;
    private String language = LANGUAGE_EN_US;
    private int startIndex;
    private int maxResults;
    private GeoPoint filter;
    private String text;
    private AudioClip audio;

    /**
     * Sets the audio content for the search.
     *
     * @param audio audio request object
     */
    public void setAudio(AudioClip audio) {
        this.audio = audio;
    }

    /**
     * Sets the language.
     *
     * @param language the language
     */
    public void setLanguage(String language) {
        // Any string is accepted, and LANGUAGE_EN_US is only the default.
        this.language = language;
    }

    /**
     * Sets the text.
     *
     * @param text the text of search
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * Sets the search type.
     *
     * @param type the type of search
     */
    public void setType(String type) {
        // Any string is accepted, and the TYPE_ constants are not enforced.
        this.type = type;
    }

    /**
     * Sets the start index of search results.
     *
     * @param startIndex the start index of search result
     */
    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    /**
     * Sets the max number of search results.
     *
     * @param maxResults max number of search result
     */
    public void setMaxResults(int maxResults) {
        this.maxResults = maxResults;
    }

    /**
     * Sets the filter.
     *
     * @param filter the filter
     */
    public void setFilter(GeoPoint filter) {
        this.filter = filter;
    }

    /**
     * Gets the filter.
     *
     * @return the filter
     */
    public GeoPoint getFilter() {
        return filter;
    }

    public String getText() {
        return StringUtils2.nullToEmpty(text);
    }

    public String getType() {
        return type;
    }

    public String getLanguage() {
        return language;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getMaxResults() {
        return maxResults;
    }

    public AudioClip getAudio() {
        return audio;
    }

    /**
     * Holds a format name and the raw audio bytes. Both fields are final, but the array is neither
     * copied on the way in nor on the way out, so later changes by the caller show through.
     */
    public static class AudioClip {
        /**
         * The constructor does not check the format against these values.
         */
        public static final String FORMAT_WAV = "wav";
        public static final String FORMAT_WAV16 = "wav16";

        public static final String FORMAT_SPX = "spx";
        public static final String FORMAT_SPX16 = "spx16";

        public static final String FORMAT_AMR = "amr";
        public static final String FORMAT_QCP = "qcp";

        private final String format;
        private final byte[] data;

        public AudioClip(String format, byte[] data) {
            this.format = format;
            this.data = data;
        }

        /**
         * Gets the audio file data
         *
         * @return the actual audio content
         */
        public byte[] getData() {
            return data;
        }

        /**
         * Gets the format of the audio data.
         *
         * @return the format of audio
         */
        public String getFormat() {
            return format;
        }
    }
}
