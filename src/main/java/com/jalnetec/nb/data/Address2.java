/*
 * Holds one postal address as a set of text fields plus an integer type, an optional AddressRecord
 * and optional Coordinates. Every text field starts as the empty string, and the comparison
 * methods call equals on the fields directly, so they expect non-null text. There are three
 * comparisons with different field sets: sameAs and isDifferentIgnoreCase check ten text fields,
 * while equals also checks type and freeform and requires the exact same class. None of them look
 * at metadata or coordinates, which copy duplicates through their own copy methods.
 */
package com.jalnetec.nb.data;

import com.evridor.common.data.Coordinates;

public class Address2 {
    /**
     * Set through the constructor or setType and reset to 0 by clear; only equals compares it.
     */
    private int type;

    private String address = "";

    private String houseNumber = "";

    private String street2 = "";

    private String city = "";

    private String county = "";

    private String state = "";

    private String postal = "";

    private String country = "";

    private String countryName = "";

    private String airport = "";

    /**
     * Compared only by equals; sameAs and isDifferentIgnoreCase skip it.
     */
    private String freeform = "";

    /**
     * Optional and null unless setMetadata is called; none of the three comparisons look at it.
     */
    private AddressRecord metadata;

    private Coordinates coordinates;

    public Address2() {
        // Resets every text field and the type to the values their initializers already gave, so a
        // new address has type 0 and empty text.
        clear();
    }

    /**
     * Only the eight given fields are set; street2, countryName, airport and freeform keep the
     * empty string from their initializers, and metadata and coordinates stay null.
     */
    public Address2(int type, String street, String houseNumber, String city, String county, String state, String postcode,
            String country) {
        this.type = type;
        this.address = street;
        this.houseNumber = houseNumber;
        this.city = city;
        this.county = county;
        this.state = state;
        this.postal = postcode;
        this.country = country;
    }

    public void setMetadata(AddressRecord metadata) {
        this.metadata = metadata;
    }

    public void setCoordinates(Coordinates coordinates) {
        this.coordinates = coordinates;
    }

    public boolean sameAs(Address2 dstAddr) {
        // Case-sensitive match of ten text fields that stops at the first difference. Type,
        // freeform, metadata and coordinates are ignored, so two addresses that differ only in
        // type give true. dstAddr must be non-null.
        if (!dstAddr.address.equals(address))
            return false;
        if (!dstAddr.houseNumber.equals(houseNumber))
            return false;
        if (!dstAddr.street2.equals(street2))
            return false;
        if (!dstAddr.city.equals(city))
            return false;
        if (!dstAddr.county.equals(county))
            return false;
        if (!dstAddr.state.equals(state))
            return false;
        if (!dstAddr.postal.equals(postal))
            return false;
        if (!dstAddr.country.equals(country))
            return false;
        if (!dstAddr.countryName.equals(countryName))
            return false;
        if (!dstAddr.airport.equals(airport))
            return false;

        return true; // same
    }

    /**
     * Is this address different from dstAddr <b>not</b> considering case.
     * 
     * @param dstAddr
     *            the address to compare to
     * @return true iff this != dstAddr (without considering case) else false
     */
    public boolean isDifferentIgnoreCase(Address2 dstAddr) {
        // Checks the same ten fields as sameAs but ignores case and returns the opposite sense:
        // "Main St" against "MAIN ST" gives false, and any other mismatch returns true at once.
        if (!dstAddr.address.equalsIgnoreCase(address))
            return true;
        if (!dstAddr.houseNumber.equalsIgnoreCase(houseNumber))
            return true;
        if (!dstAddr.street2.equalsIgnoreCase(street2))
            return true;
        if (!dstAddr.city.equalsIgnoreCase(city))
            return true;
        if (!dstAddr.county.equalsIgnoreCase(county))
            return true;
        if (!dstAddr.state.equalsIgnoreCase(state))
            return true;
        if (!dstAddr.postal.equalsIgnoreCase(postal))
            return true;
        if (!dstAddr.country.equalsIgnoreCase(country))
            return true;
        if (!dstAddr.countryName.equalsIgnoreCase(countryName))
            return true;
        if (!dstAddr.airport.equalsIgnoreCase(airport))
            return true;

        return false; // same
    }

    /**
     * Clears out this address, including the type.
     */
    public void clear() {
        // Metadata and coordinates are not reset here, so a cleared address keeps them.
        this.type = 0;
        this.address = "";
        this.houseNumber = "";
        this.street2 = "";
        this.city = "";
        this.county = "";
        this.state = "";
        this.postal = "";
        this.country = "";
        this.countryName = "";
        this.airport = "";
        this.freeform = "";
    }

    public void setHouseNumber(String houseNumber) {
        this.houseNumber = houseNumber;
    }

    @Override
    public boolean equals(Object obj) {
        // Uses getClass rather than instanceof, so a subclass instance never equals an Address2.
        // Unlike sameAs, type and freeform must also match.
        if (obj == null || !obj.getClass().equals(getClass()))
            return false;
        Address2 other = (Address2) obj;
        if (other.type != type)
            return false;
        if (!other.address.equals(address))
            return false;
        if (!other.houseNumber.equals(houseNumber))
            return false;
        if (!other.street2.equals(street2))
            return false;
        if (!other.city.equals(city))
            return false;
        if (!other.county.equals(county))
            return false;
        if (!other.state.equals(state))
            return false;
        if (!other.postal.equals(postal))
            return false;
        if (!other.country.equals(country))
            return false;
        if (!other.countryName.equals(countryName))
            return false;
        if (!other.airport.equals(airport))
            return false;
        if (!other.freeform.equals(freeform))
            return false;

        return true;
    }

    public String getAddress() {
        return address;
    }

    public String getAirport() {
        return airport;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getCounty() {
        return county;
    }

    public String getFreeform() {
        return freeform;
    }

    public String getPostal() {
        return postal;
    }

    public String getState() {
        return state;
    }

    public String getStreet2() {
        return street2;
    }

    public int getType() {
        return type;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAirport(String airport) {
        this.airport = airport;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public void setFreeform(String freeform) {
        this.freeform = freeform;
    }

    public void setPostal(String postal) {
        this.postal = postal;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setStreet2(String street2) {
        this.street2 = street2;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Returns a copy of this address. The country name is copied too.
     */
    synchronized public Address2 copy() {

        // CountryName is copied along with the other text fields, so the copy passes sameAs and
        // equals against the original.
        Address2 a = new Address2();
        a.type = type;
        a.address = address;
        a.houseNumber = houseNumber;
        a.street2 = street2;
        a.city = city;
        a.county = county;
        a.state = state;
        a.postal = postal;
        a.country = country;
        a.countryName = countryName;
        a.airport = airport;
        a.freeform = freeform;
        // Metadata and coordinates are optional, so they are copied only when present. The text
        // fields can be shared with the copy because Java strings are immutable.
        if (metadata != null) {
            a.metadata = metadata.copy();
        }
        if (coordinates != null) {
            a.coordinates = coordinates.copy();
        }

        return a;

    }

    public String getHouseNumber() {
        return houseNumber;
    }

    public Coordinates getCoordinates() {
        return coordinates;
    }

    public AddressRecord getMetadata() {
        return metadata;
    }

}
