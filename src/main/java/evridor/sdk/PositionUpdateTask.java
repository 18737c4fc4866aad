/*
 * Hands one position on: a non-null position that shouldUpdate accepts against the cache's last
 * position is stored in the DataCache, optionally logged, and passed to the ResultCollector. A
 * rejected position is only logged in debug mode.
 */
package evridor.sdk;

import com.jalnetec.nb.data.DataCache;
import com.jalnetec.nb.data.NavPosition;

public class PositionUpdateTask extends PositionCallbackTask
{
    private ServiceRegistry registry;
    private ResultCollector collector;
    private NavPosition position;

    public PositionUpdateTask(ServiceRegistry sr, ResultCollector rc, NavPosition currentPosition)
    {
        this.registry = sr;
        this.collector = rc;
        this.position = currentPosition;
    }

    @Override
    public void run()
    {
        DataCache dc = this.registry.getDataCache();
        if (this.position != null) {
            if (shouldUpdate(this.position, dc.getLastPosition()))
            {
                // The cache is updated before the collector is told, so the collector sees this
                // position as the last one.
                dc.setLastPosition(this.position);
                if (LogFlags.errorEnabled) {
                    ConfigLog.writeNavUpdatePosFull(this.position);
                }
                this.collector.onResult(this.position);
            }
            else if (isDebug())
            {
                logError("Skip Position:" + this.position);
            }
        }
    }
}
