/*
 * Carries the data for a license request: ids, vendor, device and client details, a promo code, an
 * action and a list of LicenseResponse objects. The action is checked against five allowed names
 * both by the full constructor and by setAction, through checkValid. STATUS_CODES gathers the six
 * status constants into one array.
 */
package evridor.sdk;

import java.util.Vector;

public class LicenseRequest2
{

    public static final String ACTION_CREATE = "Create";
    public static final String ACTION_LIST = "List";
    public static final String ACTION_UPDATE = "Update";
    public static final String ACTION_DELETE = "Delete";
    public static final String ACTION_VALIDATE = "Validate";
    public static final String STATUS_UNKNOWN = "-1";
    public static final String STATUS_INVALID = "-2";
    public static final String STATUS_DENIED = "-3";
    public static final String STATUS_EXPIRED = "-4";
    public static final String STATUS_FAILED = "-5";
    public static final String STATUS_NOT_SUPPORTED = "-10";
    public static final String STATUS_CODES[] = {
        "-1", "-2", "-3", "-4", "-5", "-10"
    };
    private String promoCode;
    private String language;
    private Vector licenses;
    private String requestId;
    private String transactionId;
    private String vendorName;
    private String country;
    private String deviceId;
    private String clientVersion;
    private String action;

    public LicenseRequest2()
    {
        licenses = new Vector();
    }

    /**
     * Parameters map in order: s to requestId, s1 to transactionId, s2 to vendorName, s3 to
     * country, s4 to deviceId, s5 to clientVersion and s6 to action. The action is checked before
     * any field is assigned.
     */
    public LicenseRequest2(String s, String s1, String s2, String s3, String s4, String s5, String s6)
    {
        licenses = new Vector();
        checkValid(s6, (new String[] {
            "Create", "List", "Update", "Delete", "Validate"
        }));
        requestId = s;
        transactionId = s1;
        vendorName = s2;
        country = s3;
        deviceId = s4;
        clientVersion = s5;
        action = s6;
    }

    /**
     * Returns without checking when the value is null or the allowed list is null or empty.
     * Otherwise it scans the whole list and throws IllegalArgumentException if no entry matches.
     * Matching is exact and case-sensitive, so "Create" passes and "create" throws.
     */
    public static final void checkValid(String s, String as[])
    {
        if(s == null || as == null || as.length == 0)
            return;
        boolean flag = false;
        int i = 0;
        do
        {
            if(i >= as.length)
            {
                if(!flag)
                    throw new IllegalArgumentException("Invalid value");
                return;
            }
            if(s.equals(as[i]))
                flag = true;
            i++;
        } while(true);
    }

    /**
     * Appends to the current licenses Vector, which may be one a caller supplied through
     * setLicenses.
     */
    public void addLicense(LicenseResponse licenseresponse)
    {
        licenses.addElement(licenseresponse);
    }

    public void setRequestId(String s)
    {
        requestId = s;
    }

    public void setTransactionId(String s)
    {
        transactionId = s;
    }

    public void setPromoCode(String s)
    {
        promoCode = s;
    }

    /**
     * Rejects any non-null value outside the five action names; null is accepted and clears the
     * action.
     */
    public void setAction(String s)
    {
        checkValid(s, (new String[] {
            "Create", "List", "Update", "Delete", "Validate"
        }));
        action = s;
    }

    public void setClientVersion(String s)
    {
        clientVersion = s;
    }

    public void setVendorName(String s)
    {
        vendorName = s;
    }

    public void setDeviceId(String s)
    {
        deviceId = s;
    }

    public String getAction()
    {
        return action;
    }

    public String getCountry()
    {
        return country;
    }

    public String getLanguage()
    {
        return language;
    }

    public Vector getLicenses()
    {
        return licenses;
    }

    public String getPromoCode()
    {
        return promoCode;
    }

    public String getRequestId()
    {
        return requestId;
    }

    public String getTransactionId()
    {
        return transactionId;
    }

    public String getVendorName()
    {
        return vendorName;
    }

    public String getClientVersion()
    {
        return clientVersion;
    }

    public String getDeviceId()
    {
        return deviceId;
    }

    /**
     * Keeps the caller's Vector reference instead of copying it, so later addLicense calls append
     * to that same object.
     */
    public void setLicenses(Vector vector)
    {
        licenses = vector;
    }

    public void setCountry(String s)
    {
        country = s;
    }

    public void setLanguage(String s)
    {
        language = s;
    }
}
