package evridor.sdk;

import com.jalnetec.nb.NbDataSet;

/**
 * A data set that is also told when event log data arrives.
 */
public interface DataListener extends NbDataSet {
    void onDataReceived(EventLog data);
}
