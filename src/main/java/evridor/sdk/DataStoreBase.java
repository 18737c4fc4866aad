package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.data.DataItem;
import com.jalnetec.nb.data.DataSource;
import com.jalnetec.pal.store.FileStore;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * The data manager's store of one content type, one file per dataset or (on-demand types) per item in the type's
 * folder under its path (paths may be shared), named by the response handler. Zip packages are unpacked into a folder named by the dataset id, where the
 * dataset's items are read. With a codec the files are kept as downloaded and decrypted when read.
 */
public class DataStoreBase extends ResourceStore {
	protected final byte type;
	protected final ResponseHandler responseHandler;
	protected final FileStore fileFactory;
	private final String rootPath;
	private final int maxBytes;
	private final boolean onDemand;
	private final CryptoCodec codec;

	/** maxBytes: the cache size (0: no limit); chunkSize is FileDataStore2's. */
	public DataStoreBase(byte type, String path, ResponseHandler responseHandler, int maxBytes, int chunkSize,
			boolean onDemand, CryptoCodec codec) {
		this.type = type;
		this.rootPath = (path.endsWith("/") ? path : path + "/") + type + "/";
		this.responseHandler = responseHandler;
		this.maxBytes = maxBytes;
		this.onDemand = onDemand;
		this.codec = codec;
		this.fileFactory = NavContext.getInstance().getSession().getFileStore();
	}

	protected boolean isCompressed() {
		return responseHandler.getText(DataItem.create(type, "")).toLowerCase().endsWith(".zip");
	}

	protected String getRootPath(DataItem item) {
		return rootPath;
	}

	public String getPath(DataItem item) {
		return item.isDataset() || onDemand ? getRootPath(item) + responseHandler.getText(item)
				: getRootPath(item) + item.getDatasetId() + "/" + item.getKey();
	}

	public boolean write(int level, DataItem item, InputStream data) {
		String file = getPath(item);
		fileFactory.makeDirectories(file.substring(0, file.lastIndexOf('/') + 1));
		int rc = fileFactory.writeStream(file, data, null);
		if (rc == 0 && item.isDataset() && isCompressed()) {
			rc = fileFactory.unzip(getRootPath(item) + item.getDatasetId(), file);
		}
		if (rc != 0) {
			fileFactory.deleteFile(file);
			responseHandler.onError(level, item, new NBException(NBException.translateFileOperationErrorCode(rc),
					"can't store " + file));
			return false;
		}
		responseHandler.onSuccess(level, item, fileFactory.size(file));
		return true;
	}

	public byte[] read(DataItem item) {
		byte[] bytes = contains(item) ? fileFactory.readBytes(getPath(item)) : null;
		return bytes != null && codec != null ? codec.decryptBytes(bytes) : bytes;
	}

	public DataSource getEntry(final DataItem item) {
		return new DataSource() {
			public String getID() {
				return item.isDataset() ? item.getDatasetId() : item.getKey();
			}

			public InputStream getInputStream() {
				byte[] bytes = read(item);
				return new ByteArrayInputStream(bytes != null ? bytes : new byte[0]);
			}

			public String getURL() {
				return getPath(item);
			}
		};
	}

	public boolean contains(DataItem item) {
		return fileFactory.exists(getPath(item));
	}

	public long getTimestamp(DataItem item) {
		return contains(item) ? fileFactory.size(getPath(item)) : 0;
	}

	public long size(String datasetId) {
		return getTimestamp(DataItem.create(type, datasetId));
	}

	public long getCapacity() {
		return fileFactory.size(rootPath);
	}

	/** Full when the cache size is reached or the volume has no space left. */
	public boolean isFull() {
		return (maxBytes > 0 && fileFactory.size(rootPath) >= maxBytes) || fileFactory.availableSpace(rootPath) <= 0;
	}

	public void remove(String datasetId) {
		fileFactory.deleteFile(getPath(DataItem.create(type, datasetId)));
		fileFactory.deleteWithProgress(rootPath + datasetId, null);
	}

	/** Reports the ids as being removed (loaded), removes them, then reports them gone (failed). */
	public void removeAll(String[] datasetIds) {
		responseHandler.onStringsLoaded(datasetIds, type);
		for (int i = 0; i < datasetIds.length; i++) {
			remove(datasetIds[i]);
		}
		responseHandler.onStringsFailed(datasetIds, type);
	}

	/** Drops the stored copies of updated items, so they are downloaded again. */
	public void prefetch(DataItem[] items) {
		for (int i = 0; i < items.length; i++) {
			fileFactory.deleteFile(getPath(items[i]));
		}
	}

	/** Removes the datasets the metadata no longer offers. */
	public void compact() {
		String[] files = fileFactory.list(rootPath);
		for (int i = 0; files != null && i < files.length; i++) {
			int dot = files[i].indexOf('.');
			String id = dot > 0 ? files[i].substring(0, dot) : files[i];
			if (!responseHandler.isAvailable(DataItem.create(type, id))) {
				removeAll(new String[] {id});
			}
		}
	}

	public void flush() {
		fileFactory.deleteWithProgress(rootPath, null);
	}

	public void destroy() {
	}
}
