package evridor.sdk;

/**
 * Simple on/off flag that starts enabled until setEnabled(false) is called.
 */
public class Toggle {
  private boolean enabled;

  /**
    * Creates a new toggle object.
    */
  public Toggle() {
    enabled = true;
  }

  /**
    * Indicates this toggle is enabled.
    * @return true if this toggle is enabled, false otherwhise.
    */
  public boolean isEnabled() {
    return enabled;
  }

  /**
    * Indicates whether this toggle is enabled or not.
    * @param value the enable status to set.
    */
  public void setEnabled(final boolean value) {
    enabled = value;
  }
}
