/*
 * Holds a country code and a driving side read from the "code" and "driving-side" attributes of a
 * TPS node, and reports right-side driving when the side text is "R" in either case.
 */
package com.jalnetec.nb.internal.data;

import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.StringAttr;

public class CountryInfo
{
    public static final String LEFT_SIDE = "L";
    public static final String RIGHT_SIDE = "R";
    private String countryCode;

    public CountryInfo(TpsNode xml)
    {
        this.countryCode = StringAttr.getText(xml, "code");
        this.drivingSide = StringAttr.getText(xml, "driving-side");
    }

    private String drivingSide;

    public String getCountryCode()
    {
        return countryCode;
    }

    @Override
    public String toString()
    {
        return new StringBuffer().append(countryCode).append("(Country code), ")
                .append(drivingSide).append("(Driving side)").toString();
    }

    public boolean isRightSideDriving()
    {
        // A null drivingSide gives false here, because equalsIgnoreCase returns false for a null
        // argument.
        return RIGHT_SIDE.equalsIgnoreCase(drivingSide);
    }
}
