/*
 * Carries the last timestamp and language, both fixed at construction, plus a settable
 * message-notification flag that RequestSession copies onto each MessageRequest it starts.
 */
package evridor.sdk;

public class LocationRequestParams {
    private long lastTimeStamp;
    private String language;
    /**
     * Stays false until setWantMessageNotification is called.
     */
    private boolean wantMessageNotification;

    public LocationRequestParams(long lastTimeStamp, String language) {
        this.lastTimeStamp = lastTimeStamp;
        this.language = language;
    }

    public String getLanguage() {
        return language;
    }

    public long getLastTimeStamp() {
        return lastTimeStamp;
    }

    public boolean getWantMessageNotification() {
        return wantMessageNotification;
    }

    public void setWantMessageNotification(boolean wantMessageNotification) {
        this.wantMessageNotification = wantMessageNotification;
    }
}
