package com.jalnetec.nb;

/**
 * A map data provider that NavContext tells of its life (NavContext.addListener).
 */
public interface MapDataManager extends LifecycleListener {
}
