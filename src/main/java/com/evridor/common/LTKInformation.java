package com.evridor.common;

/**
 * Information returned by an LTK request; a request that pages its results asks it for more.
 */
public interface LTKInformation extends LTKObject {
    boolean hasMoreResults();
}
