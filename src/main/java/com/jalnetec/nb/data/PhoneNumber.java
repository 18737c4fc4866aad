/*
 * Models a phone number as a type code, a country code, an area code, a local number and an
 * optional extension. The public constructor and set pass the three numeric parts through
 * StringUtils2.extractDigits. read fills the fields straight from a versioned binary layout, which
 * serialize writes in the same order. equals and hashCode use the type, country code, area code
 * and number but ignore the extension, and toString groups the digits for display.
 */
package com.jalnetec.nb.data;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import evridor.sdk.RecordSerializer;
import evridor.sdk.StringUtils2;

public class PhoneNumber {
    /**
     * serialize writes this first, and read rejects any stream whose leading int differs. If the
     * layout changed without a new value here, read would misparse older records.
     */
    private static final int FORMAT_VERSION = 1;
    
    /**
     * Valid type codes run from 0 to 4. The constructor, set and setType reject anything else, and
     * getTypeName maps each code to its label.
     */
    public final static int TYPE_PRIMARY = 0;
    public final static int TYPE_SECONDARY = 1;
    public final static int TYPE_NATIONAL = 2;
    public final static int TYPE_MOBILE = 3;
    public final static int TYPE_FAX = 4;
    /**
     * The cap applies to the raw input before digit extraction, so the stored number can be
     * shorter than 32 once non-digits are dropped.
     */
    public final static int MAX_NUMBER_LENGTH = 32;

    public final static String PRIMARY_LABEL = "primary";
    public final static String SECONDARY_LABEL = "secondary";
    public final static String NATIONAL_LABEL = "national";
    public final static String MOBILE_LABEL = "mobile";
    public final static String FAX_LABEL = "fax";
    
    
    private int type;
    private String countryCode;
    private String areaCode;
    private String number;
    private String extension;

    /**
     * Used by read, which assigns every field directly from the stream.
     */
    private PhoneNumber() {
        
    }
    public PhoneNumber(int type, String countryCode, String areaCode,
            String number) {
        super();
        // Null country and area codes become empty strings, so both are non-null after
        // construction. The number is dereferenced directly, so callers must pass a non-null
        // value.
        if (type < 0 || type > 4) {
            throw new IllegalArgumentException( "type is not valid" );
        }

        this.type = type;

        if (countryCode == null) {
        	countryCode = "";
        }

        if (areaCode == null) {
            areaCode = "";
        }

        // Clean up AreaCode, CountryCode and Number.
        // If Number is too long it will be truncated to MAX_NUMBER_LENGTH.
        this.countryCode = StringUtils2.extractDigits(countryCode);
        this.areaCode = StringUtils2.extractDigits(areaCode);
        // Truncation happens before extraction. A 40-character input is cut to its first 32
        // characters, and only the digits among those are kept.
        if (number.length() > MAX_NUMBER_LENGTH) {
            number = number.substring( 0, MAX_NUMBER_LENGTH );
            this.number = StringUtils2.extractDigits( number );
        }
        else {
            this.number = StringUtils2.extractDigits( number );
        }
    }

    public static PhoneNumber read(DataInputStream dis) throws IOException {
        PhoneNumber pn = new PhoneNumber(  );
        
        // The version is checked before any field is read, so a mismatched stream fails before pn
        // is filled.
        int version = dis.readInt();
        if( version != FORMAT_VERSION ) throw new IOException("Unsupported data format version.  PhoneNumber only supports version " + FORMAT_VERSION + ".");
        
        // Fields are read in exactly the order serialize writes them. Type is not range-checked
        // here, and no digit cleanup runs.
        pn.type = dis.readInt();
        pn.countryCode = RecordSerializer.readOptionalString( dis );
        pn.areaCode = RecordSerializer.readOptionalString( dis );
        pn.number = RecordSerializer.readOptionalString( dis );
        pn.extension = RecordSerializer.readOptionalString( dis );
        
        return pn;
    }
    
    public void setExtension(String extension) {
        this.extension = extension;
    }

    /**
     * Compares this phone number to another.
     * 
     * @param obj Phone number to compare to
     * @return true if they are the same
     */
    public boolean equals(Object obj) {
        // Requires the exact same class, so a subclass instance never equals a plain PhoneNumber.
        if (obj == null || !obj.getClass().equals(getClass())) {
            return false;
        }

        PhoneNumber pn = (PhoneNumber) obj;

        if (type != pn.type) {
            return false;
        }

        // Each of countryCode, areaCode and number must be null on both sides or equal strings on
        // both sides.
        if (countryCode == null && pn.countryCode != null) {
            return false;
        }

        if (countryCode != null && pn.countryCode == null) {
            return false;
        }

        if (countryCode != null && pn.countryCode != null &&
                !countryCode.equals(pn.countryCode)) {
            return false;
        }

        if (areaCode == null && pn.areaCode != null) {
            return false;
        }

        if (areaCode != null && pn.areaCode == null) {
            return false;
        }

        if (areaCode != null && pn.areaCode != null &&
                !areaCode.equals(pn.areaCode)) {
            return false;
        }

        if (number == null && pn.number != null) {
            return false;
        }

        if (number != null && pn.number == null) {
            return false;
        }

        // Returns true when both numbers are null or the two strings are equal.
        return !(number != null && pn.number != null &&
                !number.equals(pn.number));

    }

    /**
     * Returns the country code of this phone number
     * 
     * @return country code
     */
    public String getCountryCode()
    {
        return countryCode;
    }

