package com.jalnetec.nb.data;

import com.jalnetec.nb.internal.data.CountryInfo;
import com.jalnetec.tps.TPSAttributeNotFound;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;
import com.jalnetec.tps.attrio.AttrStrings;
import com.jalnetec.tps.attrio.TypedAttrReader;

import evridor.sdk.LogFlags;

/**
 * StreetInfo contains information about a street.
 *
 */
public class StreetInfo {
    private String primary;
    private String secondary;
    private String pronunciation;
    private boolean unnamed;
    private boolean unpaved;
    private long translationCode;
    private boolean toward;
    private CountryInfo countryInfo;
    private ExitInfo exitInfo;

    /**
     * Constructor require a node to extract the road info
     * @param streetNode a road node that contains the road details,
     * such as road translation, pronunciation, and whether the road is toward, etc..
     */
    public StreetInfo(TpsNode streetNode) {
        // With a null node every field keeps its Java default: strings are null (the name getters
        // map them to ""), flags are false, the translation code is 0, and there is no country or
        // exit info.
        if (streetNode != null) {
            this.unnamed = AttrChild.hasChild(streetNode, "unnamed");
            // The trans attribute is read only when the street is
            // unnamed. In every other case translationCode stays 0.
            if (this.unnamed) {
                TpsNode unnamedNode = AttrChild.getChild(streetNode,
                        "unnamed");
                try {
                    this.translationCode = TypedAttrReader.readLong(unnamedNode,
                            "trans");
                } catch (TPSAttributeNotFound e) {
                    // no translation code; the default stays
                }
            }

            this.toward = AttrChild.hasChild(streetNode, "toward");
            this.primary = AttrStrings.getString(streetNode, "primary");
            this.secondary = AttrStrings.findString(streetNode,
                    "secondary");
            this.pronunciation = AttrStrings.findString(streetNode,
                    "pronun");
            this.unpaved = AttrChild.hasChild(streetNode, "unpaved");
            // Both country-info and exit-number are optional children. When one is absent its
            // field stays null, and the matching getters return null.
            TpsNode ci = AttrChild.getChild(streetNode,
                    "country-info");
            if (ci != null) {
                this.countryInfo = new CountryInfo(ci);
            }
            TpsNode exit =  AttrChild.getChild(streetNode, "exit-number");
            if(exit != null){
                this.exitInfo = new ExitInfo(exit);
            }
        }
    }

    /**
     * Set the primary name of the road.
     * @param primary default primary name
     */
    public void setPrimary(String primary) {
        this.primary = primary;
    }

    /**
     * Set the second name of the road.
     * @param secondary default secondary name
     */
    public void setSecondary(String secondary) {
        this.secondary = secondary;
    }

    /**
     * Set the pronunciation of the road.
     * @param pronunciation default pronunciation of the road
     */
    public void setPronunciation(String pronunciation) {
        this.pronunciation = pronunciation;
    }

    /**
     * Writes to standard output, one line per field, each prefixed by indent. The raw fields are
     * printed, so absent names show as null.
     */
    public void dump(String indent) {
        System.out.println(indent + getClass().getName());
        System.out.println(indent + "  primary: " + this.primary);
        System.out.println(indent + "  secondary: " + this.secondary);
        System.out.println(indent + "  pronun:" + this.pronunciation);
        System.out.println(indent + "  unnamed: " + this.unnamed);
        System.out.println(indent + "  unpaved: " + this.unpaved);
        System.out.println(indent + "  trans: " + this.translationCode);
        System.out.println(indent + "  toward: " + this.toward);
        System.out.println(indent + "  countryInfo: " + this.countryInfo);
        System.out.println(indent + "  exitInfo: " + this.exitInfo);
    }


    /**
     * Returns the country code of the country where the street is located.
     *
     * @return country code representing where the street is located, or null if unknown
     */
    public String getCountryCode() {
        // Null when the node had no country-info child, or when StreetInfo was built from a null
        // node.
        return countryInfo == null ? null : countryInfo.getCountryCode();
    }
    /**
     * Returns the exit number of the road.
     *
     * @return the exit number, or null if there is no exit info
     */
    public String getExitNumber(){
        if(exitInfo != null){
            return exitInfo.number;
        }
        return null;
    }
    
    @Override
    public String toString(){
        // Uses the raw fields, not the getters, so a missing primary or secondary name appears as
        // "null" here but as "" from getPrimary and getSecondary.
        StringBuffer sb = new StringBuffer();
        sb.append(primary).append("(primary), ")
        .append(secondary).append("(secondary), ")
        .append(pronunciation).append("(pronun), ")
        .append(translationCode).append("(translation code). country info=")
        .append(countryInfo)
        .append("exit-info = ")
        .append(exitInfo);
        return sb.toString();
    }
    /**
     * Return the pronunciation of the road name.
     * @return road pronunciation
     */
    public String getPronunciation() {
        return pronunciation;
    }

    /**
     * Gets the country info of the country where this road is present.
     *
     * @return country info
     */
    public CountryInfo getCountryInfo() {
        return countryInfo;
    }

    /**
     * Returns the right side driving flag of the country info.
     * @return true if there is no country info or it is a right side country
     */
    public boolean isCountryUnset() {
        // Without country info this is always true. Otherwise it is exactly the country's
        // right-side-driving flag.
        return ((countryInfo == null) ? true : countryInfo.isRightSideDriving());
    }

    /**
     * Get the primary road name, could be empty string if road is unnamed
     *
     * @return road primary name
     */
    public String getPrimary() {
        // The field may be null. It is mapped to "" here so callers can use the result without a
        // null check.
        return primary == null ? "" : primary;
    }

    /**
     * Get the secondary road name, could be empty string if road is unnamed
     * @return road secondary name
     */
    public String getSecondary() {
        return secondary == null ? "" : secondary;
    }

    /**
     * Return the pronunciation for exit number
     * @return if no exit return null
     */
    public String getExitPronunciation(){
        if(exitInfo != null){
            return exitInfo.pronunciation;
        }
        return null;
    }
    /**
     * Tell whether this road is unnamed
     *
     * @return true if this is a unnamed road
     */
    public boolean isUnnamed() {
        return unnamed;
    }

    /**
     * Tell whether this is a unpaved road
     *
     * @return True if it is a unpaved road
     */
    public boolean isUnpaved() {
        return unpaved;
    }
    
    /**
     * Get the translation code of a unnamed road
     * @return 0 if it was not set
     */
    public long getTranslationCode() {
        return translationCode;
    }

    /**
     * Tell whether this road is toward some place
     * @return true if it is a road is toward some place
     */
    public boolean isToward() {
        return toward;
    }

    /**
     * Both number and pronun are read with getString, the same call used for the street's primary
     * name.
     */
    private static class ExitInfo {
        String number;
        String pronunciation;

        public ExitInfo(TpsNode exit) {
            number = AttrStrings.getString(exit, "number");
            pronunciation = AttrStrings.getString(exit, "pronun");
        }

        @Override
        public String toString() {
            return "ExitInfo [number=" + number + ", pronun=" + pronunciation + "]";
        }
    }
    
}
