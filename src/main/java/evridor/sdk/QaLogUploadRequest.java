/*
 * Uploads one chunk of a QA log as a "qalog-upload" query that carries the log id, the chunk
 * index, the chunk count and the bytes. Cancellation, errors, timeouts and progress go to the
 * `UploadListener`, tagged with the owning `ChunkedUploader`. Completion goes to the uploader
 * itself, with the log id the server returned.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.attrio.AttrInts;
import com.jalnetec.tps.attrio.AttrStrings;

public class QaLogUploadRequest extends AbstractRequest {
    UploadListener listener;
    byte[] data;
    int totalChunks;
    int currentChunk;
    String logId;
    ChunkedUploader requestTag;

    QaLogUploadRequest(RequestChannel channel, String logId, int currentChunk, int totalChunks, byte[] data, int chunkSize, int uncompressedSize, ChunkedUploader tag, UploadListener listener) {
        super(channel);
        this.logId = logId;
        this.currentChunk = currentChunk;
        this.totalChunks = totalChunks;
        this.data = data;
        this.requestTag = tag;
        this.listener = listener;
    }

    @Override
    protected String getType() {
        return "qalog-upload";
    }

    @Override
    public void populateQuery(TpsElement q) {
        AttrStrings.putString(q, "log-id", this.logId);
        AttrInts.putInt(q, "current", this.currentChunk);
        AttrInts.putInt(q, "total", this.totalChunks);
        q.putBinary("data", this.data);
    }

    @Override
    public void onRequestCancelled(LocationRequestCallback requestCallback) {
        super.onRequestCancelled(requestCallback);
        this.listener.onRequestCancelled(this.requestTag);
    }

    @Override
    public void onRequestProgress(LocationRequestCallback requestCallback, int progress) {
        super.onRequestProgress(requestCallback, progress);
        // Overall percent is the chunks already done plus this chunk's share. With 4 chunks, index
        // 2 at 50% gives 200/4 + 25*50/100 = 50 + 12 = 62. Integer division rounds each part down,
        // the result is capped at 100, and `totalChunks` must not be zero.
        int chunkProgress = 100 / this.totalChunks;
        int i = ((this.currentChunk * 100) / this.totalChunks) + ((chunkProgress * progress) / 100);
        if (i > 100) {
            i = 100;
        }
        this.listener.onRequestProgress(i, this.requestTag);
    }

    @Override
    public void onRequestError(LocationRequestCallback requestCallback, NBException error) {
        super.onRequestError(requestCallback, error);
        this.listener.onRequestError(error, this.requestTag);
    }

    @Override
    public void onRequestCompleted(LocationRequestCallback requestCallback, TpsNode tpsNode) {
        // Drops the chunk bytes once they are sent. Unlike the other callbacks here, this one does
        // not call the superclass handler.
        this.data = null;
        this.requestTag.onChunkUploaded(AttrStrings.getString(tpsNode, "log-id"));
    }

    @Override
    public void onRequestTimedOut(LocationRequestCallback requestCallback) {
        super.onRequestTimedOut(requestCallback);
        this.listener.onRequestTimedOut(this.requestTag);
    }
}
