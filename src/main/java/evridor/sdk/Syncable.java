/*
 * Exposes a sync generation number and a name for synchronisation.
 */
package evridor.sdk;

public interface Syncable {
    long getSyncGeneration();

    String getSyncName();
}
