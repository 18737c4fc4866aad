package com.evridor.common;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Vector;

/**
 * This class handles the supported application language and country codes.
 */
public class LocaleUtil {
    
    /**
     * Locale Length
     */
    private static final int LOCALE_LENGTH = 5;
    /**
     * Default Language
     */
    private static final String DEFAULT_LANGUAGE = "en";
    /**
     * LanguageCode Length
     */
    private static final int LANGUAGE_CODE_LENGTH = 2;
    /**
     * CountryCode Length
     */
    private static final int COUNTRY_CODE_LENGTH = 2;
    
    
    /**
     * A Table of Countries by Language
     */
    private static Hashtable countriesByLanguage;

    /**
     * Checks whether a Vector of String objects contains a string, ignoring case.
     *
     * @param  str to compare to Vector.elementAt(i)
     * @param  vec to iterate
     * @return true if vec contains the str
     */

    private static boolean containsIgnoreCase( String str, Vector vec ) {
        // A null str yields false, and so does an empty vector. Any non-String element throws
        // ClassCastException.
        boolean ret = false;
        
        for( int i = 0; i < vec.size(); i++ ) {
            
            if( ( ( String ) vec.elementAt( i ) ).equalsIgnoreCase( str ) ) {
                ret = true;
                break;
            }
        }
        
        return ret;
    }

    /**
     * Gets the country code of the specified language
     *
     * @param  language The language code of the language you want the country code for
     * @return the country code for the specified language or null
     */
    private static String getFirstCountry( String language ) {
        
        // Init the return object
        String countryCode = null;
        
        // Good parameter?
        if( language != null ) {
            
            // Iterate the Hashtable -of- languages & countries
            Enumeration lhe = countriesByLanguage.keys();
            // The table is scanned rather than read with get() so that the key match ignores case.
            // For example, "EN" still finds "en".
            while( lhe.hasMoreElements() ) {
                
                String l = ( String ) lhe.nextElement();
                
                // Match the language and get the first element of the vector
                if( l.equalsIgnoreCase( language ) ) {
                    Vector vec = ( Vector ) countriesByLanguage.get( l );
                    // The first listed country is the language's default. Every vector in the
                    // table has at least one entry, so elementAt(0) does not throw.
                    countryCode = ( String ) vec.elementAt( 0 );
                    break;
                }
            }
        }
        
        return countryCode;
        
    }
    static {
        // Filled once when the class loads. Order inside each vector matters: "en" must list "US"
        // first for buildDefaultLocale to give "en-US".
        countriesByLanguage = new Hashtable();
        
        
        // Anonymous Vector subclasses fill themselves in an instance initializer. Insertion order
        // is kept, unlike the Hashtable's key order.
        countriesByLanguage.put( "en", new Vector() {
            {
                addElement( "US" );
                addElement( "GB" );
            }
        });
        
        countriesByLanguage.put( "es", new Vector() {
            {
                addElement( "US" );
                addElement( "ES" );
                addElement( "MX" );
            }
        });
        
        countriesByLanguage.put( "de", new Vector() {
            {
                addElement( "DE" );
            }
        });
        
        countriesByLanguage.put( "it", new Vector() {
            {
                addElement( "IT" );
            }
        });
        
        countriesByLanguage.put( "fr", new Vector() {
            {
                addElement( "FR" );
                addElement( "CA" );
            }
        });
        
        countriesByLanguage.put( "nl", new Vector() {
            {
                addElement( "NL" );
            }
        });
        
        countriesByLanguage.put( "zh", new Vector() {
            {
                addElement( "CN" );
            }
        });
      
    }
    
    /**
     * Gets the default DPFLocale value. 
     */
    public static String buildDefaultLocale() {
        // With the current table this is "en-US". Without an "en" entry the country is null, and
        // StringBuffer appends it as "null", giving "en-null".
        return new StringBuffer()
            .append( getDefaultLanguage() )
            .append( "-" )
            .append( getDefaultCountry() )
            .toString();
    }

    /**
     * Builds a locale from a language and the first country listed
     * for it. The locale is built by concatenating the language and
     * country, using "-" as the separator. If the language is not a
     * two-character code or has no listed country, null is returned.
     *
     * @param  language The desired language code
     * @return the specified codes combined with a "-" separator, or
     *         null
     */
    public static String buildLocale( String language ) {
        
        // An unknown language gives a null country, which makes the two-argument overload return
        // null.
        String country = getFirstCountry( language );
        return buildLocale( language, country );
    }

