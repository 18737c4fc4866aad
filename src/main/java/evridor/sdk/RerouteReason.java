/*
 * Integer reroute reason codes, plus getReason, which maps a code to a lowercase hyphenated label.
 */
package evridor.sdk;

public class RerouteReason
{
    public static final int DETOUR = 7;
    public static final int CHANGED_WAYPOINTS = 9;
    public static final int REASON_NONE = 0;
    public static final int INITIAL = 1;
    public static final int REASON_UNLABELED = 2;
    public static final int RELOAD = 3;
    public static final int OFF_ROUTE = 4;
    public static final int WRONG_WAY = 5;
    public static final int USER = 6;
    
    public static String getReason(int i)
    {
        switch (i)
        {
            case INITIAL: return "initial";
            case RELOAD: return "reload";
            case OFF_ROUTE: return "off-route";
            case WRONG_WAY: return "wrong-way";
            case USER: return "user";
            case DETOUR: return "detour";
            case CHANGED_WAYPOINTS: return "changed-waypoints";
            
            // REASON_NONE, REASON_UNLABELED and any unknown code fall through to here. For
            // example, getReason(2) gives the empty string, while getReason(4) gives "off-route".
            default: return "";
        }
    }
}
