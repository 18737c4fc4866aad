package evridor.sdk;

/**
 * Holds a PositionInfo exactly as given; it may be null.
 */
public class SettingsHolder extends IterationRequest {
  PositionInfo settings;

  /**
    * Sets the settings to set.
    * @param settings settings to set.
    */
  public void setSettings(final PositionInfo settings) {
    this.settings = settings;
  }

  /**
    * Returns settings.
    * @return settings.
    */
  public PositionInfo getSettings() {
    return this.settings;
  }
}
