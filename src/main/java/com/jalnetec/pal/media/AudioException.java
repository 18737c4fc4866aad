package com.jalnetec.pal.media;

/**
 * Audio failure identified by one of the ERROR_ codes below. It stores no message or cause, and
 * the code can be changed after construction.
 */
public class AudioException extends Exception {
    public static final int ERROR_INIT      = 1;
    public static final int ERROR_PLAYBACK  = 2;
    public static final int ERROR_RECORD    = 3;

    private int errorCode;

    /**
     * @param errorCode Error code
     */
    public AudioException(int errorCode) {
        super();
        this.errorCode = errorCode;
    }

    /**
     * @return Error code
     */
    public int getErrorCode() {
        return this.errorCode;
    }

    /**
     * Sets the audio error code.
     *
     * @param errorCode Error code
     *
     * @see #ERROR_INIT
     * @see #ERROR_PLAYBACK
     * @see #ERROR_RECORD
     */
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
