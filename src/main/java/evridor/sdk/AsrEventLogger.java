/*
 * Writes ASR, speech-stream, licence, authentication and app-to-app events as fixed-layout binary
 * records to the shared NavLogger sink. Each log method holds the NavLogger class lock and runs
 * the same sequence: beginRecord with a record type code and a byte length, then the fields in a
 * fixed order, then flush. In every method the declared length equals the sum of the putEntry
 * widths plus 4 per int and 1 per byte written, so adding or resizing a field means changing that
 * number to match. Failures are swallowed and reported only through logDebugMessage. The parse
 * helpers turn request text into the byte codes defined here.
 */
package evridor.sdk;

public class AsrEventLogger extends NavLogger {
    /**
     * Audio format codes returned by parseAudioFormat; together with FORMAT_WAV they cover 0 to 7
     * with no gaps or repeats.
     */
    public static final byte AUDIO_SPX16 = 4;
    public static final byte AUDIO_SPX = 5;
    public static final byte AUDIO_AMR = 6;
    public static final byte AUDIO_QCP = 7;
    public static final byte AUDIO_EMPTY = 0;
    public static final byte AUDIO_OTHER = 1;
    public static final byte AUDIO_WAV16 = 2;

    /**
     * Search type codes returned by parseSearchType, 0 to 6, with SEARCH_OTHER as the fallback for
     * unmatched text.
     */
    public static final byte SEARCH_CAROUSEL = 0;
    public static final byte SEARCH_MAP = 1;
    public static final byte SEARCH_NAVIGATION = 2;
    public static final byte SEARCH_ADDRESS = 3;
    public static final byte SEARCH_AIRPORT = 4;
    public static final byte SEARCH_POI = 5;
    public static final byte SEARCH_OTHER = 6;

    /**
     * Language codes returned by parseLanguage: empty input, any other language, or en-US.
     */
    public static final byte LANG_EMPTY = 0;
    public static final byte LANG_OTHER = 1;
    public static final byte LANG_EN_US = 2;

    /**
     * Code 3 in the audio format sequence, sitting between AUDIO_WAV16 (2) and AUDIO_SPX16 (4);
     * parseAudioFormat returns it for "wav".
     */
    public static final byte FORMAT_WAV = 3;

