/*
 * Sends a "message-status" request naming the given message ids and reports the outcome against
 * callback2 rather than the raw request. Before sending, writeExtras adds one message-id element
 * per id. On completion, the reply's pending flag and returned ids go to callback2.finish. Cancel,
 * error and timeout go to the inherited listener, while progress is forwarded with no state
 * change.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;
import com.jalnetec.tps.attrio.AttrStrings;

import java.util.Enumeration;
import java.util.Vector;

class MessageStatusRequest extends MessageRequest
{

    String[] messageIds;

    SearchRequest2 callback2;

    MessageStatusRequest(long timestamp, String source, String[] messageIds, MessageListener callback,
            SearchRequest2 callback2)
    {

        super(timestamp, source, callback, null);
        this.messageIds = messageIds;
        this.callback2 = callback2;

    }

    @Override
    public void onRequestCancelled(LocationRequestCallback request)
    {

        // Every failure path reports to the listener and then clears callback2's in-progress state.
        // Success goes through finish instead. callback2 must be non-null on every path.
        listener.onRequestCancelled(callback2);
        callback2.clearInProgress();
    }

    @Override
    public void onRequestProgress(LocationRequestCallback request, int percentComplete)
    {

        listener.onRequestProgress(percentComplete, callback2);
    }

    @Override
    public void onRequestError(LocationRequestCallback request, NBException e)
    {

        listener.onRequestError(e, callback2);
        callback2.clearInProgress();
    }

    @Override
    public void onRequestCompleted(LocationRequestCallback request, TpsNode node)
    {

        // pending is true only when the reply has a "pending" child; the child's content is not
        // read.
        boolean pending = AttrChild.hasChild(node, "pending");

        Enumeration messIter = node.findChild("message-id");
        String[] messIds;
        // A reply where findChild gives no enumeration yields null, while an enumeration that is
        // present but empty yields a zero-length array, so finish can receive either.
        if (messIter != null)
        {
            Vector ids = new Vector();
            while (messIter.hasMoreElements())
            {
                ids.addElement(AttrStrings.getString((TpsNode) messIter.nextElement(), "id"));
            }
            messIds = new String[ids.size()];
            ids.copyInto(messIds);
        }
        else
        {
            messIds = null;
        }

        callback2.finish(pending, messIds);
    }

    @Override
    public void onRequestTimedOut(LocationRequestCallback request)
    {

        listener.onRequestTimedOut(callback2);
        callback2.clearInProgress();

    }

    @Override
    protected void writeExtras(TpsElement data)
    {

        // A null messageIds writes no elements, and a null entry inside the array is passed to
        // putString as is.
        if (messageIds != null)
        {
            for (int i = 0; i < messageIds.length; i++)
            {
                AttrStrings.putString(new TpsElement("message-id", data), "id", messageIds[i]);
            }
        }

    }

    @Override
    protected String getType()
    {

        return "message-status";
    }

}
