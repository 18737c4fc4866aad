package evridor.sdk;

/**
 * Exposes an image URL plus title, subtitle and description text for one item.
 */
public interface MediaItem {
    String getImageUrl();

    String getTitle();

    String getSubtitle();

    String getDescription();
}
