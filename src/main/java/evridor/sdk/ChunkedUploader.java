/*
 * Uploads the QA log from NavLogger in chunks of CHUNK_SIZE bytes, one request at a time.
 * startRequest sizes the log, opens its stream, computes the chunk count and sends chunk 0. Each
 * finished chunk comes back through onChunkUploaded, which advances chunkIndex and starts the next
 * chunk until the last one, then notifies the listener and calls reset. The stream is read in
 * sequence, so chunks must be sent in index order.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class ChunkedUploader extends UploadRequest {
	RequestChannel connection;
	InputStream in;
	private boolean inProgress;
	private byte[] chunkData;
	private UploadListener listener;
	private QaLogUploadRequest currentChunkRequest;
	private String uploadId;
	private int totalSize;
	private int chunkIndex;
	private int chunkCount;
	private static final int CHUNK_SIZE = 10240;

	public ChunkedUploader(ResourceSource source, UploadListener listener) {
		inProgress = false;
		this.listener = listener;

		if (source.isEnabled(50)) {
			connection = new NativeNetworkAdapter(source);
		} else {
			connection = new DefaultRequest(InternalManager.getInstance()
					.getSession(), source, true);
		}
	}

	/**
	 * Reads up to length bytes in 512-byte blocks and stops early at end of stream.
	 */
	private void readChunk(int length) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream(
					length);
			byte[] buffer = new byte[512];
			int count;
			int total = 0;
			while (total < length) {
				// Never asks for more than length minus what was already read, so a 4520-byte
				// chunk takes eight 512-byte reads and then one of 424.
				count = this.in.read(buffer, 0, Math.min(buffer.length, length - total));
				if (count == -1)
					break;
				out.write(buffer, 0, count);
				total += count;
			}
			out.flush();
			this.chunkData = out.toByteArray();
		} catch (Exception e) {
			DebugLog2.logExceptionLevel(e, 1048576L, (byte) 8);
		}
	}

	private void sendNextChunk() {
		int index = this.chunkIndex;
		int chunkLength = CHUNK_SIZE;
		// Only the last chunk is shorter: with totalSize 25000, chunk 2 gets 25000 - 20480 = 4520
		// bytes.
		if (index * CHUNK_SIZE + CHUNK_SIZE > this.totalSize)
			chunkLength = this.totalSize - this.chunkIndex * CHUNK_SIZE;
		readChunk(chunkLength);
		// Builds the request but does not start it; both callers call start() afterwards.
		this.currentChunkRequest = new QaLogUploadRequest(this.connection,
				this.uploadId, this.chunkIndex, this.chunkCount,
				this.chunkData, this.chunkIndex * CHUNK_SIZE, chunkLength, this,
				this.listener);
		if (DebugConfig.DEBUG)
			DebugLog2.logMessage(
					new StringBuilder().append("Uploading Chunk ").append(
							this.chunkIndex).toString(), 1048576L, (byte) 8);
	}

	@Override
	public void cancelRequest() {
		// Cancels the live chunk only while running; inProgress is cleared either way, but chunk
		// state is left for reset.
		if ((this.inProgress) && (this.currentChunkRequest != null))
			this.currentChunkRequest.cancel();
		this.inProgress = false;
	}

	void onChunkUploaded(String uploadId) {
		this.uploadId = uploadId;
		this.chunkIndex += 1;
		// The upload id passed in is kept and sent with the following chunk.
		if (this.chunkIndex < this.chunkCount) {
			sendNextChunk();
			this.currentChunkRequest.start();
			return;
		}
		this.listener.uploadComplete(uploadId, this.totalSize, this);
		this.listener.onRequestComplete(this);
		reset();
	}

	@Override
	public boolean isRequestInProgress() {
		return this.inProgress;
	}

	public void reset() {
		this.chunkData = null;
		this.inProgress = false;
		this.currentChunkRequest = null;
	}

	@Override
	public void startRequest() throws IllegalStateException {
		if (this.inProgress) {
			throw new IllegalStateException("Request is in progress");
		}
		this.totalSize = NavLogger.getSize();

		// An empty log is reported as an error and inProgress stays false.
		if (this.totalSize == 0) {
			this.listener.onRequestError(new NBException(66, "No QA Log Data"),
					this);
			return;
		}

		this.in = NavLogger.getInputStream();

		this.chunkIndex = 0;

		// Rounds up, so 25000 bytes give 2 full chunks plus 1.
		this.chunkCount = (this.totalSize / CHUNK_SIZE);
		if (this.totalSize % CHUNK_SIZE != 0) {
			this.chunkCount += 1;
		}

		if (DebugConfig.DEBUG) {
			DebugLog2.logMessage("Uploading QA Log", 1048576L, (byte) 8);
			DebugLog2.logMessage(
					new StringBuilder().append("Total Size ").append(
							this.totalSize).toString(), 1048576L, (byte) 8);
			DebugLog2.logMessage(
					new StringBuilder().append("Total Chunks ").append(
							this.chunkCount).toString(), 1048576L, (byte) 8);
		}

		this.uploadId = "";
		this.inProgress = true;

		sendNextChunk();
		this.listener.onRequestStart(this);
		this.currentChunkRequest.start();
	}
}
