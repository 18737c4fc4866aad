/*
 * Collects key entries, each holding an id, a type string, a PhoneNumber and an optional
 * LocationFix, for a registry whose byte type is fixed at construction. Entries can be added only
 * when that type is TYPE_VZ_RSA; for any other type addEntry throws IllegalArgumentException, so
 * such a registry stays empty. Entries keep insertion order in a Vector, and getEntries returns
 * that Vector directly.
 */
package evridor.sdk;

import java.util.Vector;

public class KeyRegistry
{
    /**
     * Immutable holder for one entry; the four-argument constructor calls the three-argument one
     * and then sets the LocationFix, which otherwise stays null.
     */
    public static final class KeyEntry
    {

        private String keyId;
        private String type;
        private com.jalnetec.nb.data.PhoneNumber data;
        private LocationFix extra;

        KeyEntry(String s, String s1, com.jalnetec.nb.data.PhoneNumber phonenumber)
        {
            keyId = s;
            type = s1;
            data = phonenumber;
        }

        KeyEntry(String s, String s1, com.jalnetec.nb.data.PhoneNumber phonenumber, LocationFix locationfix)
        {
            this(s, s1, phonenumber);
            extra = locationfix;
        }

        public String getId()
        {
            return keyId;
        }

        public String getType()
        {
            return type;
        }

        public com.jalnetec.nb.data.PhoneNumber getData()
        {
            return data;
        }

        public LocationFix getExtra()
        {
            return extra;
        }

        /**
         * Packs the LocationFix through ByteConverter.packGpsFix.
         */
        public byte[] getExtraBytes()
        {
            return ByteConverter.packGpsFix(extra);
        }
    }


    public static final byte TYPE_BASIC = 1;
    public static final byte TYPE_DEFAULT = 2;
    public static final byte TYPE_VZ_RSA = 3;
    private byte type;
    private Vector entries;

    public KeyRegistry()
    {
        type = 2;
        entries = new Vector();
    }

    /**
     * The argument is not checked against the three constants; its only effect here is whether
     * addEntry succeeds.
     */
    public KeyRegistry(byte byte0)
    {
        type = 2;
        entries = new Vector();
        type = byte0;
    }

    // seconds since the GPS epoch
    public static long getTimestamp()
    {
        return System.currentTimeMillis() / 1000L - 0x12d53d80L;
    }

    public void addEntry(String s, String s1, com.jalnetec.nb.data.PhoneNumber phonenumber)
    {
        if(type != 3)
        {
            throw new IllegalArgumentException("Invalid type, must initialize instance with TYPE_VZ_RSA");
        } else
        {
            entries.addElement(new KeyEntry(s, s1, phonenumber));
            return;
        }
    }

    public void addEntry(String s, String s1, com.jalnetec.nb.data.PhoneNumber phonenumber, LocationFix locationfix)
    {
        if(type != 3)
        {
            throw new IllegalArgumentException("Invalid type, must initialize instance with TYPE_VZ_RSA");
        } else
        {
            entries.addElement(new KeyEntry(s, s1, phonenumber, locationfix));
            return;
        }
    }

    public byte getType()
    {
        return type;
    }

    public Vector getEntries()
    {
        return entries;
    }
}
