package com.evridor.common.internal;

/**
 * ContextListener under the name some listeners implement.
 */
public interface ContextLifecycleListener extends ContextListener {
}