    /**
     * Returns the phone number. (Does not include country/area code)
     * 
     * @return number
     */
    public String getNumber()
    {
        return number;
    }

    /**
     * Returns the type of the number.
     * 
     * @return type
     */
    public int getType()
    {
        return type;
    }

    /**
     * Returns a hash code of this object.
     * 
     * @return hash code
     */
    public int hashCode()
    {
        // Adds the type, then each string part, multiplying by 37 between steps; null parts add 0.
        // For example, type 3 with all parts null gives (407+3)*37*37*37 = 20767730.
        int hash = 407;

        hash += type;

        hash = hash * 37;
        if (countryCode != null)
        {
            hash += countryCode.hashCode();
        }

        hash = hash * 37;
        if (areaCode != null)
        {
            hash += areaCode.hashCode();
        }

        hash = hash * 37;
        if (number != null)
        {
            hash += number.hashCode();
        }

        return hash;
    }
    
    /**
     * Serialize the record so it can be persisted to the device.
     * 
     * @param strm
     * @throws IOException
     */
    public void serialize(DataOutputStream strm) throws IOException {
    	// Writes the version, the type, then the four strings in the order read expects.
    	strm.writeInt(FORMAT_VERSION);
        strm.writeInt(type);
        RecordSerializer.writeOptionalString(strm, countryCode);
        RecordSerializer.writeOptionalString( strm, areaCode );
        RecordSerializer.writeOptionalString( strm, number );
        RecordSerializer.writeOptionalString( strm, extension );
    }
    
    /**
     * Re-initialize the class.
     * @param type
     * @param countryCode
     * @param areaCode
     * @param number
     */
    public void set(int type, String countryCode, String areaCode, String number) {
        // Unlike the constructor, this rejects a null or empty number before any field changes, so
        // a failed call leaves the object as it was. The 32-character cap is not applied here.
        if (type < 0 || type > 4) {
            throw new IllegalArgumentException( "type is not valid" );
        }

        if (number == null) {
            throw new IllegalArgumentException( "number is null" );
        }

        if (number.length() == 0) {
            throw new IllegalArgumentException( "number is empty" );
        }

        this.type = type;
        
        if (countryCode == null) {
            countryCode = "";
        }

        if (areaCode == null) {
            areaCode = "";
        }

        this.countryCode = StringUtils2.extractDigits( countryCode );
        this.areaCode = StringUtils2.extractDigits( areaCode );
        this.number = StringUtils2.extractDigits( number );
    }

    public void setType(int type) {
        if (type < 0 || type > 4) {
            throw new IllegalArgumentException( "invalid type value" );
        }

        this.type = type;
    }

    /**
     * Converts the phone number to a string in the following format:<br>
     * +[country code] [area code]-[number]<br>
     * ex:<br>
     * +1 555-010-0100
     */
    public String toString() {
        StringBuffer numberBuffer = new StringBuffer();

        if (countryCode != null && countryCode.length() > 0) {
            numberBuffer.append( '+' );
            numberBuffer.append( countryCode );
            numberBuffer.append( ' ' );
        }

        if (areaCode != null && areaCode.length() > 0) {
            numberBuffer.append( areaCode );
            numberBuffer.append( '-' );
        }

        String numberOnly;
        if (number != null) {
            // Numbers longer than 3 digits get a dash after the first 3. If more than 3 digits
            // remain and there is no area code, a second dash follows the next 3. For example,
            // country "1", area "555" and number "0100123" give "+1 555-010-0123". With no country
            // or area code, "5550100123" gives "555-010-0123".
            if (number.length() > 3) {
                numberBuffer.append( number.substring( 0, 3 ) );
                numberBuffer.append( '-' );
                if (number.substring( 3 ).length() > 3) {
                    if (areaCode != null && !areaCode.equals( "" )) {
                        numberOnly = number.substring( 3 );
                    }
                    else {
                        numberBuffer.append( number.substring( 3, 6 ) );
                        numberBuffer.append( '-' );
                        numberOnly = number.substring( 6 );
                    }
                }
                else {
                    numberOnly = number.substring( 3 );
                }
            }
            else {
                numberOnly = number;
            }
            numberBuffer.append( numberOnly );
        }
        return numberBuffer.toString();
    }

    public String getExtension() {
        return extension;
    }
    
    /**
     * Creates a copy of this phone number object.
     * 
     * @return exact copy
     */
    public synchronized PhoneNumber copy() {
        // Rebuilds the object through the public constructor, so the parts go through extraction
        // and truncation again. The extension is set separately because the constructor does not
        // take it.
        PhoneNumber pn = new PhoneNumber( type, countryCode, areaCode, number );
        pn.extension = extension;
        return pn;
    }

    public String getAreaCode() {
        return areaCode;
    }
    
    /**
     * Get the string name of the type of number
     * @return the label of the type, or null for an unknown type
     */
    public String getTypeName( ) {
        // Returns null for codes outside 0–4. Among the shown methods, only read can store such a
        // code.
        switch( type ) {
        case TYPE_PRIMARY:
            return PRIMARY_LABEL;
        case TYPE_SECONDARY:
            return SECONDARY_LABEL;
        case TYPE_NATIONAL:
            return NATIONAL_LABEL;
        case TYPE_MOBILE:
            return MOBILE_LABEL;
        case TYPE_FAX:
            return FAX_LABEL;
        default:
            return null;
        }
    }
}
