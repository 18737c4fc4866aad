/*
 * Converts between PhoneNumber objects and "phone" elements. parsePhone maps the kind label to a
 * type by its position in KINDS and reads the number parts. buildPhone writes the type name and
 * the parts back, adding ext only when an extension is set.
 */
package com.jalnetec.nb.internal.data;

import com.jalnetec.nb.data.PhoneNumber;
import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrStrings;

/**
 * Reads and writes a "phone" element: kind (the type label), country, area, number and ext.
 */
public class PhoneConverter {
    /**
     * The order must follow the type numbers, because a label's index here becomes the phone's
     * type. For example, the third label gives type 2.
     */
    private static final String[] KINDS = {PhoneNumber.PRIMARY_LABEL, PhoneNumber.SECONDARY_LABEL,
            PhoneNumber.NATIONAL_LABEL, PhoneNumber.MOBILE_LABEL, PhoneNumber.FAX_LABEL};

    /** An unknown or missing kind gives a primary number. */
    public static PhoneNumber parsePhone(TpsNode node) {
        String kind = AttrStrings.getOptionalString(node, "kind");
        int type = PhoneNumber.TYPE_PRIMARY;
        for (int i = 0; i < KINDS.length; i++) {
            // The loop has no break, so a label listed twice would take its last index. A null
            // kind matches nothing because equals is called on the label.
            if (KINDS[i].equals(kind)) type = i;
        }
        PhoneNumber phone = new PhoneNumber(type, AttrStrings.getOptionalString(node, "country"),
                AttrStrings.getOptionalString(node, "area"), AttrStrings.getString(node, "number"));
        if (node.hasAttr("ext")) {
            phone.setExtension(AttrStrings.getString(node, "ext"));
        }
        return phone;
    }

    public static TpsElement buildPhone(PhoneNumber phone) {
        TpsElement node = new TpsElement("phone");
        AttrStrings.setString(node, "kind", phone.getTypeName());
        AttrStrings.setString(node, "country", phone.getCountryCode());
        AttrStrings.setString(node, "area", phone.getAreaCode());
        AttrStrings.setString(node, "number", phone.getNumber());
        if (phone.getExtension() != null) {
            AttrStrings.setString(node, "ext", phone.getExtension());
        }
        return node;
    }
}
