/*
 * Names a wanted content item by a byte type code, a name and a country, and maps between type
 * codes and their text names. fromName and toName are inverses over the eight names declared as
 * constants, and anything else throws IllegalArgumentException. sendRequest passes a check value,
 * the tile layer code for this item's type name, and the country to ConfigLog.
 */
package evridor.sdk;

public class WantedContent
{

    public static final String INIT = "init";
    public static final String CITY_MODELS = "city models";
    public static final String TEXTURES_CITY_MODELS_COMMON = "textures-city-models-common";
    public static final String JUNCTIONS = "junctions";
    public static final String REALISTIC_SIGNS = "realistic signs";
    public static final String TEXTURES = "textures";
    public static final String SPEED_SIGNS = "speed signs";
    public static final String SPECIAL_REGIONS = "special regions";
    private byte dataType;
    private String name;
    private String country;

    public WantedContent(byte dataType1, String name1, String country1)
    {
        dataType = dataType1;
        name = name1;
        country = country1;
    }

    /**
     * Matching ignores case, so "Junctions" gives 1 while toName(1) returns "junctions". A null
     * name throws NullPointerException from equalsIgnoreCase.
     */
    public static byte fromName(String name)
    {
        if(name.equalsIgnoreCase("init"))
        {
            return -1;
        }
        if(name.equalsIgnoreCase("city models"))
        {
            return 0;
        }
        if(name.equalsIgnoreCase("junctions"))
        {
            return 1;
        }
        if(name.equalsIgnoreCase("realistic signs"))
        {
            return 4;
        }
        if(name.equalsIgnoreCase("speed signs"))
        {
            return 5;
        }
        if(name.equalsIgnoreCase("special regions"))
        {
            return 6;
        }
        if(name.equalsIgnoreCase("textures"))
        {
            return 3;
        }
        if(name.equalsIgnoreCase("textures-city-models-common"))
        {
            return 2;
        } else
        {
            // Unknown names throw with no message, unlike toName, which includes the bad code.
            throw new IllegalArgumentException();
        }
    }

    public static String toName(byte dataType)
    {
        if(dataType == -1)
        {
            return "init";
        }
        if(dataType == 0)
        {
            return "city models";
        }
        if(dataType == 1)
        {
            return "junctions";
        }
        if(dataType == 4)
        {
            return "realistic signs";
        }
        if(dataType == 5)
        {
            return "speed signs";
        }
        if(dataType == 6)
        {
            return "special regions";
        }
        if(dataType == 3)
        {
            return "textures";
        }
        if(dataType == 2)
        {
            return "textures-city-models-common";
        } else
        {
            throw new IllegalArgumentException((new StringBuilder()).append("WantedContet.getDataTypeString( ").append(dataType).append(" )").toString());
        }
    }

    public String getCountry()
    {
        return country;
    }

    public void sendRequest(byte contentCheck)
    {
        // A dataType outside -1 to 6 makes toName throw here, before ConfigLog is called, since
        // the constructor does not check the code.
        ConfigLog.writeWantedContent(contentCheck, ConfigLog.tileLayerCode(toName(getDataType())), getCountry());
    }

    public String getName()
    {
        return name;
    }

    public byte getDataType()
    {
        return dataType;
    }

}
