/*
 * Runs one SyncTask at a time over an item array and reports its sessions to a SyncListener2.
 * execute starts the task. onSyncData reports sessions and completion only while the request is in
 * progress, so a cancel or clearInProgress that comes first stops the report.
 */
package evridor.sdk;

public class SyncRequest2 extends SyncRequest
{
  private boolean inProgress = false;
  private SyncTask syncTask;
  private SyncListener2 listener;

  public SyncRequest2(SyncListener2 aListener)
  {
    this.listener = aListener;
  }

  /**
   * Rejects a second call while running, and a null or empty item array. inProgress is set before
   * start(), and onSyncData reports only while inProgress is true.
   */
  @Override
  public void execute(ItemArray itemArray) throws IllegalStateException
  {
    if (this.inProgress) {
      throw new IllegalStateException("Another request is in progress");
    }
    if ((itemArray == null) || (itemArray.getItems() == null) || (itemArray.getItems().length == 0)) {
      throw new IllegalArgumentException("Invalid input parameter");
    }
    this.syncTask = new SyncTask(itemArray.getItems(), this.listener, this);
    this.listener.onRequestStart(this);
    this.inProgress = true;
    this.syncTask.start();
  }

  /**
   * A result that arrives after a cancel is dropped without any listener call. The flag is cleared
   * in either case.
   */
  void onSyncData(AuthSession[] sessions)
  {
    if (this.inProgress) {
      this.syncTask = null;
      this.listener.onSync(sessions, this);
      this.listener.onRequestComplete(this);
    }
    this.inProgress = false;
  }

  @Override
  public void cancelRequest()
  {
    if (this.inProgress)
      if (this.syncTask != null) {
        this.syncTask.cancel();
      }
    this.inProgress = false;
  }

  @Override
  public boolean isRequestInProgress()
  {
    return this.inProgress;
  }

  /**
   * With the listener cleared, execute fails at onRequestStart, so this object cannot run another
   * sync.
   */
  public void reset() {
    this.syncTask = null;
    this.listener = null;
    this.inProgress = false;
  }

  void clearInProgress() {
    this.inProgress = false;
  }
}
