/*
 * Holds one queued request: its owner, id, URL, priority, tag and urgent flag. The constructor
 * sets all of them, and other code reads them directly through package-visible fields.
 */
package evridor.sdk;

class QueuedRequest
{
    public QueuedRequest(RequestManager owner, int requestId, String url, int priority, String tag, boolean urgent)
    {
        this.owner = owner;
        this.requestId = requestId;
        this.url = url;
        this.priority = priority;
        this.tag = tag;
        this.urgent = urgent;
    }

    RequestManager owner;
    int requestId;
    String url;
    int priority;
    String tag;
    boolean urgent;
}