    /**
     * Record type 160 is 524 bytes: three ints (12), then string fields of 8, 80, 400 and 20 bytes
     * (508), then the count int (4).
     */
    public static void logAuthReply2(int result, int id, int version, String requestId, String value1, String value2, String guid, int count) {
        // The class-wide lock keeps one record's begin, field writes and flush together, so
        // records from different threads cannot interleave in the shared sink.
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 160, 524);
                sink.writeInt(result);
                sink.writeInt(id);
                sink.writeInt(version);
                sink.putEntry(requestId, 8);
                sink.putEntry(value1, 80);
                sink.putEntry(value2, 400);
                sink.putEntry(guid, 20);
                sink.writeInt(count);
                flush();
            } catch (Exception e) {
                logDebugMessage("logAuthReply2 > " + e.getMessage());
            }
        }
    }

    /**
     * Record type 130 is 34 bytes: int, 20-byte request id, int, 6-byte timestamp.
     */
    public static void logAuthRequest(int count, String requestId, int version, String timestamp) {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 130, 34);
                sink.writeInt(count);
                sink.putEntry(requestId, 20);
                sink.writeInt(version);
                sink.putEntry(timestamp, 6);
                flush();
            } catch (Exception e) {
                logDebugMessage("logAuthRequest > " + e.getMessage());
            }
        }
    }

    /**
     * Record type 174 is 48 bytes: 36-byte request id, two bytes, an int, two more bytes and a
     * final int (36 + 2 + 4 + 2 + 4).
     */
    public static void logSpeechStreamRequest(String requestId, byte id, byte mode, int version, byte width, byte value, int sequence) {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 174, 48);
                sink.putEntry(requestId, 36);
                sink.writeByte(id);
                sink.writeByte(mode);
                sink.writeInt(version);
                sink.writeByte(width);
                sink.writeByte(value);
                sink.writeInt(sequence);
                flush();
            } catch (Exception e) {
                logDebugMessage("logSpeechStreamRequest > " + e.getMessage());
            }
        }
    }

    /**
     * Record type 104 is 48 bytes: 25-byte session id, two ints, and a 15-byte recognition string.
     */
    public static void logAsrAmbiguousReply(String sessionId, int resultCount, int confidence, String recognition) {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 104, 48);
                sink.putEntry(sessionId, 25);
                sink.writeInt(resultCount);
                sink.writeInt(confidence);
                sink.putEntry(recognition, 15);
                flush();
            } catch (Exception e) {
                logDebugMessage("logAsrAmbiguousReply > " + e.getMessage());
            }
        }
    }

    /**
     * Record type 176 is 90 bytes: 36-byte request id, result int, 50-byte guid.
     */
    public static void logSpeechStreamReply(String requestId, int result, String guid) {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 176, 90);
                sink.putEntry(requestId, 36);
                sink.writeInt(result);
                sink.putEntry(guid, 50);
                flush();
            } catch (Exception e) {
                logDebugMessage("logSpeechStreamReply > " + e.getMessage());
            }
        }
    }

    /**
     * Record type 175 is 80 bytes: 36-byte request id, version int, 36-byte type string, status
     * int.
     */
    public static void logSpeechStreamReplyDetailed(String requestId, int version, String type, int status) {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 175, 80);
                sink.putEntry(requestId, 36);
                sink.writeInt(version);
                sink.putEntry(type, 36);
                sink.writeInt(status);
                flush();
            } catch (Exception e) {
                logDebugMessage("logSpeechStreamReply > " + e.getMessage());
            }
        }
    }

    /**
     * Record type 133 is 47 bytes: strings of 15, 20 and 8 bytes followed by the count int.
     */
    public static void logLicenseReply(String requestId, String result, String version, int count) {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 133, 47);
                sink.putEntry(requestId, 15);
                sink.putEntry(result, 20);
                sink.putEntry(version, 8);
                sink.writeInt(count);
                flush();
            } catch (Exception e) {
                logDebugMessage("logLicenseReply > " + e.getMessage());
            }
        }
    }

    /**
     * Record type 132 is 91 bytes made only of nine strings, with widths 15, 10, 20, 10, 6, 8, 8,
     * 8 and 6 in parameter order.
     */
    public static void logLicenseRequest(String id, String v1, String v2, String v3, String v4, String v5, String v6, String v7, String v8) {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 132, 91);
                sink.putEntry(id, 15);
                sink.putEntry(v1, 10);
                sink.putEntry(v2, 20);
                sink.putEntry(v3, 10);
                sink.putEntry(v4, 6);
                sink.putEntry(v5, 8);
                sink.putEntry(v6, 8);
                sink.putEntry(v7, 8);
                sink.putEntry(v8, 6);
                flush();
            } catch (Exception e) {
                logDebugMessage("logLicenseRequest > " + e.getMessage());
            }
        }
    }

    /**
     * Record type 102 is 96 bytes: one flag byte and string fields of 25, 25, 5, 25 and 15 bytes.
     */
    public static void logAsrRequest(boolean value, String id, String guid, String size, String requestId, String hash) {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 102, 96);
                // The flag is inverted on write: true is stored as 0 and false as 1.
                sink.writeByte((byte) (value ? 0 : 1));
                sink.putEntry(id, 25);
                sink.putEntry(guid, 25);
                sink.putEntry(size, 5);
                sink.putEntry(requestId, 25);
                sink.putEntry(hash, 15);
                flush();
            } catch (Exception e) {
                logDebugMessage("logAsrRequest > " + e.getMessage());
            }
        }
    }

    /**
     * Record type 100 holds only the 25-byte session id.
     */
    public static void logAsrRecordStart(String sessionId) {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 100, 25);
                sink.putEntry(sessionId, 25);
                flush();
            } catch (Exception e) {
                logDebugMessage("logAsrRecordStart > " + e.getMessage());
            }
        }
    }

    /**
     * Record type 141 holds a single 512-byte text field, so the declared length and the entry
     * width must stay equal.
     */
    public static void logApp2AppCommand(String text) {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 141, 512);
                sink.putEntry(text, 512);
                flush();
            } catch (Exception e) {
                logDebugMessage("logApp2AppCommand > " + e.getMessage());
            }
        }
    }

    /**
     * Matches whole words, ignoring case, so "POI" gives SEARCH_POI (5). Any other text, including
     * null (equalsIgnoreCase returns false for it), gives SEARCH_OTHER (6).
     */
    public static byte parseSearchType(String text) {
        if ("address".equalsIgnoreCase(text)) {
            return SEARCH_ADDRESS;
        }
        if ("airport".equalsIgnoreCase(text)) {
            return SEARCH_AIRPORT;
        }
        if ("carousel".equalsIgnoreCase(text)) {
            return SEARCH_CAROUSEL;
        }
        if ("map".equalsIgnoreCase(text)) {
            return SEARCH_MAP;
        }
        if ("navigation".equalsIgnoreCase(text)) {
            return SEARCH_NAVIGATION;
        }
        if ("poi".equalsIgnoreCase(text)) {
            return SEARCH_POI;
        }
        return SEARCH_OTHER;
    }

    /**
     * Matches whole strings, ignoring case, so the "wav16" test does not catch "wav": "WAV"
     * returns FORMAT_WAV (3) and "wav16" returns AUDIO_WAV16 (2). Unmatched text falls through to
     * the emptiness check below, giving AUDIO_EMPTY (0) or AUDIO_OTHER (1).
     */
    public static byte parseAudioFormat(String text) {
        if ("wav16".equalsIgnoreCase(text)) {
            return AUDIO_WAV16;
        }
        if ("wav".equalsIgnoreCase(text)) {
            return FORMAT_WAV;
        }
        if ("spx16".equalsIgnoreCase(text)) {
            return AUDIO_SPX16;
        }
        if ("spx".equalsIgnoreCase(text)) {
            return AUDIO_SPX;
        }
        if ("amr".equalsIgnoreCase(text)) {
            return AUDIO_AMR;
        }
        if ("qcp".equalsIgnoreCase(text)) {
            return AUDIO_QCP;
        }
        return StringUtils2.stringEmpty(text) ? AUDIO_EMPTY : AUDIO_OTHER;
    }

    /**
     * Only en-US is recognised, ignoring case: "en-us" returns 2, "fr-FR" returns LANG_OTHER (1),
     * and empty text returns LANG_EMPTY (0).
     */
    public static byte parseLanguage(String language) {
        if ("en-US".equalsIgnoreCase(language)) {
            return LANG_EN_US;
        }
        return StringUtils2.stringEmpty(language) ? LANG_EMPTY : LANG_OTHER;
    }

    /**
     * Record type 101 is 29 bytes: the 25-byte session id plus one int.
     */
    public static void logAsrRecordStop(String sessionId, int record) {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 101, 29);
                sink.putEntry(sessionId, 25);
                sink.writeInt(record);
                flush();
            } catch (Exception e) {
                logDebugMessage("logAsrRecordStop > " + e.getMessage());
            }
        }
    }

    /**
     * Record type 182 is 40 bytes: a 36-byte session id, wider than the 25 bytes used by the other
     * record start and stop events, plus one int.
     */
    public static void logOneShotAsrEvent(String sessionId, int record) {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 182, 40);
                sink.putEntry(sessionId, 36);
                sink.writeInt(record);
                flush();
            } catch (Exception e) {
                logDebugMessage("logOneShotAsrEvent > " + e.getMessage());
            }
        }
    }

    /**
     * Record type 103 is 65 bytes: a 50-byte session id and a 15-byte request id.
     */
    public static void logAsrRecognizedReply(String sessionId, String requestId) {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 103, 65);
                sink.putEntry(sessionId, 50);
                sink.putEntry(requestId, 15);
                flush();
            } catch (Exception e) {
                logDebugMessage("logAsrRecognizedReply > " + e.getMessage());
            }
        }
    }
}
