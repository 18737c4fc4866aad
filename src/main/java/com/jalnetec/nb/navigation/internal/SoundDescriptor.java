/*
 * Holds one sound's metadata, read from the attributes of a TpsNode, together with data bytes,
 * extra bytes and a custom object attached afterwards through setters. The descriptor counts as
 * valid until invalidate is called, which also drops the custom data but keeps the byte arrays and
 * attributes.
 */
package com.jalnetec.nb.navigation.internal;

import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrStrings;
import evridor.sdk.OverheadSign;

public class SoundDescriptor implements OverheadSign {

    // dataByte
    private byte[] dataBytes;
    private byte[] extraBytes;
    // id
    private String id;
    // portraitId
    private String portraitId;
    // type
    private String type;
    // version
    private String version;
   
    private String datasetId;
    /**
     * Starts false, so a new descriptor is valid until invalidate runs; no method sets it back.
     */
    private boolean invalidated;
    // custom data
    private Object customData;

    /**
     * Reads id, portrait-id, type, dataset-id and version with getStringValue; the byte arrays
     * stay null until their setters are called.
     */
    SoundDescriptor(TpsNode node) {
        id = AttrStrings.getStringValue(node, "id");
        portraitId = AttrStrings.getStringValue(node, "portrait-id");
        type = AttrStrings.getStringValue(node, "type");
        datasetId = AttrStrings.getStringValue(node, "dataset-id");
        version = AttrStrings.getStringValue(node, "version");
    }

    /**
     * Stores the caller's array itself, not a copy, so later changes to it show through
     * getDataBytes.
     */
    public void setDataBytes(byte[] data) {
        this.dataBytes = data;
    }

    public void setExtraBytes(byte[] data) {
        this.extraBytes = data;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getPortraitId() {
        return portraitId;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public void invalidate() {
        invalidated = true;

        customData = null;
    }

    @Override
    public byte[] getDataBytes() {
        return dataBytes;
    }

    @Override
    public byte[] getExtraBytes() {
        return extraBytes;
    }

    public String getDatasetId() {
        return datasetId;
    }

    public boolean isValid() {
        return !invalidated;
    }

    public void setPortraitId(String portraitId) {
        this.portraitId = portraitId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public Object getCustomData() {
        return customData;
    }

    @Override
    public void setCustomData(Object customData) {
        this.customData = customData;
    }

}
