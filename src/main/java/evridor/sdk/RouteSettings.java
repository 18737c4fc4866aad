/*
 * Holds five optional route preferences as nullable Longs and converts them to and from TPS
 * elements and an XML string. fromNode sets a field only when its attribute is present. toNode and
 * toXmlString write only non-null fields, so an unset preference stays absent rather than becoming
 * a default value. The three conversions share the same attribute names.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.TypedAttrReader;

/**
 * User settings for routes like: route mode, avoid ferries, avoid tolls and etc.
 */
public class RouteSettings
{

    private static final int HASH_PRIME = 84;
    private static final int HASH_MULTIPLIER = 31;
    /**
     * Null means the preference is unset and is left out of both output forms.
     */
    private Long avoidCarPool;
    private Long avoidFerries;
    private Long avoidHighways;
    private Long avoidTolls;
    private Long vehicleMode;

    public RouteSettings()
    {

    }

    public static RouteSettings fromNode(final TpsNode in)
    {
        // A null node gives null, not an empty settings object.
        if (null == in)
        {
            return null;
        }
        RouteSettings rtnVal = new RouteSettings();
        // Each attribute is read only when present, so absent ones stay null.
        if (in.hasAttr("avoid-car-pool"))
        {
            rtnVal.setAvoidCarPool(new Long(TypedAttrReader
                    .getValue(in, "avoid-car-pool")));
        }
        if (in.hasAttr("avoid-ferries"))
        {
            rtnVal.setAvoidFerries(new Long(TypedAttrReader
                    .getValue(in, "avoid-ferries")));
        }
        if (in.hasAttr("avoid-highways"))
        {
            rtnVal.setAvoidHighways(new Long(TypedAttrReader
                    .getValue(in, "avoid-highways")));
        }
        if (in.hasAttr("avoid-tolls"))
        {
            rtnVal.setAvoidTolls(new Long(TypedAttrReader
                    .getValue(in, "avoid-tolls")));
        }
        if (in.hasAttr("vehicle-mode"))
        {
            rtnVal.setVehicleMode(new Long(TypedAttrReader
                    .getValue(in, "vehicle-mode")));
        }
        return rtnVal;
    }

    public TpsElement toNode()
    {
        // Only non-null fields become attributes of the route-settings element.
        TpsElement out = new TpsElement(
                "route-settings");

        if (null != avoidCarPool)
        {
            TypedAttrReader.setValue(out, "avoid-car-pool", avoidCarPool);
        }

        if (null != avoidFerries)
        {
            TypedAttrReader.setValue(out, "avoid-ferries", avoidFerries);
        }

        if (null != avoidHighways)
        {
            TypedAttrReader.setValue(out, "avoid-highways", avoidHighways);
        }

        if (null != avoidTolls)
        {
            TypedAttrReader.setValue(out, "avoid-tolls", avoidTolls);
        }

        if (null != vehicleMode)
        {
            TypedAttrReader.setValue(out, "vehicle-mode", vehicleMode);
        }
        return out;
    }

    public Long getAvoidCarPool()
    {
        return this.avoidCarPool;
    }

    public Long getAvoidHighways()
    {
        return this.avoidHighways;
    }

    public Long getAvoidFerries()
    {
        return this.avoidFerries;
    }

    public Long getAvoidTolls()
    {
        return this.avoidTolls;
    }

    public Long getVehicleMode()
    {
        return this.vehicleMode;
    }

    public String toXmlString()
    {
        // The markup is built by hand and each value is written as a decimal number. With only
        // avoidTolls set to 1, the result is <route-settings attribute="false"><avoid-tolls
        // attribute="true" type="uint32">1</avoid-tolls></route-settings>.
        StringBuffer out = new StringBuffer();

        out.append("<route-settings attribute=\"false\">");

        if (null != avoidCarPool)
        {
            out
                    .append("<avoid-car-pool attribute=\"true\" type=\"uint32\">");
            out.append(avoidCarPool.longValue());
            out.append("</avoid-car-pool>");
        }
        if (null != avoidFerries)
        {
            out
                    .append("<avoid-ferries attribute=\"true\" type=\"uint32\">");
            out.append(avoidFerries.longValue());
            out.append("</avoid-ferries>");
        }
        if (null != avoidHighways)
        {
            out
                    .append("<avoid-highways attribute=\"true\" type=\"uint32\">");
            out.append(avoidHighways.longValue());
            out.append("</avoid-highways>");
        }
        if (null != avoidTolls)
        {
            out
                    .append("<avoid-tolls attribute=\"true\" type=\"uint32\">");
            out.append(avoidTolls.longValue());
            out.append("</avoid-tolls>");
        }
        if (null != vehicleMode)
        {
            out
                    .append("<vehicle-mode attribute=\"true\" type=\"uint32\">");
            out.append(vehicleMode.longValue());
            out.append("</vehicle-mode>");
        }
        out.append("</route-settings>");

        return out.toString();
    }

    /**
     * Passing null clears the preference so it is no longer written out.
     */
    public void setAvoidCarPool(Long avoidCarPool)
    {
        this.avoidCarPool = avoidCarPool;
    }

    public void setAvoidFerries(Long avoidFerries)
    {
        this.avoidFerries = avoidFerries;
    }

    public void setAvoidTolls(Long avoidTolls)
    {
        this.avoidTolls = avoidTolls;
    }

    public void setVehicleMode(Long vehicleMode)
    {
        this.vehicleMode = vehicleMode;
    }

    public void setAvoidHighways(Long avoidHighways)
    {
        this.avoidHighways = avoidHighways;
    }
}
