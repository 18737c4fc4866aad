package evridor.sdk;

import java.util.Vector;

/**
 * Task that notifies the pending refresh listeners and then schedules itself again with its delay.
 */
public final class DelayedTask extends Task {
  /**
   * Delay passed to the worker each time the task reschedules itself; it is also the only field
   * used by equals and hashCode.
   */
  private int delay;

  /**
    * Creates a new delayed task with the specified delay.
    * @param delay The delay.
    */
  public DelayedTask(final int delay) {
    super();
    this.delay = delay;
  }

  /**
    * Creates a new delayed task with the specified delay.
    * @param delay The delay.
    * @return New task.
    */
  public static DelayedTask create(final int delay) {
    final DelayedTask task = new DelayedTask(delay);

    return task;
  }

  /**
   * Indicates whether some other object is "equal to" this one.
   * @param obj the reference object with which to compare.
   * @return true if this object is the same as the obj argument, false otherwhise.
   */
  @Override
  public boolean equals(final Object obj) {
    // Two tasks are equal when their delays match, whatever else they hold.
    boolean result = true;

    if (this == obj) {
      result =  true;
    } else {
      if (!(obj instanceof DelayedTask)) {
        result =  false;
      } else {
        final DelayedTask o = (DelayedTask) obj;

        if (!(this.delay == o.delay)) {
          result =  false;
        }
      }
    }

    return result;
  }

  /**
   *{@inheritDoc}
   */
  @Override
  public void execute() {
	// The listener count is read once, so listeners added during this pass are not notified until
	// the next run. If a listener throws, the task is not rescheduled.
	final Vector pendingListeners = NavContext.getInstance().getPendingCallbacks();
	if (pendingListeners != null) {
		for (int i = 0, size = pendingListeners.size(); i < size; i++) {
			((RefreshListener)pendingListeners.elementAt(i)).onRefresh();
		}
	}

    // Rescheduling after the callbacks makes the task repeat every delay.
    NavContext.getInstance().getWorker().submit(this, delay);
  }

  /**
   * Returns a hash code value for the object.
   * @return a hash code value for this object.
   */
  @Override
  public int hashCode() {
    // For example, a delay of 100 gives 31 * 17 + 100 = 627.
    int result = 17;

    result = 31 * result + this.delay;

    return result;
  }
}
