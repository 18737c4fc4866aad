package evridor.sdk;

import java.util.Hashtable;

public interface ResultFactory {
    /**
     * Creates the RequestManager (tile downloader) for the labeled text. The unknowns table is passed as an untyped
     * Hashtable.
     */
    RequestManager create(LabeledText labeledText, Hashtable unknowns);
}
