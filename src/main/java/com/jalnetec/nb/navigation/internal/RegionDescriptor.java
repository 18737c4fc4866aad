package com.jalnetec.nb.navigation.internal;

import com.jalnetec.nb.data.RouteRegion;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.LongAttrReader;
import com.jalnetec.tps.attrio.TypedAttrReader;

import evridor.sdk.RouteInfo2;

/**
 * The descriptor for a region on a route.
 */
public class RegionDescriptor implements RouteRegion {

    // The dataset id.
    private final String datasetId;

    // The sign id for signs.
    private final String signId;

    // The description of the region.
    private final String description;

    // The version of the region.
    private final String version;

    // The identifier.
    private final int regionId;

    // The start maneuver number.
    private final int startManeuverIndex;

    // The start maneuver offset.
    private final double startManeuverOffset;

    // The end maneuver number.
    private final int endManeuverIndex;

    // The end maneuver offset.
    private final double endManeuverOffset;

    // The start time of the next occurrence of the region.
    private final long nextOccurrenceStartTime;

    // The end time of the next occurrence of the region.
    private final long nextOccurrenceEndTime;

    // The position of the region start on the route.
    private final double startPosition;

    // The cumulative length of the region.
    private final int length;

    // The type of the region.
    private final String type;

    // The image data.
    private byte[] image;

    /**
     * Build the region element. Creates a region.
     */
    public RegionDescriptor(TpsNode node, RouteInfo2 rawRoute, int regionId) {

        // Store the simple values.
        this.regionId = regionId;
        // rawRoute must hold a step at start-maneuver-index and at every index through
        // end-maneuver-index, or the position and length work below fails. startPosition is that
        // start step's remaining distance plus the start offset, e.g. 5000 + 200 = 5200.
        this.type = com.jalnetec.tps.attrio.AttrStrings.getString(node, "region-type");
        this.description = com.jalnetec.tps.attrio.AttrStrings.getString(node, "region-description");
        this.signId = com.jalnetec.tps.attrio.AttrStrings.getString(node, "sign-id");
        this.version = com.jalnetec.tps.attrio.AttrStrings.getString(node, "version");
        this.datasetId = com.jalnetec.tps.attrio.AttrStrings.getString(node, "dataset-id");

        // Store the maneuver index and offsets.
        startManeuverIndex = (int) TypedAttrReader.getLong(node, "start-maneuver-index");
        startManeuverOffset = LongAttrReader.getDouble(node, "start-maneuver-offset");
        // Both indices are narrowed from long to int, so values outside int range wrap.
        endManeuverIndex = (int) TypedAttrReader.getLong(node, "end-maneuver-index");
        endManeuverOffset = LongAttrReader.getDouble(node, "end-maneuver-offset");

        // Store the next occurrence time bounds.
        nextOccurrenceStartTime = TypedAttrReader.getLong(node, "next-occurrence-start-time");
        // The time bounds are stored as read, with no ordering check between start and end.
        nextOccurrenceEndTime = TypedAttrReader.getLong(node, "next-occurrence-end-time");

        // Compute the position on the route of the start of the region.
        startPosition = rawRoute.getStep(startManeuverIndex).getDistanceRemaining() +
                        this.startManeuverOffset;

        // Now compute the length of the whole thing, truncating at each step.
        int accLength = 0;
        // The start step counts from its offset to its end, middle steps count whole, and the end
        // step counts up to its offset. Example: start step 2 at offset 100 with distance 500,
        // step 3 of 800, end step 4 at offset 300. That gives 400 + 800 + 300 = 1500. If the end
        // index is below the start index, length stays 0.
        for (int i = startManeuverIndex; i <= endManeuverIndex; i++) {
            if (i == startManeuverIndex || i == endManeuverIndex) {
                if (i == startManeuverIndex && i == endManeuverIndex) {
                    // Within a single step, only the span between the two offsets counts, e.g. 300
                    // - 100 = 200. The compound assignment truncates any fraction to int.
                    accLength += endManeuverOffset - startManeuverOffset;
                } else if (i == startManeuverIndex) {
                    // The compound assignment narrows the double result to int, dropping any
                    // fraction.
                    accLength += (rawRoute.getStep(startManeuverIndex).getDistance() -
                                  startManeuverOffset);
                } else {
                    // The end offset is truncated to int before it is added.
                    accLength += (int) endManeuverOffset;
                } // endif
            } else {
                accLength += rawRoute.getStep(i).getDistance();
            } // endif
        } // endfor
        length = accLength;
    } // endproc RegionDescriptor.