    /**
     * Builds a locale from its components. The locale is built
     * by concatenating the passed in language and country, using
     * "-" as the separator. The language and country codes must be
     * two-character values. If either parameter is null or not
     * two characters long, null is returned.
     *
     * @param  language The desired language code
     * @param  country The desired country code
     * @return the specified codes combined with a "-" separator, or
     *         null
     */
    public static String buildLocale( String language, String country ) {
        
        // Only lengths are checked, not the characters. The output is normalized to lower-case
        // language and upper-case country, e.g. ("EN", "gb") gives "en-GB".
        if( language != null
                && country != null
                && language.length() == LANGUAGE_CODE_LENGTH
                && country.length() == COUNTRY_CODE_LENGTH ) {
            return new StringBuffer()
            .append( language.toLowerCase() )
            .append( "-" )
            .append( country.toUpperCase() )
            .toString();
        } else {
            return null;
        }
        
    }
    
    /**
     * Extracts a country code from its composite locale.
     *
     * @param  locale The locale from which to extract the country code
     * @return The country code determined from the locale, or null on failure
     */
    public static String getCountryCode( String locale ) {
        // Only the length is checked, not the separator, so "en_US" also yields "US". substring(3)
        // takes characters 3 and 4.
        if( locale != null && locale.length() == LOCALE_LENGTH ) {
            return locale.substring( 3 );
        } else {
            return null;
        }
    }

    /**
     * Gets the ISO3 country code. The ISO3 country code is
     * retrieved from a java.util.Locale built from the language
     * and country codes.
     *
     * @param  locale The DPFLocale to extract the country code from. The
     *         format of the locale is languagecode-CountryCode.
     *         For example, en-US.
     * @return The extracted ISO3 country code, or null on failure.
     */
    public static String getISO3CountryCode( String locale ) {
        
        if( locale != null && locale.length() == LOCALE_LENGTH ) {
            
            try {
                // getISO3Country throws MissingResourceException for a country with no
                // three-letter code, and that case maps to null. For example, "en-US" gives "USA".
                return new Locale( getLanguageCode( locale ), getCountryCode( locale ) ).getISO3Country();
            } catch(MissingResourceException e) {
                return null;
            }
            
        } else {
            return null;
        }
    }

    /**
     * Extracts a language code from its composite locale.
     *
     * @param  locale The locale from which to extract the language code
     * @return The language code determined from the locale, or null on failure
     */
    public static String getLanguageCode( String locale ) {
        if( locale != null && locale.length() == LOCALE_LENGTH ) {
            // Characters 0 and 1 of "ll-CC". As in getCountryCode, the separator is not checked.
            return locale.substring( 0, 2 );
        } else {
            return null;
        }
    }

    /**
     * Determines if the specified locale is supported.
     *
     * @param  locale The locale of interest
     * @return true if the locale is supported; false otherwise
     */
    public static boolean isSupportedLocale(String locale) {
        
        // Both parts match case-insensitively, so "EN-gb" is supported. Only the matched
        // language's list is searched, so "de-US" is not.
        if( locale != null ) {
            
            String language = getLanguageCode( locale );
            String country  = getCountryCode( locale );
            
            if( language != null && country != null ) {
                
                Enumeration langs = countriesByLanguage.keys();
                while( langs.hasMoreElements() ) {
                    
                    String l = ( String ) langs.nextElement();
                    
                    if( l.equalsIgnoreCase( language ) ) {
                        // Returns on the first key match. All keys are lower-case and distinct, so
                        // at most one key can match.
                        return containsIgnoreCase( country, ( Vector ) countriesByLanguage.get( l ) );
                    }
                }
            }
        }
        
        return false;
        
    }
    
    /**
     * Gets the default ISO2 (ISO639) language code. The default is
     * English or "en".
     */
    private static String getDefaultLanguage() {
        return DEFAULT_LANGUAGE;
    }

    /**
     * Gets the default ISO2 country code. The default is United
     * States or "US".
     */
    private static String getDefaultCountry() {
        // Use the first country listed for the default language
        return getFirstCountry( getDefaultLanguage() );
    }
}
