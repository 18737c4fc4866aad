/*
 * Byte and string helpers: comparing and searching byte ranges, a wildcard matcher over both
 * String and byte[] forms, XOR encoding of text with the class key, tag stripping, splitting and
 * literal replacement, and turning distances and durations into display text. The matchers come in
 * parallel pairs: matchesPattern drives matchString and indexOfBytes drives matchBytes, and each
 * recurses on sub-ranges at '!' and '|'. Every distance formatter calls formatDistanceCore with
 * different fixed arguments. The duration helpers each repeat the same hour and minute split with
 * half-minute rounding before building their text. Every member is static, and the fields are set
 * once at class load.
 */
package evridor.sdk;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Vector;
import java.util.regex.Pattern;

public class StringUtils2 {
    /**
     * Key cycled by position in xorEncodeString and xorDecodeString; getKey returns this same
     * array.
     */
    private static final byte[] key = { };
    /**
     * Single-byte markers that matchBytes compares with regionEquals, encoded with the platform
     * default charset.
     */
    private static final byte[] wildcardBytes = "*".getBytes();
    private static final byte[] negationBytes = "!".getBytes();
    /**
     * Result codes of the matchers; RESULT_PREFIX and RESULT_PARTIAL share the value 2, so a
     * caller checking either sees the same result.
     */
    public static final int RESULT_PREFIX = 2;
    public static final int RESULT_PARTIAL = 2;
    public static final int RESULT_ALL = 1;
    public static final int RESULT_NONE = 0;
    public static final int RESULT_INVALID = 3;

    /**
     * Compares len bytes of value from beginIndex with str from str_Index. A negative start or a
     * range running past either array returns false instead of throwing; e.g. value length 5,
     * beginIndex 3, len 3 fails because 3 > 5 - 3. With len 0 and in-range starts it returns true.
     */
    public static boolean regionEquals(byte[] value, int beginIndex, byte[] str, int str_Index, int len) {
        if ((str_Index < 0) || (beginIndex < 0) || (beginIndex > value.length - len) || (str_Index > str.length - len))
            return false;
        while (len-- > 0) {
            byte b1 = value[(beginIndex++)];
            byte b2 = str[(str_Index++)];
            if (b1 != b2) {
                return false;
            }
        }
        return true;
    }

    /**
     * Lexicographic order over signed bytes: the first differing byte decides, so -128 sorts
     * before 1. null sorts before any array, and the same reference or two nulls compare as 0.
     */
    public static int compareBytes(byte[] value, byte[] other) {
        if (value == other)
            return 0;
        if (value == null)
            return -1;
        if (other == null) {
            return 1;
        }
        int min = value.length < other.length ? value.length : other.length;
        for (int i = 0; i < min; i += 1) {
            if (value[i] < other[i])
                return -1;
            if (value[i] > other[i]) {
                return 1;
            }
        }
        // Equal common prefix: the shorter array is smaller, e.g. {1,2} against {1,2,3} gives -1.
        if (value.length == other.length)
            return 0;
        if (value.length < other.length) {
            return -1;
        }

        return 1;
    }

    /**
     * Returns a RESULT_ code from matchBytes, not a position: value is the expression with '*',
     * '!' and '|', and substr is the text tested against it. A null argument is passed with length
     * 0.
     */
    public static int indexOfBytes(byte[] value, byte[] substr) {
        return matchBytes(value, 0, value == null ? 0 : value.length, substr, 0, substr != null ? substr.length : 0);
    }

    /**
     * String form of the same test: string is the expression and pattern the text; the result is a
     * RESULT_ code.
     */
    public static int matchesPattern(String string, String pattern) {
        return matchString(string, 0, string == null ? 0 : string.length(), pattern, 0, pattern != null ? pattern.length() : 0);
    }

