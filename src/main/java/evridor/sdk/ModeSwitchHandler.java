package evridor.sdk;

/**
 * Tracks a bit mask of pending inputs; once every bit is cleared within 200 ms of construction,
 * the callback fires and control passes to a TapDebouncer.
 */
class ModeSwitchHandler
  implements StateListener
{
  private static final long TIMEOUT_MS = 200L;
  private final long[] pressTimes = { -1L, -1L, -1L };

  private final long startTime = System.currentTimeMillis();
  private int state = 3;

  @Override
  public void onStateChanged(ModeController paramModeController, int paramInt)
  {
    this.state |= paramInt;
    paramModeController.setStrategy(FlagTracker.create(this.state));
  }

  @Override
  public void onStatusUpdate(ModeController paramModeController, int paramInt)
  {
    int i = this.state;
    // Clears the bits of paramInt. The array write below also needs paramInt to be 0, 1 or 2, or
    // it throws.
    this.state = (i & (paramInt ^ 0xFFFFFFFF));
    this.pressTimes[paramInt] = System.currentTimeMillis();
    long l1 = this.pressTimes[paramInt];
    long l2 = this.startTime;
    // This measures from construction, not from the previous press.
    if (l1 - l2 > 200L)
      paramModeController.setStrategy(FlagTracker.create(this.state));
    else if (this.state == 0)
    {
      paramModeController.runCallback();
      paramModeController.setStrategy(new TapDebouncer());
    }
  }
}
