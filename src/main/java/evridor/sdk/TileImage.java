package evridor.sdk;

import android.graphics.Bitmap;

/**
 * TileImage stores an image together with its format and source.
 */
public class TileImage {
    /**
     * Assigned only in the constructor and never changed, since there are no setters.
     */
    private Bitmap bitmap;
    private String format;
    private MarkerItem source;

    /**
     * Constructor that initializes all the struct data members.
     *
     * @param image  the Bitmap object of the image
     * @param format format of the image
     * @param source the source of the image
     */
    public TileImage(Bitmap image, String format, MarkerItem source) {
        // No argument is checked; a null is stored and returned as null by its getter.
        this.bitmap = image;
        this.format = format;
        this.source = source;
    }

    /**
     * Get the source of the image.
     *
     * @return The source of the image.
     */
    public MarkerItem getSource() {
        return this.source;
    }

    /**
     * Get the format of the image.
     *
     * @return a string representing the image format
     */
    public String getFormat() {
        return this.format;
    }

    /**
     * Get the image in a Bitmap object.
     *
     * @return a Bitmap object of the image.
     */
    public Bitmap getImage() {
        return this.bitmap;
    }

}
