/*
 * Holds one mutable match record exposed through SegMatchInfo. It stores a time, a projected
 * latitude and longitude, heading, distance, a remaining amount, travel speed, maneuver and
 * segment indices, a direction-match flag and a match type. Every setter stores its argument
 * unchanged and every getter returns the stored field, with no validation and no derived values.
 * toString writes all eleven fields for logging.
 */
package com.jalnetec.nb.navigation.internal;

public class SegMatch
        implements SegMatchInfo
{
    /**
     * No constructor sets the fields, so each reads as zero or false until its setter is called.
     */
    private long time;
    private double projLat;
    private double projLon;
    private double heading;
    private double distance;
    private boolean dirMatch;
    /**
     * Stored through setMatchType and only echoed back by getMatchType and toString.
     */
    private short matchType;
    private double remain;
    private int maneuver;
    private int segment;
    private double travelSpeed;

    @Override
    public boolean isDirMatch()
    {
        return dirMatch;
    }

    @Override
    public double getRemain()
    {
        return remain;
    }

    @Override
    public double getTravelSpeed()
    {
        return travelSpeed;
    }

    /**
     * Stored as given; nothing here keeps it consistent with distance, maneuver or segment.
     */
    @Override
    public void setRemain(double remain)
    {
        this.remain = remain;
    }

    @Override
    public void setTravelSpeed(double travelSpeed)
    {
        this.travelSpeed = travelSpeed;
    }

    @Override
    public void setMatchType(short matchType)
    {
        this.matchType = matchType;
    }

    @Override
    public void setDirMatch(boolean dirMatch)
    {
        this.dirMatch = dirMatch;
    }

    @Override
    public void setManeuver(int maneuver)
    {
        this.maneuver = maneuver;
    }

    @Override
    public void setSegment(int segment)
    {
        this.segment = segment;
    }

    @Override
    public double getDistance()
    {
        return distance;
    }

    @Override
    public double getHeading()
    {
        return heading;
    }

    @Override
    public long getTime()
    {
        return time;
    }

    @Override
    public void setDistance(double distance)
    {
        this.distance = distance;
    }

    @Override
    public void setHeading(double heading)
    {
        this.heading = heading;
    }

    @Override
    public void setTime(long time)
    {
        this.time = time;
    }


    /**
     * Fields appear in a fixed order that differs from declaration order: time, travelSpeed,
     * maneuver, segment, remain, distance, projLat, projLon, heading, dirMatch, matchType.
     */
    @Override
    public String toString()
    {
        StringBuffer tmp = new StringBuffer();
        tmp.append("SegMatch [time=").append(time);
        tmp.append(", travelSpeed=").append(travelSpeed);
        tmp.append(", maneuver=").append(maneuver);
        tmp.append(", segment=").append(segment);
        tmp.append(", remain=").append(remain);
        tmp.append(", distance=").append(distance);
        tmp.append(", projLat=").append(projLat);
        tmp.append(", projLon=").append(projLon);
        tmp.append(", heading=").append(heading);
        tmp.append(", dirMatch=").append(dirMatch);
        tmp.append(", matchType=").append(matchType);
        tmp.append("]");
        return tmp.toString();
    }


    @Override
    public double getProjLat()
    {
        return projLat;
    }


    @Override
    public double getProjLon()
    {
        return projLon;
    }


    @Override
    public short getMatchType()
    {
        return matchType;
    }


    @Override
    public void setProjLat(double projLat)
    {
        this.projLat = projLat;
    }


    @Override
    public int getManeuver()
    {
        return maneuver;
    }


    @Override
    public int getSegment()
    {
        return segment;
    }


    @Override
    public void setProjLon(double projLon)
    {
        this.projLon = projLon;
    }
}
