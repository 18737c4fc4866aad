package evridor.sdk;

/**
 * Additional information associated with a map item.
 */
public class MapItemInfo extends BinaryResponse {
    /**
     * These fields are package-private, so code in this package can set them without the setters.
     */
    String label;
    /**
     * Sets the label for an item
     *
     * @param label the label to set
     */
    public void setLabel(String label) {
        this.label = label;
    }

    String alternateName;

    /**
     * Sets the alternate name for a map item.
     *
     * @param alternateName the alternate name
     */
    public void setAlternateName(String alternateName) {
        this.alternateName = alternateName;
    }


    String description;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }


    /**
     * Returns the title of this item -- its alternate name.
     *
     * @return the alternate name
     */
    public String getTitle() {
        // The title is the alternate name, not the label, and stays null until setAlternateName is
        // called.
        return alternateName;
    }

    /**
     * Returns the secondary name -- the label
     *
     * @return the label
     */
    public String getSecondaryName() {
        // The secondary name is the label and stays null until setLabel is called.
        return label;
    }


}
