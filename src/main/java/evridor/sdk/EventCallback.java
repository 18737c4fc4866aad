package evridor.sdk;

/**
 * Callbacks used to notify about events.
 */
public interface EventCallback {

	/**
	 * Checks whether the given event is accepted.
	 */
	boolean isAccepted(ResponseListener2 placeEvent);

	/**
	 * Checks whether events are accepted for the given view.
	 */
	boolean isAcceptedFor(ScaleListener currentView);

	/**
	 * Notifies that an event was added.
	 */
	void onAdded(ResponseListener2 placeEvent);

	/**
	 * Notifies that an event of the given view was removed.
	 */
	void onRemoved(ScaleListener currentView);

	/**
	 * Checks whether an item exists for the given event.
	 */
	boolean hasItem(ResponseListener2 placeEvent);

	/**
	 * Notifies that an event was updated.
	 */
	void onUpdated(ResponseListener2 placeEvent);

}
