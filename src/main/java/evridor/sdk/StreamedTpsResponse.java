/*
 * Represents one server reply: readFrom parses a header, then either keeps a raw stream error or
 * unseals, optionally inflates and unpacks a TPS document, recording unpack failures as an
 * internal error. While the body is read, every block read calls back the network handler, which
 * can poll getProgress during the read. The status queries split the outcome into four cases:
 * internal error (isCancelled), status 255 (isSuccess), a document other than reply or
 * iden-receipt (hasElement), and otherwise a usable document from getElement. getError,
 * getPendingError, getCause and getElement each throw IllegalStateException when asked in a case
 * other than their own.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.tps.MissingTemplateError;
import com.jalnetec.tps.UnpackError;
import com.jalnetec.util.stream.StreamException;

import java.util.Enumeration;

public class StreamedTpsResponse extends RequestResult {

    private com.jalnetec.nb.NetworkHandler tpsFactory; // null for internal error
    private com.jalnetec.tps.TpsNode tpsDocument;
    private byte[] streamError; // set only when the reply status is 255

    private byte replyType;
    private byte flags;
    private byte[] rawPayload;
    private com.jalnetec.util.stream.LimitedStream currentStream;

    private LocationRequestCallback requestInfo;

    private int len;
    /**
     * Set either by the error constructor or by readFrom when unpacking fails; once set,
     * isCancelled and isError report true.
     */
    private NBException internalError;

    // internal error
    public StreamedTpsResponse(NBException error) {
        this.internalError = error;
    }

    public StreamedTpsResponse(com.jalnetec.nb.NetworkHandler tpsFactory, byte[] sealed) {
        this.tpsFactory = tpsFactory;
        this.rawPayload = sealed;
    }

    @Override
    public byte[] getBody() {
        return rawPayload;
    }

    private boolean isCompressed() {
        // Bit 0 of the flags header byte selects compression; with flags 3, 3 & 1 is 1, so the
        // body is inflated.
        return (flags & 1) != 0;
    }

    private boolean isIdenReceipt() {
        // iden-receipt replies are a special case with respect to the payload
        // they are not wrapped in a reply element like everything else
        return tpsDocument.getName().equals("iden-receipt");
    }

    private void notifyProgress() {
        // Called after every block read so the handler can query getProgress while currentStream
        // is still set.
        tpsFactory.onResponseReceived(this);
    }

    private com.jalnetec.util.stream.ByteStream wrapStream(com.jalnetec.util.stream.ByteStream base) throws StreamException {
        // Layers are stacked inside out: unsealing on the raw stream, progress tracking on the
        // unsealed bytes, then inflating on top, so progress events fire as unsealed bytes are
        // pulled.
        com.jalnetec.util.stream.UnsealingStream pinStream = new com.jalnetec.util.stream.UnsealingStream(base,
                tpsFactory.getSealKey(new String(this.rawPayload)));

        // track progress
        com.jalnetec.util.stream.FilterStream progressInputStream = new ProgressTrackingStream(pinStream);

        // decompress if necessary
        if (isCompressed()) {
            // A compressed body starts with an int that is read and dropped before inflating
            // begins, so the inflater sees only the compressed data.
            com.jalnetec.tps.PackUtil.readInt(progressInputStream);
            progressInputStream = new com.jalnetec.util.stream.InflatingStream(progressInputStream);
        }

        return progressInputStream;
    }

    @Override
    protected void readFrom(com.jalnetec.util.stream.LimitedStream base) throws StreamException {
        if (currentStream != null) {
            // currentStream doubles as a busy marker; the finally block clears it on every exit,
            // including the early return and exceptions.
            throw new IllegalStateException("realize called in parallel");
        }

        try {
            currentStream = base;

            // read the main header components
            len = base.length();
            flags = base.readByte();
            replyType = base.readByte();

            // a reply status of 255 carries a stream error instead of a TPS document
            if ((replyType & 0xFF) == 255) {
                // The byte is signed, so 255 arrives as -1 and the mask turns it back into 255;
                // the rest of the stream is kept unparsed.
                streamError = base.readRemaining();
                return;
            }

            com.jalnetec.util.stream.ByteStream in = wrapStream((com.jalnetec.util.stream.ByteStream) base);

            // parse the tps document
            try {
                // On success the method returns with internalError still null; a missing template
                // or an unpack failure is stored as code 14 or code 2 rather than thrown, while
                // stream exceptions still propagate.
                tpsDocument = com.jalnetec.tps.TpsUnpacker.unpack(tpsFactory.getEncoder(), in);
                return;
            }
            catch (MissingTemplateError e) {
                internalError = new NBException(14);
            }
            catch (UnpackError e) {
                internalError = new NBException(2);
            }

        }
        finally {
            currentStream = null;
        }
    }

    @Override
    public float getProgress() {
        // Reports 1 whenever no read is in flight, both before readFrom and after it ends.
        return currentStream != null ? currentStream.getProgress() : 1;
    }

    @Override
    public boolean isError() {
        // hasElement reads tpsDocument, so it is checked last, after the two cases in which
        // readFrom leaves no document.
        return isCancelled() || isSuccess() || hasElement();
    }

    @Override
    public boolean isDone() {
        // True only for an internal error whose code is 2002.
        return internalError != null && internalError.getErrorCode() == 2002;
    }

    @Override
    public boolean isCancelled() {
        return internalError != null;
    }

    @Override
    public boolean isSuccess() {
        return (getStatusCode() & 0xFF) == 255;
    }

    @Override
    public boolean hasElement() {
        // A reply document and an iden-receipt are the two shapes getElement can return from.
        return !isIdenReceipt() && !tpsDocument.getName().equals("reply");
    }

    @Override
    public byte getStatusCode() {
        return replyType;
    }

    @Override
    public void setNextRequest(LocationRequestCallback nextPhaseInfo) {
        this.requestInfo = nextPhaseInfo;
    }

    @Override
    public LocationRequestCallback getNextRequest() {
        return requestInfo;
    }

    @Override
    public int getRetryCount() {
        // Returns the stream length captured in readFrom, 0 before any read.
        return len;
    }

    @Override
    public com.jalnetec.tps.TpsNode getElement() {
        if (isError()) {
            throw new IllegalStateException("no TPS document on error");
        }

        if (isIdenReceipt()) {
            return tpsDocument;
        }

        // A reply element is a wrapper: its first child is returned and any further children are
        // ignored.
        Enumeration e = tpsDocument.getChildren();
        if (e.hasMoreElements()) {
            return (com.jalnetec.tps.TpsNode) e.nextElement();
        }
        else {
            throw new IllegalStateException("TPS reply document has no child");
        }
    }

    @Override
    public NBException getError() {
        if (!isCancelled()) {
            throw new IllegalStateException("not an internal error");
        }
        return internalError;
    }


    @Override
    public NBException getPendingError() {
        if (!isSuccess()) {
            throw new IllegalStateException("not a stream error");
        }
        // The raw stream error bytes are carried in an NBException with code 2.
        return new NBException(2, streamError);
    }

    @Override
    public NBException getCause() {
        if (!hasElement()) {
            throw new IllegalStateException("not a server error");
        }
        // The error code is read from the document itself through NBException.getReplyErrorCode.
        return new NBException(NBException.getReplyErrorCode(tpsDocument));
    }

    class ProgressTrackingStream extends com.jalnetec.util.stream.FilterStream {

        ProgressTrackingStream(com.jalnetec.util.stream.ByteStream source) {
            super(source);
        }

        @Override
        protected int readBlock(byte[] buffer, int offset, int length) throws StreamException {
            // Progress is reported once per block, whatever its size, before the byte count is
            // returned.
            int read = super.readBlock(buffer, offset, length);
            notifyProgress();
            return read;
        }
    }

}
