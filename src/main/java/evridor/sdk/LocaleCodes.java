package evridor.sdk;

public class LocaleCodes
{
    /**
     * Compare two locale tags regarding language.
     * 
     * @return True if the first 2 chars of both tags match ignoring case, otherwise
     *         false.
     */
    public static boolean sameLanguage(String L1, String L2)
    {
        // Non-empty tags must be at least 2 chars long; substring throws otherwise.
        if (StringUtils2.stringEmpty(L1) || StringUtils2.stringEmpty(L2))
        {
            return false;
        }

        String lang1 = L1.substring(0, 2);
        String lang2 = L2.substring(0, 2);

        return lang1.equalsIgnoreCase(lang2);
    }

    /**
     * Compare two locale tags regarding countries.
     * 
     * @return True if the parts starting at index 3 (after the '-') match ignoring case,
     *         otherwise false.
     */
    public static boolean sameCountry(String L1, String L2)
    {
        if (StringUtils2.stringEmpty(L1) || StringUtils2.stringEmpty(L2))
        {
            return false;
        }

        // Tags shorter than 4 chars have an empty country part. For example, "en-US" and "fr-us"
        // compare "US" with "us" and match, even though the languages differ.
        String country1 = L1.substring(Math.min(3, L1.length()));
        String country2 = L2.substring(Math.min(3, L2.length()));

        return country1.equalsIgnoreCase(country2);
    }

    /**
     * True only when some entry matches on both language and country. A null or empty entry never
     * matches.
     */
    public static boolean matchesAnyExact(String L, String[] lset)
    {
        if (StringUtils2.stringEmpty(L) || lset == null)
        {
            return false;
        }

        for (int i = 0; i < lset.length; ++i)
        {
            if (sameLanguage(L, lset[i]) && sameCountry(L, lset[i]))
            {
                return true;
            }
        }
        return false;
    }

    public static boolean matchesAnyLanguage(String L, String[] lset)
    {
        if (StringUtils2.stringEmpty(L) || lset == null)
        {
            return false;
        }

        for (int i = 0; i < lset.length; ++i)
        {
            if (sameLanguage(L, lset[i]))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Check if a locale tag is a country tag (5 chars with '-' at index 2).
     */
    public static boolean isCountryTag(String locale)
    {
        // "en-US" passes. "eng-U" fails because its '-' is at index 3.
        return !StringUtils2.stringEmpty(locale) && locale.length() == 5
               && locale.indexOf("-") == 2;
    }
}
