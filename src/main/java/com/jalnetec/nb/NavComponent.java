package com.jalnetec.nb;

/**
 * A shared SDK component that the context tells of lifecycle events; event 1 destroys it.
 */
public interface NavComponent {
	void onNotify(short event);
}
