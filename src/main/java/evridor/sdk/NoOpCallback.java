package evridor.sdk;

/**
 * No op callback.
 */
public class NoOpCallback implements CompletionCallback {
  /**
   * Constructor.
   */
  public NoOpCallback() {
  }

  /**
   * Invoked upon completion.
   */
  @Override
  public void onComplete() {
  }
}
