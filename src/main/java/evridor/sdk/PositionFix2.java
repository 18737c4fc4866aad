package evridor.sdk;

/**
 * Represents a position fix from a location provider. It also contains a source value.
 */

public final class PositionFix2 {
    /**
     * No setters exist, so a fix's values never change after construction.
     */
    private PositionInfo location = null;

    private int accuracy = 0;

    private String source = null;

    /**
     * Class constructor.
     * 
     * @param location Location information. 
     * @param accuracy The accuracy of the position fix.
     */
    public PositionFix2(PositionInfo location, int accuracy) {
        // A fix built without a source has a null source, so callers of getSource must allow for
        // null.
        this(location, accuracy, null);
    }

    /**
     * Class constructor.
     * 
     * @param location
     *            Location information.
     * @param accuracy
     *            The accuracy of the position fix.
     * @param source
     *            The source of the position fix.
     */
    public PositionFix2(PositionInfo location, int accuracy, String source) {
        // No argument is checked: location may be null and accuracy is stored as given, including
        // zero or negative values.
        this.location = location;
        this.accuracy = accuracy;
        this.source = source;
    } 

    /**
     * Returns the location of the position fix
     * @return Location of fix
     */
    public PositionInfo getLocation() {
        return location;
    }

    /**
     * Get the accuracy of the location of this position fix.
     *
     * @return Accuracy of this position fix
     */
    public int getAccuracy() {
        return accuracy;
    }

    /**
     * Get the source of this position fix
     * 
     * @return Source of position fix
     */
    public String getSource() {
        return source;
    }
}
