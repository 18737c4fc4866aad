package evridor.sdk;

public interface ScaleListener extends ResponseListener2 {

    /**
     * -999.0F marks a scale that has not been set.
     */
    float UNSET_SCALE = -999.0F;

    /**
     * Sets the scale of the map.
     */
    void setScale(float scale);

}