    // '*' matches everything, a leading '!' negates and '|' separates alternatives
    private static int matchString(String string, int offset, int count, String pattern, int patternOffset, int patternCount) {
        // A null expression gives RESULT_NONE against non-empty text and RESULT_INVALID when the
        // text is null or empty.
        if (string == null) {
            return pattern != null && patternCount != 0 ? RESULT_NONE : RESULT_INVALID;
        }
        // A range that is exactly '*' matches any text, null and empty included.
        if ((count == 1) && (string.regionMatches(false, offset, "*", 0, 1))) {
            return RESULT_ALL;
        }
        // indexOf searches to the string's end, so a '|' at or past offset+count belongs to an
        // enclosing range and is ignored here.
        int or = string.indexOf('|', offset);
        if ((or != -1) && (or >= offset + count)) {
            or = -1;
        }
        // '!' is tested before any '|' split, so '!a|b' negates the whole alternation. It gives
        // RESULT_PREFIX when the rest gives RESULT_NONE, and RESULT_NONE otherwise. regionMatches
        // is false past the string's end, so reading it there cannot throw.
        if (string.regionMatches(false, offset, "!", 0, 1)) {
            return count > 0 && matchString(string, offset + 1, count - 1, pattern, patternOffset, patternCount) == 0 ? RESULT_PREFIX : RESULT_NONE;
        }

        if (or != -1) {
            int sub_count = or - offset;
            int res = matchString(string, offset, sub_count, pattern, patternOffset, patternCount);
            // The first alternative spans offset to or-1. If it gives RESULT_NONE, the remaining
            // count - sub_count - 1 chars are tried, and any positive result becomes
            // RESULT_PREFIX. Example: expression 'a|b' with text 'b': 'a' gives 0, 'b' gives 3,
            // and the call returns 2.
            if (res == 0) {
                return matchString(string, or + 1, count - sub_count - 1, pattern, patternOffset, patternCount) > 0 ? RESULT_PREFIX : RESULT_NONE;
            }
            return res;
        }
        // An empty range matches only null or empty text.
        if ((count == 0) && ((pattern == null) || (patternCount == 0))) {
            return RESULT_ALL;
        }
        if (pattern == null) {
            return RESULT_NONE;
        }
        // Equal lengths use a case-sensitive comparison: identical text returns RESULT_INVALID (3)
        // and any difference RESULT_NONE, e.g. 'abc' with 'abc' gives 3 and 'abc' with 'abd' gives
        // 0.
        if (count == patternCount) {
            return !pattern.regionMatches(false, patternOffset, string, offset, count) ? RESULT_NONE : RESULT_INVALID;
        }
        // The length test runs first so that charAt reads inside the range; only when all three
        // hold is the result RESULT_PREFIX.
        if ((count + offset > patternCount + patternOffset) &&
                (string.charAt(patternCount + patternOffset) == '|') &&
                (pattern.regionMatches(false, patternOffset, string, offset, count))) {
            return RESULT_PREFIX;
        }

        return RESULT_NONE;
    }

    /**
     * Byte-array counterpart of matchString, with the same order of cases; '|', '*' and '!' are
     * compared as single bytes.
     */
    private static int matchBytes(byte[] string, int offset, int count, byte[] pattern, int patternOffset, int patternCount) {
        if (string == null)
            return pattern != null && patternCount != 0 ? RESULT_NONE : RESULT_INVALID;
        if ((count == 1) && (regionEquals(string, offset, wildcardBytes, 0, 1)))
            return RESULT_ALL;
        // indexOfByte scans to the array end, so the range check below drops a '|' that lies
        // outside this range.
        int or = indexOfByte(string, '|', offset);
        if ((or != -1) && (or >= offset + count)) {
            or = -1;
        }
        // regionEquals returns false for an offset at or past the array end, so an exhausted range
        // is never read as '!'.
        if (regionEquals(string, offset, negationBytes, 0, 1))
            return count > 0 && matchBytes(string, offset + 1, count - 1, pattern, patternOffset, patternCount) == 0 ? RESULT_PREFIX : RESULT_NONE;
        if (or != -1) {
            int sub_count = or - offset;
            int res = matchBytes(string, offset, sub_count, pattern, patternOffset, patternCount);
            if (res == 0)
                return matchBytes(string, or + 1, count - sub_count - 1, pattern, patternOffset, patternCount) > 0 ? RESULT_PREFIX : RESULT_NONE;
            // Unlike matchString, a first alternative that matched exactly (RESULT_INVALID) is
            // reported as RESULT_PREFIX; RESULT_ALL and RESULT_PREFIX pass through unchanged.
            if (res != RESULT_INVALID) {
                return res;
            }

            return RESULT_PREFIX;
        }
        if ((count == 0) && ((pattern == null) || (patternCount == 0))) {
            return RESULT_ALL;
        }
        if (pattern == null) {
            return RESULT_NONE;
        }
        if (count == patternCount) {
            return !regionEquals(pattern, patternOffset, string, offset, count) ? RESULT_NONE : RESULT_INVALID;
        }
        // Length test first keeps the array index below in bounds before the byte comparison runs.
        if ((count + offset > patternCount + patternOffset) &&
                (string[(patternCount + patternOffset)] == '|') &&
                (regionEquals(pattern, patternOffset, string, offset, count))) {
            return RESULT_PREFIX;
        }

        return RESULT_NONE;
    }

