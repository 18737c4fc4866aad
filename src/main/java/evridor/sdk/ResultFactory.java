package evridor.sdk;

import java.util.Hashtable;

public interface ResultFactory {
    /**
     * Creates a RequestDispatcher for the labeled text. The unknowns table is passed as an untyped
     * Hashtable.
     */
    RequestDispatcher create(LabeledText labeledText, Hashtable unknowns);
}
