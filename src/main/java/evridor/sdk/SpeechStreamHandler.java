package evridor.sdk;

import com.jalnetec.ab.asr.internal.SpeechStreamHandlerImpl;

/**
 * Handles speech stream events. Instances are created with {@link #create}.
 */

public abstract class SpeechStreamHandler implements com.jalnetec.nb.NBRequest {
    /**
     * Protected so that only subclasses, such as the implementation returned by create, can
     * construct instances.
     */
    protected SpeechStreamHandler() {
    }

    /**
     * Creates a SpeechStreamHandler instance with a given listener.
     *
     * @param listener A ProgressListener instance associated with the SpeechStreamHandler. The parameter must not be
     *                 null.
     * @param context  com.jalnetec.nb.NBContext The context, must not be null or invalid.
     * @return a new instance of SpeechStreamHandler
     * @throws IllegalArgumentException if the listener is null or the context is null or invalid.
     */
    public static SpeechStreamHandler create(
            ProgressListener listener, com.jalnetec.nb.NBContext context) throws IllegalArgumentException {
        // Both arguments are checked before the implementation is built, so an invalid call
        // creates nothing.
        if (listener == null) {
            throw new IllegalArgumentException("listener can't be null");
        }

        if (context == null || !context.isValid()) {
            throw new IllegalArgumentException("invalid context");
        }

        // The concrete type is SpeechStreamHandlerImpl.
        return new SpeechStreamHandlerImpl(listener, (com.jalnetec.nb.LogBase) context);

    }

    /**
     * Receives the parameters of a speech stream event.
     *
     * @param searchParams the parameters of the event.
     */
    public abstract void onSpeechEvent(SearchParams2 searchParams);

}
