/*
 * Accumulates flag bits from state changes and clears them on status updates. Once no bits remain,
 * it swaps the source's strategy for a new TapDebouncer.
 */
package evridor.sdk;

class FlagTracker implements StateListener
{
    private int flags;

    public static StateListener create(int flags)
    {
        FlagTracker listener = null;
        if (flags != 0)
        {
            listener = new FlagTracker();
            listener.flags = flags;
        }
        else
        {
        	// Zero flags give a TapDebouncer directly instead of a tracker.
        	return new TapDebouncer();
        }
        return listener;
    }

    @Override
    public void onStateChanged(ModeController source, int flags)
    {
        this.flags = this.flags | flags;
    }

    @Override
    public void onStatusUpdate(ModeController source, int flags)
    {
        // Clears the reported bits, e.g. 0b110 with 0b010 cleared leaves 0b100.
        this.flags = this.flags & ~flags;
        if (this.flags == 0)
            source.setStrategy(new TapDebouncer());
    }
}
