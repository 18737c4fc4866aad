/*
 * Chooses a controller strategy from state flags: each onStateChanged records the time for its
 * flag value and, on value 2, picks ModeSwitchHandler if value 1 came 0 to 200 ms earlier, else a
 * FlagTracker for the accumulated flags; onStatusUpdate clears completed flags and installs a
 * FlagTracker.
 */
package evridor.sdk;

class TapDebouncer implements StateListener
{
  private static final long TAP_WINDOW_MS = 200L;
  private final long[] timestamps = { -1L, -1L, -1L };
  private int flags = 0;

  public void onStateChanged(ModeController controller, int pendingFlags)
  {
    flags |= pendingFlags;
    // pendingFlags indexes the three-slot array, so only 0, 1 and 2 are accepted; larger values
    // throw ArrayIndexOutOfBoundsException.
    this.timestamps[pendingFlags] = System.currentTimeMillis();

    if (pendingFlags == 2)
    {
      StateListener strategy;
      // Example: 1 at 1000 ms and 2 at 1150 ms is 150 ms apart, a mode switch; 2 at 1250 ms is 250
      // ms, a FlagTracker.
      if ((this.timestamps[1] > 0L) && (this.timestamps[2] - this.timestamps[1] >= 0L) &&
        (this.timestamps[2] - this.timestamps[1] <= 200L))
      {
        strategy = new ModeSwitchHandler();
      }
      else
      {
        strategy = FlagTracker.create(this.flags);
      }
      controller.setStrategy(strategy);
    }
  }

  public void onStatusUpdate(ModeController controller, int completedFlags)
  {
    // XOR with 0xFFFFFFFF is the bitwise complement, so flags 3 with completed 1 leaves 2.
    this.flags = (this.flags & (completedFlags ^ 0xFFFFFFFF));
    controller.setStrategy(FlagTracker.create(this.flags));
  }
}
