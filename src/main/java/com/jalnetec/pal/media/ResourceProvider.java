package com.jalnetec.pal.media;

/**
 * Supplies resource bytes by name. Callers must handle null for a missing resource.
 */
public interface ResourceProvider {

    /**
     * The implementation of this interface is responsible for providing resources
     * needed by the nav SDK.
     * @param resourceName name of the resource
     * @return returns null if the resource is not found
     */
    public byte[] loadResource(String resourceName);

}
