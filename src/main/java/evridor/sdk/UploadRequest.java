/*
 * Abstract base for upload requests. create checks the context and returns a ChunkedUploader built
 * from the source and listener, and subclasses implement startRequest.
 */
package evridor.sdk;

import com.jalnetec.nb.NBRequest;
import com.jalnetec.nb.NBContext;

public abstract class UploadRequest implements NBRequest
{

    protected UploadRequest()
    {
    }

    public abstract void startRequest()
            throws IllegalStateException;

    public static UploadRequest create(ResourceSource src, UploadListener listener, NBContext context)
            throws IllegalStateException
    {
        // Only the context is checked, and a failure throws IllegalStateException. src and
        // listener pass through unchecked, and the context itself is not handed to the uploader.
        if (context == null || !context.isValid())
        {
            throw new IllegalStateException("Invalid Context!");
        }
        else
        {
            return new ChunkedUploader(src, listener);
        }
    }
}
