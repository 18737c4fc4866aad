/*
 * Marker interface that adds nothing to StoreEvents and gives store event handlers a type in this
 * package.
 */
package evridor.sdk;

import com.jalnetec.pal.store.StoreEvents;

public interface StoreListener extends StoreEvents {
}
