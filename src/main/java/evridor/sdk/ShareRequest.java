/*
 * Runs at most one share at a time, guarded by inProgress. share validates the batch, builds a
 * PlaceMessageRequest in legacy mode or a SendMessageListener otherwise, then records and starts
 * it. onResults, cancelRequest and clearRequest end that state.
 */
package evridor.sdk;

import java.util.Vector;

public class ShareRequest extends ShareRequestBase
{
    private ShareListener listener;
    private boolean inProgress;
    private AbstractRequest activeRequest;

    public ShareRequest(ShareListener shareListener)
    {
        this.inProgress = false;
        this.listener = shareListener;
    }

    /**
     * Checks in order that the batch is non-null, the summary is non-null, there is at least one
     * item and the source is non-null. The first failing check throws IllegalArgumentException.
     */
    private void validateMessage(ResultBatch resultBatch)
    {
        if (resultBatch == null)
        {
            throw new IllegalArgumentException("Share Message Cant be null");
        }
        if (resultBatch.getSummary() == null)
        {
            throw new IllegalArgumentException("Share Message Cant be null");
        }
        if (resultBatch.getItemCount() == 0)
        {
            throw new IllegalArgumentException("Atlease 1 recipient should be present");
        }
        if (resultBatch.getSource() == null)
        {
            throw new IllegalArgumentException("Sender info should be set");
        }
    }

    @Override
    public void share(ResultBatch shareContents)
    {
        AbstractRequest base;
        if (this.inProgress)
        {
            throw new IllegalStateException("Another request is in progress");
        }
        this.validateMessage(shareContents);
        if (InternalManager.getInstance().isLegacyMode())
        {
            if (shareContents.getSummary() instanceof Banner)
            {
                base = new PlaceMessageRequest(shareContents, this.listener, this);
            }
            else
            {
                // Thrown after validation and before any state is set, so the request stays idle.
                throw new IllegalArgumentException("Version 4 only supports place message");
            }
        }
        else
        {
            base = new SendMessageListener(shareContents, this.listener, this);
        }
        // State is set and onRequestStart fired before start(), so the listener hears of the start
        // before anything start() triggers. A share call made meanwhile hits the in-progress
        // check.
        this.activeRequest = base;
        this.inProgress = true;
        this.listener.onRequestStart(this);
        this.activeRequest.start();
    }

    @Override
    public void cancelRequest()
    {
        if ((this.inProgress) && (this.activeRequest != null))
        {
            this.activeRequest.cancel();
            this.activeRequest = null;
        }
        this.inProgress = false;
    }

    @Override
    public boolean isRequestInProgress()
    {
        return this.inProgress;
    }

    public void clearRequest()
    {
        this.activeRequest = null;
        this.inProgress = false;
    }

    /**
     * Clears only the flag. Unlike clearRequest, it leaves activeRequest holding its reference.
     */
    void resetInProgress()
    {
        this.inProgress = false;
    }

    /**
     * State is cleared before the callbacks, so a listener may call share again from
     * onShareResults. An empty vector yields an empty array.
     */
    void onResults(Vector errorVector)
    {
        this.inProgress = false;
        this.activeRequest = null;
        ErrorDetails[] res = new ErrorDetails[errorVector.size()];
        errorVector.copyInto(res);
        this.listener.onShareResults(res, this);
        this.listener.onRequestComplete(this);
    }
}
