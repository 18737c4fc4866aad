package evridor.sdk;

/**
 * An open time range on one day of the week; start and end as sent by the server.
 */
public class TimeRange {
    private int dayOfWeek, startTime, endTime;

    public TimeRange(int dayOfWeek, int startTime, int endTime) {
        this.dayOfWeek = dayOfWeek;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public int getDayOfWeek() { return dayOfWeek; }

    public int getStartTime() { return startTime; }

    public int getEndTime() { return endTime; }
}
