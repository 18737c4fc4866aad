/*
 * Stores individual data items by appending their bytes to one shared file per dataset, and
 * records each item's offset and size in a NamedStore named after the dataset id. write appends an
 * item and saves its record. getEntry, read and contains look that record up and serve the item as
 * a byte range of the shared file. The concatFile field is the state these methods share: it stays
 * open across writes for the same dataset, and it is closed and cleared on a dataset switch, on a
 * write error, and in flush, destroy and removeAll.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.data.DataItem;
import com.jalnetec.nb.data.DataSource;
import com.jalnetec.pal.store.FileStore;
import com.jalnetec.pal.store.NBFileOperationException;
import com.jalnetec.pal.store.NimStoreException;
import com.jalnetec.pal.store.NBFile;
import com.jalnetec.pal.store.NBInputStream;
import com.jalnetec.pal.store.StoreOutput;
import com.jalnetec.util.stream.SizeLimitedInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileDataStore2 extends DataStoreBase {

	/**
	 * The open shared file for the current dataset, or null when none is open. Its custom data
	 * holds the dataset id it was opened for, which write compares on each call.
	 */
	private NBFile concatFile;

	public FileDataStore2(byte type, String path,
			ResponseHandler responseHandler, int checkInterval, int chunkSize,
			boolean enableCompression, CryptoCodec cryptoCodec) {
		super(type, path, responseHandler, checkInterval, chunkSize,
				enableCompression, cryptoCodec);
		// Compressed data types and on-demand compression are both rejected, because items are
		// read back as raw byte ranges of the shared file.
		if (isCompressed()) {
			throw new IllegalArgumentException(
					"Don't support provided data type (i.e. Zip compressed):"
							+ type);
		}
		if (enableCompression) {
			throw new IllegalArgumentException("Don't support on-demand data");
		}

	}

	/**
	 * Close failures are only logged, so callers can always clear concatFile right after this
	 * call.
	 */
	private void closeFile(NBFile file) {
		if (file != null) {
			String name = file.getAbsolutePath();
			try {
				file.close();
			} catch (NBFileOperationException fe) {
				DebugLog3.logObjectBit38Level1("Can't close file: " + name);
				DebugLog3.logExceptionBit38Level1(fe);
			}
		}
	}

	private NamedStore openRecordStore(String name, boolean create)
			throws NimStoreException {
		return NamedStore.open(name, create);
	}

	/**
	 * Creates the file and its directories if they are missing. It then tags the file with the
	 * dataset id, which write checks to detect a dataset switch. Returns null, with the
	 * file closed, on failure.
	 */
	private NBFile openConcatFile(DataItem dataItem) {
		String concatFilePath = getPath(dataItem);
		NBFile concatFile = null;
		boolean isOK = false;
		try {
			concatFile = fileFactory.openFile(concatFilePath);
			if (!concatFile.exists()) {
				concatFile.mkdirs();
				concatFile.create();
			}
			concatFile.setCustomData(dataItem.getDatasetId());
			isOK = true;
		} catch (NBFileOperationException fe) {
			DebugLog3
					.logObjectBit38Level1("Can't create file or directory: "
							+ concatFilePath);
			DebugLog3.logExceptionBit38Level1(fe);
			closeFile(concatFile);
		}
		return isOK ? concatFile : null;
	}

	/**
	 * Returns null when the item is null or is a dataset, when it has no record, or when the store
	 * can't be opened or read. The store is opened without create, so a lookup never creates an
	 * empty store.
	 */
	private FileMetadata readFileMetadata(DataItem dataItem) {
		FileMetadata metadata = null;
		if (dataItem != null && !dataItem.isDataset()) {
			byte[] rawData = null;
			try {
				NamedStore recordStore = openRecordStore(
						dataItem.getDatasetId(), false);
				FileMetadata storedMetadata;
				try {
					rawData = recordStore.getBytes(dataItem.getKey());
					storedMetadata = FileMetadata.deserialize(rawData);
				} finally {
					// Closed in finally so the store is released even when getBytes or deserialize
					// throws.
					recordStore.closeStore();
				}
				metadata = storedMetadata;
			} catch (NimStoreException e) {
				DebugLog3.logObjectBit38Level1(
						"Cant' get File Metadata from Record store for "
								+ dataItem);
				DebugLog3.logExceptionBit38Level1(e);
			}
			DebugLog3.logObjectBit38Level8("Got FileMetadata for "
					+ dataItem.getKey() + ": " + metadata);
		}
		return metadata;
	}

	@Override
	public boolean write(int requestId, DataItem dataItem,
			InputStream is) {
		// An item that already has a record is not written again. Success is reported with its
		// stored size, and the input stream is left unread.
		FileMetadata oldFileMetadata = readFileMetadata(dataItem);
		if (oldFileMetadata != null) {
			responseHandler.onSuccess(requestId, dataItem, oldFileMetadata
					.getSize());
			return true;
		}
		boolean isOK = true;
		int fileSize = 0;
		long offset = 0;
		String oldDatasetId;
		try {
			// Dataset switch: if the open file was tagged with another dataset id, it is closed so
			// the next block opens the file for this item's dataset.
			if (concatFile != null) {
				oldDatasetId = (String) concatFile.getCustomData();
				if (!dataItem.getDatasetId().equals(oldDatasetId)) {
					DebugLog3
							.logObjectBit38Level8("Close concat file for old dataset: "
									+ oldDatasetId);
					closeFile(concatFile);
					concatFile = null;
				}
			}
			StoreOutput os = null;
			if (concatFile == null) {
				DebugLog3
						.logObjectBit38Level8("Open concat file for new dataset: "
								+ dataItem.getDatasetId());
				concatFile = openConcatFile(dataItem);
				// A failed open returns false without calling onError; openConcatFile has already
				// logged the cause.
				if (concatFile == null) {
					isOK = false;
					return isOK;
				} else {
					// A freshly opened file is appended to at its current end. For example, a file
					// already holding 300 bytes gives offset 300.
					offset = concatFile.getSize();
					os = concatFile.getWriteStore();
					try {
						os.setPosition(offset);
					} catch (IOException e) {
						throw new NBFileOperationException(
								12,
								"Can't set position for File Output stream", e);
					}
				}
			} else {
				// When the same file is still open, its write position is the end of the last item
				// appended, and that becomes this item's offset.
				os = concatFile.getWriteStore();
				try {
					offset = os.getPosition();
				} catch (IOException e) {
					throw new NBFileOperationException(
							12,
							"Can't get position from File Output stream", e);
				}
			}
			DebugLog3.logObjectBit38Level8(">>>>>>> " + dataItem.getKey()
					+ ": offset=" + offset);
			try {
				// Progress is reported twice: 0 before copying, then the copied byte count. The
				// count is cast to int to match the int size kept in FileMetadata.
				responseHandler.onSuccess(requestId, dataItem, 0L);
				fileSize = (int) StreamUtils.copyStream(is, os);
				responseHandler.onSuccess(requestId, dataItem, fileSize);
				// The record is saved only after the bytes are in the file, and the store is
				// created if needed. For example, offset 300 with 120 bytes copied stores (300,
				// 120) under the item key.
				NamedStore recordStore = openRecordStore(dataItem
						.getDatasetId(), true);
				FileMetadata metadata = new FileMetadata(offset, fileSize);
				try {
					recordStore.put(dataItem.getKey(), metadata.serialize());
				} finally {
					recordStore.closeStore();
				}
			} catch (NBFileOperationException fe) {
				// If copying or saving the record fails, the file is cut back to this item's
				// offset so no unrecorded bytes stay at its end. The exception is then rethrown to
				// the outer handler.
				try {
					concatFile.truncate(offset);
				} catch (NBFileOperationException fe1) {
					DebugLog3
							.logObjectBit38Level1("Can't truncate file to existed size");
					DebugLog3.logExceptionBit38Level1(fe1);
				}
				throw fe;
			} catch (NimStoreException e) {
				try {
					concatFile.truncate(offset);
				} catch (NBFileOperationException fe1) {
					DebugLog3
							.logObjectBit38Level1("Can't truncate file to existed size");
					DebugLog3.logExceptionBit38Level1(fe1);
				}
				// Store errors are wrapped as file-operation errors with code 12, so the single
				// outer handler reports them.
				throw new NBFileOperationException(
						12,
						"Can't persist file metadata information into Nim Store",
						e);
			}
			DebugLog3.logObjectBit38Level8("[DSH] storeDataItem("
					+ dataItem.toString() + ") saved to "
					+ concatFile.getAbsolutePath() + "; fileSize=" + fileSize);
		} catch (NBFileOperationException e) {
			DebugLog3.logObjectBit38Level1("[DSH] storeDataItem("
					+ dataItem.toString() + ") error downloading to "
					+ concatFile.getAbsolutePath());
			// On any file error the shared file is closed and cleared so the next write reopens
			// it, and the error code is translated and reported through onError.
			isOK = false;
			closeFile(concatFile);
			concatFile = null;
			responseHandler.onError(requestId, dataItem, new NBException(
					NBException
							.translateFileOperationErrorCode(e.getErrorCode()),
					e.getMessage(), e));
		}
		return isOK;
	}

	@Override
	public void destroy() {
		closeFile(concatFile);
		concatFile = null;
	}

	@Override
	public DataSource getEntry(final DataItem dataItem) {
		// A recorded item is served as a range of the shared file. Otherwise an anonymous source
		// with an empty stream is returned, whose id and URL are the item key, so this method
		// never returns null.
		FileMetadata metadata = readFileMetadata(dataItem);
		if (metadata != null) {
			String concatFileName = getPath(dataItem);
			return new StoredFileItem(fileFactory, concatFileName, dataItem
					.getKey(), metadata.getOffset(), metadata.getSize());
		}
		return new DataSource() {

			@Override
			public String getID() {
				return dataItem.getKey();
			}

			@Override
			public InputStream getInputStream() {
				return new ByteArrayInputStream(new byte[0]);
			}

			@Override
			public String getURL() {
				return dataItem.getKey();
			}
		};
	}

	@Override
	public void removeAll(String[] datasetIds) {
		// Each dataset's record store is deleted, and a failed delete is logged without stopping
		// the loop. The open file is closed on every pass whatever its dataset, then the base
		// class does its own removal.
		for (int i = 0; i < datasetIds.length; i++) {
			try {
				NamedStore.deleteStore(datasetIds[i]);
			} catch (NimStoreException e) {
				DebugLog3.logObjectBit38Level1("Can't delete NimHashStore for "
						+ datasetIds[i]);
				DebugLog3.logExceptionBit38Level1(e);
			}
			closeFile(concatFile);
			concatFile = null;
		}
		super.removeAll(datasetIds);
	}

	@Override
	public boolean contains(DataItem dataItem) {
		String concatFileName = getPath(dataItem);
		FileMetadata metadata = readFileMetadata(dataItem);
		// The ternary binds looser than ||. The result is true only when the item is a dataset or
		// has a record, and the shared file also exists. Dataset items never have a record, so for
		// them only the file's existence counts.
		boolean result = dataItem.isDataset() || metadata != null ? fileFactory
				.exists(concatFileName)
				: false;
		DebugLog3.logObjectBit38Level8("[DSH] isDataItemAvailable("
				+ dataItem.toString() + "): " + (result ? "YES" : "NO"));
		return result;
	}

	@Override
	public byte[] read(DataItem dataItem) {
		// getEntry never returns null, so a missing item yields an empty array. The result stays
		// null only when reading fails.
		DataSource source = getEntry(dataItem);
		InputStream is = null;
		ByteArrayOutputStream os = null;
		byte[] result = null;

		if (source != null) {
			try {
				is = source.getInputStream();
				os = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				while (true) {
					// Copies in 1024-byte chunks until read returns -1. An item without a record
					// yields a zero-length array here.
					int readSize = is.read(buffer, 0, buffer.length);
					if (readSize == -1) {
						break;
					}
					os.write(buffer, 0, readSize);
				}
				os.flush();
				result = os.toByteArray();
			} catch (IOException e) {
				DebugLog3.logExceptionBit38Level1(e);
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
					}
				}
				if (os != null) {
					try {
						os.close();
					} catch (IOException e) {
					}
				}
			}
		}
		if (result == null) {
			DebugLog3.logObjectBit38Level8("[DSH] getDataItem("
					+ dataItem.toString() + "): no data on file");
		} else {
			DebugLog3.logObjectBit38Level8("[DSH] getDataItem("
					+ dataItem.toString() + "): returning " + result.length
					+ " bytes");
		}
		return result;
	}

	@Override
	public long getTimestamp(DataItem dataItem) {
		long storage = 0;
		// Returns a byte count, not a time. A dataset gives the whole dataset size from the base
		// class, an item with a record gives its stored size, and anything else gives 0.
		if (dataItem.isDataset()) {
			storage = size(dataItem.getDatasetId());
		} else if (contains(dataItem)) {
			FileMetadata metadata = readFileMetadata(dataItem);
			if (metadata != null) {
				storage = metadata.getSize();
			}
			DebugLog3.logObjectBit38Level8("[DSH] getDataItemStorage("
					+ dataItem.toString() + "): " + storage + " bytes");
		}
		return storage;
	}

	@Override
	public String getPath(DataItem dataItem) {
		// Builds the path from the root path plus the handler's text for a dataset-level item made
		// from the type and id. Every item of one dataset therefore maps to the same shared file.
		return new StringBuffer(getRootPath(dataItem)).append(
				responseHandler.getText(DataItem.create(dataItem.getDatasetType(),
						dataItem.getDatasetId()))).toString();
	}

	@Override
	public void flush() {
		// Closing here makes the next write reopen the file and append at its size, before the
		// base class flushes.
		closeFile(concatFile);
		concatFile = null;
		super.flush();
	}

	/**
	 * Fixed 12-byte record: an 8-byte offset followed by a 4-byte size, both big-endian as written
	 * by DataOutputStream.
	 */
	private static class FileMetadata {

		private final long offset;
		private final int size;

		public FileMetadata(long offset, int size) {
			this.offset = offset;
			this.size = size;
		}

		public long getOffset() {
			return offset;
		}

		public int getSize() {
			return size;
		}

		/**
		 * Returns null if writing to the in-memory stream throws IOException.
		 */
		public byte[] serialize() {
			byte[] rawData = null;

			ByteArrayOutputStream baos = null;
			DataOutputStream dos = null;
			try {
				baos = new ByteArrayOutputStream();
				dos = new DataOutputStream(baos);
				dos.writeLong(offset);
				dos.writeInt(size);
				dos.flush();
				rawData = baos.toByteArray();
			} catch (IOException e) {
				DebugLog3.logObjectBit38Level1("Can't serialize FileMetedata");
				DebugLog3.logExceptionBit38Level1(e);
			} finally {
				if (dos != null) {
					try {
						dos.close();
					} catch (IOException e) {
						DebugLog3
								.logObjectBit38Level1("Can't close stream for FileMatadata deserialize. Ignore it.");
					}
				}
			}
			return rawData;
		}

		/**
		 * Null input gives null. Input shorter than 12 bytes makes readLong or readInt throw
		 * EOFException, which is logged, and null is returned.
		 */
		public static FileMetadata deserialize(byte[] rawData) {
			if (rawData == null) {
				return null;
			}
			ByteArrayInputStream bais = null;
			DataInputStream dis = null;
			FileMetadata metadata = null;
			try {
				bais = new ByteArrayInputStream(rawData);
				dis = new DataInputStream(bais);
				long offset = dis.readLong();
				int size = dis.readInt();
				metadata = new FileMetadata(offset, size);
			} catch (IOException e) {
				DebugLog3
						.logObjectBit38Level1("Can't deserialize FileMetedata");
				DebugLog3.logExceptionBit38Level1(e);
			} finally {
				if (bais != null) {
					try {
						bais.close();
					} catch (IOException e) {
						DebugLog3
								.logObjectBit38Level1("Can't close stream for FileMatadata deserialize. Ignore it.");
					}
				}
				if (dis != null) {
					try {
						dis.close();
					} catch (IOException e) {
						DebugLog3
								.logObjectBit38Level1("Can't close stream for FileMatadata deserialize. Ignore it.");
					}
				}
			}
			return metadata;
		}

		@Override
		public String toString() {
			return "offset=" + offset + "; size=" + size;
		}

	}

	/**
	 * Read-only view of one item: length bytes starting at offset inside the shared file at path.
	 */
	private static class StoredFileItem implements DataSource {

		private FileStore fileFactory;
		private String path;
		private long offset;
		private long length;
		private String dataId;

		public StoredFileItem(FileStore fileFactory, String path,
				String dataId, long offset, long length) {
			if (fileFactory == null) {
				throw new IllegalArgumentException("FileFactory is null");
			}
			this.fileFactory = fileFactory;
			this.path = path;
			this.offset = offset;
			this.length = length;
			this.dataId = dataId;
		}

		@Override
		public String getID() {
			return dataId;

		}

		@Override
		public InputStream getInputStream() {
			InputStream is = null;
			NBInputStream fis = null;
			try {
				fis = fileFactory.openStream(path);
				fis.setPosition(offset);
				is = new SizeLimitedInputStream(fis, length);
			} catch (Exception e) {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				is = new ByteArrayInputStream(new byte[0]);
			}

			return is;
		}

		@Override
		public String getURL() {
			return dataId;
		}

	}

}