    /**
     * The (byte) cast keeps only the low 8 bits of value. A start at or beyond the array length
     * returns -1, while a negative start throws ArrayIndexOutOfBoundsException.
     */
    public static int indexOfByte(byte[] array, char value, int index) {
        for (int i = index; i < array.length; i += 1) {
            if (array[i] == (byte) value) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Decimal point stays '.', and '!' as separator means none is added; no yard conversion, cap
     * or base is applied.
     */
    public static String formatDistance(double distance, boolean showUnits, double switchToDecimalMiles, boolean doRounding, boolean useMetric, boolean isShort)
    {
        return formatDistanceCore(distance, showUnits, switchToDecimalMiles, doRounding, useMetric, false, isShort, false, 0, 0, '.', '!');
    }

    /**
     * Cuts the Double.toString text without rounding to at most decimals digits after the point;
     * with 0 the point goes too. E.g. 3.4567 with 1 gives '3.4', with 0 gives '3'; 2.0 with 1
     * stays '2.0'.
     */
    public static String truncateDecimals(double value, int decimals)
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append(value);
        for (int i = 0; i < buffer.length(); i += 1) {
            if ((buffer.charAt(i) == '.') && ((buffer.length() - i - 1 > decimals))) {
                buffer.setLength(i + decimals + 1 - (decimals == 0 ? 1 : 0));
                break;
            }
        }
        return buffer.toString();
    }

    /**
     * formatDurationFullText with useComma true, so text with hours separates the hours and
     * minutes with ', '.
     */
    public static String formatDurationShort(long duration, boolean textForm, boolean showSeconds, boolean showMinutes, boolean showHours, boolean padHours)
    {
        return formatDurationFullText(duration, textForm, showSeconds, showMinutes, showHours, padHours, true);
    }

    public static String replaceWithInt(String source, String pattern, int number)
    {
        return replaceAll2(source, pattern, String.valueOf(number));
    }

    /**
     * Literal, non-regex replacement of every non-overlapping match, scanning on from the end of
     * the last one; 'aaa' with pattern 'aa' gives the replacement followed by 'a'. An empty
     * pattern returns source as is, and a null source or pattern throws NullPointerException.
     */
    public static String replaceAll2(String source, String pattern, String replacement)
    {
        StringBuffer buffer = new StringBuffer();
        int length = pattern.length();
        if (length == 0) {
            return source;
        }
        int index = source.indexOf(pattern);
        int start = 0;
        for (; index != -1; index = source.indexOf(pattern, start)) {
            buffer.append(source.substring(start, index));
            buffer.append(replacement);
            start = index + length;
        }
        // Adds the text after the last match, skipped when a match ended the string.
        if (start != source.length()) {
            buffer.append(source.substring(start));
        }
        return buffer.toString();
    }

    /**
     * duration is in seconds. Of the six slots only 0 to 3 are ever set and the rest stay null:
     * slots 0 and 1 hold the leading number and its unit, slots 2 and 3 the minutes shown beside
     * hours.
     */
    public static String[] durationParts(long duration, boolean showSeconds, boolean showMinutes, boolean showHours, boolean roundHours)
    {
        String[] parts = new String[6];
        long hour;
        long minutes;
        // Under an hour all time goes to minutes; otherwise minutes is the remainder after whole
        // hours, e.g. 3725 s gives 1 hour and 2 minutes.
        if (duration < 3600) {
            hour = 0;
            minutes = duration / 60;
        } else {
            hour = duration / 3600;
            minutes = duration / 60 - hour * 60;
        }
        // more than half a minute left rounds up
        if ((duration % 60 > 30) && (minutes > 0)) {
            // minutes > 0 keeps durations under a minute from rounding. Reaching 60 carries into
            // the hour: 3599 s has 59 minutes with 59 s left, so it becomes hour 1, minutes 0.
            if ((minutes += 1) == 60) {
                hour += 1;
                minutes = 0;
            }
        }

        if (duration < 60) {
            if (showSeconds) {
                parts[0] = Long.toString(duration);
                parts[1] = "sec";
            } else {
                parts[0] = "0";
                parts[1] = "min";
            }
        } else if (hour == 0) {
            if (showMinutes) {
                parts[0] = String.valueOf(minutes);
                parts[1] = "min";
            }
        } else {
            if (showHours) {
                // roundHours rounds up only when minutes are hidden and more than 15 remain, e.g.
                // 1 hour 16 minutes shows 2.
                parts[0] = String.valueOf((roundHours) && (!showMinutes) && (minutes > 15) ? hour + 1 : hour);
                parts[1] = showMinutes ? "" : "";
            }
            if (showMinutes) {
                parts[2] = new StringBuilder().append(" ").append(minutes).toString();
                parts[3] = "";
            }
        }

        return parts;
    }

    /**
     * sep is placed between number and unit when units are shown; passing '!' means no separator.
     */
    public static String formatDistanceWithSeparator(double distance, boolean showUnits, char sep, double switchToDecimalMiles, boolean doRounding, boolean useMetric, boolean isShort)
    {
        return formatDistanceCore(distance, showUnits, switchToDecimalMiles, doRounding, useMetric, false, isShort, false, 0, 0, '.', sep);
    }

    /**
     * Forces rounding with roundingTo as the step; a step of 0 or less falls back to the default
     * in formatDistanceCore.
     */
    public static String formatDistanceRounded(double distance, boolean showUnits, double switchToDecimalMiles, double roundingTo, boolean useMetric, boolean isShort)
    {
        return formatDistanceCore(distance, showUnits, switchToDecimalMiles, true, useMetric, false, isShort, false, 0, roundingTo, '.', '!');
    }

    /**
     * ch replaces every '.' in the final text, e.g. ',' turns '1.5 miles' into '1,5 miles'.
     */
    public static String formatDistanceWithDecimalChar(double distance, boolean showUnits, double switchToDecimalMiles, boolean doRounding, boolean useMetric, boolean isShort, char ch)
    {
        return formatDistanceCore(distance, showUnits, switchToDecimalMiles, doRounding, useMetric, false, isShort, false, 0, 0, ch, '!');
    }

    /**
     * Only a base of 1500 changes anything: it widens both small-unit cutoffs in
     * formatDistanceCore.
     */
    public static String formatDistanceWithBase(double distance, boolean showUnits, double switchToDecimalMiles, boolean doRounding, boolean useMetric, boolean isShort, double base)
    {
        return formatDistanceCore(distance, showUnits, switchToDecimalMiles, doRounding, useMetric, false, isShort, false, base, 0, '.', '!');
    }

    /**
     * use100MilesConvertion divides feet by 3, so imperial small distances are given in yards.
     */
    public static String formatDistanceUnits(double distance, boolean showUnits, double switchToDecimalMiles, boolean doRounding, boolean useMetric, boolean use100MilesConvertion, boolean isShort)
    {
        return formatDistanceCore(distance, showUnits, switchToDecimalMiles, doRounding, useMetric, use100MilesConvertion, isShort, false, 0, 0, '.', '!');
    }

    /**
     * use50MilesSignature prints '50+' when the small-unit value, after any rounding, is above 50.
     */
    public static String formatDistanceCapped(double distance, boolean showUnits, double switchToDecimalMiles, boolean doRounding, boolean useMetric, boolean use100MilesConvertion, boolean isShort, boolean use50MilesSignature)
    {
        return formatDistanceCore(distance, showUnits, switchToDecimalMiles, doRounding, useMetric, use100MilesConvertion, isShort, use50MilesSignature, 0, 0, '.', '!');
    }

    /**
     * Uses the encoding InternalManager reports, falling back to the platform default when that is
     * null or unsupported; null input gives a zero-length array.
     */
    public static byte[] getBytes(String s)
    {
        if (s == null) return "".getBytes();

        if (InternalManager.getInstance().getEncoding() != null){
            try {
                return s.getBytes(InternalManager.getInstance().getEncoding());
            }
            catch (UnsupportedEncodingException e) {
                // fall back to the platform encoding
            }
        }
        return s.getBytes();
    }

    /**
     * Returns the key array itself, so writes by a caller change what both XOR methods use.
     */
    public static byte[] getKey() {
        return key;
    }

    /**
     * Flag 2 is Pattern.CASE_INSENSITIVE, so '<SPAN class=x>' and '</Span>' are removed too; only
     * the tags go and their content stays. Null or blank input is returned as is.
     */
    public static String stripSpanTags(String str)
    {
        if ((str == null) || ("".equals(str.trim())))
            return str;
        str = Pattern.compile("<span[^>]*?>|<\\/span>", 2).matcher(str).replaceAll("");
        return str;
    }

    /**
     * The whole input is trimmed first, so blank input gives a zero-length array and null throws
     * NullPointerException. With ignoreEmptyResults, empty pieces are dropped: 'a,,b' on ',' gives
     * {'a','b'}, and without it {'a','','b'}.
     */
    public static String[] splitTrimmed(String s, char splitChar, boolean ignoreEmptyResults)
    {
        String trimmed = s.trim();
        if (trimmed.length() == 0) {
            return new String[0];
        }
        int endIndex = s.length();

        Vector ret = new Vector();
        for (int startIndex = 0; startIndex < endIndex;) {
            int y = trimmed.indexOf(splitChar, startIndex);
            if (y != -1) {
                String tmp = trimmed.substring(startIndex, y).trim();
                if ((!ignoreEmptyResults) || (tmp.length() != 0)) {
                    ret.addElement(tmp);
                }
                startIndex = y + 1;
            } else {
                String tmp = trimmed.substring(startIndex);
                if ((!ignoreEmptyResults) || (tmp.length() != 0)) {
                    ret.addElement(tmp);
                }
                break;
            }
        }
        String[] out = new String[ret.size()];
        for (int i = 0; i < out.length; i += 1) {
            out[i] = ((String)ret.elementAt(i));
        }
        return out;
    }

    /**
     * Removes only the exact '<break/>' form, in any letter case; '<break />' with a space is
     * kept.
     */
    public static String stripBreakTags(String str) {
        if ((str == null) || ("".equals(str.trim())))
            return str;
        str = Pattern.compile("<break\\/>", 2).matcher(str).replaceAll("");
        return str;
    }

    /**
     * Reverses xorEncodeString: each byte is XORed with the key byte at its position modulo the
     * key length, then read as UTF-8. A null array throws NullPointerException.
     */
    public static String xorDecodeString(byte[] b)
    {
        try
        {
            byte[] temp = new byte[b.length];
            for (int i = 0; i < temp.length; i += 1) {
                temp[i] = ((byte)(b[i] ^ key[(i % key.length)]));
            }

            return new String(temp, "utf-8");
        } catch (UnsupportedEncodingException e) {
            DebugLog2.logException(e);
        }
        return "";
    }

    /**
     * Returns the entry of the first 45-degree sector whose upper limit exceeds heading, e.g. 100
     * falls below 112.5 and takes index 2. Headings of 337.5 or more wrap to index 0, as do
     * negative values and NaN; values above 360 are not reduced.
     */
    public static String getCompassDirection(double heading)
    {
        String[] directions = {"", "", "", "", "", "", "", ""};
        double[] limits = {22.5, 67.5, 112.5, 157.5, 202.5, 247.5, 292.5, 337.5};
        for (int i = 0; i < limits.length; i += 1) {
            if (heading < limits[i]) {
                return directions[i];
            }
        }
        return directions[0];
    }

    public static String nullToEmpty(String str)
    {
        return str == null ? "" : str;
    }

    public static String nullToLiteral(String str)
    {
        return str == null ? "null" : str;
    }

    /**
     * Character.isDigit accepts any Unicode decimal digit, not just 0-9; null input gives an empty
     * result.
     */
    public static String extractDigits(String s) {
        StringBuffer sb = new StringBuffer();
        if (s != null) {
            int length = s.length();
            for (int j = 0; j < length; j++) {
                if (Character.isDigit(s.charAt(j)))
                    sb.append(s.charAt(j));
            }
        }
        return sb.toString();
    }

    /**
     * UTF-8 bytes of pwd, each XORed with the key byte at its position modulo the key length, in
     * the form xorDecodeString reads back. A null pwd throws NullPointerException; the null return
     * follows an UnsupportedEncodingException, which UTF-8, required on every Java platform, does
     * not raise.
     */
    public static byte[] xorEncodeString(String pwd)
    {
        try {
            byte[] b = pwd.getBytes("utf-8");
            byte[] temp = new byte[b.length];
            for (int i = 0; i < temp.length; i += 1) {
                temp[i] = ((byte)(b[i] ^ key[(i % key.length)]));
            }
            return temp;
        }
        catch (UnsupportedEncodingException e) {
            DebugLog2.logException(e);
        }return null;
    }

    /**
     * URLDecoder also turns '+' into a space and throws IllegalArgumentException on a malformed
     * escape such as a trailing '%'.
     */
    public static String urlDecodeHex(String str)
    {
        StringBuffer buf = new StringBuffer();
        try {
            // URLDecoder decodes each %XX once; a percent sign it yields is kept as text
            buf.append(URLDecoder.decode(str, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            // Rethrown unchecked so callers need no catch for a charset every Java platform
            // provides.
            throw new IllegalArgumentException();
        }
        return buf.toString();
    }

    public static boolean stringEmpty(String str)
    {
        return (str == null) || (str.length() == 0);
    }

    /**
     * distance is in meters and is divided by 1000 for kilometers or 1609 for miles. Example: 250
     * m imperial is 0.155 miles, below the cutoff, so it becomes 820.2 feet; default rounding to
     * 50 gives '800 feet'.
     */
    private static String formatDistanceCore(double distance, boolean showUnits, double switchToDecimalMiles, boolean doRounding, boolean useMetric, boolean use100MilesConvertion, boolean isShort, boolean use50MilesSignature, double base, double roundingTo, char ch, char sep)
    {
        StringBuffer buffer = new StringBuffer();
        double converted = distance / (useMetric ? 1000.0D : 1609.0D);
        // Imperial switches to small units below 0.189204545 converted units (0.284090909 with
        // base 1500); metric switches below 1 (1.5 with base 1500).
        boolean fourDigitModeIntOverflow = converted < 0.189204545D;
        boolean fourDigitModeFloatOverflow = base == 1500.0D && converted < 0.284090909D;
        boolean fourDigitModeAlwaysDoDistanceOverflow = converted < 1D;
        boolean fourDigitModeAlwaysDoDistanceFloatOverflow = base == 1500.0D && converted < 1.5D;
        // short distances are shown in feet, yards or meters instead of miles or kilometers
        boolean useShortForm = (fourDigitModeIntOverflow || fourDigitModeFloatOverflow) && showUnits && !useMetric;
        // Small units need showUnits; without it every distance stays in miles or kilometers.
        boolean useSpaceForm = (fourDigitModeAlwaysDoDistanceOverflow || fourDigitModeAlwaysDoDistanceFloatOverflow) && showUnits && useMetric;
        boolean smallUnits = useShortForm || useSpaceForm;

        if (!smallUnits) {
            // Below switchToDecimalMiles one truncated decimal is shown, otherwise the whole part:
            // 2414 m imperial is 1.5003 miles, shown as '1.5' with a switch of 10 and '1' with a
            // switch of 1.
            if (converted < switchToDecimalMiles) {
                buffer.append(truncateDecimals(converted, 1));
            } else {
                buffer.append((int)converted);
            }
        } else {
            if (useMetric) {
                // Default step 20 for meters and 50 for feet, used only when rounding is on and no
                // positive step was passed; yards keep the 50 step.
                if (doRounding && roundingTo <= 0.0) {
                    roundingTo = 20D;
                }
            } else {
                distance = distance * 3.2808D;
                if (use100MilesConvertion) {
                    distance /= 3;
                }
                if (doRounding && roundingTo <= 0.0) {
                    roundingTo = 50D;
                }
            }
            if (doRounding) {
                // Half-up rounding by adding half a step and truncating: 820.2 feet with step 50
                // gives (int)16.9, which is 16, times 50, so 800.
                distance = (((int)((distance + roundingTo / 2) / roundingTo)) * roundingTo);
            }
            if (use50MilesSignature && distance > 50D) {
                buffer.append("50+");
            } else {
                buffer.append((int)distance);
            }
        }
        if (showUnits) {
            // '!' is the no-separator marker, so it can never itself be used as a separator.
            if (sep != '!') {
                buffer.append(sep);
            }
            if (isShort) {
                buffer.append(useMetric ? (smallUnits ? "" : "") : (smallUnits ? (use100MilesConvertion ? "" : "") : ""));
            } else {
                buffer.append(useMetric ? (smallUnits ? " meters" : " kilometers") : (smallUnits ? (use100MilesConvertion ? " yards" : " feet") : " miles"));
            }
        }
        // The decimal character is swapped last, after units and separator, so a '.' in the
        // separator is replaced too.
        if (ch != '.') {
            return buffer.toString().replace('.', ch);
        }

        return buffer.toString();
    }

    /**
     * duration is in seconds. textForm false builds zero-padded clock pieces chosen by the show
     * flags, e.g. 3725 s with hours and minutes shown gives '01:02'; textForm true builds text
     * with 'sec' and 'min'.
     */
    public static String formatDurationFullText(long duration, boolean textForm, boolean showSeconds, boolean showMinutes, boolean showHours, boolean padHours, boolean useComma)
    {
        StringBuffer buffer = new StringBuffer();
        long hours;
        long minutes;
        if (duration < 3600) {
            hours = 0;
            minutes = duration / 60;
        } else {
            hours = duration / 3600;
            minutes = duration / 60 - hours * 60;
        }
        // more than half a minute left rounds up
        if ((duration % 60 > 30) && (minutes > 0)) {
            if ((minutes += 1) == 60) {
                hours += 1;
                minutes = 0;
            }
        }

        // Under a minute the clock form shows only '0' for minutes, with '0:' in front when hours
        // are padded; seconds appear only in text form.
        if (duration < 60) {
            if (!textForm) {
                if (showHours && padHours) {
                    buffer.append("0:");
                }
                if (showMinutes)
                    buffer.append("0");
            } else {
                buffer.append(showSeconds ? new StringBuilder().append(duration).append(" sec").toString() : "< 1 min");
            }
        } else if (hours == 0L) {
            if (!textForm) {
                if (showHours && padHours)
                    buffer.append("00:");
                if (showMinutes) {
                    String minuteString = String.valueOf(minutes);
                    buffer.append(minuteString.length() < 2 ? new StringBuilder().append("0").append(minuteString).toString() : minuteString);
                }
            } else {
                buffer.append(minutes);
                buffer.append(" min");
            }
        } else if (!textForm) {
            if (showHours) {
                String hourString = String.valueOf(hours);
                buffer.append(hourString.length() < 2 ? new StringBuilder().append("0").append(hourString).toString() : hourString);
                buffer.append(":");
            }
            if (showMinutes) {
                String minuteString = String.valueOf(minutes);
                buffer.append(minuteString.length() < 2 ? new StringBuilder().append("0").append(minuteString).toString() : minuteString);
            }
        } else {
            // useComma chooses ', ' over a single space before the minutes; minutes are always
            // included here, whatever the show flags.
            buffer.append(hours);
            buffer.append(hours <= 1L ? "" : "");
            buffer.append(!useComma ? " " : ", ");
            buffer.append(minutes);
            buffer.append(" min");
        }

        return buffer.toString();
    }
    /**
     * Builds one string with the same split, half-minute rounding and roundHours rule as
     * durationParts. E.g. 125 s gives '2 min' because 5 s left does not round up, while 155 s
     * gives '3 min'.
     */
    public static String formatNavTime(long duration, boolean showSeconds, boolean showMinutes, boolean showHours, boolean roundHours)
    {
        StringBuffer buffer = new StringBuffer();
        long hours;
        long minutes;
        if (duration < 3600) {
            hours = 0;
            minutes = duration / 60;
        } else {
            hours = duration / 3600;
            minutes = duration / 60 - hours * 60;
        }
        // more than half a minute left rounds up
        if ((duration % 60 > 30) && (minutes > 0)) {
            if ((minutes += 1) == 60) {
                hours += 1;
                minutes = 0;
            }
        }

        if (duration < 60) {
            buffer.append(showSeconds ? new StringBuilder().append(duration).append(" sec").toString() : "0 min");
        } else if (hours == 0) {
            if (showMinutes) {
                String minuteString = String.valueOf(minutes);
                buffer.append(new StringBuilder().append(minuteString).append(" min").toString());
            }
        } else {
            if (showHours) {
                buffer.append(String.valueOf((roundHours) && (!showMinutes) && (minutes > 15) ? hours + 1 : hours));
                buffer.append(showMinutes ? "" : "");
            }
            if (showMinutes) {
                String minuteString = String.valueOf(minutes);
                buffer.append(new StringBuilder().append(" ").append(minuteString).append("").toString());
            }
        }

        return buffer.toString();
    }
}
