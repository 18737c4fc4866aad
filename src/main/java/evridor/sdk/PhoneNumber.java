/*
 * Holds a phone number's area, country code, extension, kind and number strings, and converts them
 * to and from a TpsNode "phone" element. fromTps returns null for a null node and otherwise copies
 * all five attributes. toTps writes only the non-null fields. toXml renders all five as typed
 * string elements, which are empty when the field is null.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrStrings;

public class PhoneNumber {
    private static final int DEFAULT_LENGTH = 70;
    private static final int MIN_LENGTH = 31;

    private String area;
    private String countryCode;
    private String ext;
    private String kind;
    private String number;

    public static PhoneNumber fromTps(TpsNode tps) {
        PhoneNumber pn;

        // A null node gives null rather than an empty PhoneNumber, so callers must check the
        // result.
        if (tps == null) return null;

        pn = new PhoneNumber();

        pn.setArea(AttrStrings.getString(tps, "area"));
        // The attribute is named "country", not "countryCode", and toTps and toXml use the same
        // name.
        pn.setCountryCode(AttrStrings.getString(tps, "country"));
        pn.setExt(AttrStrings.getString(tps, "ext"));
        pn.setKind(AttrStrings.getString(tps, "kind"));
        pn.setNumber(AttrStrings.getString(tps, "number"));

        return pn;
    }

    public TpsElement toTps() {
        TpsElement ret = new TpsElement("phone");

        // Null fields are skipped, so an attribute absent before fromTps stays absent after toTps.
        if (area != null)
            AttrStrings.putString(ret, "area", area);
        if (countryCode != null)
            AttrStrings.putString(ret, "country", countryCode);
        if (ext != null)
            AttrStrings.putString(ret, "ext", ext);
        if (kind != null)
            AttrStrings.putString(ret, "kind", kind);
        if (number != null)
            AttrStrings.putString(ret, "number", number);

        return ret;
    }

    public void setExt(String value) {
        ext = value;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getNumber() {
        return number;
    }

    public void setArea(String value) {
        area = value;
    }

    public void setKind(String value) {
        kind = value;
    }

    public String toXml() {
        String initVal;
        StringBuffer ret = new StringBuffer();

        // Unlike toTps, every element is written even when its field is null, for example as <ext
        // attribute="true" type="string"></ext>.
        ret.append("<phone attribute=\"false\">");
        initVal = area;
        ret.append("<area attribute=\"true\" type=\"string\">");
        if (initVal != null) {
            ret.append(area);
        } else {
            ret.append("");
        }
        ret.append("</area>");

        initVal = countryCode;
        ret.append("<country attribute=\"true\" type=\"string\">");
        if (initVal != null) {
            ret.append(countryCode);
        } else {
            ret.append("");
        }
        ret.append("</country>");

        initVal = ext;
        ret.append("<ext attribute=\"true\" type=\"string\">");
        if (initVal != null) {
            ret.append(ext);
        } else {
            ret.append("");
        }
        ret.append("</ext>");

        initVal = kind;
        ret.append("<kind attribute=\"true\" type=\"string\">");
        if (initVal != null) {
            ret.append(kind);
        } else {
            ret.append("");
        }
        ret.append("</kind>");

        initVal = number;
        ret.append("<number attribute=\"true\" type=\"string\">");
        if (initVal != null) {
            ret.append(number);
        } else {
            ret.append("");
        }
        ret.append("</number>");

        ret.append("</phone>");

        return ret.toString();
    }

    public void setCountryCode(String value) {
        countryCode = value;
    }

    public void setNumber(String value) {
        number = value;
    }

    public String getExt() {
        return ext;
    }

    public String getArea() {
        return area;
    }

    public String getKind() {
        return kind;
    }
}
