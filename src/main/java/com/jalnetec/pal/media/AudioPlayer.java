package com.jalnetec.pal.media;

import java.io.ByteArrayOutputStream;

/**
 * Base player that keeps the listener list. Subclasses do the playback and report events through
 * notifyListeners.
 */
public abstract class AudioPlayer {

    /**
     * Implement this interface to track media events.
     */
    public interface PlayerListener {
        public static final int START           = 0;
        public static final int PAUSE           = 1;
        public static final int SEEK            = 2;
        public static final int BUFFER          = 3;
        public static final int PROGRESS        = 4;
        public static final int DATA            = 5;
        public static final int ERROR           = 6;
        public static final int END             = 7;
        public static final int STOPPED         = 8;
        public static final int VOLUME          = 9;
        public static final int TONE            = 10;
        public static final int DTMF            = 11;
        public static final int RESUME          = 12;
        public static final int MUTE            = 13;
        public static final int EVENT_RECORD    = 14;
        public static final int EVENT_RECORD_STOP = 15;
        public static final int EVENT_ALARM     = 16;

        /**
         * Updates event status.
         *
         * @param player Audio player that called the method.
         * @param event Type of event.
         * @param eventData Data of the event.
         */
        public void onEvent(AudioPlayer player, int event, Object eventData);
    }

    /**
     * Only the first listenerCount slots are live. Slots past that are null or spare capacity.
     */
    private PlayerListener[]    listeners;
    private int                 listenerCount;
    protected boolean           endOfMedia;

    public AudioPlayer() {
        listeners = new PlayerListener[0];
    }

    public abstract boolean fillBuffer(ByteArrayOutputStream buffer);

    /**
     * Set the source of data to play.
     * @param source Where the data is from.
     * @param type type of the data source.
     */
    public abstract void setSource(Object source, int type);

    /**
     * Set repeat mode.
     * @param repeat Set loop mode to ON/OFF
     */
    public abstract void setRepeat(boolean repeat);

    /**
     * Check if the device is playing.
     * @return true if the audio is playing.
     */
    public abstract boolean isPlaying();

    /**
     * Removes all listeners.
     */
    public synchronized void clearListeners() {
        // A new empty array is installed straight away, so addListener never sees a null array and
        // can always read its length.
        listeners = null;
        listenerCount = 0;
        listeners = new PlayerListener[0];
    }

    /**
     * Only sets the flag. Nothing in this class ever clears it.
     */
    public void setEndOfMedia() {
        endOfMedia = true;
    }

    /**
     * Callbacks run while this player's lock is held, on the caller's thread.
     */
    protected synchronized void notifyListeners(int event, Object data) {

        for (int i = 0 ; i < listenerCount ; i++) {
            listeners[i].onEvent(this, event, data);
        }
    }

    public synchronized void addListener(PlayerListener listener) {
        // Already being listened to?
        for (int i = 0 ; i < listenerCount ; i++) {
            // Matching is by identity, so adding the same instance again has no effect and entries
            // stay unique.
            if (listeners[i] == listener) {
                return; // yes
            }
        }

        // Need to regrow the array?
        if (listenerCount == listeners.length) {
            // Capacity grows four slots at a time: 0, then 4, then 8, and so on.
            PlayerListener[] newListeners = new PlayerListener[listenerCount + 4];
            System.arraycopy(listeners, 0, newListeners, 0, listeners.length);
            listeners = newListeners;
        }
        listeners[listenerCount] = listener;
        listenerCount++;
    }

    public synchronized void removeListener(PlayerListener listener) {

        for (int i = 0 ; i < listenerCount ; i++) {
            // Entries are unique, so at most one slot can match.
            if (listeners[i] == listener) {

                // Shift up
                if (i < listenerCount - 1) {
                    System.arraycopy(listeners, i + 1, listeners, i,
                                     (listenerCount - i - 1));
                }
                // Clears the vacated last slot so the array holds no reference to the removed
                // listener.
                listeners[listenerCount - 1] = null;
                listenerCount--;
            }
        }
    }

    public abstract boolean seek(int time);

    public abstract void stop();

    public abstract void load();

    public abstract boolean isLoaded();
}
