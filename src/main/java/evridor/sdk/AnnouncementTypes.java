/*
 * Shared numeric codes for kinds of announcement, grouped as navigation (0 to 8), speed limit (10
 * to 11), camera (20 to 21), traffic (30 to 34) and extended (70 to 73). Implementers and callers
 * read them as plain constants.
 */
package evridor.sdk;

public interface AnnouncementTypes {

    // Navigation announcement types
    byte ANNOUNCEMENT_TYPE_NAV_PAST                     = 0;
    byte ANNOUNCEMENT_TYPE_NAV_TURN                     = 1;
    byte ANNOUNCEMENT_TYPE_NAV_PREPARE                  = 2;
    byte ANNOUNCEMENT_TYPE_NAV_SHOW_TURN                = 3;
    byte ANNOUNCEMENT_TYPE_NAV_CONTINUE                 = 4;
    byte ANNOUNCEMENT_TYPE_NAV_RECALC                   = 5;
    byte ANNOUNCEMENT_TYPE_NAV_SOFT_RECALC              = 6;
    byte ANNOUNCEMENT_TYPE_NAV_RECALC_CONFIRM           = 7;
    byte ANNOUNCEMENT_TYPE_NAV_RECALC_TRAFFIC           = 8;
    // Speed limit announcement types
    byte ANNOUNCEMENT_TYPE_SPEED_LIMIT_SPEEDING_ALERT   = 10;
    byte ANNOUNCEMENT_TYPE_SPEED_LIMIT_SCHOOL_ZONE_ALERT= 11;
    // Extended announcements
    short ANNOUNCEMENT_TYPE_EXTENDED_70                 = 70;    // 0x0046
    short ANNOUNCEMENT_TYPE_EXTENDED_71                 = 71;    // 0x0047
    short ANNOUNCEMENT_TYPE_EXTENDED_72                 = 72;    // 0x0048
    short ANNOUNCEMENT_TYPE_EXTENDED_73                 = 73;    // 0x0049
    // Camera announcements
    byte ANNOUNCEMENT_TYPE_CAMERA                        = 20;
    byte ANNOUNCEMENT_TYPE_CAMERA_SPEEDING              = 21;
    // Traffic announcement types
    byte ANNOUNCEMENT_TYPE_TRAFFIC_TRIP_DELAY           = 30;
    byte ANNOUNCEMENT_TYPE_TRAFFIC_CONGESTION           = 31;
    byte ANNOUNCEMENT_TYPE_TRAFFIC_IN_CONGESTION        = 32;
    byte ANNOUNCEMENT_TYPE_TRAFFIC_INCIDENT             = 33;
    byte ANNOUNCEMENT_TYPE_TRAFFIC_UPDATE               = 34;

}
