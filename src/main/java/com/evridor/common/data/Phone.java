package com.evridor.common.data;

import com.evridor.common.LTKObject;
import com.jalnetec.nb.data.PhoneNumber;

/**
 * This class contains all the phone data for a POI.
 * 
 */
public class Phone implements LTKObject {
    
    /**
     * Indicate the main phone number for a POI
     */
    public static final int PHONE_PRIMARY = 0;

    /**
     * Indicate the secondary phone number for a POI.
     */
    public static final int PHONE_SECONDARY = 1;

    /**
     * Indicate the national phone number for a POI.
     */
    public static final int PHONE_NATIONAL = 2;

    /**
     * Indicate the mobile phone number for a POI.
     */
    public static final int PHONE_MOBILE = 3;

    /**
     * Indicate the fax number for a POI.
     */
    public static final int PHONE_FAX = 4;

    /**
     * The NavBuilder number that every getter reads from.
     */
    private PhoneNumber internal;

    /**
     * Create an instance of <code>Phone</code> with a certain phone number type, country
     * code, area code and phone number.
     * <ul>
     *  <li><code>PHONE_PRIMARY</code>: Constant value 0 for the main phone number for a POI</li>
     *  <li><code>PHONE_SECONDARY</code>: Constant value 1 for a secondary phone number for a POI.</li>
     *  <li><code>PHONE_NATIONAL</code>: Constant value 2 for a national phone number for a POI.</li>
     *  <li><code>PHONE_MOBILE</code>: Constant value 3 for a mobile phone number for a POI.</li>
     *  <li><code>PHONE_FAX</code>: Constant value 4 for a fax number for a POI.</li>
     * </ul>
     * 
     * @param phoneType Type of a phone number.
     * @param countryCode Country code of the phone number.
     * @param areaCode Area code. For UK, the area code includes the leading 0.
     * @param localNumber Local phone number.
     * @throws IllegalArgumentException Part of the information is invalid.
     */
    public Phone(int phoneType, String countryCode, String areaCode, String localNumber)
            throws IllegalArgumentException {
        // Validation of the type and the number parts happens in PhoneNumber, and any
        // IllegalArgumentException comes from there.
        internal = new PhoneNumber(phoneType, countryCode, areaCode, localNumber);
    }

    /**
     * Constructs an instance of the <code>Phone</code> with Navbuilder phone number.
     * 
     * @param ntPhone Navbuilder phone number.
     */
    public Phone(Object ntPhone) {
        // Any other type throws ClassCastException. The number is stored as given.
        internal = (PhoneNumber) ntPhone;
    }

    /**
     * Get the area code. For UK, the area code includes the leading 0.
     * 
     * @return The area code.
     */
    public String getArea() {
        return internal.getAreaCode();
    }

    /**
     * Get the country code.
     * 
     * @return Country code to get.
     */
    public String getCountry() {
        return internal.getCountryCode();
    }

    /**
     * Get the internal Navbuilder object.
     * 
     * @return The internal Navbuilder object wrapped by <code>Phone</code>.
     */
    public Object getInternalObject() {
        return internal;
    }

    /**
     * Get the local phone number.
     * 
     * @return The local phone number.
     */
    public String getNumber() {
        return internal.getNumber();
    }

    /**
     * Get the phone type as indicated by the <code>PHONE_TYPE</code> field. This can be:
     * <ul>
     *  <li><code>PHONE_PRIMARY</code>: Constant value 0 for the main phone number for a POI</li>
     *  <li><code>PHONE_SECONDARY</code>: Constant value 1 for a secondary phone number for a POI.</li>
     *  <li><code>PHONE_NATIONAL</code>: Constant value 2 for a national phone number for a POI.</li>
     *  <li><code>PHONE_MOBILE</code>: Constant value 3 for a mobile phone number for a POI.</li>
     *  <li><code>PHONE_FAX</code>: Constant value 4 for a fax number for a POI.</li>
     * </ul>
     * 
     * @return The current phone type.
     */
    public int getPhoneType() {
        return internal.getType();
    }

    /**
     * Set the information for a phone number.
     * 
     * @param phoneType Type of a phone number.
     * @param countryCode Country code of the phone number.
     * @param areaCode Area code. For UK, the area code includes the leading 0.
     * @param localNumber Local phone number.
     * @throws IllegalArgumentException Part of the information is invalid.
     */
    public void set(int phoneType, String countryCode, String areaCode, String localNumber)
            throws IllegalArgumentException {
        // Same call as setPhoneData. Both methods behave identically.
        internal.set(phoneType, countryCode, areaCode, localNumber);
    }

    /**
     * Set the information for a phone number.
     * 
     * @param phoneType Type of a phone number.
     * @param countryCode Country code of the phone number.
     * @param areaCode Area code. For UK, the area code includes the leading 0.
     * @param localNumber Local phone number.
     * @throws IllegalArgumentException Part of the information is invalid.
     */
    public void setPhoneData(int phoneType, String countryCode, String areaCode, String localNumber)
            throws IllegalArgumentException {
        // Same call as set. Both methods behave identically.
        internal.set(phoneType, countryCode, areaCode, localNumber);
    }

    /**
     * Set the phone type as indicated by the <code>PHONE_TYPE</code> field. This can be:
     * <ul>
     *  <li><code>PHONE_PRIMARY</code>: Constant value 0 for the main phone number for a POI</li>
     *  <li><code>PHONE_SECONDARY</code>: Constant value 1 for a secondary phone number for a POI.</li>
     *  <li><code>PHONE_NATIONAL</code>: Constant value 2 for a national phone number for a POI.</li>
     *  <li><code>PHONE_MOBILE</code>: Constant value 3 for a mobile phone number for a POI.</li>
     *  <li><code>PHONE_FAX</code>: Constant value 4 for a fax number for a POI.</li>
     * </ul>
     * @param phoneType Phone type to set.
     * @throws IllegalArgumentException <code>phoneType</code> has an invalid value.
     */
    public void setPhoneType(int phoneType) throws IllegalArgumentException {
        internal.setType(phoneType);
    }

    /**
     * Returns a string representation of the phone number.
     * 
     * @return A string representation of the phone number.
     */
    public String toString() {
        // Builds "(area) ddd-rest". For example, area "858" and number "5551234" give "(858)
        // 555-1234". The country code and the type are never included.
        StringBuffer buffer = new StringBuffer();

        String area = getArea();
        // A null or empty area code omits the parentheses and the space after them.
        if (area != null && !area.equals("")) {
            buffer.append("(");
            buffer.append(getArea());
            buffer.append(") ");
        }

        String number = getNumber();

        // A number shorter than three characters is left out entirely, so the result can be just
        // the area part or an empty string.
        if (number != null && number.length() >= 3) {
            buffer.append(getNumber().substring(0, 3));
        }

        // The dash is added only when there is something after the first three characters, so a
        // three-character number appears with no dash.
        if (number != null && number.length() > 3) {
            buffer.append("-");
            buffer.append(number.substring(3, number.length()));
        }

        return buffer.toString();
    }
}
