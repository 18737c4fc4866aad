package evridor.sdk;

/**
 * Queue that holds each non-null object at most once.
 */
public class SimpleLevel extends ObjectQueueBase
{

/**
 * Adds the object to the queue unless it is null or already queued.
 * Returns whether it was added.
 */
@Override
public boolean addElement(Object out)
{
    // if the object is not already there add it .. 
    if ((out != null) && (!(queue.contains(out))))
    {
        queue.addElement(out);
        return true;
    }
    // False covers both a null argument and an object already queued; the caller cannot tell
    // which.
    return false;
}
}
