package com.jalnetec.nb;

/**
 * The root object an embedding layer hangs on NavContext (setRootNode/getRootNode).
 */
public interface NbNode {
}
