/*
 * Holds an image URL on top of the search-filter data inherited from SearchFilterHolder.
 */
package evridor.sdk;

public class ImageResult extends SearchFilterHolder
{

    String imageUrl;

    public ImageResult()
    {
    }

    public ImageResult(String imageUrl)
    {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl)
    {
        this.imageUrl = imageUrl;
    }
}
