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
  public void onStateChanged(ModeController holder, int newState)
  {
    this.state |= newState;
    holder.setStrategy(FlagTracker.create(this.state));
  }

  @Override
  public void onStatusUpdate(ModeController holder, int input)
  {
    // Clears the bits of input. The array write below also needs input to be 0, 1 or 2, or
    // it throws.
    this.state = (this.state & (input ^ 0xFFFFFFFF));
    this.pressTimes[input] = System.currentTimeMillis();
    // This measures from construction, not from the previous press.
    if (this.pressTimes[input] - this.startTime > TIMEOUT_MS)
      holder.setStrategy(FlagTracker.create(this.state));
    else if (this.state == 0)
    {
      holder.runCallback();
      holder.setStrategy(new TapDebouncer());
    }
  }
}
