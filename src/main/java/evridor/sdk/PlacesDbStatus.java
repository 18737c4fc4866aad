package evridor.sdk;

/**
 * The server's generation of one named place database (from a sync-places-db-status reply).
 */
public class PlacesDbStatus implements Syncable {
    private String name;
    private long generation;

    public PlacesDbStatus(String name, long generation) {
        this.name = name;
        this.generation = generation;
    }

    public long getSyncGeneration() {
        return generation;
    }

    public String getSyncName() {
        return name;
    }
}