    /**
     * Set the image data.
     *
     * @param data the data
     */
    public void setImage(byte[] data) {
        // The array is stored as given, not copied, so later changes to it show through getImage.
        image = data;
    } // endproc setImage.

    /**
     * Check the equality of this object.
     *
     * @param o the instance to compare to
     * @return true if equal, or false otherwise
     */
    @Override
    public boolean equals(Object o) {
        // Handle the trivial case.
        if (this == o) {
            return true;
        }

        // Check the class.
        if (!(o instanceof RegionDescriptor)) {
            return false;
        }
        RegionDescriptor rOther = (RegionDescriptor) o;

        // Equality rests on regionId alone. Two descriptors with different content but the same id
        // are equal.
        return regionId == rOther.regionId;
    } // endproc equals.

    /**
     * Get the ID of the dataset which provides the region content.
     *
     * @return the dataset ID
     */
    @Override
    public String getDatasetId() {
        return datasetId;
    } // endproc getDatasetId.


    /**
     * Get the description of the region.
     *
     * @return the description string
     */
    @Override
    public String getDescription() {
        return description;
    } // endproc getDescription.


    /**
     * Get the image.
     *
     * @return the image data, as a byte array
     */
    @Override
    public byte[] getImage() {
        return image;
    } // endproc getImage.


    /**
     * Get the length of the region.
     *
     * @return the region length
     */
    @Override
    public int getLength() {
        return length;
    } // endproc getLength.


    /**
     * Get the unique region identifier.
     *
     * @return the region identifier
     */
    @Override
    public int getRegionId() {
        return regionId;
    } // endproc getRegionId.


    /**
     * Get the type of the region.
     *
     * @return the region type
     */
    @Override
    public String getType() {
        return type;
    } // endproc getType.


    /**
     * Get the version of the region.
     *
     * @return the version
     */
    @Override
    public String getVersion() {
        return version;
    } // endproc getVersion.


    /**
     * Get the hashcode for this object.
     *
     * @return the hash code
     */
    @Override
    public int hashCode() {
        // Derived only from regionId, matching equals. Near Integer.MAX_VALUE the sum wraps.
        return 25 + regionId;
    } // endproc hashCode.


    /**
     * Get the sign identifier.
     *
     * @return the sign identifier
     */
    @Override
    public String getSignId() {
        return signId;
    } // endproc getSignId.

    /**
     * Get the start maneuver index.
     *
     * @return the index of the start maneuver
     */
    @Override
    public int getStartManeuverIndex() {
        return startManeuverIndex;
    } // endproc getStartManeuverIndex.


    /**
     * Get the start maneuver offset.
     *
     * @return the offset along the start maneuver
     */
    @Override
    public double getStartManeuverOffset() {
        return startManeuverOffset;
    } // endproc getStartManeuverOffset.


    /**
     * Get the end maneuver index.
     *
     * @return the index of the end maneuver
     */
    @Override
    public int getEndManeuverIndex() {
        return endManeuverIndex;
    } // endproc getEndManeuverIndex.


    /**
     * Get the end maneuver offset.
     *
     * @return the offset along the end maneuver
     */
    @Override
    public double getEndManeuverOffset() {
        return endManeuverOffset;
    } // endproc getEndManeuverOffset.


    /**
     * Get the start time of the next occurrence.
     *
     * @return the start time
     */
    @Override
    public long getNextOccurrenceStartTime() {
        return nextOccurrenceStartTime;
    } // endproc getNextOccurrenceStartTime.


    /**
     * Get the end time of the next occurrence.
     *
     * @return the end time
     */
    @Override
    public long getNextOccurrenceEndTime() {
        return nextOccurrenceEndTime;
    } // endproc getNextOccurrenceEndTime.


    /**
     * Get the position of the region along the route.
     *
     * @return the position
     */
    @Override
    public double getStartPosition() {
        return startPosition;
    } // endproc getStartPosition.
} // endclass RegionDescriptor.
