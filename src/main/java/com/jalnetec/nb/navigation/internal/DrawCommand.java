package com.jalnetec.nb.navigation.internal;

/**
 * The navigation controller as the engine's processors and tile loaders see it.
 */
public interface DrawCommand {
}
