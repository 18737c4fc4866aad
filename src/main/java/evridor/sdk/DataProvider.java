package evridor.sdk;

/**
 * A running estimate fed with fixes (RollingAccumulator; ExtrapolationProcessor's speed estimator).
 */
public interface DataProvider {
    /** Adds the fix, or clears the history when it was not updated. */
    void onItemUpdate(LocationFix fix, boolean updated);

    /** The current estimate, null while there is none. */
    SpeedHeading getData();
}
